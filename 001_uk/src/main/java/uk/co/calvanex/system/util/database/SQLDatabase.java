/*
 * Adapts a table served by a registered SQL server to the indexed-file database interfaces,
 * turning each call into a server call and each VException into an IOException or FatalError. open
 * looks up the server for the table, and when that server uses a database it attaches a connection
 * held in the static dbhash and shared by all instances opened on the same directory. The first
 * opener of a connection also records the cache version. Writes commit on that connection straight
 * after the server call. close gives up this instance's share, and the last one to close
 * terminates the connection, so open must come before any other call. Enumerators wrap server
 * handles and hand out FetchResult objects.
 */
package uk.co.calvanex.system.util.database;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.NoSuchElementException;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicSQLServer;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.engine.server.Server;
import uk.co.calvanex.system.error.DuplicateInsertException;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.MissingUpdateException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.VersionManagerFactory;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixResult;
import uk.co.calvanex.system.iface2.IVersionManager;
import uk.co.calvanex.system.query.QQuery;

public class SQLDatabase implements IDatabaseQuery, IDatabaseEx
{
  /**
   * Keyed by directory; each CachedDB counts the open instances sharing it and is removed in close
   * when that count drops to zero.
   */
  private static Hashtable dbhash    = new Hashtable();            // of CachedDB classes

  private        BasicSQLServer server;
  private        String         tableName;
  private        CachedDB       db;
  /**
   * True when the server names a database class; only then is db set.
   */
  private        boolean        usedb;

  public  void setHelper(IDatabaseHelper helper)                  {}
  public  void setRollbackMode()                                  {}

  public  void open(String basename)
      throws FileNotFoundException,
             IOException,
             ClassNotFoundException
  {
    // The directory is the text before the first separator, with the platform separator treated as
    // '/': "data/CUST" gives "data". basename must contain a separator.
    open(basename, basename.substring(0, basename.replace(File.separatorChar,'/').indexOf('/')));
  }

  public  void open(String basename,
                    String directory)
      throws FileNotFoundException,
             IOException,
             ClassNotFoundException
  {
    boolean cacheOk     = false;
    boolean queryVersion= false;

    try
    {
      // Strip off any directory qualifiers
      tableName = basename.substring(basename.lastIndexOf(File.separatorChar)+1);

      // Get the server for this table
      server = (BasicSQLServer) Server.getRegisteredServer(tableName);

      // Ensure the server is local
      server.forceLocal();

      //  If a database is in use then get the appropriate one
      usedb = server.getDatabaseClassName() != null;

      // Without a database class, db stays null and no version is read.
      if(usedb)
      {
        db = (CachedDB) dbhash.get(directory);

        // The first open for a directory creates the connection and later opens reuse it, so all
        // tables in one directory share one connection and its commits.
        if(db == null)
        {
          db = new CachedDB(directory);
          dbhash.put(directory, db);
        }

        server.setDatabaseServer(db.db);

        // If db usage is 0 then this is the first time we have opened the database
        // so get the versioning information from the version control table
        queryVersion = db.usage == 0;
        // usage is read before it is incremented, so only the instance that takes it from 0 to 1
        // queries VERSION_CONTROL.
        db.usage++;
      }

      // Get the version control information from the database
      if(queryVersion)
        queryCacheVersionTable();

      cacheOk = true;
    }
    catch(SQLException e)
    {
      // A failed version query undoes this open through close, which terminates the server and, as
      // usage returns to 0, the new connection. An SQLException from creating CachedDB arrives
      // with queryVersion still false, so nothing is undone.
      if(queryVersion)
        close();

      throw new IOException(e.toString());
    }

    if(! cacheOk)
      throw new FileNotFoundException();
  }

  public  void create(String basename, Object header)
      throws IOException,
             ClassNotFoundException
  {
    throw new IOException("Not implemented");
  }

  public  Object header()
  {
    return new Boolean(true);
  }

  public  boolean hasRolledBack()
  {
    return false;
  }

  public  Vector fetchBy(String className,
                         String keyName,
                         Object key)
      throws IOException
  {
    try
    {
      return server.fetchBy(className, keyName, key);
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  Object fetchEqual(IIndexableKey key)
      throws IOException
  {
    try
    {
      // key must be an ILookupKey, and its flatten() array is the key passed to the server.
      return server.fetchEqual(null, ((ILookupKey) key).flatten());
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  Enumeration fetchForward()
      throws IOException
  {
    try
    {
      // Enumerator reads the handle one record at a time and closes it at the end; fetchReverse
      // differs only in passing true.
      return new Enumerator(server.fetchOpen(null, false));
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  Enumeration fetchReverse()
      throws IOException
  {
    try
    {
      return new Enumerator(server.fetchOpen(null, true));
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  Enumeration fetchNext(IIndexableKey key)
      throws IOException
  {
    try
    {
      Object[] keys = ((ILookupKey) key).flatten();
      // The exact match, if any, is returned first, and EnumeratorEx then opens a range from the
      // same keys; fetchPrev differs only in the reverse flag.
      return new EnumeratorEx(server.fetchEqual(null, keys), keys, false);
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  Enumeration fetchPrev(IIndexableKey key)
      throws IOException
  {
    try
    {
      Object[] keys = ((ILookupKey) key).flatten();
      return new EnumeratorEx(server.fetchEqual(null, keys), keys, true);
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  boolean insert(IIndexableKey key, Object data)
      throws IOException
  {
    try
    {
      // The key argument is not used; the server works from data alone. The commit runs only after
      // a successful insert, so each call is its own transaction.
      server.insert(data);

      db.db.commit();
      return true;
    }
    catch(DuplicateInsertException e)
    {
      // A duplicate is reported as false, with no commit.
      return false;
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  boolean update(IIndexableKey key, Object data)
      throws IOException
  {
    try
    {
      server.update(data);

      db.db.commit();
      return true;
    }
    catch(MissingUpdateException e)
    {
      // Updating a record that is not there returns false, with no commit.
      return false;
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  void post(IIndexableKey key, Object data)
      throws IOException
  {
    try
    {
      server.post(data);

      db.db.commit();
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  void delete(IIndexableKey key, Object data)
      throws IOException
  {
    try
    {
      server.delete(data);

      db.db.commit();
    }
    catch(VException e)
    {
      throw new IOException(e.toString());
    }
  }

  public  void empty()
  {}

  public  void rebuild()
  {}

  public  void close()
      throws IOException
  {
    server.terminate();

    // Only the last instance sharing the connection terminates it and removes it from dbhash by
    // its directory name, so a later open builds a fresh connection and reads the version again.
    if(--db.usage == 0)
    {
      db.db.terminate();
      dbhash.remove(db.name);
    }

    db = null;
  }

  public  String fileNames()
  {
    return "";
  }

  public  void installNewFile(String directory)
      throws FileNotFoundException,
             IOException
  {}

  // Fast way of fetching collections of records
  public  Vector fetchQuery(QQuery query)
  {
    try
    {
      return server.fetchQuery(null, query);
    }
    catch(VException e)
    {
      // The VException is wrapped in the unchecked FatalError because this method declares no
      // checked exceptions.
      throw new FatalError(e);
    }
  }

  public  IHandle fetchOpen(Object   key[],
                            int      match,
                            int      exceed,
                            boolean  reverse)
      throws VException
  {
    // Unlike the other fetch methods, this one passes its arguments unchanged and lets VException
    // through.
    return server.fetchOpen(null, key, match, exceed, reverse);
  }

  private boolean queryCacheControlTable(String tableName)
    throws SQLException
  {
    boolean ret = false;

    // Quotes are doubled so the name cannot end the SQL literal
    ISQLFix      stmt = db.db.getStatement("SELECT CACHE_COMPLETE FROM CACHE_CONTROL WHERE TABLE_NAME='" + String.valueOf(tableName).replace("'", "''") + "'", server.STMT_ONCE);
    ISQLFixResult res = stmt.executeQueryEx();

    if(res.next())
      ret = res.getBoolean(1);

    res.closeResultSet();

    return ret;
  }

  private void queryCacheVersionTable()
    throws SQLException
  {
    String ver = "unknown";
    String fpk = null;

    // Rows come newest DDL creation first and only the first is read, so the latest row wins. With
    // no rows, ver stays "unknown" and fpk stays null.
    ISQLFix      stmt = db.db.getStatement("SELECT VERC_NUMBER,VERC_FIX_PACK,VERC_DDL_CREATED FROM VERSION_CONTROL WHERE VERC_APP_CODE='BLS' ORDER BY VERC_DDL_CREATED DESC", server.STMT_ONCE);
    ISQLFixResult res = stmt.executeQueryEx();

    try
    {
      if(res.next())
      {
        ver = res.getString(1);
        fpk = res.getString(2);
      }
    }
    finally
    {
      // The result set is closed even if reading a column fails.
      res.closeResultSet();
    }

    IVersionManager v = VersionManagerFactory.findVersionManager(InstanceThread.currentInstance());

    // A fix pack is appended as a suffix: ver "5.2" with fpk "3" gives "5.2 fp3", while a null or
    // empty fpk leaves "5.2".
    if((fpk == null) || fpk.equals(""))
      fpk = "";
    else
      fpk = " fp" + fpk;

    // Stored under "cache" on the version manager of the instance returned by
    // InstanceThread.currentInstance().
    v.setVersion("cache", ver + fpk);
  }

  // Enumeration class for this object
  public static class Enumerator implements IDatabaseEnumeration
  {
    /**
     * next holds one record fetched ahead by hasMoreElements; closed stops fetching once the
     * handle is done.
     */
    private IHandle handle;
    private Object  next;
    private boolean closed;

    public Enumerator(IHandle handle)
    {
      this.handle = handle;
    }

    public boolean hasMoreElements()
    {
      try
      {
        // A fetch happens only when nothing is buffered, so repeated hasMoreElements calls don't
        // skip records. A null from the handle marks the end and closes it at once.
        if((next == null) && ! closed)
        {
          next = handle.fetchNext();

          if(next == null)
            close();
        }

        return next != null;
      }
      catch(VException e)
      {
        throw new FatalError(e);
      }
    }

    public Object nextElement()
    {
      if(! hasMoreElements())
        throw new NoSuchElementException();

      Object obj = next;

      next = null;
      // next is cleared so the following call fetches a new record.
      return new FetchResult(null,obj);
    }

    public void close()
    {
      try
      {
        // Makes close idempotent: the handle is closed at most once, whether at the end of data or
        // by the caller, and a VException from fetchClose is ignored.
        if(! closed)
        {
          next = null;
          closed = true;

          handle.fetchClose();
        }
      }
      catch(VException e)
      {}
    }
  }

  /**
   * Non-static so it can open its range handle through the enclosing instance's server.
   */
  public class EnumeratorEx implements IDatabaseEnumeration
  {
    private Object            first;
    private Enumerator        others;
    private Object[]          keys;
    private boolean           reverse;

    public EnumeratorEx(Object   first,
                        Object[] keys,
                        boolean  reverse)
    {
      this.first   = first;
      this.keys    = keys;
      this.reverse = reverse;
    }

    public boolean hasMoreElements()
    {
      try
      {
        // A pending exact match counts as an element without opening a handle.
        if(first != null)
          return true;

        // The range handle is opened only after the exact match has been returned, with match 0
        // and exceed equal to the number of key values.
        if(others == null)
          others = new Enumerator(server.fetchOpen(null, keys, 0, keys.length, reverse));

        return others.hasMoreElements();
      }
      catch(VException e)
      {
        throw new FatalError(e);
      }
    }

    public Object nextElement()
    {
      if(first != null)
      {
        FetchResult result = new FetchResult(null, first);
        
        first = null;
        return result;
      }

      if(! hasMoreElements())
        throw new NoSuchElementException();

      return others.nextElement();
    }

    public void close()
    {
      // If only the exact match was read, there is no handle to release.
      if(others != null)
        others.close();
    }
  }

  public class CachedDB
  {
    public String           name;
    public IDatabaseConnection db;
    public int              usage;

    public CachedDB(String name)
    throws SQLException
    {
      this.name = name;
      // Creating a CachedDB opens the connection for this directory and forces it local, so it can
      // throw SQLException.
      db = new uk.co.calvanex.system.base.server.SQLDatabase(name);
      db.forceLocal();
    }
  }
}
