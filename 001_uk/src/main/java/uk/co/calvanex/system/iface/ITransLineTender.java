package uk.co.calvanex.system.iface;

/**
 * Interface to transaction line item tender.
 */
public interface ITransLineTender extends ITransLine {

   /**
    * See <code>IData.java</code> For details
    * Used to create an actual copy of the Transaction Line Item
    *
    * @return Object
    */
	public Object clone();
}
