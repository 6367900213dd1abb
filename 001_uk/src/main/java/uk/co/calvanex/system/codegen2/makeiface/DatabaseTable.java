/*
 * Models one database table for code generation. The caller fills its fields and primary-key
 * fields through addField and addKey. getIndexes reads index and foreign-key metadata once, merges
 * entries that share a name, and caches only the ones that are not redundant. getRecords streams
 * the table's rows through an Enumerator that selects every field in field order and wraps each
 * row as a DatabaseRecord.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.TemplateBean;

public class DatabaseTable extends TemplateBean
{
	Database database;
	String name;
	Connection connection;
	Vector fields = new Vector();
	/**
	 * indexes stays null until the first getIndexes call; keys stays null until the first addKey.
	 */
	Vector indexes = null;
	Vector keys = null;
	Vector records = null;
	private DatabaseMetaData meta;
	private String schema;

	public DatabaseTable (Database database, String name,
			Connection connection, DatabaseMetaData meta, String schema)
	{
		this.database = database;
		this.name = name;
		this.connection = connection;
		this.meta = meta;
		this.schema = schema;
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

	public Vector getFields()
	{
		return fields;
	}

	public Vector getIndexes()
	{
		// Built once and cached, so fields added after the first call are not reflected.
		if (indexes==null)
		{
			Hashtable hash = new Hashtable();
			ResultSet indexInfo = null;
			try
			{
				// unique=false asks for all indexes, not only unique ones; approximate=true lets
				// the driver use cached statistics.
				indexInfo = meta.getIndexInfo
					(null, schema, name, false, true);
				while (indexInfo.next())
				{
					String indexName = indexInfo.getString("INDEX_NAME");
					int type = indexInfo.getShort("TYPE");
					String columnName = indexInfo.getString("COLUMN_NAME");
					// Rows of type tableIndexStatistic describe the table itself rather than an
					// index, so they are skipped.
					if (type!=DatabaseMetaData.tableIndexStatistic)
					{
						DatabaseIndex index =
								(DatabaseIndex)hash.get(indexName);
						if (index==null)
						{
							index = new DatabaseIndex(this, indexName);
							hash.put (indexName, index);
						}
						// findField throws IllegalArgumentException for an unknown column; the
						// catch handles only SQLException, so this propagates, though finally
						// still closes the result set.
						DatabaseField field = findField (columnName);
						index.addField (field);
					}
				}
				indexInfo.close();
			}
			catch (SQLException e)
			{
			}
			finally
			{
				if (indexInfo!=null) try { indexInfo.close(); } catch (SQLException e) {}
			}
			ResultSet crossRefs = null;
			try
			{
				// With the parent table left null, this returns every foreign key of this table
				// that references any table in the schema.
				crossRefs = meta.getCrossReference
					 (null, schema, null, null, null, name);
				while (crossRefs.next())
				{
					String indexNameSuffix = crossRefs.getString("PKTABLE_NAME");
					String indexNamePrefix = crossRefs.getString("FKTABLE_NAME");
					String columnName = crossRefs.getString("FKCOLUMN_NAME");
					String indexName = crossRefs.getString("FK_NAME");
					if (indexName==null)
					{
						// An unnamed foreign key from ORDERS to CUSTOMER becomes ORDERS_CUSTOMER;
						// rows sharing a name build one multi-column index.
						indexName = indexNamePrefix + "_" + indexNameSuffix;
					}
					DatabaseIndex index = (DatabaseIndex)hash.get(indexName);
					if (index==null)
					{
						index = new DatabaseIndex(this, indexName);
						hash.put (indexName, index);
					}
					DatabaseField field = findField (columnName);
					index.addField (field);
				}
				crossRefs.close();
			}
			catch (SQLException e)
			{
			}
			finally
			{
				if (crossRefs!=null) try { crossRefs.close(); } catch (SQLException e) {}
			}
			// An index is dropped if its fields are a prefix of the primary key, including an
			// exact match, or a strict prefix of an index already accepted. The check runs in
			// Hashtable order, so a shorter index met before its longer match is kept.
			indexes = new Vector();
			nextIndex:
			for (Enumeration indexEnum=hash.elements(); indexEnum.hasMoreElements(); )
			{
				DatabaseIndex index = (DatabaseIndex)indexEnum.nextElement();
				if (index.isSubsetOfPrimaryKey()) continue;
				for (Enumeration matchEnum=indexes.elements(); matchEnum.hasMoreElements(); )
				{
					if (index.isSubsetOf((DatabaseIndex)matchEnum.nextElement()))
						continue nextIndex;
				}
				indexes.addElement (index);
			}
		}
		return indexes;
	}
	
	protected void addField (DatabaseField field)
	{
		fields.addElement (field);
	}

	public DatabaseField findField (String fieldName)
	{
		// An exact name match is tried first, then a case-insensitive one. If neither matches, the
		// known names are printed and the method throws.
		for (int i=0; i<fields.size(); ++i)
		{
			DatabaseField field = (DatabaseField)fields.elementAt(i);
			if (field.getName().equals(fieldName)) return field;
		}
		for (int i=0; i<fields.size(); ++i)
		{
			DatabaseField field = (DatabaseField)fields.elementAt(i);
			if (field.getName().equalsIgnoreCase(fieldName)) return field;
		}
		System.out.println ("Field " + fieldName + " not found in table " + name);
		System.out.println ("The only fields found in this table are:");
		for (int i=0; i<fields.size(); ++i)
			System.out.println ("  " + ((DatabaseField)fields.elementAt(i)).getName());
		throw new IllegalArgumentException ("Field " + fieldName + " not found in table " + name);
	}

	public Vector getKeys()
	{
		return keys;
	}

	protected void addKey (DatabaseField field)
	{
		// Keys are kept in call order, which the positional prefix tests in DatabaseIndex depend
		// on.
		if (keys==null) keys = new Vector();
		keys.addElement (field);
		field.setKey (true);
	}

	public Enumeration getRecords()
	{
		try
		{
			// Returns null when the SELECT cannot be run, rather than throwing.
			return new Enumerator();
		}
		catch (SQLException e)
		{
			return null;
		}
	}

	public class Enumerator implements Enumeration
	{
		private Statement statement;
		private ResultSet resultSet;
		private DatabaseRecord record;

		public Enumerator() throws SQLException
		{
			StringBuffer query= new StringBuffer();
			query.append ("SELECT ");
			Enumeration fieldEnum = fields.elements();
			// Builds, e.g., SELECT "A","B" FROM "T", with each name as a delimited identifier; a
			// table with no fields makes nextElement throw NoSuchElementException here.
			query.append('"').
					append(((DatabaseField)fieldEnum.nextElement()).getName()).
					append('"');
			while (fieldEnum.hasMoreElements())
				query.append(",").
						append('"').
						append(((DatabaseField)fieldEnum.nextElement()).getName()).
						append('"');
			query.append(" FROM ");
			query.append('"').append(getName()).append('"');

			statement = connection.createStatement();
			try
			{
				resultSet = statement.executeQuery (query.toString());
			}
			catch (SQLException e)
			{
				// The statement is closed before the error is rethrown, since no Enumerator exists
				// to close it later.
				statement.close();
				throw e;
			}
		}

		public boolean hasMoreElements()
		{
			try
			{
				// record holds a row read ahead but not yet returned, so repeated calls do not
				// skip rows.
				if (record!=null) return true;
				if (resultSet==null) return false;
				if (resultSet.next())
				{
					record = new DatabaseRecord (DatabaseTable.this, resultSet);
					return true;
				}
				// At the end both are closed and resultSet is nulled, so later calls just return
				// false.
				resultSet.close();
				statement.close();
				resultSet = null;
				return false;
			}
			catch (SQLException e)
			{
				// Enumeration cannot throw checked exceptions, so SQL errors are wrapped after the
				// statement is released.
				resultSet = null;
				try { statement.close(); } catch (SQLException ignored) {}
				throw new RuntimeException(e);
			}
		}

		public Object nextElement()
		{
			if (!hasMoreElements()) throw new NoSuchElementException();
			// Hands over the buffered row and clears it, so the next call reads a new row.
			Object retcode = record;
			record = null;
			return retcode;
		}
	}
}
