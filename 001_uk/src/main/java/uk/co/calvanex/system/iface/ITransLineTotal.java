package uk.co.calvanex.system.iface;

/**
 * Interface to transaction line item total.
 */
public interface ITransLineTotal extends ITransLine {

   /**
    * See <code>IData.java</code> For details
    * Used to create an actual copy of the Transaction Line Item
    *
    * @return object
    */
	public Object clone();
}
