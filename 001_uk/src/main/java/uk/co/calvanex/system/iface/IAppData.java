/*
 * Data objects that must be cloneable, with clone() made public.
 */
package uk.co.calvanex.system.iface;

public interface IAppData extends IData, Cloneable {

	public Object clone();

} // IAppData
