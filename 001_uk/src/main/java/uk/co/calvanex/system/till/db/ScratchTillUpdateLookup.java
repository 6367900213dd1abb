/*
 * Serves ScratchTillUpdate records, each keyed by one scratch update and one scratch till, by
 * putting typed wrappers over a generic lookup base class. Each typed fetch builds a
 * ScratchTillUpdateKey or a key array and passes it to a base-class Impl method or to the server.
 * It turns the result into ScratchTillUpdateData, unflattening server forms unless a complete
 * cache already holds data objects. A static singleton, set by the first constructor or found
 * through the service manager, backs the static findJoin. start requests the ScratchTill and
 * ScratchUpdate lookups that the join resolves through.
 */
package uk.co.calvanex.system.till.db;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Vector;

import uk.co.calvanex.system.base.server.BasicLookupEx;
import uk.co.calvanex.system.base.server.ILookupDataEx;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IExternalDataSource;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchTillUpdate;
import uk.co.calvanex.system.till.data.IScratchUpdate;
import uk.co.calvanex.system.util.database.IIndexableKey;

/** 
 * This <code>Lookup</code> class provides access to the stored ScratchTillUpdate data.
 */

public class ScratchTillUpdateLookup extends uk.co.calvanex.system.base.server.BasicLookupEx implements uk.co.calvanex.system.till.db.IScratchTillUpdateLookup, uk.co.calvanex.system.till.data.IScratchTillUpdateLookup, uk.co.calvanex.system.util.database.IDatabaseHelper {

	/**
	 * The static block below leaves this at 2, and getNrKeys reports that value to the base class.
	 */
	private static int nrKeys = 0;



	static {
		nrKeys++;
		nrKeys++;
	}

        /**
         * Static, so a data source set on any instance is shared by every instance of this lookup.
         */
        private static IExternalDataSource externalDataSource;

        /**
         * Resolves each side of the join through its own findJoin, then looks up the pair; if
         * either side is not found, fetchEqual returns null. The singleton is fetched from the
         * current instance's service manager on first use, and initializeCache(true) runs before
         * every lookup.
         */
        public static IScratchTillUpdate findJoin(int updateUpdateID, String tillHostName) throws VException {
          if (theLookup == null) theLookup = (ScratchTillUpdateLookup) ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject("ScratchTillUpdateLookup");
          theLookup.initializeCache(true);
          return theLookup.fetchEqual(ScratchUpdateLookup.findJoin(updateUpdateID),ScratchTillLookup.findJoin(tillHostName));
        }

        /**
         * className is the name passed to every fetchBy call below; the record is marked not
         * cached and not preloaded. Only the first instance built becomes theLookup, and server
         * takes the base class's xserver.
         */
        public ScratchTillUpdateLookup() {
		className = ".ScratchTillUpdate";
		disposable = false;
		mandatory = false;
		cached = false;
		noPreload = true;
		loadCondition = null;
                if (theLookup == null) theLookup = this;
                server = xserver;
	}

	public void setExternalDataSource(IExternalDataSource theDataSource ) {
          externalDataSource = theDataSource;
        }

        /**
         * Requests the two lookups this join resolves through; a VException from either is
         * swallowed, so start still completes if one is unavailable.
         */
        public void start() {

          super.start();	  

          // start any services that we join to

          try {
            ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getService("ScratchTillLookup",getAppletContext());
          } catch (VException e) {
            // nothing
          }

          try {
            ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getService("ScratchUpdateLookup",getAppletContext());
          } catch (VException e) {
            // nothing
          }
        }

	public IScratchTillUpdate fetchEmpty() {
		return new ScratchTillUpdateData();
	}

	/**
	 * Builds a record from key strings as entered in input fields; ScratchTillUpdateData does the
	 * parsing.
	 */
	public IScratchTillUpdate fetchEmpty(Vector keyStrings) {
		return new ScratchTillUpdateData(keyStrings);
	}
	/**
	 * A null for either part yields null without touching the store; otherwise the base class
	 * looks the pair up by its full key.
	 */
	public IScratchTillUpdate fetchEqual(IScratchUpdate update, IScratchTill till ) throws VException {
          if ( update == null ) return null;
          if ( till == null ) return null;

          return (ScratchTillUpdateData) fetchEqualImpl(new ScratchTillUpdateKey(update,till));
                
        }

	public IScratchTillUpdate fetchEqual( Vector keyStrings ) throws VException {
          return (ScratchTillUpdateData) fetchEqualImpl(new ScratchTillUpdateKey(keyStrings));
        }


	/**
	 * Returns every record that joins to the given update, using the index named update with a
	 * one-element key that holds the update ID.
	 */
	public IScratchTillUpdate[] fetchByUpdate( IScratchUpdate update ) throws VException {
          Vector retserverdata;
          Vector replica0 = new Vector();
          // The update must be a ScratchUpdateData, because its key ID is read directly.
          replica0.addElement(new Integer((((ScratchUpdateData) update).keyUpdateID())));
          Object[] keys = new Object[replica0.size()];
          replica0.copyInto(keys);

          ScratchTillUpdateData[] retcode;
          // With the whole table cached, the indexed query runs against reorgCache instead of the
          // server.
          if (cacheComplete) {
            try {
              retserverdata = reorgCache.fetchBy(className, "update", keys);
            } catch (java.io.IOException ex) {
              retserverdata = new Vector();
              BasicLookupEx.Enumerator e = new BasicLookupEx.Enumerator(false,new ScratchTillUpdateKey(update,false),reorgCache);
              try {
                ScratchTillUpdateData da;
                while ((da = (ScratchTillUpdateData) e.fetchNext()) != null)
                {
                  if (update == null ? 
                    ( da.getUpdate() != null ) :
                    (da.getUpdate() == null) ||(! da.getUpdate().equals(update))) break;

                  retserverdata.addElement(da);
                }
              } finally {
                // Closing in finally releases the enumerator even when a fetch or cast throws.
                e.fetchClose();
              }
            }
            retcode = new ScratchTillUpdateData[retserverdata.size()];
          	for (int i=0; i < retcode.length; ++i){
                  // Cache entries may be data objects or flattened server forms, so only the
                  // server forms are unflattened.
                  retcode[i] = retserverdata.elementAt(i) instanceof ScratchTillUpdateData ? (ScratchTillUpdateData) retserverdata.elementAt(i) : (ScratchTillUpdateData) unflatten(retserverdata.elementAt(i));
                }
          }
          else {
            try {
              // Not fully cached: the server returns flattened rows, and each one is unflattened.
              retserverdata = xserver.fetchBy(className, "update", keys);
              retcode = new ScratchTillUpdateData[retserverdata.size()];
              for (int i=0; i < retcode.length; ++i){
                retcode[i] = (ScratchTillUpdateData) unflatten(retserverdata.elementAt(i));
              }
            } catch (NetworkException ex) {
              // Without an offline cache the network failure propagates; with one, the same
              // ordered scan runs against it.
              if ( offlineCache == null) throw ex;
              retserverdata = new Vector();
              BasicLookupEx.Enumerator e = new BasicLookupEx.Enumerator(false,new ScratchTillUpdateKey(update,false),offlineCache);
              try {
                ScratchTillUpdateData da;
                while ((da = (ScratchTillUpdateData) e.fetchNext()) != null)
                {
                  if (update == null ? 
                    ( da.getUpdate() != null ) :
                    (da.getUpdate() == null) ||(! da.getUpdate().equals(update))) break;

                  retserverdata.addElement(da);
                }
              } finally {
                e.fetchClose();
              }
              retcode = new ScratchTillUpdateData[retserverdata.size()];
          	  for (int i=0; i < retcode.length; ++i){
                // These entries are cast directly, because the scan already produced data objects.
                retcode[i] = (ScratchTillUpdateData) retserverdata.elementAt(i);
              }
            }
          }
          return retcode;
        }	
	/**
	 * match sets how many key parts the found record must share with record. 0 accepts what the
	 * base class finds, 1 also needs the same update, and 2 needs the same update and till. For
	 * example, with match 1, a found record for a different update returns null.
	 */
	public IScratchTillUpdate fetchRecord( int flags, IScratchTillUpdate record, int match) throws VException {
          ScratchTillUpdateData retcode = (ScratchTillUpdateData) fetchRecordImpl(flags, (ILookupDataEx) record, match);
          if (retcode == null) return null;
          if (match >= 1 && ! retcode.getUpdate().equals(record.getUpdate())) return null;
          if (match >= 2 && ! retcode.getTill().equals(record.getTill())) return null;
          return retcode;
        }

	public IScratchTillUpdate[] fetchAll() throws VException {
          Vector retserverdata = fetchAllImpl();
          ScratchTillUpdateData[] retcode = new ScratchTillUpdateData[retserverdata.size()];
          // A complete cache holds data objects; otherwise fetchAllImpl returns server forms that
          // must be unflattened.
          if (cacheComplete) {
            retserverdata.copyInto(retcode);
          }
          else {
            for (int i=0; i < retcode.length; ++i) {
              retcode[i] = (ScratchTillUpdateData) unflatten(retserverdata.elementAt(i));
            }
          }
          return retcode;
	}

	public IScratchTillUpdate[] fetchQuery(uk.co.calvanex.system.query.QQuery query) throws VException {
		Vector retserverdata = fetchQueryImpl( query );
                ScratchTillUpdateData[] retcode = new ScratchTillUpdateData[retserverdata.size()];
                // Every element here is unflattened, whatever cacheComplete holds.
                for (int i = 0; i< retcode.length; ++i) retcode[i] = (ScratchTillUpdateData) unflatten(retserverdata.elementAt(i));
                return retcode;
        }
        public IScratchTillUpdate[] fetchCondition(uk.co.calvanex.system.query.QCondition condition) throws VException {
          // Wraps the condition in a query that has null for its other two parts.
          return fetchQuery(new uk.co.calvanex.system.query.QQuery(null,condition,null));
        }

        /**
         * Returns a handle for fetchNext and fetchClose.
         */
        public int fetchOpen(boolean reverse )	throws VException {
          return fetchOpenImpl( reverse );
        }

	public int fetchQuery( String condition ) throws VException {
          return fetchQueryImpl( condition );
        }
        public int fetchQueryEx( String condition ) throws VException {
          return fetchQueryExImpl( condition );
        }

	/**
	 * As in fetchAll, the raw row is a data object only when the cache is complete.
	 */
	public IScratchTillUpdate fetchNext( int handle ) throws VException {
          return (cacheComplete) ? (ScratchTillUpdateData) fetchNextImpl( handle ) : (ScratchTillUpdateData) unflatten(fetchNextImpl( handle ));
        }

	public void fetchClose( int handle ) throws VException {
          fetchCloseImpl( handle );
        }

	public void delete( IScratchTillUpdate record ) throws VException {
          deleteImpl((ILookupDataEx) record);
        }
	public void update( IScratchTillUpdate record )	throws VException {
          // The one-argument forms of update and insert pass updateCacheOnly as false.
          update(record,false);
        }
	public void update( IScratchTillUpdate record, boolean updateCacheOnly )
											throws VException {
                updateImpl((ILookupDataEx) record, updateCacheOnly);
        }
	public void insert( IScratchTillUpdate record )	throws VException {
          insert(record,false);
        }
	public void insert( IScratchTillUpdate record, boolean updateCacheOnly )
											throws VException {
                insertImpl((ILookupDataEx) record, updateCacheOnly);
        }
	public void post( IScratchTillUpdate record ) throws VException {
                postImpl((ILookupDataEx) record);
        }

	/**
	 * Reads a key written by writeKey; ScratchTillUpdateKey's externalization sets the format.
	 */
	public IIndexableKey readKey( ObjectInput stream ) throws IOException, ClassNotFoundException {

		ScratchTillUpdateKey rkey = new ScratchTillUpdateKey();
		rkey.readExternal(stream);
		return rkey;
        }

	public void writeKey( ObjectOutput stream, IIndexableKey key )
											throws IOException {
          ((ScratchTillUpdateKey) key).writeExternal(stream);
        }

	/**
	 * Record bodies use standard Java serialization, while keys are externalized.
	 */
	public Object readData( ObjectInput in ) throws IOException, ClassNotFoundException {
                return in.readObject();
        }
	public void writeData( ObjectOutput out, Object data ) throws IOException {
                out.writeObject(data);
        }

	protected uk.co.calvanex.system.base.server.ILookupKey getKey(
						ILookupDataEx data) {
		return ((ScratchTillUpdateData) data).mainKey();
	}

	protected int getNrKeys() {
		return nrKeys;
	}
	
        /**
         * Both build a key from a server-side record; the second flattens it into the Object array
         * form used as server keys.
         */
        protected IIndexableKey getKeyFromServerData( Object data ) {
          return new ScratchTillUpdateKey((uk.co.calvanex.system.till.server.ScratchTillUpdateData) data);
        }

        protected Object[] getServerKeysFromServerData( Object data ) {
          return (new ScratchTillUpdateKey((uk.co.calvanex.system.till.server.ScratchTillUpdateData) data)).flatten();
        }

	/**
	 * Null maps to null; anything else must be the server-side ScratchTillUpdateData, or the cast
	 * throws ClassCastException.
	 */
	public ILookupDataEx unflatten( Object serverData ) throws VException {
          if (serverData == null) return null;
          return new ScratchTillUpdateData((uk.co.calvanex.system.till.server.ScratchTillUpdateData) serverData);
        }

	/**
	 * The lookup is its own helper for reading and writing keys and data.
	 */
	protected uk.co.calvanex.system.util.database.IDatabaseHelper getDatabaseHelper() {
		return this;
	}

        protected IData rawFetchEmptyImpl() {
                return (IData) fetchEmpty();
        }
        
        protected IServer server;
        public boolean getRegisterWithDataSource() { return false; }
        /**
         * Package-visible singleton used by findJoin, set by the first constructor or by findJoin
         * itself.
         */
        static ScratchTillUpdateLookup theLookup = null;

}
