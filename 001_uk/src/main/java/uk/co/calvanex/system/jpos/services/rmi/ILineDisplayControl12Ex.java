/*
 * Remote version of the JavaPOS line display control, so that a client in another JVM can drive a
 * display through an RMI stub while a server-side implementation passes each call to the local
 * device. Each method keeps its JavaPOS name and arguments and adds RemoteException, so device
 * errors arrive as JposException and transport failures as RemoteException. Calls follow the
 * JavaPOS order: open a logical device, claim it, enable it, then write text, with release and
 * close undoing this. Only DirectIO listeners can be registered here.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * Java RMI requires every method of a Remote interface to declare RemoteException, so a method
 * added here without it makes exporting an implementation fail.
 */
public interface ILineDisplayControl12Ex extends Remote {
    public void open(String logicalDeviceName) throws JposException, RemoteException;

    public void close() throws JposException, RemoteException;

    public String getCheckHealthText() throws JposException, RemoteException;

    public boolean getClaimed() throws JposException, RemoteException;

    /**
     * This getter, getDeviceControlVersion and getState declare only RemoteException, so an
     * implementation cannot send a JposException back from them and has to report through the
     * return value.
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
     * The timeout is in milliseconds, as in JavaPOS, and the remote call keeps the client blocked
     * for as long as the service waits for the device.
     */
    public void claim(int timeout) throws JposException, RemoteException;

    public void checkHealth(int level) throws JposException, RemoteException;

    /**
     * RMI passes data and object by value, so what the service writes into them comes back in the
     * returned array, data first and object second. object must be serializable or remote, or
     * marshalling fails with a RemoteException.
     */
    public Object[] directIO(int command, int[] data, Object object) throws JposException, RemoteException;

    public void release() throws JposException, RemoteException;

    /**
     * The viewport arguments place and size the window on the physical display, while the window
     * size may be larger so that it can hold text for scrolling or marquees.
     */
    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) throws JposException, RemoteException;

    public int getCapBlink() throws JposException, RemoteException;

    public boolean getCapBrightness() throws JposException, RemoteException;

    public int getCapCharacterSet() throws JposException, RemoteException;

    public boolean getCapDescriptors() throws JposException, RemoteException;

    public boolean getCapHMarquee() throws JposException, RemoteException;

    public boolean getCapICharWait() throws JposException, RemoteException;

    public boolean getCapVMarquee() throws JposException, RemoteException;

    public int getCharacterSet() throws JposException, RemoteException;

    public void setCharacterSet(int characterSet) throws JposException, RemoteException;

    public String getCharacterSetList() throws JposException, RemoteException;

    public int getColumns() throws JposException, RemoteException;

    /**
     * Text, cursor and marquee operations act on the current window, and window 0 is the device
     * window that exists without createWindow.
     */
    public int getCurrentWindow() throws JposException, RemoteException;

    public void setCurrentWindow(int currentWindow) throws JposException, RemoteException;

    public int getCursorColumn() throws JposException, RemoteException;

    public void setCursorColumn(int cursorColumn) throws JposException, RemoteException;

    public int getCursorRow() throws JposException, RemoteException;

    public void setCursorRow(int cursorRow) throws JposException, RemoteException;

    public boolean getCursorUpdate() throws JposException, RemoteException;

    public void setCursorUpdate(boolean cursorUpdate) throws JposException, RemoteException;

    public int getDeviceBrightness() throws JposException, RemoteException;

    public void setDeviceBrightness(int deviceBrightness) throws JposException, RemoteException;

    public int getDeviceColumns() throws JposException, RemoteException;

    public int getDeviceDescriptors() throws JposException, RemoteException;

    public int getDeviceRows() throws JposException, RemoteException;

    public int getDeviceWindows() throws JposException, RemoteException;

    public int getInterCharacterWait() throws JposException, RemoteException;

    public void setInterCharacterWait(int interCharacterWait) throws JposException, RemoteException;

    public int getMarqueeFormat() throws JposException, RemoteException;

    public void setMarqueeFormat(int marqueeFormat) throws JposException, RemoteException;

    public int getMarqueeRepeatWait() throws JposException, RemoteException;

    public void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException, RemoteException;

    public int getMarqueeType() throws JposException, RemoteException;

    public void setMarqueeType(int marqueeType) throws JposException, RemoteException;

    public int getMarqueeUnitWait() throws JposException, RemoteException;

    public void setMarqueeUnitWait(int marqueeUnitWait) throws JposException, RemoteException;

    public int getRows() throws JposException, RemoteException;

    public void clearDescriptors() throws JposException, RemoteException;

    public void clearText() throws JposException, RemoteException;

    public void destroyWindow() throws JposException, RemoteException;

    /**
     * Text is written at the cursor of the current window, and attribute takes the LineDisplay
     * DISP_DT_ constants such as normal or blink.
     */
    public void displayText(String data, int attribute) throws JposException, RemoteException;

    public void displayTextAt(int row, int column, String data, int attribute) throws JposException, RemoteException;

    public void refreshWindow(int window) throws JposException, RemoteException;

    public void scrollText(int direction, int units) throws JposException, RemoteException;

    public void setDescriptor(int descriptor, int attribute) throws JposException, RemoteException;

    /**
     * An exported remote listener reaches the service as a stub, so its events call back into the
     * client, while a serializable one is copied and only the copy on the service side would hear
     * events.
     */
    public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;

    /**
     * Removal only matches the same exported listener, because RMI stubs compare equal by remote
     * object identity and a serialized copy never matches.
     */
    public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;
}
