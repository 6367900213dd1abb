/*
 * Starts an in-memory store server with performance statistics on and makes three department
 * lookups. It then reads the PerformanceStats table through its own lookup, keyed by timing name,
 * and checks the call counts and that a reading resets them. The second test drives
 * PerformanceStatsServer and PerThreadStatistics directly: time accumulated while a thread's table
 * is still attached shows up only in a later reading.
 */
package uk.co.calvanex.system.stats.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.codegen2.test.db.DepartmentLookup;
import uk.co.calvanex.system.stats.db.PerformanceStatsLookup;
import uk.co.calvanex.system.stats.server.PerformanceStatsData;
import uk.co.calvanex.system.viewer.browser.Loader;
import uk.co.calvanex.util.LoadData;

/**
 * A store server with beanstore.server.performanceStats on (engine.server.ServerTiming around
 * each client's server, SQLFixConnTiming around its JDBC): a client reads the timings of its own
 * calls as the table PerformanceStats (in this process, on an in-memory copy of the schema).
 */
public class PerformanceStatsServerTest {
	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("propertyFile", "pcms/server.properties");
		System.setProperty("beanstore.Beanstore.protocol", "hsqldb:mem");
		System.setProperty("beanstore.Beanstore.dbname", "statstest");
		// Must be set before the Loader below starts the server.
		System.setProperty("beanstore.server.performanceStats", "true");
		LoadData.main(new String[] { "-filename",
			new File(PerformanceStatsServerTest.class.getResource("/schema/beanstore.sql").toURI()).getPath(),
			"-target", "odbc", "-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb:mem",
			"-dbname", "statstest", "-user", "sa", "-password", "" });
		new Loader("uk/co/calvanex/system/stats/engine/server.phtm");
	}

	/**
	 * Keyed by timing name; if a name repeats, the last record is kept.
	 */
	private static Map<String, IPerformanceStats> timings() throws Exception {
		Map<String, IPerformanceStats> map = new HashMap<String, IPerformanceStats>();
		for (IPerformanceStats s : new PerformanceStatsLookup().fetchAll())
			map.put(s.getName(), s);
		return map;
	}

	@Test
	public void clientReadsTheTimingsOfItsCallsSinceItLastAsked() throws Exception {
		DepartmentLookup departments = new DepartmentLookup();
		assertEquals("Grocery", departments.fetchEqual(1).getName());
		assertEquals("Bakery", departments.fetchEqual(2).getName());
		// The miss for 99 is still a call, so the count is three lookups and three SQL lookups.
		assertNull(departments.fetchEqual(99));

		Map<String, IPerformanceStats> timings = timings();
		assertEquals(3, timings.get("lookup").getCount());
		assertEquals(3, timings.get("sqlLookup").getCount());
		// The sum of the three call times can be no less than the largest single one.
		assertTrue(timings.get("lookup").getSum() >= timings.get("lookup").getMaximum());

		// Only the previous reading itself since then.
		timings = timings();
		assertEquals(1, timings.get("lookup").getCount());
		// The reading that came between made no SQL lookup.
		assertEquals(0, timings.get("sqlLookup").getCount());
	}

	@Test
	public void timeStillAccumulatingWhenTheTimingsAreReadIsInTheNextReading() throws Exception {
		// The same Hashtable is attached both times, so the second reading sees what the first
		// thread-run accumulated.
		Hashtable table = new Hashtable();
		PerformanceStatsServer server = new PerformanceStatsServer();
		PerThreadStatistics.attach(table);
		PerThreadStatistics.accumulate("print", 25);
		// This reading happens while the 25 is still attached, so it reports no calls yet.
		assertEquals(0, ((PerformanceStatsData) server.fetchEqual(null, new Object[] { "print" })).count);
		PerThreadStatistics.detach();

		PerThreadStatistics.attach(table);
		PerformanceStatsData print = (PerformanceStatsData) server.fetchEqual(null, new Object[] { "print" });
		PerThreadStatistics.detach();
		// After detach and attach again, the earlier accumulate shows up: 1 call with a sum of
		// exactly 25.
		assertEquals(1, print.count);
		assertEquals(25, print.sum, 0);
	}
}
