/*
 * Declares the remote face of a weighing scale service, letting a client in another JVM read
 * weights, set tare and unit price, and show text on the scale through an RMI stub. Each call can
 * fail with RemoteException in transport as well as with JposException from the device. Weights
 * arrive either from readWeight or, with data events enabled, through the registered data
 * listener.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * RMI extension of the ScaleControl13 interface.
 *  
 */
public interface IScaleControl13Ex extends Remote {

	public void open(String logicalName) throws JposException, RemoteException;

	public void close() throws JposException, RemoteException;

	public String getCheckHealthText() throws JposException, RemoteException;

	public boolean getClaimed() throws JposException, RemoteException;

	/**
	 * Like getDeviceControlVersion and getState, this declares only RemoteException, so no device
	 * error is thrown here.
	 */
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
	 * data and obj reach the service as copies. What the service writes into them comes back in the
	 * returned array, data first and obj second.
	 */
	public Object[] directIO(int command, int[] data, Object obj) throws JposException, RemoteException;

	public void release() throws JposException, RemoteException;

	public boolean getCapDisplay() throws JposException, RemoteException;

	public int getMaximumWeight() throws JposException, RemoteException;

	public int getWeightUnit() throws JposException, RemoteException;

	/**
	 * weightData reaches the service as a copy, so the weight written into it on that side comes
	 * back in the returned array; read the result from the return value, not from the argument.
	 * timeout is in milliseconds.
	 */
	public int[] readWeight(int[] weightData, int timeout) throws JposException, RemoteException;

	public void zeroScale() throws JposException, RemoteException;

	public int getDataCount() throws JposException, RemoteException;

	public int getPowerNotify() throws JposException, RemoteException;

	public int getTareWeight() throws JposException, RemoteException;

	/**
	 * With data events enabled and a data listener added, each reading is delivered as a data
	 * event; with auto disable on, the device disables itself after one reading.
	 */
	public boolean getDataEventEnabled() throws JposException, RemoteException;

	/**
	 * The price is a long in JavaPOS currency form with four implied decimal places, so 12500
	 * means 1.25; a scale that can calculate prices derives getSalesPrice from it and the weight.
	 */
	public void setUnitPrice(long value) throws JposException, RemoteException;

	public boolean getAsyncMode() throws JposException, RemoteException;

	public void setAutoDisable(boolean value) throws JposException, RemoteException;

	public long getSalesPrice() throws JposException, RemoteException;

	public int getPowerState() throws JposException, RemoteException;

	public void clearInput() throws JposException, RemoteException;

	public boolean getCapPriceCalculating() throws JposException, RemoteException;

	public boolean getAutoDisable() throws JposException, RemoteException;

	public long getUnitPrice() throws JposException, RemoteException;

	public void setPowerNotify(int value) throws JposException, RemoteException;

	public int getMaxDisplayTextChars() throws JposException, RemoteException;

	public void setDataEventEnabled(boolean value) throws JposException, RemoteException;

	public boolean getCapDisplayText() throws JposException, RemoteException;

	public void setAsyncMode(boolean value) throws JposException, RemoteException;

	public void setTareWeight(int value) throws JposException, RemoteException;

	public boolean getCapZeroScale() throws JposException, RemoteException;

	public void displayText(String data) throws JposException, RemoteException;

	public boolean getCapTareWeight() throws JposException, RemoteException;

	public int getCapPowerReporting() throws JposException, RemoteException;
	
	/**
	 * For the service's callbacks to reach the client, each data, error, status or direct IO
	 * listener passed here must be an exported remote object, and the same object is needed to
	 * remove it.
	 */
	public void addDataListener(IDataListenerEx listenerEx) throws RemoteException;
	
	public void removeDataListener(IDataListenerEx listenerEx) throws RemoteException;

    public void addErrorListener(IErrorListenerEx listenerEx) throws RemoteException;
    
    public void removeErrorListener(IErrorListenerEx listenerEx) throws RemoteException;
    
    public void addStatusUpdateListener(IStatusUpdateListenerEx listenerEx) throws RemoteException;
    
    public void removeStatusUpdateListener(IStatusUpdateListenerEx listenerEx) throws RemoteException;
    
    public void addDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;
    
    public void removeDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;

}
