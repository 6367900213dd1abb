/*
 * Declares registration and removal of objects with a management component; register returns an
 * Object.
 */
package uk.co.calvanex.system.iface2;

public interface IJMXManager extends IInstanceComponent {
    // --------------------------------- Interfaces --------------------------------
    public interface NamedObject {
	public String getName();
    }
    // --------------------------------- Methods --------------------------------
    public Object register(Object object);
    public void unregister(Object object);
}
