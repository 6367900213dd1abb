/*
 * Remote version of the JavaPOS POS keyboard control, letting a client in another JVM receive key
 * presses through an RMI stub. After open, claim and enable, each key event goes to the data
 * listeners registered here. The client then reads the key code and whether the event was a press
 * or a release.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

public interface IPOSKeyboardControl12Ex extends Remote {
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
     * data and object are passed by value, so the values the service writes into them come back in
     * the returned array, data first and object second.
     */
    public Object[] directIO(int command, int[] data, Object object) throws JposException, RemoteException;

    public void release() throws JposException, RemoteException;

    public boolean getAutoDisable() throws JposException, RemoteException;

    public void setAutoDisable(boolean autoDisable) throws JposException, RemoteException;

    /**
     * Counts key events queued while data events are disabled or frozen, and clearInput discards
     * them.
     */
    public int getDataCount() throws JposException, RemoteException;

    public boolean getDataEventEnabled() throws JposException, RemoteException;

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException, RemoteException;

    public void clearInput() throws JposException, RemoteException;

    /**
     * Tells whether the keyboard can report key releases, and asking for key-up events through
     * setEventTypes is only valid when this is true.
     */
    public boolean getCapKeyUp() throws JposException, RemoteException;

    public int getEventTypes() throws JposException, RemoteException;

    /**
     * Takes the KBD_ET_ constants, either key down only or down and up, and in the second case
     * getPOSKeyEventType tells the two apart for each event.
     */
    public void setEventTypes(int eventTypes) throws JposException, RemoteException;

    /**
     * The key code and event type describe the last delivered data event and are read by separate
     * remote calls, so read both before enabling data events again, since the next event
     * overwrites them.
     */
    public int getPOSKeyData() throws JposException, RemoteException;

    public int getPOSKeyEventType() throws JposException, RemoteException;

    public void addDataListener(IDataListenerEx listener) throws RemoteException;

    public void removeDataListener(IDataListenerEx listener) throws RemoteException;

    public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;

    public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;

    public void addErrorListener(IErrorListenerEx listener) throws RemoteException;

    public void removeErrorListener(IErrorListenerEx listener) throws RemoteException;
}
