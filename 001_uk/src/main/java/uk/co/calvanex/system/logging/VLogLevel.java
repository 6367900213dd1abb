package uk.co.calvanex.system.logging;

import org.apache.log4j.Level;

/**
 * This class provides custom log4j levels for specific types of
 * messages: trace, values, entry/exit, performance, alert and audit.
 */
public class VLogLevel extends Level
{
  // Public level values
  public final static int LOG_DEBUG_TRACE_INT = 9900;
  /**
   * Like TRACE above, these lie between log4j's TRACE (5000) and DEBUG (10000), so a DEBUG
   * threshold hides them.
   */
  public final static int LOG_DEBUG_VALUES_INT = 9800;
  public final static int LOG_DEBUG_ENTRYEXIT_INT = 9700;
  public final static int LOG_PERFORMANCE_INT = 9600;
  /**
   * Between ERROR (40000) and FATAL (50000), so an ERROR threshold still shows it.
   */
  public final static int ALERT_INT = 42000;
  /**
   * 2000 below Integer.MAX_VALUE, which is log4j's OFF, so audit events pass every threshold
   * except OFF.
   */
  public final static int AUDIT_INT = 2147481648;  // Log4j specific max value is 2147483647
  
  // private String columns for toString();
  private static String LOG_DEBUG_TRACE_STR = "TRACE";
  private static String LOG_DEBUG_VALUES_STR = "VALUES";
  private static String LOG_DEBUG_ENTRYEXIT_STR = "ENTRYEXIT";
  private static String LOG_PERFORMANCE_STR = "PERFORMANCE";
  private static String ALERT_STR = "ALERT";
  private static String AUDIT_STR = "AUDIT";
  
  // Public observers for the levels supported
  public final static VLogLevel LOG_DEBUG_TRACE = new VLogLevel(LOG_DEBUG_TRACE_INT, LOG_DEBUG_TRACE_STR,7);
  /**
   * The third argument is the syslog equivalent: 7 for the debug-style levels, 2 for ALERT and
   * AUDIT.
   */
  public final static VLogLevel LOG_DEBUG_VALUES = new VLogLevel(LOG_DEBUG_VALUES_INT, LOG_DEBUG_VALUES_STR,7);
  public final static VLogLevel LOG_DEBUG_ENTRYEXIT = new VLogLevel(LOG_DEBUG_ENTRYEXIT_INT,LOG_DEBUG_ENTRYEXIT_STR,7);
  public final static VLogLevel LOG_PERFORMANCE = new VLogLevel(LOG_PERFORMANCE_INT,LOG_PERFORMANCE_STR,7);
  public final static VLogLevel ALERT = new VLogLevel(ALERT_INT,ALERT_STR,2); // LOG_CRIT
  public final static VLogLevel AUDIT = new VLogLevel(AUDIT_INT,AUDIT_STR,2); // LOG_CRIT
  
  protected VLogLevel(int level, String strLevel, int syslogEquiv)
  {
    super(level, strLevel, syslogEquiv);
  }
  
  // Maps the custom level names, otherwise defers to Level.toLevel(sArg)
  public static Level toLevel(String sArg)
  {
    // Matching is case-insensitive, e.g. "audit" gives AUDIT. sArg must not be null. Other names
    // follow log4j's own rules.
    String stringVal = sArg.toUpperCase();
    
    if(stringVal.equals(LOG_DEBUG_TRACE_STR))
    {
      return LOG_DEBUG_TRACE;
    }
    else if(stringVal.equals(LOG_DEBUG_VALUES_STR))
    {
      return LOG_DEBUG_VALUES;
    }
    else if(stringVal.equals(LOG_DEBUG_ENTRYEXIT_STR))
    {
      return LOG_DEBUG_ENTRYEXIT;
    }
    else if(stringVal.equals(LOG_PERFORMANCE_STR))
    {
      return LOG_PERFORMANCE;
    }
    else if(stringVal.equals(ALERT_STR))
    {
      return ALERT;
    }
    else if(stringVal.equals(AUDIT_STR))
    {
      return AUDIT;
    }
    else
    {
        return Level.toLevel(sArg);
    }
  }
    
  /**
    * Convert the string passed as argument to a level. If the conversion fails,
    then this method returns the value of <code>defaultLevel</code>.
   */
  public static Level toLevel(String sArg, Level defaultValue)
  {
    if (sArg == null)
    {
      return defaultValue;
    }
    
    final String stringVal = sArg.toUpperCase();
    
    if (stringVal.equals(LOG_DEBUG_TRACE_STR))
    {
      return LOG_DEBUG_TRACE;
    }
    else if (stringVal.equals(LOG_DEBUG_VALUES_STR))
    {
      return LOG_DEBUG_VALUES;
    }
    else if (stringVal.equals(LOG_DEBUG_ENTRYEXIT_STR))
    {
      return LOG_DEBUG_ENTRYEXIT;
    }
    else if (stringVal.equals(LOG_PERFORMANCE_STR))
    {
      return LOG_PERFORMANCE;
    }
    else if (stringVal.equals(ALERT_STR))
    {
      return ALERT;
    }
    else if (stringVal.equals(AUDIT_STR))
    {
      return AUDIT;
    }
    else
    {
        // The original text is passed on, and an unknown name yields defaultValue.
        return Level.toLevel(sArg,defaultValue);
    }
  }
  
  /**
    Advanced logger level may be passed to this method.
    
   */
  public static Level toLevel(int i) throws IllegalArgumentException
  {
    switch(i)
    {
      case LOG_DEBUG_TRACE_INT:
        return LOG_DEBUG_TRACE;
      case LOG_DEBUG_VALUES_INT:
        return LOG_DEBUG_VALUES;
      case LOG_DEBUG_ENTRYEXIT_INT:
        return LOG_DEBUG_ENTRYEXIT;
      case LOG_PERFORMANCE_INT:
        return LOG_PERFORMANCE;
      case ALERT_INT:
        return ALERT;
      case AUDIT_INT:
        return AUDIT;
    }
     // log4j returns DEBUG for an int it does not know.
     return Level.toLevel(i);
  }
}
