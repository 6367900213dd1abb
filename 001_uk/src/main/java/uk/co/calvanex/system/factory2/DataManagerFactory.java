package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.DataManager;
import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the data manager factory.
 */
public class DataManagerFactory extends BasicManagerFactory {

	private static DataManagerFactory f = new DataManagerFactory();

	/**
	 * Finds and returns a reference to the data manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the data manager active in the instance
	 */
	public static IDataManager findDataManager(IInstanceComponent ic) {
		// Each instance has its own data manager. The result is null when ic belongs to the shared
		// instance.
		return (IDataManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new DataManager();
	}

}
