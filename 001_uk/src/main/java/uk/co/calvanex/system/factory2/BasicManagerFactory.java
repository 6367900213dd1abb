package uk.co.calvanex.system.factory2;

import java.util.Vector;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.iface2.IInstance;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the basic factory, used to implement the factories for real engines.
 */
public abstract class BasicManagerFactory {

	/**
	 * Holds the managers of every factory whose shared() returns true. It is created once, when
	 * this class is loaded.
	 */
	private static IInstance sharedInstance;
	/**
	 * One lock is used by all factories, so managers are created one at a time across the system.
	 */
	private static Object lock;
	/**
	 * The managers whose initialize() is running. They are in their instance already, so that the
	 * managers they look up while they initialize can look them up in turn; any other thread waits
	 * for the lock.
	 */
	private static Vector initializing = new Vector();
	
	static {
		sharedInstance = Instance.createNewInstance().getInstance();
		lock = new Object();
	}

	/** 
	 * Finds the engine: load it if necessary
	 * 
	 * @param comp the engine component making the request
	 * @return the loaded instance of the engine
	 */
	protected IInstanceComponent findManager (IInstanceComponent comp) {
		// get the engine type
		String name = identifier();
		// get the instance
		IInstance i;
		if (shared())
			i = sharedInstance;
		else {
			i = comp.getInstance();
			// A non-shared manager cannot live in the shared instance, so the request gets null.
			if (i == sharedInstance) {
				System.out.println("ERROR: shared component "+comp.getDebugName()+" is trying to create an instance of a non-shared component "+name);
				return null;
			}
		}
		// see if engine present
		IInstanceComponent m = i.getComponent(name);
		if (m != null && !initializing.contains(m))
			return m;
		// get the lock - one thread will synchronize any others until the first completes
		synchronized(lock) {
			// see if engine present
			m = i.getComponent(name);
			if (m == null) {
				// try to load specified implementation
				String classname = System.getProperty(name+".implementation");
				if (classname != null) {
					try {
						System.out.println("Configured implementation of "+name+" is "+classname);
						m = (IInstanceComponent)Class.forName(classname).newInstance();
					} catch (Exception e) {
						System.out.println("Unable to load "+classname+": reverting to default implementation");
						e.printStackTrace(System.out);
					}
				}
				if (m == null)
					m = createManager();
				// add engine to instance
				m.setInstance(i);
				initializing.addElement(m);
				i.addComponent(name, m);
				// initialize and return engine
				m.initialize();
				initializing.removeElement(m);
			}
		}
		return m;
	}

	// get the name of the component
	protected String identifier () {
		String s = getClass().getName();
		s = s.substring(s.lastIndexOf('.')+1);
		if (s.endsWith("Factory"))
			s = s.substring(0, s.length()-7);
		return s;
	}
	
	protected boolean shared () {
		return false;
	}
	
	protected abstract IInstanceComponent createManager();
	
	/**
	 * Terminate the shared instance, and any engines still running in it
	 */
	public static void terminateSharedInstance () {
		sharedInstance.terminate();
	}

}
