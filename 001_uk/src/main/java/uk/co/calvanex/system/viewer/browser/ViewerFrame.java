/*
 * Holds one page component for a frame and swaps it when a new URL is shown. showDocument runs
 * under a lock shared by all frames. It stops the current component, then either reuses a
 * component taken from the owner applet's URL cache through addComponent and initComponent, or
 * hands the URL to ViewerFile. addComponent must come before initComponent: the first records the
 * outgoing component and inserts the new one hidden, and the second starts the new one and retires
 * the old one. A frame becomes impure when a child frame navigates on its own, and an impure frame
 * destroys replaced components instead of caching them.
 */
package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.net.URL;
import java.util.Enumeration;

public class ViewerFrame extends Container
{
	private ViewerFrame parent;
	private ViewerApplet owner;
	private String name;
	private IViewerURLComponent currentComponent = null;
	private URL currentURL = null;
	private IViewerURLComponent previousComponent = null;
	private URL previousURL = null;

	private boolean started;
	/**
	 * Set by makeImpure and cleared at the end of each showDocument; while it is set, replaced
	 * components are destroyed and the current URL is reloaded rather than ignored.
	 */
	private boolean impure;

	/**
	 * Last size passed to setBounds; initComponent sizes new components with it and
	 * getPreferredSize reports it.
	 */
	private int width;
	private int height;

	private boolean redrawn;
	
	/**
	 * Static, so page changes in every frame of every viewer run one at a time.
	 */
	private static Object lock = new Object();

	public ViewerFrame(ViewerFrame parent, ViewerApplet owner)
	{
		this.parent = parent;
		this.owner = owner;
		setLayout(null);
	}
        
	public URL url()
	{
		return currentURL;
	}

	public void setName(String name)
	{
		this.name = name;
	}
    
	public ViewerFrame getParentFrame()
	{
		// The topmost frame returns itself, so a "_parent" target from the top frame shows the
		// document there.
		return parent == null ? this : parent;
	}
    
	public boolean isTopmost()
	{
		return parent == null;
	}

	public void addComponent(final IViewerURLComponent comp, URL url)
	{
		// The old component is kept so initComponent can hide it and then cache it once the new one
		// is running. showDocument has already stopped it, and destroyed it in an impure frame.
		previousComponent = currentComponent;
		previousURL = currentURL;

		currentComponent = comp;
		currentURL = url;
        
		comp.setBounds(0, 0, 0, 0);
		comp.setVisible(false);
		try {
			// Added on the calling thread, as initComponent removes on it. Waiting for the event
			// dispatch thread while holding the lock deadlocks with an event thread waiting for the
			// lock in showDocument.
			add(comp.container(), 0);
		}
		catch (Exception e) {
		}
		redrawn = true;
	}
    
	public void initComponent()
	{
		if (previousComponent != null && started) {
			previousComponent.stop();
		}

		currentComponent.init();
		currentComponent.start();
		started = true;

		currentComponent.setBounds(0, 0, width, height);
		currentComponent.setVisible(true);

		if (previousComponent != null) {
			previousComponent.setVisible(false);
			remove(previousComponent.container());
			// An impure frame's old component was destroyed in showDocument, and a pure one is
			// cached under its URL for reuse.
			if (! impure) {
				owner.putURLCache(previousURL, previousComponent);
			}
		}
	}
    
	public ViewerFrame findFrame(String name)
	{
		if (name.equals(this.name)) {
			return this;
		}
		return currentComponent == null ? null : currentComponent.findFrame(name);
	}
    
	public Applet getApplet(String name)
	{
		return currentComponent == null ? null : currentComponent.getApplet(name);
	}
    
	public Enumeration getApplets()
	{
		return currentComponent == null ? null : currentComponent.getApplets();
	}

	public void showDocument(URL url)
	{
		showDocument(url, false);
	}
        
	public void showDocument(URL url, boolean nested)
	{
		synchronized (lock) {
			// Showing the current URL again in a pure frame does nothing.
			if (url.equals(currentURL) && ! impure) {
				return;
			}
			if (currentURL != null) {
				if (started) {
					currentComponent.stop();
					started = false;
				}
				if (impure) {
					currentComponent.destroy();
				}
			}
			// Marks every ancestor impure, because their components now show a different child
			// document and must not be cached under their own URL.
			if (! nested && parent != null) {
				parent.makeImpure();
			}
			// getURLCache removes the entry, so a component is never held in the cache while it is
			// shown.
			IViewerURLComponent comp = owner.getURLCache(url);
			if (comp != null) {
				addComponent(comp, url);
				initComponent();
			}
			else {
				new ViewerFile(url, this, owner).process();
			}
			// Reset once loading is done, so this frame's next replacement is cached unless a
			// child navigates first.
			impure = false;
		}
	}

	public void makeImpure()
	{
		impure = true;
		if (parent != null) {
			parent.makeImpure();
		}
	}
    
	public void start()
	{
		if (! started) {
			currentComponent.start();
		}
		started = true;
	}
    
	public void stop()
	{
		if (started) {
			currentComponent.stop();
		}
		started = false;
	}
    
	public void destroy()
	{
		if (currentComponent != null) {
			// A pure component goes back into the owner's cache and an impure one is destroyed;
			// removeAll then clears any remaining children.
			destroyComponent();
			removeAll();
		}
	}

	public void destroyComponent()
	{
		if (started) {
			currentComponent.stop();
		}
		try {
			remove(currentComponent.container());
		}
		catch (NullPointerException e) {
		}
		if (impure) {
			currentComponent.destroy();
		}
		else if (currentURL != null) {
			owner.putURLCache(currentURL, currentComponent);
		}
		currentComponent = null;
		currentURL = null;
	}

	public Enumeration getPanels()
	{
		return currentComponent == null ? null : currentComponent.getPanels();
	}

	public void setBounds(int x, int y, int width, int height)
	{
		this.width = width;
		this.height = height;
		super.setBounds(x, y, width, height);
		if (currentComponent != null) {
			// Keeps the current component filling the whole frame after each resize.
			currentComponent.setBounds(0, 0, width, height);
		}
	}
    
	public void setBounds(Rectangle rect)
	{
		setBounds(rect.x, rect.y, rect.width, rect.height);
	}
    
	public Dimension getPreferredSize()
	{
		return new Dimension(width, height);
	}

	public void doLayout()
	{
		try {
			// A null current component or a null enumeration throws here and is caught, which also
			// skips super.doLayout.
			Enumeration applets = currentComponent.getApplets();
			while (applets.hasMoreElements()) {
				((Applet) applets.nextElement()).doLayout();
			}
			super.doLayout();
		}
		catch (NullPointerException e) {
		}
	}
}
