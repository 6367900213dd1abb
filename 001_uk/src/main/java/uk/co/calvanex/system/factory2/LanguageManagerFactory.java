package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.LanguageManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ILanguageManager;

/**
 * The class for the language manager factory.
 */
public class LanguageManagerFactory extends BasicManagerFactory {

	/**
	 * The component key and the property prefix come from the class name: LanguageManager.
	 */
	private static LanguageManagerFactory f = new LanguageManagerFactory();

	/**
	 * Finds and returns a reference to the language manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the language manager active in the instance
	 */
	public static ILanguageManager findLanguageManager(IInstanceComponent ic) {
		return (ILanguageManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new LanguageManager();
	}
	
	/**
	 * One language manager serves every instance and is held in the shared instance.
	 */
	@Override
	protected boolean shared () {
		return true;
	}

}
