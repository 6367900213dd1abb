/*
 * Supplies the JavaPOS loader with an entry registry backed by RegPopulatorImpl and creates
 * service connections for logical names found in it. Profiles are not supported: the profile
 * queries return null and reloadEntryRegistry does nothing.
 */
package uk.co.calvanex.system.jpos.loader;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.config.JposEntryRegistry;
import jpos.config.JposRegPopulator;
import jpos.config.simple.SimpleEntryRegistry;
import jpos.loader.JposServiceConnection;
import jpos.loader.JposServiceManager;
import jpos.profile.Profile;
import jpos.profile.ProfileRegistry;
import jpos.util.JposProperties;

public class ServiceManagerImpl implements JposServiceManager
{
	private JposProperties properties;
	private JposRegPopulator regPopulator;
	private JposEntryRegistry entryRegistry;

	public ServiceManagerImpl(
		JposProperties properties)
	{
		this.properties = properties;
		regPopulator = new RegPopulatorImpl();
		// The registry wraps the populator, so its entries come from what RegPopulatorImpl loads.
		entryRegistry = new SimpleEntryRegistry(regPopulator);
	}

	public void reloadEntryRegistry()
	{
	}

	public JposProperties getProperties()
	{
		return properties;
	}

	public ProfileRegistry getProfileRegistry()
	{
		return null;
	}

	public Profile loadProfile(
		String profileName)
	{
		return null;
	}

	public JposRegPopulator getRegPopulator()
	{
		return regPopulator;
	}

	public JposServiceConnection createConnection(
		String logicalName)
		throws JposException
	{
		JposEntry entry = entryRegistry.getJposEntry(logicalName);
		// A name with no registry entry fails here with JPOS_E_NOSERVICE rather than later when
		// connecting.
		if (entry == null)
			throw new JposException(JposConst.JPOS_E_NOSERVICE);
		return new ServiceConnectionImpl(logicalName, entry);
	}

	public JposEntryRegistry getEntryRegistry()
	{
		return entryRegistry;
	}
}
