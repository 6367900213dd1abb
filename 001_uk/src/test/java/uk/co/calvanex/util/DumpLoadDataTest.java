/*
 * Creates two tables in an in-memory HSQLDB database and captures DumpData's script for DEPARTMENT
 * alone from System.out. It writes the script to a temporary file and runs LoadData on it into a
 * second in-memory database. It then compares the copied rows as text and checks that OTHER was
 * not copied. tearDown shuts both databases down, because an in-memory HSQLDB database keeps its
 * tables for the life of the JVM until SHUTDOWN.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;

import org.junit.After;
import org.junit.Test;

/**
 * DumpData writes a table of one database as a script (target cloudscape, whose types HSQLDB
 * takes), LoadData runs that script against another database: the rows come back the same.
 */
public class DumpLoadDataTest {
	private File script;

	@After
	public void tearDown() throws Exception {
		if (script != null)
			script.delete();
		// connect makes an empty database if the test failed before creating one, so the SHUTDOWN
		// still has something to close.
		for (String db : new String[] { "dumpsource", "dumpcopy" })
			connect(db).createStatement().execute("SHUTDOWN");
	}

	@Test
	public void dumpThenLoadRoundTripsATable() throws Exception {
		Connection source = connect("dumpsource");
		Statement s = source.createStatement();
		s.executeUpdate("CREATE TABLE DEPARTMENT (NUMBER INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(50), MAX_VALUE DECIMAL(15,2), OPENED TIMESTAMP)");
		s.executeUpdate("INSERT INTO DEPARTMENT VALUES (1, 'Grocery', 100.50, '2024-05-06 07:08:09')");
		// The row of NULLs checks that nulls arrive as SQL nulls, which getString returns as null
		// and the builder appends as the text null.
		s.executeUpdate("INSERT INTO DEPARTMENT VALUES (2, NULL, NULL, NULL)");
		s.executeUpdate("CREATE TABLE OTHER (ID INTEGER)");
		// Closing the connection does not drop the in-memory database, so DumpData still finds
		// both tables under mem:dumpsource.
		source.close();

		PrintStream out = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dump, true));
		try {
			DumpData.main(new String[] { "-source", "access", "-driver", "org.hsqldb.jdbcDriver",
				"-protocol", "hsqldb", "-dbname", "mem:dumpsource", "-user", "sa", "-password", "",
				"-target", "cloudscape", "-table", "DEPARTMENT" });
		} finally {
			System.setOut(out);
		}
		script = File.createTempFile("dump", ".sql");
		FileOutputStream file = new FileOutputStream(script);
		file.write(dump.toByteArray());
		file.close();

		LoadData.main(new String[] { "-filename", script.getPath(), "-target", "odbc",
			"-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb", "-dbname", "mem:dumpcopy",
			"-user", "sa", "-password", "" });

		// The expected text fixes the formats: the decimal keeps its two places and the timestamp
		// comes back with nine fraction digits.
		assertEquals("1|Grocery|100.50|2024-05-06 07:08:09.000000000\n2|null|null|null\n", rows("dumpcopy", "DEPARTMENT"));
		ResultSet other = connect("dumpcopy").getMetaData().getTables(null, null, "OTHER", null);
		assertEquals("only the named table is dumped", false, other.next());
	}

	private static String rows(String db, String table) throws Exception {
		Connection c = connect(db);
		// ORDER BY 1 sorts on the first column, so the row order of the text does not depend on
		// how the rows were inserted.
		ResultSet r = c.createStatement().executeQuery("SELECT * FROM " + table + " ORDER BY 1");
		int n = r.getMetaData().getColumnCount();
		StringBuilder b = new StringBuilder();
		while (r.next()) {
			for (int i = 1; i <= n; i++)
				b.append(i > 1 ? "|" : "").append(r.getString(i));
			b.append('\n');
		}
		c.close();
		return b.toString();
	}

	private static Connection connect(String db) throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		return DriverManager.getConnection("jdbc:hsqldb:mem:" + db, "sa", "");
	}
}
