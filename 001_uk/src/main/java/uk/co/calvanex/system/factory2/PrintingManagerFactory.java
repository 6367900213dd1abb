package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.PrintingManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IPrintingManager;

/**
 * The class for the printing manager factory.
 */
public class PrintingManagerFactory extends BasicManagerFactory {

	private static PrintingManagerFactory f = new PrintingManagerFactory();

	/**
	 * Finds and returns a reference to the printing manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the printing manager active in the instance
	 */
	public static IPrintingManager findPrintingManager (IInstanceComponent ic) {
		// Each instance has its own printing manager. The result is null when ic belongs to the
		// shared instance.
		return (IPrintingManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new PrintingManager();
	}

}
