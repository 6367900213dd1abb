/*
 * Server-side HTTP dispatcher: it unpacks a generic request, runs the inherited getDatabaseId and
 * wraps the reply in a generic response.
 */
package com.cytelin.v21.bobject.databaseid.remote.http;

import com.cytelin.v21.bobject.databaseid.remote.DatabaseIdEx;
import com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.GeneralRequestEx;
import uk.co.calvanex.system.common.GeneralResponse;
import uk.co.calvanex.system.common.GeneralResponseEx;
import uk.co.calvanex.system.iface2.IServiceSkel;

public class DatabaseIdSkel extends DatabaseIdEx implements IServiceSkel {
    public DatabaseIdSkel() { }

    public GeneralResponse process(GeneralRequest req) throws Throwable {
        GeneralRequestEx    reqEx;
        Object[]            params;
        GeneralResponse     rep;
        IDatabaseIdEx.GetDatabaseIdReply rep1;
        
        // The cast assumes every request reaching this service is a GeneralRequestEx.
        reqEx = (GeneralRequestEx) req;
        params = reqEx.params;
        
        // Only getDatabaseId is served. params[0] is the helper and params[1] the sequence name,
        // the order DatabaseIdStub packs them in.
        if (req.method.equals("getDatabaseId")) {            
            rep1 = getDatabaseId((RemoteSupportHelper) params[0],                             
                                 (String) params[1]);
            
            rep = new GeneralResponseEx(rep1);
            
            return rep;
        }
        // Any other method name fails with service.method, for example DatabaseId.foo.
        throw new NoSuchMethodException(req.service + "." + req.method);
    } 
    
}
