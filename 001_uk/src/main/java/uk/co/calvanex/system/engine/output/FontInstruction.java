/*
 * Sets the current font from the item's face, size and style attributes, which default to
 * Monospaced, 12 and plain, unless a name attribute supplies the whole font spec. When painting or
 * sizing, the font is scaled by the context's stretch and recorded on the context, and only
 * painting also applies it to the Graphics. Devices receive the unscaled font.
 */
package uk.co.calvanex.system.engine.output;

import java.awt.Font;
import java.awt.Graphics;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.util.FontName;
import uk.co.calvanex.util.FontFix;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * <code>BasicInstruction</code> which changes the current font on
 * output devices.
 */
public class FontInstruction extends BasicInstruction {

    private Font font;
    private Font stretchedFont;
    private double stretch;

    public FontInstruction(ParseHTMLItem i) {
	this.font = FontName.getFont(
		getStringAttrib(i, "name", getStringAttrib(i, "face",
		"Monospaced") + "," + getStringAttrib(i, "size", "12") + ","
		+ getStringAttrib(i, "style", "plain")));
	stretchedFont = font;
	stretch = 0d;
    }

    public FontInstruction() {
    }

    protected void common(Graphics g, IOutputContext c, boolean p ) {
	Font useFont;
	if (font == null) {
	    useFont = c.getDefaultFont();
	} else {
	    double d = c.getStretch();
	    // The scaled font is cached and rebuilt only when the stretch changes. For example, size
	    // 12 at stretch 1.5 becomes 18, and size 10 at 1.25 truncates to 12.
	    if (stretch != d) {
		stretchedFont = new Font(font.getName(),
		    font.getStyle(), (int) (font.getSize() * d));
		stretch = d;
	    }
	    useFont = stretchedFont;
	}
	c.setFont(useFont);
	if (p) {
	    g.setFont(useFont);
	    FontFix.fixForEuro(g);
	}
    }

    public void execute(IOutputDevice device) throws PrinterException {
	device.setOutputFont(font);
    }

    public boolean equals(Object obj) {
	if ((obj instanceof FontInstruction) == false) return (false);
	if (font == null) {
	    if (((FontInstruction) obj).font != null) return (false);
	} else if (!font.equals(((FontInstruction) obj).font)) return (false);
	return (true);
    }
}
