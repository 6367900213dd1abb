/*
 * Remote RMI contract for a JavaPOS fiscal printer, combining the control and service methods
 * under one stub. The client opens, claims and enables the device, then drives documents as
 * sequences of remote calls. For example, a sale runs beginFiscalReceipt, then printRecItem calls,
 * then printRecTotal until it is paid, then endFiscalReceipt. Because each step is its own network
 * call, a RemoteException leaves the caller unsure whether that line printed. Array parameters
 * cannot act as out-parameters over RMI, so their results come back as return values. Errors,
 * output completion and status changes come back through the four listener kinds registered at the
 * end.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import jpos.JposException;

/**
 * The Extension of the JPOS FiscalPrinter Control and Service
 * for use over RMI.
 */
public interface IFiscalPrinterControl13Ex extends Remote {

	/** From FiscalPrinterControl 13 */
	public void open(String logicalDeviceName) throws JposException, RemoteException;
	public void close() throws JposException, RemoteException;
	public String getCheckHealthText() throws JposException, RemoteException;
	public boolean getClaimed() throws JposException, RemoteException;
	public String getDeviceControlDescription() throws RemoteException;
	public int getDeviceControlVersion() throws RemoteException;
	public boolean getDeviceEnabled() throws JposException, RemoteException;
	public void setDeviceEnabled(boolean deviceEnabled) throws JposException, RemoteException;
	public String getDeviceServiceDescription() throws JposException, RemoteException;
	public int getDeviceServiceVersion() throws JposException, RemoteException;
	public boolean getFreezeEvents() throws JposException, RemoteException;
	public void setFreezeEvents(boolean freezeEvents) throws JposException, RemoteException;
	public String getPhysicalDeviceDescription() throws JposException, RemoteException;
	public String getPhysicalDeviceName() throws JposException, RemoteException;
	public int getState() throws RemoteException;
	/**
	 * Under JavaPOS this takes exclusive use of the printer. timeout is in milliseconds, and -1
	 * waits without limit.
	 */
	public void claim(int timeout) throws JposException, RemoteException;
	public void checkHealth(int level) throws JposException, RemoteException;
	/**
	 * data and object reach the service as copies. What the service writes into them comes back in
	 * the returned array, data first and object second.
	 */
	public Object[] directIO(int command, int[] data, Object object) throws JposException, RemoteException;
	public void release() throws JposException, RemoteException;
	/**
	 * Array arguments reach the service as copies, so anything written into them stays on the
	 * server. The results come back in the returned arrays: getData returns optArgs first and data
	 * second.
	 */
	public String[] getDate(String[] date) throws JposException, RemoteException;
	public Object[] getData(int dataType, int[] optArgs, String[] data) throws JposException, RemoteException;
	/**
	 * Sets the printer's date and time. Under JavaPOS this is normally allowed only while no
	 * fiscal day is open; see getDayOpened.
	 */
	public void setDate(String date) throws JposException, RemoteException;
	
	/** From FiscalPrinterService 13 */
	public boolean getCapAdditionalLines() throws JposException, RemoteException;
	public boolean getCapAmountAdjustment() throws JposException, RemoteException;
	public boolean getCapAmountNotPaid() throws JposException, RemoteException;
	public boolean getCapCheckTotal() throws JposException, RemoteException;
	public boolean getCapCoverSensor() throws JposException, RemoteException;
	public boolean getCapDoubleWidth() throws JposException, RemoteException;
	public boolean getCapDuplicateReceipt() throws JposException, RemoteException;
	public boolean getCapFixedOutput() throws JposException, RemoteException;
	public boolean getCapHasVatTable() throws JposException, RemoteException;
	public boolean getCapIndependentHeader() throws JposException, RemoteException;
	public boolean getCapItemList() throws JposException, RemoteException;
	public boolean getCapJrnEmptySensor() throws JposException, RemoteException;
	public boolean getCapJrnNearEndSensor() throws JposException, RemoteException;
	public boolean getCapJrnPresent() throws JposException, RemoteException;
	public boolean getCapNonFiscalMode() throws JposException, RemoteException;
	public boolean getCapOrderAdjustmentFirst() throws JposException, RemoteException;
	public boolean getCapPercentAdjustment() throws JposException, RemoteException;
	public boolean getCapPositiveAdjustment() throws JposException, RemoteException;
	public boolean getCapPowerLossReport() throws JposException, RemoteException;
	/**
	 * Unlike the other capabilities this returns an int level, not a flag. It tells whether
	 * setPowerNotify can enable power reporting.
	 */
	public int getCapPowerReporting() throws JposException, RemoteException;
	public boolean getCapPredefinedPaymentLines() throws JposException, RemoteException;
	public boolean getCapReceiptNotPaid() throws JposException, RemoteException;
	public boolean getCapRecEmptySensor() throws JposException, RemoteException;
	public boolean getCapRecNearEndSensor() throws JposException, RemoteException;
	public boolean getCapRecPresent() throws JposException, RemoteException;
	public boolean getCapRemainingFiscalMemory() throws JposException, RemoteException;
	public boolean getCapReservedWord() throws JposException, RemoteException;
	public boolean getCapSetHeader() throws JposException, RemoteException;
	public boolean getCapSetPOSID() throws JposException, RemoteException;
	public boolean getCapSetStoreFiscalID() throws JposException, RemoteException;
	public boolean getCapSetTrailer() throws JposException, RemoteException;
	public boolean getCapSetVatTable() throws JposException, RemoteException;
	public boolean getCapSlpEmptySensor() throws JposException, RemoteException;
	public boolean getCapSlpFiscalDocument() throws JposException, RemoteException;
	public boolean getCapSlpFullSlip() throws JposException, RemoteException;
	public boolean getCapSlpNearEndSensor() throws JposException, RemoteException;
	public boolean getCapSlpPresent() throws JposException, RemoteException;
	public boolean getCapSlpValidation() throws JposException, RemoteException;
	public boolean getCapSubAmountAdjustment() throws JposException, RemoteException;
	public boolean getCapSubPercentAdjustment() throws JposException, RemoteException;
	public boolean getCapSubtotal() throws JposException, RemoteException;
	public boolean getCapTrainingMode() throws JposException, RemoteException;
	public boolean getCapValidateJournal() throws JposException, RemoteException;
	public boolean getCapXReport() throws JposException, RemoteException;
	/**
	 * Number of implied decimals the printer uses for amounts. JavaPOS currency values passed as
	 * long, such as price, carry four implied decimals whatever this reports.
	 */
	public int getAmountDecimalPlace() throws JposException, RemoteException;
	public boolean getAsyncMode() throws JposException, RemoteException;
	/**
	 * In async mode, print calls return before printing finishes. Completion is reported by an
	 * OutputCompleteEvent carrying the id read from getOutputID, and failures come as ErrorEvents,
	 * so the matching listeners must be registered.
	 */
	public void setAsyncMode(boolean asyncMode) throws JposException, RemoteException;
	public boolean getCheckTotal() throws JposException, RemoteException;
	public void setCheckTotal(boolean checkTotal) throws JposException, RemoteException;
	public int getCountryCode() throws JposException, RemoteException;
	public boolean getCoverOpen() throws JposException, RemoteException;
	public boolean getDayOpened() throws JposException, RemoteException;
	public int getDescriptionLength() throws JposException, RemoteException;
	public boolean getDuplicateReceipt() throws JposException, RemoteException;
	public void setDuplicateReceipt(boolean duplicateReceipt) throws JposException, RemoteException;
	/**
	 * The getError* values describe the most recent failure. Read them after an ErrorEvent, or
	 * after a JposException with extended codes, to learn which station and output failed.
	 */
	public int getErrorLevel() throws JposException, RemoteException;
	public int getErrorOutID() throws JposException, RemoteException;
	public int getErrorState() throws JposException, RemoteException;
	public int getErrorStation() throws JposException, RemoteException;
	public String getErrorString() throws JposException, RemoteException;
	public boolean getFlagWhenIdle() throws JposException, RemoteException;
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException, RemoteException;
	public boolean getJrnEmpty() throws JposException, RemoteException;
	public boolean getJrnNearEnd() throws JposException, RemoteException;
	public int getMessageLength() throws JposException, RemoteException;
	public int getNumHeaderLines() throws JposException, RemoteException;
	public int getNumTrailerLines() throws JposException, RemoteException;
	public int getNumVatRates() throws JposException, RemoteException;
	/**
	 * Id of the most recent asynchronous output. Match it against the id in OutputCompleteEvents
	 * to know which request finished.
	 */
	public int getOutputID() throws JposException, RemoteException;
	public int getPowerNotify() throws JposException, RemoteException;
	/**
	 * Under JavaPOS this may be set only while the device is disabled. Setting it later fails with
	 * JposException.
	 */
	public void setPowerNotify(int powerNotify) throws JposException, RemoteException;
	public int getPowerState() throws JposException, RemoteException;
	public String getPredefinedPaymentLines() throws JposException, RemoteException;
	/**
	 * Reports which document mode the printer is in, such as monitor, fiscal receipt or
	 * non-fiscal. Use it to recover after a RemoteException has left the sequence uncertain.
	 */
	public int getPrinterState() throws JposException, RemoteException;
	/**
	 * Quantities are ints scaled by this many decimals. With 3 places, a quantity of 1500 means
	 * 1.5 items.
	 */
	public int getQuantityDecimalPlaces() throws JposException, RemoteException;
	public int getQuantityLength() throws JposException, RemoteException;
	public boolean getRecEmpty() throws JposException, RemoteException;
	public boolean getRecNearEnd() throws JposException, RemoteException;
	public int getRemainingFiscalMemory() throws JposException, RemoteException;
	public String getReservedWord() throws JposException, RemoteException;
	public boolean getSlpEmpty() throws JposException, RemoteException;
	public boolean getSlpNearEnd() throws JposException, RemoteException;
	public int getSlipSelection() throws JposException, RemoteException;
	public void setSlipSelection(int slipSelection) throws JposException, RemoteException;
	public boolean getTrainingModeActive() throws JposException, RemoteException;
	/**
	 * Starts a fiscal document on the slip station, which is then filled with
	 * printFiscalDocumentLine and closed with endFiscalDocument.
	 */
	public void beginFiscalDocument(int amountDecimalPlaces)
			throws JposException, RemoteException;
	/**
	 * Opens a sales receipt. The printer stays in receipt mode until endFiscalReceipt or
	 * printRecVoid, so other document types cannot begin in between.
	 */
	public void beginFiscalReceipt(boolean printHeader) throws JposException, RemoteException;
	public void beginFixedOutput(int station, int documentType)
			throws JposException, RemoteException;
	/**
	 * beginInsertion and endInsertion bracket loading a slip, just as beginRemoval and endRemoval
	 * bracket taking it out. timeout is in milliseconds.
	 */
	public void beginInsertion(int timeout) throws JposException, RemoteException;
	public void beginItemList(int vatID) throws JposException, RemoteException;
	public void beginNonFiscal() throws JposException, RemoteException;
	public void beginRemoval(int timeout) throws JposException, RemoteException;
	/**
	 * Between beginTraining and endTraining the printer produces non-fiscal output, and fiscal
	 * totals are not updated.
	 */
	public void beginTraining() throws JposException, RemoteException;
	/**
	 * Resets the error state so that printing can continue after a failure reported through the
	 * error properties.
	 */
	public void clearError() throws JposException, RemoteException;
	/**
	 * Discards queued asynchronous output that has not yet printed.
	 */
	public void clearOutput() throws JposException, RemoteException;
	public void endFiscalDocument() throws JposException, RemoteException;
	/**
	 * Closes the receipt once payments cover the total. printHeader asks the printer to print the
	 * next receipt's header now.
	 */
	public void endFiscalReceipt(boolean printHeader)
			throws JposException, RemoteException;
	public void endFixedOutput() throws JposException, RemoteException;
	public void endInsertion() throws JposException, RemoteException;
	public void endItemList() throws JposException, RemoteException;
	public void endNonFiscal() throws JposException, RemoteException;
	public void endRemoval() throws JposException, RemoteException;
	public void endTraining() throws JposException, RemoteException;
	/**
	 * data and vatRate reach the service as copies; the filled copies come back as the return value.
	 */
	public String[] getTotalizer(int vatID, int optArgs, String[] data)
			throws JposException, RemoteException;
	public int[] getVatEntry(int vatID, int optArgs, int[] vatRate)
			throws JposException, RemoteException;
	public void printDuplicateReceipt() throws JposException,
			RemoteException;
	public void printFiscalDocumentLine(String documentLine)
			throws JposException, RemoteException;
	public void printFixedOutput(int documentType, int lineNumber,
			String data) throws JposException, RemoteException;
	public void printNormal(int station, String data) throws JposException,
			RemoteException;
	public void printPeriodicTotalsReport(String date1, String date2)
			throws JposException, RemoteException;
	public void printPowerLossReport() throws JposException, RemoteException;
	/**
	 * price and unitPrice are JavaPOS currency longs with four implied decimals, so 12.50 is
	 * 125000. Quantity is scaled by getQuantityDecimalPlaces, and vatInfo selects a VAT rate.
	 */
	public void printRecItem(String description, long price, int quantity,
			int vatInfo, long unitPrice, String unitDescription)
			throws JposException, RemoteException;
	/**
	 * adjustmentType selects a discount or surcharge, as an amount or a percentage. It applies to
	 * the item printed just before.
	 */
	public void printRecItemAdjustment(int adjustmentType, String description,
			long amount, int vatInfo) throws JposException,
			RemoteException;
	public void printRecMessage(String message) throws JposException,
			RemoteException;
	public void printRecNotPaid(String description, long amount)
			throws JposException, RemoteException;
	public void printRecRefund(String description, long amount, int vatInfo)
			throws JposException, RemoteException;
	/**
	 * Prints the running subtotal. Under JavaPOS, when check-total is on, amount must match the
	 * printer's own subtotal or the call fails.
	 */
	public void printRecSubtotal(long amount) throws JposException,
			RemoteException;
	public void printRecSubtotalAdjustment(int adjustmentType,
			String description, long amount) throws JposException,
			RemoteException;
	/**
	 * Each call records one payment. Once payments reach total, the receipt moves to its ending
	 * state, ready for endFiscalReceipt. For example, total 100000 with payment 200000 leaves
	 * change of 100000, or 10.00.
	 */
	public void printRecTotal(long total, long payment, String description)
			throws JposException, RemoteException;
	/**
	 * Cancels the whole open receipt. The receipt must still be ended with endFiscalReceipt.
	 */
	public void printRecVoid(String description) throws JposException,
			RemoteException;
	/**
	 * Voids an item already printed on this receipt. The amount, quantity and vatInfo must
	 * describe that item.
	 */
	public void printRecVoidItem(String description, long amount,
			int quantity, int adjustmentType, long adjustment, int vatInfo)
			throws JposException, RemoteException;
	/**
	 * reportType chooses whether startNum and endNum are read as report numbers or as dates.
	 */
	public void printReport(int reportType, String startNum, String endNum)
			throws JposException, RemoteException;
	/**
	 * The X report prints the day's totals without resetting them. The Z report prints them and
	 * closes the fiscal day, after which getDayOpened reads false.
	 */
	public void printXReport() throws JposException, RemoteException;
	public void printZReport() throws JposException, RemoteException;
	public void resetPrinter() throws JposException, RemoteException;
	/**
	 * lineNumber runs from 1 to getNumHeaderLines; setTrailerLine uses getNumTrailerLines in the
	 * same way.
	 */
	public void setHeaderLine(int lineNumber, String text,
			boolean doubleWidth) throws JposException, RemoteException;
	public void setPOSID(String posid, String cashierid)
			throws JposException, RemoteException;
	public void setStoreFiscalID(String id) throws JposException,
			RemoteException;
	public void setTrailerLine(int lineNumber, String text,
			boolean doubleWidth) throws JposException, RemoteException;
	/**
	 * setVatValue only stores a rate under a vatID; setVatTable then sends all stored rates to the
	 * printer. The calls must therefore come in that order, each of them remote.
	 */
	public void setVatTable() throws JposException, RemoteException;
	public void setVatValue(int vatID, String vatValue)
			throws JposException, RemoteException;
	/**
	 * Checks an item name and VAT id with the printer without printing them.
	 */
	public void verifyItem(String itemName, int vatID) throws JposException,
			RemoteException;
	
	
	/** Direct IO Listener(s) */
	public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException;
	public void removeDirectIOListener (IDirectIOListenerEx listener) throws RemoteException;
	
	/** Error Listener(s) */
	public void addErrorListener(IErrorListenerEx listener) throws RemoteException;
	public void removeErrorListener (IErrorListenerEx listener) throws RemoteException;
	
	/* OutputComplete Listener(s) */
	public void addOutputCompleteListener(IOutputCompleteListenerEx listener) throws RemoteException;
	public void removeOutputCompleteListener(IOutputCompleteListenerEx listener) throws RemoteException;
	
	/** Status Update Listeners */
	public void addStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException;
	public void removeStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException;

}
