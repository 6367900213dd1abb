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
import uk.co.calvanex.system.till.data.IScratchUpdate;
import uk.co.calvanex.system.util.database.IDatabaseHelper;
import uk.co.calvanex.system.util.database.IIndexableKey;

/*!
  * ScratchUpdateLookup object.
  * Lookup for the ScratchUpdate table, keyed on updateID.
  *
  * Object caching is disabled.
  *
  */
public class ScratchUpdateLookup extends BasicLookupEx implements IScratchUpdateLookup, uk.co.calvanex.system.till.data.IScratchUpdateLookup, IDatabaseHelper
{
   // Class Data
   private static int nrKeys = 1;           // Number of key fields

   /**
    * Static, so a data source set through any instance replaces it for every instance.
    */
   private static IExternalDataSource externalDataSource = null;

   protected IServer                  server;

   /**
    * Shared instance used by findJoin. The first ScratchUpdateLookup constructed sets it and later
    * instances leave it alone. Not synchronised.
    */
   static ScratchUpdateLookup theLookup = null;


   // Own methods
   /**
     * Fetch a ScratchUpdate record by updateID through the shared lookup,
     * obtaining the lookup from the service manager if not yet set.
     */
   public static IScratchUpdate findJoin(int updateID) throws VException
   {
      if (theLookup == null)
      {
         theLookup = (ScratchUpdateLookup)ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject("ScratchUpdateLookup");
      }
      // Runs on every findJoin call, including when theLookup was set by the constructor rather
      // than the service manager.
      theLookup.initializeCache(true);
      return theLookup.fetchEqual(updateID);
   }


   public ScratchUpdateLookup()
   {
      super();
      // Table name passed to fetchBy on both the server and the reorg cache.
      className = ".ScratchUpdate";
      disposable = false;
      mandatory = false;
      // Together with noPreload, nothing is loaded up front. fetchByUpdateID and fetchAll take
      // their non-cache branches unless cacheComplete is set elsewhere.
      cached = false;
      noPreload = true;
      loadCondition = null;

      if (theLookup == null)
      {
         theLookup = this;
      }
      // Keeps the inherited xserver as it was at construction. fetchByUpdateID reads xserver
      // directly, not this field.
      server = xserver;
   }

   @Override
   public void setExternalDataSource(IExternalDataSource dataSource)
   {
      externalDataSource = dataSource;
   }

   @Override
   public boolean getRegisterWithDataSource()
   {
      return false;
   }

   @Override
   public void start()
   {
      super.start();
   }

   /**
     * Fetch empty ScratchUpdate data record.
     */
   @Override
   public IScratchUpdate fetchEmpty()
   {
      return new ScratchUpdateData();
   }

   /**
     * Fetch empty ScratchUpdate data record.
     */
   @Override
   public IScratchUpdate fetchEmpty(Vector keyStrings)
   {
      return new ScratchUpdateData(keyStrings);
   }

   /**
     * Fetch a ScratchUpdate record by key.
     */
   @Override
   public IScratchUpdate fetchEqual(int updateID) throws VException
   {
      // fetchEqualImpl must return lookup-side ScratchUpdateData, or the cast throws
      // ClassCastException.
      return (ScratchUpdateData)fetchEqualImpl(new ScratchUpdateKey(updateID));
   }

   /**
     * Fetch a ScratchUpdate record by key.
     */
   @Override
   public IScratchUpdate fetchEqual(Vector keyStrings) throws VException
   {
      return (ScratchUpdateData)fetchEqualImpl(new ScratchUpdateKey(keyStrings));
   }

   /**
     * Fetch ScratchUpdate records by updateID.
     */
   @Override
   public IScratchUpdate[] fetchByUpdateID(int updateID) throws VException
   {
      Vector            vector;
      ScratchUpdateData data[];
      BasicLookupEx.Enumerator      enumerator;

      if (cacheComplete)
      {
         try
         {
            // The Integer must match the type of the updateID column held in the cache index.
            vector = reorgCache.fetchBy(className, "updateID", new Integer(updateID));
         }
         catch (IOException ioe)
         {
            vector = new Vector();

            // Fallback when the reorg cache's indexed fetch fails: scan from the key position for
            // updateID. The loop stops at the first record with a different updateID, so only
            // matches that follow on directly are collected.
            enumerator = new BasicLookupEx.Enumerator(false, new ScratchUpdateKey(updateID, false), reorgCache);
   
            try
            {
               ScratchUpdateData record;
    
               while ((record = (ScratchUpdateData)enumerator.fetchNext()) != null && record.getUpdateID() == updateID)
               {
                  vector.addElement(record);
               }
            }
            finally
            {
               // In finally so the enumerator is closed even when fetchNext throws part way
               // through the scan.
               enumerator.fetchClose();
            }
         }

         data = new ScratchUpdateData[vector.size()];

         for (int i=0; i<data.length; i++)
         {
            // NB. Only the server records of fetchBy are unflattened; the scan's records already are.
            data[i] = vector.elementAt(i) instanceof ScratchUpdateData ? (ScratchUpdateData)vector.elementAt(i) : (ScratchUpdateData)unflatten(vector.elementAt(i));
         }
      }
      else
      {
         try
         {
            vector = xserver.fetchBy(className, "updateID", new Integer(updateID));
    
            data = new ScratchUpdateData[vector.size()];
   
            for (int i=0; i<data.length; i++)
            {
               data[i] = (ScratchUpdateData)unflatten(vector.elementAt(i));
            }
         }
         catch (NetworkException ne)
         {
            // Without an offline cache a network failure reaches the caller. Otherwise the same
            // key-order scan is run against the offline copy.
            if (offlineCache == null)
            {
               throw ne;
            }

            vector = new Vector();

            enumerator = new BasicLookupEx.Enumerator(false, new ScratchUpdateKey(updateID, false), offlineCache);
   
            try
            {
               ScratchUpdateData record;
    
               while ((record = (ScratchUpdateData)enumerator.fetchNext()) != null && record.getUpdateID() == updateID)
               {
                  vector.addElement(record);
               }
            }
            finally
            {
               enumerator.fetchClose();
            }

            data = new ScratchUpdateData[vector.size()];

            for (int i=0; i<data.length; i++)
            {
               // NB. The scan has already unflattened these records.
               data[i] = (ScratchUpdateData)vector.elementAt(i);
            }
         }
      }

   
      return (IScratchUpdate[])data;
   }

   /**
     * Fetch a ScratchUpdate record.
     */
   @Override
   public IScratchUpdate fetchRecord(int flags, IScratchUpdate original, int match) throws VException
   {
      ScratchUpdateData retcode;

      // A null from fetchRecordImpl means no record. The updateID comparison below applies only at
      // match 1 or above, so at match 0 a record with another updateID is returned as
      // found.
      retcode = (ScratchUpdateData)fetchRecordImpl(flags, (ILookupDataEx)original, match);

      // No record found
      if (retcode == null)
      {
         return null;
      }

      // No match if the found record has a different updateID
      if (match >= 1 && retcode.getUpdateID() != original.getUpdateID())
      {
         return null;
      }

      return retcode;
   }

   /**
     * Fetch all records.
     */
   @Override
   public IScratchUpdate[] fetchAll() throws VException
   {
      Vector            vector;
      ScratchUpdateData data[];

      vector = fetchAllImpl();

      data = new ScratchUpdateData[vector.size()];

      if (cacheComplete)
      {
         // NB. If cache is complete, returned records will be of the correct class,
         //     so we can copy them directly from the fetched vector.
         vector.copyInto((Object[])data);
      }
      else
      {
         for (int i=0; i<data.length; i++)
         {
            // NB. We must unflatten as cached data objects may be of different class from this lookup.
            data[i] = (ScratchUpdateData)unflatten(vector.elementAt(i));
         }
      }

      return (IScratchUpdate[])data;
   }

   /**
     * Fetch records by query.
     */
   @Override
   public IScratchUpdate[] fetchQuery(QQuery query) throws VException
   {
      Vector            vector;
      ScratchUpdateData data[];

      vector = fetchQueryImpl(query);

      data = new ScratchUpdateData[vector.size()];

      for (int i=0; i<data.length; i++)
      {
         // NB. We must unflatten as cached data objects may be of different class from this lookup.
         data[i] = (ScratchUpdateData)unflatten(vector.elementAt(i));
      }

      return (IScratchUpdate[])data;
   }

   /**
     * Fetch records by condition.
     */
   @Override
   public IScratchUpdate[] fetchCondition(QCondition condition) throws VException
   {
      // Only the condition is set. The other two QQuery parts are left null.
      return fetchQuery(new QQuery(null, condition, null));
   }

   /**
     * Open fetch cursor.
     * @return A cursor identifier.
     */
   @Override
   public int fetchOpen(boolean reverse) throws VException
   {
      return fetchOpenImpl(reverse);
   }

   /**
     * Open fetch query cursor.
     */
   @Override
   public int fetchQuery(String sqlQuery) throws VException
   {
      return fetchQueryImpl(sqlQuery);
   }

   /**
     * Open fetch query cursor.
     */
   @Override
   public int fetchQueryEx(String sqlQuery) throws VException
   {
      return fetchQueryExImpl(sqlQuery);
   }

   /**
     * Return the next record.
     */
   @Override
   public IScratchUpdate fetchNext(int cursorHandle) throws VException
   {
      // NB. If cache is complete, returned records will be of the correct class,
      //     so they can be returned directly.
      return ((cacheComplete) ?
            (ScratchUpdateData)fetchNextImpl(cursorHandle) :
            // NB. We must unflatten as cached data objects may be of different class from this lookup.
            (ScratchUpdateData)unflatten(fetchNextImpl(cursorHandle)));
   }

   /**
     * Close the fetch cursor.
     */
   @Override
   public void fetchClose(int cursorHandle) throws VException
   {
      fetchCloseImpl(cursorHandle);
   }

   /**
     * Delete a ScratchUpdate record.
     */
   @Override
   public void delete(IScratchUpdate record) throws VException
   {
      deleteImpl((ILookupDataEx)record);
   }

   /**
     * Update a ScratchUpdate record.
     */
   @Override
   public void update(IScratchUpdate record) throws VException
   {
      // Defaults updateCacheOnly to false.
      update(record, false);
   }

   /**
     * Update a ScratchUpdate record.
     */
   @Override
   public void update(IScratchUpdate record, boolean updateCacheOnly) throws VException
   {
      updateImpl((ILookupDataEx)record, updateCacheOnly);
   }

   /**
     * Insert a ScratchUpdate record.
     */
   @Override
   public void insert(IScratchUpdate record) throws VException
   {
      // Defaults updateCacheOnly to false.
      insert(record, false);
   }

   /**
     * Insert a ScratchUpdate record.
     */
   @Override
   public void insert(IScratchUpdate record, boolean updateCacheOnly) throws VException
   {
      insertImpl((ILookupDataEx)record, updateCacheOnly);
   }

   /**
     * Post a ScratchUpdate record.
     */
   @Override
   public void post(IScratchUpdate record) throws VException
   {
      postImpl((ILookupDataEx)record);
   }

   @Override
   public IIndexableKey readKey(ObjectInput in) throws IOException, ClassNotFoundException
   {
      // Keys are stored in ScratchUpdateKey's own externalised form. writeKey casts, so any other
      // IIndexableKey type throws ClassCastException.
      ScratchUpdateKey key = new ScratchUpdateKey();

      key.readExternal(in);

      return key;
   }

   @Override
   public void writeKey(ObjectOutput out, IIndexableKey key) throws IOException
   {
      ((ScratchUpdateKey)key).writeExternal(out);
   }

   @Override
   public Object readData(ObjectInput in) throws IOException, ClassNotFoundException
   {
      // Records use standard Java serialisation, so stored data must be Serializable or
      // writeObject throws NotSerializableException.
      return in.readObject();
   }

   @Override
   public void writeData(ObjectOutput out, Object data) throws IOException
   {
      out.writeObject(data);
   }

   @Override
   protected ILookupKey getKey(ILookupDataEx recordData)
   {
      return ((ScratchUpdateData)recordData).mainKey();
   }

   @Override
   protected int getNrKeys()
   {
      // Always 1: the table has the single key field updateID.
      return nrKeys;
   }

   @Override
   protected IIndexableKey getKeyFromServerData(Object recordData)
   {
      // Expects the server-side ScratchUpdateData class. Any other object throws
      // ClassCastException.
      return new ScratchUpdateKey((uk.co.calvanex.system.till.server.ScratchUpdateData)recordData);
   }

   @Override
   protected Object[] getServerKeysFromServerData(Object recordData)
   {
      return new ScratchUpdateKey((uk.co.calvanex.system.till.server.ScratchUpdateData)recordData).flatten();
   }

   /**
     * Convert a server data object to a lookup data object.
     */
   @Override
   public ILookupDataEx unflatten(Object recordData) throws VException
   {
      // A null record comes back as null rather than failing in the constructor, so callers such
      // as fetchNext can pass a null result straight through.
      if (recordData == null)
      {
         return null;
      }
      return new ScratchUpdateData((uk.co.calvanex.system.till.server.ScratchUpdateData)recordData);
   }

   @Override
   protected IDatabaseHelper getDatabaseHelper()
   {
      return this;
   }

   @Override
   protected IData rawFetchEmptyImpl()
   {
      return (IData)fetchEmpty();
   }
}
