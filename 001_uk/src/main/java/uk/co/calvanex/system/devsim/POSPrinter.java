package uk.co.calvanex.system.devsim;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * Simulated printer window: the receipt and journal side by side, the slip below them, and
 * checkboxes that stand in for the printer's sensors. Printing onto an empty, jammed or open
 * printer fails as the hardware would. A slip is inserted or removed by ticking "Slip in" while
 * the printer waits for it, or at once if "Auto slip" is ticked.
 * <p>
 * The static methods act on the simulator created last, so that tests can read back and reset
 * what was printed.
 */
public class POSPrinter extends NullPOSPrinter implements ItemListener {
	private static POSPrinter current;

	/**
	 * One slot per station, receipt, journal and slip. open() fills dummyPrinters and buffers.
	 */
	protected PrinterList[] dummyPrinters = new PrinterList[3];
	protected DecoratedString[] buffers = new DecoratedString[3];
	protected Button[] copyButton = {
		new Button("Copy receipt"), new Button("Copy journal"), new Button("Copy slip")
	};

	protected Checkbox recLow = new Checkbox("Receipt low");
	protected Checkbox jrnLow = new Checkbox("Journal low");
	protected Checkbox slipLow = new Checkbox("Slip low");
	protected Checkbox recEmpty = new Checkbox("Receipt empty");
	protected Checkbox jrnEmpty = new Checkbox("Journal empty");
	/**
	 * Only enabled while the printer waits for a slip to be inserted or removed.
	 */
	protected Checkbox slipIn = new Checkbox("Slip in");
	protected Checkbox paperJam = new Checkbox("Paper jam");
	protected Checkbox coverOpen = new Checkbox("Cover open");
	protected Checkbox slipAuto = new Checkbox("Auto slip");

	private Frame frame = new Frame();

	public POSPrinter() {
		current = this;
		slipIn.addItemListener(this);
	}

	public void open(String logicalName, EventCallbacks cb) throws JposException {
		super.open(logicalName, cb);
		frame.setTitle("Printer " + logicalName);
		frame.setLayout(new BorderLayout());
		for (int i = 0; i < 3; i++) {
			copyButton[i].removeActionListener(dummyPrinters[i]);
			dummyPrinters[i] = new PrinterList();
			buffers[i] = new DecoratedString();
			copyButton[i].addActionListener(dummyPrinters[i]);
		}
		Panel paper = new Panel(new GridLayout(1, 2));
		paper.add(dummyPrinters[0]);
		paper.add(dummyPrinters[1]);
		frame.add("Center", paper);

		// Each row of four ends with the copy button for receipt, journal and slip in turn.
		Panel status = new Panel(new GridLayout(3, 4));
		status.add(recLow);
		status.add(jrnLow);
		status.add(slipLow);
		status.add(copyButton[0]);
		status.add(recEmpty);
		status.add(jrnEmpty);
		status.add(slipIn);
		status.add(copyButton[1]);
		status.add(paperJam);
		status.add(coverOpen);
		status.add(slipAuto);
		status.add(copyButton[2]);
		Panel slipPanel = new Panel(new BorderLayout());
		slipPanel.add("North", status);
		slipPanel.add("Center", dummyPrinters[2]);
		frame.add("South", slipPanel);

		// Cannot print into slip until slip inserted
		slipIn.setEnabled(false);

		frame.pack();
		// The lists start empty, so the packed size would leave no room for the paper.
		frame.setSize(600, 500);
		setPosition(frame);
		frame.show();
	}

	public void close() {
		frame.dispose();
		super.close();
	}

	// Sensors

	public boolean getCapCoverSensor() { return true; }
	public boolean getCapJrnEmptySensor() { return true; }
	public boolean getCapJrnNearEndSensor() { return true; }
	public boolean getCapRecEmptySensor() { return true; }
	public boolean getCapRecNearEndSensor() { return true; }
	public boolean getCapSlpEmptySensor() { return true; }
	public boolean getCapSlpNearEndSensor() { return true; }

	public boolean getCoverOpen() { return coverOpen.getState(); }
	public boolean getJrnEmpty() { return jrnEmpty.getState(); }
	public boolean getJrnNearEnd() { return jrnLow.getState(); }
	public boolean getRecEmpty() { return recEmpty.getState(); }
	public boolean getRecNearEnd() { return recLow.getState(); }
	public boolean getSlpEmpty() { return !slipIn.getState(); }
	public boolean getSlpNearEnd() { return slipLow.getState(); }

	// Slip handling

	/**
	 * Waits for "Slip in" to be ticked. With "Auto slip" the slip goes in at once.
	 */
	public synchronized void beginInsertion(int timeout) throws JposException {
		checkOutput();
		slipIn.setEnabled(true);
		if (slipAuto.getState())
			slipIn.setState(true);
		waitForSlip(true, timeout);
	}

	/**
	 * Fails with SLP_EMPTY if no slip went in.
	 */
	public synchronized void endInsertion() throws JposException {
		checkOutput();
		slipIn.setEnabled(false);
		if (!slipIn.getState())
			throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY, "No slip inserted");
	}

	/**
	 * Waits for "Slip in" to be cleared. With "Auto slip" the slip comes out at once.
	 */
	public synchronized void beginRemoval(int timeout) throws JposException {
		checkOutput();
		slipIn.setEnabled(true);
		if (slipAuto.getState())
			slipIn.setState(false);
		waitForSlip(false, timeout);
	}

	/**
	 * Fails with SLP_FORM if the slip is still in.
	 */
	public synchronized void endRemoval() throws JposException {
		checkOutput();
		slipIn.setEnabled(false);
		if (slipIn.getState())
			throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_SLP_FORM, "Slip not removed");
	}

	/**
	 * A click on "Slip in" wakes a waiting insertion or removal.
	 */
	public synchronized void itemStateChanged(ItemEvent e) {
		notifyAll();
	}

	/**
	 * JPOS_FOREVER (-1) waits without limit; 0 only looks.
	 */
	private void waitForSlip(boolean in, int timeout) throws JposException {
		long end = System.currentTimeMillis() + timeout;
		while (slipIn.getState() != in) {
			long left = end - System.currentTimeMillis();
			if (timeout != JPOS_FOREVER && left <= 0)
				throw new JposException(JPOS_E_TIMEOUT, in ? "No slip inserted" : "Slip not removed");
			try {
				wait(timeout == JPOS_FOREVER ? 0 : left);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				throw new JposException(JPOS_E_FAILURE, "Interrupted while waiting for slip");
			}
		}
	}

	// Output

	protected void checkPrintable(int index) throws JposException {
		if (coverOpen.getState())
			throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_COVER_OPEN, "Cover open");
		if (paperJam.getState())
			throw new JposException(JPOS_E_FAILURE, "Paper jam");
		switch (index) {
		case 0:
			if (recEmpty.getState())
				throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_REC_EMPTY, "Receipt paper empty");
			break;
		case 1:
			if (jrnEmpty.getState())
				throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_JRN_EMPTY, "Journal paper empty");
			break;
		case 2:
			if (!slipIn.getState())
				throw new JposException(JPOS_E_EXTENDED, JPOS_EPTR_SLP_EMPTY, "No slip inserted");
			break;
		}
	}

	/**
	 * Each completed line goes onto the station's paper; the rest waits for its line end.
	 */
	protected void printText(int index, String data) {
		buffers[index].append(decode(data));
		String[] lines = buffers[index].takeLines(lineChars[index]);
		for (int i = 0; i < lines.length; i++)
			dummyPrinters[index].addLine(lines[i]);
	}

	/**
	 * Characters up to 0xff are bytes in the current character set, as a till sends them after
	 * converting its text; wider characters are taken as they are.
	 */
	private String decode(String data) {
		String encoding = encoding(characterSet);
		try {
			StringBuffer out = new StringBuffer();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			for (int i = 0; i < data.length(); i++) {
				char c = data.charAt(i);
				if (c <= 0xff) {
					bytes.write(c);
				} else {
					out.append(bytes.toString(encoding));
					bytes.reset();
					out.append(c);
				}
			}
			out.append(bytes.toString(encoding));
			return out.toString();
		} catch (UnsupportedEncodingException e) {
			return data;
		}
	}

	// Test hooks

	public static String getReceiptData() {
		return getData(0);
	}

	public static String getJournalData() {
		return getData(1);
	}

	public static String getSlipData() {
		return getData(2);
	}

	public static void clearReceipt() {
		clear(0);
	}

	public static void clearJournal() {
		clear(1);
	}

	public static void clearSlip() {
		clear(2);
	}

	public static void setCoverOpen(boolean state) {
		if (current != null)
			current.coverOpen.setState(state);
	}

	public static void setPaperJam(boolean state) {
		if (current != null)
			current.paperJam.setState(state);
	}

	public static void setReceiptEmpty(boolean state) {
		if (current != null)
			current.recEmpty.setState(state);
	}

	public static void setReceiptLow(boolean state) {
		if (current != null)
			current.recLow.setState(state);
	}

	/**
	 * Every line printed on the station since it was last cleared, each ending with "\n"; "" before
	 * a simulator is open.
	 */
	private static String getData(int index) {
		if (current == null || current.dummyPrinters[index] == null)
			return "";
		return current.dummyPrinters[index].getText();
	}

	private static void clear(int index) {
		if (current != null && current.dummyPrinters[index] != null)
			current.dummyPrinters[index].removeAll();
	}
}
