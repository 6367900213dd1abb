package uk.co.calvanex.system.base.server;

import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.engine.server.Server;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.event.UpdateEvent;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.server.IDatabaseConnection;
import uk.co.calvanex.system.iface.server.IPostListener;
import uk.co.calvanex.system.iface.server.IServerEx;
import uk.co.calvanex.system.iface.server.ITableServer;
import uk.co.calvanex.system.iface.server.ITableServerJoin;
import uk.co.calvanex.system.iface.server.IUpdateListener;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.query.QQuery;

/**
 * Base for table servers: keeps cache-update listeners, the post and audit listeners, and the
 * database and join connections, and registers itself in init.
 */
public abstract class BasicServer
extends BasicApplet implements ITableServer, ITableServerJoin {

    //Initialise vars
    protected Vector listeners = new Vector();
    protected IPostListener postListener;
    protected IPostListener auditListener;
    protected IDatabaseConnection server = null;
    protected IServerEx         joinServer = null;
    /**
     * Each log handler is keyed by the runtime class name, so each subclass logs under its own
     * name.
     */
    public ILogHandler         log = IDebug.debug.getLogHandler(getClass().getName());

    
    /**
     * Initialise server and register it.
     */
    public void init() {
        // Applet initialisation runs first, so the server is fully set up before other code can
        // find it through Server.
        super.init();
        Server.registerServer(this);
    }

    /**
     * Set the database server within the table server.
     * @param server
     */
    public void setDatabaseServer(IDatabaseConnection server) {
        this.server = server;
    }

    /**
     * Set the join server within the table server.
     * @param server
     */
    public void setJoinServer(IServerEx server) {
        this.joinServer = server;
    }

    /**
     * Get the join server within the table server.
     */
    public IServerEx getJoinServer() {
        return joinServer;
    }

    /**
     * Add listener.
     */
    public synchronized void addUpdateListener(IUpdateListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Remove listener.
     */
    public synchronized void removeUpdateListener(IUpdateListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Set the listener notified of posted records.
     * @param listener
     */
    public void setPostListener(IPostListener listener) {
        this.postListener = listener;
    }

    /**
     * Set the listener notified of posted records for auditing.
     * @param listener
     */
    public void setAuditListener(IPostListener listener) {
        this.auditListener = listener;
    }

    /**
     * Replace data on the server.
     */
    public void replace(Object record) throws VException {
        // A replace goes through the same path as a new post.
        post(record);
    }

    /**
     * Terminate.
     */
    public void terminate() {
        // Only the post listener is cleared. The audit listener and the update listeners stay
        // attached.
        postListener = null;
    }

    /**
     * Subclasses that support queries must override this; as written it always throws.
     */
    public Vector fetchQuery(String className, QQuery query) throws VException {
    	throw new VException("Unimplemented");
    }

    /**
     * Fire the cache update event.
     */
    protected synchronized void fireCacheUpdate(Vector keys) throws VException {
        // Holding the lock stops listeners being added or removed while this walks the list. Each
        // listener gets its own UpdateEvent. A VException from one listener stops the rest from
        // being notified.
        Enumeration iter = listeners.elements();
        while (iter.hasMoreElements()) {
            ((IUpdateListener)iter.nextElement()).updateAvailable(new UpdateEvent(this, keys));
        }
    }

    /**
     * Notify the listeners of a post operation.
     */
    protected void notifyListeners(Object record) {
        if (postListener != null) {
            // The record must implement IFlattened or this cast throws. The post listener is
            // always told before the audit listener.
            postListener.changeNotification((IFlattened)record,
                                            getName(),
                                            getJoinServer());
        }
        if (auditListener != null) {
            auditListener.changeNotification((IFlattened)record,
                                             getName(),
                                             getJoinServer());
        }
    }
}
