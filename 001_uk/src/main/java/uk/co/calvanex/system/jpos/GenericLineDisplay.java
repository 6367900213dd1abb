/*
 * Line display service that drives a serial character display and mirrors its contents in a
 * rows-by-columns text cache. open sizes the cache from getDeviceRows and getDeviceColumns, so
 * subclasses change the geometry by overriding those, and then blanks the screen through
 * clearText. displayText walks the data one character at a time, handling carriage return, line
 * feed and wrapping, and scrolls up when output runs past the last row. It sends a cursor-move
 * sequence only when the next position differs from where the device cursor was left. scrollText
 * shifts the cache and redraws every row; setPortParams, testPortImpl and moveCursor are hooks
 * that subclasses override for their own port setup and control codes.
 */
package uk.co.calvanex.system.jpos;

import java.io.IOException;
import java.io.OutputStream;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.EventCallbacks;
import jpos.services.LineDisplayService14;

public class GenericLineDisplay
    extends SerialPortService
    implements LineDisplayService14, LineDisplayConst
{
    /**
     * Logical cursor where the next displayText starts; the setters take any value, so a row
     * outside 0..rows-1 or a negative column makes displayText throw
     * ArrayIndexOutOfBoundsException, while a column at or past columns simply wraps at the first
     * character.
     */
    private int cursorRow;

    private int cursorColumn;

    /**
     * When false, displayText still writes but leaves cursorRow and cursorColumn where they were.
     */
    private boolean cursorUpdate;

    /**
     * Where the device's own cursor was left by the last character written; -1 means unknown, so
     * the first write always sends a cursor move.
     */
    private int row = -1;

    private int column = -1;

    private int rows;

    private int columns;

    /**
     * Cache of what the display shows, one char array per row; scrollText rearranges these row
     * arrays and redraws from them.
     */
    private char[][] text;

    /**
     * Assigned in testPort; every write in displayText goes through it, so it must be set before
     * open calls clearText.
     */
    private OutputStream out;

    public int getCapBlink()
    {
        return 0;
    }

    public boolean getCapBrightness()
    {
        return false;
    }

    public int getCapCharacterSet()
    {
        return DISP_CCS_ASCII;
    }

    public boolean getCapDescriptors()
    {
        return false;
    }

    public boolean getCapHMarquee()
    {
        return false;
    }

    public boolean getCapICharWait()
    {
        return false;
    }

    public boolean getCapVMarquee()
    {
        return false;
    }

    public int getCharacterSet()
    {
        return DISP_CS_ASCII;
    }

    public void setCharacterSet(int characterSet)
    {
    }

    public String getCharacterSetList()
    {
        return "998";
    }

    public int getColumns()
    {
        return getDeviceColumns();
    }

    public int getCurrentWindow()
    {
        return 0;
    }

    public void setCurrentWindow(int currentWindow)
    {
    }

    public int getCursorColumn()
    {
        return cursorColumn;
    }

    public void setCursorColumn(int cursorColumn)
    {
        this.cursorColumn = cursorColumn;
    }

    public int getCursorRow()
    {
        return cursorRow;
    }

    public void setCursorRow(int cursorRow)
    {
        this.cursorRow = cursorRow;
    }

    public boolean getCursorUpdate()
    {
        return cursorUpdate;
    }

    public void setCursorUpdate(boolean cursorUpdate)
    {
        this.cursorUpdate = cursorUpdate;
    }

    public int getDeviceBrightness()
    {
        return 100;
    }

    public void setDeviceBrightness(int deviceBrightness)
    {
    }

    public int getDeviceColumns()
    {
        return 20;
    }

    public int getDeviceDescriptors()
    {
        return 0;
    }

    public int getDeviceRows()
    {
        return 2;
    }

    public int getDeviceWindows()
    {
        return 0;
    }

    public int getInterCharacterWait()
    {
        return 0;
    }

    public void setInterCharacterWait(int interCharacterWait)
    {
    }

    public int getMarqueeFormat()
    {
        return 0;
    }

    public void setMarqueeFormat(int marqueeFormat)
    {
    }

    public int getMarqueeRepeatWait()
    {
        return 0;
    }

    public void setMarqueeRepeatWait(int marqueeRepeatWait)
    {
    }

    public int getMarqueeType()
    {
        return 0;
    }

    public void setMarqueeType(int marqueeType)
    {
    }

    public int getMarqueeUnitWait()
    {
        return 0;
    }

    public void setMarqueeUnitWait(int marqueeUnitWait)
    {
    }

    public int getRows()
    {
        return getDeviceRows();
    }

    public void open(String logicalName, EventCallbacks cb)
        throws JposException
    {
        super.open(logicalName, cb);

        cursorUpdate = true;

        // Sized here from the getters, after super.open, so subclass overrides such as a different
        // row count take effect.
        rows = getDeviceRows();
        columns = getDeviceColumns();

        text = new char[rows][];
        for (int i = 0; i < rows; i++)
            text[i] = new char[columns];
        clearText();
    }

    public void clearDescriptors()
        throws JposException
    {
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void clearText()
        throws JposException
    {
        // Each space goes through displayTextAt, but because row and column track the device
        // cursor, a move is sent only at the start of each row: on a 2x20 display that is 2 moves
        // and 40 spaces.
        for (int i = 0; i < getDeviceRows(); i++)
        {
            for (int j = 0; j < getDeviceColumns(); j++)
                displayTextAt(i, j, " ", DISP_DT_NORMAL);
        }

        // Needed because the last displayTextAt left the cursor past the end of the bottom row.
        setCursorColumn(0);
        setCursorRow(0);
    }

    public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth, int windowHeight,
        int windowWidth)
        throws JposException
    {
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void destroyWindow()
        throws JposException
    {
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void displayText(String data, int attribute)
        throws JposException
    {
        try
        {
            // Works on local copies because the scroll below calls displayText recursively and
            // changes the cursor fields while it redraws.
            int curRow = cursorRow;
            int curCol = cursorColumn;

            for (int i = 0; i < data.length(); i++)
            {
                char c = data.charAt(i);

                switch (c)
                {
                case '\r':
                    curCol = 0;
                    break;
                // Line feed triggers the wrap logic below by pretending the row is full, and is
                // not itself written; "AB\nC" from row 0, column 0 puts C at row 1, column 0.
                case '\n':
                    curCol = columns;
                    // fall through
                default:
                    if (curCol >= columns)
                    {
                        curCol = 0;
                        // On the bottom row the row index stays put and the cache is scrolled up
                        // one line instead, so writing continues on the freshly blanked last line;
                        // scroll errors are ignored.
                        if (curRow == rows - 1)
                        {
                            try
                            {
                                scrollText(DISP_ST_UP, 1);
                            }
                            catch (JposException e)
                            {
                                /*ignore*/;
                            }
                        }
                        else
                        {
                            curRow++;
                        }
                    }
                    if (c != '\n')
                    {
                        text[curRow][curCol] = c;
                        if (row != curRow || column != curCol)
                        {
                            out.write(moveCursor(curRow, curCol));
                        }
                        out.write((int)c);
                        row = curRow;
                        // column records the position after this character, so the next character
                        // on the same row is written without a move.
                        curCol++;
                        column = curCol;
                    }
                    break;
                }
            }
            if (cursorUpdate)
            {
                cursorRow = curRow;
                cursorColumn = curCol;
            }
            out.flush();
        }
        catch (IOException e)
        {
            throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
        }
    }

    public void displayTextAt(int row, int column, String data, int attribute)
        throws JposException
    {
        // Sets the logical cursor and writes; with cursorUpdate true the cursor ends after the
        // text, otherwise it stays at row and column.
        setCursorRow(row);
        setCursorColumn(column);
        displayText(data, attribute);
    }

    public void refreshWindow(int window)
        throws JposException
    {
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    public void scrollText(int direction, int units)
        throws JposException
    {
        // Saved because the redraw below moves the cursor through every row; restoring it at the
        // end leaves the logical cursor unchanged by scrolling.
        int r = cursorRow;
        int c = cursorColumn;

        // Perform the scroll operation on the cached text
        switch (direction)
        {
        case DISP_ST_UP: // up
            // Moves row references, not characters, so the last units entries would still share
            // arrays with rows above; they are replaced with new blank arrays rather than cleared
            // in place. With 2 rows and units 1, text[0] takes the old row 1 and text[1] becomes
            // 20 spaces. units above rows gives a negative copy length, and arraycopy throws.
            System.arraycopy(text, units, text, 0, rows - units);
            for (int i = 1; i <= units; i++)
            {
                text[rows - i] = new char[columns];
                for (int j = 0; j < columns; j++)
                    text[rows - i][j] = ' ';
            }
            break;
        case DISP_ST_DOWN: // down
            System.arraycopy(text, 0, text, units, rows - units);
            for (int i = 0; i < units; i++)
            {
                text[i] = new char[columns];
                for (int j = 0; j < columns; j++)
                    text[i][j] = ' ';
            }
            break;
        case DISP_ST_LEFT: // left
            for (int i = 0; i < rows; i++)
            {
                // Left and right shifts work inside each row's own array; arraycopy copes with the
                // overlapping ranges, and the vacated positions are set to spaces.
                System.arraycopy(text[i], units, text[i], 0, columns - units);
                for (int j = 1; j <= units; j++)
                    text[i][columns - j] = ' ';
            }
            break;
        case DISP_ST_RIGHT: // right
            for (int i = 0; i < rows; i++)
            {
                System.arraycopy(text[i], 0, text[i], units, columns - units);
                for (int j = 0; j < units; j++)
                    text[i][j] = ' ';
            }
            break;
        default:
            throw new JposException(JposConst.JPOS_E_ILLEGAL);
        }

        // Refresh the display with the scrolled text
        for (int i = 0; i < rows; i++)
            displayTextAt(i, 0, new String(text[i]), DISP_DT_NORMAL);

        cursorRow = r;
        cursorColumn = c;
    }

    public void setDescriptor(int descriptor, int attribute)
        throws JposException
    {
        throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }

    protected boolean testPort(SerialPort port)
    {
        try
        {
            // Port settings and the output stream come first, then the subclass check; any comm or
            // IO failure reports the port as unusable.
            setPortParams(port);
            out = port.getOutputStream();
            return testPortImpl(port, out);
        }
        catch (UnsupportedCommOperationException e)
        {
            ;
        }
        catch (IOException e)
        {
            ;
        }
        return false;
    }

    protected String deviceName()
    {
        return "Generic.LineDisplay";
    }

    protected int deviceVersion()
    {
        return 1;
    }

    protected boolean isExclusive()
    {
        return true;
    }

    protected void setPortParams(SerialPort port)
        throws UnsupportedCommOperationException
    {
        // A port that cannot change flow control is still accepted; only the speed and framing
        // must succeed: 9600 baud, 8 data bits, 1 stop bit, parity 0 (SerialPort.PARITY_NONE).
        try
        {
            port.setFlowControlMode(0);
        }
        catch (UnsupportedCommOperationException e)
        {
            ;
        }
        port.setSerialPortParams(9600, 8, 1, 0);
    }

    protected boolean testPortImpl(SerialPort port, OutputStream out)
    {
        // Hook for a device-specific check over the configured port; the generic display accepts
        // any port.
        return true;
    }

    protected byte[] moveCursor(int row, int column)
    {
        // Builds the sequence that positions the device cursor, with row and column made one-based
        // and sent as raw byte values; for row 1, column 4 the variable bytes are 2 and 5.
        return new byte[] { 0x1b, 0x5b, (byte)(row + 1), 0x3b, (byte)(column + 1), 0x48 };
    }
}
