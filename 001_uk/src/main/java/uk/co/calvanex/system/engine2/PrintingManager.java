/*
 * Delivers print requests to registered IPrintListener objects as PrinterEvent or
 * PrinterBufferEvent, synchronously and in registration order. Each print listener is also
 * registered as a language listener, so initialize must run before addPrintListener. The
 * printForm, printData and printSelectedDevices variants all funnel into printImpl, where auto
 * restricts delivery to listeners that report automatic printing.
 */
package uk.co.calvanex.system.engine2;

import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.event.PrinterBufferEvent;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.LanguageManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IPrintListener;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.ILanguageManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IPrintingManager;

public class PrintingManager extends BasicManager implements IPrintingManager {

    private Vector printListeners = new Vector();
    private ILanguageManager languageManager;
    private IDebugManager debugManager;
    private ILogHandler log;

    public void initialize() {
        // log must be set before any print call, because printImpl uses it without a null check.
        log = IDebug.debug.getLogHandler(getClass().getName());
        languageManager = LanguageManagerFactory.findLanguageManager(this);
        debugManager = DebugManagerFactory.findDebugManager(this);
    }

    public void addPrintListener(IPrintListener l) {
        printListeners.addElement(l);
        // Registering also with the language manager means print listeners receive language change
        // notifications.
        languageManager.addLangInfoListener(l);
    }

    public void removePrintListener(IPrintListener l) {
        printListeners.removeElement(l);
        languageManager.removeLangInfoListener(l);
    }

    /**
     * Returns the live listener Vector itself, so changes made through it alter who receives
     * events.
     */
    public Vector getPrintListeners() { return printListeners; }
    public void printForm(String name) { printData(name, null, false); }

    public void printData(String name, IData data, boolean start)
        { printImpl(name, data, start, null, false, false); }

    public void printData(String name, IData data, boolean start, boolean auto)
        { printImpl(name, data, start, null, auto, false); }

    public void printSelectedDevices(
        String name, IData data, boolean start, String devices)
        { printImpl(name, data, start, devices, false, false); }

    public void printSelectedDevices(
        String name, IData data, boolean start, String devices, boolean immediate)
        {  printImpl(name, data, start, devices, false, immediate); }

    /**
     * Goes around printImpl: there is no trace logging and no automatic-printing filter, and the
     * event carries a single device and its alias.
     */
    public void printSelectedDevice(
        String name, IData data, boolean start, String device, String alias) {
        PrinterEvent event = new PrinterEvent(
            this, name, data, start, device, alias);
        Enumeration listeners = printListeners.elements();
        while (listeners.hasMoreElements()) {
            ((IPrintListener)listeners.nextElement()).printNotification(event);
        }
    }

    public void printBuffer(int state) {
        PrinterBufferEvent event = new PrinterBufferEvent(this, state);
        Enumeration listeners = printListeners.elements();
        while (listeners.hasMoreElements()) {
            ((IPrintListener)listeners.nextElement()).printBufferNotification(event);
        }
    }

    private void printImpl(
        String name, IData data, boolean start, String devices, boolean auto, boolean immediate) {
        if (log.isLogTraceEnabled()) {
            log.logTrace("PrintingManager.printImpl()"
                + " name=" + name
                + " data=" + data
                + " devices=" + devices);
        }
        PrinterEvent event =
            new PrinterEvent(this, name, data, start, devices, immediate);
        Enumeration listeners = printListeners.elements();
        while (listeners.hasMoreElements()) {
            IPrintListener l = (IPrintListener)listeners.nextElement();
            // With auto true, a listener whose getAutomaticPrinting is false is skipped; with auto
            // false, every listener is notified.
            if (auto && !l.getAutomaticPrinting()) continue;
            l.printNotification(event);
        }
    }

    public void restoreSelectedDevices(String devices) {
        // The event is named "restore", carries no data, and reaches only listeners that do
        // automatic printing.
        PrinterEvent event = new PrinterEvent(this, "restore", null, false, devices);
        Enumeration listeners = printListeners.elements();
        while (listeners.hasMoreElements()) {
            IPrintListener l = (IPrintListener)listeners.nextElement();
            if (l.getAutomaticPrinting()) l.restoreNotification(event);
        }
    }

}
