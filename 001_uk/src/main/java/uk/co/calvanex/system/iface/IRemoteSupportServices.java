package uk.co.calvanex.system.iface;

import java.io.PrintWriter;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.util.ScaledNumber;

/**
* Interface to the remote support services
 */
public interface IRemoteSupportServices extends ISupport {
   /**
    * Get support object by name
    * @param name support object name
    */
	public ISupport getSupportObject(String name) throws PosException;
   /**
    * Get support object by class
    * @param clazz support object class
    */
	public ISupport[] getSupportObjectByClass(Class clazz);
   /**
    * Create new currency by type
    * @param ci currency info
    * @param amount currency amount
    */
	public ICurrency newCurrencyByType(ICurrencyInfo ci, ScaledNumber amount);
   /**
    * Create new currency
    * @param name currency name
    * @param amount currency amount
    */
	public ICurrency newCurrency(String name, ScaledNumber amount);
   /**
    * Get currency info 
    * @param type currency type
    */
	public ICurrencyInfo getCurrencyInfo(String type);
   /**
    * Get all currency info
    */
	public ICurrencyInfo[] getAllCurrencyInfo();

   /**
    * Get current transaction
    * @param forced create if null true else false
    */ 
	public ITransaction currentTransaction(boolean forced);
   /**
    * Get Current transaction line
    * @param forced create if null true else false
    */ 
	public ITransLine currentTransLine(boolean forced);
   /**
    * Get current transaction
    * @return transaction
    */
	public ITransaction getTransaction();
   /** 
    * 
    * Get current transaction line
    * @return current transaction line
    */
	public ITransLine getTransLine();

	/**
	 * Debug support. getDebugLevel reports the current level, and debug takes a level with each
	 * message; how the two are compared is up to the implementation.
	 */
	public int getDebugLevel();
	/**
	 * Writer that debug output can go to, as a PrintWriter.
	 */
	public PrintWriter getDebugWriter();
	/**
	 * Writes msg at the given debug level.
	 */
	public void debug(int level, String msg);
}
