package uk.co.calvanex.system.engine.server;

import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IUpdateListener;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.stats.engine.PerThreadStatistics;

/**
 * Delegating IServer which records per-thread lookup and update timings.
 */
public class ServerTiming implements IServer {
  /**
   * Statistics table for this instance. It is attached to the calling thread for the length of
   * each timed call.
   */
  private Hashtable hash=new Hashtable();
  private IServer helper;

  /**
   * Accepts some delegated object which actually fetches the data.
   *
   * @param helper Object to which calls will be delegated.
   */
  public ServerTiming(IServer helper) {
    this.helper=helper;
  }

  /**
   * Gets the database name forced on the delegate.
   *
   * @return The forced database name
   *
   */
  public String getForceDbname() {
    return helper.getForceDbname();
  }

  /**
   * Forces the delegate to use a particular database. Use with care.
   *
   * @param value The database name
   *
   */
  public void setForceDbname(String value) {
    helper.setForceDbname(value);
  }

  /**
   * Appends a message to an error log.
   *
   * @param string The message
   *
   * @throws VException If the message could not be logged for whatever reason.
   *
   */
  public void errlog(String string)
   throws VException {
    helper.errlog(string);
  }

  /**
   * Simple fetch, returning a single value.
   *
   * @return null if the key was not found.
   *
   * @param className
   * @param key
   *
   * @throws VException
   *
   */
  public Object fetchEqual(String className,Object[] key)
   throws VException {
    // Each timed call is bracketed as startTiming (attach, clock) and then updateLookupTimes or
    // updateUpdateTimes (accumulate), with the detach in a finally block. If the delegate throws,
    // no time is recorded.
    long start=startTiming();
    try {
      Object retcode=helper.fetchEqual(className,key);
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Simple fetch, returning a Vector.
   *
   * @return A Vector containing zero, one or more records.
   *
   * @param className
   * @param keyName
   * @param key
   *
   * @throws VException
   *
   */
  public Vector fetchBy(String className,String keyName,Object key)
   throws VException {
    long start=startTiming();
    try {
      Vector retcode=helper.fetchBy(className,keyName,key);
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Simple fetch, returning a complete table as a Vector.
   *
   * @return A Vector containing zero, one or more records.
   *
   * @param className
   *
   * @throws VException
   *
   */
  public Vector fetchAll(String className)
   throws VException {
    long start=startTiming();
    try {
      Vector retcode=helper.fetchAll(className);
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * If we're using a dynamic where clause generator, this gets fetch-all on a
   * QQuery.
   *
   * @param className
   * @param query
   *
   * @throws VException
   *
   */
  public Vector fetchQuery(String className,QQuery query)
   throws VException {
    long start=startTiming();
    try {
      Vector retcode=helper.fetchQuery(className,query);
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Opens a handle onto a Condition, where any required parameters should
   * already have been inserted.
   *
   * @param className
   * @param where
   *
   * @throws VException
   *
   */
  public IHandle fetchCondition(String className,String where)
   throws VException {
    long start=startTiming();
    // Only opening the handle is timed here. The wrapper times each later fetchNext, fetchBlock
    // and fetchClose as a lookup.
    try {
      IHandle retcode=new HandleWrapper(helper.fetchCondition(className,where));
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Opens a handle onto a Condition on the named column, with the request
   * supplying the value.
   *
   * @param className
   * @param request
   * @param colName
   *
   * @throws VException
   *
   */
  public IHandle fetchCondition(String className,Object request,String colName)
   throws VException {
    long start=startTiming();
    try {
      IHandle retcode=new HandleWrapper(helper.fetchCondition(className,request,colName));
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Opens a handle onto a Condition, where any required parameters should
   * already have been inserted.
   *
   * @param className
   * @param where
   *
   * @throws VException
   *
   */
  public IHandle fetchConditionEx(String className,String where)
   throws VException {
    long start=startTiming();
    try {
      IHandle retcode=new HandleWrapper(helper.fetchConditionEx(className,where));
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Opens a handle onto a Condition, where the SQL parameters should be
   * supplied by an array of String which map directly to the WHERE clause.
   *
   * @param className
   * @param where
   * @param params
   *
   * @throws VException
   *
   */
  public IHandle fetchCondition(String className,String where,
   String[] params) throws VException {
    // This overload is untimed, and its handle is returned unwrapped, so reads through it are not
    // timed either.
    return helper.fetchCondition(className, where, params);
  }

  /**
   * Opens a handle onto a table.
   *
   * @param className
   * @param reverse Whether to read in reverse order
   *
   * @throws VException
   *
   */
  public IHandle fetchOpen(String className,boolean reverse)
   throws VException {
    long start=startTiming();
    // Same pattern as fetchCondition: opening is timed now and reads are timed through the
    // wrapper.
    try {
      IHandle retcode=new HandleWrapper(helper.fetchOpen(className,
        reverse));
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Opens a handle onto a table, positioned by the given key.
   *
   * @param className
   * @param key
   * @param reverse Whether to read in reverse order
   *
   * @throws VException
   *
   */
  public IHandle fetchOpen(String className,Object key,
   boolean reverse)
   throws VException {
    long start=startTiming();
    try {
      IHandle retcode=new HandleWrapper(helper.fetchOpen(className,key,
        reverse));
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Opens a handle onto a table, positioned by a composite key.
   *
   * @param className
   * @param key
   * @param match
   * @param exceed
   * @param reverse Whether to read in reverse order
   *
   * @throws VException
   *
   */
  public IHandle fetchOpen(String className,Object[] key,int match,
   int exceed,boolean reverse)
   throws VException {
    long start=startTiming();
    try {
      IHandle retcode=new HandleWrapper(helper.fetchOpen(className,key,match,
        exceed,reverse));
      updateLookupTimes(start);
      return retcode;
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Deletes all records of a class.
   *
   * @param className
   *
   * @throws VException
   *
   */
  public void deleteAll(String className)
   throws VException {
    long start=startTiming();
    // Every write-side call, including commit and rollback, is accumulated under "update" rather
    // than "lookup".
    try {
      helper.deleteAll(className);
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Adds a new record to the database.
   *
   * @param record
   *
   * @throws VException
   *
   */
  public void postRecord(IFlattened record)
   throws VException {
    long start=startTiming();
    try {
      helper.postRecord(record);
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Adds a set of new records to the database.
   *
   * @param records
   *
   * @throws VException
   *
   */
  public void postRecords(Vector records)
   throws VException {
    long start=startTiming();
    try {
      helper.postRecords(records);
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Adds a new record to the database.
   *
   * @param record
   * @param root If a configuration record needs to be interpreted, this
   *             determines which instance is used.
   *
   * @throws VException
   *
   */
  public void postRecordEx(IFlatten record,IRootData root)
   throws VException {
    long start=startTiming();
    try {
      helper.postRecordEx(record,root);
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Adds a set of new records to the database.
   *
   * @param records
   * @param root If configuration records needs to be interpreted, this
   *             determines which instance is used.
   *
   * @throws VException
   *
   */
  public void postRecordsEx(Vector records,IRootData root)
   throws VException {
    long start=startTiming();
    try {
      helper.postRecordsEx(records,root);
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Adds a mixed group of create/delete/set records to the database.
   *
   * @param records
   *
   * @throws VException
   *
   */
  public void postData(Vector records)
   throws VException {
    long start=startTiming();
    try {
      helper.postData(records);
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Adds a mixed group of create/delete/set records to the database.
   *
   * @param records
   *
   * @throws VException
   *
   */
  public void postData(Vector records,boolean possibleDuplicate)
   throws VException {
    long start=startTiming();
    try {
      helper.postData(records,possibleDuplicate);
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Adds a mixed group of create/delete/set records to the database.
   *
   * @param records
   * @param root If configuration records needs to be interpreted, this
   *             determines which instance is used.
   *
   * @throws VException
   *
   */
  public void postDataEx(Vector records,IRootData root)
   throws VException {
    long start=startTiming();
    try {
      helper.postDataEx(records,root);
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Adds a mixed group of create/delete/set records to the database.
   *
   * @param records
   * @param root If configuration records needs to be interpreted, this
   *             determines which instance is used.
   *
   * @throws VException
   *
   */
  public void postDataEx(Vector records,IRootData root,
   boolean possibleDuplicate) throws VException {
    long start=startTiming();
    try {
      helper.postDataEx(records,root,possibleDuplicate);
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Deletes all records specified by given condition with optional parameters.
   *
   * @param className
   * @param where
   * @param params Set of parameters
   *
   * @throws VException
   *
   */
  public void deleteCondition(String className,String where,
   String[] params) throws VException {
    // Untimed, like sendMail, the listener calls, terminate and isStateless, which all pass
    // straight to the delegate.
    helper.deleteCondition(className, where, params);
  }

  /**
   * Commits any changes made since the last commit or connection was
   * established.
   *
   * @throws VException
   *
   */
  public void commit()
   throws VException {
    // Commit time counts as update time, so a slow commit shows up in the same total as the posts
    // it completes.
    long start=startTiming();
    try {
      helper.commit();
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Rolls back any changes made since the last commit or connection was
   * established.
   *
   * @throws VException
   *
   */
  public void rollback()
   throws VException {
    long start=startTiming();
    try {
      helper.rollback();
      updateUpdateTimes(start);
    } finally {
      PerThreadStatistics.detach();
    }
  }

  /**
   * Forwards a mail transaction to any applicable recipients.
   *
   * @param inp
   *
   * @throws VException
   *
   */
  public void sendMail(IInput inp)
   throws VException {
    helper.sendMail(inp);
  }

  /**
   * Indicates that a class of cache should be updated whenever any data is
   * updated.
   *
   * @param listener Receiver of update information
   *
   * @throws VException
   *
   */
  public void addUpdateListener(IUpdateListener listener)
   throws VException {
    helper.addUpdateListener(listener);
  }

  /**
   * Indicates that a class of cache should no longer be updated whenever any data is
   * updated.
   *
   * @param listener Receiver of update information
   *
   * @throws VException
   *
   */
  public void removeUpdateListener(IUpdateListener listener)
   throws VException {
    helper.removeUpdateListener(listener);
  }

  /**
   * Frees up all server-side resources
   *
   * @throws VException
   *
   */
  public void terminate()
   throws VException {
    helper.terminate();
  }

  /**
   * Reports whether the delegate is stateless.
   *
   * @throws VException
   *
   */
  public boolean isStateless()
   throws VException {
    return helper.isStateless();
  }

  /**
   * An instance method because it needs this object's table. It returns wall-clock milliseconds.
   */
  long startTiming() {
    PerThreadStatistics.attach(hash);
    return System.currentTimeMillis();
  }

  /**
   * Adds the elapsed milliseconds under "lookup". For example, start 1000 and now 1025 adds 25.
   * The caller then detaches the table from the thread.
   */
  static void updateLookupTimes(long start) {
    PerThreadStatistics.accumulate("lookup",
      System.currentTimeMillis()-start);
  }

  /**
   * Same as updateLookupTimes but accumulates under "update", e.g. start 2000 and now 2040 adds
   * 40.
   */
  static void updateUpdateTimes(long start) {
    PerThreadStatistics.accumulate("update",
      System.currentTimeMillis()-start);
  }

  /**
   * Times each call on a delegated IHandle.
   */
  public class HandleWrapper implements IHandle
   {
    /**
     * An inner class, so that handle calls use the enclosing ServerTiming's startTiming and count
     * into the same table.
     */
    IHandle helper;

    public HandleWrapper(IHandle helper) {
      this.helper=helper;
    }

    public Object fetchNext()
     throws VException {
      long start=startTiming();
      try {
        Object retcode=helper.fetchNext();
        updateLookupTimes(start);
        return retcode;
      } finally {
        PerThreadStatistics.detach();
      }
    }

    public Vector fetchBlock()
     throws VException {
      long start=startTiming();
      try {
        Vector retcode=helper.fetchBlock();
        updateLookupTimes(start);
        return retcode;
      } finally {
        PerThreadStatistics.detach();
      }
    }

    public void fetchClose()
     throws VException {
      long start=startTiming();
      // Closing a handle is counted as lookup time.
      try {
        helper.fetchClose();
        updateLookupTimes(start);
      } finally {
        PerThreadStatistics.detach();
      }
    }
  }
}
