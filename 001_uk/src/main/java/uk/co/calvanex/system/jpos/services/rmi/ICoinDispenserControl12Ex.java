/*
 * Remote RMI contract for a JavaPOS coin dispenser on another JVM. The client follows the usual
 * open, claim and setDeviceEnabled(true) sequence, then calls dispenseChange and reads
 * getDispenserStatus. Every method declares RemoteException, and a failed call does not show
 * whether the server acted. For dispenseChange that means a retry might dispense twice. Status
 * changes are pushed back through the status update listeners.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * The Extension of the JPOS CoinDispenser Control
 * for use over RMI.
 */
public interface ICoinDispenserControl12Ex extends Remote {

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
	 * The three getCap*Sensor results say whether getDispenserStatus can report empty, jam and
	 * near-empty conditions at all. If a sensor is absent, that condition is never reported.
	 */
	public boolean getCapEmptySensor() throws JposException, RemoteException;
	public boolean getCapJamSensor() throws JposException, RemoteException;
	public boolean getCapNearEmptySensor() throws JposException, RemoteException;
	/**
	 * Returns the dispenser's current condition as a JavaPOS status code. Under JavaPOS, changes
	 * to this value also arrive as StatusUpdateEvents.
	 */
	public int getDispenserStatus() throws JposException, RemoteException;
	/**
	 * Dispenses coins for amount. Check getDispenserStatus or the status events to see whether the
	 * dispenser ran empty or jammed.
	 */
	public void dispenseChange(int amount) throws JposException, RemoteException;
	
	/** Direct IO Listeners */
	public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;
	public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;
	
	/** Status Update Listeners */
	public void addStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException;
	public void removeStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException;

}
