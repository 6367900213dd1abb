/*
 * Drives a two-row, twenty-column line display as a JavaPOS LineDisplay service by writing byte
 * commands to the printer port through SharedPort. Each output method wraps its payload between
 * ESC_SELECT and ESC_DESELECT and sends all three under the SharedPort lock. One object acts as
 * both factory and service instance. Most properties are fixed stubs, and the only state kept is
 * the cursor position.
 */
package uk.co.calvanex.system.toy;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService14;

/**
 * Because createInstance returns this, the loader always gets back this same object as the service
 * instance.
 */
public class EpsonLineDisplay implements LineDisplayService14, JposServiceInstanceFactory, JposServiceInstance
{
	/**
	 * Sent before every command sequence and paired with ESC_DESELECT after it, so each sequence
	 * on the shared port is bracketed.
	 */
	private static byte [] ESC_SELECT = {0x1b, '=', 0x02};
	private static byte [] ESC_DESELECT = {0x1b, '=', 0x01};
	private static byte [] ESC_CLEAR = {0x1b, '@'}; // home and clear

	/**
	 * Reported by getDeviceRows and getDeviceColumns; no method compares row or column arguments
	 * against these values.
	 */
	private static final int ROWS = 2;
	private static final int COLS = 20;

	/**
	 * Last cursor position requested, zero-based and starting at 0,0. setCursorRow and
	 * setCursorColumn each reuse the other coordinate from here when building the move;
	 * displayText and displayTextAt leave both fields unchanged.
	 */
	private int cursorRow;
	private int cursorColumn;

	/** JPOS Part **/
	public JposServiceInstance createInstance(String logicalName, JposEntry matchEntry)
	{ return this; }
	public void deleteInstance() { }

	/**
	 * Opening clears the display; the logical name and callbacks are ignored.
	 */
	public void open( String logicalName, EventCallbacks cb )
	{ clearText(); }

	public void close() { }

	/** Methods of common interface
	 */
	public void checkHealth( int level ) {}
	public void claim( int timeout) {}
	public void directIO(int command, int[] data, Object object) {}
	public void release() {}

	/** Properties of common interface
	 */
	public int getBinaryConversion() { return 0; }
	public void setBinaryConversion(int binaryConversion) {}
	public String getCheckHealthText() { return ""; }
	public boolean getClaimed() { return false; }
	public String getDeviceControlDescription() { return ""; }
	public int getDeviceControlVersion() { return 0; }
	public boolean getDataEventEnabled() { return false; }
	public void setDataEventEnabled(boolean dataEventEnabled) {}
	public String getPhysicalDeviceDescription() { return ""; }
	public boolean getDeviceEnabled() { return false; }
	public void setDeviceEnabled(boolean deviceEnabled) {}
	public String getPhysicalDeviceName() { return ""; }
	public boolean getFreezeEvents() { return false; }
	public void setFreezeEvents(boolean freezeEvents) {}
	public int getOutputID() { return 0; }
	public int getResultCode() { return 0; }
	public int getResultCodeExtended() { return 0; }
	public String getDeviceServiceDescription() { return ""; }
	/**
	 * In the JavaPOS major*1000000 + minor*1000 + build form this reads as 1.4.0, which matches
	 * LineDisplayService14.
	 */
	public int getDeviceServiceVersion() { return 1004000; }
	public int getState() { return 0; }

	/** Methods of line display interface
	 */
	public void setMarqueeUnitWait(int marqueeUnitWait) {}
	public int getMarqueeRepeatWait() { return 0; }
	/**
	 * Stores the column and sends a move with both coordinates made one-based. For example,
	 * cursorRow 1 and column 5 give final bytes 6 and 2. Moving to a new row and column takes two
	 * calls, and the first call moves using the old value of the other coordinate.
	 */
	public void setCursorColumn(int cursorColumn)
	{
		this.cursorColumn = cursorColumn;
		byte [] move = new byte[4];
		move[0] = 0x1f;
		move[1] = (byte) 0x24;
		move[2] = (byte)(cursorColumn + 1);
		move[3] = (byte)(cursorRow + 1);
		// Holding the lock across all three writes keeps the select, move and deselect bytes
		// together against other code that locks the same object.
		synchronized (SharedPort.lockObject()) {
			SharedPort.write(ESC_SELECT, SharedPort.PRINTER_PORT);
			SharedPort.write(move, SharedPort.PRINTER_PORT);
			SharedPort.write(ESC_DESELECT, SharedPort.PRINTER_PORT);
		}
	}
	public int getDeviceWindows() { return 0; }
	public void setMarqueeRepeatWait(int marqueeRepeatWait) {}
	public void setCursorUpdate(boolean cursorUpdate) {}
	public boolean getCapICharWait() { return false; }
	public void createWindow(int viewportRow, int viewportColumn,
				int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) {}
	public int getCursorColumn() { return 0; }
	public void setDescriptor(int descriptor, int attribute) {}
	public int getDeviceDescriptors() { return 0; }
	public void setDeviceBrightness(int deviceBrightness) {}
	public boolean getCursorUpdate() { return false; }
	public int getCursorRow() { return 0; }
	public void setCharacterSet(int characterSet) {}
	public boolean getCapBrightness() { return false; }
	public void setMarqueeType(int marqueeType) {}
	/**
	 * Mirrors setCursorColumn: the row is replaced and the stored column is kept. For example, row
	 * 0 with column 3 sends 4 then 1.
	 */
	public void setCursorRow(int cursorRow)
	{
		this.cursorRow = cursorRow;
		byte [] move = new byte[4];
		move[0] = 0x1f;
		move[1] = (byte) 0x24;
		move[2] = (byte)(cursorColumn + 1);
		move[3] = (byte)(cursorRow + 1);
		synchronized (SharedPort.lockObject()) {
			SharedPort.write(ESC_SELECT, SharedPort.PRINTER_PORT);
			SharedPort.write(move, SharedPort.PRINTER_PORT);
			SharedPort.write(ESC_DESELECT, SharedPort.PRINTER_PORT);
		}
	}
	public int getMarqueeType() { return 0; }
	public int getColumns() { return 0; }
	public int getCapCharacterSet() { return 0; }
	public int getMarqueeUnitWait() { return 0; }
	public boolean getCapDescriptors() { return false; }
	public int getDeviceColumns() { return COLS; }
	public int getDeviceBrightness() { return 0; }
	public boolean getCapHMarquee() { return false; }
	public boolean getCapVMarquee() { return false; }
	/**
	 * cursorRow and cursorColumn are not reset, so a later setCursorRow still uses the column
	 * stored before the clear.
	 */
	public void clearText()
	{
		synchronized (SharedPort.lockObject()) {
			SharedPort.write(ESC_SELECT, SharedPort.PRINTER_PORT);
			SharedPort.write(ESC_CLEAR, SharedPort.PRINTER_PORT);
			SharedPort.write(ESC_DESELECT, SharedPort.PRINTER_PORT);
		}
	}
	/**
	 * Scrolling is refused with JPOS_E_ILLEGAL, so callers get an exception rather than no effect.
	 */
	public void scrollText(int direction, int units) throws JposException
	{ throw new JposException(JposConst.JPOS_E_ILLEGAL); }
	public int getRows() { return 0; }
	/**
	 * Writes at the device's current cursor position, with no move command; the attribute is
	 * ignored.
	 */
	public void displayText(String data, int attribute)
	{
		synchronized (SharedPort.lockObject()) {
			SharedPort.write(ESC_SELECT, SharedPort.PRINTER_PORT);
			SharedPort.write(unicodeToNative(data), SharedPort.PRINTER_PORT);
			SharedPort.write(ESC_DESELECT, SharedPort.PRINTER_PORT);
		}
	}
	public int getCharacterSet() { return 0; }
	public int getInterCharacterWait() { return 0; }
	public void destroyWindow() {}
	/**
	 * The move and the text go out in one locked sequence, so no other writer can reposition the
	 * cursor between them. For example, row 1, column 0 becomes bytes 1 and 2.
	 */
	public void displayTextAt(int row, int column, String data, int attribute)
	{
		byte [] move = new byte[4];
		move[0] = 0x1f;
		move[1] = (byte) 0x24;
		move[2] = (byte)(column + 1);
		move[3] = (byte)(row + 1);
		synchronized (SharedPort.lockObject()) {
			SharedPort.write(ESC_SELECT, SharedPort.PRINTER_PORT);
			SharedPort.write(move, SharedPort.PRINTER_PORT);
			SharedPort.write(unicodeToNative(data), SharedPort.PRINTER_PORT);
			SharedPort.write(ESC_DESELECT, SharedPort.PRINTER_PORT);
		}
	}
	public void refreshWindow(int window) {}
	public String getCharacterSetList() { return ""; }
	public void clearDescriptors() {}
	public void setCurrentWindow(int currentWindow) {}
	public int getCapBlink() { return 0; }
	public int getCurrentWindow() { return 0; }
	public void setInterCharacterWait(int interCharacterWait) {}
	public int getDeviceRows() { return ROWS; }
	public void setMarqueeFormat(int marqueeFormat) {}
	public int getMarqueeFormat() { return 0; }
	public int getCapPowerReporting() { return 0; }
	public int getPowerNotify() { return 0; }
	public void setPowerNotify(int powerNotify) {}
	public int getPowerState() { return 0; }

    /**
     * Delegates to EpsonPOSPrinter so the display and the printer convert strings the same way; a
     * subclass can override it.
     */
    protected byte[] unicodeToNative(String string)
    { return EpsonPOSPrinter.unicodeToNativeImpl(string); }
}
