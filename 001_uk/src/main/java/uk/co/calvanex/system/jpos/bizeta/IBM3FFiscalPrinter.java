package uk.co.calvanex.system.jpos.bizeta;

import com.ibm.jpos.services.POSPrinter3F;

import java.util.Vector;

import jpos.BaseControl;
import jpos.FiscalPrinterConst;
import jpos.JposConst;
import jpos.JposException;
import jpos.events.DataEvent;
import jpos.events.DirectIOEvent;
import jpos.events.ErrorEvent;
import jpos.events.OutputCompleteEvent;
import jpos.events.StatusUpdateEvent;
import jpos.services.EventCallbacks;
import jpos.services.FiscalPrinterService15;

/**
 * JavaPOS Fiscal Printer service built on top of the IBM POSPrinter3F service.
 * 
 */
public class IBM3FFiscalPrinter extends POSPrinter3F
    implements FiscalPrinterService15, FiscalPrinterConst, JposConst {
    private static int[] WRITE = { 1 };
    private static int[] READ = { 2 };
    private Object waitingLock = new Object();
    private Vector waitingEvents = new Vector();
    private Vector waitingErrors = new Vector();
    private int waitingCount;
    private int printerState;
    private boolean subtotalPrinted;
    private boolean receiptVoided;
    private EscapeString endFiscalReceiptMessage;
    private long totalDue;
    private int printNormalCharacteristic;
    private EscapeString fiscalDocumentLine;
    private long fiscalDocumentAmount;
    private EscapeString nonFiscalSlipLine;
    private boolean startedNonFiscalReport;
    private boolean trainingModeActive;
    private boolean dayOpened;

    boolean debug = true;

    public void open(String logicalName, EventCallbacks cb) throws JposException {
        super.open(logicalName, new CallbackTrap(cb));
    }

    public boolean getCoverOpen() throws JposException {
        boolean ret = super.getCoverOpen();
        if (debug)
            System.err.println("cover open " + ret);
        return ret;
    }

    public void setDeviceEnabled(boolean deviceEnabled) throws JposException {
        super.setDeviceEnabled(deviceEnabled);
        if (deviceEnabled) {
            byte buffer[] = new byte[188];

            /*
             * Send a command first, then ask for the printer status.
             */
            directIOWrite(219, 0, null);

            directIO(19, READ, buffer);

            if ((buffer[17] & 0xfc) != 0) {
                if ((buffer[17] & 0xc) != 0)
                    printerState = 4;
                else if ((buffer[17] & 0x30) != 0)
                    printerState = 3;
                else
                    printerState = 2;
            } else if ((buffer[18] & 0x80) != 0) {
                switch (buffer[16]) {
                    case 0:
                    case 1:
                        printerState = 2;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        printerState = 5;
                        break;
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        printerState = 9;
                        break;
                    default:
                        printerState = -1;
                        break;
                }
            } else {
                switch (buffer[16]) {
                    case 0:
                        printerState = 1;
                        break;
                    case 1:
                        printerState = 2;
                        break;
                    case 2:
                    case 3:
                    case 4:
                        printerState = 5;
                        break;
                    case 5:
                    case 7:
                    case 8:
                    case 9:
                        printerState = 9;
                        break;
                    default:
                        printerState = -1;
                        break;
                }
            }
            trainingModeActive = (buffer[18] & 0x10) != 0;
            dayOpened = (buffer[18] & 0x20) != 0;

            if (debug) {
                System.err.println("status byte 25=" + Integer.toHexString(buffer[16] & 0xff) +
                    " byte 26=0x" + Integer.toHexString(buffer[17] & 0xff) + " byte 27=0x" +
                    Integer.toHexString(buffer[18] & 0xff));
                System.err.println("printerState=" + printerState +
                    " trainingModeActive=" + trainingModeActive + " dayOpened=" + dayOpened);
            }
        }
    }

    public boolean getCapAmountAdjustment() {
        return true;
    }

    public boolean getCapAmountNotPaid() {
        return true;
    }

    public boolean getCapDuplicateReceipt() {
        return false;
    }

    public boolean getCapFixedOutput() {
        return false;
    }

    public boolean getCapHasVatTable() {
        return false;
    }

    public boolean getCapIndependentHeader() {
        return false;
    }

    public boolean getCapItemList() {
        return false;
    }

    public boolean getCapNonFiscalMode() {
        return true;
    }

    public boolean getCapOrderAdjustmentFirst() {
        return false;
    }

    public boolean getCapPercentAdjustment() {
        return false;
    }

    public boolean getCapPositiveAdjustment() {
        return false;
    }

    public boolean getCapRemainingFiscalMemory() {
        return false;
    }

    public boolean getCapReservedWord() {
        return true;
    }

    public boolean getCapSetHeader() {
        return true;
    }

    public boolean getCapSetPOSID() {
        return false;
    }

    public boolean getCapSetStoreFiscalID() {
        return false;
    }

    public boolean getCapSetTrailer() {
        return false;
    }

    public boolean getCapSetVatTable() {
        return false;
    }

    public boolean getCapSlpFiscalDocument() {
        return true;
    }

    public boolean getCapSlpFullSlip() {
        return true;
    }

    public boolean getCapSlpValidation() {
        return false;
    }

    public boolean getCapSubAmountAdjustment() {
        return false;
    }

    public boolean getCapValidateJournal() {
        return true;
    }

    public boolean getCapXReport() {
        return false;
    }

    public boolean getCapSubPercentAdjustment() {
        return false;
    }

    public boolean getCapReceiptNotPaid() {
        return true;
    }

    public boolean getCapAdditionalLines() {
        return true;
    }

    public boolean getCapCheckTotal() {
        return false;
    }

    public boolean getCapSubtotal() {
        return true;
    }

    public boolean getCapDoubleWidth() {
        return true;
    }

    public boolean getCapPowerLossReport() {
        return false;
    }

    public boolean getCheckTotal() {
        return false;
    }

    public void setCheckTotal(boolean checkTotal) {
    }

    public boolean getCapPredefinedPaymentLines() {
        return false;
    }

    public boolean getCapTrainingMode() {
        return true;
    }

    public boolean getDayOpened() {
        return dayOpened;
    }

    public boolean getDuplicateReceipt() {
        return false;
    }

    public void setDuplicateReceipt(boolean duplicateReceipt) {
    }

    public boolean getFlagWhenIdle() {
        return false;
    }

    public void setFlagWhenIdle(boolean flagWhenIdle) {
    }

    public boolean getTrainingModeActive() {
        return trainingModeActive;
    }

    public int getCountryCode() {
        return FPTR_CC_ITALY;
    }

    public int getErrorState() {
        if (debug)
            System.err.println("Unimplemented function called");
        return 0;
    }

    public int getMessageLength() {
        return 12;
    }

    public int getNumTrailerLines() {
        return 0;
    }

    public int getNumVatRates() {
        return 0;
    }

    public int getPrinterState() {
        return printerState;
    }

    public int getQuantityDecimalPlaces() {
        return 0;
    }

    public int getQuantityLength() {
        return 0;
    }

    /**
     * Remaining fiscal memory is not reported; always returns 0.
     */
    public int getRemainingFiscalMemory() {
        return 0;
    }

    /**
     * Returns the type of the slip station; fixed, cannot be changed.
     */
    public int getSlipSelection() {
        return 1;
    }

    public void setSlipSelection(int slipSelection) {
    }

    public int getNumHeaderLines() {
        return 5;
    }

    public int getErrorOutID() {
        if (debug)
            System.err.println("Unimplemented function called");
        return 0;
    }

    public int getAmountDecimalPlace() {
        return 2;
    }

    public int getDescriptionLength() {
        return 24;
    }

    public String getReservedWord() {
        return "TOTAL";
    }

    public String getPredefinedPaymentLines() {
        return "";
    }

    public void beginNonFiscal() throws JposException {
        if (debug)
            System.err.println("beginNonFiscal");
        if (printerState != FPTR_PS_MONITOR)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        printerState = FPTR_PS_NONFISCAL;
        startedNonFiscalReport = false;
        nonFiscalSlipLine = null;
    }

    public void endNonFiscal() throws JposException {
        if (debug)
            System.err.println("endNonFiscal");
        if (printerState != FPTR_PS_NONFISCAL)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
        if (startedNonFiscalReport) {
            directIOWrite(222, 0, null);
            directIOWrite(238, 1, null);
            startedNonFiscalReport = false;
        }
        if (nonFiscalSlipLine != null)
            directIOWrite(193, nonFiscalSlipLine.mode + 5, pad(nonFiscalSlipLine.string, 86));
        printerState = FPTR_PS_MONITOR;
    }

    public void printNormal(int station, String data) throws JposException {
        if (debug)
            System.err.println("printNormalLine " + data);
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < data.length(); i++) {
            char c = data.charAt(i);
            if (c == '@') {
                endNonFiscal();
                return;
            } else if (c == '\n') {
                printNormalLine(station, buffer.toString());
                buffer.setLength(0);
            } else if (c == '\r')
                ;
            else
                buffer.append(c);
        }
        if (buffer.length() > 0)
            printNormalLine(station, buffer.toString());
        printNormalCharacteristic = 0;
    }

    public void beginTraining() throws JposException {
        directIOWrite(29, 0, null);
        trainingModeActive = true;
    }

    public void endTraining() throws JposException {
        directIOWrite(28, 0, null);
        trainingModeActive = false;
    }

    public void beginItemList(int vatID) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void endItemList() throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void verifyItem(String itemName, int vatID) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void beginFixedOutput(int station, int documentType) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void endFixedOutput() throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void printFixedOutput(int documentType, int lineNumber, String data)
        throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void beginFiscalDocument(int documentAmount) throws JposException {
        if (debug)
            System.err.println("beginFiscalDocument");
        if (printerState != FPTR_PS_MONITOR)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        printerState = FPTR_PS_FISCAL_DOCUMENT;
        dayOpened = true;
        fiscalDocumentAmount = documentAmount;
        fiscalDocumentLine = null;
    }

    public void endFiscalDocument() throws JposException {
        if (debug)
            System.err.println("endFiscalDocument");
        if (printerState != FPTR_PS_FISCAL_DOCUMENT)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        EscapeString esc = fiscalDocumentLine != null ? fiscalDocumentLine : new EscapeString();

        directIOWrite(228, esc.mode + 5,
            pad(esc.string, 77)
                + pad(fiscalDocumentAmount, 9));

        printerState = FPTR_PS_MONITOR;
    }

    public void printFiscalDocumentLine(String documentLine) throws JposException {
        if (debug)
            System.err.println("endFiscalDocument");
        if (printerState != FPTR_PS_FISCAL_DOCUMENT)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        if (fiscalDocumentLine != null)
            directIOWriteAsync(225, fiscalDocumentLine.mode + 5, pad(fiscalDocumentLine.string, 86));
        fiscalDocumentLine = new EscapeString(documentLine);
    }

    public void printDuplicateReceipt() throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void beginFiscalReceipt(boolean printHeader) throws JposException {
        if (debug)
            System.err.println("beginFiscalReceipt");
        if (printerState != FPTR_PS_MONITOR)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        directIOWriteAsync(1, 0, null);

        printerState = FPTR_PS_FISCAL_RECEIPT;
        dayOpened = true;
        subtotalPrinted = false;
        receiptVoided = false;
        endFiscalReceiptMessage = null;
        totalDue = 0;
    }

    public void endFiscalReceipt(boolean printHeader) throws JposException {
        if (debug)
            System.err.println("endFiscalReceipt");
        if (printerState != FPTR_PS_FISCAL_RECEIPT_ENDING)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        EscapeString esc = endFiscalReceiptMessage != null ? endFiscalReceiptMessage
            : new EscapeString();

        directIOWrite(receiptVoided ? 7 : 6, 0, pad(esc.string, 12));

        if (esc.string.length() == 0 || esc.string.charAt(0) != '@')
            directIOWrite(238, 1, null);

        printerState = FPTR_PS_MONITOR;
    }

    public void printRecItem(String description, long price, int quantity, int vatInfo,
        long unitPrice, String unitName) throws JposException {
        if (debug)
            System.err.println("printRecItem");
        if (printerState != FPTR_PS_FISCAL_RECEIPT)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
        EscapeString esc = new EscapeString(description);

        /*
         * The quantity is not sent to the printer.
         */
        directIOWriteAsync(210, esc.mode,
            pad(esc.string, 24)
                + pad(price, 10));

        subtotalPrinted = false;
        totalDue += price;
    }

    public void printRecMessage(String message) throws JposException {
        if (debug)
            System.err.println("printRecMessage");
        if (printerState != FPTR_PS_FISCAL_RECEIPT_ENDING)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
        if (endFiscalReceiptMessage != null) {
            directIOWriteAsync(234, endFiscalReceiptMessage.mode + 1,
                pad(endFiscalReceiptMessage.string, 38));
        }
        endFiscalReceiptMessage = new EscapeString(message);
    }

    public void printRecItemAdjustment(int adjustmentType, String description, long amount,
        int vatInfo) throws JposException {
        if (debug)
            System.err.println("printRecItemAdjustment");
        if (printerState != FPTR_PS_FISCAL_RECEIPT)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        if (adjustmentType != FPTR_AT_AMOUNT_DISCOUNT)
            throw new JposException(JPOS_E_ILLEGAL);

        EscapeString esc = new EscapeString(description);
        if (amount < 0)
            directIOWriteAsync(211, (esc.mode + 3) | 0x40,
                pad(esc.string, 24)
                    + pad(-amount, 10));
        else
            directIOWriteAsync(211, esc.mode + 3,
                pad(esc.string, 24)
                    + pad(amount, 10));

        subtotalPrinted = false;
        totalDue -= amount;
    }

    public void printRecRefund(String description, long amount, int vatInfo) throws JposException {
        if (debug)
            System.err.println("printRecRefund");
        if (printerState != FPTR_PS_FISCAL_RECEIPT)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
        EscapeString esc = new EscapeString(description);
        directIOWriteAsync(211, esc.mode,
            pad(esc.string, 24)
                + pad(amount, 10));
        subtotalPrinted = false;
        totalDue -= amount;
    }

    public void printRecVoidItem(String description, long amount, int quantity,
        int adjustmentType, long adjustment, int vatInfo) throws JposException {
        if (quantity > 1)
            description = quantity + " x " + description;

        if (printerState != FPTR_PS_FISCAL_RECEIPT)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        if (adjustmentType != FPTR_AT_AMOUNT_DISCOUNT)
            throw new JposException(JPOS_E_ILLEGAL);

        EscapeString esc = new EscapeString(description);
        directIOWriteAsync(211, esc.mode + 1,
            pad(esc.string, 24)
                + pad(amount, 10));
        subtotalPrinted = false;
        totalDue -= amount;
    }

    public void printRecSubtotal(long amount) throws JposException {
        if (debug)
            System.err.println("printRecSubtotal");
        if (printerState != FPTR_PS_FISCAL_RECEIPT)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        directIOWriteAsync(212, 0, pad(amount, 10));
        subtotalPrinted = true;
    }

    public void printRecTotal(long total, long payment, String description) throws JposException {
        if (debug)
            System.err.println("printRecTotal");
        switch (printerState) {
            case FPTR_PS_FISCAL_RECEIPT:
            case FPTR_PS_FISCAL_RECEIPT_TOTAL:
                break;
            default:
                throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
        }

        if (!subtotalPrinted)
            directIOWriteAsync(212, 0, pad(total, 10));
        EscapeString esc = new EscapeString(description);

        if (payment < 0)
            directIOWriteAsync(213, esc.mode | 0x40,
                pad(esc.string, 12)
                    + pad(-payment, 10));
        else
            directIOWriteAsync(213, esc.mode,
                pad(esc.string, 12)
                    + pad(payment, 10));
        totalDue -= payment;

        printerState = totalDue <= 0 ? FPTR_PS_FISCAL_RECEIPT_ENDING : FPTR_PS_FISCAL_RECEIPT_TOTAL;
    }

    public void printRecNotPaid(String description, long amount) throws JposException {
        if (printerState != FPTR_PS_FISCAL_RECEIPT && printerState != FPTR_PS_FISCAL_RECEIPT_TOTAL)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        if (!subtotalPrinted)
            directIOWriteAsync(212, 0, pad(totalDue, 10));

        EscapeString esc = new EscapeString(description);
        directIOWriteAsync(213, esc.mode,
            pad(esc.string, 12)
                + pad(amount, 10));

        printerState = amount >= totalDue ? FPTR_PS_FISCAL_RECEIPT_ENDING : FPTR_PS_FISCAL_RECEIPT_TOTAL;
        totalDue -= amount;
    }

    public void printRecVoid(String description) throws JposException {
        if (printerState != FPTR_PS_FISCAL_RECEIPT)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);
        receiptVoided = true;
        endFiscalReceiptMessage = new EscapeString(description);
        printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
    }

    public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount)
        throws JposException {
        if (printerState != FPTR_PS_FISCAL_RECEIPT_TOTAL)
            throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE);

        EscapeString esc = new EscapeString(description);
        directIOWriteAsync(213, esc.mode | 0x40,
            pad(esc.string, 12)
                + pad(amount, 10));
        totalDue += amount;
    }

    public void printXReport() throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void printZReport() throws JposException {
        directIOWrite(19, 0, null, 60000);
        dayOpened = false;
    }

    public void printPeriodicTotalsReport(String date1, String date2) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void printPowerLossReport() throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void printReport(int reportType, String startNum, String endNum) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void clearError() throws JposException {
        resetPrinter();
    }

    public void resetPrinter() throws JposException {
        try {
            /*
             * Void any open fiscal receipt
             */
            directIOWrite(7, 0, pad("", 12));
        } catch (JposException e) {
        }
        try {
            directIOWrite(16, 0, null);
        } catch (JposException e) {
        }
        try {
            directIOWrite(194, 0, null);
        } catch (JposException e) {
        }
        try {
            /*
             * End non-fiscal report
             */
            directIOWrite(222, 0, null);
        } catch (JposException e) {
        }
        try {
            /*
             * End training mode
             */
            directIOWrite(28, 0, null);
        } catch (JposException e) {
        }
        printerState = FPTR_PS_MONITOR;
    }

    public void getData(int dataItem, int[] optArgs, String[] data) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void getDate(String[] date) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void getTotalizer(int vatID, int optArgs, String[] data) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void getVatEntry(int vatID, int optArgs, int[] vatRate) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setDate(String date) throws JposException {

        // JavaPOS gives the date as ddmmyyyyhhmm, without seconds; the printer takes
        // ddmmyyyyhhmmss.
        String anno = date.substring(4,8);
        String mese = date.substring(2,4);
        String giorno = date.substring(0,2);
        String ore = date.substring(8,10);
        String minuti = date.substring(10,12);
        String secondi = "00";

        String dttime = giorno + mese + anno + ore + minuti +  secondi;

        if (debug)
            System.err.println("Date And Time " + date + " " + dttime);

        EscapeString esc = new EscapeString(dttime);

        directIOWrite(22, 0, pad(esc.string, 14));
    }

    public void setHeaderLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
    
        if (debug)
            System.err.println(text + " Formato " + lineNumber);
  
        if ( lineNumber < 1 || lineNumber > 5)
                throw new JposException(JPOS_E_ILLEGAL);
    
     EscapeString esc = new EscapeString(text);
        text = esc.string;
        int len = text.length();

        String spazi = "                                   ";

        if ( lineNumber == 1 ) {
                String header = spazi.substring(0, Math.max(0, (35-len)/2)).concat(text);
                header = '\u000e' + header + '\u0014';
                directIOWrite(215, 56 + lineNumber , pad(header,36));
        } else {
                String header = spazi.substring(0, Math.max(0, (30-len)/2)).concat(text);
                directIOWrite(215, 40 + lineNumber , pad(header,36));
        }

    }

    public void setPOSID(String POSID, String cashierID) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setStoreFiscalID(String ID) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setTrailerLine(int lineNumber, String text, boolean doubleWidth)
        throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setVatTable() throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setVatValue(int vatID, String vatValue) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void beginInsertion(int timeout) throws JposException {

        boolean forever = timeout == -1;

        while (getSlpEmpty()) {
            if (timeout == 0 || (!forever && timeout < 0))
                throw new JposException(JPOS_E_TIMEOUT);
            try {
                Thread.sleep(700);
                timeout -= 700;
            } catch (InterruptedException e) {
            }
        }
    }

    public void endInsertion() throws JposException {
        directIOWrite(237, 0, null);
    }

    public void beginRemoval(int timeout) throws JposException {
        boolean forever = timeout == -1;
        while (!getSlpEmpty()) {
            if (timeout == 0 || (!forever && timeout < 0))
                throw new JposException(JPOS_E_TIMEOUT);
            try {
                Thread.sleep(700);
                timeout -= 700;
            } catch (InterruptedException e) {
            }
        }
    }

    public void endRemoval() throws JposException {
    }

    /**
     * Prints a single line, without line terminator, on the given station.
     */
    private void printNormalLine(int station, String data) throws JposException {
        EscapeString esc = new EscapeString(data, printNormalCharacteristic);

        printNormalCharacteristic = esc.mode;

        /*
         * A typeface significantly changes the format of this command.
         */
        if (esc.typeface != 0) {
            int type = 7;
            switch (esc.typeface) {
                case 101:
                    type = 0;
                    break;
                case 102:
                    type = 1;
                    break;
                case 103:
                    type = 3;
                    break;
                case 104:
                    type = 2;
                    break;
                case 106:
                    type = 5;
                    break;
                case 107:
                    type = 6;
                    break;
                case 108:
                    type = 4;
                    break;
                case 109:
                    type = 8;
                    break;
                case 110:
                    type = 7;
                    break;
            }
            switch (station) {
                case FPTR_S_JOURNAL:
                    directIOWrite(200, 1, "\1");
                    break;
                case FPTR_S_RECEIPT:
                    directIOWrite(200, 1, "\0");
                    break;
                case FPTR_S_SLIP:
                    directIOWrite(200, 1, "\2");
                    break;
            }
            directIOWrite(201, 32 + type, esc.string.trim() + '\0');
        } else {
            switch (station) {
                case FPTR_S_JOURNAL:
                    directIOWriteAsync(234, esc.mode + 65, pad(esc.string, 38));
                    break;
                case FPTR_S_RECEIPT:
                    if (printerState == FPTR_PS_FISCAL_RECEIPT_ENDING) {
                        if (endFiscalReceiptMessage != null)
                            directIOWriteAsync(234, endFiscalReceiptMessage.mode + 1,
                                pad(endFiscalReceiptMessage.string, 38));
                        endFiscalReceiptMessage = esc;
                    } else {
                        if (printerState == FPTR_PS_NONFISCAL || printerState == FPTR_PS_MONITOR) {
                            if (!startedNonFiscalReport) {
                                directIOWriteAsync(221, 0, null);
                                startedNonFiscalReport = true;
                                printerState = FPTR_PS_NONFISCAL;
                            }
                        }
                        directIOWriteAsync(234, esc.mode + 1, pad(esc.string, 38));
                    }
                    if (esc.cut)
                        directIOWrite(238, 1, null);
                    break;
                case FPTR_S_SLIP:
                    if (nonFiscalSlipLine != null)
                        directIOWriteAsync(192, nonFiscalSlipLine.mode + 5, pad(
                            nonFiscalSlipLine.string, 86));
                    nonFiscalSlipLine = esc;
                    break;
                default:
                    throw new JposException(JPOS_E_ILLEGAL);
            }
        }
    }

    /**
     * Pads data with trailing spaces, or truncates it, to exactly len
     * characters.
     * 
     * @param len
     *            the required length of the string.
     */
    private String pad(String data, int len) {
        if (data.length() > len)
            return data.substring(0, len);
        while (data.length() < len)
            data += ' ';
        return data;
    }

    /**
     * Converts a long amount of cents (or pence, etc.) into a right-aligned
     * string of at least len characters representing whole euros (or pounds,
     * etc.).
     * 
     * @param data
     *            number to be formatted.
     * @param len
     *            minimum number of characters in the string to be returned.
     */
    private String pad(long data, int len) {
        String s = Long.toString(data / 100);
        while (s.length() < len)
            s = ' ' + s;
        return s;
    }

    /**
     * Sends a command to the printer and waits up to 5 seconds for
     * acknowledgement.
     */
    private void directIOWrite(int command, int extension, String data) throws JposException {
        directIOWrite(command, extension, data, 5000);
    }

    /**
     * Sends an asynchronous command to the printer and waits for
     * acknowledgement. This method will throw an JposExpcetion if the printer
     * returns an error.
     * 
     * @param command
     *            value to pass to the printer.
     * @param extension
     *            value to pass to the printer.
     * @param data
     *            value to pass to printer, may be null.
     * @param timeout
     *            maximum number of milliseconds to wait for a response.
     */
    private void directIOWrite(int command, int extension, String data, long timeout)
        throws JposException {
        directIOWriteAsync(command, extension, data);
        synchronized (waitingLock) {
            while (waitingCount > 0) {
                if (waitingEvents.isEmpty() && waitingErrors.isEmpty()) {
                    try {
                        waitingLock.wait(timeout);
                    } catch (InterruptedException e) {
                    }
                }
                processErrorEvent();
                if (waitingEvents.isEmpty())
                    throw new JposException(JPOS_E_TIMEOUT, "No response from printer");
                waitingEvents.removeElementAt(0);
                waitingCount--;
            }
        }
    }

    /**
     * Sends an asynchronous command to the printer and returns immediately.
     */
    private void directIOWriteAsync(int command, int extension, String data) throws JposException {
        byte[] dataBytes = null;
        int len = 2;
        if (data != null) {
            dataBytes = data.getBytes();
            len += dataBytes.length;
        }
        byte[] buffer = new byte[len];
        buffer[0] = (byte) command;
        buffer[1] = (byte) extension;
        if (dataBytes != null)
            System.arraycopy(dataBytes, 0, buffer, 2, dataBytes.length);

        synchronized (waitingLock) {
            waitingCount++;
            if (debug)
                System.err.println("Sending command " + Integer.toHexString(command) + " data " +
                    data);
            directIO(19, WRITE, buffer);
        }
        processErrorEvent();
    }

    /**
     * If there is a printer error event, map the printer error code to a
     * JposException, and throw it.
     */
    private void processErrorEvent() throws JposException {
        if (!waitingErrors.isEmpty()) {
            DirectIOEvent error = (DirectIOEvent) waitingErrors.elementAt(0);
            waitingErrors.removeElementAt(0);
            waitingCount--;
            if (error.getEventNumber() == 21)
                throw convertErrorCode(error.getData());
            throw new JposException(JPOS_E_FAILURE, "Unknown response from printer");
        }
    }

    /**
     * Given a printer error code, return a corresponding JposException.
     */
    private JposException convertErrorCode(int code) {
        switch (code) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13:
            case 14:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_RECEIPT_TOTAL_OVERFLOW,
                    "Printer returned error code " + code);
            case 15:
            case 24:
            case 26:
            case 29:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_NEGATIVE_TOTAL,
                    "Printer returned error code " + code);
            case 25:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WORD_NOT_ALLOWED,
                    "Printer returned error code " + code);
            case 27:
            case 68:
            case 69:
            case 136:
            case 137:
            case 138:
            case 139:
            case 140:
            case 141:
            case 143:
            case 144:
            case 157:
            case 158:
            case 161:
            case 167:
            case 168:
            case 169:
            case 170:
            case 171:
            case 172:
            case 173:
            case 174:
            case 175:
            case 184:
            case 189:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE,
                    "Printer returned error code " + code);
            case 53:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_DATE,
                    "Printer returned error code " + code);
            case 64:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT,
                    "Printer returned error code " + code);
            case 89:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_FISCAL_MEMORY_FULL,
                    "Printer returned error code " + code);
            case 109:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_FISCAL_MEMORY_DISCONNECTED,
                    "Printer returned error code " + code);
            case 131:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_MISSING_DEVICES,
                    "Printer returned error code " + code);
            case 200:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_REC_EMPTY,
                    "Printer returned error code " + code);
            case 202:
            case 213:
            case 214:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_SLP_EMPTY,
                    "Printer returned error code " + code);
            case 203:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN,
                    "Printer returned error code " + code);
            case 206:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_JRN_EMPTY,
                    "Printer returned error code " + code);
            case 225:
            case 226:
            case 237:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_SLP_FORM,
                    "Printer returned error code " + code);
            default:
                return new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_TECHNICAL_ASSISTANCE,
                    "Printer returned error code " + code);
        }
    }

    /**
     * Text with its JavaPOS escape sequences removed, together with the
     * printer settings those sequences requested.
     * 
     */
    class EscapeString {
        String string;
        int typeface; // Non-zero if a typeface was set
        boolean cut; // True if cut paper was requested
        int mode;

        /**
         * Convert a string containing escape sequences to a string that ignores
         * the escape sequences, and formatting flags for the printer. Note that
         * many escape sequences are ignore for now. Note also that a message
         * that uses any typefaces significantly changes the format of this
         * command.
         * 
         * @param data
         *            string to be processed containing escape sequences.
         * @param initialMode
         *            initial printer control settings. This would be changed as
         *            a result of processing this string.
         */
        EscapeString(String data, int initialMode) {
            StringBuffer buffer = new StringBuffer();
            int nextMode = 0;
            int number = 0; // Value of last number parsed from escape string.
            int state = 0; // Initial state.
            mode = initialMode;
            for (int i = 0; i < data.length(); i++) {
                char c = data.charAt(i);
                switch (state) {
                    case 0: // Not in an escape sequence
                        if (c == '\33')
                            state = 1; // Look for a possible escape sequence.
                        else
                            buffer.append(c); // Ordinary character.
                        break;
                    case 1: // State after seeing \33
                        if (c == '|') {
                            state = 2;
                            nextMode = 0;
                            number = 0;
                        } else {
                            buffer.append('\33').append(c);
                            state = 0; // Didn't match escape sequence, so
                            // ordinary character.
                        }
                        break;
                    case 2: // In an escape sequence.
                        switch (c) {
                            case 'P':
                                cut = true;
                                break;
                            case 'C':
                                mode |= nextMode;
                                break;
                            case 'T':
                                typeface = number;
                                break;
                            case '2':
                            case '4':
                                nextMode |= 8;
                                break;
                            case 'b':
                                nextMode |= 0x20;
                                break;
                        }
                        if (c >= '0' && c <= '9')
                            number = number * 10 + (c - '0');
                        if (Character.isUpperCase(c))
                            state = 0; // Back to non-escape sequence state
                        break;
                }
            }
            string = buffer.toString();
        }

        /**
         * Convert a string containing escape sequences to a string that ignores
         * the escape sequences, and formatting flags for the printer. Note that
         * many escape sequences are ignore for now. Note also that a message
         * that uses any typefaces significantly changes the format of this
         * command.
         * 
         * @param data
         *            string to be processed containing escape sequences.
         */
        EscapeString(String data) {
            this(data, 0);
        }

        /**
         * Instantiate a EscapeString representing the null string .
         */
        EscapeString() {
            this("");
        }
    }

    /**
     * Monitors for fiscal printer events.
     * 
     */
    class CallbackTrap implements EventCallbacks {
        private EventCallbacks original;

        CallbackTrap(EventCallbacks original) {
            this.original = original;
        }

        public BaseControl getEventSource() {
            return original.getEventSource();
        }

        public void fireDirectIOEvent(DirectIOEvent e) {
            if (debug)
                System.err.println("directIO event " + e.getEventNumber() + " " + e.getData() +
                    " " + e.getObject());

            synchronized (waitingLock) {
                switch (e.getEventNumber()) {
                    case 23:
                        break;

                    case 22:
                        waitingEvents.addElement(e);
                        waitingLock.notify();
                        break;

                    default:
                        waitingErrors.addElement(e);
                        waitingLock.notify();
                        break;
                }
            }
            original.fireDirectIOEvent(e);
        }

        public void fireDataEvent(DataEvent e) {
            if (debug)
                System.err.println("data event " + e);
            original.fireDataEvent(e);
        }

        public void fireOutputCompleteEvent(OutputCompleteEvent e) {
            if (debug)
                System.err.println("output complete event " + e);
            original.fireOutputCompleteEvent(e);
        }

        public void fireErrorEvent(ErrorEvent e) {
            if (debug)
                System.err.println("error event " + e);
            original.fireErrorEvent(e);
        }

        public void fireStatusUpdateEvent(StatusUpdateEvent e) {
            if (debug)
                System.err.println("status update event " + e);
            original.fireStatusUpdateEvent(e);
        }
    }
}
