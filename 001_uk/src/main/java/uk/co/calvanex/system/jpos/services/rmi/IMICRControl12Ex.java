/*
 * Remote version of the JavaPOS MICR control, letting a client in another JVM read check data
 * through an RMI stub. After open, claim and enable, the client brackets a check with
 * beginInsertion and endInsertion, receives a data event, and reads the parsed fields. It then
 * brackets ejection with beginRemoval and endRemoval. Data, DirectIO and error events reach the
 * client only through the listeners registered here.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

public interface IMICRControl12Ex extends Remote {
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
     * data and object travel by value over RMI, so the values the service writes into them come back
     * in the returned array, data first and object second.
     */
    public Object[] directIO(int command, int[] data, Object object) throws JposException, RemoteException;

    public void release() throws JposException, RemoteException;

    public int getCountryCode() throws JposException, RemoteException;

    /**
     * The remote call stays blocked until a check is inserted or the timeout in milliseconds runs
     * out, and endInsertion must follow before data is read.
     */
    public void beginInsertion(int timeout) throws JposException, RemoteException;

    /**
     * Ejection follows the same pattern: beginRemoval waits for the check to leave and endRemoval
     * ends removal mode.
     */
    public void beginRemoval(int timeout) throws JposException, RemoteException;

    public void endInsertion() throws JposException, RemoteException;

    public void endRemoval() throws JposException, RemoteException;

    public boolean getCapValidationDevice() throws JposException, RemoteException;

    public boolean getAutoDisable() throws JposException, RemoteException;

    public void setAutoDisable(boolean autoDisable) throws JposException, RemoteException;

    /**
     * These field getters return values from the last read, and each is its own round trip, so
     * reading every field costs one network call per field.
     */
    public String getAccountNumber() throws JposException, RemoteException;

    public String getAmount() throws JposException, RemoteException;

    public String getBankNumber() throws JposException, RemoteException;

    public int getCheckType() throws JposException, RemoteException;

    public int getDataCount() throws JposException, RemoteException;

    /**
     * While this is false or events are frozen, read data is queued and counted in getDataCount
     * instead of going to data listeners.
     */
    public boolean getDataEventEnabled() throws JposException, RemoteException;

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException, RemoteException;

    public String getEPC() throws JposException, RemoteException;

    public String getRawData() throws JposException, RemoteException;

    public String getSerialNumber() throws JposException, RemoteException;

    public String getTransitNumber() throws JposException, RemoteException;

    public void clearInput() throws JposException, RemoteException;

    /**
     * An exported listener lets the service call back into the client, and the data callback is
     * what signals that the field getters hold new values.
     */
    public void addDataListener(IDataListenerEx listener) throws RemoteException;

    public void removeDataListener(IDataListenerEx listener) throws RemoteException;

    public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;

    public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;

    public void addErrorListener(IErrorListenerEx listener) throws RemoteException;

    public void removeErrorListener(IErrorListenerEx listener) throws RemoteException;
}
