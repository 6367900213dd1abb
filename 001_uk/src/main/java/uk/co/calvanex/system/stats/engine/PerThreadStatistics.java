package uk.co.calvanex.system.stats.engine;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Thread statistics
 */
public class PerThreadStatistics {

	/**
	 * the hash of hashs
	 */
	private static Hashtable threadHash = new Hashtable();

	/**
	 * attach thread statistics hash
	 */
	public static void attach(Hashtable hash) {
		// Keyed by thread, so a second attach on the same thread replaces its table, and
		// accumulate and read only ever see the calling thread's own table.
		threadHash.put(Thread.currentThread(), hash);
	} // attach

	/**
	 * accumulate operation data
	 * 
	 * @param name
	 *            operation name
	 * @param time
	 *            operation time
	 */
	public static void accumulate(String name, long time) {
		Hashtable hash = (Hashtable) threadHash.get(Thread.currentThread());
		// A thread that never attached records nothing.
		if (hash != null) {
			IRawStatistics stats = (IRawStatistics) hash.get(name);
			if (stats == null) {
				stats = new RawStatistics();
				hash.put(name, stats);
			}
			stats.accumulate(time);
		}
	} // accumulate

	/**
	 * detach thread statistics hash
	 */
	public static void detach() {
		// Removing before the update loop means any later accumulate on this thread is dropped.
		Hashtable hash = (Hashtable) threadHash.remove(Thread.currentThread());
		if (hash != null) {
			Enumeration elements = hash.elements();
			while (elements.hasMoreElements()) {
				((IRawStatistics) elements.nextElement()).update();
			}
		}
	} // detach

	/**
	 * return thread statistics hash
	 * 
	 * @return thread hash
	 */
	public static Hashtable read() {
		return (Hashtable) threadHash.get(Thread.currentThread());
	} // read

} // PerThreadStatistics
