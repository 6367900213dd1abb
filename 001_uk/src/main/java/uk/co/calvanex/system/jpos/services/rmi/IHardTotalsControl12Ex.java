/*
 * Remote RMI contract for JavaPOS hard totals: named files of bytes kept in non-volatile memory on
 * the server. The client opens, claims and enables the device, creates or finds files to get their
 * ids, then reads and writes by id and offset. beginTrans, commitTrans and rollback group writes.
 * Arguments are copied across RMI, so methods whose JavaPOS form writes into an array parameter
 * hand their results back as the return value. Every call can fail with RemoteException, which
 * leaves the caller unsure whether a write happened.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * The Extension of the JPOS HardTotals Control and Service
 * for use over RMI.
 */
public interface IHardTotalsControl12Ex extends Remote {
	
	public void open(String logicalDeviceName) throws JposException, RemoteException;
	public void close() throws JposException, RemoteException;
	public String getCheckHealthText() throws JposException, RemoteException;
	public boolean getClaimed() throws JposException, RemoteException;
	public String getDeviceControlDescription() throws RemoteException;
	public int getDeviceControlVersion() throws RemoteException;
	public boolean getDeviceEnabled() throws JposException, RemoteException;
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException, RemoteException;
	public String getDeviceServiceDescription() throws JposException, RemoteException;
	public int getDeviceServiceVersion() throws JposException, RemoteException;
	public boolean getFreezeEvents() throws JposException, RemoteException;
	public void setFreezeEvents(boolean freezeEvents) throws JposException, RemoteException;
	public String getPhysicalDeviceDescription() throws JposException, RemoteException;
	public String getPhysicalDeviceName() throws JposException, RemoteException;
	public int getState() throws RemoteException;
	public void claim(int timeout) throws JposException, RemoteException;
	public void checkHealth(int level) throws JposException, RemoteException;
	/**
	 * data and object reach the service as copies. What the service writes into them comes back in
	 * the returned array, data first and object second.
	 */
	public Object[] directIO(int command, int[] data, Object object) throws JposException, RemoteException;
	public void release() throws JposException, RemoteException;
	/**
	 * The server's writes into fileIds and fileSizes stay on its copies. Only the returned int[][]
	 * carries the found file's id and size back to the caller.
	 */
	public int[][] find(String pattern, int[] fileIds, int[] fileSizes) throws JposException, RemoteException;
	/**
	 * The whole data array is serialized on each call, even when count covers only part of it.
	 * Pass an array sized to the write to keep calls small.
	 */
	public void write(int fileId, byte[] data, int offset, int count) throws JposException, RemoteException;
	public void delete(String fileName) throws JposException, RemoteException;
	/**
	 * The caller's data array is only a copy on the server. The returned byte[] holds the bytes
	 * read, starting at offset.
	 */
	public byte[] read(int fileId, byte[] data, int offset, int count) throws JposException, RemoteException;
	public void rename(int fileId, String newFileName) throws JposException, RemoteException;
	/**
	 * The new file's id comes back in the returned int[], not in the caller's fileIds array.
	 */
	public int[] create(String fileName, int[] fileIds, int recordSize, boolean transactionMode) 
					throws JposException, RemoteException;
	public boolean getCapErrorDetection() throws JposException, RemoteException;
	public boolean getCapSingleFile() throws JposException, RemoteException;
	public boolean getCapTransactions() throws JposException, RemoteException;
	/**
	 * Free bytes left in hard totals storage. create fails when the requested size exceeds it.
	 */
	public int getFreeData() throws JposException, RemoteException;
	public int getNumberOfFiles() throws JposException, RemoteException;
	public int getTotalsSize() throws JposException, RemoteException;
	public boolean getTransactionInProgress() throws JposException, RemoteException;
	/**
	 * Under JavaPOS, writes after beginTrans take effect together at commitTrans, or are discarded
	 * by rollback. getTransactionInProgress shows whether one is open.
	 */
	public void beginTrans() throws JposException, RemoteException;
	/**
	 * Gives this client exclusive use of one file. timeout is in milliseconds, and releaseFile
	 * ends the claim.
	 */
	public void claimFile(int fileId, int timeout) throws JposException, RemoteException;
	public void commitTrans() throws JposException, RemoteException;
	/**
	 * The filled pattern array comes back as the returned String[].
	 */
	public String[] findByIndex(int fileId, String[] pattern) throws JposException, RemoteException;
	public void recalculateValidationData(int fileId) throws JposException, RemoteException;
	public void releaseFile(int fileId) throws JposException, RemoteException;
	public void rollback() throws JposException, RemoteException;
	/**
	 * Fills every byte of the file with value.
	 */
	public void setAll(int fileId, byte value) throws JposException, RemoteException;
	public void validateData(int fileId) throws JposException, RemoteException;
	
	/** Direct IO Listener(s) */
	public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;
	public void removeDirectIOListener (IDirectIOListenerEx listener) throws RemoteException;

}
