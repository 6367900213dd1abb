/*
 * Debug contract covering log handler lookup, typed debug messages, a settable debug level, a
 * debug writer and fatal error reporting through a pluggable handler.
 */
package uk.co.calvanex.system.iface;

import java.io.PrintWriter;

import uk.co.calvanex.system.engine.Debug;
import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.iface2.ILogHandler;

//**************************************************************************
//* handle debug information
//*
/**
 * IDebug.java handles debug output, debug levels and fatal error handling.
 *
 */
public interface IDebug {

	/**
	 * Shared instance built from SharedInstance.sharedInstance when this interface is first
	 * initialised.
	 */
	public static IDebug debug = new Debug(SharedInstance.sharedInstance);

	/**
	 * These types are distinct powers of two, so a set of them ORs into one int, for example
	 * DEBUG_NORMAL | DEBUG_EXCEPTION = 6.
	 */
	public static final int DEBUG_ALWAYS = 1;
	public static final int DEBUG_NORMAL = 2;
	public static final int DEBUG_EXCEPTION = 4;
	public static final int DEBUG_VERBOSE = 8;
	public static final int DEBUG_PERFORMANCE = 16;
	public static final int DEBUG_AUDIT = 32;

	public ILogHandler getLogHandler(String logName);

	public void debug(int debugType, String rutineName, String debugMessage);

	public int getDebugLevel();

	public void setDebugLevel(int _debugLevel);

	public PrintWriter getDebugWriter();

	public void fatalError(Throwable posThrowable);

	public void setFatalErrorHandler(IFatalErrorHandler fatalErrorHandler);

} // IDebug
