package uk.co.calvanex.system.devsim;

import java.util.StringTokenizer;

import jpos.JposException;
import jpos.POSPrinterConst;
import jpos.services.POSPrinterService14;

/**
 * Stub printer with receipt, journal and slip stations. Calls are checked as a printer would check
 * them, then the output is thrown away. No sensor is fitted, so the paper never runs low or out
 * and a slip always counts as inserted.
 * <p>
 * Every kind of output reaches printText as text with JavaPOS escape sequences, so a subclass that
 * shows the output only has to override printText.
 */
public class NullPOSPrinter extends BasicSimulator implements POSPrinterService14, POSPrinterConst {
	/**
	 * Index 0 is the receipt, 1 the journal and 2 the slip. All per-station arrays use this order.
	 */
	protected static final int[] STATION = { PTR_S_RECEIPT, PTR_S_JOURNAL, PTR_S_SLIP };
	protected static final String[] LINE_CHARS_LIST = { "42,56", "42", "66" };
	protected static final int[] LINE_WIDTH = { 504, 504, 594 };

	/**
	 * The first entry of each LINE_CHARS_LIST is the default.
	 */
	protected int[] lineChars = { 42, 42, 66 };
	protected int[] lineHeight = { 24, 24, 9 };
	protected int[] lineSpacing = { 30, 30, 12 };
	protected boolean[] letterQuality = new boolean[3];
	/**
	 * Windows ANSI. The list holds the sets a Latin-1 till asks for.
	 */
	protected int characterSet = PTR_CS_ANSI;
	private boolean asyncMode;
	private boolean flagWhenIdle;
	private int mapMode = PTR_MM_DOTS;
	private int rotateSpecial = PTR_RP_NORMAL;

	// Capabilities

	public int getCapCharacterSet() { return PTR_CCS_ASCII; }
	public boolean getCapConcurrentJrnRec() { return true; }
	public boolean getCapConcurrentJrnSlp() { return false; }
	public boolean getCapConcurrentRecSlp() { return false; }
	public boolean getCapCoverSensor() { return false; }
	public boolean getCapTransaction() { return false; }

	public boolean getCapJrn2Color() { return false; }
	public boolean getCapJrnBold() { return true; }
	public boolean getCapJrnDhigh() { return true; }
	public boolean getCapJrnDwide() { return true; }
	public boolean getCapJrnDwideDhigh() { return true; }
	public boolean getCapJrnEmptySensor() { return false; }
	public boolean getCapJrnItalic() { return false; }
	public boolean getCapJrnNearEndSensor() { return false; }
	public boolean getCapJrnPresent() { return true; }
	public boolean getCapJrnUnderline() { return true; }

	public boolean getCapRec2Color() { return false; }
	public boolean getCapRecBarCode() { return true; }
	public boolean getCapRecBitmap() { return true; }
	public boolean getCapRecBold() { return true; }
	public boolean getCapRecDhigh() { return true; }
	public boolean getCapRecDwide() { return true; }
	public boolean getCapRecDwideDhigh() { return true; }
	public boolean getCapRecEmptySensor() { return false; }
	public boolean getCapRecItalic() { return false; }
	public boolean getCapRecLeft90() { return false; }
	public boolean getCapRecNearEndSensor() { return false; }
	public boolean getCapRecPapercut() { return true; }
	public boolean getCapRecPresent() { return true; }
	public boolean getCapRecRight90() { return false; }
	public boolean getCapRecRotate180() { return false; }
	public boolean getCapRecStamp() { return false; }
	public boolean getCapRecUnderline() { return true; }

	public boolean getCapSlp2Color() { return false; }
	public boolean getCapSlpBarCode() { return true; }
	public boolean getCapSlpBitmap() { return true; }
	public boolean getCapSlpBold() { return true; }
	public boolean getCapSlpDhigh() { return true; }
	public boolean getCapSlpDwide() { return true; }
	public boolean getCapSlpDwideDhigh() { return true; }
	public boolean getCapSlpEmptySensor() { return false; }
	public boolean getCapSlpFullslip() { return false; }
	public boolean getCapSlpItalic() { return false; }
	public boolean getCapSlpLeft90() { return false; }
	public boolean getCapSlpNearEndSensor() { return false; }
	public boolean getCapSlpPresent() { return true; }
	public boolean getCapSlpRight90() { return false; }
	public boolean getCapSlpRotate180() { return false; }
	public boolean getCapSlpUnderline() { return true; }

	// Status: no sensors, so nothing is ever low, empty or open

	public boolean getCoverOpen() throws JposException { return false; }
	public boolean getJrnEmpty() throws JposException { return false; }
	public boolean getJrnNearEnd() throws JposException { return false; }
	public boolean getRecEmpty() throws JposException { return false; }
	public boolean getRecNearEnd() throws JposException { return false; }
	public boolean getSlpEmpty() throws JposException { return false; }
	public boolean getSlpNearEnd() throws JposException { return false; }

	public int getErrorLevel() { return PTR_EL_NONE; }
	public int getErrorStation() { return 0; }
	public String getErrorString() { return ""; }
	public int getOutputID() { return 0; }

	// Properties

	public boolean getAsyncMode() { return asyncMode; }
	public void setAsyncMode(boolean asyncMode) { this.asyncMode = asyncMode; }
	public boolean getFlagWhenIdle() { return flagWhenIdle; }
	public void setFlagWhenIdle(boolean flagWhenIdle) { this.flagWhenIdle = flagWhenIdle; }
	public int getMapMode() { return mapMode; }
	public void setMapMode(int mapMode) { this.mapMode = mapMode; }
	public int getRotateSpecial() { return rotateSpecial; }
	public void setRotateSpecial(int rotateSpecial) { this.rotateSpecial = rotateSpecial; }
	public String getFontTypefaceList() { return ""; }
	public String getRecBarCodeRotationList() { return "0"; }
	public String getSlpBarCodeRotationList() { return "0"; }

	public int getCharacterSet() { return characterSet; }
	public String getCharacterSetList() { return "437,850,858,999"; }

	/**
	 * Only a set from getCharacterSetList is accepted.
	 */
	public void setCharacterSet(int characterSet) throws JposException {
		if (!inList(getCharacterSetList(), characterSet))
			throw new JposException(JPOS_E_ILLEGAL, "Character set " + characterSet + " not supported");
		this.characterSet = characterSet;
	}

	public boolean getRecLetterQuality() { return letterQuality[0]; }
	public void setRecLetterQuality(boolean value) { letterQuality[0] = value; }
	public int getRecLineChars() { return lineChars[0]; }
	public void setRecLineChars(int value) throws JposException { setLineChars(0, value); }
	public String getRecLineCharsList() { return LINE_CHARS_LIST[0]; }
	public int getRecLineHeight() { return lineHeight[0]; }
	public void setRecLineHeight(int value) { lineHeight[0] = value; }
	public int getRecLineSpacing() { return lineSpacing[0]; }
	public void setRecLineSpacing(int value) { lineSpacing[0] = value; }
	public int getRecLineWidth() { return LINE_WIDTH[0]; }
	public int getRecLinesToPaperCut() { return 3; }
	public int getRecSidewaysMaxChars() { return 0; }
	public int getRecSidewaysMaxLines() { return 0; }

	public boolean getJrnLetterQuality() { return letterQuality[1]; }
	public void setJrnLetterQuality(boolean value) { letterQuality[1] = value; }
	public int getJrnLineChars() { return lineChars[1]; }
	public void setJrnLineChars(int value) throws JposException { setLineChars(1, value); }
	public String getJrnLineCharsList() { return LINE_CHARS_LIST[1]; }
	public int getJrnLineHeight() { return lineHeight[1]; }
	public void setJrnLineHeight(int value) { lineHeight[1] = value; }
	public int getJrnLineSpacing() { return lineSpacing[1]; }
	public void setJrnLineSpacing(int value) { lineSpacing[1] = value; }
	public int getJrnLineWidth() { return LINE_WIDTH[1]; }

	public boolean getSlpLetterQuality() { return letterQuality[2]; }
	public void setSlpLetterQuality(boolean value) { letterQuality[2] = value; }
	public int getSlpLineChars() { return lineChars[2]; }
	public void setSlpLineChars(int value) throws JposException { setLineChars(2, value); }
	public String getSlpLineCharsList() { return LINE_CHARS_LIST[2]; }
	public int getSlpLineHeight() { return lineHeight[2]; }
	public void setSlpLineHeight(int value) { lineHeight[2] = value; }
	public int getSlpLineSpacing() { return lineSpacing[2]; }
	public void setSlpLineSpacing(int value) { lineSpacing[2] = value; }
	public int getSlpLineWidth() { return LINE_WIDTH[2]; }
	/**
	 * 0: no limit on the slip length.
	 */
	public int getSlpMaxLines() { return 0; }
	public int getSlpLinesNearEndToEnd() { return 0; }
	public int getSlpSidewaysMaxChars() { return 0; }
	public int getSlpSidewaysMaxLines() { return 0; }

	// Methods

	/**
	 * The slip is always in, so insertion and removal end at once.
	 */
	public void beginInsertion(int timeout) throws JposException { checkOutput(); }
	public void endInsertion() throws JposException { checkOutput(); }
	public void beginRemoval(int timeout) throws JposException { checkOutput(); }
	public void endRemoval() throws JposException { checkOutput(); }

	/**
	 * Output is printed synchronously, so nothing is ever left to clear.
	 */
	public void clearOutput() throws JposException { checkOutput(); }

	/**
	 * Reaches printText as a cut sequence on a line of its own, e.g. 90 gives "ESC|90P".
	 */
	public void cutPaper(int percentage) throws JposException {
		checkOutput();
		if (percentage < 0 || percentage > 100)
			throw new JposException(JPOS_E_ILLEGAL, "Bad cut percentage " + percentage);
		checkPrintable(0);
		printText(0, "\u001b|" + percentage + "P\n");
	}

	public void printNormal(int station, String data) throws JposException {
		int index = stationIndex(station);
		checkPrintable(index);
		printText(index, data);
	}

	public void printImmediate(int station, String data) throws JposException {
		printNormal(station, data);
	}

	/**
	 * The station with the lower code gets data1 and the other data2, so PTR_S_JOURNAL_RECEIPT
	 * prints data1 on the journal. An empty data2 prints data1 on both.
	 */
	public void printTwoNormal(int stations, String data1, String data2) throws JposException {
		checkOutput();
		int first, second;
		switch (stations) {
		case PTR_S_JOURNAL_RECEIPT:
			first = 1;
			second = 0;
			break;
		case PTR_S_JOURNAL_SLIP:
			if (!getCapConcurrentJrnSlp())
				throw new JposException(JPOS_E_ILLEGAL, "Journal and slip cannot print together");
			first = 1;
			second = 2;
			break;
		case PTR_S_RECEIPT_SLIP:
			if (!getCapConcurrentRecSlp())
				throw new JposException(JPOS_E_ILLEGAL, "Receipt and slip cannot print together");
			first = 0;
			second = 2;
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL, "Bad station pair " + stations);
		}
		if (data2 == null || data2.length() == 0)
			data2 = data1;
		checkPrintable(first);
		checkPrintable(second);
		printText(first, data1);
		printText(second, data2);
	}

	/**
	 * The barcode shows as its data in brackets, with the text line below or above it if asked
	 * for.
	 */
	public void printBarCode(int station, String data, int symbology, int height, int width,
			int alignment, int textPosition) throws JposException {
		int index = stationIndex(station);
		checkPrintable(index);
		String s = alignEscape(alignment) + "[barcode " + data + "]\n";
		if (textPosition == PTR_BC_TEXT_BELOW)
			s += alignEscape(alignment) + data + "\n";
		else if (textPosition == PTR_BC_TEXT_ABOVE)
			s = alignEscape(alignment) + data + "\n" + s;
		printText(index, s);
	}

	public void printBitmap(int station, String fileName, int width, int alignment) throws JposException {
		int index = stationIndex(station);
		checkPrintable(index);
		printText(index, alignEscape(alignment) + "[bitmap " + fileName + "]\n");
	}

	/**
	 * Bitmaps 1 to 20 may be stored; "ESC|#B" then prints bitmap #.
	 */
	public void setBitmap(int bitmapNumber, int station, String fileName, int width, int alignment) throws JposException {
		checkOutput();
		stationIndex(station);
		if (bitmapNumber < 1 || bitmapNumber > 20)
			throw new JposException(JPOS_E_ILLEGAL, "Bad bitmap number " + bitmapNumber);
	}

	public void setLogo(int location, String data) throws JposException {
		checkOutput();
		if (location != PTR_L_TOP && location != PTR_L_BOTTOM)
			throw new JposException(JPOS_E_ILLEGAL, "Bad logo location " + location);
	}

	/**
	 * Only normal printing is possible, since no station can rotate.
	 */
	public void rotatePrint(int station, int rotation) throws JposException {
		checkOutput();
		stationIndex(station);
		if (rotation != PTR_RP_NORMAL)
			throw new JposException(JPOS_E_ILLEGAL, "Rotation not supported");
	}

	public void transactionPrint(int station, int control) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "Transaction printing not supported");
	}

	/**
	 * Every character and escape sequence is accepted.
	 */
	public void validateData(int station, String data) throws JposException {
		stationIndex(station);
	}

	// Implementation

	/**
	 * Where output goes. Here it is thrown away.
	 * @param index the station index, 0 receipt, 1 journal or 2 slip
	 * @param data the text, which may hold escape sequences and several lines
	 */
	protected void printText(int index, String data) throws JposException {
	}

	/**
	 * Throws if the station cannot print now. Here it always can.
	 */
	protected void checkPrintable(int index) throws JposException {
	}

	/**
	 * Output needs the printer claimed and enabled.
	 */
	protected void checkOutput() throws JposException {
		if (!getClaimed())
			throw new JposException(JPOS_E_NOTCLAIMED, "Printer not claimed");
		if (!getDeviceEnabled())
			throw new JposException(JPOS_E_DISABLED, "Printer not enabled");
	}

	/**
	 * Maps a single station code to its index, after checking the printer is ready for output.
	 */
	protected int stationIndex(int station) throws JposException {
		checkOutput();
		for (int i = 0; i < STATION.length; i++) {
			if (STATION[i] == station)
				return i;
		}
		throw new JposException(JPOS_E_ILLEGAL, "Bad station " + station);
	}

	private void setLineChars(int index, int value) throws JposException {
		if (!inList(LINE_CHARS_LIST[index], value))
			throw new JposException(JPOS_E_ILLEGAL, "Line chars " + value + " not supported");
		lineChars[index] = value;
	}

	private static boolean inList(String list, int value) {
		StringTokenizer t = new StringTokenizer(list, ",");
		while (t.hasMoreTokens()) {
			if (Integer.parseInt(t.nextToken().trim()) == value)
				return true;
		}
		return false;
	}

	/**
	 * The escape sequence for a barcode or bitmap alignment. Left and as-is need none.
	 */
	private static String alignEscape(int alignment) {
		switch (alignment) {
		case PTR_BC_CENTER:
			return "\u001b|cA";
		case PTR_BC_RIGHT:
			return "\u001b|rA";
		default:
			return "";
		}
	}
}
