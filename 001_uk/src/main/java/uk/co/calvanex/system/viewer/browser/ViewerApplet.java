package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.EmptyStackException;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Stack;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ScreenManagerFactory;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IViewerApplet;
import uk.co.calvanex.system.iface.IWindowCloseAllowedListener;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IScreenManager;
import uk.co.calvanex.system.jpos.KeyboardHook;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.system.util.Painting;
import uk.co.calvanex.system.viewer.Handler;
import uk.co.calvanex.util.AntiAliasing;
import uk.co.calvanex.util.FontFix;
import uk.co.calvanex.util.Lru;

/**
 * Hosts one topmost ViewerFrame and also acts as the IOutputDevice for title jobs. Title text is
 * collected in titleString and copied to the owner window at endOfJob.
 */
public class ViewerApplet extends BeansApplet
	implements IViewerApplet, IOutputDevice
{
	/**
	 * Serial version.
	 */
	private static final int SERIAL_VERSION = 1;

	/**
	 * These are rebuilt by paint whenever the applet size no longer matches bufferWidth and
	 * bufferHeight.
	 */
	private transient Image bufferImage = null;
	private transient Graphics bufferGraphics = null;
	private int bufferWidth;
	private int bufferHeight;

	private boolean stretch = false;
	private boolean lightweight = true;
	private boolean modal = false;
	private String filename = "Viewer.html";

	private Window owner = null;
	private ViewerFrame frame;

	private String saveTitle;
	private StringBuffer titleString = null;
	private Point saveLocation;

	/**
	 * A component is either showing in a frame or held here, never both, because getURLCache
	 * removes the entry it returns.
	 */
	private Lru urlCache = new Lru();

	/**
	 * Holds the cursors to restore, one for each pushCursor call that has not yet been popped.
	 */
	private Stack cursorStack = new Stack();

	private transient boolean started;

	/**
	 * Installs the viewer protocol handler and the keyboard hook.
	 */
	static {
		Handler.installHandler();
		KeyboardHook.install();
	}

	/**
	 * A browser applet instance.
	 */
	public ViewerApplet()
	{
		setLayout(null);
	}

	/**
	 * Returns whether debug is on.
	 */
	public boolean getDebug()
	{
		// Only bit 8 is tested here, while setDebug sets or clears bits 8 and 2 together. For
		// example, level 1 becomes 11 when switched on and 1 again when switched off.
		return (IDebug.debug.getDebugLevel() & IDebug.DEBUG_VERBOSE) != 0;
	}

	/**
	 * Switches debug on or off.
	 */
	public void setDebug(boolean debug)
	{
		int level = IDebug.debug.getDebugLevel();
		if (debug) {
			level |= IDebug.DEBUG_VERBOSE + IDebug.DEBUG_NORMAL;
		}
		else {
			level &= ~(IDebug.DEBUG_VERBOSE + IDebug.DEBUG_NORMAL);
		}
		IDebug.debug.setDebugLevel(level);
	}

	/**  
	 * Get a bean property. Specifies whether to stretch the 
	 * applet or not.
	 */
	public boolean getStretch()
	{
		return stretch;
	}

	/**
	 * Set a bean property. Specifies whether to stretch the 
	 * applet or not.
	 */
	public void setStretch(boolean value)
	{
		stretch = value;
	}

	/**  
	 * Get a bean property. The html file the viewer 
	 * should load when initialised.
	 */
	public String getFilename()
	{
		return filename;
	}

	/**
	 * Set a bean property. The html file the viewer 
	 * should load when initialised.
	 */
	public void setFilename(String value)
	{
		filename = value;
	}

	/**
	 * Get a bean property. Whether to use heavyweight 
	 * components in the viewer.
	 */
	public boolean getHeavyweight()
	{
		// The value is stored inverted. The default lightweight of true means heavyweight reads
		// false.
		return ! lightweight;
	}

	/**
	 * Set a bean property. Whether to use heavyweight 
	 * components in the viewer.
	 */
	public void setHeavyweight(boolean value)
	{
		lightweight = ! value;
	}

	/**
	 * Get a bean property. Whether the viewer is modal.
	 */
	public boolean getModal()
	{
		return modal;
	}

	/**
	 * Set a bean property. Whether the viewer is modal.
	 */
	public void setModal(boolean value)
	{
		modal = value;
	}

	/**
	 * Sets the owner window of the viewer. It is not possible to set a title
	 * on an applet component, but a Frame or a Dialog does have a title, so
	 * any title and location saved before the owner was known are applied now.
	 *
	 * @param owner The parent window that owns this applet.
	 */
	public void setOwner(Window owner)
	{
		this.owner = owner;
		// setTitle and setLocation only store their values while there is no owner, so those
		// stored values are applied here.
		if (saveTitle != null) {
			setTitle(saveTitle);
		}
		if (saveLocation != null) {
			setLocation(saveLocation.x, saveLocation.y);
		}
	}

	public Window getOwner()
	{
		return owner;
	}

	/**
	 * Initialises the applet by loading the first HTML file.
	 */
	public void init()
	{
		try {
			super.init();
            
			// A null parent makes this the topmost frame. It is sized before the first document
			// loads, and the applet then takes the frame's size.
			frame = new ViewerFrame(null, this);
			frame.setSize(getSize());
			add("Center", frame);
            
			frame.showDocument(constructURL(filename));

			setSize(frame.getSize());

			started = true;
		}
		catch (ThreadDeath t) {
		}
		catch (Throwable t) {
			IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", t.toString());
			// A FatalError is kept out of the debug writer but still goes to stderr and is handed
			// to the screen manager below.
			if (! (t instanceof FatalError)) {
				t.printStackTrace(IDebug.debug.getDebugWriter());
			}
			t.printStackTrace();
			// started is set even on failure, so a later start() does not call frame.start().
			started = true;
			if (t instanceof FatalError) {
				IInstanceComponent instance = InstanceThread.currentInstance();
				IScreenManager screenManager = ScreenManagerFactory.findScreenManager(instance);
				screenManager.fatalError(t);
			}
		}
	}

	/**
	 * Restarts the applet from where it was stopped.
	 */
	public void start()
	{
		// The first start() after init does nothing, because init already set started. Only a
		// start() that follows stop() restarts the frame.
		if (! started) {
			frame.start();
		}
		started = true;
	}

	/**
	 * Temporary stop applet without destroying it.
	 */
	public void stop()
	{
		frame.stop();
		started = false;
	}

	/**
	 * Unloads the viewer and kills the applet ViewerApplet.
	 */
	public void die()
	{
		if (owner instanceof ViewerMain) {
			((ViewerMain) getOwner()).die();
		}
	}

	/**
	 * When the frame is destroyed, we should free up any resource it holds
	 * so the garbage collector can reclaim it.
	 */
	public void destroy()
	{
		frame.destroy();
		destroyURLCache();
	}

	/**
	 * Sets the applet's owner window title.
	 *
	 * @param title Window title.
	 */
	public void setTitle(String title)
	{
		// Null titles are ignored. Without an owner the title is kept for setOwner. Otherwise the
		// formatted job writes through drawString, tab and endOfLine, and endOfJob sets the window
		// title. A PrinterException leaves the old title in place.
		if (title == null) {
			return;
		}
		if (owner == null) {
			saveTitle = title;
		}
		else try {
			// A fresh buffer per call keeps earlier titles from accumulating.
			titleString = new StringBuffer();
			FormatController
				.getOutputJob("Viewer", title, Configuration.getDisplayInterface().getLangInfo(null))
				.execute(this);
		}
		catch (PrinterException e) {
		}
	}

	/**
	 * Plays a clip of audio but as a loop.
	 *
	 * @param	audio	The audio clip to play.
	 */
	public void playSound(AudioClip audio)
	{
		audio.loop();
	}

	/*viewer driver based methods*/

	public ViewerFrame getTopFrame()
	{
		return frame;
	}

	/**
	 * Finds a particular applet based defined by name in the list
	 * of applets.
	 *
	 * @param name Name of the required applet.
	 * @return Applet for the named applet, or null if not found.
	 */
	public Applet getApplet(String name)
	{
		// The host applet context is searched before the document in the top frame.
		Applet applet = getAppletContext().getApplet(name);
		if (applet != null) {
			return applet;
		}
		return frame.getApplet(name);
	}

	/**
	 * Returns a list of all applets currently existing in this browser instance.
	 * 
	 * @return Enumerator for all active Applets.
	 */
	public Enumeration getApplets()
	{
		return new Enumerator();
	}

	/** 
	 * This class enumerates over the two possible contexts in which
	 * Applets may be loaded.
	 */
	public class Enumerator
		implements Enumeration
	{
		/**
		 * The frame's applets are enumerated first. Then, exactly once, the enumeration switches
		 * to the host context's applets.
		 */
		private Enumeration current;
		private boolean usingContext;

		public Enumerator()
		{
			current = ViewerApplet.this.frame.getApplets();
		}

		public boolean hasMoreElements()
		{
			boolean retcode = current.hasMoreElements();
			if (! retcode && ! usingContext) {
				current = ViewerApplet.this.getAppletContext().getApplets();
				usingContext = true;
				// A null enumeration from the host context counts as no more elements.
				retcode = current == null ? false : current.hasMoreElements();
			}

			return retcode;
		}

		public Object nextElement()
		{
			// The switch to the second source happens inside hasMoreElements, so calling
			// nextElement alone still walks both sources.
			if (! hasMoreElements()) {
				throw new NoSuchElementException();
			}
			return current.nextElement();
		}
	}

	/**
	 * Locate and show the passed document in the top frame.
	 *
	 * @param url URL of new document.
	 */
	public void showDocument(URL url)
	{
		frame.showDocument(url);
	}

	/*URL cache manipulation*/

	/**
	 * Put a component into the cache placeholder, stored with the given URL key.
	 * If there is already component stored with this key, the old one is removed
	 * and destroyed before the new one replaces it. Components that are not
	 * panels are destroyed instead of cached.
	 *
	 * @param url Key to cache placeholder the component is storde under.
	 * @param comp Component being stored.
	 */
	public void putURLCache(URL url, IViewerURLComponent comp)
	{
		// Only ViewerPanel instances are kept. Anything else is destroyed at once, and a component
		// already stored under the same URL is destroyed before being replaced.
		if (! (comp instanceof ViewerPanel)) {
			comp.destroy();
			return;
		}
		IViewerURLComponent existing = (IViewerURLComponent) urlCache.remove(url);
		if (existing != null) {
			existing.destroy();
		}
		urlCache.put(url, comp);
	}

	/**
	 * Retreive the component stored for the given URL key, if any. And remove it from
	 * the viewer's cache.
	 *
	 * @param url Key to the cache placeholder being requested.
	 * @return Component stored with this key, or null if none.
	 */
	public IViewerURLComponent getURLCache(URL url)
	{
		return (IViewerURLComponent) urlCache.remove(url);
	}

	/**
	 * Destroys the URL cache. All components in the cache are removed and
	 * destroyed until the cache is empty.
	 */
	public void destroyURLCache()
	{
		// Entries are removed while their key enumeration is in use. For that reason passes repeat
		// with a fresh enumeration until the cache reports empty.
		while (true) {
			Enumeration e = urlCache.keys();
			while (e.hasMoreElements()) {
				((IViewerURLComponent) urlCache.remove(e.nextElement())).destroy();
			}
			if (urlCache.isEmpty()) {
				break;
			}
		}
	}

	/**
	 * Stores the current cursor on the stack (the default cursor if the stack
	 * is empty) and sets the given one.
	 *
	 * @param cursor Cursor to be set until popped.
	 */
	public void pushCursor(Cursor cursor)
	{
		// The outermost push saves the default cursor rather than the current one. Example: push
		// A, then push B, leaves the stack as [default, A]. Popping twice restores A and then the
		// default.
		cursorStack.push(cursorStack.isEmpty() ? Cursor.getDefaultCursor() : getCursor());
		setCursor(cursor);
	}

	/**
	 * Remove a previously set cursor from the cursor stack and make it current window
	 * cursor. If there is no previous cursor then nothing will be remove and nothing
	 * done, except no exception will be thrown.
	 */
	public void popCursor()
	{
		try {
			// Popping an empty stack is silently ignored.
			setCursor((Cursor) cursorStack.pop());
		}
		catch (EmptyStackException e) {
		}
	}

	/*container overrides*/

	public void setLocation(int x, int y)
	{
		// Like the title, the location is kept until an owner exists, and then the owner window is
		// moved, not the applet.
		if (owner == null) {
			saveLocation = new Point(x, y);
		}
		else {
			owner.setLocation(x, y);
		}
	}

	public Dimension getPreferredSize()
	{
		return frame.getPreferredSize();
	}

	/**
	 * Called by the Java graphics context when the panel area needs to be
	 * redisplayed. Instead of just Repainting the last image we have to
	 * do a complete repaint. The image is now dated so we have to refresh
	 * it with new data.
	 *
	 * @param g The context for the panel.
	 */
	public void update(Graphics g)
	{
		// Calling paint directly skips the background clear, and paint redraws the whole area
		// through the buffer.
		paint(g);
	}

	/**
	 * Paints the applet through an off-screen buffer, which is recreated
	 * whenever the applet size changes.
	 *
	 * @param g Graphics context to draw into.
	 */
	public void paint(Graphics g)
	{
		try {
			Dimension size = getSize();
			// An empty area paints nothing and creates no buffer.
			if (size.width <= 0 || size.height <= 0) {
				return;
			}
			if ((bufferWidth != size.width || bufferHeight != size.height)
			 && bufferGraphics != null)
			{
				bufferGraphics.dispose();
				bufferGraphics = null;
				bufferImage = null;
				// The old image is dropped before a new one of the new size is allocated.
				System.gc();
			}
			if (bufferGraphics == null) {
				bufferWidth = size.width;
				bufferHeight = size.height;
				bufferImage = createImage(size.width, size.height);
				bufferGraphics = bufferImage.getGraphics();
				AntiAliasing.setAntiAliasing(bufferGraphics);
				FontFix.fixForEuro(bufferGraphics);
			}

			// Only the damaged clip area is redrawn into the buffer, while the whole buffer is
			// copied to the screen.
			bufferGraphics.setClip(g.getClipBounds());
			super.paint(bufferGraphics);

			// When painting is off, the buffer is still brought up to date but is not drawn.
			if (! Painting.isPaintingOff(this)) {
				g.drawImage(bufferImage, 0, 0, this);
				if (getParent() != null) {
					getParent().repaint();
				}
			}
		}
		catch (ThreadDeath t) {
		}	
		catch (Throwable t) {
			IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", t.toString());
			if (! (t instanceof FatalError)) {
				t.printStackTrace(IDebug.debug.getDebugWriter());
			}
		}	
	}

	/**
	 * Save the contents of the applet to the object output stream.
	 */
	public void writeExternal(ObjectOutput out)
		throws IOException
	{
		super.writeExternal(out);
		// Stream order is the superclass data, then the version int, then the frame. readExternal
		// must read in the same order, and a null frame is not added.
		out.writeInt(SERIAL_VERSION);
		out.writeObject(frame);
	}

	/**
	 * Load the contents of the applet from the object input stream.
	 */
	public void readExternal(ObjectInput in)
		throws IOException, ClassNotFoundException
	{
		super.readExternal(in);
		if (in.readInt() != SERIAL_VERSION) {
			throw new InvalidObjectException(
				"Serial file contains wrong version of " + getName()
			);
		}
		frame = (ViewerFrame) in.readObject();
		if (frame != null) {
			add("Center", frame);
		}
	}

	/**
	 * Static string constructor method that will scan the filename string input
	 * and return a URL in viewer protocol.
	 *
	 * @param filename File to convert to viewer protocol.
	 */
	public static URL constructURL(String filename)
	{
		URL u = null;

		try {
			// Strings that parse as a URL with a protocol other than file are returned unchanged.
			// Everything else is turned into a path. Example: "Viewer.html" becomes "/Viewer.html"
			// and then a viewer URL. The fallbacks are tried in order: viewer protocol, classpath
			// protocol, class resource, working directory.
			u = new URL(filename);
			/* could be a URL */
			if (! u.getProtocol().equals("file")) {
				return u;
			}
			filename = u.getPath();
		}
		catch (MalformedURLException e) {
		}
		filename = filename.replace(File.separatorChar, '/');
		if (! filename.startsWith("/")) {
			filename = '/' + filename;
		}
		/* construct a viewer URL by hand */
		try {
			return new URL("viewer", "", filename);
		}
		catch (MalformedURLException ex1) {
			/* try a classpath URL */
			try {
				return new URL("classpath", "", filename);
			}
			catch (MalformedURLException ex2) {
				/* next try absolute classpath */
				u = ViewerApplet.class.getResource(filename);
				if (u != null) {
					return u;
				}
				/* last chance, current working directory */
				try {
					return new URL(
						"file", "", System.getProperty("user.dir")
						.replace(File.separatorChar, '/') + filename
					);
				}
				catch (MalformedURLException ex3) {
				}
			}
		}
		// This is reached only if every earlier form fails, and it may return null.
		return ViewerApplet.class.getResource(filename);
	}

	/**
	 * Sizes the applet to the owner window, less its insets.
	 */
	public void doLayout()
	{
		// The target size is the owner's size less its insets. Example: 800x600 with insets top 30
		// and 4 elsewhere gives 792x566. It is applied only if not below the owner's minimum size
		// and different from the current size. Without an owner, the minimum-size check throws
		// NullPointerException, which is caught, so the size is left alone.
		Dimension d = owner == null ? getSize() : owner.getSize();
		if (owner != null) {
			Insets insets = owner.getInsets();
			d.height -= insets.top + insets.bottom;
			d.width -= insets.left + insets.right;
		}
		try {
			if (d.height >= owner.getMinimumSize().height
			 && d.width >= owner.getMinimumSize().width
			 && (getSize().height != d.height
			  || getSize().width != d.width))
			{
				setSize(d);
			}
		}
		catch (NullPointerException e) {
		}

		super.doLayout();

		if (frame != null) {
			frame.doLayout();
		}
	}

	/* interface IOutputDevice, used to build the window title */

	public void drawString(String text, int length, int align, boolean truncate)
	{
		// Length, alignment and truncation are ignored, and tab and endOfLine each add a single
		// space.
		titleString.append(text);
	}

	public void tab(int pos)
	{
		titleString.append(" ");
	}

	public void endOfLine()
	{
		titleString.append(" ");
	}

	public void setOutputFont(Font font)
	{
	}

	public void setOutputColor(Color color)
	{
	}

	public void setUnderlined(boolean value)
	{
	}

	public void bitmap(String filename, int width, int height, int align)
	{
		// The icon goes on a Frame owner, or on the Frame that holds a Dialog owner.
		if (owner instanceof Frame) {
			new ConfigFile(filename).setIconImage((Frame) owner);
		}
		if (owner instanceof Dialog) {
			if (owner.getParent() instanceof Frame) {
				new ConfigFile(filename).setIconImage((Frame) owner.getParent());
			}
		}
	}

	public void barcode(String text, int width, int height, int align, String symbology)
	{
	}

	public void endOfJob()
	{
		// Owners that are neither Frame nor Dialog receive no title.
		if (owner instanceof Frame) {
			((Frame) owner).setTitle(titleString.toString());
		}
		else if (owner instanceof Dialog) {
			((Dialog) owner).setTitle(titleString.toString());
		}
	}

	/*for urls to invoke specific functions*/

	public void command(String name)
	{
	}

	public void addWindowCloseAllowedListener(IWindowCloseAllowedListener listener)
	{
		if (owner instanceof ViewerMain) {
			((ViewerMain) owner).addWindowCloseAllowedListener(listener);
		}
	}

	public void removeWindowCloseAllowedListener(IWindowCloseAllowedListener listener)
	{
		if (owner instanceof ViewerMain) {
			((ViewerMain) owner).removeWindowCloseAllowedListener(listener);
		}
	}
}
