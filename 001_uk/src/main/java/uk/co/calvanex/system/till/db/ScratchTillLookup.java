/*
 * Serves scratch till records keyed by host name. On each call it reads from a complete local
 * cache, the remote server, or, when the network fails, an offline cache. Query results arrive as
 * raw server records, and unflatten wraps them into ScratchTillData. Records that already come
 * wrapped from a complete cache are used as they are. The static theLookup is set by the first
 * instance constructed or fetched from the service manager by findJoin. readKey, writeKey,
 * readData and writeData let the base class persist keys and records, with this class acting as
 * its own database helper.
 */
package uk.co.calvanex.system.till.db;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicLookupEx;
import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.base.server.ILookupKey;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IExternalDataSource;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.query.QCondition;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;

public class ScratchTillLookup extends BasicLookupEx implements IScratchTillLookup,uk.co.calvanex.system.till.data.IScratchTillLookup,IDatabaseHelper {
  /**
   * Counts the key fields. The static block raises it once per key, so getNrKeys returns 1.
   */
  private static int nrKeys = 0;
  private static IExternalDataSource externalDataSource;
  static {
    ++nrKeys; // key
  }
  protected IServer server;
  /**
   * Shared instance used by findJoin. The first constructed instance claims it, and later
   * instances leave it unchanged.
   */
  static ScratchTillLookup theLookup = null;
  /**
   * Reuses the shared instance or gets it from the service manager, calls initializeCache(true) on
   * it, and then fetches the exact host name. A null name returns null.
   */
  public static IScratchTill findJoin(String aHostName) throws VException {
    if (theLookup == null) {
      theLookup = (ScratchTillLookup)ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject("ScratchTillLookup");
    }
    theLookup.initializeCache(true);
    return theLookup.fetchEqual(aHostName);
  }
  /**
   * Configures the base class with the class name ".ScratchTill", no caching, no preload and no
   * load condition.
   */
  public ScratchTillLookup() {
    className = ".ScratchTill";
    disposable = false;
    mandatory = false;
    cached = false;
    noPreload = true;
    loadCondition = null;
    if (theLookup == null) {
      theLookup = this;
    }
    // Copies the inherited xserver, so server keeps whatever xserver held when the constructor
    // ran.
    server = xserver;
  }
  public void setExternalDataSource(IExternalDataSource ds) {
    externalDataSource = ds;
  }
  /**
   * Also starts the ScratchGroupLookup service. Any VException from that call is swallowed, so
   * this lookup still starts if that service fails.
   */
  public void start() {
    super.start();
    try {
      ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getService("ScratchGroupLookup",getAppletContext());
    } catch (VException e) {
    }
  }
  public IScratchTill fetchEmpty() {
    return new ScratchTillData();
  }
  public IScratchTill fetchEmpty(Vector parts) {
    return new ScratchTillData(parts);
  }
  /**
   * A null host name returns null without going to the cache or the server.
   */
  public IScratchTill fetchEqual(String aHostName) throws VException {
    if (aHostName == null) {
      return null;
    }
    return(ScratchTillData) fetchEqualImpl(new ScratchTillKey(aHostName));
  }
  public IScratchTill fetchEqual(Vector parts) throws VException {
    return(ScratchTillData) fetchEqualImpl(new ScratchTillKey(parts));
  }
  /**
   * With a complete cache, the reorg cache index answers the query, and an IOException from that
   * index falls back to an enumerator scan. Without a complete cache, the server answers. A
   * NetworkException then triggers the same scan over the offline cache, or is rethrown when there
   * is no offline cache.
   */
  public IScratchTill[] fetchByHostName(String hostName) throws VException {
    Vector v;
      ScratchTillData[] rc;
    if (cacheComplete) {
      try {
        v = reorgCache.fetchBy(className,"hostName",hostName);
      } catch (IOException e) {
        v = new Vector();
        // The scan starts at this host name's key and stops at the first record whose host name
        // differs, so it collects only the run of matching records. A null name matches only
        // records with a null name.
        ScratchTillLookup.Enumerator enumerator = new ScratchTillLookup.Enumerator(false,new ScratchTillKey(hostName,false),reorgCache);
        try {
          ScratchTillData record;
          while (true) {
            record = (ScratchTillData)enumerator.fetchNext();
            if (record == null) {
              break;
            }
            if (hostName == null) {
              if (record.getHostName() == null) {
              } else {
                break;
              }
            } else {
              if (record.getHostName() == null) {
                break;
              } else {
                if (record.getHostName().equals(hostName)) {
                } else {
                  break;
                }
              }
            }
            v.addElement(record);
          }
        } finally {
          // Closing in finally releases the enumerator even when fetchNext throws.
          enumerator.fetchClose();
        }
      }
      rc = new ScratchTillData[v.size()];
      for (int i = 0;i < rc.length;++i) {
        // Entries from the reorg cache may be wrapped records or raw server data, so each entry is
        // checked and only the raw ones are unflattened.
        rc[i] = v.elementAt(i) instanceof ScratchTillData ? (ScratchTillData)v.elementAt(i) : (ScratchTillData)unflatten(v.elementAt(i));
      }
    } else {
      try {
        v = xserver.fetchBy(className,"hostName",hostName);
        rc = new ScratchTillData[v.size()];
        for (int i = 0;i < rc.length;++i) {
          rc[i] = (ScratchTillData)unflatten(v.elementAt(i));
        }
      } catch (NetworkException e) {
        if (offlineCache == null) {
          throw e;
        }
        v = new Vector();
        ScratchTillLookup.Enumerator enumerator = new ScratchTillLookup.Enumerator(false,new ScratchTillKey(hostName,false),offlineCache);
        try {
          ScratchTillData record;
          while (true) {
            record = (ScratchTillData)enumerator.fetchNext();
            if (record == null) {
              break;
            }
            if (hostName == null) {
              if (record.getHostName() == null) {
              } else {
                break;
              }
            } else {
              if (record.getHostName() == null) {
                break;
              } else {
                if (record.getHostName().equals(hostName)) {
                } else {
                  break;
                }
              }
            }
            v.addElement(record);
          }
        } finally {
          enumerator.fetchClose();
        }
        rc = new ScratchTillData[v.size()];
        for (int i = 0;i < rc.length;++i) {
          // The offline scan already returns ScratchTillData, so these records need no unflatten.
          rc[i] = (ScratchTillData)v.elementAt(i);
        }
      }
    }
    return rc;
  }
  public IScratchTill fetchRecord(int flags,IScratchTill record,int match) throws VException {
    IScratchTill result = (ScratchTillData)fetchRecordImpl(flags,(ILookupDataEx)record,match);
    if (result == null) {
      return null;
    }
    // With match 1 or more, a record whose host name differs from the one passed in is treated as
    // not found and null is returned.
    if (match >= 1) {
      if (((ScratchTillData)result).getHostName() == null ? (record).getHostName() != null : !((ScratchTillData)result).getHostName().equals((record).getHostName())) {
        return null;
      }
    }
    return result;
  }
  /**
   * With a complete cache, the vector already holds wrapped records and is copied directly.
   * Otherwise each raw server record is unflattened.
   */
  public IScratchTill[] fetchAll() throws VException {
    Vector v = fetchAllImpl();
    ScratchTillData[] rc = new ScratchTillData[v.size()];
    if (cacheComplete) {
      v.copyInto(rc);
    } else {
      for (int i = 0;i < rc.length;++i) {
        rc[i] = (ScratchTillData)unflatten(v.elementAt(i));
      }
    }
    return rc;
  }
  public IScratchTill[] fetchQuery(QQuery query) throws VException {
    Vector v = fetchQueryImpl(query);
    ScratchTillData[] rc = new ScratchTillData[v.size()];
    for (int i = 0;i < rc.length;++i) {
      rc[i] = (ScratchTillData)unflatten(v.elementAt(i));
    }
    return rc;
  }
  public IScratchTill[] fetchCondition(QCondition condition) throws VException {
    // Wraps the condition in a query whose other two parts are null.
    return fetchQuery(new QQuery(null,condition,null));
  }
  public int fetchOpen(boolean backwards) throws VException {
    return fetchOpenImpl(backwards);
  }
  public int fetchQuery(String condition) throws VException {
    return fetchQueryImpl(condition);
  }
  public int fetchQueryEx(String query) throws VException {
    return fetchQueryExImpl(query);
  }
  public IScratchTill fetchNext(int handle) throws VException {
    // Applies the same cache-or-server choice to each record read through a handle from fetchOpen
    // or fetchQuery.
    return cacheComplete ? (ScratchTillData)fetchNextImpl(handle) : (ScratchTillData)unflatten(fetchNextImpl(handle));
  }
  public void fetchClose(int handle) throws VException {
    fetchCloseImpl(handle);
  }
  public void delete(IScratchTill record) throws VException {
    deleteImpl((ILookupDataEx)record);
  }
  public void update(IScratchTill record) throws VException {
    // Passing cacheActionOnly as false performs a full update. insert uses the same default.
    update(record,false);
  }
  public void update(IScratchTill record,boolean cacheActionOnly) throws VException {
    updateImpl((ILookupDataEx)record,cacheActionOnly);
  }
  public void insert(IScratchTill record) throws VException {
    insert(record,false);
  }
  public void insert(IScratchTill record,boolean cacheActionOnly) throws VException {
    insertImpl((ILookupDataEx)record,cacheActionOnly);
  }
  public void post(IScratchTill record) throws VException {
    postImpl((ILookupDataEx)record);
  }
  /**
   * Reads a key in ScratchTillKey's own external format. This must stay paired with writeKey.
   */
  public IIndexableKey readKey(ObjectInput in) throws IOException,ClassNotFoundException {
    ScratchTillKey key = new ScratchTillKey();
    key.readExternal(in);
    return key;
  }
  public void writeKey(ObjectOutput out,IIndexableKey key) throws IOException {
    ((ScratchTillKey)key).writeExternal(out);
  }
  /**
   * Records, unlike keys, go through standard Java object serialization.
   */
  public Object readData(ObjectInput in) throws IOException,ClassNotFoundException {
    return in.readObject();
  }
  public void writeData(ObjectOutput out,Object data) throws IOException {
    out.writeObject(data);
  }
  protected ILookupKey getKey(ILookupDataEx aRecord) {
    return ((ScratchTillData)aRecord).mainKey();
  }
  protected int getNrKeys() {
    return nrKeys;
  }
  protected IIndexableKey getKeyFromServerData(Object aRecord) {
    // Server records become keys through the ScratchTillKey constructor, which reads their
    // hostName field.
    return (IIndexableKey)new ScratchTillKey((uk.co.calvanex.system.till.server.ScratchTillData)aRecord);
  }
  protected Object[] getServerKeysFromServerData(Object aRecord) {
    return new ScratchTillKey((uk.co.calvanex.system.till.server.ScratchTillData)aRecord).flatten();
  }
  public ILookupDataEx unflatten(Object serverData) throws VException {
    if (serverData == null) {
      return null;
    }
    return new ScratchTillData((uk.co.calvanex.system.till.server.ScratchTillData)serverData);
  }
  public boolean getRegisterWithDataSource() {
    return false;
  }
  protected IDatabaseHelper getDatabaseHelper() {
    return this;
  }
  protected IData rawFetchEmptyImpl() {
    // fetchEmpty supplies a blank ScratchTillData.
    return(IData) fetchEmpty();
  }
  
}
