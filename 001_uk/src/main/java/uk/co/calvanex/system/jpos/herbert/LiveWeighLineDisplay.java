package uk.co.calvanex.system.jpos.herbert;

import jpos.JposException;
import jpos.LineDisplay;

/**
 * Live weigh LineDisplay. This implementation offers access to a Live weigh
 * extension of the regular LineDisplay service. This allows for graphics
 * capabilities.
 *
 */
public class LiveWeighLineDisplay extends LineDisplay
{
    /**
     * getCapGraphics property. Access the underlying service implementation.
     *
     * @return true if graphics supported.
     */
    public boolean getCapGraphics()
    {
        // If service12 is null or lacks the live weigh extension, instanceof is false. Graphics
        // are then reported as unsupported rather than raising an error, so support can be checked
        // without catching an exception.
        if (!(service12 instanceof LiveWeighLineDisplayService)) {
            return false;
        }
        return ((LiveWeighLineDisplayService) service12).getCapGraphics();
    }

    /**
     * Get the number of pixel rows available in the display.
     *
     * @return number of pixel rows.
     *
     * @throws JposException
     */
    public int getPixelRows() throws JposException
    {
        // Unlike getCapGraphics, the pixel and display methods throw JPOS_E_ILLEGAL when the
        // service lacks the extension. No open, claim or enable check is made here.
        if (!(service12 instanceof LiveWeighLineDisplayService)) {
            throw new JposException(JPOS_E_ILLEGAL);
        }
        return ((LiveWeighLineDisplayService) service12).getPixelRows();
    }

    /**
     * Get the number of pixel columns available in the display.
     *
     * @return number of pixel columns.
     *
     * @throws JposException
     */
    public int getPixelColumns() throws JposException
    {
        if (!(service12 instanceof LiveWeighLineDisplayService)) {
            throw new JposException(JPOS_E_ILLEGAL);
        }
        return ((LiveWeighLineDisplayService) service12).getPixelColumns();
    }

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
    public void displayGraphics(int row, int column, boolean[][] data) throws JposException
    {
        if (!(service12 instanceof LiveWeighLineDisplayService)) {
            throw new JposException(JPOS_E_ILLEGAL);
        }
        ((LiveWeighLineDisplayService) service12).displayGraphics(row, column, data);
    }

    /**
     * Display firmware version.
     *
     * @throws JposException
     */
    public void displayFirmwareVersion() throws JposException
    {
        if (!(service12 instanceof LiveWeighLineDisplayService)) {
            throw new JposException(JPOS_E_ILLEGAL);
        }
        ((LiveWeighLineDisplayService) service12).displayFirmwareVersion();
    }
}
