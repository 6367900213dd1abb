/*
 * A VException that turns its nested throwable into stored stack-trace text at construction,
 * echoes that text to the debug writer, and appends it in every printStackTrace overload. Because
 * the text lives in a String field, default serialization carries it with the exception.
 */
package uk.co.calvanex.system.error;

import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.rmi.RemoteException;
import java.sql.SQLException;

import uk.co.calvanex.system.iface.IDebug;

public class ServerException extends VException {

	private static final long serialVersionUID = -9060657137692907136L;

	private String detailStackTrace;

	public ServerException(Throwable detail) {
		this("Server", "ServerError", detail);
	}
    protected ServerException(String source, String message, Throwable detail) {
        // The superclass receives the detail as given, and the unwrapping below only changes which
        // trace is recorded.
        super(source, message, detail, null);
            
        if (detail != null) {
            // Only one level is unwrapped, and only when the RemoteException's detail field is
            // non-null.
            if (detail instanceof RemoteException && ((RemoteException)detail).detail != null)
                detail = ((RemoteException)detail).detail;

            CharArrayWriter w = new CharArrayWriter();
            PrintWriter p = new PrintWriter(w);
            if (detail instanceof SQLException) {
                // Record the SQLState.
                p.print("(SQLState "+((SQLException)detail).getSQLState()+") ");
            }
            // For example, a RemoteException wrapping an SQLException yields text that starts with
            // the SQLState in parentheses, followed by the SQLException's trace.
            ExceptionDetails.printStackTrace(detail, p);
            detailStackTrace = w.toString();
            IDebug.debug.getDebugWriter().print("nested exception: "+detailStackTrace);
        }
	}

    public void printStackTrace() {
        printStackTrace(System.err);
    }
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        // This is null when the exception was built with no detail, in which case only the
        // superclass trace is printed.
        if (detailStackTrace != null)
            s.print("nested exception: "+detailStackTrace);
    }
    /**
     * Print the stack trace including the detail exceptions
     *
     *  @param s the PrintWriter to use for output
     */
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        if (detailStackTrace != null)
            s.print("nested exception: "+detailStackTrace);
    }

    /**
     * Deserializes using the default mechanism.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
    	in.defaultReadObject();
    }
}
