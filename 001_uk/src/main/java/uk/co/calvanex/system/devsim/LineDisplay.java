/*
 * Simulates a character line display as a window of ROWS text rows plus four descriptor indicators
 * below them. The shown text lives in the char grid text, with the cursor at curRow and curCol.
 * Every writing method first changes the grid and then copies the rows into the LineDisplayLabel
 * canvases, which repaint themselves. open must run first, because it creates the grid and labels
 * from ROWS and COLS. displayText writes at the cursor, wraps at the row end and scrolls up when
 * it runs past the bottom row.
 */
package uk.co.calvanex.system.devsim;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.SystemColor;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import jpos.JposException;
import jpos.services.EventCallbacks;

public class LineDisplay extends NullLineDisplay {
    private Frame frame = new Frame();
    /**
     * The size comes from the overridable size getters. A subclass changes it by also resetting
     * ROWS and COLS in its constructor, and this must happen before open sizes the grid.
     */
    protected int ROWS = getDeviceRows();
    protected int COLS = getDeviceColumns();
    private LineDisplayLabel[] label;
    private char[][] text;
    private int curRow;
    private int curCol;
    /**
     * setDescriptor uses indexes 0 to 3, one small indicator label for each.
     */
    private LineDisplayLabel[] descriptors = new LineDisplayLabel[4];

    public void open(String logicalName, EventCallbacks callbacks) {
        // A single column with one row per text line.
        Panel panel = new Panel(new GridLayout(0, 1));
        Font font = new Font("Monospaced", Font.PLAIN, 12);
        text = new char[ROWS][];
        label = new LineDisplayLabel[ROWS];
        for (int i = 0; i < ROWS; i++) {
            text[i] = new char[COLS];
            for (int j = 0; j < COLS; j++) {
                text[i][j] = ' ';
            }
            label[i] = new LineDisplayLabel(new String(text[i]));
            label[i].setFont(font);
            panel.add(label[i]);
        }
        frame.setTitle("LineDisplay " + logicalName);
        frame.setLayout(new BorderLayout());
        frame.add("Center", panel);

        // The descriptor row uses a smaller font than the text rows.
        font = new Font("Monospaced", Font.PLAIN, 10);
        panel = new Panel();
        for (int i = 0; i < descriptors.length; i++) {
            descriptors[i] = new LineDisplayLabel(" ");
            descriptors[i].setFont(font);
            panel.add(descriptors[i]);
        }
        frame.add("South", panel);
        frame.pack();
        setPosition(frame);
        frame.show();
    }

    public void close() {
        frame.dispose();
    }

    /**
     * Only stores the column; it first takes effect at the next displayText.
     */
    public void setCursorColumn(int column) {
        curCol = column;
    }

    public void setDescriptor(int index, int state)
        throws JposException {
        // The indicator shows a blank for off, X for on and B for blink; any other state throws
        // JPOS_E_ILLEGAL.
        switch (state) {
        case DISP_SD_OFF:
            descriptors[index].setText(" ");
            break;
        case DISP_SD_ON:
            descriptors[index].setText("X");
            break;
        case DISP_SD_BLINK:
            descriptors[index].setText("B");
            break;
        default:
            throw new JposException(JPOS_E_ILLEGAL);
        }
    }

    public int getDeviceDescriptors() {
        return descriptors.length;
    }

    public void setCursorRow(int row) {
        curRow = row;
    }

    public void clearText() {
        // Clearing also moves the cursor home to row 0, column 0.
        curCol = 0;
        curRow = 0;
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLS; j++) {
                text[i][j] = ' ';
            }
            label[i].setText(new String(text[i]));
        }
    }

    /**
     * Vertical scrolls move whole row arrays. Horizontal scrolls shift the characters inside each
     * row. The cursor is not moved, and an unknown direction changes nothing, though the labels
     * are still refreshed.
     */
    public void scrollText(int direction, int units) {
        switch (direction) {
        case DISP_ST_UP:
            // Row references move up. For example, with ROWS 2 and units 1, text[0] becomes the
            // old text[1], and slot 1 then gets a fresh blank array. Because of that fresh array,
            // no two slots end up sharing one row.
            System.arraycopy(text, units,
                             text, 0, ROWS - units);
            for (int i = 1; i <= units; i++) {
                text[ROWS - i] = new char[COLS];
                for (int j = 0; j < COLS; j++) {
                    text[ROWS - i][j] = ' ';
                }
            }
            break;
        case DISP_ST_DOWN:
            // The mirror image of scrolling up: rows move down, and the top units slots get fresh
            // blank arrays.
            System.arraycopy(text, 0,
                             text, units, ROWS - units);
            for (int i = 0; i < units; i++) {
                text[i] = new char[COLS];
                for (int j = 0; j < COLS; j++) {
                    text[i][j] = ' ';
                }
            }
            break;
        case DISP_ST_LEFT:
            for (int i = 0; i < ROWS; i++) {
                // Each row shifts left by units, and the rightmost units cells are blanked.
                System.arraycopy(text[i], units,
                                 text[i], 0, COLS - units);
                for (int j = 1; j <= units; j++) {
                    text[i][COLS - j] = ' ';
                }
            }
            break;
        case DISP_ST_RIGHT:
            for (int i = 0; i < ROWS; i++) {
                System.arraycopy(text[i], 0,
                                 text[i], units, COLS - units);
                for (int j = 0; j < units; j++) {
                    text[i][j] = ' ';
                }
            }
            break;
        }
        // Labels are refreshed only once, after the grid change is finished.
        for (int i = 0; i < ROWS; i++) {
            label[i].setText(new String(text[i]));
        }
    }

    public void displayText(String data, int attribute)
        throws JposException {
        Reader inp;
        try {
            // The encode and decode round trip limits the shown text to what the character set's
            // code page can hold. An unknown name falls back to the raw string.
            String encoding = encoding(characterSet);
            byte[] bytes = data.getBytes(encoding);
            inp = new InputStreamReader(new ByteArrayInputStream(bytes), encoding);
        } catch (UnsupportedEncodingException e) {
            inp = new StringReader(data);
        }
        // Reads one character at a time until the reader reports end of data. A read error becomes
        // JPOS_E_FAILURE.
        while (true) {
            int c;
            try {
                c = inp.read();
                if (c < 0) {
                    break;
                }
            } catch (IOException e) {
                throw new JposException(JPOS_E_FAILURE);
            }
            // LF (10) sets the column to COLS, which forces the wrap below without writing a
            // character. CR (13) goes back to column 0 and skips the rest of the pass.
            switch (c) {
            case 10:
                curCol = COLS;
                break;
            case 13:
                curCol = 0;
                continue;
            }
            // Wrap. For example, with COLS 20, after 20 characters curCol is 20, so the next
            // character goes to column 0 of the next row. On the last row, the row contents are
            // copied up one row and the bottom row is blanked instead.
            if (curCol >= COLS) {
                curCol = 0;
                if (curRow == (ROWS-1)) {
                    for (int i = 0; i < ROWS-1; i++) {
                        System.arraycopy(text[i + 1], 0, 
                                         text[i], 0, COLS);
                    }
                    for (int i = 0; i < COLS; i++) {
                        text[ROWS-1][i] = ' ';
                    }
                } else {
                    curRow += 1;
                }
            }
            // LF only moves the cursor; it is never stored in the grid.
            if (c != 10) {
                text[curRow][curCol++] = (char) c;
            }
        }
        for (int i = 0; i < ROWS; i++) {
            label[i].setText(new String(text[i]));
        }
    }

    /**
     * Sets the cursor and then writes, so the text goes to the given place; the cursor afterwards
     * is wherever displayText left it.
     */
    public void displayTextAt(int row, int column,
                              String data, int attribute)
        throws JposException {
        setCursorRow(row);
        setCursorColumn(column);
        displayText(data, attribute);
    }

    /**
     * A Canvas that draws one string inside a sunken border. The text rows and the descriptor
     * indicators both use it.
     */
    public class LineDisplayLabel extends Canvas {
        private String text;

        public LineDisplayLabel(String text) {
            setText(text);
        }

         public void setText(String text) {
             this.text = text;
             // Repaint is requested within 100 ms, so many quick setText calls can merge into one
             // paint.
             repaint(100);
         }

        public Dimension getPreferredSize() {
            Font f = getFont();
            FontMetrics fm = getFontMetrics(f);
            // Width is the text width plus 12, which is 6 px on each side. Height is the font
            // height plus 8.
            return new Dimension(fm.stringWidth(text) + 12, fm.getHeight() + 8);
        }

        public void paint(Graphics g) {
            BasicSimulator.fixForEuro(g);
            Dimension dim = getSize();
            FontMetrics fm = g.getFontMetrics();
            g.setColor(SystemColor.controlText);
            // The baseline sits 4 px below the top inset. The 6 px left offset matches the padding
            // in getPreferredSize.
            g.drawString(text, 6, fm.getAscent() + fm.getLeading() + 4);
            // Dark lines on the top and left and light lines on the bottom and right give the
            // sunken look.
            g.setColor(SystemColor.controlShadow);
            g.drawLine(0, 0, 0, dim.height - 2);
            g.drawLine(0, 0, dim.width - 2, 0);
            g.setColor(SystemColor.controlDkShadow);
            g.drawLine(1, 1, 1, dim.height - 3);
            g.drawLine(1, 1, dim.width - 3, 1);
            g.setColor(SystemColor.controlLtHighlight);
            g.drawLine(0, dim.height - 1, dim.width - 1, dim.height - 1);
            g.drawLine(dim.width - 1, 0, dim.width - 1, dim.height - 1);
            g.setColor(SystemColor.controlHighlight);
            g.drawLine(1, dim.height - 2, dim.width - 2, dim.height - 2);
            g.drawLine(dim.width - 2, 1, dim.width - 2, dim.height - 2);
        }
    }
}
