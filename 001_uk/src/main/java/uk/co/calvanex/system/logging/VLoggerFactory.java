package uk.co.calvanex.system.logging;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggerFactory;

/**
 * The factory method for creating Loggers
 */
public class VLoggerFactory implements LoggerFactory
{
  /**
   * Returns the named logger, creating it through this factory
   * when it does not exist yet.
   */
  public static Logger getLogger(String fcqn)
  {
    // A null name maps to the literal logger name "null" rather than failing.
    if (fcqn == null)
      fcqn = "null";
    
    // The factory is used only when no logger with this name exists yet.
    return LogManager.getLogger(fcqn,new VLoggerFactory());
  }

  public Logger makeNewLoggerInstance(String name) 
  {
    return new VLogger(name);
  }
}
