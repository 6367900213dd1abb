package uk.co.calvanex.system.base.server;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.common.MappingDetails;
import uk.co.calvanex.system.common.OpaqueData;
import uk.co.calvanex.system.engine.server.Handle;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.DuplicateInsertException;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.MissingUpdateException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.UpdateException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IExternalCacheReader;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IOpaque;
import uk.co.calvanex.system.iface.IPostable;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IMappingDetails;
import uk.co.calvanex.system.iface.server.ISQLFix;
import uk.co.calvanex.system.iface.server.ISQLFixResult;
import uk.co.calvanex.system.query.INameTranslation;
import uk.co.calvanex.system.query.INameTranslationEx;
import uk.co.calvanex.system.query.ITableServerFix;
import uk.co.calvanex.system.query.ITokenFactory;
import uk.co.calvanex.system.query.QEngineOracle;
import uk.co.calvanex.system.query.QField;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.query.QResultSet;
import uk.co.calvanex.system.query.QStatement;
import uk.co.calvanex.system.util.ModeStopwatch;
import uk.co.calvanex.util.ICloneable;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Base for table servers that build SQL statements. Each operation runs either locally through
 * ISQLFix result sets, or remotely with mapping details when remoteRead or remotePost is set.
 */
public abstract class BasicSQLServer extends BasicServer implements ITableServerFix, INameTranslation, ICloneable {

	/**
	 * wanOptimization forces outer joins and result-type setting on, whatever their own settings
	 * are.
	 */
	private static final boolean wanOptimization = NetworkConfig.getBoolean("beanstore.server.wanOptimization");
	protected static final boolean useOuterJoins = wanOptimization || NetworkConfig.getBoolean("beanstore.server.useOuterJoins");
	protected static final boolean useSetResultTypes = wanOptimization || NetworkConfig.getBoolean("beanstore.server.setResultTypes");
	/**
	 * remotePost and remoteRead are read per instance when it is created, so forceLocal() affects
	 * only this server.
	 */
	protected boolean remotePost = NetworkConfig.getBoolean("beanstore.server.remotePost");
	protected boolean remoteRead = NetworkConfig.getBoolean("beanstore.server.remoteRead");
	protected static boolean useANSIOuterJoins = NetworkConfig.getBoolean("beanstore.server.useANSIOuterJoins");

	/**
	 * Use once out statements always in base class
	 */
	public  boolean STMT_ONCE = true;

	/**
	 * Use multi-use statements always in base class
	 */
	public boolean STMT_MULTI = false;

	/**
	 * Use update statements in current transaction
	 */
	public boolean STMT_UPDATE = true;

	/**
	 * Token Factory interface 
	 */
	 protected ITokenFactory tokenFactory;

	/**
	 * Number of rows to select at a time
	 */
	private int maxRows= 0;

	/**
	 * Type of Database being accessed
	 */
	protected String databaseType = "oracle";

	/**
	 * Mapped Schema used by the stored procedure
	 */
	protected static String mappedSchema = 
				NetworkConfig.getString("beanstore.server.mappedSchema", null);

	/**
	 * Mapping details for stored procedure
	 */
	protected IMappingDetails mapping = null;

	/**
	 *  List of server side post listeners
	 */
	 protected static Vector postListeners;

	 /**
	  * Cache of fetchAll() results keyed by short class name
	  */
	 private static Hashtable fetchAllCache = new Hashtable(100);
	 
	/**
	 * Whether fetchAll() results are cached, and the optional external cache reader class
	 */
	private static final boolean doServerCache =
				NetworkConfig.getBoolean("beanstore.server.cacheFetchAll");
	private static final String extCacheReaderName =
				NetworkConfig.getString("beanstore.server.xmlCacheReader", "");

	/**
	 * Option for use of stopwatch timers
	 */
	protected ModeStopwatch sw = ModeStopwatch.getInstance();

	/**
	 * Force turns off dataserver mode processing
	 */
	public void forceLocal() {
		// After this call every read and write uses the local statement paths, and mapping details
		// are no longer sent.
		remotePost = false;
		remoteRead = false;
	}

	/**
	 * Fetch single record by key value
	 */
	public Object fetchEqual(String className, Object[] key) throws VException {
		sw.modeStart("BasicSQLServer.fetchEqual");
		Object data = null;
		try {
			// Only the first remote row is used. An empty result, remote or local, returns null.
			if (remoteRead) {
				setMappingDetails(IMappingDetails.FETCH_EQUAL);
				Vector v = fetchEqualStatement(key).executeQueryEx(getUser(), getPassword(), mapping);
				if (v.size() > 0) {
					data = unpackResult((Vector)v.elementAt(0));
				}
			} else {
				ISQLFixResult resultSet = fetchEqualStatement(key).executeQueryEx(maxRows);
				if (resultSet.next()) {
					data = unpackResult(resultSet);
				} else {
					data = null;
				}
				// The local result set is closed before returning, after at most one row has been
				// read.
				resultSet.closeResultSet();
				resultSet = null;
			}
			sw.modeStop("BasicSQLServer.fetchEqual");
			return data;
		} catch (SQLException e) {
			sw.modeStop("BasicSQLServer.fetchEqual");
			throw new ServerException(e);
		}
	}

	/**
	 * Fetch records by partial key
	 */
	public Vector fetchBy(String className, String keyName, Object key)
			throws VException {
		setMappingDetails(IMappingDetails.FETCH_BY, keyName);
		try {
			return fetchCommon(fetchByStatement(keyName, key));
		} catch (SQLException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Fetch all records from server
	 */
	public Vector fetchAll(String className) throws VException {
		sw.modeStart("BasicSQLServer.fetchAll");
		// The shared cache is seeded from the external reader only while it is empty, caching is
		// switched on and a reader class is configured. The reader's returned table replaces the
		// static one. If that table is empty, the reader runs again on the next call.
		if (fetchAllCache.isEmpty() && doServerCache && !extCacheReaderName.equals("")) {
			try {
				IExternalCacheReader reader = (IExternalCacheReader)Class.forName(extCacheReaderName).newInstance();
				fetchAllCache = reader.readCache(fetchAllCache);
			} catch (Exception e) {
				throw new VException(e.getMessage(), e);
			} finally {
				sw.modeStop("BasicSQLServer.fetchAll");
			}			
		}
		// The cache key is the class name after its last '.', so "a.b.Foo" and "c.Foo" share the
		// key "Foo". A name with no '.' gives lastIndexOf -1, and +1 makes it 0, so the whole name
		// is the key.
		Vector v = (Vector)fetchAllCache.get(className.substring(className.lastIndexOf('.') + 1));
		if (v == null) {		
			setMappingDetails(IMappingDetails.FETCH_ALL);
			try {
				v = fetchCommon(fetchAllStatement());
				// Once stored, a class's fetchAll() result is served from this static table by
				// every server instance. The database is not read again for that class.
				if (doServerCache) {
					fetchAllCache.put(className.substring(className.lastIndexOf('.') + 1), v);
				}
			} catch (SQLException e) {
				sw.modeStop("BasicSQLServer.fetchAll");
				throw new ServerException(e);
			}
		}
		sw.modeStop("BasicSQLServer.fetchAll");
		return v;
	}

	/**
	 * Fetch records matching a QQuery
	 */
	public Vector fetchQuery(String className, QQuery query) throws VException {
		sw.modeStart("BasicSQLServer.fetchQuery");
		// A null translation makes Engine fall back to its own table and column names.
		Vector v = fetchQueryFix(className, query, null);
		sw.modeStop("BasicSQLServer.fetchQuery");
		return v;
	}

	/**
	 * Query access interface
	 */
	public Vector fetchQueryFix(String className, QQuery query, INameTranslationEx translation) throws VException {
		// fetchQuery() always ends up here, so subclasses must override this for query fetches to
		// work.
		throw new VException("Unimplemented");
	}

	/**
	 * Open Cursor to access records against series of search conditions
	 */
	public IHandle fetchCondition(String className, String condition)
			throws VException {
		try {
			return openCommon(fetchConditionStatement(condition));
		} catch (SQLException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Open Cursor to access records against series of search conditions
	 */
	public IHandle fetchCondition(String className, String condition,
			String[] params) throws VException {
		try {
			return openCommon(fetchConditionStatement(condition, params));
		} catch (SQLException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Open Cursor to access all records with conditions not generating cursor
	 */
	public IHandle fetchConditionEx(String className, String condition)
			throws VException {
		try {
			return openCommon(fetchConditionExStatement(condition));
		} catch (SQLException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Open Cursor to access records greater than or equal to the key specified
	 */
	public IHandle fetchCondition(String className, Object key, String condition)
			throws VException {
		try {
			return openCommon(fetchConditionStatement(key, condition));
		} catch (SQLException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Open Cursor to access all records
	 */
	public IHandle fetchOpen(String className, boolean reverse)
			throws VException {
		setMappingDetails(IMappingDetails.FETCH_OPEN_1, 0, 0, reverse);
		try {
			// A forward open reuses the fetchAll statement. Only a reverse open needs its own
			// statement.
			return openCommon(reverse ? fetchOpenStatement(reverse)
					: fetchAllStatement());
		} catch (SQLException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Open Cursor to access records greater than or equal to the key specified
	 */
	public IHandle fetchOpen(String className, Object key, boolean reverse)
			throws VException {
		setMappingDetails(IMappingDetails.FETCH_OPEN_2, 0, 0, reverse);
		try {
			return openCommon(fetchOpenStatement(key, reverse));
		} catch (SQLException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Open Cursor to access records matching full match of the first number of
	 * fields then from these records only those greater than the specified
	 * number of fields
	 */
	public IHandle fetchOpen(String className, Object[] key, int match,
			int exceed, boolean reverse) throws VException {
		setMappingDetails(IMappingDetails.FETCH_OPEN_3, match, exceed, reverse);
		try {
			return openCommon(fetchOpenStatement(key, match, exceed, reverse));
		} catch (SQLException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Delete all records from the table
	 */
	public void deleteAll() throws VException {
		sw.modeStart("BasicSQLServer.deleteAll");
		try {
			 ISQLFix statement = deleteAllStatement();
			 // Blob data goes before the rows, in the same order delete() uses for a single
			 // record.
			 if(hasBlobs()){
				statement.deleteAllBlobs();
			 }
			statement.executeUpdate(false);
		} catch (SQLException e) {
			throw new ServerException(e);
		} finally {
			sw.modeStop("BasicSQLServer.deleteAll");
		}
	}

	/**
	 * Delete records specified by supplied condition
	 */
	public void deleteCondition(String where, String[] params)
		throws VException {
		try {
			deleteConditionStatement(where, params).executeUpdate(false);
		} catch (SQLException e) {
			throw new ServerException(e);
		}
	}

	/**
	 * Delete Object from server
	 */
	public void delete(Object record) throws VException {
		sw.modeStart("BasicSQLServer.delete");
		try {
			// Blob data is found and deleted before the row itself, while the row still exists to
			// locate it. Only the first row returned has its blobs deleted.
			if (hasBlobs()){
				ISQLFixResult resultSet = fetchBlobsStatement(record).executeQueryEx();
				if(resultSet.next()){
					deleteBlobs(resultSet);
				}
				resultSet.closeResultSet();
				resultSet = null;
			}

			setMappingDetails(IMappingDetails.DELETE);
			deleteStatement(record).executeUpdate(false);
			notifyListeners(record);
		} catch (SQLException e) {
			throw new ServerException(e);
		} finally {
			sw.modeStop("BasicSQLServer.delete");
		}
	}

	/**
	 * Update object on server
	 */
	public void update(Object record) throws VException {
		// Any VException from updateEx becomes UpdateException. A record that is not found is not
		// an error here, because the boolean from updateEx is dropped.
		try {
			updateEx(record);
		} catch (VException e){
			throw new UpdateException(e);
		}
	}

	/**
	 * Update object on server
	 * @return true if a record was updated
	 */
	public boolean updateEx(Object record) throws VException {
		sw.modeStart("BasicSQLServer.updateEx");
		boolean retcode = false;
		try {
			// The remote branch does not notify listeners; only the local paths do.
			if (hasNonKeyFields()) {
				if (remotePost) {
					setMappingDetails(IMappingDetails.UPDATE);
					return updateStatement(record).executeUpdate(false,
							mapping) != 0;
				} else {
					retcode = updateStatement(record).executeUpdate(false) != 0;
					notifyListeners(record);
					return retcode;
				}
			} else {
				// With no non-key fields there is nothing to set, so the update statement is run
				// as a query. A returned row counts as an existing, updated record.
				ISQLFixResult resultSet = updateStatement(record).executeQueryEx();
				retcode = resultSet.next();
				resultSet.closeResultSet();
				resultSet = null;
				notifyListeners(record);
				return retcode;
			}
		} catch (SQLException x) {
			// Every SQL failure during update is reported as MissingUpdateException.
			throw new MissingUpdateException(x);
		} finally {
			sw.modeStop("BasicSQLServer.updateEx");
		}
	}

	/**
	 * Add object to server
	 */
	public void insert(Object record) throws VException {
		sw.modeStart("BasicSQLServer.insert");
		try {
			if (remotePost) {
				setMappingDetails(IMappingDetails.INSERT);
				insertStatement(record).executeUpdate(false, mapping);
			} else {
				insertStatement(record).executeUpdate(false);
				notifyListeners(record);
			}
		} catch (SQLException e) {
			// Only a known SQLSTATE paired with one of the listed vendor codes becomes
			// DuplicateInsertException. A null SQLSTATE, or any other pair, becomes
			// ServerException. Which pair applies depends on databaseType, so setDatabaseServer()
			// must have run for db2 to be recognised.
			String s = e.getSQLState();
	        if(s!=null){
				int errCode = e.getErrorCode();
				if ("db2".equals(databaseType)) {
					if (s.equals("23505") && errCode == -803) {
		       			throw new DuplicateInsertException(e);
					}
				} else {
					if (s.equals("23000") && (errCode == 1 || errCode == 1062 || errCode == 2627)) { 
		       			throw new DuplicateInsertException(e);
					}
				}
			}
			throw new ServerException(e);
		} finally {
			sw.modeStop("BasicSQLServer.insert");
		}
	}

	/**
	 * Update or add record depending on whether it exists
	 */
	public void post(Object record) throws VException {
		sw.modeStart("BasicSQLServer.post");
		try {
			// On the remote path both statements are always sent, update first. On the local path,
			// when the record carries OpaqueData, lcount decides the action: null means insert
			// only, non-null means update only. Without OpaqueData the update is tried first and
			// an insert follows when no row matched. Every local path casts the record to
			// IFlattened, so records must implement it. They are marked with action INSERT after an
			// insert and UPDATE after an update.
			if (hasNonKeyFields()) {
				if (remotePost) {
					setMappingDetails(IMappingDetails.POST);
					updateStatement(record).executeUpdate(true, mapping);
					insertStatement(record).executeUpdate(false, mapping);
				} else {
					OpaqueData opaque = null;
					if ( record instanceof IOpaque) {
						Object o = ((IOpaque)record).getOpaque();
						if ( o instanceof OpaqueData ) {
							opaque = (OpaqueData)o;
						}
					} 
					if ( opaque != null ) {
						BigDecimal lcount = opaque.lcount;
						if ( lcount == null)
						{
							try {
								int status = insertStatement(record).executeUpdate(false);
								// A zero row count from the insert is reported as a duplicate, the
								// same as a key violation.
								if ( status != 0 ) {
									((IFlattened)record).updateAction(IPostable.INSERT);
								} else {
									throw new DuplicateInsertException(new Exception());
								}
							} catch (SQLException e) {
								// Here, as in insert() and the branch below, only a known SQLSTATE
								// paired with one of the listed vendor codes is treated as a
								// duplicate; -104 is HSQLDB's unique violation (-177, no parent, is
								// not).
								String s = e.getSQLState();
								if (s != null) {
									int errCode = e.getErrorCode();
									if ("db2".equals(databaseType)) {
										if (s.equals("23505") && errCode == -803) {
											throw new DuplicateInsertException(e);
										}
									} else {
										if (s.equals("23000") && (errCode == 1 || errCode == 1062 || errCode == 2627 || errCode == -104)) {
											throw new DuplicateInsertException(e);
										}
									}
								}
								sw.modeStop("BasicSQLServer.post");
								throw new ServerException(e);
				            }
						} else { // lcount != null
							// A zero row count means the row to update was not found, and this is
							// reported as UpdateException rather than falling back to insert.
							int status = updateStatement(record).executeUpdate(true);
							if ( status != 0 ) {
								((IFlattened)record).updateAction(IPostable.UPDATE);
							} else {
								sw.modeStop("BasicSQLServer.post");
								throw new UpdateException(new Exception());
							}
						}	
			} else {
				if(updateStatement(record).executeUpdate(true) == 0){
					insertStatement(record).executeUpdate(false);
					((IFlattened)record).updateAction(IPostable.INSERT);
					} else {
						((IFlattened)record).updateAction(IPostable.UPDATE);
					}
				}
			 } 
			}
			  else {	
				OpaqueData opaque = null;
				if ( record instanceof IOpaque) {
					Object o = ((IOpaque)record).getOpaque();
					if ( o instanceof OpaqueData ) {
						opaque = (OpaqueData)o;
					}
				} 
				if ( opaque != null ) {
					BigDecimal lcount = opaque.lcount;
					if ( lcount == null) {
						try {
							int status = insertStatement(record).executeUpdate(false);
							if ( status != 0 ) {
								((IFlattened)record).updateAction(IPostable.INSERT);
							} else {
								sw.modeStop("BasicSQLServer.post");
								throw new DuplicateInsertException(new Exception());
							}
						} catch (SQLException e) {
							String s = e.getSQLState();
							if (s != null) {
								int errCode = e.getErrorCode();
								if ("db2".equals(databaseType)) {
									if (s.equals("23505") && errCode == -803) {
										throw new DuplicateInsertException(e);
									}
								} else {
									if (s.equals("23000") && (errCode == 1 || errCode == 1062 || errCode == 2627)) { 
										throw new DuplicateInsertException(e);
									}
								}
							}
							sw.modeStop("BasicSQLServer.post");
							throw new ServerException(e);
	            		}
					} else { // lcount != null
					ISQLFixResult resultSet = updateStatement(record).executeQueryEx();
					boolean retcode = resultSet.next();
					resultSet.closeResultSet();
					resultSet = null;
					if ( !retcode ) {
						sw.modeStop("BasicSQLServer.post");
						throw new UpdateException(new Exception());
					} else {
						((IFlattened)record).updateAction(IPostable.UPDATE);
					}
				}	
			} else {
				ISQLFixResult resultSet = updateStatement(record).executeQueryEx();
				boolean retcode = resultSet.next();
				resultSet.closeResultSet();
				resultSet = null;
				if(!retcode){
					insertStatement(record).executeUpdate(false);
					((IFlattened)record).updateAction(IPostable.INSERT);
				} else {
					((IFlattened)record).updateAction(IPostable.UPDATE);
				}
			}
		}
		notifyListeners(record);
		} catch (SQLException e) {
			sw.modeStop("BasicSQLServer.post");
			throw new ServerException(e);
		}
		sw.modeStop("BasicSQLServer.post");
	}

	/**
	 * Replace object on server
	 */
	public void replace(Object record) throws VException {
		sw.modeStart("BasicSQLServer.replace");
		try {
			// The old row is deleted first so the insert does not collide with its key. The
			// delete's row count is not checked.
			deleteStatement(record).executeUpdate(false);
			insertStatement(record).executeUpdate(false);
			notifyListeners(record);
		} catch (SQLException e) {
			throw new ServerException(e);
		} finally {
			sw.modeStop("BasicSQLServer.replace");
		}
	}

	/**
	 * Clone this server
	 */
	public Object clone() {
		try {
			// The copy is shallow, but the server link is cleared. The clone needs
			// setDatabaseServer() before any statement is built, because Engine.readRecords goes
			// through it.
			BasicSQLServer another = (BasicSQLServer)super.clone();

			/**
			 * Dont clone the server access as it is controlled at the layer above
			 */
			another.server = null;
			return another;
		} catch (CloneNotSupportedException e) {
			// Should not happen as we support cloning!!!
			throw new FatalError(e);
		}
	}

	/**
	 * Use query engine to fetch records
	 */
	protected QResultSet fetchQueryImpl(QQuery query, INameTranslationEx translation) throws VException {
		QResultSet rs = new Engine(translation).execute(query);
		return rs;
	}

	/**
	 * Common code to perform fetch operation
	 */
	protected Vector fetchCommon(ISQLFix statement) throws SQLException {
		sw.modeStart("BasicSQLServer.fetchCommon");
		Vector vector = new Vector();
		// Remote rows arrive fully materialised as Vectors, while local rows are read through a
		// cursor capped at maxRows. A remote ServerException is turned back into SQLException,
		// keeping only the message, so callers have one SQL failure path.
		if (remoteRead) {
			try {
				Vector v = statement.executeQueryEx(getUser(), getPassword(), mapping);
				for (int i = 0; i < v.size(); ++i) {
					vector.addElement(unpackResult((Vector)v.elementAt(i)));
				}
			} catch (ServerException e) {
				sw.modeStop("BasicSQLServer.fetchCommon");
				throw new SQLException(e.getMessage());
			}
		} else {
			ISQLFixResult resultSet = statement.executeQueryEx(maxRows);
			try {
				while (resultSet.next()) {
					vector.addElement(unpackResult(resultSet));
				}
			} finally {
				resultSet.closeResultSet();
				resultSet = null;
			}
		}
		sw.modeStop("BasicSQLServer.fetchCommon");
		return vector;
	}

	/**
	 * Common code to open a cursor
	 */
	private synchronized IHandle openCommon(ISQLFix statement)
			throws SQLException {
		sw.modeStart("BasicSQLServer.openCommon");
		// The local cursor stays open and belongs to the returned handle, which closes it in
		// fetchCloseImpl(). No maxRows cap is passed on this path.
		if (remoteRead) {
			try {
				return new FetchHandle(statement.executeQueryEx(getUser(),
						getPassword(), mapping));
			} catch (ServerException e) {
				sw.modeStop("BasicSQLServer.openCommon");
				throw new SQLException(e.getMessage());
			}
		} else {
			sw.modeStop("BasicSQLServer.openCommon");
			return new FetchHandle(statement.executeQueryEx());
		}
	}

	/*
	 * Client interface methods supported by this class
	 */

	/**
	 * Return fetchEqual SQL statement
	 */
	abstract protected ISQLFix fetchEqualStatement(Object[] key)
			throws SQLException;

	/* For support of partial fetches */

	/**
	 * Return fetchBy SQL statement
	 */
	abstract protected ISQLFix fetchByStatement(String keyName, Object key)
			throws SQLException;

	/**
	 * Return fetchAll SQL statement
	 */
	abstract protected ISQLFix fetchAllStatement() throws SQLException;

	/* The following are for the fetchCondition() implementation */

	/**
	 * Return fetchCondition SQL statement
	 */
	abstract protected ISQLFix fetchConditionStatement(String condition)
			throws SQLException;

	/**
	 * Return fetchCondition SQL statement with parameters
	 */
	abstract protected ISQLFix fetchConditionStatement(String condition,
			String[] params) throws SQLException;

	/**
	 * Return fetchCondition SQL statement
	 */
	abstract protected ISQLFix fetchConditionStatement(Object key,
			String condition) throws SQLException;

	/**
	 * Return fetchOpen SQL statement
	 */
	abstract protected ISQLFix fetchOpenStatement(boolean reverse)
			throws SQLException;

	/**
	 * Return fetchOpen SQL statement
	 */
	abstract protected ISQLFix fetchOpenStatement(Object key, boolean reverse)
			throws SQLException;

	/**
	 * Return fetchOpen SQL statement
	 */
	abstract protected ISQLFix fetchOpenStatement(Object[] key, int match,
			int exceed, boolean reverse) throws SQLException;

	/**
	 * Return delete SQL statement
	 */
	abstract protected ISQLFix deleteStatement(Object record)
			throws SQLException;
			
	/**
	 * Return delete SQL statement
	 */
	abstract protected ISQLFix deleteConditionStatement(String where, String[] params)
			throws SQLException;

	/**
	 * Return update SQL statement
	 */
	abstract protected ISQLFix updateStatement(Object record)
			throws SQLException;

	/**
	 * Return insert SQL statement
	 */
	abstract protected ISQLFix insertStatement(Object record)
			throws SQLException;

	/**
	 * Return fetchConditionEx SQL statement
	 */
	protected ISQLFix fetchConditionExStatement(String condition)
			throws SQLException {
		// By default the condition is ignored and all rows are opened in forward order.
		return fetchOpenStatement(false);
	}

	/**
	 * Return deleteAll SQL statement
	 */
	protected ISQLFix deleteAllStatement() throws SQLException {
		// Tables that do not override this make deleteAll() fail with ServerException.
		throw new SQLException("deleteAll() not implemented");
	}

	/**
	 * Return true if the table has non-key fields
	 */
	protected boolean hasNonKeyFields() {
		return true;
	}

	/**
	 * Return true if file contains blob data
	 */
	protected boolean hasBlobs() {
		// Overriding this to return true also requires overriding fetchBlobsStatement(), because
		// delete() runs that statement's query.
		return false;
	}

	/**
	 * Return statement to lock any blob data
	 */
	protected ISQLFix fetchBlobsStatement(Object record) throws SQLException {
		return null;
	}

	/**
	 * Delete blob data
	 */
	protected void deleteBlobs(ISQLFixResult resultSet) throws SQLException {
		return;
	}

	/**
	 * Return a class from rs containing the data. The following are some
	 * common methods you might like to use to extract the data
	 * 
	 * getString, getBigDecimal, getDate
	 * 
	 * See the PreparedStatement documentation for a full list of getXXX
	 * methods. Careful asking for specific types to avoid rounding/truncation
	 * problems.
	 */
	abstract protected Object unpackResult(ISQLFixResult resultSet)
			throws SQLException;

	/**
	 * Override to unpack a resultset.
	 */
	protected Object unpackResult(Vector resultSet) throws SQLException {
		// Remote reads yield null records unless this is overridden.
		return null;
	}

	/**
	 * Get User details from sql session
	 */
	protected String getUser() {
		return "";
	}

	/**
	 * Get Password details from sql session
	 */
	protected String getPassword() {
		return "";
	}

	/**
	 * Simple utility to convert a BigDecimal to ScaledNumber
	 */
	protected ScaledNumber bigDecimalToScaledNumber(BigDecimal d) {
		// Null stays null. Otherwise the decimal text is passed on unchanged, so 12.50 keeps its
		// scale as "12.50".
		return (d == null) ? null : new ScaledNumber(d.toString());
	}

	/**
	 * Set the database server and record its database type
	 */
	public void setDatabaseServer(IDatabaseConnection server) {
		super.setDatabaseServer(server);
		// databaseType decides how duplicate-key errors are recognised in insert() and post(). It
		// stays "oracle" until this is called.
		databaseType = server.getDatabaseType();
	}

	/**
	 * Get type of database.
	 * 
	 * @return database type.
	 */
	public String database() {
		return databaseType;
	}

	/**
	 * Get table name.
	 * 
	 * @return table name.
	 */
	public String tableName() {
		return null;
	}

	/**
	 * Translate field name for use in SQL suitable statements
	 */
	public String translateFieldName(String fieldName) {
		// An untranslated name is logged at debug level 1 and used as given.
		IDebug.debug.debug(IDebug.DEBUG_ALWAYS, "Server", "Unable to translate field name " + fieldName + " in search condition");
		return fieldName;
	}

	/**
	 * Set Mapping details for use by stored procedure interface
	 * 
	 * @param method
	 *            MappingDetails method id
	 */
	protected void setMappingDetails(int method) {
		setMappingDetails(method, null, 0, 0, false);
	}

	/**
	 * Set Mapping details for use by stored procedure interface
	 * 
	 * @param method
	 *            MappingDetails method id
	 * @param keyName
	 *            character key name
	 */
	protected void setMappingDetails(int method, String keyName) {
		setMappingDetails(method, keyName, 0, 0, false);
	}

	/**
	 * Set Mapping details for use by stored procedure interface
	 * 
	 * @param method
	 *            MappingDetails method id
	 * @param match
	 * @param exceed
	 * @param reverse
	 *            true if reverse select required
	 */
	protected void setMappingDetails(int method, int match, int exceed,
			boolean reverse) {
		setMappingDetails(method, null, match, exceed, reverse);
	}

	/**
	 * Set Mapping details for use by stored procedure interface
	 * 
	 * @param method
	 *            MappingDetails method id
	 * @param keyName
	 *            character key name
	 * @param match
	 * @param exceed
	 * @param reverse
	 *            true if reverse select required
	 */
	protected void setMappingDetails(int method, String keyName, int match,
			int exceed, boolean reverse) {
		// A mapping is built only when the configured schema is non-empty and equals getUser().
		// Otherwise mapping is null and the remote calls receive null. The field is overwritten on
		// every call and read by the next execute, so it must be set just before the statement
		// runs.
		if (mappedSchema != null && !mappedSchema.equals("")
				&& mappedSchema.equals(getUser())) {
			mapping = new MappingDetails();
			mapping.setStoreCode(getJoinServer().getStoreCode());
			mapping.setClassName(getName());
			mapping.setKeyName(keyName);
			mapping.setMethod(method);
			mapping.setMatch(match);
			mapping.setExceed(exceed);
			mapping.setReverse(reverse);
		} else {
			mapping = null;
		}
	}
	
	/**
	 * Convert given query to a SQL statement
	 *
	 * @param query Query to be converted
	 * @return constructed statement
	 */
	abstract protected QStatement convertQuery(QQuery query);

	/**
	 * Handle over either a local result set or a Vector of remote results
	 */
	public class FetchHandle extends Handle {
		/**
		 * A handle is either remote (results and index) or local (resultSet). The constructor used
		 * decides which.
		 */
		private ISQLFixResult resultSet;
		private boolean remote;
		private Vector results;
		private int index;

		/**
		 * Contruct and initialise a handle based on a local result set
		 */
		public FetchHandle(ISQLFixResult resultSet) {
			this.resultSet = resultSet;
		}

		/**
		 * Contruct and initialise a handle based on a Vector of remote results
		 */
		public FetchHandle(Vector results) {
			this.results = results;
			remote = true;
		}

		/**
		 * get next Object in set
		 */
		protected Object fetchNextImpl() throws VException {
			try {
				try {
					if (remote) {
						// Past the last element this keeps returning null without advancing index.
						if (index >= results.size()) {
							return null;
						}
						return BasicSQLServer.this.unpackResult((Vector)results.elementAt(index++));
					}
					if (!resultSet.next()) {
						return null;
					}
					return BasicSQLServer.this.unpackResult(resultSet);
				} finally {
					// The local result set is unlocked after every fetch, including at end of data
					// and when unpacking throws. The remote Vector needs no unlocking.
					if (!remote) {
						resultSet.unlockResultSet();
					}
				}
			} catch (SQLException e) {
				BasicSQLServer.this.log.logError("FetchHandle.fetchNextImpl", e);
				throw new ServerException(e);
			}
		}

		/**
		 * Close the local result set
		 */
		protected void fetchCloseImpl() throws VException {
			if (!remote) {
				try {
					resultSet.closeResultSet();
				} catch (SQLException e) {
					throw new ServerException(e);
				}
			}
		}
	}

	/**
	 * Set number of rows to fetch at once
	 */
	protected void setMaxRows(int maxRows) {
		// 0 is passed to executeQueryEx as the local row limit, and it is the starting value.
		this.maxRows = maxRows;
	}

	/**
	 * Return number of rows to fetch at once
	 */
	protected int getMaxRows() {
		return maxRows;
	}

	/**
	 * Implementation of abstract QEngine class
	 */
	public class Engine extends QEngineOracle {

		private INameTranslationEx translation;
		
		public Engine(INameTranslationEx translation) {
			super();
			this.translation = translation;
		}
		
		/**
		 * Convert given query to a SQL statement
		 *
		 * @param query Query to be converted
		 * @return constructed statement
		 */
		protected QStatement convertFix(QQuery query) {
			QStatement statement = BasicSQLServer.this.convertQuery(query);
			// A subclass statement is preferred, and the generic conversion is used only when
			// convertQuery() returns null.
			if (statement == null) {
				statement = convert(query);
			}
			return statement;
		}
				
		/**
		 * If supported return JDBC connection
		 */
		public Connection getDatabaseConnection() {
			// No JDBC connection is exposed, so the engine must work through readRecords().
			return null;
		}
		
		/**
		 * From the server try and extract the results
		 *
		 * @param query Query to be converted
		 * @param qStatement pre execution preparation for query
		 * @return vector of results
		 * @throws VException on error
		 */
		protected Vector readRecords(QStatement qStatement, QQuery query) throws VException {
			try {
				log.logTrace("BasicSQLServer.Engine.readRecords statement=" + qStatement);
  				ISQLFix preparedStatement = BasicSQLServer.this.server.getStatement(
 					qStatement.sql, qStatement.serverIndex, BasicSQLServer.this.STMT_ONCE);
				Vector arguments = qStatement.arguments;
				for (int i = 0; i < arguments.size(); ++i) {
					// JDBC parameters are 1-based, so argument 0 binds to parameter 1.
					preparedStatement.setObject(i + 1, arguments.elementAt(i));
				}
				// maxRows on the enclosing server is set to the query's limit plus its offset for
				// this read only, and its previous value is restored afterwards.
				int previousMaxRows = BasicSQLServer.this.getMaxRows();
				int maxRecords = query.getMaxRecords();
				BasicSQLServer.this.setMaxRows(maxRecords == 0 ? 0 : maxRecords + query.getOffset());
				Vector vector = new Vector();
				try {
					// The remote read passes only user and password, with no mapping details.
					if (BasicSQLServer.this.remoteRead) {
						vector = returnQQuery(query, preparedStatement
							.executeQueryEx(BasicSQLServer.this.getUser(), BasicSQLServer.this.getPassword()));
					} else {
						vector = returnQQuery(query, preparedStatement.executeQueryEx(BasicSQLServer.this.maxRows));
					}
				} finally {
					BasicSQLServer.this.setMaxRows(previousMaxRows);
				}
				return vector;
			} catch (SQLException e) {
				throw new ServerException(e);
			}
		}

		/**
		 * Convert to results from vector to return array
		 * This is used when the connection is remote
		 * 
		 * @param query Query to be converted
		 * @param resultVector rows of string values to be converted
		 * @return vector of results
		 * @throws VException on error
		 */
		protected Vector returnQQuery(QQuery query, Vector resultVector)
			throws VException {
			Vector vector = new Vector();		
			int maxRecords = query.getMaxRecords();
			Enumeration result = resultVector.elements();
			int offset = query.getOffset();
			// The offset is applied here by discarding leading rows, not in the SQL.
			while (offset > 0 && result.hasMoreElements()) {
				--offset;
				result.nextElement();
			}
			Vector fields = query.getFields().getVector();
			int columns = fields.size();
			int count = 0;
			// Because && short-circuits, count is only incremented while rows remain. With
			// maxRecords 2, rows one and two are taken and the third test (3 <= 2) stops the loop.
			while (result.hasMoreElements() && (maxRecords == 0 || ++count <= maxRecords)) {
				Vector resultStrings = (Vector)result.nextElement();
				Vector record = new Vector();
				for (int i = 0; i < columns; ++i) {
					QField field = (QField)fields.elementAt(i);
					String type = getColumnType(field.getInterfaceName(), field.getAttributeName());						
					String fieldValue = (String)resultStrings.elementAt(i);						
					// Column i of each string row is converted according to field i. BooleanObject
					// and IntegerObject are accepted only by the result-set overload below, and
					// "Object" is kept as a string here. An unknown type aborts the whole read.
					if (type.equals("String")) {
						record.add(ParseStringKey.parseString(fieldValue));
					} else if (type.equals("BigDecimal")) {
						record.add(ParseStringKey.parseBigDecimal(fieldValue));
					} else if (type.equals("Boolean")) {
						record.add(ParseStringKey.parseBooleanObject(fieldValue));
					} else if (type.equals("Long")) {
						record.addElement(ParseStringKey.parseLongObject(fieldValue));
					} else if (type.equals("Short")) {
						record.addElement(ParseStringKey.parseShortObject(fieldValue));
					} else if (type.equals("Byte")) {
						record.addElement(ParseStringKey.parseByteObject(fieldValue));
					} else if (type.equals("Float")) {
						record.addElement(ParseStringKey.parseFloatObject(fieldValue));
					} else if (type.equals("Double")) {
						record.addElement(ParseStringKey.parseDoubleObject(fieldValue));
					} else if (type.equals("Int")) {
						record.addElement(ParseStringKey.parseIntegerObject(fieldValue));
					} else if (type.equals("ScaledNumber")) {
						record.addElement(ParseStringKey.parseScaledNumber(fieldValue));
					} else if (type.equals("Date")) {
						record.addElement(ParseStringKey.parseDate(fieldValue));
					} else if (type.equals("Time")) {
						record.addElement(ParseStringKey.parseTime(fieldValue));
					} else if (type.equals("Timestamp")) {
						record.addElement(ParseStringKey.parseTimestamp(fieldValue));
					} else if (type.equals("LocalDate")) {
						record.addElement(ParseStringKey.parseLocalDate(fieldValue));
					} else if (type.equals("LocalTime")) {
						record.addElement(ParseStringKey.parseLocalTime(fieldValue));
					} else if (type.equals("LocalTimestamp")) {
						record.addElement(ParseStringKey.parseLocalTimestamp(fieldValue));
					} else if (type.equals("Binary")) {
						record.addElement(ParseStringKey.parseBinary(fieldValue));
					} else if (type.equals("Object")) {
						record.addElement(ParseStringKey.parseString(fieldValue));
					} else if (type.equals("DoubleObject")) {
						record.addElement(ParseStringKey.parseDoubleObject(fieldValue));
					} else {
						throw new VException("BasicSQLServer.readRecords unknown type " + type + " in " + field);
					}
				}
				vector.add(record);
			}
			return vector;
		}

		/**
		 * Convert results from result set 
		 *
		 * @param query Query to be converted
		 * @param result resultset to be converted
		 * @return vector of results
		 */
		protected Vector returnQQuery(QQuery query, ISQLFixResult result)
			throws VException, SQLException {
			int maxRecords = query.getMaxRecords();
			Vector vector = new Vector();
			int offset = query.getOffset();
			while (offset > 0 && result.next()) {
				--offset;
			}
			try {
				Vector fields = query.getFields().getVector();
				int columns = fields.size();
				int count = 0;
				// next() is called before the count test, so when the limit is reached one extra
				// row has been moved past without being read. With offset 3 and maxRecords 2, rows
				// 1-3 are skipped and rows 4-5 are returned. A maxRecords of 0 means no limit.
				while (result.next() && (maxRecords == 0 || ++count <= maxRecords)) {
					Vector record = new Vector();
					for (int i = 0; i < columns; ++i) {
						QField field = (QField)fields.elementAt(i);
						String type = getColumnType(field.getInterfaceName(), field.getAttributeName());
						if (type.equals("String")) {
							record.add(result.getString(i + 1));
						} else if (type.equals("BigDecimal")) {
							record.add(result.getBigDecimal(i + 1));
						} else if (type.equals("Boolean")) {
							record.add(result.getBooleanObject(i + 1));
						} else if (type.equals("BooleanObject")) {
							record.add(result.getBooleanObject(i + 1));
						} else if (type.equals("Long")) {
							record.addElement(result.getLongObject(i + 1));
						} else if (type.equals("Short")) {
							record.addElement(result.getShortObject(i + 1));
						} else if (type.equals("Byte")) {
							record.addElement(result.getByteObject(i + 1));
						} else if (type.equals("Float")) {
							record.addElement(result.getFloatObject(i + 1));
						} else if (type.equals("Double")) {
							record.addElement(result.getDoubleObject(i + 1));
						} else if (type.equals("Int")) {
							record.addElement(result.getIntegerObject(i + 1));
						} else if (type.equals("ScaledNumber")) {
							record.addElement(result.getScaledNumber(i + 1));
						} else if (type.equals("Date")) {
							record.addElement(result.getDate(i + 1));
						} else if (type.equals("Time")) {
							record.addElement(result.getTime(i + 1));
						} else if (type.equals("Timestamp")) {
							record.addElement(result.getTimestamp(i + 1));
						} else if (type.equals("LocalDate")) {
							record.addElement(result.getLocalDate(i + 1));
						} else if (type.equals("LocalTime")) {
							record.addElement(result.getLocalTime(i + 1));
						} else if (type.equals("LocalTimestamp")) {
							record.addElement(result.getLocalTimestamp(i + 1));
						} else if (type.equals("Binary")) {		
							record.addElement(result.getBinary(i + 1));
						} else if (type.equals("Object")) {
							record.addElement(result.getObject(i + 1));
						} else if (type.equals("DoubleObject")) {
							record.addElement(result.getDoubleObject(i + 1));
						} else if (type.equals("IntegerObject")) {
							record.addElement(result.getIntegerObject(i + 1));
						} else {
							throw new VException("BasicSQLServer.readRecords unknown type " + type + " in " + field);
						}
					}
					vector.add(record);
				}
			} finally {
				// The result set is closed here even when reading fails. Callers must not use it
				// after this method returns.
				if (!BasicSQLServer.this.remoteRead) {
					result.closeResultSet();
					result = null;
				}
			}
			return vector;
		}

		/**
		 * Override method to mangle names. Handle the case where the interface name is given e.g. IFGLCharts.
		 *
		 * @param interfaceName interface name to be converted to table name
		 * @returns table name
		 */
		protected String getTableName(String interfaceName) {
			// Table names are translated only when a translation was supplied, and the leading
			// interface 'I' is stripped first.
			return (translation != null) ? translation.translateTableName(cook(interfaceName)) : super.getTableName(interfaceName);
		}

		/**
		 * Override method to mangle names. Handle the case where the interface name is given e.g. IFGLCharts.
		 *
		 * @param interfaceName first name of column pair
		 * @param attributeName second name of column pair
		 * @returns column name
		 */
		protected String getColumnName(String interfaceName, String attributeName) {
			// A null attribute name always goes to the base class, even when a translation is set.
			if (attributeName == null) {
				return super.getColumnName(interfaceName, attributeName);
			}
			return (translation != null) ? translation.translateFieldName(cook(interfaceName), attributeName) : super.getColumnName(interfaceName, attributeName);
		}

		/**
		 * Convert an IXXX interface name to an XXX interface name
		 *
		 * @param interfaceName interface name to be converted
		 * @returns converted interface name
		 */
		private String cook(String interfaceName) {
			// "IFoo" becomes "Foo". "Item" and "I" are unchanged because the second character must
			// exist and be upper case.
			if (interfaceName.length() >= 2 && interfaceName.charAt(0) == 'I' && Character.isUpperCase(interfaceName.charAt(1))) {
				interfaceName = interfaceName.substring(1);
			}
			return interfaceName;
		}		
	}

	protected String getSiteOrguList() {
		String s = "";
		Vector siteStoreList = getJoinServer().getSiteStoreList();
		Vector siteCompanyList = getJoinServer().getSiteCompanyList();
		// With no site stores, the result is the company id, then the store id: the reverse of the
		// pair order used in the loop.
		if (siteStoreList.size() == 0) {
			s = getJoinServer().getCompanyOrgUnitId() + "," + getJoinServer().getStoreOrgUnitId();
			return s;
		}
		// Stores and companies are paired by index, store first. Stores [10,11] and companies
		// [1,2] give "10,1,11,2". The company list must be at least as long as the store list, or
		// Vector.get throws.
		for (int i = 0; i < siteStoreList.size(); ++i) {
			if (i > 0) {
				s += ",";
			}
			s += siteStoreList.get(i) + "," + siteCompanyList.get(i);
		}
		return s;
	}

	protected String getSiteCompanyList() {
		String s = "";
		Vector siteCompanyList = getJoinServer().getSiteCompanyList();
		// An empty site list falls back to the single company org unit id. Sites [1,2] give "1,2".
		if (siteCompanyList.size() == 0) {
			s = getJoinServer().getCompanyOrgUnitId().toString();
			return s;
		}
		for (int i = 0; i < siteCompanyList.size(); ++i) {
			if (i > 0) {
				s += ",";
			}
			s += siteCompanyList.get(i);
		}
		return s;
	}

	protected String getSiteStoreList() {
		String s = "";
		Vector siteStoreList = getJoinServer().getSiteStoreList();
		// An empty site list falls back to the single store org unit id. Sites [5,6] give "5,6".
		if (siteStoreList.size() == 0) {
			s = getJoinServer().getStoreOrgUnitId().toString();
			return s;
		}
		for (int i = 0; i < siteStoreList.size(); ++i) {
			if (i > 0) {
				s += ",";
			}
			s += siteStoreList.get(i);
		}
		return s;
	}
}
