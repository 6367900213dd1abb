/*
 * Declares the remote interface through which a client in another JVM drives a traffic counter
 * device over RMI. It carries the usual JavaPOS device calls for opening, claiming, enabling,
 * health checks, releasing and closing. It adds reads of the door count and of a count by index,
 * and a reset of all counts. Every method declares RemoteException, so a network or export failure
 * reaches the caller apart from device errors reported as JposException.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

public interface ITrafficCounterControl12Ex extends Remote
{
    void open(String deviceName) throws JposException, RemoteException;
    void close() throws JposException, RemoteException;
    String getCheckHealthText() throws JposException, RemoteException;
    boolean getClaimed() throws JposException, RemoteException;
    /**
     * Like getDeviceControlVersion and getState, this declares no JposException, so a remote
     * failure is its only declared error.
     */
    String getDeviceControlDescription() throws RemoteException;
    int getDeviceControlVersion() throws RemoteException;
    boolean getDeviceEnabled() throws JposException, RemoteException;
    void setDeviceEnabled(boolean enabled) throws JposException, RemoteException;
    String getDeviceServiceDescription() throws JposException, RemoteException;
    int getDeviceServiceVersion() throws JposException, RemoteException;
    boolean getFreezeEvents() throws JposException, RemoteException;
    void setFreezeEvents(boolean freezeEvents) throws JposException, RemoteException;
    String getPhysicalDeviceDescription() throws JposException, RemoteException;
    String getPhysicalDeviceName() throws JposException, RemoteException;
    int getState() throws RemoteException;
    void claim(int timeout) throws JposException, RemoteException;
    void checkHealth(int level) throws JposException, RemoteException;
    /**
     * data and object reach the service as copies. What the service writes into them comes back in
     * the returned array, data first and object second.
     */
    Object[] directIO(int command, int[] data, java.lang.Object object) throws JposException, RemoteException;
    void release() throws JposException, RemoteException;
    int getDoors() throws JposException, RemoteException;
    int getCount(int index) throws JposException, RemoteException;
    void resetAll() throws JposException, RemoteException;
}
