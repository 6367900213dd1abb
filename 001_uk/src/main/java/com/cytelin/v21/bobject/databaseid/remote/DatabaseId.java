/*
 * Client-side proxy for the id service. It resolves a server host from configuration and picks an
 * HTTP or RMI transport. Each getDatabaseId call is forwarded with the caller's config and
 * transaction setting, and the id carried in the reply is returned.
 */
package com.cytelin.v21.bobject.databaseid.remote;

import com.cytelin.v21.bobject.databaseid.IDatabaseId;
import com.cytelin.v21.bobject.databaseid.remote.http.DatabaseIdFactory;
import com.cytelin.v21.bobject.databaseid.remote.rmi.DatabaseIdExFactory;

import java.math.BigDecimal;

import uk.co.calvanex.system.base.server.BasicRemoteSupportStub;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.VException;

public class DatabaseId extends BasicRemoteSupportStub implements IDatabaseId {
    private String hostname;
    private IDatabaseIdEx server;

    public DatabaseId() {
        // The host lookup falls back from beanstore.DatabaseId.server to beanstore.server, then to
        // localhost.
        hostname = NetworkConfig.getString("beanstore.DatabaseId.server",
                NetworkConfig.getString("beanstore.server",
                        "localhost"));

        // useHttp comes from the base class; the RMI factory returns null if construction fails.
        server = useHttp ? DatabaseIdFactory.newDatabaseId(hostname) : DatabaseIdExFactory.newDatabaseIdEx(hostname);
    }

    public void start() {
        super.start();

        debug(DEBUG_NORMAL, "client-side networking for support object \"DatabaseId\""
                + " on server \"" + hostname + "\"");
    }

    public BigDecimal getDatabaseId(String sequenceName) throws VException {
        IDatabaseIdEx.GetDatabaseIdReply reply;

        reply = server.getDatabaseId(new RemoteSupportHelper(configInfo,
                getSendTransactionToServer()), sequenceName);
        // The reply is unpacked against the local configInfo before its id is read.
        reply.unpack(configInfo);
        return reply.getRetcode();
    }

}
