/*
 * Provides a JavaPOS scale service that wraps a live-weighing scale, mirrors each reading onto a
 * graphics-capable line display and only passes weights through when stability and zero rules
 * allow it. open connects the scale, the display and a keyboard handler, then starts a daemon
 * thread whose run loop polls the scale. That loop writes returnableWeight, displayableWeight and
 * lastError under the instance monitor and calls notify. readWeight and checkHealth wait on the
 * same monitor and consume what the loop leaves. Asynchronous reads are completed by the loop
 * through data and error events, which are held while data events are disabled or frozen and
 * flushed by dispatchAllEvents. The open, claimed and enabled flags are kept here and are not
 * forwarded to the real scale after open.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextArea;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Vector;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScaleConst;
import jpos.config.JposEntry;
import jpos.events.DataEvent;
import jpos.events.DataListener;
import jpos.events.DirectIOEvent;
import jpos.events.DirectIOListener;
import jpos.events.ErrorEvent;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateEvent;
import jpos.events.StatusUpdateListener;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;
import jpos.services.ScaleService16;

/**
 * Acts as both the service the client calls and the listener for events raised by the real scale.
 */
public class ScaleWrapper implements ScaleService16, DataListener,
        DirectIOListener, ErrorListener, StatusUpdateListener, JposConst,
        JposServiceInstance, Runnable {
    private static final String VERSION = "3.11.2";
    /**
     * Used by checkHealth only after the scale has reported that it is self-testing; TESTING_TIME
     * applies otherwise.
     */
    private static final long STARTUP_TIME = 120000L; // 2 mins
    private static final long TESTING_TIME = 1000L; // 1 sec
    private String realScaleName;
    private LineDisplayWrapper lineDisplay;
    private POSKeyboardWrapper posKeyboard;
    private EventCallbacks callbacks;
    private LiveWeighScale realScale;
    private boolean capLiveWeight;
    private boolean capDetectOverweight;
    private String graphicsLine1;
    private String graphicsLine2;
    private JposEntry configEntry;
    private boolean open;
    private boolean claimed;
    private boolean deviceEnabled;
    private boolean asyncMode;
    private boolean autoDisable;
    private boolean freezeEvents;
    private boolean dataEventEnabled;
    /**
     * Moves to JPOS_S_ERROR when an error event is queued and back to JPOS_S_IDLE when that event
     * is dispatched or the input is cleared.
     */
    private int state;
    /**
     * Set by an underweight or underflow error and cleared by a stable zero reading; a stable
     * nonzero reading while it is set forces a re-zero.
     */
    private boolean seenUnderweight = false;
    /**
     * While set, every live reading throws MUSTZERO until a stable reading of exactly zero arrives
     * or zeroScale succeeds.
     */
    private boolean mustRezero = false;
    /**
     * Stops a synchronous readWeight from returning the same stable nonzero weight twice; only
     * processNewStableWeight resets it.
     */
    private boolean weightReturned = false;
    /**
     * A value of -1 means nothing can be returned, because the reading is unstable or the last
     * poll failed or timed out.
     */
    private int returnableWeight = -1;
    /**
     * Set when readWeight hands out a value, and passed once as the ack argument of the next
     * readLiveWeight call.
     */
    private boolean ackNeeded = false;
    private boolean asyncReadInProgress;
    /**
     * Absolute deadline in milliseconds since the epoch; Long.MAX_VALUE when the read was started
     * with timeout -1.
     */
    private long asyncReadTimeout;
    private Vector queuedDataEvents = new Vector();
    private Vector queuedErrorEvents = new Vector();
    private Thread thread;
    /**
     * Last weight shown on the display, or -1 after an error or timeout; the no-argument
     * processDuplicateWeight re-offers it.
     */
    private int displayableWeight = -1;
    /**
     * Written by the poll thread and taken, then cleared, by readWeight or checkHealth.
     */
    private JposException lastError = null;
    /**
     * Holds the failure from the last zeroScale. While it is set, readWeight throws it and the
     * poll loop reports MUSTZERO.
     */
    private JposException zeroError = null;
    /**
     * Set by the poll loop after any successful read; checkHealth clears it and waits for it to
     * become true again.
     */
    private boolean workingOK;
    private IKeyboardHandler keyboardHandler;
    private PixelFactory pixf;
    /**
     * Milliseconds between polls. The default of 50 gives 20 readings a second, and the
     * readingsPerSecond property replaces it.
     */
    private int interReadingDelay = 50;
    private static final int BORDER = 2;

    /**
     * Keeps a second testScale call from starting another info thread while one is still running.
     */
    boolean busy;

    public ScaleWrapper(String realScaleName, LineDisplayWrapper lineDisplay,
            POSKeyboardWrapper posKeyboard, JposEntry configEntry) {
        this.realScaleName = realScaleName;
        this.lineDisplay = lineDisplay;
        this.posKeyboard = posKeyboard;
        this.configEntry = configEntry;
    }

    /**
     * Returns the service version as an encoded JavaPOS integer.
     */
    public int getDeviceServiceVersion() {
        return 1006001;
    }

    /**
     * Listeners are registered before the claim so no event from the real scale is missed. The
     * display must pass its size checks before anything is drawn. The poll thread is started only
     * after the whole setup has succeeded.
     */
    public void open(String logicalName, EventCallbacks cb) throws JposException {
        this.callbacks = cb;
        realScale = new LiveWeighScale();
        realScale.open(realScaleName);
        // Records whether lineDisplay.connect succeeded, so abortOpen disconnects the display only
        // in that case.
        boolean connected = false;
        keyboardHandler = null;
        try {
            realScale.addDataListener(this);
            realScale.addDirectIOListener(this);
            realScale.addErrorListener(this);
            realScale.addStatusUpdateListener(this);
            // Zeroing is required because the re-zero handling in run and readWeight can only be
            // cleared through zeroScale.
            if (!realScale.getCapZeroScale())
                throw new JposException(JPOS_E_NOHARDWARE, "Scale cannot be zeroed");
            realScale.claim(1000);
            realScale.setDeviceEnabled(true);

            capLiveWeight = realScale.getCapLiveWeight();
            capDetectOverweight = realScale.getCapDetectOverweight();

            lineDisplay.connect();
            connected = true;
            try {
                pixf = new PixelFactory("font.properties");
            } catch (IOException err) {
                throw new JposException(JPOS_E_FAILURE, err.toString(), err);
            }
            if (!lineDisplay.getCapGraphics())
                throw new JposException(JPOS_E_NOHARDWARE,
                        "Line display does not implement graphics");
            // The display needs at least 8 pixel rows, 120 pixel columns in total, and 72 pixel
            // columns after 8 character columns are reserved; for example, 20 columns of 6 pixels
            // gives 120 and (20-8)*6 = 72, which just passes.
            if (lineDisplay.getPixelsPerRow() < 8)
                throw new JposException(JPOS_E_NOHARDWARE,
                        "Line display does not have enough pixels per row");
            if (lineDisplay.getDeviceColumns() * lineDisplay.getPixelsPerColumn() < 120)
                throw new JposException(JPOS_E_NOHARDWARE,
                        "Line display does not have enough columns of pixels");
            if ((lineDisplay.getDeviceColumns() - 8)
                    * lineDisplay.getPixelsPerColumn() < 72)
                throw new JposException(JPOS_E_NOHARDWARE,
                        "Line display does not have enough columns of pixels");
            // The first line fills row 0 across 20 columns. The second is drawn on row 1, one
            // pixel lower, starting at column 8 and 12 columns wide.
            graphicsLine1 = "#       Max  " + realScale.getMaximumWeightString()
                    + "      Min  " + realScale.getMinimumWeightString()
                    + "      e=" + realScale.getWeightIntervalString();
            graphicsLine2 = "                " + realScale.getDisplayMake() + " "
                    + realScale.getDisplayModel();
            displayTextAsGraphics(0, 0, 0, 20, graphicsLine1);
            displayTextAsGraphics(1, 1, 8, 12, graphicsLine2);
            IKeyboardHandler handler = KeyboardHandlerFactory.getKeyboardHandler(this,
                    posKeyboard, configEntry);
            handler.start();
            // Kept only once started: stopping a handler whose start failed would disconnect a
            // keyboard it never connected.
            keyboardHandler = handler;
            // The client must still claim and enable the device before readWeight or displayText
            // will work.
            open = true;
            claimed = false;
            deviceEnabled = false;
            asyncMode = false;
            autoDisable = false;
            freezeEvents = false;
            dataEventEnabled = false;
            state = JPOS_S_IDLE;
            // For example, 10 readings a second gives a 100 ms delay. A value of zero or a
            // non-numeric value throws a RuntimeException, which the catch below turns into an
            // aborted open.
            Object obj = configEntry.getPropertyValue("readingsPerSecond");
            if (obj != null)
                interReadingDelay = 1000 / Integer.parseInt(obj.toString());
        } catch (JposException | RuntimeException e) {
            abortOpen(connected);
            throw e;
        }
        // The thread is started after open is set to true, because run loops only while open
        // holds.
        thread = new Thread(this);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Each step sits in its own try so that one failure does not skip the later cleanup. The
     * exceptions are dropped so that the caller sees the exception that aborted the open.
     */
    private void abortOpen(boolean connected) {
        open = false;
        try {
            if (keyboardHandler != null)
                keyboardHandler.stop();
        } catch (Exception ignored) {
        }
        try {
            if (connected)
                lineDisplay.disconnect();
        } catch (Exception ignored) {
        }
        try {
            realScale.setDeviceEnabled(false);
        } catch (Exception ignored) {
        }
        try {
            realScale.release();
        } catch (Exception ignored) {
        }
        realScale.removeDataListener(this);
        realScale.removeDirectIOListener(this);
        realScale.removeErrorListener(this);
        realScale.removeStatusUpdateListener(this);
        try {
            realScale.close();
        } catch (Exception ignored) {
        }
    }

    /**
     * Clearing open ends the run loop after its current pass; the interrupt cuts short any sleep
     * it is in.
     */
    public void close() throws JposException {
        open = false;
        thread.interrupt();
        keyboardHandler.stop();
        lineDisplay.disconnect();
        realScale.setDeviceEnabled(false);
        realScale.release();
        realScale.removeDataListener(this);
        realScale.removeDirectIOListener(this);
        realScale.removeErrorListener(this);
        realScale.removeStatusUpdateListener(this);
        realScale.close();
    }

    /**
     * Synchronized so that wait releases the monitor to the poll thread, whose notify wakes this
     * method after each reading.
     */
    public synchronized void readWeight(int[] weightData, int timeout)
            throws JposException {
        checkOpenClaimedEnabled();
        if (zeroError != null)
            throw zeroError;
        lastError = null;
        // A timeout of -1 waits without limit; any other value becomes an absolute deadline.
        long targetTime = timeout == -1 ? Long.MAX_VALUE
                : System.currentTimeMillis() + timeout;
        // In async mode the method only records the deadline and returns 0. The result arrives
        // later as a DataEvent from processNewStableWeight, or as an error event once the deadline
        // has passed.
        if (asyncMode) {
            if (asyncReadInProgress)
                throw new JposException(JPOS_E_ILLEGAL);
            asyncReadTimeout = targetTime;
            asyncReadInProgress = true;
            weightData[0] = 0;
            return;
        }
        // Discards any stale value, so only a reading processed after this call can be returned.
        returnableWeight = -1;
        do {
            try {
                wait(1000);
            } catch (InterruptedException e) {
            }
            // The error is cleared before it is thrown, so the same failure is reported only once.
            if (lastError != null) {
                JposException e = lastError;
                lastError = null;
                throw e;
            }
            // Zero is returned every time it is read; the weightReturned rule does not apply to
            // it.
            if (returnableWeight == 0) {
                weightData[0] = 0;
                ackNeeded = true;
                return;
            }
            // A repeated stable reading keeps weightReturned set, so this call waits for a new
            // stable weight instead of returning the old one. The deadline is checked after each
            // wake-up.
            if (returnableWeight > 0 && !weightReturned) {
                weightData[0] = returnableWeight;
                weightReturned = true;
                ackNeeded = true;
                return;
            }
        } while (System.currentTimeMillis() < targetTime);
        throw new JposException(JPOS_E_TIMEOUT);
    }

    public String getCheckHealthText() throws JposException {
        return realScale.getCheckHealthText();
    }

    public boolean getClaimed() {
        return claimed;
    }

    public boolean getDeviceEnabled() {
        return deviceEnabled;
    }

    /**
     * Only stores the flag; the real scale has been enabled since open.
     */
    public void setDeviceEnabled(boolean deviceEnabled) {
        this.deviceEnabled = deviceEnabled;
    }

    public String getDeviceServiceDescription() throws JposException {
        return realScale.getDeviceServiceDescription();
    }

    public boolean getFreezeEvents() {
        return freezeEvents;
    }

    /**
     * Unfreezing flushes the held events, but only if data events are also enabled.
     */
    public void setFreezeEvents(boolean freezeEvents) {
        this.freezeEvents = freezeEvents;
        if (!freezeEvents)
            dispatchAllEvents();
    }

    public String getPhysicalDeviceDescription() throws JposException {
        return realScale.getPhysicalDeviceDescription();
    }

    public String getPhysicalDeviceName() throws JposException {
        return realScale.getPhysicalDeviceName();
    }

    public int getState() {
        return state;
    }

    /**
     * Ignores the timeout; the real scale was already claimed during open.
     */
    public void claim(int timeout) {
        claimed = true;
    }

    /**
     * An interactive check first starts the info display on its own thread. The method then waits
     * for the poll loop to succeed. The limit is 1 s, raised to 2 minutes once the scale reports
     * self-testing; for example, a self-test error at 0.5 s keeps the wait going. Finally the
     * request is forwarded to the real scale, and JPOS_E_ILLEGAL from it is ignored.
     */
    public synchronized void checkHealth(int level) throws JposException {
        if (level == JPOS_CH_INTERACTIVE)
            testScale();
        long time = System.currentTimeMillis();
        long timeAllowed = TESTING_TIME;

        lastError = null;
        workingOK = false;
        while (!workingOK) {
            try {
                wait(1000);
            } catch (InterruptedException e) {
            }
            // scale still running its self test: allow the start-up time
            if (lastError != null
                    && lastError.getErrorCode() == JPOS_E_EXTENDED
                    && lastError.getErrorCodeExtended() == LiveWeighScaleService.JPOS_ESCAL_SELFTESTING)
                timeAllowed = STARTUP_TIME;
            // On expiry the most recent poll error is thrown if there is one; otherwise a timeout
            // is thrown.
            if (System.currentTimeMillis() - time > timeAllowed)
                throw lastError != null ? lastError : new JposException(
                        JPOS_E_TIMEOUT, 0);
        }
        try {
            realScale.checkHealth(level);
        } catch (JposException e) {
            if (e.getErrorCode() != JPOS_E_ILLEGAL)
                throw e;
        }
    }

    public void directIO(int command, int[] data, Object object) throws JposException {
        realScale.directIO(command, data, object);
    }

    public void release() {
        claimed = false;
    }

    /**
     * Always true, because weights are shown on the wrapped line display.
     */
    public boolean getCapDisplay() {
        return true;
    }

    public int getMaximumWeight() throws JposException {
        return realScale.getMaximumWeight();
    }

    public int getWeightUnit() throws JposException {
        return realScale.getWeightUnit();
    }

    public boolean getCapDisplayText() throws JposException {
        return realScale.getCapDisplayText();
    }

    public boolean getCapPriceCalculating() throws JposException {
        return realScale.getCapPriceCalculating();
    }

    public int getCapPowerReporting() throws JposException {
        return realScale.getCapPowerReporting();
    }

    public boolean getCapTareWeight() throws JposException {
        return realScale.getCapTareWeight();
    }

    public boolean getCapZeroScale() throws JposException {
        return realScale.getCapZeroScale();
    }

    public boolean getAsyncMode() {
        return asyncMode;
    }

    public void setAsyncMode(boolean asyncMode) {
        this.asyncMode = asyncMode;
    }

    public boolean getAutoDisable() {
        return autoDisable;
    }

    public void setAutoDisable(boolean autoDisable) {
        this.autoDisable = autoDisable;
    }

    /**
     * Counts data events that are held but not yet dispatched.
     */
    public int getDataCount() {
        return queuedDataEvents.size();
    }

    public boolean getDataEventEnabled() {
        return dataEventEnabled;
    }

    /**
     * Enabling flushes held events; dispatchDataEvent clears the flag again when it fires.
     */
    public void setDataEventEnabled(boolean dataEventEnabled) {
        this.dataEventEnabled = dataEventEnabled;
        if (dataEventEnabled)
            dispatchAllEvents();
    }

    public int getMaxDisplayTextChars() throws JposException {
        return realScale.getMaxDisplayTextChars();
    }

    public long getSalesPrice() throws JposException {
        return realScale.getSalesPrice();
    }

    public int getTareWeight() throws JposException {
        return realScale.getTareWeight();
    }

    public void setTareWeight(int tareWeight) throws JposException {
        realScale.setTareWeight(tareWeight);
    }

    public long getUnitPrice() throws JposException {
        return realScale.getUnitPrice();
    }

    public void setUnitPrice(long unitPrice) throws JposException {
        realScale.setUnitPrice(unitPrice);
    }

    public int getPowerNotify() throws JposException {
        return realScale.getPowerNotify();
    }

    public void setPowerNotify(int powerNotify) throws JposException {
        realScale.setPowerNotify(powerNotify);
    }

    public int getPowerState() throws JposException {
        return realScale.getPowerState();
    }

    /**
     * Cancels a pending async read, drops all held events and returns the state to idle.
     */
    public synchronized void clearInput() {
        asyncReadInProgress = false;
        queuedDataEvents.removeAllElements();
        queuedErrorEvents.removeAllElements();
        state = JPOS_S_IDLE;
    }

    public void displayText(String data) throws JposException {
        checkOpenClaimedEnabled();
        realScale.displayText(data);
    }

    /**
     * A success clears all re-zero tracking. Any failure, including being closed, unclaimed or
     * disabled, is stored in zeroError and blocks readWeight until a later zeroScale succeeds.
     */
    public void zeroScale() throws JposException {
        try {
            checkOpenClaimedEnabled();
            realScale.zeroScale();
            seenUnderweight = false;
            mustRezero = false;
            zeroError = null;
        } catch (JposException e) {
            zeroError = e;
            throw e;
        }
    }

    /**
     * Events from the real scale go straight to the client callbacks, without passing through this
     * class's queues.
     */
    public void dataOccurred(DataEvent e) {
        callbacks.fireDataEvent(e);
    }

    public void directIOOccurred(DirectIOEvent e) {
        callbacks.fireDirectIOEvent(e);
    }

    public void errorOccurred(ErrorEvent e) {
        callbacks.fireErrorEvent(e);
    }

    public void statusUpdateOccurred(StatusUpdateEvent e) {
        callbacks.fireStatusUpdateEvent(e);
    }

    public void deleteInstance() {
    }

    /**
     * Runs on its own thread so the caller is not blocked by the modal dialog. The thread clears
     * both graphics rows, gathers eight strings in the same order as the labels in displayVersion,
     * shows the dialog, then redraws the rating lines.
     */
    public void testScale() throws JposException {
        if (busy)
            return;
        busy = true;
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    displayTextAsGraphics(0, 0, 0, 20, "");
                    displayTextAsGraphics(1, 0, 0, 20, "");
                    String[] msg = new String[8];
                    msg[0] = realScale.getDisplayMake() + " "
                            + realScale.getDisplayModel();
                    msg[1] = realScale.getManufacturer();
                    try {
                        // These optional fields fall back to "N/A" when the scale cannot supply
                        // them.
                        msg[2] = realScale.getSerialNumber();
                    } catch (JposException e) {
                        msg[2] = "N/A";
                    }
                    try {
                        msg[3] = realScale.getHardwareSerialNumber();
                    } catch (JposException e) {
                        msg[3] = "N/A";
                    }
                    msg[4] = realScale.getFirmwareVersion();
                    try {
                        msg[5] = realScale.getFirmwareChecksum();
                    } catch (JposException e) {
                        // When no firmware checksum is available, the physical device name is
                        // shown in its place.
                        msg[5] = realScale.getPhysicalDeviceName();
                    }
                    msg[6] = VERSION;
                    try {
                        // Any IOException while checksumming the jar that holds this class is
                        // shown as an error text.
                        msg[7] = JarChecksum.checksum(getClass());
                    } catch (IOException e) {
                        msg[7] = "Driver checksum error";
                    }
                    lineDisplay.clearText();
                    displayVersion(msg);
                    displayTextAsGraphics(0, 0, 0, 20, graphicsLine1);
                    displayTextAsGraphics(1, 1, 8, 12, graphicsLine2);
                } catch (JposException e) {
                    try {
                        displayTextAsGraphics(0, 0, 0, 20, graphicsLine1);
                        displayTextAsGraphics(1, 1, 8, 12, graphicsLine2);
                    } catch (JposException ignored) {
                    }
                    return;
                } finally {
                    // Cleared in finally so that a later testScale call can run.
                    busy = false;
                }
            }

            // Truncates or space-pads s to exactly len characters; for example, "ab" with len 4
            // becomes "ab  ".
            private String fix(String s, int len) {
                if (s.length() > len)
                    s = s.substring(0, len);
                else
                    while (s.length() < len)
                        s += ' ';
                return s;
            }
        });
        t.start();
    }

    /**
     * Checks the clock every 10 ms and polls once interReadingDelay has passed. Each reading is
     * handled under the monitor, then notify wakes a waiting readWeight or checkHealth.
     */
    public void run() {
        int[] weightData = new int[1];
        boolean[] stable = new boolean[1];
        boolean[] duplicate = new boolean[1];
        long last = 0;
        long now;
        while (open) {
            now = System.currentTimeMillis();
            if (now - last < interReadingDelay) {
                delay(10);
                continue;
            }
            last = now;
            synchronized (this) {
                try {
                    try {
                        // 207: scale must be re-zeroed
                        if (zeroError != null) {
                            // The 100 ms sleep holds the monitor. The MUSTZERO thrown next becomes
                            // lastError and shows "Re-Zero".
                            delay(100);
                            throw new JposException(JPOS_E_EXTENDED, LiveWeighScaleService.JPOS_ESCAL_MUSTZERO);
                        }
                        if (capLiveWeight) {
                            // The acknowledgement is passed on exactly once and then cleared.
                            boolean ack = ackNeeded;
                            ackNeeded = false;
                            realScale.readLiveWeight(ack, weightData, stable,
                                    duplicate);
                            workingOK = true;
                            // While re-zero is required, anything other than a stable zero keeps
                            // throwing MUSTZERO.
                            if (mustRezero) {
                                if (!stable[0] || weightData[0] != 0)
                                    throw new JposException(JPOS_E_EXTENDED,
                                            LiveWeighScaleService.JPOS_ESCAL_MUSTZERO);
                                mustRezero = false;
                            }
                            // For example, after an "UNDER wt" error, a stable 250 sets mustRezero
                            // and shows "Re-Zero" until a stable 0 is read.
                            if (stable[0])
                                if (weightData[0] == 0)
                                    seenUnderweight = false;
                                else if (seenUnderweight) {
                                    mustRezero = true;
                                    throw new JposException(JPOS_E_EXTENDED,
                                            LiveWeighScaleService.JPOS_ESCAL_MUSTZERO);
                                }
                            if (stable[0])
                                if (duplicate[0])
                                    processDuplicateWeight(weightData[0]);
                                else
                                    processNewStableWeight(weightData[0]);
                            else
                                processUnstableWeight(weightData[0]);
                        } else {
                            // Scales without live weight use a blocking read of up to 2000 ms, and
                            // every success counts as a new stable weight.
                            realScale.readWeight(weightData, 2000);
                            workingOK = true;
                            processNewStableWeight(weightData[0]);
                        }
                    } catch (JposException e) {
                        // On non-live scales, a timeout that came back in under 1900 ms is treated
                        // as a repeat of the last shown weight; for example, one after 300 ms
                        // re-offers displayableWeight. A slower timeout shows "settling". Live
                        // scales send every error to processError.
                        if (capLiveWeight || e.getErrorCode() != JPOS_E_TIMEOUT) {
                            processError(e);
                        } else {
                            if (System.currentTimeMillis() - now < 1900)
                                processDuplicateWeight();
                            else
                                processTimeout();
                        }
                    }
                } catch (JposException e) {
                    returnableWeight = -1;
                    displayableWeight = -1;
                    lastError = e;
                }
                notify();
            }
        }
    }

    /**
     * Completes a pending async read and resets weightReturned, so a synchronous reader may take
     * this weight once.
     */
    private void processNewStableWeight(int weight) throws JposException {
        if (asyncReadInProgress)
            queueDataEvent(weight);
        returnableWeight = weight;
        displayableWeight = weight;
        weightReturned = false;
        displayMessage(format(weight));
    }

    /**
     * Does not complete an async read; it only fails one whose deadline has passed.
     */
    private void processDuplicateWeight(int weight) throws JposException {
        if (asyncReadInProgress
                && System.currentTimeMillis() > asyncReadTimeout)
            queueErrorEvent(JPOS_E_TIMEOUT, 0);
        returnableWeight = weight;
        displayableWeight = weight;
        displayMessage(format(weight));
    }

    /**
     * An unstable weight is shown but never returned. A zero is shown blank unless the scale can
     * detect overweight.
     */
    private void processUnstableWeight(int weight) throws JposException {
        if (asyncReadInProgress
                && System.currentTimeMillis() > asyncReadTimeout)
            queueErrorEvent(JPOS_E_TIMEOUT, 0);
        displayableWeight = weight;
        returnableWeight = -1;
        if (weight == 0 && !capDetectOverweight)
            displayMessage("");
        else
            displayMessage(format(weight));
    }

    /**
     * Re-offers the last shown weight. When that weight is -1, nothing is returnable and
     * "settling" is shown.
     */
    private void processDuplicateWeight() throws JposException {
        if (asyncReadInProgress
                && System.currentTimeMillis() > asyncReadTimeout)
            queueErrorEvent(JPOS_E_TIMEOUT, 0);
        returnableWeight = displayableWeight;
        displayMessage(displayableWeight >= 0 ? format(displayableWeight)
                : "settling");
    }

    private void processTimeout() throws JposException {
        if (asyncReadInProgress
                && System.currentTimeMillis() > asyncReadTimeout)
            queueErrorEvent(JPOS_E_TIMEOUT, 0);
        returnableWeight = -1;
        displayableWeight = -1;
        displayMessage("settling");
    }

    /**
     * Completes a pending async read with an error event and records the error for synchronous
     * callers. The switch maps codes to short display texts, and both underweight codes set
     * seenUnderweight.
     */
    private void processError(JposException e) throws JposException {
        if (asyncReadInProgress)
            queueErrorEvent(e.getErrorCode(), e.getErrorCodeExtended());
        returnableWeight = -1;
        displayableWeight = -1;
        lastError = e;
        // For JPOS_E_EXTENDED the extended code chooses the text; any other code is shown as "Err
        // " followed by its number.
        int errno = e.getErrorCode();
        if (errno == JPOS_E_EXTENDED)
            errno = e.getErrorCodeExtended();
        String msg;
        switch (errno) {
        case ScaleConst.JPOS_ESCAL_OVERWEIGHT:
            msg = "OVER wt";
            break;
        case LiveWeighScaleService.JPOS_ESCAL_UNDERWEIGHT:
            msg = "UNDER wt";
            seenUnderweight = true;
            break;
        case LiveWeighScaleService.JPOS_ESCAL_ZEROING:
            msg = "ZEROING";
            break;
        case LiveWeighScaleService.JPOS_ESCAL_MUSTZERO:
            msg = "Re-Zero";
            break;
        case LiveWeighScaleService.JPOS_ESCAL_UNDERFLOW:
            msg = "UNDER-wt";
            seenUnderweight = true;
            break;
        case LiveWeighScaleService.JPOS_ESCAL_OVERFLOW:
            msg = "OVER-wt";
            break;
        case LiveWeighScaleService.JPOS_ESCAL_MAINTENANCE:
            msg = "MAINT";
            break;
        case LiveWeighScaleService.JPOS_ESCAL_UNCALIBRATED:
            msg = "UNCAL";
            break;
        case LiveWeighScaleService.JPOS_ESCAL_SELFTESTING:
            msg = "SELFTEST";
            break;
        default:
            msg = "Err " + errno;
        }
        displayMessage(msg);
    }

    /**
     * Pads the text to at least 8 characters so it fully overwrites a previous longer message;
     * longer text is not cut. It is shown at row 1, column 0.
     */
    private void displayMessage(String message) throws JposException {
        while (message.length() < 8)
            message += ' ';
        lineDisplay.displayLiveWeight(1, 0, message);
    }

    /**
     * Turns character coordinates into pixels; rowadj moves the bitmap down and makes it shorter.
     * For example, with 8 by 6 pixel cells, row 1, rowadj 1, column 8 and length 12 give a 7 by 72
     * bitmap placed at y 9, x 48.
     */
    private void displayTextAsGraphics(int row, int rowadj, int column,
            int length, String data) throws JposException {
        int pixelsPerRow = lineDisplay.getPixelsPerRow();
        int pixelsPerColumn = lineDisplay.getPixelsPerColumn();
        PixelFactory.Pixels pixels = pixf.pixels(pixelsPerRow - rowadj, length
                * pixelsPerColumn, data);
        lineDisplay.displayLiveGraphics(row * pixelsPerRow + rowadj, column
                * pixelsPerColumn, pixels.getPixels());
    }

    /**
     * Treats the weight as thousandths of the unit. For example, 1234 in kilograms gives "
     * 1.234kg", and 12345 in grams gives "   12.3g" because only the first fraction digit is kept.
     */
    private String format(int weight) throws JposException {
        String units = Integer.toString(weight / 1000);
        String fraction = Integer.toString(weight % 1000);
        while (fraction.length() < 3)
            fraction = "0" + fraction;
        // weight units: 1 gram, 2 kilogram, 3 ounce, 4 pound
        switch (getWeightUnit()) {
        case 1:
            while (units.length() < 5)
                units = ' ' + units;
            return units + "." + fraction.substring(0, 1) + "g";
        case 2:
            while (units.length() < 2)
                units = ' ' + units;
            return units + "." + fraction + "kg";
        case 3:
            while (units.length() < 4)
                units = ' ' + units;
            return units + "." + fraction.substring(0, 1) + "oz";
        case 4:
            while (units.length() < 2)
                units = ' ' + units;
            return units + "." + fraction + "lb";
        default:
            return "error";
        }
    }

    /**
     * Checks closed first, then unclaimed, then disabled, and throws the first that applies.
     */
    private void checkOpenClaimedEnabled() throws JposException {
        if (!open)
            throw new JposException(JPOS_E_CLOSED);
        if (!claimed)
            throw new JposException(JPOS_E_NOTCLAIMED);
        if (!deviceEnabled)
            throw new JposException(JPOS_E_DISABLED);
    }

    /**
     * The async read is marked complete before the enabled check, so a disabled device still ends
     * the read. With autoDisable on, the device is disabled after this event. The event is held
     * while data events are disabled or frozen.
     */
    private void queueDataEvent(int status) {
        asyncReadInProgress = false;
        if (!deviceEnabled)
            return;
        if (autoDisable)
            setDeviceEnabled(false);
        DataEvent event = new DataEvent(callbacks.getEventSource(), status);
        if (!dataEventEnabled || freezeEvents)
            queuedDataEvents.addElement(event);
        else
            dispatchDataEvent(event);
    }

    /**
     * The error locus is INPUT_DATA with CONTINUEINPUT when data events are still held; otherwise
     * it is INPUT with CLEAR.
     */
    private void queueErrorEvent(int errorCode, int errorCodeExtended) {
        asyncReadInProgress = false;
        if (!deviceEnabled)
            return;
        state = JPOS_S_ERROR;
        ErrorEvent event;
        if (getDataCount() > 0)
            event = new ErrorEvent(callbacks.getEventSource(), errorCode,
                    errorCodeExtended, JPOS_EL_INPUT_DATA, JPOS_ER_CONTINUEINPUT);
        else
            event = new ErrorEvent(callbacks.getEventSource(), errorCode,
                    errorCodeExtended, JPOS_EL_INPUT, JPOS_ER_CLEAR);
        if (!dataEventEnabled || freezeEvents)
            queuedErrorEvents.addElement(event);
        else
            dispatchErrorEvent(event);
    }

    /**
     * Clears dataEventEnabled before firing, so the client must enable it again to receive the
     * next event.
     */
    private void dispatchDataEvent(DataEvent event) {
        dataEventEnabled = false;
        callbacks.fireDataEvent(event);
    }

    /**
     * The state stays ERROR only when the client chose to continue input and held data remains.
     */
    private void dispatchErrorEvent(ErrorEvent event) {
        callbacks.fireErrorEvent(event);
        if (getDataCount() == 0 || event.getErrorResponse() != JPOS_ER_CONTINUEINPUT)
            state = JPOS_S_IDLE;
    }

    /**
     * Dispatches held errors first, then held data. If the state is still ERROR, a final CLEAR
     * failure event is fired. The state then returns to idle.
     */
    private void dispatchAllEvents() {
        if (dataEventEnabled && !freezeEvents) {
            int i;
            for (i = 0; i < queuedErrorEvents.size(); ++i)
                dispatchErrorEvent((ErrorEvent) queuedErrorEvents.elementAt(i));
            queuedErrorEvents.removeAllElements();
            for (i = 0; i < queuedDataEvents.size(); ++i)
                dispatchDataEvent((DataEvent) queuedDataEvents.elementAt(i));
            queuedDataEvents.removeAllElements();
            if (state == JPOS_S_ERROR)
                dispatchErrorEvent(new ErrorEvent(callbacks.getEventSource(),
                        JPOS_E_FAILURE, 0, JPOS_EL_INPUT, JPOS_ER_CLEAR));
            state = JPOS_S_IDLE;
        }
    }

    /**
     * Drops the interrupt, so close only shortens the current sleep and the loop then sees that
     * open is false.
     */
    private void delay(int t) {
        try {
            Thread.sleep(t);
        } catch (InterruptedException e) {
        }
    }

    /**
     * Builds a modal dialog with a null layout. The content panel sits BORDER pixels inside a
     * black panel, which forms the frame, and the dialog is centred on screen. For example, a
     * 400x250 panel with insets of 25 top and 5 on the other sides gives a 404x254 border panel at
     * (5,25) and a 414x284 dialog.
     */
    private void displayVersion(String[] versions) {
        String[] labels = { "Scale Type:              ",
                "Scale Manufacturer:      ", "Scale Serial Number:     ",
                "Scale Hardware ID:       ", "Scale Firmware Version:  ",
                "Scale Firmware Checksum: ", "Scale Driver Version:    ",
                "Scale Driver Checksum:   " };
        Dialog dialog;
        Frame[] frames = Frame.getFrames();
        boolean temporary;
        Frame frame;

        // With no existing frame, a temporary frame owns the dialog; it is shown first and
        // disposed once the dialog closes.
        if (frames == null || frames.length == 0) {
            frame = new Frame();
            temporary = true;
        } else {
            frame = frames[0];
            temporary = false;
        }
        dialog = new Dialog(frame, "Scale Info", true);
        dialog.setLayout(null);
        Panel panel = new Panel();
        panel.setLayout(new BorderLayout());
        dialog.add(panel);
        Panel outerPanel = new Panel();
        outerPanel.setBackground(Color.black);
        dialog.add(outerPanel);
        Label label = new Label("Examplo LiveWeigh(tm) Scale System",
                Label.CENTER);
        label.setFont(new Font("sanserif", Font.BOLD, 14));
        panel.add("North", label);
        TextArea textArea = new TextArea("", 10, 60, TextArea.SCROLLBARS_NONE);
        textArea.setFont(new Font("monospaced", Font.PLAIN, 12));
        int i;
        for (i = 0; i < 8; ++i)
            textArea.append(labels[i] + versions[i] + "\n");
        textArea.setEditable(false);
        panel.add("Center", textArea);
        Panel buttonPanel = new Panel();
        panel.add("South", buttonPanel);
        // Doubles the button's preferred width and height.
        Button button = new Button("OK") {
            public Dimension getPreferredSize() {
                Dimension d = super.getPreferredSize();
                return new Dimension(d.width * 2, d.height * 2);
            }
        };

        button.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.dispose();
            }
        });
        buttonPanel.setLayout(new FlowLayout());
        buttonPanel.add(button);
        dialog.pack();
        Dimension size = panel.getPreferredSize();
        Insets insets = dialog.getInsets();
        panel.setBounds(insets.left + BORDER, insets.top + BORDER, size.width,
                size.height);
        size.width += 2 * BORDER;
        size.height += 2 * BORDER;
        outerPanel.setBounds(insets.left, insets.top, size.width, size.height);
        size.width += insets.left + insets.right;
        size.height += insets.top + insets.bottom;
        Dimension screen = dialog.getToolkit().getScreenSize();
        dialog.setBounds((screen.width - size.width) / 2,
                (screen.height - size.height) / 2, size.width, size.height);
        dialog.setResizable(false);
        if (temporary)
            frame.show();
        // Blocks because the dialog is modal, and returns when OK disposes it.
        dialog.show();
        if (temporary)
            frame.dispose();
    }
}
