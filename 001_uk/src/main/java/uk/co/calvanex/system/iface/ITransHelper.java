package uk.co.calvanex.system.iface;

/**
* Generic interface to a transaction helper object, to hide the differences between
* history transactions, and item posting transactions.
 */
public interface ITransHelper {

   /**
    * return one or all transaction lines
    * @return transaction lines
    */ 
	public ITransLine[] getTransLine();
	/**
	 * Single line by index i; getTransLineCount gives how many lines there are.
	 */
	public ITransLine getTransLine(int i);
	public int getTransLineCount();

	public boolean isPosted();

	public int getAutoincCount();
}
