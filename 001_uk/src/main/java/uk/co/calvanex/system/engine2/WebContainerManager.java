/*
 * Bridges the servlet container to the rest of the program. initialize captures the servlet
 * context and a log handler and registers this object for container shutdown. shutdown then
 * forwards the event to every listener added through addShutdownListener, in the order they were
 * added. The three getters read the context and return null while it is absent.
 */
package uk.co.calvanex.system.engine2;

import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.ServletContext;

import uk.co.calvanex.system.iface.IContainerShutdownListener;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IWebContainerManager;

public class WebContainerManager extends BasicManager implements IWebContainerManager, IContainerShutdownListener {
    private ILogHandler log = null;
    private ServletContext context = null;
    private Vector    listeners = new Vector();
    
    public void initialize() {
        log = IDebug.debug.getLogHandler(getClass().getName());
        context = ContextListener.getServletContext();
        ContextListener.addShutdownListener(this);
    }
    
    public void addShutdownListener(IContainerShutdownListener listener) {
        listeners.add(listener);
    }
    public String getWebAppName() {
        return context == null ? null : context.getServletContextName();
    }
    public String getInitParameter(String param) {
        return context == null ? null : context.getInitParameter(param);
    }
    public Enumeration getInitParameterNames() {
        return context == null ? null : context.getInitParameterNames();
    }
    
    /**
     * Each listener receives the context's name rather than the name passed in, and a listener
     * added twice is called twice. log is set only by initialize, so initialize must run first.
     */
    public void shutdown(String name) {
        log.logInfo("Container "+name+" shutting down");
        Enumeration elements = listeners.elements();
        while (elements.hasMoreElements()) {
            IContainerShutdownListener listener = (IContainerShutdownListener) elements.nextElement();
            log.logInfo("Calling shutdown on "+listener.getClass().getName());
            listener.shutdown(context == null ? null : context.getServletContextName());
        }
    }
}
