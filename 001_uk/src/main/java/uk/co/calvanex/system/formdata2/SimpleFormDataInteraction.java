/*
 * Provides the default button handling for a form over a single data source. The navigation
 * buttons move the cursor and then reset the standard groups; post and delete copy the form into
 * the source, write it, commit and notify databaseUpdated. Post, delete and commit failures are
 * shown as wrapped warnings, except NetworkException, which reaches the caller, and navigation
 * failures become FatalError. load registers the data source so that lookups by name in
 * SimpleFormData can find it, and unload removes it. Validation, confirmation, commit choice,
 * warnings and the update notification are hooks here that either do nothing or return true.
 */
package uk.co.calvanex.system.formdata2;

import java.awt.AWTEvent;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.util.DataPackager;

/**
 * The default implementation of SimpleFormDataInteraction has the basic
 * responses for navigating, posting and deleting records of a single data
 * source.
 * 
 */

public class SimpleFormDataInteraction extends BasicFormDataInteraction {

    private IDataSource dataSource;
    private ITypeConversion typeConversion;
    /**
     * Characters per warning line in showWrappedException; a value of zero makes that method throw
     * ArithmeticException.
     */
    private int messageWrapWidth = 70;

    public SimpleFormDataInteraction(IFormData formData, IDataSource dataSource, ITypeConversion typeConversion) {
	super(formData);
	this.dataSource = dataSource;
	this.typeConversion = typeConversion;
    }

    public void actionPerformedFirstButton(AWTEvent event) {
	try {
	    dataSource.moveFirst();
	    updateStatus();
	} catch (Exception e) {
	    // Every failure, checked ones included, becomes a FatalError instead of a warning.
	    throw new FatalError(e);
	}
    }

    public void actionPerformedNextButton(AWTEvent event) {
	try {
	    dataSource.moveNext();
	    updateStatus();
	} catch (Exception e) {
	    throw new FatalError(e);
	}
    }

    public void actionPerformedPrevButton(AWTEvent event) {
	try {
	    dataSource.movePrev();
	    updateStatus();
	} catch (Exception e) {
	    throw new FatalError(e);
	}
    }

    public void actionPerformedLastButton(AWTEvent event) {
	try {
	    dataSource.moveLast();
	    updateStatus();
	} catch (Exception e) {
	    throw new FatalError(e);
	}
    }

    public void actionPerformedPostButton(AWTEvent event) throws NetworkException {
	// validateForm returns true here, so only a subclass can stop a post before any data is
	// copied.
	if (!validateForm()) {
	    return;
	}

	try {
	    // Component values are converted and copied first; any Throwable from a binding is
	    // reported as "FormatDataFailure" and the post stops.
	    getFormData().updateDataSource();
	} catch (Throwable t) {
	    t.printStackTrace(System.out);
	    showWarning("FormatDataFailure");
	    return;
	}

	// formChanged is always true here, so confirmPost decides; when it is false, the write is
	// skipped and the form is only cleared.
	boolean formChanged = formChanged();
	if (!formChanged || confirmPost()) {
	    if (formChanged) {
		try {
		    dataSource.post();
		} catch (NetworkException ne) {
		    // Network failures propagate to the caller; any other PosException is shown and stops
		    // the post, leaving the record and groups as they were.
		    throw ne;
		} catch (PosException pe) {
		    pe.printStackTrace(System.out);
		    showWrappedException(pe.toString(), messageWrapWidth, "WrappedPostFailure");
		    return;
		}
		if (commitAfterUpdate()) {
		    try {
			displayInterface.commit();
		    } catch (PosException e) {
			e.printStackTrace(System.out);
			showWrappedException(e.toString(), messageWrapWidth, "WrappedCommitFailure");
			return;
		    }
		}
		// Action code 4 tells databaseUpdated that a post happened.
		databaseUpdated(dataSource.record(), 4);
	    }
	    // After a post, or an unchanged form, the cursor leaves the record; updateStatus(false,
	    // false) enables only keyFields.
	    getDataSource().moveNull();
	    updateStatus(false, false);
	}
    }

    public boolean formChanged() {
	return true;
    }

    public void actionPerformedDeleteButton(AWTEvent event) throws NetworkException {
	if (confirmDelete()) {
	    performDelete();
	}
    }

    /**
     * Follows the same sequence as posting but asks no confirmation; unlike the post path, any
     * Exception from commit is caught here.
     */
    public void performDelete() throws NetworkException {
	try {
	    getFormData().updateDataSource();
	} catch (Throwable t) {
	    t.printStackTrace(System.out);
	    showWarning("FormatDataFailure");
	    return;
	}
	try {
	    dataSource.delete();
	} catch (NetworkException ne) {
	    throw ne;
	} catch (PosException pe) {
	    pe.printStackTrace(System.out);
	    showWrappedException(pe.toString(), messageWrapWidth, "WrappedDeleteFailure");
	    return;
	}
	if (commitAfterUpdate()) {
	    try {
		displayInterface.commit();
	    } catch (Exception e) {
		e.printStackTrace(System.out);
		showWrappedException(e.toString(), messageWrapWidth, "WrappedCommitFailure");
		return;
	    }
	}
	// Action code 1 marks a delete; the source then moves to a new record, with the groups set as
	// for no record.
	databaseUpdated(dataSource.record(), 1);
	getDataSource().moveNew();
	updateStatus(false, false);
    }

    /**
     * Splits the message into up to four lines of wrappedWidth characters and
     * shows them with the given warning format.
     */
    public void showWrappedException(String message, int wrappedWidth, String formatFileName) {
	/**
	 * The level of wrapping detail will depend upon the size of the text
	 * area and its font.
	 */
	if (message.length() > 28) {
	    // Messages longer than 28 characters lose their first 27; a 29-character message keeps
	    // only its last 2.
	    message = message.substring(27);
	}
	int length = message.length();
	// Example with width 70 and 200 characters left: repeat is 2, the loop fills first (0–70) and
	// second (70–140), and i ends at 2.
	int repeat = length / wrappedWidth;
	int i = 0;
	String first = "";
	String second = "";
	String third = "";
	String fourth = "";
	for (i = 0; i < repeat; i++) {
	    switch (i) {
	    case 0:
		first = message.substring(i * wrappedWidth, i * wrappedWidth + wrappedWidth);
		break;
	    case 1:
		second = message.substring(i * wrappedWidth, i * wrappedWidth + wrappedWidth);
		break;
	    case 2:
		third = message.substring(i * wrappedWidth, i * wrappedWidth + wrappedWidth);
		break;
	    case 3:
		fourth = message.substring(i * wrappedWidth, i * wrappedWidth + wrappedWidth);
		break;
	    default:
	    }
	}
	// Continuing the example, case 2 gives third the 60-character remainder; when repeat is 4 or
	// more, the four full lines are kept, the rest is dropped and " ..." is appended.
	switch (repeat) {
	case 0:
	    first = message;
	    break;
	case 1:
	    second = message.substring(i * wrappedWidth);
	    break;
	case 2:
	    third = message.substring(i * wrappedWidth);
	    break;
	case 3:
	    fourth = message.substring(i * wrappedWidth);
	    break;
	default:
	    fourth += " ...";
	}
	showWarning(formatFileName, new DataPackager(first, second, third, fourth));
    }

    public void actionPerformedCancelButton(AWTEvent event) {

    }

    protected void setDataSource(IDataSource dataSource) {
	this.dataSource = dataSource;
    }

    protected IDataSource getDataSource() {
	return dataSource;
    }

    protected ITypeConversion getTypeConversion() {
	return typeConversion;
    }

    @Override
    protected void load() {
	// Registration makes the source findable by name while the form is loaded.
	DataSource.register(dataSource);
	// Before anything is edited, an existing record enables non-key fields and delete, and no
	// record enables only key fields.
	updateStatus(dataSource.recordExists(), false);
	if (!dataSource.recordExists()) {
	    dataSource.moveNull();
	}
    }

    @Override
    protected void unload() {
	DataSource.unregister(dataSource);
    }

    @Override
    protected void dirty() {
	// Called when the form changes; the update buttons are enabled only when a record exists.
	updateStatus(dataSource.recordExists(), true);
    }

    protected boolean commitAfterUpdate() {
	return true;
    }

    public boolean confirmPost() {
	return true;
    }

    public boolean confirmDelete() {
	return true;
    }

    public boolean confirmAdd() {
	return true;
    }

    public void showWarning(String text) {
    }

    public void showWarning(String text, uk.co.calvanex.system.iface.IData data) {
    }

    /**
     * Enables the form's standard groups according to the record state.
     */
    protected void updateStatus(boolean exists, boolean modified) {
	// Key fields are locked only while an existing record has unsaved edits; non-key fields and
	// delete need a record, and update needs a record and edits.
	getFormData().setGroupActive("keyFields", !exists || !modified);
	getFormData().setGroupActive("nonKeyFields", exists);
	getFormData().setGroupActive("updateButtons", exists && modified);
	getFormData().setGroupActive("deleteButtons", exists);
    }

    protected void updateStatus() {
	// The modified flag comes from comparing the bindings with their data, as isFormDirty does.
	updateStatus(dataSource.recordExists(), getFormData().isFormDirty());
    }

    protected boolean validateForm() {
	return true;
    }

    /**
     * Called after a record was posted (action 4) or deleted (action 1).
     */
    protected void databaseUpdated(Object record, int action) {

    }

    public int getMessageWrapWidth() {
	return messageWrapWidth;
    }

    public void setMessageWrapWidth(int width) {
	messageWrapWidth = width;
    }
}
