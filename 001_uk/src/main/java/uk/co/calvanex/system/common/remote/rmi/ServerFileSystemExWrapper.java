/*
 * Adapts a remote IServerFileSystemExEx to the local IServerFileSystemEx interface so that callers
 * never see RemoteException. Each method passes its arguments unchanged to the held server and
 * returns its reply. The file operations and getSupportObject hand a failed remote call to the
 * inherited cookException and throw what it returns, which keeps a checked-exception signature.
 * The debug, support-object-by-class, currency, transaction and debug-level calls declare no
 * checked exceptions, so they wrap the failure in an unchecked FatalError instead.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerFileSystemEx;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/**
 * ServerFileSystemExWrapper wraps the server file system and converts its
 * remote exceptions
 *
 **/
public class ServerFileSystemExWrapper extends BasicRmiClient implements IServerFileSystemEx {

  /**
   * The remote endpoint that every method delegates to. It is set once in the constructor and
   * never null-checked, so a null server fails on first use.
   */
  private IServerFileSystemExEx server;

  public ServerFileSystemExWrapper(IServerFileSystemExEx server) {
    this.server = server;
  }
  
  /**
   * A RemoteException's detail is the nested exception it carries, if any. It is preferred as the
   * FatalError cause so the underlying failure surfaces; when detail is null, the RemoteException
   * itself is the cause.
   */
  public DebugReply debug(RemoteSupportHelper helper, int func, String param) {
    try {
      return server.debug(helper, func, param);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  /**
   * Checked path: whatever cookException returns is thrown here, and this signature lets it be
   * only a VException or an unchecked exception, so transport failures never leave as
   * RemoteException.
   */
  public DirReply dir(RemoteSupportHelper helper, String[] filter) throws VException {
    try {
      return server.dir(helper, filter);
    } catch (RemoteException e) {
      throw cookException(e);
    }
  }

  public GetFilePathReply getFilePath(RemoteSupportHelper helper, String pathName) throws VException {
    try {
      return server.getFilePath(helper, pathName);
    } catch (RemoteException e) {
      throw cookException(e);
    }
  }

  public WriteFileReply writeFile(RemoteSupportHelper helper, String[] filename) throws VException {
    try {
      return server.writeFile(helper, filename);
    } catch (RemoteException e) {
      throw cookException(e);
    }
  }

  public ReadFileReply readFile(RemoteSupportHelper helper, String filename) throws VException {
    try {
      return server.readFile(helper, filename);
    } catch (RemoteException e) {
      throw cookException(e);
    }
  }

  public DeleteFileReply deleteFile(RemoteSupportHelper helper, String filename) throws VException {
    try {
      return server.deleteFile(helper, filename);
    } catch (RemoteException e) {
      throw cookException(e);
    }
  }
  
  /**
   * This uses the same conversion as the file methods, but the signature declares PosException, so
   * the value cookException returns must fit that type instead.
   */
  public GetSupportObjectReply getSupportObject(RemoteSupportHelper helper, String key) throws PosException {
    try {
      return server.getSupportObject(helper, key);
    } catch (RemoteException e) {
      throw cookException(e);
    }
  }

  /**
   * Unlike getSupportObject, a failure here becomes an unchecked FatalError, with the same
   * detail-or-self cause rule as debug.
   */
  public GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper helper, Class supportObjectClass) {
    try {
      return server.getSupportObjectByClass(helper, supportObjectClass);
    } catch (RemoteException e) {
    throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  
  /**
   * The currency calls pass defaultValue, ccy and initVal through untouched, and no validation
   * happens in this wrapper.
   */
  @Override                             
  public NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper helper, ICurrencyInfo defaultValue, ScaledNumber initVal) {
    try {
      return server.newCurrencyByType(helper, defaultValue, initVal);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }
  
  
  @Override                             
  public NewCurrencyReply newCurrency(RemoteSupportHelper helper, String ccy, ScaledNumber initVal) {
    try {
      return server.newCurrency(helper, ccy, initVal);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  @Override
  public GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper helper, String symbol) {
    try {
      return server.getCurrencyInfo(helper, symbol);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  @Override
  public GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper helper) {
    try {
      return server.getAllCurrencyInfo(helper);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  
  /**
   * testWriter is forwarded as given, and these transaction accessors, like the currency ones,
   * turn a remote failure into FatalError.
   */
  @Override
  public CurrentTransactionReply currentTransaction(RemoteSupportHelper helper, boolean testWriter) {
    try {
      return server.currentTransaction(helper, testWriter);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  @Override
  public CurrentTransLineReply currentTransLine(RemoteSupportHelper helper, boolean testWriter) {
    try {
      return server.currentTransLine(helper, testWriter);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  @Override
  public GetTransactionReply getTransaction(RemoteSupportHelper helper) {
    try {
      return server.getTransaction(helper);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  @Override
  public GetTransLineReply getTransLine(RemoteSupportHelper helper) {
    try {
      return server.getTransLine(helper);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  /**
   * The debug level and writer are fetched from the server on each call, and nothing is cached in
   * this wrapper.
   */
  @Override
  public GetDebugLevelReply getDebugLevel(RemoteSupportHelper helper) {
    try {
      return server.getDebugLevel(helper);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

  @Override
  public GetDebugWriterReply getDebugWriter(RemoteSupportHelper helper) {
    try {
      return server.getDebugWriter(helper);
    } catch (RemoteException e) {
      throw new FatalError(e.detail!=null ? e.detail : e);
    }
  }

}
