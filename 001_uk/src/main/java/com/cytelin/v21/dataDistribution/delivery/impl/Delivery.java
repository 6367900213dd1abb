/*
 * Records the state of one posted delivery: its id, type, status, result and when it last changed.
 * Listeners are kept in DeliveryManager's shared listener manager keyed by delivery id, not in
 * this object, so they are not serialized with it and every Delivery with the same id shares them.
 * setStatus updates the fields and then calls each listener on the caller's thread.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.IDeliveryListener;

import java.io.IOException;
import java.io.Serializable;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class Delivery implements IDelivery, Serializable {
  private static final long serialVersionUID = 1L;

  private static final ILogHandler log = IDebug.debug.getLogHandler(Delivery.class.getName());

  private String type;
  private String deliveryId;
  private int status;
  private Serializable result;
  /**
   * Last change time; set at creation and refreshed by every setStatus call.
   */
  private Date touched = new Date();

  protected Delivery(String deliveryId, String type) throws IOException {
    this.deliveryId = deliveryId;
    this.type = type;
  }

  public void abort() {
    throw new RuntimeException("Not implemented"); // TODO: Implement
  }

  public String getDeliveryId() {
    return deliveryId;
  }

  public int getStatus() {
    return status;
  }

  public String getType() {
    return type;
  }

  public Date getTouched() {
    return touched;
  }

  /**
   * Set the status. Blocks while listeners are notified of the change
   * @param status int
   * @param result Serializable
   */
  public void setStatus(int status, Serializable result) {
    // Fields are updated before listeners run, so each listener sees the new status and result
    // through this object.
    this.status = status;
    this.result = result;
    touched = new Date();
    // The listener set is shared, so it is copied under its lock and the listeners are then called
    // without it; a listener may add or remove listeners during the callback without disturbing
    // the iteration.
    Set s = DeliveryManager.listenerManager.getListeners(getDeliveryId());
    synchronized (s) {
      s = new HashSet(s); // iterate over a copy
    }
    Iterator iter = s.iterator();
    while (iter.hasNext()) {
      ((IDeliveryListener) iter.next()).deliveryChanged(this);
    }
  }

  public java.io.Serializable getResult() {
    return result;
  }

  public String toString() {
    return("Delivery[deliveryId="+deliveryId+
            ",type="+type+
            ",status="+status+
            ",result="+result+"]");
  }

  /**
   * Adds a listener for this delivery.
   * @param listener IDeliveryListener
   */
  public void addDeliveryListener(IDeliveryListener listener) {
    // A null listener is refused here, so every stored listener can be called without a null
    // check.
    if (listener == null) {
      throw new NullPointerException();
    }
    // Adding locks the same set that setStatus copies, so a listener added during a copy is either
    // in that copy or left for the next change.
    Set s = DeliveryManager.listenerManager.getListeners(getDeliveryId());
    synchronized (s) {
      s.add(listener);
    }
  }

  public void removeDeliveryListener(IDeliveryListener listener) {
    Set s = DeliveryManager.listenerManager.getListeners(getDeliveryId());
    synchronized (s) {
      s.remove(listener);
    }
    // After removing the one listener, the listener entry for this delivery id is also handed to
    // removeListeners.
    DeliveryManager.listenerManager.removeListeners(getDeliveryId());
  }
}
