/*
 * Serves a secondary index over ScratchTillUpdate records, ordered by update ID and then till host
 * name, and answers fetchByUpdate from one of three places: the reorganisation cache when
 * cacheComplete is set, the server otherwise, or the offline cache when the server call fails with
 * a NetworkException. start() has to run before use, because it makes sure the primary
 * ScratchTillUpdateLookup exists and registers this index as one of its cache listeners. Server
 * records become client ScratchTillUpdateData through unflatten. Keys are
 * ScratchTillUpdateByUpdateKey instances, and the class acts as its own database helper for
 * reading and writing keys and data.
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
import uk.co.calvanex.system.till.data.IScratchTillUpdate;
import uk.co.calvanex.system.till.data.IScratchUpdate;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;

/**
 * Secondary index lookup of ScratchTillUpdate records by update.
 */
public class ScratchTillUpdateByUpdateLookup extends BasicLookupEx implements IScratchTillUpdateByUpdateLookup, uk.co.calvanex.system.till.data.IScratchTillUpdateByUpdateLookup, IDatabaseHelper {
  /**
   * The static block runs once when the class is initialised and nothing else here changes the
   * count, so getNrKeys reports 1.
   */
  private static int nrKeys = 0;
  static { nrKeys++; }
  /**
   * The field is static, so calling the setter on any instance changes the source for all
   * instances.
   */
  private static IExternalDataSource externalDataSource;
  public void setExternalDataSource(IExternalDataSource source) { externalDataSource=source; }

  protected IServer server;

  /**
   * Create a new ScratchTillUpdateByUpdateLookup object.
   */
  public ScratchTillUpdateByUpdateLookup() {
    className = ".ScratchTillUpdateByUpdate";
    primaryClassName = ".ScratchTillUpdate";
    disposable = false;
    mandatory = false;
    cached = false;
    noPreload = true;
    loadCondition = null;
    secondaryIndex = true;
    server = xserver;
  }

  /**
   * Start the Lookup, making sure the primary ScratchTillUpdateLookup service exists
   * and registering with it as a cache listener.
   */
  public void start() {
    super.start();
    // The primary service is requested so that ScratchTillUpdateLookup.theLookup exists before the
    // next line. A VException is ignored only when theLookup is already set.
    try {ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getService("ScratchTillUpdateLookup", getAppletContext());}
      catch(VException e) { if (ScratchTillUpdateLookup.theLookup == null) throw new RuntimeException(e); }
    ScratchTillUpdateLookup.theLookup.addCacheListener(this);
  }

  /**
   * Find all records with the specified update.
   * @param update the update to search by.
   * @return an array of records.
   */
  public IScratchTillUpdate[] fetchByUpdate(IScratchUpdate update) throws VException {
    Vector vector = new Vector();
    // The search key holds only the update ID, so the fetch matches every till row for that
    // update.
    vector.addElement(new Integer(((ScratchUpdateData) update).keyUpdateID()));
    Object[] keys = new Object[vector.size()];
    vector.copyInto(keys);
    ScratchTillUpdateData[] data;
    if (cacheComplete) {
      try {
        vector = reorgCache.fetchBy(className, "update", keys);
      } catch (IOException ex2) {
        vector = new Vector();
        // The boolean constructor gives a partial key, the update ID with an empty host name,
        // which marks the start of this update's range.
        Enumerator e = new Enumerator(false, new ScratchTillUpdateByUpdateKey(update, false), reorgCache);
        try {
          for (ScratchTillUpdateData fromCache = null;;) {
            fromCache = (ScratchTillUpdateData) e.fetchNext();
            // Keys sort by update ID first, so all rows for the update are adjacent and the scan
            // can stop at the first row with a different update. A null update only matches rows
            // whose update is also null.
            if (fromCache==null || (update == null ? fromCache.getUpdate() != null : fromCache.getUpdate() == null || !fromCache.getUpdate().equals(update))) break;
            vector.addElement(fromCache);
          }
        } finally {
          e.fetchClose();
        }
      }
      data = new ScratchTillUpdateData[vector.size()];
      // Cache results may be either ready data objects or flattened server data, so unflatten is
      // called only for the latter.
      for (int i = 0; i < data.length; ++i) data[i] = vector.elementAt(i) instanceof ScratchTillUpdateData ? (ScratchTillUpdateData) vector.elementAt(i) : (ScratchTillUpdateData) unflatten(vector.elementAt(i));
    } else try {
      vector = xserver.fetchBy(className, "update", keys);
      data = new ScratchTillUpdateData[vector.size()];
      for (int i = 0; i < data.length; ++i) data[i] = (ScratchTillUpdateData) unflatten(vector.elementAt(i));
    } catch (NetworkException ex) {
      // With no offline cache there is nowhere to fall back to, so the network failure propagates
      // to the caller.
      if (offlineCache == null) throw ex;
      vector = new Vector();
      Enumerator e = new Enumerator(false, new ScratchTillUpdateByUpdateKey(update, false), offlineCache);
      try {
        for (ScratchTillUpdateData fromCache = null;;) {
          fromCache = (ScratchTillUpdateData) e.fetchNext();
          if (fromCache==null || (update == null ? fromCache.getUpdate() != null : fromCache.getUpdate() == null || !fromCache.getUpdate().equals(update))) break;
          vector.addElement(fromCache);
        }
      } finally {
        e.fetchClose();
      }
      data = new ScratchTillUpdateData[vector.size()];
      // Offline cache entries are already client data objects, so they are cast without unflatten.
      for (int i = 0; i < data.length; ++i) data[i] = (ScratchTillUpdateData) vector.elementAt(i);
    }
    return data;
  }

  public IScratchTillUpdate fetchRecord(int flags, IScratchTillUpdate record, int match) throws VException {
    ScratchTillUpdateData retcode = (ScratchTillUpdateData) fetchRecordImpl(flags, (ILookupDataEx) record, match);
    if (retcode == null) return null;
    // The match value is the number of leading key parts that must agree. For example, with
    // match=1 a record returned for a different update gives null, and with match=2 the till must
    // also agree.
    if (match>=1 && !retcode.getUpdate().equals(record.getUpdate())) return null;
    if (match>=2 && !retcode.getTill().equals(record.getTill())) return null;
    return retcode;
  }

  /**
   * The stream must follow the layout of writeExternal: the version long, the update ID, a
   * presence flag, and then the host name if the flag is set.
   */
  public IIndexableKey readKey(ObjectInput in) throws IOException, ClassNotFoundException {
    ScratchTillUpdateByUpdateKey key = new ScratchTillUpdateByUpdateKey();
    key.readExternal(in);
    return key;
  }

  public void writeKey(ObjectOutput out, IIndexableKey key) throws IOException {
    ((ScratchTillUpdateByUpdateKey) key).writeExternal(out);
  }

  public Object readData(ObjectInput in) throws IOException, ClassNotFoundException {
    return in.readObject();
  }

  public void writeData(ObjectOutput out, Object data) throws IOException {
    out.writeObject(data);
  }

  protected ILookupKey getKey(ILookupDataEx data) {
    // Calling getUpdate and getTill can load the joined records on demand if they have not been
    // set yet.
    return new ScratchTillUpdateByUpdateKey(((ScratchTillUpdateData) data).getUpdate(), ((ScratchTillUpdateData) data).getTill());
  }

  protected int getNrKeys() {
    return nrKeys;
  }

  protected IIndexableKey getKeyFromServerData(Object data) {
    return new ScratchTillUpdateByUpdateKey((uk.co.calvanex.system.till.server.ScratchTillUpdateData) data);
  }

  protected Object[] getServerKeysFromServerData(Object data) {
    return new ScratchTillUpdateByUpdateKey((uk.co.calvanex.system.till.server.ScratchTillUpdateData) data).flatten();
  }

  /**
   * A null server record maps to null rather than to an empty data object.
   */
  public ILookupDataEx unflatten(Object serverData) throws VException {
    if (serverData == null) return null;
    return new ScratchTillUpdateData((uk.co.calvanex.system.till.server.ScratchTillUpdateData) serverData);
  }

  protected IDatabaseHelper getDatabaseHelper() {
    return this;
  }

  public boolean getRegisterWithDataSource() {
    return false;
  }
}
