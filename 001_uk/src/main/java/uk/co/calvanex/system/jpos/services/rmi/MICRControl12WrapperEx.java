/*
 * Exposes a local JavaPOS MICR control to remote callers over RMI. Every device method first
 * checks a dead flag, which is set by the RMI runtime's unreferenced callback once no client holds
 * a reference. After that, these calls fail with NoSuchObjectException and never reach helper; the
 * listener methods skip this check. Remote listeners are wrapped in local JavaPOS listeners and
 * registered with helper, and three tables record which wrapper belongs to which remote listener
 * so that exact wrapper can later be removed. A wrapper whose delivery fails with RemoteException
 * unregisters itself.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.JposException;
import jpos.MICRControl12;
import jpos.events.DataListener;
import jpos.events.DirectIOListener;
import jpos.events.ErrorListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

public class MICRControl12WrapperEx extends UnicastRemoteObject
  implements IMICRControl12Ex, Unreferenced {
  
  /**
   * Maps each remote data listener to the local wrapper registered with helper. The wrapper must
   * be kept because helper can only remove the instance it was given. Hashtable synchronizes each
   * single get, put and remove.
   */
  private Hashtable listeners = new Hashtable();
  /**
   * Kept separate from the data table, as is the error table, so one remote object can hold a
   * registration of each kind at once.
   */
  private Hashtable directIOListeners = new Hashtable();
  private Hashtable errorListeners = new Hashtable();
  
  private MICRControl12 helper;
  /**
   * Set only by unreferenced and never cleared, so once it is true every guarded method fails from
   * then on.
   */
  private boolean dead;
  
  /**
   * UnicastRemoteObject's no-arg constructor exports this object on an anonymous port, so it can
   * take remote calls as soon as construction finishes.
   */
  public MICRControl12WrapperEx(MICRControl12 helper) throws RemoteException {
    super();
    this.helper = helper;
  }
  
  /**
   * Setting dead before notifying helper means any guarded call made afterwards fails with
   * NoSuchObjectException instead of reaching helper after helper has been told. The notice is
   * passed on only when helper implements IUnreferenced.
   */
  public void unreferenced() {
    dead = true;
    if (helper instanceof IUnreferenced)
      ((IUnreferenced)helper).unreferenced();
  }
  
  public void open(String logicalName) throws JposException, RemoteException {
    // This guard is repeated in every device method. After unreferenced, the call fails with RMI's
    // exception for an object that is gone, carrying this wrapper's toString, and helper is not
    // touched.
    if (dead) throw new NoSuchObjectException(toString());
    helper.open(logicalName);
  }
  
  public void close() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.close();
  }
  
  public String getCheckHealthText() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getCheckHealthText();
  }
  
  public boolean getClaimed() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getClaimed();
  }
  
  public String getDeviceControlDescription() throws RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getDeviceControlDescription();
  }
  
  public int getDeviceControlVersion() throws RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getDeviceControlVersion();
  }
  
  public boolean getDeviceEnabled() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getDeviceEnabled();
  }
  
  public void setDeviceEnabled(boolean enabled) throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.setDeviceEnabled(enabled);
  }
  
  public String getDeviceServiceDescription() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getDeviceServiceDescription();
  }
  
  public int getDeviceServiceVersion() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getDeviceServiceVersion();
  }
  
  public boolean getFreezeEvents() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getFreezeEvents();
  }
  
  public void setFreezeEvents(boolean freeze) throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.setFreezeEvents(freeze);
  }
  
  public String getPhysicalDeviceDescription() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getPhysicalDeviceDescription();
  }
  
  public String getPhysicalDeviceName() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getPhysicalDeviceName();
  }
  
  public int getState() throws RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getState();
  }
  
  public void claim(int timeout) throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.claim(timeout);
  }
  
  public void checkHealth(int level) throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.checkHealth(level);
  }
  
  /**
   * data arrives here as an RMI-marshalled copy, so data and obj are returned as helper left them
   * for the remote caller.
   */
  public Object[] directIO(int command, int[] data, Object obj) throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    // helper may write into data, and into obj when it is mutable such as an array, in place.
    // Those writes land in the copies this server received.
    helper.directIO(command, data, obj);
    // Index 0 carries data and index 1 carries obj, so the caller can copy the changed values back
    // into its own arguments.
    return new Object[]{data, obj};
  }
  
  public void release() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.release();
  }
  
  public int getCountryCode() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getCountryCode();
  }
  
  public void beginInsertion(int timeout) throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.beginInsertion(timeout);
  }
  
  public void beginRemoval(int timeout) throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.beginRemoval(timeout);
  }
  
  public void endInsertion() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.endInsertion();
  }
  
  public void endRemoval() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.endRemoval();
  }
  
  public boolean getCapValidationDevice() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getCapValidationDevice();
  }
  
  public boolean getAutoDisable() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getAutoDisable();
  }
  
  public void setAutoDisable(boolean autoDisable) throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.setAutoDisable(autoDisable);
  }
  
  public String getAccountNumber() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getAccountNumber();
  }
  
  public String getAmount() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getAmount();
  }
  
  public String getBankNumber() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getBankNumber();
  }
  
  public int getCheckType() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getCheckType();
  }
  
  public int getDataCount() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getDataCount();
  }
  
  public boolean getDataEventEnabled() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getDataEventEnabled();
  }
  
  public void setDataEventEnabled(boolean enabled) throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.setDataEventEnabled(enabled);
  }
  
  public String getEPC() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getEPC();
  }
  
  public String getRawData() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getRawData();
  }
  
  public String getSerialNumber() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getSerialNumber();
  }
  
  public String getTransitNumber() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    return helper.getTransitNumber();
  }
  
  public void clearInput() throws JposException, RemoteException {
    if (dead) throw new NoSuchObjectException(toString());
    helper.clearInput();
  }
  
  /**
   * A repeated add for the same remote listener replaces the old wrapper. put returns the previous
   * wrapper, which is removed from helper before the new one is added, so a repeated add leaves
   * helper with one wrapper for that listener rather than two.
   */
  public void addDataListener(IDataListenerEx listener) {
    DataListener wrapper = new DataListenerWrapperMore(listener);
    DataListener old = (DataListener)listeners.put(listener, wrapper);
    if (old != null) helper.removeDataListener(old);
    helper.addDataListener(wrapper);
  }
  
  public void removeDataListener(IDataListenerEx listener) {
    // The wrapper is dropped from the table and handed to helper in one expression. If the
    // listener was never added, remove yields null, and null is what helper receives.
    helper.removeDataListener((DataListener)listeners.remove(listener));
  }
  
  /**
   * Local DataListener that forwards events to a remote listener through DataListenerWrapper, and
   * drops its own registration when the remote side cannot be reached.
   */
  public class DataListenerWrapperMore extends DataListenerWrapper {
    private IDataListenerEx owner;
    public DataListenerWrapperMore(IDataListenerEx owner) {
      super(owner);
      this.owner = owner;
    }
    /**
     * Given a RemoteException, it first unregisters owner, clearing the table entry and detaching
     * the wrapper from helper so that remote listener gets no further events. It then returns the
     * base class's converted exception.
     */
    protected VException cookException(RemoteException e) {
      // Removing by owner through the outer method keeps the table and helper in step. If owner
      // was re-added in the meantime, the newer wrapper mapped to owner is the one removed, not
      // necessarily this instance.
      MICRControl12WrapperEx.this.removeDataListener(owner);
      return super.cookException(e);
    }
  }
  
  /**
   * Same replace-then-add steps as addDataListener, applied to the direct-IO table.
   */
  public void addDirectIOListener(IDirectIOListenerEx listener) {
    DirectIOListener wrapper = new DirectIOListenerWrapperMore(listener);
    DirectIOListener old = (DirectIOListener)directIOListeners.put(listener, wrapper);
    if (old != null) helper.removeDirectIOListener(old);
    helper.addDirectIOListener(wrapper);
  }
  
  public void removeDirectIOListener(IDirectIOListenerEx listener) {
    // As with data listeners, a listener that was never added passes null to helper.
    helper.removeDirectIOListener((DirectIOListener)directIOListeners.remove(listener));
  }
  
  /**
   * Direct-IO counterpart of DataListenerWrapperMore. On RemoteException it unregisters owner
   * through the outer table before converting the exception.
   */
  public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper {
    private IDirectIOListenerEx owner;
    public DirectIOListenerWrapperMore(IDirectIOListenerEx owner) {
      super(owner);
      this.owner = owner;
    }
    protected VException cookException(RemoteException e) {
      MICRControl12WrapperEx.this.removeDirectIOListener(owner);
      return super.cookException(e);
    }
  }
  
  /**
   * Same replace-then-add steps, applied to the error table.
   */
  public void addErrorListener(IErrorListenerEx listener) {
    ErrorListener wrapper = new ErrorListenerWrapperMore(listener);
    ErrorListener old = (ErrorListener)errorListeners.put(listener, wrapper);
    if (old != null) helper.removeErrorListener(old);
    helper.addErrorListener(wrapper);
  }
  
  public void removeErrorListener(IErrorListenerEx listener) {
    helper.removeErrorListener((ErrorListener)errorListeners.remove(listener));
  }

  public class ErrorListenerWrapperMore extends ErrorListenerWrapper {
    private IErrorListenerEx owner;
    public ErrorListenerWrapperMore(IErrorListenerEx owner) {
      super(owner);
      this.owner = owner;
    }
    /**
     * Same unregister-then-convert order as the data and direct-IO wrappers, so a failing remote
     * error listener is dropped before the converted exception is returned.
     */
    protected VException cookException(RemoteException e) {
      MICRControl12WrapperEx.this.removeErrorListener(owner);
      return super.cookException(e);
    }
  }
  
}
