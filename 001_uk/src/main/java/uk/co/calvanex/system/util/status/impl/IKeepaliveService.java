package uk.co.calvanex.system.util.status.impl;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Check run by the keepalive servlet on each probe request.
 */
public interface IKeepaliveService
{  
    void initialize( ServletConfig config );
    
    void process( HttpServletRequest request, HttpServletResponse response )
        throws Exception;    
}
