/*
 * Runs one blocking printNormal call on a new thread and waits up to ten seconds for it to finish.
 * requestPrintNormal stores the arguments in fields, starts a thread on run and waits on waitObj;
 * run makes the driver call, records the result in printing and jpe, and notifies the waiter. The
 * caller returns normally if printNormal returned, gets the driver's exception if it threw, and
 * gets a JposException with code Integer.MAX_VALUE if it had not returned within the wait. The
 * synchronized request method lets only one request run at a time, but a print thread from an
 * earlier timed-out request can still be running.
 */
package uk.co.calvanex.system.device;

import jpos.JposException;
import jpos.POSPrinterControl12;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class POSPrinterPrintRequestor implements Runnable {
    ILogHandler log = IDebug.debug.getLogHandler("POSPrinterPrintRequestor");
    Object waitObj = new Object();
    /**
     * True from the start of a request until the wait ends; run notifies only while it is set.
     */
    boolean waiting;
    /**
     * The exception from the current request's printNormal, reset to null at the start of each
     * request.
     */
    JposException jpe;

    // information required to call posPrinterDriver.printNormal
    POSPrinterControl12 posPrinterDriver;
    int bufferStation;
    String bufferStr;

    /**
     * Set by run just before printNormal and cleared only when it returns normally, so after the
     * wait true means the call either threw or is still running.
     */
    boolean printing;

    // The thread of the request now waiting, null between requests. Only it reports, so a print
    // thread left running by a timed-out request cannot wake or answer a later request.
    Thread printRequestThread;

    public synchronized void requestPrintNormal(
            POSPrinterControl12 posPrinterDriver, int bufferStation,
            String bufferStr) throws JposException {
        if (log.isLogTraceEnabled()) {
            log.logTrace("POSPrinterPrintRequestor: requesting printing be done.");
        }
        this.posPrinterDriver = posPrinterDriver;
        this.bufferStation = bufferStation;
        this.bufferStr = bufferStr;

        jpe = null;
        printing = false;
        waiting = true;
        // The thread is started while waitObj is held, and run needs that lock to notify, so the
        // notify cannot happen before the wait has begun.
        synchronized (waitObj) {
            if (log.isLogTraceEnabled()) {
                log.logTrace("POSPrinterPrintRequestor: About to create printer request thread");
            }
            printRequestThread = new Thread(this);
            printRequestThread.start();
            if (log.isLogTraceEnabled()) {
                log.logTrace("POSPrinterPrintRequestor: Started printer request thread");
            }
            try {
                // wait for a while
                if (log.isLogTraceEnabled()) {
                    log.logTrace("POSPrinterPrintRequestor: Waiting for printing to finish");
                }
                // The wait can end on notify, after 10000 ms, or through a spurious wakeup; the
                // later checks look only at printing and jpe.
                waitObj.wait(10000L);
                waiting = false;
                if (log.isLogTraceEnabled()) {
                    log.logTrace("POSPrinterPrintRequestor: Timed out or was notified");
                }
            } catch (InterruptedException ie) {
                if (log.isLogTraceEnabled()) {
                    log
                            .logTrace("POSPrinterPrintRequestor: I was interrupted :-|");
                }
            }
            // Cleared while the lock is still held, so any report made afterwards by this print
            // thread fails its identity check.
            printRequestThread = null;
        }

        if (log.isLogTraceEnabled()) {
            log.logTrace("POSPrinterPrintRequestor: printing = " + printing);
            log.logTrace("POSPrinterPrintRequestor: jpe = " + jpe);
        }

        // printing true with jpe set means the driver threw; printing false means printNormal
        // returned within the wait, and the method returns normally.
        if (printing && jpe != null) {
            throw jpe;
        } else if (printing && jpe == null) {
            // printNormal has not returned within the wait, so the outcome
            // of the print is unknown.
            if (log.isLogTraceEnabled()) {
                log
                        .logTrace("POSPrinterPrintRequestor: Throwing a hardware failure JPOS exception, let's see what happens..");
            }
            throw new JposException(Integer.MAX_VALUE);
        }
    }

    /**
     * A static counter shared by all instances. It is incremented without a lock and used only to
     * label log lines.
     */
    static int count = 0;

    public void run() {
        int mycount = count++;
        if (log.isLogTraceEnabled()) {
            log.logTrace("POSPrinterPrintRequestor:  run():" + mycount
                    + ": INOUT: entry run method");
        }
        try {
            if (log.isLogTraceEnabled()) {
                log.logTrace("POSPrinterPrintRequestor:  run():" + mycount
                        + ":  calling printNormal");
            }
            printing = true;
            posPrinterDriver.printNormal(bufferStation, bufferStr);
            // Only the thread of the request that is still waiting may clear printing, so a late
            // finish cannot make a newer request look successful.
            synchronized (waitObj) {
                if (Thread.currentThread() == printRequestThread) {
                    printing = false;
                }
            }
            if (log.isLogTraceEnabled()) {
                log.logTrace("POSPrinterPrintRequestor:  run():" + mycount
                        + ":  returning from printNormal");
            }
        } catch (JposException jpe) {
            if (log.isLogTraceEnabled()) {
                log
                        .logTrace("POSPrinterPrintRequestor:  run():"
                                + mycount
                                + ":  caught a jpos exception, passing it on.");
            }
            synchronized (waitObj) {
                if (Thread.currentThread() == printRequestThread) {
                    this.jpe = jpe;
                }
            }
        }
        // printing is done, let the caller know if it is still waiting.
        if (waiting) {
            synchronized (waitObj) {
                if (Thread.currentThread() == printRequestThread) {
                    waitObj.notify();
                }
            }
        }
        if (log.isLogTraceEnabled()) {
            log.logTrace("POSPrinterPrintRequestor:  run():" + mycount
                    + ": INOUT: exiting run method");
        }
    }
}
