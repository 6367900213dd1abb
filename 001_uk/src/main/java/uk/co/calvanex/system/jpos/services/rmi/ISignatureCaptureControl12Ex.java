/*
 * Declares the remote face of a signature capture pad service for a client in another JVM. A
 * capture runs from beginCapture until endCapture or until the signer finishes; the result arrives
 * as a data event and is then read as a point array or raw bytes. Every call can fail with
 * RemoteException in transport as well as JposException from the device.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.awt.Point;
import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * RMI extension of the SignatureCaptureControl12 interface.
 *  
 */
public interface ISignatureCaptureControl12Ex extends Remote {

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
	 * data and obj reach the service as copies. What the service writes into them comes back in the
	 * returned array, data first and obj second.
	 */
	public Object[] directIO(int command, int[] data, Object obj) throws JposException, RemoteException;

	public void release() throws JposException, RemoteException;

	public boolean getAutoDisable() throws JposException, RemoteException;

	public void setAutoDisable(boolean value) throws JposException, RemoteException;

	public int getDataCount() throws JposException, RemoteException;

	public boolean getDataEventEnabled() throws JposException, RemoteException;

	public void setDataEventEnabled(boolean value) throws JposException, RemoteException;

	/**
	 * Raw device bytes of the last signature, copied to the client; their layout depends on the
	 * device.
	 */
	public byte[] getRawData() throws JposException, RemoteException;

	public void clearInput() throws JposException, RemoteException;

	public boolean getCapDisplay() throws JposException, RemoteException;

	public boolean getCapRealTimeData() throws JposException, RemoteException;

	public boolean getCapUserTerminated() throws JposException, RemoteException;

	/**
	 * getMaximumX and getMaximumY bound the coordinates of the points in getPointArray, so use
	 * them to scale the signature for display.
	 */
	public int getMaximumX() throws JposException, RemoteException;

	public int getMaximumY() throws JposException, RemoteException;

	/**
	 * java.awt.Point is Serializable, so the array comes back as a copy and changing it leaves the
	 * service's points as they were.
	 */
	public Point[] getPointArray() throws JposException, RemoteException;

	/**
	 * With real-time data enabled and the capability present, points arrive in pieces as data
	 * events during the capture rather than once at the end.
	 */
	public boolean getRealTimeDataEnabled() throws JposException, RemoteException;

	public void setRealTimeDataEnabled(boolean value) throws JposException, RemoteException;

	/**
	 * formName picks a form on the pad's display when getCapDisplay is true; endCapture stops a
	 * capture the signer has not ended, which a client needs when getCapUserTerminated is false.
	 */
	public void beginCapture(String formName) throws JposException, RemoteException;

	public void endCapture() throws JposException, RemoteException;
    
    public void addDataListener(IDataListenerEx listenerEx) throws RemoteException;
    
    public void removeDataListener(IDataListenerEx listenerEx) throws RemoteException;
    
    public void addDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;
    
    public void removeDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;

    public void addErrorListener(IErrorListenerEx listenerEx) throws RemoteException;
    
    public void removeErrorListener(IErrorListenerEx listenerEx) throws RemoteException;

}
