/*
 * Holds fixed socket port constants and forwards configuration lookups to a config manager that is
 * looked up once, at class load, for the shared instance.
 */
package uk.co.calvanex.system.engine.server;

import java.util.Properties;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface2.IConfigManager;

/** Port number definitions and configuration access. */
public class NetworkConfig
{
	public final static int RMI_KEEPALIVE_SOCKET = 5257;

	public final static int MESSAGE_SOCKET = 5254;

	public final static int KEEPALIVE_SOCKET = 5255;

	public final static int SHADOW_SOCKET = 5256;

	public final static int ELECTION_SOCKET = 5258;
	
	private static IConfigManager configManager = ConfigManagerFactory.findConfigManager(SharedInstance.sharedInstance);

	static public boolean getBoolean(String name) {
		return configManager.getBoolean(name);
	}

	/**
	 * Reads the entry as a string whose default is turned into "true" or "false", then parses it;
	 * only a case-insensitive "true" gives true, so an entry such as "yes" or "1" yields false.
	 */
	static public boolean getBoolean(String name, boolean defaultValue) {
		String propEntry =  getString(name, "" + defaultValue);
		boolean returnValue = (Boolean.valueOf(propEntry)).booleanValue();
		return returnValue;
	}

	public static int getInteger(String name, int val) {
		return configManager.getInteger(name, val);
	}

	public static String getString(String name, String val) {
		return configManager.getString(name, val);
	}
	
	static public Properties getProperties() {
		return configManager.getProperties();
	}

}
