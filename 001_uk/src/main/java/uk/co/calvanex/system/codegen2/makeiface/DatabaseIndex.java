/*
 * Collects, in order, the table fields that make up one named index or foreign key. Adding a field
 * also marks that field as a foreign key. DatabaseTable.getIndexes uses the subset tests to drop
 * indexes made redundant by the primary key or by another index.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.util.Vector;

import uk.co.calvanex.system.codegen2.TemplateBean;

public class DatabaseIndex extends TemplateBean
{
	private DatabaseTable table;
	private String name;
	private Vector fields = new Vector();

	public DatabaseIndex (DatabaseTable table, String name)
	{
		this.table = table;
		this.name = name;
	}

	public String getName()
	{
		return name;
	}

	public void addField (DatabaseField field)
	{
		fields.add (field);
		field.setForeignKey (true);
	}

	public Vector getFields()
	{
		return fields;
	}

	public boolean isSubsetOfPrimaryKey()
	{
		return isSubsetOf(table.getKeys());
	}

	public boolean isSubsetOf (DatabaseIndex other)
	{
		Vector v = other.getFields();
		// The other index must have strictly more fields, so two indexes with identical fields are
		// not subsets of each other.
		return fields.size()<v.size() && isSubsetOf(v);
	}

	private boolean isSubsetOf (Vector other)
	{
		// A positional prefix test: fields [a,b] match [a,b,c] but not [b,a,c]. A null list, as
		// when the table has no keys, gives false.
		if (other==null || fields.size()>other.size()) return false;
		for (int i=0; i<fields.size(); ++i)
			if (!fields.elementAt(i).equals(other.elementAt(i))) return false;
		return true;
	}
}
