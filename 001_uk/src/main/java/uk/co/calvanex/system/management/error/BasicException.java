/*
 * Base for checked exceptions that wrap another exception. The nested exception is reported by
 * getCause, and its stack trace is printed after this exception's own, prefixed by "nested
 * exception: ".
 */
package uk.co.calvanex.system.management.error;

import java.io.PrintStream;
import java.io.PrintWriter;

public abstract class BasicException extends Exception {
  private Exception nestedException;

  public BasicException(String message, Exception nestedException) {
    super(message);
    this.nestedException = nestedException;
  }

  public Throwable getCause() {
    return nestedException;
  }

  /**
   * Goes through the PrintStream overload so that the nested trace is printed too.
   */
  public void printStackTrace() {
    printStackTrace(System.err);
  }

  public void printStackTrace(PrintStream s) {
    super.printStackTrace(s);
    if (nestedException != null) {
      s.print("nested exception: ");
      nestedException.printStackTrace(s);
    }
  }
    
  public void printStackTrace(PrintWriter s) {
    super.printStackTrace(s);
    if (nestedException != null) {
      s.print("nested exception: ");
      nestedException.printStackTrace(s);
    }
  }
}
