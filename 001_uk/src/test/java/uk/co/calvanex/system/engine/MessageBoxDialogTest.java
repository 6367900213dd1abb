/*
 * Checks MessageBoxDialog's AWT layout on a display. A dialog shown, disposed and shown again must
 * not add its message and buttons a second time. A dialog whose message and flags come from
 * setters must put its buttons in the south of a BorderLayout.
 */
package uk.co.calvanex.system.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.BorderLayout;
import java.awt.Dialog;
import java.awt.Frame;

import org.junit.Test;

import uk.co.calvanex.system.iface.IMessageBox;

/**
 * Needs a display (Xvfb): the dialog is an AWT window.
 */
public class MessageBoxDialogTest {
	@Test
	public void aDialogShownAgainHoldsItsMessageAndItsButtonsOnce() {
		Frame owner = new Frame();
		MessageBoxDialog dialog = new MessageBoxDialog(owner, "MessageBox", false, 0, 0, "Insert slip",
			null, "Slip", IMessageBox.OKCANCEL, null, null);
		dialog.show();
		dialog.dispose();
		dialog.show();
		// The owner's first owned window is taken to be the dialog just shown.
		Dialog shown = (Dialog) owner.getOwnedWindows()[0];
		// The panels are counted while shown, and the asserts come after the disposes so the
		// windows close even when a check fails.
		int panels = shown.getComponentCount();
		dialog.dispose();
		owner.dispose();

		// The message panel and the button panel, with OK and Cancel.
		assertEquals(2, panels);
		assertEquals("Cancel", dialog.getButtonText(1));
	}

	@Test
	public void aDialogBuiltBySettersPutsItsButtonsBelowTheMessage() {
		Frame owner = new Frame();
		MessageBoxDialog dialog = new MessageBoxDialog(owner, "MessageBox", false, "Slip", null);
		dialog.setMessage("Insert slip");
		dialog.setFlags(IMessageBox.OKCANCEL);
		dialog.show();
		Dialog shown = (Dialog) owner.getOwnedWindows()[0];
		// Reads the SOUTH slot before disposing, for the same reason, and asserts on it
		// afterwards.
		boolean buttonsBelow = ((BorderLayout) shown.getLayout()).getLayoutComponent(BorderLayout.SOUTH) != null;
		dialog.dispose();
		owner.dispose();

		assertTrue(buttonsBelow);
	}
}
