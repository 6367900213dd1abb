package uk.co.calvanex.util;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A Hashtable whose keys and elements enumerate in the order the keys were first put. Putting a
 * key again replaces its value and keeps its place.
 */
public class OrderedHashtable extends Hashtable {
    private Vector order = new Vector();

    public OrderedHashtable() {
    }

    public synchronized Object put(Object key, Object value) {
        Object old = super.put(key, value);
        if (old == null)
            order.addElement(key);
        return old;
    }

    public synchronized Enumeration keys() {
        return ((Vector) order.clone()).elements();
    }

    public synchronized Enumeration elements() {
        Vector v = new Vector(order.size());
        for (int i = 0; i < order.size(); i++)
            v.addElement(get(order.elementAt(i)));
        return v.elements();
    }

    public synchronized Object remove(Object key) {
        Object old = super.remove(key);
        if (old != null)
            order.removeElement(key);
        return old;
    }

    public synchronized void clear() {
        super.clear();
        order.removeAllElements();
    }
}
