/*
 * Exposes a local JavaPOS fiscal printer control to remote RMI clients by forwarding each call to
 * the wrapped helper control. Construction exports the object through UnicastRemoteObject. When
 * the RMI runtime reports that no client holds a reference any more, unreferenced marks the
 * wrapper dead and passes the notice on to helpers that accept it, and from then on each device
 * method throws NoSuchObjectException before touching the helper. Methods whose JavaPOS form
 * returns results through array arguments hand those arrays back, because a remote caller only
 * works with copies. Client listeners are wrapped by inner classes and tracked in per-kind tables
 * so they can be removed again, including by the wrapper itself when its cookException is handed a
 * RemoteException.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.FiscalPrinterControl13;
import jpos.JposException;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

// Fiscal printer wrapper class for RMI.

public class FiscalPrinterControl13WrapperEx extends  UnicastRemoteObject implements IFiscalPrinterControl13Ex, Unreferenced {
	/**
	 * Each listener kind has its own table. Each key is the client's listener, and each value
	 * is the wrapper actually registered with the helper. Removal must hand the helper that same
	 * wrapper object rather than the client listener, so this lookup is what lets removal work.
	 */
	private Hashtable listeners = new Hashtable();
	/**
	 * Same key-to-wrapper scheme for error listeners; addErrorListener fills it, and
	 * removeErrorListener empties it, whether called by a client or by a failing
	 * ErrorListenerWrapperMore.
	 */
	private Hashtable errorListeners = new Hashtable();
	/**
	 * Output-complete listeners, kept the same way and emptied by removeOutputCompleteListener.
	 */
	private Hashtable outputCompleteListeners = new Hashtable();
	/**
	 * Status-update listeners, kept the same way and emptied by removeStatusUpdateListener.
	 */
	private Hashtable statusUpdateListeners = new Hashtable();
	/**
	 * The local control that does all device work; assigned once in the constructor and read by
	 * every forwarding and listener method, so it must be non-null before any remote call arrives.
	 */
	private FiscalPrinterControl13 helper;
	/**
	 * Starts false and only unreferenced sets it; nothing in this class clears it again, so once
	 * dead the wrapper stays dead for the rest of its life.
	 */
	private boolean dead;
	
	/**
	 * The implicit UnicastRemoteObject constructor runs first and exports this object, which is
	 * why this constructor declares RemoteException.
	 */
	public FiscalPrinterControl13WrapperEx(FiscalPrinterControl13 component) throws RemoteException {
		// The component is stored as given, with no check or copy, so the wrapper and any local
		// code holding the same component drive one shared device object.
		helper=component;
	}
  
	/**
	 * Called by the RMI runtime through the Unreferenced interface once no remote client holds a
	 * live reference to this object.
	 */
	public void unreferenced() {
		// The flag is raised before the helper is told, so any call still arriving while the
		// helper cleans up is refused rather than forwarded to a helper that is shutting down.
		dead=true;
		// Only helpers implementing IUnreferenced get the notice; any other helper is left
		// untouched, and the wrapper simply stops forwarding to it.
		if (helper instanceof IUnreferenced)
		   ((IUnreferenced)helper).unreferenced();
	}

	public void open(String name) throws JposException, RemoteException {
		// The same guard opens every device method below: a dead wrapper throws
		// NoSuchObjectException carrying its own toString text instead of reaching the helper.
		// NoSuchObjectException is a RemoteException, so it fits each throws clause.
		if (dead)
			throw new NoSuchObjectException(toString());
		// The name is passed on unchanged, and since nothing here catches JposException, any
		// failure from the helper reaches the remote caller as thrown.
		helper.open(name);
	}
	  
	public void close() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// close does not mark the wrapper dead; only unreferenced does, so the same wrapper can be
		// opened again afterwards if the helper allows it.
		helper.close();
	}

	public String getCheckHealthText() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCheckHealthText();
	}

	public boolean getClaimed() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getClaimed();
	}

	/**
	 * Declares no JposException, so the only checked failure here is the NoSuchObjectException
	 * from the dead guard.
	 */
	public String getDeviceControlDescription() throws RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getDeviceControlDescription();
	}

	public int getDeviceControlVersion() throws RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getDeviceControlVersion();
	}

	public boolean getDeviceEnabled() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getDeviceEnabled();
	}

	/**
	 * The flag is forwarded as given; whether enabling needs an earlier open and claim is left to
	 * the helper, since the wrapper tracks no device state of its own.
	 */
	public void setDeviceEnabled(boolean enabled) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setDeviceEnabled(enabled);
	}

	public String getDeviceServiceDescription() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getDeviceServiceDescription();
	}

	public int getDeviceServiceVersion() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getDeviceServiceVersion();
	}

	public boolean getFreezeEvents() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getFreezeEvents();
	}

	/**
	 * Freezing concerns events the helper delivers, which reach remote clients only through the
	 * listener wrappers registered further down.
	 */
	public void setFreezeEvents(boolean freezeEvents) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setFreezeEvents(freezeEvents);
	}

	public String getPhysicalDeviceDescription() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getPhysicalDeviceDescription();
	}

	public String getPhysicalDeviceName() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getPhysicalDeviceName();
	}

	/**
	 * Like the two version and description getters above it, this declares no JposException, so
	 * only the dead guard or an unchecked exception can make it fail.
	 */
	public int getState() throws RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getState();
	}

	public void claim(int timeout) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// The timeout is forwarded untouched, so the remote caller stays blocked for as long as
		// the helper waits to claim the device.
		helper.claim(timeout);
	}

	public void checkHealth(int level) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.checkHealth(level);
	}

	/**
	 * command and both data arguments go to the helper exactly as received. They are returned as the
	 * helper left them, since the client only gets copies of them.
	 */
	public Object[] directIO(int command, int[] pData, Object pString) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.directIO(command, pData, pString);
		// Index 0 holds pData and index 1 holds pString, and the client reads results by position;
		// for example, a helper that stores 7 into pData[0] lets the client read
		// ((int[])result[0])[0] as 7.
		return new Object[]{pData, pString};
	}

	public void release() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.release();
	}

	public String[] getDate(String[] date) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// The helper writes its answer into the date array, which on this side is an unmarshalled
		// copy of the client's argument; returning the same array is the only way the written
		// value gets back, so a one-slot array comes back with slot 0 holding what the helper
		// stored.
		helper.getDate(date);
		return date;
	}

	public Object[] getData(int dataItem, int[] optArgs, String[] data) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.getData(dataItem, optArgs, data);
		// Both arrays may carry output, so both come back, optArgs at index 0 and data at index 1,
		// matching the argument order.
		return new Object[]{optArgs, data};
	}

	public void setDate(String date) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// The date string is forwarded without parsing or format checks, so any format rule is
		// enforced by the helper alone.
		helper.setDate(date);
	}

	public boolean getCapAdditionalLines() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// Each capability getter from here on reads the helper afresh on every call; nothing is
		// cached in the wrapper, so each read is a separate remote round trip for the client.
		return helper.getCapAdditionalLines();
	}
	
	public boolean getCapAmountAdjustment() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapAmountAdjustment();
	}
	
	public boolean getCapAmountNotPaid() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapAmountNotPaid();
	}
	
	public boolean getCapCheckTotal() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapCheckTotal();
	}
	
	public boolean getCapCoverSensor() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapCoverSensor();
	}
	
	public boolean getCapDoubleWidth() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapDoubleWidth();
	}
	
	public boolean getCapDuplicateReceipt() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapDuplicateReceipt();
	}
	
	public boolean getCapFixedOutput() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapFixedOutput();
	}
	
	public boolean getCapHasVatTable() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapHasVatTable();
	}
	
	public boolean getCapIndependentHeader() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapIndependentHeader();
	}
	
	public boolean getCapItemList() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapItemList();
	}
	
	public boolean getCapJrnEmptySensor() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapJrnEmptySensor();
	}
	
	public boolean getCapJrnNearEndSensor() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapJrnNearEndSensor();
	}
	
	public boolean getCapJrnPresent() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapJrnPresent();
	}
	
	public boolean getCapNonFiscalMode() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapNonFiscalMode();
	}
	
	public boolean getCapOrderAdjustmentFirst() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapOrderAdjustmentFirst();
	}
	
	public boolean getCapPercentAdjustment() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapPercentAdjustment();
	}
	
	public boolean getCapPositiveAdjustment() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapPositiveAdjustment();
	}
	
	public boolean getCapPowerLossReport() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapPowerLossReport();
	}
	
	public int getCapPowerReporting() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// Unlike the boolean capability getters around it, this passes back the helper's int value
		// unchanged.
		return helper.getCapPowerReporting();
	}
	
	public boolean getCapPredefinedPaymentLines() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapPredefinedPaymentLines();
	}
	
	public boolean getCapReceiptNotPaid() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapReceiptNotPaid();
	}
	
	public boolean getCapRecEmptySensor() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapRecEmptySensor();
	}
	
	public boolean getCapRecNearEndSensor() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapRecNearEndSensor();
	}
	
	public boolean getCapRecPresent() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapRecPresent();
	}
	
	public boolean getCapRemainingFiscalMemory() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapRemainingFiscalMemory();
	}
	
	public boolean getCapReservedWord() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapReservedWord();
	}
	
	public boolean getCapSetHeader() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSetHeader();
	}
	
	public boolean getCapSetPOSID() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSetPOSID();
	}
	
	public boolean getCapSetStoreFiscalID() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSetStoreFiscalID();
	}
	
	public boolean getCapSetTrailer() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSetTrailer();
	}
	
	public boolean getCapSetVatTable() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSetVatTable();
	}
	
	public boolean getCapSlpEmptySensor() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSlpEmptySensor();
	}
	
	public boolean getCapSlpFiscalDocument() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSlpFiscalDocument();
	}
	
	public boolean getCapSlpFullSlip() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSlpFullSlip();
	}
	
	public boolean getCapSlpNearEndSensor() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSlpNearEndSensor();
	}
	
	public boolean getCapSlpPresent() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSlpPresent();
	}
	
	public boolean getCapSlpValidation() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSlpValidation();
	}
	
	public boolean getCapSubAmountAdjustment() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSubAmountAdjustment();
	}
	
	public boolean getCapSubPercentAdjustment() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSubPercentAdjustment();
	}
	
	public boolean getCapSubtotal() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapSubtotal();
	}
	
	public boolean getCapTrainingMode() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapTrainingMode();
	}
	
	public boolean getCapValidateJournal() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapValidateJournal();
	}
	
	public boolean getCapXReport() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCapXReport();
	}
	
	public int getAmountDecimalPlace() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// From here to getTrainingModeActive the methods are plain property getters and setters
		// behind the same guard; setters forward their values with no range checks, leaving
		// validation to the helper.
		return helper.getAmountDecimalPlace();
	}
	
	public boolean getAsyncMode() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getAsyncMode();
	}
	
	public void setAsyncMode(boolean asyncMode) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// Async mode is forwarded like any other setter; completion and errors of later output can
		// only reach remote clients through the output-complete and error listener wrappers added
		// below.
		helper.setAsyncMode(asyncMode);
	}
	
	public boolean getCheckTotal() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCheckTotal();
	}
	
	public void setCheckTotal(boolean checkTotal) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setCheckTotal(checkTotal);
	}
	
	public int getCountryCode() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCountryCode();
	}
	
	public boolean getCoverOpen() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getCoverOpen();
	}
	
	public boolean getDayOpened() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getDayOpened();
	}
	
	public int getDescriptionLength() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getDescriptionLength();
	}
	
	public boolean getDuplicateReceipt() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getDuplicateReceipt();
	}
	
	public void setDuplicateReceipt(boolean duplicateReceipt) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setDuplicateReceipt(duplicateReceipt);
	}
	
	public int getErrorLevel() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// The error getters only read what the helper holds at that moment; each is a separate
		// remote call, so a client reading ErrorState and then ErrorStation may see values taken
		// at different times.
		return helper.getErrorLevel();
	}
	
	public int getErrorOutID() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getErrorOutID();
	}
	
	public int getErrorState() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getErrorState();
	}
	
	public int getErrorStation() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getErrorStation();
	}
	
	public String getErrorString() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getErrorString();
	}
	
	public boolean getFlagWhenIdle() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getFlagWhenIdle();
	}
	
	public void setFlagWhenIdle(boolean flagWhenIdle) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setFlagWhenIdle(flagWhenIdle);
	}
	
	public boolean getJrnEmpty() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getJrnEmpty();
	}
	
	public boolean getJrnNearEnd() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getJrnNearEnd();
	}
	
	public int getMessageLength() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getMessageLength();
	}
	
	public int getNumHeaderLines() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getNumHeaderLines();
	}
	
	public int getNumTrailerLines() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getNumTrailerLines();
	}
	
	public int getNumVatRates() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getNumVatRates();
	}
	
	public int getOutputID() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getOutputID();
	}
	
	public int getPowerNotify() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getPowerNotify();
	}
	
	public void setPowerNotify(int powerNotify) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// The value is forwarded unchanged, so a setting the helper does not accept is reported
		// through the helper's own JposException.
		helper.setPowerNotify(powerNotify);
	}
	
	public int getPowerState() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getPowerState();
	}
	
	public String getPredefinedPaymentLines() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getPredefinedPaymentLines();
	}
	
	public int getPrinterState() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getPrinterState();
	}
	
	public int getQuantityDecimalPlaces() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getQuantityDecimalPlaces();
	}
	
	public int getQuantityLength() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getQuantityLength();
	}
	
	public boolean getRecEmpty() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getRecEmpty();
	}
	
	public boolean getRecNearEnd() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getRecNearEnd();
	}
	
	public int getRemainingFiscalMemory() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getRemainingFiscalMemory();
	}
	
	public String getReservedWord() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getReservedWord();
	}
	
	public boolean getSlpEmpty() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getSlpEmpty();
	}
	
	public boolean getSlpNearEnd() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getSlpNearEnd();
	}
	
	public int getSlipSelection() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getSlipSelection();
	}
	
	public void setSlipSelection(int slipSelection) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setSlipSelection(slipSelection);
	}
	
	public boolean getTrainingModeActive() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		return helper.getTrainingModeActive();
	}
	
	public void beginFiscalDocument(int documentAmount) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// From here the fiscal document, receipt and report methods each forward one call; the
		// wrapper keeps no document state, so any order required between begin and end calls is
		// enforced by the helper.
		helper.beginFiscalDocument(documentAmount);
	}
	
	public void beginFiscalReceipt(boolean printHeader) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.beginFiscalReceipt(printHeader);
	}
	
	public void beginFixedOutput(int station, int documentType) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.beginFixedOutput(station, documentType);
	}
	
	public void beginInsertion(int timeout) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.beginInsertion(timeout);
	}
	
	public void beginItemList(int vatID) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.beginItemList(vatID);
	}
	
	public void beginNonFiscal() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.beginNonFiscal();
	}
	
	public void beginRemoval(int timeout) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.beginRemoval(timeout);
	}
	
	public void beginTraining() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.beginTraining();
	}
	
	public void clearError() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.clearError();
	}
	
	public void clearOutput() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.clearOutput();
	}
	
	public void endFiscalDocument() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.endFiscalDocument();
	}
	
	public void endFiscalReceipt(boolean printHeader) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// The argument is forwarded under its own name; the wrapper does not act on it.
		helper.endFiscalReceipt(printHeader);
	}
	
	public void endFixedOutput() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.endFixedOutput();
	}
	
	public void endInsertion() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.endInsertion();
	}
	
	public void endItemList() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.endItemList();
	}
	
	public void endNonFiscal() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.endNonFiscal();
	}
	
	public void endRemoval() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.endRemoval();
	}
	
	public void endTraining() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.endTraining();
	}
	
	public String[] getTotalizer(int vatID, int optArgs, String[] data) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.getTotalizer(vatID, optArgs, data);
		// Only data is returned, because the int optArgs travels by value and cannot carry a
		// result back; the helper's write into data is what the client sees.
		return data;
	}
	
	public int[] getVatEntry(int vatID, int optArgs, int[] vatRate) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.getVatEntry(vatID, optArgs, vatRate);
		// vatRate comes back for the same reason as the date array in getDate: the helper fills
		// this side's copy, and returning it is how the client gets the rate.
		return vatRate;
	}
	
	public void printDuplicateReceipt() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printDuplicateReceipt();
	}
	
	public void printFiscalDocumentLine(String documentLine) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printFiscalDocumentLine(documentLine);
	}
	
	public void printFixedOutput(int documentType, int lineChars, String data) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printFixedOutput(documentType, lineChars, data);
	}
	
	public void printNormal(int station, String data) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printNormal(station, data);
	}
	
	public void printPeriodicTotalsReport(String date1, String date2) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printPeriodicTotalsReport(date1, date2);
	}
	
	public void printPowerLossReport() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printPowerLossReport();
	}
	
	public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// Price, quantity and unit price pass through as given, with no scaling by the
		// decimal-place properties, so caller and helper must already agree on their units.
		helper.printRecItem(description, price, quantity, vatInfo, unitPrice, unitName);
	}
	
	public void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatInfo) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printRecItemAdjustment(adjustmentType, description, amount, vatInfo);
	}
	
	public void printRecMessage(String message) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printRecMessage(message);
	}
	
	public void printRecNotPaid(String description, long amount) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printRecNotPaid(description, amount);
	}
	
	public void printRecRefund(String description, long amount, int vatInfo) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printRecRefund(description, amount, vatInfo);
	}
	
	public void printRecSubtotal(long amount) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printRecSubtotal(amount);
	}
	
	public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printRecSubtotalAdjustment(adjustmentType, description, amount);
	}
	
	public void printRecTotal(long total, long payment, String description) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printRecTotal(total, payment, description);
	}
	
	public void printRecVoid(String description) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printRecVoid(description);
	}
	
	public void printRecVoidItem(String description, long amount, int quantity, int adjustmentype, long adjustment, int vatInfo) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// All six arguments are forwarded in the order received, with adjustmentype going to the
		// helper's adjustment-type position.
		helper.printRecVoidItem(description, amount, quantity, adjustmentype, adjustment, vatInfo);
	}
	
	public void printReport(int reportType, String startNum, String endNum) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printReport(reportType, startNum, endNum);
	}
	
	public void printXReport() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printXReport();
	}
	
	public void printZReport() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.printZReport();
	}
	
	public void resetPrinter() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// The reset is forwarded as is; the wrapper holds no receipt or document state that it
		// would need to clear here.
		helper.resetPrinter();
	}
	
	public void setHeaderLine(int lineNumber, String text, boolean doubleWidth) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setHeaderLine(lineNumber, text, doubleWidth);
	}
	
	public void setPOSID(String posID, String cashierID) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setPOSID(posID, cashierID);
	}
	
	public void setStoreFiscalID(String id) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setStoreFiscalID(id);
	}
	
	public void setTrailerLine(int lineNumber, String text, boolean doubleWidth) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setTrailerLine(lineNumber, text, doubleWidth);
	}
	
	public void setVatTable() throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		// The VAT values stored by earlier setVatValue calls live in the helper, not in this
		// wrapper, so both calls reach the same helper object for the table to be built from them.
		helper.setVatTable();
	}
	
	public void setVatValue(int vatID, String vatValue) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.setVatValue(vatID, vatValue);
	}
	
	public void verifyItem(String itemName, int vatID) throws JposException, RemoteException {
		if (dead)
			throw new NoSuchObjectException(toString());
		helper.verifyItem(itemName, vatID);
	}
	
	/**
	 * Binds a client direct-IO listener to this wrapper; as a non-static inner class each instance
	 * keeps a reference to the enclosing wrapper, which cookException uses to unregister it.
	 */
	public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper {
		/**
		 * The client listener this object was made for, which is also its key in the listeners
		 * table.
		 */
		private IDirectIOListenerEx  owner;

		public DirectIOListenerWrapperMore(IDirectIOListenerEx owner) {
			super(owner);
			// Kept here as well as in the superclass, because cookException needs the original
			// listener as the table key.
			this.owner=owner;
		}
	    
	    // a failed remote call drops the listener from the printer
	    protected VException cookException(RemoteException ex) {
			// Going through the enclosing wrapper's remove method deletes the table entry for
			// owner and makes the helper drop the stored wrapper, which is this object while its
			// entry is current; only then does the superclass turn the exception into the returned
			// VException.
			FiscalPrinterControl13WrapperEx.this.removeDirectIOListener(owner);
			return super.cookException(ex);
		}
	    
	}

	/**
	 * Like the other add and remove listener methods, this has no dead guard, so it still reaches
	 * the helper after unreferenced has run.
	 */
	public void addDirectIOListener(IDirectIOListenerEx listener) {
		// Wrapping happens before anything is stored, so the table maps the client listener to the
		// exact object the helper will hold. Hashtable rejects a null key with
		// NullPointerException, so a null listener fails at put, before the helper is involved.
		DirectIOListener work=new DirectIOListenerWrapperMore(listener);
		// Adding the same listener again replaces its entry, and the earlier wrapper leaves the
		// helper.
		DirectIOListener old=(DirectIOListener)listeners.put(listener, work);
		// Example: adding L stores L to W1 and registers W1; adding L again stores W2, gets W1
		// back from put, removes W1 from the helper and registers W2, so the helper holds one
		// wrapper for L.
		if (old!=null) helper.removeDirectIOListener(old);
		// Registering last means that while the helper holds this wrapper, the table already lists
		// it, so a failing callback always finds its own entry to remove.
		helper.addDirectIOListener(work);	
	}
	  
	public void removeDirectIOListener(IDirectIOListenerEx listener) {
		// Hashtable.remove returns the stored wrapper, the object the helper actually knows; a
		// listener never added, or already removed, yields null, and that null is handed to the
		// helper as is.
		helper.removeDirectIOListener((DirectIOListener)listeners.remove(listener));	
	}
	  
	/**
	 * Error-listener counterpart of DirectIOListenerWrapperMore, stored in errorListeners under
	 * its owner.
	 */
	public class ErrorListenerWrapperMore extends ErrorListenerWrapper {
		private IErrorListenerEx  owner;

		public ErrorListenerWrapperMore(IErrorListenerEx owner) {
			super(owner);
			// Kept here because cookException needs the original listener as the errorListeners
			// key.
			this.owner=owner;
		}
	    
	    // a failed remote call drops the listener from the printer
	    protected VException cookException(RemoteException ex) {
			// Removes owner from errorListeners and its wrapper from the helper before the
			// superclass builds the VException.
			FiscalPrinterControl13WrapperEx.this.removeErrorListener(owner);
			return super.cookException(ex);
		}
	    
	}

	/**
	 * Stored before the helper registers it, for the same reason as the DirectIO listener. A
	 * repeat add of one listener replaces its entry and drops the earlier wrapper from the helper.
	 */
	public void addErrorListener(IErrorListenerEx listener) {
		ErrorListener work=new ErrorListenerWrapperMore(listener);
		ErrorListener old=(ErrorListener)errorListeners.put(listener, work);
		if (old!=null) helper.removeErrorListener(old);
		// Registration comes after any earlier wrapper for this listener has been removed, so the
		// helper never holds two wrappers for the same client listener at once.
		helper.addErrorListener(work);	
	}
	  
	public void removeErrorListener(IErrorListenerEx listener) {
		// Same lookup as removeDirectIOListener, against errorListeners; a listener never added
		// hands the helper null.
		helper.removeErrorListener((ErrorListener)errorListeners.remove(listener));	
	}

	/**
	 * Output-complete counterpart of DirectIOListenerWrapperMore, stored in
	 * outputCompleteListeners under its owner.
	 */
	public class OutputCompleteListenerWrapperMore extends OutputCompleteListenerWrapper {
		private IOutputCompleteListenerEx  owner;

		public OutputCompleteListenerWrapperMore(IOutputCompleteListenerEx owner) {
			super(owner);
			this.owner=owner;
		}
	    
	    // a failed remote call drops the listener from the printer
	    protected VException cookException(RemoteException ex) {
			// Removes owner from outputCompleteListeners and its wrapper from the helper before
			// the superclass builds the VException.
			FiscalPrinterControl13WrapperEx.this.removeOutputCompleteListener(owner);
			return super.cookException(ex);
		}
	    
	}

	public void addOutputCompleteListener(IOutputCompleteListenerEx listener) {
		OutputCompleteListener work=new OutputCompleteListenerWrapperMore(listener);
		// As with direct-IO listeners, put returns the wrapper from an earlier add of the same
		// listener, and that wrapper is taken out of the helper before the new one goes in; a null
		// listener throws at put.
		OutputCompleteListener old=(OutputCompleteListener)outputCompleteListeners.put(listener, work);
		if (old!=null) helper.removeOutputCompleteListener(old);
		helper.addOutputCompleteListener(work);	
	}
		  
	public void removeOutputCompleteListener(IOutputCompleteListenerEx listener) {
		// The stored wrapper, not the client listener, is what the helper is asked to remove; an
		// unknown listener hands the helper null.
		helper.removeOutputCompleteListener((OutputCompleteListener)outputCompleteListeners.remove(listener));	
	}

	/**
	 * Status-update counterpart of DirectIOListenerWrapperMore, stored in statusUpdateListeners
	 * under its owner.
	 */
	public class StatusUpdateListenerWrapperMore extends StatusUpdateListenerWrapper {
		private IStatusUpdateListenerEx  owner;

		public StatusUpdateListenerWrapperMore(IStatusUpdateListenerEx owner) {
			super(owner);
			this.owner=owner;
		}
	    
	    // a failed remote call drops the listener from the printer
	    protected VException cookException(RemoteException ex) {
			// Removes owner from statusUpdateListeners and its wrapper from the helper before the
			// superclass builds the VException.
			FiscalPrinterControl13WrapperEx.this.removeStatusUpdateListener(owner);
			return super.cookException(ex);
		}
	    
	}

	public void addStatusUpdateListener(IStatusUpdateListenerEx listener) {
		StatusUpdateListener work=new StatusUpdateListenerWrapperMore(listener);
		// A repeat add swaps the stored wrapper, and the earlier one leaves the helper before the
		// new one is registered, so each client listener has at most one registration.
		StatusUpdateListener old=(StatusUpdateListener)statusUpdateListeners.put(listener, work);
		if (old!=null) helper.removeStatusUpdateListener(old);
		helper.addStatusUpdateListener(work);	
	}
		  
	public void removeStatusUpdateListener(IStatusUpdateListenerEx listener) {
		// The stored wrapper is looked up and removed in one Hashtable call, then passed to the
		// helper; an unknown listener hands the helper null.
		helper.removeStatusUpdateListener((StatusUpdateListener)statusUpdateListeners.remove(listener));	
	}

}
