/*
 * Exercises the logging facade by hand. main fetches a handler and logs one trace line, then runs
 * each test once: one message per debug level through IDebug.debug, one per handler method, an
 * error that carries an exception, and one line straight to System.out. Nothing is asserted; the
 * results are read from the configured log output.
 */
package uk.co.calvanex.system.logging;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class LoggingTest {

	/**
	 * The handler is static so that main can log before any instance exists.
	 */
	private static ILogHandler log = null;
	
	public static void main(String[] argv) {
		
		log = IDebug.debug.getLogHandler(LoggingTest.class.getName());
		
		log.logTrace("Test static logging", null);

		LoggingTest test = new LoggingTest();
		
		test.testDebugMethods();
		test.testHandlerMethods();
		test.testSystemDotOut();
	}

	public void testDebugMethods() {

		IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "LoggingTest", "IDebug test >> DEBUG_EXCEPTION");
		IDebug.debug.debug(IDebug.DEBUG_NORMAL, "LoggingTest", "IDebug test >> DEBUG_NORMAL");
		IDebug.debug.debug(IDebug.DEBUG_VERBOSE, "LoggingTest", "IDebug test >> DEBUG_VERBOSE");
		IDebug.debug.debug(IDebug.DEBUG_ALWAYS, "LoggingTest", "IDebug test >> DEBUG_ALWAYS");
		IDebug.debug.debug(IDebug.DEBUG_PERFORMANCE, "LoggingTest", "IDebug test >> DEBUG_PERFORMANCE");

	}
	
	public void testHandlerMethods() {
		ILogHandler handler = IDebug.debug.getLogHandler("LoggingTest");
		
		handler.logFatal("ILogHandler >>>> Fatal message", null);
		handler.logError("ILogHandler >>>> Error message", null);
		handler.logInfo("ILogHandler >>>> Info Message", null);
		handler.logWarn("ILogHandler >>>> Warn Message", null);
		handler.logTrace("ILogHandler >>>> Trace Message", null);

		handler.logValues("ILogHandler >>>> Values Message", null);
		handler.logEntryExit("ILogHandler >>>> EntryExit Message", null);
		handler.logPerf("ILogHandler >>>> Perf Message", null);
		
		Exception e = new Exception("Exception Test");
		
		// A real exception is passed here so that the throwable path of the configured appenders
		// runs, unlike the earlier calls that pass null.
		handler.logError("Exception Test Message", e);
		
	}

	public void testSystemDotOut() {
		// This line bypasses the handlers entirely, for comparison with the lines logged above.
		System.out.println("System.out >>>> System.out message test");
	}
}
