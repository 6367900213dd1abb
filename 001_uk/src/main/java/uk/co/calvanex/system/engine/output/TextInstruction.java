/*
 * Renders a string into a field of optional width. It measures the string with the context's font
 * metrics, truncates or replaces it when it overflows, aligns it, and advances the context
 * position by the field width. Measuring and truncation in common run under a single static lock
 * shared by every instance. execute instead passes the string, length, alignment and truncate flag
 * straight to an output device.
 */
package uk.co.calvanex.system.engine.output;

import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Point;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class TextInstruction extends BasicInstruction
{
  private static boolean ANTIALIAS_ALL_FONTS = NetworkConfig.getBoolean( "beanstore.gui.antialiasfonts" );

  private String str;
  private int length;
  private int align;
  private boolean truncate;
  private String truncateReplace;

  /**
   * Shared by all instances, so the measuring in common runs one call at a time across the whole
   * class.
   */
  private static Object charsWidthLock = new Object();

  private TextInstruction(String str, int length, int align, boolean truncate, String truncateReplace)
  {
    this.str = str;
    this.length = length;
    this.align = align;
    this.truncate = truncate;
    this.truncateReplace = truncateReplace;
  }

  public TextInstruction(String str)
  {
    this(str, 0, 0, false, null);
  }

  public TextInstruction(ParseHTMLItem item)
  {
    this(getStringAttrib(item, "value", getStringAttrib(item, "text", "")),
         getIntAttrib(item, "length", 0), getAlignAttrib(item), getBooleanAttrib(item, "truncate"),
         getStringAttrib(item, "truncateReplace", null));
  }

  public TextInstruction(String str, ParseHTMLItem item)
  {
    this(str, getIntAttrib(item, "length", 0), getAlignAttrib(item), getBooleanAttrib(item, "truncate"),
  	     getStringAttrib(item, "truncateReplace", null));
  }

  protected int charsWidth(char[] chars, int off, int len, FontMetrics fm, Graphics g)
  {
    // Rounds the width up, so a fractional width is never reported narrower than it is.
    return (int)Math.ceil(fm.getStringBounds(chars, off, len, g).getWidth());
  }

  protected void common(Graphics g, IOutputContext ctx, boolean rv)
  {
    char[] c = toString().toCharArray();
    int n = c.length;
    int o = 0;
    // An empty string draws nothing and leaves the position and bounds unchanged.
    if (n == 0)
      return;
    Point p = ctx.getPosition();
    FontMetrics fm = ctx.getFontMetrics();
    // h is the text baseline; y is the bottom of the line and is used for the underline and the
    // bounds.
    int h = p.y + fm.getAscent() + fm.getLeading();
    int y = p.y + fm.getHeight();
    int w, l;
    synchronized (charsWidthLock)
    {
      w = charsWidth(c, 0, n, fm, g);
      double stretch = ctx.getStretch();
      // A length of 0 means the field is as wide as the text.
      l = stretch == 0 ? length : (int)(length * stretch);
      if (l == 0)
        l = w;
      else if (l < w)
      {
        // Without truncate, an overflowing field widens to the full text width.
        if (truncate)
        {
          if (truncateReplace != null)
          {
            // The replacement is drawn whole, even if it is wider than the field.
            c = truncateReplace.toCharArray();
            n = c.length;
            w = charsWidth(c, 0, n, fm, g);
          } else
          {
            // Binary search for the longest run of characters that fits in the field
            int lower, upper, middle;
            lower = 0; upper = n;
            switch (getAlignment())
            {
            // Invariant: the suffix starting at upper fits and the one starting at lower does not;
            // with 10 characters of which the last 4 fit, upper ends at 6, giving o=6 and n=4.
            case IOutputDevice.RIGHT:
              // Right aligned: drop characters from the start
              while (upper - lower > 1)
              {
                middle = (upper + lower) / 2;
                w = charsWidth(c, middle, n - middle, fm, g);
                if (l < w)
                  lower = middle;
                else
                  upper = middle;
              }
              o = upper; n -= o;
              break;
            // Invariant: the first lower characters fit and the first upper do not; if 3 of 10
            // fit, n becomes 3.
            default:
              // Otherwise drop characters from the end
              while (upper - lower > 1)
              {
                middle = (upper + lower) / 2;
	            w = charsWidth(c, 0, middle, fm, g);
                if (l < w)
                  upper = middle;
                else
                  lower = middle;
              }
              n = lower;
            }
            // Measures the kept run again, because the last probe's width may belong to the run
            // that did not fit.
            w = charsWidth(c, o, n, fm, g);
          }
        } else
          l = w;
      }
    }
    // When rv is false nothing is drawn, but the position and bounds still advance.
    if (rv)
    {
      int x;
      switch (getAlignment())
      {
      case IOutputDevice.CENTER:
        // For l=100 and w=60 the text starts 20 pixels into the field.
        x = p.x + (l - w) / 2;
        break;
      case IOutputDevice.RIGHT:
        x = p.x + (l - w);
        break;
      default:
        x = p.x;
      }
      g.drawChars(c, o, n, x, h);
      if (ctx.getUnderlined())
        g.drawLine(x, y - 1, x + w - 1, y - 1);
    }
    // Advances by the field width, not the text width, so aligned fields line up.
    p.x += l;
    ctx.getBounds().add(p.x, y);
  }

  public void execute(IOutputDevice outputDevice) throws PrinterException
  {
    // The device receives the unscaled length and no truncateReplace text.
    outputDevice.drawString(toString(), length, getAlignment(), truncate);
  }

  public String toString()
  {
    return str;
  }

  public boolean equals(Object arg)
  {
    if (!(arg instanceof TextInstruction))
      return false;
    if (!str.equals(((TextInstruction)arg).str) || length != ((TextInstruction)arg).length
      || align != ((TextInstruction)arg).align || truncate != ((TextInstruction)arg).truncate)
      return false;
    return true;
  }

  protected int defaultAlignment()
  {
    return IOutputDevice.LEFT;
  }

  protected int getAlignment()
  {
    // DEFAULT resolves through defaultAlignment, which subclasses may override; here it gives
    // LEFT.
    return align == IOutputDevice.DEFAULT ? defaultAlignment() : align;
  }
}
