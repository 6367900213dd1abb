/*
 * Base JUnit test that checks a server's fetchEqual and fetchBy lookups against records the server
 * itself returns. setUp loads test.properties into the system properties and, unless the till
 * number is NONE, checks that the configured till exists. It then registers the server class for
 * the table under test and, for index servers, the server for its base table. testCommon reads
 * every base-table record and checks that each one can be found again by its full key and by a
 * single named key. When the base table is empty it instead checks that keys built from null data
 * find nothing, and subclasses supply table names, key extraction and record comparison through
 * the abstract methods.
 */
package uk.co.calvanex.system.base.server;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Constructor;
import java.util.Properties;
import java.util.Vector;

import junit.framework.Assert;
import junit.framework.TestCase;

import uk.co.calvanex.system.engine.server.Server;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IServerFactory;
import uk.co.calvanex.system.iface.server.ITableServer;

/**
 * Base class for testing server.fetch* methods
 *
 */
public abstract class BasicServerUnitTest extends TestCase {

  /**
   * Loads test.properties into the system properties and registers the servers under test
   */
  public void setUp() {
    try {
      // The file is loaded into the live system properties object, so its entries override any
      // existing properties with the same keys.
      Properties properties = System.getProperties();
      InputStream inputStream = ClassLoader.getSystemResourceAsStream("test.properties");

      // The resource is looked up on the system class path. The assertion throws an Error rather
      // than an Exception, so it escapes the catch below and fails setUp with this message instead
      // of a null-pointer on load.
      Assert.assertTrue("Properties file test.properties not found", inputStream != null);
      try {
        properties.load(inputStream);
      } finally {
        // The stream is closed even when load throws.
        inputStream.close();
      }
      System.setProperties(properties);

      String tillnumber = System.getProperty("com.cytelin.till.tillnumber", null);
      Assert.assertTrue("Till number not set (set to 'NONE' to test empty database", tillnumber != null);
      // A till number of NONE, in any letter case, skips the till lookup so the test can run
      // against an empty database. Any other value must match the hwIdentifier of at least one
      // TillHwIdentifier record.
      if (!tillnumber.equalsIgnoreCase("NONE")) {
        registerServer("TillHwIdentifierServer");
        IServer server = IServerFactory.factory.getServer();
        Vector tills = server.fetchBy(".TillHwIdentifier", "hwIdentifier", tillnumber);
        Assert.assertTrue("Till not found: " + tillnumber, !tills.isEmpty());
      }

      // The table server is always registered. The base-table server is added only for index
      // servers, because the tests read their records from the base table.
      registerServer(getTableName() + "Server");
      if (isIndexServer()) registerServer(getBaseTableName() + "Server");

    } catch (Exception e) {
      // Exceptions become a test failure carrying the full stack trace. Assertion failures are
      // Errors and pass through unchanged.
      Assert.fail("Error occurred setting up test: " + formatStackTrace(e));
    }
  }

  /**
   * Formats the stack trace of an exception as a string
   */
  protected String formatStackTrace(Exception e) {
    // Renders the printStackTrace output into a string so it can be placed in an assertion
    // message.
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    String result;

    e.printStackTrace(pw);
    result = sw.toString();
    pw.close();
    try { sw.close(); } catch (IOException e1) {}
    return result;
  }

  protected void registerServer(String name) throws Exception {
    Class serverClass;

    try {
      // Looks for the class in three fixed packages in turn, and only the last
      // ClassNotFoundException propagates. The class needs a public no-argument constructor and
      // must implement ITableServer, otherwise the cast throws ClassCastException.
      serverClass = Class.forName("com.cytelin.mapping." + name);
    } catch (ClassNotFoundException cnfe1) {
      try {
        serverClass = Class.forName("uk.co.calvanex.beanstore.server.Corporate." + name);
      } catch (ClassNotFoundException cnfe2) {
        serverClass = Class.forName("uk.co.calvanex.beanstore.server.Beanstore." + name);
      }
    }

    Constructor constructor = serverClass.getConstructor();
    Object      server      = constructor.newInstance();

    Server.registerServer((ITableServer) server);
  }

  /**
   * Tests the fetchEqual and fetchBy methods using the indicated servers
   */
  public void testCommon() {
    try {
      /* Get appropriate server */
      IServer server = IServerFactory.factory.getServer();
      // The base table drives the test: an index server's own table is queried using records read
      // from its base table.
      Vector  all    = server.fetchAll("." + getBaseTableName());

      // An empty base table switches to the negative checks, which expect lookups built from null
      // data to return nothing.
      if (all.size() == 0) {
        fetchEqualTestWithTestData(server);
        fetchByTestWithTestData(server);
      } else {
        // Shared across all records so fetchBy runs once per distinct key value. For example, five
        // records sharing two key values give two fetchBy calls.
        Vector usedKeys = new Vector();

        for (int count = 0; count < all.size(); count++) {
          Object testData = all.elementAt(count);

          // A null element means fetchAll could not turn a stored record into an object.
          Assert.assertTrue("fetchAll failed to unpack record", testData != null);
          fetchEqualTest(server, testData);
          fetchByTest(server, usedKeys, testData);
        }
      }
    }

    catch (Exception e) {
      Assert.fail("Error occurred during test: " + formatStackTrace(e));
    }
  }

  /**
   * Runs the same checks as testCommon, but reads the base table through an open handle and stops
   * after at most 100 records.
   */
  public void fetchOpenTest() {
    IHandle handle = null;

    try {
      /* Get appropriate server */
      IServer server = IServerFactory.factory.getServer();

      /* Get a handle */
      handle = server.fetchOpen("." + getBaseTableName(), false);

      // The first fetchNext decides between the record-based checks and the null-data checks.
      Object testData = handle.fetchNext();

      if (testData != null) {
        Vector  usedKeys = new Vector();

        /* Do testing for each record found */
        int counter = 0;
        // The counter is raised before the checks. With 250 records the loop tests records 1 to
        // 100 and stops, and with 3 records it stops when fetchNext returns null.
        do {
          counter++;
          fetchEqualTest(server, testData);
          fetchByTest(server, usedKeys, testData);
          testData = handle.fetchNext();
        } while ((testData != null) && (counter < 100));
      } else {
        fetchEqualTestWithTestData(server);
        fetchByTestWithTestData(server);
      }
    }

    catch (Exception e) {
      Assert.fail("Error occurred during test: " + formatStackTrace(e));
    }

    finally {
      // The handle is closed whether or not the checks failed, and a close failure is itself
      // reported as a test failure.
      if (handle != null) {
        try { handle.fetchClose(); } catch (VException e1) { Assert.fail("Error occurred during test: " + formatStackTrace(e1)); }
      }
    }
  }

  protected void fetchEqualTest(IServer server, Object testData) throws VException {
    // Index servers skip the fetchEqual check, so only fetchBy is tested for them.
    if (!isIndexServer()) {
      Object[] keys = getKeys(testData);
      Object   data = server.fetchEqual("." + getTableName(), keys);

      Assert.assertTrue("fetchEqual failed to return record for test data: " + testData, data != null);
      // Whether the two records match is decided by the subclass's compare method.
      Assert.assertTrue("fetchEqual returned wrong record for test data: " + testData, compare(data, testData));
    }
  }

  protected void fetchByTest(IServer server, Vector usedKeys, Object testData) throws VException {
    Object key = getKey(testData);

    // A null key, or a key already tested, is skipped.
    if ((key != null) && (!usedKeys.contains(key))) {
      usedKeys.add(key);
      Vector data = server.fetchBy("." + getTableName(), getKeyName(), key);
      Assert.assertTrue("fetchBy " + getKeyName() + " failed to return record for test data: " + testData, data != null);
      // Only checks that at least one record came back, not that it matches testData.
      Assert.assertTrue("fetchBy " + getKeyName() + " failed to return record for test data: " + testData, data.size() != 0);
    }
  }

  protected void fetchEqualTestWithTestData(IServer server) throws VException {
    if (!isIndexServer()) {
      // getKeys must accept null data, and the keys it builds must not match any record.
      Object[] keys = getKeys(null);

      Object   data = server.fetchEqual("." + getTableName(), keys);
      Assert.assertTrue("fetchEqual returned record for null test data: " + data, data == null);
    }
  }

  protected void fetchByTestWithTestData(IServer server) throws VException {
    Object key = getKey(null);
    Vector data;

    data = server.fetchBy("." + getTableName(), getKeyName(), key);
    // Both a null and an empty result count as nothing found.
    Assert.assertTrue("fetchBy " + getKeyName() + " returned record for null test data: ", (data == null || data.size() == 0));
  }

  /**
   * Gets the table name servers for testing
   */
  protected abstract String getTableName();

  /**
   * Gets the base table name servers for testing
   */
  protected abstract String getBaseTableName();

  /**
   * Gets the key name this servers for testing
   */
  protected abstract String getKeyName();

  /**
   * Indicate if the servers being tested are index servers
   */
  protected abstract boolean isIndexServer();


  /**
   * Gets the keys used  for the servers
   */
  protected abstract Object[] getKeys(Object data);

  /**
   * Gets the key used  for the servers
   */
  protected abstract Object getKey(Object data);

  /**
   * Gets the keys flagged as null used  for the servers
   */
  protected Vector getNullKeys() {
    // Returns null unless a subclass overrides it.
    return null;
  }

  /**
   * Gets the key flagged as null used  for the servers
   */
  protected Object getNullKey() {
    return null;
  }

  protected abstract boolean compare(Object data1, Object data2);

  protected static boolean compareFields(Object data1, Object data2) {
    // Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise equals
    // decides.
    return (data1 == null ? data2 == null : data1.equals(data2));
  }

}
