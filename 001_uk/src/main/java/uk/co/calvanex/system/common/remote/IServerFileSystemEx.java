/*
 * Declares the remote contract for a server-side file-system support object: each operation takes
 * a RemoteSupportHelper first and returns its own nested reply type, which carries the result in a
 * retcode field beside whatever the BasicRemoteSupportReply base holds. Besides the five file
 * operations, the contract repeats a common set of support calls (debug, support-object lookup,
 * currency, transaction and debug-level access) whose reply classes are declared again here, so
 * they are distinct types from the same-named classes in IServerPropertiesSupportEx. The client
 * stub ServerFileSystem calls these methods and calls unpack on each reply before reading
 * getRetcode.
 */
package uk.co.calvanex.system.common.remote;

import java.io.PrintWriter;

import uk.co.calvanex.system.base.server.BasicRemoteSupportImpl;
import uk.co.calvanex.system.base.server.BasicRemoteSupportReply;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Only the five methods dir through deleteFile declare VException, and only getSupportObject
 * declares PosException; every other method declares no checked exception, so an implementation
 * cannot throw checked failures from them.
 */
public interface IServerFileSystemEx {

  /**
   * Result of dir; the array given to the constructor is stored and returned by reference, so a
   * caller that changes its elements changes what any later getRetcode call sees.
   */
  public static class DirReply extends BasicRemoteSupportReply {
    private String[] retcode;

    /**
     * The helper goes to the base reply before the result is stored; the result may be null, since
     * nothing here checks it.
     */
    public DirReply(BasicRemoteSupportImpl helper, String[] retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public String[] getRetcode() {
      return retcode;
    }
  }

  public static class GetFilePathReply extends BasicRemoteSupportReply {
    private String retcode;

    public GetFilePathReply(BasicRemoteSupportImpl helper, String retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public String getRetcode() {
      return retcode;
    }
  }

  /**
   * Carries no result because writeFile returns nothing; the reply still comes back, and the
   * client unpacks it like any other.
   */
  public static class WriteFileReply extends BasicRemoteSupportReply {
    public WriteFileReply(BasicRemoteSupportImpl helper) {
      super(helper);
    }
  }

  public static class ReadFileReply extends BasicRemoteSupportReply {
    private String retcode;

    public ReadFileReply(BasicRemoteSupportImpl helper, String retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public String getRetcode() {
      return retcode;
    }
  }

  /**
   * The result is a primitive boolean, so unlike the object-valued replies getRetcode can never
   * return null.
   */
  public static class DeleteFileReply extends BasicRemoteSupportReply {
    private boolean retcode;

    public DeleteFileReply(BasicRemoteSupportImpl helper, boolean retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public boolean getRetcode() {
      return retcode;
    }
  }

  /**
   * Like WriteFileReply it has no result; debug also declares no checked exception.
   */
  public static class DebugReply extends BasicRemoteSupportReply {
    public DebugReply(BasicRemoteSupportImpl helper) {
      super(helper);
    }
  }

  public static class GetSupportObjectReply extends BasicRemoteSupportReply {
    private ISupport retcode;

    public GetSupportObjectReply(BasicRemoteSupportImpl helper, ISupport retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ISupport getRetcode() {
      return retcode;
    }
  }

  /**
   * Holds every support object the implementation returned for a class lookup; an empty or null
   * array passes through unchanged.
   */
  public static class GetSupportObjectByClassReply extends BasicRemoteSupportReply {
    private ISupport[] retcode;

    public GetSupportObjectByClassReply(BasicRemoteSupportImpl helper, ISupport[] retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ISupport[] getRetcode() {
      return retcode;
    }
  }

  /**
   * Same shape as NewCurrencyReply; the two stay separate types so each method's reply is named
   * after it.
   */
  public static class NewCurrencyByTypeReply extends BasicRemoteSupportReply {
    private ICurrency retcode;

    public NewCurrencyByTypeReply(BasicRemoteSupportImpl helper, ICurrency retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ICurrency getRetcode() {
      return retcode;
    }
  }

  public static class NewCurrencyReply extends BasicRemoteSupportReply {
    private ICurrency retcode;

    public NewCurrencyReply(BasicRemoteSupportImpl helper, ICurrency retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ICurrency getRetcode() {
      return retcode;
    }
  }

  public static class GetCurrencyInfoReply extends BasicRemoteSupportReply {
    private ICurrencyInfo retcode;

    public GetCurrencyInfoReply(BasicRemoteSupportImpl helper, ICurrencyInfo retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ICurrencyInfo getRetcode() {
      return retcode;
    }
  }

  public static class GetAllCurrencyInfoReply extends BasicRemoteSupportReply {
    private ICurrencyInfo[] retcode;

    public GetAllCurrencyInfoReply(BasicRemoteSupportImpl helper, ICurrencyInfo[] retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ICurrencyInfo[] getRetcode() {
      return retcode;
    }
  }

  public static class CurrentTransactionReply extends BasicRemoteSupportReply {
    private ITransaction retcode;

    public CurrentTransactionReply(BasicRemoteSupportImpl helper, ITransaction retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ITransaction getRetcode() {
      return retcode;
    }
  }

  public static class CurrentTransLineReply extends BasicRemoteSupportReply {
    private ITransLine retcode;

    public CurrentTransLineReply(BasicRemoteSupportImpl helper, ITransLine retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ITransLine getRetcode() {
      return retcode;
    }
  }

  public static class GetTransactionReply extends BasicRemoteSupportReply {
    private ITransaction retcode;

    public GetTransactionReply(BasicRemoteSupportImpl helper, ITransaction retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ITransaction getRetcode() {
      return retcode;
    }
  }

  public static class GetTransLineReply extends BasicRemoteSupportReply {
    private ITransLine retcode;

    public GetTransLineReply(BasicRemoteSupportImpl helper, ITransLine retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public ITransLine getRetcode() {
      return retcode;
    }
  }

  /**
   * An int result; zero is a real value here, not an absent one, since a primitive cannot be null.
   */
  public static class GetDebugLevelReply extends BasicRemoteSupportReply {
    private int retcode;

    public GetDebugLevelReply(BasicRemoteSupportImpl helper, int retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public int getRetcode() {
      return retcode;
    }
  }

  public static class GetDebugWriterReply extends BasicRemoteSupportReply {
    private PrintWriter retcode;

    public GetDebugWriterReply(BasicRemoteSupportImpl helper, PrintWriter retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public PrintWriter getRetcode() {
      return retcode;
    }
  }

  /**
   * Takes a String array rather than a single path; the reply's array is what the stub's dir
   * returns to its caller.
   */
  public DirReply dir(RemoteSupportHelper helper, String[] aDir) throws VException;

  public GetFilePathReply getFilePath(RemoteSupportHelper helper, String filename)
      throws VException;

  /**
   * Only the text lines are sent; this call has no filename parameter.
   */
  public WriteFileReply writeFile(RemoteSupportHelper helper, String[] text) throws VException;

  public ReadFileReply readFile(RemoteSupportHelper helper, String filename) throws VException;

  public DeleteFileReply deleteFile(RemoteSupportHelper helper, String filename) throws VException;

  /**
   * Declares no exception, so ServerFileSystem can forward its own debug through it without a
   * throws clause.
   */
  public DebugReply debug(RemoteSupportHelper helper, int code, String text);

  public GetSupportObjectReply getSupportObject(RemoteSupportHelper helper, String name)
      throws PosException;

  /**
   * Uses the raw Class type, so any class object is accepted at compile time.
   */
  public GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper helper,
      Class iface);

  public NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper helper, ICurrencyInfo info,
      ScaledNumber money);

  public NewCurrencyReply newCurrency(RemoteSupportHelper helper, String currencyType,
      ScaledNumber money);

  public GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper helper, String name);

  public GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper helper);

  /**
   * includeHeld is passed through unchanged; its meaning is decided by the implementation.
   */
  public CurrentTransactionReply currentTransaction(RemoteSupportHelper helper,
      boolean includeHeld);

  public CurrentTransLineReply currentTransLine(RemoteSupportHelper helper, boolean includeHeld);

  /**
   * Unlike currentTransaction, takes no includeHeld flag.
   */
  public GetTransactionReply getTransaction(RemoteSupportHelper helper);

  public GetTransLineReply getTransLine(RemoteSupportHelper helper);

  public GetDebugLevelReply getDebugLevel(RemoteSupportHelper helper);

  public GetDebugWriterReply getDebugWriter(RemoteSupportHelper helper);
}
