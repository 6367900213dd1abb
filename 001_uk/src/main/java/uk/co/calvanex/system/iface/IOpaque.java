/*
 * Exposes a single untyped object through getOpaque.
 */
package uk.co.calvanex.system.iface;

public interface IOpaque {
    public Object getOpaque();
}
