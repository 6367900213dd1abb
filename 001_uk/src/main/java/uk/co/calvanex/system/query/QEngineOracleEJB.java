package uk.co.calvanex.system.query;

import java.sql.Connection;

import uk.co.calvanex.system.common.DatabaseManager;
import uk.co.calvanex.system.error.VException;

/**
* Convert a Query into SQL and run it.
* Subclass that gets its database connection from DatabaseManager.
*/
public class QEngineOracleEJB extends QEngineOracle
{ 

  /**
  * Gets a connection to the database.
  */
  protected Connection getDatabaseConnection() throws VException
  { return DatabaseManager.getDatabaseConnection();            
  }
  
}
