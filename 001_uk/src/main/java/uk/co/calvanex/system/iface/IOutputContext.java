/*
 * A drawing context passed to output instructions when they paint or size themselves. It carries
 * the AWT component, its bounds, the current position and the font: setting it, its metrics and
 * the default. It also has a default colour, an underline flag with a setter, and a stretch factor
 * as a double.
 */
package uk.co.calvanex.system.iface;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;

public interface IOutputContext {
    public Component getComponent();
    public Rectangle getBounds();
    public Point getPosition();
    public void setFont(Font f);
    public FontMetrics getFontMetrics();
    public Font getDefaultFont();
    public Color getDefaultColor();
    public boolean getUnderlined();
    public void setUnderlined(boolean state);
    public double getStretch();
}
