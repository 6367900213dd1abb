/*
 * Presents a graphics-capable line display as a standard line display service with two fewer rows,
 * keeping the bottom two rows for live weigh text and graphics. The first connect opens, claims
 * and enables the real device, flashes a checkerboard test pattern, and builds a text and
 * attribute buffer for the visible rows. Each later connect only adds to a count, and the last
 * matching disconnect closes the device again. While window 0 is current, cursor, text, clear and
 * scroll calls work on that buffer and send runs of text to the real device; with any other window
 * they pass straight through. The live weigh methods write below the buffered rows, and events
 * from the real device reach the callbacks stored by open until close clears them.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService15;

/**
 * This class manages the live weigh graphics line display. It is a permanant
 * feature of the line display, occupying the bottom two lines.
 *
 */
public class LineDisplayWrapper implements LineDisplayService15, LineDisplayConst, DirectIOListener, StatusUpdateListener, JposServiceInstance, JposConst
{
    /**
     * Configuration name that connect passes to the real display's open.
     */
    private String realLineDisplayName;
    /**
     * Set by open and cleared by close; the event listeners read it without holding the lock.
     */
    private EventCallbacks callbacks;
    private LiveWeighLineDisplay realLineDisplay;
    /**
     * Number of connect calls not yet matched by disconnect. The real device is set up when the
     * count leaves 0 and shut down when it returns to 0.
     */
    private int openCount;
    /**
     * Rows at the bottom of the real display that are left out of the row count reported to
     * clients. This is static but not final.
     */
    private static int RESERVED_ROWS = 2;
    /**
     * Index of the first reserved row, equal to the visible row count. For example, a 4-row
     * display gives deviceRows 2 and reservedRow 2, so the live weigh rows are 2 and 3.
     */
    private int reservedRow;
    /**
     * Open, claimed and enabled are kept only as the client's view; the real device's claim and
     * enable are set once in connect.
     */
    private boolean open;
    private boolean claimed;
    private boolean deviceEnabled;
    /**
     * Number of visible rows after the reserved rows are taken away, not the real device's row
     * count.
     */
    private int deviceRows;
    private int deviceColumns;
    /**
     * Contents of window 0, indexed [row][column], with attributes alongside. refreshWindow(0)
     * redraws the display from these arrays.
     */
    private char[][] deviceText;
    private int[][] deviceAttrib;
    /**
     * The cursor for window 0 is kept here because the real device's cursor update is switched
     * off.
     */
    private int cursorRow;
    private int cursorColumn;
    private boolean cursorUpdate;
    /**
     * 0 means the buffered main window; any other value is a window on the real device that calls
     * pass through to.
     */
    private int currentWindow;
    /**
     * Size of one character cell in pixels, found by integer division of the pixel size by the
     * character size.
     */
    private int pixelsPerRow;
    private int pixelsPerColumn;
    /**
     * Loaded from the font.properties resource in connect; an IOException there becomes a
     * JPOS_E_FAILURE.
     */
    private PixelFactory pixf;

    /**
     * Create a new instance.
     * 
     * @param realLineDisplayName configuration name of the actual line display
     * device.
     */
    public LineDisplayWrapper(String realLineDisplayName)
    {
        // Only the name is stored; nothing is opened until open calls connect.
        this.realLineDisplayName = realLineDisplayName;
    }

    /**
     * {@inheritDoc }
     */
    public int getDeviceServiceVersion()
    {
        // JavaPOS encodes versions as major*1000000 + minor*1000 + build, so this reports 1.5.1.
        return 1005001;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void open(String logicalName, EventCallbacks cb) throws JposException
    {
        // The callbacks are stored before connect, so events the real device raises while it is
        // being set up can already be forwarded.
        callbacks = cb;
        connect();
        open = true;
        claimed = false;
        deviceEnabled = false;
        // The cursor update defaults to on for the buffered window, so displayText moves the
        // stored cursor.
        cursorUpdate = true;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void close() throws JposException
    {
        // Clearing the callbacks first means events that arrive while disconnecting are dropped.
        callbacks = null;
        deviceEnabled = false;
        claimed = false;
        open = false;
        disconnect();
    }

    /**
     * Establish a connection to the actual line display device.
     * 
     * @throws JposException if an device error occurs.
     */
    public synchronized void connect() throws JposException
    {
        // Only the first connect builds the real device; when already connected, the method just
        // increases the count.
        if (openCount == 0) {
            realLineDisplay = new LiveWeighLineDisplay();
            currentWindow = 0;
            realLineDisplay.open(realLineDisplayName);
            try {
                // The listeners are attached after open succeeds, which is why the failure cleanup
                // below removes them.
                realLineDisplay.addDirectIOListener(this);
                realLineDisplay.addStatusUpdateListener(this);
                realLineDisplay.claim(1000);
                realLineDisplay.setDeviceEnabled(true);
                // Turning the real cursor update off is safe because every write to window 0 goes
                // through displayTextAt with an explicit position.
                realLineDisplay.setCursorUpdate(false);
                try {
                    pixf = new PixelFactory("font.properties");
                } catch (IOException e) {
                    throw new JposException(JPOS_E_FAILURE, e.toString(), e);
                }
                deviceRows = realLineDisplay.getRows();
                deviceColumns = realLineDisplay.getColumns();
                // The cell size is computed from the full character size before the reserved rows
                // are subtracted. For example, 64 pixel rows over 4 rows gives 16 pixels per row.
                pixelsPerRow = realLineDisplay.getPixelRows() / deviceRows;
                pixelsPerColumn = realLineDisplay.getPixelColumns() / deviceColumns;
                // From here on, deviceRows means visible rows only, so a display with two or fewer
                // rows is rejected.
                deviceRows -= RESERVED_ROWS;
                if (deviceRows <= 0) {
                    throw new JposException(JPOS_E_NOHARDWARE, "Line display does not have enough rows");
                }
                deviceText = new char[deviceRows][];
                for (int i = 0; i < deviceRows; i++) {
                    deviceText[i] = new char[deviceColumns];
                }
                deviceAttrib = new int[deviceRows][];
                for (int i = 0; i < deviceRows; i++) {
                    deviceAttrib[i] = new int[deviceColumns];
                }
                reservedRow = deviceRows;
                // testDisplay divides by pixelsPerRow and pixelsPerColumn, so it must run after
                // they are set.
                testDisplay();
                // With currentWindow 0, this fills the buffer with spaces, draws them and resets
                // the cursor to 0,0. It also replaces the zero characters the new arrays start
                // with.
                clearText();
            } catch (JposException | RuntimeException e) {
                // Any failure after the real open releases and closes the device. openCount is not
                // increased, so the next connect starts over from scratch.
                abandonRealDevice();
                throw e;
            }
        }
        // The count rises only after a successful setup, or when the device was already connected.
        openCount++;
    }

    /**
     * Disconnect if this is the last open reference.
     * 
     * @throws JposException 
     */
    public synchronized void disconnect() throws JposException
    {
        // Decrementing first means only the call that brings the count to zero tears down. That
        // call blanks the whole graphics area with an all-false matrix of full pixel size before
        // disabling, releasing and closing.
        if (--openCount == 0) {
            realLineDisplay.displayGraphics(0, 0, new boolean[realLineDisplay.getPixelRows()][realLineDisplay.getPixelColumns()]);
            realLineDisplay.setDeviceEnabled(false);
            realLineDisplay.release();
            realLineDisplay.removeDirectIOListener(this);
            realLineDisplay.removeStatusUpdateListener(this);
            realLineDisplay.close();
        }
    }

    /**
     * Determine whether the actual line display supports graphics.
     * 
     * @return true if graphics supported.
     */
    public synchronized boolean getCapGraphics() throws JposException
    {
        return realLineDisplay.getCapGraphics();
    }

    /**
     * Get the number of pixels in one character row.
     * 
     * @return pixels per row.
     */
    public synchronized int getPixelsPerRow()
    {
        return pixelsPerRow;
    }

    /**
     * Get the number of pixels in one character column.
     * 
     * @return pixels per column.
     */
    public synchronized int getPixelsPerColumn()
    {
        return pixelsPerColumn;
    }

    /**
     * Display graphics in the reserved live weigh area.
     * 
     * @param row pixel row offset within the reserved area.
     * @param column pixel column index.
     * @param pixels pixels to display.
     * 
     * @throws JposException if a device error occurs.
     */
    public synchronized void displayLiveGraphics(int row, int column, boolean[][] pixels) throws JposException
    {
        // Offsets the row by the reserved area's first pixel row. For example, reservedRow 2 with
        // 16 pixels per row and row 3 gives pixel row 35; the column is not offset.
        realLineDisplay.displayGraphics(reservedRow * pixelsPerRow + row, column, pixels);
    }

    /**
     * Display text in the reserved live weigh rows, bypassing any current
     * window.
     * 
     * @param row row offset within the reserved area.
     * @param column column index.
     * @param data text to display.
     * 
     * @throws JposException if a device error occurs.
     */
    public synchronized void displayLiveWeight(int row, int column, String data) throws JposException
    {
        // The real device is switched to window 0 for the write and then restored to the client's
        // window, so live output always lands in the full display's reserved rows. The buffer is
        // not touched, and refreshWindow(0) redraws only the visible rows, so the live text is
        // never overwritten from it.
        if (currentWindow != 0) {
            realLineDisplay.setCurrentWindow(0);
        }
        realLineDisplay.displayTextAt(reservedRow + row, column, data, DISP_DT_NORMAL);
        if (currentWindow != 0) {
            realLineDisplay.setCurrentWindow(currentWindow);
        }
    }

    /**
     * Display the firmware version of the actual line display.
     * 
     * @throws JposException if a device error occurs.
     */
    public synchronized void displayLiveHealthCheck() throws JposException
    {
        realLineDisplay.displayFirmwareVersion();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized String getCheckHealthText() throws JposException
    {
        return realLineDisplay.getCheckHealthText();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized boolean getClaimed()
    {
        return claimed;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized boolean getDeviceEnabled()
    {
        return deviceEnabled;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setDeviceEnabled(boolean deviceEnabled)
    {
        // Only the local flag changes; the real device stays enabled from connect until the last
        // disconnect.
        this.deviceEnabled = deviceEnabled;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized String getDeviceServiceDescription() throws JposException
    {
        return realLineDisplay.getDeviceServiceDescription();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized boolean getFreezeEvents() throws JposException
    {
        return realLineDisplay.getFreezeEvents();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setFreezeEvents(boolean freezeEvents) throws JposException
    {
        realLineDisplay.setFreezeEvents(freezeEvents);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized String getPhysicalDeviceDescription() throws JposException
    {
        return realLineDisplay.getPhysicalDeviceDescription();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized String getPhysicalDeviceName() throws JposException
    {
        return realLineDisplay.getPhysicalDeviceName();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getState() throws JposException
    {
        return realLineDisplay.getState();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void claim(int timeout)
    {
        // The real device stays claimed from connect, so this records only the client's view and
        // does not use the timeout.
        claimed = true;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void checkHealth(int level) throws JposException
    {
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void directIO(int command, int[] data, Object object) throws JposException
    {
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void release()
    {
        // The real device stays claimed until the last disconnect.
        claimed = false;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getCapBlink() throws JposException
    {
        return realLineDisplay.getCapBlink();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized boolean getCapBrightness() throws JposException
    {
        return realLineDisplay.getCapBrightness();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getCapCharacterSet() throws JposException
    {
        return realLineDisplay.getCapCharacterSet();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized boolean getCapDescriptors() throws JposException
    {
        return realLineDisplay.getCapDescriptors();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized boolean getCapHMarquee() throws JposException
    {
        return realLineDisplay.getCapHMarquee();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized boolean getCapICharWait() throws JposException
    {
        return realLineDisplay.getCapICharWait();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized boolean getCapVMarquee() throws JposException
    {
        return realLineDisplay.getCapVMarquee();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getCharacterSet() throws JposException
    {
        return realLineDisplay.getCharacterSet();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setCharacterSet(int characterSet) throws JposException
    {
        realLineDisplay.setCharacterSet(characterSet);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized String getCharacterSetList() throws JposException
    {
        return realLineDisplay.getCharacterSetList();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getColumns() throws JposException
    {
        // Window 0 reports the buffered width; any other window reports the real device's value.
        return currentWindow != 0 ? realLineDisplay.getColumns() : deviceColumns;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getCurrentWindow()
    {
        return currentWindow;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setCurrentWindow(int currentWindow) throws JposException
    {
        // The real device is updated first, so if it throws, the local window number stays
        // unchanged.
        realLineDisplay.setCurrentWindow(currentWindow);
        this.currentWindow = currentWindow;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getCursorColumn() throws JposException
    {
        return currentWindow != 0 ? realLineDisplay.getCursorColumn() : cursorColumn;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setCursorColumn(int cursorColumn) throws JposException
    {
        // For window 0, an out-of-range value leaves the cursor where it is. For example, with 20
        // columns, 20 is ignored and 19 is accepted.
        if (currentWindow != 0) {
            realLineDisplay.setCursorColumn(cursorColumn);
        } else if (cursorColumn >= 0 && cursorColumn < deviceColumns) {
            this.cursorColumn = cursorColumn;
        }
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getCursorRow() throws JposException
    {
        return currentWindow != 0 ? realLineDisplay.getCursorRow() : cursorRow;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setCursorRow(int cursorRow) throws JposException
    {
        // For window 0, rows in the reserved area count as out of range and are ignored.
        if (currentWindow != 0) {
            realLineDisplay.setCursorRow(cursorRow);
        } else if (cursorRow >= 0 && cursorRow < deviceRows) {
            this.cursorRow = cursorRow;
        }
    }

    /**
     * {@inheritDoc }
     */
    public synchronized boolean getCursorUpdate() throws JposException
    {
        return currentWindow != 0 ? realLineDisplay.getCursorUpdate() : cursorUpdate;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setCursorUpdate(boolean cursorUpdate) throws JposException
    {
        // For window 0, the setting only decides whether displayText stores the final cursor
        // position.
        if (currentWindow != 0) {
            realLineDisplay.setCursorUpdate(cursorUpdate);
        } else {
            this.cursorUpdate = cursorUpdate;
        }
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getDeviceBrightness() throws JposException
    {
        return realLineDisplay.getDeviceBrightness();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setDeviceBrightness(int deviceBrightness) throws JposException
    {
        realLineDisplay.setDeviceBrightness(deviceBrightness);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getDeviceColumns()
    {
        // The column count is the full device width, while getDeviceRows reports the reduced row
        // count.
        return deviceColumns;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getDeviceDescriptors() throws JposException
    {
        return realLineDisplay.getDeviceDescriptors();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getDeviceRows()
    {
        // The reserved rows are left out here, so clients cannot address them.
        return deviceRows;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getDeviceWindows() throws JposException
    {
        return realLineDisplay.getDeviceWindows();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getInterCharacterWait() throws JposException
    {
        return realLineDisplay.getInterCharacterWait();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setInterCharacterWait(int interCharacterWait) throws JposException
    {
        realLineDisplay.setInterCharacterWait(interCharacterWait);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getMarqueeFormat() throws JposException
    {
        return realLineDisplay.getMarqueeFormat();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setMarqueeFormat(int marqueeFormat) throws JposException
    {
        realLineDisplay.setMarqueeFormat(marqueeFormat);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getMarqueeRepeatWait() throws JposException
    {
        return realLineDisplay.getMarqueeRepeatWait();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setMarqueeRepeatWait(int marqueeRepeatWait) throws JposException
    {
        realLineDisplay.setMarqueeRepeatWait(marqueeRepeatWait);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getMarqueeType() throws JposException
    {
        return realLineDisplay.getMarqueeType();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setMarqueeType(int marqueeType) throws JposException
    {
        realLineDisplay.setMarqueeType(marqueeType);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getMarqueeUnitWait() throws JposException
    {
        return realLineDisplay.getMarqueeUnitWait();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setMarqueeUnitWait(int marqueeUnitWait) throws JposException
    {
        realLineDisplay.setMarqueeUnitWait(marqueeUnitWait);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getRows() throws JposException
    {
        return currentWindow != 0 ? realLineDisplay.getRows() : deviceRows;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void clearDescriptors() throws JposException
    {
        realLineDisplay.clearDescriptors();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void clearText() throws JposException
    {
        // For window 0, each visible row is overwritten with a line of deviceColumns spaces
        // through displayTextAt, which updates both the buffer and the device, and then the cursor
        // returns to 0,0. The reserved rows are not cleared.
        if (currentWindow != 0) {
            realLineDisplay.clearText();
        } else {
            String blanks = "";
            for (int i = 0; i < deviceColumns; i++) {
                blanks += " ";
            }
            for (int i = 0; i < deviceRows; i++) {
                displayTextAt(i, 0, blanks, DISP_DT_NORMAL);
            }
            setCursorRow(0);
            setCursorColumn(0);
        }
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight, int windowWidth) throws JposException
    {
        // Only the bottom edge of the viewport is checked against the reserved area. For example,
        // with reservedRow 2, viewportRow 1 and height 2 give 3, which is rejected.
        if (viewportRow + viewportHeight > reservedRow) {
            throw new JposException(JPOS_E_ILLEGAL);
        }
        realLineDisplay.createWindow(viewportRow, viewportColumn, viewportHeight, viewportWidth, windowHeight, windowWidth);
        // The new window's number is read back from the real device, which assigns it.
        currentWindow = realLineDisplay.getCurrentWindow();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void destroyWindow() throws JposException
    {
        realLineDisplay.destroyWindow();
        // Returning to window 0 does not redraw the buffer; refreshWindow(0) does that.
        currentWindow = 0;
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void displayText(String data, int attribute) throws JposException
    {
        if (currentWindow != 0) {
            realLineDisplay.displayText(data, attribute);
        } else {
            // The loop works on copies, so the stored cursor changes only at the end and only when
            // cursorUpdate is on.
            int curRow = cursorRow;
            int curCol = cursorColumn;
            // Tracks the current run: characters on one row, in contiguous columns, with one
            // attribute. Each run costs one displayTextAt call. lastRow -1 means no run is
            // pending.
            int lastRow = -1;
            int lastCol = -1;
            String lastText = null;
            int lastAttrib = -1;
            for (int i = 0; i < data.length(); i++) {
                char c = data.charAt(i);
                switch (c) {
                    // A newline writes no character. It forces the column past the edge and falls
                    // through into default, where the wrap moves to the next row. For example,
                    // with 20 columns, a cursor at (0,5) followed by "\n" ends at (1,0).
                    case '\n':
                        curCol = deviceColumns;
                    default:
                        // The wrap happens before a character is written, so filling the last
                        // column leaves curCol equal to deviceColumns until another character
                        // arrives. On the last row, scrollText shifts the buffer up and redraws
                        // everything, including the pending run, which is why that run is dropped
                        // and curRow stays on the last row.
                        if (curCol >= deviceColumns) {
                            curCol = 0;
                            if (curRow == deviceRows - 1) {
                                scrollText(DISP_ST_UP, 1);
                                lastRow = -1;
                            } else {
                                ++curRow;
                            }
                        }
                        if (c != '\n') {
                            deviceText[curRow][curCol] = c;
                            deviceAttrib[curRow][curCol] = attribute;
                            // A new run starts when the row changes, the column is not contiguous,
                            // or the attribute differs. While lastText is null, lastRow is -1 and
                            // curRow is never negative, so the first test settles the case before
                            // lastText.length() runs.
                            if (curRow != lastRow || curCol != lastCol + lastText.length() || attribute != lastAttrib) {
                                if (lastRow >= 0) {
                                    realLineDisplay.displayTextAt(lastRow, lastCol, lastText, lastAttrib);
                                }
                                lastRow = curRow;
                                lastCol = curCol;
                                lastText = "";
                                lastAttrib = attribute;
                            }
                            lastText += c;
                            ++curCol;
                        }
                        break;
                    // A carriage return goes back to column 0 of the same row and writes nothing.
                    case '\r':
                        curCol = 0;
                        break;
                }
            }
            // Sends the last pending run, because runs are otherwise only sent when the next one
            // starts.
            if (lastRow >= 0) {
                realLineDisplay.displayTextAt(lastRow, lastCol, lastText, lastAttrib);
            }
            // When cursorUpdate is off, the stored cursor keeps its position from before the call.
            if (cursorUpdate) {
                cursorRow = curRow;
                cursorColumn = curCol;
            }
        }
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void displayTextAt(int row, int column, String data, int attribute) throws JposException
    {
        // For window 0, the text is placed by moving the stored cursor and then going through
        // displayText, so wrapping, scrolling and buffering all apply.
        if (currentWindow != 0) {
            realLineDisplay.displayTextAt(row, column, data, attribute);
        } else {
            setCursorRow(row);
            setCursorColumn(column);
            displayText(data, attribute);
        }
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void refreshWindow(int window) throws JposException
    {
        // Other windows are refreshed by the device; window 0 is redrawn from the buffer.
        if (window != 0) {
            realLineDisplay.refreshWindow(window);
        } else {
            // Refreshing window 0 also makes it the current window, on the device and locally.
            setCurrentWindow(0);
            for (int row = 0; row < deviceRows; row++) {
                for (int start = 0; start < deviceColumns;) {
                    int end;
                    // Finds where the run of equal attributes ends. For example, attributes
                    // [0,0,1,1,1] give one call for columns 0-1 and another for 2-4, and each row
                    // needs at least one call.
                    for (end = start; end < deviceColumns && deviceAttrib[row][end] == deviceAttrib[row][start]; end++);
                    realLineDisplay.displayTextAt(row, start, new String(deviceText[row], start, end - start), deviceAttrib[row][start]);
                    start = end;
                }
            }
        }
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void scrollText(int direction, int units) throws JposException
    {
        // For window 0, the buffer is shifted one position per unit and then the whole window is
        // redrawn.
        if (currentWindow != 0) {
            realLineDisplay.scrollText(direction, units);
        } else {
            switch (direction) {
                case DISP_ST_UP:
                    // Moving row references up leaves the last two slots sharing one array, so the
                    // bottom row needs a fresh blank array.
                    for (int count = 0; count < units; count++) {
                        System.arraycopy(deviceText, 1, deviceText, 0, deviceRows - 1);
                        System.arraycopy(deviceAttrib, 1, deviceAttrib, 0, deviceRows - 1);
                        deviceText[deviceRows - 1] = new char[deviceColumns];
                        deviceAttrib[deviceRows - 1] = new int[deviceColumns];
                        for (int i = 0; i < deviceColumns; i++) {
                            deviceText[deviceRows - 1][i] = ' ';
                            deviceAttrib[deviceRows - 1][i] = DISP_DT_NORMAL;
                        }
                    }
                    break;
                case DISP_ST_DOWN:
                    // Same as for up, except the shared array ends up in the top two slots.
                    for (int count = 0; count < units; count++) {
                        System.arraycopy(deviceText, 0, deviceText, 1, deviceRows - 1);
                        System.arraycopy(deviceAttrib, 0, deviceAttrib, 1, deviceRows - 1);
                        deviceText[0] = new char[deviceColumns];
                        deviceAttrib[0] = new int[deviceColumns];
                        for (int i = 0; i < deviceColumns; i++) {
                            deviceText[0][i] = ' ';
                            deviceAttrib[0][i] = DISP_DT_NORMAL;
                        }
                    }
                    break;
                case DISP_ST_LEFT:
                    // Left and right shift characters within each row, so the row arrays can be
                    // reused.
                    for (int count = 0; count < units; count++) {
                        for (int i = 0; i < deviceRows; i++) {
                            System.arraycopy(deviceText[i], 1, deviceText[i], 0, deviceColumns - 1);
                            System.arraycopy(deviceAttrib[i], 1, deviceAttrib[i], 0, deviceColumns - 1);
                            deviceText[i][deviceColumns - 1] = ' ';
                            deviceAttrib[i][deviceColumns - 1] = DISP_DT_NORMAL;
                        }
                    }
                    break;
                case DISP_ST_RIGHT:
                    for (int count = 0; count < units; count++) {
                        for (int i = 0; i < deviceRows; i++) {
                            System.arraycopy(deviceText[i], 0, deviceText[i], 1, deviceColumns - 1);
                            System.arraycopy(deviceAttrib[i], 0, deviceAttrib[i], 1, deviceColumns - 1);
                            deviceText[i][0] = ' ';
                            deviceAttrib[i][0] = DISP_DT_NORMAL;
                        }
                    }
                    break;
                default:
                    // An unknown direction throws before any redraw, leaving the buffer unchanged.
                    throw new JposException(JPOS_E_ILLEGAL);
            }
            // The redraw costs one device call for each attribute run in each visible row.
            refreshWindow(0);
        }
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setDescriptor(int descriptor, int attribute) throws JposException
    {
        realLineDisplay.setDescriptor(descriptor, attribute);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getCapPowerReporting() throws JposException
    {
        return realLineDisplay.getCapPowerReporting();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getPowerNotify() throws JposException
    {
        return realLineDisplay.getPowerNotify();
    }

    /**
     * {@inheritDoc }
     */
    public synchronized void setPowerNotify(int powerNotify) throws JposException
    {
        realLineDisplay.setPowerNotify(powerNotify);
    }

    /**
     * {@inheritDoc }
     */
    public synchronized int getPowerState() throws JposException
    {
        return realLineDisplay.getPowerState();
    }

    /**
     * Forward directIO events from the actual line display.
     * 
     * @param e 
     */
    public void directIOOccurred(DirectIOEvent e)
    {
        // This listener is not synchronized, so the callbacks are read once into a local; a close
        // that clears the field in between cannot cause a null call.
        EventCallbacks cb = callbacks;
        if (cb != null) {
            cb.fireDirectIOEvent(e);
        }
    }

    /**
     * Forward status update events from the actual line display.
     * 
     * @param e 
     */
    public void statusUpdateOccurred(StatusUpdateEvent e)
    {
        // Uses the same local copy as directIOOccurred, for the same reason.
        EventCallbacks cb = callbacks;
        if (cb != null) {
            cb.fireStatusUpdateEvent(e);
        }
    }

    /**
     * {@inheritDoc }
     */
    public void deleteInstance()
    {
    }

    /**
     * Let go of a real display whose setup could not be completed.
     */
    private void abandonRealDevice()
    {
        // Each group has its own try, so a failure to disable or release does not stop the
        // listener removal and close. Errors are swallowed so that connect can rethrow its
        // original exception.
        try {
            realLineDisplay.setDeviceEnabled(false);
            realLineDisplay.release();
        } catch (JposException e) {
        }
        try {
            realLineDisplay.removeDirectIOListener(this);
            realLineDisplay.removeStatusUpdateListener(this);
            realLineDisplay.close();
        } catch (JposException e) {
        }
    }

    /**
     * Throws the JavaPOS error for the first condition that fails, checked in the order closed,
     * not claimed, disabled.
     */
    private void checkOpenClaimedEnabled() throws JposException
    {
        if (!open) {
            throw new JposException(JPOS_E_CLOSED);
        }
        if (!claimed) {
            throw new JposException(JPOS_E_NOTCLAIMED);
        }
        if (!deviceEnabled) {
            throw new JposException(JPOS_E_DISABLED);
        }
    }

    /**
     * Test line display.
     * 
     * @throws JposException if an error occurs.
     */
    public void testDisplay() throws JposException
    {
        // Shows two frames of a checkerboard whose squares are one character cell in size,
        // inverted between frames with a 100 ms pause, and then blanks the whole display.
        int pixelRows = realLineDisplay.getPixelRows();
        int pixelColumns = realLineDisplay.getPixelColumns();
        boolean[][] pixels = new boolean[pixelRows][pixelColumns];
        for (int count = 0; count < 2; count++) {
            for (int r = 0; r < pixelRows; r++) {
                for (int c = 0; c < pixelColumns; c++) {
                    // Because == binds tighter than ^, this XORs three parities: cell row, cell
                    // column and frame. For example, with 16 pixels per row, pixel (17,0) is off
                    // in frame 0 and on in frame 1.
                    pixels[r][c] = (r / pixelsPerRow) % 2 == 0 ^ (c / pixelsPerColumn) % 2 == 0 ^ count % 2 == 0;
                }
            }
            realLineDisplay.displayGraphics(0, 0, pixels);
            try {
                // An interrupt only cuts the pause short.
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
        }
        // The graphics area is left all off before connect goes on to draw blank text.
        for (int r = 0; r < pixelRows; r++) {
            for (int c = 0; c < pixelColumns; c++) {
                pixels[r][c] = false;
            }
        }
        realLineDisplay.displayGraphics(0, 0, pixels);
    }
}
