/*
 * Stores Delivery objects by delivery id in a persistent map file named "deliveryManager" on a
 * given TFileSystem, with get, put, remove, lock and key iteration passed straight to that map.
 * The nested housekeeping runnable opens its own file system and map, then loops: it sleeps, works
 * out two cutoff dates from dynamic config, and scans all deliveries without the lock. It then
 * rolls back, takes the lock, re-reads only the chosen keys, changes them and commits. Each pass
 * also prunes old Date entries from a "localAddress/pastControls" map. A static ListenerManager
 * keeps listener sets by name under synchronization.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.impl.data.IKeyIterator;
import com.cytelin.v21.dataDistribution.delivery.impl.data.MapFile;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;

public class DeliveryManager {
	private static final ILogHandler log = IDebug.debug.getLogHandler(DeliveryManager.class.getName());
	/**
	 * Static, so every DeliveryManager shares one listener registry.
	 */
	protected static ListenerManager listenerManager = new ListenerManager();
	private MapFile deliveries;

	public static DeliveryManager makeDeliveryManager(TFileSystem fileSystem) throws IOException {
		MapFile mapFile = MapFile.makeMapFile("deliveryManager", fileSystem);
		return new DeliveryManager(mapFile);
	}

	private DeliveryManager(MapFile deliveries) {
		this.deliveries = deliveries;
	}

	/**
	 * The stored value is cast to Delivery, so a value of any other type throws ClassCastException
	 * here.
	 */
	public Delivery get(String id) throws IOException {
		return (Delivery) deliveries.get(id);
	}

	/**
	 * process() calls this only after its lock-free scan has been rolled back.
	 */
	public void lock() throws IOException, InterruptedException {
		deliveries.lock();
	}

	public void put(String id, Delivery delivery) throws IOException {
		deliveries.put(id, delivery);
	}

	public void remove(String id) throws IOException {
		deliveries.remove(id);
	}

	public IKeyIterator keyIterator() throws IOException {
		return deliveries.keyIterator();
	}

	protected static class ListenerManager {
		private Map listeners = new HashMap();

		public synchronized void addListeners(String name, Vector listeners) {
			this.listeners.put(name, listeners);
		}

		/**
		 * Drops the entry only when its set is empty; for an unknown name getListeners first
		 * inserts an empty set, which is then removed at once.
		 */
		public synchronized void removeListeners(String name) {
			Set s = getListeners(name);
			if (s.isEmpty()) {
				listeners.remove(name);
			}
		}

		/**
		 * Returns the live set held in the map, so callers that add or remove members change the
		 * registry directly; a missing name gets a new empty set stored and returned.
		 */
		public synchronized Set getListeners(String name) {
			Set s = (Set) listeners.get(name);
			if (s == null) {
				s = new HashSet();
				listeners.put(name, s);
			}
			return s;
		}

		public String toString() {
			return listeners.toString();
		}
	}

	/**
	 * Removes deliveries untouched for longer than the delivery life, and moves stale SENT
	 * deliveries to NO_REPLY. It runs on its own file system from the factory.
	 */
	public static class HouseKeepingThread implements Runnable {
		private ILogHandler log = IDebug.debug.getLogHandler(HouseKeepingThread.class.getName());
		/**
		 * Dynamic configs, read through .value on every loop, so changed settings apply from the
		 * next pass.
		 */
		private IConfigManager.IntegerConfig houseKeepTimeoutConfig, sendTimeoutConfig, loopTimeConfig;
		/**
		 * Cutoff dates recomputed before each pass; needsWrite and update compare touch times
		 * against them.
		 */
		private Date houseKeepTimeout, sendTimeout;
		private TFileSystem tfs;
		private DeliveryManager deliveries;
		private MapFile pastControls;

		public static void start(PostOffice po) throws IOException {
			po.threadManager.start(new HouseKeepingThread(po), "DeliveryManager");
		}

		/**
		 * Uses a file system of its own so its transactions stay apart from other threads; the
		 * closing rollback leaves it with no pending work before the thread starts.
		 */
		private HouseKeepingThread(PostOffice po) throws IOException {
			tfs = po.fileSystemFactory.newFileSystem();
			deliveries = DeliveryManager.makeDeliveryManager(tfs);
			pastControls = MapFile.makeMapFile("localAddress/pastControls", tfs);

			// Defaults are in seconds: 1814400 is 21 days of delivery life, 604800 is 7 days for a
			// send timeout and 86400 is one day between passes.
			houseKeepTimeoutConfig = po.configManager.getDynamicInteger("com.cytelin.v21.datadistribution.delivery.deliverylife", 1814400);
			sendTimeoutConfig = po.configManager.getDynamicInteger("com.cytelin.v21.datadistribution.delivery.sendtimeout", 604800);
			loopTimeConfig = po.configManager.getDynamicInteger("com.cytelin.v21.datadistribution.delivery.hkloop", 86400);
			tfs.rollback();
		}

		public void run() {
			while (true) {
				try {
					try {
						// Sleeps before working, so the first pass runs one loop interval after
						// start; multiplying by 1000L keeps the millisecond value in long
						// arithmetic.
						Thread.sleep(loopTimeConfig.value * 1000L);
						// With the default 1814400, the cutoff is now minus 21 days, and any
						// delivery last touched before it is removed.
						houseKeepTimeout = new Date(System.currentTimeMillis() - houseKeepTimeoutConfig.value * 1000L);
						sendTimeout = new Date(System.currentTimeMillis() - sendTimeoutConfig.value * 1000L);
						process();
					} catch (IOException ioe) {
						log.logError("", ioe);
						try {
							tfs.rollback();
						} catch (IOException e) {
							log.logError("", e);
						}
					}
				} catch (InterruptedException ie) {
					log.logInfo("Thread exited: " + Thread.currentThread().getName(), ie);
					break;
				}
			}
		}

		private void process() throws IOException, InterruptedException {
			List delKeys = new ArrayList();
			IKeyIterator keyIter = deliveries.deliveries.keyIterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				Delivery del = deliveries.get(key);
				if (needsWrite(del)) {
					delKeys.add(key);
				}
			}
			// Keys are gathered first and each delivery re-read under the lock, so one changed
			// between the passes is judged again in update() on its current state.
			tfs.rollback();
			// Can now get the lock

			deliveries.lock();
			Iterator delKeyIter = delKeys.iterator();
			while (delKeyIter.hasNext()) {
				String delKey = (String) delKeyIter.next();
				Delivery del = deliveries.get(delKey);
				// Skips keys whose delivery is gone since the scan.
				if (del != null) {
					update(del);
				}
			}
			// Commits the removals and status changes before pastControls is pruned in a second
			// transaction.
			tfs.commit();

			keyIter = pastControls.keyIterator();
			while (keyIter.hasNext()) {
				String key = keyIter.next();
				Object o = pastControls.get(key);
				// Only Date values older than the delivery-life cutoff are removed; values of
				// other types are kept.
				if (o instanceof Date && ((Date) o).before(houseKeepTimeout)) {
					pastControls.remove(key);
				}
			}
			tfs.commit();
		}

		/**
		 * Must test the same conditions as update(), or keys would be collected that update()
		 * leaves alone.
		 */
		private boolean needsWrite(Delivery del) throws IOException {
			if (del.getTouched().before(houseKeepTimeout)) {
				return true;
			}
			// With defaults, a SENT delivery touched 8 days ago misses the 21-day cutoff but
			// passes the 7-day one, so it is selected and later set to NO_REPLY.
			if (del.getStatus() == IDelivery.SENT && del.getTouched().before(sendTimeout)) {
				return true;
			}
			return false;
		}

		/**
		 * Expiry is checked first, so a SENT delivery past the delivery life is removed, not
		 * marked NO_REPLY.
		 */
		private void update(Delivery del) throws IOException {
			if (del.getTouched().before(houseKeepTimeout)) {
				deliveries.remove(del.getDeliveryId());
			}
			else if (del.getStatus() == IDelivery.SENT && del.getTouched().before(sendTimeout)) {
				del.setStatus(IDelivery.NO_REPLY, null);
				deliveries.put(del.getDeliveryId(), del);
			}
		}
	}

}
