/*
 * Declares the calls a SafePay cash handling device offers, with its supporting types: transaction
 * type codes, a checked exception that carries a numeric error code, read-only holders for deposit
 * or dispense results and currency information, and a callback type for device events. Every
 * device call declares SafePayException, so callers must handle a device error code on any call.
 */
package uk.co.calvanex.system.device;

/**
 * Interface to a SafePay cash handling device.
 */
public interface ISafePayInterface {
    /**
     * Transaction type codes 0 to 5; fields in an interface are implicitly public, static and
     * final, so these are shared constants.
     */
    static final int SALE = 0x00;
    static final int RETURN = 0x01;
    static final int FLOAT = 0x02;
    static final int BANK = 0x03;
    static final int EXCHANGE = 0x04;
    static final int CASH_BACK = 0x05;


    /**
     * A class nested in an interface is implicitly public and static; it is built with no message,
     * so the error code is its only detail.
     */
    class SafePayException extends Exception {
        private int errorCode;

        public SafePayException(int errorCode){
            super();
            this.errorCode = errorCode;
        }

        public int getErrorCode(){
            return errorCode;
        }
    }

    /**
     * Fields are set only in the constructor and have no setters, so a Result stays fixed once
     * built; getDeposit and dispense return it.
     */
    public static class Result {
        private int amount;
        private String cashCnt;
        private String currency;

        public Result(int amount, String cashCnt, String currency){
            this.amount = amount;
            this.cashCnt = cashCnt;
            this.currency = currency;
        }

        public int getAmount(){
            return amount;
        }

        public String getCashCnt(){
            return cashCnt;
        }

        public String getCurrency(){
            return currency;
        }
    }

    /**
     * Read-only pair of strings returned by getCurrencyInfo and getCurrencyUnitInfo.
     */
    class Info {
        private String unitSupport;
        private String unitAccept;

        public Info(String unitSupport, String unitAccept){
            this.unitSupport = unitSupport;
            this.unitAccept = unitAccept;
        }

        public String getUnitSupport(){
            return unitSupport;
        }

        public String getUnitAccept(){
            return unitAccept;
        }
    }

    public void protocolSelect(String connStr) throws SafePayException;
    public void protocolStartV(int timeout, int version) throws SafePayException;
    public void protocolStop() throws SafePayException;
    public void registerEventHandler(EventHandler eventHandler, int eventMask) throws SafePayException;
    public void logIn(String oper, String datetime) throws SafePayException;
    public void logOut() throws SafePayException;
    public int deposit() throws SafePayException;
    public Result getDeposit(int mode, String currency) throws SafePayException;
    public Result dispense(int amount, int transType, String cashCnt, String currency, int exchangeMode) throws SafePayException;
    public int status() throws SafePayException;
    public void check() throws SafePayException;
    public String message() throws SafePayException;
    public void openCover(int door) throws SafePayException;
    public void noteTransfer(int unit) throws SafePayException;
    public void setCassetteState(int cid, int mode) throws SafePayException;
    public Info getCurrencyInfo() throws SafePayException;
    public Info getCurrencyUnitInfo(String currency) throws SafePayException;
    public String getCashCount(String mode) throws SafePayException;
    public void forceNoteAs(int value) throws SafePayException;

    /**
     * Callback handed to registerEventHandler, which receives an event code and two long data
     * values.
     */
    public interface EventHandler {
        public void eventHandlerFunction(int EventCode, long Data1, long Data2);
    }

}
