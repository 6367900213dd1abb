/*
 * Draws a fifteen-key numeric keypad as images on one lightweight component and turns mouse
 * presses on it into keyboard events for the first BasicPosInput applet it finds. init builds the
 * buttons from the current size, and start must follow it, because start calls langNotification,
 * which reads the decimal-point button. A press marks the button under the pointer as depressed,
 * and the release clears every button and posts the key. The buttons table is shared by the mouse
 * handlers, the painter and the language listener.
 */
package uk.co.calvanex.system.controls;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.Component;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.beans.Beans;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.engine.BasicComponent;
import uk.co.calvanex.system.engine.BasicPosInput;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDisplayInterface;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.InputQueue;

/*
	This class implements a lightweight AWT Component
*/
public class LightWeightPosKeypad extends BasicComponent
	implements MouseListener, ISupport, IKeypad, ILangInfoListener
{
	/**
	 * Last "screen" language info seen, compared on each notification to detect a change.
	 */
	protected ILangInfo langInfo;
	protected int index=-1;
	/**
	 * Name of the button under the last press, or null when the press hit no button; the release
	 * reads it.
	 */
	protected String key=null;
	/**
	 * Input component of the BasicPosInput applet, found on the first post and cached from then
	 * on.
	 */
	protected Component inputSource=null;
	/**
	 * Events posted here are delivered on the AWT event thread to the input component, as though
	 * typed.
	 */
	protected EventQueue eventQueue=Toolkit.getDefaultToolkit().getSystemEventQueue();
	/**
	 * Even entries are released images and the following odd entries are pressed images, used in
	 * pairs by constructButtons.
	 */
	protected String [] btnImageFiles =
	{
		"keypad0-up.gif",
		"keypad0-down.gif",
		"keypad1-up.gif",
		"keypad1-down.gif",
		"keypad2-up.gif",
		"keypad2-down.gif",
		"keypad3-up.gif",
		"keypad3-down.gif",
		"keypad4-up.gif",
		"keypad4-down.gif",
		"keypad5-up.gif",
		"keypad5-down.gif",
		"keypad6-up.gif",
		"keypad6-down.gif",
		"keypad7-up.gif",
		"keypad7-down.gif",
		"keypad8-up.gif",
		"keypad8-down.gif",
		"keypad9-up.gif",
		"keypad9-down.gif",
		"keypadback-up.gif",
		"keypadback-down.gif",
		"keypadsubtotal-up.gif",
		"keypadsubtotal-down.gif",
		"keypadstop-up.gif",
		"keypadstop-down.gif",
		"keypadenter-up.gif",
		"keypadenter-down.gif",
		"keypad00-up.gif",
		"keypad00-down.gif"

	};

	/**
	 * Maps button name to NumericButton; key strings from mousePressed are looked up here again on
	 * release.
	 */
	protected Hashtable buttons = new Hashtable();

	public LightWeightPosKeypad()
	{
		transparent= true;
		component = new MyComponent();
	}

	private boolean listenerAdded = false;

	/**
	*	Called to initialise the component.
	*/
	@Override
	public void init()
	{
		super.init();
		// Needs a size already set, since button rectangles are derived from getSize.
		constructButtons();
	}

	/**
	*	Called to indicate the component can start.
	*/
	@Override
	public void start()
	{
		super.start();

		// The flag keeps repeated starts from registering this listener twice with the
		// configuration.
		if ( !listenerAdded )
		{
			listenerAdded = true;
			Configuration.getConfigInfo().addLangInfoListener( this );
		}
		// Syncs the decimal-point character with the current "screen" language before any key can
		// be pressed.
		langNotification( null );

		component.setVisible( true );
		component.addMouseListener( this );
	}

	/**
	*	Called to indicate the component should stop.
	*/
	@Override
	public void stop()
	{
		super.stop();
		if ( listenerAdded )
		{
			listenerAdded = false;
			Configuration.getConfigInfo().removeLangInfoListener( this );
		}

		// Mouse input is cut off while stopped, so no key can be posted after stop.
		component.removeMouseListener( this );
	}	 

	public void setVisible( boolean value )
	{
		component.setVisible( value );
	}

	public Image getImage( String name )
	{
		return new ConfigFile( name ).getImage( getToolkit() );
	}

	public void setBounds( int x, int y, int width, int height )
	{
		// At run time buttons are laid out once in init; only at design time does resizing rebuild
		// them to follow the new size.
		super.setBounds( x, y, width, height );
		if ( Beans.isDesignTime() )
			constructButtons();
	}

	/**
	 * Divides the area into a 5 by 4 grid: digits fill columns 0 to 2, and backspace, total and
	 * enter take columns 3 and 4. With a 250x200 size each cell is 50x50, so "0" sits at (0,150)
	 * and enter covers (150,100) at 100x100. Calling it again replaces the entries by name.
	 */
	public void constructButtons()
	{
		int btnWidth = getSize().width/5;
		int btnHeight = getSize().height/4;
		Image im = getImage( btnImageFiles[0] );
		Image imDepressed = getImage( btnImageFiles[1] );
		buttons.put( "0", new NumericButton( "0", im, imDepressed,
			new Rectangle( 0, 3*btnHeight, btnWidth, btnHeight ), "0".charAt(0), 0 ) );

		im = getImage( btnImageFiles[28] );
		imDepressed = getImage( btnImageFiles[29] );
		buttons.put( "doubleZero", new NumericButton( "doubleZero", im, imDepressed,
			new Rectangle( btnWidth, 3*btnHeight, btnWidth, btnHeight ), "0".charAt(0), 0 ) );

		String decimalPlace = null;
		// The decimal key types the "screen" language's decimal character; at design time no
		// configuration is read, so a dot is used.
		if ( !Beans.isDesignTime() )
			decimalPlace = Configuration.getConfigInfo().getLangInfo( "screen" ).getDecimalPoint();
		else
			decimalPlace = ".";
		im = getImage( btnImageFiles[24] );
		imDepressed = getImage( btnImageFiles[25] );
		buttons.put( "decimalPoint", new NumericButton( "decimalPoint", im, imDepressed,
			new Rectangle( 2*btnWidth, 3*btnHeight, btnWidth, btnHeight ), decimalPlace.charAt(0), 0 ) );

		im = getImage( btnImageFiles[2] );
		imDepressed = getImage( btnImageFiles[3] );
		buttons.put( "1", new NumericButton( "1", im, imDepressed,
			new Rectangle( 0, 2*btnHeight, btnWidth, btnHeight ), "1".charAt(0), 0 ) );

		im = getImage( btnImageFiles[4] );
		imDepressed = getImage( btnImageFiles[5] );
		buttons.put( "2", new NumericButton( "2", im, imDepressed,
			new Rectangle( btnWidth, 2*btnHeight, btnWidth, btnHeight ), "2".charAt(0), 0 ) );

		im = getImage( btnImageFiles[6] );
		imDepressed = getImage( btnImageFiles[7] );
		buttons.put( "3", new NumericButton( "3", im, imDepressed,
			new Rectangle( 2*btnWidth, 2*btnHeight, btnWidth, btnHeight ), "3".charAt(0), 0 ) );

		im = getImage( btnImageFiles[8] );
		imDepressed = getImage( btnImageFiles[9] );
		buttons.put( "4", new NumericButton( "4", im, imDepressed,
			new Rectangle( 0, btnHeight, btnWidth, btnHeight ), "4".charAt(0), 0 ) );

		im = getImage( btnImageFiles[10] );
		imDepressed = getImage( btnImageFiles[11] );
		buttons.put( "5", new NumericButton( "5", im, imDepressed,
			new Rectangle( btnWidth, btnHeight, btnWidth, btnHeight ), "5".charAt(0), 0 ) );

		im = getImage( btnImageFiles[12] );
		imDepressed = getImage( btnImageFiles[13] );
		buttons.put( "6", new NumericButton( "6", im, imDepressed,
			new Rectangle( 2*btnWidth, btnHeight, btnWidth, btnHeight ), "6".charAt(0), 0 ) );

		im = getImage( btnImageFiles[14] );
		imDepressed = getImage( btnImageFiles[15] );
		buttons.put( "7", new NumericButton( "7", im, imDepressed,
			new Rectangle( 0, 0, btnWidth, btnHeight ), "7".charAt(0), 0 ) );

		im = getImage( btnImageFiles[16] );
		imDepressed = getImage( btnImageFiles[17] );
		buttons.put( "8", new NumericButton( "8", im, imDepressed,
			new Rectangle( btnWidth, 0, btnWidth, btnHeight ), "8".charAt(0), 0 ) );

		im = getImage( btnImageFiles[18] );
		imDepressed = getImage( btnImageFiles[19] );
		buttons.put( "9", new NumericButton( "9", im, imDepressed,
			new Rectangle( 2*btnWidth, 0, btnWidth, btnHeight ), "9".charAt(0), 0 ) );

		im = getImage( btnImageFiles[20] );
		imDepressed = getImage( btnImageFiles[21] );
		// Character 8 is a backspace control character, and enter below uses 10, a line feed.
		buttons.put( "backSpace", new NumericButton( "backSpace", im, imDepressed,
			new Rectangle( 3*btnWidth, 0, 2*btnWidth, btnHeight ), (char)8, 0 ) );

		im = getImage( btnImageFiles[22] );
		imDepressed = getImage( btnImageFiles[23] );
		// Character 0 here is never posted, since postEvent handles "total" on its own path.
		buttons.put( "total", new NumericButton( "total", im, imDepressed,
			new Rectangle( 3*btnWidth, btnHeight, 2*btnWidth, btnHeight ), (char)0, 0 ) );

		im = getImage( btnImageFiles[26] );
		imDepressed = getImage( btnImageFiles[27] );
		buttons.put( "enter", new NumericButton( "enter", im, imDepressed,
			new Rectangle( 3*btnWidth, 2*btnHeight, 2*btnWidth, 2*btnHeight ), (char)10, 0 ) );
	}

	public void mouseClicked( MouseEvent e )
	{
	}
	  
	public void mouseEntered( MouseEvent e )
	{
	}
	  
	public void mouseExited( MouseEvent e )
	{
	}

	/**
	 * Every button not under the pointer is cleared, so at most the hit buttons show pressed; key
	 * ends as the last hit button in table order.
	 */
	public void mousePressed( MouseEvent e )
	{
		Point p = new Point( e.getX(), e.getY() );
		Enumeration en = buttons.elements();
		index=-1;
		key=null;
		while ( en.hasMoreElements() )
		{
			NumericButton nb = (NumericButton)en.nextElement();
			if ( nb.getRect().contains(p) )
			{
				nb.depressed = true;
				key = nb.getKey();
				component.repaint();
			}
			else
				nb.depressed = false;
		}
	}
 
	/**
	 * A release posts the key from the press even if the pointer has moved off the button; key is
	 * not cleared here, so the next press resets it.
	 */
	public void mouseReleased( MouseEvent e )
	{
		Enumeration en = buttons.elements();
		while ( en.hasMoreElements() )
		{
			NumericButton nb = (NumericButton)en.nextElement();
			nb.depressed = false;
		}
		if ( key != null )
		{
			NumericButton nb = (NumericButton)buttons.get(key);
			component.repaint();
			postEvent(key);
		}
	}

	private void postEvent( String key )
	{
		// Scans the applet context for the first BasicPosInput; if none is found nothing is
		// posted, and the scan repeats on the next key.
		if ( inputSource == null )
		{
			Configuration.getConfigInfo();
			/** Find Posinput component. */
			AppletContext appletContext = getAppletContext();
			Enumeration applets = appletContext.getApplets();
			while ( applets.hasMoreElements() )
			{
				Applet applet = (Applet)applets.nextElement();
				if ( applet instanceof BasicPosInput )
				{
					/** Save reference to Posinput component. */
					BasicComponent c = (BasicComponent)applet;
					inputSource = c.component();
					break;
				}
			}
		}

		if ( inputSource == null )
			return;

		long when = System.currentTimeMillis();
		KeyEvent e = null;
		// The display interface may supply a full key event for "total"; when it gives none, a
		// "Keyboard.total" input is queued directly instead of any key event.
		if ( key.equals("total") )
		{
			IDisplayInterface displayInterface = Configuration.getDisplayInterface();
			e = displayInterface.keyEvent("total");
			if ( e == null )
			{
				InputQueue.queueKeyInput( new Input( "Keyboard.total", "", true, false ) );
				return;
			}
		}

		// The double-zero button types '0' twice, so the loop runs two times for it and once for
		// every other key.
		int again = key.equals("doubleZero") ? 2 : 1;
		int modifiers = e != null ? e.getModifiers() : 0;
		do
		{
			int keyCode = e != null ? e.getKeyCode() : 0;
			char keyChar = 0;

			// Without a display-interface event, keyCode starts at 0 and the character comes from
			// the button.
			keyChar = e != null ? e.getKeyChar() : ((NumericButton)buttons.get(key)).getKeyChar();
			if ( keyCode >= KeyEvent.VK_0 && keyCode <= KeyEvent.VK_9
				  || keyCode >= KeyEvent.VK_A && keyCode <= KeyEvent.VK_Z
				  || "".indexOf(keyCode) >= 0 )
			{
				keyChar = (char)keyCode;
			}
			else
			if ( keyChar >= '0' && keyChar <= '9'
				|| keyChar >= 'A' && keyChar <= 'Z'
				|| "".indexOf(keyChar) >= 0 )
			{
				// For digits and uppercase letters the character value equals its VK_ constant,
				// e.g. '5' gives 53, which is VK_5.
				keyCode = (int)keyChar;
			}
			else
			if ( keyChar >= 'a' && keyChar <= 'z' )
				keyCode = (int)keyChar + KeyEvent.VK_A - (int)'a';

			// Posts a pressed, typed, released sequence like a real keystroke, all with the same
			// time and modifiers.
			eventQueue.postEvent( new KeyEvent( inputSource, KeyEvent.KEY_PRESSED, when, modifiers, keyCode, keyChar ) );
			// A key with no character produces no KEY_TYPED event, matching what AWT delivers for
			// such keys.
			if ( keyChar != KeyEvent.CHAR_UNDEFINED )
				eventQueue.postEvent( new KeyEvent( inputSource, KeyEvent.KEY_TYPED, when, modifiers, KeyEvent.VK_UNDEFINED, keyChar ) );
			eventQueue.postEvent( new KeyEvent( inputSource, KeyEvent.KEY_RELEASED, when, modifiers, keyCode, keyChar ) );
		} while ( --again > 0 );
	}

	/*	**********************************************************
		Language Info Listener interface methods.
		********************************************************** */
	/**
	*	Called when changing language to refresh output text with
	*	new language description.
	*/
	public void langNotification( LanguageEvent e )
	{
		ILangInfo previous = langInfo;
		langInfo = Configuration.getConfigInfo().getLangInfo( "screen" );

		// A null language info also forces a refresh, so the decimal key is updated on every call
		// while none is configured.
		if ( langInfo == null || !langInfo.equals( previous ) )
		{
			/** Language has changed, so refresh the decimal point character. */
			((NumericButton)buttons.get("decimalPoint")).setKeyChar( Configuration.getConfigInfo().getLangInfo( "screen" ).getDecimalPoint().charAt(0) );
		}
	}

	public class MyComponent extends java.awt.Component
	{
		/**
		 * Button images are drawn before the inherited paint.
		 */
		public void paint( Graphics g )
		{
			drawButtonImages( g );
			super.paint(g);
		}

		private void drawButtonImages( Graphics g )
		{
			Enumeration e = buttons.elements();
			while ( e.hasMoreElements() )
			{
				NumericButton nb = (NumericButton)e.nextElement();
				// Each image is scaled to its button's rectangle, using the pressed image while
				// depressed is set.
				g.drawImage( nb.depressed ? nb.getImageDepressed() : nb.getImage(), nb.getRect().x, nb.getRect().y, nb.getRect().width, nb.getRect().height, this );
			}
		}
	}

	/**
	 * Holds one key's image pair, hit rectangle, character and table name; depressed is written by
	 * the mouse handlers and read when painting.
	 */
	public class NumericButton
	{
		private Image image;
		private Image imageDepressed;
		private Rectangle rect;
		private char keyChar;
		/**
		 * Every button built in constructButtons gets 0 here, and postEvent reads keyChar, not
		 * this field.
		 */
		private int keyCode;
		private String key;
		public boolean depressed=false;
	
		public NumericButton( Image image, Image imageDepressed, Rectangle rect, char keyChar, int keyCode )
		{
			this.image = image;
			this.imageDepressed = imageDepressed;
			this.rect = rect;
			this.keyChar = keyChar;
			this.keyCode = keyCode;
		}

		public NumericButton( String key, Image image, Image imageDepressed, Rectangle rect, char keyChar, int keyCode )
		{
			this.key = key;
			this.image = image;
			this.imageDepressed = imageDepressed;
			this.rect = rect;
			this.keyChar = keyChar;
			this.keyCode = keyCode;
		}
	
		public void setImage( Image image )
		{
			this.image = image;
		}
	
		public Image getImage()
		{
			return image;
		}
	
		public void setImageDepressed( Image image )
		{
			this.imageDepressed = image;
		}
	
		public Image getImageDepressed()
		{
			return imageDepressed;
		}
	
		public void setRect( Rectangle rect )
		{
			this.rect = rect;
		}
	
		public Rectangle getRect()
		{
			return rect;
		}
	
		public void setKeyChar( char c )
		{
			this.keyChar = c;
		}
	
		public char getKeyChar()
		{
			return keyChar;
		}
	
		public void setKeyCode( int k )
		{
			this.keyCode = k;
		}
	
		public int getKeyCode()
		{
			return keyCode;
		}
	
		public void setKey( String s )
		{
			this.key = s;
		}
	
		public String getKey()
		{
			return key;
		}
	}

}
