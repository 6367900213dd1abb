/*
 * For each test, starts a receiving node in a child JVM and a sending post office in this JVM,
 * then replicates a file through FileSendHelper. startTwoNodes writes the receiver's
 * standalone.phtm and beanstore.properties into its working directory before starting TestFileSend
 * there. It then configures and starts the sender through system properties. The test checks that
 * the copy appears and later disappears at the receiver, confirming each delivery with
 * PostOfficeTest.awaitFinal before it looks at the receiver's directory. stopNodes kills the
 * child, stops the sender's threads and removes file.log if this test made it.
 */
package com.cytelin.v21.dataDistribution.filesend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.IPostOffice;
import com.cytelin.v21.dataDistribution.delivery.PostOfficeFactory;
import com.cytelin.v21.dataDistribution.delivery.impl.PostOfficeTest;

import uk.co.calvanex.system.common.StoreServerFixture;

/**
 * File replication between two nodes on loopback. This JVM is the sending node (127.0.0.1); the
 * receiving node (127.0.0.2) is TestFileSend in its own JVM, whose standalone.phtm places a
 * FileReceiver, and reads its files from its working directory first, as bin/run starts it. Each
 * node has its own port; the mapped addresses send each node address to 127.0.0.1 on that node's
 * port.
 */
public class FileSendHelperTest {
	private static final String KEY = "com.cytelin.v21.datadistribution.delivery.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File receiverDir;
	private Process receiver;
	private IPostOffice sender;
	/** The delivery store's file log, which the sending node writes in the working directory. */
	private File fileLog = new File("file.log");
	private boolean hadFileLog;

	@Before
	public void startTwoNodes() throws Exception {
		int senderPort = StoreServerFixture.freePort();
		int receiverPort = StoreServerFixture.freePort();
		receiverDir = folder.newFolder("filesend");
		write(new File(receiverDir, "standalone.phtm"),
				"<applet code=\"com.cytelin.v21.dataDistribution.common.BasicLocalInetAddress\" name=\"LocalInetAddress\">\n"
				+ "<param name=\"address\" value=\"127.0.0.2\">\n</applet>\n"
				+ "<applet code=\"com.cytelin.v21.dataDistribution.filesend.FileReceiver\" name=\"FileReceiver\">\n"
				+ "<param name=\"baseDir\" value=\"filesend\">\n</applet>\n");
		write(new File(receiverDir, "beanstore.properties"),
				KEY + "port=" + receiverPort + "\n"
				+ KEY + "mappedaddress.1.ip=127.0.0.1\n"
				+ KEY + "mappedaddress.1.port=" + senderPort + "\n");
		// JMX ports are set to 0 for the child, as for the other child JVMs in these tests.
		ProcessBuilder pb = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Djmx.port=0", "-Dbeanstore.client.jmxXmlPort=0", "-cp", "." + File.pathSeparator + System.getProperty("java.class.path"),
				TestFileSend.class.getName());
		receiver = pb.directory(receiverDir).redirectErrorStream(true)
				.redirectOutput(new File(receiverDir, "receiver.out")).start();

		// Checked in every test before the sender starts, so stopNodes deletes file.log only when
		// this test created it.
		hadFileLog = fileLog.exists();
		System.setProperty(KEY + "deliverydir", new File(folder.getRoot(), "delivery").getPath());
		System.setProperty(KEY + "port", Integer.toString(senderPort));
		System.setProperty(KEY + "address", "127.0.0.1");
		System.setProperty(KEY + "resenddelay", "1");
		System.setProperty(KEY + "mappedaddress.1.ip", "127.0.0.2");
		System.setProperty(KEY + "mappedaddress.1.port", Integer.toString(receiverPort));
		sender = PostOfficeFactory.getInstance();
		sender.start();
	}

	@After
	public void stopNodes() throws Exception {
		receiver.destroy();
		receiver.waitFor();
		sender.getThreadManager().stop();
		if (!hadFileLog) {
			fileLog.delete();
		}
	}

	private static void write(File file, String text) throws IOException {
		FileWriter w = new FileWriter(file);
		w.write(text);
		w.close();
	}

	@Test
	public void fileAddedAtOneNodeIsWrittenAtTheOtherAndRemovedAgain() throws Exception {
		File replica = new File(receiverDir, "filesend/images/cat.txt");

		// Stages the bytes cat1 under the set images at path images/cat.txt; sendDelivery then
		// sends that set as FS1 to the FileSender letter box, through RoutePtp, to 127.0.0.2.
		FileSendHelper.addFile("images", "images/cat.txt", new ByteArrayInputStream("cat1".getBytes("UTF-8")));
		FileSendHelper.sendDelivery("images", "FS1", FileSender.LETTER_BOX_NAME, "RoutePtp", "127.0.0.2");

		// The file is read only after the sender sees SUCCESS, and its bytes must decode as UTF-8
		// to cat1.
		assertEquals(IDelivery.SUCCESS, PostOfficeTest.awaitFinal(sender, "FS1").getStatus());
		assertEquals("cat1", new String(Files.readAllBytes(replica.toPath()), "UTF-8"));

		// Removing the path and sending the same set again as FS2 should delete the replica at the
		// receiver.
		FileSendHelper.removeFile("images", "images/cat.txt");
		FileSendHelper.sendDelivery("images", "FS2", FileSender.LETTER_BOX_NAME, "RoutePtp", "127.0.0.2");

		assertEquals(IDelivery.SUCCESS, PostOfficeTest.awaitFinal(sender, "FS2").getStatus());
		assertFalse(replica.exists());
	}
}
