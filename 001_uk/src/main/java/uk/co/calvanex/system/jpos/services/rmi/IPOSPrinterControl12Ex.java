/*
 * Declares the remote face of a receipt, journal and slip printer service, so a client in another
 * JVM can drive the printer through an RMI stub with the same calls as a local JavaPOS control.
 * Each method declares RemoteException, so any call can fail in transport even after the service
 * has acted; a print request may have run although its reply was lost. Calls follow the JavaPOS
 * order: open by logical name, claim, enable, then query properties and print, and finally
 * disable, release and close. Events come back only through the listener methods at the end, as
 * calls from the service into objects the client registers.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * RMI extension of the POSPrinterControl12 interface.
 *  
 */
public interface IPOSPrinterControl12Ex extends Remote {

	/**
	 * Binds the remote service to one logical device name; in JavaPOS most other calls need an
	 * open device, so this comes first and close undoes it.
	 */
	public void open(String logicalName) throws JposException, RemoteException;

	public void close() throws JposException, RemoteException;

	public String getCheckHealthText() throws JposException, RemoteException;

	public boolean getClaimed() throws JposException, RemoteException;

	/**
	 * This getter, getDeviceControlVersion and getState declare only RemoteException, so a caller
	 * needs no JposException handling for them, and in JavaPOS they can be read before open.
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

	/**
	 * The value is the claim timeout in milliseconds; the call blocks on the service side until
	 * the claim succeeds or the wait runs out, and the client's RMI call waits with it.
	 */
	public void claim(int value) throws JposException, RemoteException;

	public void checkHealth(int level) throws JposException, RemoteException;

	/**
	 * obj must be Serializable or Remote so RMI can marshal it. Otherwise the call fails with a
	 * RemoteException and never reaches the service. Non-remote arguments such as data cross the
	 * wire as copies; what the service writes into data and obj comes back in the returned array, data
	 * first and obj second.
	 */
	public Object[] directIO(int command, int[] data, Object obj) throws JposException, RemoteException;

	/**
	 * Undoes claim; call it before close so another client can claim the device.
	 */
	public void release() throws JposException, RemoteException;

	public boolean getCapCoverSensor() throws JposException, RemoteException;

	public boolean getCapJrnEmptySensor() throws JposException, RemoteException;

	public boolean getCapJrnNearEndSensor() throws JposException, RemoteException;

	public boolean getCapJrnPresent() throws JposException, RemoteException;

	public boolean getCapRecEmptySensor() throws JposException, RemoteException;

	public boolean getCapRecNearEndSensor() throws JposException, RemoteException;

	public boolean getCapRecPresent() throws JposException, RemoteException;

	public boolean getCapSlpEmptySensor() throws JposException, RemoteException;

	public boolean getCapSlpNearEndSensor() throws JposException, RemoteException;

	public boolean getCapSlpPresent() throws JposException, RemoteException;

	/**
	 * When async mode is true, print calls return once queued and report completion through an
	 * output complete event and failures through an error event, so a remote client then needs the
	 * matching listeners registered to learn the outcome.
	 */
	public boolean getAsyncMode() throws JposException, RemoteException;

	public void setAsyncMode(boolean value) throws JposException, RemoteException;

	public boolean getCoverOpen() throws JposException, RemoteException;

	public int getErrorLevel() throws JposException, RemoteException;

	public int getErrorStation() throws JposException, RemoteException;

	public String getErrorString() throws JposException, RemoteException;

	public boolean getFlagWhenIdle() throws JposException, RemoteException;

	public void setFlagWhenIdle(boolean value) throws JposException, RemoteException;

	public boolean getJrnEmpty() throws JposException, RemoteException;

	public boolean getJrnNearEnd() throws JposException, RemoteException;

	/**
	 * Identifier of the last queued asynchronous request; compare it with the ID carried by an
	 * output complete event to match results to requests.
	 */
	public int getOutputID() throws JposException, RemoteException;

	public boolean getRecEmpty() throws JposException, RemoteException;

	public boolean getRecNearEnd() throws JposException, RemoteException;

	public boolean getSlpEmpty() throws JposException, RemoteException;

	public boolean getSlpNearEnd() throws JposException, RemoteException;

	/**
	 * Slip handling runs in pairs: beginInsertion waits up to timeout milliseconds for paper and
	 * endInsertion finishes it, while beginRemoval with endRemoval does the same for taking the
	 * slip out.
	 */
	public void beginInsertion(int timeout) throws JposException, RemoteException;

	public void beginRemoval(int timeout) throws JposException, RemoteException;

	public void clearOutput() throws JposException, RemoteException;

	public void endInsertion() throws JposException, RemoteException;

	public void endRemoval() throws JposException, RemoteException;

	/**
	 * station selects journal, receipt or slip using the JavaPOS station constants; data crosses
	 * RMI as a serialized String, so escape sequences inside it reach the service unchanged.
	 */
	public void printNormal(int station, String data) throws JposException, RemoteException;

	public int getCapCharacterSet() throws JposException, RemoteException;

	public int getCharacterSet() throws JposException, RemoteException;

	public void setCharacterSet(int characterSet) throws JposException, RemoteException;

	public String getCharacterSetList() throws JposException, RemoteException;

	public boolean getCapConcurrentJrnRec() throws JposException, RemoteException;

	public boolean getCapConcurrentJrnSlp() throws JposException, RemoteException;

	public boolean getCapConcurrentRecSlp() throws JposException, RemoteException;

	public boolean getCapJrn2Color() throws JposException, RemoteException;

	public boolean getCapJrnBold() throws JposException, RemoteException;

	public boolean getCapJrnDhigh() throws JposException, RemoteException;

	public boolean getCapJrnDwide() throws JposException, RemoteException;

	public boolean getCapJrnDwideDhigh() throws JposException, RemoteException;

	public boolean getCapJrnItalic() throws JposException, RemoteException;

	public boolean getCapJrnUnderline() throws JposException, RemoteException;

	public boolean getCapRec2Color() throws JposException, RemoteException;

	public boolean getCapRecBarCode() throws JposException, RemoteException;

	public boolean getCapRecBitmap() throws JposException, RemoteException;

	public boolean getCapRecBold() throws JposException, RemoteException;

	public boolean getCapRecDhigh() throws JposException, RemoteException;

	public boolean getCapRecDwide() throws JposException, RemoteException;

	public boolean getCapRecDwideDhigh() throws JposException, RemoteException;

	public boolean getCapRecItalic() throws JposException, RemoteException;

	public boolean getCapRecLeft90() throws JposException, RemoteException;

	public boolean getCapRecPapercut() throws JposException, RemoteException;

	public boolean getCapRecRight90() throws JposException, RemoteException;

	public boolean getCapRecRotate180() throws JposException, RemoteException;

	public boolean getCapRecStamp() throws JposException, RemoteException;

	public boolean getCapRecUnderline() throws JposException, RemoteException;

	public boolean getCapSlp2Color() throws JposException, RemoteException;

	public boolean getCapSlpBarCode() throws JposException, RemoteException;

	public boolean getCapSlpBitmap() throws JposException, RemoteException;

	public boolean getCapSlpBold() throws JposException, RemoteException;

	public boolean getCapSlpDhigh() throws JposException, RemoteException;

	public boolean getCapSlpDwide() throws JposException, RemoteException;

	public boolean getCapSlpDwideDhigh() throws JposException, RemoteException;

	public boolean getCapSlpFullslip() throws JposException, RemoteException;

	public boolean getCapSlpItalic() throws JposException, RemoteException;

	public boolean getCapSlpLeft90() throws JposException, RemoteException;

	public boolean getCapSlpRight90() throws JposException, RemoteException;

	public boolean getCapSlpRotate180() throws JposException, RemoteException;

	public boolean getCapSlpUnderline() throws JposException, RemoteException;

	public boolean getCapTransaction() throws JposException, RemoteException;

	public String getFontTypefaceList() throws JposException, RemoteException;

	public boolean getJrnLetterQuality() throws JposException, RemoteException;

	public void setJrnLetterQuality(boolean value) throws JposException, RemoteException;

	public int getJrnLineChars() throws JposException, RemoteException;

	public void setJrnLineChars(int value) throws JposException, RemoteException;

	public String getJrnLineCharsList() throws JposException, RemoteException;

	public int getJrnLineHeight() throws JposException, RemoteException;

	public void setJrnLineHeight(int value) throws JposException, RemoteException;

	public int getJrnLineSpacing() throws JposException, RemoteException;

	public void setJrnLineSpacing(int value) throws JposException, RemoteException;

	public int getJrnLineWidth() throws JposException, RemoteException;

	/**
	 * Map mode sets the unit in which line heights, widths, spacing and bitmap or bar code sizes
	 * are given and read, so change it before setting those values rather than after.
	 */
	public int getMapMode() throws JposException, RemoteException;

	public void setMapMode(int mapMode) throws JposException, RemoteException;

	public String getRecBarCodeRotationList() throws JposException, RemoteException;

	public boolean getRecLetterQuality() throws JposException, RemoteException;

	public void setRecLetterQuality(boolean value) throws JposException, RemoteException;

	public int getRecLineChars() throws JposException, RemoteException;

	public void setRecLineChars(int value) throws JposException, RemoteException;

	public String getRecLineCharsList() throws JposException, RemoteException;

	public int getRecLineHeight() throws JposException, RemoteException;

	public void setRecLineHeight(int value) throws JposException, RemoteException;

	public int getRecLineSpacing() throws JposException, RemoteException;

	public void setRecLineSpacing(int value) throws JposException, RemoteException;

	public int getRecLinesToPaperCut() throws JposException, RemoteException;

	public int getRecLineWidth() throws JposException, RemoteException;

	public int getRecSidewaysMaxChars() throws JposException, RemoteException;

	public int getRecSidewaysMaxLines() throws JposException, RemoteException;

	public int getRotateSpecial() throws JposException, RemoteException;

	public void setRotateSpecial(int value) throws JposException, RemoteException;

	public String getSlpBarCodeRotationList() throws JposException, RemoteException;

	public boolean getSlpLetterQuality() throws JposException, RemoteException;

	public void setSlpLetterQuality(boolean value) throws JposException, RemoteException;

	public int getSlpLineChars() throws JposException, RemoteException;

	public void setSlpLineChars(int value) throws JposException, RemoteException;

	public String getSlpLineCharsList() throws JposException, RemoteException;

	public int getSlpLineHeight() throws JposException, RemoteException;

	public void setSlpLineHeight(int value) throws JposException, RemoteException;

	public int getSlpLinesNearEndToEnd() throws JposException, RemoteException;

	public int getSlpLineSpacing() throws JposException, RemoteException;

	public void setSlpLineSpacing(int value) throws JposException, RemoteException;

	public int getSlpLineWidth() throws JposException, RemoteException;

	public int getSlpMaxLines() throws JposException, RemoteException;

	public int getSlpSidewaysMaxChars() throws JposException, RemoteException;

	public int getSlpSidewaysMaxLines() throws JposException, RemoteException;

	/**
	 * percentage is the share of the paper width to cut; in JavaPOS 100 means a full cut.
	 */
	public void cutPaper(int percentage) throws JposException, RemoteException;

	/**
	 * Prints a bar code of the given symbology; height and width are in map mode units, and
	 * alignment and textPosition take JavaPOS constants. The call is queued when async mode is on.
	 */
	public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int textPosition) throws JposException, RemoteException;

	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException, RemoteException;

	/**
	 * Prints at once, ahead of any queued output, and stays synchronous even when async mode is
	 * on.
	 */
	public void printImmediate(int station, String data) throws JposException, RemoteException;

	public void printTwoNormal(int station, String data1, String data2) throws JposException, RemoteException;

	/**
	 * rotatePrint starts or ends a rotated block on station; print calls between the start and the
	 * end come out rotated.
	 */
	public void rotatePrint(int station, int rotation) throws JposException, RemoteException;

	/**
	 * Stores a bitmap under bitmapNumber so later print data can refer to it by number instead of
	 * sending the image again.
	 */
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException, RemoteException;

	public void setLogo(int location, String data) throws JposException, RemoteException;

	/**
	 * control marks the start or end of a transaction on station; print calls in between are held
	 * and printed together when the transaction ends.
	 */
	public void transactionPrint(int station, int control) throws JposException, RemoteException;

	public void validateData(int station, String data) throws JposException, RemoteException;
	
    /**
     * An exported remote listener reaches the service as a stub, so events the service fires come
     * back to the client as RMI calls; pass the same object to the matching remove method to stop
     * them.
     */
    public void addDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;
    
    public void removeDirectIOListener(IDirectIOListenerEx listenerEx) throws RemoteException;
    
    public void addErrorListener(IErrorListenerEx listenerEx) throws RemoteException;
    
    public void removeErrorListener(IErrorListenerEx listenerEx) throws RemoteException;
    
    public void addOutputCompleteListener(IOutputCompleteListenerEx listenerEx) throws RemoteException;
    
    public void removeOutputCompleteListener(IOutputCompleteListenerEx listenerEx) throws RemoteException;
    
    public void addStatusUpdateListener(IStatusUpdateListenerEx listenerEx) throws RemoteException;
    
    public void removeStatusUpdateListener(IStatusUpdateListenerEx listenerEx) throws RemoteException;

}
