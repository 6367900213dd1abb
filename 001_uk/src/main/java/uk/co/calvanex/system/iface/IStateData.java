package uk.co.calvanex.system.iface;

/**
* Interface for state data object.
 */
public interface IStateData extends IData {
}
