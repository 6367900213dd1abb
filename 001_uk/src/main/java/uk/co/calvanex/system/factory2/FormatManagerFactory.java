package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.FormatManager;
import uk.co.calvanex.system.iface2.IFormatManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the format manager factory.
 */
public class FormatManagerFactory extends BasicManagerFactory {

	private static FormatManagerFactory f = new FormatManagerFactory();

	/**
	 * Finds and returns a reference to the format manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the format manager active in the instance
	 */
	public static IFormatManager findFormatManager (IInstanceComponent ic) {
		// Each instance has its own format manager. The result is null when ic belongs to the
		// shared instance.
		return (IFormatManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new FormatManager();
	}

}
