/*
 * Shows an image button as an indicator, forwarding image, text, font, colour and alignment
 * properties to an IImageButtonControl created by ControlFactory. On each notification, the
 * label's output job is rebuilt if the language changed or no job exists yet. The single-argument
 * notification is then applied, and factor is compared with threshold to show or hide the button,
 * or to enable or disable it when the disable feature is set. Clicks are heard by an inner
 * listener attached in start and removed in stop. Each click posts a key event built from the
 * indicator's key settings through EventHelper, then refreshes focus.
 */
package uk.co.calvanex.system.controls;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import uk.co.calvanex.system.engine.BasicIndicator;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.FocusStack;
import uk.co.calvanex.system.util.FormatController;

public class ButtonIndicator extends BasicIndicator
	implements IImageButtonControl
{
	/**
	 * This is the same object as the inherited component, seen through its control interface.
	 */
	protected IImageButtonControl imageButton;
	protected IOutputJob labelJob = null;
	protected ActionClickListener listener;
	protected Component inputSource;
	/**
	 * When true, the threshold result switches the button's enabled state instead of its
	 * visibility.
	 */
	private boolean disable;

	/**
	 * BorderLayout with CENTER makes the button fill this indicator.
	 */
	public ButtonIndicator() {
	    imageButton = ControlFactory.createImageButtonControl(null);
	    component = (Component)imageButton;
		setLayout(new BorderLayout());
		add(BorderLayout.CENTER, component);
	}
	
	/**
	 * Leaves imageButton and component unset, so a subclass must assign them before any forwarding
	 * method is used.
	 */
	protected ButtonIndicator(boolean dummy) {
	}

	public void start() {
		super.start();
		// Cleared on every start so the next click looks up the event source again from the
		// current applet context.
		inputSource = null;

		if (listener == null) {
			listener = new ActionClickListener();
			imageButton.addActionListener(listener);
		}
	}

	public void stop() {
		super.stop();

		if (listener != null) {
			imageButton.removeActionListener(listener);
			listener = null;
		}
	}

	public void setImageFile(String value) {
		super.setImageFile(value);
		imageButton.setImageFile(value);
	}

	public String getDisabledImageFile() {
		return imageButton.getDisabledImageFile();
	}

	public void setDisabledImageFile(String value) {
		imageButton.setDisabledImageFile(value);
	}

	public String getDepressedImageFile() {
		return imageButton.getDepressedImageFile();
	}

	public void setDepressedImageFile(String value) {
		imageButton.setDepressedImageFile(value);
	}

	public void setAcceptFocus(boolean acceptFocus) {
		imageButton.setAcceptFocus(acceptFocus);
	}

	public void setDisableFeature(boolean disable) {
		this.disable = disable;
	}

	public boolean getDisableFeature() {
		return disable;
	}

	public boolean getAcceptFocus() {
		return imageButton.getAcceptFocus();
	}
	
	public String getHighlightImageFile() {
		return imageButton.getHighlightImageFile();
	}
	
	public void setHighlightImageFile(String value) {
		imageButton.setHighlightImageFile(value);
	}
	
	public void setTextAlignment(int alignment) {
		imageButton.setTextAlignment(alignment);
	}
	
	public int getTextAlignment() {
		return imageButton.getTextAlignment();
	}
	
	public void setImageAlignment(int alignment) {
		imageButton.setImageAlignment(alignment);
		
	}
	
	public void setScaling(boolean value) {
		imageButton.setScaling(value);
	}
	
	public boolean getScaling() {
		return imageButton.getScaling();
	}

	public void setBorder(int border) {
		imageButton.setBorder(border);
	}

	public int getBorder() {
		return imageButton.getBorder();
	}

	public void addActionListener(ActionListener actionListener) {
		imageButton.addActionListener(actionListener);
	}
	
	public void removeActionListener(ActionListener actionListener) {
		imageButton.removeActionListener(actionListener);
	}

	public void setText(String text) {
		imageButton.setText(text);
	}

	public String getText() {
		return imageButton.getText();
	}

	public int getImageAlignment() {
		return imageButton.getImageAlignment();
	}

	/**
	 * A transparent wrapper is hidden, so in that mode only the button receives the font, and
	 * getFont reads it back from the button.
	 */
	public void setFont(java.awt.Font font) {
		if (!transparent)
			super.setFont(font);

		imageButton.setFont(font);
	}

	public java.awt.Font getFont() {
		if (!transparent)
			return super.getFont();

		return imageButton.getFont();
	}
	
	public void setHighlightFont(java.awt.Font font) {
		imageButton.setHighlightFont(font);
	}
	
	public java.awt.Font getHighlightFont() {
		return imageButton.getHighlightFont();
	}

	public void setFgColor(java.awt.Color color) {
		imageButton.setFgColor(color);
	}

	public java.awt.Color getFgColor() {
		return imageButton.getFgColor();
	}

	public void setHighlightColor(java.awt.Color color) {
		imageButton.setHighlightColor(color);
	}

	public java.awt.Color getHighlightColor() {
		return imageButton.getHighlightColor();
	}

	public void setName(String value) {
		super.setName(value);

		if (label != null)
			setLabel(label);
	}

	/**
	 * If no output job can be made, the button text is set to null rather than to the raw label.
	 */
	public void setLabel(String value) {
		super.setLabel(value);
		labelJob = FormatController.getOutputJob(getName(), label, langInfo);
		FormatHelper helper = new FormatHelper();
		String s = helper.extractString(labelJob);
		ImageButton imageButton = (ImageButton)component;
		
		if (labelJob != null)
			imageButton.setText(s);
		else
			imageButton.setText(null);
	}

	protected void notification(Object data, boolean languageChange) {
		boolean redrawRequired = false;
		
		// The old job's listener is detached first so it no longer reports to this indicator after
		// being replaced.
		if ((label != null) && (languageChange || (labelJob == null))) {
			if (labelJob != null)
				labelJob.setListener(null);
			
			labelJob = FormatController.getOutputJob(getName(), label,
				Configuration.getConfigInfo().getLangInfo(langID));
			redrawRequired = true;
		}
		
		notification(data);
		// For example, with factor 5 and threshold 5 the button counts as visible, and with factor
		// 4 it does not.
		boolean visible = factor >= threshold;
	
		if (redrawRequired) {
			FormatHelper helper = new FormatHelper();
			String s = helper.extractString(labelJob);
			((ImageButton)component).setText(s);
			if (visible)
				component.repaint();
		}
		
		// In disable mode the button always stays visible and only its enabled state follows the
		// threshold. It is repainted on every notification.
		if (disable) {
			if (visible != component.isEnabled())
				component.setEnabled(visible);
			
			component.repaint();
		}
		else if (!transparent && (visible != isVisible()) ||
			transparent && (visible != component.isVisible()))
		{
			setVisible(visible);
		}
	}
    
    protected void onActionPerformed() {
		// The source is looked up on the first click after start and reused for later clicks.
		if (inputSource == null)
	        inputSource =
	        	new EventHelper(getAppletContext()).getSource();

        EventHelper worker = new EventHelper(inputSource);
        worker.postEvent(getKeyCode(), getKeyChar(), modifiers, eventName);
		FocusStack.refreshFocus();
    }

	public class ActionClickListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			onActionPerformed();
		}
	}
}
