/*
 * An unchecked Error that can carry a format file name and a nested detail throwable. The detail
 * constructors log the error and print its trace to the debug writer as soon as it is built. Every
 * printStackTrace overload appends the detail's trace after the error's own.
 */
package uk.co.calvanex.system.error;

import java.io.PrintStream;
import java.io.PrintWriter;

import uk.co.calvanex.system.iface.IDebug;

public class FatalError extends java.lang.Error {

	private static final long serialVersionUID = -600771771920908749L;

	private String formatFile;
    private Throwable detail;
    
    /**
     * Sets neither a format file nor a detail, and logs nothing.
     */
    public FatalError(String message) {
    	super(message);
    }
    public FatalError(Throwable detail) {
    	// Uses "Error.Other" as the format file.
    	this("Error.Other", detail);
    }

    public FatalError(String formatFile, Throwable detail) {
        // A null detail throws NullPointerException here, before anything is logged.
        super(detail.getMessage());
    	this.formatFile = formatFile;
        this.detail = detail;
        IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "FatalError", this.toString());
        printStackTrace(IDebug.debug.getDebugWriter());
    }
    public String getFormatFile() {
        return formatFile;
    }
    
    /**
     * Get the detail exception
     * @return the detail exception
     */
    public Throwable getDetail() {
        return detail;
    }
    public void printStackTrace() {
        printStackTrace(System.err);
    }
    public void printStackTrace(PrintStream s) {
        super.printStackTrace(s);
        s.print("nested exception: ");
        ExceptionDetails.printStackTrace(detail, s);
    }

    /**
     * Print the stack trace of superclass and print nested exception.
     *
     *  @param s the PrintWriter to use for output
     */
    public void printStackTrace(PrintWriter s) {
        super.printStackTrace(s);
        s.print("nested exception: ");
        ExceptionDetails.printStackTrace(detail, s);
    }
}
