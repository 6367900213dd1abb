package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.AuditManager;
import uk.co.calvanex.system.iface2.IAuditManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * The class for the audit manager factory.
 */
public class AuditManagerFactory extends BasicManagerFactory {

	/**
	 * The class name gives the component key AuditManager and the property
	 * AuditManager.implementation.
	 */
	private static AuditManagerFactory f = new AuditManagerFactory();

	/**
	 * Finds and returns a reference to the audit manager active in the instance.
	 *
	 * @param ic the instance component
	 * @return the audit manager active in the instance
	 */
	public static IAuditManager findAuditManager (IInstanceComponent ic) {
		return (IAuditManager)f.findManager(ic);
	}

	@Override
	protected IInstanceComponent createManager () {
		return new AuditManager();
	}

	/**
	 * One audit manager serves all instances and is kept in the shared instance, whichever
	 * component asks.
	 */
	@Override
	protected boolean shared () {
		return true;
	}

}
