package uk.co.calvanex.system.iface;

import java.util.Vector;

import uk.co.calvanex.system.error.VException;

/**
 * This ppi is called when there are errors processing the file...
 */
public interface ITransactionExceptionService {
  /**
   * This method is called when an error is encountered (from readText())
   * @param records The vector of <code>Hashtable</code> of Transaction records (see IFlatten).
   * @param cause The root cause of the error
   */
	public void processException(Vector records, Throwable cause) throws VException;
}
