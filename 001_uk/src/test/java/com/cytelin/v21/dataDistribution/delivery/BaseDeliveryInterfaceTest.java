package com.cytelin.v21.dataDistribution.delivery;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.util.Properties;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.cytelin.v21.dataDistribution.delivery.impl.PostOfficeTest;

import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IInitializeEx;
import uk.co.calvanex.system.viewer.browser.Loader;
import uk.co.calvanex.util.LocalTimestamp;

/**
 * A till delivery interface loaded from a page registers its letter box with the post office,
 * and a "DataDistribution" delivery reaches its process method.
 */
public class BaseDeliveryInterfaceTest {
	private static final String KEY = "com.cytelin.v21.datadistribution.delivery.";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** The till's subclass: records what it was handed and answers with status 7. */
	public static class TillInterface extends BaseDeliveryInterface {
		static String received;

		protected int process(InetAddress sender, String deliveryId, BigDecimal currentVersion, BigDecimal newVersion,
				boolean cache, LocalTimestamp dt, ILetter[] letter) throws IOException, VException {
			try {
				received = currentVersion + ">" + newVersion + " cache=" + cache + " " + dt + " "
						+ LetterFactory.deserializeLetter(letter[0]) + " of " + letter.length;
			} catch (ClassNotFoundException e) {
				throw new VException("", e);
			}
			return 7;
		}

		protected int processCache(InetAddress sender, String deliveryId, String[] filePaths,
				BigDecimal currentVersion, BigDecimal newVersion, LocalTimestamp dt) {
			return 0;
		}

		protected int processDeltaSet(InetAddress sender, String deliveryId, String[] filePaths,
				BigDecimal currentVersion, BigDecimal newVersion, LocalTimestamp dt) {
			return 0;
		}
	}

	@Test
	public void deliveryOfDataDistributionTypeReachesTheInterface() throws Exception {
		// The delivery store's file log, which the post office writes in the working directory.
		File fileLog = new File("file.log");
		boolean hadFileLog = fileLog.exists();
		File dir = folder.getRoot();
		int port = StoreServerFixture.freePort();
		System.setProperty(KEY + "deliverydir", new File(dir, "delivery").getAbsolutePath());
		System.setProperty(KEY + "port", Integer.toString(port));
		File page = new File(dir, "till.phtm");
		FileWriter w = new FileWriter(page);
		w.write("<applet code=\"com.cytelin.v21.dataDistribution.common.BasicLocalInetAddress\" name=\"LocalInetAddress\">"
				+ "<param name=\"address\" value=\"127.0.0.1\"></applet>\n"
				+ "<applet code=\"" + TillInterface.class.getName() + "\" name=\"TillDeliveryInterface\"></applet>\n");
		w.close();
		Loader loader = new Loader(page.getAbsolutePath());
		((IInitializeEx) loader.getApplet("TillDeliveryInterface")).initialize(Instance.createNewInstance());

		IPostOffice po = PostOfficeFactory.getInstance();
		po.start();
		Properties props = new Properties();
		props.setProperty("currentVersion", "4");
		props.setProperty("newVersion", "5");
		props.setProperty("cache", "false");
		props.setProperty("timestamp", "2024-03-01 10:20:30");
		po.findLocalAddress().post("DELTA_5", BaseDeliveryInterface.LETTER_BOX_TYPE,
				new ILetter[] {LetterFactory.getLetter("DELTA_5.0", props), LetterFactory.getLetter("DELTA_5.1", "d")}, true);

		assertEquals(IDelivery.SUCCESS, PostOfficeTest.awaitFinal(po, "DELTA_5").getStatus());
		assertEquals(Integer.valueOf(7), po.getDelivery("DELTA_5").getResult());
		assertEquals("4>5 cache=false " + LocalTimestamp.valueOf("2024-03-01 10:20:30") + " d of 1",
				TillInterface.received);
		po.getThreadManager().stop();
		if (!hadFileLog)
			fileLog.delete();
	}
}
