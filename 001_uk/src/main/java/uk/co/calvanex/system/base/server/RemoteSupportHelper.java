/*
 * Copies the transaction, transaction line, mapping data and debug level out of a config info when
 * constructed, so they travel as one serializable object. If the config info gives null for a
 * transaction or line when asked with false, the value it gives when asked with true is stored and
 * flagged. The accessors then hide a flagged value unless the caller passes true.
 */
package uk.co.calvanex.system.base.server;

import java.io.Serializable;

import uk.co.calvanex.system.iface.IConfigInfo;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;

/**
 * Serializable snapshot of the current transaction, transaction line,
 * mapping data and debug level taken from a config info.
 */
public class RemoteSupportHelper
implements Serializable {

	private ITransaction transaction;
	/**
	 * Set only by the fallback call with true, so currentTransaction(false) returns null just as
	 * the config info did.
	 */
	private boolean transactionPosted;
	private ITransLine transLine;
	private boolean transLinePosted;
	private IMappingData mappingData;
	private int debugLevel;

	public RemoteSupportHelper (
			IConfigInfo configInfo,
			boolean sendTransactionToServer) {
		// When false, transaction and transLine stay null and both flags stay false, so both
		// accessors return null for either argument.
		if (sendTransactionToServer) {
			transaction = configInfo.currentTransaction (false);
			if (transaction == null) {
				transaction = configInfo.currentTransaction (true);
				transactionPosted = true;
			}
			transLine = configInfo.currentTransLine (false);
			if (transLine == null) {
				transLine = configInfo.currentTransLine (true);
				transLinePosted = true;
			}
		}
		mappingData = configInfo.getMappingData ();
		debugLevel = configInfo.getDebugLevel ();
	}

	public RemoteSupportHelper (IConfigInfo configInfo) {
		this (configInfo, true);
	}

	public ITransaction currentTransaction (boolean includePosted) {
		return (transactionPosted && !includePosted) ? null : transaction;
	}

	public ITransLine currentTransLine (boolean includePosted) {
		return (transLinePosted && !includePosted) ? null : transLine;
	}

	public IMappingData getMappingData () {
		return mappingData;
	}

	public int getDebugLevel () {
		return debugLevel;
	}

}
