/*
 * A serializable postable with an action code that can be replaced, a serverClass string, and
 * change checks for one field name or a vector of fields, both of which may throw VException.
 */
package uk.co.calvanex.system.iface;

import java.io.Serializable;
import java.util.Vector;

import uk.co.calvanex.system.error.VException;

public interface IFlattened extends IPostable,
                                    Serializable {
    public int action();
    public void updateAction(int action);
    public String serverClass();
    public boolean isChanged(Vector fields) throws VException;
    public boolean isChanged(String field) throws VException;
}
