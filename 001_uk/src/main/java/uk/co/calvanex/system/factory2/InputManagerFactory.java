package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.InputManager;
import uk.co.calvanex.system.iface2.IInputManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the input manager factory.
 */
public class InputManagerFactory extends BasicManagerFactory {

	private static InputManagerFactory f = new InputManagerFactory();

	/**
	 * Finds and returns a reference to the input manager active in the instance.
	 *
	 * @param ic the instance component making the request
	 * @return the input manager active in the instance
	 */
	public static IInputManager findInputManager (IInstanceComponent ic) {
		// Each instance has its own input manager. The result is null when ic belongs to the
		// shared instance.
		return (IInputManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new InputManager();
	}

}
