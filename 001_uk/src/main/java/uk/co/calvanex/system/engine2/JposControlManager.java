/*
 * Opens JavaPOS controls through ServiceFactory, optionally against a named remote server. With no
 * remote server set, FORCE_NON_MODAL true and FORCE_MODAL not true, the first open starts a
 * separate JVM running RemoteDeviceServer. It then closes the control it opened locally and
 * reopens the device through "localhost", falling back to a local open if that fails. After every
 * open, a root log4j file appender whose path contains ".ibmjpos" causes log4j to be reconfigured
 * from log4j.properties. DummyDebugManager is the debug manager handed to the spawned JVM.
 */
package uk.co.calvanex.system.engine2;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Collection;
import java.util.Enumeration;

import jpos.BaseControl;
import jpos.JposException;

import org.apache.log4j.Appender;
import org.apache.log4j.FileAppender;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

import uk.co.calvanex.system.device.ServiceFactory;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IJposControlManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.logging.VLoggerFactory;
import uk.co.calvanex.util.SpawnProcess;

public class JposControlManager extends BasicManager implements IJposControlManager {

    private String remoteServerName = null;
    /**
     * Once spawning or connecting to the local server has failed, this stays true and blocks
     * further attempts for the life of this manager.
     */
    private boolean forceRemoteFailed = false;

    private static final String FORCE_NON_MODAL =
        "uk.co.calvanex.system.MessageBoxDialog.forceNonModal";
    private static final String FORCE_MODAL =
        "uk.co.calvanex.system.engine2.JposControlManager.forceModal";

    public String getRemoteServerName() { return remoteServerName; }
    public void setRemoteServerName(String value) { remoteServerName = value; }

    public BaseControl openControl(String logicalName, String deviceType)
        throws JposException {
        BaseControl c =
            ServiceFactory.openControl(logicalName,deviceType,remoteServerName);
        // Boolean.getBoolean reads system properties. Because FORCE_NON_MODAL is removed after a
        // successful spawn and remoteServerName is set, the spawn happens at most once.
        if (remoteServerName == null && !forceRemoteFailed &&
            Boolean.getBoolean(FORCE_NON_MODAL) &&
            !Boolean.getBoolean(FORCE_MODAL)) {
            try {
                // The child JVM gets a system property selecting DummyDebugManager and runs
                // RemoteDeviceServer as its main class.
                String command = "-DDebugManager.implementation="
                    + DummyDebugManager.class.getName()
                    + " uk.co.calvanex.system.device.rmi.RemoteDeviceServer";
                String classPath = System.getProperty("java.class.path");
                // Passing the current class path lets the child load the same classes as this JVM.
                if (classPath != null)
                    command = "-classpath "+classPath+" "+command;
                final Process proc = SpawnProcess.exec("java "+command);
                // The shutdown hook kills the child process when this JVM exits.
                Runtime.getRuntime().addShutdownHook(new Thread(new Runnable() {
                    public void run() { proc.destroy(); }
                }));
            }
            catch (IOException e) {
                forceRemoteFailed = true;
                // If the process cannot be started, the control already opened locally is returned
                // unchanged.
                return c;
            }
            System.getProperties().remove(FORCE_NON_MODAL);
            // The local control is closed before the same logical device is opened through the
            // server.
            c.close();
            remoteServerName = "localhost";
            try {
                c = ServiceFactory.openControl(
                    logicalName, deviceType, remoteServerName);
            } catch (JposException e) {
                // The fallback clears the remote name and opens locally again. A JposException
                // from that second local open propagates to the caller.
                forceRemoteFailed = true;
                remoteServerName = null;
                c = ServiceFactory.openControl(
                    logicalName, deviceType, null);
            }
        }
        boolean ibm = false;
        Enumeration appenders = LogManager.getRootLogger().getAllAppenders();
        // The scan stops at the first file appender whose path contains ".ibmjpos".
        while (!ibm && appenders.hasMoreElements()) {
            Appender appender = (Appender)appenders.nextElement();
            if (appender instanceof FileAppender) {
                if (((FileAppender)appender).getFile()
                    .indexOf(".ibmjpos") >= 0) {
                    ibm = true;
                }
            }
        }
        if (ibm) {
            PrintStream save = System.out;
            // Standard output is pointed at standard error while log4j is reset and reconfigured,
            // so anything printed during that step goes to stderr, and it is restored afterwards.
            System.setOut(System.err);
            LogManager.resetConfiguration();
            PropertyConfigurator.configure("log4j.properties");
            System.setOut(save);
        }
        return c;
    }

    public static class DummyDebugManager extends BasicManager implements IDebugManager {

        /**
         * The level is stored and returned but never consulted: debug prints every message's text
         * to System.out and drops its name.
         */
        private int level = DEBUG_ALWAYS;
        private PrintWriter writer;

        /**
         * Every class that logs asks for a handler when it loads, so the log4j one is handed out,
         * as DebugManager does.
         */
        public ILogHandler getLogHandler(String className) {
            return (ILogHandler) VLoggerFactory.getLogger(className);
        }

        public void debug(int level, String name, String text)
            { System.out.println(text); }

        public int getDebugLevel() { return level; }
        public void setDebugLevel(int level) { this.level = level; }

        public PrintStream getDebugStream() { return System.out; }

        public PrintWriter getDebugWriter() {
            // Created on first use and then reused. It wraps System.out without autoflush, so
            // callers must flush it.
            if (writer == null) writer = new PrintWriter(System.out);
            return writer;
        }

        public void resetConfig() {
                /* do nothing */
        }

        /**
         * Returns null rather than an empty collection.
         */
        public Collection<Logger> getExistingLoggers() {
                /* do nothing */
                return null;
        }
    }

}
