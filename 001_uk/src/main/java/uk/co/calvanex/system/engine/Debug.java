/*
 * Implements IDebug by forwarding each call, unchanged, to one of two engine managers. Debug
 * output, the debug level, the debug streams and named log handlers go to the debug manager;
 * fatal-error reporting and its handler go to the screen manager. The constructor binds the
 * component's instance through the inherited setInstance, and the inherited debugManager() and
 * screenManager() accessors then supply the targets.
 */
package uk.co.calvanex.system.engine;

import java.io.PrintStream;
import java.io.PrintWriter;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFatalErrorHandler;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;

public class Debug extends BasicEmulator implements IDebug
{
	/**
	 * Keeps the component's instance rather than the component itself; a null component fails here
	 * with a NullPointerException.
	 */
	public Debug(IInstanceComponent instance)
	{
		setInstance(instance.getInstance());
	}
	
	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.iface2.IDebugManager#debug(int, java.lang.String, java.lang.String)
	 */
	public void debug(int severity, String source, String message)
	{
		// Severity and source pass through as given; this class does no filtering of its own.
		debugManager().debug(severity, source, message);
	}

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.iface2.IDebugManager#getDebugLevel()
	 */
	public int getDebugLevel()
	{
		return debugManager().getDebugLevel();
	}

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.iface2.IDebugManager#setDebugLevel(int)
	 */
	public void setDebugLevel(int level)
	{
		debugManager().setDebugLevel(level);
	}

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.iface2.IDebugManager#getDebugStream()
	 */
	public PrintStream getDebugStream()
	{
		return debugManager().getDebugStream();
	}

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.iface2.IDebugManager#getDebugWriter()
	 */
	public PrintWriter getDebugWriter()
	{
		return debugManager().getDebugWriter();
	}

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.iface2.IDebugManager#getLogHandler(java.lang.String)
	 */
	public ILogHandler getLogHandler(String logName)
	{
		// Returns whatever the debug manager yields for logName, with no lookup or caching here.
		return debugManager().getLogHandler(logName);
	}

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.iface2.IScreenManager#fatalError(java.lang.Throwable)
	 */
	public void fatalError(Throwable stopError)
	{
		// Fatal errors go to the screen manager, not the debug manager, as does the handler setter
		// below.
		screenManager().fatalError(stopError);
	}

	/* (non-Javadoc)
	 * @see uk.co.calvanex.system.iface2.IScreenManager#setFatalErrorHandler(uk.co.calvanex.system.iface.IFatalErrorHandler)
	 */
	public void setFatalErrorHandler(IFatalErrorHandler handler)
	{
		screenManager().setFatalErrorHandler(handler);
	}

}
