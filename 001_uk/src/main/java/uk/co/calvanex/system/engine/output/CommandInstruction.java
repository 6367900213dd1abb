/*
 * Holds a single device command name. Execute sends it to an output device, and painting sends it
 * to the context's component when that component accepts escape commands.
 */
package uk.co.calvanex.system.engine.output;

import java.awt.Component;
import java.awt.Graphics;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputEscape;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * <code>BasicInstruction</code> which issues command to an output device
 * to change device-specific settings.
 */
public class CommandInstruction extends BasicInstruction {

    private String name;

    public CommandInstruction(ParseHTMLItem i) {
	// The name attribute is read first, then command, then an empty string, so this constructor
	// never leaves name null.
	this(getStringAttrib(i, "name", getStringAttrib(i, "command", "")));
    }

    public CommandInstruction(String name) {
	this.name = name;
    }

    public void paint(Graphics g, IOutputContext c) {
	Component comp = c.getComponent();
	// Components without escape support are left untouched, and a PrinterException from the
	// component is swallowed so painting carries on.
	if (comp instanceof IOutputEscape) {
	    try {
		((IOutputEscape) comp).command(name);
	    } catch (PrinterException e) {
		// ignore
	    }
	}
    }

    public void execute(IOutputDevice device) throws PrinterException {
	device.command(name);
    }

    public boolean equals(Object obj) {
	if ((obj instanceof CommandInstruction) == false) return (false);
	if (!name.equals( ((CommandInstruction) obj).name )) return (false);
	return (true);
    }
}
