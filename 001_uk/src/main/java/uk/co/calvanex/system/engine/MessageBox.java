package uk.co.calvanex.system.engine;

import java.awt.Color;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.IOException;

import uk.co.calvanex.system.factory2.AuditManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IMessageBox;
import uk.co.calvanex.system.util.FocusStack;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.system.util.Painting;

/**
 * This bean displays a simple dialog box with a message.  Optionally, the user can be asked to make a choice from
 * a number of buttons in which case the appropriate return code will be returned
 */
public class MessageBox extends BasicPopup implements IMessageBox,KeyListener {
    /**
     * A set of flags describing which buttons are to be displayed (see IMessageBox javadoc for allowable values)
     */
    protected int buttons = 0;
    /**
     * The position in which the buttons are to be displayed
     */
    protected String buttonPosition = "South";
    /**
     * The corner of the parent window from which the message box is to be anchored
     */
    protected String anchor = "NorthWest";
    /**
     * If true, only the text message will be displayed without buttons
     */
    protected boolean textOnly = false;
    /**
     * If true, the title will not be displayed
     */
    protected boolean suppressTitle = false;
    /**
     * If true, Swing buttons will be used instead of the default buttons
     */
    protected boolean useSwingButtons = false;
    /**
     * The underlying dialog box
     */
    protected MessageBoxDialog dialog;

    /**
     * These record explicit colour calls so that setUseSwingButtons() never overwrites colours
     * chosen by the user.
     */
    private boolean bgColourSet = false;
    private boolean fgColourSet = false;
    private boolean audit = false;

    /**
     * Creates a new instance of this bean
     */
    public MessageBox() {
        // These defaults apply before any property is set; later calls to setBgColor, setFgColor
        // or setUseSwingButtons replace them.
        MessageBoxDialog.setDefaultDialogBoxColour(this); // Sets default colours for the bean
    }

  	/**
  	 * Returns a set of flags indicating which buttons are to be displayed
     * @return a set of flags indicating which buttons are to be displayed (see IMessageBox javadoc for allowable
     * values)
  	 */
  	public int getButtons() {
        return buttons;
  	}

  	/**
  	 * Sets a set of flags indicating which buttons are to be displayed
     * @param value a set of flags indicating which buttons are to be displayed (see IMessageBox javadoc for allowable
     * values)
  	 */
  	public void setButtons(int value) {
        buttons = value;
  	}

    /**
     * Returns the position in which the buttons are to be displayed
     * @return The position in which the buttons are to be displayed
     */
    public String getButtonPosition() {
        return buttonPosition;
    }

    /**
     * Sets the position in which the buttons are to be displayed
     * @param value The position in which the buttons are to be displayed
     */
    public void setButtonPosition(String value) {
        buttonPosition = value;
    }

    /**
     * Returns the location at which the message box will be anchored
     * @return The location at which the message box will be anchored
     */
    public String getAnchor() {
        return anchor;
    }

    /**
     * Sets the location at which the message box will be anchored
     * @param value The location at which the message box will be anchored
     */
    public void setAnchor(String value) {
        anchor = value;
    }

    /**
     * Returns a flag indicating whether only the message is to be displayed without buttons
     * @return a flag indicating whether only the message is to be displayed without buttons
     */
    public boolean getTextOnly() {
        return textOnly;
    }

    /**
     * Sets a flag indicating whether only the message is to be displayed without buttons
     * @param value a flag indicating whether only the message is to be displayed without buttons
     */
    public void setTextOnly(boolean value) {
        textOnly = value;
    }

    /**
     * Returns a flag indicating whether the window title is to be suppressed
     * @return a flag indicating whether the window title is to be suppressed
     */
    public boolean getSuppressTitle() {
        return suppressTitle;
    }

    /**
     * Sets a flag indicating whether the window title is to be suppressed
     * @param value a flag indicating whether the window title is to be suppressed
     */
    public void setSuppressTitle(boolean value) {
        suppressTitle = value;
    }

    /**
     * Returns a flag indicating whether Swing buttons will be used
     * @return a flag indicating whether Swing buttons will be used
     */
    public boolean getUseSwingButtons() {
        return useSwingButtons;
    }

    /**
     * Sets whether Swing buttons will be used; unless colours were set explicitly, the Swing default colours are
     * applied
     * @param value a flag indicating whether Swing buttons will be used
     */
    public void setUseSwingButtons(boolean value) {
        useSwingButtons = value;

        // Order matters: colours set before this call are kept, and colours set afterwards replace
        // the Swing defaults anyway.
        if(useSwingButtons) {
            if(!bgColourSet) {
                MessageBoxDialog.setSwingDialogBoxBackgroundColour(this);
            }

            if(!fgColourSet) {
                MessageBoxDialog.setSwingDialogBoxForegroundColour(this);
            }
        }
    }

    /**
     * Sets the background colour
     * @param c The background colour
     */
    public void setBgColor(Color c) {
        bgColourSet = true;
        super.setBgColor(c);
    }

    /**
     * Sets the foreground colour
     * @param c The foreground colour
     */
    public void setFgColor(Color c) {
        fgColourSet = true;
        super.setFgColor(c);
    }

    /**
     * Returns a flag indicating whether the messages will be written to the audit file
     * @return a flag indicating whether the messages will be written to the audit file
     */
    public boolean getAudit() {
        return audit;
    }

    /**
     * Sets whether the messages are to be written to the audit file
     * @param value a flag indicating whether the messages are to be written to the audit file
     */
    public void setAudit(boolean value) {
        audit = value;
    }

    /**
     * Displays a message and waits until completed
     * @param message The message, which will be translated if necessary
     * @param title The window title, which will be translated if necessary
     */
    public void showMessage(String message,String title) {
        // Uses the bean's buttons property, so with buttons 0 the message is shown without
        // waiting.
        showMessage(message,null,title,buttons);
    }

    /**
     * Displays a message and waits until completed
     * @param message The message, which will be translated if necessary
     * @param data A data instance containing any parameters to be formatted in the message
     * @param title The window title, which will be translated if necessary
     */
    public void showMessage(String message,IData data,String title) {
        showMessage(message,data,title,buttons);
    }

    /**
     * Displays a message and waits until completed
     * @param message The message, which will be translated if necessary
     * @param title The window title, which will be translated if necessary
     * @param flags A set of flags indicating which buttons are to be present (refer to IMessageBox for allowable
     * values)
     * @return The return code (0 if no window is being displayed)
     */
    public int showMessage(String message,String title,int flags) {
        return showMessage(message,null,title,flags);
    }

    /**
     * Displays a message and waits until completed
     * @param message The message, which will be translated if necessary
     * @param data A data instance containing any parameters to be formatted in the message
     * @param title The window title, which will be translated if necessary
     * @param flags A set of flags indicating which buttons are to be present (refer to IMessageBox for allowable
     * values)
     * @param name The name of the message box
     * @return The return code (0 if no window is being displayed)
     */
    public int showMessage(String message,IData data,String title,int flags,String name) {
        // This overload always waits, even with flags 0; the dialog is then given an OK button
        // (see createMessageDialogBox).
        return showMessage(message,data,title,flags,name,true);
    }

    /**
     * Displays a message and waits until completed
     * @param message The message, which will be translated if necessary
     * @param data A data instance containing any parameters to be formatted in the message
     * @param title The window title, which will be translated if necessary
     * @param flags A set of flags indicating which buttons are to be present (refer to IMessageBox for allowable
     * values)
     * @return The return code (0 if no window is being displayed)
     */
    public int showMessage(String message,IData data,String title,int flags) {
        // The call waits only when buttons are requested; with flags 0 the dialog is shown
        // non-modally and 0 is returned at once.
        return showMessage(message,data,title,flags,getName(),flags != 0);
    }

    /**
     * Displays a message and waits until completed
     * @param message The message, which will be translated if necessary
     * @param data A data instance containing any parameters to be formatted in the message
     * @param title The window title, which will be translated if necessary
     * @param flags A set of flags indicating which buttons are to be present (refer to IMessageBox for allowable
     * values)
     * @param invisibleCancel Unused
     * @return The return code (0 if no window is being displayed)
     */
    public int showMessage(String message,IData data,String title,int flags,boolean invisibleCancel) {
        // invisibleCancel is ignored; this behaves exactly like the four-argument overload.
        return showMessage(message,data,title,flags,getName(),flags != 0);
    }

    /**
     * Displays a message
     * @param message The message, which will be translated if necessary
     * @param data A data instance containing any parameters to be formatted in the message
     * @param title The window title, which will be translated if necessary
     * @param flags A set of flags indicating which buttons are to be present (refer to IMessageBox for allowable
     * values)
     * @param name The name of the message box
     * @param wait If true, the dialog will display modally and wait for completion
     * @return The return code if wait is true (0 is always returned if wait is false)
     */
    public int showMessage(String message,IData data,String title,int flags,String name,boolean wait) {
        // The bean name is replaced only for this call, so the dialog and recorded return codes
        // use the given name; finally restores it even if an exception is thrown.
        String saveName = this.getName();
        this.setName(name);

        try {
            // Any dialog still held from an earlier non-waiting call is disposed before a new
            // message is shown.
            if(dialog != null) {
                dialog.dispose();
                dialog = null;
            }

            Painting.setPaintingOff(false); // Ensure screen updates are enabled

            // Only the non-waiting dialog is stored in the field, so start(), stop(), keyPressed()
            // and dispose() act on it alone.
            if(!wait) {
                dialog = createMessageDialogBox(message,data,title,flags,false);
                dialog.addFocusListener(new FocusAdapter() { // Anonymous adapter to push focus at top of focus stack
                    public void focusGained(FocusEvent e) {
                        FocusStack.refreshFocus();
                    }
                });
                dialog.show();

                return 0;
            }

            // If a recorded return code is available for this name, it is used without displaying the dialog;
            // otherwise the dialog is shown and its return code is used.
            int retcode;

            try {
                // The waiting dialog is a local variable, so getRetCode() does not reflect it; the
                // value is returned instead.
                retcode = TestInput.readRetcode(this.getName(),wait);
            } catch (IOException e) {
                MessageBoxDialog d = createMessageDialogBox(message,data,title,flags,true);
                d.waitFor();
                retcode = d.getRetcode();
            }

            // The return code is written whether it was read back or came from the dialog.
            TestInput.writeRetcode(this.getName(),retcode,message);

            // Auditing happens only on the waiting path; non-waiting messages are never audited.
            if(audit) {  // Write to audit file
                AuditManagerFactory.findAuditManager(InstanceThread.currentInstance()).auditMessageAction(message,retcode);
            }      

            return retcode;
        } finally {
            this.setName(saveName);
        }
    }

    /**
     * Creates the dialog box
     * @param message The message to be displayed
     * @param data A data instance containing any parameters to be formatted in the message
     * @param title The window title, which will be translated if necessary
     * @param flags A set of flags indicating which buttons are to be present (refer to IMessageBox for allowable
     * values)
     * @param modal True if displayed modal
     * @return The resulting dialog
     */
    protected MessageBoxDialog createMessageDialogBox(String message,IData data,String title,int flags,boolean modal) {
        // Title precedence: suppressTitle gives no title, otherwise the title argument, then the
        // bean's own title.
        MessageBoxDialog d = new MessageBoxDialog(this,this.getName(),modal,suppressTitle ? null : (title != null) ?
                title : this.title,Configuration.getDisplayInterface().getLangInfo(langID));

        // With autoSize the dialog's width and height stay 0, which makes initialize() use the
        // packed size.
        if(!autoSize) {
            d.setWidth(width);
            d.setHeight(height);
        }

        d.setMessage(message);
        d.setData(data);
        // A modal dialog with no buttons could not be closed, so it is given OK; 32 is 1 << 5 and
        // "OK" is at index 5 of the label list. A non-modal dialog with flags 0 has no buttons.
        d.setFlags(modal && flags == 0 ? IMessageBox.OK : flags); // 32 selects the "OK" button
        d.setTextOnly(textOnly);
        d.setAudioClip(audioClip);
        d.setButtonPosition(buttonPosition);
        d.setAnchor(anchor);
        d.setUseSwingButtons(useSwingButtons);

        return d;
    }

    /**
     * Override start() to ensure the popup window is activated
     */
    public void start() {
        super.start();

        // The key listener is added here and removed in stop(), so a key press dismisses the popup
        // only while the bean is started.
        InputQueue.addKeyListener(this);

        if(dialog != null) {
            dialog.setVisible(true);
            FocusStack.refreshFocus();
        }
    }

    /**
     * Override stop() to ensure the popup window is deactivated
     */
    public void stop() {
        super.stop();
        InputQueue.removeKeyListener(this);

        if(dialog != null) {
            dialog.setVisible(false);
        }
    }

    /**
     * When any key pressed, destroys the popup window
     * @param ke The key event
     */
    public void keyPressed(KeyEvent ke) {
        // Any key dismisses the non-waiting dialog; a waiting dialog is not held in this field and
        // is unaffected.
        if(dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * Returns the integer return code from the dialog
     * @return The integer return code from the dialog
     */
    public int getRetCode() {
        // -1 means no dialog is held, which differs from 0, the code before any button is pressed.
        return dialog != null ? dialog.getRetcode() : -1;
    }

    /**
     * Returns the dialog shown without waiting (a status message)
     * @return The dialog, or null
     */
    public MessageBoxDialog getDialog() {
        return dialog;
    }

    /**
     * Destroys the dialog
     */
    public void dispose() {
        if(dialog != null) {
            dialog.dispose();
            dialog = null;
        }
    }

    /**
     * Get debugging info about this object (implementation not applicable in this instance)
     * @return Always null
     */
    public String debug() {
        return null;
    }

    /**
     * Returns true if the dialog is visible
     * @return True if the dialog is visible
     */
    public boolean isVisible() {
        return (dialog != null) ? dialog.isVisible() : Boolean.FALSE;
    }
}
