package uk.co.calvanex.system.engine;

/**
 * This bean displays a simple dialog box with a message.  Optionally, the user can be asked to make a choice from
 * a number of buttons in which case the appropriate return code will be returned (this version of the bean suppresses
 * the title of the window during display)
 */
public class MessageBoxNoTitle extends MessageBox {
    /**
     * Instantiates the bean (sets the suppress dialog title flag)
     */
    public MessageBoxNoTitle() {
        super();
        // The field is forced as well, because createMessageDialogBox reads the field, not the
        // getter.
        suppressTitle = true;
    }

    /**
     * Returns true (overrides setting of property)
     * @return True
     */
    public boolean getSuppressTitle() {
        // Always true, whatever value was set.
        return true;
    }

    /**
     * Does nothing - message box will not contain a title
     * @param value Unused
     */
    public void setSuppressTitle(boolean value) {
        // Any value passed is ignored, so the title stays suppressed.
        suppressTitle = true;
    }
}
