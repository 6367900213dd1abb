/*
 * A serializable postable that exposes its data record and an action code, and writes itself into
 * a vector of postables under a parent record, plus a no-argument successful() notification.
 */
package uk.co.calvanex.system.iface;

import java.io.Serializable;
import java.util.Vector;

public interface IFlatten extends IPostable,
                                  Serializable {
    public IData data();
    public int action();
    public void flatten(Vector postable, IData parent);
    /**
     * Same as the two-argument form but with a changesOnly flag added.
     */
    public void flatten(Vector postable, IData parent, boolean changesOnly);
    public void successful();
}
