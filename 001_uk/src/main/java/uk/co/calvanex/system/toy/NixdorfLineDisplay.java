/*
 * Drives a two-row, twenty-column display by sending ANSI-style escape sequences and converted
 * text through SharedPort's printer channel. The object is its own factory and service instance,
 * so everything created from it shares one pair of cursor fields. open clears the screen.
 * setCursorRow, setCursorColumn and displayTextAt store a position and send a cursor-move sequence
 * at once, and text written afterwards lands there. Most other JavaPOS properties return fixed
 * values or do nothing.
 */
package uk.co.calvanex.system.toy;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService14;

/***********************************************************************
 *
 * JavaPOS Line Display service for Nixdorf Terminal Display
 *
 ************************************************************************/

public class NixdorfLineDisplay implements LineDisplayService14, JposServiceInstanceFactory, JposServiceInstance {

    /**
     * getDeviceRows and getDeviceColumns report these sizes, but the cursor setters below never
     * clamp positions against them.
     */
    private static final int ROWS = 2;
    private static final int COLS = 20;                   

    /**
     * Zero-based positions as JavaPOS passes them in; moveCursor adds 1 to each when it builds the
     * escape sequence.
     */
    private int cursorRow;
    private int cursorColumn;

    public NixdorfLineDisplay() {

    }

    //------------------------------------------------------------------------------------
    //
    // This object is itself the service instance

    public JposServiceInstance createInstance(String logicalName, JposEntry matchEntry) {
        // Each call hands back this same object, so every instance made by the factory shares
        // cursorRow and cursorColumn.
        return this;
    }

    public void deleteInstance() {
    }

    public void open(String logicalName, EventCallbacks cb) {
        // The screen is erased on open, but cursorRow and cursorColumn keep whatever values they
        // already held.
        clearText();
    }

    public void close() {
    }

    public void checkHealth(int level) {
    }

    public void claim(int timeout) {
    }

    public void directIO(int command, int[] data, Object object) {
    }

    public void release() {
    }

    public int getBinaryConversion() {
        return 0;
    }

    public void setBinaryConversion(int binaryConversion) {
    }

    public String getCheckHealthText() {
        return "";
    }

    public boolean getClaimed() {
        return false;
    }

    public String getDeviceControlDescription() {
        return "";
    }

    public int getDeviceControlVersion() {
        // JavaPOS packs versions as major*1000000 + minor*1000 + build, so this reads as 1.4.0,
        // matching the LineDisplayService14 interface.
        return 1004000;
    }

    public boolean getDataEventEnabled() {
        return false;
    }

    public void setDataEventEnabled(boolean dataEventEnabled) {
    }

    public String getPhysicalDeviceDescription() {
        return "";
    }

    public boolean getDeviceEnabled() {
        return false;
    }

    public void setDeviceEnabled(boolean deviceEnabled) {
    }

    public String getPhysicalDeviceName() {
        return "";
    }

    public boolean getFreezeEvents() {
        return false;
    }

    public void setFreezeEvents(boolean freezeEvents) {
    }

    public int getOutputID() {
        return 0;
    }

    public int getResultCode() {
        return 0;
    }

    public int getResultCodeExtended() {
        return 0;
    }

    public String getDeviceServiceDescription() {
        return "";
    }

    public int getDeviceServiceVersion() {
        return 1004000;
    }

    public int getState() {
        return 0;
    }

    public void setMarqueeUnitWait(int marqueeUnitWait) {
    }

    public int getMarqueeRepeatWait() {
        return 0;
    }

    /**
     * The move is sent immediately. Setting the row and then the column therefore sends two
     * sequences, and the first one still uses the old column.
     */
    public void setCursorColumn(int column) {
        cursorColumn = column;
        moveCursor();
    }

    public int getDeviceWindows() {
        return 0;
    }

    public void setMarqueeRepeatWait(int marqueeRepeatWait) {
    }

    public void setCursorUpdate(boolean cursorUpdate) {
    }

    public boolean getCapICharWait() {
        return false;
    }

    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) {
    }

    public int getCursorColumn() {
        return 0;
    }

    public void setDescriptor(int descriptor, int attribute) {
    }

    public int getDeviceDescriptors() {
        return 0;
    }

    public void setDeviceBrightness(int brightness) {
    }

    public boolean getCursorUpdate() {
        return false;
    }

    public int getCursorRow() {
        return 0;
    }

    public void setCharacterSet(int characterSet) {
    }

    public boolean getCapBrightness() {
        return false;
    }

    public void setMarqueeType(int marqueeType) {
    }

    /**
     * Like setCursorColumn, this sends a move at once using the stored column.
     */
    public void setCursorRow(int row) {
        cursorRow = row;
        moveCursor();
    }

    public int getMarqueeType() {
        return 0;
    }

    public int getColumns() {
        return 0;
    }

    public int getCapCharacterSet() {
        return 0;
    }

    public int getMarqueeUnitWait() {
        return 0;
    }

    public boolean getCapDescriptors() {
        return false;
    }

    public int getDeviceColumns() {
        return COLS;
    }

    public int getDeviceBrightness() {
        return 0;
    }

    public boolean getCapHMarquee() {
        return false;
    }

    public boolean getCapVMarquee() {
        return false;
    }

    public void clearText() {
        // ANSI erase-display sequence. SharedPort.write takes the shared port lock, so it cannot
        // interleave with a printer job.
        SharedPort.write("\033[2J".getBytes(), SharedPort.PRINTER_PORT);	
    }

    public void scrollText(int direction, int units) throws JposException {
        // Scrolling is not supported; every call fails with JPOS_E_ILLEGAL whatever the direction
        // or units.
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public int getRows() {
        return 0;
    }

    public void displayText(String data, int attribute) {
        // attribute is ignored. Text goes out at the hardware cursor, and cursorColumn is not
        // advanced, so a later single setter call rebuilds the move from the stale column.
        SharedPort.write(unicodeToNative(data), SharedPort.PRINTER_PORT);	
    }

    public int getCharacterSet() {
        return 0;
    }

    public int getInterCharacterWait() {
        return 0;
    }

    public void destroyWindow() {
    }

    public void displayTextAt(int row, int column, String data, int attribute) {
        // Both fields are overwritten before the move, so the row and column go out in one
        // sequence rather than two.
        cursorRow = row;
        cursorColumn = column;
        moveCursor();
        displayText(data, attribute);
    }

    public void refreshWindow(int window) {
    }

    public String getCharacterSetList() {
        return "";
    }

    public void clearDescriptors() {
    }

    public void setCurrentWindow(int window) {
    }

    public int getCapBlink() {
        return 0;
    }

    public int getCurrentWindow() {
        return 0;
    }

    public void setInterCharacterWait(int interCharacterWait) {
    }

    public int getDeviceRows() {
        return ROWS;
    }

    public void setMarqueeFormat(int marqueeFormat) {
    }

    public int getMarqueeFormat() {
        return 0;
    }

    public int getCapPowerReporting() {
        return 0;
    }

    public int getPowerNotify() {
        return 0;
    }

    public void setPowerNotify(int powerNotify) {
    }

    public int getPowerState() {
        return 0;
    }

    protected byte[] unicodeToNative(String string) {
        // Uses EpsonPOSPrinter's static converter, so the display and the printers share one
        // character mapping.
        return EpsonPOSPrinter.unicodeToNativeImpl(string);
    }

    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Private methods
    //

    private void moveCursor() {
	// Example: row 1, column 4 becomes ESC "[2;5H", because the ANSI cursor-position sequence
	// counts from 1. Both coordinates are always sent together.
	String move = "\033[" + (cursorRow + 1) + ";" + (cursorColumn + 1) + "H";
	SharedPort.write(move.getBytes(), SharedPort.PRINTER_PORT);	
    }

}
