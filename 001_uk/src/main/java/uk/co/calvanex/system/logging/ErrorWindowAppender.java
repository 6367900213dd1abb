/*
 * Writes each formatted log event into an ErrorLog.ErrorWindow through a reusable character
 * buffer, and prints the event's stack trace lines to standard output when the layout does not
 * render them.
 */
package uk.co.calvanex.system.logging;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

import uk.co.calvanex.system.engine.ErrorLog;

public class ErrorWindowAppender extends AppenderSkeleton {

	private ErrorLog.ErrorWindow window;
	/**
	 * One buffer is reused for every event, so each write holds at most 1000 characters: a
	 * 1500-character message writes only its first 1000.
	 */
	private char[] windowBuffer = new char[1000];
	
	public ErrorWindowAppender() {
		window = new ErrorLog.ErrorWindow();
	}

	@Override
	public void append(LoggingEvent event) {
		event.getLevel();
		
		// Without a layout the event is reported to the error handler as MISSING_LAYOUT and
		// dropped.
		if(layout == null) {
			errorHandler.error("No layout set for the appender named ["+name+"].", null, ErrorCode.MISSING_LAYOUT);
			return;
		}
		
		String message = layout.format(event);
		if(window != null && message != null) {
			int length = message.length();
			if(length > 1000) length = 1000;
			message.getChars(0, length, windowBuffer, 0);
		    window.write(windowBuffer, 0, length);
		}
		
		// The trace is printed only for layouts that ignore throwables, and it goes to System.out
		// rather than to the window.
		if(layout.ignoresThrowable()) {
			String[] t = event.getThrowableStrRep();
			if (t != null) {
		      int len = t.length;
		      for(int i = 0; i < len; i++) System.out.println(t[i]);
			}
		}
	}

	@Override
	public void close() {
		if(this.closed)
			return;
		this.closed = true;
	}

	@Override
	public boolean requiresLayout() {
		return true;
	}

}
