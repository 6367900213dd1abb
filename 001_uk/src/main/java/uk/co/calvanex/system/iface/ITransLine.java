package uk.co.calvanex.system.iface;

import java.util.Vector;

/**
* Interface to transaction line
 */
public interface ITransLine extends IData {
	/**
   * See <code>IData.java</code>. Used to create an actual copy of the Transaction Line Item
   *
   * @return object
   */
	public Object clone();

	/**
	 * Flattens this line into the given databases vector, with the transaction and group as
	 * context.
	 */
	public void flatten(Vector databases, ITransaction Txn, IData group);

	/**
	 * Flag for whether this line is posted before its transaction header.
	 */
	public boolean getPostBeforeHeader();
	public void setPostBeforeHeader(boolean state);

   /**
    * Perform a "function" call (e.g. a timed mixed rate reversal) on the transaction line
    *
    * @param forced start the functionality even if errors occur. After all, we must
    * assume that you will always post a logically consistent set of data...
    * @return an empty Vector, or a Vector contain a new transaction  
    * @see java.util.Vector
    */
	public Vector voidSelf(boolean forced);

   /**
    * Generate a minus line off itself
    *
    * @param forced start the functionality even if errors occur. After all, we must
    * assume that you will always post a logically consistent set of data...
    *
    * @return an empty Vector, or a Vector contain a new transaction  
    * @see java.util.Vector
    */
	public Vector lineRefundSelf(boolean forced);
	/**
	 * Variant of lineRefundSelf(boolean) that also takes the changeItemNo flag.
	 */
	public Vector lineRefundSelf(boolean changeItemNo, boolean forced);
  
	/**
	 * Prints this line using the named format; isOriginal and reprint select the kind of print.
	 */
	public void printSelf(String format, boolean isOriginal, boolean reprint);

  /**
   * Denotes whether or not object is selectable or not.
   *
   * @return boolean of selectablity
   */
	public boolean isSelectable();  

  /**
   * Denotes whether or not object is voidable or not.
   *
   * @return boolean of voidability
   */
	public boolean isVoidable();  

   /**
   * The method should pass through to all fields.
   * @param sIOExt
   */
	public void setFormatNameSuffix(String sIOExt);
   /**
   * The method should return the parameter of the last previous call of setFormatNameSuffix().
   * @return The identifying string as suffix for a format retrieve
   */
	public String getFormatNameSuffix();
}
