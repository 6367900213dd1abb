/*
 * Runs two post offices in one JVM and checks delivery between them. Letters posted at A reach
 * letter boxes on B, a throwing letter box refuses, and deliveries that are not rush jobs are
 * applied in posting order. A delivery to an absent node appears in Recover's router set, and a
 * commit that arrives before its predecessor waits for it. The nodes are built once per class,
 * with system properties set just before each PostOffice is made. B's Echo letter box records each
 * delivery id in applied and returns the first letter's content, which A reports as the result.
 * awaitFinal is also used by other delivery tests to poll a sender until a delivery is final.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytelin.v21.dataDistribution.delivery.IAddress;
import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.ILetterBox;
import com.cytelin.v21.dataDistribution.delivery.IPostOffice;
import com.cytelin.v21.dataDistribution.delivery.LetterFactory;
import com.cytelin.v21.dataDistribution.delivery.Recover;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystemFactory;

import uk.co.calvanex.system.codegen2.GeneratorRun;
import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;

/**
 * Two post offices on loopback in one JVM: node A (127.0.0.1) sends, node B (127.0.0.2)
 * receives. Each node has its own delivery directory and port; the shared mapped addresses
 * send both node addresses to 127.0.0.1 on the node's port.
 */
public class PostOfficeTest {
	private static final String KEY = "com.cytelin.v21.datadistribution.delivery.";

	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static IPostOffice a;
	private static IPostOffice b;
	private static IAddress toB;
	/**
	 * Shared by all tests and written from B's threads, hence synchronized; tests copy it and keep
	 * only their own ids, since other tests' ids are in it too.
	 */
	private static final List<String> applied = Collections.synchronizedList(new ArrayList<String>());
	/** The delivery store's file log, which a post office writes in the working directory. */
	private static final File fileLog = new File("file.log");
	/**
	 * Static, so file.log is deleted after the class only when this class created it.
	 */
	private static final boolean hadFileLog = fileLog.exists();

	@BeforeClass
	public static void startTwoNodes() throws Exception {
		int portA = StoreServerFixture.freePort();
		int portB = StoreServerFixture.freePort();
		System.setProperty(KEY + "mappedaddress.1.ip", "127.0.0.1");
		System.setProperty(KEY + "mappedaddress.1.port", Integer.toString(portA));
		System.setProperty(KEY + "mappedaddress.2.ip", "127.0.0.2");
		System.setProperty(KEY + "mappedaddress.2.port", Integer.toString(portB));
		// Nothing listens for 127.0.0.3.
		System.setProperty(KEY + "mappedaddress.3.ip", "127.0.0.3");
		System.setProperty(KEY + "mappedaddress.3.port", Integer.toString(StoreServerFixture.freePort()));
		a = node("127.0.0.1", portA);
		b = node("127.0.0.2", portB);
		b.addLetterBox("Echo", new ILetterBox() {
			public Serializable delivery(InetAddress sender, String deliveryId, String type, ILetter[] letters)
					throws VException {
				applied.add(deliveryId);
				try {
					// Returns the first letter's content, "hello" in the first test, which becomes
					// the delivery result at A; any failure is wrapped in a VException.
					return (Serializable) LetterFactory.deserializeLetter(letters[0]);
				} catch (Exception e) {
					throw new VException("", e);
				}
			}
		});
		b.addLetterBox("Refuse", new ILetterBox() {
			public Serializable delivery(InetAddress sender, String deliveryId, String type, ILetter[] letters)
					throws VException {
				// Always throws, so every delivery to Refuse should end REFUSED with no result.
				throw new VException("refused");
			}
		});
		a.start();
		b.start();
		toB = a.findAddress(InetAddress.getByName("127.0.0.2"));
	}

	/** The configuration is read when a post office is made, so each node gets its own values. */
	private static IPostOffice node(String address, int port) throws Exception {
		System.setProperty(KEY + "deliverydir", folder.newFolder(address).getPath());
		System.setProperty(KEY + "port", Integer.toString(port));
		System.setProperty(KEY + "address", address);
		return PostOffice.newInstance(Instance.createNewInstance());
	}

	@AfterClass
	public static void stopNodes() {
		a.getThreadManager().stop();
		b.getThreadManager().stop();
		if (!hadFileLog)
			fileLog.delete();
	}

	/** Waits until the delivery reaches a final status (odd) at the sending post office. */
	public static IDelivery awaitFinal(IPostOffice sender, String deliveryId) throws Exception {
		// Polls every 100 ms for up to 60 seconds; on timeout it returns the last, unfinished
		// delivery, so the caller's status assertion reports it instead of hanging.
		long end = System.currentTimeMillis() + 60000;
		IDelivery delivery = sender.getDelivery(deliveryId);
		while ((delivery.getStatus() & IDelivery.COMPLETE) == 0 && System.currentTimeMillis() < end) {
			Thread.sleep(100);
			delivery = sender.getDelivery(deliveryId);
		}
		return delivery;
	}

	@Test
	public void letterPostedAtOneNodeReachesTheLetterBoxAtTheOther() throws Exception {
		toB.post("echo1", "Echo", new ILetter[] {LetterFactory.getLetter("echo1.0", "hello")}, true);

		IDelivery delivery = awaitFinal(a, "echo1");
		assertEquals(IDelivery.SUCCESS, delivery.getStatus());
		assertEquals("hello", delivery.getResult());
	}

	@Test
	public void letterBoxThatThrowsRefusesTheDelivery() throws Exception {
		toB.post("refuse1", "Refuse", new ILetter[] {LetterFactory.getLetter("refuse1.0", "x")}, true);

		IDelivery delivery = awaitFinal(a, "refuse1");
		assertEquals(IDelivery.REFUSED, delivery.getStatus());
		assertNull(delivery.getResult());
	}

	@Test
	public void deliveriesThatAreNotRushJobsWaitForTheirPredecessorAndAllArrive() throws Exception {
		// Both are posted with false, so order2 is expected to wait until order1 is applied.
		toB.post("order1", "Echo", new ILetter[] {LetterFactory.getLetter("order1.0", "first")}, false);
		toB.post("order2", "Echo", new ILetter[] {LetterFactory.getLetter("order2.0", "second")}, false);

		assertEquals(IDelivery.SUCCESS, awaitFinal(a, "order1").getStatus());
		assertEquals(IDelivery.SUCCESS, awaitFinal(a, "order2").getStatus());
		// Copying through the constructor takes a snapshot under the list's lock; retainAll then
		// keeps only this test's ids, in the order B applied them.
		List<String> order = new ArrayList<String>(applied);
		order.retainAll(Arrays.asList("order1", "order2"));
		assertEquals(Arrays.asList("order1", "order2"), order);
	}

	/**
	 * A delivery to a node that is not there keeps its address in node A's router set, which
	 * Recover's set (its own program, offline on A's store) lists.
	 */
	@Test
	public void recoverListsTheRouterSetOfAStore() throws Exception {
		a.findAddress(InetAddress.getByName("127.0.0.3")).post("lost1", "Echo", new ILetter[] {LetterFactory.getLetter("lost1.0", "x")}, true);

		String out = GeneratorRun.run(folder.getRoot(), Collections.<String>emptyList(), Recover.class.getName(),
				new File(folder.getRoot(), "127.0.0.1").getPath(), "set", "router");
		assertTrue(out, out.contains("/127.0.0.3\n"));
	}

	/** A commit that arrives before its predecessor waits for it; the predecessor is not blocked. */
	@Test
	public void commitThatArrivesBeforeItsPredecessorIsAppliedAfterIt() throws Exception {
		ILetter d1 = LetterFactory.getLetter("early1.0", "first");
		ILetter d2 = LetterFactory.getLetter("early2.0", "second");
		InetAddress sender = InetAddress.getByName("127.0.0.1");
		// The test acts as B's receiving side directly: it stores the letters in B's letter store
		// and hands B's local address the commits within one file-system transaction.
		TFileSystem tfs = b.getTFileSystemFactory().newFileSystem();
		ILetterIndex letters = LetterIndex.makeIndex(PostOffice.LETTER_STORE_DIR, tfs);
		LocalAddress local = (LocalAddress) b.findLocalAddress();
		// early2 names early1 as its predecessor and is delivered first; early1 has no
		// predecessor.
		ILetter[] commits = {ControlLetter.commit("early2", "Echo", new ILetter[] {d2}, sender, "early1"),
				ControlLetter.commit("early1", "Echo", new ILetter[] {d1}, sender, null)};
		letters.persistLetter(d1);
		letters.persistLetter(d2);
		for (ILetter commit : commits) {
			letters.persistLetter(commit);
			local.delivery(tfs, commit, true);
		}
		// Nothing is visible to B's threads until this commit, so both commits become visible
		// together.
		tfs.commit();

		// Waits up to 20 seconds for early2; early1 must then come before it in applied.
		long end = System.currentTimeMillis() + 20000;
		while (!applied.contains("early2") && System.currentTimeMillis() < end)
			Thread.sleep(100);
		List<String> order = new ArrayList<String>(applied);
		order.retainAll(Arrays.asList("early1", "early2"));
		assertEquals(Arrays.asList("early1", "early2"), order);
	}

	/** Locking a file that does not exist yet must not hide a file written in the same commit. */
	@Test
	public void commitKeepsAFileWrittenAfterLockingAnAbsentOne() throws Exception {
		// A ThreadManager of its own, stopped in finally, keeps this test apart from the two
		// nodes.
		ThreadManager threads = new ThreadManager();
		try {
			TFileSystemFactory tfsf = new TFileSystemFactory(folder.newFolder("tfs"),
					ConfigManagerFactory.findConfigManager(Instance.createNewInstance()), threads);
			TFileSystem tfs = tfsf.newFileSystem();
			// Locks a name that has no file yet, then writes another file, all in one transaction.
			tfs.newFile("absent").lock();
			OutputStream os = tfs.newFile("written").overwrite();
			os.write(1);
			os.close();
			tfs.commit();

			// A new file system sees only committed state, so it must find written after the
			// commit.
			assertNotNull(tfsf.newFileSystem().findFile("written"));
		} finally {
			threads.stop();
		}
	}
}
