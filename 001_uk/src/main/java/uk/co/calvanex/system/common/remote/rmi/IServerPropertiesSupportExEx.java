package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.Remote;
import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerPropertiesSupportEx;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/****************************************
 An interface allowing remote controlled
 configuration support.  It can be used by
 clients to obtain configuration information
 from a server.
 ****************************************/
public interface IServerPropertiesSupportExEx extends Remote {
    /**
     * The replies use the IServerPropertiesSupportEx nested types, the same ones the HTTP stub
     * returns, so the RMI and HTTP paths hand callers the same reply classes. As RMI requires,
     * every method declares RemoteException.
     */
    IServerPropertiesSupportEx.DebugReply debug(
            RemoteSupportHelper rah,
            int debugLevel, String debugMessage
    ) throws RemoteException;

    IServerPropertiesSupportEx.GetDateReply getDate
/*
    This method can be invoked to obtain the current local date.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;

    /**
     * PosException is the only application exception declared here. This matches the HTTP stub,
     * which lets PosException through for this call alone.
     */
    IServerPropertiesSupportEx.GetSupportObjectReply getSupportObject
/*
    This method can be invoked to obtain a general remote support object
    by name.
*/
    (
            RemoteSupportHelper rah,
            String objectName
    )
            throws PosException, RemoteException;

    IServerPropertiesSupportEx.GetSupportObjectByClassReply getSupportObjectByClass
/*
    This method can be invoked to obtain a general remote support object
    by class.
*/
    (
            RemoteSupportHelper rah,
            Class objectClass
    )
            throws RemoteException;

    IServerPropertiesSupportEx.NewCurrencyByTypeReply newCurrencyByType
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

    IServerPropertiesSupportEx.NewCurrencyReply newCurrency
/*
    This support method can be invoked to obtain a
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

    IServerPropertiesSupportEx.GetCurrencyInfoReply getCurrencyInfo
    (
            RemoteSupportHelper rah,
            String name
    ) throws RemoteException;

    IServerPropertiesSupportEx.GetAllCurrencyInfoReply getAllCurrencyInfo
    (
            RemoteSupportHelper rah
    ) throws RemoteException;

    /**
     * readOnly crosses as a plain boolean, whereas the HTTP stub boxes the same value into a
     * Boolean.
     */
    IServerPropertiesSupportEx.CurrentTransactionReply currentTransaction
/*
    This method can be invoked to obtain the current remote transaction.
*/
    (
            RemoteSupportHelper rah,
            boolean readOnly
    )
            throws RemoteException;

    IServerPropertiesSupportEx.CurrentTransLineReply currentTransLine
/*
    This method can be invoked to obtain the current remote transaction line.
*/
    (
            RemoteSupportHelper rah,
            boolean readOnly
    )
            throws RemoteException;

    IServerPropertiesSupportEx.GetTransactionReply getTransaction
/*
    This method can be invoked to obtain the remote transaction that was
    present on the last local transaction update event.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;

    IServerPropertiesSupportEx.GetTransLineReply getTransLine
/*
    This method can be invoked to obtain the last remote transLine that was passed
    with a local transLine update event.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;

    IServerPropertiesSupportEx.GetDebugLevelReply getDebugLevel
/*
    This method can be invoked to obtain the current local log support debug level.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;

    IServerPropertiesSupportEx.GetDebugWriterReply getDebugWriter
/*
    This method can be invoked to obtain the current local Log.Writer.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;

    IServerPropertiesSupportEx.GetServerPropertiesReply getServerProperties
    (
            RemoteSupportHelper rah
    ) throws RemoteException;

    IServerPropertiesSupportEx.GetLocalDateReply getLocalDate
/*
    This method can be invoked to obtain the current local date.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;

    /**
     * This is described as returning a unique stamp, so callers should not expect two calls to
     * give the same value.
     */
    IServerPropertiesSupportEx.GetLocalTimestampReply getLocalTimestamp
/*
    This method can be invoked to obtain a unique date time stamp.
*/
    (
            RemoteSupportHelper rah
    )
            throws RemoteException;
}
