/*
 * Declares the operations that manage a current transaction and its current line: creating each by
 * type name, adding, destroying, and marking its end, plus printing, commit, rollback, mail and
 * posting of flattened records. Creating by type name can raise ClassNotFoundException as well as
 * PosException. Posting comes as a queued form, an immediate form and a flush of the post buffer.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

public interface ITransManager extends IDisplayInterface {
	//-----------------------------------------
	// Transaction  methods
	//-----------------------------------------
	public ITransaction currentTransaction(boolean excp);
	public ITransaction newTransaction(String txnTypeName) throws PosException,ClassNotFoundException;
	public void addTransaction(ITransaction txn) throws PosException;
	/**
	 * Same as the one-argument addTransaction but with a savePoint flag.
	 */
	public void addTransaction(ITransaction txn, boolean savePoint) throws PosException;
	public void destroyTransaction() throws PosException;
	//-----------------------------------------
	// Transaction line methods
	//-----------------------------------------
	public ITransLine currentTransLine(boolean excp);
	public ITransLine newTransLine(String lineTypeName) throws PosException,ClassNotFoundException;
	public void addTransLine(ITransLine line) throws PosException;
	public void destroyTransLine() throws PosException;
	//-----------------------------------------------
	// Indicate end of transaction line
	//-----------------------------------------------
	public void endOfTransLine() throws PosException;
	/**
	 * The Modifiers variants of the end-of-line and end-of-transaction calls take a voided flag,
	 * which the plain forms do not.
	 */
	public void endOfTransLineModifiers(boolean voided) throws PosException;
// Indicate end of transaction
	public void endOfTransaction() throws PosException;
	public void endOfTransactionModifiers(boolean voided) throws PosException;
	/**
	 * Takes the transaction, the line and the last print position as an int, and declares no
	 * checked exception.
	 */
	public void printTransLine(ITransaction txn, ITransLine line, int lastPrintPosition); // Print
	public void commit() throws PosException;
	public void rollback();
	public void sendMail(IInput dialog) throws PosException;
	/**
	 * queuePost declares no checked exception, while immediatePost and flushPostBuffer can throw
	 * PosException.
	 */
	public void queuePost(IFlatten outgoingRecord);
	public void immediatePost(IFlatten outgoingRecord) throws PosException;
	public void flushPostBuffer() throws PosException;
}
