/*
 * Connects the POS engine to a cash deposit and change device through ISafePayInterface, and
 * publishes the running paid-in amount as a bound property. The constructor builds the native
 * device and a Data bean. initialize registers the bean with the engine, opens the device protocol
 * and starts a daemon poller. A sale moves through startTransaction (log in, SELLING), polling
 * that copies each deposit total into the bean, freezeDeposit (TENDERING, returns the total),
 * dispenseChange (back to SELLING) and endTransaction (log out, LOGGED_OFF, amount reset). Device
 * amounts are integers with two implied decimal places, and each device failure in the transaction
 * methods is rethrown as a FatalError.
 */
package uk.co.calvanex.system.device;

import java.text.SimpleDateFormat;
import java.util.Date;

import uk.co.calvanex.system.base.BasicData;
import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ISafePay;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.ScaledNumber;

public class SafePay extends BasicSupport 
implements ISafePay, IInitialize, Runnable {
    //======================================================================
    public static class Data extends BasicData {
        //==================================================================
        private ICurrency paidIn;
        //------------------------------------------------------------------
        public ICurrency getPaidIn() {
            return paidIn;
        }

        public void setPaidIn(ICurrency value) {
            ICurrency oldValue = paidIn;
            paidIn = value;
            // Listeners get both the old and the new value, so displays can refresh whenever the
            // poller publishes a new deposit total.
            firePropertyChange("paidIn", oldValue, value);
            return;
        }
    }

    //======================================================================
    public static class Dummy implements ISafePayInterface {
        //------------------------------------------------------------------
        public void protocolSelect(String connStr) {
            return;
        }

        public void protocolStartV(int majorVer, int minorVer) {
            return;
        }

        public void protocolStop() {
            return;
        }

        public void registerEventHandler(EventHandler handler, int param) {
            return;
        }

        public void logIn(String oper, String datetime) {
            return;
        }

        public void logOut() {
            return;
        }

        public int deposit() {
            return 123;
        }

        public Result getDeposit(int transType, String currency) {
            return new Result(234, null, null);
        }

        public Result dispense(int amount, int transType, 
                               String cashCnt, String currency, 
                               int exchangeMode) {
            return new Result(amount, null, null);        
        }

        public int status() {
            return 0;
        }

        public void check() {
            return;
        }

        public String message() {
            return "";
        }

        public void openCover(int coverId) 
        throws SafePayException {
            return;
        }

        public void noteTransfer(int dumpMode) 
        throws SafePayException {
            return;
        }

        public void setCassetteState(int cassetteLoc, int newState) 
        throws SafePayException {
            return;
        }

        public Info getCurrencyInfo() 
        throws SafePayException {
            return null;
        }

        public Info getCurrencyUnitInfo(String currency) 
        throws SafePayException {
            return null;
        }

        public String getCashCount(String currency) 
        throws SafePayException {
            return null;
        }

        public void forceNoteAs(int value)
        throws SafePayException {
            return;
        }
    }

    //======================================================================
    private static final int LOGGED_OFF = 1;
    private static final int SELLING = 2;
    private static final int TENDERING = 3;
    //======================================================================
    private IPosEngine posEngine;
    private ISafePayInterface device;
    /**
     * Starts at 0, which equals none of the state constants, so the poller reads nothing until
     * startTransaction sets SELLING.
     */
    private int state;
    /**
     * Last amount pushed to the bean, in device units; it lets repeated identical readings be
     * dropped.
     */
    private int displayedAmount;
    private Data data;
    //----------------------------------------------------------------------
    public SafePay() {
        device = new SafePayDevice();
        data = new Data();
        return;
    }

    //----------------------------------------------------------------------
    public void initialize(IPosEngine engine) {
        posEngine = engine;
        // The bean is registered before the device opens, so it stays visible to the engine even
        // if opening then fails with a FatalError.
        engine.addDataObject("safePay", data);
        try {
            // The protocol must be selected before it is started; the connection string is handed
            // to the device unchanged.
            device.protocolSelect("pro:arq;cha:rs232:addr:0");
            device.protocolStartV(1, 2);
        } catch (ISafePayInterface.SafePayException e) {
            throw new FatalError(e);
        }
        // The poller starts only after the protocol is up; as a daemon thread it does not keep the
        // JVM alive.
        Thread t = new DebugThread(this);
        t.setDaemon(true);
        t.start();
    }

    //----------------------------------------------------------------------
    public synchronized void startTransaction(String operatorName) {
        System.err.println("XXX startTransaction " + operatorName);
        try {
            // The login time is sent as a 14-digit local timestamp in year, month, day, hour,
            // minute, second order; state becomes SELLING only if the login succeeds.
            device.logIn(operatorName,
                          new SimpleDateFormat("yyyyMMddHHmmss")
                          .format(new Date()));
            state = SELLING;
        } catch (ISafePayInterface.SafePayException e) {
            throw new FatalError(e);
        }
        return;
    }

    //----------------------------------------------------------------------
    public synchronized ICurrency freezeDeposit() {
        System.err.println("XXX freezeDeposit");
        try {
            // Asks the device for the deposit total; switching to TENDERING stops the poller from
            // changing the shown amount afterwards.
            ISafePayInterface.Result r = device.getDeposit(0, null);
            state = TENDERING;
            setDisplayedAmount(r.getAmount());
            // A device amount of 1250 becomes a ScaledNumber with two decimals, the same value
            // that dispenseChange turns back into 1250.
            return posEngine.newCurrency
            (null, new ScaledNumber(r.getAmount(), 2));
        } catch (ISafePayInterface.SafePayException e) {
            throw new FatalError(e);
        }
    }

    //----------------------------------------------------------------------
    public synchronized void dispenseChange(ICurrency change) {
        System.err.println("XXX dispenseChange " + change);
        // Change of 3.75 is moved two places right to give 375 device units.
        ScaledNumber s = change.scaledNumberValue().movePointRight(2);
        int amount = s.intValue();
        ISafePayInterface.Result r;
        try {
            r = device.dispense(amount, 0, null, null, 0);
            state = SELLING;
        } catch (ISafePayInterface.SafePayException e) {
            // Only error code 4 is recovered from, by a second dispense of zero; any other code,
            // or a failure of that retry, is fatal. On the retry path the state is left as it was.
            if (e.getErrorCode() != 4) {
                throw new FatalError(e);
            }
            try {
                r = device.dispense(0, 0, null, null, 0);
            } catch (ISafePayInterface.SafePayException f) {
                throw new FatalError(f);
            }
        }
    }

    //----------------------------------------------------------------------
    public synchronized void endTransaction() {
        try {
            // State and amount are reset only after the device accepts the logout;
            // setDisplayedAmount(0) publishes a zero total to the bean.
            device.logOut();
            state = LOGGED_OFF;
            setDisplayedAmount(0);
        } catch (ISafePayInterface.SafePayException e) {
            throw new FatalError(e);
        }
    }

    //----------------------------------------------------------------------
    public void run() {
        // Polls the running deposit total once a second while the state is SELLING.
        for (;;) {
            try {
                // Holding the lock keeps a poll from interleaving with the transaction methods,
                // which lock the same object; sleeping outside the lock leaves them free between
                // polls.
                synchronized (this) {
                    if (state == SELLING) {
                        setDisplayedAmount(device.deposit());
                    }
                }
                // A SafePayException skips this sleep, so the next poll follows at once; an
                // interrupt is printed and polling carries on.
                Thread.sleep(1000);
            } catch (ISafePayInterface.SafePayException e) {
                // continue
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    //----------------------------------------------------------------------
    private void setDisplayedAmount(int amount) {
        // The bean is updated only on a change: from a start of 0, polls returning 500, 500, 700
        // publish 500 and then 700, and a first reading of 0 publishes nothing.
        if (displayedAmount != amount) {
            displayedAmount = amount;
            data.setPaidIn
            (posEngine.newCurrency
             (null, new ScaledNumber(amount, 2)));
        }
    }
}
