/*
 * Remote RMI contract for a JavaPOS keylock on another JVM. The client opens the device and
 * enables it, then reads the key position, blocks until a wanted position with
 * waitForKeylockChange, or receives changes as status update events. Each call may fail with
 * RemoteException as well as JposException. Callbacks reach the client only through exported
 * listeners.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * The Extension of the JPOS Keylock Control
 * for use over RMI.
 */
public interface IKeylockControl12Ex extends Remote {
	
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
	 * Current key position as a JavaPOS position code, within the range given by getPositionCount.
	 */
	public int getKeyPosition() throws JposException, RemoteException;
	public int getPositionCount() throws JposException, RemoteException;
	/**
	 * Blocks the remote call, and so the caller's thread, until the key reaches keyPosition or
	 * timeout ms pass. Under JavaPOS a keyPosition of 0 waits for any change, and a timeout of -1
	 * waits without limit.
	 */
	public void waitForKeylockChange(int keyPosition, int timeout) throws JposException, RemoteException;
	
	/** Direct IO Listener(s) */
	public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;
	public void removeDirectIOListener (IDirectIOListenerEx listener) throws RemoteException;
	
	/** Status Update Listeners */
	public void addStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException;
	public void removeStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException;

}
