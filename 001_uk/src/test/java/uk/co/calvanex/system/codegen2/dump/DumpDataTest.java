/*
 * Builds a small on-disk HSQLDB database with two tables, then runs DumpData in a child JVM on one
 * of them. It replays the script DumpData wrote into an empty in-memory database and compares the
 * rows read back. The temporary folder is the state the steps share: it holds the database files,
 * the child's run.log and department.sql.
 */
package uk.co.calvanex.system.codegen2.dump;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Collections;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.codegen2.GeneratorRun;

public class DumpDataTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * The script DumpData writes for the tables named after -table loads into an empty database
	 * and gives the same rows, nulls and a BIT column included; the other tables are left out.
	 */
	@Test
	public void dumpOfTheNamedTablesReloadsTheSameRows() throws Exception {
		File dir = folder.getRoot();
		// The file: form keeps the database on disk, so the child JVM can open the same files once
		// this connection has shut it.
		String db = "file:" + new File(dir, "db/beanstore").getPath();
		Class.forName("org.hsqldb.jdbcDriver");
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:" + db, "sa", "");
				Statement s = c.createStatement()) {
			s.execute("CREATE TABLE DEPARTMENT (NUMBER INTEGER NOT NULL PRIMARY KEY, NAME VARCHAR(50), MAX_VALUE DECIMAL(15,2), OPEN BIT)");
			// The doubled quote stores Baker's, so the reload checks that an apostrophe survives
			// the dump.
			s.execute("INSERT INTO DEPARTMENT VALUES (1, 'Baker''s', 0.00, TRUE)");
			// Row 2 is null in every column that allows it, including the BIT column.
			s.execute("INSERT INTO DEPARTMENT VALUES (2, NULL, NULL, NULL)");
			s.execute("CREATE TABLE OTHER (ID INTEGER)");
			// SHUTDOWN writes the tables to disk and releases the files before the child JVM opens
			// them.
			s.execute("SHUTDOWN");
		}

		GeneratorRun.run(dir, Collections.<String>emptyList(), DumpData.class.getName(),
				"-target", "hypersonic", "-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb", "-dbname", db,
				"-user", "sa", "-password", "", "-filename", "department.sql", "-table", "DEPARTMENT");

		// The in-memory database starts empty, so the DEPARTMENT table can only exist here if the
		// script creates it.
		try (Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:dumpDataTest", "sa", "");
				Statement s = c.createStatement()) {
			// Each statement is expected to end a line with a semicolon; empty pieces, such as the
			// one after the last statement, are skipped.
			for (String sql : new String(Files.readAllBytes(new File(dir, "department.sql").toPath()), "ISO-8859-1").split(";\n"))
				if (sql.trim().length() > 0)
					s.execute(sql);
			StringBuilder rows = new StringBuilder();
			try (ResultSet r = s.executeQuery("SELECT * FROM DEPARTMENT ORDER BY NUMBER")) {
				while (r.next())
					rows.append(r.getInt(1)).append('|').append(r.getString(2)).append('|').append(r.getBigDecimal(3)).append('|').append(r.getObject(4)).append(';');
			}
			// Row 1 reads back as 1|Baker's|0.00|true, keeping the scale of 2; row 2 is null in
			// all three nullable columns.
			assertEquals("1|Baker's|0.00|true;2|null|null|null;", rows.toString());
			// OTHER existed in the source database, so a count of 0 shows the script left it out.
			try (ResultSet r = s.executeQuery("SELECT COUNT(*) FROM INFORMATION_SCHEMA.SYSTEM_TABLES WHERE TABLE_NAME='OTHER'")) {
				r.next();
				assertEquals(0, r.getInt(1));
			}
			s.execute("SHUTDOWN");
		}
	}
}
