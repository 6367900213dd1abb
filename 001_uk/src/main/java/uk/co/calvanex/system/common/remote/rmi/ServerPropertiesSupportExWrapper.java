/*
 * Client-side adapter that offers the plain IServerPropertiesSupportEx interface over a remote
 * helper whose methods can throw RemoteException. Each method passes its arguments through
 * unchanged, with the caller's RemoteSupportHelper first, and returns the helper's reply object as
 * it is. Remote failures become an unchecked FatalError that carries the remote cause when there
 * is one, so callers need not handle RemoteException. getSupportObject alone sends the failure
 * through cookException and declares PosException.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerPropertiesSupportEx;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

public class ServerPropertiesSupportExWrapper
    extends BasicRmiClient
    implements IServerPropertiesSupportEx
{
    /**
     * Every method delegates to this helper; the constructor sets it and nothing checks it for
     * null, so a null helper fails on the first call.
     */
    private IServerPropertiesSupportExEx helper;

    public ServerPropertiesSupportExWrapper(IServerPropertiesSupportExEx helper)
    {
	this.helper = helper;
    }

    /**
     * The helper's reply is returned directly, so a null reply reaches the caller unchanged.
     */
    public IServerPropertiesSupportEx.DebugReply debug(RemoteSupportHelper remote, int debugLevel, String msg)
    {
	try {
	    return helper.debug(remote, debugLevel, msg);
	} catch (RemoteException ex) {
	    // RemoteException.detail holds the exception raised on the far side; when it is present it
	    // is unwrapped so the FatalError reports that cause, and otherwise the RemoteException
	    // itself is wrapped.
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetDateReply getDate(RemoteSupportHelper remote)
    {
	try {
	    return helper.getDate(remote);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetSupportObjectReply getSupportObject(RemoteSupportHelper remote, String name)
	throws PosException
    {
	try {
	    return helper.getSupportObject(remote, name);
	} catch (RemoteException ex) {
	    // Unlike the other methods, this one throws whatever the inherited cookException returns,
	    // which lets the call report a checked PosException to its caller.
	    throw cookException(ex);
	}
    }

    public IServerPropertiesSupportEx.GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper remote, Class type)
    {
	try {
	    return helper.getSupportObjectByClass(remote, type);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    /**
     * Both the currency info and the ScaledNumber value go to the helper as given; no validation
     * or rescaling happens on this side.
     */
    public IServerPropertiesSupportEx.NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper remote, ICurrencyInfo ci, ScaledNumber value)
    {
	try {
	    return helper.newCurrencyByType(remote, ci, value);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.NewCurrencyReply newCurrency(RemoteSupportHelper remote, String code, ScaledNumber value)
    {
	try {
	    return helper.newCurrency(remote, code, value);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper remote, String code)
    {
	try {
	    return helper.getCurrencyInfo(remote, code);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper remote)
    {
	try {
	    return helper.getAllCurrencyInfo(remote);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    /**
     * The EFTPOS flag is forwarded unchanged, and what it selects is decided by the helper.
     */
    public IServerPropertiesSupportEx.CurrentTransactionReply currentTransaction(RemoteSupportHelper remote, boolean EFTPOS)
    {
	try {
	    return helper.currentTransaction(remote, EFTPOS);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.CurrentTransLineReply currentTransLine(RemoteSupportHelper remote, boolean EFTPOS)
    {
	try {
	    return helper.currentTransLine(remote, EFTPOS);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetTransactionReply getTransaction(RemoteSupportHelper remote)
    {
	try {
	    return helper.getTransaction(remote);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetTransLineReply getTransLine(RemoteSupportHelper remote)
    {
	try {
	    return helper.getTransLine(remote);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetDebugLevelReply getDebugLevel(RemoteSupportHelper remote)
    {
	try {
	    return helper.getDebugLevel(remote);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetDebugWriterReply getDebugWriter(RemoteSupportHelper remote)
    {
	try {
	    return helper.getDebugWriter(remote);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetServerPropertiesReply getServerProperties(RemoteSupportHelper remote)
    {
	try {
	    return helper.getServerProperties(remote);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetLocalDateReply getLocalDate(RemoteSupportHelper remote)
    {
	try {
	    return helper.getLocalDate(remote);
	} catch (RemoteException ex) {
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }

    public IServerPropertiesSupportEx.GetLocalTimestampReply getLocalTimestamp(RemoteSupportHelper remote)
    {
	try {
	    return helper.getLocalTimestamp(remote);
	} catch (RemoteException ex) {
	    // This follows the same pattern as the methods above: any RemoteException ends as an
	    // unchecked FatalError.
	    throw new FatalError((ex.detail == null) ? ex : ex.detail);
	}
    }
}
