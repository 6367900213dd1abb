package uk.co.calvanex.system.formdata2;

import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Class to store and manage all the data sources used in form processing.
 * Each data source is indexed by its name so that data bindings can locate each
 * part of a data hierarchy.
 */
public class DataSource
{
 /**
  * Registry shared by the whole process and keyed by name. Registering under an existing name
  * replaces the earlier source, and Hashtable rejects a null name.
  */
 static private Hashtable hash = new Hashtable();


 /**
 * Adds a data source to the data source table
 * @param dataSource The data source to be stored under its name
 */
 static public void register(IDataSource dataSource)
 {
  hash.put(dataSource.getName(), dataSource);
 }



 /**
 * Removes a data source from the data source table
 * @param dataSource The data source to be removed using its name
 */
 static public void unregister(IDataSource dataSource)
 {
  // Removal is by name only, so whichever source currently holds that name is removed.
  hash.remove(dataSource.getName());
 }



 /**
 * Finds a data source in the data source table
 * @param name Name of the data source to find
 * @return Either a data source or null if the data source is not found
 */
 static public IDataSource find(String name)
 {
  return (IDataSource) hash.get(name);
 }



 /**
 * Returns a list of all the data source names
 * @return Enumeration of names as strings
 */
 static public Enumeration names()
 {
  return hash.keys();
 }
}
