package uk.co.calvanex.system.base;

import java.awt.BorderLayout;
import java.awt.TextField;
import java.beans.Beans;

import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IConfigInfo;

/**
 * Base applet holding the current configuration info.
 * At design time a read-only text field showing the name is displayed.
 */

public abstract class BasicApplet extends BeansApplet
{
    private static final long serialVersionUID = -8891404911311173091L;

    /**
     * Fetched once per instance, at construction.
     */
    public final IConfigInfo configInfo = Configuration.getConfigInfo();
    protected String name;
    private TextField textField;

    /**
     * Construct a new object.
     */
    public BasicApplet()
    {
        if ( Beans.isDesignTime() )
        {
            setLayout(new java.awt.BorderLayout());
            // name is always null at this point, so the design-time field starts empty until
            // setName fills it.
            textField = new TextField(name);
            textField.setEditable(false);
            add("Center", textField);
        }
    }

    public void setName(String value)
    {
        super.setName(value);
        name = value;

        // The text field exists only when the object was built at design time.
        if ( textField != null )
        {
            textField.setText(name);
        }
    }

    protected String debugName()
    {
        return super.debugName() + "(" + configInfo + ")";
    }
}
