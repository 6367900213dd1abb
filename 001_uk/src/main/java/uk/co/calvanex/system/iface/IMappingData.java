/*
 * A serializable, cloneable type that makes clone() public, returning Object.
 */
package uk.co.calvanex.system.iface;

import java.io.Serializable;

public interface IMappingData extends Serializable, Cloneable {
    public Object clone();
}
