package uk.co.calvanex.system.iface;

import java.math.BigDecimal;

import uk.co.calvanex.system.error.CacheRenameException;
import uk.co.calvanex.util.LocalTimestamp;

/**
 * These methods form the typical public interface of an implementation of a
 * cache adapter. Each method is described below.
 */
public interface ICacheAdapter  {

	/**
	 * This method is used to import complete tables of data into an
	 * existing cache and returns the number of records added to the database.
	 *
	 * @param names Contains the names of the tables to be imported.
	 * @param cacheVersion The cache version
	 * @param serverVersion The server version
	 * @param exportTime The timestamp to use for the export time
	 * @return Returns the number of records added to the database.
	 */
	public int importCache(
		String[] names, BigDecimal cacheVersion, BigDecimal serverVersion, LocalTimestamp exportTime);

	/**
	 * This method is used to process delta records received from the
	 * importer and returns the number of records added or updated in the database.
	 *
	 * @param tableNames Contains the names of the tables to be imported.
	 * @param importVersion The version that the import is moving to
	 * @param importPoint The version that the import is moving from
	 * @param exportTime The timestamp of the export
	 * @return Returns the number of records added to the database.
	 */
	public int importDeltas(
		String[] tableNames, BigDecimal importVersion, BigDecimal importPoint, LocalTimestamp exportTime );

	/**
	 * this method is used to swap the connection to the current
	 * cache with a new connection to the spare cache.
	 *
	 * It is important to note that the adapter is responsible for ensuring
	 * no database operations are processing when this method is called.
	 * This is done to prevent the situation where data caches are corrupted.
	 * @return Returns true if the swap was successful
	 */
	public boolean swapCacheConnection();

	/**
	 * this method is used to make a copy of the processing cache
	 * by copying its table structures and inserting new data from
	 * the given cache version.
	 * @return Returns true if the copy was successful
	 */
	public boolean copyCache();

	/**
 	 * Shutdown the cache immediately in preparation for execution of
	 * an important processing task such as database compaction.
     */
	public void stopUsingCache();

	/**
 	 * Start the cache again.
     *
	 * @exception CacheRenameException Error starting cache.
     */
	public void startUsingCache() throws CacheRenameException;

	/**
	 * this method is used to discover whether the importer is
	 * currently active or not.
	 * @return Returns true if the importer is currently active.
	 */
	public boolean getImporting();

	/**
	 * this method returns whether the cache is active or not.
	 * @return Returns true if the cache is active.
	 */
	public boolean getCacheActive();

	/**
	 * this method returns the version of the cache.
	 * @return Returns a BigDecimal.
	 */
	public BigDecimal getCurrentCacheVersion();

	/**
	 * this method returns the status of the last import.
	 * @return Returns an integer.
	 */
	public int getLastImportStatus();

	/**
	 * this method returns a String describing the last Exception raised by the importer if any.
	 * @return Returns a String.
	 */
	public String getLastImportException();

	/**
	 * this method returns a count of the records in all tables of the cache.
	 * @return Returns an integer.
	 */
	public int getTotalRecordCount();

	/**
	 * this method returns the import waiting status.
	 * @return Returns a boolean.
	 */
	public boolean getWaitingToImport();

	/**
	 * this method returns true if the spare cache is corrupt.
	 * @return Returns a boolean.
	 */
	public boolean isSpareCacheCorrupt();

	/**
	 * this method returns true if the import cache schema has been updated with a new
	 * configuration.
	 * @return Returns a boolean.
	 */
	public boolean getImportCacheUpdatedSchema();
}
