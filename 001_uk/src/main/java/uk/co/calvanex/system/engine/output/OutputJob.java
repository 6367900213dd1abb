/*
 * Builds an ordered list of output instructions from a formula, a plain string or a tagged markup
 * stream, and replays that list to paint onto a component, measure a preferred size, drive an
 * output device, fill in data values or attach change listeners. The reader constructor walks the
 * parsed items and hands each to parse, which maps tags to instructions. translateString
 * translates text and re-parses it when it holds markup, and conditional tags pull their own items
 * through nested parse calls into two branch lists. Parser state (nextColumn, ignoreNewLine,
 * lineHeight) carries across parse calls on one job, while the cached Graphics and the stretch
 * factor are static and shared by all jobs. Conditional branches are chosen only after fillInData
 * or setListener, and value tags rename place tags during fillInData.
 */
package uk.co.calvanex.system.engine.output;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.FormatManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputContext;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputInstruction;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.iface2.IFormatManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.FontFix;
import uk.co.calvanex.util.config.ParseHTMLException;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class OutputJob implements IOutputJob {

	/**
	 * Looked up once at class load from the shared instance, and used only by the include tag to
	 * load other format files.
	 */
	private static final IFormatManager formatManager = FormatManagerFactory.findFormatManager(SharedInstance.sharedInstance);

	/**
	 * Instructions in replay order; every public operation enumerates this list, and clone
	 * replaces it with a deep copy.
	 */
	Vector instructions = new Vector();

	/**
	 * The last Graphics found while sizing, kept so getPreferredSize still works when no component
	 * in the parent chain can supply one; it is disposed when a different one replaces it.
	 */
	static Graphics oldg;

	String library = null;
	/**
	 * True between line and /line tags, so newline characters in text inside a line produce no
	 * NewLineInstruction.
	 */
	boolean ignoreNewLine = false;
	/**
	 * Running tab position for column tags, reset to 0 by p and /line; for example, columns of
	 * length 10 then 5 place tab stops at 0 and 10, leaving 15.
	 */
	int nextColumn = 0;

	String prefix = "";
	/**
	 * Passed to Translation.translate; stays null unless a constructor sets it.
	 */
	String translationPrefix = null;

	/**
	 * Shared by every job and read by every Context through getStretch, so setStretch affects all
	 * of them at once.
	 */
	static double stretch;

	private static boolean ANTIALIAS_ALL_FONTS = NetworkConfig.getBoolean("beanstore.gui.antialiasfonts"); 

	/**
	 * -1 means no height was given; a line tag's height attribute sets it, the closing tag copies
	 * it into its NewLineInstruction, and it is then reset.
	 */
	private int lineHeight = -1;

	public OutputJob(String formula, ILangInfo langInfo) {
		this(formula, langInfo, true);
	}

	public OutputJob(String formula, ILangInfo langInfo, boolean clearSetData) {
		if (clearSetData)
			clearSetData();
		instructions.addElement(new DataInstruction(formula, langInfo));
	}

	public OutputJob(Reader reader, ILangInfo langInfo, String prefix, String library, String filename) throws ParseHTMLException, IOException {
		this(reader, langInfo, prefix, library, filename, true);
	}

	public OutputJob(Reader reader, ILangInfo langInfo, String prefix, String library, String filename, boolean clearSetData)
					throws ParseHTMLException, IOException {

		if (clearSetData)
			clearSetData();

		this.prefix = prefix;
		this.library = library;

		// Derives the translation prefix from the bare file name: prefix "Forms" with filename
		// "a/b/receipt.format" gives "Forms/receipt". A name whose only dot is at position 0 is
		// kept whole.
		int i = filename.lastIndexOf('/');
		String s = filename.substring(i + 1);
		i = s.lastIndexOf('.');
		if (i > 0)
			s = s.substring(0, i);
		translationPrefix = prefix + "/" + s;

		Enumeration items = XMLParser.parseAndClose(reader, true, false, filename);

		while (items.hasMoreElements()) {
			ParseHTMLItem item = (ParseHTMLItem)items.nextElement();
			if (item.isTag()) {
				s = item.name();
				// A printform tag discards everything gathered before it, and /printform ends
				// construction, so any later items are ignored.
				if (s.equals("printform"))
					instructions.removeAllElements();
				else if (s.equals("/printform"))
					return;
			}
			parse(item, items, langInfo, instructions);
		}
	}

	public OutputJob(String text) {
		this(text, true);
	}

	public OutputJob(String text, boolean clearSetData) {
		this(text, null, null, clearSetData);
	}

	public OutputJob(String text, String prefix, ILangInfo langInfo, boolean clearSetData) {

		if (clearSetData)
			clearSetData();

		// Without a prefix, translationPrefix stays null for the translation lookup.
		if (prefix != null)
			translationPrefix = prefix + "/" + text;

		// If translating or re-parsing raises any exception, the job falls back to a single
		// TextInstruction holding the untranslated text.
		try {
			translateString(null, text, langInfo, instructions);
		} catch (Exception e) {
			instructions.addElement(new TextInstruction(text));
		}
	}

	private void clearSetData() {
		// Empties the set values of the root data belonging to the current thread's instance, so a
		// job built with clearSetData starts from no set values.
		currentDataManager().getRootData().clearSetData();
	}

	public static void setStretch(double stretch) {
		OutputJob.stretch = stretch;
	}

	public void paint(Graphics graphics, Component comp) {
		paint(graphics, comp, new Rectangle(comp.getSize()));
	}

	public void paint(Graphics graphics, Component comp, Rectangle bounds) {
		paint(graphics, comp, bounds, false);
	}

	/**
	 * A disabled component forces ignoreColor. A non-zero origin draws into a translated, clipped
	 * child Graphics that is disposed at the end; at origin 0,0 the caller's Graphics is used as
	 * is. Each instruction draws in turn and advances the shared Context's position within
	 * bounds.width.
	 */
	public void paint(Graphics graphics, Component comp, Rectangle bounds, boolean ignoreColor) {

		if (!comp.isEnabled())
			ignoreColor = true;

		if (bounds.x != 0 || bounds.y != 0)
			graphics = graphics.create(bounds.x, bounds.y, bounds.width, bounds.height);
		FontFix.fixForEuro(graphics);

		// The cast assumes a Graphics2D; the hint is set on whichever Graphics is being drawn to.
		if (ANTIALIAS_ALL_FONTS) {
			Graphics2D graphics2D = ( Graphics2D )graphics;
			graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}

		IOutputContext context = new Context(comp, bounds.width);

		Enumeration items = instructions();
		while (items.hasMoreElements()) {
			IOutputInstruction instruct = (IOutputInstruction)items.nextElement();
			instruct.paint(graphics, context, ignoreColor);
		}

		if (bounds.x != 0 || bounds.y != 0)
			graphics.dispose();
	}

	/**
	 * Lays out with width 0 and lets each instruction's setSize enlarge the Context bounds, whose
	 * size is the result. It returns 0x0 only when no component up the chain has a Graphics and
	 * none has been cached yet.
	 */
	public Dimension getPreferredSize(Component comp) {

		IOutputContext context = new Context(comp, 0);

		// walk up the parents until one can supply a graphics context
		Graphics g = comp.getGraphics();
		while (g == null && (comp = comp.getParent()) != null)
			g = comp.getGraphics();
		if (g == null) {
			if (oldg == null)
				return(new Dimension(0, 0));
			g = oldg;
		}
		// Only the cached Graphics is disposed, and only when a different one replaces it.
		if (oldg != null && oldg != g)
			oldg.dispose();
		oldg = g;

		if (ANTIALIAS_ALL_FONTS) {
			Graphics2D graphics2D = ( Graphics2D )g;
			graphics2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING,RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		}

		Enumeration items = instructions();
		while (items.hasMoreElements()) {
			IOutputInstruction instruct = (IOutputInstruction)items.nextElement();
			instruct.setSize(g, context);
		}

		return(context.getBounds().getSize());
	}

	/**
	 * endOfJob is sent only when at least one instruction ran, so an empty job leaves the device
	 * untouched; an exception from an instruction propagates and skips endOfJob.
	 */
	public void execute(IOutputDevice device) throws PrinterException {

		boolean done = false;

		Enumeration items = instructions();
		while (items.hasMoreElements()) {
			IOutputInstruction instr = (IOutputInstruction)items.nextElement();
			instr.execute(device);
			done = true;
		}

		if (done)
			device.endOfJob();
	}

	/**
	 * Concatenates each instruction's own text form in order.
	 */
	public String toString() {

		StringBuffer buffer = new StringBuffer();

		Enumeration items = instructions();
		while (items.hasMoreElements()) {
			buffer.append(items.nextElement().toString());
		}

		return(buffer.toString());
	}

	public void fillInData() {
		fillInData(null);
	}

	/**
	 * Passes this job to every instruction so value instructions can search the whole list for
	 * matching place instructions; data may be null.
	 */
	public void fillInData(IData data) {

		Enumeration items = instructions();
		while (items.hasMoreElements()) {
			IOutputInstruction instruct = (IOutputInstruction)items.nextElement();
			instruct.fillInData(this, data);
		}
	}

	public void setListener(PropertyChangeListener l) {

		Enumeration items = instructions();
		while (items.hasMoreElements()) {
			IOutputInstruction instruct = (IOutputInstruction)items.nextElement();
			instruct.setListener(l);
		}
	}

	/**
	 * When the job has any shortcut instructions, the key is accepted only if one of them accepts
	 * it. A job with none accepts a space or a newline, so pressing space on it returns true.
	 */
	public boolean shortcutKey(KeyEvent e) {

		boolean found = false;

		Enumeration items = instructions();
		while (items.hasMoreElements()) {
			Object obj = items.nextElement();
			if (obj instanceof ShortcutInstruction) {
				found = true;
				if (((ShortcutInstruction)obj).shortcutKey(e))
					return(true);
			}
		}

		if (found)
			return(false);

		char c = e.getKeyChar();
		return(c == ' ' || c == '\n');
	}

	/**
	 * Equal when both lists have the same length and equal instructions at each position.
	 */
	public boolean equals(Object obj) {

		if (!(obj instanceof OutputJob))
			return(false);

		Enumeration items = instructions();
		Enumeration items2 = ((OutputJob)obj).instructions();
		while (items.hasMoreElements()) {
			if (!items2.hasMoreElements())
				return(false);
			if (!items.nextElement().equals(items2.nextElement()))
				return(false);
		}
		if (items2.hasMoreElements())
			return(false);

		return(true);
	}

	/**
	 * A constant hash keeps equal jobs hashing equally, at the cost of putting every job in one
	 * bucket.
	 */
	public int hashCode() {
		return(0);
	}

	/**
	 * Fields are copied shallowly, then the instruction list is rebuilt with each instruction's
	 * another(), so the clone can be filled in without changing this job's instructions.
	 */
	public Object clone() {

		OutputJob another;
		try {
			another = (OutputJob)super.clone();
		} catch (CloneNotSupportedException e) {
			throw new FatalError(e);
		}
		another.instructions = copyInstructions(instructions);
		return(another);
	}

	public Enumeration instructions() {
		return(instructions.elements());
	}

	/**
	 * Maps one item to zero or more instructions appended to the given list, which may be a
	 * conditional's branch. Some tags, such as if, consume further items from the same
	 * enumeration.
	 */
	void parse(ParseHTMLItem item, Enumeration items, ILangInfo langInfo, Vector instructions)
					throws FileNotFoundException, IOException, ParseHTMLException {

		if (item.isTag()) {
			String name = item.name();
			if (name.equals("p")) {
				nextColumn = 0;
				instructions.addElement(new NewLineInstruction());
			}
			else if (name.equals("text") || name.equals("st")) {
				// The value attribute wins, then text, then the empty string.
				String s = item.attrib("value");
				if (s == null)
					s = item.attrib("text");		// an alternative form
				if (s == null)
					s = "";
				translateString(item, s, langInfo, instructions);
			}
			else if (name.equals("data") || name.equals("df"))
				instructions.addElement(new DataInstruction(item, langInfo));
			else if (name.equals("line") || name.equals("dl")) {
				String s = item.attrib("height");
				if (s != null)
					lineHeight = Integer.parseInt(s);
				ignoreNewLine = true;
			}
			else if (name.equals("/line") || name.equals("/dl")) {
				nextColumn = 0;
				ignoreNewLine = false;
				NewLineInstruction nli = new NewLineInstruction();
				nli.setLineHeight(lineHeight);
				instructions.addElement(nli);
				lineHeight = -1;
			}
			else if (name.equals("tab"))
				instructions.addElement(new TabStopInstruction(item));
			else if (name.equals("column")) {
				int length = 0;
				String s = item.attrib("length");
				if (s != null)
					length = Integer.parseInt(s);
				// The tab stop uses the column's start before length is added, so the next column
				// starts where this one ends.
				instructions.addElement(new TabStopInstruction(nextColumn));
				nextColumn += length;
			}
			else if (name.equals("img") || name.equals("bitmap"))
				instructions.addElement(new ImageInstruction(item));
			else if (name.equals("barcode"))
				instructions.addElement(new BarcodeInstruction(item, langInfo));
			else if (name.equals("font"))
				instructions.addElement(new FontInstruction(item));
			else if (name.equals("/font"))
				instructions.addElement(new FontInstruction());
			else if (name.equals("ul"))
				instructions.addElement(new UnderlineInstruction(true));
			else if (name.equals("/ul"))
				instructions.addElement(new UnderlineInstruction(false));
			else if (name.equals("color") || name.equals("colour"))
				instructions.addElement(new ColorInstruction(item));
			else if (name.equals("/color") || name.equals("/colour"))
				instructions.addElement(new ColorInstruction());
			else if (name.equals("sound"))
				instructions.addElement(new SoundInstruction(item));
			else if (name.equals("command") || name.equals("pc"))
				instructions.addElement(new CommandInstruction(item));
			else if (name.equals("shortcut"))
				instructions.addElement(new ShortcutInstruction(item));
			else if (name.equals("if") || name.equals("iftrue"))
				instructions.addElement(new ConditionalInstruction(this, item, items, langInfo, false));
			else if (name.equals("iffalse"))
				instructions.addElement(new ConditionalInstruction(this, item, items, langInfo, true));
			else if (name.equals("place"))
				instructions.addElement(new PlaceInstruction(item, langInfo));
			else if (name.equals("value"))
				instructions.addElement(new ValueInstruction(item));
			else if (name.equals("include")) {
				// Without a file attribute, inclusion is left to an IncludeInstruction; with one,
				// the file is loaded now and its instructions are merged inline.
				String filename = item.attrib("file");
				if (filename == null)
					instructions.addElement(new IncludeInstruction(item, langInfo));
				else {
					String filenameSuffix;
					// Splits off the suffix, which defaults to "format", and the directory.
					// "Common/header" loads "header.format" from "Common", while "main.stylesheet"
					// with no directory loads from "StyleSheets".
					int i = filename.lastIndexOf('.');
					if (i >= 0) {
						filenameSuffix = filename.substring(i+1);
						filename = filename.substring(0, i);
					}
					else
						filenameSuffix = "format";
					String filenamePrefix;
					i = filename.lastIndexOf('/');
					if (i >= 0) {
						filenamePrefix = filename.substring(0, i);
						filename = filename.substring(i+1);
					}
					else if (filenameSuffix.equals("stylesheet"))
						filenamePrefix = "StyleSheets";
					else
						filenamePrefix = prefix;
					// The included job's instruction objects are appended as they are; a missing
					// file is only logged, and parsing continues.
					IOutputJob include = formatManager.getOutputJob(filenamePrefix, filename+"."+filenameSuffix, null, langInfo, true, false);
					if (include != null) {
						for (items = include.instructions(); items.hasMoreElements();)
							instructions.addElement(items.nextElement());
					}
					else
						IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Format", "include file \""+filenamePrefix+"/"+filename+"."+filenameSuffix+"\" not found");
				}
			}
			else if (name.equals("set"))
				instructions.addElement(new SetInstruction(item));
			else if (name.equals("else"))
				return;
			else
				instructions.addElement(new CommandExInstruction(item));
		}
		else {
			// this is a string, which must be mapped to instructions but with
			// newline chars filtered.
			char[] c = item.name().toCharArray();
			for (int i = 0; i < c.length; ) {
				switch (c[i]) {
					case '\r':
						i++;
						break;
					case '\n':
						if (!ignoreNewLine)
							instructions.addElement(new NewLineInstruction());
						i++;
						break;
					default:
						int j;
						for (j = i; j < c.length && c[j] != '\n' && c[j] != '\r'; j++);
						translateString(null, new String(c, i, j-i), langInfo, instructions);
						i = j;
						break;
				}
			}
		}
	}

	/**
	 * Translates the text first. If the result holds both '<' and '>', it is parsed by a nested
	 * job that keeps the set data and has its own fresh column and line state, and that job's
	 * instructions are appended. Otherwise a single TextInstruction is added, carrying the tag
	 * item when one is given.
	 */
	void translateString(ParseHTMLItem item, String str, ILangInfo langInfo, Vector instructions)
					throws ParseHTMLException, IOException {

		str = Translation.translate(str, translationPrefix, langInfo);

		if (str.indexOf('<') >= 0 && str.indexOf('>') >= 0) {
			OutputJob oj = new OutputJob(new StringReader(str), langInfo, prefix, library, "", false);
			Enumeration items = oj.instructions();
			while (items.hasMoreElements())
				instructions.addElement((BasicInstruction)(items.nextElement()));
		}
		else if (item != null)
			instructions.addElement(new TextInstruction(str, item));
		else
			instructions.addElement(new TextInstruction(str));
	}

	/**
	 * Copies each instruction through another(), so the new list has the same length and order.
	 */
	static Vector copyInstructions(Vector instructions) {

		Vector another = new Vector();
		for (int i = 0; i < instructions.size(); i++)
			another.addElement(((IOutputInstruction)(instructions.elementAt(i))).another());
		return(another);
	}

	/**
	 * Uses the instance bound to the current thread, falling back to the shared instance when
	 * there is none.
	 */
	static IDataManager currentDataManager() {
		IInstanceComponent i = InstanceThread.currentInstance();
		if (i == null)
			i = SharedInstance.sharedInstance;
		return(DataManagerFactory.findDataManager(i));
	}

	/**
	 * Mutable layout state for one paint or sizing pass: the component, the bounds being filled,
	 * the current pen position, the current font and underline flag, and the defaults captured at
	 * creation.
	 */
	public static class Context implements IOutputContext {

		private Component comp;
		private Rectangle bounds;
		private Point position;
		private Font defaultFont;
		private Color defaultColor;

		private Font font;
		private FontMetrics fontMetrics;
		private boolean underlined;

		/**
		 * Falls back to a plain 12-point Dialog font when the component has none; the default font
		 * and colour are recorded before any instruction changes the current ones.
		 */
		public Context(Component comp, int width) {
			super();
			this.comp = comp;
			bounds = new Rectangle(width, 0);
			position = new Point();
			font = comp.getFont();
			if (font == null)
				font = new Font("Dialog", Font.PLAIN, 12);
			defaultFont = font;
			defaultColor = comp.getForeground();
		}

		public Component getComponent() {
			return(comp);
		}

		public Rectangle getBounds() {
			return(bounds);
		}

		public Point getPosition() {
			return(position);
		}

		/**
		 * Clears the cached metrics so the next getFontMetrics call measures the new font.
		 */
		public void setFont(Font font) {
			this.font = font;
			fontMetrics = null;
		}

		public FontMetrics getFontMetrics() {
			if (fontMetrics == null)
				fontMetrics = comp.getFontMetrics(font);
			return(fontMetrics);
		}

		public Font getDefaultFont() {
			return(defaultFont);
		}

		public Color getDefaultColor() {
			return(defaultColor);
		}

		public boolean getUnderlined() {
			return(underlined);
		}

		public void setUnderlined(boolean value) {
			underlined = value;
		}

		public double getStretch() {
			return(OutputJob.stretch);
		}
	}

	/**
	 * Holds two branch lists, with index 1 for true and index 0 for false; either is null when the
	 * markup gives it no items.
	 */
	public static class ConditionalInstruction extends BasicInstruction implements PropertyChangeListener, Cloneable {

		private Vector[] instructions;
		private String condition;
		private Object dataValue;
		private boolean filledIn;
		private PropertyChangeListener listener;
		private PropertyChangeListener dataListener;

		public ConditionalInstruction(OutputJob job, ParseHTMLItem item, Enumeration items, ILangInfo langInfo, boolean reverse)
						throws FileNotFoundException, IOException, ParseHTMLException {

			instructions = new Vector[2];
			dataListener = new PropertyChangeListenerImpl();

			condition = getStringAttrib(item, "condition", getStringAttrib(item, "name", ""));

			// iffalse starts filling index 0, so its leading content is the false branch, and each
			// else flips the branch. Nested conditionals consume their own closing tags inside
			// job.parse, so only this level's closing tag ends the loop; if items run out first,
			// the conditional keeps what it gathered.
			int i = (reverse ? 0 : 1);		// allow for the reverse form of this instruction
			while (items.hasMoreElements()) {
				item = (ParseHTMLItem)items.nextElement();
				if (item.isTag()) {
					String name = item.name();
					if (name.equals("else"))
						i = 1 - i;
					else if (name.equals("/if") || name.equals("/iftrue") || name.equals("/iffalse"))
						return;
				}
				// The list is created before parse sees the item, so a branch opened by else
				// exists even if it stays empty.
				if (instructions[i] == null)
					instructions[i] = new Vector();
				job.parse(item, items, langInfo, instructions[i]);
			}
		}

		/**
		 * Each pass replays only the branch evaluate picks, and draws nothing before the data is
		 * filled in.
		 */
		public void paint(Graphics graphics, IOutputContext context) {

			Enumeration items = evaluate();
			if (items != null) {
				while (items.hasMoreElements()) {
					IOutputInstruction instruct = (IOutputInstruction)items.nextElement();
					instruct.paint(graphics, context);
				}
			}
		}

		public void paint(Graphics graphics, IOutputContext context, boolean ignoreColor) {

			Enumeration items = evaluate();
			if (items != null) {
				while (items.hasMoreElements()) {
					IOutputInstruction instruct = (IOutputInstruction)items.nextElement();
					instruct.paint(graphics, context, ignoreColor);
				}
			}
		}

		public void setSize(Graphics graphics, IOutputContext context) {

			Enumeration items = evaluate();
			if (items != null) {
				while (items.hasMoreElements()) {
					IOutputInstruction instruct = (IOutputInstruction)items.nextElement();
					instruct.setSize(graphics, context);
				}
			}
		}

		public void execute(IOutputDevice device) throws PrinterException {

			Enumeration items = evaluate();
			if (items != null) {
				while (items.hasMoreElements()) {
					IOutputInstruction instruct = (IOutputInstruction)items.nextElement();
					instruct.execute(device);
				}
			}
		}

		/**
		 * Empty until data or a listener has been attached, and after that shows only the chosen
		 * branch.
		 */
		public String toString() {
			if (!filledIn)
				return("");
			Enumeration items = evaluate();
			if (items == null)
				return("");
			StringBuffer buffer = new StringBuffer();
			while (items.hasMoreElements())
				buffer.append(items.nextElement().toString());
			return(buffer.toString());
		}

		/**
		 * Evaluates the condition against the given data, then fills only the chosen branch; the
		 * other branch is left unfilled.
		 */
		public void fillInData(IOutputJob job, IData data) {
			dataValue = getFormulaValue(condition, data);
			filledIn = true;
			Enumeration items = evaluate();
			if (items != null) {
				while (items.hasMoreElements()) {
					IOutputInstruction instruct = (IOutputInstruction)items.nextElement();
					instruct.fillInData(job, data);
				}
			}
		}

		/**
		 * Registers or removes the internal data listener on the condition formula, marks the
		 * conditional as filled so evaluate works, and passes l to both branches, since a later
		 * data change can switch the branch shown.
		 */
		public void setListener(PropertyChangeListener l) {
			listener = l;
			if (l != null)
				addFormulaListener(condition, dataListener);
			else
				removeFormulaListener(condition, dataListener);
			filledIn = true;
			for (int i = 0; i <= 1; i++) {
				if (instructions[i] != null) {
					for (int j = 0; j < instructions[i].size(); j++) {
						IOutputInstruction instruct = (IOutputInstruction)instructions[i].elementAt(j);
						instruct.setListener(l);
					}
				}
			}
		}

		public boolean equals(Object obj) {

			if (!(obj instanceof ConditionalInstruction))
				return(false);
			ConditionalInstruction another = (ConditionalInstruction)obj;

			if (!condition.equals(another.condition))
				return(false);

			for (int i = 0; i <= 1; i++) {
				if (instructions[i] == null) {
					if (another.instructions[i] != null)
						return(false);
				}
				else {
					if (another.instructions[i] == null)
						return(false);
					if (instructions[i].size() != another.instructions[i].size())
						return(false);
					for (int j = 0; j < instructions[i].size(); j++) {
						if (!instructions[i].elementAt(j).equals(another.instructions[i].elementAt(j)))
							return(false);
					}
				}
			}

			return(true);
		}

		/**
		 * After the shallow clone, the branch lists are copied deeply, and a new inner listener is
		 * bound to the copy, because the cloned field would still refer to the original
		 * conditional.
		 */
		public IOutputInstruction another() {
			ConditionalInstruction another;
			try {
				another = (ConditionalInstruction)super.clone();
			} catch (CloneNotSupportedException e) {
				throw new FatalError(e);
			}
			another.instructions = new Vector[2];
			for (int i = 0; i <= 1; i++) {
				if (instructions[i] != null)
					another.instructions[i] = copyInstructions(instructions[i]);
			}
			another.dataListener = another.new PropertyChangeListenerImpl();
			return(another);
		}

		/**
		 * Returns null until filled. A Boolean picks its branch directly, a Number picks true when
		 * its int value is non-zero, and any other non-null value counts as true: Integer 0 gives
		 * branch 0, and an empty string gives branch 1.
		 */
		public Enumeration evaluate() {

			if (!filledIn)
				return(null);

			// A null value is fetched again without data on each call.
			if (dataValue == null)
				dataValue = getFormulaValue(condition, null);

			int i;
			if (dataValue instanceof Boolean)
				i = (((Boolean)dataValue).booleanValue() ? 1 : 0);
			else if (dataValue instanceof Number)
				i = (((Number)dataValue).intValue() != 0 ? 1 : 0);
			else
				i = (dataValue != null ? 1 : 0);
			Vector v = instructions[i];
			return(v == null ? null : v.elements());
		}

		/**
		 * Stores the changed condition value so the next evaluate can pick a different branch,
		 * then forwards the event to the outer listener.
		 */
		public void propertyChange(PropertyChangeEvent event) {
			dataValue = event.getNewValue();
			if (listener != null)
				listener.propertyChange(event);
		}

		/**
		 * Separate listener object registered on the formula; it routes events back to its
		 * enclosing conditional.
		 */
		private class PropertyChangeListenerImpl implements PropertyChangeListener {

			public void propertyChange(PropertyChangeEvent event) {
				ConditionalInstruction.this.propertyChange(event);
			}
		}
	}

	/**
	 * A data instruction whose name stays unresolved until a value instruction replaces it; only
	 * after that does it fetch data.
	 */
	public static class PlaceInstruction extends DataInstruction {

		protected boolean nameSet = false;
		/**
		 * Field initialisers run after the DataInstruction constructor, so this captures the name
		 * that the constructor parsed from the tag.
		 */
		private String originalName = name;

		public PlaceInstruction(ParseHTMLItem item, ILangInfo langInfo) {
			super(item, langInfo);
		}

		public void fillInData(IData data) {
			if (nameSet)
				super.fillInData(data);
		}

		public boolean equals(Object obj) {
			if (!(obj instanceof PlaceInstruction))
				return(false);
			if (!super.equals(obj))
				return(false);
			return(true);
		}

		/**
		 * The copy goes back to the parsed name and unset state, so it can be renamed again by a
		 * later fill.
		 */
		public IOutputInstruction another() {
			PlaceInstruction pi = (PlaceInstruction)super.another();
			pi.name = originalName;
			pi.nameSet = false;
			return(pi);
		}
	}

	/**
	 * Produces no output. At fill time, it renames the job's matching place instructions to its
	 * value and fills them, and it passes the pair on to CommandExInstruction objects.
	 */
	public static class ValueInstruction extends BasicInstruction {

		private String name;
		private String value;

		public ValueInstruction(ParseHTMLItem item) {
			name = item.attrib("name");
			value = item.attrib("value");
		}

		public void execute(IOutputDevice device) {
		}

		public boolean equals(Object another) {
			return(another instanceof ValueInstruction
							&& ((ValueInstruction)another).name.equals(name)
							&& ((ValueInstruction)another).value.equals(value));
		}

		public void fillInData(IOutputJob job, IData data) {
			fillInValue(job.instructions(), name, value, data);
		}

		/**
		 * Recurses only into the branch a conditional currently picks; an unfilled conditional
		 * yields null and is skipped. A place renamed once is not renamed again, so with two value
		 * tags for one name, the one filled first wins.
		 */
		private void fillInValue(Enumeration instructions, String name, String value, IData data) {

			if (instructions == null)
				return;

			while (instructions.hasMoreElements()) {
				Object o = instructions.nextElement();
				if (o instanceof PlaceInstruction) {
					PlaceInstruction p = (PlaceInstruction)o;
					if (!p.nameSet && p.name.equals(name)) {
						p.name = value;
						p.nameSet = true;
						p.fillInData(data);
					}
				}
				else if (o instanceof CommandExInstruction)
					((CommandExInstruction)o).fillInValue(name, value, data);
				else if (o instanceof ConditionalInstruction) {
					ConditionalInstruction condition = (ConditionalInstruction)o;
					fillInValue(condition.evaluate(), name, value, data);
				}
			}
		}
	}

	/**
	 * Stores a named value into the root data's set values when data is filled in, not at parse
	 * time; missing data and value attributes become empty strings.
	 */
	public static class SetInstruction extends BasicInstruction {

		private String name;
		private String dataName;
		private String value;

		public SetInstruction(ParseHTMLItem item) {
			name = item.attrib("name");
			dataName = item.attrib("data");
			if (dataName == null)
				dataName = "";
			value = item.attrib("value");
			if (value == null)
				value = "";
		}

		public void execute(IOutputDevice device) {
		}

		public boolean equals(Object another) {
			return(another instanceof SetInstruction
							&& ((SetInstruction)another).name.equals(name)
							&& ((SetInstruction)another).dataName.equals(dataName)
							&& ((SetInstruction)another).value.equals(value));
		}

		public void fillInData(IOutputJob job, IData data) {
			// An empty data name stores the literal value; otherwise the named data value is
			// looked up against the given data, and that object is stored.
			if (dataName.equals(""))
				currentDataManager().getRootData().getSetData().setValue(name, value);
			else {
				Object dataValue = currentDataManager().getDataValue(dataName, data);
				currentDataManager().getRootData().getSetData().setValue(name, dataValue);
			}
		}
	}
}
