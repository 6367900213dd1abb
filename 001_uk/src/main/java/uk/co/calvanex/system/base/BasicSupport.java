/*
 * Abstract base joining BasicApplet with ISupport, adding only a serialization version identifier.
 */
package uk.co.calvanex.system.base;

import uk.co.calvanex.system.iface.ISupport;

public abstract class BasicSupport extends BasicApplet implements ISupport {

	private static final long serialVersionUID = -8867472904860471444L;

}
