/*
 * Remote interface with one call that takes a support helper and a table name and returns a
 * database-id reply, failing with VException or RemoteException.
 */
package com.cytelin.v21.bobject.databaseid.remote.rmi;

import com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx;

import java.rmi.Remote;
import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.error.VException;

public interface IDatabaseIdExEx extends Remote
{
	public IDatabaseIdEx.GetDatabaseIdReply getDatabaseId(RemoteSupportHelper remoteSupportHelper
										   ,String        table
										   ) throws VException, RemoteException;	
}
