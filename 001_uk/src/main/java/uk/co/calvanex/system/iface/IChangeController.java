/*
 * Receives a Vector of changes to process and returns nothing.
 */
package uk.co.calvanex.system.iface;

import java.util.Vector;

public interface IChangeController {

    public void process(Vector changes);

}
