package uk.co.calvanex.system.error;

import java.io.PrintWriter;

/**
 * Has a fixed message "ServerNotAlive". Stack traces sent to a PrintWriter are suppressed.
 */
public class ServerNotAliveException extends NetworkException {

	private static final long serialVersionUID = 6786655809488954790L;

	public ServerNotAliveException() {
	    super("ServerNotAlive");
	}

    /**
     * Prints nothing; no stack trace is written for this exception.
     *
     *  @param s the PrintWriter to use for output
     */
    public void printStackTrace(PrintWriter s) {
    }
}
