/*
 * Exposes a JavaPOS version 1.3 fiscal printer control by forwarding every control call to a
 * single IFiscalPrinterControl13Ex helper supplied at construction. Each forwarding method passes
 * its arguments straight through and turns a RemoteException into an unchecked FatalError, while a
 * JposException from the helper reaches the caller unchanged. Methods with array out-parameters
 * copy the arrays the helper returns into the caller's own arrays. Listeners are wrapped before
 * registration. Four tables remember which wrapper belongs to which caller listener, so removal
 * can hand the same wrapper back to the helper.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.FiscalPrinterControl13;
import jpos.JposException;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * FiscalPrinterControl13Wrapper is a wrapper class for the IFiscalPrinterControl13Ex class. It extends the BasicRmiClient making it RMI compatible. 
 * It also implements version 1.3 of the FiscalPrinterControl JavaPOS interface.
 * 
 * @see jpos.FiscalPrinterControl13
 */
public class FiscalPrinterControl13Wrapper extends BasicRmiClient implements FiscalPrinterControl13 {

	/**
	 * Receives every call this class forwards and is assigned only in the constructor. It is never
	 * checked for null. With a null helper, each forwarding method throws NullPointerException,
	 * which the RemoteException handlers do not catch.
	 */
	private IFiscalPrinterControl13Ex helper;
	/**
	 * This table serves direct IO listeners, and each other listener kind has its own table below.
	 * Each maps a caller-supplied listener (the key) to
	 * the wrapper registered with the helper (the value). Hashtable synchronizes each single put
	 * or remove. The table update and the helper call that follows are two separate steps, not one
	 * atomic step.
	 */
	private Hashtable listeners;
	/**
	 * Maps each ErrorListener passed to addErrorListener to its ErrorListenerWrapperEx, so
	 * removeErrorListener can find the exact wrapper object the helper received. Field
	 * initializers such as this one run before the constructor body, so all four tables exist
	 * before any method can be called.
	 */
	private Hashtable errorListeners = new Hashtable();
	/**
	 * Plays the same key-to-wrapper role for OutputCompleteListener. Keys are matched by the
	 * listener's equals and hashCode, so two listeners that compare equal share one entry.
	 */
	private Hashtable outputCompleteListeners = new Hashtable();
	/**
	 * Plays the same role for StatusUpdateListener. Hashtable accepts neither null keys nor null
	 * values, so a null listener can never be entered here, because put throws
	 * NullPointerException.
	 */
	private Hashtable statusUpdateListeners = new Hashtable();

	/**
	 * Construct the fiscal printer wrapper.
	 * 
	 * @param helper The class to wrap.
	 */
	public FiscalPrinterControl13Wrapper(IFiscalPrinterControl13Ex helper) {
		// The listener tables start empty. Only the add methods put entries in them, and only the
		// remove methods take them out.
		this.listeners = new Hashtable();
		// The helper is stored as given, and no call is made to it here, so nothing reaches the
		// service until the first forwarding method runs.
		this.helper = helper;
	}

	////////////////////////////////////////////////////////////////////

	/*  (non-Javadoc)
	 * @see jpos.BaseControl#open(java.lang.String)
	 */
	public void open(String logicalName) throws JposException {
		// Every method in this class uses the same exception mapping, and only RemoteException is
		// caught. Its detail field holds the nested cause. When detail is set, FatalError wraps
		// that cause, and otherwise it wraps the RemoteException itself. For example, a
		// RemoteException whose detail is a java.net.ConnectException yields a FatalError around
		// that ConnectException. FatalError must be unchecked, because several methods here throw
		// it without declaring it.
		try {
			// A JposException from the helper, for example on a failed open of the logical name,
			// is not caught and reaches the caller unchanged.
			helper.open(logicalName);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#close()
	 */
	public void close() throws JposException {
		try {
			// Only the helper is told to close. The listener tables are not cleared here, so their
			// entries stay until the matching remove methods run.
			helper.close();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}

	
	////////////////////////////////////////////////////////////////////

	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getCheckHealthText()
	 */
	public String getCheckHealthText() throws JposException {
		// Each getter returns the helper's value as it comes. None caches a result, so repeated
		// calls ask the helper again and can see changes made between calls.
		try {
			return helper.getCheckHealthText();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getClaimed()
	 */
	public boolean getClaimed() throws JposException {
		try {
			// No local flag records claim or release, so this method and getDeviceEnabled report
			// only the helper's view.
			return helper.getClaimed();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getDeviceControlDescription()
	 */
	public String getDeviceControlDescription() {
		try {
			// This method, getDeviceControlVersion and getState declare no JposException. The
			// helper's versions can therefore declare no checked exception other than
			// RemoteException, and a failure here surfaces only as FatalError or another unchecked
			// exception.
			return helper.getDeviceControlDescription();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getDeviceControlVersion()
	 */
	public int getDeviceControlVersion() {
		try {
			// The version int is passed through without interpretation. No check against version
			// 1.3 is made here.
			return helper.getDeviceControlVersion();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getDeviceEnabled()
	 */
	public boolean getDeviceEnabled() throws JposException {
		try {
			return helper.getDeviceEnabled();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getDeviceServiceDescription()
	 */
	public String getDeviceServiceDescription() throws JposException {
		try {
			return helper.getDeviceServiceDescription();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getDeviceServiceVersion()
	 */
	public int getDeviceServiceVersion() throws JposException {
		try {
			return helper.getDeviceServiceVersion();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getFreezeEvents()
	 */
	public boolean getFreezeEvents() throws JposException {
		try {
			return helper.getFreezeEvents();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getPhysicalDeviceDescription()
	 */
	public String getPhysicalDeviceDescription() throws JposException {
		try {
			return helper.getPhysicalDeviceDescription();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getPhysicalDeviceName()
	 */
	public String getPhysicalDeviceName() throws JposException {
		try {
			return helper.getPhysicalDeviceName();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#getState()
	 */
	public int getState() {
		try {
			return helper.getState();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	
	////////////////////////////////////////////////////////////////////

	/*  (non-Javadoc)
	 * @see jpos.BaseControl#setDeviceEnabled(boolean)
	 */
	public void setDeviceEnabled(boolean value) throws JposException {
		try {
			// No state check is done here. Any rule such as needing a claim before enabling is
			// enforced, if at all, by the helper, whose JposException passes through.
			helper.setDeviceEnabled(value);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#setFreezeEvents(boolean)
	 */
	public void setFreezeEvents(boolean value) throws JposException {
		try {
			// Freezing is applied by the helper. This wrapper holds no event queue of its own, so
			// it has nothing to hold back or release when the flag changes.
			helper.setFreezeEvents(value);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	
	////////////////////////////////////////////////////////////////////

	/*  (non-Javadoc)
	 * @see jpos.BaseControl#claim(int)
	 */
	public void claim(int timeout) throws JposException {
		try {
			// The timeout is forwarded unchanged, and this method returns only when the helper's
			// claim returns. The calling thread waits for however long the helper takes.
			helper.claim(timeout);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#checkHealth(int)
	 */
	public void checkHealth(int level) throws JposException {
		try {
			// The level is forwarded without a range check, so an unsupported level is reported,
			// if at all, by the helper.
			helper.checkHealth(level);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#directIO(int, int[], java.lang.Object)
	 */
	public void directIO(int eventNumber, int[] data, Object obj) throws JposException {
		// The data array and obj are passed to the helper as they are. They travel by value over RMI,
		// so the results are copied back into the caller's data, and into obj when it is an array.
		try {
			// Java evaluates the helper call before copyDirectIOResult runs. If the helper throws
			// a JposException, the copy is skipped and data and obj keep the values they had
			// before the call.
			copyDirectIOResult(helper.directIO(eventNumber, data, obj), data, obj);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.BaseControl#release()
	 */
	public void release() throws JposException {
		try {
			// Release does not touch the listener tables. Wrappers registered with the helper stay
			// there until the remove methods are called.
			helper.release();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}

	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getDate(java.lang.String[])
	 */
	public void getDate(String[] date) throws JposException {
		// The date is delivered through the date array, not as a return value. The caller must
		// supply an array with at least one slot. The service fills a copy, which is copied back.
		try {
			// If the helper throws, result is never assigned and date is left unchanged.
			String[] result = helper.getDate(date);
			// Exactly date.length elements are copied. A longer result has its extra elements
			// ignored. A shorter result makes arraycopy throw IndexOutOfBoundsException, which is
			// not caught here. With a one-slot date and a one-slot result, date[0] becomes
			// result[0].
			System.arraycopy(result, 0, date, 0, date.length);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getData(int, int[], java.lang.String[])
	 */
	public void getData(int dataItem, int[] optArgs, String[] data) throws JposException {
		// The result is delivered through the data array, not as a return value. The service
		// fills copies of optArgs and data, which are copied back.
		try {
			// The helper returns both out-arrays in one Object array: index 0 holds the optArgs
			// copy and index 1 holds the data copy. A result with fewer than two elements makes
			// the read of result[1] throw ArrayIndexOutOfBoundsException.
			Object[] result = helper.getData(dataItem,optArgs,data);
			// optArgs may be null. In that case result[0] is never read, and only data is filled.
			if (optArgs != null)
				System.arraycopy(result[0], 0, optArgs, 0, optArgs.length);
			// data gets no null check, so it must be non-null. arraycopy checks types at run time,
			// so result[1] must be an array whose elements fit in a String array, or
			// ArrayStoreException is thrown. For example, optArgs of length 2 and data of length 1
			// copy two ints and one String.
			System.arraycopy(result[1], 0, data, 0, data.length);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setDate(java.lang.String)
	 */
	public void setDate(String date) throws JposException {
		try {
			// The date string is sent in whatever format the caller built. No parsing or format
			// check happens here.
			helper.setDate(date);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}

	////////////////////////////////////////////////////////////////////

	/* (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapAdditionalLines()
	 */
	public boolean getCapAdditionalLines() throws JposException {
		// The getCap methods from here on each forward one capability query. None is cached, so
		// each read calls the helper again. A RemoteException on any of them ends that read with
		// FatalError rather than a default value.
		try {
			return helper.getCapAdditionalLines();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapAmountAdjustment()
	 */
	public boolean getCapAmountAdjustment() throws JposException {
		try {
			return helper.getCapAmountAdjustment();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapAmountNotPaid()
	 */
	public boolean getCapAmountNotPaid() throws JposException {
		try {
			return helper.getCapAmountNotPaid();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapCheckTotal()
	 */
	public boolean getCapCheckTotal() throws JposException {
		try {
			return helper.getCapCheckTotal();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapCoverSensor()
	 */
	public boolean getCapCoverSensor() throws JposException {
		try {
			return helper.getCapCoverSensor();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapDoubleWidth()
	 */
	public boolean getCapDoubleWidth() throws JposException {
		try {
			return helper.getCapDoubleWidth();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapDuplicateReceipt()
	 */
	public boolean getCapDuplicateReceipt() throws JposException {
		try {
			return helper.getCapDuplicateReceipt();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapFixedOutput()
	 */
	public boolean getCapFixedOutput() throws JposException {
		try {
			return helper.getCapFixedOutput();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapHasVatTable()
	 */
	public boolean getCapHasVatTable() throws JposException {
		try {
			return helper.getCapHasVatTable();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapIndependentHeader()
	 */
	public boolean getCapIndependentHeader() throws JposException {
		try {
			return helper.getCapIndependentHeader();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapItemList()
	 */
	public boolean getCapItemList() throws JposException {
		try {
			return helper.getCapItemList();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapJrnEmptySensor()
	 */
	public boolean getCapJrnEmptySensor() throws JposException {
		try {
			return helper.getCapJrnEmptySensor();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapJrnNearEndSensor()
	 */
	public boolean getCapJrnNearEndSensor() throws JposException {
		try {
			return helper.getCapJrnNearEndSensor();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapJrnPresent()
	 */
	public boolean getCapJrnPresent() throws JposException {
		try {
			return helper.getCapJrnPresent();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapNonFiscalMode()
	 */
	public boolean getCapNonFiscalMode() throws JposException {
		try {
			return helper.getCapNonFiscalMode();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapOrderAdjustmentFirst()
	 */
	public boolean getCapOrderAdjustmentFirst() throws JposException {
		try {
			return helper.getCapOrderAdjustmentFirst();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapPercentAdjustment()
	 */
	public boolean getCapPercentAdjustment() throws JposException {
		try {
			return helper.getCapPercentAdjustment();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapPositiveAdjustment()
	 */
	public boolean getCapPositiveAdjustment() throws JposException {
		try {
			return helper.getCapPositiveAdjustment();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapPowerLossReport()
	 */
	public boolean getCapPowerLossReport() throws JposException {
		try {
			return helper.getCapPowerLossReport();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapPowerReporting()
	 */
	public int getCapPowerReporting() throws JposException {
		try {
			// This is the only getCap method here that returns an int rather than a boolean. The
			// code is passed through without mapping.
			return helper.getCapPowerReporting();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapPredefinedPaymentLines()
	 */
	public boolean getCapPredefinedPaymentLines() throws JposException {
		try {
			return helper.getCapPredefinedPaymentLines();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapReceiptNotPaid()
	 */
	public boolean getCapReceiptNotPaid() throws JposException {
		try {
			return helper.getCapReceiptNotPaid();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapRecEmptySensor()
	 */
	public boolean getCapRecEmptySensor() throws JposException {
		try {
			return helper.getCapRecEmptySensor();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapRecNearEndSensor()
	 */
	public boolean getCapRecNearEndSensor() throws JposException {
		try {
			return helper.getCapRecNearEndSensor();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapRecPresent()
	 */
	public boolean getCapRecPresent() throws JposException {
		try {
			return helper.getCapRecPresent();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapRemainingFiscalMemory()
	 */
	public boolean getCapRemainingFiscalMemory() throws JposException {
		try {
			return helper.getCapRemainingFiscalMemory();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapReservedWord()
	 */
	public boolean getCapReservedWord() throws JposException {
		try {
			return helper.getCapReservedWord();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSetHeader()
	 */
	public boolean getCapSetHeader() throws JposException {
		try {
			return helper.getCapSetHeader();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSetPOSID()
	 */
	public boolean getCapSetPOSID() throws JposException {
		try {
			return helper.getCapSetPOSID();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSetStoreFiscalID()
	 */
	public boolean getCapSetStoreFiscalID() throws JposException {
		try {
			return helper.getCapSetStoreFiscalID();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSetTrailer()
	 */
	public boolean getCapSetTrailer() throws JposException {
		try {
			return helper.getCapSetTrailer();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSetVatTable()
	 */
	public boolean getCapSetVatTable() throws JposException {
		try {
			return helper.getCapSetVatTable();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSlpEmptySensor()
	 */
	public boolean getCapSlpEmptySensor() throws JposException {
		try {
			return helper.getCapSlpEmptySensor();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSlpFiscalDocument()
	 */
	public boolean getCapSlpFiscalDocument() throws JposException {
		try {
			return helper.getCapSlpFiscalDocument();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSlpFullSlip()
	 */
	public boolean getCapSlpFullSlip() throws JposException {
		try {
			return helper.getCapSlpFullSlip();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSlpNearEndSensor()
	 */
	public boolean getCapSlpNearEndSensor() throws JposException {
		try {
			return helper.getCapSlpNearEndSensor();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSlpPresent()
	 */
	public boolean getCapSlpPresent() throws JposException {
		try {
			return helper.getCapSlpPresent();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSlpValidation()
	 */
	public boolean getCapSlpValidation() throws JposException {
		try {
			return helper.getCapSlpValidation();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSubAmountAdjustment()
	 */
	public boolean getCapSubAmountAdjustment() throws JposException {
		try {
			return helper.getCapSubAmountAdjustment();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSubPercentAdjustment()
	 */
	public boolean getCapSubPercentAdjustment() throws JposException {
		try {
			return helper.getCapSubPercentAdjustment();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapSubtotal()
	 */
	public boolean getCapSubtotal() throws JposException {
		try {
			return helper.getCapSubtotal();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapTrainingMode()
	 */
	public boolean getCapTrainingMode() throws JposException {
		try {
			return helper.getCapTrainingMode();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapValidateJournal()
	 */
	public boolean getCapValidateJournal() throws JposException {
		try {
			return helper.getCapValidateJournal();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCapXReport()
	 */
	public boolean getCapXReport() throws JposException {
		try {
			return helper.getCapXReport();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getAmountDecimalPlace()
	 */
	public int getAmountDecimalPlace() throws JposException {
		try {
			// The count of decimal places is passed through as it is. The long amounts given to
			// the print methods below are never scaled here using it.
			return helper.getAmountDecimalPlace();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getAsyncMode()
	 */
	public boolean getAsyncMode() throws JposException {
		try {
			return helper.getAsyncMode();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCheckTotal()
	 */
	public boolean getCheckTotal() throws JposException {
		try {
			return helper.getCheckTotal();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCountryCode()
	 */
	public int getCountryCode() throws JposException {
		try {
			return helper.getCountryCode();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getCoverOpen()
	 */
	public boolean getCoverOpen() throws JposException {
		try {
			return helper.getCoverOpen();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getDayOpened()
	 */
	public boolean getDayOpened() throws JposException {
		try {
			return helper.getDayOpened();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getDescriptionLength()
	 */
	public int getDescriptionLength() throws JposException {
		try {
			return helper.getDescriptionLength();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getDuplicateReceipt()
	 */
	public boolean getDuplicateReceipt() throws JposException {
		try {
			return helper.getDuplicateReceipt();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getErrorLevel()
	 */
	public int getErrorLevel() throws JposException {
		try {
			// The error properties, from getErrorLevel through getErrorString, are each read with
			// their own helper call. A caller reading several of them can therefore see values
			// from different moments if the service changes state between calls.
			return helper.getErrorLevel();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getErrorOutID()
	 */
	public int getErrorOutID() throws JposException {
		try {
			return helper.getErrorOutID();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getErrorState()
	 */
	public int getErrorState() throws JposException {
		try {
			return helper.getErrorState();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getErrorStation()
	 */
	public int getErrorStation() throws JposException {
		try {
			return helper.getErrorStation();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getErrorString()
	 */
	public String getErrorString() throws JposException {
		try {
			// A null string from the helper is returned as null. Nothing here substitutes an empty
			// string.
			return helper.getErrorString();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getFlagWhenIdle()
	 */
	public boolean getFlagWhenIdle() throws JposException {
		try {
			return helper.getFlagWhenIdle();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getJrnEmpty()
	 */
	public boolean getJrnEmpty() throws JposException {
		try {
			return helper.getJrnEmpty();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getJrnNearEnd()
	 */
	public boolean getJrnNearEnd() throws JposException {
		try {
			return helper.getJrnNearEnd();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getMessageLength()
	 */
	public int getMessageLength() throws JposException {
		try {
			return helper.getMessageLength();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getNumHeaderLines()
	 */
	public int getNumHeaderLines() throws JposException {
		try {
			return helper.getNumHeaderLines();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getNumTrailerLines()
	 */
	public int getNumTrailerLines() throws JposException {
		try {
			return helper.getNumTrailerLines();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getNumVatRates()
	 */
	public int getNumVatRates() throws JposException {
		try {
			return helper.getNumVatRates();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getOutputID()
	 */
	public int getOutputID() throws JposException {
		try {
			// The current value is read from the helper on each call. Nothing here links it to the
			// output-complete events passed to registered listeners.
			return helper.getOutputID();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getPowerNotify()
	 */
	public int getPowerNotify() throws JposException {
		try {
			return helper.getPowerNotify();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getPowerState()
	 */
	public int getPowerState() throws JposException {
		try {
			return helper.getPowerState();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getPredefinedPaymentLines()
	 */
	public String getPredefinedPaymentLines() throws JposException {
		try {
			// The string is returned whole, with no splitting into separate payment lines.
			return helper.getPredefinedPaymentLines();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getPrinterState()
	 */
	public int getPrinterState() throws JposException {
		try {
			return helper.getPrinterState();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getQuantityDecimalPlaces()
	 */
	public int getQuantityDecimalPlaces() throws JposException {
		try {
			return helper.getQuantityDecimalPlaces();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getQuantityLength()
	 */
	public int getQuantityLength() throws JposException {
		try {
			return helper.getQuantityLength();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getRecEmpty()
	 */
	public boolean getRecEmpty() throws JposException {
		try {
			return helper.getRecEmpty();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getRecNearEnd()
	 */
	public boolean getRecNearEnd() throws JposException {
		try {
			return helper.getRecNearEnd();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getRemainingFiscalMemory()
	 */
	public int getRemainingFiscalMemory() throws JposException {
		try {
			return helper.getRemainingFiscalMemory();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getReservedWord()
	 */
	public String getReservedWord() throws JposException {
		try {
			return helper.getReservedWord();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getSlpEmpty()
	 */
	public boolean getSlpEmpty() throws JposException {
		try {
			return helper.getSlpEmpty();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getSlpNearEnd()
	 */
	public boolean getSlpNearEnd() throws JposException {
		try {
			return helper.getSlpNearEnd();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getSlipSelection()
	 */
	public int getSlipSelection() throws JposException {
		try {
			return helper.getSlipSelection();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getTrainingModeActive()
	 */
	public boolean getTrainingModeActive() throws JposException {
		try {
			return helper.getTrainingModeActive();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	
	////////////////////////////////////////////////////////////////////

	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setAsyncMode(boolean)
	 */
	public void setAsyncMode(boolean value) throws JposException {
		try {
			// The setters from here on forward the value unchanged and remember nothing.
			// getAsyncMode and the other getters therefore ask the helper again, rather than
			// echoing the last value set.
			helper.setAsyncMode(value);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setCheckTotal(boolean)
	 */
	public void setCheckTotal(boolean value) throws JposException {
		try {
			helper.setCheckTotal(value);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setDuplicateReceipt(boolean)
	 */
	public void setDuplicateReceipt(boolean value) throws JposException {
		try {
			helper.setDuplicateReceipt(value);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setFlagWhenIdle(boolean)
	 */
	public void setFlagWhenIdle(boolean value) throws JposException {
		try {
			helper.setFlagWhenIdle(value);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setPowerNotify(int)
	 */
	public void setPowerNotify(int value) throws JposException {
		try {
			// The int is forwarded without a range check. An unsupported value is rejected, if at
			// all, by the helper.
			helper.setPowerNotify(value);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setSlipSelection(int)
	 */
	public void setSlipSelection(int value) throws JposException {
		try {
			helper.setSlipSelection(value);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	
	////////////////////////////////////////////////////////////////////

	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#beginFiscalDocument(int)
	 */
	public void beginFiscalDocument(int documentAmount) throws JposException {
		try {
			// The begin and end methods pair up on the helper's side. This wrapper keeps no record
			// of an open document, receipt, item list, training session, insertion or removal, so
			// calls made out of order are reported only by the helper.
			helper.beginFiscalDocument(documentAmount);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#beginFiscalReceipt(boolean)
	 */
	public void beginFiscalReceipt(boolean printHeader) throws JposException {
		try {
			helper.beginFiscalReceipt(printHeader);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#beginFixedOutput(int, int)
	 */
	public void beginFixedOutput(int station, int documentType) throws JposException {
		try {
			helper.beginFixedOutput(station,documentType);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#beginInsertion(int)
	 */
	public void beginInsertion(int timeout) throws JposException {
		try {
			// The timeout is forwarded unchanged. As with claim, the caller's thread is held until
			// the helper's beginInsertion returns.
			helper.beginInsertion(timeout);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#beginItemList(int)
	 */
	public void beginItemList(int vatID) throws JposException {
		try {
			helper.beginItemList(vatID);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#beginNonFiscal()
	 */
	public void beginNonFiscal() throws JposException {
		try {
			helper.beginNonFiscal();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#beginRemoval(int)
	 */
	public void beginRemoval(int timeout) throws JposException {
		try {
			helper.beginRemoval(timeout);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#beginTraining()
	 */
	public void beginTraining() throws JposException {
		try {
			helper.beginTraining();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#clearError()
	 */
	public void clearError() throws JposException {
		try {
			helper.clearError();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#clearOutput()
	 */
	public void clearOutput() throws JposException {
		try {
			// Any pending output lives with the helper. No output is buffered in this wrapper, so
			// there is nothing local to discard.
			helper.clearOutput();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#endFiscalDocument()
	 */
	public void endFiscalDocument() throws JposException {
		try {
			helper.endFiscalDocument();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#endFiscalReceipt(boolean)
	 */
	public void endFiscalReceipt(boolean printHeader) throws JposException {
		try {
			helper.endFiscalReceipt(printHeader);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#endFixedOutput()
	 */
	public void endFixedOutput() throws JposException {
		try {
			helper.endFixedOutput();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#endInsertion()
	 */
	public void endInsertion() throws JposException {
		try {
			helper.endInsertion();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#endItemList()
	 */
	public void endItemList() throws JposException {
		try {
			helper.endItemList();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#endNonFiscal()
	 */
	public void endNonFiscal() throws JposException {
		try {
			helper.endNonFiscal();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#endRemoval()
	 */
	public void endRemoval() throws JposException {
		try {
			helper.endRemoval();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#endTraining()
	 */
	public void endTraining() throws JposException {
		try {
			helper.endTraining();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getTotalizer(int, int, java.lang.String[])
	 */
	public void getTotalizer(int vatID, int optArgs, String[] data) throws JposException {
		// The totalizer value is delivered through the data array, not as a return value. The
		// service fills a copy, which is copied back.
		try {
			// optArgs is a plain int here rather than an array, so only data needs copying back.
			// If the helper throws, data keeps its previous contents.
			String[] result = helper.getTotalizer(vatID,optArgs,data);
			// data.length strings are copied, so the helper's result must be at least that long.
			// With data of length 1, only result[0] is copied into data[0].
			System.arraycopy(result, 0, data, 0, data.length);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#getVatEntry(int, int, int[])
	 */
	public void getVatEntry(int vatID, int optArgs, int[] vatRate) throws JposException {
		// The rate is delivered through the vatRate array, not as a return value. The service
		// fills a copy, which is copied back.
		try {
			// The int array out-parameter uses the same copy-back steps as getTotalizer.
			int[] result = helper.getVatEntry(vatID,optArgs,vatRate);
			// A result shorter than vatRate throws IndexOutOfBoundsException after the helper call
			// has already returned normally. The helper has then done its part even though the
			// caller sees an exception.
			System.arraycopy(result, 0, vatRate, 0, vatRate.length);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printDuplicateReceipt()
	 */
	public void printDuplicateReceipt() throws JposException {
		try {
			helper.printDuplicateReceipt();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printFiscalDocumentLine(java.lang.String)
	 */
	public void printFiscalDocumentLine(String documentLine) throws JposException {
		try {
			helper.printFiscalDocumentLine(documentLine);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printFixedOutput(int, int, java.lang.String)
	 */
	public void printFixedOutput(int documentType, int lineChars, String data) throws JposException {
		try {
			helper.printFixedOutput(documentType,lineChars,data);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printNormal(int, java.lang.String)
	 */
	public void printNormal(int station, String data) throws JposException {
		try {
			// station and data are forwarded as they are. Whether the station exists on the
			// printer is checked only by the helper.
			helper.printNormal(station,data);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printPeriodicTotalsReport(java.lang.String, java.lang.String)
	 */
	public void printPeriodicTotalsReport(String date1, String date2) throws JposException {
		try {
			helper.printPeriodicTotalsReport(date1,date2);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printPowerLossReport()
	 */
	public void printPowerLossReport() throws JposException {
		try {
			helper.printPowerLossReport();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecItem(java.lang.String, long, int, int, long, java.lang.String)
	 */
	public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName) throws JposException {
		try {
			// The long amounts and the int quantity go to the helper without conversion or
			// overflow checks, because this wrapper does no arithmetic on them.
			helper.printRecItem(description,price,quantity,vatInfo,unitPrice,unitName);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecItemAdjustment(int, java.lang.String, long, int)
	 */
	public void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatInfo) throws JposException {
		try {
			helper.printRecItemAdjustment(adjustmentType,description,amount,vatInfo);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecMessage(java.lang.String)
	 */
	public void printRecMessage(String message) throws JposException {
		try {
			helper.printRecMessage(message);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecNotPaid(java.lang.String, long)
	 */
	public void printRecNotPaid(String description, long amount) throws JposException {
		try {
			helper.printRecNotPaid(description,amount);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecRefund(java.lang.String, long, int)
	 */
	public void printRecRefund(String description, long amount, int vatInfo) throws JposException {
		try {
			helper.printRecRefund(description,amount,vatInfo);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecSubtotal(long)
	 */
	public void printRecSubtotal(long amount) throws JposException {
		try {
			helper.printRecSubtotal(amount);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecSubtotalAdjustment(int, java.lang.String, long)
	 */
	public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws JposException {
		try {
			helper.printRecSubtotalAdjustment(adjustmentType,description,amount);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecTotal(long, long, java.lang.String)
	 */
	public void printRecTotal(long total, long payment, String description) throws JposException {
		try {
			// total and payment are forwarded as separate values. The wrapper neither compares
			// them nor computes any difference.
			helper.printRecTotal(total,payment,description);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecVoid(java.lang.String)
	 */
	public void printRecVoid(String description) throws JposException {
		try {
			helper.printRecVoid(description);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printRecVoidItem(java.lang.String, long, int, int, long, int)
	 */
	public void printRecVoidItem(String description, long amount, int quantity, int adjustmentType, long adjustment, int vatInfo) throws JposException {
		try {
			helper.printRecVoidItem(description,amount,quantity,adjustmentType,adjustment,vatInfo);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printReport(int, java.lang.String, java.lang.String)
	 */
	public void printReport(int reportType, String startNum, String endNum) throws JposException {
		try {
			// startNum and endNum are strings forwarded without parsing, so their format is
			// checked only by the helper.
			helper.printReport(reportType,startNum,endNum);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printXReport()
	 */
	public void printXReport() throws JposException {
		try {
			helper.printXReport();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#printZReport()
	 */
	public void printZReport() throws JposException {
		try {
			helper.printZReport();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#resetPrinter()
	 */
	public void resetPrinter() throws JposException {
		try {
			// Only the helper is told to reset. The listener tables here keep their entries.
			helper.resetPrinter();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setHeaderLine(int, java.lang.String, boolean)
	 */
	public void setHeaderLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
		try {
			// lineNumber is not compared with getNumHeaderLines here. An out-of-range line is left
			// for the helper to reject.
			helper.setHeaderLine(lineNumber,text,doubleWidth);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setPOSID(java.lang.String, java.lang.String)
	 */
	public void setPOSID(String posID, String cashier) throws JposException {
		try {
			helper.setPOSID(posID,cashier);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setStoreFiscalID(java.lang.String)
	 */
	public void setStoreFiscalID(String ID) throws JposException {
		try {
			helper.setStoreFiscalID(ID);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setTrailerLine(int, java.lang.String, boolean)
	 */
	public void setTrailerLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
		try {
			// As with header lines, the trailer line number gets no bounds check here.
			helper.setTrailerLine(lineNumber,text,doubleWidth);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setVatTable()
	 */
	public void setVatTable() throws JposException {
		try {
			helper.setVatTable();
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#setVatValue(int, java.lang.String)
	 */
	public void setVatValue(int vatID, String vatValue) throws JposException {
		try {
			// setVatValue and setVatTable reach the helper in the order the caller makes them,
			// because the wrapper buffers nothing in between.
			helper.setVatValue(vatID,vatValue);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	/*  (non-Javadoc)
	 * @see jpos.FiscalPrinterControl13#verifyItem(java.lang.String, int)
	 */
	public void verifyItem(String itemName, int vatID) throws JposException {
		try {
			// The outcome reaches the caller only as a normal return or a JposException, because
			// the method has no return value to forward.
			helper.verifyItem(itemName,vatID);
			} catch (RemoteException _e) {throw new FatalError(_e.detail == null ? _e : _e.detail);}
			}
	
	////////////////////////////////////////////////////////////////////////////////////
	
	
	public void addDirectIOListener(DirectIOListener listener) {
		// A new DirectIOListenerWrapperEx is made on each call. The table is updated before the
		// helper is told, so a RemoteException from the helper leaves the new entry in the table
		// even though registration may not have happened.
		try	{
			IDirectIOListenerEx l = new DirectIOListenerWrapperEx(listener);
			// Adding the same listener twice replaces its table entry. The first wrapper, already
			// handed to the helper, can no longer be reached from the table, and a later remove
			// passes only the second wrapper.
			listeners.put(listener, l);
			helper.addDirectIOListener(l);
			}
		catch(RemoteException e) {throw new FatalError(e.detail == null ? e : e.detail);}
		}
	public void removeDirectIOListener(DirectIOListener listener) {
		try	{
			// Removing a listener that was never added gets null from the table, and that null is
			// then passed to the helper's removeDirectIOListener. A null listener makes
			// Hashtable.remove throw NullPointerException before the helper is called.
			IDirectIOListenerEx l = (IDirectIOListenerEx)listeners.remove(listener);
			// The entry is already gone when this call runs. A RemoteException here can leave the
			// wrapper still registered with the helper while it is missing from the table.
			helper.removeDirectIOListener(l);
			}
		catch(RemoteException e) {throw new FatalError(e.detail == null ? e : e.detail);}
		}
	public void addErrorListener(ErrorListener listener) {
		try	{
			// Follows the same steps as addDirectIOListener, with errorListeners as the table. The
			// stored ErrorListenerWrapperEx is the very object the helper receives, which is what
			// lets removal hand back the identical reference.
			IErrorListenerEx l = new ErrorListenerWrapperEx(listener);
			errorListeners.put(listener, l);
			helper.addErrorListener(l);
			}
		catch(RemoteException e) {throw new FatalError(e.detail == null ? e : e.detail);}
		}
	public void removeErrorListener(ErrorListener listener) {
		try	{
			// The cast holds because addErrorListener is the only code shown that puts into
			// errorListeners. A missing key yields null, which casts without error.
			IErrorListenerEx l = (IErrorListenerEx)errorListeners.remove(listener);
			helper.removeErrorListener(l);
			}
		catch(RemoteException e) {throw new FatalError(e.detail == null ? e : e.detail);}
		}
	public void addOutputCompleteListener(OutputCompleteListener listener) {
		try	{
			// The wrapper is built before the table entry is made. If its constructor throws,
			// neither the table nor the helper changes.
			IOutputCompleteListenerEx l = new OutputCompleteListenerWrapperEx(listener);
			outputCompleteListeners.put(listener, l);
			helper.addOutputCompleteListener(l);
			}
		catch(RemoteException e) {throw new FatalError(e.detail == null ? e : e.detail);}
		}
	public void removeOutputCompleteListener(OutputCompleteListener listener) {
		try	{
			// Each listener kind has its own table. Removing an object as an output-complete
			// listener leaves its entries in the other three tables alone, even when the same
			// object implements several listener interfaces.
			IOutputCompleteListenerEx l = (IOutputCompleteListenerEx)outputCompleteListeners.remove(listener);
			helper.removeOutputCompleteListener(l);
			}
		catch(RemoteException e) {throw new FatalError(e.detail == null ? e : e.detail);}
		}
	public void addStatusUpdateListener(StatusUpdateListener listener) {
		try	{
			// statusUpdateListeners is read only by removeStatusUpdateListener. It plays no part
			// in passing events on.
			IStatusUpdateListenerEx l = new StatusUpdateListenerWrapperEx(listener);
			statusUpdateListeners.put(listener, l);
			helper.addStatusUpdateListener(l);
			}
		catch(RemoteException e) {throw new FatalError(e.detail == null ? e : e.detail);}
		}
	public void removeStatusUpdateListener(StatusUpdateListener listener) {
		try	{
			// After a successful remove, the old wrapper is no longer stored here. Adding the same
			// listener again therefore creates a new wrapper rather than reusing the old one.
			IStatusUpdateListenerEx l = (IStatusUpdateListenerEx)statusUpdateListeners.remove(listener);
			helper.removeStatusUpdateListener(l);
			}
		catch(RemoteException e) {throw new FatalError(e.detail == null ? e : e.detail);}
		}
	}
