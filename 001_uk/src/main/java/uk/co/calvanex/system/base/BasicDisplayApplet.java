/*
 * Base applet that fetches the display interface from Configuration when it is built. It registers
 * itself as its own focus listener, so gaining focus refreshes FocusStack. At design time, an
 * applet whose isInvisible returns true shows its name in a read-only text field.
 */
package uk.co.calvanex.system.base;

import java.awt.BorderLayout;
import java.awt.TextField;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.Beans;

import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDisplayInterface;
import uk.co.calvanex.system.iface.IPosFocus;
import uk.co.calvanex.system.util.FocusStack;

/**
 * Base applet holding the current display interface.
 * Invisible applets show a read-only text field with their name at design time.
 */

public abstract class BasicDisplayApplet extends BeansApplet
    implements IPosFocus, FocusListener
{
    public final IDisplayInterface displayInterface =
        Configuration.getDisplayInterface();

    private TextField textField;

    /**
     * Construct a new object.
     */
    public BasicDisplayApplet()
    {
        addFocusListener(this);

        // isInvisible runs from this constructor, so a subclass override sees its own fields still
        // at their defaults.
        if ( isInvisible() && Beans.isDesignTime() )
        {
            setLayout(new java.awt.BorderLayout());
            textField = new TextField(getName());
            textField.setEditable(false);
            add("Center", textField);
        }
    }

    /**
     * Subclasses return false to skip the design-time name field.
     */
    protected boolean isInvisible() { return true; }

    public void focusGained(FocusEvent e)
    {
        FocusStack.refreshFocus();
    }

    /**
     * Losing focus needs no action here.
     */
    public void focusLost(FocusEvent e)
    {
    }

    public IDisplayInterface getCurrentDisplayInterface() { return displayInterface; }

    protected String debugName()
    {
        return super.debugName() + "(" + displayInterface + ")";
    }
}
