/*
 * Implements a JavaPOS POS printer service that drives up to two printers through native
 * parallel-port calls, one as the slip station and one as the receipt station. open loads the
 * native library and reads the device ID reply to learn which printers are fitted. It then builds
 * a LabelPrinter and/or ReceiptPrinter and opens the receipt one first; each public print method
 * routes by station to one of them or fails with JPOS_E_ILLEGAL. Both inner printers share one
 * port handle and the currentPrinter field, so a select command is sent only when output switches
 * between them. Text goes through a shared escape-sequence parser that buffers each line until a
 * newline, and label output only prints when endRemoval or a cut sequence calls printLabel.
 */
package uk.co.calvanex.system.jpos.mettler;

import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService14;

import uk.co.calvanex.system.jpos.BasicService;

public class MettlerPOSPrinter extends BasicService implements POSPrinterService14, POSPrinterConst {
    
    /** Print options.
     */
    static final int BOLD = 0x01;
    static final int ITALIC = 0x02;
    static final int RED = 0x04;
    static final int UNDERLINED = 0x08;
    static final int CENTRED = 0x10;
    static final int RIGHT_ALIGNED = 0x20;
    
    /**
     * Size flags sit in bits above the style and alignment flags, and DOUBLE_WIDTH_HEIGHT is
     * exactly the two combined; printLine compares printSize against these exact values, so
     * printSize must hold 0 or one of these three.
     */
    static final int DOUBLE_WIDTH = 0x1000;
    static final int DOUBLE_HEIGHT = 0x2000;
    static final int DOUBLE_WIDTH_HEIGHT = 0x3000;
    
    /** BST control codes.
     */
    static final byte[] REMOVAL_MONITORING = { 0x1b, 'A', '0' };
    /**
     * Each command starts with ESC (0x1b) and is written as-is; commands that take parameters,
     * such as SET_LABEL_FORMAT, are followed by separate writes of ASCII digit fields.
     */
    static final byte[] SET_LABEL_FORMAT = { 0x1b, 'L' };
    static final byte[] GRAPHICS_MODE = { 0x1b, 'M', '0' };
    static final byte[] TEXT_MODE = { 0x1b, 'M', '1' };
    static final byte[] FEED_LABEL = { 0x1b, 'S' };
    static final byte[] PRINT_TEXT = { 0x1b, 'T' };
    static final byte[] SELECT_PRINTER_1 = { 0x1b, 'V', '0' };
    static final byte[] SELECT_PRINTER_2 = { 0x1b, 'V', '1' };
    static final byte[] START_LABEL_PRINTOUT = { 0x1b, 'W' };
    static final byte[] ROTATE_LABEL = { 0x1b, 't', '1' };
    static final byte[] CLEAR_BITMAPS = { 0x1b, 'c' };
    static final byte[] REQUEST_LENGTH = { 0x1b, 'Q' };
    static final byte[] SET_DIRECTION_0 = { 0x1b, 'R', '0' };
    static final byte[] SET_DIRECTION_90 = { 0x1b, 'R', '1' };
    static final byte[] BARCODE_DIRECTION_0 = { 0x1b, 'R', '7' };
    static final byte[] BARCODE_DIRECTION_90 = { 0x1b, 'R', '8' };
    
    static final byte[] BARCODE_ENLARGEMENT = { 0x1b, 'B', '>', '1' };
    
    /** Printer control codes.
     */
    static final byte[] INITIALIZE_PRINTER = { 0x1b, 'I' };
    /**
     * REQUEST_ID and REQUEST_STATUS produce replies read back with lpt1WriteReadResponse, of 27
     * and 7 bytes; INITIALIZE_PRINTER is acknowledged through lpt1WriteCheckResponse.
     */
    static final byte[] REQUEST_ID = { 0x1b, 'J' };
    static final byte[] REQUEST_STATUS = { 0x1b, 'Z' };
    static final byte[] CLEAR_CURRENT_BITMAP = { 0x1b, 'e' };
    
    static final int BARCODE_HEIGHT = 112;
    
    /**
     * Reported as both the current and the only available character set; it matches the Cp437
     * encoding printLine uses to turn text into bytes.
     */
    static final int CHARACTER_SET = 437;
    
    /**
     * Set in open from bytes 1 to 11 of the ID reply and appended to the physical device name.
     */
    private String firmware;
    
    /**
     * Null when the ID reply says the printer is not fitted or the config asks to ignore it; every
     * station method checks for null before use.
     */
    private LabelPrinter labelPrinter;
    private ReceiptPrinter receiptPrinter;
    
    /**
     * Kept from createInstance so open and the inner printers' open methods can read properties
     * such as layout, width and receiptWidth.
     */
    JposEntry configEntry;
    /**
     * Native port handle from uc_Lpt1Open; every low-level read and write passes it.
     */
    int handle;
    /**
     * The printer most recently selected on the shared port, set only by selectPrinter;
     * checkStatus uses it to choose between receipt-empty and slip-empty errors.
     */
    SharedPrinterCode currentPrinter;
    
    /**
     * Relies on the superclass returning an instance of this class, then stores the configuration
     * entry on that instance.
     */
    public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
	MettlerPOSPrinter ret = (MettlerPOSPrinter)super.createInstance(logicalName, entry);
	ret.configEntry = entry;
	return ret;
    }
    
    /**
     * The port must be open and the ID reply valid before the printers are created, because each
     * printer's open sends its own select and initialise commands over that port.
     */
    public void open(String logicalName, EventCallbacks cb) throws JposException {
	super.open(logicalName, cb);
	
	System.loadLibrary("mettler");
	handle = uc_Lpt1Open();
	
	// The ID reply is 27 bytes: a bracketed 11-character firmware string fills bytes 0 to 12, and
	// byte 26 encodes which printers are fitted.
	byte[] b = lpt1WriteReadResponse(REQUEST_ID, 27);
	if (b[0] != '(' || b[12] != ')') {
	    uc_Lpt1Close(handle);
	    throw new JposException(JposConst.JPOS_E_NOHARDWARE);
	}
	firmware = new String(b, 1, 11);
	
	// Only the presence of these properties matters; any value, even "false", suppresses that
	// printer.
	boolean ignoreLabelPrinter = configEntry.getPropertyValue("ignoreLabelPrinter") != null;
	boolean ignoreReceiptPrinter = configEntry.getPropertyValue("ignoreReceiptPrinter") != null;
	
	// '0' and '4' mean both printers, with the receipt printer on the second select code; '8' and
	// 'C' mean a single printer, which then uses the first select code. Any other code closes the
	// port and reports no hardware.
	switch (b[26]) {
	    case '0':
	    case '4':
		// Label and receipt printer
		if (!ignoreLabelPrinter)
		    labelPrinter = new LabelPrinter(SELECT_PRINTER_1);
		if (!ignoreReceiptPrinter)
		    receiptPrinter = new ReceiptPrinter(SELECT_PRINTER_2);
		break;
	    case '8':
		// Label printer only
		if (!ignoreLabelPrinter)
		    labelPrinter = new LabelPrinter(SELECT_PRINTER_1);
		break;
	    case 'C':
		// Receipt printer only
		if (!ignoreReceiptPrinter)
		    receiptPrinter = new ReceiptPrinter(SELECT_PRINTER_1);
		break;
	    default:
		uc_Lpt1Close(handle);
		throw new JposException(JposConst.JPOS_E_NOHARDWARE);
	}
	    
	if (receiptPrinter != null)
	    receiptPrinter.open();
	if (labelPrinter != null)
	    labelPrinter.open();
    }
    
    /**
     * The handle field keeps its old value after the native close; a later open replaces it.
     */
    public void close() throws JposException {
	super.close();
	uc_Lpt1Close(handle);
    }
    
    public void beginInsertion(int timeout) throws JposException {
    }
    
    public void beginRemoval(int timeout) throws JposException {
    }
    
    public void clearOutput() {
    }
    
    public void cutPaper(int percentage) throws JposException {
    }
    
    public void endInsertion() throws JposException {
    }
    
    /**
     * Removing the label is what triggers printing it: all text and barcodes sent to the slip
     * station since the last printout go out here. With no label printer this does nothing.
     */
    public void endRemoval() throws JposException {
	if (labelPrinter != null)
	    labelPrinter.printLabel();
    }
    
    /**
     * Slip maps to the label printer and receipt to the receipt printer; a station whose printer
     * is absent, or any other station value, fails with JPOS_E_ILLEGAL. The same routing is
     * repeated in printBitmap, printNormal and setBitmap.
     */
    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int HRI) throws JposException {
	switch (station) {
	    case PTR_S_SLIP:
		if (labelPrinter != null)
		    labelPrinter.printBarCode(data, symbology, height, width, alignment, HRI);
		else
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
		break;
	    case PTR_S_RECEIPT:
		if (receiptPrinter != null)
		    receiptPrinter.printBarCode(data, symbology, height, width, alignment, HRI);
		else
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
		break;
	    default:
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
    }
    
    /**
     * width and alignment are not passed on, and the label printer's printBitmap produces no
     * output.
     */
    public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
	switch (station) {
	    case PTR_S_SLIP:
		if (labelPrinter != null)
		    labelPrinter.printBitmap(fileName);
		else
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
		break;
	    case PTR_S_RECEIPT:
		if (receiptPrinter != null)
		    receiptPrinter.printBitmap(fileName);
		else
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
		break;
	    default:
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
    }
    
    public void printImmediate(int station, String data) throws JposException {
	// Print immediate is just the same as print normal
	printNormal(station, data);
    }
    
    /**
     * The whole data string, escape sequences included, goes to the station's parser; text after
     * the last newline stays in that printer's buffer.
     */
    public void printNormal(int station, String data) throws JposException {
	switch (station) {
	    case PTR_S_SLIP:
		if (labelPrinter != null)
		    labelPrinter.printNormal(data);
		else
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
		break;
	    case PTR_S_RECEIPT:
		if (receiptPrinter != null)
		    receiptPrinter.printNormal(data);
		else
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
		break;
	    default:
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
    }
    
    /**
     * Only the combined receipt-and-slip station is accepted; data1 goes to the receipt first, so
     * an exception there leaves data2 unprinted.
     */
    public void printTwoNormal(int stations, String data1, String data2) throws JposException {
	switch (stations) {
	    case PTR_S_RECEIPT_SLIP:
		printNormal(PTR_S_RECEIPT, data1);
		printNormal(PTR_S_SLIP, data2);
		break;
	    default:
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
    }
    
    /**
     * rotatePrint, setLogo and transactionPrint always fail, in line with the capability getters
     * reporting no rotation or transaction support.
     */
    public void rotatePrint(int station, int rotation) throws JposException {
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    
    public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
	switch (station) {
	    case PTR_S_SLIP:
		if (labelPrinter != null)
		    labelPrinter.setBitmap(bitmapNumber, fileName);
		else
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
		break;
	    case PTR_S_RECEIPT:
		if (receiptPrinter != null)
		    receiptPrinter.setBitmap(bitmapNumber, fileName);
		else
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
		break;
	    default:
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	}
    }
    
    public void setLogo(int location, String data) throws JposException {
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    
    public void transactionPrint(int station, int control) throws JposException {
	throw new JposException(JposConst.JPOS_E_ILLEGAL);
    }
    
    public void validateData(int station, String data) throws JposException {
    }
    
    /**
     * Capability getters return fixed values, except the two Present getters, which depend on
     * which printers open created.
     */
    public int getCapCharacterSet() {
	return PTR_CCS_ASCII;
    }
    
    public boolean getCapConcurrentJrnRec() {
	return false;
    }
    
    public boolean getCapConcurrentJrnSlp() {
	return false;
    }
    
    public boolean getCapConcurrentRecSlp() {
	return true;
    }
    
    public boolean getCapCoverSensor() {
	return false;
    }
    
    public boolean getCapJrn2Color() {
	return false;
    }
    
    public boolean getCapJrnBold() {
	return false;
    }
    
    public boolean getCapJrnDhigh() {
	return false;
    }
    
    public boolean getCapJrnDwide() {
	return false;
    }
    
    public boolean getCapJrnDwideDhigh() {
	return false;
    }
    
    public boolean getCapJrnEmptySensor() {
	return false;
    }
    
    public boolean getCapJrnItalic() {
	return false;
    }
    
    public boolean getCapJrnNearEndSensor() {
	return false;
    }
    
    public boolean getCapJrnPresent() {
	return false;
    }
    
    public boolean getCapJrnUnderline() {
	return false;
    }
    
    public boolean getCapRec2Color() {
	return false;
    }
    
    public boolean getCapRecBarCode() {
	return true;
    }
    
    public boolean getCapRecBitmap() {
	return true;
    }
    
    public boolean getCapRecBold() {
	return false;
    }
    
    public boolean getCapRecDhigh() {
	return true;
    }
    
    public boolean getCapRecDwide() {
	return true;
    }
    
    public boolean getCapRecDwideDhigh() {
	return true;
    }
    
    public boolean getCapRecEmptySensor() {
	return false;
    }
    
    public boolean getCapRecItalic() {
	return false;
    }
    
    public boolean getCapRecLeft90() {
	return false;
    }
    
    public boolean getCapRecNearEndSensor() {
	return false;
    }
    
    public boolean getCapRecPapercut() {
	return false;
    }
    
    /**
     * False before open and when the receipt printer is absent or ignored.
     */
    public boolean getCapRecPresent() {
	return (receiptPrinter != null);
    }
    
    public boolean getCapRecRight90() {
	return false;
    }
    
    public boolean getCapRecRotate180() {
	return false;
    }
    
    public boolean getCapRecStamp() {
	return false;
    }
    
    public boolean getCapRecUnderline() {
	return false;
    }
    
    public boolean getCapSlp2Color() {
	return false;
    }
    
    public boolean getCapSlpBarCode() {
	return true;
    }
    
    public boolean getCapSlpBitmap() {
	return true;
    }
    
    public boolean getCapSlpBold() {
	return false;
    }
    
    public boolean getCapSlpDhigh() {
	return true;
    }
    
    public boolean getCapSlpDwide() {
	return true;
    }
    
    public boolean getCapSlpDwideDhigh() {
	return true;
    }
    
    public boolean getCapSlpEmptySensor() {
	return true;
    }
    
    public boolean getCapSlpFullslip() {
	return false;
    }
    
    public boolean getCapSlpItalic() {
	return false;
    }
    
    public boolean getCapSlpLeft90() {
	return false;
    }
    
    public boolean getCapSlpNearEndSensor() {
	return false;
    }
    
    public boolean getCapSlpPresent() {
	return (labelPrinter != null);
    }
    
    public boolean getCapSlpRight90() {
	return false;
    }
    
    public boolean getCapSlpRotate180() {
	return false;
    }
    
    public boolean getCapSlpUnderline() {
	return false;
    }
    
    public boolean getCapTransaction() {
	return false;
    }
    
    public boolean getAsyncMode() {
	return false;
    }
    
    public void setAsyncMode(boolean asyncMode) {
    }
    
    /**
     * setCharacterSet ignores its argument, so this always reports 437.
     */
    public int getCharacterSet() {
	return CHARACTER_SET;
    }
    
    public void setCharacterSet(int characterSet) {
    }
    
    public String getCharacterSetList() {
	return Integer.toString(CHARACTER_SET);
    }
    
    public boolean getCoverOpen() {
	return false;
    }
    
    public int getErrorLevel() {
	return 0;
    }
    
    public int getErrorStation() {
	return 0;
    }
    
    public String getErrorString() {
	return "";
    }
    
    public boolean getFlagWhenIdle() {
	return false;
    }
    
    public void setFlagWhenIdle(boolean flagWhenIdle) {
    }
    
    public String getFontTypefaceList() {
	return "";
    }
    
    public boolean getJrnEmpty() {
	return false;
    }
    
    public boolean getJrnLetterQuality() {
	return false;
    }
    
    public void setJrnLetterQuality(boolean jrnLetterQuality) {
    }
    
    public int getJrnLineChars() {
	return 0;
    }
    
    public void setJrnLineChars(int jrnLineChars) {
    }
    
    public String getJrnLineCharsList() {
	return "";
    }
    
    public int getJrnLineHeight() {
	return 0;
    }
    
    public void setJrnLineHeight(int jrnLineHeight) {
    }
    
    public int getJrnLineSpacing() {
	return 0;
    }
    
    public void setJrnLineSpacing(int jrnLineSpacing) {
    }
    
    public int getJrnLineWidth() {
	return 0;
    }
    
    public boolean getJrnNearEnd() {
	return false;
    }
    
    public int getMapMode() {
	return 0;
    }
    
    public void setMapMode(int mapMode) {
    }
    
    public int getOutputID() {
	return 0;
    }
    
    /**
     * firmware is null until open succeeds, so before that the name ends in "null".
     */
    public String getPhysicalDeviceName() {
	return super.getPhysicalDeviceName() + ' ' + firmware;
    }
    
    public String getRecBarCodeRotationList() {
	return "";
    }
    
    public boolean getRecEmpty() {
	return false;
    }
    
    public boolean getRecLetterQuality() {
	return false;
    }
    
    public void setRecLetterQuality(boolean recLetterQuality) {
    }
    
    /**
     * Values come from the receipt printer's font setup; with defaults (font 0xa, width 1, height
     * 2) and a 392-dot width these give 39 characters and a 28-dot line height.
     */
    public int getRecLineChars() {
	return (receiptPrinter == null) ? 0 : (receiptPrinter.charsPerLine);
    }
    
    public void setRecLineChars(int recLineChars) {
    }
    
    public String getRecLineCharsList() {
	return (receiptPrinter == null) ? "" : Integer.toString(receiptPrinter.charsPerLine);
    }
    
    public int getRecLineHeight() {
	return (receiptPrinter == null) ? 0 : (receiptPrinter.fontPixelHeight);
    }
    
    public void setRecLineHeight(int recLineHeight) {
    }
    
    /**
     * Spacing reports the same value as line height, since no separate spacing is tracked.
     */
    public int getRecLineSpacing() {
	return (receiptPrinter == null) ? 0 : (receiptPrinter.fontPixelHeight);
    }
    
    public void setRecLineSpacing(int recLineSpacing) {
    }
    
    public int getRecLinesToPaperCut() {
	return 0;
    }
    
    public int getRecLineWidth() {
	return (receiptPrinter == null) ? 0 : (receiptPrinter.receiptWidth);
    }
    
    public boolean getRecNearEnd() {
	return false;
    }
    
    public int getRecSidewaysMaxChars() {
	return 0;
    }
    
    public int getRecSidewaysMaxLines() {
	return 0;
    }
    
    public int getRotateSpecial() {
	return 0;
    }
    
    public void setRotateSpecial(int rotateSpecial) {
    }
    
    public String getSlpBarCodeRotationList() {
	return "";
    }
    
    public boolean getSlpEmpty() {
	return false;
    }
    
    public boolean getSlpLetterQuality() {
	return false;
    }
    
    public void setSlpLetterQuality(boolean slpLetterQuality) {
    }
    
    /**
     * For the label printer charsPerLine is derived from label width, or from label height when
     * sideways.
     */
    public int getSlpLineChars() {
	return (labelPrinter == null) ? 0 : (labelPrinter.charsPerLine);
    }
    
    public void setSlpLineChars(int slpLineChars) {
    }
    
    public String getSlpLineCharsList() {
	return (labelPrinter == null) ? "" : Integer.toString(labelPrinter.charsPerLine);
    }
    
    public int getSlpLineHeight() {
	return (labelPrinter == null) ? 0 : (labelPrinter.fontPixelHeight);
    }
    
    public void setSlpLineHeight(int slpLineHeight) {
    }
    
    public int getSlpLinesNearEndToEnd() {
	return 0;
    }
    
    public int getSlpLineSpacing() {
	return (labelPrinter == null) ? 0 : (labelPrinter.fontPixelHeight);
    }
    
    public void setSlpLineSpacing(int slpLineSpacing) {
    }
    
    /**
     * labelWidth comes from the layout, the width property, or the default of 392.
     */
    public int getSlpLineWidth() {
	return (labelPrinter == null) ? 0 : (labelPrinter.labelWidth);
    }
    
    public int getSlpMaxLines() {
	return 0;
    }
    
    public boolean getSlpNearEnd() {
	return false;
    }
    
    public int getSlpSidewaysMaxChars() {
	return 0;
    }
    
    public int getSlpSidewaysMaxLines() {
	return 0;
    }
    
    protected boolean isExclusive() {
	return true;
    }
    
    protected String deviceName() {
	return "MettlerToledo.POSPrinter";
    }
    
    protected int deviceVersion() {
	return 1;
    }
    
    /* Low level I/O.
     */
    void lpt1Write(byte[] data) {
	uc_Lpt1Write(handle, data);
    }
    
    /**
     * The device answers a checked command with one byte, where 6 means accepted. Anything else
     * triggers a status query, which throws for empty paper, jam, wrong label or a bad reply but
     * returns normally for a clean status or the size warnings.
     */
    void lpt1WriteCheckResponse(byte[] data) throws JposException {
	byte[] b = lpt1WriteReadResponse(data, 1);
	if (b[0] != 6)
	    // Status not Okay
	    checkStatus();
    }
    
    /**
     * Decodes error bits from a 7-byte status reply; only some conditions throw, and the others
     * are only logged to standard output.
     */
    protected void checkStatus() throws JposException {
	System.out.println("Checking Printer Status");
	
	
	// Check status
	byte[] b = lpt1WriteReadResponse(REQUEST_STATUS, 7);
	// A reply that does not start with ESC 'Z' is treated as a failure.
	if (b[0] != 0x1b || b[1] != 'Z')
	    throw new JposException(JposConst.JPOS_E_FAILURE);
	// The empty bit is charged to whichever printer was last selected: receipt-empty for the
	// receipt printer, otherwise slip-empty, including when nothing has been selected yet.
	if ((b[2] & 0x02) != 0) {
	    // No more paper
	    System.out.println("End of paper");
	    throw new JposException(JposConst.JPOS_E_EXTENDED, (currentPrinter == receiptPrinter) ? JPOS_EPTR_REC_EMPTY : JPOS_EPTR_SLP_EMPTY);
	}
	// Bits 0x10 and 0x20 of byte 4 form a two-bit code: 0x10 and 0x20 alone are only logged, and
	// both together throw a failure.
	switch (b[4] & 0x30) {
	    case 0x00:
		// Everything okay
		break;
	    case 0x10:
		System.out.println("Label too small");
		break;
	    case 0x20:
		System.out.println("Label too large");
		break;
	    case 0x30:
		System.out.println("Paper jam");
		throw new JposException(JposConst.JPOS_E_FAILURE);
	}
	// Bit 0x40 of byte 6 is logged as a wrong label but reported as slip-empty.
	if ((b[6] & 0x40) != 0) {
	    System.out.println("Wrong label");
	    throw new JposException(JposConst.JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY);
	}
    }
    
    /**
     * Writes the command, then calls the native read again and again until the first byte is
     * non-zero; this method sets no retry limit, so it waits for as long as the device sends
     * nothing.
     */
    byte[] lpt1WriteReadResponse(byte[] data, int responseLength) {
	byte[] response = new byte[responseLength];
	lpt1Write(data);
	do {
	    uc_Lpt1Read(handle, response);
	} while (response[0] == 0);
	return response;
    }
    
    /* Native methods
     */
    native int uc_Lpt1Open();
    /**
     * Bound to the library loaded in open; the port calls take the handle from uc_Lpt1Open, while
     * loadLogo and printLogo take a file name or logo location.
     */
    native void uc_Lpt1Close(int handle);
    native boolean uc_Lpt1SetReadTimeout(int handle, int timeout);
    native boolean uc_Lpt1Write(int handle, byte[] data);
    native int uc_Lpt1Read(int handle, byte[] response);
    native int uc_Lpt1State(int handle);
    native int loadLogo(String fileName, int location);
    native int printLogo(int location);
    
    
    /**
     * Holds what both printers share: the select command, the line buffer, pending text styles and
     * font metrics. Subclasses supply open, barcode and bitmap output, and the extra setup run
     * after each switch to that printer.
     */
    abstract class SharedPrinterCode {
	/**
	 * The command this printer sends to become current, chosen in the outer open from the ID
	 * reply.
	 */
	byte[] select;
	
	// Characteristics of current line to print.
	int characteristics;
	/**
	 * characteristics holds style and alignment bits and printSize holds 0, DOUBLE_WIDTH,
	 * DOUBLE_HEIGHT or DOUBLE_WIDTH_HEIGHT; both apply to the line now in buffer.
	 */
	int printSize;
	
	// These are the fonts available for the printer (height x width in pixels)
	// 0 9x6
	// 1 11x6
	// 2 13x6
	// 3 14x8
	// 4 20x12
	// 5 28x16
	// 6 42x16
	// 7 19x8
	// 8 20x12
	// a 14x10
	// b 18x10
	// c 7x8
	// d 10x16
	int fontNumber = 0xa;
	/**
	 * fontWidth and fontHeight are integer multipliers: setupFont scales the pixel size by them
	 * and printLine sends them in the font command. The defaults give font 0xa at 10 by 28 pixels.
	 */
	int fontWidth = 1;
	int fontHeight = 2;
	int fontPixelWidth;
	int fontPixelHeight;
	int charsPerLine;
	
	/**
	 * Holds the current line's text until a newline; printNormal replaces it with a new buffer
	 * after each printed line.
	 */
	StringBuffer buffer = new StringBuffer();
	/**
	 * Two file names for stored bitmaps, set by setBitmap and printed by the ESC|nB sequence; the
	 * index is the bitmap number minus one.
	 */
	String[] saveBitmap = new String[2];
	
	SharedPrinterCode(byte[] select) {
	    this.select = select;
	}
	
	abstract void open() throws JposException;
	
	abstract void printBarCode(String data, int symbology, int height, int width, int alignment, int HRI) throws JposException;
	
	void printNormal(String data) throws JposException {
	    int mode = 0;
	    int number = 0;
	    int prefix = 0;
	    
	    // Pending values collect style changes seen mid-line. They become current at the next
	    // newline, or at once if the line has no non-space character yet, so a line never mixes
	    // two styles.
	    int pendingCharacteristics = characteristics;
	    int pendingPrintSize = printSize;
	    
	    // True once a non-space character is buffered; leading spaces still let a style change
	    // apply to the current line.
	    boolean lineStarted = false;
	    
	    Reader inp = new StringReader(data);
	    for (;;) {
		int c;
		try {
		    c = inp.read();
		    if (c < 0)
			break;
		} catch (IOException e) {
		    // IO error, this shouldn't happen
		    throw new JposException(JposConst.JPOS_E_FAILURE);
		}
		// In mode 1 any character other than '|' ends the sequence and is dropped, as is any
		// unrecognised character in mode 2.
		switch (mode) {
		    case 0:
			if (c == 0x1b) {
			    mode = 1;
			    number = 0;
			    prefix = 0;
			} else if (c == '\n') {
			    // printLine is dispatched to the subclass, so the label printer can route the line
			    // through its layout instead of the default font output.
			    printLine();
			    buffer = new StringBuffer();
			    
			    // Reset current characteristics
			    lineStarted = false;
			    printSize = pendingPrintSize;
			    characteristics = pendingCharacteristics;
			} else if (c != '\r') {
			    if (c != ' ')
				lineStarted = true;
			    // The Euro sign is not sent as one character; it becomes a black square followed
			    // by a no-break space, which printLine then encodes in Cp437.
			    if (c == 0x20ac)
				// Euro
				buffer.append('\u25a0').append('\u00a0');
			    else
				buffer.append((char)c);
			}
			break;
		    case 1:
			if (c == '|')
			    mode = 2;
			else
			    mode = 0;
			break;
		    case 2:
			switch (c) {
			    case 'A':
				// Alignment
				pendingCharacteristics &= ~(CENTRED | RIGHT_ALIGNED);
				// Any prefix other than 'c' or 'r', including none, leaves the line left-aligned,
				// because both alignment bits were cleared first.
				switch (prefix) {
				    case 'c':
					pendingCharacteristics |= CENTRED;
					break;
				    case 'r':
					pendingCharacteristics |= RIGHT_ALIGNED;
					break;
				}
				if (!lineStarted)
				    characteristics = pendingCharacteristics;
				mode = 0;
				break;
			    case 'B':
				// Stored bitmap
				if (number < 1 || number > 2 || saveBitmap[number - 1] == null)
				    throw new JposException(JposConst.JPOS_E_ILLEGAL);
				printBitmap(saveBitmap[number - 1]);
				mode = 0;
				break;
			    case 'N':
				// Normal
				pendingCharacteristics = 0;
				// Mid-line, the cleared styles take effect only from the next line.
				pendingPrintSize = 0;
				mode = 0;
				
				// Reset current characteristics
				if (!lineStarted) {
				    printSize = pendingPrintSize;
				    characteristics = pendingCharacteristics;
				}
				break;
			    case 'C':
				// Character style and size
				switch (prefix) {
				    case 'b':
					pendingCharacteristics |= BOLD;
					break;
				    case 'i':
					pendingCharacteristics |= ITALIC;
					break;
				    case 'r':
					pendingCharacteristics |= RED;
					break;
				    case 'u':
					pendingCharacteristics |= UNDERLINED;
					break;
				}
				
				// Numbers 1 to 4 select normal, double width, double height or both; any other
				// number keeps the pending size. Style bits are only ever added here, and
				// printLine reads only the alignment bits, so bold, italic, red and underline
				// change nothing printed.
				switch (number) {
				    case 1:
					pendingPrintSize = 0;
					break;
				    case 2:
					pendingPrintSize = DOUBLE_WIDTH;
					break;
				    case 3:
					pendingPrintSize = DOUBLE_HEIGHT;
					break;
				    case 4:
					pendingPrintSize = DOUBLE_WIDTH_HEIGHT;
					break;
				}
				mode = 0;

				// Reset current characteristics
				if (!lineStarted) {
				    printSize = pendingPrintSize;
				    characteristics = pendingCharacteristics;
				}
				break;
			    case 'L':
				// Ignored
				mode = 0;
				break;
			    case 'F':
				// Ignored
				mode = 0;
				break;
			    case 'P':
				// Dispatched to the subclass: on the label printer it prints the label, while the
				// receipt printer keeps the empty base method.
				cutPaper(0);
				mode = 0;
				break;
			    default:
				if (c >= 'a' && c <= 'z')
				    prefix = c;
				else if (c >= '0' && c <= '9')
				    number = number * 10 + c - '0';
				else
				    mode = 0;
				break;
			}
			break;
		}
	    }
	    
	    // Reset current characteristics
	    printSize = 0;
	    // Text after the last newline stays in buffer for the next call, but style and size reset
	    // to normal here, so that tail prints in normal style unless the next call sets one before
	    // any non-space character.
	    characteristics = 0;
	}
	
	void cutPaper(int percentage) throws JposException {
	}
	
	abstract void printBitmap(String fileName) throws JposException;

	/**
	 * Looks up the base pixel size for fontNumber, replacing an unknown number with 0xa, then
	 * applies the multipliers. Example: font 3 with fontWidth 2 and fontHeight 2 gives 16 by 28
	 * pixels.
	 */
	void setupFont() {
	    switch (fontNumber) {
		case 0:
		    fontPixelHeight = 9;
		    fontPixelWidth = 6;
		    break;
		case 1:
		    fontPixelHeight = 11;
		    fontPixelWidth = 6;
		    break;
		case 2:
		    fontPixelHeight = 13;
		    fontPixelWidth = 6;
		    break;
		case 3:
		    fontPixelHeight = 14;
		    fontPixelWidth = 8;
		    break;
		case 4:
		case 8:
		    fontPixelHeight = 20;
		    fontPixelWidth = 12;
		    break;
		case 5:
		    fontPixelHeight = 28;
		    fontPixelWidth = 16;
		    break;
		case 6:
		    fontPixelHeight = 42;
		    fontPixelWidth = 16;
		    break;
		case 7:
		    fontPixelHeight = 19;
		    fontPixelWidth = 8;
		    break;
		case 0xa:
		    fontPixelHeight = 14;
		    fontPixelWidth = 10;
		    break;
		case 0xb:
		    fontPixelHeight = 18;
		    fontPixelWidth = 10;
		    break;
		case 0xc:
		    fontPixelHeight = 7;
		    fontPixelWidth = 8;
		    break;
		case 0xd:
		    fontPixelHeight = 10;
		    fontPixelWidth = 16;
		    break;
		default:
		    fontNumber = 0xa;
		    fontPixelHeight = 14;
		    fontPixelWidth = 10;
	    }
	    fontPixelHeight *= fontHeight;
	    fontPixelWidth *= fontWidth;
	}
	
	/**
	 * Sends a font command, pads the buffer for alignment, then sends the print-text command and
	 * the line in Cp437 with CRLF. It does not clear buffer, which its caller replaces afterwards.
	 */
	void printLine() throws JposException {
	    selectPrinter();
	    
	    int w = fontWidth;
	    int h = fontHeight;
	    // Print sizes double the configured multipliers: default width 1 and height 2 become 2 and
	    // 4 for DOUBLE_WIDTH_HEIGHT.
	    switch (printSize) {
		case DOUBLE_WIDTH:
		    w *= 2;
		    break;
		case DOUBLE_HEIGHT:
		    h *= 2;
		    break;
		case DOUBLE_WIDTH_HEIGHT:
		    w *= 2;
		    h *= 2;
		    break;
	    }
	    
	    // Font command layout is ESC 'F', a two-digit width multiplier, a two-digit height
	    // multiplier, then '0' plus fontNumber, so fonts above 9 go out as the ASCII characters
	    // after '9', e.g. 0xa as ':'. Multipliers above 99 keep only their last two digits.
	    byte[] b = new byte[7];
	    b[0] = 0x1b;
	    b[1] = 'F';
	    b[2] = (byte)('0' + (w / 10) % 10);
	    b[3] = (byte)('0' + (w % 10));
	    b[4] = (byte)('0' + (h / 10) % 10);
	    b[5] = (byte)('0' + (h % 10));
	    b[6] = (byte)('0' + fontNumber);
	    lpt1Write(b);
	    
	    // 0x30 is CENTRED | RIGHT_ALIGNED.
	    if ((characteristics & 0x30) != 0) {
		// Centring or right aligning
		int padding = charsPerLine - buffer.length();
		// Padding counts character cells and is divided by scale, rounding up: double width halves
		// it because each character takes two cells, and centring halves it again. With 39
		// characters per line and "TOTAL", centred gives (34+1)/2 = 17 spaces, right-aligned
		// double width (29+1)/2 = 15, centred double width (29+3)/4 = 8. Negative padding inserts
		// nothing.
		int scale = 1;
		if ((printSize == DOUBLE_WIDTH) || (printSize == DOUBLE_WIDTH_HEIGHT)) {
		    padding -= buffer.length();
		    scale *= 2;
		}
		if ((characteristics & CENTRED) != 0)
		    scale *= 2;
		for (padding = (padding + scale - 1) / scale; padding-- > 0; )
		    buffer.insert(0, ' ');
	    }
	    
	    buffer.append('\r').append('\n');
	    String s = buffer.toString();
	    try {
		// If the runtime lacks Cp437, the platform default charset is used instead.
		b = s.getBytes("Cp437");
	    } catch (UnsupportedEncodingException e) {
		b = s.getBytes();
	    }
	    lpt1Write(PRINT_TEXT);
	    lpt1Write(b);
	}
	
	/**
	 * Sends the select command only on a switch between printers, then runs the subclass setup and
	 * records this printer as current; if the status check throws, currentPrinter is left
	 * unchanged.
	 */
	void selectPrinter() throws JposException {
	    if (currentPrinter != this) {
		lpt1WriteCheckResponse(select);
		selectPrinterExtra();
		currentPrinter = this;
	    }
	}
	
	abstract void selectPrinterExtra() throws JposException;
	
	/**
	 * Only numbers 1 and 2 are accepted; the file is not read here, only remembered for ESC|nB.
	 */
	void setBitmap(int bitmapNumber, String fileName) throws JposException {
	    if (bitmapNumber < 1 || bitmapNumber > 2)
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	    saveBitmap[bitmapNumber - 1] = fileName;
	}
    }
    
    /**
     * Builds a label page in the printer's graphics mode: text lines and barcodes are placed at a
     * running vertical cursor, or through a layout, and nothing prints until printLabel. busy
     * records that the page has been set up since the last printout.
     */
    class LabelPrinter extends SharedPrinterCode {
	/**
	 * upsideDown adds ROTATE_LABEL before each printout; sideways changes the text direction and
	 * swaps cursor axes in setCursorPosition.
	 */
	private boolean upsideDown;
	private boolean sideways;
	private boolean barcodeSideways;
	/**
	 * Running vertical position in dots for the next line or barcode, advanced by printLine and
	 * printBarCode and reset by printLabel.
	 */
	private int cursorY;
	private int labelWidth = 392;
	private int labelHeight;
	/**
	 * Fixed barcode position from the config; both values must be non-negative to override
	 * alignment-based placement, and the default -1 disables it.
	 */
	private int barcodeX = -1;
	private int barcodeY = -1;
	
	private Layout layout;
	
	/**
	 * Counters of text lines and barcodes on the current label, pre-incremented so the first is 1
	 * and used to pick layout entries; printLabel resets them.
	 */
	private int lineNumber;
	private int barcodeNumber;
	private boolean busy;
	
	LabelPrinter(byte[] select) {
	    super(select);
	}
	
	/**
	 * Takes geometry from a layout if the layout property is set, otherwise from individual
	 * properties and the label length the printer reports, then sends select, initialise, label
	 * format and a feed.
	 */
	void open() throws JposException {
	    byte[] lengthBytes = new byte[4];
	    byte[] widthBytes = new byte[3];
	    
	    // With a layout the rotate, font and barcode position properties are not read, and any
	    // parse error becomes JPOS_E_NOEXIST.
	    Object obj = configEntry.getPropertyValue("layout");
	    if (obj != null) {
		// A layout file is being used
		try {
		    layout = new Layout();
		    layout.parse(obj.toString());
		    
		    labelHeight = layout.getHeight();
		    labelWidth = layout.getWidth();
		    upsideDown = layout.isUpsideDown();
		    
		    // Height is sent as four ASCII digits and width as three, so 600 and 392 become "0600"
		    // and "392"; larger values keep only their low digits.
		    lengthBytes[0] = (byte)('0' + (labelHeight / 1000) % 10);
		    lengthBytes[1] = (byte)('0' + (labelHeight / 100) % 10);
		    lengthBytes[2] = (byte)('0' + (labelHeight / 10) % 10);
		    lengthBytes[3] = (byte)('0' + (labelHeight % 10));
		    widthBytes[0] = (byte)('0' + (labelWidth / 100) % 10);
		    widthBytes[1] = (byte)('0' + (labelWidth / 10) % 10);
		    widthBytes[2] = (byte)('0' + (labelWidth % 10));
		} catch (Exception e) {
		    System.out.println("Error parsing layout file " + e);
		    throw new JposException(JposConst.JPOS_E_NOEXIST);
		}
	    }
	    
	    if (layout == null) {
		// rotate defaults to 2, so without a rotate property the label is upside down; 1 or 90
		// means sideways, and any other value means neither.
		int rotate = 2;
		obj = configEntry.getPropertyValue("width");
		if (obj != null)
		    labelWidth = Integer.parseInt(obj.toString());
		widthBytes[0] = (byte)('0' + (labelWidth / 100) % 10);
		widthBytes[1] = (byte)('0' + (labelWidth / 10) % 10);
		widthBytes[2] = (byte)('0' + (labelWidth % 10));
		
		obj = configEntry.getPropertyValue("rotate");
		if (obj != null)
		    rotate = Integer.parseInt(obj.toString());
		sideways = (rotate == 1 || rotate == 90);
		upsideDown = (rotate == 2 || rotate == 180);
		
		obj = configEntry.getPropertyValue("fontNumber");
		if (obj != null)
		    fontNumber = Integer.parseInt(obj.toString());
		obj = configEntry.getPropertyValue("fontHeight");
		if (obj != null)
		    fontHeight = Integer.parseInt(obj.toString());
		obj = configEntry.getPropertyValue("fontWidth");
		if (obj != null)
		    fontWidth = Integer.parseInt(obj.toString());
		setupFont();
		// When sideways, labelHeight is still 0 here; charsPerLine is computed again after the
		// length query below.
		charsPerLine = (sideways ? labelHeight : labelWidth) / fontPixelWidth;
		
		obj = configEntry.getPropertyValue("barcodeX");
		if (obj != null)
		    barcodeX = Integer.parseInt(obj.toString());

		obj = configEntry.getPropertyValue("barcodeY");
		if (obj != null)
		    barcodeY = Integer.parseInt(obj.toString());
	    }
	    
	    lpt1WriteCheckResponse(select);
	    
	    // Initialise printer
	    lpt1WriteCheckResponse(INITIALIZE_PRINTER);
	    lpt1Write(GRAPHICS_MODE);
	    // The status reply is read only to consume it; its contents are not checked.
	    lpt1WriteReadResponse(REQUEST_STATUS, 7);
	    
	    // Set label format
	    if (layout == null) {
		// Without a layout, bytes 1 to 4 of a 5-byte reply hold the length digits, e.g.
		// '0','6','0','0' for 600, and those same bytes are sent back in the label format command.
		byte[] b = lpt1WriteReadResponse(REQUEST_LENGTH, 5);
		System.arraycopy(b, 1, lengthBytes, 0, 4);
		// labelHeight starts at 0 on a new instance, so the loop yields the plain decimal value.
		for (int i = 0; i < lengthBytes.length; i++)
		    labelHeight = labelHeight * 10 + lengthBytes[i] - '0';
		charsPerLine = (sideways ? labelHeight : labelWidth) / fontPixelWidth;
	    }
	    
	    // ESC 'L' followed by the three width digits and the four length digits.
	    lpt1Write(SET_LABEL_FORMAT);
	    lpt1Write(widthBytes);
	    lpt1Write(lengthBytes);
	    
	    lpt1Write(CLEAR_BITMAPS);
	    lpt1Write(REMOVAL_MONITORING);
	    // Only the feed is checked; CLEAR_BITMAPS and REMOVAL_MONITORING are written without
	    // reading an answer.
	    lpt1WriteCheckResponse(FEED_LABEL);
	}
	
	/**
	 * Places a barcode through a layout entry or at an aligned position at the running cursor;
	 * height is used as given in dots, while width is replaced by an estimate from the data
	 * length.
	 */
	void printBarCode(String data, int symbology, int height, int width, int alignment, int HRI) throws JposException {
	    selectPrinter();
	    
	    if (layout != null) {
		// A missing layout entry is only logged, and the barcode is skipped without error.
		byte[] b = layout.formatBarcode(++barcodeNumber, data);
		if (b != null)
		    lpt1Write(b);
		else
		    System.out.println("No entry in layout file for barcode " + barcodeNumber);
		return;
	    }
	    
	    char barcodeType = '0';
	    int minLength = 0;
	    int maxLength = 0;
	    int offset = 0;
	    // The caller's width is discarded.
	    width = 0;
	    switch (symbology) {
		case PTR_BCS_ITF:
		    // The terminator appended here counts in both the width estimate and the length check:
		    // Code39 "ABC" becomes 4 characters and 120 dots wide, and at most 29 data characters
		    // fit the limit of 30.
		    data = data + '\r';
		    barcodeType = '8';
		    minLength = 2;
		    maxLength = 29;
		    width = data.length() * 20;
		    break;
		case PTR_BCS_Code39:
		    data = data + '\r';
		    barcodeType = '2';
		    minLength = 2;
		    maxLength = 30;
		    width = data.length() * 30;
		    break;
		case PTR_BCS_Code93:
		    data = data + '\r';
		    barcodeType = '3';
		    minLength = 2;
		    maxLength = 30;
		    width = data.length() * 24;
		    break;
		case PTR_BCS_Code128:
		    data = data + 'n';
		    barcodeType = '4';
		    minLength = 2;
		    maxLength = 30;
		    width = data.length() * 26;
		    break;
		case PTR_BCS_UPCA:
		    // UPC-A accepts 11 digits, which gain '\r' to reach the fixed length of 12, or 12
		    // digits as given; EAN-13 works the same with 12 or 13.
		    if (data.length() == 11)
			data = data + '\r';
		    barcodeType = '6';
		    minLength = 12;
		    maxLength = 12;
		    width = 192;
		    break;
		case PTR_BCS_UPCE:
		    barcodeType = '7';
		    minLength = 6;
		    maxLength = 6;
		    width = 128;
		    break;
		case PTR_BCS_EAN13:
		    if (data.length() == 12)
			data = data + '\r';
		    barcodeType = '0';
		    minLength = 13;
		    maxLength = 13;
		    width = 192;
		    break;
		case PTR_BCS_EAN8:
		    barcodeType = '1';
		    minLength = 8;
		    maxLength = 8;
		    width = 128;
		    break;
		default:
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
	    }
	    if (data.length() < minLength || data.length() > maxLength)
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	    
	    // barcodeSideways is only ever assigned false in this class, so width and height are
	    // swapped here exactly when the label is sideways.
	    if (barcodeSideways != sideways) {
		// Flip width and height if we are in sideways mode
		int temp = width;
		width = height;
		height = temp;
	    }
	    
	    if (barcodeX >= 0 && barcodeY >= 0)
		setCursorPosition(barcodeX, barcodeY);
	    else {
		// Sideways offsets run along labelHeight, and y is taken at cursorY plus the swapped
		// height.
		if (sideways) {
		    switch (alignment) {
			case PTR_BC_LEFT:
			    offset = 0;
			    break;
			case PTR_BC_CENTER:
			    offset = (labelHeight - width) / 2;
			    break;
			case PTR_BC_RIGHT:
			    offset = labelHeight - width;
			    break;
		    }
		    setCursorPosition(offset, cursorY + height);
		}
		else {
		    // Example: labelWidth 392 and an EAN-13 width of 192 gives offset (392-192)/2 = 100
		    // when centred and 200 when right-aligned; other alignment values leave offset 0.
		    switch (alignment) {
			case PTR_BC_LEFT:
			    offset = 0;
			    break;
			case PTR_BC_CENTER:
			    offset = (labelWidth - width) / 2;
			    break;
			case PTR_BC_RIGHT:
			    offset = labelWidth - width;
			    break;
		    }
		    setCursorPosition(offset, cursorY);
		}
	    }

	    // Barcode command: ESC 'B', the type code, three fixed parameter digits, a rotation flag
	    // from barcodeSideways, then ESC 'C' before the data bytes.
	    byte[] b = new byte[9];
	    b[0] = 0x1b;
	    b[1] = 'B';
	    b[2] = (byte)barcodeType;
	    b[3] = '1';
	    b[4] = '1';
	    b[5] = '2';
	    b[6] = barcodeSideways ? (byte)'1' : (byte)'0';
	    b[7] = 0x1b;
	    b[8] = 'C';
	    lpt1Write(b);
	    // Data bytes use the platform default charset, unlike text lines, which use Cp437.
	    lpt1Write(data.getBytes());
	    
	    // In flow placement the cursor moves down by the barcode height and back to x 0; fixed
	    // placement leaves cursorY unchanged.
	    if (barcodeX < 0 || barcodeY < 0) {
		cursorY += height;
		setCursorPosition(0, cursorY);
	    }
	}
	
	/**
	 * ESC|nB sequences and printBitmap calls on the slip station produce no output.
	 */
	void printBitmap(String fileName) {
	    // Unsupported
	}
	
	/**
	 * Selects, optionally rotates, then starts the checked printout; resetting the counters and
	 * busy lets selectPrinterExtra prepare a fresh page with cleared bitmaps and the cursor at
	 * 0,0.
	 */
	void printLabel() throws JposException {
	    selectPrinter();
	    if (upsideDown)
		lpt1WriteCheckResponse(ROTATE_LABEL);
	    lpt1WriteCheckResponse(START_LABEL_PRINTOUT);
	    
	    cursorY = 0;
	    lineNumber = 0;
	    barcodeNumber = 0;
	    busy = false;
	    selectPrinterExtra();
	}
	
	/**
	 * In layout mode the raw buffer goes to the layout for the next line number, with no font
	 * command, sizing or alignment; otherwise the shared output is used and cursorY advances.
	 */
	void printLine() throws JposException {
	    selectPrinter();
	    if (layout != null) {
		byte[] b = layout.formatText(++lineNumber, buffer.toString(), "Cp437");
		if (b != null)
		    lpt1Write(b);
		else
		    System.out.println("No entry in layout file for text line " + lineNumber);
		return;
	    }
	    super.printLine();
	    // fontPixelHeight already includes the fontHeight multiplier, and double-height sizes add
	    // it twice: 28 dots by default, 56 for double height.
	    if (printSize == DOUBLE_HEIGHT || printSize == DOUBLE_WIDTH_HEIGHT)
	        cursorY += (fontPixelHeight * 2);
	    else
	        cursorY += fontPixelHeight;
	}
	
	/**
	 * GRAPHICS_MODE is re-sent on every switch to this printer, while the page reset runs only on
	 * the first switch after open or a printout, so switching to the receipt printer and back
	 * mid-label does not repeat it.
	 */
	void selectPrinterExtra() throws JposException {
	    // Initialise label printer
	    lpt1Write(GRAPHICS_MODE);
	    if (!busy) {
		lpt1Write(CLEAR_BITMAPS);
		if (sideways) {
		    lpt1Write(SET_DIRECTION_90);
		    lpt1Write(BARCODE_DIRECTION_0);
		} else {
		    lpt1Write(SET_DIRECTION_0);
		    lpt1Write(BARCODE_DIRECTION_0);
		    barcodeSideways = false;
		}
		setCursorPosition(0, 0);		
	        busy = true;
	    }
	}
	
	/**
	 * Converts label coordinates to the 1-based ESC 'P' command with a three-digit x and a
	 * four-digit y. Sideways, the axes swap and x is mirrored: (10, 50) on a 392-dot label becomes
	 * x 342 and y 10, sent as 343 and 11; not sideways, (0, 0) is sent as "001" and "0001".
	 */
	private void setCursorPosition(int x, int y) {
	    if (sideways) {
		int temp = y;
		y = x;
		x = labelWidth - temp;
	    }
	    x++;
	    y++;
	    byte[] b = new byte[9];
	    b[0] = 0x1b;
	    b[1] = 'P';
	    b[2] = (byte)('0' + (x / 100) % 10);
	    b[3] = (byte)('0' + (x / 10) % 10);
	    b[4] = (byte)('0' + (x % 10));
	    b[5] = (byte)('0' + (y / 1000) % 10);
	    b[6] = (byte)('0' + (y / 100) % 10);
	    b[7] = (byte)('0' + (y / 10) % 10);
	    b[8] = (byte)('0' + (y % 10));
	    
	    lpt1Write(b);
	}

	/**
	 * A cut sequence on the label printer prints the current label; percentage is ignored.
	 */
	public void cutPaper(int percentage) throws JposException{
		printLabel();
	}
	
    }
    
    /**
     * Prints in text mode: each line goes out as it is completed, barcodes take no positioning,
     * and bitmaps go through the native logo calls.
     */
    class ReceiptPrinter extends SharedPrinterCode {
	private int receiptWidth = 392;
	/**
	 * Last file loaded into logo location 0; null until the first bitmap.
	 */
	private String loadedLogo;
	
	ReceiptPrinter(byte[] select) {
	    super(select);
	}
	
	/**
	 * Receipt width and font properties have their own names, separate from the label printer's.
	 */
	void open() throws JposException {
	    Object obj = configEntry.getPropertyValue("receiptWidth");
	    if (obj != null)
		receiptWidth = Integer.parseInt(obj.toString());
	    
	    obj = configEntry.getPropertyValue("receiptFontNumber");
	    if (obj != null)
		fontNumber = Integer.parseInt(obj.toString());
	    obj = configEntry.getPropertyValue("receiptFontHeight");
	    if (obj != null)
		fontHeight = Integer.parseInt(obj.toString());
	    obj = configEntry.getPropertyValue("receiptFontWidth");
	    if (obj != null)
		fontWidth = Integer.parseInt(obj.toString());
	    setupFont();
	    
	    // With the default 392-dot width and font 0xa at width multiplier 1, this gives 392 / 10 =
	    // 39.
	    charsPerLine = receiptWidth / fontPixelWidth;
	    
	    lpt1WriteCheckResponse(select);
	    
	    // Initialise printer
	    lpt1WriteCheckResponse(INITIALIZE_PRINTER);
	}
	
	/**
	 * Only fixed-length symbologies are accepted, and others fail with JPOS_E_ILLEGAL; height,
	 * width, alignment and HRI are not used.
	 */
	void printBarCode(String data, int symbology, int height, int width, int alignment, int HRI) throws JposException {
	    selectPrinter();
	    
	    char barcodeType = '0';
	    int minLength = 0;
	    int maxLength = 0;
	    switch (symbology) {
		case PTR_BCS_UPCA:
		    if (data.length() == 11)
			data = data + '\r';
		    barcodeType = '6';
		    minLength = 12;
		    maxLength = 12;
		    break;
		case PTR_BCS_UPCE:
		    barcodeType = '7';
		    minLength = 6;
		    maxLength = 6;
		    break;
		case PTR_BCS_EAN13:
		    if (data.length() == 12)
			data = data + '\r';
		    barcodeType = '0';
		    minLength = 13;
		    maxLength = 13;
		    break;
		case PTR_BCS_EAN8:
		    barcodeType = '1';
		    minLength = 8;
		    maxLength = 8;
		    break;
		default:
		    throw new JposException(JposConst.JPOS_E_ILLEGAL);
	    }
	    if (data.length() < minLength || data.length() > maxLength)
		throw new JposException(JposConst.JPOS_E_ILLEGAL);
	    
	    // Same command as on the label printer, with the rotation flag fixed at '0' and no cursor
	    // positioning.
	    byte[] b = new byte[9];
	    b[0] = 0x1b;
	    b[1] = 'B';
	    b[2] = (byte)barcodeType;
	    b[3] = '1';
	    b[4] = '1';
	    b[5] = '2';
	    b[6] = '0';
	    b[7] = 0x1b;
	    b[8] = 'C';
	    lpt1Write(b);
	    lpt1Write(data.getBytes());
	}
	
	/**
	 * A file name that differs from the last one is first loaded into logo location 0, and
	 * printLogo then runs in every case.
	 */
	void printBitmap(String fileName) throws JposException {
	    selectPrinter();
	    if (!fileName.equals(loadedLogo)) {
		loadLogo(fileName, 0);
		loadedLogo = fileName;
	    }
	    printLogo(0);
	}
	
	/**
	 * The outer class calls printLabel only on the label printer.
	 */
	void printLabel() throws JposException {
	    // Unsupported
	}
	
	/**
	 * Each switch to the receipt printer sends TEXT_MODE, where a switch to the label printer
	 * sends GRAPHICS_MODE.
	 */
	void selectPrinterExtra() throws JposException {
	    lpt1Write(TEXT_MODE);
	}
    }
    
}
