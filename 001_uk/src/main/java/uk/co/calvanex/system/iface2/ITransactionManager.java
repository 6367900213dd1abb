package uk.co.calvanex.system.iface2;

import java.applet.AppletContext;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IModifier;
import uk.co.calvanex.system.iface.ITransLine;
import uk.co.calvanex.system.iface.ITransaction;

//{{{ class ITransactionManager

/**
 * Central data class for all data objects.
 */

public interface ITransactionManager extends IInstanceComponent
{

	//{{{ initializeModifiers

	/**
	 * Initialize the modifiers
	 */

	public void initializeModifiers (AppletContext context);

	//}}}

	//{{{ currentTransaction

	/**
	 * Fetch the current transaction
	 * @param nonClearing Don't attempt to clear the transaction if we can't find one
	 * @return Tranaction instance
	 */

	public ITransaction currentTransaction(boolean nonClearing);

	//}}}

	//{{{ newTransaction

	/**
	 * Create a tranaction object of the desired classname. Used by Indirector.
	 *
	 * @param classname Name of the transaction class
	 * @return Transaction object
	 * @throws ClassNotFoundException if can't load class
	 * @throws VException if a database error occurs
	 */

	public ITransaction newTransaction (String classname)
	throws VException,ClassNotFoundException;

	//}}}

	//{{{ addTransaction

	/**
	 * Add a transaction object to the current state
	 *
	 * @param t Transaction to add
	 * @throws VException Input device error
	 */

	public void addTransaction (ITransaction t) throws VException;
	/**
	 * Same as the single-argument addTransaction above, with runFirstLength passed through. Both
	 * report input device errors as VException.
	 */
	public void addTransaction (ITransaction t, boolean runFirstLength)
	throws VException;

	//}}}

	//{{{ destroyTransaction

	/**
	 * Destroy the current transaction object
	 *
	 * @throws VException transaction exception
	 */

	public void destroyTransaction() 
	throws VException;

	//}}}

	//{{{ currentTransLine

	/**
	 * Fetch the current transaction line
	 *
	 * @param nonClearing Don't attempt to clear the transaction line if we can't find one
	 * @return Tranaction line instance
	 */

	public ITransLine currentTransLine (boolean nonClearing);

	//}}}

	//{{{ newTransLine

	/**
	 * Create a tranaction line object of the desired classname. Used 
	 * by Indirector.
	 *
	 * @param classname Name of the transaction class
	 * @return Transaction object
	 * @throws ClassNotFoundException if can't load class
	 * @throws VException if a database error occurs
	 */

	public ITransLine newTransLine (String classname)
	throws VException,ClassNotFoundException;

	//}}}

	//{{{ addTransLine

	/**
	 * Add a transaction line object to the current transaction
	 *
	 * @param t Transaction line to add
	 * @throws VException input device error
	 */

	public void addTransLine (ITransLine t) throws VException;

	//}}}

	//{{{ destroyTransLine

	/**
	 * Destroy the current transaction line object
	 *
	 * @throws VException transaction exception
	 */

	public void destroyTransLine() 
	throws VException;

	//}}}

	//{{{ endOfTransLine

	/**
	 * Called at end of transline to perform any final processing (such
	 * as passing source data across to retsaleuseline)
	 */

	public void endOfTransLine() throws VException;

	//}}}

	//{{{ endOfTransLineModifiers

	/**
	 * Notify the fact that a transline has just finished to any modifiers
	 *  that are interested.
	 * @param incomplete True if this tranaction line should not be regarded
	 * 	as complete. This will be the case if called from a destroyTransLine()/
	 */

	public void endOfTransLineModifiers(boolean incomplete) throws VException;

	//}}}

	//{{{ endOfTransaction

	/**
	 * Called at end of transaction to perform any final processing (such
	 * as passing across tender lines info receipt lines)
	 */

	public void endOfTransaction() throws VException;

	//}}}

	//{{{ endOfTransactionModifiers

	/**
	 * Notify the fact that a transaction has just finished to any modifiers
	 *  that are interested. Param is True if the transaction was not
	 * completed
	 */

	public void endOfTransactionModifiers(boolean incomplete) throws VException;

	//}}}

	//{{{ commit

	/**
	 * Commit transaction.

	 * @throws VException transaction exception
	 */

	public void commit() 
	throws VException;

	//}}}

	//{{{ rollback

	/**
	 * Rollback transaction.
	 *
	 */

	public void rollback();

	//}}}

	//{{{ sendMail

	/**
	 * Send mail with the named form using the user-supplied input as the
	 * destination address
	 *
	 * @param i Client-supplied input destination address
	 * @throws VException Appropriate exception for input or underlying device
	 */

	public void sendMail (IInput i) throws VException;

	//}}}

	//{{{ queuePost

	/**
	 * Post an object to the database at an appropriate time
	 *
	 * @param o Object to post
	 */

	public void queuePost (IFlatten o);

	//}}}

	//{{{ immediatePost

	/**
	 * Post an object to the database immediately
	 *
	 * @param o Object to post
	 * @throws VException DatabaseException or SQLException thrown if the post
	 *		fails
	 */

	public void immediatePost (IFlatten o) throws VException;

	//}}}

	//{{{ flushPostBuffer

	/**
	 * Flush the post buffer now by throwing into a vector and sending it to
	 * the server
	 *
	 * @throws VException DatabaseException or SQLException thrown if the post
	 *		fails
	 */

	public void flushPostBuffer() throws VException;

	//}}}

	//{{{ addModifier

	/**
	 * Each call to this effectively sandwiches the handler after the current
	 * handlers and before the originally installed handlers.
	 *
	 * @param modifier Class that wants to hook into key input
	 */

	public void addModifier (IModifier modifier);

	//}}}

	public boolean getTransactionPostSynchronous();
	/**
	 * The transaction posting mode flag. Compare it with queuePost, which posts at an appropriate
	 * time, and immediatePost, which posts at once and throws on failure.
	 */
	public void setTransactionPostSynchronous(boolean flag);

	public boolean getSendTransactionsToServer();
	/**
	 * Setter for the flag read by getSendTransactionsToServer. It is held separately from the
	 * posting flags around it.
	 */
	public void setSendTransactionsToServer(boolean value);

	public boolean getPostAsWeGo();
	/**
	 * Posting as transactions proceed is a separate choice from the synchronous flag above. The
	 * two are set independently.
	 */
	public void setPostAsWeGo(boolean value);

	public boolean getUpdatesVisible();
	/**
	 * Setter for the flag read by getUpdatesVisible, set independently of the posting flags.
	 */
	public void setUpdatesVisible(boolean value);

	/**
	 * Returns an opaque Object context. Pass it unchanged to restoreTransaction or
	 * endOfTransactionAndRestore, and do not depend on its type.
	 */
	public Object saveTransaction();
	/**
	 * Takes the context produced by saveTransaction. As described below,
	 * endOfTransactionAndRestore combines this restore with saving and ending the transaction in
	 * one call.
	 */
	public void restoreTransaction(Object context);

	/**
	 * This has the same effect as doing: saveTransaction, endOfTransaction,
	 * the restoreTransation. It provides a quick way to end a transaction
	 * before restoring to a prior state
	 */

	public void endOfTransactionAndRestore(Object context) throws VException;
}

//}}}
