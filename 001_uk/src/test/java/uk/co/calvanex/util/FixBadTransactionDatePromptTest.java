/*
 * Loads the tables through FixBadTransactionDateTest's helpers and inserts one header whose
 * trading date 19700101 lies outside 2006..2008. It then runs the tool without -auto, with three
 * answers on stdin. The test checks that the header took the typed date and that its queue entry
 * went to N.
 */
package uk.co.calvanex.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.After;
import org.junit.Test;

/**
 * FixBadTransactionDate without -auto, its answers piped to stdin: each prompt gets its own line.
 * A class of its own, as the tool keeps its options (-auto among them) in static fields.
 */
public class FixBadTransactionDatePromptTest {
	/**
	 * JUnit builds a new instance for each test, so this listing of the working directory is taken
	 * just before the test. tearDown deletes only fixbadtxntrace files that appeared after it.
	 */
	private final Set<String> before = new HashSet<String>(Arrays.asList(new File(".").list()));
	private final InputStream in = System.in;

	@After
	public void tearDown() throws Exception {
		// Restores the real stdin so later tests do not read the exhausted byte stream.
		System.setIn(in);
		for (String name : new File(".").list())
			if (!before.contains(name) && name.startsWith("fixbadtxntrace"))
				new File(name).delete();
		// Shutting down mem:txn empties it, so the next loadTables starts from fresh tables.
		FixBadTransactionDateTest.connect().createStatement().execute("SHUTDOWN");
	}

	@Test
	public void pipedAnswersFixTheRow() throws Exception {
		Statement s = FixBadTransactionDateTest.loadTables();
		s.executeUpdate("INSERT INTO TXN_HEADER VALUES ('S1', 'T1', 2, '19700101', '20070105090000', '20070105090200')");
		s.executeUpdate("INSERT INTO TXN_QUEUE VALUES ('S1', 'T1', 2, 'B')");

		System.setIn(new ByteArrayInputStream("yes\n20070106\nyes\n".getBytes()));
		FixBadTransactionDate.main(new String[] { "-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb",
			"-dbname", "mem:txn", "-user", "sa", "-password", "", "-minyear", "2006", "-maxyear", "2008" });

		ResultSet r = FixBadTransactionDateTest.connect().createStatement().executeQuery(
			"SELECT h.TXHD_TRADING_DATE, q.TXNQ_STATUS FROM TXN_HEADER h, TXN_QUEUE q WHERE h.TXHD_TXN_NR = q.TXHD_TXN_NR");
		r.next();
		// The typed 20070106 is used, not the start day 20070105 that -auto would choose.
		assertEquals("20070106 N", r.getString(1) + " " + r.getString(2));
	}
}
