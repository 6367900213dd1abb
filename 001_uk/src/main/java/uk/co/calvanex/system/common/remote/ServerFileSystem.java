package uk.co.calvanex.system.common.remote;

import java.io.PrintWriter;

import uk.co.calvanex.system.base.server.BasicRemoteSupportStub;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.IServerFileSystem;
import uk.co.calvanex.system.common.remote.http.ServerFileSystemFactory;
import uk.co.calvanex.system.common.remote.rmi.ServerFileSystemExFactory;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Implements IServerFileSystem by delegation; nothing is cached, so every call, getDebugLevel
 * included, makes a new call through server.
 */
public class ServerFileSystem extends BasicRemoteSupportStub implements IServerFileSystem {

  // object reference specified by configuration using `beanstore.ServerFileSystem.server' or `beanstore.server', defaulting to `localhost'.
  private String hostname = NetworkConfig.getString("beanstore.ServerFileSystem.server",
      NetworkConfig.getString("beanstore.server", "localhost"));

  // reference to the server-side object.
  private IServerFileSystemEx server = useHttp
      ? ServerFileSystemFactory.newServerFileSystem(hostname)
          : ServerFileSystemExFactory.newServerFileSystemEx(hostname);

  /**
   * super.start() runs before the message, so any set-up the base class performs comes before the
   * first call through server.
   */
  public void start() {
    super.start();

    // This call resolves to this class's debug(int, String) below, so the start-up message itself
    // makes a remote call with its own helper and unpack step.
    debug(DEBUG_NORMAL, "client-side networking for support object \"ServerFileSystem\" on server \"" + hostname + "\"");
  }

  public String[] dir(String[] aDir) throws VException {
    // A new helper is built per call, so configInfo and the send-transaction flag are read at call
    // time rather than when the stub was created.
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.DirReply reply = server.dir(helper, aDir);
    // unpack runs before getRetcode is read; the same order is kept in every method here,
    // including void ones that read nothing.
    reply.unpack(configInfo);

    // The array is returned exactly as the reply holds it, so null or empty results reach the
    // caller unchanged.
    return reply.getRetcode();
  }

  public String getFilePath(String filename) throws VException {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.GetFilePathReply reply = server.getFilePath(helper, filename);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  public void writeFile(String[] text) throws VException {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    // Only the lines of text are sent; a VException from the server call propagates before unpack
    // is reached.
    IServerFileSystemEx.WriteFileReply reply = server.writeFile(helper, text);
    reply.unpack(configInfo);
  }

  public String readFile(String filename) throws VException {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.ReadFileReply reply = server.readFile(helper, filename);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  public boolean deleteFile(String filename) throws VException {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.DeleteFileReply reply = server.deleteFile(helper, filename);
    reply.unpack(configInfo);

    // The boolean comes straight from the reply, so false here is whatever the server
    // implementation reported.
    return reply.getRetcode();
  }

  /**
   * Overrides the debug that start() uses; it sends the code and text to the server object and
   * declares no checked exception.
   */
  public void debug(int code, String text) {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.DebugReply reply = server.debug(helper, code, text);
    reply.unpack(configInfo);
  }

  /**
   * PosException from the server call passes straight through; this method neither catches nor
   * wraps it.
   */
  public ISupport getSupportObject(String name) throws PosException {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.GetSupportObjectReply reply = server.getSupportObject(helper, name);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  public ISupport[] getSupportObjectByClass(Class iface) {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.GetSupportObjectByClassReply reply = server.getSupportObjectByClass(helper, iface);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  /**
   * The ICurrencyInfo and amount are handed to the server call as given; the stub does no
   * validation or conversion.
   */
  public ICurrency newCurrencyByType(ICurrencyInfo info, ScaledNumber money) {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.NewCurrencyByTypeReply reply = server.newCurrencyByType(helper, info, money);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  public ICurrency newCurrency(String currencyType, ScaledNumber money) {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.NewCurrencyReply reply = server.newCurrency(helper, currencyType, money);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  public ICurrencyInfo getCurrencyInfo(String name) {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.GetCurrencyInfoReply reply = server.getCurrencyInfo(helper, name);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  public ICurrencyInfo[] getAllCurrencyInfo() {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.GetAllCurrencyInfoReply reply = server.getAllCurrencyInfo(helper);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  /**
   * includeHeld is forwarded unchanged; this stub applies no filtering of its own.
   */
  public ITransaction currentTransaction(boolean includeHeld) {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.CurrentTransactionReply reply = server.currentTransaction(helper, includeHeld);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  public ITransLine currentTransLine(boolean includeHeld) {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.CurrentTransLineReply reply = server.currentTransLine(helper, includeHeld);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  public ITransaction getTransaction() {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.GetTransactionReply reply = server.getTransaction(helper);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  public ITransLine getTransLine() {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.GetTransLineReply reply = server.getTransLine(helper);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  /**
   * The level is fetched through server on every call rather than kept in a field.
   */
  public int getDebugLevel() {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.GetDebugLevelReply reply = server.getDebugLevel(helper);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }

  /**
   * Returns the PrintWriter the reply holds; this stub neither wraps nor checks it.
   */
  public PrintWriter getDebugWriter() {
    RemoteSupportHelper helper = new RemoteSupportHelper(configInfo, getSendTransactionToServer());

    IServerFileSystemEx.GetDebugWriterReply reply = server.getDebugWriter(helper);
    reply.unpack(configInfo);

    return reply.getRetcode();
  }
}
