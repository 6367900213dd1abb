package uk.co.calvanex.system.engine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.beans.Beans;

import uk.co.calvanex.system.base.BasicDisplayApplet;
import uk.co.calvanex.system.iface.ILangInfo;

/**
 * This class is the base class for all system component frames. A component
 * frame is a controlling BasicDisplayApplet writen in Java, that houses a
 * java.awt.Component object to display data. A component frame can operate in
 * two modes either 'transparent' or 'non transparent'. 
 */

public abstract class BasicComponent extends BasicDisplayApplet {

	/**
	 * langID is language keyword
	 */

	protected String langID = "";

	/**
	 * the Component object.
	 */

	protected Component component;

	/**
	 * the transparent wrapper flag
	 */

	protected boolean transparent;
	
	/**
	 * this language information for this component
	 */
	
	protected ILangInfo langInfo;
		
	/**
	 * indicates if the focus listener has been attached to the component
	 */
	
	private boolean addedFocusListener = false;

	/**
	 * indicates whether the wrapper component should be removed from the 
	 * panel on the transfer to the run time environment 
	 */

	private boolean remove = true;

	/**
	 * indicates that the wrapper component can be removed from the 
	 * panel on the transfer to the run time environment 
	 */
	 
	private boolean canRemove;

	/**
	 * workaround for javastar, enabled by the system property beanstore.javastar
	 */

	private static final boolean fixForJavastar
		= Boolean.getBoolean("beanstore.javastar");

	/**
	 * application builder mode, enabled by the system property beanstore.appBuilder
	 */

	private static final boolean appBuilderActive
		= Boolean.getBoolean("beanstore.appBuilder");

	/**
	 * intitialise this component by copying the foreground colour and
	 * the font of the parent panel, then remove the transparent wrapper
	 * if required.
	 */

	public void init() {
		// Colour and font are copied from the parent before super.init() so that init already sees
		// them.
		Component parent = getParent();
		if (parent != null) {
			Color color = parent.getForeground();
			Font font = parent.getFont();
			if (color != null) {
				setFgColor(color);
			}
			if (font != null) {
				setFont(font);
			}
		}
		super.init();
		// This runs last, after super.init(), and removes the wrapper only when setBounds has
		// moved the component into the parent at run time.
		removeTransparentComponent();
	}

	/**
	 * remove transparent component if required
	 */

	protected void removeTransparentComponent() {
		if (remove && canRemove) {
			// canRemove is only set by setBounds after it has found a non-null parent.
			getParent().remove(this);
		}
	}

	/**
	 * get language id for this component.
	 */

	public String getLangID() {
		return langID;
	}

	/**
	 * set language id for this component
	 */

	public void setLangID(String value) {
		langID = value;
		langInfo = displayInterface.getLangInfo(langID);
	}

	/**
	 * wrapper for parent setName, used to pass through a name to the aliased component
	 * @param name the name
	 */
	 
	public void setName(String name) {
		super.setName(name);
		if (component != null) {
			component.setName(name);
		}
	}

	/**
	 * wrapper for parent getForeground
	 */

	public Color getFgColor() {
		// When a component is wrapped, its colour is the one reported, not the wrapper's.
		return (component == null) ? super.getForeground() : component.getForeground();
	}

	/**
	 * wrapper for parent setForeground, used to pass through a foreground color
	 */

	public void setFgColor(Color value) {
		if (component != null) {
			component.setForeground(value);
		}
		super.setForeground(value);
	}

	/**
	 * wrapper for parent getBackground
	 */

	public Color getBgColor() {
		if (appBuilderActive) {
			return (component == null) ? super.getBackground() : component.getBackground();
		}
		// At design time a transparent wrapper reports the parent's background so it blends in.
		// SystemColor.window is the fallback when no colour is set.
		if (Beans.isDesignTime()) {
			Color c = null;
			if (transparent && getParent() != null) {
				c = getParent().getBackground();
			} else {
				c = (component == null) ? super.getBackground() : component.getBackground();
			}
			if (c == null) {
				c = SystemColor.window;
			}
			return c;
		} else {
			// Outside design time the wrapped component must already be set.
			return component.getBackground();
		}
	}

	/**
	 * wrapper for parent setBackground
	 */

	public void setBgColor(Color value) {
		if (component != null) {
			component.setBackground(value);
		}
		super.setBackground(value);
	}

	public void setBackground(Color value) {
		// Only in application builder mode does a background change reach the wrapped component.
		if (appBuilderActive) {
			setBgColor(value);
		} else {
			super.setBackground(value);
		}
	}

	/**
	 * wrapper for parent setForeground. In application builder mode the colour
	 * is also passed through to the component, otherwise only this object's
	 * foreground colour is stored.
	 */

	public void setForeground(Color value) {
		if (appBuilderActive) {
			setFgColor(value);
		} else {
			super.setForeground(value);
		}
	}

	/**
	 * wrapper for parent getFont
	 */

	public Font getFont() {
		return super.getFont();
	}

	/**
	 * wrapper for parent setFont, used to pass through the font
	 */

	public void setFont(Font value) {
		super.setFont(value);
		if (component != null) {
			component.setFont(value);
		}
	}

	/**
	 * whether the panel should be removed on transfer to the run time environment
	 */

	public boolean getRemove() {
		return remove;
	}

	/**
	 * set whether the panel should be removed on transfer to the run time environment.
	 * Setting this property to false will keep the device on the screen.
	 */

	public void setRemove(boolean value) {
		remove = value;
	}

	/**
	 * if a transparent component instruct Panel that this component should be of
	 * zero width at run time. Add the component to the parent panel and instruct
	 * it that it should now have real bounds. Nothing is added while the parent
	 * is null.
	 */

	public void setBounds(int x, int y, int width, int height) {

		// A transparent wrapper hands its area to the component. At design time (no app builder)
		// the component sits inside the wrapper with a null layout. Otherwise it goes directly
		// into the parent. The isAncestorOf check adds it only once. Index 0 puts it at the front
		// of the z-order.
		if (transparent) {
			if (component != null) {
				Container p = getParent();
				if (p != null && !p.isAncestorOf(component)) {
					if (Beans.isDesignTime() && !appBuilderActive) {
						setLayout(null);
						add(component,0);
					} else {
						p.add(component,0);
						// mark the wrapper for removal in init
						if (remove) {
							canRemove = true;
						}
					}
				}
				// These are parent coordinates. At design time they are replaced below by
				// wrapper-relative bounds.
				component.setBounds(x,y,width,height);	
			}
			// javastar workaround: show a thin black vertical line instead of
			// hiding the wrapper
			if (fixForJavastar) {
				super.setBounds(x,y,4,height);
				super.setVisible(true);
				super.setBackground(Color.black);
			} else {
				if (Beans.isDesignTime() && !appBuilderActive) {
					super.setBounds(x,y,width,height);
					component.setBounds(0,0,width,height);
				} else {
					// At run time the wrapper shrinks to 0x0 and is hidden, so only the component
					// is seen and receives input.
					super.setBounds(x,y,0,0);
					super.setVisible(false);
				}
			}
		} else {
			super.setBounds(x,y,width,height);
		}

        // attach this object as focus listener of the component once
		
		if(component != null && !addedFocusListener) {
            component.addFocusListener(this);
            addedFocusListener = true;
        }
	}

	public void setBounds(Rectangle rect) {
		// This routes through the int overload so that the transparent handling applies.
		setBounds(rect.x,rect.y,rect.width,rect.height);
	}

	public Rectangle getBounds() {
		if (transparent) {
			// Once the component lives in the parent, its bounds are the real ones.
			return (Beans.isDesignTime() && !appBuilderActive) ? super.getBounds(): component.getBounds();
		} else {
			return super.getBounds();
		}
	}
	
	public void setLocation(Point p) {
		// The current size is kept. For a transparent wrapper that size is the component's.
		Dimension dim = getSize();
		setBounds(new Rectangle(p.x,p.y,dim.width,dim.height));
	}

	public Dimension getSize() {
		if (transparent) {
			return component.getSize();
		} else {
			return super.getSize();
		}
	}
	
	public Dimension getPreferredSize() {
		if (transparent) {
			return (Beans.isDesignTime() && !appBuilderActive) ? super.getPreferredSize() : component.getPreferredSize();
		} else {
			return super.preferredSize();
		}
	}

	public void show() {
		super.show();
		if (transparent && Beans.isDesignTime()) {
			// Re-applying the bounds places the component inside the wrapper and sizes it to fill
			// it.
			setBounds(getBounds());
			component.show();
		}
	}

	public void setVisible(boolean b) {
		super.setVisible(b);
		if (component != null) {
			component.setVisible(b);
		}
	}

	/**
	 * return the component that is responsible for the pitching on the panel
	 */

	public Component component() {
		return component;
	}

	/**
	 * virtual wrappering of Component methods
	 */

	public void addMouseListener(MouseListener l) {
		// In transparent mode the wrapper may be hidden and 0x0, so listeners go to the component,
		// which receives the input.
		if (transparent) {
			component.addMouseListener(l);
		} else {
			super.addMouseListener(l);
		}
	}

	public void removeMouseListener(MouseListener l) {
		if (transparent) {
			component.removeMouseListener(l);
		} else {
			super.removeMouseListener(l);
		}
	}

	public void addMouseMotionListener(MouseMotionListener l) {
		if (transparent) {
			component.addMouseMotionListener(l);
		} else {
			super.addMouseMotionListener(l);
		}
	}

	public void removeMouseMotionListener(MouseMotionListener l) {
		if (transparent) {
			component.removeMouseMotionListener(l);
		} else {
			super.removeMouseMotionListener(l);
		}
	}

	protected boolean isInvisible() {
		return false;
	}
}
