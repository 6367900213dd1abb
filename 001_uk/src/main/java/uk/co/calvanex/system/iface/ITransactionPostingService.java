package uk.co.calvanex.system.iface;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;

/**
 * This is the callback for the postings ...
 */
public interface ITransactionPostingService {
  /**
   * This method is called to post the records
   * @param records The vector of <code>Hashtable</code> of Transaction records (see IFlatten).
   */
	public void postRecords(Vector records) throws VException;
}
