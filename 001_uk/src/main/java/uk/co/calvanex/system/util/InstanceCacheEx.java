/*
 * Lends out a bounded set of instance components, creating them lazily up to a limit and reusing
 * released ones. A caller takes one with getInstance and hands it back with releaseInstance. When
 * none is free and the limit is reached, getInstance blocks on the pool's monitor until a release
 * wakes it. The pool stack, the created count and the waited counter change only under the pool
 * lock.
 */
package uk.co.calvanex.system.util;

import java.util.EmptyStackException;
import java.util.Stack;

import uk.co.calvanex.system.engine2.EJBEnvironment;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.viewer.browser.Loader;

public class InstanceCacheEx {
    private String filename = "server.phtm";
    private String filename2 = "server2.phtm";
    private Stack pool;
    private int instanceCount;
    private int instanceLimit;
    private int totalCalls;
    private int waitedCalls;

    static {
        // Runs once when the class loads, before any instance is built.
        setEjbEnvironment();
    }

    protected static void setEjbEnvironment() {
        EJBEnvironment.setEJBEnvironment(false);
    }

    public InstanceCacheEx() {
        pool = new Stack();
        instanceCount = 0;
        instanceLimit = 3;
    }

    public IInstanceComponent getInstance() throws Exception {
        IInstanceComponent component = null;
        boolean createdNew = false;
        boolean success = false;
        boolean countedAsWaited = false;
        // One-based number of the slot reserved for a new instance; it picks which file the loader
        // reads.
        int slotNumber = 0;

        synchronized (pool) {
            totalCalls++;
        }
        try {
            synchronized (pool) {
                while (true) {
                    try {
                        component = (IInstanceComponent) pool.pop();
                        break;
                    } catch (EmptyStackException ex) {
                        // Pool empty: create a new instance or wait
                    }
                    if (instanceCount < instanceLimit) {
                        createdNew = true;
                        // The count is raised inside the lock, before the slow creation below, so
                        // concurrent callers can't reserve more than instanceLimit slots.
                        ++instanceCount;
                        slotNumber = instanceCount;
                        break;
                    }
                    // A call that waits through several rounds is counted in waitedCalls only
                    // once.
                    if (!countedAsWaited) {
                        ++waitedCalls;
                        countedAsWaited = true;
                    }
                    // Waits at most 50 seconds per round, then loops to retry the pop; the
                    // notifyAll in releaseInstance ends the wait early.
                    pool.wait(50000);
                }
            }
            if (component != null) {
                success = true;
            } else {
                component = Instance.createNewInstance();
                InstanceThread.registerInstance(component);
                // Initialize services
                Loader loader = new Loader(slotNumber > 1 ? filename2 : filename);
                loader.start();
                ServiceManagerFactory.findServiceManager(component).initializeServices(loader);
                success = true;
            }
            InstanceThread.registerInstance(component);
            return component;
        } catch (Exception e) {
            // Gives back the slot reserved for a creation that failed, so the count matches the
            // instances that exist.
            if (createdNew && !success) {
                synchronized (pool) {
                    --instanceCount;
                }
            }
            throw e;
        }
    }

    public void releaseInstance(IInstanceComponent instance) {
        InstanceThread.unregisterInstance();
        synchronized (pool) {
            pool.push(instance);
            pool.notifyAll();
        }
    }

    public void setFilenames(String filename, String filename2) {
        if (filename != null) {
            this.filename = filename;
        }
        if (filename2 != null) {
            this.filename2 = filename2;
        }
    }

    public void setInstanceLimit(int limit) {
        instanceLimit = limit;
    }

    public int getInstanceLimit() {
        return instanceLimit;
    }

    public int getInstanceCount() {
        return instanceCount;
    }

    /**
     * Example: 3 created with 1 back in the pool gives 2 in use.
     */
    public int getInstancesUsed() {
        return instanceCount - pool.size();
    }

    public int getTotalCalls() {
        return totalCalls;
    }

    public int getWaitedCalls() {
        return waitedCalls;
    }
}
