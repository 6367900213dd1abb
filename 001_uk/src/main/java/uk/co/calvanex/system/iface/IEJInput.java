/*
 * An extended input that also hands back a single data record.
 */
package uk.co.calvanex.system.iface;

public interface IEJInput extends IInputEx {
    public IData getRecord();
}
