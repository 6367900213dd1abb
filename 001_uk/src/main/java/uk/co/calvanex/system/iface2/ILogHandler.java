/*
 * Declares a logging sink with one method per level. Each method takes a message Object, and most
 * also have a form with a Throwable; logFatal has only the Throwable form.
 */
package uk.co.calvanex.system.iface2;

public interface ILogHandler {
	
	void logFatal(Object message, Throwable throwable);

	void logAlert(Object message);
	void logAlert(Object message, Throwable throwable);
	void logError(Object message);
	void logError(Object message, Throwable throwable);
	void logInfo(Object message);
	void logInfo(Object message, Throwable throwable);
	void logWarn(Object message);
	void logWarn(Object message, Throwable throwable);
	
	void logTrace(Object message);
	void logTrace(Object message, Throwable throwable);
	void logValues(Object message);
	void logValues(Object message, Throwable throwable);
	
	void logEntryExit(Object message);
	void logEntryExit(Object message, Throwable throwable);
	void logPerf(Object message);
	void logPerf(Object message, Throwable throwable);
	
	void logAudit(Object message);
	void logAudit(Object message, Throwable throwable);
	
	/**
	 * Enabled checks exist only for info, warn, trace, values, entry-exit and perf, so callers can
	 * test these levels before building a message. Fatal, alert, error and audit have no such
	 * check.
	 */
	boolean isLogInfoEnabled();
	boolean isLogWarnEnabled();
	boolean isLogTraceEnabled();
	boolean isLogValuesEnabled();
	boolean isLogEntryExitEnabled();
	boolean isLogPerfEnabled();
	
}
