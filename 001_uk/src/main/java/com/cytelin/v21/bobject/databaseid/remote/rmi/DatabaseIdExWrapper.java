/*
 * Client-side adapter that presents the remote id interface as the plain IDatabaseIdEx contract,
 * converting each RemoteException through the inherited cookException.
 */
package com.cytelin.v21.bobject.databaseid.remote.rmi;

import com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.error.VException;

public class DatabaseIdExWrapper extends BasicRmiClient implements IDatabaseIdEx  {
	/**
	 * The remote server object; helperArg below is the caller's RemoteSupportHelper, a different
	 * thing.
	 */
	private IDatabaseIdExEx		helper;
	
	public DatabaseIdExWrapper(IDatabaseIdExEx helper) {
		this.helper = helper;
	}
	
    public IDatabaseIdEx.GetDatabaseIdReply getDatabaseId(RemoteSupportHelper helperArg, String Sequence_Name) throws VException {
		try {
			return helper.getDatabaseId(helperArg, Sequence_Name);
		} catch (RemoteException exception) {
			throw cookException(exception);
		}
	}
}
