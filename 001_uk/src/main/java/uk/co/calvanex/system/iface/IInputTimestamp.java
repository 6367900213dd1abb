/*
 * An extended input that also supplies a long timestamp for the input.
 */
package uk.co.calvanex.system.iface;

public interface IInputTimestamp extends IInputEx {
    public long inputTimestamp();
}
