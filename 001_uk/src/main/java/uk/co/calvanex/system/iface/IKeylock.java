/*
 * A device whose position() returns an int, with four constants LOCK, NORM, SUPR and MGR numbered
 * 1 to 4.
 */
package uk.co.calvanex.system.iface;

public interface IKeylock extends IDevice {
    public static final int LOCK = 1;
    public static final int NORM = 2;
    public static final int SUPR = 3;
    public static final int MGR  = 4;

    public int position();
}
