package uk.co.calvanex.system.controls;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.SwingConstants;

/**
 * Paints the parts of a button: border, image and text. Alignments are the SwingConstants values
 * 0 to 4: CENTER, TOP, LEFT, BOTTOM and RIGHT.
 */
public class ButtonControlSupport
{
	/**
	 * Draws a raised border, or a sunken one when depressed.
	 */
	public void drawButtonBorder(Graphics g, boolean depressed, int x, int y, int width, int height)
	{
		int right = x + width - 1;
		int bottom = y + height - 1;
		g.setColor(depressed ? Color.darkGray : Color.white);
		g.drawLine(x, y, right, y);
		g.drawLine(x, y, x, bottom);
		g.setColor(depressed ? Color.white : Color.darkGray);
		g.drawLine(x, bottom, right, bottom);
		g.drawLine(right, y, right, bottom);
	}

	/**
	 * Draws the image stretched over the whole button when scaling; otherwise at its own size,
	 * placed by alignment inside a margin of offset pixels, and moved one pixel down and right
	 * when both depressed and shiftWhenDepressed are set.
	 */
	public void drawImage(Graphics g, Image image, boolean scaling, int offset, boolean depressed,
						  int alignment, boolean shiftWhenDepressed, int x, int y, int width, int height)
	{
		if (scaling) {
			g.drawImage(image, x, y, width, height, null);
			return;
		}
		int imageWidth = image.getWidth(null);
		int imageHeight = image.getHeight(null);
		if (imageWidth < 0 || imageHeight < 0)
			return;
		int left = x + (width - imageWidth) / 2;
		int top = y + (height - imageHeight) / 2;
		switch (alignment) {
			case SwingConstants.TOP:
				top = y + offset;
				break;
			case SwingConstants.LEFT:
				left = x + offset;
				break;
			case SwingConstants.BOTTOM:
				top = y + height - offset - imageHeight;
				break;
			case SwingConstants.RIGHT:
				left = x + width - offset - imageWidth;
				break;
		}
		if (depressed && shiftWhenDepressed) {
			left++;
			top++;
		}
		g.drawImage(image, left, top, null);
	}

	/**
	 * Draws the lines of text as one block with the graphics' current colour and font, placed by
	 * alignment inside a margin of offset pixels, and moved one pixel down and right when depressed.
	 */
	public void drawText(Graphics g, String[] lines, boolean depressed, int alignment, int offset,
						 int x, int y, int width, int height)
	{
		FontMetrics fm = g.getFontMetrics();
		int lineHeight = fm.getHeight();
		int blockHeight = lines.length * lineHeight;
		int top = y + (height - blockHeight) / 2;
		if (alignment == SwingConstants.TOP)
			top = y + offset;
		else if (alignment == SwingConstants.BOTTOM)
			top = y + height - offset - blockHeight;
		if (depressed) {
			x++;
			top++;
		}
		for (int i = 0; i < lines.length; i++) {
			int lineWidth = fm.stringWidth(lines[i]);
			int left = x + (width - lineWidth) / 2;
			if (alignment == SwingConstants.LEFT)
				left = x + offset;
			else if (alignment == SwingConstants.RIGHT)
				left = x + width - offset - lineWidth;
			g.drawString(lines[i], left, top + i * lineHeight + fm.getAscent());
		}
	}
}
