/*
 * Links one logical device name to a service instance built from its registry entry. connect looks
 * up a factory for the name, creating and caching it on first use, and asks it for an instance;
 * disconnect deletes that instance and clears the reference.
 */
package uk.co.calvanex.system.jpos.loader;

import java.util.Hashtable;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;

public class ServiceConnectionImpl implements JposServiceConnection
{
	private String logicalName;
	private JposEntry entry;
	private JposServiceInstance service;

	/**
	 * Factories cached by logical name and shared by all connections, so later connections for the
	 * same name reuse the first factory created.
	 */
	private static Hashtable hash = new Hashtable();

	public ServiceConnectionImpl(
		String logicalName,
		JposEntry entry)
	{
		this.logicalName = logicalName;
		this.entry = entry;
	}

	public JposServiceInstance getService()
	{
		return service;
	}

	public String getLogicalName()
	{
		return logicalName;
	}

	public void connect()
		throws JposException
	{
		try
		{
			JposServiceInstanceFactory factory = (JposServiceInstanceFactory) hash.get(logicalName);
			if (factory == null)
			{
				factory =
					(JposServiceInstanceFactory) Class.forName(entry.getPropertyValue(
						"serviceInstanceFactoryClass").toString()).newInstance();
				hash.put(logicalName, factory);
			}
			service = factory.createInstance(logicalName, entry);
		}
		catch (Exception exception)
		{
			// Any failure, including a missing factory class property or an unloadable class, is
			// reported as JPOS_E_NOSERVICE; the original exception is not attached.
			throw new JposException(JposConst.JPOS_E_NOSERVICE);
		}
	}

	public void disconnect()
		throws JposException
	{
		// connect must have succeeded first, since service is only set there.
		service.deleteInstance();
		service = null;
	}
}
