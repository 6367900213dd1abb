/*
 * Prints buffered pages through the standard java.awt.print PrinterJob, using a fixed A4 page at
 * 72 dpi. process stores the owning Printer and starts the job. The job then calls print back with
 * page indexes 0, 1, 2 and so on. Each call draws that page through the owner's doPrinting until
 * doPrinting reports that the page does not exist. pageSize reports the imageable height, 842 -
 * (36 + 36) = 770.
 */
package uk.co.calvanex.system.device;

import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.awt.print.PrinterException;
import java.awt.print.PrinterJob;

import uk.co.calvanex.system.error.DeviceException;

public class PrinterHelper
    extends Printer.BasicPrinterHelper
    implements Printable
{
    private Printer owner;
    private int pageSize;
    private PageFormat pageFormat;

    /**
     * Create with a fixed page format
     *
     */
    public PrinterHelper()
    {
        // A4 at 72dpi
        int width = 595;
        int height = 842;
        int leftMargin = 36;
        int rightMargin = 36;
        int topMargin = 36;
        int bottomMargin = 36;

        Paper paper = new Paper();
        paper.setSize(width, height);
        // The printable area starts 36 points in from the left and top, and is 595 - 72 = 523 wide
        // and 842 - 72 = 770 high.
        paper.setImageableArea(leftMargin, topMargin,
            width - (leftMargin + rightMargin),
            height - (topMargin + bottomMargin));
        pageFormat = new PageFormat();
        pageFormat.setPaper(paper);

        pageSize = (int)pageFormat.getImageableHeight();
    }

    /**
     * Process job
     *
     */
    public void process(Printer printer, int numPages)
        throws DeviceException
    {
        // Must be set before print() runs, because the Printable callback draws through owner.
        owner = printer;

        try
        {
            PrinterJob printJob = PrinterJob.getPrinterJob();
            printJob.setPrintable(this, pageFormat);
            printJob.print();
        }
        catch (PrinterException ex)
        {
            throw new DeviceException(printer.getName(), "Unknown", ex);
        }
    }

    /**
     * Dispose of helper
     *
     */
    public void dispose()
    {
    }

    /**
     * Return the height of the printable area
     *
     */
    public int pageSize()
    {
        return pageSize;
    }

// Printable implementation

    public int print(Graphics graphics, PageFormat pageFormat, int page)
    {
        Rectangle clip = graphics.getClipBounds();
        // Moves the origin to the top left of the clip, because doPrinting lays out jobs downward
        // from (0,0).
        graphics.translate(clip.x, clip.y);

        // A page index past the owner's page list returns NO_SUCH_PAGE, which ends the job.
        return owner.doPrinting(graphics, page) ? PAGE_EXISTS : NO_SUCH_PAGE;
    }
}
