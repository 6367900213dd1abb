/*
 * Listener that receives a whole vector of inputs in a single event call.
 */
package uk.co.calvanex.system.iface;

import java.util.Vector;

public interface IInputListener {
    public void inputEvent(Vector inputList);
}
