package uk.co.calvanex.tools;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDeviceInput;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IInputEx;
import uk.co.calvanex.system.iface.IMSRInput;
import uk.co.calvanex.system.iface.IScannerInput;

/**
 * Wraps input and creates a string representation of input 
 */
public abstract class InputWrapper
{
	/**
	 * Builds the text form: a type name, an optional quoted value, then a brace list of keys
	 * sorted by name. For example, keys b and a give {a=1,b=2}.
	 */
	public static String getStringRepresentation( IInput input )
	{
		String className = null;
		Class interfaceClass = null;
		// MSR is tested before scanner, so an input that implements both is written as MSRInput.
		if( input instanceof IMSRInput )
		{
			className = "MSRInput";
			interfaceClass = IMSRInput.class;
		}
		else
		if( input instanceof IScannerInput )
		{
			className = "ScannerInput";
			interfaceClass = IScannerInput.class;
		}
		else
		if( input instanceof HotKeyInput )
		{
			className = "HotKeyInput";
			interfaceClass = HotKeyInput.class;
		}
		else
		if( input instanceof WrappedInput )
		{
			className = "Input";
			interfaceClass = null;
		}
		else
		{
			// Any other type takes the package-stripped class name. A nested class keeps its outer
			// class and '$', e.g. Outer$Inner.
			className = input.getClass().getName();
			int dot = className.lastIndexOf( '.' );
			if( dot >= 0 )
				className = className.substring( dot + 1 );
			// Only device inputs have interface getters read. Plain inputs get just the common
			// values.
			if( input instanceof IDeviceInput )
				interfaceClass = IDeviceInput.class;
			else
				interfaceClass = null;
		}
		Hashtable values = retrieveValues( input, interfaceClass );
		StringBuffer sb = new StringBuffer( 256 ); 
		sb.append( className );
		String s = input.stringValue();
		// A null string value leaves out the whole ="..." part, not only its text.
		if( s != null )
		{
			sb.append( "=\"" ); 
			sb.append( input.stringValue() );
			sb.append( "\"" );
		}
		if( values != null && values.size() > 0 )
		{
			sb.append( "{" );
			
			//	make sorted list
			Enumeration e = values.keys();
			// A single key needs no sorting, so the hashtable enumeration is used as it is.
			if( values.size() > 1 )
			{
				Vector vecKeys = new Vector();
				while( e.hasMoreElements() )
					vecKeys.addElement( e.nextElement() );
            // Keys are always Strings, so they sort in natural string order.
            Collections.sort( vecKeys );
				e = vecKeys.elements();
			}
			
			//	print sorted list to buffer
			int count = 0;
			while( e.hasMoreElements() )
			{
				String key = (String) e.nextElement();
				if( count > 0 )
					sb.append( ',' );
				sb.append( key );
				sb.append( '=' );
				sb.append( values.get( key ) );
				count++; 
			}
			sb.append( "}" );
		}
		return sb.toString();
	}

	/**
	 * A String counts as true only when it equals "true", ignoring case. Absent or other-typed
	 * values give deflt.
	 */
	public static boolean getBooleanValue( Hashtable p, String key, boolean deflt )
	{
		Object o = p.get( key );
		if( o instanceof Boolean )
			return ((Boolean)o).booleanValue();
		if( o instanceof String )
			return Boolean.valueOf( (String) o ).booleanValue();
		return deflt;
	}
	
	//ScannerInput="101237073420548250"{stringValue=101237073420548250,scanData=101237073420548250,sourceName=Scanner,scanDataLabel=101237073420548250,scanDataType=106,visible=true,changed=true}
	//Input="7.00"{stringValue=7.00,sourceName=Keyboard.Enter,visible=true,changed=true}
	//HotKeyInput="197"{stringValue=197,hotKeyActionConstant=6,sourceName=Keyboard.hotKeyDepartment,visible=false,changed=true}
	public static IInput createInputFromString( String s )
	{
		Hashtable values = new Hashtable();

		String classAndValue = s;
		// The first '{' and the first '}' bound the list. A value holding '}' cuts the list short,
		// and a value holding ',' splits into a broken entry.
		int openBracket = s.indexOf( '{' );
		int closeBracket = s.indexOf( '}' );
		// A '{' at position 0 is not treated as a list. The whole string is then read as class and
		// value.
		if( openBracket > 0 )
		{
			classAndValue = s.substring( 0, openBracket );
			if( closeBracket > openBracket )
			{
				String params = s.substring( openBracket + 1, closeBracket );
				StringTokenizer tokenizer = new StringTokenizer( params, "," );
				while( tokenizer.hasMoreTokens() )
				{	
					String token = tokenizer.nextToken();
					int eq = token.indexOf( '=' );
					// Tokens without '=', or starting with '=', are dropped.
					if( eq > 0 )
					{	
						String key = token.substring( 0, eq );
						String value = token.substring( eq + 1 );
						values.put( key, value );
					}
				}
			}
		}
		// get string value
		String stringValue = null;
		int eq = classAndValue.indexOf( "=\"" );
		if( eq > 0 )
		{	
			// The value runs from =" to the next quote, so a value that holds a quote is cut
			// there.
			stringValue = classAndValue.substring( eq + 2 );
			eq = stringValue.indexOf( "\"" );
			if( eq >= 0 )
				stringValue = stringValue.substring( 0, eq );
		}		
		// extract parameters
		String sourceName = (String)values.get( "sourceName" );
		boolean changed = getBooleanValue( values, "changed", false );
		boolean visible = getBooleanValue( values, "visible", false );

		// make input of correct type
		Input input = null;
		// Each prefix is tested in turn, so one that is a prefix of another must come later.
		if( s.startsWith( "MSR" ))
			input = new MSRInput( sourceName, stringValue, changed, visible );
		else
		if( s.startsWith( "Scanner" ))
			input = new ScannerInput( sourceName, stringValue, changed, visible );
		else
		if( s.startsWith( "HotKey" ))
			input = new HotKeyInput( sourceName, stringValue, changed, visible );
		else
		if( s.startsWith( "Input" ))
		{	
			// A text-form Input falls back to the keyboard source and is always visible, whatever
			// the visible key says.
			if( sourceName == null || sourceName.length() == 0 )
				sourceName = "Keyboard.Enter";
			input = new WrappedInput( sourceName, stringValue, changed, true );
		}
		else
			input = new Input( sourceName, stringValue, changed, visible );

		if( input != null )
			applyValues( input, values );
			
		return input;
	}

	/**
	 * Copies matching values onto public fields by name. Only fields declared on the runtime class
	 * itself are looked at, not inherited ones.
	 */
	private static void applyValues( IInput input, Hashtable values )
	{
		if( values != null && values.size() > 0 )
		{
			Field [] fields = input.getClass().getDeclaredFields();
			
			for( int i = 0; i < fields.length; i++ )
			{
				Field f = fields[ i ];
				// Every value must be a String. This cast sits outside the try, so any other type
				// throws ClassCastException.
				String value = (String)values.get( f.getName() );
				if( value != null )
				{
					try
					{
						// Only String and int fields are set. IData, boolean and other field types
						// are passed over.
						if( String.class == f.getType() )
							f.set( input, value );
						else
						if( int.class == f.getType() )
						{
							// A value that is not a whole number throws here and is swallowed, so
							// the field keeps its old value.
							Integer intValue = Integer.valueOf( value );
							f.set( input, intValue );
						}
					}
					catch( Exception ignore )
					{}
				}
			}
		}
	}

	private static Hashtable retrieveValues( IInput input )
	{
		return retrieveValues( input, input.getClass() );
	}
	
	/**
	 * Collects the common values, then the values of every no-argument get method declared on
	 * interfaceClass.
	 */
	private static Hashtable retrieveValues( IInput input, Class interfaceClass )
	{
		Hashtable values = new Hashtable();
		if( input.sourceName() != null && input.sourceName().length() > 0 )
			values.put( "sourceName", input.sourceName() );
		if( input.stringValue() != null && input.stringValue().length() > 0 )
			values.put( "stringValue", input.stringValue() );
		// False flags are left out rather than stored as false. Readers default a missing flag to
		// false.
		if( input.isChanged() )
			values.put( "changed", Boolean.TRUE );
		if( input.isVisible() )
			values.put( "visible", Boolean.TRUE );
		try
		{
			values.put( "dateValue", input.dateValue() );
		}
		catch( NumberFormatException ignore )
		{}
		// Currency and scaled values are only tried when the string value has a '.', e.g. "7.00".
		if( input.stringValue() != null && input.stringValue().indexOf( '.' ) >= 0 )
		{
			try
			{
				values.put( "currencyValue", input.currencyValue() );
			}
			catch( NumberFormatException ignore )
			{}
			if( input instanceof IInputEx )
			{
				try
				{
					values.put( "scaledNumberValue", ((IInputEx)input).scaledNumberValue() );
				}
				catch( NumberFormatException ignore )
				{}
			}
		}
		// if key type supplied
		if( interfaceClass != null )
		{
			// getDeclaredMethods returns only methods declared on this interface, not ones from
			// super-interfaces.
			Method [] methods = interfaceClass.getDeclaredMethods();
			Object [] params = new Object[ 0 ];
			for( int i = 0; i < methods.length; i++ )
			{
				Method m = methods[ i ];
				try
				{
					if( m.getName().startsWith( "get" ) && m.getParameterTypes().length == 0 )
					{
						// A getter name becomes a key by dropping "get" and lowering the first
						// letter, e.g. getScanDataType gives scanDataType.
						String key = m.getName().substring( 3 );
						if( key.length() > 0 )
							key = Character.toLowerCase( key.charAt( 0 )) + key.substring( 1 );
						Object value = m.invoke( input, params ); 
						// Getters that return null, such as the PAN methods, add no key.
						if( value != null )
							values.put( key, value );
					}
				}
				catch( Exception ignore )
				{}
			}
		}
		return values;
	}

	/**
	 * Overloads without flags create inputs as unchanged and visible.
	 */
	public static IInput createScannerInput( String sourceName, Object value, Hashtable inputValues )
	{
		return createScannerInput( sourceName, value, false, true, inputValues );
	}
	
	public static IInput createScannerInput( String sourceName, Object value )
	{
		return createScannerInput( sourceName, value, false, true, null );
	}
	
	public static IInput createScannerInput( String sourceName, Object value, boolean changed, boolean visible, Hashtable inputValues )
	{
		IInput input = new ScannerInput( sourceName, value, changed, visible );
		applyValues( input, inputValues );
		return input;
	}

	public static IInput createMSRInput( String sourceName, Object value, Hashtable inputValues )
	{
		return createMSRInput( sourceName, value, false, true, inputValues );
	}

	/**
	 * values and prefix are read as in the MSRInput Properties constructor.
	 */
	public static IInput createMSRInput( String sourceName, Object value, Properties inputValues, String prefix )
	{
		return new MSRInput( sourceName, value, false, true, inputValues, prefix );
	}
	
	public static IInput createMSRInput( String sourceName, Object value )
	{
		return createMSRInput( sourceName, value, false, true, null );
	}
	
	public static IInput createMSRInput( String sourceName, Object value, boolean changed, boolean visible, Hashtable inputValues )
	{
		IInput input = new MSRInput( sourceName, value, changed, visible );
		applyValues( input, inputValues );
		return input;
	}

	public static IInput createHotKeyInput( String sourceName, Object value, Hashtable inputValues )
	{
		return createHotKeyInput( sourceName, value, false, true, inputValues );
	}

	public static IInput createHotKeyInput( String sourceName, Object value )
	{
		return createHotKeyInput( sourceName, value, false, true, null );
	}
	
	public static IInput createHotKeyInput( String sourceName, Object value, boolean changed, boolean visible, Hashtable inputValues )
	{
		IInput input = new HotKeyInput( sourceName, value, changed, visible );
		applyValues( input, inputValues );
		return input;
	}

	public static IInput createInput( String sourceName, Object value, Hashtable inputValues )
	{
		return createInput( sourceName, value, false, true, inputValues );
	}
	
	public static IInput createInput( String sourceName, Object value )
	{
		return createInput( sourceName, value, false, true, null );
	}
	
	public static IInput createInput( String sourceName, Object value, boolean changed, boolean visible, Hashtable inputValues )
	{
		IInput input = new WrappedInput( sourceName, value, changed, visible );
		applyValues( input, inputValues );
		return input;
	}


	//	class used to place values into constructor and 
	//	to override the value methods
	public static class WrappedInput extends Input
	{
		/**
		 * Overloaded string value
		 */
		public String stringValue;

		/**
		 * Overloaded currency value
		 */
		public String currencyValue;

		/**
		 * Overloaded date value
		 */
		public String dateValue;

		/**
		 * Stays null until setPicture is called.
		 */
		protected Picture overloadedPicture = null;

		protected Object overloadedValue = null;
		
		/**
		 * Constructor with value
		 * @param sourceName input source name 
		 * @param value input value 
		 * @param changed effects output store after netry
		 * @param visible effects output visual after entry
		 */
		public WrappedInput( String sourceName, Object value, boolean changed, boolean visible )
		{
			super( sourceName, value, changed, visible );
			overloadedValue = value;
		}
		
		/**
		 * Returns overloaded value if set; otherwise calls super method
		 * @return if not null then overloaded value; otherwise calls super method
		 * @see Input#stringValue()
		 */
		@Override		
		public String stringValue()
		{
			if( stringValue != null )
				return stringValue;
			return super.stringValue();
		}

		/**
		 * Returns currency value
		 * @return currency value
		 * @throws NumberFormatException if number format error
		 * @see IData#currencyValue()
		 */
      @Override
		public ICurrency currencyValue() throws NumberFormatException 
		{
			if( overloadedValue instanceof String && overloadedPicture == null )
			{
				try
				{
					Picture p = new Picture( "%7q" );
					ICurrency currency = (ICurrency) p.getValue();
				}
				catch( Exception ignore )
				{}
			}
			
			return super.currencyValue();
		}

		/**
		 * Sets picture to be used to displa valye
		 * @param picture Picture
		 */
		@Override
		public void setPicture( Picture picture )
		{
			// The picture is kept here as well, so currencyValue can tell whether one has been
			// set.
			super.setPicture( picture );
			overloadedPicture = picture;
		}

		/**
		 * Oevrloaded toString method
		 * @return String representation
		 */
      @Override
		public String toString() 
		{
			StringBuffer sb = new StringBuffer( 80 );
			sb.append( getClass().getName() );
			sb.append( " " );
			sb.append( sourceName() );
			sb.append( " " );
			sb.append( stringValue() );
			return sb.toString();
	   }
	}

	/**
	 * Scan fields are public so applyValues can fill them from text. scanDataType is parsed as an
	 * int.
	 */
	public static class ScannerInput extends WrappedInput implements IScannerInput
	{
	    /**
	     * Scan-specific data used for kits.
	     * @serial
	     */
	    public String  scanData;
	
	    /**
	     * Scan label value.
	     * @serial
	     */
	    public String  scanDataLabel;
	
	    /**
	     * Scan type value.
	     * @serial
	     */
	    public int     scanDataType;
	
		/**
		 * Constructor
		 * @param sourceName input source name 
		 * @param value input value 
		 * @param changed effects output store after netry
		 * @param visible effects output visual after entry
		 */
		public ScannerInput( String sourceName, Object value, boolean changed, boolean visible )
		{
			super( sourceName, value, changed, visible );
		}
		
		/**
		 * Constructor
		 * @param sourceName input source name 
		 * @param value input value 
		 * @param changed effects output store after netry
		 * @param visible effects output visual after entry
		 * @param scanData scanner output
		 * @param scanDataLabel scan label data
		 * @param scanDataType scan type data
		 */
		public ScannerInput(
			String sourceName,
			Object value,
			boolean changed,
			boolean visible,
			String scanData,
			String scanDataLabel,
			int scanDataType )
		{
			super( sourceName, value, changed, visible );
			this.scanData = scanData;
			this.scanDataLabel = scanDataLabel;
			this.scanDataType = scanDataType;
		}
	
	    public String getScanData()
	    {
	        return scanData;
	    }
	
	    public String getScanDataLabel()
	    {
	        return scanDataLabel;
	    }
	
	    public int getScanDataType()
	    {
	        return scanDataType;
	    }
	}

	public static class MSRInput extends WrappedInput implements IMSRInput
	{
	
	    public String  track1Data;
	
	    public String  track2Data;
	
	    public String  track3Data;
	
	    public String  accountNumber;
	
	    public String  expirationDate;
	
	    public String  title;
	
	    public String  firstName;
	
	    public String  middleInitial;
	
	    public String  surname;
	
	    public String  suffix;
	
	    public String  serviceCode;
	
	    public String  track1DiscretionaryData;
	
	    public String  track2DiscretionaryData;
	
	    public String  issueNumber;
	
	    public String  startDate;
	
	    /**
	     * Not filled by applyValues, because it is neither String nor int. Use setCardRange.
	     */
	    public IData   cardRange;
	
		/**
		 * Constructor
		 * @param sourceName input source name 
		 * @param value input value 
		 * @param changed effects output store after netry
		 * @param visible effects output visual after entry
		 */
		public MSRInput( String sourceName, Object value, boolean changed, boolean visible )
		{
			super( sourceName, value, changed, visible );
		}
		
		/**
		 * Reads each field from "prefix.Name", e.g. prefix MSR gives MSR.AccountNo. Missing keys
		 * become "". values must not be null.
		 */
		public MSRInput( String sourceName, Object value, boolean changed, boolean visible, Properties values, String prefix )
		{
			this( sourceName, value, changed, visible
				, values.getProperty( prefix + ".Track1Data", "" )
				, values.getProperty( prefix + ".Track2Data", "" )
				, values.getProperty( prefix + ".Track3Data", "" )
				, values.getProperty( prefix + ".AccountNo", "" )
				, values.getProperty( prefix + ".ExpirationDate", "" )
				, values.getProperty( prefix + ".Title", "" )
				, values.getProperty( prefix + ".FirstName", "" )
				, values.getProperty( prefix + ".MiddleInitial", "" )
				, values.getProperty( prefix + ".Surname", "" )
				, values.getProperty( prefix + ".Suffix", "" )
				, values.getProperty( prefix + ".ServiceCode", "" )
				, values.getProperty( prefix + ".Track1DiscretionaryData", "" )
				, values.getProperty( prefix + ".Track2DiscretionaryData", "" ));
		}
	
		/**
		 * Constructor
		 * @param sourceName input source name 
		 * @param value input value 
		 * @param changed effects output store after netry
		 * @param visible effects output visual after entry
		 */
		public MSRInput(
			String sourceName,
			Object value,
			boolean changed,
			boolean visible,
			String track1Data,
			String track2Data,
			String track3Data,
			String accountNumber,
			String expirationDate,
			String title,
			String firstName,
			String middleInitial,
			String surname,
			String suffix,
			String serviceCode,
			String track1DiscretionaryData,
			String track2DiscretionaryData )
		{
			super( sourceName, value, changed, visible );
	        this.track1Data = track1Data;
	        this.track2Data = track2Data;
	        this.track3Data = track3Data;
	        this.accountNumber = accountNumber;
	        this.expirationDate = expirationDate;
	        this.title = title;
	        this.firstName = firstName;
	        this.middleInitial = middleInitial;
	        this.surname = surname;
	        this.suffix = suffix;
	        this.serviceCode = serviceCode;
	        this.track1DiscretionaryData = track1DiscretionaryData;
	        this.track2DiscretionaryData = track2DiscretionaryData;
		}
	
	    /**
	     * Returns track 1 data.
	     * @return track 1 data
	     */
	    public String getTrack1Data()
	    {
	        return track1Data;
	    }
	
	    /**
	     * Returns track 2 data.
	     * @return track 2 data
	     */
	    public String getTrack2Data()
	    {
	        return track2Data;
	    }
	
	    /**
	     * Returns track 3 data.
	     * @return track 3 data
	     */
	    public String getTrack3Data()
	    {
	        return track3Data;
	    }
	
	    /**
	     * Returns card's account number.
	     * @return card's account number
	     */
	    public String getAccountNumber()
	    {
	        return accountNumber;
	    }
	
	    /**
	     * Returns card's expiration date.
	     * @return card's expiration date
	     */
	    public String getExpirationDate()
	    {
	        return expirationDate;
	    }
	
	    /**
	     * Returns card holder's title.
	     * @return card holder's title
	     */
	    public String getTitle()
	    {
	        return title;
	    }
	
	    /**
	     * Returns card holder's first name.
	     * @return card holder's first name
	     */
	    public String getFirstName()
	    {
	        return firstName;
	    }
	
	    /**
	     * Returns card holder's middle initial.
	     * @return card holder's middle initial
	     */
	    public String getMiddleInitial()
	    {
	        return middleInitial;
	    }
	
	    /**
	     * Returns card holder's surname.
	     * @return card holder's surname
	     */
	    public String getSurname()
	    {
	        return surname;
	    }
	
	    /**
	     * Returns card holder's suffix.
	     * @return card holder's suffix
	     */
	    public String getSuffix()
	    {
	        return suffix;
	    }
	
	    /**
	     * Returns service code.
	     * The first digit will be the special service code.
	     * The second digit will be the authorization processing code.
	     * The third digit will be the allowed services code.
	     * @return service code
	     */
	    public String getServiceCode()
	    {
	        return serviceCode;
	    }
	
	    /**
	     * Returns first portion of track 1 discretionary data.
	     * @return first portion of track 1 discretionary data
	     */
	    public String getTrack1DiscretionaryData()
	    {
	        return track1DiscretionaryData;
	    }
	
	    /**
	     * Returns second portion of track 1 discretionary data.
	     * @return second portion of track 1 discretionary data
	     */
	    public String getTrack2DiscretionaryData()
	    {
	        return track2DiscretionaryData;
	    }
	
		/**
		 * Returns hash of PAN.
		 * @return hash of PAN
		 */
		public String getHashedPAN()
		{
			return null;
		}
	
		/**
		 * Encode PAN with internal key.
		 * @return Encoded PAN with internal key
		 */
		public String getInternalEncryptedPAN()
		{
			return null;
		}
	
		/**
		 * Encode PAN with external key.
		 * @return Encoded PAN with external key
		 */
		public String getExternalEncryptedPan()
		{
			return null;
		}

		/**
		 * issueNumber and startDate are set only through their public fields or applyValues. No
		 * constructor sets them.
		 */
		public String getIssueNumber()
		{
			return issueNumber;
		}

		public String getStartDate()
		{
			return startDate;
		}

		public IData getCardRange()
		{
			return cardRange;
		}

		public void setCardRange( IData data )
		{
			cardRange = data;
		}
  }

	public static class HotKeyInput extends WrappedInput implements IInput
	{
		/**
		 * Hot key action value.
		 * @serial
		 */
		public int hotKeyActionConstant;
		
		/**
		 * Constructor
		 * @param sourceName input source name 
		 * @param value input value 
		 * @param changed effects output store after netry
		 * @param visible effects output visual after entry
		 */
		public HotKeyInput( String sourceName, Object value, boolean changed, boolean visible )
		{
			super( sourceName, value, changed, visible );
		}
	
		public int getHotKeyActionConstant()
		{
			return hotKeyActionConstant;
		}
	}

	/**
	 * Round-trip check: passes only if the rebuilt text equals the input exactly, including key
	 * order.
	 */
	public static boolean test( String inputRepresentation )
	{
		IInput input = createInputFromString( inputRepresentation );
		String result = getStringRepresentation( input );
		boolean passed = inputRepresentation.equals( result );
		System.out.println( "INPUT :" + inputRepresentation );
		System.out.println( "OUTPUT:" + result );
		System.out.println( passed ? "OK " : "FAILED " );
		return passed;
	}
	
	public static void main( String [] args )
	{	
		test( "ScannerInput=\"101237073420548250\"{stringValue=101237073420548250,scanData=101237073420548250,sourceName=Scanner,scanDataLabel=101237073420548250,scanDataType=106,visible=true,changed=true}" );
		test( "Input=\"7.00\"{stringValue=7.00,sourceName=Keyboard.Enter,visible=true,changed=true}" );
		test( "HotKeyInput=\"197\"{stringValue=197,hotKeyActionConstant=6,sourceName=Keyboard.hotKeyDepartment,visible=false,changed=true}" );
	}
}
