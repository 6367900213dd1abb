/*
 * Pairs one column value from a fetched row with its DatabaseField. It offers the value
 * reformatted as text for different SQL dialects: quotes doubled, dates in fixed patterns, and
 * timestamps cut at the seconds. Each getter returns values of any other kind unchanged.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.text.SimpleDateFormat;

import uk.co.calvanex.system.codegen2.TemplateBean;

public class DatabaseRecordField extends TemplateBean
{
	private Object value;
	private DatabaseField field;

	DatabaseRecordField (Object value, DatabaseField field)
	{
		this.value = value;
		this.field = field;
	}

	public Object getValue()
	{
		return value;
	}

	public String getType()
	{
		return field.getType();
	}

	public DatabaseField getField()
	{
		return field;
	}

	public Object getEscapedString()
	{
		if (!(value instanceof String)) return value;
		String s = (String)value;
		for (int i=0; i<s.length(); ++i)
		{
			char c = s.charAt(i);
			if (c=='\'')
			{
				// Doubles each single quote, e.g. it's becomes it''s; the extra ++i steps past the
				// inserted quote so it is not doubled again.
				s = s.substring(0,i) + "'" + s.substring(i);
				++i;
			}
		}
		return s;
	}

	public Object getAccessDate()
	{
		if (!(value instanceof java.util.Date)) return value;
		// A fresh SimpleDateFormat is built on each call, giving month/day/year with 24-hour time;
		// this matches Timestamp too, since it is a java.util.Date.
		return new SimpleDateFormat("MM/dd/yyyy HH:mm:ss").format((java.util.Date)value);
	}

	public Object getOracleTimestamp()
	{
		if (!(value instanceof java.sql.Timestamp)) return value;
		String s = value.toString();
		int i = s.indexOf('.');
		// Drops everything from the first '.' of the timestamp text, which removes the fractional
		// seconds.
		return i<0 ? s : s.substring(0,i);
	}

	public Object getDB2DateTime()
	{
		if (value instanceof java.sql.Date)
			return (new SimpleDateFormat("yyyy-MM-dd")).format((java.sql.Date)value);
		if (value instanceof java.sql.Time)
			return (new SimpleDateFormat("HH.mm.ss")).format((java.sql.Time)value);
		if (value instanceof java.sql.Timestamp)
			return (new SimpleDateFormat("yyyy-MM-dd-HH.mm.ss.SSS000")).format((java.sql.Timestamp)value);
		return value;
	}
}
