/*
 * Exposes an IServerPropertiesSupportEx implementation over RMI. Constructing the wrapper exports
 * it through UnicastRemoteObject. Each remote method first checks the dead flag, then forwards its
 * arguments unchanged to the wrapped helper and returns that helper's reply object. Once the RMI
 * runtime calls unreferenced(), the flag stays set and every later call throws
 * NoSuchObjectException. The helper is also notified if it implements IUnreferenced. Only
 * getSupportObject translates failures: it wraps anything other than PosException in
 * ServerException.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerPropertiesSupportEx;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.server.IUnreferenced;
import uk.co.calvanex.util.ScaledNumber;

public class ServerPropertiesSupportExWrapperEx extends UnicastRemoteObject implements IServerPropertiesSupportExEx, Unreferenced {
  /**
   * The delegate every method forwards to. Each method's first parameter is also named helper and
   * shadows this field, so forwarding must go through this.helper or it would recurse into the
   * RemoteSupportHelper argument.
   */
  private IServerPropertiesSupportEx helper;
  // Set once no remote clients hold a reference; later calls are rejected.
  private boolean dead;

  /**
   * The implicit UnicastRemoteObject constructor exports this object, so it is reachable remotely
   * as soon as construction finishes; the RemoteException comes from that export.
   */
  public ServerPropertiesSupportExWrapperEx(IServerPropertiesSupportEx helper) throws RemoteException {
    this.helper = helper;
  }

  /**
   * Invoked by the RMI runtime when no remote client holds a reference any longer. Nothing resets
   * dead afterwards, so the wrapper cannot be revived and a new one must be created.
   */
  public void unreferenced() {
    dead = true;
    if (helper instanceof IUnreferenced) {
      ((IUnreferenced)helper).unreferenced();
    }
  }

  public IServerPropertiesSupportEx.DebugReply debug(RemoteSupportHelper helper, int level, String debugString) throws RemoteException {
    // The check runs before delegation, so a released wrapper never touches the helper.
    // RemoteObject.toString includes the remote reference, which identifies the stale object in
    // the exception message.
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.debug(helper, level, debugString);
  }

  public IServerPropertiesSupportEx.GetDateReply getDate(RemoteSupportHelper helper) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getDate(helper);
  }

  public IServerPropertiesSupportEx.GetSupportObjectReply getSupportObject(RemoteSupportHelper helper, String name) throws PosException, RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    // The dead check sits outside the try, so its NoSuchObjectException reaches the caller as is
    // rather than being wrapped.
    try {
      return this.helper.getSupportObject(helper,name);
    }
    catch (PosException e) { throw e; }
    catch (Throwable e) { throw new ServerException(e); }
  }

  public IServerPropertiesSupportEx.GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper helper, Class rescls) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getSupportObjectByClass(helper,rescls);
  }

  public IServerPropertiesSupportEx.NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper helper, ICurrencyInfo type, ScaledNumber rate) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.newCurrencyByType(helper,type,rate);
  }

  public IServerPropertiesSupportEx.NewCurrencyReply newCurrency(RemoteSupportHelper helper, String currency, ScaledNumber rate) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.newCurrency(helper,currency,rate);
  }

  public IServerPropertiesSupportEx.GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper helper, String currency) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getCurrencyInfo(helper,currency);
  }

  public IServerPropertiesSupportEx.GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper helper) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getAllCurrencyInfo(helper);
  }

  /**
   * keySet is passed through untouched; its meaning is defined entirely by the helper's
   * currentTransaction.
   */
  public IServerPropertiesSupportEx.CurrentTransactionReply currentTransaction(RemoteSupportHelper helper, boolean keySet) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.currentTransaction(helper,keySet);
  }

  public IServerPropertiesSupportEx.CurrentTransLineReply currentTransLine(RemoteSupportHelper helper, boolean keySet) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.currentTransLine(helper,keySet);
  }

  public IServerPropertiesSupportEx.GetTransactionReply getTransaction(RemoteSupportHelper helper) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getTransaction(helper);
  }

  public IServerPropertiesSupportEx.GetTransLineReply getTransLine(RemoteSupportHelper helper) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getTransLine(helper);
  }

  public IServerPropertiesSupportEx.GetDebugLevelReply getDebugLevel(RemoteSupportHelper helper) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getDebugLevel(helper);
  }

  public IServerPropertiesSupportEx.GetDebugWriterReply getDebugWriter(RemoteSupportHelper helper) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getDebugWriter(helper);
  }

  public IServerPropertiesSupportEx.GetServerPropertiesReply getServerProperties(RemoteSupportHelper helper) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getServerProperties(helper);
  }

  public IServerPropertiesSupportEx.GetLocalDateReply getLocalDate(RemoteSupportHelper helper) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    return this.helper.getLocalDate(helper);
  }

  public IServerPropertiesSupportEx.GetLocalTimestampReply getLocalTimestamp(RemoteSupportHelper helper) throws RemoteException {
    if (dead) { throw new NoSuchObjectException(toString()); }
    // Like every other method, this forwards without adding behaviour, so any change to validation
    // or conversion belongs in the helper, not here.
    return this.helper.getLocalTimestamp(helper);
  }

}
