package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;

/**
 * Interface that must be provided by a OlaReferenceNumberSupport class
 */
public interface IOLAReferenceNumberSupport extends ISupport {
	
	/**
	 * Return a new reference number for this terminal.
	 *
	 *@return A String representing a new reference number.
	 */
	public String getNewReferenceNumber() throws PosException;
	
	/**
	 * Return the current reference number for this terminal.
	 *
	 *@return A String representing the current reference number.
	 */
	public String getCurrentReferenceNumber() throws PosException;
}
