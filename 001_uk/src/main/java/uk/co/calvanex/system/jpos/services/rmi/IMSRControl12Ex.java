/*
 * Remote version of the JavaPOS magnetic stripe reader control, letting a client in another JVM
 * receive card swipes through an RMI stub. After open, claim and enable, each swipe is reported to
 * the data listeners registered here. The client then reads the track bytes or, when decoding and
 * parsing are on, parsed fields such as account number and name. A failed swipe reaches the error
 * listeners instead, at the level chosen with setErrorReportingType.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

public interface IMSRControl12Ex extends Remote {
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
     * data and object are copied across RMI, so the changes the service makes to them come back in
     * the returned array, data first and object second. object must be serializable or remote.
     */
    public Object[] directIO(int command, int[] data, Object object) throws JposException, RemoteException;

    public void release() throws JposException, RemoteException;

    public boolean getAutoDisable() throws JposException, RemoteException;

    public void setAutoDisable(boolean autoDisable) throws JposException, RemoteException;

    public String getAccountNumber() throws JposException, RemoteException;

    public int getDataCount() throws JposException, RemoteException;

    public boolean getDataEventEnabled() throws JposException, RemoteException;

    public void setDataEventEnabled(boolean dataEventEnabled) throws JposException, RemoteException;

    public void clearInput() throws JposException, RemoteException;

    public boolean getCapISO() throws JposException, RemoteException;

    public boolean getCapJISOne() throws JposException, RemoteException;

    public boolean getCapJISTwo() throws JposException, RemoteException;

    /**
     * In JavaPOS, parsed fields are filled only when both DecodeData and ParseDecodeData are true,
     * and clearing DecodeData also clears ParseDecodeData.
     */
    public boolean getDecodeData() throws JposException, RemoteException;

    public void setDecodeData(boolean decodeData) throws JposException, RemoteException;

    /**
     * Chooses whether a bad swipe is reported per card or per track, which decides whether the
     * good tracks of a partly bad swipe can still be read.
     */
    public int getErrorReportingType() throws JposException, RemoteException;

    public void setErrorReportingType(int errorReportingType) throws JposException, RemoteException;

    /**
     * The parsed name and card fields are strings from the last swipe, only meaningful when
     * parsing is on, and each getter is a separate remote call.
     */
    public String getExpirationDate() throws JposException, RemoteException;

    public String getFirstName() throws JposException, RemoteException;

    public String getMiddleInitial() throws JposException, RemoteException;

    public boolean getParseDecodeData() throws JposException, RemoteException;

    public void setParseDecodeData(boolean parseDecodeData) throws JposException, RemoteException;

    public String getServiceCode() throws JposException, RemoteException;

    public String getSuffix() throws JposException, RemoteException;

    public String getSurname() throws JposException, RemoteException;

    public String getTitle() throws JposException, RemoteException;

    /**
     * Each byte array is deserialized into a fresh copy on the client, so changing it has no
     * effect on the track data the service holds.
     */
    public byte[] getTrack1Data() throws JposException, RemoteException;

    public byte[] getTrack1DiscretionaryData() throws JposException, RemoteException;

    public byte[] getTrack2Data() throws JposException, RemoteException;

    public byte[] getTrack2DiscretionaryData() throws JposException, RemoteException;

    public byte[] getTrack3Data() throws JposException, RemoteException;

    /**
     * Takes the MSR_TR_ constants, which are bit flags combined with OR, for example to read
     * tracks 1 and 2 together.
     */
    public int getTracksToRead() throws JposException, RemoteException;

    public void setTracksToRead(int tracksToRead) throws JposException, RemoteException;

    /**
     * An exported listener is called back remotely on the client, while a serializable one is
     * copied and its events never reach the client.
     */
    public void addDataListener(IDataListenerEx listener) throws RemoteException;

    public void removeDataListener(IDataListenerEx listener) throws RemoteException;

    public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;

    public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;

    public void addErrorListener(IErrorListenerEx listener) throws RemoteException;

    public void removeErrorListener(IErrorListenerEx listener) throws RemoteException;
}
