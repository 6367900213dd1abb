/*
 * Presents a JavaPOS POSPrinterControl12 to local callers by forwarding every property read,
 * property write and method call to a helper object supplied at construction. Each forwarder has
 * three outcomes. It returns the helper's result, or it lets a JposException from the helper pass
 * through unchanged, or it turns a RemoteException into an unchecked FatalError that carries the
 * nested cause. Event listeners are never handed to the helper directly: each is wrapped in a
 * listener object of the helper's interface type, and the wrapper is kept in a table for that
 * listener kind so the same object can be passed back on removal. Apart from those four tables the
 * class holds no printer state, so every getter asks the helper again.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.POSPrinterControl12;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * Implements the whole POSPrinterControl12 interface purely by delegation, so the method set here
 * must match that interface member for member. A method added to the interface needs a forwarder
 * here before this class compiles again. Every forwarder has the same shape: one helper call
 * inside a try that catches only RemoteException.
 */
public class POSPrinterControl12Wrapper extends BasicRmiClient implements POSPrinterControl12 {

    /**
     * Maps each listener a caller registered to the wrapper object that was handed to the helper
     * for it. Removal looks up that same wrapper, so the helper is asked to drop the object it was
     * given, not the caller's listener. This table holds direct IO listeners; each other kind has
     * its own table, all keyed by the listener object alone. Hashtable rejects null keys, so a
     * null listener fails with NullPointerException on add and on remove.
     */
    private Hashtable               listeners;
    /**
     * Error listener wrappers, keyed by the caller's ErrorListener. Only addErrorListener and
     * removeErrorListener touch this table, so a direct IO removal can never take an entry out of
     * it.
     */
    private Hashtable               errorListeners;
    /**
     * Output complete listener wrappers, keyed by the caller's OutputCompleteListener and used
     * only by the two output complete methods.
     */
    private Hashtable               outputCompleteListeners;
    /**
     * Status update listener wrappers, keyed by the caller's StatusUpdateListener and used only by
     * the two status update methods.
     */
    private Hashtable               statusUpdateListeners;
    /**
     * Target of every forwarded call. Each call site catches RemoteException, so every helper
     * method used here can throw it. A JposException thrown by the helper is not caught anywhere
     * in this class and reaches the caller as it is.
     */
    private IPOSPrinterControl12Ex  helper;

    /**
     * Stores the helper without a null check. With a null helper, construction still succeeds, and
     * the first forwarded call fails with NullPointerException. That exception is not a
     * RemoteException, so it escapes unwrapped rather than as FatalError.
     */
    public POSPrinterControl12Wrapper(IPOSPrinterControl12Ex helper) {
        // All four listener tables are created here, before any method can run, so the add and
        // remove methods use them without null checks. They start empty, so a remove before any
        // add finds nothing and passes null to the helper.
        this.listeners = new Hashtable();
        this.errorListeners = new Hashtable();
        this.outputCompleteListeners = new Hashtable();
        this.statusUpdateListeners = new Hashtable();
        // The helper is kept for the life of the wrapper, and no method replaces it, so every call
        // on one wrapper instance goes to the same helper.
        this.helper = helper;
    }

    /**
     * The device name string goes to the helper unchanged, and a null name is not rejected here.
     * The listener add methods check no open or claim state, so listeners can be registered before
     * or after open.
     */
    public void open(String value) throws JposException {
        
        try {
            
            helper.open(value);
        
        } catch (RemoteException e) {
            // RemoteException.detail holds the nested cause when there is one. Unwrapping it gives
            // FatalError the underlying failure rather than the transport wrapper. For example, a
            // RemoteException whose detail is an IOException makes FatalError receive that
            // IOException. When detail is null, FatalError receives the RemoteException itself, so
            // the Throwable passed on is never null.
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * close is forwarded like any other call and leaves the listener tables alone. Wrappers
     * registered before close stay in the tables and can still be passed to the helper by the
     * remove methods afterwards.
     */
    public void close() throws JposException {
        
        try {
            
            helper.close();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The text is fetched from the helper on every read and never cached, so a read made after
     * checkHealth shows whatever the helper holds at that moment.
     */
    public String getCheckHealthText() throws JposException {
        
        try {
            
            return helper.getCheckHealthText();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The claimed flag is the helper's value, not one tracked here. Claim and release calls made
     * through another path to the same helper show up in this getter too.
     */
    public boolean getClaimed() throws JposException {
        
        try {
            
            return helper.getClaimed();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * This method has no throws clause, so the helper call can raise no checked exception other
     * than RemoteException. FatalError must be an unchecked type, or the throw below would not
     * compile.
     */
    public String getDeviceControlDescription() {
     
        try {
            
            return helper.getDeviceControlDescription();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * This method has no throws clause, like getDeviceControlDescription, so the only checked
     * failure from the helper is RemoteException, and it leaves as FatalError.
     */
    public int getDeviceControlVersion() {
        try {
            
            return helper.getDeviceControlVersion();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The enabled flag is read back from the helper each time, so it reflects what the helper
     * accepted, not what a caller last passed to setDeviceEnabled.
     */
    public boolean getDeviceEnabled() throws JposException {
        try {
            
            return helper.getDeviceEnabled();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The flag goes to the helper as given. Any rule about call order, such as enabling only after
     * a claim, is not enforced in this class. A refusal from the helper returns to the caller as
     * JposException.
     */
    public void setDeviceEnabled(boolean value) throws JposException {
        
        try {
            
            helper.setDeviceEnabled(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Service description and version come from the helper. This class adds nothing of its own to
     * identify itself as a layer between caller and service.
     */
    public String getDeviceServiceDescription() throws JposException {
        try {
            
            return helper.getDeviceServiceDescription();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getDeviceServiceVersion() throws JposException {
        
        try {
            
            return helper.getDeviceServiceVersion();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The freeze state lives on the helper. This class queues no events, so freezing affects only
     * what the helper delivers to the registered wrappers.
     */
    public boolean getFreezeEvents() throws JposException {
        
        try {
            
            return helper.getFreezeEvents();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Forwarded as given. Registered listener wrappers are not touched, so unfreezing needs no
     * local step.
     */
    public void setFreezeEvents(boolean value) throws JposException {
        
        try {
            
            helper.setFreezeEvents(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public String getPhysicalDeviceDescription() throws JposException {
        
        try {
            
            return helper.getPhysicalDeviceDescription();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public String getPhysicalDeviceName() throws JposException {
        
        try {
            
            return helper.getPhysicalDeviceName();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Like the two description getters, this method has no throws clause. The int state is
     * returned exactly as the helper reports it, with no mapping of values here.
     */
    public int getState() {
        
        try {
            
            return helper.getState();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The int argument goes through with no range check, so zero or negative values reach the
     * helper unchanged. A JposException from the helper propagates to the caller.
     */
    public void claim(int value) throws JposException {
        
        try {
            
            helper.claim(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The health level int is passed to the helper without validation. The resulting text is read
     * later through getCheckHealthText, which is again a separate helper call.
     */
    public void checkHealth(int value) throws JposException {
        
        try {
            
            helper.checkHealth(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The data array and object go to the helper as given. They travel by value over RMI, so this
     * method copies the results back into data, and into object when it is an array.
     */
    public void directIO(int command, int[] data, Object object)
                         throws JposException {
        
        try {
            
            // The copy runs only after the helper returns normally. If the helper throws
            // RemoteException or JposException, copyDirectIOResult is skipped, and data and object
            // keep whatever the caller put in them. On success the results reach the caller
            // through the helper's return value, which is passed along with the original data and
            // object references.
            copyDirectIOResult(helper.directIO(command, data, object), data, object);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * release is forwarded without touching the listener tables. Registrations survive a release
     * and leave a table only through the remove methods.
     */
    public void release() throws JposException {
        
        try {
            
            helper.release();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Capability flags like this one are fetched from the helper on each call and not remembered
     * after open. A caller that polls them makes one helper call per read.
     */
    public boolean getCapCoverSensor() throws JposException {
        
        try {
            
            return helper.getCapCoverSensor();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The journal, receipt and slip sensor and presence capabilities that follow are separate
     * helper calls. This class does not combine them or derive one from another.
     */
    public boolean getCapJrnEmptySensor() throws JposException {
        
        try {
            
            return helper.getCapJrnEmptySensor();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapJrnNearEndSensor() throws JposException {
        
        try {
            
            return helper.getCapJrnNearEndSensor();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapJrnPresent() throws JposException {
        
        try {
            
            return helper.getCapJrnPresent();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecEmptySensor() throws JposException {
        
        try {
            
            return helper.getCapRecEmptySensor();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecNearEndSensor() throws JposException {
        
        try {
            
            return helper.getCapRecNearEndSensor();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecPresent() throws JposException {
        
        try {
            
            return helper.getCapRecPresent();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpEmptySensor() throws JposException {
        
        try {
            
            return helper.getCapSlpEmptySensor();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpNearEndSensor() throws JposException {
        
        try {
            
            return helper.getCapSlpNearEndSensor();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpPresent() throws JposException {
        
        try {
            
            return helper.getCapSlpPresent();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Only the flag value crosses to the helper. Whether later print calls run asynchronously is
     * decided there. The print forwarders in this class return as soon as the helper call returns.
     */
    public boolean getAsyncMode() throws JposException {
        
        try {
            
            return helper.getAsyncMode();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setAsyncMode(boolean value) throws JposException {
        
        try {
            
            helper.setAsyncMode(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Cover and paper state getters read live values from the helper. Two consecutive reads are
     * separate calls, so the value can change between them, and a test followed by an action sees
     * no combined snapshot.
     */
    public boolean getCoverOpen() throws JposException {
        
        try {
            
            return helper.getCoverOpen();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Error level, station and string are three separate helper calls. Read one after another,
     * they can describe different errors if the helper's state changes in between.
     */
    public int getErrorLevel() throws JposException {
        
        try {
            
            return helper.getErrorLevel();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getErrorStation() throws JposException {
        
        try {
            
            return helper.getErrorStation();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public String getErrorString() throws JposException {
        
        try {
            
            return helper.getErrorString();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The flag is read from the helper. This class keeps no idle tracking of its own, so
     * setFlagWhenIdle has no local effect beyond forwarding.
     */
    public boolean getFlagWhenIdle() throws JposException {    
        
        try {
            
            return helper.getFlagWhenIdle();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setFlagWhenIdle(boolean value) throws JposException {
        
        try {
            
            helper.setFlagWhenIdle(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getJrnEmpty() throws JposException {
        
        try {
            
            return helper.getJrnEmpty();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getJrnNearEnd() throws JposException {
        
        try {
            
            return helper.getJrnNearEnd();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The output id is not tracked locally. Each read asks the helper, so this class never reports
     * an id that the helper has not reported.
     */
    public int getOutputID() throws JposException {
        
        try {
            
            return helper.getOutputID();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getRecEmpty() throws JposException {
        
        try {
            
            return helper.getRecEmpty();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getRecNearEnd() throws JposException {
        
        try {
            
            return helper.getRecNearEnd();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getSlpEmpty() throws JposException {
        
        try {
            
            return helper.getSlpEmpty();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getSlpNearEnd() throws JposException {
        
        try {
            
            return helper.getSlpNearEnd();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Insertion and removal are forwarded one call at a time. Pairing of begin with end is not
     * checked here. For example, endInsertion without a prior beginInsertion still goes to the
     * helper, and any refusal returns as JposException.
     */
    public void beginInsertion(int value) throws JposException {
        
        try {
            
            helper.beginInsertion(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void beginRemoval(int value) throws JposException {
        
        try {
            
            helper.beginRemoval(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * clearOutput has no local effect besides the helper call. The listener tables and their
     * wrappers are left as they were.
     */
    public void clearOutput() throws JposException {
        
        try {
            
            helper.clearOutput();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void endInsertion() throws JposException {
        
        try {
            
            helper.endInsertion();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void endRemoval() throws JposException {
        
        try {
            
            helper.endRemoval();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Station and data travel to the helper unchanged. A null data string is sent as null, and
     * escape sequences inside data are not parsed or checked here.
     */
    public void printNormal(int station, String data) throws JposException {
        
        try {
            
            helper.printNormal(station, data);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Character set capability, current value and list are three separate helper calls. Nothing
     * here checks that the current set appears in the list.
     */
    public int getCapCharacterSet() throws JposException {
        
        try {
            
            return helper.getCapCharacterSet();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getCharacterSet() throws JposException {
        
        try {
            
            return helper.getCharacterSet();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The value is not compared with getCharacterSetList. An id outside that list is still sent,
     * and only the helper can reject it.
     */
    public void setCharacterSet(int value) throws JposException {
        
        try {
            
            helper.setCharacterSet(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public String getCharacterSetList() throws JposException {
        
        try {
            
            return helper.getCharacterSetList();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Concurrent station capabilities are plain helper reads. The print forwarders do not consult
     * them before sending a job to any station.
     */
    public boolean getCapConcurrentJrnRec() throws JposException {
        
        try {
            
            return helper.getCapConcurrentJrnRec();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapConcurrentJrnSlp() throws JposException {
        
        try {
            
            return helper.getCapConcurrentJrnSlp();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapConcurrentRecSlp() throws JposException {
        
        try {
            
            return helper.getCapConcurrentRecSlp();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The per-station style capability getters below only report helper values. printNormal does
     * not use them to strip unsupported styles from data.
     */
    public boolean getCapJrn2Color() throws JposException {
        
        try {
            
            return helper.getCapJrn2Color();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapJrnBold() throws JposException {
        
        try {
            
            return helper.getCapJrnBold();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapJrnDhigh() throws JposException {
        
        try {
            
            return helper.getCapJrnDhigh();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapJrnDwide() throws JposException {
        
        try {
            
            return helper.getCapJrnDwide();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapJrnDwideDhigh() throws JposException {
        
        try {
            
            return helper.getCapJrnDwideDhigh();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapJrnItalic() throws JposException {
        
        try {
            
            return helper.getCapJrnItalic();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapJrnUnderline() throws JposException {
        
        try {
            
            return helper.getCapJrnUnderline();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRec2Color() throws JposException {

        try {
            
            return helper.getCapRec2Color();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecBarCode() throws JposException {
        
        try {
            
            return helper.getCapRecBarCode();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecBitmap() throws JposException {
        
        try {
            
            return helper.getCapRecBitmap();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecBold() throws JposException {
        
        try {
            
            return helper.getCapRecBold();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecDhigh() throws JposException {
        
        try {
            
            return helper.getCapRecDhigh();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecDwide() throws JposException {
        
        try {
            
            return helper.getCapRecDwide();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecDwideDhigh() throws JposException {
        
        try {
            
            return helper.getCapRecDwideDhigh();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecItalic() throws JposException {
        
        try {
            
            return helper.getCapRecItalic();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecLeft90() throws JposException {
        
        try {
            
            return helper.getCapRecLeft90();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecPapercut() throws JposException {
        
        try {
            
            return helper.getCapRecPapercut();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecRight90() throws JposException {
        
        try {
            
            return helper.getCapRecRight90();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecRotate180() throws JposException {
        
        try {
            
            return helper.getCapRecRotate180();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecStamp() throws JposException {
        
        try {
            
            return helper.getCapRecStamp();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapRecUnderline() throws JposException {
        
        try {
            
            return helper.getCapRecUnderline();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlp2Color() throws JposException {
        
        try {
            
            return helper.getCapSlp2Color();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpBarCode() throws JposException {
        
        try {
            
            return helper.getCapSlpBarCode();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpBitmap() throws JposException {
        
        try {
            
            return helper.getCapSlpBitmap();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpBold() throws JposException {
        
        try {
            
            return helper.getCapSlpBold();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpDhigh() throws JposException {
        
        try {
            
            return helper.getCapSlpDhigh();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpDwide() throws JposException {
        
        try {
            
            return helper.getCapSlpDwide();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpDwideDhigh() throws JposException {
        
        try {
            
            return helper.getCapSlpDwideDhigh();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpFullslip() throws JposException {
        
        try {
            
            return helper.getCapSlpFullslip();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpItalic() throws JposException {
        
        try {
            
            return helper.getCapSlpItalic();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpLeft90() throws JposException {
        
        try {
            
            return helper.getCapSlpLeft90();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpRight90() throws JposException {
        
        try {
            
            return helper.getCapSlpRight90();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpRotate180() throws JposException {
        
        try {
            
            return helper.getCapSlpRotate180();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapSlpUnderline() throws JposException {
        
        try {
            
            return helper.getCapSlpUnderline();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getCapTransaction() throws JposException {
        
        try {
            
            return helper.getCapTransaction();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * List strings such as this one are returned raw. No splitting or parsing happens here, so
     * their format is whatever the helper produces.
     */
    public String getFontTypefaceList() throws JposException {
        
        try {
            
            return helper.getFontTypefaceList();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getJrnLetterQuality() throws JposException {
        
        try {
            
            return helper.getJrnLetterQuality();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Letter quality is a plain helper write per station. Journal, receipt and slip each have
     * their own pair, and none affects another in this class.
     */
    public void setJrnLetterQuality(boolean value) throws JposException {
        
        try {
            
            helper.setJrnLetterQuality(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getJrnLineChars() throws JposException {
        
        try {
            
            return helper.getJrnLineChars();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The line chars value is not checked against getJrnLineCharsList. Zero, negative or
     * unsupported values are forwarded and judged by the helper.
     */
    public void setJrnLineChars(int value) throws JposException {
        
        try {
            
            helper.setJrnLineChars(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public String getJrnLineCharsList() throws JposException {
        
        try {
            
            return helper.getJrnLineCharsList();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getJrnLineHeight() throws JposException {
        
        try {
            
            return helper.getJrnLineHeight();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setJrnLineHeight(int value) throws JposException {
        
        try {
            
            helper.setJrnLineHeight(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getJrnLineSpacing() throws JposException {
        
        try {
            
            return helper.getJrnLineSpacing();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setJrnLineSpacing(int value) throws JposException {
        
        try {
            
            helper.setJrnLineSpacing(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Line width has only a getter in this class. Whatever the helper derives it from, including
     * the line chars setting, is worked out there.
     */
    public int getJrnLineWidth() throws JposException {
        
        try {
            
            return helper.getJrnLineWidth();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * This class never converts units. Line heights, spacings and widths pass through as whatever
     * numbers the helper reports under its current map mode.
     */
    public int getMapMode() throws JposException {
        
        try {
            
            return helper.getMapMode();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * A new map mode takes effect only on the helper. Values read before this call are not
     * adjusted, so a caller holding earlier readings must read them again.
     */
    public void setMapMode(int value) throws JposException {
        
        try {
            
            helper.setMapMode(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Receipt rotation list comes straight from the helper. rotatePrint does not check its
     * argument against this list.
     */
    public String getRecBarCodeRotationList() throws JposException {
        
        try {
            
            return helper.getRecBarCodeRotationList();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public boolean getRecLetterQuality() throws JposException {
        
        try {
            
            return helper.getRecLetterQuality();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setRecLetterQuality(boolean value) throws JposException {
        
        try {
            
            helper.setRecLetterQuality(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Receipt line chars is read each time rather than remembered from setRecLineChars, so the
     * helper can report a value different from the one sent.
     */
    public int getRecLineChars() throws JposException {
        
        try {
            
            return helper.getRecLineChars();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setRecLineChars(int value) throws JposException {
        
        try {
            
            helper.setRecLineChars(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public String getRecLineCharsList() throws JposException {
        
        try {
            
            return helper.getRecLineCharsList();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getRecLineHeight() throws JposException {
        
        try {
            
            return helper.getRecLineHeight();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setRecLineHeight(int value) throws JposException {
        
        try {
            
            helper.setRecLineHeight(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getRecLineSpacing() throws JposException {
        
        try {
            
            return helper.getRecLineSpacing();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setRecLineSpacing(int value) throws JposException {
        
        try {
            
            helper.setRecLineSpacing(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Lines to paper cut is read-only here. cutPaper does not consult it, so a cut is requested
     * regardless of this value.
     */
    public int getRecLinesToPaperCut() throws JposException {
        
        try {
            
            return helper.getRecLinesToPaperCut();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getRecLineWidth() throws JposException {
        
        try {
            
            return helper.getRecLineWidth();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Sideways limits for the receipt are only reported. rotatePrint and the print calls do not
     * check data length against them.
     */
    public int getRecSidewaysMaxChars() throws JposException {
        
        try {
            
            return helper.getRecSidewaysMaxChars();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getRecSidewaysMaxLines() throws JposException {
        
        try {
            
            return helper.getRecSidewaysMaxLines();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The rotate special value is read from the helper. It is shared by the print calls only
     * through the helper, never stored here.
     */
    public int getRotateSpecial() throws JposException {
        
        try {
            
            return helper.getRotateSpecial();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Any int is forwarded, and only the helper can reject it. The receipt and slip rotation lists
     * are not consulted.
     */
    public void setRotateSpecial(int value) throws JposException {
        
        try {
            
            helper.setRotateSpecial(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public String getSlpBarCodeRotationList() throws JposException {
        
        try {
            
            return helper.getSlpBarCodeRotationList();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The slip getters and setters below mirror the receipt ones: each one is a separate helper
     * call with no local cache and no validation.
     */
    public boolean getSlpLetterQuality() throws JposException {
        
        try {
            
            return helper.getSlpLetterQuality();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setSlpLetterQuality(boolean value) throws JposException {
        
        try {
            
            helper.setSlpLetterQuality(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getSlpLineChars() throws JposException {
        
        try {
            
            return helper.getSlpLineChars();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setSlpLineChars(int value) throws JposException {
        
        try {
            
            helper.setSlpLineChars(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public String getSlpLineCharsList() throws JposException {
        
        try {
            
            return helper.getSlpLineCharsList();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getSlpLineHeight() throws JposException {
        
        try {
            
            return helper.getSlpLineHeight();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setSlpLineHeight(int value) throws JposException {
        
        try {
            
            helper.setSlpLineHeight(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Read-only slip value, reported by the helper. No print or insertion call in this class looks
     * at it.
     */
    public int getSlpLinesNearEndToEnd() throws JposException {
        
        try {
            
            return helper.getSlpLinesNearEndToEnd();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getSlpLineSpacing() throws JposException {
        
        try {
            
            return helper.getSlpLineSpacing();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public void setSlpLineSpacing(int value) throws JposException {
        
        try {
            
            helper.setSlpLineSpacing(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getSlpLineWidth() throws JposException {
        
        try {
            
            return helper.getSlpLineWidth();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Slip maximum lines comes from the helper. printNormal does not count lines in data against
     * it.
     */
    public int getSlpMaxLines() throws JposException {
        
        try {
            
            return helper.getSlpMaxLines();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getSlpSidewaysMaxChars() throws JposException {
        
        try {
            
            return helper.getSlpSidewaysMaxChars();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    public int getSlpSidewaysMaxLines() throws JposException {
        
        try {
            
            return helper.getSlpSidewaysMaxLines();
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The int goes through without a range check. Whether a value such as 100 or 50 is accepted
     * and how it is applied are both decided by the helper.
     */
    public void cutPaper(int value) throws JposException {
        
        try {
            
            helper.cutPaper(value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Seven arguments are forwarded in the same order. Every one except data is an int, so
     * swapping two of them at this call would still compile while sending wrong values to the
     * helper.
     */
    public void printBarCode(int station, String data, int symbology,
                             int height, int width, int alignment,
                             int textPosition) throws JposException {
        
        try {
            
            helper.printBarCode(station, data, symbology, height, width, 
                                alignment, textPosition);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * This class never opens the bitmap file. Only the name string reaches the helper, so the name
     * is resolved by whatever side reads it.
     */
    public void printBitmap(int station, String fileName, int width,
                            int alignment) throws JposException {
        
        try {
            
            helper.printBitmap(station, fileName, width, alignment);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Forwarded like printNormal. Any ordering against queued output is handled by the helper, and
     * this method returns once the helper call returns.
     */
    public void printImmediate(int station, String data) throws JposException {
        
        try {
            
            helper.printImmediate(station, data);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The two data strings keep their order. Either may be null, since neither is checked before
     * the call.
     */
    public void printTwoNormal(int station, String data1, String data2)
                            throws JposException {
        
        try {
            
            helper.printTwoNormal(station, data1, data2);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Station and rotation value are forwarded as given. Pairing a rotation start with its end is
     * left to the helper, and this class keeps no rotation state.
     */
    public void rotatePrint(int station, int value) throws JposException {
        
        try {
            
            helper.rotatePrint(station, value);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The argument order differs from printBitmap: the bitmap number comes first and the station
     * second. The fileName string is passed on without being opened here.
     */
    public void setBitmap(int bitmapNumber, int station, String fileName,
                          int width, int alignment) throws JposException {
        
        try {
            
            helper.setBitmap(bitmapNumber, station, fileName, width, alignment);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Location int and data string go to the helper unchanged. This class does not store the logo
     * for later print calls.
     */
    public void setLogo(int location, String data) throws JposException {
        
        try {
            
            helper.setLogo(location, data);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The control value is forwarded without local tracking. A transaction start and end are two
     * independent helper calls, so an unmatched end reaches the helper as sent.
     */
    public void transactionPrint(int station, int control) throws JposException {
        
        try {
            
            helper.transactionPrint(station, control);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The call has no return value. Acceptance is signalled by a normal return and rejection by a
     * JposException from the helper.
     */
    public void validateData(int station, String data) throws JposException {
     
        try {
            
            helper.validateData(station, data);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The caller's listener stays on this side as the table key, and only its wrapper is sent to
     * the helper, so removal relies on finding that key again. A listener class whose equals
     * treats two instances as equal makes them share one table entry.
     */
    public void addDirectIOListener(DirectIOListener listener) {
        
        IDirectIOListenerEx wrapper;
        
        try {
            
            wrapper = new DirectIOListenerWrapperEx(listener);
            // The entry is stored before the helper call, so it stays in the table even if that
            // call fails with FatalError. A repeated add of the same listener replaces the earlier
            // entry, so only the latest wrapper can be handed back on removal. Each listener kind
            // has its own table, so an add of another kind leaves this entry alone.
            this.listeners.put(listener, wrapper);
            helper.addDirectIOListener(wrapper);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * The table entry is removed before the helper call runs. If that call fails with FatalError
     * the entry is already gone, so a retry of the same removal finds nothing and passes null to
     * the helper.
     */
    public void removeDirectIOListener(DirectIOListener listener) {
        try {
            
            // For a listener that was never added, remove returns null and the helper is passed
            // null. This table holds only direct IO wrappers, so the cast always matches.
            helper.removeDirectIOListener(
                    (IDirectIOListenerEx) this.listeners.remove(listener));
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Same sequence as addDirectIOListener. The entry goes into this kind's own table before the
     * remote registration, and it is keyed by the listener alone.
     */
    public void addErrorListener(ErrorListener listener) {
        
        IErrorListenerEx wrapper;
        
        try {
            
            wrapper = new ErrorListenerWrapperEx(listener);
            this.errorListeners.put(listener, wrapper);
            // The helper is given the ErrorListenerWrapperEx, never the caller's listener, which
            // is why removal has to look the wrapper up in errorListeners.
            helper.addErrorListener(wrapper);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Same sequence as removeDirectIOListener. An unknown listener yields null for the helper.
     */
    public void removeErrorListener(ErrorListener listener) {
        try {
            
            // As in the direct IO case, the entry leaves the table before the helper call. After a
            // FatalError here, a second removal of the same listener passes null.
            helper.removeErrorListener(
                    (IErrorListenerEx) this.errorListeners.remove(listener));
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Same sequence as addDirectIOListener. The entry goes into this kind's own table before the
     * remote registration, and it is keyed by the listener alone.
     */
    public void addOutputCompleteListener(OutputCompleteListener listener) {
    
        IOutputCompleteListenerEx wrapper;
        
        try {
            
            wrapper = new OutputCompleteListenerWrapperEx(listener);
            this.outputCompleteListeners.put(listener, wrapper);
            // The helper receives the wrapper object that was just stored. Removal later hands
            // that same object back from outputCompleteListeners.
            helper.addOutputCompleteListener(wrapper);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Same sequence as removeDirectIOListener. An unknown listener yields null for the helper.
     */
    public void removeOutputCompleteListener(OutputCompleteListener listener) {
    
        try {
            
            // The entry leaves the table first, so a failed helper call leaves no mapping behind.
            // Another removal of that listener then sends null.
            helper.removeOutputCompleteListener(
                    (IOutputCompleteListenerEx) this.outputCompleteListeners.remove(listener));
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Same sequence as addDirectIOListener. The entry goes into this kind's own table before the
     * remote registration, and it is keyed by the listener alone.
     */
    public void addStatusUpdateListener(StatusUpdateListener listener) {
    
        IStatusUpdateListenerEx wrapper;
        
        try {
            
            wrapper = new StatusUpdateListenerWrapperEx(listener);
            this.statusUpdateListeners.put(listener, wrapper);
            // Registration sends the StatusUpdateListenerWrapperEx, not the caller's listener. The
            // stored entry is what lets removeStatusUpdateListener find the same wrapper.
            helper.addStatusUpdateListener(wrapper);
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

    /**
     * Same sequence as removeDirectIOListener. An unknown listener yields null for the helper.
     */
    public void removeStatusUpdateListener(StatusUpdateListener listener) {
    
        try {
            
            // The entry leaves the table before the helper call. If the call fails, a repeat
            // removal sends null, since the table no longer holds the listener.
            helper.removeStatusUpdateListener(
                    (IStatusUpdateListenerEx) this.statusUpdateListeners.remove(listener));
        
        } catch (RemoteException e) {
            throw new FatalError(e.detail == null ? e: e.detail);
        }
    }

}
