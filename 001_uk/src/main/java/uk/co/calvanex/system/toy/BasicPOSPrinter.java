/*
 * Implements a JavaPOS printer service for receipt and slip stations that sends its output to
 * SharedPort's printer port. Each subclass supplies the device byte sequences through the abstract
 * ESC_ methods and may change the text encoding. printNormal does the main work. It scans the data
 * for JavaPOS escape sequences and turns a subset of them into device bytes. It encodes plain text
 * through unicodeToNative and collects everything before making a single port write. The slipIn
 * flag, set by beginInsertion and cleared by beginRemoval, decides which station printNormal
 * accepts. setBitmap stores bitmap details that an ESC|nB sequence inside printNormal later passes
 * to printBitmap. Most capability and property getters return fixed values, and the setters
 * matching them keep nothing.
 */
package uk.co.calvanex.system.toy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService14;

/**
 * Basic JavaPOS toy printer
 *
 */
public abstract class BasicPOSPrinter implements POSPrinterService14,
        POSPrinterConst, JposServiceInstanceFactory, JposServiceInstance, JposConst {

    /**
     * Written once per line fed before a cut when a paper-cut sequence carries the 'f' prefix.
     */
    private static final byte[] CRLF = {'\r', '\n'};

    /**
     * Holds the arguments of one setBitmap call until an ESC|nB sequence prints them.
     */
    public static class SaveBitmap {
        String filename;
        int width;
        int alignment;
        public SaveBitmap(String filename, int width, int alignment) {
            this.filename = filename;
            this.width = width;
            this.alignment = alignment;
        }
    }

    /**
     * Four slots. Indexes 0 and 1 hold bitmaps 1 and 2 for any station other than the slip, and
     * indexes 2 and 3 hold them for the slip.
     */
    private SaveBitmap[] saveBitmap = new SaveBitmap[4];
    /**
     * True from beginInsertion until beginRemoval. printNormal's station check and getSlpEmpty
     * read it.
     */
    private boolean slipIn;

    // JposServiceInstanceFactory methods

    public JposServiceInstance createInstance(String logicalName, JposEntry matchEntry) {
        // Returns itself, so every logical name shares slipIn and the stored bitmaps.
        return this;
    }

    public void deleteInstance() {
    }

    // JposServiceInstance methods

    public void open(String logicalName, EventCallbacks cb) {
        // Sends the initialise sequence on each open. The callbacks are not stored.
        SharedPort.write(ESC_INIT(), SharedPort.PRINTER_PORT);
    }

    public void close() {
    }

    public void checkHealth(int level) {
    }

    public void claim(int timeout) {
    }

    public void clearOutput() {
    }

    public void directIO(int command, int[] pData, Object pString) {
    }

    public void release() {
    }

    // BaseService methods

    public int getBinaryConversion() {
        return 0;
    }

    public void setBinaryConversion(int binaryConversion) {
    }

    public String getCheckHealthText() {
        return "";
    }

    public boolean getClaimed() {
        return false;
    }

    public String getPhysicalDeviceDescription() {
        return getClass().getName();
    }

    public boolean getDeviceEnabled() {
        return false;
    }

    public void setDeviceEnabled(boolean deviceEnabled) {
    }

    public String getPhysicalDeviceName() {
        return "Toy";
    }

    public boolean getFreezeEvents() {
        return false;
    }

    public void setFreezeEvents(boolean freezeEvents) {
    }

    public int getOutputID() {
        return 0;
    }

    public int getResultCode() {
        return 0;
    }

    public int getResultCodeExtended() {
        return 0;
    }

    public String getDeviceServiceDescription() {
        return getClass().getName();
    }

    public int getDeviceServiceVersion() {
        return 1004000;
    }

    public int getState() {
        return 0;
    }

    // POSPrinterService methods

    public boolean getCapJrnPresent() {
        return false;
    }

    public boolean getCapRecPresent() {
        return true;
    }

    public boolean getCapSlpPresent() {
        return true;
    }

    public String getSlpLineCharsList() {
        return "";
    }

    public int getRecLineSpacing() {
        return 16;
    }

    public void beginInsertion(int i) throws JposException {
        // Marks the slip as present right after writing the insert sequence. No sensor is read,
        // and the timeout is not used.
        SharedPort.write(ESC_INSERT(), SharedPort.PRINTER_PORT);
        slipIn = true;
    }

    public boolean getCapSlpEmptySensor() {
        return false;
    }

    public boolean getCapSlpNearEndSensor() {
        return false;
    }

    public boolean getSlpLetterQuality() {
        return false;
    }

    public boolean getCapSlpBold() {
        return false;
    }

    public void setJrnLineChars(int i) {
    }

    public void printTwoNormal(int stations, String data1, String data2) throws JposException {
        // An empty second string stands for the first, so a call with data2 "" passes data1 to
        // both stations. data1 goes to the first station named in the constant and data2 to the
        // second.
        if (data2.equals("")) {
            data2 = data1;
        }
        switch (stations) {
            case PTR_S_JOURNAL_RECEIPT:
                printNormal(PTR_S_JOURNAL, data1);
                printNormal(PTR_S_RECEIPT, data2);
                break;
            case PTR_S_JOURNAL_SLIP:
                printNormal(PTR_S_JOURNAL, data1);
                printNormal(PTR_S_SLIP, data2);
                break;
            case PTR_S_RECEIPT_SLIP:
                printNormal(PTR_S_RECEIPT, data1);
                printNormal(PTR_S_SLIP, data2);
                break;
            default:
                // Any single-station value or unknown combination is rejected before anything is
                // printed.
                throw new JposException(JPOS_E_ILLEGAL);
        }
    }

    public void printNormal(int station, String data) throws JposException {
        // mode is the parser state: 0 is plain text, 1 means ESC was just seen, and 2 means the
        // parser is inside ESC| reading a sequence.
        int mode = 0;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuffer buffer = new StringBuffer();
        // prefix keeps the last lower-case letter and number the decimal digits seen in the
        // current sequence.
        char prefix = 0;
        int number = 0;

        // Check station parameter
        switch (station) {
            // The receipt is accepted only with no slip inserted, and the slip only while one is
            // inserted. The journal and any other value are rejected. This check runs before
            // parsing, so a rejected call writes nothing.
            case PTR_S_RECEIPT:
                if (slipIn) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                break;
            case PTR_S_SLIP:
                if (!slipIn) {
                    throw new JposException(JPOS_E_ILLEGAL);
                }
                break;
            default:
                throw new JposException(JPOS_E_ILLEGAL);
        }

        try {

            // Loop through characters in string

            for (int i = 0; i < data.length(); i++) {
                char c = data.charAt(i);

                switch (mode) {

                    // Not in a sequence

                    case 0:

                        // Check for escape

                        if (c == '\u001b') {

                            // Write buffer

                            if (buffer.length() > 0) {
                                // Pending text is flushed before the sequence's bytes, so text and
                                // attribute changes reach the port in the order they were given.
                                out.write(unicodeToNative(buffer.toString()));
                            }
                            buffer = new StringBuffer();

                            // Reset sequence variables

                            mode = 1;
                            // The reset stops values from an earlier sequence leaking into the
                            // next. Without it, "ESC|2C" followed by "ESC|bC" would double the
                            // width a second time.
                            number = 0;
                            prefix = 0;
                        } else if (c != '\r') {

                            // Add character to buffer

                            buffer.append(c);

                            // Check for end-of-line

                            if (c == '\n') {

                                // Write buffer

                                if (buffer.length() > 0) {
                                    // The newline itself is encoded with the line's text.
                                    out.write(unicodeToNative(buffer.toString()));
                                }
                                buffer = new StringBuffer();

                                // Normalize aspects

                                out.write(ESC_NORMAL());
                            }
                        }
                        break;

                    // Start of sequence

                    case 1:

                        // Escape sequence continuation

                        if (c == '|') {
                            mode = 2;
                        } else {
                            // Any character other than '|' after ESC ends the sequence. That
                            // character is discarded along with the ESC.
                            mode = 0;
                        }
                        break;

                    // In escape sequence

                    case 2:

                        switch (c) {

                            // Normal

                            case 'N':
                                // Ends the sequence straight away, so characters after "ESC|N" are
                                // plain text again.
                                out.write(ESC_NORMAL());
                                mode = 0;
                                break;

                            // Bold

                            case 'b':
                                prefix = 'b';
                                break;

                            // Italics

                            case 'i':
                                prefix = 'i';
                                break;

                            // Underline

                            case 'u':
                                prefix = 'u';
                                break;

                            // Font style

                            case 'C':
                                // Prefix and number are each applied if set. "ESC|bC" writes bold
                                // only, "ESC|3C" writes double height only, and "ESC|C" writes
                                // nothing.
                                switch (prefix) {
                                    case 'b':
                                        out.write(ESC_BOLD());
                                        break;
                                    case 'i':
                                        out.write(ESC_ITALIC());
                                        break;
                                    case 'u':
                                        out.write(ESC_ULINE());
                                        break;
                                }
                                // Numbers outside 1 to 4 select no size, so "ESC|12C" changes
                                // nothing.
                                switch (number) {
                                    case 1:
                                        out.write(ESC_NORMAL_WIDTH_HEIGHT());
                                        break;
                                    case 2:
                                        out.write(ESC_DBLE_WIDTH());
                                        break;
                                    case 3:
                                        out.write(ESC_DBLE_HEIGHT());
                                        break;
                                    case 4:
                                        out.write(ESC_DBLE_WIDTH_HEIGHT());
                                        break;
                                }
                                mode = 0;
                                break;

                            // Ignored

                            case 'L':
                                // These letters end the sequence without writing any bytes.
                                mode = 0;
                                break;

                            // Ignored

                            case 'A':
                                mode = 0;
                                break;

                            // Ignored

                            case 'F':
                                mode = 0;
                                break;

                            // Paper cut

                            case 'P':
                                // Line feed required?
                                switch (prefix) {
                                    case 'f':
                                        // getRecLinesToPaperCut returns 0 here, so no lines are
                                        // fed unless a subclass overrides it.
                                        for (int j = 0; j < getRecLinesToPaperCut(); j++) {
                                            out.write(CRLF);
                                        }
                                        break;
                                }
                                out.write(ESC_CUT());
                                mode = 0;
                                break;

                            // Stored bitmap

                            case 'B':
                                // Bitmap number
                                int index = (number - 1) + (station == PTR_S_SLIP ? 2 : 0);
                                // The range test runs before the array is read, so "ESC|0B" or
                                // "ESC|5B" cannot index outside the four slots. Such numbers, and
                                // unset slots, print nothing.
                                SaveBitmap bitmap = number >= 1 && number <= 2 ? saveBitmap[index] : null;
                                if (bitmap != null) {
                                    printBitmap(station, bitmap.filename, bitmap.width, bitmap.alignment);
                                }
                                mode = 0;
                                break;

                            // Other

                            default:

                                // Lower case letters

                                if (c >= 'a' && c <= 'z') {
                                    // Lower-case letters other than b, i and u are also kept as
                                    // the prefix. Only 'f' (for P) is acted on among them.
                                    prefix = c;
                                } else if (c >= '0' && c <= '9') {
                                    // Digits build a decimal value, so '1' then '2' gives 12.
                                    number = (number * 10) + c - '0';
                                } else {

                                    // Invalid character in escape sequence so force out of sequence
                                    mode = 0;
                                }
                                break;
                        }
                        break;
                }
            }
            // Flushes trailing text that has no newline, such as "Total". An escape sequence left
            // unfinished at the end writes nothing.
            if (buffer.length() > 0) {
                out.write(unicodeToNative(buffer.toString()));
            }
        } catch (IOException e) {
            // Nothing to do here
        }
        // The whole string goes to the port in one write, and only after the station check has
        // passed.
        SharedPort.write(out.toByteArray(), SharedPort.PRINTER_PORT);
    }

    public void setSlpLineChars(int i) {
    }

    public void setRecLineChars(int i) {
    }

    public void setSlpMaxLines(int i) {
    }

    public boolean getCapRecBitmap() {
        return false;
    }

    public boolean getCapSlpBitmap() {
        return false;
    }

    public boolean getCapSlpFullslip() {
        return false;
    }

    public int getRecSidewaysMaxChars() {
        return 0;
    }

    public void setRecLineCharsList(String s) {
    }

    /**
     * Fixed at 0. setRecLinesToPaperCut does not change it.
     */
    public int getRecLinesToPaperCut() {
        return 0;
    }

    public void cutPaper(int i) {
        // Writes the cut sequence directly. There is no station check, and the percentage is not
        // used.
        SharedPort.write(ESC_CUT(), SharedPort.PRINTER_PORT);
    }

    public boolean getCapJrnUnderline() {
        return false;
    }

    public void setRecLetterQuality(boolean b) {
    }

    public void endInsertion() throws JposException {
    }

    public boolean getCapSlpUnderline() {
        return false;
    }

    public int getSlpLinesNearEndToEnd() {
        return 0;
    }

    public void setJrnLineWidth(int i) {
    }

    public void setSlpLinesNearEndToEnd(int i) {
    }

    public boolean getCapJrnDwide() {
        return false;
    }

    public boolean getCapRecDwide() {
        return false;
    }

    public boolean getCapRecUnderline() {
        return false;
    }

    public boolean getCapSlpDwide() {
        return false;
    }

    public void setSlpLineWidth(int i) {
    }

    public int getJrnLineChars() {
        return 40;
    }

    public void setRecLineWidth(int i) {
    }

    public int getSlpLineChars() {
        return 40;
    }

    public int getRecSidewaysMaxLines() {
        return 0;
    }

    public boolean getCapRecStamp() {
        return false;
    }

    public boolean getCapRecEmptySensor() {
        return false;
    }

    public boolean getAsyncMode() {
        return false;
    }

    public void setCharacterSet(int i) {
    }

    public void setErrorStation(int i) {
    }

    public int getRecLineChars() {
        return 40;
    }

    public String getRecLineCharsList() {
        return "";
    }

    public void printImmediate(int station, String data) throws JposException {
        // Takes the same synchronous path as printNormal, including its station check.
        printNormal(station, data);
    }

    public void setAsyncMode(boolean b) {
    }

    public boolean getCapRecNearEndSensor() {
        return false;
    }

    public void setRecLinesToPaperCut(int i) {
    }

    public boolean getRecLetterQuality() {
        return false;
    }

    public int getSlpSidewaysMaxChars() {
        return 0;
    }

    public void setCharacterSetList(String s) {
    }

    public int getJrnLineWidth() {
        return 320;
    }

    public int getSlpLineWidth() {
        return 320;
    }

    public boolean getCapConcurrentRecSlp() {
        return false;
    }

    public int getRecLineWidth() {
        return 320;
    }

    public int getErrorStation() {
        return 0;
    }

    public boolean getCapJrnItalic() {
        return false;
    }

    public boolean getCapRecItalic() {
        return false;
    }

    public boolean getCapSlpItalic() {
        return false;
    }

    public int getCharacterSet() {
        return 0;
    }

    public void setFlagWhenIdle(boolean b) {
    }

    public int getSlpSidewaysMaxLines() {
        return 0;
    }

    public void endRemoval() throws JposException {
    }

    public void rotatePrint(int station, int rotation) {
    }

    public String getCharacterSetList() {
        return "";
    }

    public int getJrnLineHeight() {
        return 0;
    }

    public boolean getCapConcurrentJrnRec() {
        return false;
    }

    public void beginRemoval(int i) throws JposException {
        // Clears slipIn right after writing the eject sequence, so receipt printing is allowed
        // again at once.
        SharedPort.write(ESC_EJECT(), SharedPort.PRINTER_PORT);
        slipIn = false;
    }

    public void setJrnLineSpacing(int i) {
    }

    public int getSlpLineHeight() {
        return 0;
    }

    public boolean getFlagWhenIdle() {
        return false;
    }

    public int getRecLineHeight() {
        return 0;
    }

    public boolean getCapSlpRotate180() {
        return false;
    }

    public boolean getCapJrnBold() {
        return false;
    }

    public boolean getCapRecBold() {
        return false;
    }

    public boolean getCapRecRotate180() {
        return false;
    }

    public void setLogo(int i, String s) {
    }

    public boolean getCapConcurrentJrnSlp() {
        return false;
    }

    public void setRecSidewaysMaxChars(int i) {
    }

    public int getJrnLineSpacing() {
        return 16;
    }

    public void setSlpLineSpacing(int i) {
    }

    public int getSlpMaxLines() {
        return 0;
    }

    public int getMapMode() {
        return 0;
    }

    public void setMapMode(int i) {
    }

    public boolean getCapCoverSensor() {
        return false;
    }

    public void setRecSidewaysMaxLines(int i) {
    }

    public boolean getJrnNearEnd() {
        return false;
    }

    public void setJrnLineCharsList(String s) {
    }

    public boolean getRecNearEnd() {
        return false;
    }

    public boolean getSlpNearEnd() {
        return false;
    }

    public boolean getCapJrnDhigh() {
        return false;
    }

    public boolean getCapRecDhigh() {
        return false;
    }

    public boolean getCapSlpDhigh() {
        return false;
    }

    public void setJrnLetterQuality(boolean b) {
    }

    public boolean getCapRecPapercut() {
        return true;
    }

    public boolean getCapRecRight90() {
        return false;
    }

    public boolean getCapSlpRight90() {
        return false;
    }

    public void setSlpSidewaysMaxChars(int i) {
    }

    public boolean getJrnEmpty() {
        return false;
    }

    public boolean getRecEmpty() {
        return false;
    }

    public boolean getSlpEmpty() {
        // Follows slipIn: the slip reads as empty until beginInsertion and again after
        // beginRemoval.
        return !slipIn;
    }

    public int getSlpLineSpacing() {
        return 16;
    }

    public void setRecLineSpacing(int i) {
    }

    public boolean getCapJrnEmptySensor() {
        return false;
    }

    public void setJrnNearEnd(boolean b) {
    }

    public String getJrnLineCharsList() {
        return "";
    }

    public void setRecNearEnd(boolean b) {
    }

    public void setSlpNearEnd(boolean b) {
    }

    public void setJrnLineHeight(int i) {
    }

    public boolean getCapJrnDwideDhigh() {
        return false;
    }

    public boolean getCoverOpen() {
        return false;
    }

    public boolean getCapJrnNearEndSensor() {
        return false;
    }

    public void setBitmap(int number, int station, String filename, int width, int alignment) throws JposException {
        // Two bitmaps, numbered 1 and 2, per station
        if (number < 1 || number > 2) {
            throw new JposException(JPOS_E_ILLEGAL);
        }
        saveBitmap[(number - 1) + (station == PTR_S_SLIP ? 2 : 0)] =
                new SaveBitmap(filename, width, alignment);
    }

    public boolean getJrnLetterQuality() {
        return false;
    }

    public void setSlpSidewaysMaxLines(int i) {
    }

    public void setSlpLineCharsList(String s) {
    }

    /**
     * Called by printNormal for ESC|nB with the stored filename, width and alignment. The body is
     * empty here, so bitmaps give output only if a subclass overrides it.
     */
    public void printBitmap(int station, String filename, int width, int alignment) throws JposException {
    }

    public void setCoverOpen(boolean b) {
    }

    public void setSlpLineHeight(int i) {
    }

    public boolean getCapSlpDwideDhigh() {
        return false;
    }

    public boolean getCapJrn2Color() {
        return false;
    }

    public boolean getCapRec2Color() {
        return false;
    }

    public boolean getCapSlp2Color() {
        return false;
    }

    public void setSlpLetterQuality(boolean b) {
    }

    public void setRecLineHeight(int i) {
    }

    public boolean getCapRecDwideDhigh() {
        return false;
    }

    public boolean getCapRecLeft90() {
        return false;
    }

    public boolean getCapSlpLeft90() {
        return false;
    }

    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment,
            int textPosition) throws JposException {
    }

    public boolean getCapRecBarCode() {
        return false;
    }

    public boolean getCapSlpBarCode() {
        return false;
    }

    public boolean getCapTransaction() {
        return false;
    }

    public int getCapCharacterSet() {
        return 0;
    }

    public int getErrorLevel() {
        return 0;
    }

    public String getFontTypefaceList() {
        return "";
    }

    public String getRecBarCodeRotationList() {
        return "";
    }

    public int getRotateSpecial() {
        return 0;
    }

    public String getSlpBarCodeRotationList() {
        return "";
    }

    public String getErrorString() {
        return "";
    }

    public void setRecLetterQuality(int i) {
    }

    public void setRotateSpecial(int i) {
    }

    public void setSlpLetterQuality(int i) {
    }

    public void transactionPrint(int station, int control) {
    }

    public void validateData(int i, String s) {
    }

    public int getCapPowerReporting() {
        return 0;
    }

    public int getPowerNotify() {
        return 0;
    }

    public void setPowerNotify(int i) {
    }

    public int getPowerState() {
        return 0;
    }

    // Escape sequences

    // Device-specific

    protected abstract byte[] ESC_INIT();

    /**
     * Written by cutPaper and by ESC|P sequences.
     */
    protected abstract byte[] ESC_CUT();

    /**
     * ESC_BOLD, ESC_ITALIC and ESC_ULINE are chosen by the b, i and u prefixes of an ESC|C
     * sequence.
     */
    protected abstract byte[] ESC_BOLD();

    protected abstract byte[] ESC_ITALIC();

    protected abstract byte[] ESC_ULINE();

    /**
     * The four size sequences match ESC|nC numbers as 2 for double width, 3 for double height, 4
     * for both and 1 for normal.
     */
    protected abstract byte[] ESC_DBLE_WIDTH();

    protected abstract byte[] ESC_DBLE_HEIGHT();

    protected abstract byte[] ESC_DBLE_WIDTH_HEIGHT();

    protected abstract byte[] ESC_NORMAL_WIDTH_HEIGHT();

    /**
     * Written after each newline and for ESC|N.
     */
    protected abstract byte[] ESC_NORMAL();

    /**
     * ESC_INSERT is sent by beginInsertion and ESC_EJECT by beginRemoval.
     */
    protected abstract byte[] ESC_INSERT();

    protected abstract byte[] ESC_EJECT();

    // Override if printer requires non-standard character encoding

    protected byte[] unicodeToNative(String string) {
        // String.getBytes() uses the JVM's default charset, so non-ASCII text depends on the
        // platform. printNormal calls this once per text run between sequences and line ends.
        return string.getBytes();
    }

}
