/*
 * Lightweight AWT component that draws text split on newline characters, aligned left, right or
 * centre and offset by top and left padding. Font and FontMetrics are kept in step: setFont
 * refreshes fm, which getPreferredSize and drawText use for widths, line height and ascent.
 * Anti-aliasing is turned on for all labels when the NetworkConfig flag, read once at class load,
 * is true.
 */
package uk.co.calvanex.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Label;
import java.awt.RenderingHints;
import java.util.StringTokenizer;

import uk.co.calvanex.system.engine.server.NetworkConfig;

/**
 * Imeplements a simple lightweight label.
 *
 */
public class LightLabel extends Component {
	/**
	 * Allow for system wide setting of anti-aliasing.
	 */
	private static boolean ANTIALIAS_ALL_FONTS = NetworkConfig.getBoolean("beanstore.gui.antialiasfonts");

	protected String label;

    protected int alignment;
    protected FontMetrics fm;
    protected Font font;
    protected Color color;
    protected int topTextPadding = 0;
    protected int leftTextPadding = 0;

    private static boolean tiny = false;
	static {
    	try {
    		String s = System.getProperty ("awt.toolkit");
    		tiny = s != null && s.equals ("sun.awt.tiny.TinyToolkit");
    	}
    	catch (SecurityException e) {
    	}
    }

	public LightLabel() {
		this("", Label.LEFT);
	}

	public LightLabel(String label) {
		this(label, Label.LEFT);
	}

	public LightLabel(String label, int alignment) {
		this.label = label;
		this.alignment = alignment;

		font = new Font("", Font.PLAIN, 12);
		fm = getFontMetrics(font);
	}

	public int getAlignment() {
		return alignment;
	}

	public void setAlignment(int alignment) {
		// Repaints only when the value actually changes.
		if (this.alignment != alignment) {
			this.alignment = alignment;
			repaint();
		}
	}

	public String getText() {
		return label;
	}

	public void setText(String label) {
		// A null-safe comparison, so a change to or from null text also triggers a repaint, while
		// setting the same text does not.
		if (this.label == null ? label != null : !this.label.equals(label)) {
			this.label = label;
			repaint();
		}
	}

	public Color getForeground() {
		return color;
	}

	public void setForeground(Color c) {
		color = c;
	}

    public Font getFont() {
        return font;
    }

    public void setFont(Font f) {
        font = f;
        fm = getFontMetrics(font);
    }

	public Dimension getPreferredSize() {
		// StringTokenizer skips empty tokens, so blank lines are not counted: "a\n\nb" measures as
		// two lines. Empty text still reserves one line height.
		StringTokenizer st = new StringTokenizer(label, "\n");
		int lines = Math.max(st.countTokens(), 1);
		int width = 0;
		while (st.hasMoreTokens()) {
			width = Math.max(width, fm.stringWidth(st.nextToken()));
		}
		// Width is the widest line plus left padding; height is the top padding plus one font line
		// per token.
		return new Dimension(leftTextPadding + width, topTextPadding + lines * fm.getHeight());
	}

	public void paint(Graphics g) {
	    // Text that is only whitespace is not drawn at all.
	    if (label != null && (label.trim()).length() > 0)
	        drawText(g, label);
	}

	protected void drawText(Graphics g, String label){
		if (color != null) {
			g.setColor(color);
	    }

	    g.setFont(font);
	    FontFix.fixForEuro(g);

	    StringTokenizer st = new StringTokenizer(label, "\n");
		int lines = st.countTokens();

	    int ascent = fm.getAscent();
		int height = fm.getHeight();
		// Line i has its baseline at topTextPadding + ascent + i * height; with ascent 10, height
		// 14 and top padding 0, the lines sit at y = 10, 24 and 38.
		for (int i = 0; i < lines; ++i) {
	    	String token = st.nextToken();
			int stringWidth = g.getFontMetrics().stringWidth(token);

			int yText  = topTextPadding + ascent + i * height;
			int xText = leftTextPadding;

			if (alignment == Label.RIGHT) {
			    // Alignment uses the component's current width. With width 100, a 40-pixel line
			    // and left padding 5, right alignment gives x = 65 and centre alignment gives x =
			    // 35.
			    xText = leftTextPadding + getSize().width - stringWidth;
			}
			else if (alignment == Label.CENTER) {
			    xText = leftTextPadding + (getSize().width - stringWidth) / 2;
			}

	        if (ANTIALIAS_ALL_FONTS) {
	        	// Anti-Aliasing
	          	Graphics2D g2D = (Graphics2D) g;
	          	g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,
               		RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

	          	// Draws anti-aliased text
	          	g2D.drawString(token, xText, yText);
	        }
	        else {
			    g.drawString(token, xText, yText);
	        }
	    }
	}

    public int getLeftTextPadding() {
        return leftTextPadding;
    }
    public void setLeftTextPadding(int leftTextPadding) {
        this.leftTextPadding = leftTextPadding;
    }

    public int getTopTextPadding() {
        return topTextPadding;
    }
    public void setTopTextPadding(int topTextPadding) {
        this.topTextPadding = topTextPadding;
    }
}
