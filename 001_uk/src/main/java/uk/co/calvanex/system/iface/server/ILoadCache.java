package uk.co.calvanex.system.iface.server;

import java.util.Vector;

import uk.co.calvanex.system.error.CacheRenameException;
import uk.co.calvanex.system.error.VException;

/**
 * A cache that is loaded from local files. updateAvailable starts writing the given records to a
 * local file. installNewFile writes the records to a file with the given extension, renames it
 * over the common file and reloads, and throws CacheRenameException when the rename fails.
 * writeCacheToFile returns the name of the file it wrote. The cached, enabled, missing, corrupt
 * and exported flags are separate booleans, so each one has to be checked on its own.
 */
public interface ILoadCache
{

  /**************************************************************************
   * Get the class name for this cache
   *
   * @return the class name
   */
  public String getClassName();



  /**************************************************************************
   * Get cached flag
   *
   * @return the cached flag
   */
  public boolean getCached();



  /**************************************************************************
   * Get the cache enabled flag
   *
   * @return the cache enabled flag
   */
  public boolean getCacheEnabled();



  /**************************************************************************
   * Set cache enabled flag to true if caching is enabled
   *
   * @param enable the cache enabled flag
   */
  public void setCacheEnabled(boolean enable);



  /**************************************************************************
   * This method should initiate the writing the given records to a local file.
   *
   * @param cacheData the data to write to the cache
   *
   * @throws VException if the update fails
   */
  public void updateAvailable(Vector cacheData) throws VException;



  /**************************************************************************
   * Get the exported to client flag
   *
   * @return the exported to client flag
   */
  public boolean isExportedToClient();



  /**************************************************************************
   * Get the cache missing flag
   *
   * @return the cache missing flag
   */
  public boolean isCacheMissing();



  /**************************************************************************
   * returns true if the cache is corrupt
   *
   * @return the cache corrupt flag
   */
  public boolean isCacheCorrupt();



  /**************************************************************************
   * Writes the cacheData to a new file with the given extension
   *
   * @param extension the file extension
   * @return the filename if successfull
   */
  public String writeCacheToFile(String extension);



  /**************************************************************************
   * Write the records to the new file with the given extension, then rename
   * it to the common file and reload the cache.
   *
   * @param extension the file extension
   * @param records the cache records to install
   *
   * @throws CacheRenameException if an exception occurs when renaming the cache file
   */
  public void installNewFile(String extension, Vector records) throws CacheRenameException;
}
