/*
 * Shows a modal AWT message box and returns which button closed it. Box fills in defaults and
 * builds the dialog through the private constructor, which does not return until actionPerformed
 * disposes the dialog. Box then returns retcode. Buttons are chosen by the MB_ bit flags, one
 * button for each set bit among the low seven, and the result is the single flag of the pressed
 * button.
 */
package uk.co.calvanex.util;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

public class Message implements ActionListener {
	public static final int MB_ABORT = 0x0001;
	public static final int MB_RETRY = 0x0002;
	public static final int MB_IGNORE = 0x0004;
	public static final int MB_YES = 0x0008;
	public static final int MB_NO = 0x0010;
	public static final int MB_OK = 0x0020;
	public static final int MB_CANCEL = 0x0040;

	public static final int MB_ABORTRETRYIGNORE = MB_ABORT + MB_RETRY + MB_IGNORE;
	public static final int MB_OKCANCEL = MB_OK + MB_CANCEL;
	public static final int MB_RETRYCANCEL = MB_RETRY + MB_CANCEL;
	public static final int MB_YESNO = MB_YES + MB_NO;
	public static final int MB_YESNOCANCEL = MB_YES + MB_NO + MB_CANCEL;

	public static final int MB_TASKMODAL = 0x8000;

	private static final int MAX_BUTTONS = 7;
	/**
	 * Labels in bit order: index i labels flag 1<<i, so MB_ABORT (bit 0) gets " Abort  " and
	 * MB_CANCEL (bit 6) gets " Cancel ".
	 */
	private static String[] messages = {" Abort  "," Retry  "," Ignore ","  Yes   ","   No   ","   OK   "," Cancel "};
	private Dialog dialog;
	private Button[] buttons;
	private int retcode = 0;

	private Message(Frame parent, String message, String title, int buttonFlags) {
		dialog = new Dialog(parent, title, true);
		dialog.setResizable(false);

		dialog.setLayout(new GridLayout(2,1));	// two rows

		Panel panel1 = new Panel();
		panel1.setLayout(new FlowLayout());
		dialog.add(panel1);
		Label msg = new Label(message, Label.CENTER);
		panel1.add(msg);
		// The label passes any focus it gets on to the next component.
		msg.addFocusListener(new FocusAdapter() {
			public void focusGained(FocusEvent e) {
				e.getComponent().transferFocus();
			}
		});

		Panel panel2 = new Panel();
		panel2.setLayout(new FlowLayout());
		dialog.add(panel2);
		buttons = new Button[MAX_BUTTONS];
		// one button per set bit, lowest bit first
		for (int index = 0; index < MAX_BUTTONS; index++) {
			// MB_YESNO (0x18) has bits 3 and 4 set, which gives Yes and No. MB_TASKMODAL (bit 15)
			// lies beyond the seven bits read and adds no button.
			if ((buttonFlags & 0x01) != 0) {
				buttons[index] = new Button(messages[index]);
				buttons[index].addActionListener(this);
				panel2.add(buttons[index]);
			}
			buttonFlags >>= 1;
		}

		// Adds one blank, in a monospaced label, for each character by which the title is longer
		// than the message.
		if (message.length() < title.length()) { // pad out
			String blanks = new String();
			for (int i = message.length(); i < title.length(); i++) {
				blanks += " ";
			}
			Label filler = new Label(blanks);
			filler.setFont(new Font("Monospaced", Font.PLAIN, 12));
			panel1.add(filler);
		}

		dialog.pack();

		Dimension scrdim = dialog.getToolkit().getScreenSize();
		Dimension dlgdim = dialog.getSize();
		dialog.setLocation((scrdim.width - dlgdim.width)/2, (scrdim.height - dlgdim.height)/2);
		dialog.show();
	}

	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
		for (int index = 0; index < MAX_BUTTONS; index++) {
			// Stores the pressed button's flag; for example, the button at index 5 gives 1<<5,
			// which is MB_OK.
			if (source == buttons[index])
				retcode = 1<<index;
		}
		dialog.dispose();
	}

	public static int Box(Frame parent, String message, String title, int buttons) {
		Frame hidden = null;
		// With no parent, a temporary Frame is used and is disposed after the box closes.
		if (parent == null)
			parent = hidden = new Frame();
		if (message == null)
			message = "";
		if (title == null)
			title = "Error";
		if (buttons == 0)
			buttons = MB_OK;
		// The constructor returns only after the modal dialog is dismissed, so retcode is set by
		// then.
		Message messageBox = new Message(parent, message, title, buttons);
		if (hidden != null)
			hidden.dispose();
		return messageBox.retcode;
	}

}
