/*
 * Setup hook that takes an instance component and declares no checked exceptions.
 */
package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.iface2.IInstanceComponent;

public interface IInitializeEx {
    public void initialize(IInstanceComponent userObject);
}
