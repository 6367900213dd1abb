package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerFileSystemEx;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/****************************************
A server wide interface for file and data transfer.
Used by remote clients to access the files
local to the POS server.
****************************************/
public interface IServerFileSystemExEx extends Remote {
    /**
     * Because this is a java.rmi.Remote interface, every method declares RemoteException, which
     * RMI uses to report transport and marshalling failures. Any method added here needs it too.
     * Arguments and replies cross by serialization, so the reply types must stay serializable.
     */
    IServerFileSystemEx.DebugReply debug(
            RemoteSupportHelper rah,
            int debugLevel, String debugMessage
    ) throws RemoteException;

    /**
     * This method is used to request a directory listing on the given files.
     */
    IServerFileSystemEx.DirReply dir
            (
                    RemoteSupportHelper rah,
                    String[] filenames
            )
            throws VException, RemoteException;

    IServerFileSystemEx.GetFilePathReply getFilePath
/*
    This method queries whether there is a file the client may access
    on the server with the given filename.
*/
    (
            RemoteSupportHelper rah,
            String filePath
    )
            throws VException, RemoteException;

    /**
     * The file operations declare VException as well as RemoteException, so callers must handle
     * both.
     */
    IServerFileSystemEx.WriteFileReply writeFile
            (
                    RemoteSupportHelper rah,
                    String[] nameContentPairs
            )
            throws VException, RemoteException;

    IServerFileSystemEx.ReadFileReply readFile
            (
                    RemoteSupportHelper rah,
                    String filename
            ) throws VException, RemoteException;

    IServerFileSystemEx.DeleteFileReply deleteFile
            (
                    RemoteSupportHelper rah,
                    String filename
            ) throws VException, RemoteException;

    /**
     * Outside the file operations, this is the only call declaring an application exception,
     * PosException.
     */
    IServerFileSystemEx.GetSupportObjectReply getSupportObject
/*
    This method can be invoked to obtain a general remote support object
    by name.
*/
    (
            RemoteSupportHelper rah,
            String objectName
    )
            throws PosException, RemoteException;

    IServerFileSystemEx.GetSupportObjectByClassReply getSupportObjectByClass
/*
    This method can be invoked to obtain a general remote support object
    by class.
*/
    (
            RemoteSupportHelper rah,
            Class objectClass
    )
            throws RemoteException;

    IServerFileSystemEx.NewCurrencyByTypeReply newCurrencyByType
/*
    This support method can be invoked to obtain a
    ICurrency object describing a currency.
    The ICurrency object should closely match the supplied
    ICurrencyInfo record and in addition if supplied
    the same amount.
*/
    (
            RemoteSupportHelper rah,
            ICurrencyInfo info,
            ScaledNumber amount
    )
            throws RemoteException;

    IServerFileSystemEx.NewCurrencyReply newCurrency
/*
    This support method can be invoked to obtain an
    ICurrency object describing a currency.
    The ICurrency object should closely match the supplied
    currency name and in addition if supplied
    the same amount.
*/
    (
            RemoteSupportHelper rah,
            String name,
            ScaledNumber amount
    )
            throws RemoteException;

    IServerFileSystemEx.GetCurrencyInfoReply getCurrencyInfo
            (
                    RemoteSupportHelper rah,
                    String name
            ) throws RemoteException;

    /**
     * The replies are typed from IServerFileSystemEx, not IServerPropertiesSupportEx. This holds
     * even for the currency, transaction and debug calls that both remote interfaces offer, so the
     * two sets of reply classes cannot be swapped.
     */
    IServerFileSystemEx.GetAllCurrencyInfoReply getAllCurrencyInfo
            (
                    RemoteSupportHelper rah
            ) throws RemoteException;

    IServerFileSystemEx.CurrentTransactionReply currentTransaction
/*
    This method can be invoked to obtain the current remote transaction.
*/
    (
            RemoteSupportHelper rah,
            boolean isReadOnly
    )
            throws RemoteException;

    IServerFileSystemEx.CurrentTransLineReply currentTransLine
/*
    This method can be invoked to obtain the current remote transaction line.
*/
    (
            RemoteSupportHelper rah,
            boolean isReadOnly
    )
            throws RemoteException;

    IServerFileSystemEx.GetTransactionReply getTransaction
/*
    This method can be invoked to obtain the remote transaction that was
    present on the last local transaction update event.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;

    IServerFileSystemEx.GetTransLineReply getTransLine
/*
    This method can be invoked to obtain the last remote transLine that was passed
    with a local transLine update event.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;

    IServerFileSystemEx.GetDebugLevelReply getDebugLevel
/*
    This method can be invoked to obtain the current local log support debug level.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;

    IServerFileSystemEx.GetDebugWriterReply getDebugWriter
/*
    This method can be invoked to obtain the current local Log.Writer.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;
}
