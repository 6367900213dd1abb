/*
 * Declares the remote contract for a server-side properties support object: date and time queries,
 * the server's Properties, and the same common support calls that IServerFileSystemEx declares.
 * Each method takes a RemoteSupportHelper first and returns its own nested reply class, which
 * stores one result in a retcode field set by the constructor and read back through getRetcode.
 * These reply classes repeat the shape of those in IServerFileSystemEx but are separate types, so
 * code cannot pass one interface's reply where the other's is expected, and a change to one set
 * does not reach the other.
 */
package uk.co.calvanex.system.common.remote;

import java.io.PrintWriter;
import java.util.Date;
import java.util.Properties;

import uk.co.calvanex.system.base.server.BasicRemoteSupportImpl;
import uk.co.calvanex.system.base.server.BasicRemoteSupportReply;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Unlike IServerFileSystemEx, the four time and property methods declare no checked exception;
 * only getSupportObject declares PosException here.
 */
public interface IServerPropertiesSupportEx {

  /**
   * Holds a java.util.Date, which is mutable and returned by reference, so a caller that changes
   * it changes what later getRetcode calls return.
   */
  public static class GetDateReply extends BasicRemoteSupportReply {
    private Date retcode;

    public GetDateReply(BasicRemoteSupportImpl helper, Date retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public Date getRetcode() {
      return retcode;
    }
  }

  /**
   * The Properties object is stored and returned as given, so edits made through getRetcode change
   * the very object this reply holds.
   */
  public static class GetServerPropertiesReply extends BasicRemoteSupportReply {
    private Properties retcode;

    public GetServerPropertiesReply(BasicRemoteSupportImpl helper, Properties retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public Properties getRetcode() {
      return retcode;
    }
  }

  /**
   * LocalDate here is uk.co.calvanex.util.LocalDate, not java.time.LocalDate. Changing the import
   * would change this reply's type for every caller.
   */
  public static class GetLocalDateReply extends BasicRemoteSupportReply {
    private LocalDate retcode;

    public GetLocalDateReply(BasicRemoteSupportImpl helper, LocalDate retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public LocalDate getRetcode() {
      return retcode;
    }
  }

  /**
   * Uses the project's own LocalTimestamp type from uk.co.calvanex.util, as the neighbouring reply
   * does for dates.
   */
  public static class GetLocalTimestampReply extends BasicRemoteSupportReply {
    private LocalTimestamp retcode;

    public GetLocalTimestampReply(BasicRemoteSupportImpl helper, LocalTimestamp retcode) {
      super(helper);

      this.retcode = retcode;
    }

    public LocalTimestamp getRetcode() {
      return retcode;
    }
  }

  /**
   * Carries no result; debug gives back nothing beyond the reply itself.
   */
  public static class DebugReply extends BasicRemoteSupportReply {
    public DebugReply(BasicRemoteSupportImpl helper) {
      super(helper);
    }
  }

  /**
   * Holds the one support object found by name; if getSupportObject fails with PosException, no
   * reply reaches the caller at all.
   */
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
   * Holds the array from a class-based lookup as given; an empty array, a null array or null
   * elements all pass through unchanged.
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
   * Holds the currency built from an ICurrencyInfo; NewCurrencyReply holds the one built from a
   * type name.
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

  /**
   * Holds a single currency description looked up by name; a null result is stored without a
   * check.
   */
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

  /**
   * Same field type as GetTransactionReply; the two differ only in which method returns them.
   */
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
   * The int result cannot be null, so a level of zero is a real answer rather than an absent one.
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

  /**
   * Holds the writer object returned by getDebugWriter without wrapping it.
   */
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
   * Returns java.util.Date, while getLocalDate and getLocalTimestamp return the project's own date
   * types.
   */
  public GetDateReply getDate(RemoteSupportHelper helper);

  /**
   * Gives back a Properties object; how it is filled is left to the implementation.
   */
  public GetServerPropertiesReply getServerProperties(RemoteSupportHelper helper);

  public GetLocalDateReply getLocalDate(RemoteSupportHelper helper);

  public GetLocalTimestampReply getLocalTimestamp(RemoteSupportHelper helper);

  /**
   * No checked exception is declared, so a caller needs no try block around it.
   */
  public DebugReply debug(RemoteSupportHelper helper, int code, String text);

  public GetSupportObjectReply getSupportObject(RemoteSupportHelper helper, String name)
      throws PosException;

  public GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper helper,
      Class iface);

  public NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper helper, ICurrencyInfo info,
      ScaledNumber money);

  public NewCurrencyReply newCurrency(RemoteSupportHelper helper, String currencyType,
      ScaledNumber money);

  public GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper helper, String name);

  public GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper helper);

  /**
   * includeHeld goes through untouched; what it selects is up to the implementation.
   */
  public CurrentTransactionReply currentTransaction(RemoteSupportHelper helper,
      boolean includeHeld);

  public CurrentTransLineReply currentTransLine(RemoteSupportHelper helper, boolean includeHeld);

  public GetTransactionReply getTransaction(RemoteSupportHelper helper);

  public GetTransLineReply getTransLine(RemoteSupportHelper helper);

  public GetDebugLevelReply getDebugLevel(RemoteSupportHelper helper);

  public GetDebugWriterReply getDebugWriter(RemoteSupportHelper helper);
}
