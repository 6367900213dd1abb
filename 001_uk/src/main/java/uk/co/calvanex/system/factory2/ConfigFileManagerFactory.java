package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.ConfigFileManager;
import uk.co.calvanex.system.iface2.IConfigFileManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the configuration file manager factory.
 */
public class ConfigFileManagerFactory extends BasicManagerFactory {

	/**
	 * The component key and the property prefix come from the class name: ConfigFileManager.
	 */
	private static ConfigFileManagerFactory f = new ConfigFileManagerFactory();

	/**
	 * Finds and returns a reference to the configuration file manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the configuration file manager active in the instance
	 */
	public static IConfigFileManager findConfigFileManager (IInstanceComponent ic) {
		return (IConfigFileManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new ConfigFileManager();
	}
	
	/**
	 * One configuration file manager serves every instance and is kept in the shared instance.
	 */
	@Override
	protected boolean shared () {
		return true;
	}

}
