package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.NoSuchObjectException;
import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerFileSystemEx;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.ServerException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.system.iface.server.IUnreferenced;
import uk.co.calvanex.util.ScaledNumber;

public class ServerFileSystemExWrapperEx extends UnicastRemoteObject implements IServerFileSystemExEx, Unreferenced {

    private IServerFileSystemEx helper;
    private boolean dead;

    public ServerFileSystemExWrapperEx(IServerFileSystemEx helper) throws RemoteException {
        this.helper = helper;
    }

    @Override
    public void unreferenced() {
        this.dead = true;
        if (this.helper instanceof IUnreferenced) {
            ((IUnreferenced)this.helper).unreferenced();
        }
    }

    @Override
    public IServerFileSystemEx.DebugReply debug(RemoteSupportHelper support, int debugLev, String hints) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.debug(support, debugLev, hints);
    }

    @Override
    public IServerFileSystemEx.DirReply dir(RemoteSupportHelper support, String[] names) throws VException, RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        try {
            return this.helper.dir(support, names);
        } catch (VException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }

    @Override
    public IServerFileSystemEx.GetFilePathReply getFilePath(RemoteSupportHelper support, String name) throws VException, RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        try {
            return this.helper.getFilePath(support, name);
        } catch (VException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }

    @Override
    public IServerFileSystemEx.WriteFileReply writeFile(RemoteSupportHelper support, String[] names) throws VException, RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        try {
            return this.helper.writeFile(support, names);
        } catch (VException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }

    @Override
    public IServerFileSystemEx.ReadFileReply readFile(RemoteSupportHelper support, String name) throws VException, RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        try {
            return this.helper.readFile(support, name);
        } catch (VException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }

    @Override
    public IServerFileSystemEx.DeleteFileReply deleteFile(RemoteSupportHelper support, String name) throws VException, RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        try {
            return this.helper.deleteFile(support, name);
        } catch (VException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }

    @Override
    public IServerFileSystemEx.GetSupportObjectReply getSupportObject(RemoteSupportHelper support, String name) throws PosException, RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        try {
            return this.helper.getSupportObject(support, name);
        } catch (PosException ex) {
            throw ex;
        } catch (Throwable t) {
            throw new ServerException(t);
        }
    }

    @Override
    public IServerFileSystemEx.GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper support, Class cls) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.getSupportObjectByClass(support, cls);
    }

    @Override
    public IServerFileSystemEx.NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper support, ICurrencyInfo info, ScaledNumber num) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.newCurrencyByType(support, info, num);
    }

    @Override
    public IServerFileSystemEx.NewCurrencyReply newCurrency(RemoteSupportHelper support, String currency, ScaledNumber num) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.newCurrency(support, currency, num);
    }

    @Override
    public IServerFileSystemEx.GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper support, String currency) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.getCurrencyInfo(support, currency);
    }

    @Override
    public IServerFileSystemEx.GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper support) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.getAllCurrencyInfo(support);
    }

    @Override
    public IServerFileSystemEx.CurrentTransactionReply currentTransaction(RemoteSupportHelper support, boolean create) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.currentTransaction(support, create);
    }

    @Override
    public IServerFileSystemEx.CurrentTransLineReply currentTransLine(RemoteSupportHelper support, boolean create) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.currentTransLine(support, create);
    }

    @Override
    public IServerFileSystemEx.GetTransactionReply getTransaction(RemoteSupportHelper support) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.getTransaction(support);
    }

    @Override
    public IServerFileSystemEx.GetTransLineReply getTransLine(RemoteSupportHelper support) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.getTransLine(support);
    }

    @Override
    public IServerFileSystemEx.GetDebugLevelReply getDebugLevel(RemoteSupportHelper support) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.getDebugLevel(support);
    }

    @Override
    public IServerFileSystemEx.GetDebugWriterReply getDebugWriter(RemoteSupportHelper support) throws RemoteException {
        if (this.dead) {
            throw new NoSuchObjectException(this.toString());
        }
        return this.helper.getDebugWriter(support);
    }
    
}
