/*
 * Exported RMI object that forwards getDatabaseId to a local IDatabaseIdEx. It refuses calls once
 * the RMI runtime reports that no client references remain.
 */
package com.cytelin.v21.bobject.databaseid.remote.rmi;

import com.cytelin.v21.bobject.databaseid.remote.IDatabaseIdEx;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

public class DatabaseIdExWrapperEx extends UnicastRemoteObject implements IDatabaseIdExEx, Unreferenced  {
	private IDatabaseIdEx    	helper;
	private boolean		      	dead;
	
	/**
	 * Constructing a UnicastRemoteObject exports it, hence the RemoteException.
	 */
	public DatabaseIdExWrapperEx(IDatabaseIdEx helper) throws RemoteException {
		this.helper = helper;
	}
	
	public void unreferenced() {
		// After this, every call fails with NoSuchObjectException; a helper that implements
		// IUnreferenced is told as well.
		dead = true;
		if (helper instanceof IUnreferenced) {
			((IUnreferenced) helper).unreferenced();
		}
	}

    public IDatabaseIdEx.GetDatabaseIdReply getDatabaseId(RemoteSupportHelper helperArg, String Sequence_Name) throws VException, RemoteException {
		if (dead) throw new NoSuchObjectException(toString());
	
		try {
			return helper.getDatabaseId(helperArg, Sequence_Name);
		} catch (VException exception) {
			throw exception;
		} catch (Throwable throwable) {
			// VException reaches the client as is; any other failure is wrapped in
			// ServerException.
			throw new ServerException(throwable);
		}
	}
}
