package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.JposControlManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IJposControlManager;

/**
 * The class for the jpos control manager factory.
 */
public class JposControlManagerFactory extends BasicManagerFactory {

	private static JposControlManagerFactory f = new JposControlManagerFactory();

	/**
	 * Finds and returns a reference to the jpos control manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the jpos control manager active in the instance
	 */
	public static IJposControlManager findJposControlManager (IInstanceComponent ic) {
		// Each instance has its own jpos control manager. The result is null when ic belongs to
		// the shared instance.
		return (IJposControlManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new JposControlManager();
	}

}
