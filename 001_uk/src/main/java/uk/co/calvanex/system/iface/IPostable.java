package uk.co.calvanex.system.iface;

/**
* Constants for database post actions
*/
public interface IPostable {

	/** No post (such as IFlatten) */
	int NONE     = 0;

	/** Delete */
	int DELETE   = 1;

	/** Update */
	int UPDATE   = 2;

	/** Insert */
	int INSERT   = 3;

	/**
	* Post, where the DB tool (Transaction or ImmediatePost) decides
	* if the object should be inserted or updated
	*/
	int POST     = 4;

	/**
	 * Replace action. Codes 0 to 5 are all taken, and callers compare these as plain ints, so any
	 * new action needs a code not listed here.
	 */
	int REPLACE  = 5;
}
