package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.CurrencyManager;
import uk.co.calvanex.system.iface2.ICurrencyManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the currency manager factory.
 */
public class CurrencyManagerFactory extends BasicManagerFactory {

	/**
	 * The component key and the property prefix come from the class name: CurrencyManager.
	 */
	private static CurrencyManagerFactory f = new CurrencyManagerFactory();

	/**
	 * Finds and returns a reference to the currency manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the currency manager active in the instance
	 */
	public static ICurrencyManager findCurrencyManager(IInstanceComponent ic) {
		return (ICurrencyManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new CurrencyManager();
	}
	
	/**
	 * One currency manager serves every instance and is held in the shared instance.
	 */
	@Override
	protected boolean shared () {
		return true;
	}

}
