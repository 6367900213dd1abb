package uk.co.calvanex.system.management.iface;

import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;

/**
 * Base interface for the management system, which maintains components
 * and the descriptors that define them.
 */
public interface IManagement {
	/**
	 * Both methods are declared to throw data access and syntax errors, so callers must handle
	 * them.
	 */
	void addComponent( IComponent component) throws SyntaxException, DataAccessException;
	IComponent findComponent( String type) throws SyntaxException, DataAccessException;
	IComponentDescriptor findComponentDescriptor( IComponent component);
}
