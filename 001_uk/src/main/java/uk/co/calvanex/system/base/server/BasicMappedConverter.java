/*
 * Converts mapped data values to and from strings for two formats: the toString family produces
 * XML-escaped text, the parse family reads such text back, and the toCSVString family produces CSV
 * fields. Absent values are handled in two ways. Object types use null. Primitive types use a
 * sentinel value, which is the type's MIN_VALUE for integers and NEGATIVE_INFINITY for float and
 * double. Each family maps absence to its own null constant, so a subclass can pair a toString
 * call with the matching parse call and get the same value back, including absence.
 */
package uk.co.calvanex.system.base.server;

import java.io.PrintWriter;
import java.math.BigDecimal;
import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.VersionManagerFactory;
import uk.co.calvanex.system.iface2.IVersionManager;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Basic conversion methods for mapped data classes.
 */

public abstract class BasicMappedConverter
{
	/**
	 * Marker for an absent value in XML text; every toString overload emits it for null or a
	 * sentinel, and every parse method except parseString treats it like null.
	 */
	protected static final String NULL_STRING     = "";
	/**
	 * Separate CSV marker for absent values, so the CSV output can change independently of the XML
	 * marker.
	 */
	protected static final String NULL_CSV_STRING = "";
	protected static final IVersionManager versionManager = VersionManagerFactory.findVersionManager(InstanceThread.currentInstance());
	
	// ************************************************************************************************
	// To String Methods
	// ************************************************************************************************
	
	protected String toString(boolean b)        { return b ? "1" : "0"; }
	/**
	 * Delegates to the primitive form, so a Boolean also becomes "1" or "0" and only a null
	 * reference gives NULL_STRING.
	 */
	protected String toString(Boolean b)        { return b == null ? NULL_STRING : toString(b.booleanValue()); }
	/**
	 * Byte.MIN_VALUE stands for null in a primitive field. A real value of -128 is therefore also
	 * written as NULL_STRING, and parseByte turns it back into the same sentinel.
	 */
	protected String toString(byte b)           { return b == Byte.MIN_VALUE ? NULL_STRING : Byte.toString(b); }
	protected String toString(Byte b)           { return b == null ? NULL_STRING : b.toString(); }
	protected String toString(short h)          { return h == Short.MIN_VALUE ? NULL_STRING : Short.toString(h); }
	protected String toString(Short h)          { return h == null ? NULL_STRING : h.toString(); }
	protected String toString(int i)            { return i == Integer.MIN_VALUE ? NULL_STRING : Integer.toString(i); }
	protected String toString(Integer i)        { return i == null ? NULL_STRING : i.toString(); }
	protected String toString(long l)           { return l == Long.MIN_VALUE ? NULL_STRING : Long.toString(l); }
	protected String toString(Long l)           { return l == null ? NULL_STRING : l.toString(); }
	/**
	 * The exact comparison with NEGATIVE_INFINITY marks absence; NaN and positive infinity are
	 * still written through Float.toString.
	 */
	protected String toString(float f)          { return f == Float.NEGATIVE_INFINITY ? NULL_STRING : Float.toString(f); }
	protected String toString(Float f)          { return f == null ? NULL_STRING : f.toString(); }
	protected String toString(double d)         { return d == Double.NEGATIVE_INFINITY ? NULL_STRING : Double.toString(d); }
	protected String toString(Double d)         { return d == null ? NULL_STRING : d.toString(); }
	/**
	 * Only strings are XML-escaped; numbers, dates and arbitrary objects are written with their
	 * own toString unchanged.
	 */
	protected String toString(String s)         { return s == null ? NULL_STRING : escapeXML(s); }
	protected String toString(ScaledNumber n)   { return n == null ? NULL_STRING : n.toString(); }
	protected String toString(LocalDate d)      { return d == null ? NULL_STRING : d.toString(); }
	protected String toString(LocalTime t)      { return t == null ? NULL_STRING : t.toString(); }
	protected String toString(LocalTimestamp s) { return s == null ? NULL_STRING : s.toString(); }
	protected String toString(Date d)           { return d == null ? NULL_STRING : d.toString(); }
	protected String toString(Time t)           { return t == null ? NULL_STRING : t.toString(); }
	protected String toString(Timestamp s)      { return s == null ? NULL_STRING : s.toString(); }
	protected String toString(BigDecimal b)     { return b == null ? NULL_STRING : b.toString(); }
	protected String toString(Object o)         { return o == null ? NULL_STRING : o.toString(); }
	
	// ************************************************************************************************
	// Parse Methods
	// ************************************************************************************************
	
	protected boolean parseBoolean(String s)
	{
		// Any text other than "1" gives false, including "0", "true" and malformed input, so this
		// never throws.
		if(s == null || s.equals(NULL_STRING)) return false;
		if(s.equals("1")) return true;
		return false;
	}
	
	protected Boolean parseBooleanObject(String s)
	{
		if(s == null || s.equals(NULL_STRING)) return null;
		// Mirrors parseBoolean but keeps absence distinct: NULL_STRING or null gives null, and
		// anything other than "1" gives false.
		if(s.equals("1")) return new Boolean(true);
		return new Boolean(false);
	}
	
	/**
	 * Empty or null input restores the MIN_VALUE sentinel written by toString(byte); malformed
	 * text makes Byte.parseByte throw NumberFormatException.
	 */
	protected byte parseByte(String s) { return (s == null || s.equals(NULL_STRING)) ? Byte.MIN_VALUE : Byte.parseByte(s); }
	protected Byte parseByteObject(String s) { return (s == null || s.equals(NULL_STRING)) ? null : new Byte(s); }
	protected short parseShort(String s) { return (s == null || s.equals(NULL_STRING)) ? Short.MIN_VALUE : Short.parseShort(s); }
	protected Short parseShortObject(String s) { return (s == null || s.equals(NULL_STRING)) ? null : new Short(s); }
	protected int parseInteger(String s) { return (s == null || s.equals(NULL_STRING)) ? Integer.MIN_VALUE : Integer.parseInt(s); }
	protected Integer parseIntegerObject(String s) { return (s == null || s.equals(NULL_STRING)) ? null : new Integer(s); }
	protected long parseLong(String s) { return (s == null || s.equals(NULL_STRING)) ? Long.MIN_VALUE : Long.parseLong(s); }
	protected Long parseLongObject(String s) { return (s == null || s.equals(NULL_STRING)) ? null : new Long(s); }
	/**
	 * NEGATIVE_INFINITY is returned for absence, matching the sentinel that toString(float) maps
	 * to NULL_STRING.
	 */
	protected float parseFloat(String s) { return (s == null || s.equals(NULL_STRING)) ? Float.NEGATIVE_INFINITY : Float.parseFloat(s); }
	protected Float parseFloatObject(String s) { return (s == null || s.equals(NULL_STRING)) ? null : new Float(s); }
	protected double parseDouble(String s) { return (s == null || s.equals(NULL_STRING)) ? Double.NEGATIVE_INFINITY : Double.parseDouble(s); }
	protected Double parseDoubleObject(String s) { return (s == null || s.equals(NULL_STRING)) ? null : new Double(s); }
	/**
	 * Returned unchanged, so entities produced by escapeXML are not reversed here and NULL_STRING
	 * is not turned into null.
	 */
	protected String parseString(String s) { return s; }
	protected ScaledNumber parseScaledNumber(String s) { return (s == null || s.equals(NULL_STRING)) ? null : new ScaledNumber(s); }
	protected BigDecimal parseBigDecimal(String s) { return (s == null || s.equals(NULL_STRING)) ? null : new BigDecimal(s); }
	/**
	 * The date and time parsers rely on each type's valueOf for the format and for rejecting bad
	 * input.
	 */
	protected LocalDate parseLocalDate(String s) { return (s == null || s.equals(NULL_STRING)) ? null : LocalDate.valueOf(s); }
	protected LocalTime parseLocalTime(String s) { return (s == null || s.equals(NULL_STRING)) ? null : LocalTime.valueOf(s); }
	protected LocalTimestamp parseLocalTimestamp(String s) { return (s == null || s.equals(NULL_STRING)) ? null : LocalTimestamp.valueOf(s); }
	protected Date parseDate(String s) { return (s == null || s.equals(NULL_STRING)) ? null : Date.valueOf(s); }
	protected Time parseTime(String s) { return (s == null || s.equals(NULL_STRING)) ? null : Time.valueOf(s); }
	protected Timestamp parseTimestamp(String s) { return (s == null || s.equals(NULL_STRING)) ? null : Timestamp.valueOf(s); }
	protected Object parseBinary(String s) { return null; }
	
	// ************************************************************************************************
	// Miscellaneous Methods
	// ************************************************************************************************
	
	protected String escapeXML(String text) 
	{
		// Escapes <, >, & and " but leaves the apostrophe. Character 0x1f becomes a space. Null
		// input gives an empty result. For example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
		StringBuffer str = new StringBuffer();
		char ch;
		int len = (text != null) ? text.length() : 0;
		// A null text gives zero length, so the loop is skipped and an empty result is returned
		// without a null check inside.
		for(int i = 0; i < len; ++i) 
		{
			ch = text.charAt(i);
			switch(ch) 
			{
				case '<': { str.append("&lt;"); break; }
				case '>': { str.append("&gt;"); break; }
				case '&': { str.append("&amp;"); break; }
				case '"': { str.append("&quot;"); break; }
				case 0x1f: { str.append(" "); break; }
				default: { str.append(ch); break; }
			}
		}
		return(str.toString());
	}
	
	public void toCSVHeader(PrintWriter out)
	{
	}
	
	public void sctoCSV(Object data, PrintWriter out)
	{
	}
	
	/**
	 * CSV forms use the same sentinels as the XML forms but emit NULL_CSV_STRING, and only the
	 * string form is quoted.
	 */
	protected String toCSVString(boolean b)        { return b ? "1" : "0"; }
	protected String toCSVString(Boolean b)        { return b == null ? NULL_CSV_STRING : toCSVString(b.booleanValue()); }
	protected String toCSVString(byte b)           { return b == Byte.MIN_VALUE ? NULL_CSV_STRING : Byte.toString(b); }
	protected String toCSVString(Byte b)           { return b == null ? NULL_CSV_STRING : b.toString(); }
	protected String toCSVString(short h)          { return h == Short.MIN_VALUE ? NULL_CSV_STRING : Short.toString(h); }
	protected String toCSVString(Short h)          { return h == null ? NULL_CSV_STRING : h.toString(); }
	protected String toCSVString(int i)            { return i == Integer.MIN_VALUE ? NULL_CSV_STRING : Integer.toString(i); }
	protected String toCSVString(Integer i)        { return i == null ? NULL_CSV_STRING : i.toString(); }
	protected String toCSVString(long l)           { return l == Long.MIN_VALUE ? NULL_CSV_STRING : Long.toString(l); }
	protected String toCSVString(Long l)           { return l == null ? NULL_CSV_STRING : l.toString(); }
	protected String toCSVString(float f)          { return f == Float.NEGATIVE_INFINITY ? NULL_CSV_STRING : Float.toString(f); }
	protected String toCSVString(Float f)          { return f == null ? NULL_CSV_STRING : f.toString(); }
	protected String toCSVString(double d)         { return d == Double.NEGATIVE_INFINITY ? NULL_CSV_STRING : Double.toString(d); }
	protected String toCSVString(Double d)         { return d == null ? NULL_CSV_STRING : d.toString(); }
	protected String toCSVString(String s)
	{
		if(s == null) return NULL_CSV_STRING;
		// Each embedded double quote is doubled, as CSV requires. For the input a"b, indexOf finds
		// position 1, s becomes a""b, i advances by 2 to 3, and the next search finds nothing, so
		// the loop ends.
		for(int i = 0 ; i < s.length() ; i += 2)
		{
			i = s.indexOf('"', i);
			if(i < 0) break;
			// The inserted quote goes in front of the found one, so the original quote is now at
			// i+1; adding 2 moves the search past both.
			s = s.substring(0, i)+"\""+s.substring(i);
		}
		// The whole value is wrapped in quotes even when it has no commas or quotes, so every
		// non-null string field is quoted.
		return "\""+s+"\"";
	}
	protected String toCSVString(ScaledNumber n)   { return n == null ? NULL_CSV_STRING : n.toString(); }
	/**
	 * A date-only value gets a zero time-of-day suffix, so every date column carries a full
	 * timestamp.
	 */
	protected String toCSVString(LocalDate d)      { return d == null ? NULL_CSV_STRING : d.toString()+" 00.00.00.00"; }	// note 00.00.00.00 for full date
	/**
	 * A time-only value gets a fixed date prefix, colons become dots and ".00" is appended. For
	 * example, Time 12:30:45 becomes the prefix followed by 12.30.45.00.
	 */
	protected String toCSVString(LocalTime t)      { return t == null ? NULL_CSV_STRING : "1900-01-01 "+t.toString().replace(':', '.')+".00"; }	// note 1900-01-01 for time
	/**
	 * Only the colons are replaced, so any fractional part already printed by the timestamp's
	 * toString stays as it is.
	 */
	protected String toCSVString(LocalTimestamp s) { return s == null ? NULL_CSV_STRING : s.toString().replace(':', '.'); }
	protected String toCSVString(Date d)           { return d == null ? NULL_CSV_STRING : d.toString()+" 00.00.00.00"; }	// note 00.00.00.00 for full date
	protected String toCSVString(Time t)           { return t == null ? NULL_CSV_STRING : "1900-01-01 "+t.toString().replace(':', '.')+".00"; }	// note 1900-01-01 for time
	protected String toCSVString(Timestamp s)      { return s == null ? NULL_CSV_STRING : s.toString().replace(':', '.'); }
	protected String toCSVString(BigDecimal b)     { return b == null ? NULL_CSV_STRING : b.toString(); }
	protected String toCSVString(Object o)         { return o == null ? NULL_CSV_STRING : o.toString(); }
}
