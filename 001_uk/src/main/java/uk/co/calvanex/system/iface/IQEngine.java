package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.query.QQuery;
import uk.co.calvanex.system.query.QResultSet;

/**
* This is the interface the QEngine provides to the QDatabase, to enable running of
* QQueries on other databases, in principle this could be used to run queries
* on MS SQL Server databases for example...
 */
public interface IQEngine {
  /**
   * This method runs the query passed in on an implemenation specific engine with implementation
   * specific data sources.
   * @param queryToRun the query to run
   * @return The results from the query.
   */
  QResultSet execute(QQuery queryToRun) throws VException;
}
