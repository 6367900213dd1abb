package uk.co.calvanex.system.query;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.ITableServer;

/**
 * Interface to a table server that implements query fixing.
*/

public interface ITableServerFix extends ITableServer {

  /**
   * Query a table.
  */
  Vector fetchQueryFix(String tableType, QQuery query, INameTranslationEx nameTranslation) throws VException;

}
