/*
 * An output sink that is driven by instructions and jobs. It draws strings at x, y coordinates and
 * handles tabs, line ends, font, colour and underline changes, bitmaps, barcodes and an end-of-job
 * call. Every operation may throw PrinterException, and it inherits the escape-command method.
 */
package uk.co.calvanex.system.iface;

import java.awt.Color;
import java.awt.Font;

import uk.co.calvanex.system.error.PrinterException;

public interface IOutputDevice extends IOutputEscape {
    /**
     * Alignment codes DEFAULT, LEFT, CENTER and RIGHT are numbered 0 to 3.
     */
    public static final int DEFAULT = 0;
    public static final int LEFT = 1;
    public static final int CENTER = 2;
    public static final int RIGHT = 3;

    /**
     * The cookup flag travels with each string alongside its coordinates.
     */
    public void drawString(String s, int x, int y, boolean cookup)
	throws PrinterException;
    public void tab(int endOfSpace) throws PrinterException;
    public void endOfLine() throws PrinterException;
    public void setOutputFont(Font f) throws PrinterException;
    public void setOutputColor(Color c) throws PrinterException;
    public void setUnderlined(boolean state) throws PrinterException;
    public void bitmap(String filename, int scale, int leftAdjust,
		       int rightAdjust) throws PrinterException;
    /**
     * Takes the same arguments as bitmap plus a type string.
     */
    public void barcode(String filename, int scale, int leftAdjust,
			int rightAdjust, String type)
	throws PrinterException;
    public void endOfJob() throws PrinterException;
}
