/*
 * Client side of the HTTP transport. It sends getDatabaseId as a generic DatabaseId request and
 * returns the reply object the server put in the response.
 */
package com.cytelin.v21.bobject.databaseid.remote.http;

import com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.GeneralRequestEx;
import uk.co.calvanex.system.common.GeneralRequestor;
import uk.co.calvanex.system.common.GeneralResponseEx;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.VException;

public class DatabaseIdStub implements IDatabaseIdEx {

    public DatabaseIdStub() {
    }

    public IDatabaseIdEx.GetDatabaseIdReply getDatabaseId(RemoteSupportHelper helper, String sequenceName) throws VException {

        GeneralRequestEx    request;
        GeneralResponseEx   response;
        Object[]            params;

        try {
            params = new Object[2];
            params[0] = helper;
            params[1] = sequenceName;

            request = new GeneralRequestEx("DatabaseId", "getDatabaseId", params);
            response = (GeneralResponseEx) GeneralRequestor.process(request);

            // A response holding anything other than a GetDatabaseIdReply fails this cast and
            // surfaces as a NetworkException.
            return (IDatabaseIdEx.GetDatabaseIdReply) response.data;

        } catch (VException e) {
            throw e;
        } catch (ThreadDeath e) {
            throw e;
        } catch (Throwable t) {
            // VException and ThreadDeath pass through unchanged above; everything else, including
            // runtime errors, is reported as a network failure.
            throw new NetworkException(t);
        }        
    } 
}
