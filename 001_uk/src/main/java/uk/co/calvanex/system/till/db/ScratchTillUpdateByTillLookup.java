/*
 * Serves a secondary index over scratch till update records, grouped by till, for the primary
 * class ".ScratchTillUpdate". At start it makes sure ScratchTillUpdateLookup is running and
 * registers as a cache listener on that lookup's shared instance. fetchByTill follows the same
 * cache, server and offline paths as the till lookup, keyed by the till's host name. fetchRecord
 * narrows its results by match level. Keys and records are persisted through this class acting as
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
import uk.co.calvanex.system.iface.IExternalDataSource;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchTillUpdate;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;

public class ScratchTillUpdateByTillLookup extends BasicLookupEx implements IScratchTillUpdateByTillLookup,uk.co.calvanex.system.till.data.IScratchTillUpdateByTillLookup,IDatabaseHelper {
  private static int nrKeys = 0;
  private static IExternalDataSource externalDataSource;
  static {
    ++nrKeys; // key
  }
  protected IServer server;
  /**
   * Marks this as a secondary index with the primary class ".ScratchTillUpdate", with no caching,
   * no preload and no load condition.
   */
  public ScratchTillUpdateByTillLookup() {
    className = ".ScratchTillUpdateByTill";
    primaryClassName = ".ScratchTillUpdate";
    disposable = false;
    mandatory = false;
    cached = false;
    noPreload = true;
    loadCondition = null;
    secondaryIndex = true;
    server = xserver;
  }
  public void setExternalDataSource(IExternalDataSource ds) {
    externalDataSource = ds;
  }
  public void start() {
    super.start();
    try {
      // ScratchTillUpdateLookup is requested first so that its theLookup is in place before this
      // lookup registers as a cache listener. A VException here is ignored only when theLookup is
      // already set.
      ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getService("ScratchTillUpdateLookup",getAppletContext());
    } catch (VException e) {
      if (ScratchTillUpdateLookup.theLookup == null) {
        throw new RuntimeException(e);
      }
    }
    // The listener is added to the shared ScratchTillUpdateLookup instance, so start must run
    // after that instance exists.
    ScratchTillUpdateLookup.theLookup.addCacheListener(this);
  }
  /**
   * The reorg cache index and the server are queried with a one-element array holding the till's
   * host name from keyHostName. The fallback scans start at the till's lowest key.
   */
  public IScratchTillUpdate[] fetchByTill(IScratchTill till) throws VException {
    Vector v;
    Vector parts = new Vector();
    parts.addElement(((ScratchTillData)till).keyHostName());
    Object[] key = new Object[parts.size()];
    parts.copyInto(key);
      ScratchTillUpdateData[] rc;
    if (cacheComplete) {
      try {
        v = reorgCache.fetchBy(className,"till",key);
      } catch (IOException e) {
        v = new Vector();
        // The scan stops at the first record whose till differs from the requested one, so only
        // that till's run of records is collected.
        ScratchTillUpdateByTillLookup.Enumerator enumerator = new ScratchTillUpdateByTillLookup.Enumerator(false,new ScratchTillUpdateByTillKey(till,false),reorgCache);
        try {
          ScratchTillUpdateData record;
          while (true) {
            record = (ScratchTillUpdateData)enumerator.fetchNext();
            if (record == null) {
              break;
            }
            if (till == null) {
              if (record.getTill() == null) {
              } else {
                break;
              }
            } else {
              if (record.getTill() == null) {
                break;
              } else {
                if (record.getTill().equals(till)) {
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
      rc = new ScratchTillUpdateData[v.size()];
      for (int i = 0;i < rc.length;++i) {
        // Entries from the reorg cache may be wrapped records or raw server data, so only the raw
        // ones are unflattened.
        rc[i] = v.elementAt(i) instanceof ScratchTillUpdateData ? (ScratchTillUpdateData)v.elementAt(i) : (ScratchTillUpdateData)unflatten(v.elementAt(i));
      }
    } else {
      try {
        v = xserver.fetchBy(className,"till",key);
        rc = new ScratchTillUpdateData[v.size()];
        for (int i = 0;i < rc.length;++i) {
          rc[i] = (ScratchTillUpdateData)unflatten(v.elementAt(i));
        }
      } catch (NetworkException e) {
        // Without an offline cache, a network failure reaches the caller unchanged.
        if (offlineCache == null) {
          throw e;
        }
        v = new Vector();
        ScratchTillUpdateByTillLookup.Enumerator enumerator = new ScratchTillUpdateByTillLookup.Enumerator(false,new ScratchTillUpdateByTillKey(till,false),offlineCache);
        try {
          ScratchTillUpdateData record;
          while (true) {
            record = (ScratchTillUpdateData)enumerator.fetchNext();
            if (record == null) {
              break;
            }
            if (till == null) {
              if (record.getTill() == null) {
              } else {
                break;
              }
            } else {
              if (record.getTill() == null) {
                break;
              } else {
                if (record.getTill().equals(till)) {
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
        rc = new ScratchTillUpdateData[v.size()];
        for (int i = 0;i < rc.length;++i) {
          // The offline scan already returns ScratchTillUpdateData, so these records need no
          // unflatten.
          rc[i] = (ScratchTillUpdateData)v.elementAt(i);
        }
      }
    }
    return rc;
  }
  public IScratchTillUpdate fetchRecord(int flags,IScratchTillUpdate record,int match) throws VException {
    IScratchTillUpdate result = (ScratchTillUpdateData)fetchRecordImpl(flags,(ILookupDataEx)record,match);
    if (result == null) {
      return null;
    }
    // Match 1 requires the same till. Match 2 also requires the same update; otherwise null is
    // returned.
    if (match >= 1) {
      if (!((ScratchTillUpdateData)result).getTill().equals((record).getTill())) {
        return null;
      }
    }
    if (match >= 2) {
      if (!((ScratchTillUpdateData)result).getUpdate().equals((record).getUpdate())) {
        return null;
      }
    }
    return result;
  }
  /**
   * Reads a key in ScratchTillUpdateByTillKey's own external format. This must stay paired with
   * writeKey.
   */
  public IIndexableKey readKey(ObjectInput in) throws IOException,ClassNotFoundException {
    ScratchTillUpdateByTillKey key = new ScratchTillUpdateByTillKey();
    key.readExternal(in);
    return key;
  }
  public void writeKey(ObjectOutput out,IIndexableKey key) throws IOException {
    ((ScratchTillUpdateByTillKey)key).writeExternal(out);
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
  /**
   * Builds the index key from the record's till and update. A null update gives Integer.MAX_VALUE
   * as the ID.
   */
  protected ILookupKey getKey(ILookupDataEx aRecord) {
    return (ILookupKey)new ScratchTillUpdateByTillKey(
    ((ScratchTillUpdateData)aRecord).getTill()
    ,
    ((ScratchTillUpdateData)aRecord).getUpdate()
    );
  }
  protected int getNrKeys() {
    return nrKeys;
  }
  protected IIndexableKey getKeyFromServerData(Object aRecord) {
    // Server records become keys through their tillHostName and updateUpdateID fields.
    return (IIndexableKey)new ScratchTillUpdateByTillKey((uk.co.calvanex.system.till.server.ScratchTillUpdateData)aRecord);
  }
  protected Object[] getServerKeysFromServerData(Object aRecord) {
    return new ScratchTillUpdateByTillKey((uk.co.calvanex.system.till.server.ScratchTillUpdateData)aRecord).flatten();
  }
  public ILookupDataEx unflatten(Object serverData) throws VException {
    // Raw null data maps to a null record instead of a wrapper.
    if (serverData == null) {
      return null;
    }
    return new ScratchTillUpdateData((uk.co.calvanex.system.till.server.ScratchTillUpdateData)serverData);
  }
  public boolean getRegisterWithDataSource() {
    return false;
  }
  protected IDatabaseHelper getDatabaseHelper() {
    return this;
  }
}
