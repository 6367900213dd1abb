package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.SystemColor;
import java.awt.TextField;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.JFrame;

import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IWindowCloseAllowedListener;
import uk.co.calvanex.system.util.CommandLine;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.FocusStack;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.util.Message;
import uk.co.calvanex.util.Suicide;

/**
 * The class used to run the viewer from a command line
 */
public class ViewerMain extends JFrame implements IOutputDevice, Runnable {
 	static int counter=0;

	ViewerApplet viewer;
	String filename;
	boolean active;
	private TextField statusLine;

	private String[] args;

	private StringBuffer titleString = null;

	static Hashtable viewers = new Hashtable();
	String key;
	private Vector windowCloseAllowedListener;
	private static boolean toFrontEnabled = true;
	
	/**
	 * Constructor
	 * @param args	Array containing command line arguments
	 */
	public ViewerMain(String[] args) {
		this.args = args;
	}
	
	/**
	 * Constructor
	 * @param args	Array containing command line arguments
	 * @param key	The name that this viewer component is known by to allow for instances to be located
	 */
	ViewerMain(String[] args, String key) {
		this(args);
		this.key = key;
		viewers.put(key, this);
	}
	
	/**
	 * Start new thread to run viewer instance
	 */
	public void start()
	{
		new Thread(new ViewerThreadGroup(), this, "ViewerMain").start();
		windowCloseAllowedListener = new Vector();
	}

	/**
	 * Run the viewer applet
	 */
	public void run() {
		boolean deserialized = false;
		boolean forceTitle = false;
		boolean noTitle=false;  
		boolean showStatus=false;
		boolean saveMenu=false;

		if(counter==0)
			ViewerSplash.showSplash();

		CommandLine.setCommandLine(args);
		Stub stub = new Stub(args);

		boolean dualVGA=false;
		for(int i=0;i<args.length;i++)
			if(args[i].equalsIgnoreCase("-dualVGA"))
				dualVGA=true;

		showStatus = Boolean.valueOf(stub.getParameter("status")).booleanValue();
		saveMenu = Boolean.valueOf(stub.getParameter("save")).booleanValue();
		forceTitle = Boolean.valueOf(stub.getParameter("forcetitle")).booleanValue() || saveMenu;
		noTitle = Boolean.valueOf(stub.getParameter("notitle")).booleanValue() && !forceTitle;
	
		ConfigFile configFile = new ConfigFile("ViewerIcon.gif");
		configFile.setIconImage(this);

		filename = stub.getParameter("filename");
		if(filename != null && filename.endsWith(".ser")) {
			try {
				InputStream in = new ConfigFile(filename).getBufferedInputStream();
				ObjectInputStream stream;
				try {
					stream = new ObjectInputStream(in);
				}
				catch(Exception e) {
					if(in != null)
						in.close();
					throw e;
				}
				try {
					viewer = (ViewerApplet)stream.readObject();
					deserialized = true;
				}
				finally {
					stream.close();
				}
			}
			catch(Exception e) {
				IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", e.toString());
				e.printStackTrace(IDebug.debug.getDebugWriter());
			}
		}
		if(!deserialized)
			viewer = new ViewerApplet();
		viewer.setOwner(this);
	
		if(showStatus) {
			statusLine = new TextField();
			statusLine.setBackground(SystemColor.control);
			statusLine.setForeground(SystemColor.controlText);
			statusLine.setEditable(false);
		}

		if(saveMenu) {
			MenuBar menuBar = new MenuBar();
			setMenuBar(menuBar);
			Menu menu = new Menu("File");
			menuBar.add(menu);
			MenuItem menuItem = new MenuItem("Save As...");
			menu.add(menuItem);
			menuItem.addActionListener(new Listener());
		}
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		addWindowListener(new Adapter());

		Window window = this;
		setUndecorated(noTitle);

		Container container = window;
		if (window instanceof JFrame) {
			container = ((JFrame) (window)).getContentPane();
		}
		container.setLayout(null);

		container.add(viewer);
		if(statusLine != null)
			container.add(statusLine);

		window.pack();
	
		Dimension size = window.getToolkit().getScreenSize();
		if (dualVGA)
			size.width *= 2;
		
		Insets insets = window.getInsets();	
		Dimension statusSize = (statusLine == null ? new Dimension(0, 0) : statusLine.getPreferredSize());
		Dimension viewerSize = new Dimension(size.width - (insets.left + insets.right), size.height - (insets.top + insets.bottom + statusSize.height)); 
		viewer.setSize(viewerSize);

		viewer.setStub(stub);
		if(!deserialized)
			viewer.init();
		active = true;
		viewer.start();
		ViewerSplash.endSplash();
		counter++;
		
		window.pack();
		window.setLocation(getLocation());
    	viewerSize = viewer.getPreferredSize();
    	    	
        insets = window.getInsets();
    	window.setSize(viewerSize.width + insets.left + insets.right, viewerSize.height + statusSize.height + insets.top + insets.bottom);
       	viewer.setBounds(0, 0, viewerSize.width, viewerSize.height);
       	if(statusLine != null)
			statusLine.setBounds(insets.left, insets.top + viewerSize.height, viewerSize.width, statusSize.height);

		setResizable(false);
		window.setVisible(true);
		if (toFrontEnabled)
			window.toFront();
		window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_ACTIVATED));
    	FocusStack.refreshFocus();
	}
	
	/**
	 * Set the title (status) line
	 * @param	title	The status line
	 */
	public void setTitle(String title) {
		try {
			titleString = new StringBuffer();
			FormatController.getOutputJob("Viewer", title, null).execute(this);
		}
		catch(PrinterException e) {
		}
	}
	
	/**
	 * Show document
	 */
	void showDocument(URL url) {
		viewer.showDocument(url);
	}

	/**
	 * List() is null in this object
	 * @param writer	Not used
	 * @param indent	Not used 
	 */
	public void list(PrintStream writer, int indent) {}
	
	/**
	 * @return	The preferred size of the output device
	 */	
	public Dimension getPreferredSize() { return new Dimension(0, 0); }

	/**
	 * Append a string to the title
	 * @param str		The text to append
	 * @param length	Not used
	 * @param align		Not used
	 * @param truncate	Not used
	 */
	public void drawString(String str, int length, int align, boolean truncate) {
		titleString.append(str);
	}

	/**
	 * Add a tab to the output - a space is appended to the title
	 * @param	pos	Not used
	 */
	public void tab(int pos) {
		titleString.append(" ");
	}

	/**
	 * Add an end of line to the output
	 */
	public void endOfLine() {
		titleString.append(" ");
	}

	/**
	 * Set the output font
	 * ignored by this object
	 */
	public void setOutputFont(Font font) {
	}

	/**
	 * Set the color for the output of text, lines, boxes and fills
	 * ignored by this object
	 */
	public void setOutputColor(Color color) {
	}
	/**
	 * Set the output font to underlined
	 * ignored by this object
	 */
	public void setUnderlined(boolean value) {
	}
	
	/**
	 * Set an image (a bitmap) in the title - replace the icon in the viewer window iconmenu
	 * @param filename	The name of the file holding the image file
	 * @param width		Not used
	 * @param height	Not used
	 * @param align		Not used
	 */
	public void bitmap(String filename, int width, int height, int align) {
		ConfigFile configFile = new ConfigFile(filename);
		configFile.setIconImage(this);
	}

	/**
	 * Add a barcode to the output - ignored by this object
	 * @param str		The data in the barcode
	 * @param width		Not used
	 * @param height	Not used
	 * @param align		Not used
	 * @param symbology	Type of barcode symbol
	 */
	public void barcode(String str, int width, int height, int align, String symbology) {
	}

	/**
	 * End of job indicator
	 */
	public void endOfJob() {
		super.setTitle(titleString.toString());
	}
	
	/**
	 * Issue an output command - this method is not used so a null method is specified
	 * @param	name	The text to output
	 */
	public void command(String name) {
	}
	
	/**
	 * Override base class method - relayout the viewer object
	 */
	public void doLayout() {
		viewer.doLayout();
		super.doLayout();
	}
	
	/**
	 * Add an IWindowCloseAllowedListener to the list of listeners
	 * @param listener	The listener to be added
	 */
	public void addWindowCloseAllowedListener(IWindowCloseAllowedListener listener) {
		windowCloseAllowedListener.add(listener);
	}

	/**
	 * Remove an IWindowCloseAllowedListener from the list of listeners
	 * @param listener	The listener to be removed
	 */
	public void removeWindowCloseAllowedListener(IWindowCloseAllowedListener listener) {
		windowCloseAllowedListener.remove(listener);
	}
	
	/**
	 * Call the Suicide routine if there are no remaining viewer windows
	 */
	public void die() {
		if (--counter == 0) {
    		Suicide.die(0);
		}
	}
	
	/**
	 * Implementation of Stub interface using strings to configure viewer
	 */
	public class Stub implements AppletStub, AppletContext {
		private String[] args;
		private Vector applets;

		/**
		 * Constructor
		 * @param args		Array containing command line arguments
		 */
		public Stub(String[] args) {
			this.args = args;
		}

		/**
		 * Set the viewer size - ignored
		 * @param width		The new width
		 * @param height	The new height
		 */
		public void appletResize(int width, int height) {
		}

		/**
		 * @return	The applet context
		 */
		public AppletContext getAppletContext() { return this; }

		/**
		 * @return	The code base
		 */	
		public URL getCodeBase() { return null; }

		/**
		 * @return	The document base
		 */
		public URL getDocumentBase() { return null; }

		/**
		 * @return	The parameter specified by name with name being the name of the parameter
		 */
		public String getParameter(String name) {
			for(int i = 0; i < args.length; i++) {
				if(args[i].startsWith("-")) {
					if(name.equalsIgnoreCase(args[i].substring(1)))
						return "true";
				}
				else {
					if(name.equalsIgnoreCase("filename"))
						return args[i];
				}
			}
			return null;
		}

		/**
		 * @return	True if the viewer is active
		 */
		public boolean isActive() { return active; }

		/**
		 * Locate an applet by name - only the viewer applet is known in this context
		 * @param name		The name of the applet
		 */
		public Applet getApplet(String name) {
			if(name.equals(viewer.getName()))
				return viewer;
			else
				return null;
		}

		/**
		 * @return	An enumeration of applets in the current applet context
		 */
		public Enumeration getApplets() {
			if(applets == null) {
				applets = new Vector();
				applets.addElement(viewer);
			}
			return applets.elements();
		}

		/**
		 * Function not implemented
		 */
		public AudioClip getAudioClip(URL url) { return null; }
		
		/**
		 * Function not implemented
		 */
		public Image getImage(URL url) { return null; }

		/**
		 * Show document named by url
		 * The url is interrogated to establish the filename to be displayed - protocols etc
		 * are ignored
		 */
		public void showDocument(URL url) {
			showDocument(url, "_self");
		}

		/**
		 * Show document named by url in frame specified by frame
		 * The url is interrogated to establish the filename to be displayed - protocols etc
		 * are ignored - frame selects this viewer, a new viewer or a named viewer
		 */
		public void showDocument(URL url, String frame) {
			String[] newArgs = {url.getFile()};
			if(frame.equals("_self") || frame.equals("_parent") || frame.equals("_top"))
				ViewerMain.this.showDocument(url);
			else if(frame.equals("_blank")) {
				new ViewerMain(newArgs).run();
			}
			else {
				ViewerMain viewer = (ViewerMain)viewers.get(frame);
				if(viewer == null)
					new ViewerMain(newArgs, frame).run();
				else
					viewer.showDocument(url);
			}
		}

		/**
		 * Show status - in the status line if present, otherwise in the title line
		 * @param str		The status text
		 */
		public void showStatus(String str)
		{
			if(statusLine != null)
				statusLine.setText(str);
			else
				ViewerMain.this.setTitle(str);
		}

		/** 
		 * Relating to AppletContext
		 */
		public InputStream getStream(String key) { return null; }

		/**
		 * Relating to AppletContext
		 */
		public void setStream(String key, InputStream stream) {
		}
		
		/**
		 * Null method not applicable in this context
		 */
		public Iterator getStreamKeys() { return null; }
	}

	/**
	 * Listener class for saving viewer contents to a re-loadable file
	 */
	public class Listener implements ActionListener {
		/**
		 * Dispatch an actionPerformed event to save the viewer content
		 */
		public void actionPerformed(ActionEvent event) {
			String name = null;
			if(filename != null) {
				int i = filename.lastIndexOf('.');
				name = (i >= 0 ? filename.substring(0, i) : filename) + ".ser";
			}

			FileDialog dialog = new FileDialog(ViewerMain.this, "Save As...", FileDialog.SAVE);
			dialog.setFile(name);
			dialog.pack();
	    	dialog.show();
	    	
	    	name = dialog.getFile();
			if(name != null) {
				filename = name;
				try {
					ObjectOutputStream stream = new ObjectOutputStream(new BufferedOutputStream(new FileOutputStream(dialog.getDirectory() + name)));
					try {
						stream.writeObject(viewer);
						Message.Box(ViewerMain.this, "Saved to \"" + name + "\"", "Viewer", Message.MB_OK);
					}
					finally {
						stream.close();
					}
				}
				catch(Exception e) {
					IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", e.toString());
					Message.Box(ViewerMain.this, "Error saving to file", "Viewer", Message.MB_OK);
				}
			}
		}
	}
	
	/**
	 * Manage window close
	 */
	public class Adapter extends WindowAdapter {
	
		public void windowClosing(WindowEvent event) {
			if(windowCloseAllowedListener != null && windowCloseAllowedListener.size() != 0)
				for(int i=0; i<windowCloseAllowedListener.size(); i++)
					if(!((IWindowCloseAllowedListener)windowCloseAllowedListener.get(i)).windowCloseAllowed())
						return;
			
			if(key != null)
				viewers.remove(key);
	
			viewer.stop();
			viewer.destroy();
			ViewerMain.this.setVisible(false);
            ViewerMain.this.dispose();
			die();
		}
	
		public void windowIconified(WindowEvent windowEvent) {
			Enumeration windows = ViewerPopup.popups();
			
			while(windows.hasMoreElements()) {
				Object window = windows.nextElement();
				if(window instanceof Frame)
					((Frame)window).setVisible(false);
			}
		}
	
		public void windowDeiconified(WindowEvent windowEvent) {
			Enumeration windows = ViewerPopup.popups();
			
			while(windows.hasMoreElements()) {
				Object window = windows.nextElement();
				if(window instanceof Frame)
					((Frame)window).setVisible(true);
			}
		}
	}
	
	/**
	 * Implement a window that has no component list
	 */
	public class NoListWindow extends Window implements FocusListener {
		public NoListWindow(Frame parent) {
			super(parent);
			addFocusListener(this);
		}
		
		/**
	 	* List() is null in this object
	 	* @param writer	Not used
	 	* @param indent	Not used 
	 	*/
		public void list(PrintStream writer, int indent) {}

		public void focusGained(FocusEvent event) {
			FocusStack.refreshFocus();
		}

		public void focusLost(FocusEvent event) {
		}
	}
	
	/**
	 * Specific implementation to handle exceptions
	 */
	public class ViewerThreadGroup extends ThreadGroup {

		/** 
		 * Constructor, sets up thread group
		 */
		public ViewerThreadGroup() {
			super("Viewer");
		}

		/**
		 * Override ThreadGroup method to capture exceptions and output messages through
		 * the debugger
		 * @param thread			Offending thread
		 * @param throwable			Exception to be handled
		 */
		public void uncaughtException(Thread thread, Throwable throwable) {
			if (!(throwable instanceof ThreadDeath)) {
				IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", thread.toString()
					+ " terminated with exception " + throwable);
				throwable.printStackTrace(IDebug.debug.getDebugWriter());
			}
			super.uncaughtException(thread, throwable);
		}
	}

	/**
	 * @param toFrontEnabled the toFrontEnabled to set
	 */
	public static void setToFrontEnabled(boolean toFrontEnabled) {
		ViewerMain.toFrontEnabled = toFrontEnabled;
	}
}
