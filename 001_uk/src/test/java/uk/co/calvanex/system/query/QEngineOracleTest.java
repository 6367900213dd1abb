/*
 * Builds an in-memory HSQLDB database from the shipped schema, adds three till rows and loads the
 * server page once for the whole class. The first test reads those rows through a till lookup and
 * through a raw fetchQuery. The second needs no connection: it has QEngineOracle write the SQL
 * text and bound-argument list for one query, first under the default query.database and then
 * after changing that setting.
 */
package uk.co.calvanex.system.query;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.server.IServerFactory;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.db.ScratchTillLookup;
import uk.co.calvanex.system.viewer.browser.Loader;
import uk.co.calvanex.util.LoadData;

/**
 * QQuery objects turned into SQL by QEngineOracle with the names of QueryMapping.properties: a
 * till's lookup asking the store server's table server (in this process, on an in-memory copy of
 * the shipped schema), and the SQL of each dialect that query.database names.
 */
public class QEngineOracleTest {
	/**
	 * All three settings, the LoadData arguments and the JDBC URL name the same in-memory
	 * database. It lives in this JVM, so the rows inserted here are the ones the server reads.
	 */
	@BeforeClass
	public static void startServer() throws Exception {
		System.setProperty("propertyFile", "pcms/server.properties");
		System.setProperty("beanstore.Beanstore.protocol", "hsqldb:mem");
		System.setProperty("beanstore.Beanstore.dbname", "querytest");
		LoadData.main(new String[] { "-filename",
			new File(QEngineOracleTest.class.getResource("/schema/beanstore.sql").toURI()).getPath(),
			"-target", "odbc", "-driver", "org.hsqldb.jdbcDriver", "-protocol", "hsqldb:mem",
			"-dbname", "querytest", "-user", "sa", "-password", "" });
		Connection c = DriverManager.getConnection("jdbc:hsqldb:mem:querytest", "sa", "");
		// The assertions show the fourth value is the online flag: till1 and till3 are online, and
		// till2 is not.
		c.createStatement().executeUpdate("INSERT INTO SCRATCHTILL VALUES ('till1', true, 'North', true, 0, 0, true)");
		c.createStatement().executeUpdate("INSERT INTO SCRATCHTILL VALUES ('till2', true, 'North', false, 0, 0, true)");
		c.createStatement().executeUpdate("INSERT INTO SCRATCHTILL VALUES ('till3', true, 'South', true, 0, 0, true)");
		c.close();
		new Loader("uk/co/calvanex/system/query/server.phtm");
	}

	/**
	 * groupGroupName is the field name; the expected SQL shows it as column GROUPNAME. For
	 * example, onlineIn("North") becomes (a.GROUPNAME=? AND a."ONLINE"=1 ) with "North" bound.
	 */
	private static QCondition onlineIn(String group) {
		return new QCondition(new QCondition(new QField("IScratchTill", "groupGroupName"), QConstants.Q_EQUALS, group),
			QConstants.Q_AND, new QCondition(new QField("IScratchTill", "online"), QConstants.Q_TRUE));
	}

	@Test
	public void tillLookupFetchesTheRowsOfAQuery() throws Exception {
		// Only till1 is both in North and online.
		IScratchTill[] tills = new ScratchTillLookup().fetchCondition(onlineIn("North"));
		assertEquals(1, tills.length);
		assertEquals("till1", tills[0].getHostName());

		QFields fields = new QFields();
		fields.addQField("IScratchTill", "hostName");
		Vector rows = IServerFactory.factory.getServer().fetchQuery(".ScratchTill",
			new QQuery(fields, new QCondition(new QField("IScratchTill", "online"), QConstants.Q_TRUE), fields));
		// With no group condition, the online rows till1 and till3 both come back.
		assertEquals(2, rows.size());
	}

	@Test
	public void containsIsWrittenForTheConfiguredDatabase() throws Exception {
		// convert only builds the SQL, so a null connection is never used here.
		QEngineOracle engine = new QEngineOracle() {
			protected java.sql.Connection getDatabaseConnection() {
				return null;
			}
		};
		QFields fields = new QFields();
		fields.addQField("IScratchTill", "hostName");
		QFields order = new QFields();
		order.addQField("IScratchTill", "recordCount");
		QQuery query = new QQuery(fields, new QCondition(onlineIn("North"), QConstants.Q_AND,
			new QCondition(new QField("IScratchTill", "hostName"), QConstants.Q_CONTAINS, "ill")), order);
		// A true order flag comes out as "desc" in the expected SQL.
		query.setOrder(order, new boolean[] { true });

		// The arguments list is replaced before each convert; it then holds one value per ? in
		// order, here North and then ill.
		engine.arguments = new Vector();
		assertEquals("select a.HOSTNAME from SCRATCHTILL a where ((a.GROUPNAME=? AND a.\"ONLINE\"=1 ) AND INSTR(a.HOSTNAME,?)>0)"
			+ " order by a.RECORDCOUNT desc", engine.convert(query).sql);
		assertEquals("[North, ill]", engine.arguments.toString());

		// The setting is changed in place and nothing in this class sets it back. The same query
		// then comes out with CHARINDEX(?,column)<>0 instead of INSTR(column,?)>0.
		ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance()).getDynamicString("query.database", "oracle").value = "SQLServer";
		engine.arguments = new Vector();
		assertEquals("select a.HOSTNAME from SCRATCHTILL a where ((a.GROUPNAME=? AND a.\"ONLINE\"=1 ) AND CHARINDEX(?,a.HOSTNAME)<>0)"
			+ " order by a.RECORDCOUNT desc", engine.convert(query).sql);
	}
}
