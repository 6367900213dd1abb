package uk.co.calvanex.system.util;

import java.applet.Applet;
import java.beans.IntrospectionException;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;
import java.util.Hashtable;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.engine.Picture;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IInputEx;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Reads and writes bean properties of an owner object by name. A dotted name walks into nested
 * IData values. Property tables are cached per class name and shared by every Inspector of that
 * class, so a Property must not be changed for one instance.
 */
public class Inspector
{
/* Package Constants */
	static final int STRING = 0;
	/**
	 * These codes pick which IInput accessor setValue(String, IInput) uses; they are fixed when
	 * the class is first introspected.
	 */
	static final int LONG = 1;
	static final int CURRENCY = 2;
	static final int DATE = 3;
	static final int LOCALDATE = 4;
	static final int SCALEDNUMBER = 5;
/* Private Variables */
	private static Lru propertyCache = new Lru();

/* Inner Classes */
	public class Property
	{
/* Variables */
		Method getMethod;
		Method setMethod;
		Class classType;
		int inputType;
/* Constructors */
		public Property(PropertyDescriptor propDesc)
		{
			classType = propDesc.getPropertyType();
			// && binds tighter than ||, so every primitive except boolean, and any Long-assignable
			// type, becomes LONG. A boolean falls through to STRING. The first matching test wins,
			// so the order of the tests matters.
			if (classType.isPrimitive() && !classType.equals(boolean.class) || IsAssignable.from(Long.class, classType))
				inputType = LONG;
			else if (IsAssignable.from(ICurrency.class, classType))
				inputType = CURRENCY;
			else if (IsAssignable.from(java.util.Date.class, classType))
				inputType = DATE;
			else if (IsAssignable.from(LocalDateTime.class, classType))
				inputType = LOCALDATE;
			else if (IsAssignable.from(ScaledNumber.class, classType))
				inputType = SCALEDNUMBER;
			else
				inputType = STRING;
			// Either method may be null for a read-only or write-only property. getValue then
			// returns null, and setValue ignores the call.
			getMethod = propDesc.getReadMethod();
			setMethod = propDesc.getWriteMethod();
		}
	}
/* Instance Variables */
	private Hashtable properties;
	private Object owner;

/* Class Variables */
	private static final Object[] noParameters = new Object[0];

/**
 * Public Constructors
 */
	public Inspector(Object o)
	{
		owner = o;
		try
		{
		// Get introspection information
			Class c = o.getClass();
			String className = c.getName();
			// On a cache miss the table is built once and stored; later inspectors of the same
			// class reuse it.
			properties = (Hashtable)propertyCache.get(className);
			if (properties == null)
			{
				properties = new Hashtable();
				PropertyDescriptor[] propDesc;
				// BasicApplet is tested before Applet, so an object that is both takes BasicApplet
				// as its stop class.
				if (o instanceof BasicApplet)
					propDesc = PropertyInfo.getPropertyDescriptors(c, BasicApplet.class);
				else if (o instanceof Applet)
					propDesc = PropertyInfo.getPropertyDescriptors(c, Applet.class);
				else
					propDesc = PropertyInfo.getPropertyDescriptors(c);
				for(int i = 0; i < propDesc.length; i++)
					properties.put(propDesc[i].getName(), new Property(propDesc[i]));
				propertyCache.put(className, properties);
			}
		}
		catch(IntrospectionException e)
		{
			// Introspection failure is rethrown unchecked, so constructing an Inspector never
			// throws IntrospectionException.
			throw new FatalError(e);
		}
	}

/**
 * Public Methods
 */
	public Object getValue(String property)
	{
		try
		{
		//Get value trying methods directly on the owner object
			int dot = property.indexOf('.');
			Object o;
			// For "a.b.c", "a" is read from the owner and "b.c" is passed to its IData. A null or
			// non-IData value on the way gives null.
			if (dot < 0)
			{
				Property p = (Property)properties.get(property);
				// An unknown name or a missing getter returns null, the same as a property whose
				// value is null.
				if (p == null || p.getMethod == null)
					return null;
				return p.getMethod.invoke(owner, noParameters);
			}
			else
			{
			// Make recursive call to each field
				o = getValue(property.substring(0, dot));
				return o instanceof IData ? ((IData)o).getValue(property.substring(dot + 1)): null;
			}
		}
		catch(InvocationTargetException e)
		{
			throw new FatalError(e);
		}
		catch(IllegalAccessException e)
		{
			throw new FatalError(e);
		}
	}

	public void setValue(String property, Object value)
	{
		try
		{
		// Find the field
			int dot = property.indexOf('.');
			if (dot < 0)
			{
			// Find a matching method
				Property p = (Property)properties.get(property);
				if (p != null && p.setMethod != null)
				{
					// A null value, or one that fits the setter's type, is passed on unconverted.
					// Null cannot be unboxed for a primitive setter, so it becomes zero or false.
					if (value == null || typesCompatible(value.getClass(), p.classType))
					{
						if (value == null && p.classType.isPrimitive())
						{
							if (p.classType == Boolean.TYPE)
								value = new Boolean(false);
							else if (p.classType == Byte.TYPE)
								value = new Byte((byte)0);
							else if (p.classType == Character.TYPE)
								value = new Character((char)0);
							else if (p.classType == Double.TYPE)
								value = new Double(0);
							else if (p.classType == Integer.TYPE)
								value = new Integer(0);
							else if (p.classType == Float.TYPE)
								value = new Float(0);
							else if (p.classType == Long.TYPE)
								value = new Long(0);
							else if (p.classType == Short.TYPE)
								value = new Short((short)0);
						}
						p.setMethod.invoke(owner, value);
					}
					else
					{
						// Conversion path. The value is never null here, because null took the
						// branch above.
						Object[] parameter = new Object[1];
						if (p.classType == Boolean.TYPE || IsAssignable.from(Boolean.class, p.classType))
						{
							// A number maps nonzero to true. Anything else is parsed with
							// Boolean.valueOf, so every string except "true" (any case) gives
							// false.
							if (value instanceof Number)
								parameter[0] = new Boolean(((Number)value).doubleValue() != 0);
							else
								parameter[0] = Boolean.valueOf(value.toString());
						}
						else
						{
							boolean numeric = false;
							String picture;
							ILangInfo li = Configuration.getDisplayInterface().getLangInfo(null);
							ICurrencyInfo ci = Configuration.getDisplayInterface().getCurrencyInfo(null);
							// The first matching test picks the picture. The parse uses the
							// configured display language and currency info.
							if (p.classType.isPrimitive() || IsAssignable.from(Number.class, p.classType))
							{
								numeric = true;
								// A double or float keeps its decimals through the scaled-number picture.
								picture = p.classType == Double.TYPE || p.classType == Float.TYPE || IsAssignable.from(Double.class, p.classType) || IsAssignable.from(Float.class, p.classType) ? "%F" : "%d";
							}
							else if (IsAssignable.from(ICurrency.class, p.classType))
							{
								picture = "%q";
							}
							else if (IsAssignable.from(ScaledNumber.class, p.classType))
							{
								picture = "%F";
							}
							else if (IsAssignable.from(Date.class, p.classType))
							{
								picture = "%D";
							}
							else if (IsAssignable.from(Time.class, p.classType))
							{
								picture = "%T";
							}
							else if (IsAssignable.from(Timestamp.class, p.classType))
							{
								picture = "%S";
							}
							else if (IsAssignable.from(LocalDate.class, p.classType))
							{
								picture = "%LD";
							}
							else if (IsAssignable.from(LocalTime.class, p.classType))
							{
								picture = "%LT";
							}
							else if (IsAssignable.from(LocalTimestamp.class, p.classType))
							{
								picture = "%LS";
							}
							else
								picture = "%s";
							Picture pic = new Picture(picture, li, ci);
							// A numeric property uses "%d", and the result is cast to Long below,
							// so that picture must yield a Long; a double or float uses "%F".
							parameter[0] = pic.getValue(value.toString());
							if (numeric)
							{
								// Narrowing keeps only the low bits: 300 set into a byte becomes
								// 44. Long targets receive the Long unchanged, and double and float
								// targets the scaled number's value.
								if (p.classType == Byte.TYPE || IsAssignable.from(Byte.class, p.classType))
									parameter[0] = new Byte((byte)((Long)parameter[0]).longValue());
								else if (p.classType == Short.TYPE || IsAssignable.from(Short.class, p.classType))
									parameter[0] = new Short((short)((Long)parameter[0]).longValue());
								else if (p.classType == Integer.TYPE || IsAssignable.from(Integer.class, p.classType))
									parameter[0] = new Integer((int)((Long)parameter[0]).longValue());
								else if (p.classType == Double.TYPE || IsAssignable.from(Double.class, p.classType))
									parameter[0] = new Double(((ScaledNumber)parameter[0]).doubleValue());
								else if (p.classType == Float.TYPE || IsAssignable.from(Float.class, p.classType))
									parameter[0] = new Float(((ScaledNumber)parameter[0]).floatValue());
							}
						}
						p.setMethod.invoke(owner, parameter);
					}
				}
			}
			else
			{
			// Make recursive call to each field except the lowest
				Object o = getValue(property.substring(0, dot));
				// If the intermediate value is not IData, the value is dropped without error.
				if (o instanceof IData)
				{
					((IData)o).setValue(property.substring(dot + 1), value);
				}
			}
		}
		catch(PosException e)
		{
			throw new FatalError(e);
		}
		catch(InvocationTargetException e)
		{
			throw new FatalError(e);
		}
		catch(IllegalAccessException e)
		{
			throw new FatalError(e);
		}
	}
	/**
	 * Reads the input with the accessor that matches the property's inputType, then converts
	 * through the Object overload. Unknown names are ignored. A boolean property takes the STRING
	 * path and is parsed there, and a double or float property is parsed from the input's text.
	 */
	public void setValue(String property, IInput value)
	{
	// Find the field
		int dot = property.indexOf('.');
		if (dot < 0)
		{
		// Find a matching method
			Property p = (Property)properties.get(property);
			if (p != null)
			{
				switch(p.inputType)
				{
					case LONG:
					// A double or float takes the input's text, as longValue would drop the fraction.
					if (p.classType == Double.TYPE)
						setValue(property, new Double(value.stringValue()));
					else if (p.classType == Float.TYPE)
						setValue(property, new Float(value.stringValue()));
					else
						setValue(property, new Long(value.longValue()));
					break;
					case CURRENCY:
					setValue(property, value.currencyValue());
					break;
					case LOCALDATE:
					setValue(property, value.localDateValue());
					break;
					case DATE:
					setValue(property, value.dateValue());
					break;
					case SCALEDNUMBER:
					// Without IInputEx the string form is passed, and it is parsed later with the
					// "%F" picture.
					if (value instanceof IInputEx)
						setValue(property, ((IInputEx)value).scaledNumberValue());
					else
						setValue(property, value.stringValue());
					break;
					default:
					setValue(property, value.stringValue());
					break;
				}
			}
		}
		else
		{
		// Make recursive call to each field
			Object o = getValue(property.substring(0, dot));
			if (o instanceof IData)
			{
				((IData)o).setValue(property.substring(dot + 1), value);
			}
		}
	}
	/**
	 * Follows names through nested IData: {"a","b"} returns data's a, then that value's b. The
	 * result is null once a step is not IData. An empty array also returns null.
	 */
	static public Object findData(IData data, String[] names)
	{
		Object o = null;
		for (int i = 0; i < names.length; i++)
		{
			o = data == null ? null: data.getValue(names[i]);
			data = o instanceof IData ? (IData)o: null;
		}
		return o;
	}
	/**
	 * Indicates whether a value of the argument type
	 * can be passed to a set method taking the given type.
	 * @param from The argument to check
	 * @param to The argument of the set method.
	 */
	public static boolean typesCompatible(Class from, Class to)
	{
		// Check for normal assignability
		if (IsAssignable.from(to, from))
			return true;
		// Take account of wrapper classes assigned to primitive types
		if ((to == Boolean.TYPE && IsAssignable.from(Boolean.class, from))
			|| (to == Byte.TYPE && IsAssignable.from(Byte.class, from))
			|| (to == Character.TYPE && IsAssignable.from(Character.class, from))
			|| (to == Double.TYPE && IsAssignable.from(Double.class, from))
			|| (to == Integer.TYPE && IsAssignable.from(Integer.class, from))
			|| (to == Float.TYPE && IsAssignable.from(Float.class, from))
			|| (to == Long.TYPE && IsAssignable.from(Long.class, from))
			|| (to == Short.TYPE && IsAssignable.from(Short.class, from)))
			return true;
		// Wrappers are accepted only for their own primitive. An Integer is not compatible with a
		// long setter, so it goes through Picture conversion.
		return false;
	}
}
