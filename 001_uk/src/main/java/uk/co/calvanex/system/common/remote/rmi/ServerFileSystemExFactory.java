/*
 * Gives callers an IServerFileSystemEx that either runs in process or reaches a server over RMI;
 * newServerFileSystemEx chooses between them by whether a hostname is given. In the RMI case each
 * method gets the remote object from findServer, casts it to IServerFileSystemExEx and calls the
 * method of the same name. It then calls keepalive.hostIsAlive before returning the reply. The
 * file methods and getSupportObject pass a RemoteException through cookException and rethrow
 * NetworkException after zapServer. The other methods turn both kinds into FatalError, using the
 * nested detail as the cause when one is set. keepalive, findServer, zapServer and cookException
 * are not declared here, so they come from the superclass chain.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiFactory;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerFileSystemEx;
import uk.co.calvanex.system.common.remote.ServerFileSystemEx;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

public class ServerFileSystemExFactory extends BasicRmiFactory implements IServerFileSystemEx {

    /**
     * Returns a local ServerFileSystemEx when hostname is null and an RMI-backed factory
     * otherwise; if either constructor throws, the stack trace is printed and null is returned, so
     * callers must check the result.
     */
    public static IServerFileSystemEx newServerFileSystemEx(String hostname) {

        // Starts as null so that a constructor failure leaves null as the return value.
        IServerFileSystemEx server = null;

        try {
            if (hostname == null) {
                server = new ServerFileSystemEx();
            } else {
                server = new ServerFileSystemExFactory(hostname);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }

        return server;
    }

    /**
     * Private, so instances come only from newServerFileSystemEx; the host and the interface name
     * string are both handed to BasicRmiFactory.
     */
    private ServerFileSystemExFactory(String hostname) {
        super(hostname, "uk.co.calvanex.system.common.remote.IServerFileSystemEx"); // NOI18N
    }

    /**
     * Does nothing and throws nothing, although the signature allows VException and
     * RemoteException.
     */
    @Override
    protected void restoreListeners(Object remoteObj) throws VException, RemoteException {
        /* nothing to restore */
    }

    /**
     * Follows the FatalError pattern: a RemoteException becomes FatalError, and a NetworkException
     * causes zapServer and then becomes FatalError, in both cases with the detail as cause when
     * present.
     */
    @Override
    public DebugReply debug(RemoteSupportHelper helper, int level, String message) {

        try {
            try {
                // If findServer returns another type, the cast throws ClassCastException; that is
                // neither a RemoteException nor a NetworkException, so neither handler catches it.
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                DebugReply rc = server.debug(helper, level, message);
                // Reached only after the remote call returns, so a failed call never reports the
                // host as alive.
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                // Uses detail, the nested cause a RemoteException carries, when it is set; for
                // example, a RemoteException holding an IOException yields
                // FatalError(IOException), and with no detail the RemoteException itself is
                // wrapped.
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            // zapServer runs before the FatalError is built, whether the NetworkException came
            // from findServer or from the remote call.
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * Follows the checked pattern: the declared VException lets it throw cookException's result
     * for a RemoteException, and a NetworkException is rethrown unchanged after zapServer.
     */
    @Override
    public DirReply dir(RemoteSupportHelper helper, String[] msg) throws VException {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                DirReply rc = server.dir(helper, msg);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                // The inner try sits inside the outer one, so if cookException yields a
                // NetworkException, that exception also reaches the outer catch and triggers
                // zapServer.
                throw cookException(t);
            }
        } catch (NetworkException t) {
            zapServer();
            // Rethrows the same NetworkException object, so the caller keeps its detail and type
            // rather than a FatalError.
            throw t;
        }
    }

    /**
     * Same checked pattern as dir; only the id string is sent after the helper.
     */
    @Override
    public GetFilePathReply getFilePath(RemoteSupportHelper helper, String id) throws VException {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                GetFilePathReply rc = server.getFilePath(helper, id);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw cookException(t);
            }
        } catch (NetworkException t) {
            zapServer();
            throw t;
        }
    }

    /**
     * Same checked pattern as dir; the data array is passed as given, and the remote side's
     * WriteFileReply is returned unchanged.
     */
    @Override
    public WriteFileReply writeFile(RemoteSupportHelper helper, String[] data) throws VException {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                WriteFileReply rc = server.writeFile(helper, data);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw cookException(t);
            }
        } catch (NetworkException t) {
            zapServer();
            throw t;
        }
    }

    /**
     * Same checked pattern as dir, sending the single file string after the helper.
     */
    @Override
    public ReadFileReply readFile(RemoteSupportHelper helper, String file) throws VException {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                ReadFileReply rc = server.readFile(helper, file);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw cookException(t);
            }
        } catch (NetworkException t) {
            zapServer();
            throw t;
        }
    }

    /**
     * Same checked pattern as dir; a failure leaves as cookException's result or as the original
     * NetworkException, never as FatalError.
     */
    @Override
    public DeleteFileReply deleteFile(RemoteSupportHelper helper, String file) throws VException {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                DeleteFileReply rc = server.deleteFile(helper, file);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw cookException(t);
            }
        } catch (NetworkException t) {
            zapServer();
            throw t;
        }
    }

    /**
     * Uses the checked pattern but declares PosException, so both what cookException returns and
     * the rethrown NetworkException must be PosException or unchecked for the throw statements to
     * compile.
     */
    @Override
    public GetSupportObjectReply getSupportObject(RemoteSupportHelper helper, String id) throws PosException {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                GetSupportObjectReply rc = server.getSupportObject(helper, id);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw cookException(t);
            }
        } catch (NetworkException t) {
            zapServer();
            throw t;
        }
    }

    /**
     * Follows the FatalError pattern and declares no checked exceptions, so network failures reach
     * callers only as FatalError.
     */
    @Override
    public GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper helper, Class cls) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                GetSupportObjectByClassReply rc = server.getSupportObjectByClass(helper, cls);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern; info and grossAmount are forwarded as given, after the helper.
     */
    @Override
    public NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper helper, ICurrencyInfo info, ScaledNumber grossAmount) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                NewCurrencyByTypeReply rc = server.newCurrencyByType(helper, info, grossAmount);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern; the code string and grossAmount are forwarded in that order.
     */
    @Override
    public NewCurrencyReply newCurrency(RemoteSupportHelper helper, String code, ScaledNumber grossAmount) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                NewCurrencyReply rc = server.newCurrency(helper, code, grossAmount);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern; the returned GetCurrencyInfoReply comes straight from the remote call.
     */
    @Override
    public GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper helper, String code) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                GetCurrencyInfoReply rc = server.getCurrencyInfo(helper, code);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern with only the helper sent.
     */
    @Override
    public GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper helper) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                GetAllCurrencyInfoReply rc = server.getAllCurrencyInfo(helper);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern; the primitive terminal flag is passed directly, with no boxing, because
     * this is a typed remote call.
     */
    @Override
    public CurrentTransactionReply currentTransaction(RemoteSupportHelper helper, boolean terminal) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                CurrentTransactionReply rc = server.currentTransaction(helper, terminal);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern, passing the terminal flag like currentTransaction.
     */
    @Override
    public CurrentTransLineReply currentTransLine(RemoteSupportHelper helper, boolean terminal) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                CurrentTransLineReply rc = server.currentTransLine(helper, terminal);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern with only the helper sent.
     */
    @Override
    public GetTransactionReply getTransaction(RemoteSupportHelper helper) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                GetTransactionReply rc = server.getTransaction(helper);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern with only the helper sent.
     */
    @Override
    public GetTransLineReply getTransLine(RemoteSupportHelper helper) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                GetTransLineReply rc = server.getTransLine(helper);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern; hostIsAlive is skipped if the call throws.
     */
    @Override
    public GetDebugLevelReply getDebugLevel(RemoteSupportHelper helper) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                GetDebugLevelReply rc = server.getDebugLevel(helper);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }

    /**
     * FatalError pattern; a NetworkException with no detail is itself used as the FatalError
     * cause.
     */
    @Override
    public GetDebugWriterReply getDebugWriter(RemoteSupportHelper helper) {

        try {
            try {
                IServerFileSystemExEx server = (IServerFileSystemExEx) findServer();
                GetDebugWriterReply rc = server.getDebugWriter(helper);
                keepalive.hostIsAlive();
                return rc;
            } catch (RemoteException t) {
                throw new FatalError(t.detail == null ? t : t.detail);
            }
        } catch (NetworkException t) {
            zapServer();
            throw new FatalError(t.getDetail() == null ? t : t.getDetail());
        }
    }
}
