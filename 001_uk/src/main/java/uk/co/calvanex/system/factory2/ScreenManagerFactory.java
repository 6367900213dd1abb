package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.ScreenManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IScreenManager;

/**
 * The class for the screen manager factory.
 */
public class ScreenManagerFactory extends BasicManagerFactory {

	/**
	 * The component key and the property prefix come from the class name: ScreenManager.
	 */
	private static ScreenManagerFactory f = new ScreenManagerFactory();

	/**
	 * Finds and returns a reference to the screen manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the screen manager active in the instance
	 */
	public static IScreenManager findScreenManager(IInstanceComponent ic) {
		return (IScreenManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new ScreenManager();
	}
	
	/**
	 * One screen manager serves every instance and is held in the shared instance.
	 */
	@Override
	protected boolean shared () {
		return true;
	}

}
