/*
 * Declares a name-to-value store with get, put, remove and enumeration of both names and values.
 */
package uk.co.calvanex.system.iface2;

import java.util.Enumeration;

public interface IVAppData  {

    // Constants
    String PANEL = "Panel";

    Object getValue(String name);
    Object putValue(String name, Object value);
    Enumeration getValues();
    Enumeration getNames();
    Object remove(String name);


}
