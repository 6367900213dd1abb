/*
 * Adapts an IServer2 backend to the older IServer interface. getServer wraps a new
 * ClientHTTPServer in the nested Server adapter, which passes fetches, deletes and posts on to
 * that backend. The "Ex" posting variants first flatten every IFlatten record, using the given
 * root data, into one Vector and then send that vector in a single call. The open-fetch calls
 * return one of three handle classes; each handle keeps the call's arguments and asks the backend
 * for data only when fetchBlock is called. Commit, rollback, mail, listener and condition-based
 * calls do nothing or return null. Server-name and liveness queries go to GeneralRequestor's
 * static methods.
 */
package uk.co.calvanex.system.common;

import java.util.Vector;

import uk.co.calvanex.system.engine2.BasicManager;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface.server.IUpdateListener;
import uk.co.calvanex.system.iface2.IServer2;
import uk.co.calvanex.system.iface2.IServerFactoryManager;
import uk.co.calvanex.system.query.QQuery;

/**
* ServerFactoryManager Class.
*/
public class ServerFactoryManager extends BasicManager implements IServerFactoryManager {

	/**
	 * Its only state is the wrapped backend, and getServer makes a new adapter on each call.
	 */
	public static class Server implements IServer {

		private IServer2 realServer;

		public Server(IServer2 realServer) {
			super();
			this.realServer = realServer;
			return;
		}

		/**
		 * The getter always returns null and the setter discards its value, so no database name
		 * can be forced through this adapter.
		 */
		public String getForceDbname() { return null;}
		public void setForceDbname(String value) {}

		public void errlog(String string) throws VException
	  {
	  	realServer.errlog(string);
    }

		public Object fetchEqual(String className,Object[] key) throws VException
		{
			return realServer.fetchEqual(className, key);
		}

		public Vector fetchBy(String className,String keyName,Object key) throws VException
	  {
	  	return realServer.fetchBy(className,keyName,key);
    }

		public Vector fetchAll(String className) throws VException
	  {
	  	return realServer.fetchAll(className);
    }

		public Vector fetchQuery(String className,QQuery query) throws VException
	  {
	  	return realServer.fetchQuery(className,query);
    }

	  /**
	   * Condition fetches return null instead of a handle, so callers must check for null before
	   * using the result.
	   */
	  public IHandle fetchCondition(String className,String condition) throws VException
	  {
	  	return null;
    }


	  public IHandle fetchConditionEx(String className,String condition) throws VException
	  {
	  	return null;
    }

		public IHandle fetchCondition(String className,Object key,String condition) throws VException
	  {
	  	return null;
    }

	  /**
	   * The backend is not contacted here; the fetch runs only when fetchBlock is called on the
	   * handle, and each fetchBlock call sends the same request again.
	   */
	  public IHandle fetchOpen(String className,boolean reverse) throws VException
	  {
	  	return new FetchOpenHandle_1(realServer,className,reverse);
    }

	  public IHandle fetchOpen(String className,Object key,boolean reverse) throws VException
	  {
	  	return new FetchOpenHandle_2(realServer,className,key,reverse);
    }

	  public IHandle fetchOpen(String className,Object[] key,int match,int exceed,boolean reverse) throws VException
	  {
	  	return new FetchOpenHandle_3(realServer,className,key,match,exceed,reverse);
    }

   	public void deleteAll(String className) throws VException
   	{
   		realServer.deleteAll(className);
   	}

   	public void postRecord(IFlattened record) throws VException
   	{
   		realServer.postRecord(record);
   	}

   	public void postRecords(Vector records) throws VException
   	{
   		realServer.postRecords(records);
   	}

		/**
		 * flatten may append any number of records to the vector, and all of them go out in one
		 * postRecords call; if flatten adds nothing, an empty vector is still posted.
		 */
		public void postRecordEx(IFlatten record, IRootData rootData) throws VException {
			Vector recordVector = new Vector();
			record.flatten(recordVector,rootData);
			postRecords(recordVector);
		}

		/**
		 * Every element must implement IFlatten, or a ClassCastException stops the method before
		 * anything is posted. Records are flattened in order into one shared vector.
		 */
		public void postRecordsEx(Vector records, IRootData rootData) throws VException {
			int i;
			Vector recordVector = new Vector();
			for (i=0;i<records.size();i++) {
				((IFlatten)records.elementAt(i)).flatten(recordVector,rootData);
			}
			postRecords(recordVector);
		}

		public void postData(Vector records) throws VException {
			postData(records,false);
		}

		public void postData(Vector records, boolean possibleDuplicate)
				throws VException {
			realServer.postData(records, possibleDuplicate);
		}

		/**
		 * This calls the one-argument postData, so a subclass override of that method also
		 * receives these flattened records. The three-argument form below calls the two-argument
		 * postData instead.
		 */
		public void postDataEx(Vector records, IRootData rootData) throws VException {
			int i;
			Vector recordVector = new Vector();
			for (i=0;i<records.size();i++) {
				((IFlatten)records.elementAt(i)).flatten(recordVector,rootData);
			}
			postData(recordVector);
		}

		public void postDataEx(Vector records, IRootData rootData,
				boolean possibleDuplicate) throws VException {
			int i;
			Vector recordVector = new Vector();
			for (i = 0; i < records.size(); i++) {
				((IFlatten) records.elementAt(i)).flatten(recordVector, rootData);
			}
			postData(recordVector, possibleDuplicate);
		}

    /**
     * commit and rollback have empty bodies, so they have no effect through this adapter.
     */
    public 	void commit() throws VException
    {
    }

    public 	void rollback() throws VException
    {
    }

	  public void sendMail(IInput inp) throws VException
	  {
		}

  	/**
    * {@inheritDoc}
    */
		public void addUpdateListener(IUpdateListener listener) throws VException {
		}

  	/**
    * {@inheritDoc}
    */
		public void removeUpdateListener(IUpdateListener listener) throws VException {
		}

  	/**
    * {@inheritDoc}
    */
  public void terminate() throws VException {

  }

	/**
	 * Reports true, so callers are told that no session state is held between calls.
	 */
	public boolean isStateless() {
		return true;
	}

	public IHandle fetchCondition(String className, String conditionPreparedSql, String[] params)
	throws VException {
		return null;
	}

	public void deleteCondition(String className, String conditionPreparedSql, String[] params)
	throws VException {
	}
	}

	public static class FetchOpenHandle_1 implements IHandle {
		private IServer2 realServer;
		private String className;
		private boolean reverse;

		public FetchOpenHandle_1(IServer2 realServer,String className,boolean reverse) {
			this.realServer = realServer;
			this.className = className;
			this.reverse = reverse;
		}


	  /**
	   * Always returns null; records come only in blocks through fetchBlock.
	   */
	  public Object fetchNext() throws VException
	  {
	  	return null;
	  }

	  public Vector fetchBlock() throws VException
	  {
	  	return realServer.fetchBlock(className,reverse);
	  }

	  public void fetchClose() throws VException
	  {
	  }
	}

	/**
	 * Same as FetchOpenHandle_1, but the stored key is also passed to the backend's fetchBlock.
	 */
	public static class FetchOpenHandle_2 implements IHandle {
		private IServer2 realServer;
		private String className;
		private Object key;
		private boolean reverse;

		public FetchOpenHandle_2(IServer2 realServer,String className,Object key,boolean reverse) {
			this.realServer = realServer;
			this.className = className;
			this.key = key;
			this.reverse = reverse;
		}


	  public Object fetchNext() throws VException
	  {
	  	return null;
	  }

	  public Vector fetchBlock() throws VException
	  {
	  	return realServer.fetchBlock(className,key,reverse);
	  }

	  public void fetchClose() throws VException
	  {
	  }
	}

	/**
	 * Stores a composite key together with the match and exceed values, and passes all of them
	 * unchanged to the backend's five-argument fetchBlock.
	 */
	public static class FetchOpenHandle_3 implements IHandle {
		private IServer2 realServer;
		private String className;
		private Object[] key;
		private int match;
		private int exceed;
		private boolean reverse;

		public FetchOpenHandle_3(IServer2 realServer,String className,Object[] key,int match,int exceed,boolean reverse) {
			this.realServer = realServer;
			this.className = className;
			this.key = key;
			this.match = match;
			this.exceed = exceed;
			this.reverse = reverse;
		}


	  public Object fetchNext() throws VException
	  {
	  	return null;
	  }

	  public Vector fetchBlock() throws VException
	  {
	  	return realServer.fetchBlock(className,key,match,exceed,reverse);
	  }

	  public void fetchClose() throws VException
	  {
	  }
	}

	/**
	 * Constructor for ServerFactoryManager.
	 */
	public ServerFactoryManager() {
		super();
	}

	/**
	 * @see ServerFactoryManager#addUpdateListener(ILoadCache)
	 */
	public void addUpdateListener(ILoadCache updater) {
	}

	/**
	 * Returns the serverName.
	 * @return String
	 */
	public String getServerName() {
		return GeneralRequestor.getServerName();
	}

	/**
	 * @see ServerFactoryManager#isServerAlive()
	 */
	public boolean isServerAlive() {
		return GeneralRequestor.isServerAlive();
	}

	/**
	 * Returns 1 if the server is alive, otherwise -1.
	 * 
	 * @see uk.co.calvanex.system.iface2.IServerFactoryManager#serverAliveIndicator()
	 */
	public int serverAliveIndicator() {
		// Maps the liveness flag to an int: a live server gives 1, and anything else gives -1.
		return GeneralRequestor.isServerAlive() ? 1 : -1;
	}

	/**
	 * @see ServerFactoryManager#getServer()
	 */
	public IServer getServer() {
		// No server is cached: each call builds a new ClientHTTPServer and a new adapter, so
		// callers never share one.
		return new Server(new ClientHTTPServer());
	}

	/**
	 * @see ServerFactoryManager#isClientServer()
	 */
	public boolean isClientServer() {
		return true;
	}

	/**
	 * @see ServerFactoryManager#removeUpdateListener(ILoadCache)
	 */
	public void removeUpdateListener(ILoadCache updater) {
	}

	/**
	 * Logon does nothing for this client-server manager.
	 */
	public void logon() {
		return;
	}
}
