/*
 * Marks Corporate0 up when a fetchBy of the appCodeVersion VersionControl record for CORE
 * completes through the lookup servlet, and marks it down when that call throws.
 */
package uk.co.calvanex.system.util.status.impl;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import uk.co.calvanex.system.common.ClientHTTPServerData;
import uk.co.calvanex.system.util.status.OnlineStatus;

/**
 * Checks service status through a lookup on the Beanstore server
 */
public class Lookup
    extends BeanstoreKeepaliveService
{
    public void process( HttpServletRequest request, HttpServletResponse response )
        throws Exception
    {
        boolean ok = false;
        
        try {
            ClientHTTPServerData data = new ClientHTTPServerData();
            data.method = "fetchBy";
            data.className = ".VersionControl";
            data.string = "appCodeVersion";
            data.object = "CORE";
            
            // The reply is ignored; only the absence of an exception matters.
            callServer( request, response, data );
            
            ok = true;                
        } finally {
            // Runs even on failure; the exception then still propagates to the caller.
            OnlineStatus.setServiceStatus( 0, ok );
        }
    }
}
