package uk.co.calvanex.system.device;

import jpos.BaseControl;
import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.LineDisplayControl12;

import uk.co.calvanex.system.engine.TestInput;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IDeviceIndicators;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.Suicide;

/**
 * A LineDisplay is an output device which is supplied with strings
 * together with alignment information it proceeds to display one row
 * at a time, using a font with a fixed dimension per device.
 *
 * <p>
 * It must support:</p>
 *
 * <li>start new line</li>
 * <li>start marquee</li>
 * <li>display a string at current alignment</li>
 */
public class LineDisplay extends BasicOutputDevice implements IDeviceIndicators, LineDisplayConst {

	/** The loaded driver. */
	protected LineDisplayControl12 lineDisplayDriver;
	/** Number of display rows. */
	protected int rows;
	/** Number of display columns. */
	protected int columns;
	/** The output data for each line. */
	protected char data[][];
	/** The row to write to next (0 .. rows-1). */
	protected int row;
	/** The pixel position to write to next (8 pixels per column). */
	protected int nextPixel = 0;
	/** The number of milliseconds between marquee updates. */
	protected int marqueeWait = 300;
	/** The marquee production thread. */
	protected Thread marqueeThread;
	/** When true, the marqueeThread does useful work. */
	protected boolean marqueeRunning;
	/** The total length of marquee to be displayed. */
	protected int marqueeLength;
	/** The column where the current marquee run will start. */
	protected int marqueeColumn;
	/** Control of the display indicators. */
	private int descriptors[] = new int[0];
	/** How many lines to scroll before the next row is written. */
	private int scrollPending;
	/** When true, only the first two rows are used. */
	private boolean emulateTwoLineDisplay = false;
	/** The delay time in seconds if DELAY command */
	private int delayTime= 0;
	/** Whether the display pauses at the end of the job. */
	private boolean delay = false;

	/**
	 * Specify the number of milliseconds between updates of the
	 * marquee overwrite display.  It defaults to 300.
	 *
	 * @param value the new time.
	 */
	public int getMarqueeWait() { return marqueeWait; }

	/**
	 * Read on every marquee pass, so a change takes effect at the next sleep.
	 */
	public void setMarqueeWait (int value) { marqueeWait = value; }

	/** {@inheritDoc} */
	public int getIndicatorCount() { return descriptors.length; }
	/** {@inheritDoc} */
	public int getIndicator(int index) { return descriptors[index]; }

	/** {@inheritDoc} */
	public void setIndicator(int index, int state) {
		// Stored before the driver call, so getIndicator returns the requested state even when the
		// driver rejects it.
		descriptors[index] = state;
		// States 0, 1 and 2 map to 0, 2 and 1. Other positive states give 1 and negative ones give
		// 0. Driver value 1 is DISP_DT_ON and 2 is DISP_DT_BLINK.
		int value = state>0? DISP_SD_ON: DISP_SD_OFF;
		switch (state) {
		    case OFF: value = DISP_SD_OFF; break;
		    case BLINK: value = DISP_SD_BLINK; break;
		    case ON: value = DISP_SD_ON; break;
		    default: break;
		}
		try {
			// descriptors stays empty unless the device reports descriptor capability. Any index
			// then fails above, before this call is reached.
			lineDisplayDriver.setDescriptor(index, value);
		} catch (JposException e1) {
			// Fall back to plain on.
			if (value == DISP_SD_BLINK) {
				try {
					lineDisplayDriver.setDescriptor(index, DISP_SD_ON);
				} catch (JposException e2) {
				}
			}
		}
	}

	/**
	 *{@inheritDoc} */
	protected String deviceName() { return "LineDisplay"; }

	/** {@inheritDoc} */
	protected BaseControl openJpos() throws JposException {
		lineDisplayDriver = (LineDisplayControl12)
			controlLoader.openControl(getLogicalName(), "LineDisplay");
		lineDisplayDriver.claim(1000);
		// Always leave the JPOS driver turned on.
		lineDisplayDriver.setDeviceEnabled(true);

		try {
			// If we are running on a recent version of JPOS then attempt
			// to set the Unicode mode.
			Class cl = Class.forName("jpos.LineDisplayControl17");
			if (cl.isInstance(lineDisplayDriver)) {
				Boolean b = (Boolean)cl.getMethod("getCapMapCharacterSet").invoke(lineDisplayDriver);
				if (b) {
					b = (Boolean)cl.getMethod("getMapCharacterSet").invoke(lineDisplayDriver);
					setDeviceExpectsUnicode(b);
				}
			}
		} catch (Throwable t) {
			// Ignore any error.
		}
		initializeCodePages(
			lineDisplayDriver.getCharacterSetList(),
			lineDisplayDriver.getCharacterSet());
		// Load device rows and columns.
		rows = lineDisplayDriver.getDeviceRows();
		columns = lineDisplayDriver.getDeviceColumns();

		// Initialise data to empty lines.
		data = new char[rows][];
		// Every row must exist before the marquee thread starts, because that thread reads data.
		for (int i = 0; i < rows; i++) {
			clearData(i);
		}

		try {
			if (lineDisplayDriver.getCapDescriptors()) {
				descriptors = new int[lineDisplayDriver.getDeviceDescriptors()];
			}
		} catch (JposException e) {
			// For now we ignore any errors.
		}

		// Start up the marquee thread and leave it running.
		marqueeThread = new DebugThread(new Marquee(), getName());
		// Daemon, so this never-ending thread does not keep the JVM alive.
		marqueeThread.setDaemon(true);
		marqueeThread.start();

		return lineDisplayDriver;
	}

	/** {@inheritDoc} */
	public void destroy() {
		// The marquee thread is stopped before the driver is torn down, so it makes no further
		// driver calls.
		Suicide.stop(marqueeThread);
		super.destroy();
	}

	/** {@inheritDoc} */
	public void drawString(String s, int pixels, int alignment, boolean clip) {
		stopMarquee();
		// Scrolling comes first so that the cleared row is the one about to be written.
		scrollIfNecessary();
		if (nextPixel == 0) {
			clearData(row);
		}
		int columns1 = s.length();
		int columns2;
		if (pixels == 0) {
			// No size specified: default to string length.
			columns2 = columns1;
			// Columns are 8 pixels wide. A pixel width of 0 means the field is exactly as wide as
			// the string.
			pixels = columns2*8;
		} else {
			columns2 = pixels/8;
			if (columns2 < columns1) {
				if (clip) {
					if (alignment == IOutputDevice.RIGHT) {
						// A right-aligned string keeps its tail: "12345" in 24 pixels (3 columns)
						// becomes "345". Other alignments keep "123".
						s = s.substring(columns1-columns2);
					}
					columns1 = columns2;
				} else {
					// Without clip the field grows to fit: a 5-character string given 24 pixels
					// takes 40 pixels.
					columns2 = columns1;
					pixels = columns2*8;
				}
			}
		}
		int column = nextPixel/8;
		switch (alignment) {
		    case IOutputDevice.CENTER:
			// Centre.
			column += (columns2-columns1)/2;
			break;
		    case IOutputDevice.RIGHT:
			// Right.
			column += columns2-columns1;
			break;
		    default:
			break;
		}
		// Now we've calculated where it's to go write it to data.
		expandData(row, column+columns1);
		s.getChars(0, columns1, data[row], column);
		nextPixel += pixels;
	}

	/** {@inheritDoc} */
	public void tab(int pixels) {
		stopMarquee();
		scrollIfNecessary();
		if (nextPixel == 0) {
			clearData(row);
		}
		// A tab only moves forward. A tab stop behind the current position is ignored.
		if (nextPixel < pixels) nextPixel = pixels;
	}

	/** {@inheritDoc} */
	public void endOfLine() throws PrinterException {
		stopMarquee();
		scrollIfNecessary();
		if (nextPixel == 0) {
			clearData(row);
		}

		// The conch keeps the marquee thread from interleaving driver calls with this write.
		getConch();
		// Stop the marquee.
		marqueeRunning = false;
		try {
			if (scrollPending != 0) {
				try {
					// Direction 1 is DISP_ST_UP. All rows already dropped off the top of data are
					// scrolled in one call.
					lineDisplayDriver.scrollText(DISP_ST_UP, scrollPending);
				} catch (JposException ex) {
					// Scrolling isn't supported - rewrite the upper rows by hand.
					for (int i=0; i<rows-1; i++) {
						lineDisplayDriver.setCursorRow(i);
						lineDisplayDriver.setCursorColumn(0);
						convertCodePage(data[i], 0, columns);
					}
				}
			}
			scrollPending = 0;
			lineDisplayDriver.setCursorRow(row);
			lineDisplayDriver.setCursorColumn(0);
			convertCodePage(data[row], 0, columns);
		} catch (JposException e) {
			queueError(e);
		} finally {
			freeConch();
		}
		// row advances even when the write failed. scrollIfNecessary folds it back before the next
		// output.
		row++;
		nextPixel = 0;
	}

	/**
	 * {@inheritDoc}
	 *
	 * Recognises "clear", "marquee" and "delay(seconds)".
	 */
	public void command(String command) {
		if (command.equalsIgnoreCase("clear")) {
			getConch();
			// Kill off any marquee action and clear the display.
			marqueeRunning = false;
			try {
				lineDisplayDriver.clearText();
			} catch (JposException e) {
				queueError(e);
			} finally {
				freeConch();
			}
			// Clear the stored data.
			for (int i = 0; i < rows; i++) {
				clearData(i);
			}
			nextPixel = 0;
			row = 0;
		} else if (command.equalsIgnoreCase("marquee")) {
			marqueeLength = 0;
			for (int i = 0; i < rows; i++) {
				// The +1 leaves one blank separator column between repeats: a longest line of 20
				// characters gives a length of 21.
				marqueeLength = Math.max(marqueeLength, data[i].length+1);
			}
			for (int i = 0; i < rows; i++) {
				expandData(i, marqueeLength);
			}
			// The first character brought in at the right edge is the one just past the visible
			// width.
			marqueeColumn = columns;
			marqueeRunning = true;
			// Wakes the marquee thread from its long idle sleep so the scrolling starts at once.
			marqueeThread.interrupt();
		} else if (command.indexOf("delay")==0) {
			// Matched case-sensitively, unlike "clear" and "marquee".
			commandDelay(command);
		}
	}

	protected void commandDelay(String command) {
		delay = true;  //will be actioned at endOfJob();
		delayTime = extractDelay(command);
	}

	protected int extractDelay(String command) {
		int delay = 1;
		String s = command.substring(5);
		// "delay(5)" gives 5. "delay" alone, or text without both brackets, gives 1. A non-numeric
		// value throws NumberFormatException.
		if (s.indexOf("(")==0 && s.indexOf(")")==s.length()-1) {
			String time = s.substring(1, s.length()-1);
			delay = Integer.parseInt(time);
		}
		return delay;
	}

	/** {@inheritDoc} */
	public void endOfJob() throws PrinterException {
		if (nextPixel > 0) {
			endOfLine();
		}
		if (delay) {
			delay = false;
			// There is no pause while a test input file is open.
			if (!TestInput.isFileOpen()) {
				// Paused is set before the thread starts, and only that thread clears it.
				setPaused(true);
				new Thread(new Delay()).start();
				Thread.yield();
			}
		}
	}

	/** {@inheritDoc} */
	protected void outputConvertedData(String data) {
		try {
			lineDisplayDriver.displayText(data, DISP_DT_NORMAL);
		} catch (JposException e) {
			queueError(e);
		}
	}

	/** {@inheritDoc} */
	protected void selectCodePage(int codePage, boolean ignoreErrors) {
		try {
			lineDisplayDriver.setCharacterSet(codePage);
		} catch (JposException e) {
			if (!ignoreErrors) {
				queueError(e);
			}
		}
	}

	/** Write the next piece of data to the marquee. */
	protected void refreshMarquee() throws Exception {
		try {
			// First attempt to scroll left with the JPOS function.
			lineDisplayDriver.scrollText(DISP_ST_LEFT, 1);
			for (int i = 0; i < rows; i++) {
				lineDisplayDriver.setCursorRow(i);
				lineDisplayDriver.setCursorColumn(columns-1);
				convertCodePage(data[i], marqueeColumn, 1);
			}
		} catch (JposException e) {
			// Failing that, manually draw a marquee on the display.
			int start = marqueeColumn-columns;
			if (start < 0) start += marqueeLength;
			int length = marqueeLength-start;
			if (length > columns) length = columns;
			for (int i = 0; i < rows; i++) {
				lineDisplayDriver.setCursorRow(i);
				lineDisplayDriver.setCursorColumn(0);
				convertCodePage(data[i], start, length);
				if (length < columns) {
					convertCodePage(data[i], 0, columns-length);
				}
			}
		}
		marqueeColumn++;
		// Wraps so the marquee repeats indefinitely.
		if (marqueeColumn >= marqueeLength) marqueeColumn = 0;
	}

	/** Lengthen one line of data. */
	private void expandData(int row, int length) {
		// Rows are only ever lengthened, never shortened.
		if (data[row].length < length) {
			char c[] = new char[length];
			System.arraycopy(data[row], 0, c, 0, data[row].length);
			for (int i = data[row].length; i < length; i++) {
				c[i] = ' ';
			}
			data[row] = c;
		}
	}

	/** Begin a blank row if the end has been reached. */
	private void scrollIfNecessary() {
		int rowsToUse = rows;
		// If emulating two line display then only use the first two lines.
		if (getEmulateTwoLineDisplay() && rows > 2) {
			// Rows beyond the second are then never written.
			rowsToUse = 2;
		}
		while (row >= rowsToUse) {
			scrollPending++;
			// Row references shift up, and the last row gets a fresh array, so no two rows share
			// storage.
			System.arraycopy(data, 1, data, 0, rows-1);
			clearData(rows-1);
			row--;
		}
	}

	/**
	 * Stop any running marquee before data is changed, waiting for a refresh in progress. The conch
	 * does not do this: the marquee thread takes it for this same object, so it re-enters.
	 */
	private synchronized void stopMarquee() {
		marqueeRunning = false;
	}

	/** Clear a single row of data. */
	private void clearData(int row) {
		// Initialise data to empty lines.
		data[row] = new char[columns];
		for (int j = 0; j < columns; j++) {
			data[row][j] = ' ';
		}
	}

	/**
	 * This device <i>does not</i> buffer its output.
	 * When it scrolls memory behind the display can be cleared
	 * <i>immediately</i>.
	 * @return <code>false</code>, always.
	 */
	public boolean getBuffered() {
		return false;
	}

	/**
	 * Get data of display for unit tests.
	 * @param line line required
	 * @return text of line
	 */
	public String getLineDisplayData(int line) {
		if ((line >= 0) && (line < rows)) {
			String s = new String(data[line]);
			if (log.isLogTraceEnabled()) {
				log.logTrace("line=" + line + " s=" + s);
			}
			return s;
		}
		// Returns null for an out-of-range line.
		return null;
	}

	/**
	 * Get the emulate two line display mode.
	 * @return the emulate two line display mode
	 */
	public boolean getEmulateTwoLineDisplay() {
		return emulateTwoLineDisplay;
	}

	/**
	 * Set the emulate two line display mode.
	 * @param emulateTwoLineDisplay the new emulate two line display mode.
	 */
	public void setEmulateTwoLineDisplay(boolean emulateTwoLineDisplay) {
		this.emulateTwoLineDisplay = emulateTwoLineDisplay;
	}

	/** This thread is the production end of the marquee display. */
	public class Marquee implements Runnable {
		public void run() {
			while (true) {
				// Catch all exceptions, except ThreadDeath.
				// Because the marquee isn't essential we ignore
				// any error and continue.
				try {
					// Wait until data is to be displayed.
					Thread.sleep(
						marqueeRunning? marqueeWait: 300000);
					getConch();
					try {
						synchronized (LineDisplay.this) {
							if (marqueeRunning) {
								refreshMarquee();
							}
						}
					} finally {
						freeConch();
					}
				} catch (ThreadDeath t) {
					// Rethrown so that a thread stop request still ends the loop.
					throw t;
				} catch (Throwable t) {
				}
			}
		}
	} // Marquee

	/** This thread pauses the display for delayTime seconds. */
	public class Delay implements Runnable {
		public void run() {
			if (log.isLogTraceEnabled()) {
				log.logTrace("LineDisplay.Delay.run " + delayTime);
			}
			try {
				// delayTime is in seconds and is read when this thread runs.
				Thread.sleep(delayTime * 1000);
			} catch (InterruptedException ie) {
				log.logError(ie);
			} finally {
				if (log.isLogTraceEnabled()) {
					log.logTrace("LineDisplay.Delay.run " + delayTime + " end");
				}
				// In finally, so the display is always unpaused, even after an interrupt.
				setPaused(false);
			}
		}
	} // Delay
} // LineDisplay
