/*
 * Server-side implementation of the remote id contract; it installs each caller's helper and then
 * delegates to the local DatabaseId support object.
 */
package com.cytelin.v21.bobject.databaseid.remote;

import com.cytelin.v21.bobject.databaseid.IDatabaseId;

import uk.co.calvanex.system.base.server.BasicRemoteSupportImpl;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.error.VException;

public class DatabaseIdEx extends BasicRemoteSupportImpl implements IDatabaseIdEx {
    private IDatabaseId support;

    public DatabaseIdEx() {
        support = null;
    }

    public void start() {
        super.start();

        // start must run before getDatabaseId, which otherwise dereferences a null support.
        support = (IDatabaseId) locateApplicationCode("DatabaseId");
    }

    public GetDatabaseIdReply getDatabaseId(RemoteSupportHelper helper, String Sequence_Name) throws VException {
        installHelper(helper);
        return new GetDatabaseIdReply(this, support.getDatabaseId(Sequence_Name));
    }
}
