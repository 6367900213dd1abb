/*
 * Creates and registers an instance, then points its transaction log manager at a temporary file
 * and enables it. It logs one transaction holding a LookupHelper and one holding the records that
 * a helper flattens into, and terminates the manager before the file is read. It then runs
 * DumpTransactionLog on the first log file with System.out captured, and compares the text once
 * the varying timestamp values are masked.
 */
package uk.co.calvanex.system.util;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.Vector;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.base.server.BasicLookupEx;
import uk.co.calvanex.system.codegen2.test.db.DepartmentData;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.TransactionLogManagerFactory;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ITransactionLogManager;

/**
 * The till's transaction log manager logs two transactions, one as the objects themselves and one
 * flattened into records, as its TransactionManager does; DumpTransactionLog prints both.
 */
public class DumpTransactionLogTest {
	@Rule
	public TemporaryFolder dir = new TemporaryFolder();

	@Test
	public void aLogWrittenByTheTillIsDumped() throws Exception {
		// Set before the instance is created.
		System.setProperty("jmx.port", "0");
		System.setProperty("beanstore.client.jmxXmlPort", "0");
		IInstanceComponent instance = Instance.createNewInstance();
		InstanceThread.registerInstance(instance);
		ITransactionLogManager log = TransactionLogManagerFactory.findTransactionLogManager(instance);
		log.setFilename(new File(dir.getRoot(), "transaction.log").getPath());
		log.setEnabled(true);

		Vector posts = new Vector();
		// Action 4 reappears in the dump as _action = 4; txn-1 prints "flattened false", and its
		// record is nested under "Records being posted".
		posts.addElement(new BasicLookupEx.LookupHelper(4, department(1, "Grocery")));
		log.logTransaction(posts, "txn-1", 1, true);
		Vector records = new Vector();
		// Flattened records print "flattened true", one indent level shallower than the helper's.
		new BasicLookupEx.LookupHelper(3, department(2, "Bakery")).flatten(records, null);
		log.logTransaction(records, "txn-2", 2, false);
		log.terminate();

		PrintStream out = System.out;
		ByteArrayOutputStream dump = new ByteArrayOutputStream();
		System.setOut(new PrintStream(dump, true));
		try {
			// The path read ends in ".0", the name of the first file the manager writes here;
			// DumpTransactionLog's terminate is replaced with an empty method for this run.
			new DumpTransactionLog(new String[] { new File(dir.getRoot(), "transaction.log.0").getPath() }) {
				protected void terminate() {
				}
			}.process();
		} finally {
			// Restored in finally, so later output reaches the console even if the dump throws.
			System.setOut(out);
		}
		// Each Timestamp line ends in a hex value that changes per run; (?m) lets ^ and $ match at
		// every line.
		String text = dump.toString().replaceAll("(?m)^Timestamp [0-9a-f]+$", "Timestamp");
		// The dump names the DepartmentData class of the server package rather than the one that
		// department() builds; old_number prints Integer.MIN_VALUE.
		assertEquals("Timestamp\n"
			+ "Reading transaction id txn-1 flattened false server up to date false\n"
			+ "  Records being posted:\n"
			+ "    uk.co.calvanex.system.codegen2.test.server.DepartmentData\n"
			+ "      _action = 4\n"
			+ "      _opaqueData = null\n"
			+ "      maxValue = null\n"
			+ "      old_maxValue = null\n"
			+ "      name = Grocery\n"
			+ "      old_name = null\n"
			+ "      number = 1\n"
			+ "      old_number = -2147483648\n"
			+ "Reading transaction id txn-2 flattened true server up to date false\n"
			+ "  uk.co.calvanex.system.codegen2.test.server.DepartmentData\n"
			+ "    _action = 3\n"
			+ "    _opaqueData = null\n"
			+ "    maxValue = null\n"
			+ "    old_maxValue = null\n"
			+ "    name = Bakery\n"
			+ "    old_name = null\n"
			+ "    number = 2\n"
			+ "    old_number = -2147483648\n", text);
	}

	private static DepartmentData department(int number, String name) {
		DepartmentData d = new DepartmentData();
		d.setNumber(number);
		d.setName(name);
		return d;
	}
}
