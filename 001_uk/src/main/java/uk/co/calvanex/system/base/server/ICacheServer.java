/*
 * Support service whose cache can be cleared with empty or refilled with rebuild.
 */
package uk.co.calvanex.system.base.server;

import uk.co.calvanex.system.iface.ISupport;

public interface ICacheServer extends ISupport {

   void empty ();

   void rebuild ();

}
