package uk.co.calvanex.system.device;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.PrintJob;
import java.awt.Rectangle;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.event.PrinterBufferEvent;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface.IPrintListener;
import uk.co.calvanex.system.iface.IPrintSize;
import uk.co.calvanex.system.iface2.IPrintingManager;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

/**
 * Printer device. Encodes rows of output (the normal result from report
 * generation) into the correct format, buffers output on request, and prints
 * output in background
 *
 */
public class Printer extends BasicApplet implements IPrintSize, IPrintListener,
    Runnable
{
    private String printerName = null;
    private boolean buffered = true;
    private boolean dummy = false;
    private String langID = "";
    private boolean automaticPrinting = true;

    private ILangInfo langInfo;

    private Fifo printFifo = new Fifo();
    private Fifo bufferFifo = new Fifo();
    private boolean buffering;
    private Vector printVector;

    private boolean disposable;
    private BasicPrinterHelper helper;

    private CutCheckDevice check = new CutCheckDevice();

    private volatile Thread worker;

    Frame frame;

    /**
     * Return printer queue name. This must be the name of an initialized queue
     *
     */
    public String getPrinterName()
    {
        return printerName;
    }

    /**
     * Set printer queue name. This must be the name of an initialized queue
     *
     */
    public void setPrinterName(String value)
    {
        printerName = value;
        if (helper instanceof NativePrinter)
        {
            helper.dispose();
            helper = new NativePrinter(printerName);
        }
    }

    /**
     * Return true if this device buffers output
     *
     */
    public boolean getBuffered()
    {
        return buffered;
    }

    /**
     * Set buffering on or off
     *
     */
    public void setBuffered(boolean value)
    {
        buffered = value;
    }

    /**
     * Return the language to be used for this printer
     *
     */
    public String getLangID()
    {
        return langID;
    }

    /**
     * Set the language to be used for this printer
     *
     */
    public void setLangID(String langID)
    {
        this.langID = langID;
    }

    /**
     * Return true if this printer operates automatically
     *
     */
    public boolean getAutomaticPrinting()
    {
        return automaticPrinting;
    }

    /**
     * Set if this printer operates automatically
     *
     */
    public void setAutomaticPrinting(boolean value)
    {
        automaticPrinting = value;
    }

    /**
     * Return true if this printer is a dummy
     *
     */
    public boolean getDummy()
    {
        return dummy;
    }

    /**
     * Set if this printer is a dummy
     *
     */
    public void setDummy(boolean value)
    {
        dummy = value;
    }

    /**
     * Start applet. Starts any worker threads
     *
     */
    public void start()
    {
        super.start();
        langInfo = configInfo.getLangInfo(langID);
        configInfo.addPrintListener(this);
        if (frame == null)
        {
            try
            {
                frame = new Frame();
                frame.pack();
                disposable = true;
            }
            catch (Exception ex)
            {
                Component comp = this;
                while ((comp != null) && (! (comp instanceof Frame)))
                {
                    comp = comp.getParent();
                }
                frame = (Frame)comp;
            }
            frame.setFont(initialFont);

            if (dummy)
            {
                helper = new DummyHelper();
            }
            else
            {
                try
                {
                    helper = new NativePrinter(printerName);
                }
                catch (UnsatisfiedLinkError ex)
                {
                    try
                    {
                        helper = (BasicPrinterHelper)
                            Class.forName("uk.co.calvanex.system.device." +
                            "PrinterHelper").newInstance();
                    }
                    catch (Throwable t)
                    {
                        helper = new Helper(frame, getName());
                    }
                }
            }

            Thread thread = worker = new DebugThread(this, getName());
            thread.setDaemon(true);
            thread.start();
        }
    }

    /**
     * Stop applet. Removes the print listener
     *
     */
    public void stop()
    {
        super.stop();
        configInfo.removePrintListener(this);
    }

    /**
     * Destroy applet. Stops the worker thread and disposes of the helper and
     * frame
     *
     */
    public void destroy()
    {
        super.destroy();
        Thread thread = worker;
        worker = null;
        if (thread != null)
        {
            thread.interrupt();
        }
        helper.dispose();
        if (disposable)
        {
            frame.dispose();
        }
        configInfo.removePrintListener(this);
    }

// language manager event callbacks

    /**
     * Called when a new language becomes current
     *
     */
    public void langNotification(LanguageEvent event)
    {
        langInfo = configInfo.getLangInfo(langID);
    }

// printer event callbacks

    /**
     * Called when something to output. Must decide whether the event is
     * intended for this printer, and then interpret the output using the
     * language linked to this printer
     *
     */
    public synchronized void printNotification(PrinterEvent event)
    {
        if (event.useDevice(getName()))
        {
            String alias = event.getAlias();
            IOutputJob job = FormatController.getOutputJob((alias == null) ?
                getName() : alias, event, langInfo);
            if (job != null)
            {
                if (buffering)
                {
                    bufferFifo.push(job);
                }
                else
                {
                    printFifo.push(job);
                    notify();
                }
            }
        }
    }

    /**
     * Called when something to manipulate buffer. Can start or stop buffering,
     * or output buffer contents automatically
     *
     */
    public synchronized void printBufferNotification(PrinterBufferEvent event)
    {
        switch (event.getID())
        {
            // start buffering
            case IPrintingManager.START:
                buffering = buffered;
                break;

            // release buffer contents for printing
            case IPrintingManager.END:
                buffering = false;
                try
                {
                    while (true)
                    {
                        printFifo.push(bufferFifo.pop());
                    }
                }
                catch (EmptyFifoException ex)
                {
                }
                notify();
                break;

            // discard buffer contents
            case IPrintingManager.DISCARD:
                buffering = false;
                bufferFifo.removeAllElements();
                break;
        }
    }

    /**
     * Not used
     *
     */
    public void restoreNotification(PrinterEvent event)
    {
    }

    /**
     * Called to find out the size of a job in total measuring units before it
     * is actually printed
     *
     */
    public int printJobSize(String alias, IData data)
    {
        PrinterEvent event = new PrinterEvent(this, alias, data, false, null);
        IOutputJob job = FormatController.getOutputJob(getName(), event,
            langInfo);
        return (job == null) ? 0 : helper.printJobSize(job, frame);
    }

    /**
     * Return the height of the printable area in user units
     *
     */
    public int pageSize()
    {
        return helper.pageSize();
    }

// Runnable implementation

    /**
     * Worker thread. Encodes current output job using the driver, taking care of
     * cutting the output when required and kicking printing off
     *
     */
    public void run()
    {
        while (worker == Thread.currentThread())
        {
            try
            {
                Vector pageVector = null;
                printVector = new Vector();
                while (true)
                {
                    IOutputJob job;
                    synchronized (this)
                    {
                        if (printFifo.empty())
                        {
                            wait();
                            continue;
                        }
                        job = (IOutputJob)printFifo.pop();
                    }
                    check.nonEmpty = check.cut = check.page = false;
                    job.execute(check);
                    if (check.nonEmpty)
                    {
                        if (pageVector == null)
                        {
                            pageVector = new Vector();
                        }
                        pageVector.addElement(job);
                    }
                    if (check.cut)
                    {
                        if (pageVector != null)
                        {
                            printVector.addElement(pageVector);
                        }
                        helper.process(this, printVector.size());
                        break;
                    }
                    else if (check.page)
                    {
                        if (pageVector != null)
                        {
                            printVector.addElement(pageVector);
                        }
                        pageVector = null;
                    }
                }
            }
            catch (DeviceException ex)
            {
                InputQueue.queueError(ex, false);
            }
            catch (ThreadDeath ex)
            {
                throw ex;
            }
            catch (Throwable t)
            {
                debug(DEBUG_EXCEPTION, t.toString());
            }
        }
    }

    boolean doPrinting(Graphics graphics, int page)
    {
        if (page >= printVector.size())
        {
            return false;
        }
        Vector pageVector = (Vector)printVector.elementAt(page);
        Point point = new Point();
        for (int cx = 0; cx < pageVector.size(); cx++)
        {
            IOutputJob job = (IOutputJob)pageVector.elementAt(cx);
            Dimension size = job.getPreferredSize(frame);
            job.paint(graphics, frame, new Rectangle(point, size));
            point.y += size.height;
        }
        return true;
    }

    boolean doPrinting(IOutputDevice device, int page)
        throws PrinterException
    {
        if (page >= printVector.size())
        {
            return false;
        }
        Vector pageVector = (Vector)printVector.elementAt(page);
        for (int cx = 0; cx < pageVector.size(); cx++)
        {
            IOutputJob job = (IOutputJob)pageVector.elementAt(cx);
            job.execute(device);
        }
        return true;
    }

// helpers

    /**
     * Printer helper.
     *
     */
    public static abstract class BasicPrinterHelper
    {
        /**
         * Process job
         *
         */
        public abstract void process(Printer printer, int numPages)
            throws DeviceException;

        /**
         * Dispose of helper
         *
         */
        public abstract void dispose();

        /**
         * Return required height of job
         *
         */
        public int printJobSize(IOutputJob job, Frame frame)
        {
            return job.getPreferredSize(frame).height;
        }

        /**
         * Return size of printable area on page
         *
         */
        public abstract int pageSize();
    }

    /**
     * portable printer helper which uses java.awt.PrintJob
     *
     */
    public static class Helper extends BasicPrinterHelper
    {
        private PrintJob printJob;

        /**
         * Create with supplied frame and queue names. Name must be null, or an
         * alias for an initialized queue.
         *
         */
        public Helper(Frame frame, String name)
        {
            printJob = frame.getToolkit().getPrintJob(frame, name, null);
        }

        /**
         * Process job
         *
         */
        public void process(Printer printer, int numPages)
        {
            if (printJob != null)
            {
                for (int cx = 0; cx < numPages; cx++)
                {
                    Graphics graphics = printJob.getGraphics();
                    printer.doPrinting(graphics, cx);
                    graphics.dispose();
                }
            }
        }

        /**
         * Dispose of helper
         *
         */
        public void dispose()
        {
            if (printJob != null)
            {
                printJob.end();
            }
        }

        /**
         * Return the height of the printable area
         *
         */
        public int pageSize()
        {
            return (printJob == null) ? 600 : printJob.getPageDimension().height;
        }
    }

    static Font initialFont = new Font("SansSerif", Font.PLAIN, 12);

    /**
     * Dummy printer helper. Doesn't actually print, but shows what output
     * would look like
     *
     */
    public static class DummyHelper extends BasicPrinterHelper
    {
        /**
         * Process job
         *
         */
        public void process(final Printer printer, int numPages)
            throws DeviceException
        {
            for (int cx = 0; cx < numPages; cx++)
            {
                final Dialog dialog = new Dialog(printer.frame, true);
                final int i = cx;
                dialog.addWindowListener(new WindowAdapter()
                {
                    public void windowClosing(WindowEvent event)
                    {
                        dialog.dispose();
                    }
                });
                Canvas canvas = new Canvas()
                {
                    public Dimension getPreferredSize()
                    {
                        return DummyHelper.this.getPreferredSize();
                    }
                    public void paint(Graphics graphics)
                    {
                        super.paint(graphics);
                        graphics.setColor(getForeground());
                        graphics.setFont(getFont());
                        printer.doPrinting(graphics, i);
                    }
                };
                canvas.setBackground(Color.white);
                canvas.setForeground(Color.black);
                canvas.setFont(initialFont);
                dialog.add(canvas);
                dialog.pack();
                dialog.show();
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
            return getPreferredSize().height;
        }

        Dimension getPreferredSize()
        {
            return new Dimension(595, 841);
        }
    }

    /**
     * Cut check device. Informs worker thread whether current print job should
     * be output now, or kept going
     *
     */
    public static class CutCheckDevice implements IOutputDevice
    {
        boolean nonEmpty = false;
        boolean page = false;
        boolean cut = false;

        /**
         * Draw string. Sets the nonEmpty flag
         *
         */
        public void drawString(String text, int length, int align,
            boolean truncate)
        {
            nonEmpty = true;
        }

        /**
         * Tab. Ignored
         *
         */
        public void tab(int x)
        {
        }

        /**
         * End of line. Sets the nonEmpty flag
         *
         */
        public void endOfLine()
        {
            nonEmpty = true;
        }

        /**
         * Set font. Ignored
         *
         */
        public void setOutputFont(Font font)
        {
        }

        /**
         * Set font color. Ignored
         *
         */
        public void setOutputColor(Color color)
        {
        }

        /**
         * Set underline. Ignored
         *
         */
        public void setUnderlined(boolean isUnderlined)
        {
        }

        /**
         * Draw bitmap. Sets the nonEmpty flag
         *
         */
        public void bitmap(String filename, int width, int height, int align)
        {
            nonEmpty = true;
        }

        /**
         * Draw barcode. Sets the nonEmpty flag
         *
         */
        public void barcode(String code, int width, int height, int align,
            String type)
        {
            nonEmpty = true;
        }

        /**
         * End of job. Ignored
         *
         */
        public void endOfJob()
        {
        }

        /**
         * Execute suitable command. Page breaks and cuts set their flags, all
         * others set the nonEmpty flag
         *
         */
        public void command(String command)
        {
            if (command.equalsIgnoreCase("page"))
            {
                page = true;
            }
            else if (command.equalsIgnoreCase("cut") ||
                command.equalsIgnoreCase("receipt_cut"))
            {
                cut = true;
            }
            else
            {
                nonEmpty = true;
            }
        }
    }
}
