/*
 * Wraps an inner AWT component, held in component, and forwards colours, font, bounds, size and
 * mouse listeners to it. When transparent is set, the first setBounds call with a parent present
 * moves the inner component into the parent container at this control's own position in the
 * parent's child order. The control itself then shrinks to zero size and hides, so only the inner
 * component shows. At design time, unless the app-builder flag is on, the inner component is
 * instead nested inside this control. Label text is resolved through a FormatController output job
 * for the current language, and the control listens for language changes between start and stop.
 */
package uk.co.calvanex.system.controls;

import java.awt.Component;
import java.awt.Container;
import java.beans.Beans;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IConfigInfo;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.FormatController;

public class BaseControl extends BasicApplet
	implements ILangInfoListener
{
	/**
	 * True only when the system property "beanstore.appBuilder" is set to "true", ignoring case;
	 * it is read once when the class loads. It makes design-time layout follow the runtime path.
	 */
	private static final boolean appBuilderActive =
		Boolean.getBoolean("beanstore.appBuilder");

	/**
	 * When set, a transparent control keeps a visible black strip 4 pixels wide instead of hiding
	 * itself.
	 */
	private static final boolean fixForJavastar =
		Boolean.getBoolean("beanstore.javastar");

	protected String langID = "";
	protected Component component;
	/**
	 * When true, the inner component is the visible control, and bounds, size and mouse listeners
	 * are routed to it rather than to this wrapper.
	 */
	protected boolean transparent;
	protected ILangInfo langInfo;
	protected boolean addedFocusListener = false;
	/**
	 * Set once the inner component has been inserted into the parent or into this control, so
	 * setBounds inserts it only once.
	 */
	protected boolean added = false;
	private String label;
	protected IOutputJob labelJob;

	public Component component() { return component; }

	public void requestFocus() { component.requestFocus(); }

	public String getLangID() { return langID; }

	/**
	 * Refreshing langInfo here means the next setLabel formats against the new language.
	 */
	public void setLangID(String value) {
		langID = value;
		langInfo = configInfo.getLangInfo(langID);
	}

	public java.awt.Color getFgColor() { 
		return
			(component == null) ?
				super.getForeground() : component.getForeground();
	}

	public void setFgColor(java.awt.Color value) {
		if (component != null)
			component.setForeground(value);

		super.setForeground(value);
	}

	/**
	 * At design time a transparent control reports its parent's background. Otherwise it reports
	 * the inner component's colour or its own, falling back to SystemColor.window when the result
	 * is null. At runtime the inner component's colour is read directly.
	 */
	public java.awt.Color getBgColor() {
		if (Beans.isDesignTime()) {
			java.awt.Color c = null;

			if (transparent && (getParent() != null))
				c = getParent().getBackground();
			else
				c = (component == null) ?
					super.getBackground() : component.getBackground();

			if (c == null)
				c = java.awt.SystemColor.window;

			return c;
		}
		else
			return component.getBackground();
	}

	public void setBgColor(java.awt.Color value) {
		if (component != null)
			component.setBackground(value);
		
		super.setBackground(value);
	}

	public java.awt.Font getFont() { return super.getFont(); }

	public void setFont(java.awt.Font value) {
		super.setFont(value);

		if (component != null)
			component.setFont(value);
	}

	/**
	 * In transparent mode the requested rectangle is applied to the inner component, and this
	 * wrapper is either collapsed, kept as a strip, or used as a container for it.
	 */
	public void setBounds(int x, int y, int width, int height) {
		if (transparent) {
			if (component != null) {
				Container parent = getParent();
				if ((!added) && (parent != null)) {
					if (!Beans.isDesignTime() || appBuilderActive) {
						// If this control is not found among the parent's children, index stays 0
						// and the component is inserted at the front.
						int index = 0;
						Component[] list = parent.getComponents();
						for (int i=0; i<list.length; i++) {
							Component c = list[i];
							if (c == this) {
								index = i;
								break;
							}
						}
					
						parent.add(component, index);
					}
					else {
						// A null layout lets the component keep the explicit bounds set for it
						// below.
						setLayout(null);
						add(component, 0);
					}

					added = true;
				}

				component.setBounds(x, y, width, height);
			}

			if (fixForJavastar) {
				super.setBounds(x, y, 4, height);
				super.setVisible(true);
				super.setBackground(java.awt.Color.black);
			}
			else if (Beans.isDesignTime() && !appBuilderActive) {
				super.setBounds(x, y, width, height);
				// The nested component sits at 0,0 because its coordinates are now relative to
				// this wrapper.
				component.setBounds(0, 0, width, height);
			}
			else {
				// The wrapper keeps its location but takes no space, and it stays hidden so it
				// does not cover the inner component.
				super.setBounds(x, y, 0, 0);
				super.setVisible(false);
			}
		}
		else
			super.setBounds(x, y, width, height);
	}

	public void show() {
		if (!appBuilderActive)
			setVisible(true);
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
		component.setVisible(b);
		// At design time the bounds are applied again so the nested component is resized, and its
		// visibility is set once more after that call.
		if (transparent && Beans.isDesignTime()) {
			java.awt.Rectangle r = getBounds();
			setBounds(r);
			component.setVisible(b);
		}
	}

	public void setBounds(java.awt.Rectangle rect) {
		setBounds(rect.x, rect.y, rect.width, rect.height);
	}
    
	public java.awt.Rectangle getBounds()
	{
		if (transparent)
		    return (Beans.isDesignTime() && !appBuilderActive) ?
		        super.getBounds() : component.getBounds();
		else
			return super.getBounds();
	}

	/**
	 * In transparent mode getSize returns the inner component's size, so moving keeps that size.
	 */
	public void setLocation(java.awt.Point p) {
		java.awt.Dimension dim = getSize();
		setBounds(new java.awt.Rectangle(p.x, p.y, dim.width, dim.height));
	}

	public java.awt.Dimension getSize() {
		if (transparent)
			return component.getSize();
		else
			return super.getSize();
	}

	public java.awt.Dimension getPreferredSize() {
		if (transparent) {
		    return (Beans.isDesignTime() && !appBuilderActive) ?
		        super.getPreferredSize() : component.getPreferredSize();
		}
		else
			return super.getPreferredSize();
	}

	public void addMouseListener(java.awt.event.MouseListener l) {
		if (transparent)
			component.addMouseListener(l);
		else
			super.addMouseListener(l);
	}

	public void removeMouseListener(java.awt.event.MouseListener l) {
		if (transparent)
			component.removeMouseListener(l);
		else
			super.removeMouseListener(l);
	}

	public void addMouseMotionListener(java.awt.event.MouseMotionListener l) {
		if (transparent)
			component.addMouseMotionListener(l);
		else
			super.addMouseMotionListener(l);
	}

	public void removeMouseMotionListener(java.awt.event.MouseMotionListener l)
	{
		if (transparent)
			component.removeMouseMotionListener(l);
		else
			super.removeMouseMotionListener(l);
	}

	protected boolean isInvisible() { return false; }

	/**
	 * The raw label is stored first, because setName and langNotification rebuild the label from
	 * it.
	 */
	public void setLabel(String label)
	{
		this.label = label;

		if (!Beans.isDesignTime()) {
			// The output job is keyed by the component name and the current langInfo.
			labelJob = FormatController.getOutputJob(getName(), label, langInfo);
			FormatHelper helper = new FormatHelper();
			String s = helper.extractString(labelJob);
		
			if ((labelJob != null) && (component instanceof IText))
				((IText)component).setText(s);
		}

		if ((labelJob == null) && (component instanceof IText))
			((IText)component).setText(label);
	}

	public String getLabel() { return label; }
	
	/**
	 * A label refresh is triggered when the language lookup now gives null or a value that differs
	 * from the previous one.
	 */
	public void langNotification(LanguageEvent e) {
		ILangInfo previous = langInfo;
		langInfo = configInfo.getLangInfo(langID);
	
		if ((langInfo == null) || !langInfo.equals(previous)) {
			setLabel(getLabel());
			component.repaint();
		}
	}

	private boolean listenerAdded = false;

	public void start() {
		super.start();
		IConfigInfo configInfo = Configuration.getConfigInfo();

		// The guard stops start calls that repeat without a stop from registering this listener
		// twice.
		if (!listenerAdded) {
			listenerAdded = true;
			configInfo.addLangInfoListener(this);
		}
	}

	public void stop() {
		super.stop();

		if (listenerAdded) {
			listenerAdded = false;
			IConfigInfo configInfo = Configuration.getConfigInfo();
			configInfo.removeLangInfoListener(this);
		}
	}
	
	public void setName(String value) {
		super.setName(value);

		if (component != null)
			component.setName(name);

		// The output job depends on the name, so an existing label is formatted again under the
		// new name.
		if (label != null)
			setLabel(label);
	}
}
