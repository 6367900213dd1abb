/*
 * Abstract base joining PosApplet behaviour with the ISupport and IInitialize contracts, adding no
 * state.
 */
package uk.co.calvanex.system.base;

import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.ISupport;

/**
Basic POS support object.
*/
public abstract class PosSupport extends PosApplet implements ISupport, IInitialize {
    /**
     * Adds nothing beyond the implicit call to PosApplet's no-argument constructor.
     */
    public PosSupport() {
    }
}
