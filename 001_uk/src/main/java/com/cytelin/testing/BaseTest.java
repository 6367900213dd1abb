/*
 * Base class for scripted tests: subclasses implement runTest and may override the empty setup and
 * tearDown hooks, while the protected helpers forward assertions, SQL, printer access and
 * summaries to an injected ITestInputManager. setTestInputManager must be called before any helper
 * is used, since each helper dereferences that field. The service manager and the application data
 * are found through factories from the same manager on first use and then cached. The store and
 * alcohol-time helpers issue paired SQL updates in which only the second one commits.
 */
package com.cytelin.testing;

import uk.co.calvanex.system.engine.PosEngineFactory;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IAppData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IPOSPrinter;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.IServiceManager;
import uk.co.calvanex.system.iface2.ITestInputManager;

public abstract class BaseTest
{
	private ITestInputManager testInputManager = null;
	private IServiceManager serviceManager = null;
	private IAppData appData = null;
	
	
	private String name = null;

	public ILogHandler log;
	
	/**
	 * The logger is named after the concrete subclass, because getClass runs on the actual
	 * instance.
	 */
	public BaseTest()
	{
		name = getClass().getName();
		log = IDebug.debug.getLogHandler(name);
	}

	public void setup(){}
	
	public abstract void runTest();
	
	public void tearDown(){}

	/**
	 * Both updates set start and stop to the same midnight value, once in an eight-character time
	 * format and once in a timestamp format. Only the second call commits, so the pair is
	 * committed together.
	 */
	protected void alcoholOff()
	{
		processSql("update TIME_RSTRCT_DAYS set TRDY_START_TIME='00000000',TRDY_STOP_TIME='00000000'", false);
		processSql("update TIME_RSTRCT_DAYS set TRDY_START_TIME='1900-01-01-00.00.00.000000',TRDY_STOP_TIME='1900-01-01-00.00.00.000000'", true);
	}

	/**
	 * Same pair of updates as alcoholOff, but the stop time moves to 23:59:59, so start and stop
	 * span the day instead of being equal.
	 */
	protected void alcoholOn()
	{
		processSql("update TIME_RSTRCT_DAYS set TRDY_START_TIME='00000000',TRDY_STOP_TIME='23595999'", false);
		processSql("update TIME_RSTRCT_DAYS set TRDY_START_TIME='1900-01-01-00.00.00.000000',TRDY_STOP_TIME='1900-01-01-23.59.59.000000'", true);
	}

	/**
	 * Sets the outlet open flag and the store status and commits them together on the second call,
	 * using the same descriptor for both.
	 */
	protected void openStore()
	{
		processSql("update OUTLET set OUTL_IS_OPEN=1", false, "none");
		processSql("update STORE set STORESTATUS=2", true, "none");
	}

	protected void closeStore()
	{
		processSql("update OUTLET set OUTL_IS_OPEN=0", false, "none");
		processSql("update STORE set STORESTATUS=1", true, "none");
	}


	protected void assertTrue(boolean eval, String message)
	{
		assertTrue(eval, message, null);
	}
	
	protected void assertTrue(boolean eval, String message, Throwable exception)
	{
		// The cause is wrapped in a new Exception before it is forwarded, including when it is
		// null.
		testInputManager.assertTrue(eval, message, new Exception(exception));
	}
	
	protected void assertTrueWarning(boolean eval, String message)
	{
		testInputManager.assertTrueWarning(eval, message, null);
	}

	public void setTestInputManager(ITestInputManager aValue)
	{
		testInputManager = aValue;
	}
	
	/**
	 * Returns the test input manager itself, which the factories use to locate engine and service
	 * objects.
	 */
	protected IInstanceComponent getInstanceComponent()
	{
		return testInputManager;
	}
	
	/**
	 * Looked up through the test input manager on the first call and cached in the field for later
	 * calls.
	 */
	protected IServiceManager getServiceManager()
	{
		if (serviceManager == null)
		{
			serviceManager = ServiceManagerFactory.findServiceManager(testInputManager);
		}
		return serviceManager;
	}	
	
	/**
	 * Finds the POS engine for the test input manager on the first call and caches its application
	 * data.
	 */
	protected IAppData getAppData()
	{
		if (appData == null)
		{
			IPosEngine posEngine = PosEngineFactory.findPosEngine(testInputManager);
			appData = posEngine.getAppData();
		}
		return appData;
	}

	
	protected String substituteAttribute(String key)
	{
		return testInputManager.substituteAttribute(key);
	}
	
	protected void processSql(String sql, boolean commit)
	{
		testInputManager.processSql(sql, commit);
	}

	protected void processSql(String sql, boolean commit, String descriptor)
	{
		testInputManager.processSql(sql, commit, descriptor);
	}

	protected void processClear(String descriptor)
	{
		testInputManager.processClear(descriptor);
	}

	protected IPOSPrinter getPrinter()
	{
		return testInputManager.getPrinter(); 
	}

	protected void setAssertStillRunning(boolean aFlag)
	{
		testInputManager.setAssertStillRunning(aFlag);
	}

	protected void summary(String aText)
	{
		testInputManager.summary(aText);
	}
}
