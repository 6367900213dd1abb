/*
 * Gives client code the ordinary local JavaPOS MSRControl12 interface while every call runs on a
 * remote IMSRControl12Ex service. Each method forwards its arguments unchanged and returns the
 * service's result. A JposException from the service propagates untouched, while a RemoteException
 * is rethrown as FatalError built from its nested cause when there is one. Listener registration
 * sends the service an Ex wrapper around each local listener and keeps the pairing in three
 * tables. directIO copies the service's results back into the caller's own arguments.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.MSRControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * Because methods such as getState declare no checked exception yet throw FatalError, FatalError
 * must be unchecked. That lets transport failures pass through the fixed MSRControl12 signatures.
 */
public class MSRControl12Wrapper extends BasicRmiClient implements
    MSRControl12 {

  /**
   * Maps each local data listener to the wrapper sent to the service; direct-IO and error
   * listeners have their own maps below. A remove must send that same
   * wrapper, because a new one would be a different remote object and would not match the entry
   * the service holds. Hashtable keeps the map consistent if listeners are added and removed from
   * several threads.
   */
  private Hashtable listeners = new Hashtable();
  /**
   * Kept apart from the data table, as is the error table, so one local object can be registered
   * in more than one role at once.
   */
  private Hashtable directIOListeners = new Hashtable();
  private Hashtable errorListeners = new Hashtable();
  /**
   * The remote service every call goes to. It is set once in the constructor and never replaced,
   * so a null helper makes every forwarded call throw NullPointerException.
   */
  private IMSRControl12Ex helper;

  /**
   * Makes no remote call, so no RemoteException can arise here. The first contact with the service
   * is the first forwarded method.
   */
  public MSRControl12Wrapper(IMSRControl12Ex helper) {
    super();
    this.helper = helper;
  }

  public void open(String logicalName) throws JposException {
    try {
      helper.open(logicalName);
    } catch (RemoteException e) {
      // RemoteException.detail holds the nested cause, such as an exception thrown on the service
      // side or the underlying I/O failure. Rethrowing that cause hands callers the real reason;
      // when detail is null, the RemoteException itself is wrapped. Every method below repeats
      // this conversion.
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void close() throws JposException {
    try {
      helper.close();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getCheckHealthText() throws JposException {
    try {
      return helper.getCheckHealthText();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public boolean getClaimed() throws JposException {
    try {
      return helper.getClaimed();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  /**
   * MSRControl12 declares no JposException here, so the unchecked FatalError is the only way this
   * method can report a transport failure. The same holds for getDeviceControlVersion and
   * getState.
   */
  public String getDeviceControlDescription() {
    try {
      return helper.getDeviceControlDescription();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public int getDeviceControlVersion() {
    try {
      return helper.getDeviceControlVersion();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public boolean getDeviceEnabled() throws JposException {
    try {
      return helper.getDeviceEnabled();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void setDeviceEnabled(boolean enabled) throws JposException {
    try {
      helper.setDeviceEnabled(enabled);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getDeviceServiceDescription() throws JposException {
    try {
      return helper.getDeviceServiceDescription();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public int getDeviceServiceVersion() throws JposException {
    try {
      return helper.getDeviceServiceVersion();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public boolean getFreezeEvents() throws JposException {
    try {
      return helper.getFreezeEvents();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void setFreezeEvents(boolean freeze) throws JposException {
    try {
      helper.setFreezeEvents(freeze);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getPhysicalDeviceDescription() throws JposException {
    try {
      return helper.getPhysicalDeviceDescription();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getPhysicalDeviceName() throws JposException {
    try {
      return helper.getPhysicalDeviceName();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public int getState() {
    try {
      return helper.getState();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void claim(int timeout) throws JposException {
    try {
      helper.claim(timeout);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void checkHealth(int level) throws JposException {
    try {
      helper.checkHealth(level);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  /**
   * RMI sends data to the service as a copy, so values the service writes into it are copied back
   * into this caller's data, and into obj when it is an array.
   */
  public void directIO(int command, int[] data, Object obj)
      throws JposException {
    try {
      // The reply array is passed together with the caller's own data and obj so
      // copyDirectIOResult can write the service's values back into them. If the remote call
      // fails, nothing is copied and data keeps its previous contents.
      copyDirectIOResult(helper.directIO(command, data, obj), data, obj);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void release() throws JposException {
    try {
      helper.release();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public boolean getAutoDisable() throws JposException {
    try {
      return helper.getAutoDisable();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void setAutoDisable(boolean autoDisable) throws JposException {
    try {
      helper.setAutoDisable(autoDisable);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getAccountNumber() throws JposException {
    try {
      return helper.getAccountNumber();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public int getDataCount() throws JposException {
    try {
      return helper.getDataCount();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public boolean getDataEventEnabled() throws JposException {
    try {
      return helper.getDataEventEnabled();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void setDataEventEnabled(boolean enabled) throws JposException {
    try {
      helper.setDataEventEnabled(enabled);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void clearInput() throws JposException {
    try {
      helper.clearInput();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  /**
   * This and the capability and property getters below follow the same forward-and-convert
   * pattern. Each value is built from the RMI reply, not read from a local field.
   */
  public boolean getCapISO() throws JposException {
    try {
      return helper.getCapISO();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public boolean getCapJISOne() throws JposException {
    try {
      return helper.getCapJISOne();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public boolean getCapJISTwo() throws JposException {
    try {
      return helper.getCapJISTwo();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public boolean getDecodeData() throws JposException {
    try {
      return helper.getDecodeData();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void setDecodeData(boolean decode) throws JposException {
    try {
      helper.setDecodeData(decode);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public int getErrorReportingType() throws JposException {
    try {
      return helper.getErrorReportingType();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void setErrorReportingType(int type) throws JposException {
    try {
      helper.setErrorReportingType(type);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getExpirationDate() throws JposException {
    try {
      return helper.getExpirationDate();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getFirstName() throws JposException {
    try {
      return helper.getFirstName();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getMiddleInitial() throws JposException {
    try {
      return helper.getMiddleInitial();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public boolean getParseDecodeData() throws JposException {
    try {
      return helper.getParseDecodeData();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void setParseDecodeData(boolean parse) throws JposException {
    try {
      helper.setParseDecodeData(parse);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getServiceCode() throws JposException {
    try {
      return helper.getServiceCode();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getSuffix() throws JposException {
    try {
      return helper.getSuffix();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getSurname() throws JposException {
    try {
      return helper.getSurname();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public String getTitle() throws JposException {
    try {
      return helper.getTitle();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  /**
   * The returned array is deserialized from the RMI reply, so changing it does not change the
   * service's track data. The same holds for the other track getters.
   */
  public byte[] getTrack1Data() throws JposException {
    try {
      return helper.getTrack1Data();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public byte[] getTrack1DiscretionaryData() throws JposException {
    try {
      return helper.getTrack1DiscretionaryData();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public byte[] getTrack2Data() throws JposException {
    try {
      return helper.getTrack2Data();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public byte[] getTrack2DiscretionaryData() throws JposException {
    try {
      return helper.getTrack2DiscretionaryData();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public byte[] getTrack3Data() throws JposException {
    try {
      return helper.getTrack3Data();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public int getTracksToRead() throws JposException {
    try {
      return helper.getTracksToRead();
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  /**
   * The value is forwarded as given with no range check here, so any validation happens on the
   * service side, if at all.
   */
  public void setTracksToRead(int tracks) throws JposException {
    try {
      helper.setTracksToRead(tracks);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void addDataListener(DataListener listener) {
    try {
      // The service receives the wrapper, not the local listener, so events reach the listener
      // through it.
      IDataListenerEx wrapper = new DataListenerWrapperEx(listener);
      // The entry is stored before the remote add. If that add fails with RemoteException, the
      // table still holds a wrapper the service never received. Adding the same listener twice
      // replaces the first wrapper in the table, so a later remove sends only the newer wrapper.
      listeners.put(listener, wrapper);
      helper.addDataListener(wrapper);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void removeDataListener(DataListener listener) {
    try {
      // remove drops the table entry and supplies the exact wrapper given to the service. For a
      // listener never added, null is sent. If the remote call fails, the entry is already gone
      // from the table.
      helper.removeDataListener((IDataListenerEx)listeners.remove(listener));
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void addDirectIOListener(DirectIOListener listener) {
    try {
      IDirectIOListenerEx wrapper = new DirectIOListenerWrapperEx(listener);
      // Same store-then-add order as addDataListener, with the same result on failure or on a
      // repeated add.
      directIOListeners.put(listener, wrapper);
      helper.addDirectIOListener(wrapper);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void removeDirectIOListener(DirectIOListener listener) {
    try {
      // Same lookup-and-remove step as removeDataListener; an unknown listener sends null.
      helper.removeDirectIOListener((IDirectIOListenerEx)directIOListeners.remove(listener));
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }
  
  public void addErrorListener(ErrorListener listener) {
    try {
      IErrorListenerEx wrapper = new ErrorListenerWrapperEx(listener);
      // Same store-then-add order as the other add methods, using the error table.
      errorListeners.put(listener, wrapper);
      helper.addErrorListener(wrapper);
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

  public void removeErrorListener(ErrorListener listener) {
    try {
      // Same lookup-and-remove step, on the error table; the entry is removed even if the remote
      // call then fails.
      helper.removeErrorListener((IErrorListenerEx)errorListeners.remove(listener));
    } catch (RemoteException e) {
      throw new FatalError(e.detail == null ? e : e.detail);
    }
  }

}
