package uk.co.calvanex.system.factory2;

import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IPrintingManager;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.iface2.ITransactionManager;
import uk.co.calvanex.util.DebugThread;

/**
 * The InstanceThread is a subclass of DebugThread that is also linked to an instance component
 */
public class InstanceThread extends DebugThread {

	/**
	 * Maps each thread to its instance component. Entries for threads that are not InstanceThreads
	 * stay until unregisterInstance is called on that thread.
	 */
	private static Hashtable hash = new Hashtable();

	/**
	 * Register an instance against a thread
	 * 
	 * @param comp the instance component
	 */
	public static void registerInstance (IInstanceComponent comp) {
		hash.put(currentThread(), comp);
	}

	/**
	 * Unregister an instance
	 */
	public static void unregisterInstance () {
		hash.remove(currentThread());
	}

	/**
	 * Get the current instance
	 * 
	 * @return the current instance
	 */
	public static IInstanceComponent currentInstance () {
		// Null when the current thread has no registration.
		return (IInstanceComponent)hash.get(currentThread());
	}

	/**
	 * Convenience method to return the current data manager
	 * 
	 * @return the current data manager
	 */
	public static IDataManager currentDataManager () {
		// Data, printing, service and transaction managers are per instance, so the current thread
		// must be registered. The shared debug manager does not need this.
		return DataManagerFactory.findDataManager(currentInstance());
	}

	/**
	 * Convenience method to return the current debug manager
	 * 
	 * @return the current debug manager
	 */
	public static IDebugManager currentDebugManager () {
		return DebugManagerFactory.findDebugManager(currentInstance());
	}

	/**
	 * Convenience method to return the current printing manager
	 * 
	 * @return the current printing manager
	 */
	public static IPrintingManager currentPrintingManager () {
		return PrintingManagerFactory.findPrintingManager(currentInstance());
	}

	/**
	 * Convenience method to return the current service manager
	 * 
	 * @return the current service manager
	 */
	public static IServiceManager currentServiceManager () {
		return ServiceManagerFactory.findServiceManager(currentInstance());
	}

	/**
	 * Convenience method to return the current transaction manager
	 * 
	 * @return the current transaction manager
	 */
	public static ITransactionManager currentTransactionManager () {
		return TransactionManagerFactory.findTransactionManager(currentInstance());
	}

	/**
	 * Constructs an InstanceThread against a specific instance component that runs the given Runnable on the specified daemon status
	 *
	 * @param comp the instance component
	 * @param target the Runnable
	 * @param daemon true if the thread is to set on daemon mode, false otherwise
	 */
	public InstanceThread (IInstanceComponent comp, Runnable target, boolean daemon) {
		super(new Wrapper(target), makeName(target));
		setDaemon(daemon);
		// Registered before the thread starts, so the target already sees its instance. A null
		// component leaves the thread unregistered.
		if (comp != null)
			hash.put(this, comp);
	}

	/**
	 * Constructs an InstanceThread against the current instance component that runs the given Runnable on the specified daemon status
	 *
	 * @param target the Runnable
	 * @param daemon true if the thread is to set on daemon mode, false otherwise
	 */
	public InstanceThread (Runnable target, boolean daemon) {
		// The new thread takes the instance of the thread that constructs it.
		this(currentInstance(), target, daemon);
	}

	/**
	 * The thread name is the simple class name, so a.b.Poller gives Poller.
	 */
	private static String makeName (Runnable target) {
		String s = target.getClass().getName();
		return s.substring(s.lastIndexOf('.')+1);
	}

	/**
	 * Returns an enumeration over the instances registered to threads 
	 *
	 * @return the enumeration of instances
	 */
	public static Enumeration elements () {
		return hash.elements();
	}

	/**
	 * The Class Wrapper wraps a Runnable and when it finishes removes the thread's instance registration
	 */
	public static class Wrapper implements Runnable {

		private Runnable target;

		/**
		 * Instantiates a new wrapper to manage a Runnable
		 *
		 * @param target the Runnable to manage
		 */
		public Wrapper (Runnable target) {
			this.target = target;
		}

		@Override
		public void run () {
			try {
				target.run();
			} finally {
				// Removed even when the target throws, so finished threads do not stay in the
				// table.
				hash.remove(Thread.currentThread());
			}
		}

	}

}
