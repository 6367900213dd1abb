/*
 * Remote RMI contract for driving a JavaPOS cash drawer from another JVM. Under JavaPOS a client
 * calls open, then claim, then setDeviceEnabled(true) before openDrawer or waitForDrawerClose, and
 * finishes with release and close. Each call crosses the network, so it can fail with
 * RemoteException as well as JposException, and a RemoteException does not tell the caller whether
 * the step already ran on the server. Events reach the client only through the listeners
 * registered with the add methods.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * The Extension of the JPOS CashDrawer Control
 * for use over RMI.
 */
public interface ICashDrawerControl12Ex extends Remote {

	/* From CashDrawerControl12 */
	public void open(String logicalDeviceName) throws JposException, RemoteException;
	public void close() throws JposException, RemoteException;
	public String getCheckHealthText() throws JposException, RemoteException;
	public boolean getClaimed() throws JposException, RemoteException;
	/**
	 * Unlike most methods here, this one, getDeviceControlVersion and getState declare only
	 * RemoteException, so callers have no JposException to handle for them.
	 */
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
	/**
	 * Under JavaPOS this gives the client exclusive use of the drawer. timeout is in milliseconds,
	 * and -1 waits without limit.
	 */
	public void claim(int timeout) throws JposException, RemoteException;
	public void checkHealth(int level) throws JposException, RemoteException;
	/**
	 * data and object reach the service as copies. What the service writes into them comes back in
	 * the returned array, data first and object second.
	 */
	public Object[] directIO(int command, int[] data, Object object) throws JposException, RemoteException;
	public void release() throws JposException, RemoteException;
	public boolean getCapStatus() throws JposException, RemoteException;
	public boolean getDrawerOpened() throws JposException, RemoteException;
	public void openDrawer() throws JposException, RemoteException;
	/**
	 * Blocks until the drawer is closed, so the remote call holds the caller's thread that long.
	 * Beeping begins after beepTimeout ms and repeats as beepDuration ms tones at beepFrequency
	 * Hz, with beepDelay ms between them.
	 */
	public void waitForDrawerClose(int beepTimeout, int beepFrequency, int beepDuration, int beepDelay)
						throws JposException, RemoteException;
	
	
	/** Direct IO Listeners */
	public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;
	public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;
	
	/** Status Update Listeners */
	public void addStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException;
	public void removeStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException;

}
