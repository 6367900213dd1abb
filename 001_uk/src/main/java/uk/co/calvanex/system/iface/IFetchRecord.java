/*
 * Integer codes for record-fetch directions: NEXT is zero and the other four are distinct powers
 * of two.
 */
package uk.co.calvanex.system.iface;

public interface IFetchRecord {
    public static final int NEXT = 0;
    public static final int EQUAL = 1;
    public static final int FIRST = 2;
    public static final int LAST = 4;
    public static final int PREV = 8;
}
