/*
 * Binds ISafePayInterface to a native library through JNI. Each interface method is a synchronized
 * instance method that forwards its arguments unchanged to a static native counterpart and passes
 * back its result or SafePayException. The library is loaded once, when the class is initialized.
 * Because the natives are static while the locks are per instance, calls are serialized only among
 * callers that share one SafePayDevice object.
 */
package uk.co.calvanex.system.device;

public class SafePayDevice implements ISafePayInterface {
    //======================================================================
    public static native void protocolSelectImpl(String connStr)
    throws SafePayException;
    public static native void protocolStartVImpl(int majorVer, int minorVer)
    throws SafePayException;
    public static native void protocolStopImpl()
    throws SafePayException;
    public static native void registerEventHandlerImpl(EventHandler handler, int param)
    throws SafePayException;
    public static native void logInImpl(String oper, String datetime)
    throws SafePayException;
    public static native void logOutImpl()
    throws SafePayException;
    public static native int depositImpl()
    throws SafePayException;
    public static native Result getDepositImpl(int transType, String currency)
    throws SafePayException;
    public static native Result dispenseImpl(int amount, int transType, 
                         String cashCnt, String currency, int exchangeMode)
    throws SafePayException;
    public static native int statusImpl()
    throws SafePayException;
    public static native void checkImpl()
    throws SafePayException;
    public static native String messageImpl()
    throws SafePayException;
    public static native void openCoverImpl(int coverId)
    throws SafePayException;
    public static native void noteTransferImpl(int dumpMode)
    throws SafePayException;
    public static native void setCassetteStateImpl(int cassetteLoc, int newState)
    throws SafePayException;
    public static native Info getCurrencyInfoImpl()
    throws SafePayException;
    public static native Info getCurrencyUnitInfoImpl(String currency)
    throws SafePayException;
    public static native String getCashCountImpl(String currency)
    throws SafePayException;
    public static native void forceNoteAsImpl(int value)
    throws SafePayException;
    //======================================================================
    static {
        // The name is mapped to a platform file such as libSafePayDevice.so or SafePayDevice.dll
        // and searched on java.library.path. A missing library raises UnsatisfiedLinkError, and
        // later uses of the class then fail with NoClassDefFoundError.
        System.loadLibrary("SafePayDevice");
    }
    //----------------------------------------------------------------------
    public SafePayDevice() {
        // The object holds no fields; it serves only as the lock for its own methods.
        return;
    }

    //----------------------------------------------------------------------
    public synchronized void protocolSelect(String connStr) 
    throws SafePayException {
        // SafePay calls this and then protocolStartV before any other method.
        protocolSelectImpl(connStr);
    }

    //----------------------------------------------------------------------
    public synchronized void protocolStartV(int majorVer, int minorVer) 
    throws SafePayException {
        protocolStartVImpl(majorVer, minorVer);
    }

    //----------------------------------------------------------------------
    public synchronized void protocolStop()
    throws SafePayException {
        protocolStopImpl();
    }

    //----------------------------------------------------------------------
    public synchronized void registerEventHandler
    (EventHandler handler, int param)
    throws SafePayException {
        registerEventHandlerImpl(handler, param);
    }

    //----------------------------------------------------------------------
    public synchronized void logIn(String oper, String datetime)
    throws SafePayException {
        // The datetime string is passed exactly as the caller formats it; SafePay sends a 14-digit
        // timestamp.
        logInImpl(oper, datetime);
    }

    //----------------------------------------------------------------------
    public synchronized void logOut()
    throws SafePayException {
        logOutImpl();
    }

    //----------------------------------------------------------------------
    public synchronized int deposit()
    throws SafePayException {
        // Returns the running deposit total as an int; SafePay polls this once a second while
        // selling.
        return depositImpl();
    }

    //----------------------------------------------------------------------
    public synchronized Result getDeposit(int transType, String currency)
    throws SafePayException {
        // SafePay calls this with 0 and null and reads the amount from the returned Result.
        return getDepositImpl(transType, currency);
    }

    //----------------------------------------------------------------------
    public synchronized Result dispense(int amount, int transType, 
                         String cashCnt, String currency, int exchangeMode)
    throws SafePayException {
        // SafePay passes the change in device units with the other arguments as 0 or null, and
        // repeats the call with amount 0 after error code 4.
        return dispenseImpl(amount, transType, cashCnt, currency, exchangeMode);
    }

    //----------------------------------------------------------------------
    public synchronized int status()
    throws SafePayException {
        // Synchronized like the other methods, so a status query waits for any call in progress on
        // this instance, such as a dispense.
        return statusImpl();
    }

    //----------------------------------------------------------------------
    public synchronized void check()
    throws SafePayException {
        checkImpl();
    }

    //----------------------------------------------------------------------
    public synchronized String message()
    throws SafePayException {
        return messageImpl();
    }

    //----------------------------------------------------------------------
    public synchronized void openCover(int coverId)
    throws SafePayException {
        openCoverImpl(coverId);
    }

    //----------------------------------------------------------------------
    public synchronized void noteTransfer(int dumpMode)
    throws SafePayException {
        noteTransferImpl(dumpMode);
    }

    //----------------------------------------------------------------------
    public synchronized void setCassetteState(int cassetteLoc, int newState)
    throws SafePayException {
        setCassetteStateImpl(cassetteLoc, newState);
    }

    //----------------------------------------------------------------------
    public synchronized Info getCurrencyInfo()
    throws SafePayException {
        return getCurrencyInfoImpl();
    }

    //----------------------------------------------------------------------
    public synchronized Info getCurrencyUnitInfo(String currency)
    throws SafePayException {
        return getCurrencyUnitInfoImpl(currency);
    }

    //----------------------------------------------------------------------
    public synchronized String getCashCount(String currency)
    throws SafePayException {
        return getCashCountImpl(currency);
    }

    //----------------------------------------------------------------------
    public synchronized void forceNoteAs(int value)
    throws SafePayException {
        forceNoteAsImpl(value);
    }
}
