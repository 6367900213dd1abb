package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.TransactionLogManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.ITransactionLogManager;

/**
 * The class for the transaction log manager factory.
 */
public class TransactionLogManagerFactory extends BasicManagerFactory {

	private static TransactionLogManagerFactory f = new TransactionLogManagerFactory();

	/**
	 * Finds and returns a reference to the transaction log manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the transaction log manager active in the instance
	 */
	public static ITransactionLogManager findTransactionLogManager(IInstanceComponent ic) {
		// Each instance has its own transaction log manager. The result is null when ic belongs to
		// the shared instance.
		return (ITransactionLogManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new TransactionLogManager();
	}

}
