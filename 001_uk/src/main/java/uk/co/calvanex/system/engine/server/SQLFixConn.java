/*
 * Wraps one JDBC connection for the server and caches prepared statements (SQLFix) by their SQL
 * text, so that a statement given back through returnStatement can be handed out again by
 * getPreparedStatement. Cached statements are held in the connection's LruSet, keyed by SQL, and
 * in a ring of Links headed by the newest sentinel. When an Access option is on, every Link also
 * joins one static ring shared by all connections, and the oldest entry there is closed once open
 * statements exceed the configured limit. If the driver supports batches, statements queued
 * through batchStatement are executed by commit or conditionalFlushBatch and discarded by
 * rollback. A connection closed while statements are still out closes itself when the last one
 * comes back; sequence values come from stored-procedure calls whose working execute variant is
 * found by trial.
 */
package uk.co.calvanex.system.engine.server;

import java.math.BigDecimal;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.server.IRemotePostSupport;
import uk.co.calvanex.system.iface.server.IRemoteReadSupport;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixConn;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.ModeStopwatch;
import uk.co.calvanex.util.LruSet;
import uk.co.calvanex.util.Removable;

/**
 *
 * This is a wrapper for connection
 *
 */

public class SQLFixConn implements ISQLFixConn {

   /**
    * Table name used by the one-argument getPreparedStatement, where the caller gives none.
    */
   private static final String UNKNOWN_TABLE="?";

   /**
    * Cached statements keyed by SQL text, each mapped to the Link that holds it; changed only
    * under the globalList lock.
    */
   LruSet reuse        = new LruSet();
   /**
    * Sentinel of this connection's ring of cached Links: newest.next is the most recently cached
    * entry and newest.prev the oldest, which disposeStatement drops first.
    */
   Link newest         = new Link();

   private Connection connection;

   /**
    * Set by closeConnection; from then on, returned statements are closed instead of cached.
    */
   private boolean closed;
   /**
    * Number of statements handed out by getPreparedStatement and not yet returned; closing the
    * JDBC connection waits until it reaches zero. A pending batch statement handed out again does
    * not add to it.
    */
   private int count;

   // Sequence support
   private CallableStatement cstmt = null;
   /**
    * Callable statement for the sequence increment procedure; cstmt above holds the one for the
    * next value.
    */
   private CallableStatement cstmt1 = null;
   /**
    * Execute variant learnt for both sequence calls: 0 not yet known, 1 execute(), 2
    * executeUpdate(). It is shared, so the first sequence call of either kind to succeed fixes the
    * variant for both.
    */
   private int cstmttype = 0;

   private boolean supportsBatchUpdates;

   /**
    * Pending batch statements keyed by SQL; the table map below records the tables they write, and
    * the two are always cleared together.
    */
   private Hashtable batchedStatements = new Hashtable();
   private Hashtable batchedTables = new Hashtable();

   /**
    * Monitor through which getConch and freeConch pass ownership; it is used only when the Oracle
    * option is on.
    */
   private Object theConch = new Object();

   /**
    * Connections opened and not yet closed or destroyed, counted across all instances and changed
    * under the SQLFixConn class lock.
    */
   private static int openConnectionCount;

   private ILogHandler log;
   private ModeStopwatch sw;

   private IRemotePostSupport remotePostSupport;
   private IRemoteReadSupport remoteReadSupport;

   private static IConfigManager.IntegerConfig accessLimit;
   private static IConfigManager.IntegerConfig transactionIsolation;
   private static IConfigManager.BooleanConfig fixForOracle;
   private static IConfigManager.BooleanConfig fixForSQLServer;
   private static IConfigManager.BooleanConfig fixDelayForAccess;
   private static IConfigManager.BooleanConfig fixForAccess1;
   private static IConfigManager.BooleanConfig fixForAccess2;
   private static IConfigManager.BooleanConfig debug;
   private static IConfigManager.BooleanConfig disableCachedStatements;

   static {
      // Dynamic settings are read through .value at each use rather than copied. The defaults are
      // a limit of 15 open statements under the Access options and isolation level 1, which is
      // Connection.TRANSACTION_READ_UNCOMMITTED.
      IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
      accessLimit = config.getDynamicInteger("beanstore.server.accessOdbcLimit", 15);
      transactionIsolation = config.getDynamicInteger("beanstore.server.transactionIsolation", 1);
      fixForOracle = config.getDynamicBoolean("beanstore.server.oracleJdbcBug");
      fixForSQLServer = config.getDynamicBoolean("beanstore.server.sqlServerOdbcBug");
      fixDelayForAccess = config.getDynamicBoolean("beanstore.server.accessOdbcDelay");
      fixForAccess1 = config.getDynamicBoolean("beanstore.server.accessOdbcBug");
      fixForAccess2 = config.getDynamicBoolean("beanstore.server.limitCachedStatements");
      debug = config.getDynamicBoolean("beanstore.server.jdbcDiagnostics");
      disableCachedStatements = config.getDynamicBoolean("beanstore.server.disableCachedStatements");
   }

   private boolean noJDBCConnection = false;
   private boolean jdk1xOdbcBridge;

   private String dtConv;

   private boolean remotePost;
   private boolean remoteRead;

   public SQLFixConn(Connection connection, boolean jdk1xOdbcBridge, String dtConv, boolean remotePost, boolean remoteRead) throws SQLException {
      this.remotePost = remotePost;
      this.remoteRead = remoteRead;
      this.dtConv = dtConv;
      log = IDebug.debug.getLogHandler("SQLFixConn");
      sw = ModeStopwatch.getInstance();
      // Debug proxying is refused in either remote mode, before any other setup is done.
      if ((remotePost || remoteRead) && debug.value) {
         throw new SQLException("No debug for remote read or remote write");
      }
      if (remoteRead) {
         remoteReadSupport = new RemoteReadSupport();
      }
      if (remotePost) {
         remotePostSupport = new RemotePostSupport();
      }
      // With both remote modes on there is no JDBC connection: the field stays null, nothing is
      // counted, and closeConnection, destroyConnection and returnStatement return at once.
      noJDBCConnection = remoteRead && remotePost ;
      if (noJDBCConnection) {
         return;
      }
      // With diagnostics on, later use goes through the debug proxy, while the setup calls below
      // use the parameter and so reach the driver's connection directly.
      this.connection = debug.value ? new ProxyJdbcDebugConnection(connection, false).proxy() : connection;
      this.jdk1xOdbcBridge = jdk1xOdbcBridge;
      synchronized (SQLFixConn.class) {
         openConnectionCount++;
      }

      // A failure to switch off auto-commit is ignored.
      try {
         connection.setAutoCommit(false);
      } catch (SQLException ignore) {
      }

      // Level 0 (TRANSACTION_NONE) leaves the driver's default isolation level in place.
      if (transactionIsolation.value != Connection.TRANSACTION_NONE) {
         connection.setTransactionIsolation(transactionIsolation.value);
         if (log.isLogTraceEnabled()) {
            log.logTrace("set database transaction isolation level to " + transactionIsolation.value);
         }
      }


      // check if batchUpdates are supported, looked up reflectively
      try {
         // Any failure here, such as a driver lacking the method, leaves batching off.
         Object meta = connection.getMetaData();
         supportsBatchUpdates = ((Boolean)meta.getClass().getMethod("supportsBatchUpdates").invoke(meta)).booleanValue();
      } catch (Throwable handled) {
      }

   }

   /**
    * Hands out a statement for sql, taking the first available of these: a pending batch statement
    * for the same SQL (count unchanged), a cached statement taken out of reuse and unlinked
    * without being closed, or a new SQLFix. If preparing a new one fails, the oldest cached
    * statement on this connection is closed and preparation is retried once. If nothing is cached
    * or the retry fails, count is restored and the error is thrown.
    */
   public ISQLFix getPreparedStatement(String sql, String tablename) throws SQLException {
      Link link = null;
      SQLFix statement = null;
      synchronized (this) {
         if (supportsBatchUpdates) {
            statement = (SQLFix)batchedStatements.get(sql);
            if (statement != null) {
               return statement;
            }
         }
         synchronized (globalList) {
            link = (Link)reuse.remove(sql);
            if (link != null) {
               link.remove();
               statement = link.statement;
            }
         }
         // Counted under this lock, so a concurrent closeConnection sees the statement as out and
         // defers closing.
         count++;
      }
      if (link == null) {
         try {
            // Prepared outside the monitors, so neither this connection nor globalList is held
            // during the driver call.
            statement = new SQLFix(this, tablename, sql, jdk1xOdbcBridge, supportsBatchUpdates, dtConv, remotePost, remoteRead);
         } catch (SQLException e) {
            try {
               if (disposeStatement()) {
                  statement = new SQLFix(this, tablename, sql, jdk1xOdbcBridge, supportsBatchUpdates, dtConv, remotePost, remoteRead);
               } else {
                  throw e;
               }
            } catch (SQLException ex) {
               synchronized(this) {
                  count--;
               }
               throw ex;
            }
         }
      }
      return statement;
   }
   public ISQLFix getPreparedStatement(String sql) throws SQLException {
      return getPreparedStatement(sql, UNKNOWN_TABLE);
   }
   /**
    * Registers statement as the pending batch for sql. A second, different statement for the same
    * SQL is an error, because only one is kept per SQL. The table name is recorded for
    * conditionalFlushBatch.
    */
   public synchronized void batchStatement(ISQLFix statement, String sql, String tablename) throws SQLException {
      if (!supportsBatchUpdates) {
         throw new SQLException("Batch updates no supported");
      }
      SQLFix prev = (SQLFix)batchedStatements.put(sql, statement);
      if (prev != null && prev != statement) {
         throw new SQLException("Internal error in batch update handling");
      }

      batchedTables.put(tablename, tablename);
   }
   /**
    * Once any pending batch touches tablename, every pending batch is executed, not only those for
    * that table.
    */
   public void conditionalFlushBatch(String tablename) throws SQLException {
      if (batchedTables.containsKey(tablename)) {
         flushBatch();
      }
   }

   public void commit() throws NetworkException, SQLException {
      sw.modeStart("SQLFixConn.commit");
      // Pending batches are sent to the database before the commit, so their rows are included in
      // it.
      if (supportsBatchUpdates) {
         flushBatch();
      }

      getConch();
      try {
         // In remote post mode the commit goes through remotePostSupport and the JDBC connection
         // is not touched.
         if (remotePost) {
            remotePostSupport.commit();
         } else {
            connection.commit();
         }
      } finally {
         freeConch();
      }

      // When the Access delay option is set, each commit is followed by a 200 ms pause.
      if (fixDelayForAccess.value) {
         try {
            Thread.sleep(200L);
         } catch (InterruptedException ignore) {
         }
      }

      sw.modeStop("SQLFixConn.commit");
   }

   public void rollback() throws SQLException {
      // In remote post mode nothing happens here: pending batches are kept and the connection is
      // left untouched.
      if (remotePost) {
         return;
      }

      if (supportsBatchUpdates) {
         // Pending batches are cleared, not executed; the finally block empties both maps even if
         // clearing one fails.
         try {
            Enumeration e = batchedStatements.elements();
            while (e.hasMoreElements()) {
               SQLFix statement = (SQLFix)e.nextElement();
               statement.clearBatch();
            }
         } finally {
            batchedStatements.clear();
            batchedTables.clear();
         }
      }

      getConch();
      try {
         connection.rollback();
      } finally {
         freeConch();
      }
   }

   /**
    * Closes at once only when no statement is out; otherwise it only marks the connection closed,
    * and returnStatement calls back here when count reaches zero. Cached statements are unlinked
    * and closed, the sequence callables are closed, and uncommitted work is rolled back before the
    * close.
    */
   public synchronized void closeConnection() throws SQLException {
      if (noJDBCConnection) {
         return;
      }
      closed = true;
      if (count == 0) {
         synchronized (globalList) {
            // link.remove(null) leaves link.next unchanged, so the walk can go on from a removed
            // link.
            for (Link link = newest.next; link != newest; link = link.next) {
               link.remove(null);
            }
         }

         log.logValues("Connection " + this.hashCode() + " closeConnection about to close cstmt = " + cstmt);
         if (cstmt != null) {
            log.logValues("Connection " + this.hashCode() + " closeConnection about to close cstmt.hashCode() = " + cstmt.hashCode());
            cstmt.close();
         }
         log.logValues("Connection " + this.hashCode() + " closeConnection after close cstmt = " + cstmt);
         if (cstmt1 != null) {
            cstmt1.close();
         }

         try {
            connection.rollback();
         } finally {
            // The close and the count decrement run even if the rollback throws.
            connection.close();

            delay();

            synchronized (SQLFixConn.class) {
               openConnectionCount--;
            }
         }
      }
   }

   /**
    * Tears down without waiting for statements to come back. Rollback errors are ignored, the
    * connection is closed, and the global statement count is reduced by every statement still out
    * plus every cached one, without closing those statements. If close throws, no count changes.
    */
   public synchronized void destroyConnection() {
      if (noJDBCConnection) {
         return;
      }
      try {
         connection.rollback();
      } catch (SQLException ignore) {
      }
      try {
         connection.close();

         delay();

         synchronized (SQLFixConn.class) {
            openConnectionCount--;
         }
         synchronized (SQLFix.class) {
            SQLFix.openStatementCount -= count;
            for (Link link = newest.next; link != newest; link = link.next) {
               SQLFix.openStatementCount--;
            }
         }
      } catch (SQLException ignore) {
      }
   }

   /**
    * Takes a statement back from a caller and lowers count by one. The statement is closed when
    * caching is disabled, the connection is closed or the SQL Server option is on; otherwise it
    * becomes the newest cached statement for sql.
    */
   synchronized void returnStatement(SQLFix statement, String sql) throws SQLException {
      if (noJDBCConnection) {
         return;
      }
      count--;

      if (disableCachedStatements.value || closed || fixForSQLServer.value) {
         statement.closeStatement();
      } else {
         // Caching a second statement for the same SQL replaces the first, which is then unlinked
         // and closed. A connection's list and reuse set change only under globalList, since a
         // Link built for another connection may drop this connection's oldest link.
         synchronized (globalList) {
            Link link = (Link)reuse.put(sql, new Link(this, statement, sql));
            if (link != null) {
               link.remove(null);
            }
         }
      }

      // Completes a close that closeConnection deferred, once the last statement is back.
      if (closed && count == 0) {
         closeConnection();
      }
   }

   /**
    * Closes the least recently cached statement on this connection to free a driver resource, and
    * returns false when nothing is cached. getPreparedStatement calls it when preparing a
    * statement fails.
    */
   synchronized boolean disposeStatement() {
      synchronized (globalList) {
         Link link = newest.prev;
         if (link == newest) {
            return false;
         }
         // The oldest Link is also taken out of reuse, so it cannot be handed out after it is
         // closed.
         link = (Link)reuse.remove(link.sql);
         link.remove(null);
         return true;
      }
   }

   /**
    * With the SQL Server option, statements use scroll-insensitive, read-only result sets;
    * otherwise the driver's defaults apply.
    */
   PreparedStatement prepareStatement(SQLFix statement, String sql) throws SQLException {
      return fixForSQLServer.value ? connection.prepareStatement(sql, ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY) : connection.prepareStatement(sql);
   }

   /**
    * Gives obj exclusive use of the conch, and only when the Oracle option is on. A thread that
    * already owns it returns at once, so nested calls do not block, but the first freeConch
    * releases it. Other callers wait in 5 s slices, rechecking after each wake-up or timeout,
    * until the conch is free or is already held by obj.
    */
   void getConch(Object obj) {
      sw.modeStart("SQLFixConn.getConch");
      if (!fixForOracle.value) {
         sw.modeStop("SQLFixConn.getConch");
         return;
      }
      Thread thisThread = Thread.currentThread();
      synchronized (theConch) {
         if (thisThread == ownerThread) {
            sw.modeStop("SQLFixConn.getConch");
            return;
         }
         while (owner != null && owner != obj) {
            try {
               theConch.wait(5000);
            } catch (InterruptedException ignore) {
            }
         }
         owner = obj;
         ownerThread = thisThread;
      }
      sw.modeStop("SQLFixConn.getConch");
   }

   /**
    * The current Thread object is used as the owner key, so the matching freeConch must run on the
    * same thread.
    */
   void getConch() {
      getConch(Thread.currentThread());
   }

   /**
    * Releases the conch only when obj is the owner, but sends a notify in either case, waking one
    * waiter to recheck.
    */
   void freeConch(Object obj) {
      if (!fixForOracle.value) {
         return;
      }
      synchronized (theConch) {
         if (owner == obj) {
            owner = null;
            ownerThread = null;
         }
         theConch.notify();
      }
   }

   void freeConch() {
      freeConch(Thread.currentThread());
   }

   /**
    * Executes each pending batch. The maps are emptied even if one batch fails, so the batches
    * after a failure are dropped rather than kept for a retry.
    */
   private void flushBatch() throws SQLException {
      try {
         Enumeration e = batchedStatements.elements();
         while (e.hasMoreElements()) {
            SQLFix statement = (SQLFix)e.nextElement();
            statement.executeBatch();
         }
      } finally {
         batchedStatements.clear();
         batchedTables.clear();
      }
   }

   private static void delay() {
   }

   public static int getOpenConnectionCount() {
      return openConnectionCount;
   }

   /**
    * Entry for one cached statement, held on two rings: next/prev link the entries of one
    * connection, and gnext/gprev link the entries of all connections through globalList. A Link
    * made by the no-argument constructor is a sentinel that points at itself in both rings.
    */
   public static class Link implements Removable {
      SQLFixConn connection;
      SQLFix statement;
      String sql;
      Link next, prev;
      Link gnext, gprev;

      public Link() {
         prev = next = this;
         gprev = gnext = this;
      }
      public Link(SQLFixConn connection, SQLFix statement, String sql) {
         this.connection = connection;
         this.statement = statement;
         this.sql = sql;
         // Inserted right after the sentinel, which makes this the newest entry of its connection.
         connection.newest.next.prev = this;
         next = connection.newest.next;
         prev = connection.newest;
         connection.newest.next = this;
         if (fixForAccess1.value || fixForAccess2.value) {
            // Lock order is this connection, then globalList; returnStatement already holds both
            // when it builds a Link, and getPreparedStatement nests them the same way. The other
            // connection's list and reuse set below are guarded by globalList.
            synchronized (globalList) {
               globalList.gnext.gprev = this;
               gnext = globalList.gnext;
               gprev = globalList;
               globalList.gnext = this;
               globalCount++;
               // At most one entry is evicted per new Link: the oldest in the global ring, when
               // open statements exceed the limit and that entry is not this one. For example,
               // with a limit of 15 and 16 statements open, the oldest cached statement is closed,
               // even if it belongs to another connection.
               if (SQLFix.getOpenStatementCount() > accessLimit.value && globalList.gprev != this) {
                  Link link = globalList.gprev;
                  link.connection.reuse.remove(link.sql, link);
                  link.remove(null);
               }
            }
         }
      }

      /**
       * Unlinks from the connection ring and, when an Access option is on, from the global ring,
       * without closing the statement; getPreparedStatement uses this when a cached statement is
       * handed out again. The Link's own pointers are left as they are.
       */
      void remove() {
         prev.next = next;
         next.prev = prev;
         if (fixForAccess1.value || fixForAccess2.value) {
            synchronized (globalList) {
               gprev.gnext = gnext;
               gnext.gprev = gprev;
               globalCount--;
            }
         }
      }

      /**
       * Removable hook that unlinks the entry and closes its statement, ignoring errors from the
       * close.
       */
      public void remove(Object key) {
         remove();
// One cannot assume the SQLFix statement has already been closed
         try {
            statement.closeStatement();
         } catch (SQLException ignore) {
         }
      }
   }
   /**
    * Sentinel of the ring shared by all connections, and also the lock guarding every connection's
    * ring and reuse set.
    */
   private static Link globalList = new Link();
   /**
    * Number of Links in the global ring, changed under globalList.
    */
   private static int globalCount = 0;

   private static Object delayLock = new Object();

   /**
    * Current conch owner and its thread, guarded by theConch; both are null while the conch is
    * free.
    */
   private Object owner;
   private Thread ownerThread;

   /**
    * Returns the field as it stands: the debug proxy when diagnostics were on, and null when both
    * remote modes are on.
    */
   public Connection getRawConnection() {
      return connection;
   }

   public IRemotePostSupport getRemotePostSupport() {
      return this.remotePostSupport;
   }

   public IRemoteReadSupport getRemoteReadSupport() {
      return this.remoteReadSupport;
   }
  /* =====================================================================
   *
   * Sequence support, tries the call with execute() first and then
   * with executeUpdate(), remembering the variant that works
   *
   * =====================================================================
   */

  public BigDecimal getSequenceInterval(final String name) throws SQLException {
    // Returns the increment of sequence name. While the variant is unknown, it tries execute() and
    // then executeUpdate(), closing the callable after each failure; the first success fixes
    // cstmttype, and if both fail, cstmttype is reset to 0 and the last error is thrown. For
    // example, if execute() throws, cstmt1 is closed, cstmttype becomes 2, executeUpdate()
    // succeeds, and later calls go straight to variant 2.
    SQLException ex = null;
    if (cstmttype == 0) {
      cstmttype = 1;
      while (cstmttype <= 2) {
        try {
          return getSequenceIntervalImpl(name, cstmttype);
        } catch (SQLException sqle) {
          ex = sqle;
          log.logValues("Connection " + this.hashCode() + " getSequenceInterval about to close cstmt1 = " + cstmt1);
          if (cstmt1 != null) {
            log.logValues("Connection " + this.hashCode() + " getSequenceInterval about to close cstmt1.hashCode() = " + cstmt1.hashCode());
            cstmt1.close();
          }
          log.logValues("Connection " + this.hashCode() + " getSequenceInterval after close cstmt1 = " + cstmt1);
          cstmt1 = null;
          cstmttype++;
        }
      }
      cstmttype = 0;
      throw ex;
    } else {
      // Once the variant is known, a failure is passed to the caller and no other variant is
      // tried.
      return getSequenceIntervalImpl(name, cstmttype);
    }
  }

  protected BigDecimal getSequenceIntervalImpl(final String name, final int type) throws SQLException {
    // The zero is replaced in both valid cases; the output is registered as NUMERIC with scale 0
    // and is null for an SQL NULL, as in JDBC.
    BigDecimal inc = new BigDecimal("0");
    switch (type) {
      case 1: if (cstmt1 == null) {
        // The callable is prepared once and then reused until a failure in getSequenceInterval
        // closes it.
        cstmt1 = connection.prepareCall("{call get_sequence_increment(?,?)}");
      }
      cstmt1.setString(1, name);
      cstmt1.registerOutParameter(2, Types.NUMERIC, 0);
      cstmt1.execute();
      inc = cstmt1.getBigDecimal(2);
      break;
      case 2: if (cstmt1 == null) {
        cstmt1 = connection.prepareCall("{call get_sequence_increment(?,?)}");
      }
      cstmt1.setString(1, name);
      cstmt1.registerOutParameter(2, Types.NUMERIC, 0);
      cstmt1.executeUpdate();
      inc = cstmt1.getBigDecimal(2);
      break;
      default: throw new SQLException();
    }
    return inc;
  }

  /**
   * Uses the same trial of execute() and then executeUpdate() as getSequenceInterval, but for the
   * next value of name, and shares cstmttype with it; once the variant is known, a failure is
   * passed to the caller.
   */
  public BigDecimal getNextSequence(final String name) throws SQLException {
    log.logValues("Connection " + this.hashCode() + " getNextSequence cstmttype = " + cstmttype);
    SQLException ex = null;
    if (cstmttype == 0) {
      cstmttype = 1;
      while (cstmttype <= 2) {
        log.logValues("Connection " + this.hashCode() + " getNextSequence loop cstmttype = " + cstmttype);
        try {
          BigDecimal seq = getNextSequenceImpl(name, cstmttype);
          log.logValues("Connection " + this.hashCode() + " getNextSequence loop seq = " + seq);
          return seq;
        } catch (SQLException sqle) {
          ex = sqle;
          log.logValues("Connection " + this.hashCode() + " getNextSequence about to close cstmt = " + cstmt);
          // cstmt is usually already null here, because getNextSequenceImpl drops it when
          // execution fails; this close covers failures that happen earlier, such as in preparing
          // or binding.
          if (cstmt != null) {
            log.logValues("Connection " + this.hashCode() + " getNextSequence about to close cstmt.hashCode() = " + cstmt.hashCode());
            cstmt.close();
          }
          log.logValues("Connection " + this.hashCode() + " getNextSequence after close cstmt = " + cstmt);
          cstmt = null;
          cstmttype++;
        }
      }
      cstmttype = 0;
      log.logValues("Connection " + this.hashCode() + " end of loop");
      throw ex;
    } else {
      BigDecimal seq = getNextSequenceImpl(name, cstmttype);
      log.logValues("Connection " + this.hashCode() + " getNextSequence seq = " + seq);
      return seq;
    }
  }

  /**
   * Fetches the next value of name using the given variant, preparing cstmt on first use; an
   * execution failure closes and drops cstmt before the error is rethrown.
   */
  public BigDecimal getNextSequenceImpl(final String name, final int type) throws SQLException {
    BigDecimal nextVal = new BigDecimal("0");
    switch (type) {
      case 1:
      log.logValues("Connection " + this.hashCode() + " getNextSequenceImpl cstmt = " + cstmt);
      if (cstmt == null) {
        cstmt = connection.prepareCall("{call get_sequence_nextval(?,?)}");
      }
      log.logValues("Connection " + this.hashCode() + " getNextSequenceImpl cstmt.hashCode() = " + cstmt.hashCode());
      cstmt.setString(1, name);
      cstmt.registerOutParameter(2, Types.NUMERIC, 0);
      try {
        cstmt.execute();
      } catch (SQLException sqle) {
        // drop the cached callable statement so that it is prepared again next time
        log.logWarn("Error reusing callable statement", sqle);
        try {
          cstmt.close();
        } catch (SQLException ignore) {
        }
        cstmt = null;
        throw sqle;
      }
      nextVal = cstmt.getBigDecimal(2);
      break;
      case 2:
      if (cstmt == null) {
        cstmt = connection.prepareCall("{call get_sequence_nextval(?,?)}");
      }
      cstmt.setString(1, name);
      cstmt.registerOutParameter(2, Types.NUMERIC, 0);
      try {
        cstmt.executeUpdate();
      } catch (SQLException sqle) {
        log.logWarn("Error reusing callable statement", sqle);
        try {
          cstmt.close();
        } catch (SQLException ignore) {
        }
        cstmt = null;
        throw sqle;
      }
      nextVal = cstmt.getBigDecimal(2);
      break;
      // Only variants 1 and 2 are valid.
      default: throw new SQLException();
    }
    return nextVal;
  }

  /* =====================================================================
   *
   * Sequence support end
   *
   * =====================================================================
   */

   
}
