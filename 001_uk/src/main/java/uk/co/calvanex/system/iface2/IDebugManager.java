package uk.co.calvanex.system.iface2;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;

import org.apache.log4j.Logger;

/**
 * Provides global debugging facilities.
 * 
 * Debugging occurs at various levels, each one of which can be enabled or
 * disabled using the setDebugLevel() method by 'OR'ing constants. 
 * The levels and their constants are as follows:
 * 
 * DEBUG_VERBOSE		
 * DEBUG_PERFORMANCE 
 * DEBUG_EXCEPTION	  
 * DEBUG_NORMAL
 * DEBUG_ALWAYS      
 */

public interface IDebugManager extends IInstanceComponent
{

	/**
	 * Get the log handler for the named category
	 *
	 * @param category Category of the calling routine
	 */

	public ILogHandler getLogHandler (String category);

	/**
	 * Send a debugging message to the named context.
	 *
	 * @param category Context of the calling routine (bit mask)
	 * @param context Context of the calling routine (String)
	 * @param message Message
	 */

	public void debug (int category, String context, String message);

	/**
	 * Get the current debugging stream. If null, standard
	 * output is assumed
	 *
	 * @return Current DebugStream
	 */

  public PrintStream getDebugStream();
  
  /**
   * Gets the PrintWriter to which general log messages are sent
   * @return A PrintWriter
   */
  public PrintWriter getDebugWriter();

	/**
	 * Get the current message debug bits used for output. See the class
	 * description and constants for more details
	 *
	 * @return Debugging bits
	 */

	public int getDebugLevel();

	/**
	 * Set the current message debug bits used for output. See the class
	 * description and constants for more details
	 *
	 * @param value Debugging bits
	 */

	public void setDebugLevel (int value);

	/**
	 * Remove any custom configuration for debugging
	 */

  public void resetConfig();

  /**
   * Fetches the existing Logger classes.
   * @returns a Collection with the existing Loggers. May be empty but not null.
   */

  public Collection<Logger> getExistingLoggers();

	/** Message displayed regardless of debugging level */
	public static final int DEBUG_ALWAYS=1;
	/** Normal information, displayed when debugging is on */
	public static final int DEBUG_NORMAL=2;
	/** Exception information, displayed when debugging is on */
	public static final int DEBUG_EXCEPTION=4;
	/** Verbose  information, displayed when debugging is on */
	public static final int DEBUG_VERBOSE=8;
	/** Performance information, displayed when debugging is on */
	public static final int DEBUG_PERFORMANCE=16;
	/** Audit trail information, displayed when debugging is on */
	public static final int DEBUG_AUDIT=32;
}
