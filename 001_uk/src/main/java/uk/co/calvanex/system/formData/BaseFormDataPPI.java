package uk.co.calvanex.system.formData;

import uk.co.calvanex.system.base.BasicPPI;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ITransaction;

    /**
     * The base class for Forms that will handling input from forms in the Pos
     * engine.  It handles some of the repetitive work associated with displaying
     * forms.  Subclasses override just a few methods to react to the form
     * events.<P>
     *
     */
public abstract class BaseFormDataPPI extends BasicPPI {

    // engine state
    private IFormDataInput formData;

    // ----- engine methods -----------------------------------------------

    /**
     * Checks the form for changes. Does nothing by default.
     *
     * @exception Exception
     */
    protected void checkForChange() throws Exception {
    }

    // ----- virtual methods -------------------------------------

    /**
     * This is called in processInput when we find a command.
     *
     * @return true if command succesful.
     */
    protected boolean doCommand(String command) {
        // Subclasses override this to act on a command. The default treats every command as
        // unhandled.
        return false;
    }

    /**
     * Default for processInput. Called when a button has been clicked.
     *
     * @return true if click was successful.
     */
    protected boolean onClick(String button) {
        try {
            // Only names ending in "Button" count as commands. For example, "okButton" becomes
            // doCommand("ok"), where 6 is the length of "Button".
            if (!button.endsWith("Button")) {
                return false;
            }
            return doCommand(button.substring(0, button.length() - 6));
        } catch (Throwable t) {
            // Failures in command handling are logged and reported as an unsuccessful click. They
            // never propagate.
            t.printStackTrace(Configuration.getConfigInfo().getDebugWriter());
            return false;
        }
    }

    /**
     * Called when focus moves from a field.
     *
     * @return true if the focus loss was successful.
     */
    protected boolean onLostFocus(String field) {
        return false;
    }

    /**
     * This is called when we load the form.
     *
     * @param formData the form data
     */
    protected void load(IFormDataInput formData) {
        // doInteraction has already stored this value, so this repeats it for subclasses that
        // override load.
        this.formData = formData;
    }

    /**
     * Returns the raw form data.
     *
     * @return the form data
     */
    public IFormDataInput getFormData() {
        return formData;
    }

    /**
     * Called when form loaded and removed.
     */
    protected void unload() {
        // After unload, getFormData returns null until the next interaction.
        formData = null;
    }

    /**
     * This is called when the form is validated. Does nothing by default.
     */
    protected void validateForm() throws Exception {
    }

    /**
     * This is called each time a button click or focus change occurs in the form.
     */
    protected int processInput(IFormDataInput formData) {
        try {
            // The source name is "<form>.<control>.<event>". The event suffix picks the handler,
            // and other suffixes are ignored.
            String source = formData.sourceName();
            if (source.endsWith(".loaded")) {
                // form loaded
                load(formData);

            } else if (source.endsWith(".unloaded")) {
                // form unloaded
                unload();

            } else if (source.endsWith(".clicked")) {
                // get the button name
                String button = source.substring(0, source.length() - 8);
                // This strips ".clicked" (8 chars) and everything up to the first dot. For
                // example, "main.okButton.clicked" gives "okButton". With no dot, indexOf gives
                // -1, so the whole prefix is kept.
                int next = button.indexOf('.');
                button = source.substring(next + 1, button.length());
                onClick(button);

            } else if (source.endsWith(".focusLost")) {
                // get the field name
                String field = source.substring(0, source.length() - 10);
                // 10 is the length of ".focusLost". "main.name.focusLost" gives "name".
                int next = field.indexOf('.');
                field = source.substring(next + 1, field.length());
                onLostFocus(field);
            }
        } catch (Throwable t) {
            // Any failure is only logged, and the engine always gets 0 back whatever the handlers
            // returned.
            t.printStackTrace(Configuration.getConfigInfo().getDebugWriter());
        }
        return 0;
    }

    /**
     * Stores the form data and processes the input.
     *
     * @param data        interaction input
     * @param transaction transaction
     * @return the result of processInput
     * @exception PosException processing exception
     */
    @Override
    public int doInteraction(IInput data, ITransaction transaction) throws PosException {
        // data must be an IFormDataInput, or the cast throws ClassCastException. It is stored
        // before processing so handlers can read it through getFormData.
        formData = (IFormDataInput) data;
        return processInput(formData);
    }
}
