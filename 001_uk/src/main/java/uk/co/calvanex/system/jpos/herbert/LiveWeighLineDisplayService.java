package uk.co.calvanex.system.jpos.herbert;

import jpos.JposException;
import jpos.services.LineDisplayService15;

/**
 * This interface extends the standard LineDisplay service to provide graphics
 * support.
 *
 */
public interface LiveWeighLineDisplayService extends LineDisplayService15
{
    /**
     * Determine whether graphics are supported by the display.
     *
     * @return true if graphics supported.
     */
    public boolean getCapGraphics();

    /**
     * Get the number of pixel rows available in the display.
     * 
     * @return number of pixel rows.
     * 
     * @throws JposException 
     */
    public int getPixelRows() throws JposException;

    /**
     * Get the number of pixel columns available in the display.
     * 
     * @return number of pixel columns.
     * 
     * @throws JposException 
     */
    public int getPixelColumns() throws JposException;

    /**
     * Display graphics data in the display. Supply a matrix of boolean to be
     * displayed in the display.
     * 
     * @param row pixel row index, starting from zero at the top.
     * @param column pixel column index, starting from zero at the left.
     * @param data pixels to display.
     * 
     * @throws JposException 
     */
    public void displayGraphics(int row, int column, boolean[][] data) throws JposException;

    /**
     * Display firmware version.
     * 
     * @throws JposException 
     */
    public void displayFirmwareVersion() throws JposException;
}
