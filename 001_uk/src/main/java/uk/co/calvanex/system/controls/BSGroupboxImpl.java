package uk.co.calvanex.system.controls;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Panel;

/**
 * Implementation of IText as a group box: an awt Panel drawn with an etched frame and its text
 * set into the top edge. It can be swapped with an alternate ControlFactory
 */
public class BSGroupboxImpl extends Panel implements IText
{
	private String text;

	public void setText(String text)
	{
		this.text = text;
		repaint();
	}

	public String getText()
	{
		return text;
	}

	public void paint(Graphics g)
	{
		FontMetrics fm = g.getFontMetrics();
		int w = getSize().width;
		int h = getSize().height;
		// The frame runs through the middle of the text line.
		int top = fm.getAscent() / 2;
		g.setColor(Color.gray);
		g.drawRect(0, top, w - 2, h - top - 2);
		g.setColor(Color.white);
		g.drawRect(1, top + 1, w - 2, h - top - 2);
		if (text != null && text.length() > 0) {
			int textWidth = fm.stringWidth(text);
			g.setColor(getBackground());
			g.fillRect(6, 0, textWidth + 4, fm.getHeight());
			g.setColor(getForeground());
			g.drawString(text, 8, fm.getAscent());
		}
		super.paint(g);
	}
}
