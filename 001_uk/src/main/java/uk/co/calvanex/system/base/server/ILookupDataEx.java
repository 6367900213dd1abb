/*
 * Serializable, cloneable data that converts itself to flattened server data and accepts a success
 * notification.
 */
package uk.co.calvanex.system.base.server;

import java.io.Serializable;

import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IFlattened;

public interface ILookupDataEx extends IData, Serializable, Cloneable {

   IFlattened toServerData (int p);

   Object clone ();

   void successful ();

}
