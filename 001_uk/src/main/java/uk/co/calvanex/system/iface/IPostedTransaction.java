package uk.co.calvanex.system.iface;

/**
* Transaction posted to external database.
*/
public interface IPostedTransaction extends IInputTransaction  {
	/**
	* Retrieves root data object
   * @return root data
   */
	public IRootData getRoot();
}
