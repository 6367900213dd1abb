/*
 * Declares the remote face of a barcode scanner service so a client in another JVM can enable the
 * scanner and receive scans through an RMI stub. Scans come in as data events to a registered data
 * listener; the client then reads the label bytes and symbology type from the getters. Every call
 * can fail with RemoteException as well as any JposException from the service.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * RMI extension of the ScannerControl12 interface.
 *  
 */
public interface IScannerControl12Ex extends Remote {

	public void open(String logicalName) throws JposException, RemoteException;

	public void close() throws JposException, RemoteException;

	public String getCheckHealthText() throws JposException, RemoteException;

	public boolean getClaimed() throws JposException, RemoteException;

	public String getDeviceControlDescription() throws RemoteException;

	public int getDeviceControlVersion() throws RemoteException;

	public boolean getDeviceEnabled() throws JposException, RemoteException;

	public void setDeviceEnabled(boolean value) throws JposException, RemoteException;

	public String getDeviceServiceDescription() throws JposException, RemoteException;

	public int getDeviceServiceVersion() throws JposException, RemoteException;

	public boolean getFreezeEvents() throws JposException, RemoteException;

	public void setFreezeEvents(boolean value) throws JposException, RemoteException;

	public String getPhysicalDeviceDescription() throws JposException, RemoteException;

	public String getPhysicalDeviceName() throws JposException, RemoteException;

	public int getState() throws RemoteException;

	public void claim(int value) throws JposException, RemoteException;

	public void checkHealth(int level) throws JposException, RemoteException;

	/**
	 * obj must be Serializable or Remote to be marshalled. data and obj reach the service as copies;
	 * what the service writes into them comes back in the returned array, data first and obj second.
	 */
	public Object[] directIO(int command, int[] data, Object obj) throws JposException, RemoteException;

	public void release() throws JposException, RemoteException;

	public boolean getAutoDisable() throws JposException, RemoteException;

	public void setAutoDisable(boolean value) throws JposException, RemoteException;

	/**
	 * Count of queued data events; with data events disabled, scans pile up here until
	 * setDataEventEnabled(true) lets them out or clearInput drops them.
	 */
	public int getDataCount() throws JposException, RemoteException;

	public boolean getDataEventEnabled() throws JposException, RemoteException;

	public void setDataEventEnabled(boolean value) throws JposException, RemoteException;

	public void clearInput() throws JposException, RemoteException;

	/**
	 * When decodeData is true, getScanDataLabel and getScanDataType are filled in from the raw
	 * scan; when false, only getScanData holds data.
	 */
	public boolean getDecodeData() throws JposException, RemoteException;

	public void setDecodeData(boolean value) throws JposException, RemoteException;

	/**
	 * Each call returns a fresh byte array copied across RMI, so changing the returned array does
	 * not touch the service's data.
	 */
	public byte[] getScanData() throws JposException, RemoteException;

	public byte[] getScanDataLabel() throws JposException, RemoteException;

	public int getScanDataType() throws JposException, RemoteException;
	
	public void addDataListener(IDataListenerEx listenerEx) throws RemoteException;
	
	public void removeDataListener(IDataListenerEx listenerEx) throws RemoteException;
	
    public void addDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;
    
    public void removeDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;

    public void addErrorListener(IErrorListenerEx listenerEx) throws RemoteException;
    
    public void removeErrorListener(IErrorListenerEx listenerEx) throws RemoteException;

}
