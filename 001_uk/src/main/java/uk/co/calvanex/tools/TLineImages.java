/*
 * Shows one image from a comma-separated list and steps to the next image each time a transaction
 * line is added. It goes back to the first image when a transaction starts. start registers this
 * indicator with the applet named "TransLineWatcher" and stop removes it, and that applet calls
 * resetCount and lineAdded. The images are loaded lazily on the first paint.
 */
package uk.co.calvanex.tools;

import java.applet.AppletContext;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.event.MouseEvent;
import java.util.StringTokenizer;

import uk.co.calvanex.system.engine.BasicIndicator;
import uk.co.calvanex.system.util.ConfigFile;

/**
 * This <code>Indicator</code> watches the length of the transaction line and advances some images.
 */
public class TLineImages extends BasicIndicator implements ITransLineWatcher {
	
	/**
	 * Holds comma-separated image names, as given to setImageFiles.
	 */
	String imageFile;
	Image[] images;
	int currIndex;
	/**
	 * Set only after every image has loaded, so a failed load is tried again on the next paint.
	 */
	private boolean loadedImages;
	
	public TLineImages() {
		component = new DrawComponent();
		transparent = true;
		component.addMouseListener(new MouseClickListener());
		factor = 50;
	}
	
	public void setImageFiles(String image) {
		this.imageFile = image;
	}
	
	/**
	 * For example, "one,two.png" loads one.gif and two.png. Each image is waited for before the
	 * next one starts. Any Throwable is swallowed and leaves loadedImages false.
	 */
	private void loadImages() {
		try {
			StringTokenizer st = new StringTokenizer(imageFile, ",");
			int count = st.countTokens();
			images = new Image[count];
			MediaTracker mt = new MediaTracker(this);
			for (int i=0; i<count; i++) {
				String im = st.nextToken();
				if (im.indexOf(".")<0) im += ".gif";
				images[i] = new ConfigFile(im).getImage(getToolkit());
				mt.addImage(images[i], 0);
				mt.waitForID(0);
			}
			loadedImages = true;
		} catch (Throwable t) {
		}
	}
	
	/**
	 * Registers with the transLineWatcher.
	 */
	public void start() {
		super.start();
		// Expects an applet registered as "TransLineWatcher" in the same applet context.
		AppletContext ac = getAppletContext();
		currIndex=0;
		TransLineWatcher tlw = (TransLineWatcher)ac.getApplet("TransLineWatcher");
		tlw.addWatcher(this);
	}
	
	/**
	 * Deregisters from the transLineWatcher.
	 */
	public void stop() {
		super.stop();
		AppletContext ac = getAppletContext();
		TransLineWatcher tlw = (TransLineWatcher)ac.getApplet("TransLineWatcher");
		tlw.removeWatcher(this);
	}
	
	/**
	 * Not used.
	 */
	protected void notification(Object data, boolean languageChange) {
	}
	
	public void resetCount() {
		currIndex=0;
		component.repaint();
	}
	
	/**
	 * Stays on the last image once it reaches it, and does nothing until the images exist.
	 */
	public void lineAdded() {
		if (images!=null) {
			if (currIndex<images.length-1) {
				currIndex++;
				component.repaint();
			}
		}
	}
	
	public String getImageFiles() {
		return imageFile;
	}
	
	public void doPaint(Graphics d, Dimension size) {
		if (!loadedImages) loadImages();
		if (images!=null && images.length > 0) {
			// Pulls the index back within range in case fewer images loaded than the index
			// expects.
			if (currIndex>images.length-1) currIndex=images.length-1;
			Image im = images[currIndex];
			d.drawImage(im, 0, 0, size.width, size.height, null);
		}
	}
	
	private class DrawComponent extends Component {
		public void paint(Graphics d) {
			Dimension size = getSize();
			if (size.width==0 || size.height==0) return;
			doPaint(d, size);
		}
		
		/**
		 * update goes straight to paint, without AWT's usual clearing of the background.
		 */
		public void update(Graphics d) {
			paint(d);
		}
	}
	
	public class MouseClickListener extends BasicIndicator.ClickListener {
		public void mouseClicked(MouseEvent e) {
			System.err.println("mouse clicked");
			postEvents();
		}
	}
}
