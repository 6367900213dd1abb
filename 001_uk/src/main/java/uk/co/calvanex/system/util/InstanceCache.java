/*
 * Hands out a bounded set of shared component instances, reusing released ones before building new
 * ones. getInstance pops an idle instance from a shared stack or, while fewer than instanceLimit
 * exist, reserves a slot and builds one outside the lock; otherwise it waits for releaseInstance
 * to push one back and notify.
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

/**
 * Provides a pool of reusable instances on a single server/host.
 * Limit the number of concurrent instances to a reasonable number.
 * 
 */
public class InstanceCache
{

	private static String filename = "server.phtm";
	private static String filename2 = "server2.phtm";
  /**
   * Idle instances; its monitor also guards the counters changed in getInstance and is what
   * waiters block on.
   */
  private static Stack pool = new Stack();
  private static int instanceCount = 0;

  private static int instanceLimit = 3; 
  private static int totalCalls = 0;
  private static int waitedCalls = 0;

static
{
	setEjbEnvironment();
}

/**
 * Sets EJB environment for single or multiple instances per JVM.
 */
protected static void setEjbEnvironment()
{
	EJBEnvironment.setEJBEnvironment(false);
}

public static IInstanceComponent getInstance() throws Exception
{
  IInstanceComponent instance = null;
  boolean instanceCreated = false;
  boolean instanceOk = false;
  // A call that waits several times still adds only one to waitedCalls.
  boolean waitCounted = false;
  int slot = 0;
  synchronized (pool) { totalCalls++; }
  
  try
  {  
	  synchronized (pool)
	  {
	  	for (;;)
	  	{
		  	try { instance = (IInstanceComponent)pool.pop(); break; }
		  	catch (EmptyStackException e)
		  	{
		  		if (instanceCount >= instanceLimit)
		  		{
		  			if ( ! waitCounted)
				  	{
				  		waitedCalls++;
				  		waitCounted = true;
				  	}
		  			// The lock is released while waiting; the loop retries the pop after a notify
		  			// or after 50 seconds.
		  			pool.wait(50000);
		  			continue;
		  		}
		  		instanceCreated = true;
		  		// The slot is reserved under the lock so concurrent callers cannot exceed the
		  		// limit; with limit 3, slot 1 loads filename and slots 2 and 3 load filename2.
		  		slot = ++instanceCount;
		  		break;
		  	}
	  	}
	  }
	  if (instance != null) instanceOk = true;
	  else
	  {
	  	instance = Instance.createNewInstance();
	    InstanceThread.registerInstance(instance);
	    Loader loader = new Loader(slot > 1 ? filename2 : filename);
	    loader.start();

	    ServiceManagerFactory.findServiceManager(instance).initializeServices(loader);
	    instanceOk = true;
	  }
	  InstanceThread.registerInstance(instance);
  }
  catch (Exception e)
  {
  	// Returns the reserved slot when building failed, so the failure does not count against the
  	// limit.
  	if (instanceCreated && ! instanceOk) synchronized (pool) { instanceCount--; }
  	throw e;
  }
  
  return instance;
}

public static void releaseInstance(IInstanceComponent instance)
{
  InstanceThread.unregisterInstance();
  // Waiters that wake to an empty stack again go back to waiting.
  synchronized (pool) { pool.push(instance); pool.notifyAll();}
}

public static void setFilenames(String one, String two)
{
	if (one != null) filename = one;
	if (two != null) filename2 = two;
}

public static void setInstanceLimit(int limit)
{
	instanceLimit = limit;
}

public static int getInstanceLimit()
{
	return instanceLimit;
}

public static int getInstanceCount()
{
	return instanceCount;
}

public static int getInstancesUsed()
{
	return instanceCount - pool.size();
}

public static int getTotalCalls()
{
	return totalCalls;
}

public static int getWaitedCalls()
{
	return waitedCalls;
}

}
