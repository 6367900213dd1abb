/*
 * Simulates the bookkeeping of a JavaPOS fiscal printer with receipt and journal stations. Every
 * output call first goes through checkState, which requires the device to be claimed and enabled
 * and printerState to be one of the states that call allows; calls that print also go through
 * checkPrintable. Receipt calls move printerState from MONITOR through FISCAL_RECEIPT, sometimes
 * FISCAL_RECEIPT_TOTAL, then FISCAL_RECEIPT_ENDING, and back to MONITOR. Along the way,
 * receiptTotal and paid track the open receipt, while dailyTotal, receiptNumber and zReports carry
 * across receipts until a Z report. The line and amount methods build formatted lines and hand
 * them to the overridable print and printText hooks.
 */
package uk.co.calvanex.system.devsim;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;

import jpos.FiscalPrinterConst;
import jpos.JposException;
import jpos.services.FiscalPrinterService14;

/**
 * Stub fiscal printer with a receipt and a journal and no slip. It keeps the printer state as a
 * fiscal printer does (a receipt must be begun, totalled and ended in order, and each call is
 * refused with WRONG_STATE outside its state), but the lines it would print go to print, which
 * here throws them away. Amounts are JavaPOS currency, in units of 1/10000.
 */
public class NullFiscalPrinter extends BasicSimulator implements FiscalPrinterService14, FiscalPrinterConst {
	/**
	 * Characters per printed line.
	 */
	protected static final int LINE_CHARS = 42;
	private static final int HEADER_LINES = 4;
	private static final int TRAILER_LINES = 4;

	/**
	 * Only the receipt, non-fiscal and reset methods move this; MONITOR is the only state in which
	 * reports, settings and training changes are accepted.
	 */
	private int printerState = FPTR_PS_MONITOR;
	private boolean trainingModeActive;
	private boolean asyncMode;
	private boolean checkTotal = true;
	private boolean flagWhenIdle;
	private String[] headerLines = new String[HEADER_LINES];
	private String[] trailerLines = new String[TRAILER_LINES];
	private String posID = "";
	private String cashierID = "";
	private String storeFiscalID = "";
	/**
	 * The running total of the open receipt and the payments made on it.
	 */
	private long receiptTotal;
	/**
	 * Holds the payments and not-paid amounts on the open receipt. beginFiscalReceipt and
	 * resetPrinter clear it, and it is compared with the total to decide when the receipt may end.
	 */
	private long paid;
	/**
	 * Covers counted receipts since the last Z report; receipts ended in training mode add to
	 * neither this nor receiptNumber.
	 */
	private long dailyTotal;
	private int receiptNumber;
	/**
	 * Nothing here resets it, so it numbers Z reports for the life of this object.
	 */
	private int zReports;

	// Capabilities

	public boolean getCapAdditionalLines() { return true; }
	public boolean getCapAmountAdjustment() { return true; }
	public boolean getCapAmountNotPaid() { return true; }
	public boolean getCapCheckTotal() { return true; }
	public boolean getCapCoverSensor() { return false; }
	public boolean getCapDoubleWidth() { return false; }
	public boolean getCapDuplicateReceipt() { return false; }
	public boolean getCapFixedOutput() { return false; }
	public boolean getCapHasVatTable() { return false; }
	public boolean getCapIndependentHeader() { return false; }
	public boolean getCapItemList() { return false; }
	public boolean getCapJrnEmptySensor() { return false; }
	public boolean getCapJrnNearEndSensor() { return false; }
	public boolean getCapJrnPresent() { return true; }
	public boolean getCapNonFiscalMode() { return true; }
	public boolean getCapOrderAdjustmentFirst() { return false; }
	public boolean getCapPercentAdjustment() { return false; }
	public boolean getCapPositiveAdjustment() { return true; }
	public boolean getCapPowerLossReport() { return false; }
	public boolean getCapPredefinedPaymentLines() { return false; }
	public boolean getCapReceiptNotPaid() { return true; }
	public boolean getCapRecEmptySensor() { return false; }
	public boolean getCapRecNearEndSensor() { return false; }
	public boolean getCapRecPresent() { return true; }
	public boolean getCapRemainingFiscalMemory() { return false; }
	public boolean getCapReservedWord() { return false; }
	public boolean getCapSetHeader() { return true; }
	public boolean getCapSetPOSID() { return true; }
	public boolean getCapSetStoreFiscalID() { return true; }
	public boolean getCapSetTrailer() { return true; }
	public boolean getCapSetVatTable() { return false; }
	public boolean getCapSlpEmptySensor() { return false; }
	public boolean getCapSlpFiscalDocument() { return false; }
	public boolean getCapSlpFullSlip() { return false; }
	public boolean getCapSlpNearEndSensor() { return false; }
	public boolean getCapSlpPresent() { return false; }
	public boolean getCapSlpValidation() { return false; }
	public boolean getCapSubAmountAdjustment() { return true; }
	public boolean getCapSubPercentAdjustment() { return false; }
	public boolean getCapSubtotal() { return true; }
	public boolean getCapTrainingMode() { return true; }
	public boolean getCapValidateJournal() { return false; }
	public boolean getCapXReport() { return true; }

	// Properties

	public int getOutputID() { return 0; }
	public int getAmountDecimalPlace() { return 2; }
	public boolean getAsyncMode() { return asyncMode; }
	public void setAsyncMode(boolean asyncMode) { this.asyncMode = asyncMode; }
	public boolean getCheckTotal() { return checkTotal; }
	public void setCheckTotal(boolean checkTotal) { this.checkTotal = checkTotal; }
	public int getCountryCode() { return FPTR_CC_OTHER; }
	/**
	 * True once a receipt has been counted, even one with a zero total, because receiptNumber is
	 * then non-zero. A Z report clears both values and so closes the day again.
	 */
	public boolean getDayOpened() { return dailyTotal != 0 || receiptNumber != 0; }
	/**
	 * 42 - 12 = 30 characters, which leaves twelve columns for the amount that line right-aligns.
	 */
	public int getDescriptionLength() { return LINE_CHARS - 12; }
	public boolean getDuplicateReceipt() { return false; }
	public int getErrorLevel() { return FPTR_EL_NONE; }
	public int getErrorOutID() { return 0; }
	public int getErrorState() { return 0; }
	public int getErrorStation() { return 0; }
	public String getErrorString() { return ""; }
	public boolean getFlagWhenIdle() { return flagWhenIdle; }
	public void setFlagWhenIdle(boolean flagWhenIdle) { this.flagWhenIdle = flagWhenIdle; }
	public int getMessageLength() { return LINE_CHARS; }
	public int getNumHeaderLines() { return HEADER_LINES; }
	public int getNumTrailerLines() { return TRAILER_LINES; }
	public int getNumVatRates() { return 0; }
	public String getPredefinedPaymentLines() { return ""; }
	public int getPrinterState() { return printerState; }
	public int getQuantityDecimalPlaces() { return 3; }
	public int getQuantityLength() { return 10; }
	public int getRemainingFiscalMemory() { return 0; }
	public String getReservedWord() { return ""; }
	public int getSlipSelection() { return FPTR_SS_FULL_LENGTH; }
	public boolean getTrainingModeActive() { return trainingModeActive; }

	/**
	 * No slip station, so only the full-length value is accepted.
	 */
	public void setSlipSelection(int slipSelection) throws JposException {
		if (slipSelection != FPTR_SS_FULL_LENGTH)
			throw new JposException(JPOS_E_ILLEGAL, "No slip station");
	}

	/**
	 * Not supported, as getCapDuplicateReceipt reports.
	 */
	public void setDuplicateReceipt(boolean duplicateReceipt) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Duplicate receipts not supported");
	}

	// Status: no sensors

	public boolean getCoverOpen() throws JposException { return false; }
	public boolean getJrnEmpty() throws JposException { return false; }
	public boolean getJrnNearEnd() throws JposException { return false; }
	public boolean getRecEmpty() throws JposException { return false; }
	public boolean getRecNearEnd() throws JposException { return false; }
	public boolean getSlpEmpty() throws JposException { return true; }
	public boolean getSlpNearEnd() throws JposException { return false; }

	// Fiscal receipts

	public void beginFiscalReceipt(boolean printHeader) throws JposException {
		// Checked before the header is printed, so a refusal prints nothing and leaves the state
		// unchanged.
		checkPrinting(FPTR_PS_MONITOR);
		if (printHeader)
			printLines(headerLines);
		// Both values keep the last receipt's figures after endFiscalReceipt, so they must be
		// cleared here; until then getData still reports the previous receipt's total.
		receiptTotal = 0;
		paid = 0;
		printerState = FPTR_PS_FISCAL_RECEIPT;
	}

	/**
	 * Quantities are in thousandths; a quantity other than one is shown with its unit price.
	 */
	public void printRecItem(String description, long price, int quantity, int vatInfo, long unitPrice, String unitName) throws JposException {
		checkPrinting(FPTR_PS_FISCAL_RECEIPT);
		print(FPTR_S_JOURNAL_RECEIPT, line(description, price));
		// A quantity of 1000 is exactly one unit, so no detail line is printed. For example,
		// quantity 2500 with unit price 12000 and unitName "kg" prints "  2.500 kg x 1.20". A zero
		// unit price also suppresses the line.
		if (quantity != 1000 && unitPrice != 0)
			print(FPTR_S_JOURNAL_RECEIPT, "  " + new BigDecimal(quantity).movePointLeft(3).toPlainString()
					+ " " + unitName + " x " + amount(unitPrice));
		receiptTotal += price;
	}

	/**
	 * Discounts lower the total and surcharges raise it.
	 */
	public void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatInfo) throws JposException {
		checkPrinting(FPTR_PS_FISCAL_RECEIPT);
		// Any type other than an amount surcharge is taken as a discount: a 5000 discount adds
		// -5000 to the total and prints "-0.50".
		long signed = adjustmentType == FPTR_AT_AMOUNT_SURCHARGE ? amount : -amount;
		print(FPTR_S_JOURNAL_RECEIPT, line(description, signed));
		receiptTotal += signed;
	}

	public void printRecRefund(String description, long amount, int vatInfo) throws JposException {
		checkPrinting(FPTR_PS_FISCAL_RECEIPT);
		print(FPTR_S_JOURNAL_RECEIPT, line(description, -amount));
		receiptTotal -= amount;
	}

	public void printRecVoidItem(String description, long amount, int quantity, int adjustmentType, long adjustment, int vatInfo) throws JposException {
		checkPrinting(FPTR_PS_FISCAL_RECEIPT);
		// A voided item is taken off by subtracting its amount and printing that amount negated
		// under a VOID prefix.
		print(FPTR_S_JOURNAL_RECEIPT, line("VOID " + description, -amount));
		receiptTotal -= amount;
	}

	public void printRecMessage(String message) throws JposException {
		// Messages are allowed in all three receipt states, from the first item until the receipt
		// is ended.
		checkPrinting(new int[] { FPTR_PS_FISCAL_RECEIPT, FPTR_PS_FISCAL_RECEIPT_TOTAL, FPTR_PS_FISCAL_RECEIPT_ENDING });
		print(FPTR_S_JOURNAL_RECEIPT, message);
	}

	/**
	 * With CheckTotal set, the amount must match the printer's own total.
	 */
	public void printRecSubtotal(long amount) throws JposException {
		checkPrinting(FPTR_PS_FISCAL_RECEIPT);
		// checkAmount runs before anything prints. The line shows receiptTotal, not the caller's
		// amount; the two can differ only when CheckTotal is off.
		checkAmount(amount);
		print(FPTR_S_JOURNAL_RECEIPT, line("SUBTOTAL", receiptTotal));
	}

	public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws JposException {
		checkPrinting(FPTR_PS_FISCAL_RECEIPT);
		long signed = adjustmentType == FPTR_AT_AMOUNT_SURCHARGE ? amount : -amount;
		print(FPTR_S_JOURNAL_RECEIPT, line(description, signed));
		receiptTotal += signed;
	}

	/**
	 * Each payment is added to those before it. Once the payments cover the total the receipt can
	 * only be ended; until then it waits for further payments.
	 */
	public void printRecTotal(long total, long payment, String description) throws JposException {
		// Example with a total of 1000000 (100.00). A first payment of 600000 prints TOTAL and
		// leaves paid short, so the state becomes FISCAL_RECEIPT_TOTAL. A second payment of 500000
		// skips the TOTAL line, brings paid to 1100000, prints CHANGE 10.00 and moves to ENDING.
		checkPrinting(new int[] { FPTR_PS_FISCAL_RECEIPT, FPTR_PS_FISCAL_RECEIPT_TOTAL });
		checkAmount(total);
		// The TOTAL line prints only on the first payment, because later payments arrive in
		// FISCAL_RECEIPT_TOTAL.
		if (printerState == FPTR_PS_FISCAL_RECEIPT)
			print(FPTR_S_JOURNAL_RECEIPT, line("TOTAL", total));
		print(FPTR_S_JOURNAL_RECEIPT, line(description, payment));
		paid += payment;
		// Compared against the total passed in, which checkAmount has forced equal to receiptTotal
		// when CheckTotal is on.
		if (paid >= total) {
			if (paid > total)
				print(FPTR_S_JOURNAL_RECEIPT, line("CHANGE", paid - total));
			printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
		} else {
			printerState = FPTR_PS_FISCAL_RECEIPT_TOTAL;
		}
	}

	/**
	 * An amount left unpaid counts as paid, so it can settle the receipt.
	 */
	public void printRecNotPaid(String description, long amount) throws JposException {
		// Accepted only after a partial payment has moved the receipt to FISCAL_RECEIPT_TOTAL.
		checkPrinting(FPTR_PS_FISCAL_RECEIPT_TOTAL);
		print(FPTR_S_JOURNAL_RECEIPT, line(description, amount));
		paid += amount;
		// Here the comparison is against receiptTotal. If the payments still fall short, the state
		// stays FISCAL_RECEIPT_TOTAL and more payments can follow.
		if (paid >= receiptTotal)
			printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
	}

	public void printRecVoid(String description) throws JposException {
		checkPrinting(new int[] { FPTR_PS_FISCAL_RECEIPT, FPTR_PS_FISCAL_RECEIPT_TOTAL });
		print(FPTR_S_JOURNAL_RECEIPT, description);
		// With the total cleared, ending the voided receipt adds nothing to dailyTotal, although
		// receiptNumber still counts it outside training mode.
		receiptTotal = 0;
		printerState = FPTR_PS_FISCAL_RECEIPT_ENDING;
	}

	public void endFiscalReceipt(boolean printHeader) throws JposException {
		checkPrinting(FPTR_PS_FISCAL_RECEIPT_ENDING);
		// The trailer prints first; the header printed after it belongs to the next receipt.
		printLines(trailerLines);
		if (printHeader)
			printLines(headerLines);
		// Training receipts print normally but leave the daily total and receipt count untouched,
		// so getDayOpened and the reports ignore them.
		if (!trainingModeActive) {
			dailyTotal += receiptTotal;
			receiptNumber++;
		}
		printerState = FPTR_PS_MONITOR;
	}

	// Non-fiscal output and documents

	public void beginNonFiscal() throws JposException {
		// Uses checkState rather than checkPrinting, so entering and leaving non-fiscal mode skips
		// the printable check; only printNormal needs it.
		checkState(FPTR_PS_MONITOR);
		printerState = FPTR_PS_NONFISCAL;
	}

	/**
	 * Only the receipt and journal can print.
	 */
	public void printNormal(int station, String data) throws JposException {
		checkPrinting(FPTR_PS_NONFISCAL);
		if (station != FPTR_S_RECEIPT && station != FPTR_S_JOURNAL)
			throw new JposException(JPOS_E_ILLEGAL, "Bad station " + station);
		printText(station, data);
	}

	public void endNonFiscal() throws JposException {
		checkState(FPTR_PS_NONFISCAL);
		printerState = FPTR_PS_MONITOR;
	}

	public void beginFiscalDocument(int documentAmount) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No slip station");
	}

	public void printFiscalDocumentLine(String documentLine) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No slip station");
	}

	public void endFiscalDocument() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No slip station");
	}

	public void beginFixedOutput(int station, int documentType) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Fixed output not supported");
	}

	public void printFixedOutput(int documentType, int lineNumber, String data) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Fixed output not supported");
	}

	public void endFixedOutput() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Fixed output not supported");
	}

	public void beginItemList(int vatID) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Item lists not supported");
	}

	public void verifyItem(String itemName, int vatID) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Item lists not supported");
	}

	public void endItemList() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Item lists not supported");
	}

	public void beginInsertion(int timeout) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No slip station");
	}

	public void endInsertion() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No slip station");
	}

	public void beginRemoval(int timeout) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No slip station");
	}

	public void endRemoval() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No slip station");
	}

	// Training mode: receipts are printed but not counted

	public void beginTraining() throws JposException {
		checkState(FPTR_PS_MONITOR);
		// Both training calls require MONITOR, so the mode cannot change while a receipt or
		// non-fiscal block is open.
		trainingModeActive = true;
	}

	public void endTraining() throws JposException {
		checkState(FPTR_PS_MONITOR);
		trainingModeActive = false;
	}

	// Reports

	public void printXReport() throws JposException {
		checkPrinting(FPTR_PS_MONITOR);
		print(FPTR_S_RECEIPT, "X REPORT");
		printTotals();
	}

	/**
	 * Prints the day's totals, then starts a new day.
	 */
	public void printZReport() throws JposException {
		checkPrinting(FPTR_PS_MONITOR);
		// The pre-increment numbers the first Z report 1, and getData then returns the count of Z
		// reports printed.
		print(FPTR_S_RECEIPT, "Z REPORT " + (++zReports));
		printTotals();
		// Cleared only after printTotals, so the report shows the figures of the day being closed.
		dailyTotal = 0;
		receiptNumber = 0;
	}

	public void printReport(int reportType, String startNum, String endNum) throws JposException {
		checkPrinting(FPTR_PS_MONITOR);
		print(FPTR_S_RECEIPT, "REPORT " + startNum + " - " + endNum);
		printTotals();
	}

	public void printPeriodicTotalsReport(String date1, String date2) throws JposException {
		checkPrinting(FPTR_PS_MONITOR);
		print(FPTR_S_RECEIPT, "PERIODIC TOTALS " + date1 + " - " + date2);
		printTotals();
	}

	public void printPowerLossReport() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Power loss report not supported");
	}

	public void printDuplicateReceipt() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Duplicate receipts not supported");
	}

	// Settings

	/**
	 * Lines are numbered from 1.
	 */
	public void setHeaderLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
		// Refused outside MONITOR, so a header cannot change mid-receipt. A null text clears the
		// line, since printLines skips null entries.
		checkState(FPTR_PS_MONITOR);
		setLine(headerLines, lineNumber, text);
	}

	public void setTrailerLine(int lineNumber, String text, boolean doubleWidth) throws JposException {
		checkState(FPTR_PS_MONITOR);
		setLine(trailerLines, lineNumber, text);
	}

	public void setPOSID(String posID, String cashierID) throws JposException {
		checkState(FPTR_PS_MONITOR);
		this.posID = posID;
		this.cashierID = cashierID;
	}

	public void setStoreFiscalID(String storeFiscalID) throws JposException {
		checkState(FPTR_PS_MONITOR);
		this.storeFiscalID = storeFiscalID;
	}

	/**
	 * The printer keeps the system clock, so the date given is only checked for its state.
	 */
	public void setDate(String date) throws JposException {
		checkState(FPTR_PS_MONITOR);
	}

	/**
	 * The date and time as "ddMMyyyyHHmm".
	 */
	public void getDate(String[] date) throws JposException {
		// The date is returned through an out-parameter: the caller passes an array of at least
		// one element and reads element 0.
		date[0] = new SimpleDateFormat("ddMMyyyyHHmm").format(new Date());
	}

	public void setVatTable() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No VAT table");
	}

	public void setVatValue(int vatID, String vatValue) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No VAT table");
	}

	public void getVatEntry(int vatID, int optArgs, int[] vatRate) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No VAT table");
	}

	public void getTotalizer(int vatID, int optArgs, String[] data) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "No totalizers");
	}

	/**
	 * Totals come back as currency values, e.g. "1234500" for 123.45.
	 */
	public void getData(int dataItem, int[] optArgs, String[] data) throws JposException {
		// As in getDate, the result is written into data[0], so data needs at least one element.
		// Unknown items are refused with ILLEGAL.
		switch (dataItem) {
		case FPTR_GD_CURRENT_TOTAL:
			data[0] = Long.toString(receiptTotal);
			break;
		case FPTR_GD_DAILY_TOTAL:
			data[0] = Long.toString(dailyTotal);
			break;
		case FPTR_GD_RECEIPT_NUMBER:
			data[0] = Integer.toString(receiptNumber);
			break;
		case FPTR_GD_Z_REPORT:
			data[0] = Integer.toString(zReports);
			break;
		case FPTR_GD_PRINTER_ID:
			data[0] = storeFiscalID;
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL, "Data item " + dataItem + " not supported");
		}
	}

	/**
	 * Abandons whatever was open and returns to the monitor state.
	 */
	public void resetPrinter() throws JposException {
		// Unlike the other calls, this checks neither claim nor enable. It leaves the daily total,
		// the counters and training mode as they were.
		receiptTotal = 0;
		paid = 0;
		printerState = FPTR_PS_MONITOR;
	}

	public void clearError() throws JposException {
	}

	/**
	 * Output is printed synchronously, so nothing is ever left to clear.
	 */
	public void clearOutput() throws JposException {
	}

	// Implementation

	/**
	 * Throws if the printer cannot print now. Without sensors it always can.
	 */
	protected void checkPrintable() throws JposException {
	}

	/**
	 * Where each printed line goes. Here it is thrown away.
	 * @param station FPTR_S_RECEIPT, FPTR_S_JOURNAL or both
	 * @param line one line, without its line end
	 */
	protected void print(int station, String line) {
	}

	/**
	 * Where non-fiscal text goes; it may hold several lines and escape sequences. Here it is
	 * thrown away.
	 */
	protected void printText(int station, String data) {
	}

	/**
	 * A description on the left and its amount on the right.
	 */
	protected String line(String description, long amount) {
		// The amount is formatted first so its width is known before padding.
		String a = amount(amount);
		StringBuffer b = new StringBuffer(description == null ? "" : description);
		// Pads the line to 42 characters; for example, "MILK" and "1.20" get 34 spaces between
		// them. A description and amount longer than that together are joined with no padding, and
		// the line is then longer than LINE_CHARS.
		while (b.length() + a.length() < LINE_CHARS)
			b.append(' ');
		return b.append(a).toString();
	}

	/**
	 * Currency with two decimals: 1234500 gives "123.45".
	 */
	protected String amount(long amount) {
		// valueOf with scale 4 reads the long as ten-thousandths, and rounding is half up. So
		// 1234550 gives "123.46" and -5000 gives "-0.50".
		return BigDecimal.valueOf(amount, 4).setScale(2, RoundingMode.HALF_UP).toPlainString();
	}

	private void printLines(String[] lines) {
		for (int i = 0; i < lines.length; i++) {
			// Header and trailer slots that were never set stay null and are skipped, so only the
			// lines that were set are printed.
			if (lines[i] != null)
				print(FPTR_S_JOURNAL_RECEIPT, lines[i]);
		}
	}

	private void printTotals() {
		// The POS line prints only after setPOSID has given a non-empty ID. For 3 receipts
		// totalling 4500000, the next line reads "RECEIPTS 3" with "450.00" right-aligned.
		if (posID.length() > 0)
			print(FPTR_S_RECEIPT, "POS " + posID + " CASHIER " + cashierID);
		print(FPTR_S_RECEIPT, line("RECEIPTS " + receiptNumber, dailyTotal));
	}

	private void setLine(String[] lines, int lineNumber, String text) throws JposException {
		// Line numbers 1 to 4 map to indices 0 to 3; 0 or 5 is refused with ILLEGAL.
		if (lineNumber < 1 || lineNumber > lines.length)
			throw new JposException(JPOS_E_ILLEGAL, "Bad line number " + lineNumber);
		lines[lineNumber - 1] = text;
	}

	private void checkAmount(long amount) throws JposException {
		// With CheckTotal off, any amount passes.
		if (checkTotal && amount != receiptTotal)
			throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_BAD_ITEM_AMOUNT,
					"Amount " + amount(amount) + " does not match total " + amount(receiptTotal));
	}

	private void checkState(int state) throws JposException {
		checkState(new int[] { state });
	}

	/**
	 * Output that prints also needs the printer able to print.
	 */
	private void checkPrinting(int state) throws JposException {
		checkPrinting(new int[] { state });
	}

	private void checkPrinting(int[] states) throws JposException {
		// The state check comes first, so a call in the wrong state reports WRONG_STATE even when
		// the printer also could not print.
		checkState(states);
		checkPrintable();
	}

	/**
	 * Output needs the printer claimed and enabled, and in one of the given states.
	 */
	private void checkState(int[] states) throws JposException {
		// Claim is checked before enable, and both before the state, so an unclaimed printer
		// always reports NOTCLAIMED.
		if (!getClaimed())
			throw new JposException(JPOS_E_NOTCLAIMED, "Printer not claimed");
		if (!getDeviceEnabled())
			throw new JposException(JPOS_E_DISABLED, "Printer not enabled");
		for (int i = 0; i < states.length; i++) {
			if (printerState == states[i])
				return;
		}
		// Reached when no listed state matches; the message carries the numeric code of the
		// current state.
		throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_WRONG_STATE, "Wrong printer state " + printerState);
	}
}
