package uk.co.calvanex.system.device;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import jpos.BaseControl;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.factory2.JposControlManagerFactory;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDisplayInterface;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface2.IInstance;
import uk.co.calvanex.system.iface2.IJMXManager;
import uk.co.calvanex.system.iface2.IJposControlManager;
import uk.co.calvanex.system.util.InputQueue;

/**
 * This class provides a facility for loading and configuring JavaPOS devices
 * using beans. This allows fine tuning of a JavaPOS device by changing the bean
 * setting instead of changing Java source code.
 */
public abstract class BasicDevice extends BeansApplet implements EventCallbacks {

    protected boolean externalCheck = true;
    protected boolean bypassHealthCheck = false;
    /**
     * This initializer calls the abstract deviceName() while the superclass is being constructed,
     * before subclass fields are set, so deviceName must return a constant.
     */
    protected String jposClass = "uk.co.calvanex.system.devsim." + deviceName();
    protected boolean singleThreaded = false;
    protected boolean oposBridgeFix = false; // "true" => open the driver on the event thread
    protected ProxyDriver proxy;
    private BaseControl jposDriver = null;
    private boolean started = false;
    private Object jmxHandle;
    private boolean required = true;
    private String backupJposClass = null;
    private String originalJposClass = null;
    private boolean advancedStartup = false;
    private boolean nullDeviceLoaded = false;
    protected IDisplayInterface displayInterface = Configuration.getDisplayInterface();
    /**
     * Wraps the instance's control manager so that every control opened through it is recorded in
     * Statistics and handed out behind a ProxyDriver.
     */
    protected IJposControlManager controlLoader = new FakeIJposControlManager(JposControlManagerFactory.findJposControlManager(InstanceThread.currentInstance()));
    /**
     * Carries a JposException out of the event-thread runnable, which cannot throw it, back to
     * start.
     */
    JposException startupException;

    protected BasicDevice() {
        // the device name is the default name of this bean;
        // the setName method can subsequently be used to override it
        setName(deviceName());
    }

    public void setBypassHealthCheck(boolean bypassHealthCheck) {
        this.bypassHealthCheck = bypassHealthCheck;
    }

    public boolean isBypassHealthCheck() {
            return bypassHealthCheck;
        }
    
    public boolean getExternalCheck() {
        return externalCheck;
    }

    public void setExternalCheck(boolean value) {
        externalCheck = value;
    }

    public String getLogicalName() {
        if (log.isLogTraceEnabled()) {
            log.logTrace("BasicDevice.getLogicalName jposClass=" + jposClass);
        }
        return jposClass;
    }

    public void setLogicalName(String value) {
        if (log.isLogTraceEnabled()) {
            log.logTrace("BasicDevice.setLogicalName value=" + value);
        }
        jposClass = value;
    }

    /**
     * Return the name of the device driver class
     */
    public String getJPOSClass() {
        // The driver class and the logical name are one property; both read and write jposClass.
        return getLogicalName();
    }

    /**
     * Set the name of the device driver class
     */
    public void setJPOSClass(String value) {
        setLogicalName(value);
    }

    public boolean getRequired() {
        return required;
    }

    public void setRequired(boolean value) {
        required = value;
    }

    /**
     * Return the name of the backup device driver class to use if this device
     * driver is not found
     */
    public String getBackupJPOSClass() {
        return backupJposClass;
    }

    /**
     * Set the name of the backup device driver class to use if this device
     * driver is not found
     */
    public void setBackupJPOSClass(String backupJposClass) {
        this.backupJposClass = backupJposClass;
    }

    public boolean getOposBridgeFix() {
        return oposBridgeFix;
    }

    public void setOposBridgeFix(boolean value) {
        oposBridgeFix = value;
    }

    /**
     * Return displayable information about the device, including the
     * description and version of the device control and service
     */
    @Override
    public String getAppletInfo() {
        String s = super.getAppletInfo();
        if (jposDriver != null) {
            try {
                s += " Control: " + jposDriver.getDeviceControlDescription() + " (Version " + jposDriver.getDeviceControlVersion() + ")"
                        + " Service: " + jposDriver.getDeviceServiceDescription() + " (Version " + jposDriver.getDeviceServiceVersion() + ")";
            } catch (JposException e) {
            }
        }
        return s;
    }

    /**
     * Start the device driver object, on the event thread if oposBridgeFix
     * is set, and perform the startup health check
     * @throws FatalError Cannot open the device
     */
    @Override
    public void start() {
        // started is set before the attempt, so a start that ended in FatalError does not try to
        // open the driver again on a later call.
        if (!started) {
            started = true;
            try {
                if (oposBridgeFix) {
                    // Cleared so that a failure left over from an earlier run is not rethrown.
                    startupException = null;
                    try {
                        // invokeAndWait blocks until startImpl has finished on the event thread,
                        // so the driver is open or startupException is set when this returns.
                        EventQueue.invokeAndWait(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    startImpl();
                                } catch (JposException e) {
                                    startupException = e;
                                }
                            }
                        });
                    } catch (InvocationTargetException e) {
                        // Any other exception from the runnable, or an interrupted wait, is
                        // reported as a generic failure, and its cause is not kept.
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    } catch (InterruptedException e) {
                        throw new JposException(JposConst.JPOS_E_FAILURE);
                    }
                    if (startupException != null) {
                        throw startupException;
                    }
                } else {
                    startImpl();
                }
                // Runs on whichever driver ended up open, including a backup or null simulator.
                configureJpos();
                try {
                    // Fixed 500 ms pause before the health check; an interrupt only shortens it.
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }
                if (bypassHealthCheck) {
                    log.logWarn("Device " + getName() + " Startup health check bypassed");
                } else {
                    log.logInfo("Device " + getName() + " Startup health check being performed");
                    try {
                        if (externalCheck) {
                            try {
                                // External check first; a driver that rejects it with
                                // JPOS_E_ILLEGAL gets an internal check instead, and any other
                                // error propagates.
                                jposDriver.checkHealth(JposConst.JPOS_CH_EXTERNAL);
                            } catch (JposException je) {
                                if (je.getErrorCode() != JposConst.JPOS_E_ILLEGAL) 
                                    throw je;
                                jposDriver.checkHealth(JposConst.JPOS_CH_INTERNAL);
                            }
                        } else {
                            jposDriver.checkHealth(JposConst.JPOS_CH_INTERNAL);
                        }
                    } catch (JposException je) {
                        // A claimed device or an unsupported check does not stop startup; every
                        // other error code aborts it with FatalError.
                        switch (je.getErrorCode()) {
                            case JposConst.JPOS_E_CLAIMED:
                            case JposConst.JPOS_E_ILLEGAL:
                                break;
                            default:
                                throw je;
                        }
                    }

                }
                if (this instanceof ISupport) {
                    displayInterface.addSupportObject((ISupport) this);
                }
                // The handle is kept so that destroy can unregister the same bean.
                jmxHandle = JMXManagerFactory.findJMXManager(InstanceThread.currentInstance()).register(new DeviceManager());
            } catch (JposException je) {
                // Any JposException from opening, configuring or the health check becomes a
                // FatalError keyed by "Missing." and the device name.
                throw new FatalError("Missing." + deviceName(), je);
            }
        }
        // Runs on every call, including calls after the device has already started.
        super.start();
    }

    private void startImpl() throws JposException {
        try {
            // Records the configured class once, before any fallback changes jposClass, so
            // reloadDriver can restore it.
            if (originalJposClass == null) {
                originalJposClass = jposClass;
            }
            jposDriver = openJpos();
            if (getAdvancedStartup()) {
                InputQueue.queueError(new PosException("DeviceStartup", getName() + ".success", null, null), false);
            }
        } catch (JposException je) {
            // Closes the control that openJpos opened before it failed, so it is not left open.
            if (proxy != null) {
                try { proxy.getProxyDriver().close(); } catch (JposException ce) {}
            }
            // abort if this is a compulsory device
            if (required) {
                throw je;
            }
            log.logAlert("4015 # Device " + getLogicalName() + " missing: loading backup device, " + backupJposClass + ", instead", je);
            String s = this.getClass().getName();
            // derive the null simulator from the name of this class,
            // eg, "x.y.device.MSR" gives "x.y.devsim.NullMSR"
            int j = s.lastIndexOf('.');
            // i is the second-last dot. For "x.y.device.MSR", j = 10 and i = 3, which gives "x.y"
            // + ".devsim.Null" + "MSR". A class name with fewer than two dots rethrows the
            // original error.
            int i = (j > 0) ? s.lastIndexOf('.', j - 1) : -1;
            if (i < 0) { // paranoia
                throw je;
            }
            if (getAdvancedStartup()) {
                InputQueue.queueError(new PosException("DeviceStartup", getName() + ".failure", je, null), false);
            } else {
                // For example, "x.y.device.MSR" queues "NoMSRHardware".
                InputQueue.queueError(new PosException("No" + s.substring(j + 1) + "Hardware"), false);
            }
            // use the backup driver if one is configured,
            // otherwise fall back to the null simulator
            if (backupJposClass != null) {
                // A backup driver does not count as the null device, so nullDeviceLoaded stays
                // false.
                setLogicalName(backupJposClass);
            } else {
                setLogicalName(s.substring(0, i) + ".devsim.Null" + s.substring(j + 1));
                nullDeviceLoaded = true;
            }
            // This second open is not caught; if it fails, its exception goes to the caller and
            // jposClass keeps the fallback name.
            jposDriver = openJpos();
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // With no driver open there is nothing to disable, release or close.
        if (jposDriver == null) {
            return;
        }
        // Order is unregister, disable, release if claimed, then close; a failure at any step
        // skips the steps after it.
        try {
            JMXManagerFactory.findJMXManager(InstanceThread.currentInstance()).unregister(jmxHandle);
            jposDriver.setDeviceEnabled(false);
            if (jposDriver.getClaimed()) {
                jposDriver.release();
            }
            jposDriver.close();
        } catch (ThreadDeath t) {
            // ThreadDeath is rethrown so that stopping the thread still works; every other failure
            // during teardown is ignored.
            throw t;
        } catch (Throwable ignore) {
        }
    }

    public void checkHealth() throws DeviceException {
        // The default check is interactive.
        checkHealth(false);
    }

    /**
     * Synchronized so health checks on one device do not overlap. An unsupported internal check
     * only logs a warning; an interactive request falls back to external, then internal.
     */
    public synchronized void checkHealth(boolean internal) throws DeviceException {
        try {
            int jConst = internal ? JposConst.JPOS_CH_INTERNAL : JposConst.JPOS_CH_INTERACTIVE;
            try {
                jposDriver.checkHealth(jConst);
            } catch (JposException je) {
                // underlying driver does not support jConst; determine best
                // available method
                if (je.getErrorCode() != JposConst.JPOS_E_ILLEGAL) {
                    throw je;
                }
                if (internal) {
                    log.logWarn("JPOS_CH_INTERNAL not supported");
                    return;
                }
                try {
                    jposDriver.checkHealth(JposConst.JPOS_CH_EXTERNAL);
                } catch (JposException je2) {
                    if (je2.getErrorCode() != JposConst.JPOS_E_ILLEGAL) {
                        throw je2;
                    }
                    jposDriver.checkHealth(JposConst.JPOS_CH_INTERNAL);
                }
            }

        } catch (JposException je) {
            // A claimed device or an unsupported check is not reported as a fault; every other
            // code becomes a DeviceException.
            switch (je.getErrorCode()) {
                case JposConst.JPOS_E_CLAIMED:
                case JposConst.JPOS_E_ILLEGAL:
                    break;
                default:
                    throw convertError(je);
            }
        }

    }

    /**
     * Queue a device error on the input queue and log it.
     */
    protected void queueError(JposException je) {
        DeviceException de = convertError(je);
        InputQueue.queueError(de, false);
        log.logAlert("4015 # DeviceException occurred: " + de, de);
    }

    /**
     * Return a short description of a JavaPOS error code
     * @param errorCode is the JavaPOS error code
     * @return description of the error code
     */
    protected String errorDescription(int errorCode) {
        switch (errorCode) {
            case JposConst.JPOS_E_CLOSED: return "Closed";
            case JposConst.JPOS_E_CLAIMED: return "Claimed";
            case JposConst.JPOS_E_NOTCLAIMED: return "Notclaimed";
            case JposConst.JPOS_E_NOSERVICE: return "Noservice";
            case JposConst.JPOS_E_DISABLED: return "Disabled";
            case JposConst.JPOS_E_ILLEGAL: return "Illegal";
            case JposConst.JPOS_E_NOHARDWARE: return "Nohardware";
            case JposConst.JPOS_E_OFFLINE: return "Offline";
            case JposConst.JPOS_E_NOEXIST: return "Noexist";
            case JposConst.JPOS_E_EXISTS: return "Exists";
            case JposConst.JPOS_E_FAILURE: return "Failure";
            case JposConst.JPOS_E_TIMEOUT: return "Timeout";
            case JposConst.JPOS_E_BUSY: return "Busy";
            case JposConst.JPOS_E_EXTENDED: return "Extended";
            // convertError passes extended codes through this same table, so an extended code that
            // is not listed here reads "Unknown".
            default: return "Unknown";
        }
    }

    private DeviceException convertError(JposException je) {
        int errorCode = je.getErrorCode();
        // For JPOS_E_EXTENDED, the device-specific extended code is described instead.
        if (errorCode == JposConst.JPOS_E_EXTENDED) {
            errorCode = je.getErrorCodeExtended();
        }
        return new DeviceException(getName(), errorDescription(errorCode), je);
    }

    /**
     * @return name of the device = constant string
     */
    abstract protected String deviceName();

    /**
     * Must be implemented to open the JavaPOS control for this device.
     * @return the opened control
     * @throws JposException the device could not be opened
     */
    abstract protected BaseControl openJpos() throws JposException;

    /**
     * Configure device driver object
     * @throws JposException Cannot configure device driver 
     */
    protected void configureJpos() throws JposException {
    }

    /**
     * Forward a DataEvent to dataOccurred
     */
    public void fireDataEvent(DataEvent e) {
        dataOccurred(e);
    }

    /**
     * Forward a DirectIOEvent to directIOOccurred
     */
    public void fireDirectIOEvent(DirectIOEvent e) {
        directIOOccurred(e);
    }

    /**
     * Forward an ErrorEvent to errorOccurred
     */
    public void fireErrorEvent(ErrorEvent e) {
        errorOccurred(e);
    }

    /**
     * Forward an OutputCompleteEvent to outputCompleteOccurred
     */
    public void fireOutputCompleteEvent(OutputCompleteEvent e) {
        outputCompleteOccurred(e);
    }

    /**
     * Forward a StatusUpdateEvent to statusUpdateOccurred
     */
    public void fireStatusUpdateEvent(StatusUpdateEvent e) {
        statusUpdateOccurred(e);
    }

    /**
     * Return a dummy control as the source of events
     */
    public BaseControl getEventSource() {
        // Events report a shared dummy control as their source, not jposDriver.
        return ServiceFactory.dummyEventSource();
    }

    public void dataOccurred(DataEvent e) {
        // default implementation performs no action
    }

    public void directIOOccurred(DirectIOEvent e) {
        // default implementation performs no action
    }

    public void errorOccurred(ErrorEvent e) {
        // default implementation performs no action
    }

    public void outputCompleteOccurred(OutputCompleteEvent e) {
        // default implementation performs no action
    }

    public void statusUpdateOccurred(StatusUpdateEvent e) {
        // default implementation performs no action
    }

    /**
     * Declare that this device driver is being used by the POS engine
     */
    protected void getConch() {
        // Conch is only taken when singleThreaded is set; otherwise this and freeConch do nothing.
        if (singleThreaded) {
            Conch.getConch(this);
        }
    }

    /**
     * Declare that use of the device driver by the POS engine has ceased
     */
    protected void freeConch() { 
        if (singleThreaded) {
            Conch.freeConch(this);
        }
    }
    
    /**
   * Generate a status report used to decide if a POS device is working
   * correctly. This process will claim and occupy the device until the hardware
   * check is complete.
   */
    void healthCheck() throws JposException {
        // The prior claim and enable state is kept so that this check undoes only what it changed.
        boolean claimed = jposDriver.getClaimed();
        boolean deviceEnabled = jposDriver.getDeviceEnabled();
        if (!claimed) {
            try {
                // Waits up to 1000 ms for exclusive access.
                jposDriver.claim(1000);
            } catch (JposException je) {
                if (je.getErrorCode() == JposConst.JPOS_E_ILLEGAL) {
                    // treat as already claimed, so it is not released below
                    claimed = true;
                } else {
                    throw je;
                }
            }
        }
        if (!deviceEnabled) {
            jposDriver.setDeviceEnabled(true);
        }

        try {
        try {
            // Tries interactive, then external, then internal, moving on only when a level is
            // rejected with JPOS_E_ILLEGAL.
            jposDriver.checkHealth(JposConst.JPOS_CH_INTERACTIVE);
        } catch (JposException je) {
            if (je.getErrorCode() != JposConst.JPOS_E_ILLEGAL) {
                throw je;
            }
            try {
                jposDriver.checkHealth(JposConst.JPOS_CH_EXTERNAL);
            } catch (JposException je2) {
                if (je2.getErrorCode() != JposConst.JPOS_E_ILLEGAL) {
                    throw je2;
                }
                jposDriver.checkHealth(JposConst.JPOS_CH_INTERNAL); // nothing
                // else
                // supported
            }
        }
        } finally {
        if (!deviceEnabled) {
            jposDriver.setDeviceEnabled(false);
        }
        if (!claimed) {
            jposDriver.release();
        }
        }
    }

    /**
     * Reset is used to refresh the device: the device is disabled, released
     * and closed, then opened again.
     */
    void reset() throws JposException {
        // Close errors are only logged, so reopening is attempted even if teardown failed.
        try {
            if (jposDriver != null) {
                jposDriver.setDeviceEnabled(false);
                if (jposDriver.getClaimed()) {
                    jposDriver.release();
                }
                jposDriver.close();
            }
        } catch (JposException je) {
            log.logError("Failed to reset device!", je);
        }
        // Advanced startup reopens through startImpl, which keeps the backup and null fallbacks;
        // otherwise openJpos uses the current jposClass, which may already be a fallback.
        if (getAdvancedStartup()) {
            startImpl();
        } else {
            jposDriver = openJpos();
        }
    }

    public boolean isNullDeviceLoaded() {
        return nullDeviceLoaded;
    }

    public void setNullDeviceLoaded(boolean nullDeviceLoaded) {
        this.nullDeviceLoaded = nullDeviceLoaded;
    }

    public String getLastError() {
        if (proxy == null) {
            return null;
        }
        // proxy belongs to the last control opened through controlLoader. A JposException is
        // reported as the converted DeviceException message; any other object is reported through
        // toString.
        Object o = proxy.lastException();
        if (o instanceof JposException) {
            o = convertError((JposException) o).getMessage();
        }
        return (o == null) ? null : o.toString();
    }

    /**
     * Standard JMX naming: DeviceManager is exposed through the interface named after it plus
     * "MBean".
     */
    public interface DeviceManagerMBean {

        String healthCheck() throws JposException;

        String getDeviceControlDescription() throws JposException;

        int getDeviceControlVersion() throws JposException;

        String getDeviceServiceDescription() throws JposException;

        int getDeviceServiceVersion() throws JposException;

        String getPhysicalDeviceName() throws JposException;

        String getPhysicalDeviceDescription() throws JposException;

        boolean getClaimed() throws JposException;

        boolean getDeviceEnabled() throws JposException;

        void reset() throws JposException;

        String getLastError();
    }

    // Inner class for the device manager
    public class DeviceManager implements DeviceManagerMBean, IJMXManager.NamedObject {

        public String getName() {
            return BasicDevice.this.getName();
        }

        @Override
        public String healthCheck() throws JposException {
            // This may claim and enable the device for the duration of the check; the driver's
            // check text is returned afterwards.
            BasicDevice.this.healthCheck();
            if (jposDriver == null) { // paranoia
                return null;
            }
            return jposDriver.getCheckHealthText();
        }

        @Override
        public String getDeviceControlDescription() throws JposException {
            // While no driver is open, these getters return null, 0 or false instead of failing.
            if (jposDriver == null) {
                return null;
            }
            return jposDriver.getDeviceControlDescription();
        }

        @Override
        public int getDeviceControlVersion() throws JposException {
            if (jposDriver == null) {
                return 0;
            }
            return jposDriver.getDeviceControlVersion();
        }

        @Override
        public String getDeviceServiceDescription() throws JposException {
            if (jposDriver == null) {
                return null;
            }
            return jposDriver.getDeviceServiceDescription();
        }

        @Override
        public int getDeviceServiceVersion() throws JposException {
            if (jposDriver == null) {
                return 0;
            }
            return jposDriver.getDeviceServiceVersion();
        }

        @Override
        public String getPhysicalDeviceName() throws JposException {
            if (jposDriver == null) {
                return null;
            }
            return jposDriver.getPhysicalDeviceName();
        }

        @Override
        public String getPhysicalDeviceDescription() throws JposException {
            if (jposDriver == null) {
                return null;
            }
            return jposDriver.getPhysicalDeviceDescription();
        }

        @Override
        public boolean getClaimed() throws JposException {
            if (jposDriver == null) {
                return false;
            }
            return jposDriver.getClaimed();
        }

        @Override
        public boolean getDeviceEnabled() throws JposException {
            if (jposDriver == null) {
                return false;
            }
            return jposDriver.getDeviceEnabled();
        }

        @Override
        public void reset() throws JposException {
            BasicDevice.this.reset();
        }

        @Override
        public String getLastError() {
            return BasicDevice.this.getLastError();
        }
    }

    public boolean getAdvancedStartup() {
        return advancedStartup;
    }

    public void setAdvancedStartup(boolean advancedStartup) {
        this.advancedStartup = advancedStartup;
    }

    /**
     * Loads this driver again with device
     */
    public void reloadDriver() {
        try {
            // Restores the configured driver so that a reload tries it again rather than the
            // backup or null driver; this is null until startImpl has run.
            if (originalJposClass != null) {
                setLogicalName(originalJposClass);
                nullDeviceLoaded = false;
            }

            reset();
        } catch (JposException je) {
            // startup failed
            throw new FatalError("Missing." + deviceName(), je);
        }
    }

    /**
     * Delegates everything to the real manager, except that opened controls are recorded and
     * wrapped.
     */
    private class FakeIJposControlManager implements IJposControlManager {

        private IJposControlManager real;

        FakeIJposControlManager(IJposControlManager real) {
            this.real = real;
        }

        public String getRemoteServerName() {
            return this.real.getRemoteServerName();
        }

        public void setRemoteServerName(String value) {
            this.real.setRemoteServerName(value);
        }

        public BaseControl openControl(String logicalName, String deviceType) throws JposException {
            BaseControl driver = real.openControl(logicalName, deviceType);
            // Statistics see the real control, not the proxy.
            Statistics.process(getName(), deviceType, driver);
            // proxy is replaced on every open, and callers receive the proxy's driver rather than
            // the real control.
            proxy = new ProxyDriver(driver);
            return proxy.getProxyDriver();
        }

        public IInstance getInstance() {
            return real.getInstance();
        }

        public void setInstance(IInstance instance) {
            this.real.setInstance(instance);
        }

        public void initialize() {
            this.real.initialize();
        }

        public void terminate() {
            this.real.terminate();
        }

        public String getDebugName() {
            return this.real.getDebugName();
        }
    }

}
