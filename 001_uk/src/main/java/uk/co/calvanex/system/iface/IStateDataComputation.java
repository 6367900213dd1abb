package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

/**
 * Interface to State Data computation object
 */
public interface IStateDataComputation extends IInitialize {
  String getName();
  /**
   * Computes an int value for the named state from its counter and the transaction.
   */
  int computeValue(String stateName, int counter, ITransaction posTxn) throws PosException;
}
