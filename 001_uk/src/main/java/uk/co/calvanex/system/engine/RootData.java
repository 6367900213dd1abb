/*
 * Exposes the POS engine interfaces as one object by forwarding nearly every call to a manager
 * (state, transaction, data, service, language, currency, printing, input, device, debug or
 * screen) or to the instance's root data. startMainThread hands the applet context to the managers
 * in a fixed order and then starts the state manager's main thread; endMainThread stops it. The
 * root data is fetched lazily from the data manager and cached, and it is also what gets written
 * and read when the object is externalized. A few properties are held as fixed values whose
 * setters do nothing.
 */
package uk.co.calvanex.system.engine;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeListener;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Enumeration;

import uk.co.calvanex.system.engine2.DataManager;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.iface.IAppData;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFatalErrorHandler;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IInitializeEx;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.iface.IMappingLogonListener;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IPosInputEx;
import uk.co.calvanex.system.iface.IPrintListener;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.IState;
import uk.co.calvanex.system.iface.IStateData;
import uk.co.calvanex.system.iface.IStateListener;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ISystemData;
import uk.co.calvanex.system.iface.IText;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IPrintingManager;
import uk.co.calvanex.util.ScaledNumber;

/**
 * POS engine that delegates its calls to the managers and to the root data.
 */
	public class RootData
	extends BasicEmulator
	implements
		IPosEngineEx,
		IPosEngine,
		IInstanceComponent,
		Externalizable {
		/**
		 * Fixed serialization id, so the stream's class check does not depend on a
		 * compiler-computed value.
		 */
		private static final long serialVersionUID = 1253793734770472389L;
		private static final int SERIAL_VERSION = 1;
	/**
	 * Cached root data; null until rootData() fetches it from the data manager or readExternal
	 * builds one from a stream.
	 */
	private  IRootData rootData = null;
	
/**
 * Start the Main thread
 * @param applet  Main applet
 * @exception Exception  Initialization failed
 */
public void startMainThread(Applet applet) throws Exception {
	// Each manager gets the applet context in this order, and the state manager's main thread is
	// started only after services, modifiers, applets, the screen manager (with the document base)
	// and the data manager have it.
	AppletContext context = applet.getAppletContext() ;
	serviceManager().initializeServices(context);
	transactionManager().initializeModifiers(context);
	initializeApplets(context) ;
	screenManager().setInitialContext(context, applet.getDocumentBase());
	dataManager().setInitialContext(context);
	stateManager().startMainThread(context);
}
/**
 * End the Main thread
 */
public void endMainThread() {
	// Only the state manager is called here.
	stateManager().endMainThread() ;
}
/**
 * Initialize applets for specific context
 * @param context  AppletContext that holds loaded applets
 * @exception Exception  Initialization failed
 */
public void initializeApplets(AppletContext context) throws Exception {
	// Two passes over the same applets: ILoadOnDemandManager applets are initialized first, then
	// all others, so load-on-demand managers are initialized before any other applet.
	for ( Enumeration e = context.getApplets(); e.hasMoreElements(); ) {
		Object component = e.nextElement() ;
		if ( component instanceof ILoadOnDemandManager ) {
			// An applet implementing both IInitialize and IInitializeEx is initialized through
			// both, in that order.
			if ( component instanceof IInitialize )
				((IInitialize) component).initialize(this) ;
			if ( component instanceof IInitializeEx )
				((IInitializeEx) component).initialize(this) ;
		}
	}
	for ( Enumeration e = context.getApplets(); e.hasMoreElements(); ) {
		Object component = e.nextElement() ;
		// Skips the load-on-demand managers handled in the first pass, so no applet is initialized
		// twice by one call.
		if ( ! ( component instanceof ILoadOnDemandManager ) ) {
			if ( component instanceof IInitialize )
				((IInitialize) component).initialize(this) ;
			if ( component instanceof IInitializeEx )
				((IInitializeEx) component).initialize(this) ;
		}
	}
}
@Override
public String getMainState() {
	return stateManager().getMainState();
}
@Override
public void setMainState(String value) {
	stateManager().setMainState(value);
}
@Override
public boolean getTransactionPostSynchronous() {
	// Transaction posting settings live in the transaction manager.
	return transactionManager().getTransactionPostSynchronous();
}
@Override
public void setTransactionPostSynchronous(boolean value) {
	transactionManager().setTransactionPostSynchronous(value);
}
@Override
public int getQueueLimit() {
	// The queue limit is not stored: this always returns 0 and the setter ignores its value.
	return 0;
}
@Override
public void setQueueLimit(int value) {
}
@Override
public boolean getSendTransactionsToServer() {
	return transactionManager().getSendTransactionsToServer();
}
@Override
public void setSendTransactionsToServer(boolean value) {
	transactionManager().setSendTransactionsToServer(value);
}
@Override
public int getPostTimeout() {
	// Same as the queue limit: fixed at 0, and the setter ignores the value.
	return 0;
}
@Override
public void setPostTimeout(int value) {
}
@Override
public boolean getHourglassWhenBusy() {
	// The hourglass setting belongs to the input manager.
	return inputManager().getHourglassWhenBusy();
}
@Override
public void setHourglassWhenBusy(boolean value) {
	inputManager().setHourglassWhenBusy(value);
}
@Override
public String toString() {
	return super.toString();
}

@Override
public ISupport getSupportObject(String name) throws PosException {
	// Support objects are the service manager's service objects under another name; lookup,
	// loading checks and class searches all go through it.
	return serviceManager().getServiceObject(name);
}
@Override
public boolean isSupportObjectLoaded(String name) {
	return serviceManager().isServiceObjectLoaded(name);
}
@Override
public ISupport[] getSupportObjectByClass(Class theInterface) {
	return serviceManager().getServiceObjectByClass(theInterface);
}

@Override
public IInput getInput(String prompt, String stopChars, String validChars, boolean immediate, Object oldEntry) {
	// Both getInput forms are answered by the state manager, and getInputValue below also comes
	// from it.
	return stateManager().getInput(prompt, stopChars, validChars, immediate, oldEntry);
}
@Override
public IInput getInput(IText prompt, String stopChars, String validChars, boolean immediate, Object oldEntry) {
	return stateManager().getInput(prompt, stopChars, validChars, immediate, oldEntry);
}
@Override
public String getInputValue() {
	return stateManager().getInputValue();
}
@Override
public void clearAhead(String stopChars) {
	// Type-ahead is cleared by the device manager, not by the state manager that handles input
	// requests.
	deviceManager().clearAhead(stopChars) ;
}

@Override
public void addLangUser(ILangInfo langInfo, boolean autoSelect) {
	languageManager().addLangUser(langInfo, autoSelect);
}
@Override
public ILangInfo getLangUser(String alias) {
	return languageManager().getLangUser(alias);
}
@Override
public ILangInfo[] getAllLangUsers() {
	return languageManager().getAllLangUsers();
}
@Override
public void setLangInfo(String localeString, String localeAlias) {
	languageManager().setLangInfo(localeString, localeAlias);
}
@Override
public void notification(int code) {
	// Only the print-buffer codes START, END and DISCARD are handled, passed on just as
	// printBuffer would; any other code only logs a DEBUG_EXCEPTION message tagged with
	// getDebugName().
	switch ( code ) {
	case IPrintingManager.START :
	case IPrintingManager.END :
	case IPrintingManager.DISCARD :
		printingManager().printBuffer(code);
		break ;
	default :
		debugManager().debug(DEBUG_EXCEPTION, getDebugName(), "obsolete notification() method called") ;
	}
}
@Override
public void addCurrencyInfo(ICurrencyInfo currencyInfo, boolean autoSelect) {
	currencyManager().addCurrencyInfo(currencyInfo, autoSelect);
}

@Override
public ICurrencyInfo[] getAllCurrencyInfo() {
	return currencyManager().getAllCurrencyInfo();
}
@Override
public ISupport[] getSupportByClass(Class theInterface, AppletContext context) {
	return serviceManager().getServiceByClass(theInterface, context);
}
@Override
public void showDocument(URL url, String target, AppletContext context) {
	// Opens the document through the supplied context; the root data's context is not used.
	context.showDocument(url, target);
}
@Override
public void showDocument(String name, String target, AppletContext context) {
	try {
		// The name becomes a file-protocol URL with an empty host and port -1, the protocol
		// default; if that URL cannot be built, nothing is shown and no error is reported.
		showDocument(new URL ("file", "", -1, name), target, context) ;
	} catch (MalformedURLException e) {}
}

@Override
public IState getCurrentState() {
	return stateManager().getCurrentState();
}
@Override
public IState getState(String stateType) {
	return stateManager().getState(stateType);
}
@Override
public void addStateListener(IStateListener l) {
	stateManager().addStateListener(l);
}
@Override
public void removeStateListener(IStateListener l) {
	stateManager().removeStateListener(l);
}
@Override
public Object getDataValue(String id) {
	// Named data values and their change listeners are kept by the data manager.
	return dataManager().getDataValue(id);
}
@Override
public Object getDataValue(String id, IData owner) {
	return dataManager().getDataValue(id, owner);
}
@Override
public void setDataValue(String id, Object value) {
	dataManager().setDataValue(id, value);
}
@Override
public void addDataValueListener(String id, PropertyChangeListener l) {
	dataManager().addDataValueListener(id, l);
}
@Override
public void removeDataValueListener(String id, PropertyChangeListener l) {
	dataManager().removeDataValueListener(id, l);
}
@Override
public ILangInfo getLangInfo(String localeId) {
	return languageManager().getLangInfo(localeId);
}
@Override
public void addLangInfoListener(ILangInfoListener l) {
	languageManager().addLangInfoListener(l);
}
@Override
public void removeLangInfoListener(ILangInfoListener l) {
	languageManager().removeLangInfoListener(l);
}
@Override
public void addPrintListener(IPrintListener listener) {
	printingManager().addPrintListener(listener);
}
@Override
public void removePrintListener(IPrintListener listener) {
	printingManager().removePrintListener(listener);
}
@Override
public void printForm(String host) {
	printingManager().printForm(host);
}
@Override
public void printData(String host, IData o, boolean immediate) {
	printingManager().printData(host, o, immediate);
}
@Override
public void printSelectedDevices(String host, IData o, boolean immediate, String devices) {
	printingManager().printSelectedDevices(host, o, immediate, devices);
}
@Override
public void printBuffer(int code) {
	printingManager().printBuffer(code);
}
/**
 * Currency objects can be built from a ScaledNumber or a double, by info object or by code, and
 * the currency manager handles all four forms.
 */
@Override
public ICurrency newCurrencyByType(ICurrencyInfo currencyInfo, ScaledNumber value) {
	return currencyManager().newCurrencyByType(currencyInfo, value);
}
@Override
public ICurrency newCurrencyByType(ICurrencyInfo currencyInfo, double value) {
	return currencyManager().newCurrencyByType(currencyInfo, value);
}
@Override
public ICurrency newCurrency(String code, ScaledNumber value) {
	return currencyManager().newCurrency(code, value);
}
@Override
public ICurrency newCurrency(String code, double value) {
	return currencyManager().newCurrency(code, value);
}

@Override
public ICurrencyInfo getCurrencyInfo(String code) {
	return currencyManager().getCurrencyInfo(code);
}
@Override
public void addDataObject(String id, IData data) {
	// Data objects are registered with the data manager and support objects with the service
	// manager.
	dataManager().addDataObject(id, data);
}
@Override
public void removeDataObject(String id, IData data) {
	dataManager().removeDataObject(id, data);
}
@Override
public void addSupportObject(ISupport support) {
	serviceManager().addServiceObject(support);
}
@Override
public void removeSupportObject(ISupport support) {
	serviceManager().removeServiceObject(support);
}

@Override
public ISupport getSupport(String name,
		AppletContext context) throws PosException {
	return serviceManager().getService(name, context);
}

@Override
public void addPosInput(IPosInputEx input) {
	// POS input sources are registered with the input manager, which also answers fetchPosInput.
	inputManager().addPosInput(input);
}
@Override
public void removePosInput(IPosInputEx input) {
	inputManager().removePosInput(input);
}
@Override
public IPosInputEx fetchPosInput() {
	return inputManager().fetchPosInput();
}
@Override
public void preprocessKeyEvent(KeyEvent e) {
	inputManager().preprocessKeyEvent(e);
}
@Override
public String keyEventName(KeyEvent e) {
	// Key events and their names are mapped both ways by the state manager.
	return stateManager().keyEventName(e);
}
@Override
public KeyEvent keyEvent(String name) {
	return stateManager().keyEvent(name);
}

@Override
public boolean isInputLocked() {
	// The input lock flag is held in the system data of the root data, not by a manager.
	return rootData().getSystemData().isInputLocked();
}
@Override
public void setInputLocked(boolean value) {
	rootData().getSystemData().setInputLocked(value);
}

@Override
public ITransaction currentTransaction(boolean includeClosed) {
	// includeClosed is passed through unchanged; the transaction manager decides what counts as
	// closed.
	return transactionManager().currentTransaction(includeClosed);
}
@Override
public ITransaction newTransaction(String className) throws PosException,
		ClassNotFoundException {
	return transactionManager().newTransaction(className);
}
@Override
public void addTransaction(ITransaction trans) throws PosException {
	transactionManager().addTransaction(trans);
}
@Override
public void addTransaction(ITransaction trans, boolean force) throws PosException {
	transactionManager().addTransaction(trans, force);
}
@Override
public void destroyTransaction() throws PosException {
	transactionManager().destroyTransaction();
}
@Override
public ITransLine currentTransLine(boolean includeClosed) {
	return transactionManager().currentTransLine(includeClosed);
}
@Override
public ITransLine newTransLine(String className) throws PosException,
		ClassNotFoundException {
	return transactionManager().newTransLine(className);
}
@Override
public void addTransLine(ITransLine trans) throws PosException {
	transactionManager().addTransLine(trans);
}
@Override
public void destroyTransLine() throws PosException {
	transactionManager().destroyTransLine();
}
@Override
public void endOfTransLine() throws PosException {
	transactionManager().endOfTransLine();
}
@Override
public void endOfTransLineModifiers(boolean callFinal) throws PosException {
	transactionManager().endOfTransLineModifiers(callFinal);
}
@Override
public void endOfTransaction() throws PosException {
	transactionManager().endOfTransaction();
}
@Override
public void endOfTransactionModifiers(boolean callFinal) throws PosException {
	transactionManager().endOfTransactionModifiers(callFinal);
}

@Override
public void printTransLine(ITransaction transaction, ITransLine transLine, int code) {
	// Prints with the given transaction and line swapped into the root data, then puts back the
	// previous ones, so printing sees them as current.
	IRootData rootData = rootData();
	ITransaction oldTransaction = rootData.getTransaction();
	ITransLine oldTransLine = rootData.getTransLine();
	// A null argument leaves the current transaction or line in place for printing.
	if ( transaction != null )
		rootData.setTransaction(transaction);
	if ( transLine != null )
		rootData.setTransLine(transLine);
	// Code 3 prints the current line, code 4 the transaction with immediate true, code 5 the
	// transaction with immediate false; any other code prints nothing. Example:
	// printTransLine(null, line, 3) prints line while the current transaction stays set.
	switch ( code ) {
	case 3 :
		printingManager().printData(null, rootData.getTransLine(), false);
		break ;
	case 4 :
		printingManager().printData(null, rootData.getTransaction(), true);
		break ;
	case 5 :
		printingManager().printData(null, rootData.getTransaction(), false);
		break ;
	}
	// Both are restored even when only one was replaced or nothing was printed, so the root data
	// ends as it started.
	rootData.setTransaction(oldTransaction);
	rootData.setTransLine(oldTransLine);
}
@Override
public void commit() throws PosException {
	// Commit, rollback, mail and posting all forward to the transaction manager.
	transactionManager().commit();
}
@Override
public void rollback() {
	transactionManager().rollback();
}
@Override
public void sendMail(IInput addr) throws PosException {
	transactionManager().sendMail(addr);
}
@Override
public void queuePost(IFlatten object) {
	transactionManager().queuePost(object);
}
@Override
public void immediatePost(IFlatten object) throws PosException {
	transactionManager().immediatePost(object);
}
@Override
public void flushPostBuffer() throws PosException {
	transactionManager().flushPostBuffer();
}
@Override
public ISystemData getSystemData() {
	// The data getters and setters below read and write the root data directly, fetching it on
	// first use.
	return rootData().getSystemData();
}

@Override
public IStateData getStateData() {
	return rootData().getStateData();
}

@Override
public IAppData getAppData() {
	return rootData().getAppData();
}
@Override
public void setAppData(IAppData value) {
	rootData().setAppData(value);
}

@Override
public ITransaction getTransaction() {
	return rootData().getTransaction();
}
@Override
public void setTransaction(ITransaction value) {
	rootData().setTransaction(value);
}

@Override
public ITransLine getTransLine() {
	return rootData().getTransLine();
}
@Override
public void setTransLine(ITransLine value) {
	rootData().setTransLine(value);
}
@Override
public IMappingData getMappingData() {
	return rootData().getMappingData();
}
@Override
public void setMappingData(IMappingData value) {
	rootData().setMappingData(value);
}

@Override
public IData getContext() {
	return rootData().getContext();
}
@Override
public void setContext(AppletContext value) {
	// The setter takes an AppletContext while getContext returns IData; both go to the root data.
	rootData().setContext(value);
}

@Override
public int getCallId() {
	return rootData().getCallId();
}

@Override
public void setCallId(int value) {
	rootData().setCallId(value);
}

@Override
public String getCallerId() {
	return rootData().getCallerId();
}

@Override
public void setCallerId(String value) {
	rootData().setCallerId(value);
}

@Override
public void setMappingLogonListener(IMappingLogonListener l) {
	rootData().setMappingLogonListener(l);
}
@Override
public void notifyMappingListener() throws ServerException {
	// A ServerException from the root data reaches the caller unchanged.
	rootData().notifyMappingListener();
}

public int getErrorCount() {
	// Error counting is not kept: the count is always 0, the message always empty, and the reset
	// does nothing.
	return 0;
}
public String getLastErrorMessage() {
	return "";
}
public void resetErrorCount() {
}
@Override
public ILogHandler getLogHandler(String name) {
	// Log handlers, debug output and the debug level all come from the debug manager.
	return debugManager().getLogHandler(name);
}
@Override
public void debug(int level, String context, String message) {
	debugManager().debug(level, context, message);
}
@Override
public int getDebugLevel() {
	return debugManager().getDebugLevel();
}
@Override
public void setDebugLevel(int level) {
	debugManager().setDebugLevel(level);
}
public PrintStream getDebugStream() {
	return debugManager().getDebugStream();
}
@Override
public PrintWriter getDebugWriter() {
	return debugManager().getDebugWriter();
}

@Override
public void fatalError(Throwable t) {
	// Fatal errors and their handler are managed by the screen manager.
	screenManager().fatalError(t);
}
@Override
public void setFatalErrorHandler(IFatalErrorHandler value) {
	screenManager().setFatalErrorHandler(value);
}
@Override
public IData getSetData() {
	// No set data is kept: this returns null and clearSetData does nothing.
	return null ;
}

@Override
public void clearSetData() {
}
@Override
public Object getValue(String id) {
	// Generic values and property listeners are held on the root data.
	return rootData().getValue(id);
}

@Override
public void setValue(String id, Object value) {
	rootData().setValue(id, value);
}

@Override
public void setValue(String id, IInput value) {
	rootData().setValue(id, value);
}

@Override
public void addPropertyChangeListener(PropertyChangeListener l) {
	rootData().addPropertyChangeListener(l);
}
@Override
public void removePropertyChangeListener(PropertyChangeListener l) {
	rootData().removePropertyChangeListener(l);
}

@Override
public void fireStateInputRequiredEvent() {
	// The event is raised by the state manager.
	stateManager().fireStateInputRequiredEvent();
}

@Override
public void setCustomExtension(IData value) {
	// Not implemented
}
@Override
public IData getCustomExtension() {
	// Not implemented
	return null;
}

/**
 * Saves the state of the object to the specified stream.
 * @param out  the stream to write the object to
 * @exception IOException  Includes any I/O exceptions that may occur
 */
@Override
public void writeExternal(ObjectOutput out) throws IOException {
	// Only the root data is written; going through rootData() fetches it from the data manager
	// first if nothing is cached.
	rootData().writeExternal(out);
}

/**
 * Reconstitutes a RootData from a stream
 * @param in  the stream to read data from in order to restore the object
 * @exception IOException  Includes any I/O exceptions that may occur
 */
@Override
public void readExternal(ObjectInput in) throws IOException,
		ClassNotFoundException {
	// Replaces any cached root data with a new DataManager.RootData built with a null argument,
	// which then reads back what writeExternal wrote; after this, rootData() returns the restored
	// object instead of asking the data manager.
	rootData = new  DataManager.RootData(null);
	rootData.readExternal(in);
}

/**
 * Returns the root data, fetching it from the data manager on first use
 * @return	the instance related IRootData object
 */
private IRootData rootData() {
	// Fetched once; later calls keep returning the cached object even if the data manager later
	// holds another root data.
	if ( rootData == null ) {
		rootData = dataManager().getRootData() ;
	}
	return rootData ;
}

}
