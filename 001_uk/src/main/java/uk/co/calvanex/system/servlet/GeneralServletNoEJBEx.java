/*
 * Runs requests the same way as GeneralServletNoEJB, but through its own InstanceCacheEx object
 * rather than the static InstanceCache. That object is configured from the same init parameters
 * after the parent has set up the static cache. Its process does not touch the parent's call
 * buckets, and the inherited status page keeps reading the static cache's counters.
 */
package uk.co.calvanex.system.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;

import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralResponse;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IServiceSkel;
import uk.co.calvanex.system.util.InstanceCacheEx;

public class GeneralServletNoEJBEx
	extends GeneralServletNoEJB
{
	/**
	 * Created with each servlet object and held only by it.
	 */
	InstanceCacheEx instanceCache = new InstanceCacheEx();

	public void init(ServletConfig config)
		throws ServletException
	{
		super.init(config);
		instanceCache.setFilenames(
			config.getInitParameter("filename"),
			config.getInitParameter("filename2"));
		String s = config.getInitParameter("instances");
		if (s != null) {
			instanceCache.setInstanceLimit(Integer.parseInt(s));
		}
	}

	protected GeneralResponse process(GeneralRequest genRequest)
		throws Throwable
	{
		IInstanceComponent instance = instanceCache.getInstance();
		try {
			IServiceSkel service = (IServiceSkel)
				ServiceManagerFactory.findServiceManager(instance).getServiceObject(genRequest.service+"Skel");
			return service.process(genRequest);
		}
		finally {
			// Released in finally, so a failing service still returns the instance to this cache.
			instanceCache.releaseInstance(instance);
		}
	}
}
