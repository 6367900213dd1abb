/*
 * Gives callers an IServerPropertiesSupportEx that is either a local ServerPropertiesSupportEx,
 * when no server name is given, or this RMI forwarder bound to the named server under the
 * interface name passed to the base class. Each interface method gets the remote object from
 * findServer, casts it to IServerPropertiesSupportExEx, passes the request and arguments through
 * unchanged and returns the reply as is. A successful call is followed by keepalive.hostIsAlive(),
 * and a NetworkException leads to zapServer and then an error. Apart from getSupportObject, every
 * call turns remote and network failures into FatalError, which these methods throw without
 * declaring it.
 */
package uk.co.calvanex.system.common.remote.rmi;

import java.rmi.RemoteException;

import uk.co.calvanex.system.base.server.BasicRmiFactory;
import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.remote.IServerPropertiesSupportEx;
import uk.co.calvanex.system.common.remote.ServerPropertiesSupportEx;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/**
 * RMI implementation of the IServerPropertiesSupportEx server
 */
public class ServerPropertiesSupportExFactory extends BasicRmiFactory
        implements IServerPropertiesSupportEx {

    //
    // return a new local server or remote proxy
    //
    public static IServerPropertiesSupportEx newServerPropertiesSupportEx(
            String server) {
        // Any Throwable from either constructor, Error subclasses included, is printed and turned
        // into a null return, so callers must check the result for null before using it.
        try {
            if (server == null) {
                // A null server name selects the in-process implementation and bypasses this
                // forwarder entirely.
                return new ServerPropertiesSupportEx();
            } else {
                // Any other name builds a forwarder; the constructor is private, so this method is
                // the only way to obtain one.
                return new ServerPropertiesSupportExFactory(server);
            }
        } catch (Throwable tx) {
            tx.printStackTrace();
            return null;
        }
    }

    //
    // Constructor
    //
    private ServerPropertiesSupportExFactory(String server) {
        // The interface name given here is the same string ServerPropertiesSupportExServer passes
        // to its own base class, so the two should be changed together.
        super(server,"uk.co.calvanex.system.common.remote.IServerPropertiesSupportEx");
    }
    
    //
    // Server calls
    //

    public DebugReply debug(RemoteSupportHelper request, int level, String pattern) {
        // Pattern shared by every call below: the inner catch turns a RemoteException into a
        // FatalError carrying its detail cause when there is one, otherwise the RemoteException
        // itself. For example, a RemoteException whose detail is a SocketException surfaces as a
        // FatalError wrapping that SocketException. Level and pattern go to the server unchanged.
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                DebugReply response = theServer.debug(request, level, pattern);
                // Reached only after the remote call has returned, so a failed call never marks
                // the host as alive.
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            // Runs for a NetworkException thrown anywhere in the inner block, and always before
            // the FatalError is raised, which wraps getDetail() when it is non-null, otherwise the
            // NetworkException itself.
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Same shape as debug; only the helper request travels to the server.
     */
    public GetDateReply getDate(RemoteSupportHelper request) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetDateReply response = theServer.getDate(request);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * The one call that declares PosException and does not map every failure to FatalError, so its
     * callers must handle different exception types from the other methods.
     */
    public GetSupportObjectReply getSupportObject(RemoteSupportHelper request, String className) throws PosException {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetSupportObjectReply response = theServer.getSupportObject(request, className);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                // The RemoteException is converted by cookException and the result is thrown, so a
                // server-side failure reaches the caller as whatever cookException returns instead
                // of a FatalError.
                throw cookException(rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            // After zapServer the NetworkException is rethrown unchanged, not wrapped.
            throw nx;
        }
    }

    /**
     * The Class object is serialized as an argument, so the receiving side has to be able to
     * resolve that class for the call to succeed.
     */
    public GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper request, Class theClass) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetSupportObjectByClassReply response = theServer.getSupportObjectByClass(request, theClass);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * The currency info and the ScaledNumber are forwarded as they are; no checking of the
     * decimals value is done on this side.
     */
    public NewCurrencyByTypeReply newCurrencyByType(
            RemoteSupportHelper request,
            ICurrencyInfo type,
            ScaledNumber decimals) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                NewCurrencyByTypeReply response = theServer.newCurrencyByType(request, type, decimals);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * The currency code and decimals are forwarded unchanged, with the same FatalError mapping as
     * debug.
     */
    public NewCurrencyReply newCurrency(RemoteSupportHelper request,
                                        String code, ScaledNumber decimals) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                NewCurrencyReply response = theServer.newCurrency(request, code, decimals);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Lookup by code is done entirely by the server; this method adds nothing but the error
     * mapping.
     */
    public GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper request,
                                                String code) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetCurrencyInfoReply response = theServer.getCurrencyInfo(request, code);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Takes only the request; the whole reply object comes back from the server without
     * inspection.
     */
    public GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper request) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetAllCurrencyInfoReply response = theServer.getAllCurrencyInfo(request);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * The reserve flag is forwarded unchanged; this class adds no fields, so each call asks the
     * server afresh.
     */
    public CurrentTransactionReply currentTransaction(RemoteSupportHelper request, boolean reserve) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                CurrentTransactionReply response = theServer.currentTransaction(request, reserve);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Mirrors currentTransaction, with the reserve flag passed straight through.
     */
    public CurrentTransLineReply currentTransLine(RemoteSupportHelper request, boolean reserve) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                CurrentTransLineReply response = theServer.currentTransLine(request, reserve);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Only the request is sent; the reply is returned exactly as the server built it.
     */
    public GetTransactionReply getTransaction(RemoteSupportHelper request) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetTransactionReply response = theServer.getTransaction(request);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Same forwarding and error mapping as getTransaction.
     */
    public GetTransLineReply getTransLine(RemoteSupportHelper request) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetTransLineReply response = theServer.getTransLine(request);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Each call goes to the server, so a level read here is not cached locally.
     */
    public GetDebugLevelReply getDebugLevel(RemoteSupportHelper request) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetDebugLevelReply response = theServer.getDebugLevel(request);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * The reply is returned as received; nothing here inspects or wraps its contents.
     */
    public GetDebugWriterReply getDebugWriter(RemoteSupportHelper request) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetDebugWriterReply response = theServer.getDebugWriter(request);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Goes through the same findServer lookup and error mapping as the other calls.
     */
    public GetServerPropertiesReply getServerProperties(RemoteSupportHelper request) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetServerPropertiesReply response = theServer.getServerProperties(request);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Only the request is sent; the reply comes back unchanged.
     */
    public GetLocalDateReply getLocalDate(RemoteSupportHelper request) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetLocalDateReply response = theServer.getLocalDate(request);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }

    /**
     * Identical in shape to getLocalDate, forwarding just the request.
     */
    public GetLocalTimestampReply getLocalTimestamp(RemoteSupportHelper request) {
        try {
            try {
                IServerPropertiesSupportExEx theServer =
                        (IServerPropertiesSupportExEx)findServer();
                GetLocalTimestampReply response = theServer.getLocalTimestamp(request);
                keepalive.hostIsAlive();
                return response;
            } catch (RemoteException rx) {
                throw new FatalError(rx.detail != null ? rx.detail : rx);
            }
        } catch (NetworkException nx) {
            // As in every other method, zapServer runs before the FatalError, and the
            // restoreListeners override below does nothing for this service.
            zapServer();
            throw new FatalError(nx.getDetail() != null ? nx.getDetail() : nx);
        }
    }
    /**
     * restoreListeners
     *
     * @throws VException VException
     */
    protected void restoreListeners(Object targetServer) throws VException,
            RemoteException {
    }

}
