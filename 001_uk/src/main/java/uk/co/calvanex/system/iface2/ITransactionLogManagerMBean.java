package uk.co.calvanex.system.iface2;

import java.util.Date;

import uk.co.calvanex.system.error.VException;

////////////////////////////////////////////////////////////////////////////////

/**
 * Used to log transactions as they occur, both for offline blocking and then
 * sending of transactions later. This is required when connection to the
 * server is lost and a failover point needs to be used instead.
 */

public interface ITransactionLogManagerMBean
{

	/**
	 * Compare with getLastTransactionSentToServer to see what is still unsent. For example, 120
	 * logged against 115 sent leaves 116 to 120 outstanding.
	 */
	public int getLastTransactionNumber();
	public int getLastTransactionSentToServer();
	public void sendAllLogsToServer()
	throws VException;
	public void sendRecentLogsToServer(Date d)
	throws VException;
	/**
	 * from and to are ints, in the same terms as the transaction numbers returned above.
	 */
	public void resendTransactionsToServer(int from,int to);
	public void restartFile() throws VException;
	/**
	 * Returns a String result. The boolean flags choose async running, audit messages and whether
	 * confirmation is required.
	 */
	public String sendLogsToServerWithNewIds (
		String generator,
		boolean async,
		String particularTxnType,
		boolean auditMessage,
		boolean requireConfirmation)
	throws VException;
	public String forceTxnNumberUpdate() throws VException;
}

////////////////////////////////////////////////////////////////////////////////
