/*
 * Extends the log4j Logger with methods for each level, and each passes the message and an
 * optional throwable to Logger.log together with this class's name as the calling class. The
 * one-argument overloads pass a null throwable to the two-argument form. Besides the standard
 * FATAL, ERROR, WARN and INFO levels, the methods log at custom VLogLevel levels for alert, trace,
 * values, entry/exit, performance and audit. Several of these levels also have an isLogXxxEnabled
 * check.
 */
package uk.co.calvanex.system.logging;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;

import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * A client's view of the logger. This class is used by clients to log output.
 * This class is derived directly and overrides org.apache.log4j.Logger so that
 * class names and methods appear in log output correctly and so that formal
 * entry/exit and timing statements may be written as special log events.
 *
 */
public class VLogger extends Logger implements ILogHandler
{
	/**
	 * Passed to log4j as the fully qualified name of the logging wrapper. Log4j uses it to find
	 * the caller's frame in the stack trace, so the client's class and method are reported rather
	 * than VLogger's.
	 */
	static final String logClass = VLogger.class.getName() + ".";

	public VLogger(String name)
	{
		super(name);
	} 

	public void logFatal(Object message, Throwable exception)
	{
		super.log(logClass, Level.FATAL, message, exception);
	}

	public void logAlert(Object message)
	{
		logAlert(message, null);
	} 

	public void logAlert(Object message, Throwable exception)
	{
		super.log(logClass, VLogLevel.ALERT, message, exception);
	} 

	public void logError(Object message)
	{
		logError(message, null);
	} 

	/**
	 * Renders the throwable's stack trace into memory first. If that text is empty, the
	 * throwable's toString is appended to the message and the throwable is dropped, so its text
	 * still reaches the log. For example, "Load failed" with such an exception becomes "Load
	 * failed " followed by the exception text, logged with no throwable.
	 */
	public void logError(Object message, Throwable exception)
	{
		if (exception != null)
		{
			ByteArrayOutputStream x = new ByteArrayOutputStream();
			PrintStream ps = new PrintStream(x);
			exception.printStackTrace(ps);
			String s = x.toString();
			ps.close();
			try
			{
				x.close();
			}
			catch(IOException e)
			{   
			}
			if (s == null || s.equals(""))
			{
				message = message + " " + exception;
				exception = null;
			}
		}
		super.log(logClass, Level.ERROR, message, exception);
	} 

	public void logWarn(Object message)
	{
		logWarn(message, null);
	} 

	public void logWarn(Object message, Throwable exception)
	{
		super.log(logClass, Level.WARN, message, exception);
	} 

	public void logInfo(Object message)
	{
		logInfo(message, null);
	} 

	public void logInfo(Object message, Throwable exception)
	{
		super.log(logClass, Level.INFO, message, exception);
	}
	
	public void logTrace(Object message)
	{
		logTrace(message, null);
	} 

	public void logTrace(Object message, Throwable exception)
	{
		super.log(logClass, VLogLevel.LOG_DEBUG_TRACE, message, exception);
	} 

	public void logValues(Object message)
	{
		logValues(message, null);
	} 

	public void logValues(Object message, Throwable exception)
	{
		super.log(logClass, VLogLevel.LOG_DEBUG_VALUES, message, exception);
	} 

	public void logEntryExit(Object message)
	{
		logEntryExit(message, null);
	} 

	public void logEntryExit(Object message, Throwable exception)
	{
		super.log(logClass, VLogLevel.LOG_DEBUG_ENTRYEXIT, message, exception);
	} 

	public void logPerf(Object message)
	{
		logPerf(message, null);
	} 

	public void logPerf(Object message, Throwable exception)
	{
		super.log(logClass, VLogLevel.LOG_PERFORMANCE, message, exception);
	} 

	public void logAudit(Object message)
	{
		logAudit(message, null);
	} 

	public void logAudit(Object message, Throwable exception)
	{
		super.log(logClass, VLogLevel.AUDIT, message, exception);
	} 

	/**
	 * WARN is checked through isEnabledFor, which compares it against this logger's effective
	 * level.
	 */
	public boolean isLogWarnEnabled()
	{
		return super.isEnabledFor(Level.WARN);
	}
	
	public boolean isLogInfoEnabled()
	{
		return super.isInfoEnabled();
	}
	
	public boolean isLogTraceEnabled()
	{
		return super.isEnabledFor(VLogLevel.LOG_DEBUG_TRACE);
	}

	public boolean isLogValuesEnabled()
	{
		return super.isEnabledFor(VLogLevel.LOG_DEBUG_VALUES);
	}
	
	public boolean isLogEntryExitEnabled()
	{
		return super.isEnabledFor(VLogLevel.LOG_DEBUG_ENTRYEXIT);
	}
	
	public boolean isLogPerfEnabled()
	{
		return super.isEnabledFor(VLogLevel.LOG_PERFORMANCE);
	}
	
	/**
	 * Hides the inherited static Logger.getLogger, so calls made through VLogger.getLogger are
	 * routed to VLoggerFactory.getLogger.
	 */
	public static Logger getLogger(String name)
	{
		return VLoggerFactory.getLogger(name);
	} 
}
