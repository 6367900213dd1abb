/*
 * Exposes a remote scale service as a local JavaPOS ScaleControl13 by forwarding every property
 * and method call to an IScaleControl13Ex helper supplied at construction. Each call runs inside
 * the same try/catch, which converts a RemoteException into a FatalError, while any other
 * exception from the helper propagates unchanged. Array out-parameters in readWeight and directIO
 * travel one way, so their contents are refreshed from what the helper returns. Listeners are
 * wrapped in the matching WrapperEx class and registered with the helper. Four Hashtables remember
 * each wrapper so the remove methods can hand back the same object that was added.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.JposException;
import jpos.ScaleControl13;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;
import jpos.events.StatusUpdateListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * The fields declared here are only the helper and the four listener maps, so the class itself
 * keeps no scale state between calls.
 */
public class ScaleControl13Wrapper extends BasicRmiClient implements ScaleControl13 {

  // Maps each local listener to the remote wrapper registered for it, one map per listener kind
  private Hashtable listeners = new Hashtable();
  private Hashtable errorListeners = new Hashtable();
  private Hashtable statusUpdateListeners = new Hashtable();
  private Hashtable directIOListeners = new Hashtable();
  
  /**
   * Target of every forwarded call, assigned only in the constructor. A null helper makes each
   * method fail with NullPointerException, which the RemoteException catch does not handle.
   */
  private IScaleControl13Ex helper;

  public ScaleControl13Wrapper(IScaleControl13Ex helper) {
    super();
    this.helper = helper;
  }

  /**
   * A lost connection or other RemoteException reaches the caller as FatalError, not
   * JposException, so code that catches only JposException around open will not see transport
   * failures.
   */
  public void open(String logicalName) throws JposException {
    try {
      helper.open(logicalName);
    } catch (RemoteException ex) {
      // RemoteException.detail holds the nested exception behind the remote failure, and passing
      // it gives FatalError the underlying cause. Falling back to ex keeps a cause when detail is
      // null. Every method below repeats this conversion.
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void close() throws JposException {
    try {
      helper.close();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public String getCheckHealthText() throws JposException {
    try {
      return helper.getCheckHealthText();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getClaimed() throws JposException {
    try {
      return helper.getClaimed();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  /**
   * This getter declares no JposException, which compiles only because FatalError is unchecked.
   * getDeviceControlVersion, getState and the listener methods rely on the same fact.
   */
  public String getDeviceControlDescription() {
    try {
      return helper.getDeviceControlDescription();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getDeviceControlVersion() {
    try {
      return helper.getDeviceControlVersion();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  /**
   * No property is cached locally, so each getter like this one is a full remote round trip. It
   * reflects whatever the remote side currently holds, including changes made through
   * setDeviceEnabled.
   */
  public boolean getDeviceEnabled() throws JposException {
    try {
      return helper.getDeviceEnabled();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
    try {
      helper.setDeviceEnabled(deviceEnabled);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public String getDeviceServiceDescription() throws JposException {
    try {
      return helper.getDeviceServiceDescription();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getDeviceServiceVersion() throws JposException {
    try {
      return helper.getDeviceServiceVersion();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getFreezeEvents() throws JposException {
    try {
      return helper.getFreezeEvents();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void setFreezeEvents(boolean freezeEvents) throws JposException {
    try {
      helper.setFreezeEvents(freezeEvents);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public String getPhysicalDeviceDescription() throws JposException {
    try {
      return helper.getPhysicalDeviceDescription();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public String getPhysicalDeviceName() throws JposException {
    try {
      return helper.getPhysicalDeviceName();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getState() {
    try {
      return helper.getState();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  /**
   * The timeout is passed through unchanged and the RMI call is synchronous, so this method blocks
   * for as long as the helper takes to answer.
   */
  public void claim(int timeout) throws JposException {
    try {
      helper.claim(timeout);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void checkHealth(int level) throws JposException {
    try {
      helper.checkHealth(level);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  /**
   * As in readWeight, the results are copied back into data after the call, and into object when
   * it is an array.
   */
  public void directIO(int command, int[] data, Object object)
    throws JposException {
    try {
      // If the remote call throws, copyDirectIOResult is never reached, so data and object keep
      // exactly what the caller passed in.
      copyDirectIOResult(helper.directIO(command, data, object), data, object);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void release() throws JposException {
    try {
      helper.release();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getCapDisplay() throws JposException {
    try {
      return helper.getCapDisplay();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getMaximumWeight() throws JposException {
    try {
      return helper.getMaximumWeight();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getWeightUnit() throws JposException {
    try {
      return helper.getWeightUnit();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void readWeight(int[] weight, int timeout)
    throws JposException {
    try {
      // The remote call works on a copy, so copy the result back into the caller's array
      int[] result = helper.readWeight(weight, timeout);
      // Only weight.length entries are copied: a remote result of {1500} into a one-element weight
      // sets weight[0] to 1500, and longer results are truncated. A shorter result throws
      // ArrayIndexOutOfBoundsException, which is not caught here. On a remote failure weight is
      // left untouched.
      System.arraycopy(result, 0, weight, 0, weight.length);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void zeroScale() throws JposException {
    try {
      helper.zeroScale();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getDataCount() throws JposException {
    try {
      return helper.getDataCount();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getPowerNotify() throws JposException {
    try {
      return helper.getPowerNotify();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getTareWeight() throws JposException {
    try {
      return helper.getTareWeight();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getDataEventEnabled() throws JposException {
    try {
      return helper.getDataEventEnabled();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void setUnitPrice(long unitPrice) throws JposException {
    try {
      helper.setUnitPrice(unitPrice);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getAsyncMode() throws JposException {
    try {
      return helper.getAsyncMode();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void setAutoDisable(boolean autoDisable) throws JposException {
    try {
      helper.setAutoDisable(autoDisable);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public long getSalesPrice() throws JposException {
    try {
      return helper.getSalesPrice();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getPowerState() throws JposException {
    try {
      return helper.getPowerState();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void clearInput() throws JposException {
    try {
      helper.clearInput();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getCapPriceCalculating() throws JposException {
    try {
      return helper.getCapPriceCalculating();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getAutoDisable() throws JposException {
    try {
      return helper.getAutoDisable();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public long getUnitPrice() throws JposException {
    try {
      return helper.getUnitPrice();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void setPowerNotify(int powerNotify) throws JposException {
    try {
      helper.setPowerNotify(powerNotify);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getMaxDisplayTextChars() throws JposException {
    try {
      return helper.getMaxDisplayTextChars();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void setDataEventEnabled(boolean dataEventEnabled)
    throws JposException {
    try {
      helper.setDataEventEnabled(dataEventEnabled);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getCapDisplayText() throws JposException {
    try {
      return helper.getCapDisplayText();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void setAsyncMode(boolean asyncMode) throws JposException {
    try {
      helper.setAsyncMode(asyncMode);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  /**
   * No check against getCapTareWeight or getMaximumWeight is made before the value is forwarded.
   */
  public void setTareWeight(int tareWeight) throws JposException {
    try {
      helper.setTareWeight(tareWeight);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getCapZeroScale() throws JposException {
    try {
      return helper.getCapZeroScale();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void displayText(String text) throws JposException {
    try {
      // The text goes to the remote side as given and is not compared with getMaxDisplayTextChars
      // here.
      helper.displayText(text);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public boolean getCapTareWeight() throws JposException {
    try {
      return helper.getCapTareWeight();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public int getCapPowerReporting() throws JposException {
    try {
      return helper.getCapPowerReporting();
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  /**
   * Each listener kind has its own map keyed by the local listener, so an object added under two
   * kinds keeps both wrappers. Adding the same listener twice overwrites the entry, and only the
   * newer wrapper can be removed here. Hashtable rejects a null listener with NullPointerException
   * before any remote call.
   */
  public void addDataListener(DataListener listener) {
    try {
      IDataListenerEx wrapper = new DataListenerWrapperEx(listener);
      // The wrapper is stored before the remote registration. If helper.addDataListener throws,
      // the map still holds this wrapper even though the helper never received it.
      listeners.put(listener, wrapper);
      helper.addDataListener(wrapper);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void removeDataListener(DataListener listener) {
    try {
      // The entry is removed locally before the remote call, so a failing remote remove still
      // drops it here. A listener that was never added makes remove return null, and that null is
      // what the helper receives. A null listener makes Hashtable throw NullPointerException
      // before the helper is called.
      helper.removeDataListener(
        (IDataListenerEx)listeners.remove(listener));
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void addErrorListener(ErrorListener listener) {
    try {
      // A new wrapper object is built on every call, and removal passes the helper the one stored
      // in errorListeners rather than a fresh wrapper.
      IErrorListenerEx wrapper = new ErrorListenerWrapperEx(listener);
      errorListeners.put(listener, wrapper);
      helper.addErrorListener(wrapper);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void removeErrorListener(ErrorListener listener) {
    try {
      // The cast only changes the static type of the raw Hashtable value. A null from an unknown
      // listener passes the cast without error and is forwarded.
      helper.removeErrorListener(
        (IErrorListenerEx)errorListeners.remove(listener));
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void addStatusUpdateListener(StatusUpdateListener listener) {
    try {
      IStatusUpdateListenerEx wrapper =
        new StatusUpdateListenerWrapperEx(listener);
      // The wrapper is stored in statusUpdateListeners before registration, so a remote failure
      // leaves it in the map as in addDataListener.
      statusUpdateListeners.put(listener, wrapper);
      helper.addStatusUpdateListener(wrapper);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void removeStatusUpdateListener(StatusUpdateListener listener) {
    try {
      helper.removeStatusUpdateListener(
        (IStatusUpdateListenerEx)statusUpdateListeners.remove(listener));
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void addDirectIOListener(DirectIOListener listener) {
    try {
      IDirectIOListenerEx wrapper = new DirectIOListenerWrapperEx(listener);
      directIOListeners.put(listener, wrapper);
      helper.addDirectIOListener(wrapper);
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

  public void removeDirectIOListener(DirectIOListener listener) {
    try {
      // As in the other removals, the local entry is gone before the helper is asked. A second
      // call for the same listener therefore forwards null.
      helper.removeDirectIOListener(
        (IDirectIOListenerEx)directIOListeners.remove(listener));
    } catch (RemoteException ex) {
      throw new FatalError(ex.detail == null ? ex : ex.detail);
    }
  }

}
