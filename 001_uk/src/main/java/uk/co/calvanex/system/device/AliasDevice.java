package uk.co.calvanex.system.device;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.event.PrinterBufferEvent;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.PrintingManagerFactory;
import uk.co.calvanex.system.iface.IPrintListener;
import uk.co.calvanex.system.iface2.IPrintingManager;

/**
 *  Alias for a POS printer device: print jobs addressed to this device are
 *  passed on to the real device.
 */
public class AliasDevice extends BeansApplet implements IPrintListener {

    private IPrintingManager printingManager;
    private String realDevice;

    /**
     * Return logical name of device to which print messages will be passed on
     */
    public String getRealDevice() { return realDevice; }

    /**
     * Set logical name of device to which print messages will be passed on
     */
    public void setRealDevice(String value) { realDevice = value; }

    /**
     * Pass a print job addressed to this device on to the real device.
     */
    public void printNotification(PrinterEvent e) {
        // Every print listener receives each event; only jobs addressed to this alias's name are
        // forwarded, and all others are left for their own device.
        if(!e.useDevice(getName())) return;
        // The job name and data are passed on unchanged, with the real device as the target and
        // this alias's name as the originating device.
        printingManager.printSelectedDevice(e.getName(), e.getData(), false, realDevice, getName());
    }

    /**
     * Buffered print notifications are ignored.
     */
    public void printBufferNotification(PrinterBufferEvent e) {
    }
    
    /**
     * Arrange to receive print notifications
     */
    @Override
    public void start() { 
        super.start();
        // The manager is looked up for the current instance here, so printing and stop both rely
        // on start having run first.
        printingManager = PrintingManagerFactory.findPrintingManager(InstanceThread.currentInstance());
        printingManager.addPrintListener(this);
    }    

    /**
     * Cancel print notifications
     */
    @Override
    public void stop() {
        super.stop();
        printingManager.removePrintListener(this);
    }    

    public void restoreNotification(PrinterEvent e) { }

    public void langNotification(LanguageEvent e) { }

    public boolean getAutomaticPrinting() { return false; }

    public void setAutomaticPrinting(boolean automatic) { }

}
