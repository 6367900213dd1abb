package uk.co.calvanex.system.event;

import java.util.EventObject;

import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPermission;

/**
 * The event sent out when a permission is called.
 */

public class PermissionCalledEvent extends EventObject {

	/**
	 * Stored milliseconds are returned as seconds by getDuration.
	 */
	private static final long serialVersionUID = -5869523040648807965L;
	private String activatingKey;
	private IInput input;
	private IPermission permission;
	/**
	 * True only when the check allowed the permission.
	 */
	private boolean permitted;
	private double duration;

	/**
	 * Instantiates a new permission called event.
	 *
	 * @param source the source of the event
	 * @param key the key input that activated the permission
	 * @param in the input
	 * @param def the permission
	 * @param retcode true if the permission is permitted
	 * @param millis the time taken to perform the permission check
	 */
	public PermissionCalledEvent (Object source, String key, IInput in, IPermission def,
		boolean retcode, double millis) {
		super(source);
		activatingKey = key;
		input = in;
		permission = def;
		permitted = retcode;
		duration = millis;
	}

	/**
	 * Instantiates a new permission called event.
	 *
	 * @param source the source of the event
	 * @param key the key input that activated the permission
	 * @param in the input
	 * @param def the permission
	 * @param retcode true if the permission is permitted
	 */
	public PermissionCalledEvent (Object source, String key, IInput in, IPermission def,
		boolean retcode) {
		// No timing was taken, so the duration is zero.
		this(source, key, in, def, retcode, 0.0d);
	}

	/**
	 * Gets the activating key.
	 *
	 * @return the activating key
	 */
	public String getActivatingKey () {
		return activatingKey;
	}

	/**
	 * Gets the input.
	 *
	 * @return the input
	 */
	public IInput getInput () {
		return input;
	}

	/**
	 * Gets the permission.
	 *
	 * @return the permission
	 */
	public IPermission getPermission () {
		return permission;
	}

	/**
	 * Gets the permitted.
	 *
	 * @return true if permitted to execute, false otherwise
	 */
	public boolean getPermitted () {
		return permitted;
	}

	/**
	 * Gets the duration.
	 *
	 * @return the duration (in seconds)
	 */
	public double getDuration () {
		// Converts milliseconds to seconds: a stored 1500 returns 1.5.
		return duration/1000.0d;
	}

}
