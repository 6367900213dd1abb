/*
 * Holds one current transaction and its current line in the root data, runs registered modifiers
 * before and after each line end and each transaction end, and queues the resulting data for
 * posting to a server. Line and transaction ends fill postLater through queuePost. commitLater
 * logs that vector, optionally posts it at once, and pushes a posted flag plus the vector onto the
 * fifo for the Poster thread. immediatePost fills a separate postBuffer that is flattened and sent
 * on flush and before commit. Server calls are wrapped in TransManager.getConch and freeConch, and
 * outside an EJB environment initialize starts the Poster thread that terminate stops.
 */
package uk.co.calvanex.system.engine2;

import java.applet.AppletContext;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.engine.SystemData;
import uk.co.calvanex.system.engine.TransManager;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.QueuePostingException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.DeviceManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.PrintingManagerFactory;
import uk.co.calvanex.system.factory2.ServerFactoryManagerFactory;
import uk.co.calvanex.system.factory2.TransactionLogManagerFactory;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IModifier;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransLineSale;
import uk.co.calvanex.system.iface.ITransLineTender;
import uk.co.calvanex.system.iface.ITransLineTotal;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IPrintingManager;
import uk.co.calvanex.system.iface2.ITransactionLogManager;
import uk.co.calvanex.system.iface2.ITransactionManager;
import uk.co.calvanex.util.Fifo;
import uk.co.calvanex.util.Stopwatch;
import uk.co.calvanex.util.Suicide;

public class TransactionManager extends BasicManager implements ITransactionManager
{
  private static final int STATUS_START = 0;
  private static final int STATUS_SELLING = 1;
  private static final int STATUS_TOTALLED = 2;
  private static final int STATUS_TENDERING = 3;

  /**
   * Statuses are 0 to 3 and types are multiples of 4, so status + type is unique for every pair.
   * For example, STATUS_TOTALLED + TYPE_TENDER is 2 + 12 = 14, which lets one switch pick the
   * modifier callback.
   */
  private static final int TYPE_SALE = 0x4;
  private static final int TYPE_TOTAL = 0x8;
  private static final int TYPE_TENDER = 0xc;
  private static final int TYPE_OTHER = 0x0;

  /**
   * Static, so every instance's initialize reassigns it and all instances read the value set by
   * the last call.
   */
  private static IConfigManager.BooleanConfig wanOptimization;

  /**
   * Modifiers are called in the order they were added; initializeModifiers adds them sorted by
   * getOrder.
   */
  private Vector modifiers = new Vector();
  private int status = STATUS_START;
  private boolean firstLine = true;
  /**
   * Reentrancy guard. While modifier callbacks run, nested end-of-line or end-of-transaction calls
   * skip the callbacks, the commit and the status update, leaving those to the outer call.
   */
  private boolean inModifier;

  private TransManager.Helper currentHelper;
  /**
   * True once endOfTransaction has run. A new transaction may then replace this one, and
   * currentTransaction(false) returns null.
   */
  private boolean currentTransPosted;
  /**
   * True once endOfTransLine has run. A new line may then replace this one, and
   * currentTransLine(false) returns null.
   */
  private boolean currentLinePosted;
  /**
   * Last non-null transaction identifier, passed to the transaction log with each batch.
   */
  private Object lastTransactionIdentifier;

  private IConfigManager.BooleanConfig transactionPostSynchronous;
  private IConfigManager.BooleanConfig sendTransactionsToServer;
  private IConfigManager.BooleanConfig postAsWeGo;
  private IConfigManager.BooleanConfig backgroundPostsOnly;
  private boolean updatesVisible = true;

  private IServer server;
  /**
   * Set by immediatePost; commit does nothing unless it is set, and clears it even when the server
   * commit fails.
   */
  private boolean commitRequired = false;

  /**
   * Items from immediatePost waiting for flushPostBufferImpl to flatten and send them together.
   */
  Vector postBuffer = new Vector();
  /**
   * Objects or flattened records queued by queuePost; commitLater hands this vector on and
   * replaces it with a new one.
   */
  Vector postLater = new Vector();
  /**
   * Stays null in an EJB environment, so commitLater then queues nothing for background posting.
   */
  Fifo fifo;
  IDebugManager debugManager;
  IPrintingManager printingManager;
  ITransactionLogManager transactionLogManager;
  IRootData rootData;
  ILogHandler log;

  private Thread thread;

  @Override
  public void initialize()
  {
    debugManager = DebugManagerFactory.findDebugManager(this);
    printingManager = PrintingManagerFactory.findPrintingManager(this);
    rootData = DataManagerFactory.findDataManager(this).getRootData();
    log = IDebug.debug.getLogHandler(getClass().getName());
    server = ServerFactoryManagerFactory.findServerFactoryManager(this).getServer();

    IConfigManager configManager = ConfigManagerFactory.findConfigManager(this);
    wanOptimization = configManager.getDynamicBoolean("beanstore.client.wanOptimization");
    backgroundPostsOnly = configManager.getDynamicBoolean("beanstore.client.transactionPostingAsynchronous.backgroundPostsOnly");
    sendTransactionsToServer = configManager
        .getDynamicBoolean("beanstore.client.sendTransactionsToServer");
    postAsWeGo = configManager.getDynamicBoolean("beanstore.client.postAsWeGo");

    boolean ejb = EJBEnvironment.isEJBEnvironment();
    transactionPostSynchronous = configManager
        .getDynamicBoolean("beanstore.client.transactionPostSynchronous");
    // Forced on in EJB because no fifo or Poster exists there; with async posting, commitLater
    // would neither post nor queue the data.
    if (ejb)
      transactionPostSynchronous.value = true;

    if (!ejb)
    {
      transactionLogManager = TransactionLogManagerFactory.findTransactionLogManager(this);
      fifo = new Fifo();
      thread = new InstanceThread(this, new Poster(), true);
      thread.start();
    }
  }

  /**
   * Collects every applet implementing IModifier, then orders them with a selection sort. Each
   * pass picks the remaining entry with the lowest getOrder, and strict < keeps equal orders in
   * their enumeration order. For example, orders 5, 1, 5 give indexes 1, 0, 2. The sorted
   * modifiers are appended after any already added.
   */
  public void initializeModifiers(AppletContext context)
  {
    Vector weights = new Vector();
    Vector mods = new Vector();
    for (Enumeration e = context.getApplets(); e.hasMoreElements();)
    {
      Object o = e.nextElement();
      if (o instanceof IModifier)
      {
        Integer num = new Integer(((IModifier) o).getOrder());
        debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "loading Modifier " + num);
        weights.addElement(num);
        mods.addElement(o);
      }
    }
    Vector modsSorted = new Vector();
    int c = weights.size();
    for (int i = 0; i < c; i++)
    {
      int winner = -1;
      for (int j = 0; j < c; j++)
      {
        if (weights.elementAt(j) != null && (winner < 0
            || ((Integer) weights.elementAt(j)).intValue() < ((Integer) weights.elementAt(winner)).intValue()))
          winner = j;
      }
      modsSorted.addElement(mods.elementAt(winner));
      // Nulling the weight marks this entry as taken, so later passes skip it.
      weights.setElementAt(null, winner);
    }
    for (int i = 0; i < modsSorted.size(); i++)
    {
      addModifier((IModifier) modsSorted.elementAt(i));
    }
  }

  /** Return a reference to the current transaction.
  * @return the current transaction.
  */
  public ITransaction currentTransaction(boolean includePosted)
  {
    return currentTransPosted && !includePosted ? null : rootData.getTransaction();
  }

  /** Create a new transaction of the given type.
  * @return the new transaction.
  * @throws   FatalError     if the creation fails.
  */
  public ITransaction newTransaction(String type) throws VException, ClassNotFoundException
  {
    try
    {
      debugManager.debug(IDebug.DEBUG_VERBOSE, "TransactionManager", "new Transaction type \"" + type + "\"");
      // The named class needs an accessible no-argument constructor. Instantiation and access
      // failures become FatalError, while ClassNotFoundException reaches the caller.
      ITransaction trans = (ITransaction) Class.forName(type).newInstance();
      addTransaction(trans);
      return trans;
    }
    catch (InstantiationException e)
    {
      throw new FatalError(e);
    }
    catch (IllegalAccessException e)
    {
      throw new FatalError(e);
    }
  }

  /** Add a transaction to the current transaction manager.
   * @param trans  the transaction to add.
   * @throws   VException   if a transaction is already in progress.
   */
  public void addTransaction(ITransaction trans) throws VException
  {
    debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "add Transaction type \"" + trans.getClass().getName() + "\"");
    // Only an unposted transaction blocks the add; after endOfTransaction a new transaction may
    // replace the old one.
    if (rootData.getTransaction() != null && !currentTransPosted)
      throw new VException("TransManagerTransInProgress");
    rootData.setTransaction(trans);
    currentTransPosted = false;
    status = STATUS_START;
    firstLine = true;
    rootData.setTransLine(null);
    currentLinePosted = false;
    // Each transaction gets a fresh Helper; endOfTransLine adds each ended line to it and
    // endOfTransaction marks it posted.
    currentHelper = new TransManager.Helper();
    trans.supplyHelper(currentHelper);
  }

  /**
   * With forceAdd true, the in-progress check is skipped and any unposted transaction is replaced;
   * the same per-transaction state is reset.
   */
  public void addTransaction(ITransaction trans, boolean forceAdd) throws VException
  {
    if (!forceAdd)
    {
      addTransaction(trans);
    }
    else
    {

      debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "add Transaction type \"" + trans.getClass().getName() + "\"");
      rootData.setTransaction(trans);
      currentTransPosted = false;
      status = STATUS_START;
      firstLine = true;
      rootData.setTransLine(null);
      currentLinePosted = false;
      currentHelper = new TransManager.Helper();
      trans.supplyHelper(currentHelper);
    }
  }

  /** Delete a transaction from the current transaction manager.
   */
  public void destroyTransaction() throws VException
  {
    debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "destroy Transaction");
    // Once posted, the transaction cannot be destroyed and stays in the root data until another is
    // added.
    if (currentTransPosted)
      throw new VException("TransManagerTransPosted");
    rootData.setTransaction(null);
    currentTransPosted = false;
  }

  /** Return a reference to the current transaction line.
  * @return the current transaction line.
  */
  public ITransLine currentTransLine(boolean includePosted)
  {
    return currentLinePosted && !includePosted ? null : rootData.getTransLine();
  }

  /** Create a new transaction line of the given type.
  * @return the new transaction line.
  * @throws   FatalError     if the creation fails.
  */
  public ITransLine newTransLine(String type) throws VException, ClassNotFoundException
  {
    try
    {
      debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "new TransLine type \"" + type + "\"");
      ITransLine line = (ITransLine) Class.forName(type).newInstance();
      addTransLine(line);
      return line;
    }
    catch (InstantiationException e)
    {
      throw new FatalError(e);
    }
    catch (IllegalAccessException e)
    {
      throw new FatalError(e);
    }
  }

  /** Add a transaction line to the current transaction manager.
  * @param line   the transaction line to add.
  * @throws   VException   if a transaction line is already in progress.
  */
  public void addTransLine(ITransLine line) throws VException
  {
    debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "add TransLine type \"" + line.getClass().getName() + "\"");
    // Same rule as transactions: only an unposted line blocks the add.
    if (rootData.getTransLine() != null && !currentLinePosted)
      throw new VException("TransManagerLineInProgress");
    rootData.setTransLine(line);
    currentLinePosted = false;
  }

  /** Delete a transaction line from the current transaction manager.
   */
  public void destroyTransLine() throws VException
  {
    debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "destroy TransLine");
    if (currentLinePosted)
      throw new VException("TransManagerLinePosted");
    rootData.setTransLine(null);
    currentLinePosted = false;
  }

  /** Post the transaction line.
  * @throws   VException   if a transaction or transaction line is not in
  *            progress, or if the line is already non-pending.
  */
  public void endOfTransLine() throws VException
  {
    endOfTransLineModifiers(true);
  }

  /**
   * Ends the current line. With modifierPermission false, or when called from inside a modifier,
   * the before and after callbacks are skipped. The line is always added to the helper, marked
   * posted and printed.
   */
  public void endOfTransLineModifiers(boolean modifierPermission) throws VException
  {
    ITransaction currentTrans = rootData.getTransaction();
    ITransLine currentLine = rootData.getTransLine();
    int type = 0;

    // The first matching interface decides the type, checked in the order sale, total, tender; a
    // line matching none is TYPE_OTHER.
    if (currentLine instanceof ITransLineSale)
      type = TYPE_SALE;
    else if (currentLine instanceof ITransLineTotal)
      type = TYPE_TOTAL;
    else if (currentLine instanceof ITransLineTender)
      type = TYPE_TENDER;
    else
      type = TYPE_OTHER;

    if (inModifier)
      debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "endOfLine (from modifier)");
    else
      debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "endOfLine (state " + status + " type " + type + ")");
    if (currentTrans == null)
      throw new VException("TransManagerEOLNoTransaction");
    if (currentLine == null)
      throw new VException("TransManagerEOLNoLine");
    if (currentLinePosted)
      throw new VException("TransManagerEOLTwice");
    if (modifierPermission && !inModifier)
    {
      try
      {
        inModifier = true;
        Enumeration mods = modifiers.elements();
        while (mods.hasMoreElements())
        {
          IModifier mod = (IModifier) mods.nextElement();
          if (log.isLogPerfEnabled())
            Stopwatch.start("MOD:" + mod.getClass().getName() + ".beforeXXXLine()");
          // Sale and tender have distinct first-line callbacks. A sale is first only in
          // STATUS_START (0 + 4 = 4), and a tender is first in any status but STATUS_TENDERING (3
          // + 12 = 15 is the only non-first case).
          switch (status + type)
          {
            case STATUS_START + TYPE_OTHER:
            case STATUS_SELLING + TYPE_OTHER:
            case STATUS_TOTALLED + TYPE_OTHER:
            case STATUS_TENDERING + TYPE_OTHER:
              mod.beforeOtherLine(currentTrans, currentLine);
              break;
            case STATUS_START + TYPE_SALE:
              mod.beforeFirstSaleLine(currentTrans, (ITransLineSale) currentLine);
              break;
            case STATUS_SELLING + TYPE_SALE:
            case STATUS_TOTALLED + TYPE_SALE:
            case STATUS_TENDERING + TYPE_SALE:
              mod.beforeSaleLine(currentTrans, (ITransLineSale) currentLine);
              break;
            case STATUS_START + TYPE_TOTAL:
            case STATUS_SELLING + TYPE_TOTAL:
            case STATUS_TOTALLED + TYPE_TOTAL:
            case STATUS_TENDERING + TYPE_TOTAL:
              mod.beforeTotalLine(currentTrans, (ITransLineTotal) currentLine);
              break;
            case STATUS_START + TYPE_TENDER:
            case STATUS_SELLING + TYPE_TENDER:
            case STATUS_TOTALLED + TYPE_TENDER:
              mod.beforeFirstTenderLine(currentTrans, (ITransLineTender) currentLine);
              break;
            case STATUS_TENDERING + TYPE_TENDER:
              mod.beforeTenderLine(currentTrans, (ITransLineTender) currentLine);
              break;
          }
          if (log.isLogPerfEnabled())
            Stopwatch.stop("MOD:" + mod.getClass().getName() + ".beforeXXXLine()");
        }
      }
      catch (PosException e)
      {
        DeviceManagerFactory.findDeviceManager(this).queueError(e, false);
      }
      finally
      {
        inModifier = false;
      }
    }
    // The line is marked posted before the after-callbacks, so a modifier may start a new line
    // with addTransLine without hitting the in-progress check.
    currentHelper.addLine(currentLine);
    currentLinePosted = true;
    // With postAsWeGo, the header (flagged as an update) and the line flattened with that header
    // are queued on every line end.
    if (postAsWeGo.value)
    {
      currentTrans.setUpdate(true);
      queuePost(currentTrans, false);
      queuePost(currentLine, currentTrans);
    }
    // The transaction header is printed once, before its first line.
    if (firstLine)
      printingManager.printData(null, currentTrans, true, true);
    printingManager.printData(null, currentLine, false, true);
    firstLine = false;
    if (modifierPermission && !inModifier)
    {
      try
      {
        inModifier = true;
        ITransLine saveCurrentLine = currentLine;
        Enumeration mods = modifiers.elements();
        while (mods.hasMoreElements())
        {
          IModifier mod = (IModifier) mods.nextElement();
          if (log.isLogPerfEnabled())
            Stopwatch.start("MOD:" + mod.getClass().getName() + ".afterXXXLine()");
          // The after-callbacks use the same status as the before-callbacks; status only advances
          // after both phases.
          switch (status + type)
          {
            case STATUS_START + TYPE_OTHER:
            case STATUS_SELLING + TYPE_OTHER:
            case STATUS_TOTALLED + TYPE_OTHER:
            case STATUS_TENDERING + TYPE_OTHER:
              mod.afterOtherLine(currentTrans, saveCurrentLine);
              break;
            case STATUS_START + TYPE_SALE:
              mod.afterFirstSaleLine(currentTrans, (ITransLineSale) saveCurrentLine);
              break;
            case STATUS_SELLING + TYPE_SALE:
            case STATUS_TOTALLED + TYPE_SALE:
            case STATUS_TENDERING + TYPE_SALE:
              mod.afterSaleLine(currentTrans, (ITransLineSale) saveCurrentLine);
              break;
            case STATUS_START + TYPE_TOTAL:
            case STATUS_SELLING + TYPE_TOTAL:
            case STATUS_TOTALLED + TYPE_TOTAL:
            case STATUS_TENDERING + TYPE_TOTAL:
              mod.afterTotalLine(currentTrans, (ITransLineTotal) saveCurrentLine);
              break;
            case STATUS_START + TYPE_TENDER:
            case STATUS_SELLING + TYPE_TENDER:
            case STATUS_TOTALLED + TYPE_TENDER:
              mod.afterFirstTenderLine(currentTrans, (ITransLineTender) saveCurrentLine);
              break;
            case STATUS_TENDERING + TYPE_TENDER:
              mod.afterTenderLine(currentTrans, (ITransLineTender) saveCurrentLine);
              break;
          }
          if (log.isLogPerfEnabled())
            Stopwatch.stop("MOD:" + mod.getClass().getName() + ".afterXXXLine()");
        }
      }
      catch (PosException e)
      {
        DeviceManagerFactory.findDeviceManager(this).queueError(e, false);
      }
      finally
      {
        inModifier = false;
      }
    }
    // Only the outermost call commits and advances status; a call nested inside a modifier leaves
    // both to it.
    if (!inModifier)
    {
      if (postAsWeGo.value)
      {
        // The commit is asynchronous unless transactionPostSynchronous is set.
        commitLater(currentTrans.getTransactionNumber(), !transactionPostSynchronous.value);
      }
      // TYPE_OTHER leaves status unchanged. For example, an other line after a total keeps
      // STATUS_TOTALLED.
      switch (type)
      {
        case TYPE_SALE:
          status = STATUS_SELLING;
          break;
        case TYPE_TOTAL:
          status = STATUS_TOTALLED;
          break;
        case TYPE_TENDER:
          status = STATUS_TENDERING;
          break;
      }
    }
  }

  /**
   * Ends the current transaction, then reinstates state captured by saveTransaction, so an
   * interrupting transaction can finish and the earlier one resume. With a null context, the
   * manager is left at the start state.
   */
  public synchronized void endOfTransactionAndRestore(Object context)
      throws VException
  {
    endOfTransaction();
    if (context != null)
    {
      restoreTransaction(context);
    }
  }

  /** Post the transaction.
   * @throws   VException   if a transaction is not in progress, or if the
   *            transaction is already non-pending.
   */
  public void endOfTransaction() throws VException
  {
    endOfTransactionModifiers(true);
  }

  public void endOfTransactionModifiers(boolean modifierPermission) throws VException
  {
    ITransaction currentTrans = rootData.getTransaction();
    debugManager.debug(IDebug.DEBUG_VERBOSE, getDebugName(), "endOfTransaction");
    if (currentTrans == null)
      throw new VException("TransManagerEOTNoTransaction");
    // cleanupHashtable runs before the posted check, so it runs even when the call then fails as a
    // second end.
    currentTrans.cleanupHashtable();
    if (currentTransPosted)
      throw new VException("TransManagerEOTTwice");
    // Same modifier rules as endOfTransLineModifiers: callbacks run only with permission and not
    // from inside a modifier.
    if (modifierPermission && !inModifier)
    {
      ((SystemData) rootData.getSystemData()).setPromptImpl("Blank");
      try
      {
        inModifier = true;
        Enumeration mods = modifiers.elements();
        while (mods.hasMoreElements())
        {
          IModifier mod = (IModifier) mods.nextElement();
          if (log.isLogPerfEnabled())
            Stopwatch.start("MOD:" + mod.getClass().getName() + ".beforeTransaction()");
          mod.beforeTransaction(currentTrans);
          if (log.isLogPerfEnabled())
            Stopwatch.stop("MOD:" + mod.getClass().getName() + ".beforeTransaction()");
        }
      }
      catch (PosException e)
      {
        DeviceManagerFactory.findDeviceManager(this).queueError(e, false);
      }
      finally
      {
        inModifier = false;
      }
    }
    // The transaction is marked posted only after beforeTransaction callbacks, so those callbacks
    // still see it as in progress.
    currentTransPosted = true;
    currentHelper.setPosted(true);
    Object o = currentTrans.getIdentifier();
    if (o != null)
      lastTransactionIdentifier = o;
    // When postAsWeGo already queued the header and lines per line, the list argument passed to
    // flatten is false; otherwise it is true.
    queuePost(currentTrans, !postAsWeGo.value);
    // A transaction ended with no lines still gets its header printed before the final print.
    if (firstLine)
      printingManager.printData(null, currentTrans, true, true);
    if (modifierPermission && !inModifier)
    {
      ITransaction saveCurrentTrans = null;
      try
      {
        inModifier = true;
        saveCurrentTrans = currentTrans;
        // Line state is reset before afterTransaction, and currentTransPosted is already true, so
        // a modifier may add a new transaction and lines here.
        status = STATUS_START;
        firstLine = true;
        rootData.setTransLine(null);
        currentLinePosted = false;
        Enumeration mods = modifiers.elements();
        while (mods.hasMoreElements())
        {
          IModifier mod = (IModifier) mods.nextElement();
          if (log.isLogPerfEnabled())
            Stopwatch.start("MOD:" + mod.getClass().getName() + ".afterTransaction()");
          mod.afterTransaction(saveCurrentTrans);
          if (log.isLogPerfEnabled())
            Stopwatch.stop("MOD:" + mod.getClass().getName() + ".afterTransaction()");
        }
      }
      catch (PosException e)
      {
        DeviceManagerFactory.findDeviceManager(this).queueError(e, false);
      }
      finally
      {
        inModifier = false;
        currentTrans = saveCurrentTrans;
      }
    }
    // The queued data is committed once per transaction, by the outermost call only.
    if (!inModifier)
    {
      commitLater(currentTrans.getTransactionNumber(), !transactionPostSynchronous.value);
    }
    // The local currentTrans still refers to the ended transaction, even if afterTransaction
    // installed a new one.
    printingManager.printData(null, currentTrans, false, true);
    // Repeats the reset for the path where the modifier phase was skipped.
    status = STATUS_START;
    firstLine = true;
    rootData.setTransLine(null);
    currentLinePosted = false;
  }

  /**
   * Sends any buffered immediate posts, then commits on the server while holding the conch. A
   * NetworkException is rethrown only after the conch is released. If the flush throws,
   * commitRequired stays set.
   */
  public void commit() throws VException
  {
    if (!commitRequired)
      return;
    flushPostBufferImpl();
    try
    {
      NetworkException e = null;
      TransManager.getConch();
      try
      {
        server.commit();
      }
      catch (NetworkException e2)
      {
        e = e2;
      }
      finally
      {
        TransManager.freeConch();
      }
      if (e != null)
        throw e;
    }
    finally
    {
      commitRequired = false;
    }
  }

  /**
   * Discards both buffers without posting them and rolls back the server. A PosException from the
   * server is dropped, and the conch is always released.
   */
  public void rollback()
  {
    TransManager.getConch();
    synchronized (this)
    {
      postBuffer = new Vector();
      postLater = new Vector();
      try
      {
        server.rollback();
      }
      catch (PosException e)
      {
        // ignored
      }
      finally
      {
        TransManager.freeConch();
      }
    }
  }

  public void sendMail(IInput mailInput) throws VException
  {
    server.sendMail(mailInput);
  }

  /** Mark data as requiring posting later (with other re-orderable posts).
   */
  public void queuePost(IFlatten data)
  {
    queuePost(data, true);
  }

  /**
   * With sendTransactionsToServer, the object itself is queued for postDataEx; otherwise it is
   * flattened into records appended to postLater.
   */
  private void queuePost(IFlatten data, boolean list)
  {
    if (sendTransactionsToServer.value)
      postLater.addElement(data);
    else
      data.flatten(postLater, rootData, list);
  }

  /**
   * Lines are always flattened together with their header, whatever sendTransactionsToServer says.
   */
  private void queuePost(ITransLine data, ITransaction header)
  {
    data.flatten(postLater, header, rootData);
  }

  /** Post data to the server straight away, or buffer it until the next
   *  flush when WAN optimisation is on. */
  public void immediatePost(IFlatten data) throws VException
  {
    TransManager.getConch();
    synchronized (this)
    {
      postBuffer.addElement(data);
      if (!wanOptimization.value)
      {
        flushPostBufferImpl();
      }
      // commitRequired is set even when WAN optimisation leaves the data buffered, so a later
      // commit flushes it.
      commitRequired = true;
    }
  }

  /**
   * Does nothing while updatesVisible is false; commit still flushes regardless.
   */
  public void flushPostBuffer() throws VException
  {
    if (updatesVisible)
    {
      flushPostBufferImpl();
    }
  }

  private synchronized void flushPostBufferImpl() throws VException
  {
    if (postBuffer.size() > 0)
    {
      // The buffer is swapped out before flattening, so new immediate posts go to a fresh vector.
      Vector postBuffer2 = postBuffer;
      postBuffer = new Vector();
      Vector v = new Vector();
      for (int i = 0; i < postBuffer2.size(); i++)
      {
        ((IFlatten) postBuffer2.elementAt(i)).flatten(v, rootData);
      }
      server.postRecords(v);
      // successful() is called on each item only after postRecords returns without throwing.
      for (int i = 0; i < postBuffer2.size(); i++)
      {
        ((IFlatten) postBuffer2.elementAt(i)).successful();
      }
    }
  }

  /**
   * No duplicate check: a modifier added twice is called twice per event.
   */
  public void addModifier(IModifier modifer)
  {
    modifiers.addElement(modifer);
  }

  // Configuration

  /**
   * transactionPostSynchronous controls whether queued transaction data is
   * posted to the server straight away when committed, rather than being
   * left to the background poster thread.
   */
  public boolean getTransactionPostSynchronous()
  {
    return transactionPostSynchronous.value;
  }

  /**
   * @see getTransactionPostSynchronous.
   */
  public void setTransactionPostSynchronous(boolean value)
  {
    transactionPostSynchronous.value = value;
  }

  /**
   * If sendTransactionsToServer is true, the transaction objects themselves
   * are queued and sent to the server together with the root data.
   * <p>
   * If sendTransactionsToServer is false, they are flattened into records
   * before being posted.
   */
  public boolean getSendTransactionsToServer()
  {
    return sendTransactionsToServer.value;
  }

  /**
   * @see getSendTransactionsToServer.
   */
  public void setSendTransactionsToServer(boolean value)
  {
    sendTransactionsToServer.value = value;
  }

  /**
   * postAsWeGo queues and commits the transaction and each transaction line
   * as every line ends, rather than only when the transaction ends.
   */
  public boolean getPostAsWeGo()
  {
    return postAsWeGo.value;
  }

  /**
   * @see getPostAsWeGo.
   */
  public void setPostAsWeGo(boolean value)
  {
    postAsWeGo.value = value;
  }

  @Override
  public void terminate()
  {
    // thread is null in an EJB environment, where there is nothing to stop.
    if (thread != null)
      Suicide.stop(thread);
  }

  public boolean getUpdatesVisible()
  {
    return updatesVisible;
  }

  public void setUpdatesVisible(boolean value)
  {
    updatesVisible = value;
  }

  /**
   * Snapshot of the per-transaction state that saveTransaction returns as an opaque token.
   * Modifiers, the post buffers and commitRequired are not part of it.
   */
  private class TransactionSave
  {
    ITransaction transaction;
    boolean currentTransPosted;
    int status;
    boolean firstLine;
    ITransLine transLine;
    boolean currentLinePosted;
    TransManager.Helper currentHelper;

    @Override
    public String toString()
    {
      StringBuffer sb = new StringBuffer("TransactionSave");
      sb.append(" transaction=").append(transaction);
      return sb.toString();
    }
  }

  public Object saveTransaction()
  {
    TransactionSave save = new TransactionSave();
    save.transaction = rootData.getTransaction();
    save.currentTransPosted = currentTransPosted;
    save.status = status;
    save.firstLine = firstLine;
    save.transLine = rootData.getTransLine();
    save.currentLinePosted = currentLinePosted;
    save.currentHelper = currentHelper;
    return save;
  }

  public void restoreTransaction(Object context)
  {
    // context must be a token from saveTransaction; any other object makes this cast throw
    // ClassCastException.
    TransactionSave save = (TransactionSave) context;
    rootData.setTransaction(save.transaction);
    currentTransPosted = save.currentTransPosted;
    status = save.status;
    firstLine = save.firstLine;
    rootData.setTransLine(save.transLine);
    currentLinePosted = save.currentLinePosted;
    currentHelper = save.currentHelper;
  }

  /**
   * Sends a batch in the format queuePost built: objects with the root data via postDataEx, or
   * flattened records via postData. The conch is released even on failure.
   */
  void postData(Vector postLater) throws VException
  {
    TransManager.getConch();
    try
    {
      if (sendTransactionsToServer.value)
        server.postDataEx(postLater, rootData);
      else
        server.postData(postLater);
    }
    finally
    {
      TransManager.freeConch();
    }
  }

  /** Log the queued data, post it now unless asynchronous, and hand it to the
   *  background poster (which skips it if it was already posted). */
  private synchronized void commitLater(int transactionNumber, boolean async) throws VException
  {
    // An empty batch is neither logged, posted nor queued.
    if (postLater.size() == 0)
      return;
    try
    {
      // Logging runs first; even if it throws, the finally block still posts, queues and resets
      // the batch.
      if (transactionLogManager != null)
        transactionLogManager.logTransaction(postLater, lastTransactionIdentifier, transactionNumber,
            sendTransactionsToServer.value);
    }
    finally
    {
      try
      {
        NetworkException e = null;
        boolean posted = false;
        // A failed synchronous post is held until the batch is pushed with posted false, so the
        // Poster retries it; the NetworkException is then rethrown.
        if (!async)
        {
          try
          {
            postData(postLater);
            posted = true;
          }
          catch (NetworkException e2)
          {
            e = e2;
          }
        }
        if (fifo != null)
        {
          synchronized (fifo)
          {
            // Each batch is two entries, flag then vector, and Poster pops them in the same order;
            // notify wakes the waiting Poster.
            fifo.push(Boolean.valueOf(posted));
            fifo.push(postLater);
            fifo.notify();
          }
        }
        if (e != null)
          throw e;
      }
      finally
      {
        // A fresh vector always replaces the batch, so the pushed vector is no longer filled by
        // later queuePost calls.
        postLater = new Vector();
      }
    }
  }

  /**
   * Loops forever, waiting on the fifo and taking one flag-and-batch pair per pass.
   */
  public class Poster implements Runnable
  {
    public void run()
    {
      Vector postLater = null;
      Boolean skip = null;
      while (true)
      {
        try
        {
          synchronized (fifo)
          {
            while (fifo.empty())
            {
              fifo.wait();
            }
            skip = (Boolean) fifo.pop();
            postLater = (Vector) fifo.pop();
          }
          boolean complete = false;
          try
          {
            // The batch is posted only when it was not already posted and backgroundPostsOnly is
            // off. A batch skipped for backgroundPostsOnly is logged as incomplete.
            if (!skip && !backgroundPostsOnly.value)
            {
              postData(postLater);
              complete = true;
            }
            if (skip)
              complete = true;
          }
          finally
          {
            // logComplete is called once per batch with the outcome, even when postData throws.
            transactionLogManager.logComplete(complete);
          }
        }
        catch (NetworkException e)
        {
        }
        catch (QueuePostingException e)
        {
        }
        catch (PosException e)
        {
          // Other PosExceptions are queued as device errors; NetworkException and
          // QueuePostingException are caught earlier and dropped. In every case the popped batch
          // is not pushed back, and the loop continues.
          DeviceManagerFactory.findDeviceManager(TransactionManager.this).queueError(e, false);
        }
        catch (ThreadDeath td)
        {
          // ThreadDeath is rethrown so the loop ends when the thread is stopped.
          throw td;
        }
        catch (Throwable t)
        {
          // Any other throwable except FatalError is written to the debug log, and the loop keeps
          // running.
          if (!(t instanceof FatalError))
          {
            debugManager.debug(IDebug.DEBUG_EXCEPTION, getDebugName(), t.toString());
            t.printStackTrace(debugManager.getDebugWriter());
          }
        }
      }
    }
  }
}
