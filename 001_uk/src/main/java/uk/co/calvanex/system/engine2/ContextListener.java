package uk.co.calvanex.system.engine2;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletContext;
import javax.servlet.ServletContextEvent;
import javax.servlet.ServletContextListener;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.factory2.BasicManagerFactory;
import uk.co.calvanex.system.iface.IContainerShutdownListener;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

/**
 * Keeps the servlet context in a static field so beans can reach it without being handed it.
 * getServletContext() returns null before contextInitialized() and once contextDestroyed() has
 * started.
 */
public class ContextListener implements ServletContextListener {
    /**
     * Save off the servletContext for use by other beans to access resources.
     */
    private static ServletContext context = null;

    /**
     * Vector of listeners to be informed when this container is shutting
     * down, and given the chance to clean up.
     */
    private static Vector listeners = new Vector();

    /**
     * The logger object created by this class.
     */
    private static ILogHandler log = IDebug.debug.getLogHandler(ContextListener.class.getName());

    /**
     * Called by any bean that wants to be notified if this app container is
     * shutting down.  When we are notified of a shutdown by a call to
     * contextDestroyed(), each of these callback interfaces will have their
     * shutdown() method called.
     */
    public static void addShutdownListener(IContainerShutdownListener listener) {
        // A null listener fails here with NullPointerException before it is stored. Listeners are
        // never removed, so one registered twice is shut down twice.
        log.logInfo("Shutdown Listener added for " + listener.getClass().getName());
        listeners.add(listener);
    }

    /**
     * Static accessor for the saved servlet context, for beans that are not
     * given it directly.
     */
    public static ServletContext getServletContext() {
        return context;
    }

    /**
     * Called by the container.  Simply save off the context.
     */
    public void contextInitialized(ServletContextEvent sce) {
        context = sce.getServletContext();
    }

    /**
     * Called by the container when it is going down: notifies every registered
     * shutdown listener, then terminates the shared instances.
     */
    public void contextDestroyed(ServletContextEvent sce) {
        log.logInfo("Start of contextDestroyed");
        // Cleared before the listeners run, so they get null from getServletContext() and must use
        // the event instead, as the shutdown call below does.
        context = null;

        // Tell everyone in our Vector that this container is shutting down.
        Enumeration elements = listeners.elements();
        // Listeners are called in registration order. An exception from one stops the rest and
        // skips the termination steps below.
        while (elements.hasMoreElements()) {
            IContainerShutdownListener listener = (IContainerShutdownListener)elements.nextElement();
            log.logInfo("Calling shutdown on " + listener.getClass().getName());
            listener.shutdown(sce.getServletContext().getServletContextName());
            log.logInfo("Called shutdown on " + listener.getClass().getName());
        }

        // Terminate the shared instance
        SharedInstance.sharedInstance.getInstance().terminate();

        // Terminate the BasicManager shared instance
        BasicManagerFactory.terminateSharedInstance();

        log.logInfo("End of contextDestroyed");
    }
}
