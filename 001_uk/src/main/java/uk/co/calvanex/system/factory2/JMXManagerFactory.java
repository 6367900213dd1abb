package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.JMXManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IJMXManager;

/**
 * The class for the jmx manager factory.
 */
public class JMXManagerFactory extends BasicManagerFactory {

	/**
	 * The component key and the property prefix come from the class name: JMXManager.
	 */
	private static JMXManagerFactory f = new JMXManagerFactory();

	/**
	 * Finds and returns a reference to the JMX manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the JMX manager active in the instance
	 */
	public static IJMXManager findJMXManager(IInstanceComponent ic) {
		return (IJMXManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new JMXManager();
	}

	/**
	 * One JMX manager serves every instance and is held in the shared instance.
	 */
	@Override
	protected boolean shared () {
		return true;
	}

}
