/*
 * Stand-in for the javax.comm serial port API, which no registry serves (see README).
 */
package javax.comm;

public class NoSuchPortException extends Exception {
	public NoSuchPortException(String message) {
		super(message);
	}
}
