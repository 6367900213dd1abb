/*
 * Supplies the HTTP transport's client side as a new DatabaseIdStub on each call.
 */
package com.cytelin.v21.bobject.databaseid.remote.http;

import com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx;

public class DatabaseIdFactory {
    public static IDatabaseIdEx newDatabaseId(String hostname) {
        return new DatabaseIdStub();
    }
}
