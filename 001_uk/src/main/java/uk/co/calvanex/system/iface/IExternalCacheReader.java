package uk.co.calvanex.system.iface;

import java.util.Hashtable;

/**
 * Raw Hashtables go in and come out. The result maps table names to tables of key/value records,
 * which callers must cast.
 */
public interface IExternalCacheReader {
/**
 * this method is to allow cache files in foreign formats to be read as
 * SimpleCacheAdapter optionally acepts a list of UpperCaseStrings to which it will
 * map the key names.
 *
 * the method returns a Hashtable that contains Hashtables of KeyValuePairs. TheHashTable
 * keys are the names of the Tables and the associated values are KeyValuePair Objects
 * containing a key and data record to import into the cache. The keys and data are
 * specified in a OSIS format string.
 *
 * This method must be overided for each import/export format possible
 *
 * @return a Hashtable object.
 */
	public Hashtable readCache( Hashtable _def );
}
