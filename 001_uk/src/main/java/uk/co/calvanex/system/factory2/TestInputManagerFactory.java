package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.TestInputManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ITestInputManager;

/**
 * The class for the test input manager factory.
 */
public class TestInputManagerFactory extends BasicManagerFactory {

	private static TestInputManagerFactory f = new TestInputManagerFactory();

	/**
	 * Finds and returns a reference to the test input manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the test input manager active in the instance
	 */
	public static ITestInputManager findTestInputManager (IInstanceComponent ic) {
		// Each instance has its own test input manager. The result is null when ic belongs to the
		// shared instance.
		return (ITestInputManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new TestInputManager();
	}

}
