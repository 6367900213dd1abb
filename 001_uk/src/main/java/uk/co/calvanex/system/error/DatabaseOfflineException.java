/*
 * A VException subtype with no added state, built from a message alone.
 */
package uk.co.calvanex.system.error;

public class DatabaseOfflineException extends VException {

	private static final long serialVersionUID = 1653890563463218009L;

	public DatabaseOfflineException(String message) {
		super(message);
	}
}
