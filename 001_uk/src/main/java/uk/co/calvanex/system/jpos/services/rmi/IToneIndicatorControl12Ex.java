/*
 * Declares the remote face of a tone indicator service so a client in another JVM can set two
 * tones and sound them through an RMI stub. The tone settings are state on the service: set pitch,
 * volume and duration for tone 1 and tone 2 and the wait between them, then call sound or
 * soundImmediate. Every call can fail with RemoteException in transport as well as JposException
 * from the device.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * RMI extension of the ToneIndicatorControl12 interface.
 *  
 */
public interface IToneIndicatorControl12Ex extends Remote {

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

	/**
	 * With async mode on, sound returns once queued and reports completion through an output
	 * complete listener; getOutputID then gives the ID to match.
	 */
	public boolean getAsyncMode() throws JposException, RemoteException;

	public void setAsyncMode(boolean value) throws JposException, RemoteException;

	public int getOutputID() throws JposException, RemoteException;

	public void clearOutput() throws JposException, RemoteException;

	public boolean getCapPitch() throws JposException, RemoteException;

	public boolean getCapVolume() throws JposException, RemoteException;

	/**
	 * Wait between tone 1 and tone 2 within one cycle, in milliseconds like the durations.
	 */
	public int getInterToneWait() throws JposException, RemoteException;

	public void setInterToneWait(int value) throws JposException, RemoteException;

	public int getTone1Duration() throws JposException, RemoteException;

	public void setTone1Duration(int value) throws JposException, RemoteException;

	public int getTone1Pitch() throws JposException, RemoteException;

	public void setTone1Pitch(int value) throws JposException, RemoteException;

	public int getTone1Volume() throws JposException, RemoteException;

	public void setTone1Volume(int value) throws JposException, RemoteException;

	public int getTone2Duration() throws JposException, RemoteException;

	public void setTone2Duration(int value) throws JposException, RemoteException;

	public int getTone2Pitch() throws JposException, RemoteException;

	public void setTone2Pitch(int value) throws JposException, RemoteException;

	public int getTone2Volume() throws JposException, RemoteException;

	public void setTone2Volume(int value) throws JposException, RemoteException;

	/**
	 * Plays numberOfCycles cycles of tone 1 then tone 2, with interSoundWait milliseconds between
	 * cycles; in JavaPOS a cycle count of -1 repeats until clearOutput stops it.
	 */
	public void sound(int numberOfCycles, int interSoundWait) throws JposException, RemoteException;

	/**
	 * Plays one cycle at once, synchronously even when async mode is on.
	 */
	public void soundImmediate() throws JposException, RemoteException;
    
    public void addDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;
    
    public void removeDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;

    public void addErrorListener(IErrorListenerEx listenerEx) throws RemoteException;
    
    public void removeErrorListener(IErrorListenerEx listenerEx) throws RemoteException;
    
    /**
     * The output complete listener is how an asynchronous sound reports finishing; for the
     * service's callback to reach the client, it must be an exported remote object.
     */
    public void addOutputCompleteListener(IOutputCompleteListenerEx listenerEx) throws RemoteException;
    
    public void removeOutputCompleteListener(IOutputCompleteListenerEx listenerEx) throws RemoteException;

}
