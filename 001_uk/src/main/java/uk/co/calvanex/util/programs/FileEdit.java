/*
 * A multi-file text editor built on AWT. The frame keeps one TextFile per open file in a
 * CardLayout panel and shows only the current one; textFiles, the Window menu items and
 * currentIndex are kept in the same order. Menu items and the prompt line both work by building a
 * method name such as "onSave_As" and invoking it by reflection, first on the frame and then on
 * the current TextFile; the prompt's version passes the typed text as a single String argument. A
 * macro records key events and prompt answers while recording is on, is serialized to a file named
 * "macro", and is replayed later on the event thread. EditTextArea holds the text as a Vector of
 * line buffers with a cached joined string and caret offset, and its inner canvas paints through
 * an off-screen image while a thread blinks the cursor.
 */
package uk.co.calvanex.util.programs;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.CardLayout;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.MenuShortcut;
import java.awt.Panel;
import java.awt.Point;
import java.awt.PrintGraphics;
import java.awt.PrintJob;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.TextEvent;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import sun.tools.javac.Main;

import uk.co.calvanex.util.Message;

public class FileEdit extends Frame implements ClipboardOwner, ActionListener, FocusListener {
	/**
	 * Leading one-letter abbreviations that unmangle expands into directory paths; entries are
	 * tested in array order.
	 */
	Prefix[] prefix = {
		new Prefix("B", "uk/co/calvanex/beanstore" ),
		new Prefix("E", "uk/co/exl" ),
		new Prefix("J", "jp/co/epson" ),
		new Prefix("S", "uk/co/calvanex/system" ),
		new Prefix("U", "uk/co/calvanex/util" ),
		new Prefix("V", "uk/co/v21" ) };

	/**
	 * Keypress menu numbers index into this array, so the order here must stay in step with those
	 * numbers and with WINDOWS_MENU.
	 */
	Menu[] menu = {
		new Menu("File"),
		new Menu("Edit"),
		new Menu("Search"),
		new Menu("View"),
		new Menu("Window"),
		new Menu("Help") };

	/**
	 * Position of "Window" in the menu array; the per-file Keyswitch items are appended to this
	 * menu after its fixed entries.
	 */
	static final int WINDOWS_MENU = 4;

	/**
	 * The label also gives the reflective method name: spaces become underscores and everything
	 * from the first double underscore is cut, so "Close             F2" gives "onClose" and "Exec
	 * Macro   F9" gives "onExec_Macro". A label of "-" becomes an AWT separator, and duplicate
	 * labels such as "Paste" put two items with different shortcuts on the same method.
	 */
	Keypress[] keypress = {
		// File Menu
		new Keypress(0, "New", KeyEvent.VK_N),
		new Keypress(0, "Open", KeyEvent.VK_O),
		new Keypress(0, "Close             F2"),
		new Keypress(0, "Save              F3"),
		new Keypress(0, "Save As"),
		new Keypress(0, "Compile          F4"),
		new Keypress(0, "-"),
		new Keypress(0, "Start Macro   F7"),
		new Keypress(0, "End Macro     F8"),
		new Keypress(0, "Exec Macro   F9"),
		new Keypress(0, "-"),
		new Keypress(0, "Print"),
		new Keypress(0, "-"),
		new Keypress(0, "Exit               F1"),
		// Edit Menu
		new Keypress(1, "Mark", KeyEvent.VK_T),
		new Keypress(1, "Cut", KeyEvent.VK_E),
		new Keypress(1, "Copy", KeyEvent.VK_C),
		new Keypress(1, "Paste", KeyEvent.VK_Z),
		new Keypress(1, "Paste", KeyEvent.VK_V),
		new Keypress(1, "-"),
		new Keypress(1, "Del Word", KeyEvent.VK_W),
		new Keypress(1, "Del To Start", KeyEvent.VK_HOME),
		new Keypress(1, "Del To End", KeyEvent.VK_END),
		new Keypress(1, "Del To End", KeyEvent.VK_K),
		new Keypress(1, "Undo Del", KeyEvent.VK_R),
		new Keypress(1, "-"),
		new Keypress(1, "Ins Line", KeyEvent.VK_L),
		new Keypress(1, "Yank File", KeyEvent.VK_Y),
		// Search Menu
		new Keypress(2, "Find", KeyEvent.VK_F),
		new Keypress(2, "Find", KeyEvent.VK_S),
		new Keypress(2, "Replace", KeyEvent.VK_X),
		// View Menu
		new Keypress(3, "Start Of Word", KeyEvent.VK_LEFT),
		new Keypress(3, "End Of Word", KeyEvent.VK_RIGHT),
		new Keypress(3, "Start Of File", KeyEvent.VK_PAGE_UP),
		new Keypress(3, "End Of File", KeyEvent.VK_PAGE_DOWN),
		new Keypress(3, "Next Line", KeyEvent.VK_B),
		new Keypress(3, "Goto Line", KeyEvent.VK_G),
		// Window Menu
		new Keypress(WINDOWS_MENU, "Next"),
		new Keypress(WINDOWS_MENU, "Prev"),
		new Keypress(WINDOWS_MENU, "Move To Top", KeyEvent.VK_0),
		new Keypress(WINDOWS_MENU, "-"),
		// Help Menu
		new Keypress(5, "Help"),
		new Keypress(5, "About") };

	/**
	 * Parallel to textFiles: element i is the Window menu item for file i, kept so the item can be
	 * removed before files are renumbered.
	 */
	Vector keyswitches = new Vector();

	Clipboard clipboard = getToolkit().getSystemClipboard();
	/**
	 * Used by onPaste only when the system clipboard returns no contents at all.
	 */
	String localClipboard;
	/**
	 * LIFO store of text removed by the Del commands and the Delete key, popped by Undo Del.
	 */
	Stack undoStack = new Stack();
	/**
	 * The last find and replace strings, kept unexpanded so Escape can repeat the last search or
	 * replacement.
	 */
	String findWord;
	String replaceWord;

	/**
	 * Shared by all open files, toggled by the Insert key.
	 */
	boolean overType;
	CardLayout layout = new CardLayout();
	Panel panel = new Panel();
	Label promptLabel = new Label();
	TextField prompt = new TextField(50);
	/**
	 * Padded with spaces so the preferred width packed at start-up leaves room for the "row,col"
	 * text.
	 */
	Label linenrLabel = new Label("          ", Label.RIGHT);
	/**
	 * Order matches the Window menu and keyswitches; currentIndex is -1 when no file is open.
	 */
	Vector textFiles = new Vector();
	TextFile currentFile;
	int currentIndex;
	/**
	 * Method name chosen by getPrompt and run with the prompt text when Enter is pressed.
	 */
	String promptAction;
	/**
	 * A mix of KeyEvent objects and String pairs, the prompt text followed by its action name, in
	 * the order they happened.
	 */
	Vector macro;
	boolean recordMacro, execMacro;

	public static void main(String[] args) {
		// Expose the class path as env.class.path
		System.getProperties().put("env.class.path", System.getProperty("java.class.path"));

		// Centres the packed frame, e.g. a 1024x768 screen and a 640x480 frame put it at
		// (192,144).
		FileEdit fileEdit = new FileEdit();
		Dimension d1 = fileEdit.getToolkit().getScreenSize();
		Dimension d2 = fileEdit.getSize();
		fileEdit.setLocation((d1.width - d2.width) / 2, (d1.height - d2.height) / 2);
		fileEdit.show();

		// Each onOpen makes its file current, so the selection below is needed to show the first
		// file, or the dummy card when none was given.
		for (int i = 0; i < args.length; ++i) {
			fileEdit.onOpen(args[i]);
		}
		fileEdit.makeCurrent(args.length == 0 ? -1 : 0);
	}

	private FileEdit() {
		setLayout(new BorderLayout());
		panel.setLayout(layout);
		add("Center", panel);
		// Focus reaching the panel is handed back to the current file through focusGained.
		panel.addFocusListener(this);

		promptLabel.setBackground(SystemColor.control);
		linenrLabel.setBackground(SystemColor.control);
		linenrLabel.setFont(new Font("monospaced", Font.PLAIN, 12));
		prompt.setFont(new Font("monospaced", Font.PLAIN, 12));
		// Stays disabled until getPrompt asks for input; actionPerformed disables it again.
		prompt.setEnabled(false);
		prompt.addActionListener(this);
		Panel p1 = new Panel();
		Panel p2 = new Panel();
		p1.setLayout(new BorderLayout());
		p2.setLayout(new BorderLayout());
		p1.add("Center", promptLabel);
		p1.add("East", p2);
		p2.add("West", prompt);
		p2.add("Center", linenrLabel);
		add("North", p1);

		// Deliver window events to processWindowEvent
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);

		// Placeholder card that gives pack() a 25x80 preferred size while no file is open;
		// disabled so nothing can be typed into it.
		TextArea dummy = new TextArea("", 25, 80, TextArea.SCROLLBARS_NONE);
		dummy.setFont(new Font("monospaced", Font.PLAIN, 12));
		dummy.setEnabled(false);
		panel.add("dummy", dummy);
		MenuBar menuBar = new MenuBar();
		setMenuBar(menuBar);
		int i;
		for (i = 0; i < menu.length; ++i) {
			menuBar.add(menu[i]);
		}
		// Items are added in array order to the menu named by their menu number.
		for (i = 0; i < keypress.length; ++i) {
			menu[keypress[i].getMenu()].add(keypress[i]);
		}
		pack();

		setPromptText(INSERT_MODE);

		// Loads the last recorded macro; any failure, such as a missing file, leaves macro null so
		// Exec Macro does nothing.
		try {
			ObjectInputStream inp = new ObjectInputStream(new FileInputStream("macro"));
			macro = (Vector)inp.readObject();
			inp.close();
		} catch (Exception ex) {
		}
	}

	/**
	 * A null name skips the duplicate check and the file read, giving an empty untitled buffer
	 * that getFilename reports as " ".
	 */
	public void onNew() {
		onOpen((String)null);
	}
	public void onOpen() {
		// Get filename from prompt line
		getPrompt("Open");
	}
	/**
	 * Canonical paths are compared ignoring case, so opening a file already in the list, by
	 * whatever spelling, just switches to it.
	 */
	public void onOpen(String filename) {
		// Filename may or may not contain drive/directory info
		filename = unmangle(filename);
		String canonicalPath = makeCanonicalPath(filename);
		if (canonicalPath != null) {
			for (int index = 0; index < textFiles.size(); ++index) {
				if (canonicalPath.equalsIgnoreCase(makeCanonicalPath(((TextFile)textFiles.elementAt(index)).getFilename()))) {
					// File has already been opened
					makeCurrent(index);
					return;
				}
			}
		}
		// The buffer joins the list and the card panel before reading, then is shown and given the
		// next Window item.
		TextFile textFile = new TextFile();
		int index = textFiles.size();
		textFiles.addElement(textFile);
		panel.add(textFile.getIdent(), textFile);
		if (filename != null) {
			textFile.initialize(filename);
		}
		makeCurrent(index);
		fixKeyswitch(index);
	}
	/**
	 * Starting discards any earlier macro; pressing it again while recording is ignored.
	 */
	public void onStart_Macro() {
		if (!recordMacro) {
			setPromptText("Recording");
			macro = new Vector();
			recordMacro = true;
		}
	}
	/**
	 * Serializes the whole recording to "macro" in the working directory, replacing any earlier
	 * file.
	 */
	public void onEnd_Macro() {
		if (recordMacro) {
			setPromptText("Recorded");
			recordMacro = false;
			try {
				ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream("macro"));
				out.writeObject(macro);
				out.close();
			} catch (IOException ex) {
				Message.Box(this, "Unable to write file", "Error", Message.MB_OK);
			}
		}
	}
	/**
	 * Deferred to the event queue so the key event that triggered it finishes first; execMacro
	 * makes getPrompt do nothing, because the recorded prompt answers are fed straight to
	 * performPromptAction.
	 */
	public void onExec_Macro() {
		if (!recordMacro && macro != null) {
			EventQueue.invokeLater(new Runnable() {
			public void run() {
				execMacro = true;
				Enumeration elements = macro.elements();
				while (elements.hasMoreElements()) {
					Object obj = elements.nextElement();
					if (obj instanceof KeyEvent) {
						KeyEvent e = (KeyEvent)obj;
						// Each recorded event is rebuilt with the current file as its source, so
						// the macro replays into whichever file is current at replay time.
						currentFile.dispatchEvent(new KeyEvent(currentFile,
							e.getID(), e.getWhen(), e.getModifiers(), e.getKeyCode(), e.getKeyChar()));
						Thread.yield();
					} else if (obj instanceof String) {
						// Strings are read in pairs, text then action name, the same order
						// actionPerformed records them.
						performPromptAction((String)obj, (String)elements.nextElement());
					}
				}
				execMacro = false;
			} });
		}
	}
	/**
	 * Wraps round, e.g. with three files index 2 moves to 0; with none it ends at -1 and shows the
	 * dummy card.
	 */
	public void onNext() {
		if (++currentIndex >= textFiles.size()) {
			currentIndex = textFiles.size() == 0 ? -1 : 0;
		}
		makeCurrent(currentIndex);
	}
	/**
	 * Wraps from 0 to the last file; with no files this gives -1.
	 */
	public void onPrev() {
		if (--currentIndex < 0) {
			currentIndex = textFiles.size() - 1;
		}
		makeCurrent(currentIndex);
	}
	/**
	 * Reorders so the current file comes first, e.g. A,B,C with C current becomes C,A,B; all
	 * Window items are removed and re-added so their number shortcuts follow the new order.
	 */
	public void onMove_To_Top() {
		Vector v = new Vector();
		int index;
		// Remove and replace menu items
		for (index = 0; index < keyswitches.size(); ++index) {
			menu[WINDOWS_MENU].remove((Keyswitch)keyswitches.elementAt(index));
		}
		v.addElement(textFiles.elementAt(currentIndex));
		for (index = 0; index < textFiles.size(); ++index) {
			if (index != currentIndex) {
				v.addElement(textFiles.elementAt(index));
			}
		}
		textFiles = v;
		for (index = 0; index < textFiles.size(); ++index) {
			fixKeyswitch(index);
		}
		makeCurrent(0);
	}
	public void onHelp() {
		Message.Box(this, "There is no help", "", Message.MB_OK);
	}
	public void onAbout() {
		Message.Box(this, "What about a cup of tea ?", "", Message.MB_OK);
	}

	// Interface ClipboardOwner
	public void lostOwnership(Clipboard clipboard, Transferable contents) {
	}

	// Interface ActionListener
	public void actionPerformed(ActionEvent e) {
		// Disabling and refocusing come before the action, so an action that asks for a second
		// prompt (Replace then Replace With) can enable it again.
		prompt.setEnabled(false);
		if (currentFile != null) {
			currentFile.requestFocus();
		}
		// Recorded in the order onExec_Macro reads back: text first, then action name.
		if (recordMacro) {
			macro.addElement(prompt.getText());
			macro.addElement(promptAction);
		}
		performPromptAction(prompt.getText(), promptAction);
	}

	// Process window events
	protected void processWindowEvent(WindowEvent e) {
		super.processWindowEvent(e);
		// With files open, each is made current and closed from last to first; a cancelled "Lose
		// changes" leaves the window open, and closing the last file exits inside onClose.
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			int i = textFiles.size();
			if (i == 0) {
				dispose();
				System.exit(0);
			} else {
				while (i > 0) {
					makeCurrent(--i);
					currentFile.onClose();
				}
			}
		}
	}

	// Interface FocusListener
	public void focusGained(FocusEvent e) {
		// Re-shows the current card and returns focus to its editor whenever the panel's focus
		// changes.
		if (currentFile != null) {
			makeCurrent(currentIndex);
		}
	}
	public void focusLost(FocusEvent e) {
		if (currentFile != null) {
			makeCurrent(currentIndex);
		}
	}

	// Implementation
	void getPrompt(String action) {
		// During macro replay no prompt is shown, since the recorded answers are passed to the
		// action directly.
		if (!execMacro) {
			setPromptText(action);
			// Builds the method name the answer will be passed to, e.g. "Goto Line" gives
			// "onGoto_Line", called with one String.
			promptAction = "on" + action.replace(' ', '_');
			prompt.setText("");
			prompt.setEnabled(true);
			prompt.requestFocus();
		}
	}

	String unmangle(String filename) {
		if (filename == null) {
			return null;
		}

		// Replace '/' and '\' with File.separatorChar
		filename = filename.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		// Only a leading abbreviation followed by a separator is expanded: "U/Message.java"
		// becomes uk/co/calvanex/util/Message.java with native separators. Expansions start in
		// lower case, so a result is not expanded twice.
		for (int i = 0; i < prefix.length; ++i) {
			// Only an exact abbreviation followed by a separator matches, so a name such as
			// "Util.java" is left unchanged.
			if (filename.startsWith(prefix[i].abbreviation + File.separator)) {
				filename = prefix[i].expansion + filename.substring(prefix[i].abbreviation.length());
			}
		}
		return filename;
	}

	private String promptText = "";
	/**
	 * Caches the last text so repeated calls on every keystroke leave the label alone.
	 */
	void setPromptText(String text) {
		if (!promptText.equals(text)) {
			promptLabel.setText(text);
			promptText = text;
		}
	}

	private Point linenrPosn = new Point(-1, -1);
	/**
	 * Shows the zero-based row and column held by the editor, updating only when the position
	 * changes.
	 */
	void setLinenrText(Point posn) {
		if (!linenrPosn.equals(posn)) {
			linenrLabel.setText("" + posn.y + "," + posn.x);
			linenrPosn = posn;
		}
	}

	// Implementation
	private void performPromptAction(String text, String action) {
		Class[] paramClasses = { String.class };
		Object[] params = { text };
		// Try myself first
		try {
			// Try with one parameter
			getClass().getMethod(action, paramClasses).invoke(this, params);
		} catch (Exception ex1) {
			// Try currentFile
			try {
				// Try with one parameter
				if (currentFile != null) {
					currentFile.getClass().getMethod(action, paramClasses).invoke(currentFile, params);
				}
			} catch (Exception ex2) {
				// Unwraps the exception thrown inside the invoked method so its own stack trace is
				// printed.
				if (ex2 instanceof InvocationTargetException) {
					((InvocationTargetException)ex2).getTargetException().printStackTrace();
				} else {
					ex2.printStackTrace();
				}
			}
		}
	}




	/**
	 * Creates a Window item for the file at index, stores it at that slot (growing the vector if
	 * needed) and appends it to the menu. Callers remove any older item for the same slot first,
	 * and re-add in ascending index order so the menu order matches textFiles.
	 */
	private void fixKeyswitch(int index) {
		Keyswitch keyswitch = new Keyswitch(((TextFile)textFiles.elementAt(index)).getFilename(), index);
		if (index >= keyswitches.size()) {
			keyswitches.setSize(index + 1);
		}
		keyswitches.setElementAt(keyswitch, index);
		menu[WINDOWS_MENU].add(keyswitch);
	}
	// Cause specified file to be displayed
	private void makeCurrent(int index) {
		currentIndex = index;
		if (index < 0) {
			currentFile = null;
			setTitle("");
			layout.show(panel, "dummy");
		} else {
			currentFile = (TextFile)textFiles.elementAt(index);
			setTitle(currentFile.getFilename());
			layout.show(panel, currentFile.getIdent());
			currentFile.setVisible(true);
			currentFile.requestFocus();
		}
	}
	// Get a unique filename
	private String makeCanonicalPath(String filename) {
		if (filename == null) {
			return null;
		}
		File file = new File(filename);
		String canonicalPath;
		try {
			canonicalPath = file.getCanonicalPath();
		} catch (IOException ex) {
			canonicalPath = null;
		}
		return canonicalPath == null ? file.getAbsolutePath() : canonicalPath;
	}

	// Source code for file being editted
	public class TextFile extends EditTextArea {
		private String filename;
		/**
		 * Card name used to add and show this buffer in the CardLayout.
		 */
		private String ident = Integer.toString(hashCode());
		/**
		 * Set by every text change through setDirty; cleared after a load or a successful save.
		 */
		private boolean dirty;
		/**
		 * Caret offset saved by Mark; the other end of the Cut and Copy range, 0 until set.
		 */
		private int mark;
		/**
		 * text is the predicted or cached whole contents; check names the pending edit so
		 * processTextEvent can compare the prediction with the real result.
		 */
		private String text, check;

		public TextFile() {
			super(25, 80);
			setFont(new Font("monospaced", Font.PLAIN, 12));
			// Receive key and text events
			enableEvents(KeyEvent.KEY_EVENT_MASK | KeyEvent.TEXT_EVENT_MASK);
		}

		// Implementation
		void initialize(String filename) {
			this.filename = filename;
			readFile(filename, false);
			dirty = false;
		}

		/**
		 * Untitled buffers report " " so the frame title and menu labels are never empty.
		 */
		public String getFilename() {
			return filename == null ? " " : filename;
		}

		public String getIdent() {
			return ident;
		}

		/**
		 * Works on the current slot, so callers make this buffer current first, as the
		 * window-closing handler does. Cancelling leaves everything unchanged.
		 */
		public void onClose() {
			if (dirty && Message.Box(FileEdit.this, "Lose changes ?", filename, Message.MB_OKCANCEL) != Message.MB_OK) {
				return;
			}
			textFiles.removeElementAt(currentIndex);
			panel.remove(currentFile);
			int index;
			// Window items from the closed slot onward are removed; those after it are re-added
			// below under their new indices.
			for (index = currentIndex; index < keyswitches.size(); ++index) {
				menu[WINDOWS_MENU].remove((Keyswitch)keyswitches.elementAt(index));
			}
			// Closing the last file in the list selects the one before it; closing the only file
			// gives -1 and the dummy card, then the exit below.
			if (currentIndex >= textFiles.size()) {
				makeCurrent(--currentIndex);
			} else {
				makeCurrent(currentIndex);
				for (index = currentIndex; index < textFiles.size(); ++index) {
					fixKeyswitch(index);
				}
			}
			if (textFiles.size() == 0) {
				FileEdit.this.dispose();
				System.exit(0);
			}
		}

		/**
		 * Writes only when dirty; an untitled buffer is sent to the Save As prompt instead.
		 */
		public void onSave() {
			if (filename == null) {
				onSave_As();
			} else if (dirty) {
				try {
					File file = new File(filename);
					if (file.exists()) {
						if (!file.canWrite()) {
							Message.Box(FileEdit.this, "File is read-only", "Error", Message.MB_OK);
							return;
						}
						// Make backup...
						String bakname = file.getName();
						int i = bakname.lastIndexOf('.');
						if (i >= 0) {
							bakname = bakname.substring(0, i);
						}
						File bakfile = new File(file.getParent(), bakname + ".bak");
						bakfile.delete();
						if (!file.renameTo(bakfile)) {
							Message.Box(FileEdit.this, "Unable to rename old file", "Error", Message.MB_OK);
							return;
						}
					}
					// Each line is written with the platform line separator; since getText ends
					// every line with a newline, the saved file always ends with one.
					PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(file)));
					String text = getText();
					int length = text.length();
					for (int i = 0; i < length; ++i) {
						// Find end of line
						int j = i;
						while (j < length && text.charAt(j) != '\r' && text.charAt(j) != '\n') {
							++j;
						}
						// Remove padding spaces in front of tabs
						String string = text.substring(i, j);
						// Works from the last tab backwards so earlier positions stay valid. The
						// space padding that readFile adds before a tab is dropped back to the
						// previous 8-column stop: "a      \tb" has its tab at 7, m walks back to 1
						// where 'a' stops it, giving "a\tb".
						int k = j - i;
						int m;
						while ((m = string.lastIndexOf('\t', k)) >= 0) {
							// Adjust spaces immediately before tab
							k = m;
							while (m % 8 != 0 && string.charAt(m - 1) == ' ') {
								--m;
							}
							// Adjust removal point
							string = string.substring(0, m) + string.substring(k);
							k = m - 1;
						}
						writer.print(string);
						if (j < length) {
							writer.println();
						}
						i = j;
						// Move past all end of line characters
						while (i < length && text.charAt(i) == '\r') {
							++i;
						}
					}
					// Any write error becomes an IOException, showing the error box and leaving
					// dirty set.
					if (writer.checkError()) {
						writer.close();
						throw new IOException();
					}

					writer.close();
					dirty = false;

					setPromptText("Saved");

				} catch (IOException ex) {
					Message.Box(FileEdit.this, "Unable to write file", "Error", Message.MB_OK);
					return;
				}
			}
		}

		public void onSave_As() {
			getPrompt("Save As");
		}

		/**
		 * An empty answer opens a save dialog; cancelling it leaves the name empty and nothing
		 * happens.
		 */
		public void onSave_As(String filename) {
			if (filename.length() == 0) {
				FileDialog dialog = new FileDialog(FileEdit.this);
				dialog.setMode(FileDialog.SAVE);
				dialog.show();
				if (dialog.getFile() != null) {
					filename = dialog.getDirectory() + dialog.getFile();
				}
			}
			if (filename.length() == 0) {
				return;
			}
			// Need to change title and menu...
			this.filename = unmangle(filename);
			setTitle(this.filename);
			menu[WINDOWS_MENU].remove((Keyswitch)keyswitches.elementAt(currentIndex));
			fixKeyswitch(currentIndex);
			setDirty();
			// Then do save....
			onSave();
		}

		/**
		 * Forces a save first; an untitled buffer only starts the Save As prompt and returns here
		 * because filename is still null.
		 */
		public void onCompile() {
			setDirty();
			onSave();
			if (filename == null) {
				return;
			}
			setPromptText("Compiling");
			System.gc();
			try {
				// Prepare javac args
				String[] args = { filename.replace('/', File.separatorChar) };
				// Redirect output to a stream
				OutputStream out = new ByteArrayOutputStream();
				// Create a new compiler instance
				Main compiler = new Main(out, "javac");

				// On failure the source is moved to the top, a "javac.err" buffer is opened or
				// reused and made current, and the compiler output replaces its text with dirty
				// cleared so closing it asks nothing.
				if (compiler.compile(args)) {
					Message.Box(FileEdit.this, "Compiled OK", filename, Message.MB_OK);
				} else {
					onMove_To_Top();
					onOpen("javac.err");
					currentFile.setText(out.toString());
					currentFile.dirty = false;
				}
			} catch (NoClassDefFoundError ex) {
				Message.Box(FileEdit.this, "Compiler not installed", filename, Message.MB_OK);
			}
			setPromptText("Saved");
		}

		public void onPrint() {
			// A null job means the print dialog was cancelled; EditCanvas.print fetches further
			// pages from the job itself.
			PrintJob job = getToolkit().getPrintJob(FileEdit.this, filename, null);
			if (job != null) {
				print(job.getGraphics());
				job.end();
			}
		}

		/**
		 * Saves (only if dirty) and closes the current file; the program exits only when the last
		 * file is closed.
		 */
		public void onExit() {
			onSave();
			onClose();
		}

		public void onMark() {
			mark = getCaretPosition();
		}

		/**
		 * Caret and mark may be in either order, e.g. mark 4 and caret 10 cut 4..10; after the
		 * swap the mark field holds the larger end.
		 */
		public void onCut() {
			int posn = getCaretPosition();
			String text = getText();
			if (posn > mark) {
				int temp = posn;
				posn = mark;
				mark = temp;
			}
			String clip = text.substring(posn, mark);
			clipboard.setContents(new StringSelection(new String(clip)), FileEdit.this);
			localClipboard = clip;
			// Predicted contents checked by processTextEvent after replaceRange fires its text
			// event.
			this.text = text.substring(0, posn) + text.substring(mark);
			check = "Cut";

			replaceRange("", posn, mark);
		}

		/**
		 * Copies between caret and mark, in either order, to the system clipboard and the local
		 * fallback.
		 */
		public void onCopy() {
			int posn = getCaretPosition();
			String text = getText();
			String clip;
			if (posn > mark) {
				clip = text.substring(mark, posn);
			} else {
				clip = text.substring(posn, mark);
			}
			clipboard.setContents(new StringSelection(new String(clip)), FileEdit.this);
			// Use for local pastes...
			localClipboard = clip;
		}

		/**
		 * The system clipboard wins; contents that are not a string leave clip null and nothing is
		 * pasted, and the local copy is used only when there are no contents at all.
		 */
		public void onPaste() {
			String clip = null;
			Transferable content = clipboard.getContents(FileEdit.this);
			if (content != null) {
				try {
					clip = (String)content.getTransferData(DataFlavor.stringFlavor);
				} catch (Exception ex) {
				}
			} else {
				// Fall back to the local copy
				clip = localClipboard;
			}
			if (clip != null) {
				String text = getText();
				int posn = getCaretPosition();
				this.text = text.substring(0, posn) + clip + text.substring(posn);
				check = "Paste";

				insert(clip, posn);

				// insert leaves the caret after the pasted text, so setting the mark to its start
				// makes Mark-to-caret span the paste.
				mark = posn;
			}
		}

		// Implementation
		public void onDel_Word() {
			Point posn = getCursorPosition();
			String line = getLine(posn.y);
			if (line != null) {
				if (posn.x < line.length()) {
					// Within line
					int end = findEndOfWord(line, posn.x);
					undoStack.push(line.substring(posn.x, end));
					setLine(posn.y, line.substring(0, posn.x) + line.substring(end));
				} else {
					String next = getLine(posn.y + 1);
					if (next != null) {
						// At (or past) the end of line
						undoStack.push("\n");
						while (line.length() < posn.x) {
							line += " ";
						}
						setLine(posn.y, line + getLine(posn.y + 1));
						removeLine(posn.y + 1);
					}
				}
			}
		}
		/**
		 * Past the end of the line the whole line's text is removed, but the line itself stays.
		 */
		public void onDel_To_Start() {
			Point posn = getCursorPosition();
			String line = getLine(posn.y);
			if (line != null) {
				if (posn.x < line.length()) {
					undoStack.push(line.substring(0, posn.x));
					setLine(posn.y, line.substring(posn.x));
				} else {
					undoStack.push(line);
					setLine(posn.y, "");
				}
			}
		}
		/**
		 * At column 0 the whole row is removed and line plus "\n" is pushed, so undo reinserts it
		 * as a full line.
		 */
		public void onDel_To_End() {
			Point posn = getCursorPosition();
			String line = getLine(posn.y);
			if (line != null) {
				if (posn.x == 0) {
					undoStack.push(line + '\n');
					removeLine(posn.y);
				} else if (posn.x < line.length()) {
					undoStack.push(line.substring(posn.x));
					setLine(posn.y, line.substring(0, posn.x));
				} else {
					String next = getLine(posn.y + 1);
					if (next != null) {
						undoStack.push("\n");
						while (line.length() < posn.x) {
							line += " ";
						}
						setLine(posn.y, line + getLine(posn.y + 1));
						removeLine(posn.y + 1);
					}
				}
			}
		}
		/**
		 * Reinserts at the caret and leaves the caret before the restored text, so repeated undos
		 * rebuild in order: deleting "a " then "b " from "a b c" at 0, undo restores "b " then "a
		 * " to give "a b c".
		 */
		public void onUndo_Del() {
			if (!undoStack.empty()) {
				String clip = (String)undoStack.pop();
				int posn = getCaretPosition();
				String text = getText();
				this.text = text.substring(0, posn) + clip + text.substring(posn);
				check = "Undo_Del";

				insert(clip, posn);

				setCaretPosition(posn);
			}
		}
		/**
		 * Splits the line at the caret, leaving the caret at the end of the first part.
		 */
		public void onIns_Line() {
			int posn = getCaretPosition();
			String text = getText();
			this.text = text.substring(0, posn) + '\n' + text.substring(posn);
			check = "Ins_Line";

			insert("\n", posn);

			setCaretPosition(posn);
		}
		public void onYank_File() {
			getPrompt("Yank File");
		}
		/**
		 * Inserts another file's contents at the caret and marks the buffer dirty; a missing file
		 * opens a dialog.
		 */
		public void onYank_File(String filename) {
			filename = unmangle(filename);
			readFile(filename, true);
		}

		public void onFind() {
			getPrompt("Find");
		}
		/**
		 * Searches forward from the caret only, with no wrap; on a match the caret goes after it,
		 * so Escape finds the next one. Clearing replaceWord makes Escape repeat the find.
		 */
		public void onFind(String word) {
			findWord = word;
			replaceWord = null;
			word = expandEscapes(word);
			int posn = getCaretPosition();
			String text = getText();
			posn = text.indexOf(word, posn);
			if (posn >= 0) {
				setCaretPosition(posn + word.length());
			}
		}

		public void onReplace() {
			getPrompt("Replace");
		}
		/**
		 * Keeps the search text and chains a second prompt, whose answer reaches onReplace_With.
		 */
		public void onReplace(String word) {
			findWord = word;
			getPrompt("Replace With");
		}
		/**
		 * Replaces only the first match at or after the caret; replaceRange leaves the caret after
		 * the new text, so Escape continues from there.
		 */
		public void onReplace_With(String word) {
			replaceWord = word;
			String find = expandEscapes(findWord);
			word = expandEscapes(word);
			int posn = getCaretPosition();
			String text = getText();
			posn = text.indexOf(find, posn);
			if (posn >= 0) {
				int length = find.length();
				this.text = text.substring(0, posn) + word + text.substring(posn + length);
				check = "Replace_With";

				replaceRange(word, posn, posn + length);
			}
		}

		/**
		 * Skips back over non-word and then word characters: in "foo bar" from column 7 it stops
		 * at 3 and lands on 4, the start of "bar". Past the line end it goes to the line end; at
		 * column 0 it goes to the end of the previous line.
		 */
		public void onStart_Of_Word() {
			Point posn = getCursorPosition();
			if (posn.x > 0) {
				String line = getLine(posn.y);
				if (line != null) {
					--posn.x;
					if (posn.x < line.length()) {
						while (posn.x >= 0 && !Character.isLetterOrDigit(line.charAt(posn.x))) {
							--posn.x;
						}
						while (posn.x >= 0 && Character.isLetterOrDigit(line.charAt(posn.x))) {
							--posn.x;
						}
						setCursorPosition(posn.x + 1, posn.y);
					} else {
						setCursorPosition(line.length(), posn.y);
					}
				} else {
					setCursorPosition(0, posn.y);
				}
			} else if (posn.y > 0) {
				String line = getLine(posn.y - 1);
				setCursorPosition(line.length(), posn.y - 1);
			}
		}
		/**
		 * At or past the end of a line it moves to column 0 of the next row.
		 */
		public void onEnd_Of_Word() {
			Point posn = getCursorPosition();
			String line = getLine(posn.y);
			if (line != null) {
				if (posn.x < line.length()) {
					setCursorPosition(findEndOfWord(line, posn.x), posn.y);
				} else {
					setCursorPosition(0, posn.y + 1);
				}
			}
		}

		public void onStart_Of_File() {
			setCursorPosition(0, 0);
		}
		public void onEnd_Of_File() {
			// setCursorPosition clamps the row to text.size(), the empty row after the last line.
			setCursorPosition(0, Integer.MAX_VALUE);
		}

		/**
		 * Does nothing on the row past the last line.
		 */
		public void onNext_Line() {
			Point posn = getCursorPosition();
			String line = getLine(posn.y);
			if (line != null) {
				setCursorPosition(0, posn.y + 1);
			}
		}

		public void onGoto_Line() {
			getPrompt("Goto Line");
		}
		/**
		 * The number is the zero-based row also shown in the line label; text that is not a number
		 * is ignored, and negatives clamp to row 0.
		 */
		public void onGoto_Line(String linename) {
			try {
				setCursorPosition(0, Integer.parseInt(linename));
			} catch (NumberFormatException ex) {
			}
		}

		// TextArea methods
		public String getText() {
			if (text == null) {
				text = super.getText();
			}
			return text;
		}
		public void setText(String text) {
			this.text = text;
			super.setText(text);
		}
		/**
		 * Every change marks the buffer dirty. When a string-based edit set check, the real text
		 * must equal the prediction, otherwise an error is reported and the cache dropped; for
		 * keystroke edits the cache is simply dropped since no prediction exists.
		 */
		protected void processTextEvent(TextEvent e) {
			super.processTextEvent(e);
			setDirty();
			if (check != null) {
				String actual = super.getText();
				if (!actual.equals(text)) {
					Message.Box(FileEdit.this, "Internal Error", filename, Message.MB_OK);
					System.err.println("Sanity check failed " + check);
					System.err.println("Expected " + text.length());
					System.err.println("Found    " + actual.length());
					text = null;
				}
				check = null;
			} else {
				text = null;
			}
		}
		/**
		 * Events are recorded before any handling, so function keys are captured in a macro too.
		 */
		protected void processKeyEvent(KeyEvent e) {
			if (recordMacro) {
				macro.addElement(e);
			}
			switch (e.getID()) {
				case KeyEvent.KEY_TYPED:
					// Removes the character under the cursor before the superclass inserts the
					// typed one, so the net effect is replacement.
					if (overType && !Character.isISOControl(e.getKeyChar())) {
						Point posn = getCursorPosition();
						String line = getLine(posn.y);
						if (line != null && posn.x < line.length()) {
							setLine(posn.y, line.substring(0, posn.x) + line.substring(posn.x + 1));
						}
					}
					break;
				case KeyEvent.KEY_PRESSED:
					switch (e.getKeyCode()) {
						case KeyEvent.VK_DELETE:
							// Pushes the character the Delete key is about to remove, or "\n" at
							// the line end where it joins lines; events with a zero timestamp skip
							// this.
							if (e.getWhen() != 0) {
								Point posn = getCursorPosition();
								String line = getLine(posn.y);
								if (line != null) {
									undoStack.push(posn.x < line.length() ? String.valueOf(line.charAt(posn.x)) : "\n");
								}
							}
							break;
						case KeyEvent.VK_INSERT:
							overType = !overType;
							setPromptText(overType ? OVERTYPE_MODE : INSERT_MODE);
							break;
						case KeyEvent.VK_KP_LEFT:
							// Only the keypad arrows are handled here; Ctrl with the main arrows
							// reaches the same commands through their menu shortcuts.
							if (e.getModifiers() == KeyEvent.CTRL_MASK) {
								onStart_Of_Word();
							}
							break;
						case KeyEvent.VK_KP_RIGHT:
							if (e.getModifiers() == KeyEvent.CTRL_MASK) {
								onEnd_Of_Word();
							}
							break;
						// Repeats the replacement when one is pending, otherwise the last find.
						case KeyEvent.VK_ESCAPE:
							// Repeat find/replace
							if (replaceWord != null) {
								onReplace_With(replaceWord);
							} else if (findWord != null) {
								onFind(findWord);
							}
							break;
					}
					break;
				case KeyEvent.KEY_RELEASED:
					// Function-key commands act on release, after the press has already gone
					// through the editor.
					switch (e.getKeyCode()) {
						case KeyEvent.VK_F1:
							onExit();
							break;
						case KeyEvent.VK_F2:
							onClose();
							break;
						case KeyEvent.VK_F3:
							onSave();
							break;
						case KeyEvent.VK_F4:
							onCompile();
							break;
						case KeyEvent.VK_F7:
							onStart_Macro();
							break;
						case KeyEvent.VK_F8:
							onEnd_Macro();
							break;
						case KeyEvent.VK_F9:
							onExec_Macro();
							break;
					}
					break;
			}

			// The superclass runs after the handling above, so the overtype deletion precedes the
			// insertion; the line label then shows the new position.
			super.processKeyEvent(e);
			setLinenrText(getCursorPosition());
		}

		// Implementation
		private void readFile(String filename, boolean yank) {
			try {
				// Save caret position
				int posn = getCaretPosition();
				String text = getText();

				// Open the file
				File file = new File(filename);
				StringBuffer buffer = new StringBuffer();
				InputStream inputStream = null;
				if (file.exists()) {
					// Open file
					inputStream = new FileInputStream(file);
				} else {
					if (!filename.equals("")) {
						// Open resource
						inputStream = getClass().getResourceAsStream("/" + filename);
					}
				}
				if (inputStream == null && yank) {
					FileDialog dialog = new FileDialog(FileEdit.this);
					dialog.setDirectory(file.getParent());
					dialog.setFile(file.getName());
					dialog.show();
					if (dialog.getFile() != null) {
						inputStream = new FileInputStream(new File(dialog.getDirectory(), dialog.getFile()));
					}
				}
				if (inputStream != null) {
					// Read into buffer
					BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
					try {
					String string;
					while ((string = reader.readLine()) != null) {
						// Strip out backspace characters...
						int i;
						// Each backspace removes itself and the character before it; one at index
						// 0 is left alone.
						while ((i = string.indexOf('\b')) >= 1) {
							string = string.substring(0, i - 1) + string.substring(i + 1);
						}
						// Expand tabs
						i = 0;
						// Pads each tab with spaces so the tab sits in the last column of its
						// 8-column stop: "a\tb" becomes "a", six spaces, tab, "b", with "b" at
						// column 8. onSave reverses this.
						while ((i = string.indexOf('\t', i)) >= 0) {
							int j = i % 8;
							String s = "";
							while (++j < 8) {
								s += ' ';
							}
							s += '\t';
							string = string.substring(0, i) + s + string.substring(i + 1);
							i += s.length();
						}
						// Every line, including the last, gains a newline.
						buffer.append(string).append('\n');
					}
					} finally {
						reader.close();
					}
				}
				// Predicted result for the sanity check; check names which caller did the
				// insertion.
				this.text = text.substring(0, posn) + buffer.toString() + text.substring(posn);
				check = yank ? "Yank_File" : "initialize";

				insert(buffer.toString(), posn);

				if (yank) {
					setDirty();
				} else {
					dirty = false;
				}

				// Restore caret position
				setCaretPosition(posn);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}

		// Implementation
		private int findEndOfWord(String text, int posn) {
			int length = text.length();
			if (posn < length) {
				if (text.charAt(posn) == '\n') {
					++posn;
				} else {
					while (posn < length && Character.isLetterOrDigit(text.charAt(posn))) {
						++posn;
					}
					while (posn < length && !Character.isLetterOrDigit(text.charAt(posn)) &&
						text.charAt(posn) != '\r' && text.charAt(posn) != '\n') {
						++posn;
					}
				}
			}
			return posn;
		}
		/**
		 * Expands \n, \t and \\; any other backslash pair is dropped entirely, and a lone trailing
		 * backslash is kept.
		 */
		private String expandEscapes(String word) {
			StringBuffer buffer = new StringBuffer();
			int length = word.length();
			int i = 0;
			while (i < length) {
				char c = word.charAt(i++);
				if (c == '\\' && i < length) {
					c = word.charAt(i++);
					switch (c) {
						case 'n':
							buffer.append("\n");
							break;
						case 't':
							buffer.append("\t");
							break;
						case '\\':
							buffer.append(c);
							break;
					}
				} else {
					buffer.append(c);
				}
			}
			return buffer.toString();
		}
		/**
		 * Also puts the mode text back in place of messages such as "Saved".
		 */
		private void setDirty() {
			setPromptText(overType ? OVERTYPE_MODE : INSERT_MODE);
			dirty = true;
		}
	}

	final static String INSERT_MODE = "Insert mode";
	final static String OVERTYPE_MODE = "Overtype mode";

	/**
	 * Separators in the expansion are converted once here so unmangle can concatenate directly.
	 */
	public static class Prefix {
		String abbreviation;
		String expansion;

		public Prefix(String abbreviation, String expansion) {
			this.abbreviation = abbreviation;
			this.expansion = expansion.replace('/', File.separatorChar).replace('\\', File.separatorChar);
		}
	}

	/**
	 * A menu item that invokes its no-argument "on" method; a shortcut of 0 means none.
	 */
	public class Keypress extends MenuItem implements ActionListener {
		private int menu;
		private String name;

		public Keypress(int menu, String text, int shortcut) {
			super(text, shortcut == 0 ? null : new MenuShortcut(shortcut));
			this.menu = menu;
			name = "on" + text.replace(' ', '_');
			int i = name.indexOf("__");
			if (i >= 0) {
				name = name.substring(0, i);
			}
			addActionListener(this);
		}
		Keypress(int menu, String text) {
			this(menu, text, 0);
		}

		public int getMenu() {
			return menu;
		}

		/**
		 * Tries the frame and then the current file, in the same order as prompt actions, and then
		 * refreshes the line label.
		 */
		public void actionPerformed(ActionEvent e) {
			// Try the frame first, then currentFile
			try {
				FileEdit.this.getClass().getMethod(name).invoke(FileEdit.this);
			} catch (Exception ex1) {
				try {
					if (currentFile != null) {
						currentFile.getClass().getMethod(name).invoke(currentFile);
					}
				} catch (Exception ex2) {
					if (ex2 instanceof InvocationTargetException) {
						((InvocationTargetException)ex2).getTargetException().printStackTrace();
					} else {
						ex2.printStackTrace();
					}
				}
			}
			if (currentFile != null) {
				setLinenrText(currentFile.getCursorPosition());
			}
		}
	}

	/**
	 * Window menu entry that selects the file at its slot; slots 0 to 8 get shortcuts '1' to '9',
	 * e.g. slot 2 gets '3', later ones get none.
	 */
	public class Keyswitch extends MenuItem implements ActionListener {
		private int index;

		public Keyswitch(String filename, int index) {
			super(filename, index < 9 ? new MenuShortcut('1' + index) : null);
			this.index = index;
			addActionListener(this);
		}

		public void actionPerformed(ActionEvent e) {
			makeCurrent(index);
		}
	}

	// Text area drawn on its own canvas
	public static class EditTextArea extends Panel {

		/**
		 * Scroll step in columns, rows kept visible around the cursor, and page size: page keys
		 * move 21 rows and fall through for one more, 22 in all.
		 */
		private final static int HORIZONTAL_INCREMENT = 8;
		private final static int VERTICAL_OVERLAP = 2;
		private final static int PAGE_LENGTH = 22;

		private Canvas canvas = new EditCanvas();

		Vector text = new Vector();
		Point cursorPosition = new Point(0, 0);
		Point viewpointPosition = new Point(0, 0);

		private String theText = null;
		private int theCaretPosition = -1;
		private boolean modifierDown;
		private boolean escapePressed;

		// Implementation
		public EditTextArea(int rows, int columns) {
			setLayout(new BorderLayout());
			add("Center", canvas);

		}

		public void requestFocus() {
			canvas.requestFocus();
		}

		// canvas implementation
		public int getCaretPosition() {
			if (theCaretPosition < 0) {
				// Calculate caret position
				theCaretPosition = 0;
				for (int i = 0; i < cursorPosition.y; ++i) {
					theCaretPosition += ((StringBuffer)text.elementAt(i)).length() + 1;
				}
				if (cursorPosition.y < text.size()) {
					theCaretPosition += Math.min(cursorPosition.x,
						((StringBuffer)text.elementAt(cursorPosition.y)).length());
				}
			}
			return theCaretPosition;
		}

		/**
		 * Inverse walk: with "ab","cde", offset 4 is past row 0's length 2, leaves 1 on row 1,
		 * giving (1,1). An offset beyond the text gives the row after the last, column 0.
		 */
		public void setCaretPosition(int caretPosition) {
			theCaretPosition = caretPosition;
			// Calculate cursor position
			cursorPosition.y = 0;
			while (cursorPosition.y < text.size()) {
				int l = ((StringBuffer)text.elementAt(cursorPosition.y)).length();
				if (caretPosition <= l) {
					break;
				}
				++cursorPosition.y;
				// Subtract line length + '\n'
				caretPosition -= l + 1;
			}
			if (cursorPosition.y < text.size()) {
				cursorPosition.x = Math.max(caretPosition, 0);
			} else {
				cursorPosition.x = 0;
				theCaretPosition = -1;
			}
			repaint();
		}

		public Point getCursorPosition() {
			return new Point(cursorPosition);
		}

		public void setCursorPosition(Point cursorPosition) {
			// Keeps the caller's Point object and clamps only the row, to 0..text.size(); the
			// column is not limited.
			this.cursorPosition = cursorPosition;
			if (this.cursorPosition.y < 0) {
				this.cursorPosition.y = 0;
			}
			if (this.cursorPosition.y > text.size()) {
				this.cursorPosition.y = text.size();
			}
			theCaretPosition = -1;
			canvas.repaint();
		}
		public void setCursorPosition(int x, int y) {
			setCursorPosition(new Point(x, y));
		}

		public String getText() {
			return getTextImpl();
		}

		/**
		 * Resets cursor and view to the top; the cached offset becomes 0.
		 */
		public void setText(String text) {
			setTextImpl(text);
			cursorPosition.setLocation(0, 0);
			viewpointPosition.setLocation(0, 0);
			theCaretPosition = 0;
			canvas.repaint();
		}

		public String getLine(int row) {
			return row < text.size() ? ((StringBuffer)text.elementAt(row)).toString() : null;
		}

		/**
		 * The text event fires before the caches are dropped; the caret offset is recomputed on
		 * next use.
		 */
		public void setLine(int row, String line) {
			text.setElementAt(new StringBuffer(line), row);
			processTextEvent(new TextEvent(canvas, TextEvent.TEXT_VALUE_CHANGED));
			theText = null;
			theCaretPosition = -1;
			canvas.repaint();
		}

		public void removeLine(int row) {
			text.removeElementAt(row);
			processTextEvent(new TextEvent(canvas, TextEvent.TEXT_VALUE_CHANGED));
			theText = null;
			theCaretPosition = -1;
			canvas.repaint();
		}

		/**
		 * Rebuilds the whole text through one string and leaves the caret after the inserted part.
		 */
		public void replaceRange(String str, int start, int end) {
			String text = getTextImpl();
			text = text.substring(0, start) + str + text.substring(end);
			setTextImpl(text);
			setCaretPosition(start + str.length());
			canvas.repaint();
		}

		public void insert(java.lang.String str, int pos) {
			String text = getTextImpl();
			text = text.substring(0, pos) + str + text.substring(pos);
			setTextImpl(text);
			setCaretPosition(pos + str.length());
			canvas.repaint();
		}

		public void print(Graphics g) {
			canvas.print(g);
		}

		// Process key events
		protected void processKeyEvent(KeyEvent e) {
			keys: switch (e.getID()) {
				case KeyEvent.KEY_TYPED:
				if (!modifierDown && !escapePressed) {
					char c = e.getKeyChar();
					switch (c) {
						case '\r':
						case '\n':
							if (cursorPosition.y < text.size()) {
								StringBuffer row = (StringBuffer)text.elementAt(cursorPosition.y);
								if (cursorPosition.x < row.length()) {
									text.insertElementAt(new StringBuffer(row.toString().substring(cursorPosition.x)), cursorPosition.y + 1);
									row.setLength(cursorPosition.x);
									text.setElementAt(row, cursorPosition.y);
								} else {
									text.insertElementAt(new StringBuffer(), cursorPosition.y + 1);
								}
								cursorPosition.x = 0;
								++cursorPosition.y;
								theCaretPosition = -1;
								theText = null;
								processTextEvent(new TextEvent(canvas, TextEvent.TEXT_VALUE_CHANGED));
								canvas.repaint();
							}
							break keys;
						case '\t':
							break;
						default:
							if (Character.isISOControl(c)) {
								break keys;
							}
							break;
					}
					// Typing beyond the text or line end pads with spaces, e.g. "ab" with the
					// cursor at column 5 and 'c' typed gives "ab   c".
					if (cursorPosition.y == text.size()) {
						// Add another row
						StringBuffer row = new StringBuffer();
						for (int i = 0; i < cursorPosition.x; ++i) {
							row.append(' ');
						}
						row.append(c);
						text.addElement(row);
					} else {
						// Update current row
						StringBuffer line = (StringBuffer)text.elementAt(cursorPosition.y);
						if (cursorPosition.x >= line.length()) {
							for (int i = line.length(); i < cursorPosition.x; ++i) {
								line.append(' ');
							}
							line.append(c);
						} else {
							line.insert(cursorPosition.x, c);
						}
						text.setElementAt(line, cursorPosition.y);
					}
					++cursorPosition.x;
					theCaretPosition = -1;
					theText = null;
					processTextEvent(new TextEvent(canvas, TextEvent.TEXT_VALUE_CHANGED));
					canvas.repaint();
				}
				break;
				case KeyEvent.KEY_PRESSED:
					// Remembered so the KEY_TYPED event that follows a Ctrl, Alt or Meta chord is
					// not inserted; any modifier, Shift included, skips the navigation keys below.
					modifierDown = (e.getModifiers() & (KeyEvent.META_MASK | KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK)) != 0;
					if ((e.getModifiers() & (KeyEvent.SHIFT_MASK | KeyEvent.META_MASK | KeyEvent.ALT_MASK | KeyEvent.CTRL_MASK)) != 0) {
						break;
					}
					switch (e.getKeyCode()) {
						case KeyEvent.VK_ESCAPE:
							escapePressed = true;
							break keys;
						case KeyEvent.VK_PAGE_UP:
							cursorPosition.y -= PAGE_LENGTH - 1;
						case KeyEvent.VK_UP:
						case KeyEvent.VK_KP_UP:
							--cursorPosition.y;
							if (cursorPosition.y < 0) {
								cursorPosition.y = 0;
							}
							theCaretPosition = -1;
							canvas.repaint();
							break keys;
						case KeyEvent.VK_PAGE_DOWN:
							cursorPosition.y += PAGE_LENGTH - 1;
						case KeyEvent.VK_DOWN:
						case KeyEvent.VK_KP_DOWN:
							++cursorPosition.y;
							if (cursorPosition.y > text.size()) {
								cursorPosition.y = text.size();
							}
							theCaretPosition = -1;
							canvas.repaint();
							break keys;
						case KeyEvent.VK_LEFT:
						case KeyEvent.VK_KP_LEFT:
							if (cursorPosition.x > 0) {
								--cursorPosition.x;
							}
							theCaretPosition = -1;
							canvas.repaint();
							break keys;
						case KeyEvent.VK_RIGHT:
						case KeyEvent.VK_KP_RIGHT:
							// No upper limit; painting scrolls to follow the cursor.
							++cursorPosition.x;
							theCaretPosition = -1;
							canvas.repaint();
							break keys;
						case KeyEvent.VK_HOME:
							cursorPosition.x = 0;
							theCaretPosition = -1;
							canvas.repaint();
							break keys;
						case KeyEvent.VK_END:
							cursorPosition.x = cursorPosition.y < text.size() ? ((StringBuffer)text.elementAt(cursorPosition.y)).length() : 0;
							theCaretPosition = -1;
							canvas.repaint();
							break keys;
						// At column 0 Backspace only moves to the end of the previous line, since
						// the line join below happens for Delete alone.
						case KeyEvent.VK_BACK_SPACE:
							if (cursorPosition.x > 0) {
								--cursorPosition.x;
							} else if (cursorPosition.y > 0) {
								cursorPosition.x = ((StringBuffer)text.elementAt(--cursorPosition.y)).length();
							}
							theCaretPosition = -1;
							// Fall through...
						case KeyEvent.VK_DELETE:
							if (cursorPosition.y < text.size()) {
								StringBuffer row = (StringBuffer)text.elementAt(cursorPosition.y);
								if (cursorPosition.x < row.length()) {
									String s = row.toString();
									text.setElementAt(new StringBuffer(s.substring(0, cursorPosition.x)).append(s.substring(cursorPosition.x + 1)), cursorPosition.y);
								} else if (e.getKeyCode() == KeyEvent.VK_DELETE) {
									// At the line end Delete joins the next line, padding to the
									// cursor column; on the last row at column 0 the row itself is
									// removed.
									if (cursorPosition.y < text.size() - 1) {
										while (row.length() < cursorPosition.x) {
											row.append(' ');
										}
										row.append(text.elementAt(cursorPosition.y + 1).toString());
										text.setElementAt(row, cursorPosition.y);
										text.removeElementAt(cursorPosition.y + 1);
									} else if (cursorPosition.x == 0) {
										// Delete last row
										text.removeElementAt(cursorPosition.y);
									}
								}
								theText = null;
							}
							// Fires even when nothing changed, so the listener marks the buffer
							// dirty.
							processTextEvent(new TextEvent(canvas, TextEvent.TEXT_VALUE_CHANGED));
							canvas.repaint();
							break;
					}
					break;
				case KeyEvent.KEY_RELEASED:
					switch (e.getKeyCode()) {
						case KeyEvent.VK_ESCAPE:
							escapePressed = false;
							break;
					}
					break;
			}

			super.processKeyEvent(e);
		}
		/**
		 * Hook called on every change; TextFile overrides it.
		 */
		protected void processTextEvent(TextEvent e) {
		}

		/**
		 * Every line is followed by a newline, e.g. ["ab","c"] gives "ab\nc\n", and an empty model
		 * gives "".
		 */
		private String getTextImpl() {
			if (theText == null) {
				StringBuffer buffer = new StringBuffer();
				for (int i = 0; i < text.size(); ++i) {
					buffer.append(text.elementAt(i)).append('\n');
				}
				theText = buffer.toString();
			}
			return theText;
		}
		/**
		 * Splits at newlines without adding a row for a final newline, so "ab\n\n" gives ["ab",""]
		 * and round-trips through getTextImpl unchanged.
		 */
		private void setTextImpl(String text) {
			theText = text;
			this.text.setSize(0);
			int length = text.length();
			for (int start = 0; start < length; ++start) {
				int end = start;
				while (end < length && text.charAt(end) != '\n') {
					++end;
				}
				this.text.addElement(new StringBuffer(text.substring(start, end)));
				start = end;
			}
			processTextEvent(new TextEvent(canvas, TextEvent.TEXT_VALUE_CHANGED));
		}

		// For painting
		public class EditCanvas extends Canvas implements Runnable {
			private Image bufferImage;
			private Graphics bufferGraphics;
			private Dimension bufferDimension;
			private boolean cursor = true;
			private volatile Thread blinker;

			// Implementation
			public EditCanvas() {
				enableEvents(AWTEvent.KEY_EVENT_MASK);
				blinker = new Thread(this);
				blinker.start();
			}
			public void addNotify() {
				super.addNotify();
				if (blinker == null) {
					blinker = new Thread(this);
					blinker.start();
				}
			}
			public void removeNotify() {
				blinker = null;
				super.removeNotify();
			}
			// Blink the cursor
			public void run() {
				// Runs only while this thread is still the registered blinker, toggling the cursor
				// every 500 ms.
				while (blinker == Thread.currentThread()) {
					try {
						Thread.sleep(500);
					} catch (InterruptedException ex) {
					}
					cursor = !cursor;
					repaint();
				}
			}
			// Paint without clearing first
			public void update(Graphics g) {
				paint(g);
			}
			/**
			 * The off-screen image is rebuilt on any size change, then the bevel, visible lines
			 * and cursor are drawn and copied to the screen in one step.
			 */
			public void paint(Graphics g) {
				Dimension dim = getSize();
				if (!dim.equals(bufferDimension)) {
					// The size has changed
					if (bufferGraphics != null) {
						bufferGraphics.dispose();
					}
					bufferImage = createImage(dim.width, dim.height);
					bufferGraphics = bufferImage.getGraphics();
					bufferDimension = dim;
				}
				bufferGraphics.setClip(g.getClipBounds());
				bufferGraphics.setColor(SystemColor.window);
				bufferGraphics.fillRect(0, 0, dim.width, dim.height);
				bufferGraphics.setFont(getFont());
				bufferGraphics.setColor(SystemColor.controlShadow);
				bufferGraphics.drawLine(0, 0, 0, dim.height - 2);
				bufferGraphics.drawLine(0, 0, dim.width - 2, 0);
				bufferGraphics.setColor(SystemColor.controlDkShadow);
				bufferGraphics.drawLine(1, 1, 1, dim.height - 3);
				bufferGraphics.drawLine(1, 1, dim.width - 3, 1);
				bufferGraphics.setColor(SystemColor.controlLtHighlight);
				bufferGraphics.drawLine(0, dim.height - 1, dim.width - 1, dim.height - 1);
				bufferGraphics.drawLine(dim.width - 1, 0, dim.width - 1, dim.height - 1);
				bufferGraphics.setColor(SystemColor.controlHighlight);
				bufferGraphics.drawLine(1, dim.height - 2, dim.width - 2, dim.height - 2);
				bufferGraphics.drawLine(dim.width - 2, 1, dim.width - 2, dim.height - 2);
				bufferGraphics.setColor(SystemColor.controlText);
				FontMetrics fm = bufferGraphics.getFontMetrics();
				int height = fm.getHeight();
				int ascent = fm.getAscent() + fm.getLeading();
				int width = fm.charWidth('x');
				int rows = (dim.height - 4) / height;
				int columns = (dim.width - 4) / width;

				// Adjust horizontal viewpoint according to cursor position
				while (viewpointPosition.x > cursorPosition.x) {
					viewpointPosition.x -= HORIZONTAL_INCREMENT;
				}
				while (viewpointPosition.x <= cursorPosition.x - columns) {
					viewpointPosition.x += HORIZONTAL_INCREMENT;
				}
				// Now adjust vertical viewpoint
				while (viewpointPosition.y > 0 && viewpointPosition.y > cursorPosition.y - VERTICAL_OVERLAP) {
					--viewpointPosition.y;
				}
				while (viewpointPosition.y <= text.size() - rows && viewpointPosition.y <= cursorPosition.y - rows + VERTICAL_OVERLAP) {
					++viewpointPosition.y;
				}

				int x = 2 - viewpointPosition.x * width;
				int y = 2 + ascent;
				for (int i = 0; i < rows && viewpointPosition.y + i < text.size(); ++i) {
					// Tabs are drawn as single spaces, matching the one column they take.
					bufferGraphics.drawString(((StringBuffer)text.elementAt(viewpointPosition.y + i)).toString().replace('\t', ' '), x, y);
					y += height;
				}
				if (cursor) {
					bufferGraphics.fillRect(2 + (cursorPosition.x - viewpointPosition.x) * width, 2 + (cursorPosition.y - viewpointPosition.y) * height, 2, height);
				}
				g.drawImage(bufferImage, 0, 0, this);
			}
			// Print the file contents
			public void print(Graphics g) {
				// The first page uses the given graphics; each later page comes from the job, with
				// a four-line top margin and a four-character left margin.
				PrintJob job = ((PrintGraphics)g).getPrintJob();
				Dimension dim = job.getPageDimension();

				int i = 0;
				while (i < text.size()) {
					if (g == null) {
						g = job.getGraphics();
					}
					g.setFont(new Font("monospaced", Font.PLAIN, 10));
					FontMetrics fm = g.getFontMetrics();
					int width = fm.charWidth(' ');
					int height = fm.getHeight();
					int ascent = fm.getAscent() + fm.getLeading();
					int rows = dim.height / height - 8;
					int y = ascent + 4 * height;
					for (int j = 0; j < rows && i < text.size(); ++j) {
						g.drawString(((StringBuffer)text.elementAt(i++)).toString().replace('\t', ' '), 4 * width, y);
						y += height;
					}
					g.dispose();
					g = null;
				}
			}
			// Redirect keyEvents to canvas's parent
			protected void processKeyEvent(KeyEvent e) {
				EditTextArea.this.processKeyEvent(e);
			}
		}
	}
}
