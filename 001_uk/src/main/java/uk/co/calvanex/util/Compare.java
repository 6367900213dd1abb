/*
 * Callback contract that compares two objects and reports their relation as an int.
 */
package uk.co.calvanex.util;

public interface Compare {    
    public abstract int compare(Object a, Object b);
}
