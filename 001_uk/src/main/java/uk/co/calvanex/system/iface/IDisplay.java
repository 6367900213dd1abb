/*
 * Result codes for display operations, from ABORTED and COMPLETED to transaction, language, cancel
 * and buffer events.
 */
package uk.co.calvanex.system.iface;

public interface IDisplay {

	//============================================================================
	// return values
	//
	//============================================================================
	public static final int ABORTED = 0; // aborted/none
	public static final int COMPLETED = 1; // ACCEPT
	public static final int END_OF_LINE = 3; // END OF LINE
	public static final int START_OF_TRANSACTION = 4;
	public static final int END_OF_TRANSACTION = 5;
	public static final int CHANGED_LANGUAGE = 8;
	public static final int CANCELLED = 100;
	/**
	 * These three equal the START, END and DISCARD printer controls in IConfigInfo (101 to 103).
	 */
	public static final int START_BUFFER = 101;
	public static final int END_BUFFER = 102;
	public static final int DISCARD_BUFFER = 103;

} // IDisplay
