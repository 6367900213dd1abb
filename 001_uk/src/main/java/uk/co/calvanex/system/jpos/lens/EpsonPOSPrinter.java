/*
 * Implements a JavaPOS printer service that drives an ESC/POS receipt and slip printer over one
 * comm port by turning each JavaPOS call into printer byte sequences. open() gets the port and its
 * two streams and sends ESC_INIT. Every later output goes through write(), which first polls the
 * printer's status with checkErrors() and throws before sending anything if a fault bit is set.
 * printNormal() parses the JavaPOS escape sequences in its text into command bytes, and
 * unicodeToNative() converts the text while tracking the selected code page in codepage. The
 * slipIn flag decides which station each print call accepts, and sideways mode holds lines in
 * sidewaysLines until rotatePrint() flushes them.
 */
package uk.co.calvanex.system.jpos.lens;

import java.awt.Frame;
import java.awt.Image;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Vector;

import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;
import jpos.services.POSPrinterService17;

import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.config.Bitmap;

/**
 * Implements JavaPOS 1.7 POS Printer Interface for Epson ESC/POS Printers.
 * This class implements the POSPrinterService17 interface to make a Printer
 * control compatible with JavaPOS Version 1.7.
 */

public class EpsonPOSPrinter implements POSPrinterService17, POSPrinterConst, JposServiceInstanceFactory, JposServiceInstance, JposConst {
	
	/**
	 * Reported unchanged by getCharacterSet, getCapCharacterSet and getCharacterSetList;
	 * setCharacterSet does not change it.
	 */
	private static final int CHARACTER_SET = 997;
	/**
	 * setRecLineChars accepts only the literals 42 and 56, which must stay equal to this value and
	 * REC_LINE_CHARS_B.
	 */
	private static final int REC_LINE_CHARS = 42;
	/**
	 * getRecLineChars returns this instead of REC_LINE_CHARS while fontB is set.
	 */
	private static final int REC_LINE_CHARS_B = 56; // for Font B
	private static final int REC_LINE_WIDTH = 504;
	private static final int REC_LINE_HEIGHT = 24;
	private static final int REC_LINE_SPACING = 30;
	private static final int REC_SIDEWAYS_MAX_CHARS = 42;
	private static final int REC_SIDEWAYS_MAX_LINES = 0;
	private static final int REC_LINES_TO_PAPER_CUT = 3;
	
	private static final int SLP_LINE_CHARS = 66;
	private static final int SLP_LINE_WIDTH = 594;
	private static final int SLP_LINE_HEIGHT = 9;
	private static final int SLP_LINE_SPACING = 12;
	private static final int SLP_MAX_LINES = 0; // No Limit
	
	private static final int SLP_SIDEWAYS_MAX_CHARS = 0;
	/**
	 * Besides being reported, flushSidewaysPrinting pads each rotated row with spaces up to this
	 * many columns when fewer lines were buffered.
	 */
	private static final int SLP_SIDEWAYS_MAX_LINES = 30;
	private static final int SLP_LINES_NEAR_END_TO_END = 0;
	
	/**
	 * Sent straight to the stream by open(), not through write(), so no status check runs before
	 * the printer has been initialised.
	 */
	private static final byte[] ESC_INIT = { 0x1b, '@', 0x1d, 'a', 0 };
	private static final byte[] ESC_RESET = { 0x10, 0x05, 0x02 };
	private static final byte[] ESC_CUT = { 0x1d, 'V', 1 };
	private static final byte[] ESC_BOLD = { 0x1b, 'E', 1 };
	/**
	 * Empty, so an italic prefix in printNormal writes no bytes; the italic capability getters all
	 * return false.
	 */
	private static final byte[] ESC_ITALIC = { };
	private static final byte[] ESC_ULINE = { 0x1b, '-', 1 };
	private static final byte[] ESC_NORMAL_WIDTH_HEIGHT = { 0x1d, '!', 0x00 };
	private static final byte[] ESC_DBLE_WIDTH = { 0x1d, '!', 0x10 };
	private static final byte[] ESC_DBLE_HEIGHT = { 0x1d, '!', 0x01 };
	private static final byte[] ESC_DBLE_WIDTH_HEIGHT = { 0x1d, '!', 0x11 };
	private static final byte[] ESC_CENTRE = { 0x1b, 'a', 1 };
	private static final byte[] ESC_RIGHT = { 0x1b, 'a', 2 };
	/**
	 * Repeats the prefixes of ESC_BOLD, ESC_ULINE, ESC_NORMAL_WIDTH_HEIGHT and SELECT_ALIGNMENT,
	 * each with a zero argument, so one write clears all four. printNormal sends it after every
	 * line feed and for a |N sequence.
	 */
	private static final byte[] ESC_NORMAL = { 0x1b, 'E', 0, 0x1b, '-', 0, 0x1d, '!', 0x00, 0x1b, 'a', 0 };
	private static final byte[] ESC_INSERT = { 0x1b, 'c', '0', 4 };
	private static final byte[] ESC_RESET_INSERT = { 0x10, 0x05, 0x03 };
	private static final byte[] ESC_EJECT = { 0x1b, 'c', '0', 1 };
	private static final byte[] ESC_BITMAP_PRINT = { 0x1d, '/', 0 };
	private static final byte[] ESC_UPRIGHT = { 0x1b, 'V', 0 };
	private static final byte[] ESC_RIGHT90 = { 0x1b, 'V', 1 };
	private static final byte[] ESC_FONTA = { 0x1b, '!', 0 };
	private static final byte[] ESC_FONTB = { 0x1b, '!', 1 };
	
	/**
	 * Each status request is followed by a one-byte read of the reply. readStatus uses only the
	 * roll and slip requests; checkErrors sends all four in this order.
	 */
	private static final byte[] XMIT_STATUS_OFFLINE = { 0x10, 0x04, 0x02 };
	private static final byte[] XMIT_STATUS_ERROR = { 0x10, 0x04, 0x03 };
	private static final byte[] XMIT_STATUS_ROLL = { 0x10, 0x04, 0x04 };
	private static final byte[] XMIT_STATUS_SLIP = { 0x10, 0x04, 0x05 };
	
	/**
	 * printBarCode appends the station number as a fourth byte.
	 */
	private static final byte[] SELECT_STATION = { 0x1b, 'c', '0' };
	
	/**
	 * Needs one more byte, 0, 1 or 2, which printBarCode and printBitmap append themselves.
	 */
	private static final byte[] SELECT_ALIGNMENT = { 0x1b, 'a' };
	private static final byte[] BARCODE_HEIGHT = { 0x1d, 'h' };
	private static final byte[] BARCODE_WIDTH = { 0x1d, 'w' };
	private static final byte[] BARCODE_HRIPOS = { 0x1d, 'H' };
	private static final byte[] BARCODE_HRIFONT = { 0x1d, 'f' };
	
	/**
	 * Followed by the symbology code, then either a length byte or the data and BARCODE_LEADOUT,
	 * depending on the code.
	 */
	private static final byte[] BARCODE_LEADIN = { 0x1d, 'k' };
	private static final byte[] BARCODE_LEADOUT = { 0x00, 0x0a };
	
	/**
	 * Indexed by character minus 0x80, so its 128 entries cover characters 0x80 to 0xff.
	 * unicodeToNative uses it after selecting SELECT_CP2.
	 */
	private static final int[] multilingual = {
	 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, // 80h
	 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, 0xfe, // 90h
	 0xff, 0xad, 0xbd, 0x9c, 0xcf, 0xbe, 0xdd, 0xf5, 0xf9, 0xb8, 0xa6, 0xae, 0xaa, 0xf0, 0xa9, 0xee, // a0h
	 0xf8, 0xf1, 0xfd, 0xfc, 0xef, 0xe6, 0xf4, 0xfa, 0xf7, 0xfb, 0xa7, 0xaf, 0xac, 0xab, 0xf3, 0xa8, // b0h
	 0xb7, 0xb5, 0xb6, 0xc7, 0x8e, 0x8f, 0x92, 0x80, 0xd4, 0x90, 0xd2, 0xd3, 0xde, 0xd6, 0xd7, 0xd8, // c0h
	 0xd1, 0xa5, 0xe3, 0xe0, 0xe2, 0xe5, 0x99, 0x9e, 0x9d, 0xeb, 0xe9, 0xea, 0x9a, 0xed, 0xe8, 0xe1, // d0h
	 0x85, 0xa0, 0x83, 0xc6, 0x84, 0x86, 0x91, 0x87, 0x8a, 0x82, 0x88, 0x89, 0x8d, 0xa1, 0x8c, 0x8b, // e0h
	 0xd0, 0xa4, 0x95, 0xa2, 0x93, 0xe4, 0x94, 0xf6, 0x9b, 0x97, 0xa3, 0x96, 0x81, 0xec, 0xe7, 0x98, };  // f0h

	/**
	 * Indexed by character minus 0x30a1; its 86 entries cover exactly 0x30a1 to 0x30f6, the range
	 * unicodeToNative checks before the lookup.
	 */
	private static final int[] katakana = {
	 0xa7, 0xb1, 0xa8, 0xb2, 0xa9, 0xb3, 0xaa, 0xb4, 0xab, 0xb5, 0xb6, 0xb6,
	 0xb7, 0xb7, 0xb8, 0xb8, 0xb9, 0xb9, 0xba, 0xba, 0xbb, 0xbb, 0xbc, 0xbc,
	 0xbd, 0xbd, 0xbe, 0xbe, 0xbf, 0xbf, 0xc0, 0xc0, 0xc1, 0xc1, 0xaf, 0xc2,
	 0xc2, 0xc3, 0xc3, 0xc4, 0xc4, 0xc5, 0xc6, 0xc7, 0xc8, 0xc9, 0xca, 0xca,
	 0xca, 0xcb, 0xcb, 0xcb, 0xcc, 0xcc, 0xcc, 0xcd, 0xcd, 0xcd, 0xce, 0xce,
	 0xce, 0xcf, 0xd0, 0xd1, 0xd2, 0xd3, 0xac, 0xd4, 0xad, 0xd5, 0xae, 0xd6,
	 0xd7, 0xd8, 0xd9, 0xda, 0xdb, 0xdc, 0xdc, 0xfe, 0xfe, 0xa6, 0xdd, 0xb3,
	 0xb6, 0xb9 };
	
	/**
	 * The codepage field records 1, 2 or 19 to match whichever of these three was last queued, so
	 * unicodeToNative only emits a selection when the page changes.
	 */
	private static final byte[] SELECT_CP1 = { 0x1b, 't', 1 };
	private static final byte[] SELECT_CP2 = { 0x1b, 't', 2 };
	private static final byte[] SELECT_CP19 = { 0x1b, 't', 0x13 };
	
	/**
	 * Name, requested width and station of the image last downloaded by printBitmap. While null,
	 * the equals test there fails, so the first call always downloads.
	 */
	private String bitmapName = null;
	private int bitmapWidth;
	private int bitmapStation;
    /**
     * Four slots filled by setBitmap, at index (number - 1) plus 2 for the slip station. Receipt
     * bitmaps 1 and 2 use slots 0 and 1, and slip bitmaps use slots 2 and 3.
     */
    private SaveBitmap[] saveBitmap = new SaveBitmap[4];

	/************* Instance specific variables *************/
	
	private int codepage;
	/**
	 * Set only by setRecLineChars; getRecLineChars reads it.
	 */
	private boolean fontB;
	/**
	 * While true, printNormal stores text lines in sidewaysLines instead of sending them. Only
	 * rotatePrint changes it.
	 */
	private boolean sideways;
	/**
	 * Each element is one line already converted to printer bytes. rotatePrint replaces it with a
	 * fresh Vector on entering sideways mode.
	 */
	private Vector sidewaysLines;
	/**
	 * Set by beginInsertion once the slip status bit clears, and cleared by beginRemoval. It
	 * decides which station printNormal, rotatePrint and printBitmap accept and which paper check
	 * checkErrors applies.
	 */
	private boolean slipIn;

    /**
     * Opened in open(); every other method that talks to the printer assumes open() succeeded
     * first.
     */
    private CommPort port;
    private OutputStream ostream;
    private InputStream istream;

	/**
	 * Only claim, release and getClaimed touch this flag; no print path checks it.
	 */
	private boolean claimed;
	/**
	 * Stored and returned only; nothing else in the class reads it.
	 */
	private boolean deviceEnabled;
	
	/**** Implement JposServiceInstanceFactory interface - returns itself ****/
	public JposServiceInstance createInstance(String logicalName, JposEntry matchEntry) {
		// The factory hands back the same object, so every logical name created through it shares
		// one port and one set of state.
		return this;
	}
	
	public void deleteInstance() { }
	
	public void open(String logicalName, EventCallbacks cb) throws JposException {
        try {
            // Waits up to 10000 ms for the port. A missing port and a port held elsewhere both map
            // to JPOS_E_NOHARDWARE.
            port = CommPortIdentifier.getPortIdentifier("/dev/lp0").open("", 10000);
        } catch (NoSuchPortException e) {
            throw new JposException(JPOS_E_NOHARDWARE);
        } catch (PortInUseException e) {
            throw new JposException(JPOS_E_NOHARDWARE);
        }

        try {
            // Bounds how long each read waits. The drain loop below stops at the first negative
            // return.
            port.enableReceiveTimeout(100);
            ostream = port.getOutputStream();
            istream = port.getInputStream();
			ostream.write(ESC_INIT);
			// Zero matches none of the pages unicodeToNative selects (1, 2, 19), so the first
			// non-ASCII character always sends a page selection after ESC_INIT.
			codepage = 0;
		} catch (UnsupportedCommOperationException e) {
			// The port is released before throwing, so a failed open does not keep it held.
			port.close();
			throw new JposException(JPOS_E_NOHARDWARE);
		} catch (IOException e) {
			port.close();
			throw new JposException(JPOS_E_NOHARDWARE);
		}

		// Read and discard any data

		try {
			int i;
			
			// Discards any bytes already waiting, so each later status request reads its own reply
			// rather than a stale byte. An IOException just ends the loop.
			do {
				i = istream.read();
			} while (i >= 0);
		} catch (IOException e) { }
	}

	public void close() {
		try {
			ostream.close();
		} catch (IOException e) { }
		
		// Runs even when closing the output stream failed, since that exception is swallowed.
		port.close();
	}

	public void checkHealth(int level) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}

	/**
	 * Only sets the flag; the timeout is not used.
	 */
	public void claim(int timeout) {
		claimed = true;
	}

	public void clearOutput() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}

	public void directIO(int command, int[] pData, Object pString) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}

	public void release() {
		claimed = false;
	}

	public String getCheckHealthText() {
        return "";
	}

    public boolean getClaimed() {
		return claimed;
	}

	public String getPhysicalDeviceDescription() {
		return this.getClass().getName();
	}

	public boolean getDeviceEnabled() {
		return deviceEnabled;
	}

	public void setDeviceEnabled(boolean deviceEnabled) {
		this.deviceEnabled = deviceEnabled;
	}

	public String getPhysicalDeviceName() {
		return "Epson ESC/POS Printer";
	}

	public boolean getFreezeEvents() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}

	public void setFreezeEvents(boolean freezeEvents) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}

	public int getOutputID() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}

	public String getDeviceServiceDescription() {
		return this.getClass().getName();
	}

	public int getDeviceServiceVersion() {
		// Encodes JavaPOS version 1.7.0 as major * 1000000 + minor * 1000 + build.
		return 1007000;
	}

	public int getState() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}

	/**** Device Capabilities ****/
	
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
		return Integer.toString(SLP_LINE_CHARS);
	}
	
	public int getRecLineSpacing() {
		return REC_LINE_SPACING;
	}
	
	// Capabilities Related To Barcode Printing
	
	public boolean getCapRecBarCode() {
		return true;
	}	

	public void beginInsertion(int timeout) throws JposException {
		
		// Goes through write(), so checkErrors runs first. With slipIn still false, an empty
		// receipt roll makes insertion fail before the command is sent.
		write(ESC_INSERT);

		long end = System.currentTimeMillis() + timeout;
		
		// A timeout of -1 polls without end. A timeout of 0 makes the test false at once and
		// throws JPOS_E_TIMEOUT without polling; 1000 gives about ten polls of 100 ms each.
		while (timeout == -1 || System.currentTimeMillis() < end) {
			try {
				Thread.currentThread().sleep(100);
			} catch (InterruptedException e) { }

			try {
				int i = readStatus(true);
	
				// While bit 8 of the slip status byte is set, polling continues; the first reply
				// with that bit clear marks the slip as inserted.
				if ((i & 8) != 0)
					continue;
					
				slipIn = true;
				return;
			} catch (JposException e) { }
		}
		
		throw new JposException(JPOS_E_TIMEOUT);
	}

	public boolean getCapSlpEmptySensor() {
		return true;
	}

	public boolean getCapSlpNearEndSensor() {
		return false;
	}

	public boolean getSlpLetterQuality() {
		return false;
	}

	public boolean getCapSlpBold() {
		return true;
	}

    public void setJrnLineChars(int chars) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }
	
    public void printTwoNormal(int station, String data1, String data2) throws JposException {
        // An empty second string reuses the first, so both stations get the same text.
        if (data2.equals(""))
            data2 = data1;

        switch (station) {
            case PTR_S_JOURNAL_RECEIPT:
                this.printNormal(PTR_S_JOURNAL,data1);
                this.printNormal(PTR_S_RECEIPT,data2);
                break;
            case PTR_S_JOURNAL_SLIP:
                this.printNormal(PTR_S_JOURNAL,data1);
                this.printNormal(PTR_S_SLIP,data2);
                break;
            case PTR_S_RECEIPT_SLIP:
                this.printNormal(PTR_S_RECEIPT,data1);
                this.printNormal(PTR_S_SLIP,data2);
                break;
            default:
                throw new JposException(JPOS_E_ILLEGAL);
        }
    }

	public void printNormal(int station, String data) throws JposException{
 
		// The receipt is accepted only while no slip is inserted and the slip only while one is;
		// any other station, including the journal, is rejected.
		switch (station) {
			case PTR_S_RECEIPT:
				if (slipIn)
					throw new JposException(JPOS_E_ILLEGAL);
				break;
			case PTR_S_SLIP:
				if (!slipIn)
					throw new JposException(JPOS_E_ILLEGAL);
				break;
			default:
				throw new JposException(JPOS_E_ILLEGAL);
		}

		// Collects the command and text bytes so that, outside sideways mode, the whole call
		// reaches the printer in one write() and one status check.
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

        // buffer holds text not yet converted. prefix keeps the last lower-case letter of an
        // escape sequence and number its decimal digits. mode is 0 for text, 1 after ESC, and 2
        // inside a |-sequence.
        StringBuffer buffer = new StringBuffer();
		char prefix = 0;
		int number = 0;
        int mode = 0;

        // ByteArrayOutputStream only declares IOException through OutputStream, so the empty catch
        // below just satisfies the compiler.
        try {
            for (int i=0; i<data.length(); i++) {
                char c = data.charAt(i);

				switch (mode) {
					case 0: // normal printing
						if (c == 0x1b) {
            				// Pending text is converted before the command so the bytes keep their
            				// order. In sideways mode the text stays in buffer, and the whole
            				// line, minus its escape sequences, is stored as one entry at the
            				// newline.
            				if (!sideways) {
	 							if (buffer.length() > 0) {
 	        						bout.write(unicodeToNative(buffer.toString()));
                 				}
								buffer = new StringBuffer();
							}
							mode = 1;
							number = 0;
							prefix = '\0';
						}
						else if (c == '\r') {
						}
                		else if (c == '\n') {
							// The converted line goes to sidewaysLines in sideways mode, but the
							// line feed and ESC_NORMAL still go to bout, which is never sent in
							// that mode. For "Total\n" outside sideways mode, bout gets the bytes
							// of "Total", 0x0a, then ESC_NORMAL, so styles last one line.
							byte[] b = unicodeToNative(buffer.toString());

                    		if (sideways)
								sidewaysLines.addElement(b);
							else
            		    		bout.write(b);

							bout.write(0x0a);

							buffer = new StringBuffer();
							bout.write(ESC_NORMAL);
                		}
						else
							buffer.append(c);
						break;
					case 1: // prefixed command
						// Only ESC followed by '|' starts a command. Any other character after ESC
						// is dropped and plain text resumes with the next one.
						if (c == '|')
							mode = 2;
						else
							mode = 0;
							
						break;
					case 2: // command letter
						// Inside a sequence, lower-case letters set prefix, digits build number,
						// and the first upper-case letter ends it. For example, ESC |cA centres,
						// ESC |2C selects double width, and ESC |fP feeds then cuts.
						if (c == 'N') {
							bout.write(ESC_NORMAL);
							mode = 0;
						}
						else if (c == 'L') {
							// reverse print - not supported

							mode = 0;
						}
						else if (c >= 'a' && c <= 'z') {
							// A later lower-case letter replaces an earlier one; only the last is
							// acted on.
							prefix = c;
						}
						else if (c >= '0' && c <= '9') {
							// Digits accumulate in decimal: "12" gives 1, then 12. Digits after
							// the letter would still add to the same number.
							number = (number * 10) + c - '0';
						}
						else {
							switch (c) {
								case 'A':
									switch (prefix) {
										// Left alignment writes nothing.
										case 'l':
											break;
										case 'c':
											bout.write(ESC_CENTRE);
											break;
										case 'r':
											bout.write(ESC_RIGHT);
											break;
									}
									mode = 0;
									break;
								case 'C':
									switch (prefix) {
										case 'b':
											bout.write(ESC_BOLD);
											break;
										case 'i':
											bout.write(ESC_ITALIC);
											break;
										case 'u':
											bout.write(ESC_ULINE);
											break;
									}
									// A C sequence may carry both a prefix and a size, as in ESC
									// |b2C. Sizes 1 to 4 pick a width and height command; no
									// digits (0) or any other number writes none.
									switch (number) {
										case 1:
											bout.write(ESC_NORMAL_WIDTH_HEIGHT);
											break;
										case 2:
											bout.write(ESC_DBLE_WIDTH);
											break;
										case 3:
											bout.write(ESC_DBLE_HEIGHT);
											break;
										case 4:
											bout.write(ESC_DBLE_WIDTH_HEIGHT);
											break;
									}
									mode = 0;
									break;
								case 'P': // cut paper
									switch (prefix) {
										case 'f':
											// With the f prefix, the cut follows
											// getRecLinesToPaperCut() line feeds, which is 3;
											// without it, the cut is sent immediately.
											for (int j = 0; j < getRecLinesToPaperCut(); j++)
											bout.write(0x0a);
											break;
									}
									bout.write(ESC_CUT);
									mode = 0;
									break;
								case 'F':
									// ESC |3F or ESC |3lF feeds three lines. Any other prefix ends
									// the sequence without feeding.
									if (prefix == 'l' || prefix == '\0')
										for (int j = 0; j < number; j++)
											bout.write(0x0a);
									mode = 0;
									break;
								case 'B': // print bitmap
									// Only bitmap numbers 1 and 2 are accepted, and the slot for
									// this station must have been filled by setBitmap. ESC |1B on
									// the slip reads slot 2.
									if (number < 1 || number > 2 || saveBitmap[(number - 1) + (station == PTR_S_SLIP ? 2 : 0)] == null)
										throw new JposException(JPOS_E_ILLEGAL);
									SaveBitmap bitmap = saveBitmap[(number - 1) + (station == PTR_S_SLIP ? 2 : 0)];
									// Bytes collected so far are written first, so the image
									// prints after the text that came before it in data. bout is
									// then emptied so nothing is sent twice.
									if (!sideways) {
										write(bout.toByteArray());
										bout.reset();
									}
									printBitmap(station, bitmap.filename, bitmap.width, bitmap.alignment);
									mode = 0;
									break;
								// Any other terminating character ends the sequence without
								// output.
								default:
									mode = 0;
									break;
							}
						}
				}
			}

			// Trailing text with no newline is converted and sent without a line feed, and in
			// sideways mode it goes to bout rather than sidewaysLines.
			if (buffer.length() > 0) {
				bout.write(unicodeToNative(buffer.toString()));
			}
        }
        catch (IOException e) {
		}

		// In sideways mode nothing is sent here. The stored lines wait in sidewaysLines, and the
		// rest of bout is dropped.
		if (!sideways) {
			write(bout.toByteArray());
		}
	}

	public void setSlpLineChars(int chars) throws JposException {
		// Only the fixed slip line width in characters is accepted; other values throw.
		if (chars != SLP_LINE_CHARS)
			throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}

    public void setRecLineChars(int chars) throws JposException {
        // The accepted values equal REC_LINE_CHARS and REC_LINE_CHARS_B. The font command is sent
        // before fontB changes, so a failed write leaves the reported line width unchanged.
        switch (chars) {
			case 42:
		        write(ESC_FONTA);
				fontB = false;
				break;
			case 56:
		        write(ESC_FONTB);
				fontB = true;
				break;
			default:
				throw new JposException(JPOS_E_ILLEGAL);
		}
    }

	public boolean getCapRecBitmap() {
		return true;
	}
	
	public boolean getCapSlpBitmap() {
		return true;
	}
	
	public boolean getCapSlpFullslip() {
		return false;
	}
	
	// Capabilities related to sidways printing
	
	public int getRecSidewaysMaxChars() {
		return REC_SIDEWAYS_MAX_CHARS;
	}
	
	public int getRecLinesToPaperCut() {
		return REC_LINES_TO_PAPER_CUT;
	}
	
    public void cutPaper(int mode) throws JposException {
        // The mode argument is not used; every call sends the same ESC_CUT.
        write(ESC_CUT);
    }

	public boolean getCapJrnUnderline() {
		return false;
	}

    public void setRecLetterQuality(boolean quality) throws JposException {
		if (quality)
        	throw new JposException(JPOS_E_ILLEGAL);
    }
    
    public void endInsertion() throws JposException {
		// With slipIn true the method returns without sending anything; otherwise it sends
		// ESC_RESET_INSERT.
		if (slipIn)
			return;
			
        write(ESC_RESET_INSERT);
    }
	
	public boolean getCapSlpUnderline() {
		return true;
	}
	
	public int getSlpLinesNearEndToEnd() {
		return SLP_LINES_NEAR_END_TO_END;
	}

    public void setJrnLineWidth(int width) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

	public boolean getCapJrnDwide() {
		return false;
	}

	public boolean getCapRecDwide() {
		return true;
	}

	public boolean getCapRecUnderline() {
		return true;
	}

	public boolean getCapSlpDwide() {
		return true;
	}

    public void setSlpLineWidth(int width) throws JposException {
		if (width != SLP_LINE_WIDTH)
        	throw new JposException(JPOS_E_ILLEGAL);
    }
	
	public int getJrnLineChars() {
		return 0;
	}

    public void setRecLineWidth(int width) throws JposException {
		if (width != REC_LINE_WIDTH)
			throw new JposException(JPOS_E_ILLEGAL);
    }

	public int getSlpLineChars() {
		return SLP_LINE_CHARS;
	}

	public int getRecSidewaysMaxLines() {
		return REC_SIDEWAYS_MAX_LINES;
	}
	
	public boolean getCapRecStamp() {
		return false;
	}

	public boolean getCapRecEmptySensor() {
		return true;
	}

	public boolean getAsyncMode() {
		return false;
	}

	public void setCharacterSet(int characterSet) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}
	
	public int getRecLineChars() {
		return fontB ? REC_LINE_CHARS_B : REC_LINE_CHARS;
	}
	
	public String getRecLineCharsList() {
		return REC_LINE_CHARS + "," + REC_LINE_CHARS_B;
	}
	
	public void printImmediate(int station, String data) throws JposException {
		// Follows exactly the same path as printNormal, including the station checks and the
		// status check before the write.
		printNormal(station, data);
	}

	public void setAsyncMode(boolean async) throws JposException {
		if (async)
			throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
	}

	public boolean getCapRecNearEndSensor() {
		return true;
	}

	public boolean getRecLetterQuality() {
		return false;
	}
	
	public int getSlpSidewaysMaxChars() {
		return SLP_SIDEWAYS_MAX_CHARS;
	}
	
	public int getJrnLineWidth() throws JposException {
		throw new JposException(JPOS_E_ILLEGAL);
	}
	
	public int getSlpLineWidth() {
		return SLP_LINE_WIDTH;
	}

	public boolean getCapConcurrentRecSlp() {
		return false;
	}

	public int getRecLineWidth() {
		return REC_LINE_WIDTH;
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
	
	/**** Device Specific Capabilities ****/

	public int getCharacterSet() {
		return CHARACTER_SET;
	}

    public void setFlagWhenIdle(boolean flag) throws JposException {
		if (flag)
        	throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
    }
	
    public int getSlpSidewaysMaxLines() {
        return SLP_SIDEWAYS_MAX_LINES;
    }
    
    public void endRemoval() throws JposException { }

    public void rotatePrint(int station, int rotation) throws JposException {
		// Uses the same station rule as printNormal: the receipt only without a slip, the slip
		// only with one.
		switch (station) {
			case PTR_S_RECEIPT:
				if (slipIn)
					throw new JposException(JPOS_E_ILLEGAL);
				break;
			case PTR_S_SLIP:
				if (!slipIn)
					throw new JposException(JPOS_E_ILLEGAL);
				break;
			default:
				throw new JposException(JPOS_E_ILLEGAL);
		}

		switch (rotation) {
			case PTR_RP_NORMAL:
				// Buffered lines are flushed while the printer is still rotated, and only then is
				// upright printing restored. sideways is cleared last, because
				// flushSidewaysPrinting does nothing unless it is set.
				flushSidewaysPrinting();
		        write(ESC_UPRIGHT);
				sideways = false;
				break;
			case PTR_RP_RIGHT90:
		        write(ESC_RIGHT90);
				sideways = true;
				// A new Vector drops any lines still held from an earlier sideways run that was
				// never flushed.
				sidewaysLines = new Vector();
				break;
			default:
				throw new JposException(JPOS_E_ILLEGAL);
		}
    }

    public String getCharacterSetList() {
        return Integer.toString(CHARACTER_SET);
    }

    public int getJrnLineHeight() {
        return 0;
    }

    public boolean getCapConcurrentJrnRec() {
        return false;
    }

    public void beginRemoval(int timeout) throws JposException {
		// With a slip inserted, any sideways text is flushed and printing is set upright before
		// the eject. Without one, the insert wait is reset instead. The timeout is not used, and
		// slipIn ends false either way.
		if (slipIn) {
			if (sideways)
				rotatePrint(PTR_S_SLIP, PTR_RP_NORMAL);
            write(ESC_EJECT);
		}
		else {
        	write(ESC_RESET_INSERT);
		}
		
		slipIn = false;
    }

    public void setJrnLineSpacing(int spacing) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public int getSlpLineHeight() {
        return SLP_LINE_HEIGHT;
    }

    public boolean getFlagWhenIdle() {
        return false;
    }

    public int getRecLineHeight() {
        return REC_LINE_HEIGHT;
    }

    public boolean getCapSlpRotate180() {
        return false;
    }

    public boolean getCapJrnBold() {
        return false;
    }

    public boolean getCapRecBold() {
        return true;
    }

    public boolean getCapRecRotate180() {
        return false;
    }

    public void setLogo(int location, String data) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapConcurrentJrnSlp() {
        return false;
    }
    
    public int getJrnLineSpacing() {
        return 0;
    }

    public void setSlpLineSpacing(int spacing) throws JposException {
		if (spacing != SLP_LINE_SPACING)
	        throw new JposException(JPOS_E_ILLEGAL);
    }

    public int getSlpMaxLines() {
        return SLP_MAX_LINES;
    }

    public int getMapMode() {
        return PTR_MM_DOTS;
    }

    public void setMapMode(int mode) throws JposException {
        if (mode != PTR_MM_DOTS)
            throw new JposException(JPOS_E_ILLEGAL,"Not implemented");
    }

    public boolean getCapCoverSensor() {
        return true;
    }

    public boolean getJrnNearEnd() {
        return false;
    }

    public boolean getRecNearEnd() throws JposException {
        // Mask 0x6c includes the 0x60 bits that getRecEmpty tests, so whenever the receipt reports
        // empty it also reports near end.
        return (readStatus(false) & 0x6c) != 0;
    }

    public boolean getSlpNearEnd() {
        return false;
    }

    public boolean getCapJrnDhigh() {
        return false;
    }

    public boolean getCapRecDhigh() {
        return true;
    }

    public boolean getCapSlpDhigh() {
        return true;
    }

    public void setJrnLetterQuality(boolean quality) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapRecPapercut() {
        return true;
    }

    public boolean getCapRecRight90() {
        return true;
    }

    public boolean getCapSlpRight90() {
        return true;
    }

    public boolean getJrnEmpty() {
        return false;
    }

    public boolean getRecEmpty() throws JposException {
        return (readStatus(false) & 0x60) != 0;
    }

    public boolean getSlpEmpty() throws JposException {
		// Without a slip inserted it answers false and sends no status request.
		if (!slipIn)
			return false;

        return (readStatus(true) & 0x60) != 0;
    }
    
    public int getSlpLineSpacing() {
        return SLP_LINE_SPACING;
    }

    public void setRecLineSpacing(int spacing) throws JposException {
		if (spacing != REC_LINE_SPACING)
	        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapJrnEmptySensor() {
        return false;
    }

    public String getJrnLineCharsList() {
        return "";
    }

    public void setJrnLineHeight(int height) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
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

    public void setBitmap(int bitmapNumber, int station, String filename, int width, int alignment) {
		// For example, bitmap 2 on the slip goes to slot 3. Any station other than the slip is
		// treated as the receipt, and numbers outside 1 to 2 fall outside the four slots and raise
		// ArrayIndexOutOfBoundsException. Nothing is sent to the printer here; the file is read
		// when ESC |nB prints it.
		saveBitmap[(bitmapNumber - 1) + (station == PTR_S_SLIP ? 2 : 0)] = new SaveBitmap(filename, width, alignment);
	}

    public boolean getJrnLetterQuality() {
        return false;
    }

    public void printBitmap(int station, String filename, int width, int alignment) throws JposException {
		// These limits bound the downloaded image: the largest width and height in dots, and the
		// largest total number of dots.
		int maxWidth = 0;
		int maxHeight = 0;
		int maxSize = 0;
		
		switch (station) {
			case PTR_S_RECEIPT:
				if (slipIn)
					throw new JposException(JPOS_E_ILLEGAL);
					
				// Receipt images may be 512 by 384 dots but may hold no more than 512 * 192 dots
				// in total.
				maxWidth = 512;
				maxHeight = 384;
				maxSize = 512 * 192;
				break;
			case PTR_S_SLIP:
				if (!slipIn)
					throw new JposException(JPOS_E_ILLEGAL);

				// Slip images may be up to 2040 by 2040 dots, and their total dot count is capped
				// at 25856.
				maxWidth = 2040;
				maxHeight = 2040;
				maxSize = 25856;
				break;
			default:
				throw new JposException(JPOS_E_ILLEGAL);
		}

		// The bitmap is built and downloaded only when the filename, width or station differs from
		// the last one downloaded. After that, each call just sends the print command for the
		// stored image.
		if (!filename.equals(bitmapName) || width != bitmapWidth || station != bitmapStation) {
	        // The Frame supplies a Toolkit for loading the image and is passed to Bitmap, then
	        // disposed once Bitmap has measured the image.
	        Frame f = new Frame();
	        Image image = new ConfigFile(filename).getImage(f.getToolkit());
	        Bitmap b = new Bitmap(image, f);
	        f.dispose();

			// An image that Bitmap cannot handle is reported as JPOS_E_NOEXIST.
			if (b.isError())
				throw new JposException(JPOS_E_NOEXIST);

			int imageWidth = b.getWidth();
			int imageHeight = b.getHeight();

			// Scales both sides by the same factor to reach the requested width: a 600-dot-wide
			// image asked for at 300 gets s = 2 and ends 300 wide with half its height. Compound
			// division of an int by a double truncates the result.
			if (width != PTR_BM_ASIS) {
				double s = (double)imageWidth / (double)width;
				imageWidth /= s;
				imageHeight /= s;
			}

			// Reduce bitmap

			if (imageWidth * imageHeight > maxSize) {
				double s = Math.sqrt((double)(imageWidth * imageHeight) / (double)maxSize);
				imageWidth /= s;
				imageHeight /= s;
			}

			// The width and height limits are applied after the area cap, and each keeps the
			// aspect ratio up to truncation.
			if (imageWidth > maxWidth) {
				double s = (double)imageWidth / (double)maxWidth;
				imageWidth /= s;
				imageHeight /= s;
			}

			if (imageHeight > maxHeight) {
				double s = (double)imageHeight / (double)maxHeight;
				imageWidth /= s;
				imageHeight /= s;
			}
			
			// Round down to a multiple of 8 dots

			imageWidth /= 8;
			imageWidth *= 8;
			imageHeight /= 8;
			imageHeight *= 8;
			
			// An image that ends up under 8 dots in either direction is neither downloaded nor
			// printed, and the cache is left unchanged.
			if (imageWidth * imageHeight == 0)
				return;
					
	        image = image.getScaledInstance(imageWidth, imageHeight, image.SCALE_DEFAULT);

        	int[] pixels = new int[imageWidth * imageHeight];

        	// Every entry starts at -1. Its low 24 bits are all set, which the test below reads as
        	// white, so any pixel the grabber leaves unfilled prints blank.
        	for (int i=0; i<imageWidth * imageHeight; i++) {
            	pixels[i] = -1;
        	}
 
        	// The scan size equals the width, so pixel (x, y) sits at x + y * imageWidth.
        	PixelGrabber pg = new PixelGrabber(image, 0, 0, imageWidth, imageHeight, pixels, 0, imageWidth);

			try {
				pg.grabPixels();
			} catch (InterruptedException e) {
				throw new JposException(JPOS_E_NOEXIST);
			}

			// The first four bytes are the command header. The third and fourth give width and
			// height divided by 8, which fit in one byte because the limits cap them at 64 and 48
			// for the receipt and 255 for the slip.
			int offset = 4;
			
			byte[] data = new byte[offset + (imageWidth * imageHeight / 8)];

        	data[0] = (byte) 0x1d;
        	data[1] = (byte) 0x2a;
        	data[2] = (byte) (imageWidth / 8);
        	data[3] = (byte) (imageHeight / 8);

        	// Data runs column by column, and each column runs top to bottom in strips of 8 dots.
        	// For 440 by 216 that is 440 * 27 = 11880 bytes after the header.
        	for (int x=0; x<imageWidth; x++) {
            	for (int y=0; y<imageHeight; y += 8) {
                	int d = 0;
            
                	for (int i=0; i<8; i++) {
                    	int pix = pixels[x + (y + i) * imageWidth];
                    	// Only pure white, ignoring alpha, gives 0; any other colour, even light
                    	// grey, prints as a black dot.
                    	int black = ((pix & 0xffffff) == 0xffffff) ? 0 : 1;
						// Shifting left before each new dot puts the strip's top dot in the high
						// bit: a strip whose only black dot is at the top gives 0x80.
						d = (d << 1) | black;
	                }

    	            data[offset++] = (byte) d;
        		}
        	}
			
			write(data);
			// The cache is updated only after the download has been written, so a failed write
			// makes the next call build the image again.
			bitmapName = filename;
			bitmapWidth = width;
			bitmapStation = station;
		}
		
		// The alignment is set just before the print command and reset to left just after, so
		// later text is not shifted.
		write(new byte[] { SELECT_ALIGNMENT[0], SELECT_ALIGNMENT[1], (byte) (alignment == PTR_BM_CENTER ? 1 : alignment == PTR_BM_RIGHT ? 2 : 0) });
		write(ESC_BITMAP_PRINT);
		write(new byte[] { SELECT_ALIGNMENT[0], SELECT_ALIGNMENT[1], 0 });
	}

    public void setSlpLineHeight(int height) throws JposException {
		if (height != SLP_LINE_HEIGHT)
	        throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapSlpDwideDhigh() {
        return true;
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

    public void setSlpLetterQuality(boolean quality) throws JposException {
		if (quality)
	        throw new JposException(JPOS_E_ILLEGAL);
    }

    public void setRecLineHeight(int height) throws JposException {
		if (height != REC_LINE_HEIGHT)
        	throw new JposException(JPOS_E_ILLEGAL);
    }

    public boolean getCapRecDwideDhigh() {
        return true;
    }

    public boolean getCapRecLeft90() {
        return false;
    }

    public boolean getCapSlpLeft90() {
        return false;
    }
    
    public void printBarCode(int station, String data, int symbology, int height, int width, int alignment, int HRI) throws JposException {
		// Rejects every station but the receipt, so the station byte written below is always the
		// receipt value.
		if (station != PTR_S_RECEIPT)
            throw new JposException(JPOS_E_ILLEGAL,"Bar Codes Only Supported for Receipts");
	
	    ByteArrayOutputStream bout = new ByteArrayOutputStream();

        try {
			// Each JavaPOS symbology is replaced by the printer's code; which codes get a
			// terminator or a length prefix is decided from this value below.
			switch (symbology) {
				case PTR_BCS_UPCA:
					symbology = 0;
					break;
				case PTR_BCS_UPCE:
					symbology = 1;
					break;
				case PTR_BCS_EAN8:
					symbology = 3;
					break;
				case PTR_BCS_EAN13:
					symbology = 2;
					break;
				case PTR_BCS_Code39:
					symbology = 4;
					break;
				case PTR_BCS_Code128:
					symbology = 73;
					break;
				case PTR_BCS_Code93:
					symbology = 72;
					break;
				case PTR_BCS_ITF:
					symbology = 5;
					break;
				case PTR_BCS_Codabar:
					symbology = 6;
					break;
				// PTR_BCS_PDF417 not supported
				default:
					throw new JposException(JPOS_E_ILLEGAL,"Bar Code Symbology Not Supported with this device.");
			}

			// Values other than the three text-position constants are kept as given, and the range
			// check below turns any outside 0 to 3 into 3.
			if (HRI == PTR_BC_TEXT_NONE)
				HRI = 0;
			else if (HRI == PTR_BC_TEXT_ABOVE)
				HRI = 1;
			else if (HRI == PTR_BC_TEXT_BELOW)
				HRI = 2;

			// An alignment that is not one of the three constants and lies outside 0 to 2 falls
			// back to 1, the code the centre constant maps to.
			if (alignment == PTR_BC_LEFT)
				alignment = 0;
			else if (alignment == PTR_BC_CENTER)
				alignment = 1;
			else if (alignment == PTR_BC_RIGHT)
				alignment = 2;

			if (HRI < 0 || HRI > 3)
				HRI = 3;

			if (alignment < 0 || alignment > 2)
				alignment = 1;

			// Heights outside 1 to 255 become 162, and module widths outside 2 to 6 become 3.
			if (height < 1 || height > 255)
				height = 162;

			if (width < 2 || width > 6)
				width = 3;

	        bout.write(SELECT_STATION);
	        // OutputStream.write(int) sends only the low 8 bits of each value written this way.
	        bout.write(station);
	        bout.write(SELECT_ALIGNMENT);
			bout.write(alignment);
	        bout.write(BARCODE_HEIGHT);
	        bout.write(height);
    	    bout.write(BARCODE_WIDTH);
       		bout.write(width);
			bout.write(BARCODE_HRIPOS);
			bout.write(HRI);
    	    bout.write(BARCODE_LEADIN);
    	    bout.write(symbology);
			// Codes 0 to 6 send the data followed by BARCODE_LEADOUT. The codes 72 and 73 send a
			// length byte before the data instead. Code128 "ABC" thus becomes the lead-in, 73, 3,
			// then the three bytes.
			boolean terminated = symbology <= 6;

			if (!terminated)
	        	bout.write(data.length());

           	// getBytes() uses the platform's default charset, and the length byte above counts
           	// chars.
           	bout.write(data.getBytes());

			if (terminated)
        		bout.write(BARCODE_LEADOUT);
        }
        catch (IOException e) { }

        // The whole bar code sequence reaches the printer in one write, after a single status
        // check.
        write(bout.toByteArray());
    }

	public boolean getCapSlpBarCode() {
		return false;
	}
	
	public boolean getCapTransaction() {
		return false;
	}
	
	public int getCapCharacterSet() {
		return CHARACTER_SET;
	}
	
	public int getErrorLevel() {
		return 1;
	}

    public String getFontTypefaceList() {
		return "";
    }
	
    public String getRecBarCodeRotationList() {
        return "0";
    }
    
    public int getRotateSpecial() {
        return PTR_RP_NORMAL;
    }
    
    public String getSlpBarCodeRotationList() {
        return "";
    }
    
    public String getErrorString() {
        return "";
    }
    
	public void setRotateSpecial(int rotation) throws JposException {
        if (rotation != PTR_RP_NORMAL)
            throw new JposException(JPOS_E_ILLEGAL);
    }
	
	public void transactionPrint(int control, int path) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }

	public void validateData(int station, String data) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }
    
 	public int getCapPowerReporting() {
        return 0;
    }   
	
	public int getPowerNotify() {
        return 0;
    }
	
    public void setPowerNotify(int notify) throws JposException {
    	if (notify != JPOS_PN_DISABLED) {
    		throw new JposException(JPOS_E_ILLEGAL);
    	}
    }
    
	public int getPowerState() {
        return JPOS_PS_UNKNOWN;
    }
    
   	public void setRecCurrentCartridge(int cartridge) throws JposException {
        if (cartridge != 0)
        	throw new JposException(JPOS_E_ILLEGAL);
    }
	
	public void setCartridgeNotify(int notify) throws JposException {
		if (notify != 0) 
			throw new JposException(JPOS_E_ILLEGAL);
    }
	
	public int getCapJrnCartridgeSensor() {
        return 0;
    }
	
	public void markFeed(int type) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }
    
	public int getJrnCurrentCartridge() {
        return 0;
    }
    
    public int getCapSlpColor() {
        return 1;
    }
    
	public void changePrintSide(int side) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }
    
	public String getSlpBitmapRotationList() {
        return "0";
    }
    
	public int getRecCurrentCartridge() {
        return 1;
    }
    
    public int getCapSlpCartridgeSensor() {
        return 0;
    }
    
    public int getSlpPrintSide() {
        // Reports 1 while a slip is inserted and 0 otherwise.
        return (slipIn ? 1 : 0);
    }
    
    public int getCapRecCartridgeSensor() {
        return 0;
    }
    
    public int getSlpCartridgeState() {
        return PTR_CART_UNKNOWN;
    }
    
    public boolean getCapMapCharacterSet() {
        return true;
    }
    
    public void setJrnCurrentCartridge(int cartridge) throws JposException {
        throw new JposException(JPOS_E_ILLEGAL);
    }
    
    public int getCapJrnColor() {
        return 0;
    }
    
    public int getCartridgeNotify() {
        return 0;
    }
    
    public void setSlpCurrentCartridge(int cartridge) throws JposException {
        if (cartridge != 1)
        	throw new JposException(JPOS_E_ILLEGAL);
    }
    
    public boolean getMapCharacterSet() {
        return true;
    }
    
    public boolean getCapSlpBothSidesPrint() {
        return false;
    }
    
    public int getCapRecColor() {
        return 1;
    }
    
	public void setMapCharacterSet(boolean characterSet) throws JposException {
		if (!characterSet)
        	throw new JposException(JPOS_E_ILLEGAL);
    }
    
    public String getRecBitmapRotationList() {
        return "0";
    }
    
    public int getCapRecMarkFeed() {
        return 0;
    }
    
    public int getSlpCurrentCartridge() {
        return 1;
    }
    
    public int getRecCartridgeState() {
        return PTR_CART_UNKNOWN;
    }
    
    public int getJrnCartridgeState() {
        return PTR_CART_UNKNOWN;
    }
    
    /**** Helper methods ****/

	protected void flushSidewaysPrinting() throws JposException {
		// Does nothing unless sideways mode is on; rotatePrint calls it before clearing the flag.
		if (!sideways)
			return;
	                
		ByteArrayOutputStream bout = new ByteArrayOutputStream();

		// Each stored line becomes one column, and the longest line sets the number of rows.
		int cols = sidewaysLines.size(); 
		int rows = 0; 

		for (int i=0; i<cols; i++) {
			byte[] b = (byte[]) sidewaysLines.elementAt(i);

			if (rows < b.length)
				rows = b.length;
		}

		// Lines are placed in reverse order, so the last line stored becomes the first column. For
		// lines "AB" then "CDE", row 0 is C A, row 1 is D B, and row 2 is E with a zero after it.
		byte[][] data = new byte[rows][cols];

		for (int i=0; i<cols; i++) {
			byte[] b = (byte[]) sidewaysLines.elementAt(cols - i - 1);
			
			for (int j=0; j<b.length; j++)
				data[j][i] = b[j];
		}

        byte[] padding = null;
                
        // With fewer than SLP_SIDEWAYS_MAX_LINES (30) stored lines, every row is prefixed with the
        // shortfall in spaces: two lines give 28 spaces per row.
        if (cols < SLP_SIDEWAYS_MAX_LINES) {
            int i = SLP_SIDEWAYS_MAX_LINES - cols;
            padding = new byte[i];
                
            for (int j=0; j<i; j++)
                padding[j] = ' ';
        }

        StringBuffer buffer = new StringBuffer();

		for (int i=0; i<rows; i++) {
			int j;

			// Trailing zero bytes, left where shorter lines end, are cut from each row: row E 0
			// above is sent as E alone. Zeros between characters are still sent.
			for (j=cols; j>0; j--)
				if (data[i][j-1] != 0)
					break;

            if (padding != null)
                bout.write(padding, 0, padding.length);

			bout.write(data[i], 0, j);
			bout.write(0x0a);
		}

		// All rows go out in one write. With no stored lines there are no rows, so only an empty
		// write is made.
		write(bout.toByteArray());

	}

	protected byte[] unicodeToNative(String string) {
		// Each character is turned into one byte, with a code-page selection added only when the
		// page must change. The codepage field is updated as the bytes are queued, before the
		// caller sends them.
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			
        try {
            for (int i=0; i<string.length(); i++) {
                char c = string.charAt(i);

                // Full-width katakana 0x30a1 to 0x30f6 go through the katakana table on page 1.
                if (c >= 0x30a1 && c<= 0x30f6) {
               	    if (codepage != 1)
	               	    buffer.write(SELECT_CP1);
                    codepage = 1;
                    buffer.write(katakana[c - 0x30a1]);
               	}
                else if (c >= 0xff61 && c<= 0xff9f) {
               	    if (codepage != 1)
	               	    buffer.write(SELECT_CP1);
                    codepage = 1;
                    // Half-width katakana map by a fixed offset on page 1: 0xff61 minus 0xfec0
                    // gives 0xa1, and 0xff9f gives 0xdf.
                    buffer.write(c - 0xfec0);
               	}
                else if (c >= 0x80 && c <= 0xff) {
               	    // Characters 0x80 to 0xff select page 2 unless page 2 or page 19 is already
               	    // active; with page 19 active, the multilingual byte is sent without
               	    // switching. For example, 'é' (0xe9) is looked up at index 0x69.
               	    if (codepage != 2 && codepage != 19) {
	               	    buffer.write(SELECT_CP2);
    	            	codepage = 2;
                    }
                    buffer.write(multilingual[c - 0x80]);
               	}
                else if (c == 0x20ac) {
					// The euro sign switches to page 19 and sends one fixed byte.
					if (codepage != 19)
        	            buffer.write(SELECT_CP19);
					codepage = 19;
                    buffer.write(0xd5);
               	}
				else
                	buffer.write(c);
			}
		}
		catch (IOException e) { }

		return buffer.toByteArray();
	}

    protected int readStatus(boolean slip) throws JposException {
		// Both requests are sent and both replies read on every call, whichever one is returned,
		// so the two replies stay paired with their requests.
		try {
			ostream.write(XMIT_STATUS_ROLL);
			int r = istream.read();
			ostream.write(XMIT_STATUS_SLIP);
			int s = istream.read();

			return slip ? s : r;
		}
		catch (IOException e) {
       		throw new JposException(JPOS_E_FAILURE, e.toString(), e);
		}
	}

 	protected void checkErrors() throws JposException {
		try {
		
			// The four status requests are checked in a fixed order, and the first match throws,
			// so later requests are not sent. Every write() pays for these four round trips.
			ostream.write(XMIT_STATUS_OFFLINE);
			int i = istream.read();
			
			// Bit 4 of the first reply is reported as an open cover.
			if ((i & 4) != 0)
				throw new JposException(JPOS_E_EXTENDED,JPOS_EPTR_COVER_OPEN);

			ostream.write(XMIT_STATUS_ERROR);
			i = istream.read();
			
			// Mask 44 on the error reply is reported as a general failure.
			if ((i & 44) != 0)
				throw new JposException(JPOS_E_FAILURE);

			ostream.write(XMIT_STATUS_ROLL);
			i = istream.read();
			
			// The roll check uses the same 0x60 bits as getRecEmpty, and it applies only while no
			// slip is inserted.
			if (!slipIn && ((i & 96) != 0))
				throw new JposException(JPOS_E_EXTENDED,JPOS_EPTR_REC_EMPTY);

			ostream.write(XMIT_STATUS_SLIP);
			i = istream.read();
			
			// The slip check applies only while a slip is inserted, so at most one of the two
			// paper-empty errors can be raised.
			if (slipIn && ((i & 96) != 0))
				throw new JposException(JPOS_E_EXTENDED,JPOS_EPTR_SLP_EMPTY);
			}
		catch (IOException e) {
       		throw new JposException(JPOS_E_FAILURE, e.toString(), e);
		}
	}
	
	protected void write(byte[] data) throws JposException {
		// Any status fault throws before the data is sent, so none of it reaches the printer.
		checkErrors();

		try {
			ostream.write(data);

		}
		catch (IOException e) {
       		throw new JposException(JPOS_E_FAILURE, e.toString(), e);
		}
	}

	/**
	 * Holds the arguments of setBitmap until printNormal finds an ESC |nB sequence and passes them
	 * to printBitmap; its fields are read directly by the enclosing class.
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
}
