/*
 * Configures and starts a POS system instance from applet bean properties. Each setter stores its
 * value, and most also raise a matching "Set" flag. init() finds or creates the instance, passes
 * only the flagged values on to the state, transaction, format and input managers, and then gives
 * the applet context to the service, transaction, screen and data managers. start() runs once per
 * cycle: it initializes the user applets through the POS engine and then starts the main state
 * thread. A failure in either step goes to the screen manager's fatal error display, or to a test
 * warning when "testing" is configured. stop() and destroy() act only when startNewInstance is
 * true.
 */
package uk.co.calvanex.system.engine;

import java.applet.AppletContext;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.FormatManagerFactory;
import uk.co.calvanex.system.factory2.InputManagerFactory;
import uk.co.calvanex.system.factory2.ScreenManagerFactory;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.factory2.StateManagerFactory;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.factory2.TransactionManagerFactory;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ITestInputManager;
import uk.co.calvanex.system.util.Painting;
import uk.co.calvanex.util.Suicide;

public class SystemStartup extends BeansApplet {

    /* Variables */
    private IInstanceComponent instance;
    /**
     * Stops start() from initializing the applets and starting the main thread a second time; only
     * stop() clears it, and only when startNewInstance is true, so otherwise a later start()
     * returns at once.
     */
    private boolean started = false;

    /* Data Objects */
    private String mainState;
    /**
     * These fields hold the property values until init() passes them to the managers; a setter
     * called after init() changes only the field.
     */
    private boolean transactionPostSynchronous;
    private String formatLibrary;
    private boolean formatCached;
    private boolean sendTransactionsToServer;
    private boolean postAsWeGo;
    private boolean hourglassWhenBusy;
    private boolean paintingControl;

    /* Properties Defined */
    private boolean mainStateSet;
    /**
     * Each flag records that its setter was called, so init() overrides a manager's own value only
     * for properties set explicitly; paintingControl has no flag and is passed on every time.
     */
    private boolean transactionPostSynchronousSet;
    private boolean formatLibrarySet;
    private boolean formatCachedSet;
    private boolean sendTransactionsToServerSet;
    private boolean postAsWeGoSet;
    private boolean hourglassWhenBusySet;
    /**
     * When true, init() skips the thread and shared instances and always creates a fresh one, and
     * stop()/destroy() end its main thread and terminate it.
     */
    private boolean startNewInstance;

    /* Get MainState Property */
    public String getMainState() {
        return mainState;
    }
    /* Set MainState Property */
    public void setMainState(String value) {
        this.mainState = value;
        this.mainStateSet = true;
    }

    /* Get TransactionPostSynchronous Property */
    public boolean getTransactionPostSynchronous() {
        return transactionPostSynchronous;
    }
    /* Set TransactionPostSynchronous Property */
    public void setTransactionPostSynchronous(boolean value) {
        this.transactionPostSynchronous = value;
        this.transactionPostSynchronousSet = true;
    }

    /* Get MemoryLimit Property */
    public long getMemoryLimit() {
        return 0;
    }
    /* Set MemoryLimit Property */
    public void setMemoryLimit(long value) {
    }

    /* Get FormatLibrary Property */
    public String getFormatLibrary() {
        return formatLibrary;
    }
    /* Set FormatLibrary Property */
    public void setFormatLibrary(String value) {
        this.formatLibrary = value;
        this.formatLibrarySet = true;
    }

    /* Get FormatCached Property */
    public boolean getFormatCached() {
        return formatCached;
    }
    /* Set FormatCached Property */
    public void setFormatCached(boolean value) {
        this.formatCached = value;
        this.formatCachedSet = true;
    }

    /* Get SendTransactionsToServer Property */
    public boolean getSendTransactionsToServer() {
        return sendTransactionsToServer;
    }
    /* Set SendTransactionsToServer Property */
    public void setSendTransactionsToServer(boolean value) {
        this.sendTransactionsToServer = value;
        this.sendTransactionsToServerSet = true;
    }

    /* Get PostAsWeGo Property */
    public boolean getPostAsWeGo() {
        return postAsWeGo;
    }
    /* Set PostAsWeGo Property */
    public void setPostAsWeGo(boolean value) {
        this.postAsWeGo = value;
        this.postAsWeGoSet = true;
    }

    /* Get HourglassWhenBusy Property */
    public boolean getHourglassWhenBusy() {
        return hourglassWhenBusy;
    }
    /* Set HourglassWhenBusy Property */
    public void setHourglassWhenBusy(boolean value) {
        this.hourglassWhenBusy = value;
        this.hourglassWhenBusySet = true;
    }

    /* Get PaintingControl Property */
    public boolean getPaintingControl() {
        return paintingControl;
    }
    /* Set PaintingControl Property */
    public void setPaintingControl(boolean value) {
        this.paintingControl = value;
    }

    /* Get StartNewInstance Property */
    public boolean getStartNewInstance() {
        return startNewInstance;
    }
    /* Set StartNewInstance Property */
    public void setStartNewInstance(boolean value) {
        this.startNewInstance = value;
    }

    /* Init Instance */
    public void init() {
        super.init();
        /* Get current instance */
        if (!startNewInstance) {
            // The instance of the current thread is preferred; the shared instance is the fallback
            // when the thread has none.
            instance = PosThread.currentInstance();
            if (instance == null) {
                instance = SharedInstance.sharedInstance;
            }
        }
        /* Create a new instance if required */
        if (instance == null) {
            // The new instance is registered with PosThread, so later lookups of the current
            // instance from this thread find it.
            instance = Instance.createNewInstance();
            PosThread.registerInstance(instance);
        }
        // Because these checks run once here, the bean properties must be set before init() for
        // them to reach the managers.
        if (mainStateSet) {
            StateManagerFactory.findStateManager(instance).setMainState(mainState);
        }
        if (transactionPostSynchronousSet) {
            TransactionManagerFactory.findTransactionManager(instance).setTransactionPostSynchronous(transactionPostSynchronous);
        }
        if (formatLibrarySet) {
            FormatManagerFactory.findFormatManager(instance).setFormatLibrary(formatLibrary);
        }
        if (formatCachedSet) {
            FormatManagerFactory.findFormatManager(instance).setFormatCached(formatCached);
        }
        if (sendTransactionsToServerSet) {
            TransactionManagerFactory.findTransactionManager(instance).setSendTransactionsToServer(sendTransactionsToServer);
        }
        if (postAsWeGoSet) {
            TransactionManagerFactory.findTransactionManager(instance).setPostAsWeGo(postAsWeGo);
        }
        if (hourglassWhenBusySet) {
            InputManagerFactory.findInputManager(instance).setHourglassWhenBusy(hourglassWhenBusy);
        }
        /* Initialize painting control */
        Painting.setPaintingControl(paintingControl);
        // The same context goes, in this order, to the service manager, the transaction modifiers,
        // the screen manager (with the document base) and the data manager.
        AppletContext context = getAppletContext();
        /* Initialize all services */
        ServiceManagerFactory.findServiceManager(instance).initializeServices(context);
        /* Initialize all modifiers */
        TransactionManagerFactory.findTransactionManager(instance).initializeModifiers(context);
        /* Initialize the screen manager */
        ScreenManagerFactory.findScreenManager(instance).setInitialContext(context, getDocumentBase());
        /* Initialize the data manager */
        DataManagerFactory.findDataManager(instance).setInitialContext(context);
    }

    public void start() {
        /* Only start if not already started */
        if (started) {
            return;
        }
        // The flag is set before any work, so a failed start still counts as started and a
        // repeated start() does not try again.
        this.started = true;
        /* initialise all user applets */
        AppletContext context = getAppletContext();
        try {
            // Any failure other than ThreadDeath goes to onInitializationError, and execution then
            // goes on to start the main thread unless that handler ends it.
            PosEngineFactory.findPosEngine(instance).initializeApplets(context);
        } catch (ThreadDeath t) {
            // ThreadDeath is rethrown so that stopping the thread is not swallowed as an
            // initialization error.
            throw t;
        } catch (Throwable t) {
            onInitializationError(t);
        }
        /* Start executing from the main application state */
        try {
            // A failure here is handled inline with the same testing logic, so an override of
            // onInitializationError does not change how a failure to start the main thread is
            // reported.
            StateManagerFactory.findStateManager(instance).startMainThread(context);
        } catch (Throwable t) {
            /* Check if testing */
            IConfigManager configManager = ConfigManagerFactory.findConfigManager(instance);
            // The "testing" configuration value decides between the fatal error display and a test
            // warning.
            boolean testing = configManager.getBoolean("testing");
            if (!testing) {
                ScreenManagerFactory.findScreenManager(instance).fatalError(t);
            } else {
                ITestInputManager testInputManager = TestInputManagerFactory.findTestInputManager(instance);
                if (testInputManager != null) {
                    StackTraceElement[] stackTraceElements = t.getStackTrace();
                    // Only the top stack frame is added: a trace of length 0 gives "", otherwise
                    // the text is ": " followed by that frame.
                    String stackTraceString = (stackTraceElements.length > 0 ? ": " + stackTraceElements[0] : "");
                    testInputManager.assertTrueWarning(false, "System startup error: " + t.toString() + stackTraceString, null);
                }
                // In testing mode Suicide.die(999) is reached whether or not a test input manager
                // was found.
                Suicide.die(999);
            }
        }
    }

    /* Error in initializing system - allow overloading */
    protected void onInitializationError(Throwable t) {
        /* Check if testing */
        IConfigManager configManager = ConfigManagerFactory.findConfigManager(instance);
        // Default handling for applet initialization failures; a subclass can override it to
        // report the failure another way.
        boolean testing = configManager.getBoolean("testing");
        if (!testing) {
            ScreenManagerFactory.findScreenManager(instance).fatalError(t);
        } else {
            ITestInputManager testInputManager = TestInputManagerFactory.findTestInputManager(instance);
            if (testInputManager != null) {
                StackTraceElement[] stackTraceElements = t.getStackTrace();
                String stackTraceString = (stackTraceElements.length > 0 ? ": " + stackTraceElements[0] : "");
                testInputManager.assertTrueWarning(false, "System startup error: " + t.toString() + stackTraceString, null);
            }
            Suicide.die(999);
        }
    }

    /**
     * Only an instance created by this applet has its main thread ended. Any error from
     * endMainThread is ignored, and started is reset so that a later start() runs again.
     */
    public void stop() {
        if (startNewInstance) {
            this.started = false;
            try {
                StateManagerFactory.findStateManager(instance).endMainThread();
            } catch (Throwable t) {
            }
        }
    }

    /**
     * The instance is terminated only when startNewInstance is true; a thread or shared instance
     * that was reused is left running.
     */
    public void destroy() {
        if (startNewInstance) {
            instance.terminate();
        }
    }

}
