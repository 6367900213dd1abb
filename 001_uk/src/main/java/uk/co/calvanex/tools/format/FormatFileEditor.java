/*
 * Provides a Swing panel that shows a format file as HTML text in a JTextPane and lists the data
 * names and conditions the text refers to. Text enters through read or setText. getUsedValues then
 * runs the inner FormatFileAnalyzer over a UTF-8 reader built from the current text via
 * StringInputStream. The analyzer's result is cached in vecUsedValues, which read and setText
 * clear so that the next call parses again. A right-click popup offers clipboard actions and extra
 * commands that arrive at actionPerformed, and PopupListener enables the selection-dependent items
 * each time the menu opens.
 */
package uk.co.calvanex.tools.format;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.ActionMap;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JSeparator;
import javax.swing.JTextPane;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultEditorKit;

import uk.co.calvanex.system.engine.output.FormatFileLocator;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;

/**
 * The panel is its own listener: ActionListener for the popup commands and CaretListener for
 * keeping the caret scrolled into view.
 */
public class FormatFileEditor extends JPanel implements ActionListener, CaretListener {
	private JTextPane editor = null;
	private JMenuItem menuItem = null;
	private JMenuItem menuItemLoad = null;
	private JMenuItem menuItemCut = null;
	private JMenuItem menuItemCopy = null;
	private JMenuItem menuItemPaste = null;
	private JPopupMenu popup = null;
	/**
	 * Label of the edit-file menu item and the command that actionPerformed compares against,
	 * ignoring case; the label is copied when createPopupMenu runs, so changing this field later
	 * alters only the comparison.
	 */
	public String cmdEditFile = "edit file";
	
	private IData data = null;
	private FormatFileLocator locator = null;
	private String lang = null;
	/**
	 * Cached result of getUsedValues; null means it must be recomputed from the current text.
	 */
	private Vector vecUsedValues = null;
	private boolean fileExists = false;

	/**
	 * Every constructor ends in initialize, which sets a BorderLayout, so a layout passed here is
	 * replaced.
	 */
	public FormatFileEditor(LayoutManager layout, boolean isDoubleBuffered) {
	    super(layout, isDoubleBuffered);
	    initialize();
	}

	public FormatFileEditor(LayoutManager layout) {
	    super(layout);
	    initialize();
	}

	public FormatFileEditor(boolean isDoubleBuffered) {
	    super(isDoubleBuffered);
	    initialize();
	}

	public FormatFileEditor() {
	    super();
	    initialize();
	}
  
	/**
	 * The editor must exist before createPopupMenu runs, because that method reads the editor's
	 * action map and attaches the mouse listener to it.
	 */
	public void initialize() {
	    setLayout(new BorderLayout());
	    editor = new JTextPane();
		editor.addCaretListener(this);
		add(editor, BorderLayout.CENTER);
		createPopupMenu();
	}

	public void createPopupMenu() {
		// Cut, copy and paste reuse the text pane's own editor-kit actions, so these items act on
		// this editor's selection.
		ActionMap actions = editor.getActionMap();
		Action cut = actions.get(DefaultEditorKit.cutAction);
		Action copy = actions.get(DefaultEditorKit.copyAction);
		Action paste = actions.get(DefaultEditorKit.pasteAction);
	
	    popup = new JPopupMenu();
	    menuItemCut = new JMenuItem(cut);
	    menuItemCut.setText("cut");
		popup.add(menuItemCut);
	    
	    menuItemCopy = new JMenuItem(copy);
		menuItemCopy.setText("copy");
	    popup.add(menuItemCopy);
		
	    menuItemPaste = new JMenuItem(paste);
		menuItemPaste.setText("paste");
	    popup.add(menuItemPaste);

		popup.add(new JSeparator());

	    // Only this item and the two below report to actionPerformed; the clipboard items run
	    // their Swing actions directly.
	    menuItemLoad = new JMenuItem(cmdEditFile);
	    menuItemLoad.addActionListener(this);
	    popup.add(menuItemLoad);

		popup.add(new JSeparator());

		JMenuItem menuItem;

	    menuItem = new JMenuItem("replace with default");
	    menuItem.addActionListener(this);
	    popup.add(menuItem);
 
	    menuItem = new JMenuItem("reload original file");
	    menuItem.addActionListener(this);
	    popup.add(menuItem);

	    //Add listener to the text area so the popup menu can come up.
	    MouseListener popupListener = new PopupListener(popup);
	    editor.addMouseListener(popupListener);
	}
	
	public void setData(IData data) {
		this.data = data;
	}
  
	/**
	 * The locator is kept and used to build a tooltip from the class path location of the format
	 * resource plus its name; a null reader clears the tooltip and the text instead.
	 */
	public void read(Reader r, FormatFileLocator locator) throws IOException {
		this.locator = locator;
		if (r != null) {
			setToolTipText(FormatUtilities.getResourceLocation(locator.getResourceName("format", true)) + " " + locator.getResourceName("format", true));
			editor.read(r, "text/html");
		} else {
			setToolTipText(null);
			editor.setText("");
		}
		// Any new text invalidates the cached used values.
		vecUsedValues = null;
	}
  
	/**
	 * Returns true when the text is empty or holds only spaces, tabs, CR and LF, because the
	 * tokenizer then yields no token.
	 */
	public boolean isEmpty() {
		StringTokenizer tokenizer = new StringTokenizer(editor.getText(), " \r\n\t");
		if (tokenizer.hasMoreTokens()) return false;
		return true;
	}
  
	/**
	 * Encodes the current text to UTF-8 bytes and decodes them back through a reader, which gives
	 * the analyzer a stream view of the editor contents.
	 */
	public Reader getBufferedReader() {
		StringInputStream sis = new StringInputStream(editor.getText());
		Reader r = new BufferedReader(new InputStreamReader(sis, StandardCharsets.UTF_8));
		return r;
	}
  
	public void setText(String text) {
		editor.setText(text);
		vecUsedValues = null;
	}
    
	public String getText() {
		return editor.getText();
	}
    
	/**
	 * Logs every command to stderr; for the edit-file command it also logs the current selection.
	 */
	public void actionPerformed(ActionEvent e) {
		System.err.println(e);
		if (e.getActionCommand().equalsIgnoreCase(cmdEditFile)){
			System.err.println(editor.getSelectedText());
		}
	}

	public void setLanguage(String lang) {
		this.lang = lang;
	}
  
	/**
	 * Builds the list once, with data names first and condition names appended after them. The
	 * vector returned is the analyzer's own data vector, so callers share the cache and can alter
	 * it.
	 */
	public Vector getUsedValues() {
		if (vecUsedValues == null) {
			FormatFileAnalyzer analyzer = new FormatFileAnalyzer(getBufferedReader());
			vecUsedValues = analyzer.getDataVector();
			Vector v = analyzer.getConditionVector();
			for (int i = 0; i < v.size(); i++) {
				vecUsedValues.add(v.get(i));
			}
		}
	    return vecUsedValues;
	}

	/**
	 * Turns a locator's format name into words by inserting a space before every uppercase letter
	 * or digit except at index 0; for example InvoiceList2 becomes Invoice List 2.
	 */
	public static String getDefaultContents(String resourceName) {
		FormatFileLocator ffl = new FormatFileLocator(resourceName);
		String text = ffl.getFormat();
		StringBuffer buff = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if ((i > 0) && (Character.isUpperCase(c) || Character.isDigit(c))) buff.append(" ");
			buff.append(c);
		}
		return buff.toString();
	}
	
	/**
	 * Minimal InputStream over a string's UTF-8 bytes; pos counts the bytes handed out so far and
	 * size is the total byte count.
	 */
	private class StringInputStream extends InputStream {
		private String string = new String();
		private byte[] bytes = new byte[0];
		private int pos = 0;
		private int size = 0;

		public StringInputStream(String text) {
			string = text;
			if (string != null) bytes = string.getBytes(StandardCharsets.UTF_8);
			size = bytes.length;
			pos = 0;
		}
	  
		/**
		 * Hands out one byte of the UTF-8 encoded text per call and then -1. Null text behaves as empty.
		 */
		public int read() throws IOException {
			// Masking with 0xff maps negative byte values to 0..255, so no data byte can be
			// mistaken for the end-of-stream value -1.
			if (pos < size) return bytes[pos++] & 0xff;
			return -1;
		}
	}

	class PopupListener extends MouseAdapter {
	    JPopupMenu popup;
	 
	    public PopupListener(JPopupMenu popup) {
	        this.popup = popup;
	    }
	 
	    /**
	     * Both press and release are checked because platforms differ in which of the two reports
	     * the popup trigger.
	     */
	    public void mousePressed(MouseEvent e) {
	        maybeShowPopup(e);
	    }
	 
	    public void mouseReleased(MouseEvent e) {
	        maybeShowPopup(e);
	    }
	 
	    private void maybeShowPopup(MouseEvent e) {
	        if (e.isPopupTrigger()) {
	        	Object src = e.getSource();
	        	if (src instanceof JEditorPane) {
	        		JEditorPane editor = (JEditorPane)src;
	        		String selectedText = editor.getSelectedText();
	            	// Cut, copy and edit-file need a selection and are disabled without one, while
	            	// paste stays enabled.
	            	menuItemCut.setEnabled(selectedText != null);
	            	menuItemCopy.setEnabled(selectedText != null);
	            	menuItemLoad.setEnabled(selectedText != null);
	        	}
	            popup.show(e.getComponent(),
	                                           e.getX(), e.getY());
	        }
	    }
	}
  
	/**
	 * Walks the parsed items of a format file and collects include filenames, text, data names and
	 * condition operands into separate vectors; only the data and condition vectors have getters.
	 */
	public class FormatFileAnalyzer {
		private Vector vecInclude = new Vector();
		private Vector vecText = new Vector();
		private Vector vecData = new Vector();
		private Vector vecCondition = new Vector();

		/**
		 * Parse errors and IO errors are swallowed, so the vectors keep whatever was collected
		 * before the failure.
		 */
		public FormatFileAnalyzer(Reader reader) {
		  try {
			  parse(reader);
		  } catch (ParseHTMLException e) {
	  
		  } catch (IOException e) {
	  
		  }
		}

	  public Vector getDataVector() {
		  return vecData;
	  }

	  public Vector getConditionVector() {
		  return vecCondition;
	  }

	  private void addInclude(String filename) {
		  vecInclude.add(strip(filename));
	  }

	  private void addData(String value) {
		  vecData.add(strip(value));
	  }

	  /**
	   * Removes a leading quote, and also the trailing one if the same quote ends the string, then
	   * removes one leading dash. For example, '-total' in single quotes loses its opening quote
	   * to give -total', then its matching final quote to give -total, then the dash to give
	   * total.
	   */
	  private String strip(String s) {
		  if (s == null) return s;
		  int len = s.length();
		  if (len == 0) return s;
		  char c = s.charAt(0);
		  if ((c == '"') || (c == '\'')) {
			  s = s.substring(1);
			  if ((--len > 0) && (s.charAt(len - 1) == c)) {
				  s = s.substring(0, len - 1);
			  }
		  }
		  if (s.startsWith("-")) return s.substring(1);
		  return s;
	  }

	  private void addCondition(String condition) {
		  condition = strip(condition);
		  // ignore numbers
		  try {
			  // Tokens that parse as an int, such as the 0 in count > 0, are dropped, and every
			  // other token is kept.
			  Integer.parseInt(condition);
		  } catch (NumberFormatException e) {
			  // condition is not an integer
			  vecCondition.add(condition);
		  }
	  }

	  private void parse(Reader reader) throws ParseHTMLException, IOException {
		  ParseHTMLItem item = null;
		  String tag = null;
	  
		  Enumeration items = XMLParser.parseAndClose(reader, true, false, "filename.format");
		  for (; items.hasMoreElements();) {
			  item = (ParseHTMLItem) items.nextElement();
			  if (item.isTag()) {
				  tag = item.name();
				  // A data tag gives its name in the value attribute, falling back to the name
				  // attribute.
				  if (tag.equalsIgnoreCase("data")) {
					  String value = item.attrib("value");
					  if (value == null) value = item.attrib("name");
					  if (value != null) addData(value);
				  } else if (tag.equalsIgnoreCase("value")) {
					  String value = item.attrib("value");
					  if (value != null) addData(value);
				  } else if (tag.equalsIgnoreCase("include")) {
					  String filename = item.attrib("filename");
					  if (filename != null) addInclude(filename);
				  } else if (tag.equalsIgnoreCase("if")) {
					  String condition = item.attrib("condition");
					  if (condition != null) {
						  // Splits at whitespace and at the characters < > = !, so total>=10
						  // yields total and 10, and only total survives addCondition.
						  StringTokenizer tokenizer = new StringTokenizer(condition, "\r\n\t <>=!");
						  while (tokenizer.hasMoreTokens()) {
							  String token = tokenizer.nextToken();
							  addCondition(token);
						  }
					  }
				  } else if (tag.equalsIgnoreCase("text")) {
					  String value = item.attrib("value");
				      if (value != null) vecText.add(value);
				  }
			  } else {
				  // Every item that is not a tag counts as text.
				  vecText.add(item.name());
			  }
		  }
	  }
	}

	/**
	 * Keeps the caret visible by scrolling to its rectangle; modelToView returns null while the
	 * pane is not yet laid out, and bad positions are ignored.
	 */
	public void caretUpdate(CaretEvent e) {
		try {
			Rectangle rect = editor.modelToView(e.getDot());
			if (rect != null) editor.scrollRectToVisible(rect);
		} catch (BadLocationException e1) {
		}
	}

}
