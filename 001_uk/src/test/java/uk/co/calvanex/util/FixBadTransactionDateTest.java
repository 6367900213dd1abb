/*
 * Each test loads the shipped schema into mem:txn, inserts two headers with queue entries in
 * status B and runs the tool with -auto over 2006..2008. It then reads back number, trading date
 * and status per transaction. loadTables and connect are package-visible so the prompt test shares
 * them. tearDown removes new trace files from the working directory and shuts mem:txn down so each
 * test starts empty.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * FixBadTransactionDate on the shipped TXN_HEADER and TXN_QUEUE tables (schema/transactions.sql,
 * loaded through LoadData): with -auto a header dated outside -minyear..-maxyear gets its start
 * date's day as trading date, and its queue entry in status B goes back to N.
 */
public class FixBadTransactionDateTest {
	/**
	 * Taken when JUnit builds the instance for a test, so it lists only files that existed before
	 * that test.
	 */
	private final Set<String> before = new HashSet<String>(Arrays.asList(new File(".").list()));

	@After
	public void tearDown() throws Exception {
		for (String name : new File(".").list())
			if (!before.contains(name) && name.startsWith("fixbadtxntrace"))
				new File(name).delete();
		connect().createStatement().execute("SHUTDOWN");
	}

	@Test
	public void autoSetsTheTradingDateOfBadRowsToTheirStartDay() throws Exception {
		Statement s = loadTables();
		s.executeUpdate("INSERT INTO TXN_HEADER VALUES ('S1', 'T1', 1, '20070104', '20070104101500', '20070104101700')");
		// Row 2's year 1970 is below 2006, so its trading date becomes the day of its start time
		// 20070105090000, that is 20070105, and its queue status goes from B to N. Row 1's year
		// 2007 is in range and stays as it is.
		s.executeUpdate("INSERT INTO TXN_HEADER VALUES ('S1', 'T1', 2, '19700101', '20070105090000', '20070105090200')");
		s.executeUpdate("INSERT INTO TXN_QUEUE VALUES ('S1', 'T1', 1, 'B')");
		s.executeUpdate("INSERT INTO TXN_QUEUE VALUES ('S1', 'T1', 2, 'B')");

		FixBadTransactionDate.main(new String[] { "-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb",
			"-dbname", "mem:txn", "-user", "sa", "-password", "", "-minyear", "2006", "-maxyear", "2008", "-auto" });

		assertEquals("1 20070104 B\n2 20070105 N\n", rows());
	}

	@Test
	public void rowsOfTheMaxYearAreLeftAlone() throws Exception {
		Statement s = loadTables();
		// Row 1's year 2008 equals -maxyear and is left alone, so the range includes its upper
		// bound. Its start time, on 20080101, is not used.
		s.executeUpdate("INSERT INTO TXN_HEADER VALUES ('S1', 'T1', 1, '20080102', '20080101235500', '20080102000100')");
		s.executeUpdate("INSERT INTO TXN_HEADER VALUES ('S1', 'T1', 2, '19700101', '20070105090000', '20070105090200')");
		s.executeUpdate("INSERT INTO TXN_QUEUE VALUES ('S1', 'T1', 1, 'B')");
		s.executeUpdate("INSERT INTO TXN_QUEUE VALUES ('S1', 'T1', 2, 'B')");

		FixBadTransactionDate.main(new String[] { "-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb",
			"-dbname", "mem:txn", "-user", "sa", "-password", "", "-minyear", "2006", "-maxyear", "2008", "-auto" });

		assertEquals("1 20080102 B\n2 20070105 N\n", rows());
	}

	/**
	 * Loads the shipped TXN tables into the in-memory database mem:txn.
	 */
	static Statement loadTables() throws Exception {
		// LoadData takes a file name, so the class path resource is turned into a File. This needs
		// the resource to be a plain file: a URI inside a jar makes the File constructor throw
		// IllegalArgumentException.
		File schema = new File(FixBadTransactionDateTest.class.getResource("/schema/transactions.sql").toURI());
		LoadData.main(new String[] { "-filename", schema.getPath(), "-target", "odbc",
			"-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb", "-dbname", "mem:txn",
			"-user", "sa", "-password", "" });
		// Callers insert their test rows through this statement.
		return connect().createStatement();
	}

	private static String rows() throws Exception {
		ResultSet r = connect().createStatement().executeQuery(
			"SELECT h.TXHD_TXN_NR, h.TXHD_TRADING_DATE, q.TXNQ_STATUS FROM TXN_HEADER h, TXN_QUEUE q"
			+ " WHERE h.TXHD_TXN_NR = q.TXHD_TXN_NR ORDER BY 1");
		StringBuilder b = new StringBuilder();
		while (r.next())
			b.append(r.getInt(1)).append(' ').append(r.getString(2)).append(' ').append(r.getString(3)).append('\n');
		return b.toString();
	}

	static Connection connect() throws Exception {
		Class.forName("org.hsqldb.jdbcDriver");
		// Same name as the -dbname passed to the tool, so the tool and the test share one
		// in-memory database in this JVM.
		return DriverManager.getConnection("jdbc:hsqldb:mem:txn", "sa", "");
	}
}
