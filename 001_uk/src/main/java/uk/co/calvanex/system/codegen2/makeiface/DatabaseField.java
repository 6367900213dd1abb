/*
 * Holds one table column for code generation: its name, length, mandatory flag and key flags, plus
 * the Java type name its JDBC type code, size and scale map to. The name variants are produced by
 * the owning Database's cookName and javaName. The key and foreign-key flags start false and are
 * switched on later by DatabaseTable.addKey and DatabaseIndex.addField.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.sql.Types;

import uk.co.calvanex.system.codegen2.TemplateBean;

public class DatabaseField extends TemplateBean
{
	private Database database;
	private String name;
	private String type;
	private int length;
	private boolean key;
	private boolean foreignKey;
	private boolean mandatory;

	public DatabaseField (Database database, String name, int SQLType,
			int columnSize, int decimalDigits, boolean mandatory)
	{
		this.database = database;
		this.name = name;
		this.length = columnSize;
		this.mandatory = mandatory;

		// Map the older date, time and timestamp codes (9, 10, 11)
		// onto Types.DATE, Types.TIME and Types.TIMESTAMP
		switch (SQLType)
		{
		case 9: SQLType = Types.DATE; break;
		case 10: SQLType = Types.TIME; break;
		case 11: SQLType = Types.TIMESTAMP; break;
		}

		// This switch sees the code after the remapping above, so a 9, 10 or 11 ends up as a date,
		// time or timestamp type; any code without a case throws IllegalArgumentException and the
		// field is never built.
		switch (SQLType)
		{
		case Types.BOOLEAN:
		case Types.BIT: type = "boolean"; break;
		case Types.TINYINT: type = "byte"; break;
		case Types.SMALLINT: type = "short"; break;
		case Types.INTEGER: type = "int"; break;
		case Types.BIGINT: type = "long"; break;
		case Types.FLOAT: type = "double"; break;
		case Types.REAL: type = "double"; break;
		case Types.DOUBLE: type = "double"; break;
		case Types.NUMERIC:
		case Types.DECIMAL:
			// A nonzero scale always gives double; otherwise the precision picks the smallest
			// type, e.g. NUMERIC(8,2) gives double, NUMERIC(4,0) gives short, NUMERIC(1,0) gives
			// boolean and NUMERIC(12,0) gives long.
			if (decimalDigits > 0)
			{
				type = "double";
			}
			else if (columnSize <= 1)
			{
				type = "boolean";
			}
			else if (columnSize <= 3)
			{
				type = "byte";		// -128 to 127
			}
			else if (columnSize <= 5)
			{
				type = "short";		// -32768 to 32767
			}
			else if (columnSize <= 10)
			{
				type = "int";		// -2147483648 to 2147483647
			}
			else
			{
				type = "long";		// -9223372036854775808 to 9223372036854775807
			}
			break;
		case Types.CHAR: type = "String"; break;
		case Types.CLOB: type = "java.sql.Clob"; break;
		case Types.VARCHAR: type = "String"; break;
		case Types.LONGVARCHAR: type = "String"; break;
		case Types.DATE: type = "java.sql.Date"; break;
		case Types.TIME: type = "java.sql.Time"; break;
		case Types.TIMESTAMP: type = "java.sql.Timestamp"; break;
		case Types.BLOB: type = "java.sql.Blob"; break;
		case Types.BINARY: type = "byte[]"; break;
		case Types.VARBINARY: type = "byte[]"; break;
		case Types.LONGVARBINARY: type = "byte[]"; break;
		case Types.OTHER: type = "double"; break;
		default:
			throw new IllegalArgumentException ("Unknown field type " + SQLType);
		}
	}

	public String getName()
	{
		return name;
	}

	public String getSQLName()
	{
		return database.cookName(name);
	}

	public String getSQLName18()
	{
		return database.cookName(name,18);
	}

	public String getJavaName()
	{
		return database.javaName(name);
	}

	public int getLength()
	{
		return length;
	}

	public int getLengthLimitedForAccess()
	{
		// Caps the length at 255, e.g. a length of 4000 gives 255 and a length of 100 stays 100.
		return length>255 ? 255 : length;
	}

	public String getType()
	{
		return type;
	}

	protected void setType (String type)
	{
		this.type = type;
	}

	public boolean isKey()
	{
		return key;
	}

	public boolean isForeignKey()
	{
		return foreignKey;
	}

	public boolean isMandatory()
	{
		return mandatory;
	}

	protected void setKey (boolean value)
	{
		key = value;
	}

	protected void setForeignKey (boolean value)
	{
		foreignKey = value;
	}
}
