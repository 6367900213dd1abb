/*
 * Sets the current colour from a colour name taken from the item's color attribute, or from colour
 * when color is absent. When painting, a null colour falls back to the context's default colour.
 * The paint call made on the first pass is skipped, so the colour only takes effect on later
 * passes. Devices receive the colour as is, including null.
 */
package uk.co.calvanex.system.engine.output;

import java.awt.Color;
import java.awt.Graphics;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.util.ColorName;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * <code>OutputInstruction</code> which changes the current color on
 * output devices.
 */
public class ColorInstruction extends BasicInstruction {

    private Color color;

    public ColorInstruction(ParseHTMLItem i) {
	// When both attributes are missing, the name passed to ColorName is an empty string.
	String s = getStringAttrib(i, "color", getStringAttrib(i, "colour",
			"") );
	this.color = ColorName.getColor(s);
    }

    public ColorInstruction() {
    }

    public void paint(Graphics g, IOutputContext c) {
	g.setColor(color == null ? c.getDefaultColor() : color);
    }

    public void paint(Graphics g, IOutputContext c, boolean first) {
	if (!first) {
	    paint(g, c);
	}
    }

    public void execute(IOutputDevice device) throws PrinterException {
	device.setOutputColor(color);
    }

    public boolean equals(Object obj) {
	if ((obj instanceof ColorInstruction) == false) return (false);
	if (color == null) {
	    if (((ColorInstruction) obj).color != null) return (false);
	} else if (!color.equals(((ColorInstruction) obj).color))
	    return (false);
	return (true);
    }
}
