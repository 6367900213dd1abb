/*
 * Converts values between the types used by data sources and the types shown by components.
 * convertToDisplay turns null into a zero, false or empty default, passes compatible values
 * through, formats others as text through langInfo, and maps numbers or words to booleans.
 * convertToData treats null or empty input as null, passes compatible values through, and parses
 * strings into boxed primitives. Any other pairing is printed to standard output and rejected with
 * ClassCastException.
 */
package uk.co.calvanex.system.formdata2;

import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.util.Inspector;
import uk.co.calvanex.util.IsAssignable;

/**
 * Converts values between their data types and their display types.
 * 
 */

public class SimpleTypeConversion implements ITypeConversion {

    /**
     * Must be set before a value is formatted as a String; if it is null, convertToDisplay throws
     * NullPointerException.
     */
    private ILangInfo langInfo;

    public SimpleTypeConversion() {
	super();
    }

    public ILangInfo getLangInfo() {
	return langInfo;
    }

    public void setLangInfo(ILangInfo langInfo) {
	this.langInfo = langInfo;
    }

    public Object convertToDisplay(Object value, Class type) {
	if (value == null) {
	    // Primitive targets get zero or false so that a primitive property can still be set;
	    // String-assignable targets get "", and other targets get null.
	    if (type.equals(Boolean.TYPE)) {
		return new Boolean(false);
	    } else if (type.equals(Byte.TYPE)) {
		return new Byte((byte) 0);
	    } else if (type.equals(Character.TYPE)) {
		return new Character((char) 0);
	    } else if (type.equals(Double.TYPE)) {
		return new Double(0.0);
	    } else if (type.equals(Integer.TYPE)) {
		return new Integer(0);
	    } else if (type.equals(Float.TYPE)) {
		return new Float(0.0F);
	    } else if (type.equals(Long.TYPE)) {
		return new Long(0L);
	    } else if (type.equals(Short.TYPE)) {
		return new Short((short) 0);
	    } else if (IsAssignable.from(String.class, type)) {
		return "";
	    } else {
		return null;
	    }
	}
	Class dataType = value.getClass();
	// Compatible types are returned unchanged, so no formatting or parsing happens.
	if (Inspector.typesCompatible(dataType, type)) {
	    return value;
	}
	if (type.equals(String.class)) {
	    return langInfo.format(value);
	}
	if (type.equals(Boolean.TYPE) || type.equals(Boolean.class)) {
	    if (value instanceof Number) {
		// Any non-zero number is true, so 0.5 gives true and 0 gives false.
		return new Boolean(((Number) value).doubleValue() != 0);
	    }
	    String s = value.toString();
	    // Only "true" or "yes" in any case is true, so the string "1" gives false.
	    return new Boolean(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"));
	}
	System.out.println("Class not implemented for display: [" + type + "].");
	throw new ClassCastException();
    }

    public Object convertToData(Object value, Class dataType) {
	// An empty string counts as no value, so a cleared text field converts to null.
	if (value == null || value.equals("")) {
	    return null;
	}
	Class displayType = value.getClass();
	if (Inspector.typesCompatible(displayType, dataType)) {
	    return value;
	}
	if (IsAssignable.from(String.class, displayType)) {
	    if (dataType.equals(Boolean.TYPE) || IsAssignable.from(Boolean.class, dataType)) {
		String s = value.toString();
		return new Boolean(s.equalsIgnoreCase("true") || s.equalsIgnoreCase("yes"));
	    }
	    if (dataType.equals(Byte.TYPE) || IsAssignable.from(Byte.class, dataType)) {
		// Text that does not parse throws NumberFormatException, which propagates to the caller.
		return new Byte((String) value);
	    }
	    if (dataType.equals(Character.TYPE) || IsAssignable.from(Character.class, dataType)) {
		// The text is read as a decimal character code, so "65" becomes the char with code 65, not
		// the first character of the text.
		return new Character((char) Integer.parseInt((String) value));
	    }
	    if (dataType.equals(Double.TYPE) || IsAssignable.from(Double.class, dataType)) {
		// Commas become dots only for Double, so "3,5" gives 3.5 here, while the Float branch
		// rejects "3,5" with NumberFormatException.
		return new Double(((String) value).replace(',', '.'));
	    }
	    if (dataType.equals(Integer.TYPE) || IsAssignable.from(Integer.class, dataType)) {
		return new Integer((String) value);
	    }
	    if (dataType.equals(Float.TYPE) || IsAssignable.from(Float.class, dataType)) {
		return new Float((String) value);
	    }
	    if (dataType.equals(Long.TYPE) || IsAssignable.from(Long.class, dataType)) {
		return new Long((String) value);
	    }
	    if (dataType.equals(Short.TYPE) || IsAssignable.from(Short.class, dataType)) {
		return new Short((String) value);
	    }
	}
	// This point is reached for non-string input that is not compatible, or for a string with an
	// unsupported data type.
	System.out.println("Data Type " + dataType);
	System.out.println("Display Type " + displayType);
	throw new ClassCastException();
    }
}
