package com.cytelin.v21.dataDistribution.delivery;

import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import uk.co.calvanex.system.base.server.BasicLookupEx;
import uk.co.calvanex.system.base.server.MergeUpdates;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.server.ICacheController;
import uk.co.calvanex.util.LocalTimestamp;

/**
 * The till's DataDistribution letter box. A cache is the jar that CacheController writes
 * (Cache.jar); it is installed as one read from the server is: into cache.new, then
 * changeOverCache. A delta set is a file of server records (IFlattened, each with its action), which
 * MergeUpdates (page bean "MergeUpdates") merges into the till's Cache.jar, then installed the same
 * way. Applied deliveries answer IDelivery.SUCCESS, refused ones IDelivery.REFUSED.
 */
public class TillDeliveryInterface extends BaseDeliveryInterface {

	protected int process(InetAddress sender, String deliveryId, BigDecimal currentVersion, BigDecimal newVersion, boolean cache, LocalTimestamp dt, ILetter[] letter) throws IOException, VException {
		return processImpl(sender, deliveryId, currentVersion, newVersion, cache, dt, letter);
	}

	protected int processCache(InetAddress sender, String deliveryId, String[] filePaths, BigDecimal currentVersion, BigDecimal newVersion, LocalTimestamp dt) throws IOException, VException {
		int status = install(filePaths[0]);
		if (status == IDelivery.SUCCESS) {
			// Kept as the archive that later delta sets are merged into
			Files.copy(Paths.get(filePaths[0]), Paths.get(merge().getZipFileName()), StandardCopyOption.REPLACE_EXISTING);
		}
		return status;
	}

	protected int processDeltaSet(InetAddress sender, String deliveryId, String[] filePaths, BigDecimal currentVersion, BigDecimal newVersion, LocalTimestamp dt) throws IOException {
		MergeUpdates merge = null;
		try {
			merge = merge();
			merge.startMerge();
			for (int i = 0; i < filePaths.length; i++) {
				ObjectInputStream input = new ObjectInputStream(new FileInputStream(filePaths[i]));
				try {
					while (true) {
						IFlattened record = (IFlattened)input.readObject();
						merge.selectTable(record.serverClass().substring(1), false);
						merge.supplyUpdate(lookup(record.serverClass()).unflatten(record), record.action());
					}
				}
				catch (EOFException e) {
				}
				finally {
					input.close();
				}
			}
			merge.endMerge();
		}
		catch (Exception e) {
			log.logError("Could not merge delta set " + deliveryId, e);
			if (merge != null) {
				merge.abortMerge();
			}
			return IDelivery.REFUSED;
		}
		return install(merge.getZipFileName());
	}

	/**
	 * Unpacks a cache jar into cache.new and changes the till's lookups over to it.
	 */
	private int install(String jar) throws IOException {
		File dir = new File("cache.new");
		dir.mkdirs();
		ZipInputStream zip = new ZipInputStream(new FileInputStream(jar));
		try {
			for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
				Files.copy(zip, new File(dir, new File(entry.getName()).getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		finally {
			zip.close();
		}
		try {
			((ICacheController)serviceManager.getServiceObject("CacheController")).changeOverCache();
			return IDelivery.SUCCESS;
		}
		catch (Exception e) {
			log.logError("Could not install cache " + jar, e);
			return IDelivery.REFUSED;
		}
	}

	private MergeUpdates merge() throws VException {
		return (MergeUpdates)serviceManager.getServiceObject("MergeUpdates");
	}

	/**
	 * The page's lookup of a server class, which turns its server records into lookup records.
	 */
	private BasicLookupEx lookup(String className) throws VException {
		for (Enumeration applets = getAppletContext().getApplets(); applets.hasMoreElements();) {
			Object applet = applets.nextElement();
			if (applet instanceof BasicLookupEx && ((BasicLookupEx)applet).getClassName().equals(className)) {
				return (BasicLookupEx)applet;
			}
		}
		throw new VException("No lookup for " + className);
	}
}
