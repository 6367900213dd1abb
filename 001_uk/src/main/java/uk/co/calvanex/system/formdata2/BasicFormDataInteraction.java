/*
 * Turns form lifecycle callbacks and AWT events into calls on handler methods that a subclass
 * declares by naming convention. Load and unload callbacks go to the abstract load and unload, and
 * losing focus first runs dirty when the form data reports unsaved edits. Every event callback
 * funnels into callMethod, which builds a method name from the event kind, the source component's
 * dotted name and an optional key or "Posted" suffix, then looks that public method up by
 * reflection and invokes it. A handler that does not exist is skipped, so subclasses declare only
 * the handlers they need.
 */
package uk.co.calvanex.system.formdata2;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.EventObject;
import java.util.StringTokenizer;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDisplayInterface;

public abstract class BasicFormDataInteraction implements IFormDataInteraction {

    // Static fields

    protected static final IDisplayInterface displayInterface = Configuration.getDisplayInterface();

    // Member fields

    private IFormData formData;

    // Constructor

    public BasicFormDataInteraction(IFormData formData) {
	this.formData = formData;
    }

    // Interface methods

    public void onInitialLoad() throws PosException {
    }

    public void onLoaded() throws PosException {
	load();
    }

    public void onLoadedPosted() throws PosException {
    }

    public void onStateEntered() {
    }

    public void onUnloaded() throws PosException {
	unload();
    }

    public void onEvent(EventObject event) throws PosException {
	callMethod(event, false);
    }

    public void onEventPosted(EventObject event) throws PosException {
	callMethod(event, true);
    }

    public void onFocusGained(FocusEvent event) throws PosException {
	callMethod(event, false);
    }

    public void onFocusGainedPosted(FocusEvent event) throws PosException {
	callMethod(event, true);
    }

    public void onFocusLost(FocusEvent event) throws PosException {
	// The dirty check runs before the focus-lost handler, so the subclass sees the edits before
	// any per-component handler does.
	if (formData.isFormDirty())
	    dirty();
	callMethod(event, false);
    }

    public void onFocusLostPosted(FocusEvent event) throws PosException {
	callMethod(event, true);
    }

    public void onKeyTyped(KeyEvent event) throws PosException {
	// The key name from the display interface becomes a suffix, so each key gets its own handler
	// per component.
	callMethod(event, displayInterface.keyEventName(event), null);
    }

    public void onKeyTypedPosted(KeyEvent event) throws PosException {
	callMethod(event, displayInterface.keyEventName(event), "Posted");
    }

    public void onKeyPressed(KeyEvent event) throws PosException {
	callMethod(event, displayInterface.keyEventName(event), null);
    }

    public void onKeyPressedPosted(KeyEvent event) throws PosException {
	callMethod(event, displayInterface.keyEventName(event), "Posted");
    }

    public void onKeyReleased(KeyEvent event) throws PosException {
	callMethod(event, displayInterface.keyEventName(event), null);
    }

    public void onKeyReleasedPosted(KeyEvent event) throws PosException {
	callMethod(event, displayInterface.keyEventName(event), "Posted");
    }

    public void onWindowDeactivated(WindowEvent event) throws PosException {
    }

    // Methods for subclasses to implement

    protected abstract void load() throws PosException;

    protected abstract void unload() throws PosException;

    protected abstract void dirty() throws PosException;

    // Other methods for subclasses

    protected void callMethod(EventObject event, String suffix1, String suffix2) throws PosException {
	try {
	    // The event source must be a Component, and an unnamed component gets no dispatch at all.
	    String source = ((Component)event.getSource()).getName();
	    if (source == null)
		return;
	    // Example: a component named "order.total" contributes "OrderTotal", and a posted event
	    // then adds "Posted" after it.
	    StringTokenizer tok = new StringTokenizer(source, ".");
	    StringBuffer buff = new StringBuffer(eventName(event));
	    while (tok.hasMoreTokens())
		buff.append(capitalize(tok.nextToken()));
	    if (suffix1 != null) {
		// For the Esc key the component part is discarded, so every component shares one handler
		// named from the event kind plus "Esc".
		if (suffix1.equals("Esc"))
		    buff = new StringBuffer(eventName(event));
		buff.append(capitalize(suffix1));
	    }
	    if (suffix2 != null)
		buff.append(capitalize(suffix2));

	    // Each attempted name is printed to standard output, whether or not the method exists.
	    System.out.println("Calling method " + buff.toString());

	    // getMethod matches only public methods whose single parameter is exactly AWTEvent or
	    // EventObject, so a handler declared with KeyEvent or FocusEvent is not found.
	    if (event instanceof AWTEvent)
		getClass().getMethod(buff.toString(), new Class[] { AWTEvent.class }).invoke(this, new Object[] { event });
	    else
		getClass().getMethod(buff.toString(), new Class[] { EventObject.class }).invoke(this, new Object[] { event });
	} catch (NoSuchMethodException e) {
	} catch (InvocationTargetException e) {
	    // A PosException from the handler passes to the caller unchanged; anything else becomes a
	    // FatalError.
	    Throwable t = e.getTargetException();
	    if (t instanceof PosException)
		throw (PosException)t;
	    else
		throw new FatalError(t == null ? e : t);
	} catch (IllegalAccessException e) {
	    throw new FatalError(e);
	}
    }

    protected void callMethod(EventObject event, boolean posted) throws PosException {
	callMethod(event, posted ? "Posted" : null, null);
    }

    protected IFormData getFormData() {
	return formData;
    }

    protected String eventName(EventObject event) {
	// Non-AWT events are named "unknown", so their handler names start with that word.
	return event instanceof AWTEvent ? BasicFormData.awtEventName((AWTEvent)event) : "unknown";
    }

    private String capitalize(String s) {
        // Upper-cases only the first character, so "total" becomes "Total"; an empty string would
        // throw.
        return s.substring(0, 1).toUpperCase() + s.substring(1);
    }

}
