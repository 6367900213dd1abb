package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The frameset displays frames in the base viewer window arranged either in rows
 * or columns
 */
public class ViewerFrameset extends Container implements IViewerURLComponent {
	private Vector frames = new Vector();
	private boolean byColumns;
	private int width;
	private int height;

	/**
	 * Constructor
	 * @param	byColumns	True to specify that columns are used
	 */
	public ViewerFrameset(boolean byColumns) {
		this.byColumns = byColumns;
		setLayout(null);
	}

	/**
	 * @return	The AWT component manipulated by the interface
	 */
	public Component container() {
		return this;
	}

	/**
	 * Add a frame to the frameset
	 * @param	frame	The frame to be added
	 * @param	x	The x position
	 * @param	y	The y position
	 * @param	width	The width
	 * @param	height	The height
	 */
	public void addFrame(ViewerFrame frame, int x, int y, int width, int height) {
		add(frame);
		frames.addElement(new FrameInfo(frame, x, y, width, height));
		frame.setBounds(x, y, width, height);
	}

	/**
	 * Find a frame
	 */
	public ViewerFrame findFrame(String name) {
		for(int i = 0; i < frames.size(); i++) {
			ViewerFrame f = ((FrameInfo)frames.elementAt(i)).frame.findFrame(name);
			if(f != null)
				return f;
		}
		return null;
	}

	/**
	 * Find an applet
	 */
	public Applet getApplet(String name) {
		for(int i = 0; i < frames.size(); i++) {
			Applet applet = ((FrameInfo)frames.elementAt(i)).frame.getApplet(name);
			if(applet != null)
				return applet;
		}
		return null;
	}

	/**
	 * Get all applets in this frameset
	 */
	public Enumeration getApplets() {
		return new Enumerator();
	}

	/**
	 * Initialise frameset
	 */
	public void init() {
	}

	/**
	 * Start all frames
	 */
	public void start() {
		Enumeration frameEnum = frames.elements();
		while(frameEnum.hasMoreElements())
			((FrameInfo)frameEnum.nextElement()).frame.start();
	}

	/**
	 * Stop all frames
	 */
	public void stop() {
		Enumeration frameEnum = frames.elements();
		while(frameEnum.hasMoreElements())
			((FrameInfo)frameEnum.nextElement()).frame.stop();
	}

	/**
	 * Destroy all frames
	 */
	public void destroy() {
		Enumeration frameEnum = frames.elements();
		while(frameEnum.hasMoreElements())
			((FrameInfo)frameEnum.nextElement()).frame.destroy();
	}

	/**
	 * Remove - destroys all frames
	 */
	public void remove(Object key) {
		destroy();
	}

	/**
	 * Get all panels in the viewer container
	 */
	public Enumeration getPanels() {
		Vector panels = new Vector();
		Enumeration frameEnum = frames.elements();
		while(frameEnum.hasMoreElements()) {
			Enumeration panelEnum = ((FrameInfo)frameEnum.nextElement()).frame.getPanels();
			while(panelEnum.hasMoreElements())
				panels.addElement(panelEnum.nextElement());
		}
		return panels.elements();
	}

	/**
	 * Set the bounds of the component
	 */
	public void setBounds(int x, int y, int width, int height) {
		this.width = width;
		this.height = height;

		super.setBounds(x, y, width, height);

		Enumeration frameEnum = frames.elements();
		while(frameEnum.hasMoreElements()) {
			FrameInfo f = (FrameInfo)frameEnum.nextElement();
			if(frameEnum.hasMoreElements()) {
				if(byColumns)
					f.frame.setBounds(f.x, f.y, f.width, height);
				else
					f.frame.setBounds(f.x, f.y, width, f.height);
			}
			else {
				// The last frame takes up the remaining space
				if(byColumns)
					f.frame.setBounds(f.x, f.y, width - f.x, height);
				else
					f.frame.setBounds(f.x, f.y, width, height - f.y);
			}
		}
	}
		
	/**
	 * Set the bounds of the component
	 */	
	public void setBounds(Rectangle rect) {
		setBounds(rect.x, rect.y, rect.width, rect.height);
	}

	/**
	 * Enumerate applets
	 */
	public class Enumerator implements Enumeration {
		private Enumeration childEnum;
		private Enumeration frameEnum;
		
		public Enumerator() {
			frameEnum = frames.elements();
		}

		public boolean hasMoreElements() {
			while((childEnum == null || !childEnum.hasMoreElements()) && frameEnum != null && frameEnum.hasMoreElements())
				childEnum = ((FrameInfo)frameEnum.nextElement()).frame.getApplets();
			return childEnum != null && childEnum.hasMoreElements();	
		}
		
		public Object nextElement() {
			if(!hasMoreElements())
				throw new NoSuchElementException();
				
			return childEnum.nextElement();	
		}
	}

	/**
	 * Holds information about a frame used in the frameset
	 */
	public class FrameInfo implements Serializable {
		ViewerFrame frame;
		int x;
		int y;
		int width;
		int height;
		String id;

		public FrameInfo(ViewerFrame frame, int x, int y, int width, int height) {
			this.frame = frame;
			this.x = x;
			this.y = y;
			this.width = width;
			this.height = height;
		}
	}
}
