package uk.co.calvanex.system.devsim;

import java.awt.BorderLayout;
import java.awt.Checkbox;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Panel;

import jpos.JposException;
import jpos.services.EventCallbacks;

/**
 * Simulated fiscal printer window: the receipt and journal side by side, with checkboxes that
 * stand in for the paper and cover sensors. While the cover is open or the paper of a station is
 * out, every call that prints is refused as the hardware would refuse it.
 */
public class FiscalPrinter extends NullFiscalPrinter {
	private Frame frame = new Frame();
	/**
	 * Index 0 is the receipt and 1 the journal.
	 */
	private PrinterList[] paper = new PrinterList[2];
	private DecoratedString[] buffers = new DecoratedString[2];
	private Checkbox recLow = new Checkbox("Receipt low");
	private Checkbox recEmpty = new Checkbox("Receipt empty");
	private Checkbox jrnLow = new Checkbox("Journal low");
	private Checkbox jrnEmpty = new Checkbox("Journal empty");
	private Checkbox coverOpen = new Checkbox("Cover open");

	public void open(String logicalName, EventCallbacks cb) throws JposException {
		super.open(logicalName, cb);
		frame.setTitle("FiscalPrinter " + logicalName);
		frame.setLayout(new BorderLayout());
		Panel panel = new Panel(new GridLayout(1, 2));
		for (int i = 0; i < 2; i++) {
			paper[i] = new PrinterList();
			buffers[i] = new DecoratedString();
			panel.add(paper[i]);
		}
		frame.add("Center", panel);
		Panel status = new Panel(new GridLayout(0, 3));
		status.add(recLow);
		status.add(jrnLow);
		status.add(coverOpen);
		status.add(recEmpty);
		status.add(jrnEmpty);
		frame.add("South", status);
		frame.pack();
		// The lists start empty, so the packed size would leave no room for the paper.
		frame.setSize(600, 400);
		setPosition(frame);
		frame.show();
	}

	public void close() {
		frame.dispose();
		super.close();
	}

	public boolean getCapCoverSensor() { return true; }
	public boolean getCapJrnEmptySensor() { return true; }
	public boolean getCapJrnNearEndSensor() { return true; }
	public boolean getCapRecEmptySensor() { return true; }
	public boolean getCapRecNearEndSensor() { return true; }

	public boolean getCoverOpen() { return coverOpen.getState(); }
	public boolean getJrnEmpty() { return jrnEmpty.getState(); }
	public boolean getJrnNearEnd() { return jrnLow.getState(); }
	public boolean getRecEmpty() { return recEmpty.getState(); }
	public boolean getRecNearEnd() { return recLow.getState(); }

	protected void print(int station, String line) {
		for (int i = 0; i < 2; i++) {
			if ((station & (i == 0 ? FPTR_S_RECEIPT : FPTR_S_JOURNAL)) != 0)
				paper[i].addLine(line);
		}
	}

	protected void printText(int station, String data) {
		int i = station == FPTR_S_RECEIPT ? 0 : 1;
		buffers[i].append(data);
		String[] lines = buffers[i].takeLines(LINE_CHARS);
		for (int j = 0; j < lines.length; j++)
			paper[i].addLine(lines[j]);
	}

	/**
	 * Both stations print every fiscal line, so either one out of paper stops the printer.
	 */
	protected void checkPrintable() throws JposException {
		if (coverOpen.getState())
			throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_COVER_OPEN, "Cover open");
		if (recEmpty.getState())
			throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_REC_EMPTY, "Receipt paper empty");
		if (jrnEmpty.getState())
			throw new JposException(JPOS_E_EXTENDED, JPOS_EFPTR_JRN_EMPTY, "Journal paper empty");
	}
}
