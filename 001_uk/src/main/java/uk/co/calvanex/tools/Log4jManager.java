/*
 * Routes application logging to log4j 1.x loggers chosen by name. The constructor configures log4j
 * from an XML resource on the system classpath. It then builds a PrintWriter and a PrintStream
 * that buffer characters into lines and log each line. While the static out is still null, it
 * saves the current System.out there and points System.out and System.err at that stream. Callers
 * either pass an integer level mask and a logger name to log, or take a cached per-name
 * ILogHandler. perf, alert and audit send messages to separate loggers whose names start with
 * PROFILE., EVENT. and AUDIT.
 */
package uk.co.calvanex.tools;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.net.URL;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.xml.DOMConfigurator;

import uk.co.calvanex.system.engine2.BasicManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.ILogHandler;

public class Log4jManager extends BasicManager implements IDebugManager {
  /**
   * These constants are bit flags, and log and isLogged test them with &. In a combined mask the
   * first set bit in the order ERROR, WARN, INFO, DEBUG decides the level.
   */
  static final public int WARN = 1;
  static final public int INFO = 2;
  static final public int ERROR = 4;
  static final public int DEBUG = 8;
  /**
   * Holds the System.out that was in place before redirection, set only while it is null; printing
   * to System.out afterwards goes into the logger instead of the console.
   */
  static public PrintStream out;
  private PrintWriter writer;
  private PrintStream stream;

  /**
   * Raw map from logger name to its LoggerImpl, filled lazily by getLogHandler.
   */
  private Map loggers = new HashMap();
  /**
   * The mask applied to every line from the debug writer and stream; with the ERROR default those
   * lines reach logger.error.
   */
  private int level = ERROR;

  public Log4jManager() {
    try {
      URL url = ClassLoader.getSystemResource("log4j2.xml");
      DOMConfigurator.configure(url);
      writer = new PrintWriter(new WriterToLogger());
      stream = new PrintStream(new StreamToLogger());
      // Both System.err and System.out are pointed at the same stream, so their lines share the
      // "DebugStream" logger.
      if (out == null) {
        out = System.out;
        System.setErr(stream);
        System.setOut(stream);
      }
    }
    catch (RuntimeException re) {
      // The trace is printed before rethrowing because construction then fails and no manager
      // exists to log it.
      re.printStackTrace();
      throw re;
    }
  }

  /**
   * Synchronized because the HashMap is not thread-safe; repeated calls with one name return the
   * same handler instance.
   */
  public synchronized ILogHandler getLogHandler(String loggee) {
    ILogHandler log = (ILogHandler) loggers.get(loggee);
    if (log == null) {
      log = new LoggerImpl(loggee);
      loggers.put(loggee, log);
    }
    return log;
  }

  public void debug(int level, String logee, String text) {
    log(level, logee, text, null);
  }

  public void log(int level, String type, Object text) {
    log(level, type, text, null);
  }

  public void log(int level, String name, Object text, Throwable t) {
    Logger logger = Logger.getLogger(name);
    log(level, logger, text, t);
  }

  private void log(int level, Logger logger, Object text, Throwable t) {
    // Example: a mask of ERROR|DEBUG (12) logs at error. A mask of 16 (0x10) sets none of the four
    // flags, so it goes to perf as info on "PROFILE.<name>". A mask of 0 logs nothing.
    if ((level & ERROR) != 0)
      logger.error(text, t);
    else if ((level & WARN) != 0)
      logger.warn(text, t);
    else if ((level & INFO) != 0)
      logger.info(text, t);
    else if ((level & DEBUG) != 0)
      logger.debug(text, t);
    else if ((level & 0x10) != 0)
      perf(logger.getName(), text, t);
  }

  /**
   * Logs at info to a logger whose name is the original with a prefix, so configuration can route
   * these messages apart from ordinary ones; alert and audit below do the same with their own
   * prefixes.
   */
  private void perf(String name, Object text, Throwable t) {
    Logger logger = Logger.getLogger("PROFILE." + name);
    logger.info(text, t);
  }

  private void alert(String name, Object text, Throwable t) {
    Logger logger = Logger.getLogger("EVENT." + name);
    logger.info(text, t);
  }

  private void audit(String name, Object text, Throwable t) {
    Logger logger = Logger.getLogger("AUDIT." + name);
    logger.info(text, t);
  }


  /**
   * Uses the same precedence as log; any other mask, including 0x10 or 0, falls through to the
   * debug check.
   */
  public boolean isLogged(int priority, String name) {
    Logger logger = Logger.getLogger(name);
    if ((priority & ERROR) != 0)
      return logger.isEnabledFor(Level.ERROR);
    if ((priority & WARN) != 0)
      return logger.isEnabledFor(Level.WARN);
    if ((priority & INFO) != 0)
      return logger.isInfoEnabled();
    return logger.isDebugEnabled();
  }

  public void resetConfig() {
  }

  public int getDebugLevel() {
    return level;
  }

  /**
   * Only later lines from the debug writer and stream use this; the log methods take their level
   * explicitly.
   */
  public void setDebugLevel(int level) {
    this.level = level;
  }

  public PrintStream getDebugStream() {
    return stream;
  }

  public PrintWriter getDebugWriter() {
    return writer;
  }

  public Collection<Logger> getExistingLoggers() {
    return null;
  }

  /**
   * Bound to one log4j logger; trace, values and entry/exit all log at debug, and perf, alert and
   * audit go through the prefixed loggers.
   */
  private class LoggerImpl implements ILogHandler {
    private Logger log;

    public LoggerImpl(String name) {
      log = Logger.getLogger(name);
    }

    public void logFatal(Object message, Throwable throwable) {
      log.fatal(message, throwable);
    }

    public void logAlert(Object message) {
      alert(log.getName(), message, (Throwable) null);
    }

    public void logAlert(Object message, Throwable throwable) {
      alert(log.getName(), message, throwable);
    }

    public void logError(Object message, Throwable throwable) {
      log.error(message, throwable);
    }

    public void logError(Object message) {
      logError(message, (Throwable) null);
    }

    public void logWarn(Object message, Throwable throwable) {
      log.warn(message, throwable);
    }

    public void logWarn(Object message) {
      log.warn(message, (Throwable)null);
    }

    public void logInfo(Object message, Throwable throwable) {
      log.info(message, throwable);
    }

    public void logInfo(Object message) {
      log.info(message, (Throwable)null);
    }

    public void logTrace(Object message, Throwable throwable) {
      log.debug(message, throwable);
    }

    public void logTrace(Object message) {
      log.debug(message);
    }

    public void logValues(Object message, Throwable throwable) {
      logTrace(message, throwable);
    }

    public void logValues(Object message) {
      logTrace(message);
    }

    public void logEntryExit(Object message, Throwable throwable) {
      logTrace(message, throwable);
    }

    public void logEntryExit(Object message) {
      logTrace(message);
    }

    public void logPerf(Object message, Throwable throwable) {
      perf(log.getName(), message, throwable);
    }

    public void logPerf(Object message) {
      perf(log.getName(), message, null);
    }

    public void logAudit(Object message) {
      logAudit(message, null);
    }

    public void logAudit(Object message, Throwable throwable) {
      audit(log.getName(), message, throwable);
    }

    public boolean isLogWarnEnabled() {
      return log.isEnabledFor(Level.WARN);
    }

    public boolean isLogInfoEnabled() {
      return log.isInfoEnabled();
    }

    public boolean isLogTraceEnabled() {
      return log.isDebugEnabled();
    }

    public boolean isLogValuesEnabled() {
      return log.isDebugEnabled();
    }

    public boolean isLogEntryExitEnabled() {
      return log.isDebugEnabled();
    }

    /**
     * Returns true whatever the configuration, since perf messages go to the separate PROFILE
     * logger.
     */
    public boolean isLogPerfEnabled() {
      return true;
    }
  }

  /**
   * Text is logged under "DebugWriter" at each line break. A \r\n pair yields one message because
   * the empty buffer at the second character is skipped. Text without a trailing break stays
   * buffered, since flush and close do nothing.
   */
  private class WriterToLogger extends Writer {
    StringBuffer sb = new StringBuffer();

    public void write(char[] buffer, int offset, int length) {
      for (int index = offset; index < (offset + length); index++) {
        if (buffer[index] == '\n' || buffer[index] == '\r') {
          if (sb.length() > 0) {
            log(level, "DebugWriter", sb.toString(), null);
            sb = new StringBuffer();
          }
        }
        else
          sb.append(buffer[index]);
      }
    }

    public void flush() {
    }

    public void close() {
    }
  }

  /**
   * Works like the writer, but byte by byte: each byte is cast to a char, so a character encoded
   * as several bytes becomes several chars.
   */
  private class StreamToLogger extends OutputStream {
    StringBuffer sb = new StringBuffer();

    public void write(int b) {
      if ((char) b == '\n' || (char) b == '\r') {
        if (sb.length() > 0) {
          log(level, "DebugStream", sb.toString(), null);
          sb = new StringBuffer();
        }
      }
      else
        sb.append((char) b);
    }
  }
}
