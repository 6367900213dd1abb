/*
 * Shows a message to the user, either through a message box support found in the configuration
 * under the given name or, when none is found, through a non-modal AWT dialog attached to the
 * applet's enclosing frame. The static dialog field is shared state: showMessage returns at once
 * while it is set, and clearMessage disposes it and resets it to null, so clearMessage must run
 * before another dialog can appear.
 */
package uk.co.calvanex.system.midoff;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;

import uk.co.calvanex.system.engine.output.OutputJobComponent;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.util.FocusStack;
import uk.co.calvanex.system.util.FormatController;

public class ErrorMessage {

  private static final String NAME = "MessageBox";

  /**
   * Set only on the fallback dialog path; using a message box never sets it, so it does not block
   * later calls.
   */
  private static Dialog dialog = null;

  public static void showMessage(String message, ILangInfo langInfo, String messageBoxName, Applet applet) {

    IMessageBox messageBox = null;

    // Only one dialog may be open at a time
    if (dialog != null)
      return;

    if (messageBoxName != null) {
      // A PosException from the lookup is ignored, as is a support that is not an IMessageBox, and
      // both lead to the dialog fallback.
      try {
        // Get a message box if one named
        ISupport support = Configuration.getConfigInfo().getSupport(messageBoxName, applet.getAppletContext());
        if (support instanceof IMessageBox)
          messageBox = (IMessageBox) support;
      } catch (PosException e) {
      }
    }

    if (messageBox != null) {

      // If there is a message box then use it
      messageBox.showMessage(message, null, IMessageBox.OK);

    } else {

      Point posn;
      Rectangle r = applet.getBounds();
      // The dialog is placed at the applet's bottom-right corner, so bounds (10, 20, 300, 200)
      // give (310, 220).
      posn = new Point(r.x + r.width, r.y + r.height);

      // Find the parent frame
      Container parent = applet;

      // Walks up the containers to the first Frame; if the walk is refused with a
      // SecurityException, a new Frame is used as the owner.
      try {
        while (parent != null && !(parent instanceof Frame)) {
          parent = parent.getParent();
        }
      } catch (SecurityException e) {
        parent = new Frame();
      }

      dialog = new Dialog((Frame) parent, false);
      dialog.add("Center", new OutputJobComponent(FormatController.getOutputJob(NAME, message, langInfo)));
      dialog.setResizable(false);
      dialog.setLocation(posn);
      dialog.pack();
      dialog.addFocusListener(new FocusAdapter() {
        @Override
        public void focusGained(FocusEvent e) {
          FocusStack.refreshFocus();
        }
      });
      dialog.show();
    }
  }

  public static void clearMessage() {

    // If a dialog window is open
    if (dialog != null) {
      dialog.dispose();
      dialog = null;
    }
  }

}
