/*
 * Serves the calling thread's accumulated operation statistics as read-only PerformanceStatsData
 * records. Both fetchEqual and fetchAll read the hash that PerThreadStatistics holds for the
 * current thread, so a caller only sees figures gathered on its own thread between attach and
 * detach. Each record is made by createData, which copies the raw figures and then resets them, so
 * every read consumes what it reports. The write, delete, condition and open operations throw
 * VException, and addPostListener does nothing.
 */
package uk.co.calvanex.system.stats.engine;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicServer;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IPostListener;
import uk.co.calvanex.system.stats.server.PerformanceStatsData;

/**
 * Performance statistics server
 */
public class PerformanceStatsServer extends BasicServer {

	/**
	 * get the server name
	 * 
	 * @return server name
	 */
	public String getName() {
		return ("PerformanceStats");
	} // getName

	/**
	 * get the database class name
	 * 
	 * @return database class name
	 */
	public String getDatabaseClassName() {
		// No database class name is given; records are built from the calling thread's statistics
		// instead.
		return (null);
	} // getDatabaseClassName

	public Object fetchEqual(String requestor, Object[] values) {
		// Null when this thread never called PerThreadStatistics.attach or has since called
		// detach; other threads' hashes are never consulted.
		Hashtable hash = PerThreadStatistics.read();
		if (hash == null) {
			return (null);
		}
		// values[0] must be the operation name as a String; another type fails the cast, and an
		// empty array fails the index.
		IRawStatistics stats = (IRawStatistics) hash.get((String) values[0]);
		// An unknown name gives null rather than an empty record.
		return (stats == null) ? null : createData((String) values[0], stats);
	} // fetchEqual

	public Vector fetchBy(String requestor, String condition,
			Object conditionValue) throws VException {
		throw new VException("Unimplemented");
	} // fetchBy

	public Vector fetchAll(String requestor) {
		Vector vector = new Vector();
		Hashtable hash = PerThreadStatistics.read();
		if (hash != null) {
			// One record per operation name, in Hashtable enumeration order, not sorted; every
			// entry is reset as it is read.
			Enumeration keys = hash.keys();
			while (keys.hasMoreElements()) {
				String key = (String) keys.nextElement();
				vector
						.addElement(createData(key, (IRawStatistics) hash
								.get(key)));
			}
		}
		return (vector);
	} // fetchAll

	public IHandle fetchCondition(String requestor, String condition,
			String[] conditions) throws VException {
		throw new VException("Unimplemented");
	} // fetchCondition

	public void deleteCondition(String requestor, String[] conditions)
			throws VException {
		throw new VException("Unimplemented");
	} // deleteCondition

	public void deleteAll() throws VException {
		throw new VException("Unimplemented");
	} // deleteAll

	/**
	 * Listeners are dropped.
	 */
	public void addPostListener(IPostListener postListener) {
	} // addPostListener

	public void delete(Object obj) throws VException {
		throw new VException("Unimplemented");
	} // delete

	public void update(Object obj) throws VException {
		throw new VException("Unimplemented");
	} // update

	public void insert(Object obj) throws VException {
		throw new VException("Unimplemented");
	} // insert

	public void post(Object obj) throws VException {
		throw new VException("Unimplemented");
	} // post

	public IHandle fetchCondition(String requestor, String condition)
			throws VException {
		throw new VException("Unimplemented");
	} // fetchCondition

	public IHandle fetchConditionEx(String requestor, String condition)
			throws VException {
		throw new VException("Unimplemented");
	} // fetchConditionEx

	public IHandle fetchCondition(String requestor, Object value,
			String condition) throws VException {
		throw new VException("Unimplemented");
	} // fetchCondition

	public IHandle fetchOpen(String requestor, boolean previous)
			throws VException {
		throw new VException("Unimplemented");
	} // fetchOpen

	public IHandle fetchOpen(String requestor, Object value, boolean previous)
			throws VException {
		throw new VException("Unimplemented");
	} // fetchOpen

	public IHandle fetchOpen(String requestor, Object[] key, int mode,
			int operator, boolean previous) throws VException {
		throw new VException("Unimplemented");
	} // fetchOpen

	/**
	 * create data from raw statistics
	 */
	private PerformanceStatsData createData(String name, IRawStatistics stats) {
		// Arguments follow the constructor order count, maximum, name, squares, sum, with action 0
		// and no opaque data.
		PerformanceStatsData data = new PerformanceStatsData(stats.getCount(),
				stats.getMaximum(), name, stats.getSquares(), stats.getSum(),
				0, null);
		// Reset after copying, so a repeat fetch of the same name reports only what accumulated
		// since the previous read.
		stats.reset();
		return (data);
	} // createData

} // PerformanceStatsServer
