package com.cytelin.v21.dataDistribution.delivery;

import static org.junit.Assert.assertEquals;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytelin.v21.dataDistribution.delivery.impl.PostOfficeTest;

import uk.co.calvanex.system.codegen2.test.db.DepartmentKey;
import uk.co.calvanex.system.codegen2.test.db.DepartmentLookup;
import uk.co.calvanex.system.codegen2.test.server.DepartmentData;
import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.util.database.ExpandingFileDatabase;
import uk.co.calvanex.system.viewer.Viewer;

/**
 * The till of till.phtm (bin/till, in a JVM of its own: node 127.0.0.2), started a second time in
 * its directory, takes a cache and then a delta set from this JVM (node 127.0.0.1) through its
 * DataDistribution letter box; its Department lookup then answers from them without the store
 * server.
 */
public class BaseDeliveryInterfaceTest {
	/**
	 * Prefix of the delivery settings, written both into the till's beanstore.properties and into
	 * this JVM's system properties.
	 */
	private static final String KEY = "com.cytelin.v21.datadistribution.delivery.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private Process till;
	private IPostOffice sender;
	/** The delivery store's file log, which the sending node writes in the working directory. */
	private File fileLog = new File("file.log");
	/**
	 * Read when the test object is made, before the test runs, so stop deletes file.log only when
	 * this run created it.
	 */
	private boolean hadFileLog = fileLog.exists();

	@After
	public void stop() throws Exception {
		// Each resource is checked for null because a failure before startTill or
		// PostOfficeFactory leaves its field unset.
		if (till != null) {
			till.destroy();
			till.waitFor();
		}
		if (sender != null)
			sender.getThreadManager().stop();
		if (!hadFileLog)
			fileLog.delete();
	}

	@Test
	public void cacheThenDeltaSetReachTheTillsLookup() throws Exception {
		int senderPort = StoreServerFixture.freePort();
		int tillPort = StoreServerFixture.freePort();
		File dir = folder.newFolder("till");
		// The lookups read these when their class loads: this JVM's looks at the till's cache
		System.setProperty("beanstore.forceCache", "true");
		System.setProperty("beanstore.client.cacheName", new File(dir, "cache").getPath());
		FileWriter w = new FileWriter(new File(dir, "beanstore.properties"));
		w.write(KEY + "port=" + tillPort + "\n" + KEY + "deliverydir=delivery\n"
				+ "com.cytelin.v21.dataDistribution.common.BasicLocalInetAddress.LocalInetAddress.address=127.0.0.2\n"
				+ KEY + "mappedaddress.1.ip=127.0.0.1\n" + KEY + "mappedaddress.1.port=" + senderPort + "\n");
		w.close();
		// A first start, stopped once its node answers: the second start opens the files it left
		till = startTill(dir);
		// Polls the till's port up to 300 times at 200 ms, about a minute; ConnectException means
		// it is not listening yet, and the first accepted connection ends the loop.
		for (int i = 0; i < 300; i++) {
			try {
				new Socket("127.0.0.1", tillPort).close();
				break;
			}
			catch (ConnectException e) {
				Thread.sleep(200);
			}
		}
		till.destroy();
		// waitFor ensures the first till has exited before the second start opens the same
		// directory.
		till.waitFor();
		till = startTill(dir);

		System.setProperty(KEY + "deliverydir", folder.newFolder("delivery").getPath());
		System.setProperty(KEY + "port", Integer.toString(senderPort));
		System.setProperty(KEY + "address", "127.0.0.1");
		System.setProperty(KEY + "resenddelay", "1");
		System.setProperty(KEY + "mappedaddress.1.ip", "127.0.0.2");
		System.setProperty(KEY + "mappedaddress.1.port", Integer.toString(tillPort));
		sender = PostOfficeFactory.getInstance();
		sender.start();
		IAddress toTill = sender.findAddress(InetAddress.getByName("127.0.0.2"));

		// The cache: the jar that CacheController writes, with departments 1 and 2
		File ser3 = new File(folder.getRoot(), "Department.ser3");
		ExpandingFileDatabase database = new ExpandingFileDatabase();
		database.setHelper(new DepartmentLookup());
		database.create(new File(folder.getRoot(), "Department").getPath(), Boolean.TRUE);
		database.insert(new DepartmentKey(1), department(1, "Grocery"));
		database.insert(new DepartmentKey(2), department(2, "Bakery"));
		database.close();
		File jar = folder.newFile("Cache.jar");
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(jar));
		zip.putNextEntry(new ZipEntry(ser3.getName()));
		FileInputStream in = new FileInputStream(ser3);
		LetterFactory.copyStreams(in, zip);
		in.close();
		zip.putNextEntry(new ZipEntry("Cache.control"));
		// DataOutputStream has no buffer of its own, so the 8-byte time is already in the entry
		// when zip.close finishes it.
		new DataOutputStream(zip).writeLong(System.currentTimeMillis());
		zip.close();
		// The till's letter box answers with the status code as its result, besides the delivery's
		// own SUCCESS status checked in deliver.
		assertEquals(Integer.valueOf(IDelivery.SUCCESS), deliver(toTill, "CACHE_1", true, jar));

		// The delta set: department 1 renamed
		File delta = folder.newFile("delta");
		// The delta file holds one serialized DepartmentData that renames department 1 and leaves
		// department 2 alone.
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(delta));
		out.writeObject(department(1, "Deli"));
		out.close();
		assertEquals(Integer.valueOf(IDelivery.SUCCESS), deliver(toTill, "DELTA_2", false, delta));
		// The till is stopped before this JVM reads the cache it wrote.
		till.destroy();
		till.waitFor();

		// The lookup needs an Instance registered on this thread, as in the other tests.
		InstanceThread.registerInstance(Instance.createNewInstance());
		DepartmentLookup lookup = new DepartmentLookup();
		lookup.setCached(true);
		lookup.initializeCache(false);
		// Deli comes from the delta and replaces Grocery from the cache jar; Bakery has no delta,
		// so it still comes from the jar.
		assertEquals("Deli", lookup.fetchEqual(1).getName());
		assertEquals("Bakery", lookup.fetchEqual(2).getName());
	}

	/**
	 * "." comes first on the classpath, so files in the till's directory such as
	 * till-log4j.properties are found before the build's. Each start gets a fresh registry port,
	 * and output is appended to till.out so the logs of both starts are kept.
	 */
	private static Process startTill(File dir) throws Exception {
		return new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-cp", "." + File.pathSeparator + System.getProperty("java.class.path"),
				"-Dbeanstore.forceCache=true", "-Dbeanstore.server.registrySocket=" + StoreServerFixture.freePort(),
				"-Djmx.port=0", "-Dbeanstore.client.jmxXmlPort=0", "-Dlog4j.configuration=till-log4j.properties",
				Viewer.class.getName(), "till.phtm")
				.directory(dir).redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.appendTo(new File(dir, "till.out"))).start();
	}

	private static DepartmentData department(int number, String name) {
		// The name fills two fields and the number two others; the remaining arguments are fixed
		// for every department.
		return new DepartmentData(null, null, name, name, number, number, 4, null);
	}

	/** Posts a file with its delivery properties and returns the till's answer. */
	private Object deliver(IAddress toTill, String id, boolean cache, File file) throws Exception {
		// Letter id.0 carries these properties and letter id.1 the file; only the cache flag
		// differs between the jar and the delta.
		Properties props = new Properties();
		props.setProperty("newVersion", "1");
		props.setProperty("cache", Boolean.toString(cache));
		props.setProperty("timestamp", "2024-03-01 10:20:30");
		toTill.post(id, BaseDeliveryInterface.LETTER_BOX_TYPE,
				new ILetter[] {LetterFactory.getLetter(id + ".0", props), LetterFactory.getFileLetter(file, id + ".1")}, true);
		// awaitFinal gives up after 60 seconds; the status assertion then tells a timeout apart
		// from a success.
		IDelivery delivery = PostOfficeTest.awaitFinal(sender, id);
		assertEquals(IDelivery.SUCCESS, delivery.getStatus());
		return delivery.getResult();
	}
}
