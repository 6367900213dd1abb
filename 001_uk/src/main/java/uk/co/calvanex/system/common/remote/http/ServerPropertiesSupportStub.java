/*
 * Forwards each IServerPropertiesSupportEx call as a GeneralRequestEx. The request is built from
 * the fixed service name "ServerPropertiesSupport", the method's own name and an Object array of
 * its arguments, with the RemoteSupportHelper always first. GeneralRequestor.process handles the
 * request, its result is cast to GeneralResponseEx, and that object's data field is cast to the
 * reply type the method returns. The class has no fields, so the methods share no state and need
 * no call order. ThreadDeath is rethrown untouched and any other Throwable becomes FatalError,
 * except in getSupportObject, which keeps PosException and turns the rest into NetworkException.
 */
package uk.co.calvanex.system.common.remote.http;

import uk.co.calvanex.system.base.server.RemoteSupportHelper;
import uk.co.calvanex.system.common.GeneralRequestEx;
import uk.co.calvanex.system.common.GeneralRequestor;
import uk.co.calvanex.system.common.GeneralResponseEx;
import uk.co.calvanex.system.common.remote.IServerPropertiesSupportEx;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrencyInfo;
import uk.co.calvanex.util.ScaledNumber;

/**
 * Has no fields and no explicit constructor, so each method's result depends only on its arguments
 * and on what GeneralRequestor.process returns.
 */
public class ServerPropertiesSupportStub implements IServerPropertiesSupportEx {

    /**
     * Returns the GetDateReply held in the response's data field; if data is null the method
     * returns null, because casting null does not throw.
     */
    @Override
    public GetDateReply getDate(RemoteSupportHelper helper) {

        try {
            // The second string matches the Java method name, as it does in every method of this
            // class; the two strings and the argument array are all this stub puts into the
            // request.
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getDate", // NOI18N
                    new Object[]{helper});
            // The cast assumes process returns a GeneralResponseEx; any other object raises
            // ClassCastException, which the Throwable clause below wraps in FatalError.
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetDateReply) rcv.data;
        } catch (ThreadDeath t) {
            // ThreadDeath is an Error, so without this clause the Throwable catch below would also
            // swallow it and wrap it.
            throw t;
        } catch (Throwable t) {
            // The method declares no checked exceptions, so FatalError must be unchecked; every
            // failure other than ThreadDeath therefore reaches callers without a throws clause.
            throw new FatalError(t);
        }
    }

    /**
     * Same round trip as getDate with only the helper sent; a data field of another type fails the
     * cast and ends as FatalError.
     */
    @Override
    public GetServerPropertiesReply getServerProperties(RemoteSupportHelper helper) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getServerProperties", // NOI18N
                    new Object[]{helper});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetServerPropertiesReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Sends only the helper and casts the data to GetLocalDateReply; there is no local fallback if
     * the request fails.
     */
    @Override
    public GetLocalDateReply getLocalDate(RemoteSupportHelper helper) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getLocalDate", // NOI18N
                    new Object[]{helper});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetLocalDateReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Sends only the helper; the reply is whatever GetLocalTimestampReply the response carries, or
     * null.
     */
    @Override
    public GetLocalTimestampReply getLocalTimestamp(RemoteSupportHelper helper) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getLocalTimestamp", // NOI18N
                    new Object[]{helper});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetLocalTimestampReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    @Override
    public DebugReply debug(RemoteSupportHelper helper, int level, String msg) {

        try {
            // The int level is boxed with new Integer because the array holds objects; the order
            // sent is helper, level, then msg.
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "debug", // NOI18N
                    new Object[]{helper, new Integer(level), msg});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (DebugReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Unlike the other methods, this one declares PosException and lets it through unchanged, and
     * it maps other failures to NetworkException instead of FatalError.
     */
    @Override
    public GetSupportObjectReply getSupportObject(RemoteSupportHelper helper, String id) throws PosException {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getSupportObject", // NOI18N
                    new Object[]{helper, id});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetSupportObjectReply) rcv.data;
        } catch (PosException t) {
            // This clause comes before the Throwable clause, so a PosException raised while
            // processing is rethrown as is instead of being wrapped.
            throw t;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            // For example, a ClassCastException from an unexpected response type ends up here,
            // wrapped in NetworkException.
            throw new NetworkException(t);
        }
    }

    /**
     * The Class object itself is placed in the argument array after the helper; the reply is cast
     * to GetSupportObjectByClassReply.
     */
    @Override
    public GetSupportObjectByClassReply getSupportObjectByClass(RemoteSupportHelper helper, Class cls) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getSupportObjectByClass", // NOI18N
                    new Object[]{helper, cls});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetSupportObjectByClassReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Sends the helper, the currency info and the gross amount in that order; nothing here checks
     * info or grossAmount for null before sending.
     */
    @Override
    public NewCurrencyByTypeReply newCurrencyByType(RemoteSupportHelper helper, ICurrencyInfo info, ScaledNumber grossAmount) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "newCurrencyByType", // NOI18N
                    new Object[]{helper, info, grossAmount});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (NewCurrencyByTypeReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Like newCurrencyByType, but identifies the currency by its code string instead of an
     * ICurrencyInfo.
     */
    @Override
    public NewCurrencyReply newCurrency(RemoteSupportHelper helper, String code, ScaledNumber grossAmount) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "newCurrency", // NOI18N
                    new Object[]{helper, code, grossAmount});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (NewCurrencyReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Sends the helper and the code string; any failure, including a bad cast, becomes FatalError.
     */
    @Override
    public GetCurrencyInfoReply getCurrencyInfo(RemoteSupportHelper helper, String code) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getCurrencyInfo", // NOI18N
                    new Object[]{helper, code});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetCurrencyInfoReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Takes no key, only the helper; the whole reply comes back as one GetAllCurrencyInfoReply.
     */
    @Override
    public GetAllCurrencyInfoReply getAllCurrencyInfo(RemoteSupportHelper helper) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getAllCurrencyInfo", // NOI18N
                    new Object[]{helper});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetAllCurrencyInfoReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    @Override
    public CurrentTransactionReply currentTransaction(RemoteSupportHelper helper, boolean terminal) {

        try {
            // terminal is boxed with new Boolean because the argument array holds objects, not
            // primitives.
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "currentTransaction", // NOI18N
                    new Object[]{helper, new Boolean(terminal)});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (CurrentTransactionReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    @Override
    public CurrentTransLineReply currentTransLine(RemoteSupportHelper helper, boolean terminal) {

        try {
            // Sends the same helper and boxed flag pair as currentTransaction, but casts to
            // CurrentTransLineReply.
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "currentTransLine", // NOI18N
                    new Object[]{helper, new Boolean(terminal)});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (CurrentTransLineReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Only the helper is sent, unlike currentTransaction, which also sends the terminal flag.
     */
    @Override
    public GetTransactionReply getTransaction(RemoteSupportHelper helper) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getTransaction", // NOI18N
                    new Object[]{helper});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetTransactionReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Only the helper is sent, unlike currentTransLine, which also sends the terminal flag.
     */
    @Override
    public GetTransLineReply getTransLine(RemoteSupportHelper helper) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getTransLine", // NOI18N
                    new Object[]{helper});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetTransLineReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Sends only the helper and returns the GetDebugLevelReply from the response's data field.
     */
    @Override
    public GetDebugLevelReply getDebugLevel(RemoteSupportHelper helper) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getDebugLevel", // NOI18N
                    new Object[]{helper});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetDebugLevelReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }

    /**
     * Sends only the helper; a failed request or a wrong reply type ends as FatalError.
     */
    @Override
    public GetDebugWriterReply getDebugWriter(RemoteSupportHelper helper) {

        try {
            GeneralRequestEx request = new GeneralRequestEx(
                    "ServerPropertiesSupport", // NOI18N
                    "getDebugWriter", // NOI18N
                    new Object[]{helper});
            GeneralResponseEx rcv = (GeneralResponseEx) GeneralRequestor.process(request);
            return (GetDebugWriterReply) rcv.data;
        } catch (ThreadDeath t) {
            throw t;
        } catch (Throwable t) {
            throw new FatalError(t);
        }
    }
}
