/*
 * Builds a report on the running Java environment and shows it both in a text area and on standard
 * output, next to side panels that render each system colour and each available font. It runs
 * either as an applet, where the host calls init and start, or as a standalone program through
 * main, which wraps it in a frame, keeps the command-line arguments and makes the same lifecycle
 * calls itself. start clears the text area and rebuilds the whole report, and a double-click on
 * the text area calls start again, so the report can be refreshed. Most sections sit in their own
 * try block that catches Throwable, so a failing probe prints the exception in place and the later
 * sections still run.
 */
package uk.co.calvanex.util;

import java.applet.Applet;
import java.applet.AppletContext;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.net.InetAddress;
import java.text.BreakIterator;
import java.text.Collator;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Properties;
import java.util.TimeZone;
import java.util.Vector;

import javax.comm.CommPortIdentifier;

public class SysInfo extends Applet {

	/**
	 * Receives every report line through println, which also echoes each line to standard output.
	 */
	private TextArea textArea = new TextArea();
	/**
	 * The 26 rows match the 26 addSystemColour calls in the constructor, one swatch label per row.
	 */
	private Panel colourPanel = new Panel(new GridLayout(26, 1));
	/**
	 * Also declared with 26 rows, but addSystemFont adds four labels per font; a GridLayout with a
	 * nonzero row count adds columns when it holds more components, so extra fonts widen the grid
	 * instead of being dropped.
	 */
	private Panel fontPanel = new Panel(new GridLayout(26, 1));
	/**
	 * This type is the inner class declared near the end of this class, not the AWT interface of
	 * the same name; it calls start again on a double-click.
	 */
	private MouseListener listener = new MouseListener();
	/**
	 * Stays null when the public no-argument constructor is used, as an applet host does, and
	 * start tests it to decide whether to print the command-line section.
	 */
	private String[] args;

	/**
	 * Stands in for an applet host: init runs before the frame is shown and start after, so the
	 * report is built once the window is visible.
	 */
	public static void main(String[] args) {

		java.awt.Frame frame = new java.awt.Frame("System Info");
		frame.setLayout(new java.awt.GridLayout(1, 1));
		SysInfo applet = new SysInfo(args);
		frame.add(applet);
		applet.init();

		// WindowListener is an inner class, so it is created against this applet instance, which
		// lets it call that instance's stop and destroy when the frame closes.
		frame.addWindowListener(applet.new WindowListener());
		// Sizes the frame from the preferred sizes of the text area and the two side panels.
		frame.pack();
		frame.show();
		applet.start();
	}

	private SysInfo(String[] args) {
		// Runs the public constructor first so all components exist; args is only set afterwards,
		// so nothing in the constructor can see it.
		this();
		this.args = args;
	}

	/**
	 * Lays out the text area in the centre and the colour and font columns side by side on the
	 * east edge, then fills both columns.
	 */
	public SysInfo() {

		setLayout(new BorderLayout());

		// A fixed-width font keeps the space-padded labels that start prints lined up in columns.
		textArea.setFont(new Font("Monospaced", Font.PLAIN, 12));
		textArea.addMouseListener(listener);
		add("Center", textArea);

		Panel panel = new Panel(new GridLayout(1, 2));
		panel.add(colourPanel);
		panel.add(fontPanel);
		add("East", panel);

		addSystemColour(SystemColor.desktop, "desktop");
		addSystemColour(SystemColor.activeCaption, "activeCaption");
		addSystemColour(SystemColor.activeCaptionText, "activeCaptionText");
		addSystemColour(SystemColor.activeCaptionBorder, "activeCaptionBorder");
		addSystemColour(SystemColor.inactiveCaption, "inactiveCaption");
		addSystemColour(SystemColor.inactiveCaptionText, "inactiveCaptionText");
		addSystemColour(SystemColor.inactiveCaptionBorder, "inactiveCaptionBorder");
		addSystemColour(SystemColor.window, "window");
		addSystemColour(SystemColor.windowBorder, "windowBorder");
		addSystemColour(SystemColor.windowText, "windowText");
		addSystemColour(SystemColor.menu, "menu");
		addSystemColour(SystemColor.menuText, "menuText");
		addSystemColour(SystemColor.text, "text");
		addSystemColour(SystemColor.textText, "textText");
		addSystemColour(SystemColor.textHighlight, "textHighlight");
		addSystemColour(SystemColor.textHighlightText, "textHighlightText");
		addSystemColour(SystemColor.textInactiveText, "textInactiveText");
		addSystemColour(SystemColor.control, "control");
		addSystemColour(SystemColor.controlText, "controlText");
		addSystemColour(SystemColor.controlHighlight, "controlHighlight");
		addSystemColour(SystemColor.controlLtHighlight, "controlLtHighlight");
		addSystemColour(SystemColor.controlShadow, "controlShadow");
		addSystemColour(SystemColor.controlDkShadow, "controlDkShadow");
		addSystemColour(SystemColor.scrollbar, "scrollbar");
		addSystemColour(SystemColor.info, "info");
		addSystemColour(SystemColor.infoText, "infoText");

		// Each font name returned here becomes four labels, one per style, in the font column.
		String[] fonts = getToolkit().getFontList();

		for (int i = 0; i < fonts.length; i++)
			addSystemFont(fonts[i]);

	}

	/**
	 * Called by the applet host, by main and by the mouse listener; the text area is emptied
	 * first, so each call replaces the report rather than appending to it.
	 */
	public void start() {

		// Clear the text area
		textArea.setText("");

		// Date, time and time zone
		Date date = new Date();
		// This one date is reused later by the time zone section to test daylight saving.
		println("DATE " + date.toString());
		println("");

		// Command line arguments (if running as an application)
		if (args != null) {
			println("COMMAND LINE ARGUMENTS");
			for (int i = 0; i < args.length; i++)
				println("  " + args[i]);
			println("");
		}

		println("VERSION INFORMATION");
		try {
			println("  java class version: " + System.getProperty("java.class.version"));
			println("  java vendor:        " + System.getProperty("java.vendor"));
			println("  java vendor url:    " + System.getProperty("java.vendor.url"));
			println("  java version:       " + System.getProperty("java.version"));
			println("  OS architecture:    " + System.getProperty("os.arch"));
			println("  OS name:            " + System.getProperty("os.name"));
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Microsoft version information
		try {
			// Looks up a vendor-specific version class by reflection; when it is absent the
			// exception is swallowed, and because the heading is printed only after the lookup
			// succeeds, the whole section is left out.
			Properties properties = (Properties) Class.forName("com.ms.util.SystemVersionManager")
					.getMethod("getVMVersion").invoke(null);
			println("MICROSOFT VERSION INFORMATION");
			println("  description:        " + properties.getProperty("Description"));
			println("  major version:      " + properties.getProperty("MajorVersion"));
			println("  minor version:      " + properties.getProperty("MinorVersion"));
			println("  build number:       " + properties.getProperty("BuildNumber"));
			println("  build increment:    " + properties.getProperty("BuildIncrement"));
			println("");
		} catch (Throwable t) {
		}

		// System properties
		println("SYSTEM PROPERTIES");
		try {
			Properties properties = System.getProperties();
			// The enumeration order is not defined, so property order can vary between runs.
			Enumeration propertyNames = properties.propertyNames();
			while (propertyNames.hasMoreElements()) {
				String name = (String) propertyNames.nextElement();
				println("  " + name + "=" + properties.getProperty(name));
			}
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// AWT Toolkit
		println("AWT TOOLKIT");
		try {
			Toolkit toolkit = getToolkit();
			Dimension size = toolkit.getScreenSize();

			println("  toolkit:           " + toolkit.getClass().getName());
			println("  screen size:       " + size.width + " x " + size.height);
			println("  screen resolution: " + toolkit.getScreenResolution());
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Default locale
		println("DEFAULT LOCALE");
		try {
			Locale locale = Locale.getDefault();
			println("  language:         " + locale.getLanguage());
			println("  country:          " + locale.getCountry());
			println("  variant:          " + locale.getVariant());
			println("  ISO3 language:    " + locale.getISO3Language());
			println("  ISO3 country:     " + locale.getISO3Country());
			println("  display language: " + locale.getDisplayLanguage());
			println("  display country:  " + locale.getDisplayCountry());
			println("  display variant:  " + locale.getDisplayVariant());
			println("  display name:     " + locale.getDisplayName());
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Available locales
		println("AVAILABLE LOCALES");
		try {
			// Merges the locales of five locale-sensitive services; the contains check keeps each
			// locale only once.
			Vector v = new Vector();

			Locale[] locales = BreakIterator.getAvailableLocales();
			for (int i = 0; i < locales.length; i++)
				if (!v.contains(locales[i]))
					v.addElement(locales[i]);

			locales = Calendar.getAvailableLocales();
			for (int i = 0; i < locales.length; i++)
				if (!v.contains(locales[i]))
					v.addElement(locales[i]);

			locales = Collator.getAvailableLocales();
			for (int i = 0; i < locales.length; i++)
				if (!v.contains(locales[i]))
					v.addElement(locales[i]);

			locales = DateFormat.getAvailableLocales();
			for (int i = 0; i < locales.length; i++)
				if (!v.contains(locales[i]))
					v.addElement(locales[i]);

			locales = NumberFormat.getAvailableLocales();
			for (int i = 0; i < locales.length; i++)
				if (!v.contains(locales[i]))
					v.addElement(locales[i]);

			// Line buffer, flushed once it grows past 60 characters, so a printed line can exceed
			// 60 by one entry; en_US, for example, adds " English (United States)(en_US),".
			String s = " ";

			for (int i = 0; i < v.size(); i++) {
				if (s.length() > 60) {
					println(s);
					s = " ";
				}

				Locale l = (Locale) v.elementAt(i);

				s += " " + l.getDisplayName() + "(" + l.getLanguage();
				if (!l.getCountry().equals(""))
					s += "_" + l.getCountry();
				if (!l.getVariant().equals(""))
					s += "_" + l.getVariant();
				s += "),";
			}

			// Prints the last, partly filled line.
			if (s.length() > 0)
				println(s);

		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Default time zone and daylight saving
		println("DEFAULT TIME ZONE");
		try {
			TimeZone timeZone = Calendar.getInstance().getTimeZone();
			// The raw offset is in milliseconds, so dividing by 3,600,000 gives hours: -18,000,000
			// gives -5.0, printed "GMT-5.0", and 19,800,000 gives 5.5, printed "GMT+5.5"; the
			// minus comes from the number itself, so "+" is added only when non-negative, and zero
			// prints "GMT+0.0".
			double d = (double) timeZone.getRawOffset() / 3600000;

			println("  time zone:       " + timeZone.getID() + " (GMT" + (d < 0.0 ? "" : "+") + d + ")");
			// Checks daylight saving at the date captured at the top of start.
			println("  daylight saving: " + timeZone.inDaylightTime(date));
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Available timezones
		println("AVAILABLE TIME ZONES");
		try {
			String[] ids = TimeZone.getAvailableIDs();

			// Same 60-character line buffering as the locale list, starting from an empty buffer.
			String s = "";

			for (int i = 0; i < ids.length; i++) {
				if (s.length() > 60) {
					println(s);
					s = "";
				}

				double d = (double) TimeZone.getTimeZone(ids[i]).getRawOffset() / 3600000;

				s += "  " + ids[i] + " (GMT" + (d < 0.0 ? "" : "+") + d + "),";
			}
			if (s.length() > 0)
				println(s);
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// List default formats for date, time, date-time, number and currency
		println("DEFAULT FORMATS");
		try {
			// lengths and names are parallel arrays: entry i of names labels the style in entry i
			// of lengths.
			int[] lengths = new int[] { DateFormat.SHORT, DateFormat.MEDIUM, DateFormat.LONG, DateFormat.FULL,
					DateFormat.DEFAULT };
			String[] names = new String[] { "Short:", "Medium:", "Long:", "Full:", "Default:" };
			// Sample date: year 2001, month index 1, day 29 (rolls over to 1 March), 12:34:56
			Date d = new Date(101, 1, 29, 12, 34, 56);

			for (int i = 0; i < lengths.length; i++) {
				int j = lengths[i];

				println("  " + names[i]);
				println("    " + DateFormat.getDateInstance(j).format(d));
				println("    " + DateFormat.getTimeInstance(j).format(d));
				// Uses the same style for both the date and the time part.
				println("    " + DateFormat.getDateTimeInstance(j, j).format(d));
			}

			println("  Number:");
			// Negative samples show how the locale marks negative numbers and negative currency
			// amounts.
			println("    " + NumberFormat.getInstance().format(-1234.56));
			println("  Currency:");
			println("    " + NumberFormat.getCurrencyInstance().format(-1234.0));

		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// System dependent file system characters
		println("FILE SYSTEM");
		try {
			println("  separator:     " + File.separator);
			println("  pathSeparator: " + File.pathSeparator);
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// System fonts
		println("SYSTEM FONTS");
		try {
			String[] fonts = getToolkit().getFontList();
			for (int i = 0; i < fonts.length; i++)
				println("  " + fonts[i]);
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Runtime memory
		println("RUNTIME");
		try {
			Runtime runtime = Runtime.getRuntime();
			println("  totalMemory: " + runtime.totalMemory());
			println("  freeMemory:  " + runtime.freeMemory());
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Thread groups and threads
		println("THREAD GROUPS");
		try {
			// Climbs parent links up to the root group so the listing covers every group, not only
			// the current one.
			ThreadGroup topGroup = Thread.currentThread().getThreadGroup();
			while (true) {
				ThreadGroup parentGroup = topGroup.getParent();
				if (parentGroup == null)
					break;
				topGroup = parentGroup;
			}

			int nGroups = topGroup.activeGroupCount();

			// One slot more than the subgroup count leaves room for the root group at index 0.
			ThreadGroup[] threadGroups = new ThreadGroup[nGroups + 1];
			topGroup.enumerate(threadGroups, true);

			//
			// The top group is not part of its own enumeration, so the
			// enumerated groups are shifted up one place and the top
			// group is put first. A null group terminates the array if
			// it is not full.
			//
			System.arraycopy(threadGroups, 0, threadGroups, 1, nGroups);
			threadGroups[0] = topGroup;

			for (int i = 0; i < threadGroups.length; i++) {
				if (threadGroups[i] == null)
					break;

				println("  " + threadGroups[i].getName() + " (max priority " + threadGroups[i].getMaxPriority() + ")"
						+ (threadGroups[i].isDaemon() ? " (daemon)" : ""));

				// The count is an estimate; threads that end between counting and enumerating
				// leave null slots, which the break below handles.
				int nThreads = threadGroups[i].activeCount();
				Thread[] threads = new Thread[nThreads];
				// false lists only threads directly in this group, since each subgroup gets its
				// own pass of this loop.
				threadGroups[i].enumerate(threads, false);

				for (int j = 0; j < threads.length; j++) {
					if (threads[j] == null)
						break;

					println("    " + threads[j].getName() + " (priority " + threads[j].getPriority() + ")"
							+ (threads[j].isDaemon() ? " (daemon)" : "")
							+ (threads[j].isAlive() ? "" : " (dead)")
							+ (threads[j].isInterrupted() ? " (interrupted)" : ""));

				}
			}
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Class loader
		println("CLASS LOADER");
		try {
			ClassLoader classLoader = getClass().getClassLoader();
			// A null class loader is printed as "(null)" instead of dereferenced.
			println("  " + (classLoader == null ? "(null)" : classLoader.getClass().getName()));
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Local host
		println("LOCAL HOST");
		try {
			InetAddress localHost = InetAddress.getLocalHost();
			println("  local host: " + (localHost == null ? "(null)" : localHost.toString()));

			if (localHost != null) {
				// Times a lookup by the local host's own address literal, to show how long name
				// resolution takes.
				long start = System.currentTimeMillis();
				println("    DNS lookup on local host returned: " + InetAddress.getByName(localHost.getHostAddress()));
				println("    DNS lookup on local host took: " + (System.currentTimeMillis() - start) + "ms");
			}
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Applet context
		println("APPLET CONTEXT");
		try {
			// Run as an application no applet stub is set, so this call can fail; the exception is
			// printed like any other section failure.
			AppletContext appletContext = getAppletContext();

			if (appletContext == null)
				println("  (null)");
			else {
				Enumeration applets = appletContext.getApplets();

				while (applets.hasMoreElements()) {
					Applet applet = (Applet) applets.nextElement();
					println("  " + applet.getName() + ": " + applet.getClass().getName() + ": " + applet.getAppletInfo());
				}
			}
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Applet stub
		println("APPLET STUB");
		try {
			println("  codeBase:     " + getCodeBase().toString());
			println("  documentBase: " + getDocumentBase().toString());
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Ports
		println("PORTS");
		try {
			// Needs the javax.comm classes at run time; if they cannot be loaded, the resulting
			// error is a Throwable and is printed here.
			Enumeration enumeration = CommPortIdentifier.getPortIdentifiers();

			while (enumeration.hasMoreElements()) {
				CommPortIdentifier ident = (CommPortIdentifier) enumeration.nextElement();
				String type;

				// Serial and parallel ports get names; any other port type is printed as its raw
				// number.
				switch (ident.getPortType()) {
				case CommPortIdentifier.PORT_SERIAL:
					type = "Serial";
					break;
				case CommPortIdentifier.PORT_PARALLEL:
					type = "Parallel";
					break;
				default:
					type = Integer.toString(ident.getPortType());
					break;
				}
				println("  " + ident.getName() + ": " + type);
			}
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");

		// Native methods
		println("NATIVE METHOD ACCESS");
		try {
			// Loads the native library named "JavaTime" and calls testNative from it; a load or
			// link failure is caught and printed instead of the success line.
			Runtime.getRuntime().loadLibrary("JavaTime");
			testNative();
			println("  Native method called OK");
		} catch (Throwable t) {
			println("  (" + t.toString() + ")");
		}
		println("");
	}

	private native void testNative();

	/**
	 * Every report line goes to both the text area and standard output.
	 */
	private void println(String text) {
		textArea.append(text + "\n");
		System.out.println(text);
	}

	/**
	 * Each colour channel of the text is set to the opposite extreme of the background's: a
	 * background of (0, 0, 128) gives text of (255, 255, 0), keeping the name readable on any
	 * swatch.
	 */
	private void addSystemColour(SystemColor colour, String name) {
		Label label = new Label(name);

		label.setBackground(colour);

		int r = colour.getRed() < 128 ? 255 : 0;
		int g = colour.getGreen() < 128 ? 255 : 0;
		int b = colour.getBlue() < 128 ? 255 : 0;

		label.setForeground(new Color(r, g, b));
		colourPanel.add(label);
	}

	private void addSystemFont(String name) {
		// BOLD and ITALIC are separate bits (1 and 2), so their sum 3 gives bold italic.
		int[] types = { Font.PLAIN, Font.BOLD, Font.ITALIC, Font.BOLD + Font.ITALIC };

		for (int i = 0; i < types.length; i++) {
			Label label = new Label(name);
			label.setFont(new Font(name, types[i], 12));
			fontPanel.add(label);
		}
	}

	/**
	 * Closing the frame runs the applet's stop and destroy before exiting the process.
	 */
	public class WindowListener extends WindowAdapter {

		public void windowClosing(WindowEvent e) {
			stop();
			destroy();
			System.exit(0);
		}
	};

	/**
	 * getClickCount of two or more means a double-click, or longer, rebuilds the report.
	 */
	public class MouseListener extends MouseAdapter implements java.io.Serializable {

		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() >= 2)
				start();
		}
	}

}
