package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.ConfigManager;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the configuration manager factory.
 */
public class ConfigManagerFactory extends BasicManagerFactory {

	/**
	 * The component key and the property prefix come from the class name: ConfigManager.
	 */
	private static ConfigManagerFactory f = new ConfigManagerFactory();

	/**
	 * Finds and returns a reference to the config manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the config manager active in the instance
	 */
	public static IConfigManager findConfigManager (IInstanceComponent ic) {
		return (IConfigManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new ConfigManager();
	}
	
	/**
	 * One config manager serves every instance and is held in the shared instance.
	 */
	@Override
	protected boolean shared () {
		return true;
	}

}
