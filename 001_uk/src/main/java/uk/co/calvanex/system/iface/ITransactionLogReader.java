package uk.co.calvanex.system.iface;

import java.io.IOException;
import java.util.Date;
import java.util.Vector;

/**
* Interface to a transaction log reader (to read very old transaction logs?)
*/
public interface ITransactionLogReader extends ISupport {
	/**
	 * One entry read from a transaction log: its transaction number, whether it is on the server,
	 * its data and the transaction.
	 */
	public interface ILogEntry {
		public int  getTransactionNumber();
		public boolean isOnServer();
		public Vector getData();
		public ITransaction getTransaction();
	}

	public boolean getSendTransactionsToServer();
	public int  getFilecount();
	public int  getActualFilecount();
	public Date[] getStartTimes();
	/**
	 * Reads the log entries for the given day index.
	 */
	public ILogEntry[] readFile(int day) throws IOException, ClassNotFoundException;
}
