/*
 * Declares checks and lookups for till transaction numbers. One check reports whether a
 * transaction was already posted, looked up either by the transaction or by store code, till ids,
 * number, last trading date and start and end times. Other calls return the last or next number
 * for a till. Several calls take a closeConn flag that chooses whether a connection is closed
 * afterwards. clearCache, forceTxnNrUpdate and postDummyTransaction complete the set, and all but
 * clearCache throw VException.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTimestamp;

public interface ITransactionValidator extends ISupport {
	public boolean transactionAlreadyPosted(ITransaction txn,boolean closeConn) throws VException;
	public boolean transactionAlreadyPosted(String storeCode,String tillId,String tillId2,int txnNumber,LocalDate lastTradingDate,LocalTimestamp startTime,LocalTimestamp endTime,boolean closeConn) throws VException;
	public void clearCache();
	public int getLastTxnNrForTill(String storeCode,String tillCode,String tillId) throws VException;
	public int getLastTxnNrForTill(ITransaction txn) throws VException;
	public int getNextTxnNrForTill(ITransaction txn) throws VException;
	public int getNextTxnNrForTill(String storeCode,String tillCode,String tillId)throws VException;
	public int getNextTxnNrForTill(ITransaction txn, boolean closeConn) throws VException;
	/**
	 * The only variant that also takes a txnNumberSuggestion besides the store, till code and till
	 * id.
	 */
	public int getNextTxnNrForTill(String storeCode,String tillCode,String tillId, int txnNumberSuggestion,boolean closeConn)throws VException;
	public int forceTxnNrUpdate() throws VException;
	public boolean postDummyTransaction() throws VException;
}
