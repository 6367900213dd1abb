/*
 * Simulates a line display that accepts every call but shows nothing. Text, window, cursor,
 * marquee and descriptor operations return without effect, and most setters discard their value.
 * The only state kept is the character set: setCharacterSet stores it and getCharacterSet returns
 * it unchecked, so any number reads back as written, including one missing from
 * getCharacterSetList. Rows and columns report a fixed size of 4 by 20.
 */
package uk.co.calvanex.system.devsim;

import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.services.LineDisplayService14;

public class NullLineDisplay extends BasicSimulator implements LineDisplayService14, LineDisplayConst {
	/**
	 * Starts as the first entry of getCharacterSetList; setCharacterSet overwrites it without
	 * validation.
	 */
	protected int characterSet = 932;
		
	public int getCapBlink() {
		return DISP_CB_NOBLINK;
	}

	public boolean getCapBrightness() {
		return false;
	}

	public int getCapCharacterSet() {
		return DISP_CCS_KANJI;
	}

	public boolean getCapDescriptors() {
		return true;
	}

	public boolean getCapHMarquee() {
		return false;
	}

	public boolean getCapICharWait() {
		return false;
	}

	public boolean getCapVMarquee() {
		return false;
	}

	public int getCharacterSet() {
		return characterSet;
	}

	public void setCharacterSet(int characterSet) {
		this.characterSet = characterSet;
	}

	public String getCharacterSetList() {
		return "932,998,999,850";
	}

	/**
	 * Derived from getDeviceColumns, so changing that fixed 20 also changes the reported column
	 * count; window calls never narrow it.
	 */
	public int getColumns() {
		return getDeviceColumns();
	}

	public int getCurrentWindow() {
		return 0;
	}

	/**
	 * The value is dropped, so getCurrentWindow keeps returning 0 whichever window a caller
	 * selects.
	 */
	public void setCurrentWindow(int currentWindow) {
	}

	public int getCursorColumn() {
		return 0;
	}

	/**
	 * Cursor setters discard their input, so the cursor getters report row 0, column 0 whatever
	 * was set.
	 */
	public void setCursorColumn(int cursorColumn) {
	}

	public int getCursorRow() {
		return 0;
	}

	public void setCursorRow(int cursorRow) {
	}

	public boolean getCursorUpdate() {
		return false;
	}

	public void setCursorUpdate(boolean cursorUpdate) {
	}

	public int getDeviceBrightness() {
		return 0;
	}

	public void setDeviceBrightness(int deviceBrightness) {
	}

	public int getDeviceColumns() {
		return 20;
	}

	public int getDeviceDescriptors() {
		return 0;
	}

	public int getDeviceRows() {
		return 4;
	}

	public int getDeviceWindows() {
		return 0;
	}

	public int getInterCharacterWait() {
		return 0;
	}

	public void setInterCharacterWait(int interCharacterWait) {
	}

	public int getMarqueeFormat() {
		return 0;
	}

	public void setMarqueeFormat(int marqueeFormat) {
	}

	public int getMarqueeRepeatWait() {
		return 0;
	}

	public void setMarqueeRepeatWait(int marqueeRepeatWait) {
	}

	public int getMarqueeType() {
		return 0;
	}

	public void setMarqueeType(int marqueeType) {
	}

	public int getMarqueeUnitWait() {
		return 0;
	}

	public void setMarqueeUnitWait(int marqueeUnitWait) {
	}

	/**
	 * Mirrors getDeviceRows, just as getColumns mirrors the device column count.
	 */
	public int getRows() {
		return getDeviceRows();
	}

	public void clearDescriptors() throws JposException {
	}

	public void clearText() throws JposException {
	}

	public void createWindow(int row, int column, int height, int width, int windowHeight, int windowWidth) throws JposException {
	}

	public void destroyWindow() throws JposException {
	}

	/**
	 * The text and attribute are discarded and nothing records them, so callers cannot read back
	 * what was displayed through this class.
	 */
	public void displayText(String data, int attribute) throws JposException {
	}

	public void displayTextAt(int row, int column, String data, int attribute) throws JposException {
	}

	public void refreshWindow(int window) throws JposException {
	}

	public void scrollText(int direction, int units) throws JposException {
	}

	public void setDescriptor(int descriptor, int attribute) throws JposException {
	}

}
