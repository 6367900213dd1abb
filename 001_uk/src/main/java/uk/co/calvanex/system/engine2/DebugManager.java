/*
 * Routes diagnostic output into per-name log handlers from VLoggerFactory. debug picks one handler
 * method from the level bits, while StreamToLogger and WriterToLogger split written characters
 * into lines and log each line as an error. Both paths prefix text with the current instance's
 * call and caller ids when these exist. Construction replaces the shared static stream and points
 * System.out at it, so later console output lands in the log.
 */
package uk.co.calvanex.system.engine2;

import java.io.OutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Enumeration;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.VersionManagerFactory;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.logging.VLoggerFactory;

public class DebugManager extends BasicManager
implements IDebugManager
{
    protected int debugLevel = DEBUG_EXCEPTION;
    /**
     * Resolving the name through Class.forName turns a missing class into a NoClassDefFoundError
     * during construction instead of a checked exception.
     */
    private ILogHandler log = getLogHandler(classForName("uk.co.calvanex.system.engine2.DebugManager").getName());
    private PrintWriter writer = new PrintWriter(new WriterToLogger());
    private static PrintStream stream;
    /**
     * Captured once at class load, before any constructor redirects System.out, so it keeps the
     * original console stream.
     */
    private static PrintStream oldSystemOut = System.out;

    public DebugManager()
    {
        // The stream is static, so each new DebugManager replaces what getDebugStream returns for
        // every instance.
        stream = new PrintStream(new StreamToLogger());
        setSystemOut();
        log.logInfo("Log Manager Loaded", null);
    }

    public void initialize()
    {
        VersionManagerFactory.findVersionManager(this);
    }

    public ILogHandler getLogHandler(String fqcn)
    {
        return (ILogHandler) VLoggerFactory.getLogger(fqcn);
    }
    
    public void debug(int level, String name, String str)
    {
        ILogHandler handler = getLogHandler(name);
        str = "(" + name + "):" + prefixMessage(str);
        // trace messages are raised to warnings while trace debugging is on
        if ((debugLevel & DEBUG_VERBOSE) != 0)
            if ((level & DEBUG_VERBOSE) != 0)
                level |= DEBUG_ALWAYS;
        // Checks run in fixed priority, so a level with several bits takes the first match:
        // EXCEPTION, then ALWAYS, VERBOSE, PERFORMANCE, AUDIT, and info when none is set. For
        // example, VERBOSE|PERFORMANCE with verbose debugging on gains ALWAYS and is logged as a
        // warning.
        if ((level & DEBUG_EXCEPTION) != 0)
            handler.logError(str, null);
        else if ((level & DEBUG_ALWAYS) != 0)
            handler.logWarn(str, null);
        else if ((level & DEBUG_VERBOSE) != 0)
            handler.logTrace(str, null);        
        else if ((level & DEBUG_PERFORMANCE) != 0)
            handler.logPerf(str, null);
        else if ((level & DEBUG_AUDIT) != 0)
            handler.logAudit(str, null);
        else
            handler.logInfo(str, null);
    }
    
    public PrintStream getDebugStream()
    {
        return stream;
    }
    
    public PrintWriter getDebugWriter()
    {
        return writer;
    }
    
    public void resetConfig()
    {
        LogManager.resetConfiguration();
    }
    
    public Collection<Logger> getExistingLoggers()
    {
        Collection<Logger> loggers = new ArrayList<Logger>();
        // Copies log4j's enumeration into a new list, so the returned collection is a snapshot.
        Enumeration e = LogManager.getCurrentLoggers();
        while (e.hasMoreElements())
            loggers.add((Logger) e.nextElement());
        return loggers;
    }
    
    public static void setSystemOut()
    {
        try {
            // Standard error is pointed at the original standard output; a SecurityException
            // leaves both streams as they were.
            System.setOut(stream);
            System.setErr(oldSystemOut);
        }
        catch (SecurityException ignore) {
        }
    }
    
    public int getDebugLevel()
    {
        return debugLevel;
    }
    
    public void setDebugLevel(int level)
    {
        debugLevel = level;
    }
    
    public String prefixMessage(String str)
    {
        // Without a current instance, root data or caller id the text is returned unchanged;
        // otherwise callId 7 and caller "abc" turn "hello" into "#7{abc} hello".
        IInstanceComponent instance = InstanceThread.currentInstance();
        if (instance != null) {
            IRootData root = 
                DataManagerFactory.findDataManager(instance).getRootData();
            if (root != null) {
                int callId = root.getCallId();
                String callerId = root.getCallerId();
                if (callerId != null)
                    str = "#" + callId + 
                        "{" + callerId + "} " + 
                        str;
            }
        }
        return str;
    }
    
    private static Class classForName(String name)
    {
        try {
            return Class.forName(name);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
    
    private class StreamToLogger extends OutputStream {
        StringBuffer sb = new StringBuffer();
        
        @Override
        public void write(int i) 
        {
            // Each byte is taken as one char and either terminator ends a line; an empty buffer is
            // skipped, so "\r\n" gives one entry and blank lines none, while text without a
            // terminator stays buffered.
            if (((char)i != '\n') &&
                ((char)i != '\r'))
                sb.append((char)i);
            else if (sb.length() > 0) {
                log.logError(prefixMessage(sb.toString()), null);
                sb = new StringBuffer();
            }
        }
    }
    
    private class WriterToLogger extends Writer {
        StringBuffer sb = new StringBuffer();
        
        public WriterToLogger() {
            super();
        }
        
        /**
         * Close and flush do nothing, so a trailing partial line is not logged until a terminator
         * arrives.
         */
        @Override
        public void close() {
        }
        
        @Override
        public void flush() {
        }
        
        @Override
        public void write(char[] buffer, int offset, int count) {
            for (int i = offset; i < offset + count; i++)
                if ((buffer[i] != '\n') &&
                    (buffer[i] != '\r'))
                    sb.append(buffer[i]);
                else if (sb.length() > 0) {
                    log.logError(prefixMessage(sb.toString()), null);
                    sb = new StringBuffer();
                }
        }
    }
}
