package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.TransactionManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ITransactionManager;

/**
 * The class for the transaction manager factory.
 */
public class TransactionManagerFactory extends BasicManagerFactory {

	private static TransactionManagerFactory f = new TransactionManagerFactory();

	/**
	 * Finds and returns a reference to the transaction manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the transaction manager active in the instance
	 */
	public static ITransactionManager findTransactionManager(IInstanceComponent ic) {
		// Each instance has its own transaction manager. The result is null when ic belongs to the
		// shared instance.
		return (ITransactionManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new TransactionManager();
	}

}
