/*
 * Extends the lightweight label to paint an optional icon after its text, at the offset given by
 * the two padding fields measured from the component's top-left corner. Text layout is not changed
 * by the icon. The copy constructor takes text, alignment, font and colour from an existing label.
 */
package uk.co.calvanex.util;

import java.awt.Graphics;

import javax.swing.Icon;

/**
 * Icon Label
 */
public class IconLabel extends LightLabel {
	protected Icon icon = null;

	protected int iconTopPadding = 0;

	protected int iconLeftPadding = 0;

	public IconLabel() {
		super();
	}

	public IconLabel(LightLabel StaticLable) {
		super();
		setText(StaticLable.getText());
		setAlignment(StaticLable.getAlignment());
		setFont(StaticLable.getFont());
		// Font metrics are taken again from the copied font, because width and height for layout
		// come from fm.
		fm = getFontMetrics(font);
		setForeground(StaticLable.getForeground());
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	public int getIconLeftPadding() {
		return iconLeftPadding;
	}

	public void setIconLeftPadding(int iconLeftPadding) {
		this.iconLeftPadding = iconLeftPadding;
	}

	public int getIconTopPadding() {
		return iconTopPadding;
	}

	public void setIconTopPadding(int iconTopPadding) {
		this.iconTopPadding = iconTopPadding;
	}

	public void paint(Graphics g) {
		super.paint(g);
		// Painted after super.paint so the icon is drawn over the text; with no icon the component
		// looks the same as a plain label.
		if (icon != null) {
			icon.paintIcon(this, g, iconLeftPadding, iconTopPadding);
		}
	}
}
