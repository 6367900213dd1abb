/*
 * Lets remote clients drive a local POSPrinterControl12 over Java RMI by forwarding each printer
 * property and method to the helper the object was built with. Every forwarding method first
 * checks the dead flag. The RMI runtime's unreferenced() callback sets that flag once no client
 * holds a reference, and from then on forwarding calls fail with NoSuchObjectException instead of
 * reaching the printer. Event listeners work differently: each client listener is wrapped, the
 * wrapper is registered with the helper, and a table for that listener kind records the pairing so
 * removal can find it. If a wrapper hits a RemoteException while delivering an event, it
 * unregisters itself.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.JposException;
import jpos.POSPrinterControl12;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.OutputCompleteListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

/**
 * Extends UnicastRemoteObject, so constructing an instance exports it, and implements Unreferenced
 * so the RMI runtime can report when the last client reference is gone. Nothing is cached here.
 * Every value a getter returns comes from the helper at the moment of the call.
 */
public class POSPrinterControl12WrapperEx extends UnicastRemoteObject implements IPOSPrinterControl12Ex,Unreferenced {
	/**
	 * Maps each client listener to the local wrapper that was registered with helper. The remove
	 * methods need it to hand the helper the same wrapper object it was given. Each listener kind
	 * has its own table, keyed by the client listener object. Hashtable methods are
	 * synchronized, which matters because RMI may run add and remove calls on different threads.
	 */
	private Hashtable listeners=new Hashtable();
	/**
	 * Maps each client error listener to the ErrorListenerWrapperMore registered with helper for
	 * it. Only addErrorListener and removeErrorListener change it, and the wrapper's own failure
	 * path goes through removeErrorListener.
	 */
	private Hashtable errorListeners=new Hashtable();
	/**
	 * Same pairing for output-complete listeners, kept in step with the helper by
	 * addOutputCompleteListener and removeOutputCompleteListener.
	 */
	private Hashtable outputCompleteListeners=new Hashtable();
	/**
	 * Same pairing for status-update listeners, kept in step with the helper by
	 * addStatusUpdateListener and removeStatusUpdateListener.
	 */
	private Hashtable statusUpdateListeners=new Hashtable();
	/**
	 * The local control that every forwarding method and every listener registration goes to. It
	 * is assigned once, in the constructor, and nothing here reassigns it, so all calls for the
	 * life of this object reach the same device.
	 */
	private POSPrinterControl12 helper;
	/**
	 * Starts false and is set true only by unreferenced(). Nothing sets it back, so the change is
	 * permanent. Only the forwarding methods read it; the listener add and remove methods do not.
	 */
	private boolean dead;
	/**
	 * super() exports this object on an anonymous port, so it can take remote calls as soon as the
	 * constructor returns; a failed export surfaces as the RemoteException. The helper is stored
	 * without a null check.
	 */
	public POSPrinterControl12WrapperEx(POSPrinterControl12 helper) throws RemoteException {
		super();
		this.helper=helper;
	}
	/**
	 * Marks this wrapper dead first, then passes the notice on only if the helper itself
	 * implements IUnreferenced. A helper that does not implement it is left untouched. The device
	 * is not closed or released here, and the listener tables are not cleared.
	 */
	public void unreferenced() {
		dead=true;
		if (helper instanceof IUnreferenced) ((IUnreferenced)helper).unreferenced();
	}
	/**
	 * Every forwarding method below follows the same pattern. If dead, it throws
	 * NoSuchObjectException, a RemoteException subclass, carrying this object's toString().
	 * Otherwise it calls the helper method of the same name with the arguments unchanged and
	 * returns its result. A JposException from the helper is not caught, so it reaches the remote
	 * caller as thrown.
	 */
	public void open(String deviceName) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.open(deviceName);
	}
	/**
	 * Closing the device does not mark this wrapper dead, so after close a client can still call
	 * open again through the same remote object.
	 */
	public void close() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.close();
	}
	/**
	 * Getters ask the helper on every call, so two calls may return different values if the device
	 * changes between them.
	 */
	public String getCheckHealthText() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCheckHealthText();
	}
	public boolean getClaimed() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getClaimed();
	}
	/**
	 * Declares only RemoteException, which compiles only because the helper's
	 * getDeviceControlDescription throws no checked JposException. The same holds for
	 * getDeviceControlVersion and getState.
	 */
	public String getDeviceControlDescription() throws RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getDeviceControlDescription();
	}
	public int getDeviceControlVersion() throws RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getDeviceControlVersion();
	}
	public boolean getDeviceEnabled() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getDeviceEnabled();
	}
	/**
	 * This class does not check that open and claim came first; the call reaches the helper
	 * whatever order the client used.
	 */
	public void setDeviceEnabled(boolean enabled) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setDeviceEnabled(enabled);
	}
	public String getDeviceServiceDescription() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getDeviceServiceDescription();
	}
	public int getDeviceServiceVersion() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getDeviceServiceVersion();
	}
	public boolean getFreezeEvents() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getFreezeEvents();
	}
	/**
	 * The flag is forwarded and not stored here, so getFreezeEvents always asks the helper rather
	 * than reporting the last value set through this wrapper.
	 */
	public void setFreezeEvents(boolean freeze) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setFreezeEvents(freeze);
	}
	public String getPhysicalDeviceDescription() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getPhysicalDeviceDescription();
	}
	public String getPhysicalDeviceName() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getPhysicalDeviceName();
	}
	public int getState() throws RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getState();
	}
	/**
	 * The timeout is forwarded unchanged. The remote caller's RMI call does not return until the
	 * helper's claim returns or throws.
	 */
	public void claim(int timeout) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.claim(timeout);
	}
	public void checkHealth(int level) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.checkHealth(level);
	}
	public Object[] directIO(int command,int[] data,Object obj) throws JposException,RemoteException {
		// When this is called through RMI, data and obj arrive as copies, so they are returned as
		// the helper left them for the remote caller.
		if (dead) throw new NoSuchObjectException(toString()); helper.directIO(command,data,obj);
		// The array holds data at index 0 and obj at index 1, as they stand after the helper call.
		// A remote caller must read its results from these positions, not from the arguments it
		// passed. Nothing else from the helper call is included.
		return new Object[]{data,obj};
	}
	/**
	 * Releasing the claim leaves this wrapper alive and does not touch the listener tables; only
	 * unreferenced() changes dead.
	 */
	public void release() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.release();
	}
	/**
	 * The capability getters from here through getCapSlpPresent are each a dead check followed by
	 * the matching helper getter, with the answer returned unchanged.
	 */
	public boolean getCapCoverSensor() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapCoverSensor();
	}
	public boolean getCapJrnEmptySensor() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrnEmptySensor();
	}
	public boolean getCapJrnNearEndSensor() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrnNearEndSensor();
	}
	public boolean getCapJrnPresent() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrnPresent();
	}
	public boolean getCapRecEmptySensor() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecEmptySensor();
	}
	public boolean getCapRecNearEndSensor() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecNearEndSensor();
	}
	public boolean getCapRecPresent() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecPresent();
	}
	public boolean getCapSlpEmptySensor() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpEmptySensor();
	}
	public boolean getCapSlpNearEndSensor() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpNearEndSensor();
	}
	public boolean getCapSlpPresent() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpPresent();
	}
	/**
	 * The mode is forwarded and not stored. The print methods below forward the same way whatever
	 * the mode. Any completion or error events the helper raises reach the client only through
	 * listeners registered with the add methods at the end of this class.
	 */
	public boolean getAsyncMode() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getAsyncMode();
	}
	public void setAsyncMode(boolean asyncMode) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setAsyncMode(asyncMode);
	}
	public boolean getCoverOpen() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCoverOpen();
	}
	/**
	 * getErrorLevel, getErrorStation and getErrorString are separate remote calls. A client
	 * reading all three makes three round trips and may see values taken at different moments.
	 */
	public int getErrorLevel() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getErrorLevel();
	}
	public int getErrorStation() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getErrorStation();
	}
	public String getErrorString() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getErrorString();
	}
	public boolean getFlagWhenIdle() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getFlagWhenIdle();
	}
	public void setFlagWhenIdle(boolean flag) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setFlagWhenIdle(flag);
	}
	/**
	 * The journal, receipt and slip paper-state getters below each go straight to the helper;
	 * values for different stations are not combined or checked against each other here.
	 */
	public boolean getJrnEmpty() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getJrnEmpty();
	}
	public boolean getJrnNearEnd() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getJrnNearEnd();
	}
	public int getOutputID() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getOutputID();
	}
	public boolean getRecEmpty() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecEmpty();
	}
	public boolean getRecNearEnd() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecNearEnd();
	}
	public boolean getSlpEmpty() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpEmpty();
	}
	public boolean getSlpNearEnd() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpNearEnd();
	}
	/**
	 * beginInsertion and endInsertion, like beginRemoval and endRemoval, are forwarded one by one.
	 * This class keeps no record of whether a begin is pending, so pairing them is left to the
	 * client and the helper.
	 */
	public void beginInsertion(int timeout) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.beginInsertion(timeout);
	}
	public void beginRemoval(int timeout) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.beginRemoval(timeout);
	}
	/**
	 * Forwarded without touching the listener tables, so listeners stay registered after output is
	 * cleared.
	 */
	public void clearOutput() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.clearOutput();
	}
	public void endInsertion() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.endInsertion();
	}
	public void endRemoval() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.endRemoval();
	}
	/**
	 * The station code and data string are forwarded unchanged. Any escape sequences in data are
	 * neither interpreted nor checked here.
	 */
	public void printNormal(int station,String data) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.printNormal(station,data);
	}
	public int getCapCharacterSet() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapCharacterSet();
	}
	public int getCharacterSet() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCharacterSet();
	}
	/**
	 * The number is forwarded as given, with no check against getCharacterSetList. That list is
	 * returned as the helper's single string, unparsed.
	 */
	public void setCharacterSet(int characterSet) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setCharacterSet(characterSet);
	}
	public String getCharacterSetList() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCharacterSetList();
	}
	/**
	 * The capability getters from here through getCapTransaction each forward to the helper and
	 * return its answer unchanged. None is cached, so each costs a remote round trip.
	 */
	public boolean getCapConcurrentJrnRec() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapConcurrentJrnRec();
	}
	public boolean getCapConcurrentJrnSlp() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapConcurrentJrnSlp();
	}
	public boolean getCapConcurrentRecSlp() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapConcurrentRecSlp();
	}
	public boolean getCapJrn2Color() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrn2Color();
	}
	public boolean getCapJrnBold() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrnBold();
	}
	public boolean getCapJrnDhigh() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrnDhigh();
	}
	public boolean getCapJrnDwide() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrnDwide();
	}
	public boolean getCapJrnDwideDhigh() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrnDwideDhigh();
	}
	public boolean getCapJrnItalic() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrnItalic();
	}
	public boolean getCapJrnUnderline() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapJrnUnderline();
	}
	public boolean getCapRec2Color() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRec2Color();
	}
	public boolean getCapRecBarCode() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecBarCode();
	}
	public boolean getCapRecBitmap() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecBitmap();
	}
	public boolean getCapRecBold() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecBold();
	}
	public boolean getCapRecDhigh() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecDhigh();
	}
	public boolean getCapRecDwide() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecDwide();
	}
	public boolean getCapRecDwideDhigh() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecDwideDhigh();
	}
	public boolean getCapRecItalic() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecItalic();
	}
	public boolean getCapRecLeft90() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecLeft90();
	}
	public boolean getCapRecPapercut() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecPapercut();
	}
	public boolean getCapRecRight90() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecRight90();
	}
	public boolean getCapRecRotate180() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecRotate180();
	}
	public boolean getCapRecStamp() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecStamp();
	}
	public boolean getCapRecUnderline() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapRecUnderline();
	}
	public boolean getCapSlp2Color() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlp2Color();
	}
	public boolean getCapSlpBarCode() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpBarCode();
	}
	public boolean getCapSlpBitmap() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpBitmap();
	}
	public boolean getCapSlpBold() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpBold();
	}
	public boolean getCapSlpDhigh() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpDhigh();
	}
	public boolean getCapSlpDwide() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpDwide();
	}
	public boolean getCapSlpDwideDhigh() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpDwideDhigh();
	}
	public boolean getCapSlpFullslip() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpFullslip();
	}
	public boolean getCapSlpItalic() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpItalic();
	}
	public boolean getCapSlpLeft90() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpLeft90();
	}
	public boolean getCapSlpRight90() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpRight90();
	}
	public boolean getCapSlpRotate180() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpRotate180();
	}
	public boolean getCapSlpUnderline() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapSlpUnderline();
	}
	public boolean getCapTransaction() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getCapTransaction();
	}
	/**
	 * The typeface list comes back as the helper's single string; splitting it into names is left
	 * to the caller.
	 */
	public String getFontTypefaceList() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getFontTypefaceList();
	}
	/**
	 * The journal, receipt and slip setting groups below share one shape. Each setter forwards its
	 * value with no range check in this class, and each getter reads the helper again. If the
	 * helper rejects a value, the remote caller sees the helper's JposException.
	 */
	public boolean getJrnLetterQuality() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getJrnLetterQuality();
	}
	public void setJrnLetterQuality(boolean letterQuality) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setJrnLetterQuality(letterQuality);
	}
	public int getJrnLineChars() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getJrnLineChars();
	}
	public void setJrnLineChars(int lineChars) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setJrnLineChars(lineChars);
	}
	public String getJrnLineCharsList() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getJrnLineCharsList();
	}
	public int getJrnLineHeight() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getJrnLineHeight();
	}
	public void setJrnLineHeight(int height) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setJrnLineHeight(height);
	}
	public int getJrnLineSpacing() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getJrnLineSpacing();
	}
	public void setJrnLineSpacing(int spacing) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setJrnLineSpacing(spacing);
	}
	public int getJrnLineWidth() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getJrnLineWidth();
	}
	public int getMapMode() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getMapMode();
	}
	/**
	 * The mode is forwarded and not stored. The numeric arguments of later calls, such as the
	 * line-height setters and printBarCode, still reach the helper unchanged whatever mode was
	 * set.
	 */
	public void setMapMode(int mode) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setMapMode(mode);
	}
	public String getRecBarCodeRotationList() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecBarCodeRotationList();
	}
	public boolean getRecLetterQuality() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecLetterQuality();
	}
	public void setRecLetterQuality(boolean letterQuality) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setRecLetterQuality(letterQuality);
	}
	public int getRecLineChars() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecLineChars();
	}
	public void setRecLineChars(int lineChars) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setRecLineChars(lineChars);
	}
	public String getRecLineCharsList() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecLineCharsList();
	}
	public int getRecLineHeight() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecLineHeight();
	}
	public void setRecLineHeight(int height) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setRecLineHeight(height);
	}
	public int getRecLineSpacing() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecLineSpacing();
	}
	public void setRecLineSpacing(int spacing) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setRecLineSpacing(spacing);
	}
	public int getRecLinesToPaperCut() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecLinesToPaperCut();
	}
	public int getRecLineWidth() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecLineWidth();
	}
	public int getRecSidewaysMaxChars() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecSidewaysMaxChars();
	}
	public int getRecSidewaysMaxLines() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRecSidewaysMaxLines();
	}
	public int getRotateSpecial() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getRotateSpecial();
	}
	/**
	 * The rotation value is forwarded as given, with no check against getRecBarCodeRotationList or
	 * getSlpBarCodeRotationList.
	 */
	public void setRotateSpecial(int rotation) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setRotateSpecial(rotation);
	}
	public String getSlpBarCodeRotationList() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpBarCodeRotationList();
	}
	public boolean getSlpLetterQuality() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpLetterQuality();
	}
	public void setSlpLetterQuality(boolean letterQuality) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setSlpLetterQuality(letterQuality);
	}
	public int getSlpLineChars() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpLineChars();
	}
	public void setSlpLineChars(int lineChars) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setSlpLineChars(lineChars);
	}
	public String getSlpLineCharsList() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpLineCharsList();
	}
	public int getSlpLineHeight() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpLineHeight();
	}
	public void setSlpLineHeight(int height) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setSlpLineHeight(height);
	}
	public int getSlpLinesNearEndToEnd() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpLinesNearEndToEnd();
	}
	public int getSlpLineSpacing() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpLineSpacing();
	}
	public void setSlpLineSpacing(int spacing) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setSlpLineSpacing(spacing);
	}
	public int getSlpLineWidth() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpLineWidth();
	}
	public int getSlpMaxLines() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpMaxLines();
	}
	public int getSlpSidewaysMaxChars() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpSidewaysMaxChars();
	}
	public int getSlpSidewaysMaxLines() throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); return helper.getSlpSidewaysMaxLines();
	}
	/**
	 * The percentage is forwarded unchanged, with no range check here.
	 */
	public void cutPaper(int percentage) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.cutPaper(percentage);
	}
	/**
	 * All seven arguments reach the helper in the same order; none is checked or converted here.
	 */
	public void printBarCode(int station,String data,int symbology,int height,int width,int alignment,int textPosition) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.printBarCode(station,data,symbology,height,width,alignment,textPosition);
	}
	/**
	 * fileName is a plain string. Any file the helper opens with it is looked up in this process,
	 * not on the remote caller's machine.
	 */
	public void printBitmap(int station,String fileName,int width,int alignment) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.printBitmap(station,fileName,width,alignment);
	}
	public void printImmediate(int station,String data) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.printImmediate(station,data);
	}
	/**
	 * data1 and data2 are forwarded as separate strings; this class neither splits nor joins them.
	 */
	public void printTwoNormal(int station,String data1,String data2) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.printTwoNormal(station,data1,data2);
	}
	public void rotatePrint(int station,int rotation) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.rotatePrint(station,rotation);
	}
	/**
	 * bitmapNumber is forwarded as given. As with printBitmap, fileName is resolved in this
	 * process, where the helper runs.
	 */
	public void setBitmap(int bitmapNumber,int station,String fileName,int width,int alignment) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setBitmap(bitmapNumber,station,fileName,width,alignment);
	}
	public void setLogo(int location,String data) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.setLogo(location,data);
	}
	/**
	 * The control value is forwarded unchanged. This class keeps no record of whether a
	 * transaction is open, so matching starts and ends is up to the client.
	 */
	public void transactionPrint(int station,int control) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.transactionPrint(station,control);
	}
	public void validateData(int station,String data) throws JposException,RemoteException {
		if (dead) throw new NoSuchObjectException(toString()); helper.validateData(station,data);
	}
	/**
	 * Hashtable.put returns the wrapper previously stored for the same key. That wrapper is taken
	 * off the helper before the new one is added, so a listener added twice gets one wrapper and
	 * each event once. Example: adding A once stores A to W1 and registers W1. Adding A again
	 * replaces W1 with W2, removes W1 from the helper and registers W2. A null listener makes put
	 * throw NullPointerException before the helper is touched.
	 */
	public void addDirectIOListener(IDirectIOListenerEx listener) {
		DirectIOListener l=new DirectIOListenerWrapperMore(listener); DirectIOListener o=(DirectIOListener)listeners.put(listener,l); if (o!=null) helper.removeDirectIOListener(o); helper.addDirectIOListener(l);
	}
	/**
	 * Hashtable.remove returns the stored wrapper, which is the object the helper was given, so
	 * the helper can find it. For a listener that was never added, remove returns null and the
	 * helper receives that null. A null listener throws NullPointerException from the table
	 * itself.
	 */
	public void removeDirectIOListener(IDirectIOListenerEx listener) {
		helper.removeDirectIOListener((DirectIOListener)listeners.remove(listener));
	}
	/**
	 * Wraps a client direct-I/O listener for registration with the helper, and keeps the client
	 * listener as owner so it can unregister itself by the same key used in the listeners table.
	 */
	public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper {
		private IDirectIOListenerEx owner;
		public DirectIOListenerWrapperMore(IDirectIOListenerEx owner) { super(owner); this.owner=owner; }
		/**
		 * When handed a RemoteException, first removes the owner's mapping through the outer
		 * removeDirectIOListener, so the helper stops calling this wrapper. It then returns
		 * whatever the base class's cookException makes of the exception. The removal runs even
		 * though the base class decides what is returned.
		 */
		protected VException cookException(RemoteException e) {
			POSPrinterControl12WrapperEx.this.removeDirectIOListener(owner); return super.cookException(e);
		}
	}
	/**
	 * Same replace-then-register steps as addDirectIOListener, using errorListeners. Re-adding a
	 * listener swaps its wrapper rather than adding a second one.
	 */
	public void addErrorListener(IErrorListenerEx listener) {
		ErrorListener l=new ErrorListenerWrapperMore(listener); ErrorListener o=(ErrorListener)errorListeners.put(listener,l); if (o!=null) helper.removeErrorListener(o); helper.addErrorListener(l);
	}
	/**
	 * Same lookup as removeDirectIOListener, using errorListeners; a listener never added passes
	 * null on to the helper.
	 */
	public void removeErrorListener(IErrorListenerEx listener) {
		helper.removeErrorListener((ErrorListener)errorListeners.remove(listener));
	}
	/**
	 * Error-listener counterpart of DirectIOListenerWrapperMore. It keeps the client listener so a
	 * failed delivery can unregister it from errorListeners and from the helper.
	 */
	public class ErrorListenerWrapperMore extends ErrorListenerWrapper {
		private IErrorListenerEx owner;
		public ErrorListenerWrapperMore(IErrorListenerEx owner) { super(owner); this.owner=owner; }
		/**
		 * Unregisters the owner through removeErrorListener before deferring to the base class for
		 * the returned VException.
		 */
		protected VException cookException(RemoteException e) {
			POSPrinterControl12WrapperEx.this.removeErrorListener(owner); return super.cookException(e);
		}
	}
	/**
	 * Same replace-then-register steps as addDirectIOListener, using outputCompleteListeners.
	 */
	public void addOutputCompleteListener(IOutputCompleteListenerEx listener) {
		OutputCompleteListener l=new OutputCompleteListenerWrapperMore(listener); OutputCompleteListener o=(OutputCompleteListener)outputCompleteListeners.put(listener,l); if (o!=null) helper.removeOutputCompleteListener(o); helper.addOutputCompleteListener(l);
	}
	/**
	 * Same lookup as removeDirectIOListener, using outputCompleteListeners; a listener never added
	 * passes null on to the helper.
	 */
	public void removeOutputCompleteListener(IOutputCompleteListenerEx listener) {
		helper.removeOutputCompleteListener((OutputCompleteListener)outputCompleteListeners.remove(listener));
	}
	/**
	 * Output-complete counterpart of DirectIOListenerWrapperMore, keeping the client listener for
	 * self-removal on failure.
	 */
	public class OutputCompleteListenerWrapperMore extends OutputCompleteListenerWrapper {
		private IOutputCompleteListenerEx owner;
		public OutputCompleteListenerWrapperMore(IOutputCompleteListenerEx owner) { super(owner); this.owner=owner; }
		/**
		 * Unregisters the owner through removeOutputCompleteListener before deferring to the base
		 * class for the returned VException.
		 */
		protected VException cookException(RemoteException e) {
			POSPrinterControl12WrapperEx.this.removeOutputCompleteListener(owner); return super.cookException(e);
		}
	}
	/**
	 * Same replace-then-register steps as addDirectIOListener, using statusUpdateListeners.
	 */
	public void addStatusUpdateListener(IStatusUpdateListenerEx listener) {
		StatusUpdateListener l=new StatusUpdateListenerWrapperMore(listener); StatusUpdateListener o=(StatusUpdateListener)statusUpdateListeners.put(listener,l); if (o!=null) helper.removeStatusUpdateListener(o); helper.addStatusUpdateListener(l);
	}
	/**
	 * Same lookup as removeDirectIOListener, using statusUpdateListeners; a listener never added
	 * passes null on to the helper.
	 */
	public void removeStatusUpdateListener(IStatusUpdateListenerEx listener) {
		helper.removeStatusUpdateListener((StatusUpdateListener)statusUpdateListeners.remove(listener));
	}
	/**
	 * Status-update counterpart of DirectIOListenerWrapperMore, keeping the client listener for
	 * self-removal on failure.
	 */
	public class StatusUpdateListenerWrapperMore extends StatusUpdateListenerWrapper {
		private IStatusUpdateListenerEx owner;
		public StatusUpdateListenerWrapperMore(IStatusUpdateListenerEx owner) { super(owner); this.owner=owner; }
		/**
		 * Unregisters the owner through removeStatusUpdateListener before deferring to the base
		 * class for the returned VException.
		 */
		protected VException cookException(RemoteException e) {
			POSPrinterControl12WrapperEx.this.removeStatusUpdateListener(owner); return super.cookException(e);
		}
	}
}
