package uk.co.calvanex.system.management.iface;

/**
 * Base interface for items which have associated messages and descriptions.
 */
public interface IData {
	/**
	 * Returns text, while the matching descriptor methods return elements.
	 */
	IManagement getManagement();
	String getName();
	boolean isOK();
	String getDescription();
	String getOKMessage();
	String getErrorMessage();
	String getOfflineMessage();
}
