/*
 * Turns the current row of a result set into a list of DatabaseRecordField values, pairing each
 * column with the table field at the same position.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.TemplateBean;

public class DatabaseRecord extends TemplateBean
{
	private Vector fields = new Vector();

	DatabaseRecord (DatabaseTable table, ResultSet resultSet)
			throws SQLException
	{
		Enumeration fieldEnum = table.getFields().elements();
		int index = 0;
		while (fieldEnum.hasMoreElements())
		{
			// JDBC columns count from 1. This relies on the query selecting columns in the table's
			// field order, which is how DatabaseTable.Enumerator builds it.
			++index;
			Object value = resultSet.getObject(index);
			// A SQL NULL that a driver reports as a non-null object is forced to a real null.
			if (resultSet.wasNull()) value = null;
			DatabaseField field = (DatabaseField)fieldEnum.nextElement();
			fields.addElement (new DatabaseRecordField (value, field));
		}
	}

	public Vector getFields()
	{
		return fields;
	}
}
