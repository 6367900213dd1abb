package uk.co.calvanex.system.iface.server;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ISupport;

/**
 * Controls the local cache files. The all flag on writeCacheToFiles and readCacheFilesFromServer
 * picks every cache when true and only the writable cache when false. Every operation reports
 * failure as PosException.
 */
public interface ICacheController extends ISupport
{
    /**************************************************************************
     * Writes the small cache data to the files.
     *
     * @param all  is all cache files to be written or only those from the writable cache
     */
    public void writeCacheToFiles(boolean all) throws PosException;



    /**************************************************************************
     * Reads the cache files from the server.
     *
     * @param all  is all cache files to be read or only those for the writable cache
     *
     * @throws PosException if an exception occurs in the readCacheFilesFromServer
     */
    public void readCacheFilesFromServer(boolean all) throws PosException;



    /**************************************************************************
     * Change over the read only cache if downloaded writable cache is more recent.
     *
     * @throws PosException if an exception occurs in the cacheControllerSupport change over
     */
    public void changeOverCache() throws PosException;
}
