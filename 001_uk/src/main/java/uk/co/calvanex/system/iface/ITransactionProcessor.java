/*
 * Processes a transaction passed as an Object, optionally together with a Set named processed, or
 * passed as raw bytes.
 */
package uk.co.calvanex.system.iface;

import java.util.Set;

public interface ITransactionProcessor {
	public void process(Object txn) throws Exception;
	public void process(Object txn, Set processed) throws Exception;
	public void processBytes(byte[] rec) throws Exception;
}
