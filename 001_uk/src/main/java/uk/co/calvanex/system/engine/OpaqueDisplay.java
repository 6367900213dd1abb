package uk.co.calvanex.system.engine;

import java.awt.Label;
import java.awt.Rectangle;
import java.beans.Beans;

import uk.co.calvanex.util.LightLabel;

/**
 * OpaqueDisplay JavaBean<br>
 * 
 * The OpaqueDisplay is an opaque <code>BasicDisplay</code>.
 * 
 * <p>Important Properties:</p>
 * <pre>
 * text = Sets or returns data that will be displayed like a label or a button
 * </pre>
 * @see BasicDisplay
 */
public class OpaqueDisplay extends BasicDisplay {
	private int horizontalPadding = 0;
	private boolean widthFollowsText = false;
	private int maxValidWidth = -1;

	/**
	 * Constructor
	 */
	public OpaqueDisplay() {
		super();
		this.component = new LightLabel();
		if(Beans.isDesignTime()) {
		    ((LightLabel)component).setText("Data Field");
		}
		this.transparent = false;
	}
	
	/**
     * Sets horizontal text alignment.
     * @see #getJustification()
     * @param value the text alignment
     */
    @Override
    public void setJustification(int value) {
        super.setJustification(value);
        if(Beans.isDesignTime()) {
            // 2 is right justified
            int alignment = value == RIGHT ? Label.RIGHT: Label.LEFT;
			setText(getText(), alignment);
        }
    }
    
	/**
	 * Set the <code>Basicdisplay</code>'s component's text.
	 * @param text -the text property
	 */
	@Override
	protected void setText(String text, int alignment) {
		((LightLabel)component).setAlignment(alignment);
		((LightLabel)component).setText(text);
	}

	/**
	 * Returns the <code>Basicdisplay</code>'s component's text.
	 */
	public String getText() {
		return ((LightLabel)component).getText();
	}

	@Override
	public void setBounds(int x, int y, int width, int height) {
		// The first width ever given becomes the upper limit for text-following widths. -1 marks
		// that it has not been captured yet.
		if(maxValidWidth == -1) {
			maxValidWidth = width;
		}
		int compoWidth = this.component.getFontMetrics(component.getFont()).stringWidth(getText());

		// An empty text measures 0 and keeps the given width. Text as wide as the limit or wider
		// also keeps it.
		if(compoWidth != 0 && compoWidth < maxValidWidth && widthFollowsText) {
			width = compoWidth;
		}
		// The padding is added on both sides of the outer bounds. For width 100 and padding 5, the
		// display is 110 wide and the label sits at x 5 with width 100.
		super.setBounds(x, y, width + (horizontalPadding * 2), height);
		component.setBounds(horizontalPadding, 0, width, height);
		setLayout(null);
		add(component, 0);
	}
	
	private void reSetBounds() {
		Rectangle r = super.getBounds();
		setBounds(r.x, r.y, component.getBounds().width, r.height);
	}

	/**
	 * Receives a notification; refits the bounds when the width follows the text
	 */
	@Override
	protected void notification(Object data, boolean languageChange) {
		super.notification(data, languageChange);
		// A notification can change the text, so the width is recomputed when it follows the text.
		if(widthFollowsText) {
			reSetBounds();
		}
	}

	public void setHorizontalPadding(int horizontalPadding) {
		this.horizontalPadding = horizontalPadding;
		reSetBounds();
	}
	
	public int getHorizontalPadding() {
		return horizontalPadding;
	}

	public void setWidthFollowsText(boolean widthFollowsText) {
		this.widthFollowsText = widthFollowsText;
		reSetBounds();
	}
	
	public boolean getWidthFollowsText() {
		return widthFollowsText;
	}
}
