package uk.co.calvanex.system.engine2;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicData;
import uk.co.calvanex.system.engine.IKeyboardTranslation;
import uk.co.calvanex.system.engine.ILoadOnDemandManager;
import uk.co.calvanex.system.engine.ITaggedInput;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.LoadOnDemandManager;
import uk.co.calvanex.system.engine.SystemData;
import uk.co.calvanex.system.error.DeviceException;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.PosUserAbort;
import uk.co.calvanex.system.error.WrappingException;
import uk.co.calvanex.system.event.PPICalledEvent;
import uk.co.calvanex.system.event.PermissionCalledEvent;
import uk.co.calvanex.system.event.StateInputRequiredEvent;
import uk.co.calvanex.system.event.StateStartedEvent;
import uk.co.calvanex.system.event.SubstateSpawnedEvent;
import uk.co.calvanex.system.factory2.AuditManagerFactory;
import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.CurrencyManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.DeviceManagerFactory;
import uk.co.calvanex.system.factory2.InputManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ScreenManagerFactory;
import uk.co.calvanex.system.factory2.ServerFactoryManagerFactory;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.factory2.StateManagerFactory;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.factory2.TransactionManagerFactory;
import uk.co.calvanex.system.iface.IAuditSupport;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IInputListener;
import uk.co.calvanex.system.iface.IPermission;
import uk.co.calvanex.system.iface.IPlugAndPlayInteraction;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.IState;
import uk.co.calvanex.system.iface.IStateData;
import uk.co.calvanex.system.iface.IStateDataComputation;
import uk.co.calvanex.system.iface.IStateInputRequiredListener;
import uk.co.calvanex.system.iface.IStateListener;
import uk.co.calvanex.system.iface.IText;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface.IXMLInputFactory;
import uk.co.calvanex.system.iface2.IAuditManager;
import uk.co.calvanex.system.iface2.IConfigFileManager;
import uk.co.calvanex.system.iface2.ICurrencyManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IDeviceManager;
import uk.co.calvanex.system.iface2.IInputManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IScreenManager;
import uk.co.calvanex.system.iface2.IStateManager;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.IncludingProperties;
import uk.co.calvanex.system.util.Painting;
import uk.co.calvanex.system.util.StopwatchEx;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.Debug;
import uk.co.calvanex.util.Fifo;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.Suicide;
import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;
import uk.co.calvanex.util.config.UnicodeReader;

/**
 * run is the body of mainThread; spawnSubstate obtains a separate StateManager through the factory
 * for each spawned file, so each instance keeps its own fields and only the static members are
 * shared.
 */
public class StateManager extends BasicManager implements IStateManager, Runnable {
    /**
     * Read-only view of the active state's data values; listeners added here are told about values
     * each time a state becomes current or input is requested.
     */
    StateData stateData = new StateData();
    /**
     * PosExceptions caught by the state loop are pushed here; while it is non-empty the loop pops
     * an error instead of asking the input manager, and that exception becomes the input whose
     * source name selects the event.
     */
    Fifo errorFifo = new Fifo();
    /**
     * Filled by pushInput and drained one entry per call, oldest first, by the public getInput
     * overloads only; the state loop itself never reads it.
     */
    Fifo inputFifo = new Fifo();

    /**
     * The thread of the state file being processed; set on each entry to StateFileThread.process
     * and set back after a called sub-state returns, so getCurrentState, StateData and
     * isValidEvent follow the active file.
     */
    StateFileThread currentStateFile;

    /**
     * Name-keyed registries filled from the applet context in startMainThread; a duplicate name in
     * ppis, permissions or computers aborts start-up.
     */
    Hashtable ppis = new Hashtable();
    /**
     * PseudoPPI objects keyed by the text that names them: "false" and "true" give 0 and 1, and
     * numeric names are added as events resolve them.
     */
    Hashtable pseudoppis = new Hashtable();
    Hashtable permissions = new Hashtable();
    Hashtable computers = new Hashtable();
    /**
     * Load-on-demand managers, asked in insertion order by loadOnDemand when a name is missing
     * from the registries; entries come from applets and from loader attributes on statefile tags.
     */
    Vector loaders = new Vector();
    /**
     * The state the loop was in on its previous pass, reported as the old value of each state
     * change event.
     */
    State previousState = null;
    /**
     * The state whose values were last broadcast to StateData listeners, so that keys it had and
     * the next state lacks can be announced as removed.
     */
    State previousDataNotificationState = null;
    /**
     * Base for relative page names; starts as the screen manager's document and is re-resolved
     * whenever an entered state has a defaultPage, so later states resolve against the last one
     * set.
     */
    URL defaultPage = null;
    /**
     * Resolved once against the starting document; it is shown into each frame listed in an
     * event's zap attribute, and stays null if the URL is malformed.
     */
    URL zapPage = null;
    /**
     * Tagged input from the last request still awaiting acknowledgement; it is acknowledged just
     * before the next input is requested (while ackInputEnabled holds) and when run ends.
     */
    ITaggedInput ackInp;
    /**
     * Switched by an event's ackInputEnabled attribute and kept until another event changes it;
     * while false, pending inputs are not acknowledged before new requests.
     */
    boolean ackInputEnabled = true;
    /**
     * Becomes true the first time a state loop reaches workflow, or when run finishes;
     * startMainThread waits on this object until then.
     */
    boolean going;
    /**
     * True while the pending input request came from the state loop rather than a public getInput;
     * only then does isValidEvent filter key names against the current state.
     */
    boolean internal;
    /**
     * Static, so at most one function-key popup exists at a time across all instances; cleared
     * when either of its buttons is pressed.
     */
    static Dialog dialog;

    /**
     * KeyboardTranslation objects cached by properties file name, so states naming the same
     * keyboard file share one parsed translation.
     */
    Hashtable keyboardTranslations = new Hashtable();
    KeyboardTranslation currentTranslation; // the current keyboard translation, set on each state change
    KeyboardTranslation defaultTranslation;

    /**
     * Frame name to the URL or Frameset currently shown there, across every state file handled by
     * this manager; reshowDocuments compares against it.
     */
    Hashtable screenContents = new Hashtable();
    /**
     * Shared by every instance: remembers, per URL, whether examineURL found a frameset, so each
     * page is fetched and parsed at most once while it stays cached.
     */
    static Lru urlCache = new Lru();
    /**
     * Each StateFile registers itself here under both its full name and its last path segment,
     * before parsing, so references to a file that is still being parsed find the same object.
     */
    Hashtable stateFiles = new Hashtable();
    StateFile mainStateFile;
    /**
     * Created by the first addStateListener; while null, the loop skips every listener
     * notification, and the fire methods without their own check are only called after it.
     */
    Vector stateChangeListeners = null;
    /**
     * The main state file; setMainState must change it before startMainThread, which parses it,
     * and process compares it with each file's name to decide where global events stop.
     */
    String filename = "main.state";
    Thread mainThread;
    IAuditManager auditManager;
    IConfigFileManager configFileManager;
    ICurrencyManager currencyManager;
    IDebugManager debugManager;
    IDeviceManager deviceManager;
    IInputManager inputManager;
    IScreenManager screenManager;
    IRootData rootData;
    ILogHandler log;
    AppletContext appletContext;
    /**
     * Number of run methods in progress across all instances; the run that takes it to zero ends
     * the process with its own return code.
     */
    static int counter;
    /**
     * Gives each loader created from a statefile tag a distinct name, counted across all
     * instances.
     */
    static int loadOnDemandManagerCounter;

    /**
     * Prefix of event names that are passed up to the main state file; next lists keep entries
     * with this prefix as plain strings.
     */
    public static final String GLOBAL_IDENTIFIER = "#";

    /**
     * Parsed into every other state file at its statefile tag, so its states and events are
     * available everywhere.
     */
    String GLOBAL_FILE = "global.state";
    /**
     * run adds and removes its main file name, isRunning reads it, and spawnSubstate does not
     * start a file already listed.
     */
    static Vector spawnedSubstates = new Vector(); // used to store details of all spawned substates that have started

    private Vector inputListeners = new Vector();
    private Vector stateInputRequiredListeners = new Vector();

    /**
     * One-shot flag: the next getInputImpl skips stopping the stopwatch and then clears it,
     * whether or not it was set.
     */
    private boolean skipNextStopwatchStop = false;

    // global event name passed from a substate back to the parent state file
    private String hashEvent = null;

    /**
     * Looks up the collaborating managers and root data for this instance; it must run before
     * startMainThread and before any input request, as those use every field set here.
     */
    @Override
    public void initialize() {
        auditManager = AuditManagerFactory.findAuditManager(this);
        configFileManager = ConfigFileManagerFactory.findConfigFileManager(this);
        currencyManager = CurrencyManagerFactory.findCurrencyManager(this);
        debugManager = DebugManagerFactory.findDebugManager(this);
        deviceManager = DeviceManagerFactory.findDeviceManager(this);
        inputManager = InputManagerFactory.findInputManager(this);
        screenManager = ScreenManagerFactory.findScreenManager(this);
        rootData = DataManagerFactory.findDataManager(this).getRootData();
        log = IDebug.debug.getLogHandler(getClass().getName());
    }

    /**
     * Tells each state listener that the engine has ended; nothing happens if no listener was ever
     * added.
     */
    @Override
    public void terminate() {
        if (stateChangeListeners != null) {
            Enumeration enumeration = stateChangeListeners.elements();
            while (enumeration.hasMoreElements()) {
                IStateListener stateListener = (IStateListener) enumeration.nextElement();
                stateListener.terminated();
            }
        }
    }

    /**
     * Null until the first StateFileThread starts processing.
     */
    public IState getCurrentState() {
        if (currentStateFile != null) {
            return currentStateFile.currentState;
        }
        return null;
    }

    /**
     * Looks first in the active file, then in every loaded file in Hashtable order; since each
     * file is stored under two keys it may be searched twice, and when several files define the
     * name the one found first is not defined by load order.
     */
    public IState getState(String stateName) {
        /*
         * First check in the current file
         */
        if (currentStateFile != null) {
            IState state = (IState) currentStateFile.stateFile.states.get(stateName);
            if (state != null) {
                return state;
            }
        }
        /*
         * Then check in all state files - this may take a while!
         */
        Enumeration e = stateFiles.elements();
        while (e.hasMoreElements()) {
            IState state = (IState) ((StateFile) e.nextElement()).states.get(stateName);
            if (state != null) {
                return state;
            }
        }
        return null;
    }

    /**
     * Removing before adding keeps each listener registered once and moves a re-added one to the
     * end of the notification order.
     */
    public void addStateListener(IStateListener l) {
        if (stateChangeListeners == null) {
            stateChangeListeners = new Vector();
        }
        stateChangeListeners.remove(l);
        stateChangeListeners.addElement(l);
    }

    public void removeStateListener(IStateListener l) {
        if (stateChangeListeners != null) {
            stateChangeListeners.removeElement(l);
        }
    }

    public Vector getStateChangeListeners() {
        return stateChangeListeners;
    }

    /**
     * Returns null until some state has set a translation.
     */
    public String keyEventName(KeyEvent event) {
        return currentTranslation != null ? currentTranslation.keyEventName(event) : null;
    }

    /**
     * Assumes a state has already set currentTranslation.
     */
    public Hashtable getKeyNames() {
        return currentTranslation.getKeyNames();
    }

    /**
     * Returns null until a translation is set, or when no key combination maps to the name.
     */
    public KeyEvent keyEvent(String name) {
        return currentTranslation != null ? currentTranslation.keyEvent(name) : null;
    }

    /**
     * Passing the current state as its own predecessor announces every value and no removals,
     * since each previous key is also a current key.
     */
    public void fireStateChangeDataNotification() {

        if (currentStateFile != null && currentStateFile.currentState != null) {
            currentStateFile.currentState.fireStateChangeDataNotification(currentStateFile.currentState);
        }
    }

    /**
     * Returns an empty string rather than null when no file is active.
     */
    public String getCurrentStateFile() {

        if (currentStateFile != null && currentStateFile.stateFile != null) {
            return currentStateFile.stateFile.filename;
        }

        return "";

    }

    public void skipNextStopwatchStop() {
        skipNextStopwatchStop = true;
    }

    /**
     * Painting is switched on while waiting, then the prompt is set back to "Blank" and painting
     * switched off again, the same pattern the state loop uses after an input.
     */
    public IInput getInput(String prompt, String sources, String picture, boolean endWhenFull, Object defaultValue) {
        Painting.setPaintingOff(false);
        rootData.getSystemData().setPrompt(prompt);
        IInput inp = getInput(sources, picture, endWhenFull, defaultValue);
        ((SystemData) rootData.getSystemData()).setPromptImpl("Blank");
        Painting.setPaintingOff(true);
        return inp;
    }

    public IInput getInput(IText prompt, String sources, String picture, boolean endWhenFull, Object defaultValue) {
        Painting.setPaintingOff(false);
        rootData.getSystemData().setPrompt(prompt);
        IInput inp = getInput(sources, picture, endWhenFull, defaultValue);
        ((SystemData) rootData.getSystemData()).setPromptImpl("Blank");
        Painting.setPaintingOff(true);
        return inp;
    }

    /**
     * Reads the value being typed from the input manager, not the last completed input.
     */
    public String getInputValue() {
        return inputManager.getCurrentInputValue();
    }

    /**
     * First acknowledges the previous tagged input, then takes a pushed input if one is queued;
     * otherwise it splits sources on commas, so "Keyboard,Scanner" gives two device names, and
     * asks the input manager with includeErrors and internal both false, so every key name is
     * accepted.
     */
    private IInput getInput(String sources, String picture, boolean endWhenFull, Object defaultValue) {
        IInput inp;

        if (ackInp != null && ackInputEnabled) {
            if (log.isLogTraceEnabled()) {
                log.logTrace("ack(1) ackInp=" + ackInp);
            }
            ackInp.ack();
            ackInp = null;
        }
        if (!inputFifo.empty()) {
            inp = (IInput) inputFifo.pop();
        } else {
            Vector deviceNames = new Vector();
            StringTokenizer tok = new StringTokenizer(sources, ",");

            while (tok.hasMoreTokens()) {
                deviceNames.addElement(tok.nextToken());
            }

            // Recorded before the request so the broadcast after it announces only the current
            // state's values.
            previousDataNotificationState = (State) getCurrentState();
            notifyInputListeners(deviceNames);
            // A currency default supplies its own currency info; any other default, including
            // null, uses the currency manager's default.
            inp = getInputImpl(deviceNames, false, picture, endWhenFull, defaultValue, (defaultValue instanceof ICurrency)
                    ? ((ICurrency) defaultValue).getCurrencyInfo() : currencyManager.getCurrencyInfo(null), false, false);
        }

        // Audited whether the input came from the queue or from a device.
        auditManager.auditInputApplication(sources, inp);

        // Only the first tagged input since the last acknowledgement is kept, so a newer one never
        // replaces a pending one.
        if (ackInp == null) {
            ackInp = (inp instanceof ITaggedInput) ? (ITaggedInput) inp : null;
            if (log.isLogTraceEnabled()) {
                log.logTrace("set(1) ackInp=" + ackInp);
            }
        }
        // Needs a state file to be processing, since it reads the current state directly; null as
        // predecessor means only current values are announced.
        currentStateFile.currentState.fireStateChangeDataNotification(null);
        fireStateInputRequiredEvent();
        return inp;
    }

    public void addInputListener(IInputListener inputListener) {
        inputListeners.removeElement(inputListener);
        inputListeners.addElement(inputListener);
    }

    public void removeInputListener(IInputListener inputListener) {
        inputListeners.removeElement(inputListener);
    }

    /**
     * Called before each device request with the parsed device names.
     */
    private void notifyInputListeners(Vector deviceNames) {
        Enumeration enumeration = inputListeners.elements();
        while (enumeration.hasMoreElements()) {
            IInputListener listener = (IInputListener) enumeration.nextElement();
            listener.inputEvent(deviceNames);
        }
    }

    /**
     * Returns the file name set by setMainState, not a parsed StateFile.
     */
    public String getMainState() {
        return filename;
    }

    public void setMainState(String value) {
        filename = value;
    }

    /**
     * Synchronized so that wait can release this object's monitor for the state thread. Each
     * applet is checked against every role, so one applet may fill several registries, and
     * Hashtable.put returning a previous value reveals a duplicate name. After the main file is
     * parsed and the thread started, the caller blocks until the loop first reaches workflow or
     * run ends.
     */
    public synchronized void startMainThread(AppletContext appletContext) throws PosException {
        this.appletContext = appletContext;
        // Registered before the applets are scanned, so "false" and "true" in a pnp attribute
        // resolve even when an applet has that name.
        pseudoppis.put("false", new PseudoPPI(0));
        pseudoppis.put("true", new PseudoPPI(1));
        Enumeration enumeration = appletContext.getApplets();
        while (enumeration.hasMoreElements()) {
            Applet applet = (Applet) enumeration.nextElement();
            if (log.isLogValuesEnabled()) {
                log.logValues("loading applet \"" + applet.getAppletInfo() + "\"");
            }
            if (applet instanceof IPlugAndPlayInteraction) {
                String name = applet.getName();
                if (log.isLogValuesEnabled()) {
                    log.logValues("loading PPI " + name);
                }
                if (ppis.put(name, applet) != null) {
                    throw new PosException("PosEngineDuplicatePPI", applet.getClass().getName());
                }
            }
            if (applet instanceof IPermission) {
                String name = applet.getName();
                if (log.isLogValuesEnabled()) {
                    log.logValues("loading Permission " + name);
                }
                if (permissions.put(name, applet) != null) {
                    throw new PosException("PosEngineDuplicatePermission", applet.getClass().getName());
                }
            }
            if (applet instanceof IStateDataComputation) {
                String name = applet.getName();
                debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "loading StateDataComputation " + name);
                if (computers.put(name, applet) != null) {
                    throw new PosException("PosEngineDuplicateStateData", applet.getClass().getName());
                }
            }
            // Loaders are logged by the file they serve but kept unnamed; loadOnDemand asks them
            // in this order.
            if (applet instanceof ILoadOnDemandManager) {
                String name = ((ILoadOnDemandManager) applet).getFilename();
                if (log.isLogValuesEnabled()) {
                    log.logValues("loading LoadOnDemandManager for file " + name);
                }
                loaders.addElement(applet);
            }
            // An applet that supports auditing is never treated as an XML input factory, because
            // of the else.
            if (applet instanceof IAuditSupport) {
                auditManager.addSupport((IAuditSupport) applet);
            } else if (applet instanceof IXMLInputFactory) {
                TestInputManagerFactory.findTestInputManager(this).setXMLInputReaderStub((IXMLInputFactory) applet);
            }
        }
        ServerFactoryManagerFactory.findServerFactoryManager(this).logon();
        // Parsing the main file also parses each file reached through gotoSubstate or
        // callSubstate, so errors in any of them surface here.
        mainStateFile = getStateFile(filename);
        defaultPage = screenManager.getDocument();
        // A malformed zap URL is ignored, leaving zapPage null.
        try {
            zapPage = new URL(defaultPage, "zap.phtm");
        } catch (MalformedURLException mue) {
        }
        // The new thread runs this object's run method.
        mainThread = new InstanceThread(this, this, false);
        mainThread.start();
        // The loop absorbs spurious wake-ups and interrupts; going is set by the first pass of a
        // state loop or by the finally block of run, so this returns even if processing fails at
        // once.
        while (!going) {
            try {
                wait();
            } catch (InterruptedException ie) {
            }
        }
    }

    /**
     * After this, isMainThreadAlive reports false even if the stopped thread is still winding
     * down.
     */
    public void endMainThread() {
        if (mainThread != null) {
            Suicide.stop(mainThread);
            mainThread = null;
        }
    }

    public IStateData getStateData() {
        return stateData;
    }

    public int getThreadCount() {
        return counter;
    }

    /**
     * Counts itself in under the class lock, runs the main group to its return code, and in the
     * finally block leaves spawnedSubstates, releases startMainThread and acknowledges any pending
     * input even when processing throws. The instance is then terminated and the counter
     * decremented; only the last instance to finish ends the process.
     */
    public void run() {
        int retcode = 0;

        synchronized (StateManager.class) {
            counter++;
        }

        spawnedSubstates.addElement(getMainState());

        try {
            if (stateChangeListeners != null) {
                log.logInfo("starting state:" + mainStateFile.filename);
                fireStateStarted(mainStateFile.filename);
            }
            // A new group holds one thread for the main file and grows as gotoSubstate reaches
            // other files; its result is the exit code of the file that ends it.
            retcode = new StateFileThreadGroup(mainStateFile, null).process();
            log.logInfo("Return code from state:" + mainStateFile + " RetCode:" + retcode);
        }

        finally {
            spawnedSubstates.removeElement(getMainState());
            synchronized (this) {
                going = true;
                notify();
            }
            if (ackInp != null) {
                if (log.isLogTraceEnabled()) {
                    log.logTrace("ack(0) ackInp=" + ackInp);
                }
                ackInp.ack();
                ackInp = null;
            }
        }
        /*
         * Shut down the current instance; the last one ends the process
         */
        log.logInfo("shuting down instance counter:" + counter);
        getInstance().terminate();
        boolean last;
        synchronized (StateManager.class) {
            // Decrementing and testing under the same lock means exactly one of several instances
            // finishing together sees zero.
            last = --counter == 0;
        }
        if (last)
            Suicide.die(retcode);
    }

    /**
     * Unless skipNextStopwatchStop was set, the stopwatch is stopped first; the flag is cleared on
     * every call, so a skip covers only one request. internal is recorded for isValidEvent while
     * the input manager waits.
     */
    IInput getInputImpl(Vector deviceNames, boolean includeErrors, String picture, boolean endWhenFull, Object defaultValue,
            ICurrencyInfo currencyInfo, boolean internal, boolean keepPreviousInput) {
        if (!skipNextStopwatchStop) {
            StopwatchEx.stop();
        }
        skipNextStopwatchStop = false;
        this.internal = internal;
        if (log.isLogValuesEnabled()) {
            log.logValues("request input picture \"" + picture + "\" prompt \"" + rootData.getSystemData().getPrompt() + "\"");
        }
        IInput inp = inputManager.getInput(deviceNames, includeErrors, picture, endWhenFull, defaultValue, currencyInfo,
                keepPreviousInput);
        if (log.isLogValuesEnabled()) {
            log.logValues("return input event \"" + inp.sourceName() + "\" value \"" + inp.stringValue() + "\"");
        }
        return inp;
    }

    /**
     * New files are not stored here, because the StateFile constructor registers itself; parser
     * and I/O failures are wrapped in a PosException.
     */
    StateFile getStateFile(String filename) throws PosException {
        StateFile stateFile = (StateFile) stateFiles.get(filename);

        if (stateFile == null) {
            try {
                stateFile = new StateFile(filename);
            } catch (ParseHTMLException pe) {
                throw new PosException("PPIManager", pe);
            } catch (IOException ie) {
                throw new PosException("PPIManager", ie);
            }
        }
        return stateFile;

    }

    /**
     * The first loader that returns a non-null object wins; null means no loader knows the name
     * for that type.
     */
    Object loadOnDemand(String name, Class type) {
        for (int i = 0; i < loaders.size(); i++) {
            Object obj = ((ILoadOnDemandManager) loaders.elementAt(i)).load(name, type);
            if (obj != null)
                return obj;
        }
        return null;
    }

    /**
     * A null name selects "keyboard.properties"; each file is loaded once and then reused from the
     * cache.
     */
    KeyboardTranslation keyboardTranslationFactory(String filename) throws IOException {
        KeyboardTranslation k;

        if (filename == null)
            filename = "keyboard.properties";
        k = (KeyboardTranslation) keyboardTranslations.get(filename);
        if (k == null) {
            k = new KeyboardTranslation(filename);
            keyboardTranslations.put(filename, k);
        }
        return k;
    }

    /**
     * A state without its own keyboard attribute gets the default translation, loaded on first
     * need and kept.
     */
    void setKeyboardTranslation(KeyboardTranslation translation) throws IOException {
        if (translation == null) {
            if (defaultTranslation == null)
                defaultTranslation = keyboardTranslationFactory(null);
            translation = defaultTranslation;
        }
        currentTranslation = translation;
    }

    /*
     * Check that the event is acceptable in the current state. Events are always accepted while
     * the input was not requested by the state machine itself.
     */
    boolean isValidEvent(String name) {
        // Only check validity if the current input request originated from within this class.
        if (internal) {
            // With no active file every name is accepted; getEvent also records the found event in
            // the state's currentEvent.
            return (currentStateFile != null ? currentStateFile.currentState.isValidEvent(name) : true);
        } else {
            return true;
        }
    }

    /**
     * Each caller checks stateChangeListeners for null first, as this method reads it directly.
     */
    void firePPICalled(String activatingKey, IInput input, IPlugAndPlayInteraction ppi, int retcode, double duration) {
        PPICalledEvent event = new PPICalledEvent(this, activatingKey, input, ppi, retcode, duration);
        for (int i = 0; i < stateChangeListeners.size(); i++) {
            ((IStateListener) stateChangeListeners.elementAt(i)).ppiCalled(event);
        }
    }

    /**
     * Called on every permission check, so it checks the listener list itself.
     */
    void firePermissionCalled(String activatingKey, IInput input, IPermission permission, boolean permitted,
            double duration) {
        if (stateChangeListeners != null) {
            PermissionCalledEvent event = new PermissionCalledEvent(this, activatingKey, input, permission, permitted, duration);
            for (int i = 0; i < stateChangeListeners.size(); i++) {
                ((IStateListener) stateChangeListeners.elementAt(i)).permissionCalled(event);
            }
        }
    }

    /**
     * Reported as a "State" property change, with null as the old value after a called sub-state
     * returns.
     */
    void fireStateChange(IState oldState, IState newState) {
        PropertyChangeEvent event = new PropertyChangeEvent(this, "State", oldState, newState);
        for (int i = 0; i < stateChangeListeners.size(); i++) {
            ((IStateListener) stateChangeListeners.elementAt(i)).propertyChange(event);
        }
    }

    /**
     * Fired for the main file in run, for each called sub-state, and again for the caller's file
     * when the call returns.
     */
    void fireStateStarted(String fileName) {
        StateStartedEvent event = new StateStartedEvent(this, fileName);
        for (int i = 0; i < stateChangeListeners.size(); i++) {
            ((IStateListener) stateChangeListeners.elementAt(i)).stateStarted(event);
        }
    }

    void fireSubstateSpawned(IStateManager newStateManager) {
        SubstateSpawnedEvent event = new SubstateSpawnedEvent(this, newStateManager);
        for (int i = 0; i < stateChangeListeners.size(); i++) {
            ((IStateListener) stateChangeListeners.elementAt(i)).substateSpawned(event);
        }
    }

    public void addStateInputRequiredListener(IStateInputRequiredListener l) {
        stateInputRequiredListeners.removeElement(l);
        stateInputRequiredListeners.addElement(l);
    }

    public void removeStateInputRequiredListener(IStateInputRequiredListener l) {
        stateInputRequiredListeners.removeElement(l);
    }

    /**
     * Builds a separate event for each listener.
     */
    public void fireStateInputRequiredEvent() {
        Enumeration enumeration = stateInputRequiredListeners.elements();
        while (enumeration.hasMoreElements()) {
            IStateInputRequiredListener listener = (IStateInputRequiredListener) enumeration.nextElement();
            listener.stateInputRequired(new StateInputRequiredEvent(this));
        }
    }

    /**
     * Maps "false" to 0, "true" to 1 and any integer text to its value, so "3" gives 3 and "-1"
     * gives -1; a name such as "idle" gives null, meaning it is not an exit state.
     */
    Integer testExitStateName(String name) {
        if (name.equals("false")) {
            return new Integer(0);
        }
        if (name.equals("true")) {
            return new Integer(1);
        }
        try {
            return new Integer(name);
        } catch (NumberFormatException nfe) {
        }
        return null;
    }

    /**
     * Returns a Frameset when the page contains a frameset tag and the URL itself otherwise; a
     * non-OK HTTP status, a parse error or an I/O error also yield the URL. Either result is
     * cached, so an unreachable page is not fetched again while it stays in the cache. Parsing
     * stops at the first frameset, whose constructor reads the rest of the items and examines each
     * frame's page in turn.
     */
    static Object examineURL(URL url) {
        Object ret = urlCache.get(url);
        if (ret != null) {
            return ret;
        }
        try {
            URLConnection conn = url.openConnection();
            if (conn instanceof HttpURLConnection) {
                if (((HttpURLConnection) conn).getResponseCode() != HttpURLConnection.HTTP_OK) {
                    throw new FileNotFoundException();
                }
            }
            Enumeration enumeration = XMLParser.parseAndClose(new UnicodeReader(conn.getInputStream()), url.getPath());
            while (ret == null && enumeration.hasMoreElements()) {
                ParseHTMLItem item = (ParseHTMLItem) enumeration.nextElement();
                if (item.isTag()) {
                    if (item.name().equals("frameset")) {
                        ret = new Frameset(url, enumeration);
                    }
                }
            }
        } catch (ParseHTMLException pe) {
        } catch (IOException ie) {
        }
        if (ret == null) {
            ret = url;
        }
        urlCache.put(url, ret);
        return ret;
    }

    /**
     * False before startMainThread and after endMainThread.
     */
    public boolean isMainThreadAlive() {
        if (mainThread == null) {
            return false;
        }
        return mainThread.isAlive();
    }

    public boolean isGoing() {
        return going;
    }

    /**
     * Static, so it reports files run by any instance.
     */
    public static boolean isRunning(String stateFilename) {
        return spawnedSubstates.contains(stateFilename);

    }

    /**
     * The queued input is returned by the next public getInput in place of a device request.
     */
    public void pushInput(IInput input) {
        if (log.isLogTraceEnabled()) {
            log.logTrace("input=" + input);
        }
        inputFifo.push(input);
    }

    /**
     * Values are read from the active file's current state at call time; both setValue overloads
     * ignore their arguments, so values come only from state definitions and computations.
     */
    public class StateData extends BasicData implements IStateData {
        PropertyChangeSupport propertyChangeSupport = new PropertyChangeSupport(this);

        @Override
        public Object getValue(String name) {
            return currentStateFile == null ? null : currentStateFile.getValue(name);
        }

        @Override
        public void setValue(String name, Object value) {
        }

        @Override
        public void setValue(String name, IInput value) {
        }

        @Override
        public void addPropertyChangeListener(PropertyChangeListener listener) {
            // Removing first keeps each listener registered once.
            propertyChangeSupport.removePropertyChangeListener(listener);
            propertyChangeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public void removePropertyChangeListener(PropertyChangeListener listener) {
            propertyChangeSupport.removePropertyChangeListener(listener);
        }
    }

    /**
     * One group per call level: run makes one for the main file, and each callSubstate makes a
     * nested one; gotoSubstate only switches between threads inside a group.
     */
    public class StateFileThreadGroup implements Serializable {
        // Frames are permanent and left on the screen for all nested calls
        // to substates. They save the document location, and are restored
        // if the state leaves a screen in an inconsistant state.
        Hashtable frameList = new Hashtable();

        // Threads of the state files reached through gotoSubstate,
        // keyed by state file. These are not permanent.
        Hashtable threads = new Hashtable();

        private StateFileThread initialThread;

        /**
         * The parent's frames are copied into this group's own table, so documents recorded during
         * a called sub-state leave the caller's table as it was and reshowDocuments can restore
         * the caller's screens.
         */
        public StateFileThreadGroup(StateFile stateFile, Hashtable parentFrameList) {
            initialThread = new StateFileThread(this, stateFile);
            threads.put(stateFile, initialThread);

            if (parentFrameList != null) {
                Enumeration enumeration = parentFrameList.keys();
                while (enumeration.hasMoreElements()) {
                    Object key = enumeration.nextElement();
                    frameList.put(key, parentFrameList.get(key));
                }
            }
        }

        /**
         * A thread returns either an Integer, which ends the group with that code, or a StateFile
         * to switch to; a file visited before reuses its thread, which then resumes the event that
         * left it. For example, main goes to A and A goes back to main: main's thread is processed
         * again with reEntered set.
         */
        int process() {
            StateFileThread thread = initialThread;

            for (;;) {
                Object obj = thread.process();
                if (obj instanceof Integer)
                    return ((Integer) obj).intValue();
                thread = (StateFileThread) threads.get(obj);
                if (thread == null) {
                    thread = new StateFileThread(this, (StateFile) obj);
                    threads.put(obj, thread);
                }
            }
        }
    }

    /**
     * Holds one state file's loop position; the fields survive while the group runs other files,
     * which is what lets a goto back into this file resume.
     */
    public class StateFileThread implements Serializable {
        StateFileThreadGroup threadGroup;

        StateFile stateFile;
        State currentState;
        /**
         * State to enter on a later pass; set to "start" at first, or from nextState when a
         * different state is chosen, in which case Exit is fired first.
         */
        private State targetState;
        /**
         * Result picked by an event's return code: a State to move to, or a String naming an event
         * to fire next; reset to null after each fetched or synthesized input.
         */
        private Object nextState;
        private Event event;
        /**
         * Input to replay on the next pass; it is cleared as soon as it is taken.
         */
        private IInput dummy;
        private IInput inp;
        private String eventName;
        private boolean changeState;
        /**
         * True when the input was synthesized (Init, Exit or a named event), so no "Default" event
         * applies to it.
         */
        private boolean dummyInput;
        private int retcode;
        /**
         * Set on the first process call and never cleared, so any later call marks a re-entry
         * through gotoSubstate.
         */
        private boolean active = false;
        /**
         * True while this file's screens still need restoring after another file used them; the
         * first screen-affecting step calls reshowDocuments and clears it.
         */
        private boolean reEntered;

        public StateFileThread(StateFileThreadGroup threadGroup, StateFile stateFile) {
            this.threadGroup = threadGroup;
            this.stateFile = stateFile;
        }

        /**
         * Runs this file until a state exits with a code or an event switches files. Each pass
         * either enters a new state, synthesizes an Init, Exit or named event, or requests input,
         * then executes the matching event. Exceptions from a pass become queued error inputs, and
         * the next pass handles them in the current state.
         */
        Object process() {
            boolean keepPreviousInput = false;
            double timeInPPI = 0.000D;
            boolean firstTimeAround = true;

            // True only when this thread ran before, that is, when a goto in another file of the
            // group returns here.
            reEntered = active;
            active = true;

            if (log.isLogValuesEnabled()) {
                log.logValues("process file \"" + stateFile.filename + "\"");
            }

            // Makes this file the one getCurrentState, StateData and isValidEvent refer to.
            currentStateFile = this;
            processLoop: for (;;) {
                try {
                    try {
                        try {
                            /*
                             * If it's the first time, the start state is executed, and an input is obtained for it.
                             */

                            if (firstTimeAround && !reEntered) {

                                /* initialize start state */

                                targetState = (State) stateFile.states.get("start");
                                // The first pass then enters "start" and fires its Init event.
                                nextState = null;
                                changeState = true;
                                dummy = null;
                            }

                            // On re-entry into this state file, resume the event that left it:
                            // no new input is fetched and its PPI is run below.
                            if (reEntered && firstTimeAround) {

                                /* nothing to fetch */

                            } else {

                                /*
                                 * Clear these at the first opportunity
                                 */
                                if (dummy != null) {
                                    // A replayed input is treated like a synthesized one, so no
                                    // Default event applies.
                                    inp = dummy;
                                    dummyInput = true;
                                    dummy = null;
                                } else {
                                    // A chosen State that differs from the current one becomes the
                                    // target, but changeState stays false on this pass, so Exit
                                    // fires in the old state first. Choosing the current state
                                    // again, or an event name, clears the target so no transition
                                    // happens.
                                    if (nextState != null) {
                                        if (nextState instanceof State) {
                                            targetState = (nextState != currentState) ? (State) nextState : null;
                                        } else {
                                            targetState = null;
                                        }
                                    } else if (targetState != null) {
                                        // Reached on the pass after Exit, since nextState was
                                        // cleared; only now is the target entered.
                                        changeState = true;
                                    }
                                    // Entering a state resets keepPreviousInput, reports the
                                    // transition, audits the prompt and installs the state's
                                    // keyboard translation.
                                    if (changeState) {
                                        currentState = targetState;
                                        targetState = null;
                                        keepPreviousInput = false;
                                        if (stateChangeListeners != null) {
                                            fireStateChange(previousState, currentState);
                                        }
                                        if (currentState.audit != null) {
                                            auditManager.auditPromptState(currentState.audit, currentState.prompt);
                                        }
                                        setKeyboardTranslation(currentState.translation);
                                    }
                                    // Recorded on every pass, so the next change reports this
                                    // state as the old one.
                                    previousState = currentState;
                                    if (Painting.isPaintingOff()) {
                                        currentState.fireStateChangeDataNotification(previousDataNotificationState);
                                        previousDataNotificationState = currentState;
                                    }
                                    // Happens on the first pass, before any input is requested, so
                                    // startMainThread returns once the start state is entered
                                    // rather than when the workflow ends.
                                    if (!going) { /* tell parent we are back in workflow */
                                        synchronized (StateManager.this) {
                                            going = true;
                                            StateManager.this.notify(); // tell parent
                                        }
                                    }

                                    // States built by findState from a numeric next name have no
                                    // name, so entering one ends this file at once with its code;
                                    // for example next="Main,0" with return code 1 exits with 0.
                                    if (currentState.name == null) {
                                        if (log.isLogValuesEnabled()) {
                                            log.logValues("exit with return code " + currentState.retcode);
                                        }
                                        return new Integer(currentState.retcode);
                                    } else {
                                        // A re-entered state file must show its documents again.
                                        if (changeState) {

                                            // A called sub-state or another file has changed the
                                            // screens, and entering a new state must start from
                                            // this file's own frames.
                                            if (reEntered) {
                                                reshowDocuments();
                                                reEntered = false;
                                            }

                                            // The new base stays in effect for later states that
                                            // set no defaultPage.
                                            if (currentState.defaultPage != null) {
                                                defaultPage = new URL(defaultPage, currentState.defaultPage);
                                            }

                                            // Without pages the current default page is shown
                                            // again in "_self"; with pages each goes to its
                                            // matching frame, and fillIn1 guarantees enough frames
                                            // when there is more than one page.
                                            if (currentState.pages == null) {
                                                showDocument(defaultPage, "_self", false, threadGroup.frameList);
                                            } else {
                                                for (int i = 0; i < currentState.pages.length; i++) {
                                                    showDocument(new URL(defaultPage, currentState.pages[i]),
                                                            currentState.frames == null ? "_self" : currentState.frames[i], false,
                                                            threadGroup.frameList);
                                                }
                                            }
                                        }

                                        /*
                                         * Numeric return codes are detected early, so that no input
                                         * need be requested.
                                         */
                                        Integer i = testExitStateName(currentState.name);
                                        // A state defined in the file under a numeric name such as
                                        // "1" is still entered and shown, then ends the file with
                                        // that code.
                                        if (i != null) {
                                            if (log.isLogValuesEnabled()) {
                                                log.logValues("exit with return code " + i);
                                            }
                                            return i;
                                        } else {

                                            // pick up a global event passed back from a substate
                                            if (hashEvent != null) {
                                                eventName = hashEvent;
                                                hashEvent = null; // ensure use once only
                                            }

                                            // On the pass after a named "#X" event, eventName
                                            // still holds "#X". In the main file the prefix is
                                            // stripped and "X" is looked up in the current state;
                                            // in any other file the name is handed up through
                                            // hashEvent.
                                            if (eventName != null && eventName.startsWith(GLOBAL_IDENTIFIER)) {

                                                // This compares against the manager's main file, so
                                                // in a spawned instance the global event stops at
                                                // that instance's main file.
                                                String parentStateFile = filename;

                                                if (stateFile.filename.equals(parentStateFile)) {
                                                    eventName = eventName.substring(1);
                                                } else {

                                                    if (log.isLogValuesEnabled()) {
                                                        log.logInfo("Global Event detected : Exit with return code 1");
                                                    }
                                                    // pass the global event up to the main state file
                                                    StateManager.this.hashEvent = eventName;
                                                    // The -1 is boxed as this file's exit code and ends
                                                    // the whole group. A caller using callSubstate gets
                                                    // -1, which never indexes substateNext, and picks up
                                                    // hashEvent on its next pass.
                                                    return -1;

                                                }
                                            } else if (changeState) {
                                                // The first pass in a newly entered state always
                                                // gets an Init event with an empty value.
                                                eventName = "Init";
                                                inp = new Input(eventName, "", false, false);
                                                dummyInput = true;
                                            } else if (targetState != null) {
                                                // A target is pending, so the current state gets
                                                // Exit before the transition; its Exit event may
                                                // choose a different target through its own next
                                                // list.
                                                eventName = "Exit";
                                                inp = new Input(eventName, "", false, false);
                                                dummyInput = true;
                                            } else if (nextState instanceof String) {
                                                // The chosen event name is fired with the previous
                                                // input still in inp.
                                                eventName = (String) nextState;
                                                dummyInput = true;
                                            } else {
                                                // A state with fieldName predisplays that root data
                                                // value; a missing value is logged and the request
                                                // goes ahead with a null default.
                                                Object defaultValue = null;
                                                if (currentState.fieldName != null) {
                                                    defaultValue = rootData.getValue(currentState.fieldName);
                                                    if (defaultValue == null) {

                                                        log.logError("predisplay field " + currentState.fieldName + " not found");
                                                    }
                                                }

                                                // The previous tagged input is acknowledged only
                                                // when the loop is about to wait for a new one.
                                                if (ackInp != null && ackInputEnabled) {
                                                    if (log.isLogTraceEnabled()) {
                                                        log.logTrace("ack(2) ackInp=" + ackInp);
                                                    }
                                                    ackInp.ack();
                                                    ackInp = null;
                                                }
                                                // Pending errors are handled before any new input is
                                                // requested, one per pass.
                                                if (errorFifo.empty()) {
                                                    if (reEntered) {
                                                        reshowDocuments();
                                                        reEntered = false;
                                                    }
                                                    currentState.fireStateChangeDataNotification(previousDataNotificationState);
                                                    previousDataNotificationState = currentState;
                                                    fireStateInputRequiredEvent();

                                                    // Painting is on while waiting. If the input asks to
                                                    // keep the previous input, the prompt stays,
                                                    // painting stays on and the next request in this
                                                    // state passes keepPreviousInput; entering a new
                                                    // state resets it.
                                                    Painting.setPaintingOff(false);
                                                    ((SystemData) rootData.getSystemData()).setPromptImpl(currentState.prompt);
                                                    inp = getInputImpl(currentState.getDeviceNames(), true, currentState.picture,
                                                            currentState.endWhenFull, defaultValue, (defaultValue instanceof ICurrency) ? ((ICurrency) defaultValue)
                                                                    .getCurrencyInfo() : currencyManager.getCurrencyInfo(null), true,
                                                            keepPreviousInput);
                                                    if (!inp.keepPreviousInput()) {
                                                        ((SystemData) rootData.getSystemData()).setPromptImpl("Blank");
                                                        Painting.setPaintingOff(true);
                                                    }
                                                    keepPreviousInput = inp.keepPreviousInput();
                                                } else {
                                                    // The exception itself is the input, so its source
                                                    // name picks the event and PosException inputs fall
                                                    // back to "Error.Default".
                                                    inp = (IInput) errorFifo.pop();
                                                    if (log.isLogTraceEnabled()) {
                                                        log.logTrace("pop inp=" + inp);
                                                    }
                                                }
                                                // The event is looked up by this name, for example
                                                // "Keyboard.Enter".
                                                eventName = inp.sourceName();
                                                dummyInput = false;

                                                // As in the public getInput, only the first tagged
                                                // input since the last acknowledgement is kept.
                                                if (ackInp == null) {
                                                    ackInp = (inp instanceof ITaggedInput) ? (ITaggedInput) inp : null;
                                                    if (log.isLogTraceEnabled()) {
                                                        log.logTrace("set(2) ackInp=" + ackInp);
                                                    }
                                                }
                                            }
                                            // Cleared so the next pass fetches input again unless
                                            // the event now being handled chooses a next state.
                                            changeState = false;
                                            nextState = null;
                                        }
                                    }
                                }

                                if (log.isLogValuesEnabled()) {
                                    log.logValues("state file " + stateFile.filename + " state " + currentState.toString() + " event "
                                            + inp.sourceName());
                                }
                            }
                            try {
                                // On the first pass after a re-entry the lookup is skipped: event
                                // still holds the event whose gotoSubstate left this file, and
                                // only its PPI and next list run below.
                                if (!reEntered || !firstTimeAround) {
                                    // "ChangeState.Tender" moves straight to state "Tender"; the
                                    // 12 characters removed are "ChangeState.". The state's own
                                    // ChangeState event is used when it exists, with its next list
                                    // replaced in place by the single target, so that Event object
                                    // keeps this target afterwards.
                                    if (eventName.startsWith("ChangeState.")) {
                                        event = currentState.getEvent("ChangeState");
                                        if (event == null) {
                                            event = new Event();
                                        }
                                        State n = (State) stateFile.states.get(eventName.substring(12)); // look for text of state, i.e.
                                                                                                                                        // after period in ChangeState.<statename>
                                        if (n == null) {
                                            throw new PosException("PPIManagerNoState", eventName, null, null);
                                        }
                                        // With no PPI the return code becomes 0, which selects
                                        // this entry.
                                        event.nextList = new State[1]; // there is only one state in this case
                                        event.nextList[0] = n;
                                    } else {
                                        event = currentState.getEvent(eventName);
                                    }

                                    // An overtype event applies only when the input changed;
                                    // otherwise the Default fallback below is tried.
                                    if (event != null && event.overtype && !inp.isChanged()) {
                                        event = null;
                                    }

                                    // Error inputs fall back to "Error.Default", real inputs to
                                    // "Default", and synthesized ones have no fallback; with no
                                    // event the pass ends, though the finally block still runs.
                                    if (event == null) {
                                        if (inp instanceof PosException) {
                                            event = currentState.getEvent("Error.Default");
                                        } else if (!dummyInput) {
                                            event = currentState.getEvent("Default");
                                        }
                                    }
                                    if (event == null) {
                                        continue;
                                    }

                                    // The debug text of the event is only logged at trace level.
                                    if (event.debug != null && log.isLogTraceEnabled()) {
                                        log.logTrace(event.debug);
                                    }

                                    if (event.audit != null) {
                                        auditManager.auditInputEvent(event.audit, inp);
                                    }

                                    // Zapping clears the frame on screen and drops it from the
                                    // remembered contents.
                                    if (event.zap != null) {
                                        for (int i = 0; i < event.zap.length; i++) {
                                            showDocument(zapPage, event.zap[i], true, threadGroup.frameList);
                                        }
                                    }
                                    // An event without a PPI always has return code 0, so
                                    // next="A,B" always leads to A; listeners still get a PPI
                                    // report with a null PPI.
                                    if (event.ppi == null) {
                                        retcode = 0;
                                        if (stateChangeListeners != null) {
                                            firePPICalled(event.name, inp, event.ppi, retcode, 0.000D);
                                        }
                                    }
                                    if (event.sound != null) {
                                        screenManager.playSound(event.sound);
                                    }
                                    // Stores the whole input under the root data name given by the
                                    // attribute.
                                    if (event.setValue != null) {
                                        rootData.setValue(event.setValue, inp);
                                    }
                                    // Permissions are asked in order. The first refusal sends the
                                    // loop to permissionFail, which may be a state or an event
                                    // name, under the name "Fail.Permission"; later permissions,
                                    // the PPI and the next list are skipped.
                                    if (event.permissionList != null) {
                                        if (reEntered) {
                                            reshowDocuments();
                                            reEntered = false;
                                        }
                                        for (int i = 0; i < event.permissionList.length; i++) {
                                            IPermission permission = event.permissionList[i];
                                            double timePermissionStarted = System.currentTimeMillis();
                                            boolean permitted = permission.allowInteraction(inp, rootData.getTransaction());
                                            double timePermissionEnded = System.currentTimeMillis();
                                            double timeInPermission = timePermissionEnded - timePermissionStarted;
                                            firePermissionCalled(event.name, inp, permission, permitted, timeInPermission);
                                            if (!permitted) {
                                                nextState = event.permissionFail;
                                                eventName = "Fail.Permission";
                                                continue processLoop;
                                            }
                                        }
                                    }
                                    // A goto to this same file is ignored. Otherwise the group
                                    // switches to the other file's thread, and this event's PPI
                                    // and next list run only when this file is re-entered.
                                    if (event.gotoSubstate != null && event.gotoSubstate != stateFile) {
                                        if (reEntered) {
                                            reshowDocuments();
                                            reEntered = false;
                                        }
                                        /*
                                         * switch to the thread of the other state file
                                         */
                                        return event.gotoSubstate;
                                    }
                                    /*
                                     * Disable/Enable the Ack Input
                                     */
                                    if (event.ackInputEnabled != null) {
                                        // The setting holds for every later acknowledgement point,
                                        // in this and other files, until another event sets it.
                                        ackInputEnabled = event.ackInputEnabled.booleanValue();
                                        if (log.isLogTraceEnabled()) {
                                            log.logTrace("setting ackInputEnabled=" + ackInputEnabled);
                                        }
                                    }
                                    // Runs the other file to completion in a nested group on this
                                    // thread, then reports the return to listeners. A return code
                                    // in range of substateNext chooses the next entry under the
                                    // name "Fail.Substate" and skips the PPI; a code out of range,
                                    // such as -1, goes on to spawn, PPI and next handling.
                                    if (event.callSubstate != null) {
                                        if (reEntered) {
                                            reshowDocuments();
                                            reEntered = false;
                                        }
                                        if (stateChangeListeners != null) {
                                            fireStateStarted(event.callSubstate.filename);
                                        }
                                        // call sub state machine
                                        State savedState = currentState;
                                        int i = new StateFileThreadGroup(event.callSubstate, threadGroup.frameList).process();
                                        if (stateChangeListeners != null) {
                                            fireStateStarted(stateFile.filename);
                                            fireStateChange(null, savedState);
                                            firePPICalled(event.name + " - substate return", inp, null, i, 0.000D);
                                        }
                                        // The sub-state's loop made its own thread current, so
                                        // this file is made current again.
                                        currentStateFile = this;
                                        // no screen handling has been done at this level
                                        reEntered = true;
                                        if (event.substateNextList != null && i >= 0 && i < event.substateNextList.length) {
                                            nextState = event.substateNextList[i];
                                            eventName = "Fail.Substate";
                                            continue;
                                        }
                                    }
                                    // A file already running in any instance is not spawned a
                                    // second time.
                                    if (event.spawnSubstate != null && !spawnedSubstates.contains(event.spawnSubstate)) {
                                        if (reEntered) {
                                            reshowDocuments();
                                            reEntered = false;
                                        }
                                        // Between the two registerInstance calls the current
                                        // thread is registered to the new instance while its
                                        // managers are set up.
                                        IInstanceComponent newInstance = Instance.createNewInstance();
                                        /*
                                         * Register the new instance for this thread
                                         */
                                        InstanceThread.registerInstance(newInstance);
                                        /*
                                         * ENSURE THE NEW INSTANCE USES THE SAME FIELD MAP AS THE CURRENT INSTANCE
                                         */
                                        IRootData newRootData = DataManagerFactory.findDataManager(newInstance).getRootData();
                                        // The new instance shares this instance's field mapping
                                        // data.
                                        newRootData.setMappingData(rootData.getMappingData());
                                        /*
                                         * Retrieve the ScreenManager of the new Instance and register the new Display
                                         */
                                        IScreenManager newScreenManager = ScreenManagerFactory.findScreenManager(newInstance);
                                        // The spawned instance's screen manager starts at this
                                        // instance's current document.
                                        newScreenManager.setInitialContext(appletContext, screenManager.getDocument());

                                        /*
                                         * Initialize services
                                         */
                                        ServiceManagerFactory.findServiceManager(newInstance).initializeServices(appletContext);

                                        /*
                                         * Initialize modifiers
                                         */
                                        TransactionManagerFactory.findTransactionManager(newInstance).initializeModifiers(
                                                appletContext);
                                        /*
                                         * Initialize the data manager for this new Instance
                                         */
                                        DataManagerFactory.findDataManager(newInstance).setInitialContext(appletContext);
                                        // startMainThread below returns once the spawned loop
                                        // reaches its first state, after which both instances run
                                        // side by side.
                                        IStateManager newStateManager = StateManagerFactory.findStateManager(newInstance);
                                        newStateManager.setMainState(event.spawnSubstate);

                                        if (stateChangeListeners != null) {
                                            fireSubstateSpawned(newStateManager);
                                        }

                                        /*
                                         * Start the main thread of the new instance
                                         */
                                        newStateManager.startMainThread(appletContext); // adds the new state file to spawnedSubstates
                                        /*
                                         * Register this instance for the current thread again
                                         */
                                        InstanceThread.registerInstance(StateManager.this);
                                    }
                                }
                                // Also runs on the first pass after a re-entry, completing the
                                // event that left this file.
                                if (event.ppi != null) {

                                    if (reEntered) {
                                        reshowDocuments();
                                        reEntered = false;
                                    }
                                    if (log.isLogValuesEnabled()) {
                                        log.logValues("execute PPI " + event.ppi.toString());
                                        if (log.isLogPerfEnabled()) {
                                            log.logPerf("executed at " + System.currentTimeMillis());
                                        }
                                    }
                                    // The PPI's time is only measured when performance logging is
                                    // on; otherwise listeners get the last measured value, or 0.
                                    try {
                                        long start = 0;
                                        if (log.isLogPerfEnabled()) {
                                            start = StopwatchEx.start();
                                        }
                                        retcode = event.ppi.doInteraction(inp, rootData.getTransaction());
                                        log.logTrace("PPI: " + event.ppi.toString() + " code:" + retcode);
                                        if (log.isLogPerfEnabled()) {
                                            String swname = stateFile.filename + "|" + currentState.getName() + "|"
                                                    + event.ppi.toString();
                                            StopwatchEx.stop(start, swname);
                                            // Floored at 0.001 so a measured call never reports
                                            // zero.
                                            timeInPPI = Math.max((Debug.currentTimeMicros() - start) / 1000000.000D, 0.001D);
                                        }
                                    } catch (PosUserAbort pua) {
                                        // A user abort counts as return code 0, choosing the first
                                        // next entry.
                                        retcode = 0;
                                    }

                                    if (stateChangeListeners != null) {
                                        firePPICalled(event.name, inp, event.ppi, retcode, timeInPPI);
                                    }
                                }
                                // The return code indexes the next list. A negative or too-large
                                // code, or an empty entry such as the middle one of "A,,B", leaves
                                // nextState null, so the state stays and waits for new input.
                                if (event.nextList != null && retcode >= 0 && retcode < event.nextList.length) {
                                    nextState = event.nextList[retcode];
                                }
                            } finally {
                                // A device error that the handling did not clear is aborted after
                                // the event, whatever path left the block.
                                if (inp instanceof DeviceException && !((DeviceException) inp).isCleared()) {
                                    if (log.isLogInfoEnabled()) {
                                        log.logInfo("uncleared DeviceException");
                                    }
                                    ((DeviceException) inp).abortDevice();
                                }
                            }
                            // The pass is complete; the next one acts on nextState or asks for
                            // input.
                            continue;
                        }
                        /*
                         * Unwrap to the innermost PosException and feed it as input to the current state
                         */
                        catch (WrappingException e) {
                            // The innermost PosException in the detail chain is queued, so the
                            // state sees the root error rather than its wrappers.
                            PosException pe = e.getDetail();
                            while (pe.getDetail() instanceof PosException) {
                                pe = (PosException) pe.getDetail();
                            }

                            errorFifo.push(pe);
                            firstTimeAround = false; //we are not starting with initial state we are going to re-execute the current state
                        }
                        /*
                         * Feed the innermost PosException as input to the current state
                         */
                        catch (PosException e) {
                            // Same unwrapping as for wrapping exceptions, so nested PosExceptions
                            // reach the state as their innermost cause.
                            PosException e1 = e;
                            while (e1.getDetail() instanceof PosException) {
                                e1 = (PosException) e1.getDetail();
                            }

                            errorFifo.push(e1);
                            firstTimeAround = false; //we are not starting with initial state we are going to re-execute the current state
                        }
                    }

                    catch (ThreadDeath t) {
                        // ThreadDeath is rethrown so the thread can still be stopped; every other
                        // Throwable is shown through fatalError and the loop goes on in the same
                        // state.
                        throw t;
                    } catch (Throwable t) {
                        // A fatal error carrying a PosException shows that detail instead of the
                        // wrapper.
                        if (t instanceof FatalError && ((FatalError) t).getDetail() instanceof PosException) {
                            screenManager.fatalError(((FatalError) t).getDetail());
                            continue;
                        } else {
                            screenManager.fatalError(t);
                            continue;
                        }
                    }
                } finally {
                    // Runs after every pass, including failed ones, so the start state is set up
                    // only once per thread.
                    firstTimeAround = false;
                }

            }
        }

        /**
         * Reads the state data value from the state this thread is in, or null before any state is
         * entered.
         */
        Object getValue(String name) {
            return currentState == null ? null : currentState.getValue(name);
        }

        /**
         * A page named zap.phtm counts as a zap wherever it comes from. The shown document is
         * recorded in screenContents and, when given, in the group's frame table; reshowDocuments
         * passes null so restoring does not rewrite that table.
         */
        private void showDocument(URL url, String frame, boolean zap, Hashtable frameList) {
            screenManager.showDocument(url, frame);
            String f = url.getFile();
            if (f.substring(f.lastIndexOf('/') + 1).equals("zap.phtm")) {
                zap = true;
            }
            Object obj = examineURL(url);
            rememberDocument(screenContents, obj, frame, zap);
            if (frameList != null) {
                rememberDocument(frameList, obj, frame, zap);
            }
        }

        /**
         * Recording a page in a frame first clears what was there, including every sub-frame of an
         * old frameset. For example, if frame "main" held a frameset with "left" and "right",
         * showing a plain URL there removes "main", "left" and "right" and then stores "main" with
         * the URL. A new frameset then records each of its named frames, recursively.
         */
        private void rememberDocument(Hashtable hash, Object obj, String frame, boolean zap) {
            if (zap) {
                hash.remove(frame);
            } else {
                Object prev = hash.get(frame);
                if (prev != null) {
                    rememberDocument(hash, prev, frame, true);
                }
                hash.put(frame, obj);
            }
            if (obj instanceof Frameset) {
                Enumeration enumeration = ((Frameset) obj).frames();
                while (enumeration.hasMoreElements()) {
                    frame = (String) enumeration.nextElement();
                    rememberDocument(hash, ((Frameset) obj).contents(frame), frame, zap);
                }
            }
        }

        /**
         * Framesets are restored first, and only where the frame does not already show an equal
         * one (by URL), so their sub-frames exist before plain pages are loaded into them; every
         * recorded plain page is then shown again.
         */
        private void reshowDocuments() {
            Enumeration enumeration = threadGroup.frameList.keys();
            while (enumeration.hasMoreElements()) {
                String frame = (String) enumeration.nextElement();
                Object obj = threadGroup.frameList.get(frame);
                if (obj instanceof Frameset) {
                    Object curObj = screenContents.get(frame);
                    if (curObj == null || !curObj.equals(obj)) {
                        showDocument(((Frameset) obj).url(), frame, false, null);
                    }
                }
            }
            enumeration = threadGroup.frameList.keys();
            while (enumeration.hasMoreElements()) {
                String frame = (String) enumeration.nextElement();
                Object obj = threadGroup.frameList.get(frame);
                if (obj instanceof URL) {
                    showDocument((URL) obj, frame, false, null);
                }
            }
        }
    }

    /**
     * Parsing a file is done in its constructor: states, file-level events and data properties are
     * read, references resolved in two passes, and every error counted so that all of them are
     * logged before one PosException reports the total.
     */
    public class StateFile implements Serializable {
        Hashtable states = new Hashtable();
        Vector events = new Vector();
        String filename;

        public StateFile(String filename) throws PosException, ParseHTMLException, IOException {
            this.filename = filename;

            if (log.isLogTraceEnabled()) {
                log.logTrace("parsing state file \"" + filename + "\"");
            }

            // For example "flows/sale.state" is also stored as "sale.state". Registering before
            // parsing lets a file reached again through goto or call return this object instead of
            // being parsed again.
            stateFiles.put(filename, this);
            stateFiles.put(filename.substring(filename.lastIndexOf('/') + 1), this);

            ParseHTML parse = new ParseHTML(configFileManager.getBufferedReader(filename));

            Enumeration enumeration = parse.elements();
            parse.close();

            // read the data properties of this file
            String dataPropertiesFile = filename + ".properties";
            // The optional properties file beside the state file overrides data values of its
            // states; a missing file only logs a warning.
            Properties dataProperties = new IncludingProperties();
            try {
                InputStream dataStream = configFileManager.getBufferedInputStream(dataPropertiesFile);
                try {
                    dataProperties.load(dataStream);
                } finally {
                    dataStream.close();
                }
            } catch (IOException ioe) {
                // just issue a warning
                log.logWarn("Cannot find data properties: " + dataPropertiesFile);
            }

            // Read in all tags. The states refer to each other, so their
            // references are resolved in the passes below.
            parseElements(filename, enumeration, dataProperties);

            // Resolve references.
            int fatalErrors = 0;
            // Each error is logged and counted rather than thrown at once, so one load reports
            // every broken state.
            enumeration = states.elements();
            while (enumeration.hasMoreElements()) {
                try {
                    ((State) enumeration.nextElement()).fillIn1(states);
                } catch (PosException pe) {
                    log.logError("", pe);
                    fatalErrors++;
                }
            }

            // Make sure all file-level events (including those of the global
            // state file) are present in every state that does not define them.
            enumeration = states.elements();
            // fillIn1 has already copied events inherited through like, so those also take
            // precedence over file-level events.
            while (enumeration.hasMoreElements()) {
                State state = (State) enumeration.nextElement();
                for (int i = 0; i < events.size(); i++) {
                    Event event = (Event) events.elementAt(i);
                    if (!state.events.containsKey(event.name)) {
                        state.events.put(event.name, event);
                    }
                }
            }

            // Resolve references again (this time for global events too).
            enumeration = states.elements();
            // Event attributes are resolved only now, when each state holds its full event table.
            while (enumeration.hasMoreElements()) {
                try {
                    ((State) enumeration.nextElement()).fillIn2(states);
                } catch (PosException pe) {
                    log.logError("", pe);
                    fatalErrors++;
                }
            }

            // Every file needs a state named "start", because the loop enters it first.
            if (!states.containsKey("start")) {
                log.logError("", new PosException("PPIManagerNoStart", filename));
                fatalErrors++;
            }
            if (fatalErrors > 0) {
                throw new PosException("FailedToInitialize", new Integer(fatalErrors));
            }

            // Once copied into the states, the file-level list is no longer kept.
            events = null;
        }

        /**
         * Text items are skipped, unknown tags are logged and parsing continues, and a closing
         * statefile tag ends the file. Global file items are parsed at the statefile tag, so a
         * later state in this file with the same name replaces the global one in the table.
         */
        private void parseElements(String filename, Enumeration enumeration, Properties dataProperties) throws PosException,
                ParseHTMLException, IOException {
            while (enumeration.hasMoreElements()) {
                ParseHTMLItem item = (ParseHTMLItem) enumeration.nextElement();
                if (!item.isTag()) {
                } else if (item.name().equals("statefile")) {
                    // A loader attribute creates a load-on-demand manager configured by its value,
                    // registered both as a loader and as a service object.
                    String s = item.attrib("loader");
                    if (s != null) {
                        LoadOnDemandManager loader = new LoadOnDemandManager();
                        loader.setName("LoadOnDemandManager-" + ++loadOnDemandManagerCounter);
                        loader.setStub(new Stub(appletContext));
                        loader.configure(s, StateManager.this);
                        loaders.addElement(loader);
                        ServiceManagerFactory.findServiceManager(StateManager.this).addServiceObject(loader);
                    }
                    // The global file is not parsed into itself.
                    if (!filename.equals(GLOBAL_FILE)) {
                        BufferedReader bufferedReader = configFileManager.getBufferedReader(GLOBAL_FILE);
                        if (bufferedReader != null) {
                            ParseHTML parse = new ParseHTML(bufferedReader);
                            if (parse != null) {
                                Enumeration globalEnum = parse.elements();
                                parse.close();
                                parseElements(GLOBAL_FILE, globalEnum, dataProperties);
                            }
                        }
                    }
                } else if (item.name().equals("state")) {
                    State state = new State(item, enumeration, filename, dataProperties);
                    states.put(state.name, state);
                } else if (item.name().equals("event")) {
                    events.addElement(new Event(item, filename));
                } else if (item.name().equals("include")) {
                    // Included files are parsed into the same tables, and their own name is used
                    // in error messages.
                    String incname = item.attrib("file");
                    if (incname != null) {
                        ParseHTML parseInclude = new ParseHTML(new ConfigFile(incname).getBufferedReader());
                        Enumeration enumInclude = parseInclude.elements();
                        parseInclude.close();
                        parseElements(incname, enumInclude, dataProperties);
                    } else {
                        IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "StateManager", "missing include at line " + item.linenr + " in file " + filename);
                    }
                } else if (item.name().equals("/statefile")) {
                    break;
                } else {
                    IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "StateManager", "unknown tag " + item.name() + " at line " + item.linenr + " in file "
                            + filename);
                }
            }
        }

    }

    /**
     * Built from a state tag and the items up to its closing tag; its attributes are resolved
     * later by fillIn1 and its events by fillIn2. The int constructor makes the unnamed exit
     * states used in next lists.
     */
    public class State implements IState, Serializable {
        private ParseHTMLItem item;
        private String filename;
        private Vector deviceNames = new Vector();
        /**
         * Set when any device name starts with "%", meaning it must be looked up in this state's
         * data values.
         */
        private boolean deviceNamesNeedCooking = false;
        String name;
        int retcode;
        String prompt = "";
        String picture = "%s";
        String fieldName = null;
        Object xlatTable = null;
        String defaultPage = null;
        KeyboardTranslation translation = null;
        String[] pages = null;
        String[] frames = null;
        String helpRef = null;
        String audit = null;
        boolean endWhenFull;
        Hashtable events = new Hashtable();
        Hashtable values = new Hashtable();
        /**
         * Computed on first call from the device names of that moment and then kept.
         */
        private transient Vector inputQueues;
        /**
         * The last result of getEvent, including null; read for the "event" and "ppi" data values.
         */
        private Event currentEvent = null;

        public State(ParseHTMLItem item, Enumeration enumeration, String filename, Properties dataProperties) throws PosException {
            this.item = item;
            this.filename = filename;

            name = item.attrib("name");
            if (name == null) {
                throw new PosException("PPIManagerUnnamedEvent", new Integer(item.linenr), filename);
            }

            helpRef = item.attrib("helpref");
            // The help reference defaults to the state name.
            if (helpRef == null) {
                helpRef = name;
            }

            while (enumeration.hasMoreElements()) {
                item = (ParseHTMLItem) enumeration.nextElement();
                if (!item.isTag()) {
                } else if (item.name().equals("event")) {
                    Event event = new Event(item, filename);
                    events.put(event.name, event);
                } else if (item.name().equals("data")) {
                    String dataName = item.attrib("name");
                    String dataValue = item.attrib("value");
                    String dataComputer = item.attrib("calculate");

                    if (dataName == null) {
                        throw new PosException("PPIManagerUnnamedData", new Integer(item.linenr), filename);
                    } else if (dataComputer != null) {
                        // A calculate attribute lists computations by name, trimmed of spaces,
                        // taken from the registry or else from the loaders; a missing name fails
                        // with that name in the message.
                        StringTokenizer t = new StringTokenizer(dataComputer, ",");
                        IStateDataComputation[] computerList = new IStateDataComputation[t.countTokens()];
                        int i = 0;
                        while (t.hasMoreTokens()) {
                            String s = t.nextToken().trim();
                            IStateDataComputation c = (IStateDataComputation) computers.get(s);
                            if (c == null) {
                                c = (IStateDataComputation) loadOnDemand(s, IStateDataComputation.class);
                            }
                            if (c == null) {
                                throw new PosException("PPIManagerNoStateDataComputation '" + s + "'", new Integer(item.linenr),
                                        filename);
                            }
                            computerList[i++] = c;
                        }
                        values.put(dataName, computerList);
                    } else if (dataValue != null) {
                        values.put(dataName, dataValue);
                    } else {
                        throw new PosException("PPIManagerNoValue", new Integer(item.linenr), filename);
                    }
                } else if (item.name().equals("/state")) {
                    break;
                } else {
                    log.logError("unknown tag " + item.name() + " at line " + item.linenr + " in file " + filename);
                }
            }

            // finally, process the data properties, since these override those
            // defined in the .state file
            Enumeration keys = dataProperties.keys();
            while (keys.hasMoreElements()) {
                String key = (String) keys.nextElement();

                // A key must start with the state name and a dot. For a state "Sale",
                // "Sale.total.value=5" stores total as "5", and "Sale.total.calculate=A,B" stores
                // a computation list; "Sale.total" alone has neither suffix and fails. The line
                // number given is that of the state's last item.
                if (key.startsWith(name + ".")) {
                    String value = dataProperties.getProperty(key);
                    key = key.substring(name.length() + 1);
                    boolean isValue = key.endsWith(".value");
                    boolean isCalculate = key.endsWith(".calculate");
                    if (key.indexOf(".") != -1) {
                        key = key.substring(0, key.lastIndexOf("."));
                    }

                    if (isCalculate) {
                        StringTokenizer t = new StringTokenizer(value, ",");
                        IStateDataComputation[] computerList = new IStateDataComputation[t.countTokens()];
                        int i = 0;
                        while (t.hasMoreTokens()) {
                            String s = t.nextToken();
                            IStateDataComputation c = (IStateDataComputation) computers.get(s);
                            if (c == null) {
                                c = (IStateDataComputation) loadOnDemand(s, IStateDataComputation.class);
                            }
                            if (c == null) {
                                throw new PosException("PPIManagerNoStateDataComputation", new Integer(item.linenr), filename);
                            }
                            computerList[i++] = c;
                        }
                        values.put(key, computerList);
                    } else if (isValue) {
                        values.put(key, value);
                    } else {
                        throw new PosException("PPIManagerNoValue", new Integer(item.linenr), filename);
                    }
                }
            }
        }

        State(int retcode) {
            this.retcode = retcode;
        }

        public String getName() {
            return name;
        }

        public String getFileName() {
            return filename;
        }

        public String getHelpRef() {
            return helpRef;
        }

        /**
         * The device names given to the device manager are resolved through this state's data
         * values at the first call.
         */
        public Vector getInputQueues() {
            if (inputQueues == null) {
                inputQueues = deviceManager.getInputQueues(getDeviceNames().elements());
            }
            return inputQueues;
        }

        /**
         * Returns at once for exit states and for states already filled in, since item is cleared
         * at the end. A like state is filled in first, so chains of like work; its attributes are
         * copied and then overridden by this state's own, and its events and values are added only
         * where this state has none.
         */
        void fillIn1(Hashtable states) throws PosException, ParseHTMLException, IOException {
            if (item == null) {
                return;
            }
            String s = item.attrib("like");
            if (s != null) {
                State like = (State) states.get(s);
                if (like == null) {
                    throw new PosException("PPIManagerNoState", s, new Integer(item.linenr), filename);
                }
                like.fillIn1(states);
                prompt = like.prompt;
                picture = like.picture;
                fieldName = like.fieldName;
                xlatTable = like.xlatTable;
                defaultPage = like.defaultPage;
                translation = like.translation;
                pages = like.pages;
                frames = like.frames;
                audit = like.audit;

                Enumeration enumeration = like.events.keys();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    if (!events.containsKey(name)) {
                        events.put(name, like.events.get(name));
                    }
                }
                enumeration = like.values.keys();
                while (enumeration.hasMoreElements()) {
                    Object key = enumeration.nextElement();
                    if (!values.containsKey(key)) {
                        values.put(key, like.values.get(key));
                    }
                }
            }
            s = item.attrib("prompt");
            if (s != null) {
                prompt = s;
            }
            s = item.attrib("picture");
            if (s != null) {
                picture = s;
            }
            s = item.attrib("fieldName");
            if (s != null) {
                fieldName = s;
            }
            s = item.attrib("defaultPage");
            if (s != null) {
                defaultPage = s;
            }
            s = item.attrib("keyboard");
            if (s != null) {
                // States naming the same keyboard file share one cached translation.
                translation = keyboardTranslationFactory(s);
            }
            s = item.attrib("page");
            if (s != null) {
                StringTokenizer t = new StringTokenizer(s, ",");
                pages = new String[t.countTokens()];
                int i = 0;
                while (t.hasMoreTokens()) {
                    pages[i++] = t.nextToken();
                }
            }
            s = item.attrib("frame");
            if (s != null) {
                StringTokenizer t = new StringTokenizer(s, ",");
                frames = new String[t.countTokens()];
                int i = 0;
                while (t.hasMoreTokens()) {
                    frames[i++] = t.nextToken();
                }
            }
            s = item.attrib("audit");
            if (s != null) {
                audit = s;
            }
            // More than one page needs exactly one frame per page: page="a.html,b.html" with
            // frame="left" fails, while a single page without frames goes to "_self".
            if (pages != null && pages.length > 1 && (frames == null || frames.length != pages.length)) {
                throw new PosException("PPIManagerMismatchedFrames", new Integer(item.linenr), filename);
            }

            // A taskPanel attribute becomes an ordinary data value.
            s = item.attrib("taskPanel");
            if (s != null) {
                values.put("taskPanel", s);
            }
            item = null;
        }

        /**
         * Resolves every event of this state and derives the device names from the text before the
         * first dot of each event name, leaving out "Error". For example, events "Keyboard.Enter",
         * "Scanner.Data", "Error.Default" and "Init" give Keyboard, Scanner and Init.
         */
        void fillIn2(Hashtable states) throws PosException, ParseHTMLException, IOException {
            Enumeration enumeration = events.elements();
            while (enumeration.hasMoreElements()) {
                Event event = (Event) enumeration.nextElement();
                event.fillIn(states, events);
                String device = new StringTokenizer(event.name, ".").nextToken();
                if (!device.equals("Error")) {
                    if (!deviceNames.contains(device)) {
                        deviceNames.addElement(device);
                        if (device.startsWith("%")) {
                            deviceNamesNeedCooking = true;
                        }
                    }
                }
            }
            // The input ends when full only if the state handles "Keyboard.Full".
            endWhenFull = events.containsKey("Keyboard.Full");
        }

        /**
         * A computation list is chained: the first computation receives -1 and each later one
         * receives the previous result, so if the first returns 3 the second starts from 3; the
         * last result is returned as an Integer. The names "name", "filename", "event" and "ppi"
         * override literal values with the same name. A failing computation is logged and gives
         * null.
         */
        Object getValue(String name) {
            try {
                Object value = values.get(name);
                if (value instanceof IStateDataComputation[]) {
                    IStateDataComputation[] comp = (IStateDataComputation[]) value;
                    int v = -1;
                    for (int i = 0; i < comp.length; i++) {
                        v = comp[i].computeValue(name, v, rootData.getTransaction());
                    }
                    return new Integer(v);
                } else if ("name".equals(name)) {
                    return getName();
                } else if ("filename".equals(name)) {
                    return getFileName();
                } else if ("event".equals(name)) {
                    return (currentEvent == null) ? null : currentEvent.name;
                } else if ("ppi".equals(name)) {
                    return (currentEvent == null) ? null : ((currentEvent.ppi == null) ? null : currentEvent.ppi.getName());
                } else {
                    return value;
                }
            } catch (PosException pe) {
                log.logError("calculating stateData." + name + ": ", pe);
                return null;
            }
        }

        /**
         * Used when announcing removed keys, so no computation runs for a state being left.
         */
        private Object getValueNoCompute(String name) {
            Object value = values.get(name);
            return value instanceof IStateDataComputation[] ? null : value;
        }

        /**
         * "%dev" is replaced by the text of data value dev, for example "Scanner2"; values that
         * are null are dropped. A new vector is built on each call.
         */
        Vector getDeviceNames() {
            if (!deviceNamesNeedCooking) {
                return deviceNames;
            } else {
                Vector cooked = new Vector();
                Enumeration enumeration = deviceNames.elements();
                while (enumeration.hasMoreElements()) {
                    String s = (String) enumeration.nextElement();
                    if (s.startsWith("%")) {
                        Object o = getValue(s.substring(1));
                        if (o != null) {
                            cooked.addElement(o.toString());
                        }
                    } else {
                        cooked.addElement(s);
                    }
                }
                return cooked;
            }
        }

        /*
         * Find the event for a source name; "%" device names are resolved through the state's
         * data values.
         */
        Event getEvent(String sourceName) {
            // When no event matches directly, the data keys are searched for a value whose text
            // equals the source prefix. For "Scanner2.Data" with dev="Scanner2" this finds
            // "%dev.Data". The search stops at the first matching key, in Hashtable order, even if
            // no such event exists, and computations may run while values are read.
            Event event = (Event) events.get(sourceName);
            if (event == null && deviceNamesNeedCooking) {
                event = null;
                int i = sourceName.indexOf('.');
                String prefix = (i < 0 ? sourceName : sourceName.substring(0, i));
                String suffix = (i < 0 ? "" : sourceName.substring(i));
                Enumeration enumeration = values.keys();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    Object value = getValue(name);
                    if (value != null && value.toString().equals(prefix)) {
                        event = (Event) events.get("%" + name + suffix);
                        break;
                    }
                }
                currentEvent = event;
                return event;
            } else {
                currentEvent = event;
                return event;
            }
        }

        /**
         * A lookup with the side effect of setting currentEvent.
         */
        boolean isValidEvent(String name) {
            return getEvent(name) != null;
        }

        /**
         * Every value is announced with a null old value, which PropertyChangeSupport always
         * delivers. Keys that the previous state had and this one lacks are then announced with a
         * null new value, carrying their literal old value. Unnamed exit states on either side
         * skip the removal pass.
         */
        void fireStateChangeDataNotification(State previousState) {
            Enumeration enumeration = values.keys();
            while (enumeration.hasMoreElements()) {
                String name = (String) enumeration.nextElement();
                stateData.propertyChangeSupport.firePropertyChange(name, null, getValue(name));
            }
            if (previousState != null && previousState.getName() != null && getName() != null) {
                enumeration = previousState.values.keys();
                while (enumeration.hasMoreElements()) {
                    String name = (String) enumeration.nextElement();
                    if (!values.containsKey(name)) {
                        stateData.propertyChangeSupport.firePropertyChange(name, previousState.getValueNoCompute(name), null);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return name;
        }

        public String getPrompt() {
            return prompt;
        }

        public String getPicture() {
            return picture;
        }

    }

    /**
     * Built from an event tag with only its name; fillIn resolves the rest once every state of the
     * file exists. The no-argument constructor serves ChangeState inputs.
     */
    public class Event implements Serializable {
        private ParseHTMLItem item;
        private String filename;
        String name;
        IPlugAndPlayInteraction ppi = null;
        IPermission[] permissionList = null;
        String spawnSubstate = null;
        StateFile gotoSubstate = null;
        StateFile callSubstate = null;
        boolean overtype = false;
        /**
         * Entries are indexed by the PPI return code: a State, an event name String, or null.
         */
        Object[] nextList = null;
        Object[] substateNextList = null;
        /**
         * Either a State to move to or the name of an event to fire, used when a permission
         * refuses.
         */
        Object permissionFail = null;
        String setValue = null;
        String sound = null;
        String[] zap = null;
        String debug = null;
        String audit = null;
        /**
         * Null leaves the manager's acknowledgement setting as it is; otherwise this event sets it
         * when it runs.
         */
        Boolean ackInputEnabled = null;

        public Event(ParseHTMLItem item, String filename) throws PosException {
            this.item = item;
            this.filename = filename;

            name = item.attrib("name");
            if (name == null) {
                throw new PosException("PPIManagerUnnamedEvent", new Integer(item.linenr), filename);
            }
        }

        /*
         * Dummy event used for ChangeState.<statename> inputs when the state has no
         * ChangeState event of its own.
         */
        public Event() {
        }

        /**
         * Returns at once when already resolved, so an event shared by several states is resolved
         * once, against the tables of the first state that reaches it. Referenced state files are
         * parsed at once. A numeric pnp such as "2" becomes a cached PseudoPPI always returning 2,
         * so nextList[2] is chosen; other names are looked up as pseudo-PPIs, then as registered
         * PPIs, then through the loaders.
         */
        void fillIn(Hashtable states, Hashtable events) throws PosException, ParseHTMLException, IOException {
            if (item == null) {
                return;
            }
            String s = item.attrib("permission");
            if (s != null) {
                StringTokenizer t = new StringTokenizer(s, ",");
                permissionList = new IPermission[t.countTokens()];
                int i = 0;
                while (t.hasMoreTokens()) {
                    s = t.nextToken();
                    // Permission names come from the registry first and the loaders second; an
                    // unknown name fails the load.
                    IPermission p = (IPermission) permissions.get(s);
                    if (p == null) {
                        p = (IPermission) loadOnDemand(s, IPermission.class);
                    }
                    if (p == null) {
                        throw new PosException("PPIManagerNoPermission", s, new Integer(item.linenr), filename);
                    }
                    permissionList[i++] = p;
                }
            }
            s = item.attrib("pnp");
            if (s == null) {
                s = item.attrib("ppi"); // old way
            }
            if (s != null) {
                try {
                    int n = Integer.parseInt(s);
                    ppi = (IPlugAndPlayInteraction) pseudoppis.get(s);
                    if (ppi == null) {
                        ppi = new PseudoPPI(n);
                        pseudoppis.put(s, ppi);
                    }
                } catch (NumberFormatException ne) {
                    ppi = (IPlugAndPlayInteraction) pseudoppis.get(s);
                    if (ppi == null) {
                        ppi = (IPlugAndPlayInteraction) ppis.get(s);
                    }
                    if (ppi == null) {
                        ppi = (IPlugAndPlayInteraction) loadOnDemand(s, IPlugAndPlayInteraction.class);
                    }
                    if (ppi == null) {
                        throw new PosException("PPIManagerNoPPI", s, new Integer(item.linenr), filename);
                    }
                }
            }
            spawnSubstate = item.attrib("spawnSubstate");
            s = item.attrib("gotoSubstate");
            if (s != null) {
                gotoSubstate = getStateFile(s);
            }
            s = item.attrib("callSubstate");
            if (s == null) {
                s = item.attrib("substate"); // old way
            }
            if (s != null) {
                callSubstate = getStateFile(s);
            }
            s = item.attrib("overtype");
            if (s != null) {
                // Only the exact text "true" turns overtype on.
                overtype = s.equals("true");
            }
            s = item.attrib("next");
            if (s != null) {
                nextList = parseStateList(states, events, s);
            }
            s = item.attrib("substateNext");
            if (s == null) {
                s = item.attrib("substateFail"); // old way
            }
            if (s != null) {
                substateNextList = parseStateList(states, events, s);
            }
            s = item.attrib("ackInputEnabled");
            if (s != null) {
                ackInputEnabled = new Boolean(s.equals("true"));
                if (log.isLogTraceEnabled()) {
                    log.logTrace("name=" + name + " ackInputEnabled=" + ackInputEnabled);
                }
            }
            s = item.attrib("permissionFail");
            if (s != null) {
                // "@X" keeps the "@" when an event is literally named "@X"; otherwise it means the
                // event X, which must exist.
                if (s.startsWith("@")) {
                    if (!events.containsKey(s)) {
                        s = s.substring(1);
                        if (!events.containsKey(s)) {
                            throw new PosException("PPIManagerNoEvent", s, name, new Integer(item.linenr), filename);
                        }
                    }
                    permissionFail = s;
                } else {
                    permissionFail = states.get(s);
                    if (permissionFail == null) {
                        throw new PosException("PPIManagerNoState", s, new Integer(item.linenr), filename);
                    }
                }
            }
            sound = item.attrib("sound");
            setValue = item.attrib("setValue");
            s = item.attrib("zap");
            if (s != null) {
                StringTokenizer t = new StringTokenizer(s, ",");
                zap = new String[t.countTokens()];
                int i = 0;
                while (t.hasMoreTokens()) {
                    zap[i++] = t.nextToken();
                }
            }
            debug = item.attrib("debug");
            audit = item.attrib("audit");
            item = null;
        }

        private Object[] parseStateList(Hashtable states, Hashtable events, String names) throws PosException {
            Vector vector = new Vector();
            while (!names.equals("")) {
                int i = names.indexOf(',');
                String s;
                if (i >= 0) {
                    s = names.substring(0, i);
                    names = names.substring(i + 1);
                } else {
                    s = names;
                    names = "";
                }
                Object obj;
                if (s.equals("")) {
                    obj = null;
                } else if (s.startsWith("@")) {
                    if (!events.containsKey(s)) {
                        s = s.substring(1);
                        if (!events.containsKey(s)) {
                            // On a missing event every event name of the state is logged to help
                            // find the typo.
                            for (Object existingEvent : events.keySet()) {
                                log.logInfo("Existing event " + existingEvent);
                            }
                            throw new PosException("PPIManagerNoEvent", s, name, new Integer(item.linenr), filename);
                        }
                    }
                    obj = s;
                } else if (s.startsWith(GLOBAL_IDENTIFIER)) {
                    obj = s;
                } else {
                    obj = findState(states, s);
                    if (obj == null) {
                        throw new PosException("PPIManagerNoState", s, new Integer(item.linenr), filename);
                    }
                }
                vector.addElement(obj);
            }
            Object[] list = new Object[vector.size()];
            vector.copyInto(list);
            return list;
        }

        /**
         * A state defined in the file takes precedence, so a state named "0" is used instead of an
         * exit state; otherwise each exit name gets a new unnamed State carrying its code.
         */
        private Object findState(Hashtable states, String name) {
            Object s = states.get(name);
            if (s != null) {
                return s;
            }
            Integer i = testExitStateName(name);
            if (i != null) {
                return new State(i.intValue());
            }
            return null;
        }

        /**
         * The arrays are appended with their default Object text, not their elements.
         */
        @Override
        public String toString() {
            StringBuffer buffer = new StringBuffer();

            buffer.append("StateManager[");
            buffer.append("name=").append(name);
            buffer.append(",ppi=").append(ppi);
            buffer.append(",permissionList=").append(permissionList);
            buffer.append(",spawnSubstate=").append(spawnSubstate);
            buffer.append(",gotoSubstate=").append(gotoSubstate);
            buffer.append(",callSubstate=").append(callSubstate);
            buffer.append(",overtype=").append(overtype);
            buffer.append(",nextList=").append(nextList);
            buffer.append(",substateNextList=").append(substateNextList);
            buffer.append(",permissionFail=").append(permissionFail);
            buffer.append(",setValue=").append(setValue);
            buffer.append(",sound=").append(sound);
            buffer.append(",zap=").append(zap);
            buffer.append("]");

            return buffer.toString();
        }
    }

    /**
     * Stands in for an interaction that always returns the same code; its name is that code in
     * decimal.
     */
    public static class PseudoPPI implements IPlugAndPlayInteraction {
        private int value;

        public PseudoPPI(int value) {
            this.value = value;
        }

        public String getName() {
            return Integer.toString(value);
        }

        public int doInteraction(IInput data, ITransaction transaction) {
            return value;
        }
    }

    /**
     * Handed to loaders created from statefile tags: only the applet context is real, the stub
     * always reports active, and parameters and base URLs are null.
     */
    public static class Stub implements AppletStub {
        private AppletContext context;

        public Stub(AppletContext context) {
            this.context = context;
        }

        public AppletContext getAppletContext() {
            return context;
        }

        public void appletResize(int width, int height) {
        }

        public boolean isActive() {
            return true;
        }

        public String getParameter(String name) {
            return null;
        }

        public URL getDocumentBase() {
            return null;
        }

        public URL getCodeBase() {
            return null;
        }

    }

    /**
     * Reads a properties file that maps key descriptions such as "Ctrl-Shift-F1" to names.
     * keyNames maps the key code with its modifier mask shifted into the upper 32 bits to a name,
     * and keyCodes maps each name back to its code and mask. The properties are dropped once the
     * tables are built.
     */
    public class KeyboardTranslation implements IKeyboardTranslation {
        private Hashtable keyNames = new Hashtable();
        private Hashtable keyCodes = new Hashtable();
        private Properties translate = new Properties();

        public KeyboardTranslation(String filename) throws IOException {
            InputStream inp = configFileManager.getBufferedInputStream(filename);
            translate.load(inp);
            inp.close();

            /*
             * Keys are expected to have unique names for the combination of the key and (for some keys) any shift.
             */

            for (int i = 'A'; i <= 'Z'; i++) {
                // Letters and digits use their character codes, which match the AWT virtual key
                // codes, so 'A' is VK_A.
                postKeyName(i, String.valueOf((char) i));
            }
            for (int i = '0'; i <= '9'; i++) {
                postKeyName(i, String.valueOf((char) i));
            }

            postKeyName(KeyEvent.VK_ENTER, "Enter");
            postKeyName(KeyEvent.VK_BACK_SPACE, "BackSpace");
            postKeyName(KeyEvent.VK_TAB, "Tab");
            postKeyName(KeyEvent.VK_CANCEL, "Cancel");
            postKeyName(KeyEvent.VK_CLEAR, "Clear");
            postKeyName(KeyEvent.VK_SHIFT, "Shift");
            postKeyName(KeyEvent.VK_CONTROL, "Control");
            postKeyName(KeyEvent.VK_ALT, "Alt");
            postKeyName(KeyEvent.VK_PAUSE, "Pause");
            postKeyName(KeyEvent.VK_CAPS_LOCK, "CapsLock");
            postKeyName(KeyEvent.VK_ESCAPE, "Escape");
            postKeyName(KeyEvent.VK_SPACE, "Space");
            postKeyName(KeyEvent.VK_PAGE_UP, "PageUp");
            postKeyName(KeyEvent.VK_PAGE_DOWN, "PageDown");
            postKeyName(KeyEvent.VK_END, "End");
            postKeyName(KeyEvent.VK_HOME, "Home");
            postKeyName(KeyEvent.VK_LEFT, "Left");
            postKeyName(KeyEvent.VK_UP, "Up");
            postKeyName(KeyEvent.VK_RIGHT, "Right");
            postKeyName(KeyEvent.VK_DOWN, "Down");
            postKeyName(KeyEvent.VK_COMMA, "Comma");
            postKeyName(KeyEvent.VK_PERIOD, "Period");
            postKeyName(KeyEvent.VK_SLASH, "Slash");
            postKeyName(KeyEvent.VK_SEMICOLON, "Semicolon");
            postKeyName(KeyEvent.VK_EQUALS, "Equals");
            postKeyName(KeyEvent.VK_OPEN_BRACKET, "OpenBracket");
            postKeyName(KeyEvent.VK_BACK_SLASH, "BackSlash");
            postKeyName(KeyEvent.VK_CLOSE_BRACKET, "CloseBracket");
            postKeyName(KeyEvent.VK_NUMPAD0, "Numpad0");
            postKeyName(KeyEvent.VK_NUMPAD1, "Numpad1");
            postKeyName(KeyEvent.VK_NUMPAD2, "Numpad2");
            postKeyName(KeyEvent.VK_NUMPAD3, "Numpad3");
            postKeyName(KeyEvent.VK_NUMPAD4, "Numpad4");
            postKeyName(KeyEvent.VK_NUMPAD5, "Numpad5");
            postKeyName(KeyEvent.VK_NUMPAD6, "Numpad6");
            postKeyName(KeyEvent.VK_NUMPAD7, "Numpad7");
            postKeyName(KeyEvent.VK_NUMPAD8, "Numpad8");
            postKeyName(KeyEvent.VK_NUMPAD9, "Numpad9");
            postKeyName(KeyEvent.VK_MULTIPLY, "Multiply");
            postKeyName(KeyEvent.VK_ADD, "Add");
            postKeyName(KeyEvent.VK_SEPARATER, "Separater");
            postKeyName(KeyEvent.VK_SUBTRACT, "Subtract");
            postKeyName(KeyEvent.VK_DECIMAL, "Decimal");
            postKeyName(KeyEvent.VK_DIVIDE, "Divide");
            // F1 to F12 are consecutive AWT key codes, as are F13 to F24 below.
            for (int i = 1; i <= 12; i++) {
                postKeyName(KeyEvent.VK_F1 + i - 1, "F" + i);
            }
            postKeyName(KeyEvent.VK_DELETE, "Delete");
            postKeyName(KeyEvent.VK_NUM_LOCK, "NumLock");
            postKeyName(KeyEvent.VK_SCROLL_LOCK, "ScrollLock");
            postKeyName(KeyEvent.VK_PRINTSCREEN, "Printscreen");
            postKeyName(KeyEvent.VK_INSERT, "Insert");
            postKeyName(KeyEvent.VK_HELP, "Help");
            postKeyName(KeyEvent.VK_META, "Meta");
            postKeyName(KeyEvent.VK_BACK_QUOTE, "BackQuote");
            postKeyName(KeyEvent.VK_QUOTE, "Quote");
            postKeyName(KeyEvent.VK_FINAL, "Final");
            postKeyName(KeyEvent.VK_CONVERT, "Convert");
            postKeyName(KeyEvent.VK_NONCONVERT, "Nonconvert");
            postKeyName(KeyEvent.VK_ACCEPT, "Accept");
            postKeyName(KeyEvent.VK_MODECHANGE, "Modechange");
            postKeyName(KeyEvent.VK_KANA, "Kana");
            postKeyName(KeyEvent.VK_KANJI, "Kanji");
            postKeyName(KeyEvent.VK_UNDEFINED, "Undefined");
            postKeyName(KeyEvent.VK_MINUS, "Minus");
            for (int i = 13; i <= 24; i++) {
                postKeyName(KeyEvent.VK_F13 + i - 13, "F" + i);
            }
            postKeyName(KeyEvent.VK_KP_UP, "KpUp");
            postKeyName(KeyEvent.VK_KP_DOWN, "KpDown");
            postKeyName(KeyEvent.VK_KP_LEFT, "KpLeft");
            postKeyName(KeyEvent.VK_KP_RIGHT, "KpRight");
            postKeyName(KeyEvent.VK_DEAD_GRAVE, "DeadGrave");
            postKeyName(KeyEvent.VK_DEAD_ACUTE, "DeadAcute");
            postKeyName(KeyEvent.VK_DEAD_CIRCUMFLEX, "DeadCircumflex");
            postKeyName(KeyEvent.VK_DEAD_TILDE, "DeadTilde");
            postKeyName(KeyEvent.VK_DEAD_MACRON, "DeadMacron");
            postKeyName(KeyEvent.VK_DEAD_BREVE, "DeadBreve");
            postKeyName(KeyEvent.VK_DEAD_ABOVEDOT, "DeadAbovedot");
            postKeyName(KeyEvent.VK_DEAD_DIAERESIS, "DeadDiaeresis");
            postKeyName(KeyEvent.VK_DEAD_ABOVERING, "DeadAbovering");
            postKeyName(KeyEvent.VK_DEAD_DOUBLEACUTE, "DeadDoubleacute");
            postKeyName(KeyEvent.VK_DEAD_CARON, "DeadCaron");
            postKeyName(KeyEvent.VK_DEAD_CEDILLA, "DeadCedilla");
            postKeyName(KeyEvent.VK_DEAD_OGONEK, "DeadOgonek");
            postKeyName(KeyEvent.VK_DEAD_IOTA, "DeadIota");
            postKeyName(KeyEvent.VK_DEAD_VOICED_SOUND, "DeadVoicedSound");
            postKeyName(KeyEvent.VK_DEAD_SEMIVOICED_SOUND, "DeadSemivoicedSound");
            postKeyName(KeyEvent.VK_AMPERSAND, "Ampersand");
            postKeyName(KeyEvent.VK_ASTERISK, "Asterisk");
            postKeyName(KeyEvent.VK_QUOTEDBL, "Quotedbl");
            postKeyName(KeyEvent.VK_LESS, "Less");
            postKeyName(KeyEvent.VK_GREATER, "Greater");
            postKeyName(KeyEvent.VK_BRACELEFT, "Braceleft");
            postKeyName(KeyEvent.VK_BRACERIGHT, "Braceright");
            postKeyName(KeyEvent.VK_AT, "At");
            postKeyName(KeyEvent.VK_COLON, "Colon");
            postKeyName(KeyEvent.VK_CIRCUMFLEX, "Circumflex");
            postKeyName(KeyEvent.VK_DOLLAR, "Dollar");
            postKeyName(KeyEvent.VK_EURO_SIGN, "EuroSign");
            postKeyName(KeyEvent.VK_EXCLAMATION_MARK, "ExclamationMark");
            postKeyName(KeyEvent.VK_INVERTED_EXCLAMATION_MARK, "InvertedExclamationMark");
            postKeyName(KeyEvent.VK_LEFT_PARENTHESIS, "LeftParenthesis");
            postKeyName(KeyEvent.VK_NUMBER_SIGN, "NumberSign");
            postKeyName(KeyEvent.VK_PLUS, "Plus");
            postKeyName(KeyEvent.VK_RIGHT_PARENTHESIS, "RightParenthesis");
            postKeyName(KeyEvent.VK_UNDERSCORE, "Underscore");
            // Japanese input method keys
            postKeyName(KeyEvent.VK_ALPHANUMERIC, "Alphanumeric");
            postKeyName(KeyEvent.VK_KATAKANA, "Katakana");
            postKeyName(KeyEvent.VK_HIRAGANA, "Hiragana");
            postKeyName(KeyEvent.VK_FULL_WIDTH, "FullWidth");
            postKeyName(KeyEvent.VK_HALF_WIDTH, "HalfWidth");
            postKeyName(KeyEvent.VK_ROMAN_CHARACTERS, "RomanCharacters");
            postKeyName(KeyEvent.VK_ALL_CANDIDATES, "AllCandidates");
            postKeyName(KeyEvent.VK_PREVIOUS_CANDIDATE, "PreviousCandidate");
            postKeyName(KeyEvent.VK_CODE_INPUT, "CodeInput");
            postKeyName(KeyEvent.VK_JAPANESE_KATAKANA, "JapaneseKatakana");
            postKeyName(KeyEvent.VK_JAPANESE_HIRAGANA, "JapaneseHiragana");
            postKeyName(KeyEvent.VK_JAPANESE_ROMAN, "JapaneseRoman");
            postKeyName(KeyEvent.VK_KANA_LOCK, "KanaLock");
            postKeyName(KeyEvent.VK_INPUT_METHOD_ON_OFF, "InputMethodOnOff");
            // Sun keyboard keys
            postKeyName(KeyEvent.VK_CUT, "Cut");
            postKeyName(KeyEvent.VK_COPY, "Copy");
            postKeyName(KeyEvent.VK_PASTE, "Paste");
            postKeyName(KeyEvent.VK_UNDO, "Undo");
            postKeyName(KeyEvent.VK_AGAIN, "Again");
            postKeyName(KeyEvent.VK_FIND, "Find");
            postKeyName(KeyEvent.VK_PROPS, "Props");
            postKeyName(KeyEvent.VK_STOP, "Stop");
            postKeyName(KeyEvent.VK_COMPOSE, "Compose");
            postKeyName(KeyEvent.VK_ALT_GRAPH, "AltGraph");
            // Every key has been looked up in all 16 modifier combinations by now, so the
            // properties are no longer needed.
            translate = null;
            printKeyNames();
        }

        public Hashtable getKeyNames() {
            return keyNames;
        }

        /**
         * Only the shift, ctrl, alt and meta bits of the modifiers are kept, so Ctrl+F1 looks up
         * VK_F1 with CTRL_MASK shifted up 32 bits. A few names are returned unchecked; "popup"
         * opens the function-key dialog and returns null for the key itself; any other name is
         * returned only when the current state accepts "Keyboard." plus that name, or when it
         * starts with "Map:".
         */
        public String keyEventName(KeyEvent event) {
            long l = event.getKeyCode() | ((long) (event.getModifiers() & (KeyEvent.SHIFT_MASK | KeyEvent.CTRL_MASK
                    | KeyEvent.ALT_MASK | KeyEvent.META_MASK)) << 32);
            String name = (String) keyNames.get(new Long(l));
            if (name == null) {
                return null;
            } else if (name.equals("10000") || name.equals("00") || name.equalsIgnoreCase("inputFile")
                    || name.equals("BackSpace")) {
                return name;
            } else if (name.equalsIgnoreCase("popup")) {
                // Only one dialog is built at a time; while it is open, further popup keys do
                // nothing but return null.
                if (dialog == null) {
                    final Checkbox[] cb = { new Checkbox("shift"), new Checkbox("alt"), new Checkbox("ctrl"), new Checkbox("meta") };
                    final int[] mod = { KeyEvent.SHIFT_MASK, KeyEvent.ALT_MASK, KeyEvent.CTRL_MASK, KeyEvent.META_MASK };
                    final Button[] b = { new Button("ok"), new Button("cancel") };
                    final TextField f = new TextField(4);
                    dialog = new Dialog(new Frame(), "Function key", false);
                    dialog.setLayout(new FlowLayout());
                    dialog.add(f);
                    for (int i = 0; i < cb.length; i++) {
                        dialog.add(cb[i]);
                    }
                    for (int i = 0; i < b.length; i++) {
                        dialog.add(b[i]);
                        b[i].addActionListener(new ActionListener() {
                            public void actionPerformed(ActionEvent e) {
                                // On ok, the typed number and the ticked modifiers rewrite the
                                // original key event, for example 3 with ctrl ticked gives VK_F3
                                // with CTRL_MASK, and the device manager queues it as if the key
                                // had been pressed.
                                if (e.getSource() == b[0]) {
                                    int m = 0;
                                    for (int j = 0; j < cb.length; j++) {
                                        if (cb[j].getState()) {
                                            m |= mod[j];
                                        }
                                    }
                                    event.setKeyCode(KeyEvent.VK_F1 + Integer.parseInt(f.getText()) - 1);
                                    event.setKeyChar(KeyEvent.CHAR_UNDEFINED);
                                    event.setModifiers(m);
                                    deviceManager.queueKeyEvent(event);
                                }
                                dialog.dispose();
                                dialog = null;
                            }
                        });
                    }
                    dialog.pack();
                    dialog.show();
                }
                return null;
            } else {
                if (isValidEvent("Keyboard." + name)) {
                    return name;
                } else if (name.startsWith("Map:")) {
                    return name;
                } else {
                    return null;
                }
            }
        }

        /**
         * Rebuilds a key-pressed event from the code and mask stored for the name, on a new Panel
         * as source with time 0; when several combinations share a name, the last one posted is
         * used.
         */
        public KeyEvent keyEvent(String name) {
            int[] codes = (int[]) keyCodes.get(name);
            if (codes != null) {
                return new KeyEvent(new Panel(), KeyEvent.KEY_PRESSED, 0, codes[1], codes[0], KeyEvent.CHAR_UNDEFINED);
            } else {
                return null;
            }
        }

        /**
         * The 16 values of i are every mix of the four AWT masks, since shift, ctrl, meta and alt
         * are 1, 2, 4 and 8, so i itself is the modifier mask. Prefixes are built in the order
         * Meta, Ctrl, Alt, Shift: i=3 looks up "Ctrl-Shift-" plus the key name. Empty values leave
         * the combination unmapped.
         */
        private void postKeyName(int keyCode, String name) {
            for (int i = 0; i < 16; i++) {
                StringBuffer b = new StringBuffer();
                long l = keyCode;
                if ((i & KeyEvent.META_MASK) != 0) {
                    b.append("Meta-");
                    l |= (long) KeyEvent.META_MASK << 32;
                }
                if ((i & KeyEvent.CTRL_MASK) != 0) {
                    b.append("Ctrl-");
                    l |= (long) KeyEvent.CTRL_MASK << 32;
                }
                if ((i & KeyEvent.ALT_MASK) != 0) {
                    b.append("Alt-");
                    l |= (long) KeyEvent.ALT_MASK << 32;
                }
                if ((i & KeyEvent.SHIFT_MASK) != 0) {
                    b.append("Shift-");
                    l |= (long) KeyEvent.SHIFT_MASK << 32;
                }
                b.append(name);
                String s = translate.getProperty(b.toString());
                if (s != null && !s.equals("")) {
                    keyNames.put(new Long(l), s);
                    int[] codes = { keyCode, i };
                    keyCodes.put(s, codes);
                }
            }
        }

        /**
         * Logs every mapping, and only at trace level.
         */
        private void printKeyNames() {
            if (log.isLogTraceEnabled()) {
                Enumeration e = keyNames.keys();
                while (e.hasMoreElements()) {
                    Long keyCode = (Long) e.nextElement();
                    String keyName = (String) keyNames.get(keyCode);
                    int codes[] = (int[]) keyCodes.get(keyName);
                    log.logTrace("keyName: " + keyName + " keyCode: " + codes[0] + " modifiers: " + codes[1]);
                }
            }
        }

    }

    /**
     * Built by examineURL for pages containing a frameset tag; maps each named frame to what
     * examineURL found for its source, a URL or a nested Frameset. Equality and hash code use only
     * the URL, which is how reshowDocuments decides that a frame already shows this frameset.
     */
    public static class Frameset {
        private URL url;
        private Hashtable frames = new Hashtable();

        public Frameset(URL url, Enumeration enumeration) {
            this.url = url;
            process(enumeration);
        }

        private void process(Enumeration enumeration) {
            while (enumeration.hasMoreElements()) {
                ParseHTMLItem item = (ParseHTMLItem) enumeration.nextElement();
                if (!item.isTag()) {
                } else if (item.name().equals("frameset")) {
                    // Nested frameset tags add their frames to the same map and consume items up
                    // to their own closing tag.
                    process(enumeration);
                } else if (item.name().equals("frame")) {
                    try {
                        // Each frame's page is examined in turn, so nested framesets are built and
                        // cached on the way; a frame with a malformed source is left out.
                        frames.put(item.attrib("name"), examineURL(new URL(url, item.attrib("src"))));
                    } catch (MalformedURLException mue) {
                    }
                } else if (item.name().equals("/frameset")) {
                    break;
                }
            }
        }

        public URL url() {
            return url;
        }

        public Enumeration frames() {
            return frames.keys();
        }

        public Object contents(String frame) {
            return frames.get(frame);
        }

        @Override
        public String toString() {
            return "frameset(" + url + ")";
        }

        @Override
        public boolean equals(Object another) {
            return another instanceof Frameset && ((Frameset) another).url.equals(url);
        }

        @Override
        public int hashCode() {
            return url.hashCode();
        }

    }
}
