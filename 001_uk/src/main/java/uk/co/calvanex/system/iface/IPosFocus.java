/*
 * Reports the current display interface.
 */
package uk.co.calvanex.system.iface;

public interface IPosFocus {
    public IDisplayInterface getCurrentDisplayInterface();
}
