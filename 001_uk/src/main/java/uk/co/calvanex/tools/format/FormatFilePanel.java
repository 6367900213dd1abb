/*
 * Provides a Swing panel for editing, previewing, saving and printing format files, with one
 * editor tab per language. setFormat or setCacheKey builds a locator and reloads every open tab
 * through getOutputJobReader, which reads a locally saved copy first and otherwise asks
 * FormatUtilities. setReader then seeds the shared TemporaryDataPanel from dataCache and fills the
 * editor. renderOutputJob builds an OutputJob from the selected tab's text plus the device and
 * format fields, fills it with the panel's data, and stores it in the job field. The inner
 * OutputJobPreview paints that job either directly or through OutputDevice, which simulates a
 * fixed-pitch character printer on a pixel grid. The tabs, the editor table, the local edit cache
 * and the job field are shared by all of these paths.
 */
package uk.co.calvanex.tools.format;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LayoutManager;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import uk.co.calvanex.system.engine.output.FormatFileLocator;
import uk.co.calvanex.system.engine.output.OutputJob;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IConfigInfo;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputDeviceEx;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.config.Bitmap;

/**
 * FormatWatcher's main panel contains a number of sub panels and deals with the
 * packaging and messaging between them.
 */
public class FormatFilePanel extends JPanel implements ChangeListener
{
	private JPanel locationPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();

	/**
	 * Maps a tab title ("Default" or a language name) to the editor in that tab; getEditor adds a
	 * table entry and a tab together, so each key has exactly one tab.
	 */
	private Hashtable tableEditors = new Hashtable();

	/**
	 * getResourceLocator reads the device and format fields for every load, preview, print and
	 * save; setFormat writes them.
	 */
	private JTextField fieldDevice = new JTextField();
	private JTextField fieldFormat = new JTextField();

	private JScrollPane jScrollPaneDefault = new JScrollPane();
	private JScrollPane jScrollPaneLanguage = new JScrollPane();
	private JScrollPane jScrollPane2 = new JScrollPane();

	private JTabbedPane editorPane = new JTabbedPane();

	private JSplitPane splitpane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	private JSplitPane splitpane2 = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);
	/**
	 * jScrollPane2 shows the preview.
	 */
	private OutputJobPreview preview = new OutputJobPreview();
	private TemporaryDataPanel tempDataPanel = new TemporaryDataPanel();

	/**
	 * The most recently rendered job, which the preview paints; nothing is painted while it is
	 * null, and a failed render leaves the previous job in place.
	 */
	private IOutputJob job = null;

	private JButton previewButton = new JButton();
	private JButton saveButton = new JButton();
	private JButton loadButton = new JButton();
	private JButton printButton = new JButton();
	private JRadioButton lockLanguageButton = new JRadioButton();

	private JPopupMenu popup = new JPopupMenu();

	private FormatUtilities formatUtilities = new FormatUtilities();

	/**
	 * printButton_actionPerformed dereferences this, so setConfigInfo must be called before Print
	 * is used.
	 */
	private IConfigInfo configInfo = null;

	/**
	 * Optional. When set, a successful save stores a freshly built OutputJob under the locator's
	 * cache key.
	 */
	private Lru cache = null;
	/**
	 * Optional. Holds IData keyed by the locator's default cache key; setReader uses it to seed
	 * the temporary data panel, so every language of one format shares the same data.
	 */
	private Hashtable dataCache = null;
	/**
	 * Maps a resource name (built with a null library) to the editor text saved for it;
	 * getOutputJobReader checks it before anything else, so a reload after Save shows the saved
	 * text.
	 */
	private Hashtable localEditCache = new Hashtable();

	/**
	 * Creates a new FormatFilePanel with the specified parameters.
	 * 
	 * @param layout
	 *            a LayoutManager.
	 * @param isDoubleBuffered
	 *            if true, the JComponent is double buffered.
	 */
	public FormatFilePanel(LayoutManager layout, boolean isDoubleBuffered) {
		super(layout, isDoubleBuffered);
		initialize();
	}

	/**
	 * Creates a new FormatFilePanel with the specified parameter.
	 * 
	 * @param layout
	 *            a LayoutManager.
	 */
	public FormatFilePanel(LayoutManager layout) {
		super(layout);
		initialize();
	}

	/**
	 * Creates a new FormatFilePanel.
	 * 
	 * @param isDoubleBuffered
	 *            if true, the JComponent is double buffered.
	 */
	public FormatFilePanel(boolean isDoubleBuffered) {
		super(isDoubleBuffered);
		initialize();
	}

	/**
	 * Creates a new FormatFilePanel.
	 */
	public FormatFilePanel() {
		super();
		initialize();
	}

	/**
	 * A null or empty language, or one equal to the default language ignoring case, gives
	 * "Default"; any other language gives its own name. The literal "Default" also maps to
	 * "Default", so passing a tab title back in finds the same editor.
	 */
	private String getTabText(String lang) {
		String tab = "Default";
		if (lang != null && lang.length() > 0
				&& !lang.equalsIgnoreCase(FormatUtilities.getDefaultLanguage()))
			tab = lang;
		return tab;
	}

	/**
	 * Lazily creates the editor for a language and adds its tab, wrapped in a scroll pane, under
	 * the same key; later calls return the cached editor.
	 */
	private FormatFileEditor getEditor(String lang) {
		FormatFileEditor editor = null;
		String key = getTabText(lang);
		editor = (FormatFileEditor) tableEditors.get(key);
		if (editor == null) {
			editor = new FormatFileEditor();
			tableEditors.put(key, editor);
			JScrollPane scrollPane = new JScrollPane();
			scrollPane.getViewport().add(editor);
			editorPane.addTab(key, scrollPane);
		}
		return editor;
	}

	/**
	 * Displays the FormatFileEditor for the given language
	 * 
	 * @param lang
	 *            The editor language
	 */
	public void showEditor(String lang) {
		// Calling getEditor first ensures the tab exists, so indexOfTab finds it instead of
		// returning -1.
		FormatFileEditor editor = getEditor(lang);
		String key = getTabText(lang);
		int index = editorPane.indexOfTab(key);
		editorPane.setSelectedIndex(index);
		// The tooltip is copied from the editor each time the tab is shown, so it tracks the
		// editor's current tooltip.
		editorPane.setToolTipTextAt(index, editor.getToolTipText());
	}

	/**
	 * Initializes the Panel's Swing components.
	 */
	private void initialize() {
		setLayout(new BorderLayout());

		// A fixed 640x480 preview gives jScrollPane2 an area larger than its viewport to scroll
		// over.
		Dimension d = new Dimension(640, 480);
		preview.setSize(d);
		preview.setPreferredSize(d);

		fieldDevice.setColumns(15);
		fieldFormat.setColumns(20);

		previewButton.setToolTipText("Preview OutputJob");
		previewButton.setText("Preview");
		previewButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				FormatFilePanel.this.previewButton_actionPerformed(e);
			}
		});
		// outputPath's field initializer runs before any constructor body calls initialize, so
		// this tooltip shows its starting value; a later setOutputPath does not update it.
		saveButton.setToolTipText("Save format file to " + outputPath);
		saveButton.setText("Save");
		saveButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				FormatFilePanel.this.saveButton_actionPerformed(e);
			}
		});
		loadButton.setToolTipText("(Re)load format file");
		loadButton.setText("Load");
		loadButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				FormatFilePanel.this.loadButton_actionPerformed(e);
			}
		});
		printButton.setToolTipText("Print format file to selected device");
		printButton.setText("Print");
		printButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				FormatFilePanel.this.printButton_actionPerformed(e);
			}
		});
		lockLanguageButton.setToolTipText("Lock language tab");
		lockLanguageButton.setText("lock");
		lockLanguageButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e) {
				FormatFilePanel.this.lockLanguageButton_actionPerformed(e);
			}
		});
		// The listener is registered before the first tab is created on the next line, so from
		// then on every change of tab selection goes through stateChanged.
		editorPane.addChangeListener(this);
		getEditor(null);

		// "left" and "right" are the JSplitPane constraint values: the editor tabs sit beside the
		// preview, and that pair sits beside the temporary data panel.
		splitpane2.add(editorPane, "left");
		splitpane2.add(jScrollPane2, "right");
		splitpane.add(splitpane2, "left");
		splitpane.add(tempDataPanel, "right");
		// "Center" and "South" are the BorderLayout constraint values.
		add(splitpane, "Center");
		add(buttonPanel, "South");
		buttonPanel.add(lockLanguageButton, null);
		buttonPanel.add(fieldDevice, null);
		buttonPanel.add(fieldFormat, null);
		buttonPanel.add(loadButton, null);
		buttonPanel.add(previewButton, null);
		buttonPanel.add(printButton, null);
		buttonPanel.add(saveButton, null);

		jScrollPane2.getViewport().add(preview, null);

		setPreferredSize(new Dimension(400, 400));
		// Divider locations are in pixels from the left edge.
		splitpane2.setDividerLocation(300);
		splitpane.setDividerLocation(600);
	}

	/**
	 * Sets the configuration and data for displaying and printing the format
	 * file.
	 * 
	 * @param configInfo
	 *            The configuration to use when rendering output.
	 */
	public void setConfigInfo(IConfigInfo configInfo) {
		// The same configuration also becomes the root data of the temporary data panel used to
		// fill jobs.
		tempDataPanel.setRootData(configInfo);
		this.configInfo = configInfo;
	}

	/**
	 * Sets the cache to contain all of the format files.
	 * 
	 * @param cache
	 *            The Lru instance holding the format files
	 */
	public void setCache(Lru cache) {
		this.cache = cache;
	}

	/**
	 * Sets the cache to contain the last data passed to the editor for each
	 * format file. The key must conform to the FormatFileLocator standard
	 * 
	 * @param cache
	 *            The Hashtable holding the data
	 */
	public void setDataCache(Hashtable cache) {
		this.dataCache = cache;
	}

	/**
	 * Load the format location for the given cache key
	 * FormatFileLocator.getCacheKey()
	 * 
	 * @param cacheKey
	 */
	public void setCacheKey(String cacheKey) {
		FormatFileLocator locator = new FormatFileLocator(cacheKey);
		setFormat(locator);
	}

	/**
	 * Load format using explicit location details.
	 * 
	 * @param locator
	 *            Specifies the device, format and language of the format file
	 */
	public void setFormat(FormatFileLocator locator) {
		// The requested language is read now because the loop below overwrites the language on
		// this locator.
		String language = locator.getLanguage();
		fieldDevice.setText(locator.getDevice());
		fieldFormat.setText(locator.getFormatWithSuffix());
		preview.setDevice(locator.getDevice());
		// Creates the tab for the requested language if needed, so the loop below reloads it as
		// well.
		getEditor(language);

		// Update all editors
		Enumeration e = tableEditors.keys();
		boolean useLangInfo = false;
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			if (key.equals("Default")) {
				useLangInfo = false;
				locator.setLanguage(null);
			} else {
				useLangInfo = true;
				locator.setLanguage(key);
			}
			updateEditor(getEditor(key), locator, useLangInfo);
		}

		// Select an editor panel
		if (lockLanguageButton.isSelected() == false) {
			if (getEditor(language).isEmpty() == false)
				showEditor(language);
			else
				showEditor(null);
		}
		renderOutputJob(false);
	}

	/**
	 * On FileNotFoundException the reader stays null, and that null is passed on to setReader and
	 * the editor.
	 */
	private void updateEditor(FormatFileEditor editor,
			FormatFileLocator locator, boolean useLangInfo) {
		Reader r = null;
		try {
			r = getOutputJobReader(locator, useLangInfo);
		} catch (FileNotFoundException fe) {
			// No such file, handle as if empty
		}
		setReader(editor, locator, r);
	}

	/**
	 * Return format file reader for the given locator.
	 * 
	 * @param locator
	 *            specifies the reader's location
	 * @param useLangInfo
	 *            whether language information should be used
	 * @return a reader
	 * @throws FileNotFoundException
	 */
	public Reader getOutputJobReader(FormatFileLocator locator,
			boolean useLangInfo) throws FileNotFoundException {
		// Prefer local copy to any cache, file system or resource
		final String text = (String) localEditCache.get(locator
				.getResourceName(null, true));
		if (text != null && (text instanceof String)) {
			// The saved text is read back as characters, so no charset conversion takes place.
			return new BufferedReader(new StringReader(text));
		}
		// With no saved local copy, FormatUtilities resolves the reader.
		return formatUtilities.getOutputJobReader(locator, useLangInfo);
	}

	public String getResourceLocation(FormatFileLocator key, boolean useLangInfo) {
		return formatUtilities.getResourceLocation(key, useLangInfo);
	}

	/**
	 * Preview also copies the editor's used values into the data panel before rendering.
	 */
	private void previewButton_actionPerformed(ActionEvent e) {
		renderOutputJob(true);
	}

	/**
	 * The selected tab's title goes back through getEditor, which maps it to the same key, so the
	 * existing editor is returned.
	 */
	private FormatFileEditor getCurrentEditor() {
		int index = editorPane.getSelectedIndex();
		String title = editorPane.getTitleAt(index);
		return getEditor(title);
	}

	/**
	 * Creates an output job for the format locator and editor
	 * 
	 * @param key
	 *            Specifies the file location
	 * @param editor
	 *            The text of the Format file
	 */
	private OutputJob createOutputJob(FormatFileLocator key,
			FormatFileEditor editor) {
		// The job's location string is "library/device/format.format". For example, library "lib",
		// device "pos" and format "receipt" give "lib/pos/receipt.format". Any exception while
		// building is printed and null is returned, so callers must check for null.
		final Reader r = editor.getBufferedReader();
		final String language = key.getLanguage();
		final String prefix = key.getDevice();
		final String name = key.getFormat();
		final ILangInfo langInfo = formatUtilities.getLangInfoByName(language);
		final String library = formatUtilities.getFormatLibrary();
		final String s = library + "/" + prefix + "/" + name + ".format";

		OutputJob job = null;
		try {
			job = new OutputJob(r, langInfo, prefix, library, s);
		} catch (Exception exc) {
			System.err.println(exc);
		}
		return job;
	}

	private void renderOutputJob(boolean promoteUsedValues) {
		// The locator comes from the current device and format fields and the selected tab, not
		// from the last loaded locator, so edits to those fields take effect on the next render.
		FormatFileLocator locator = getResourceLocator();
		final OutputJob job = createOutputJob(locator, getCurrentEditor());
		if (job != null) {
			// Only Preview and Print pass true; tab changes, loads and saves render with the
			// panel's existing values.
			if (promoteUsedValues) {
				FormatFileEditor editor = getCurrentEditor();
				tempDataPanel.setUsedValues(editor.getUsedValues());
			}
			job.fillInData(tempDataPanel);
			// setOutputJob, revalidate and repaint make the preview paint the new job.
			setOutputJob(job);
			revalidate();
			repaint();
		}
	}

	/**
	 * Tries a directory helper found by reflection. Any exception, including a missing class,
	 * falls back to File.mkdir, which creates only the last path level.
	 */
	private void createDirectory(File f) {
		try {
			Class directoryManager = Class
					.forName("com.sun.tools.doclets.DirectoryManager");
			Class[] theParams = new Class[1];
			theParams[0] = String[].class;
			Method createDirectory = directoryManager.getMethod(
					"createDirectory", theParams);
			Object[] theArgs = new Object[1];
			theArgs[0] = f.getPath();
			createDirectory.invoke(directoryManager, theArgs);
		} catch (Exception e) {
			f.mkdir();
		}
	}

	private void saveButton_actionPerformed(ActionEvent e) {
		// Re-renders first so the preview matches the text being saved.
		renderOutputJob(false);
		System.err.println("FormatFilePanel.save to " + outputPath);
		File f = new File(outputPath);
		FormatFileLocator locator = getResourceLocator();
		String resourceName = locator.getResourceName(formatUtilities
				.getFormatLibrary(), true);

		FormatFileEditor editor = getCurrentEditor();
		// Splits the resource name on either slash kind. Every token but the last is a directory
		// created under outputPath one level at a time, and the last is the file. For example,
		// outputPath "/work" and "lib/pos/receipt.format" create /work/lib and /work/lib/pos, then
		// write receipt.format there.
		StringTokenizer tokenizer = new StringTokenizer(resourceName, "\\/");
		while (tokenizer.hasMoreTokens()) {
			String token = tokenizer.nextToken();
			if (tokenizer.hasMoreTokens()) {
				f = new File(f, token);
				if (!f.exists())
					f.mkdir();
			} else {
				f = new File(f, token);
				try {
					System.out.println("Writing format file "
							+ f.getAbsoluteFile());
					FileOutputStream fos = new FileOutputStream(f);
					new BufferedOutputStream(fos);
					try {
						// getBytes uses the platform default charset.
						fos.write(getCurrentEditor().getText().getBytes());
						fos.flush();
					} finally {
						fos.close();
					}
				} catch (IOException exc) {
					System.err.println(exc);
					JOptionPane.showMessageDialog(this,
							"Could not save format file: " + exc);
					// Returning on a write failure skips both cache updates below, so the caches
					// change only after a successful write.
					return;
				}
			}
		}

		if (cache != null) {
			String key = locator.getCacheKey();
			if (key.length() > 0) {
				OutputJob job = createOutputJob(locator, editor);
				if (job != null && key.toString().length() > 9)
					cache.put(key, job);
			}
		}
		// Recording the saved text means the next load of this resource reads it from memory
		// instead of from the format source.
		if (localEditCache != null) {
			String key = locator.getResourceName(null, true);
			localEditCache.put(key, editor.getText());
		}
	}

	/**
	 * Turns the selected tab into a locator: "Default" leaves the language unset, and any other
	 * title becomes the language.
	 */
	private FormatFileLocator getResourceLocator() {
		int index = editorPane.getSelectedIndex();
		String lang = editorPane.getTitleAt(index);

		FormatFileLocator locator = new FormatFileLocator();
		if (!lang.equals("Default"))
			locator.setLanguage(lang);
		locator.setDevice(fieldDevice.getText());
		locator.setFormat(fieldFormat.getText());
		return locator;
	}

	private void loadButton_actionPerformed(ActionEvent e) {
		setFormat(getResourceLocator());
	}

	/**
	 * Renders with promoted used values, then prints through configInfo, with the temporary data
	 * panel as the data source, to the device in the field. The data entry read before printing is
	 * put back under the same key afterwards, so the cache holds that object even if printing
	 * replaced the entry.
	 */
	private void printButton_actionPerformed(ActionEvent e) {
		renderOutputJob(true);
		IData tempData = null;
		FormatFileLocator locator = getResourceLocator();
		if (dataCache != null)
			tempData = (IData) dataCache.get(locator.getDefaultCacheKey());
		configInfo.printSelectedDevices(locator.getFormatWithSuffix(),
				tempDataPanel, false, locator.getDevice());
		if (tempData != null)
			dataCache.put(locator.getDefaultCacheKey(), tempData);
	}

	private void lockLanguageButton_actionPerformed(ActionEvent e) {
	}

	/**
	 * Clears the shared data panel, reapplies any cached data for the format, then fills the
	 * editor. setFormat calls this once per tab, so the panel ends with the cached data, or empty
	 * if there is none.
	 */
	public void setReader(FormatFileEditor editor, FormatFileLocator locator,
			Reader r) {
		try {
			tempDataPanel.reset();
			if (dataCache != null) {
				IData data = (IData) dataCache.get(locator
						.getDefaultCacheKey());
				if (data != null) {
					tempDataPanel.setData(data);
				}
			}
			editor.read(r, locator);
		} catch (IOException e) {
			System.err.println(e);
			JOptionPane.showMessageDialog(this,
					"Could not read format file: " + e);
		}
	}

	public void setOutputJob(IOutputJob job) {
		this.job = job;
	}

	/**
	 * Paints the outer class's job field, optionally over a device background image, using
	 * settings read per device from a properties file.
	 */
	private class OutputJobPreview extends JComponent
	{
		/**
		 * The file is looked up at the classpath root first and then in the working directory.
		 */
		private final static String FILENAME = "FormatWatcher.properties";
		private boolean antialias = false;
		private Properties props = null;
		private String deviceName = null;
		private Hashtable tableBitmaps = new Hashtable();
		/**
		 * The simulated printer that draws the job when the device's "printer" property is true.
		 */
		private OutputDevice device = new OutputDevice();
		private Bitmap bitmap = null;
		private Font font = null;
		private boolean printer = false;
		private boolean translate = false;
		private int translateX = 0;
		private int translateY = 0;

		public OutputJobPreview() {
			super();
			initialize();
		}

		public void initialize() {
			setDevice("default");
		}

		/**
		 * Configures the preview for the given device. See
		 * FormatWatcher.properties for configuration details.
		 * 
		 * @param device
		 */
		public void setDevice(String device) {
			// Every setting is reset before the properties are read, so a device without a key
			// falls back to the "default." value or to the reset value, never to the previous
			// device.
			deviceName = device;
			translate = false;
			printer = false;
			bitmap = null;
			font = null;
			translateX = 0;
			translateY = 0;

			String propTranslate = getDeviceProperty(deviceName, "translate");
			if (propTranslate != null
					&& propTranslate.equalsIgnoreCase("true"))
				translate = true;

			String propPrinter = getDeviceProperty(deviceName, "printer");
			if (propPrinter != null && propPrinter.equalsIgnoreCase("true"))
				printer = true;

			String xPos = getDeviceProperty(deviceName, "x");
			String yPos = getDeviceProperty(deviceName, "y");
			// A malformed number stops parsing: if x parses but y does not, translateX keeps its
			// value and translateY stays 0.
			try {
				if (xPos != null)
					translateX = Integer.parseInt(xPos);
				if (yPos != null)
					translateY = Integer.parseInt(yPos);
			} catch (NumberFormatException e) {
			}

			String imageName = getDeviceProperty(deviceName, "image");
			if (imageName != null)
				bitmap = getImage(imageName);

			String fontName = getDeviceProperty(deviceName, "font");
			if (fontName != null)
				font = getFont(fontName);
		}

		public String getDeviceProperty(String deviceName, String key) {
			// The properties load once. If loading fails, props stays an empty, non-null
			// Properties object, so loading is not retried and every lookup returns null.
			if (props == null) {
				props = new Properties();
				try {
					InputStream inp = getClass().getResourceAsStream(
							"/" + FILENAME);
					if (inp == null)
						inp = new FileInputStream(FILENAME);
					inp = new BufferedInputStream(inp);
					props.load(inp);
					inp.close();
				} catch (IOException e) {
				}
			}
			if (props != null) {
				// For example, device "pos" and key "font" try "pos.font" first and then
				// "default.font".
				String property = props.getProperty(deviceName + "." + key);
				if (property == null)
					property = props.getProperty("default." + key);
				return property;
			}
			return null;
		}

		/**
		 * Bitmaps are cached by file name, so switching back to a device reuses its image.
		 */
		public Bitmap getImage(String name) {
			Bitmap bitmap = (Bitmap) tableBitmaps.get(name);
			if (bitmap == null) {
				bitmap = new Bitmap((new ConfigFile(name))
						.getImage(getToolkit()), this);
				if (bitmap != null)
					tableBitmaps.put(name, bitmap);
			}
			return bitmap;
		}

		/**
		 * Parses "name size style" separated by spaces or commas, with defaults of Dialog, 12 and
		 * PLAIN. "Monospaced,14,BOLD" gives a bold 14-point Monospaced font. The style may be a
		 * number such as 3 (BOLD|ITALIC), and an unknown word leaves PLAIN.
		 */
		public Font getFont(String fontName) {
			String fnt = "Dialog";
			int size = 12;
			int style = Font.PLAIN;

			StringTokenizer tokenizer = new StringTokenizer(fontName, " ,");
			if (tokenizer.hasMoreTokens()) {
				fnt = tokenizer.nextToken();
			}
			if (tokenizer.hasMoreTokens()) {
				try {
					size = Integer.parseInt(tokenizer.nextToken());
				} catch (NumberFormatException e1) {
				}
			}
			if (tokenizer.hasMoreTokens()) {
				String s = tokenizer.nextToken();
				try {
					style = Integer.parseInt(s);
				} catch (NumberFormatException e1) {
					if (s.equalsIgnoreCase("BOLD"))
						style = Font.BOLD;
					if (s.equalsIgnoreCase("ITALIC"))
						style = Font.ITALIC;
					if (s.equalsIgnoreCase("BOLDITALIC"))
						style = Font.BOLD | Font.ITALIC;
					if (s.equalsIgnoreCase("PLAIN"))
						style = Font.PLAIN;
				}
			}
			return new Font(fnt, style, size);
		}

		public void paint(Graphics g) {
			// Both branches place the job at offset (x, y) on the image. With translate, the image
			// is drawn at the origin and the graphics are shifted by (x, y) below; without it, the
			// image moves by (-x, -y) and the job draws at the origin. For example, x=20 and y=30
			// put the job 20 pixels right of and 30 pixels below the image's corner either way.
			if (bitmap != null) {
				if (translate)
					bitmap.drawImage(g, 0, 0, this);
				else
					bitmap.drawImage(g, -translateX, -translateY, this);
			}
			if (job != null) {
				Graphics2D graphics2D = (Graphics2D) g;
				if (antialias)
					graphics2D.setRenderingHint(
							RenderingHints.KEY_TEXT_ANTIALIASING,
							RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				else
					graphics2D.setRenderingHint(
							RenderingHints.KEY_TEXT_ANTIALIASING,
							RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
				if (translate)
					graphics2D.translate(translateX, translateY);
				if (font != null) {
					// The font is set on both the graphics and the component, so code that reads
					// the component's font sees the same one.
					graphics2D.setFont(font);
					setFont(font);
				}
				if (printer) {
					// In printer mode a PrinterException stops the simulated output silently, and
					// whatever was drawn so far stays.
					try {
						device.executeJob(job, graphics2D, this);
					} catch (PrinterException e) {
					}
				} else
					job.paint(graphics2D, this);
			}
		}
	}

	/**
	 * Forces every non-null font to Monospaced with the same style and size, and logs each string
	 * drawn to stderr; drawChars goes through drawString so both are logged.
	 */
	public class PrinterGraphics2D extends Graphics2DWrapper
	{

		public PrinterGraphics2D(Graphics2D g) {
			super(g);
		}

		public void setFont(Font font) {
			if (font != null) {
				String name = font.getName();
				font = new Font("Monospaced", font.getStyle(), font.getSize());
			}
			super.setFont(font);
		}

		public void drawChars(char[] data, int offset, int length, int x, int y) {
			System.err.println("drawChars " + new String(data, offset, length));
			drawString(new String(data, offset, length), x, y);
		}

		public void drawString(String s, int x, int y) {
			System.err.println("drawString " + s);
			super.drawString(s, x, y);
		}
	}

	/**
	 * Each read returns the next char's value and -1 at the end; a null string acts as empty.
	 */
	private class StringInputStream extends InputStream
	{
		private String string = new String();
		private int pos = 0;
		private int size = 0;

		public StringInputStream(String str) {
			string = str;
			if (string != null)
				size = string.length();
			else
				size = 0;
			pos = 0;
		}

		public int read() throws IOException {
			if (pos < size)
				return string.charAt(pos++);
			return -1;
		}
	}

	/**
	 * Simulates a fixed-pitch printer. Text for one line is gathered in printLine at character
	 * columns and drawn by endOfLine on a grid of HORIZ_PIXEL by VERT_PIXEL cells, so the order of
	 * calls decides the layout. LEFT, RIGHT, CENTER and DEFAULT come from the implemented device
	 * interfaces.
	 */
	public class OutputDevice implements IOutputDeviceEx
	{
		private StringBuffer logString = new StringBuffer();
		private Graphics g = null;
		private Component comp = null;
		private int line = 0;
		private int nextPixel = 0;
		// Alignment: 1 = left, 2 = centre, 3 = right
		private int lineAlignment = LEFT;
		/**
		 * The line width in characters; 42 columns matches the black margin line executeJob draws.
		 */
		private int defaultLineWidth = 42;
		private int lineWidth = defaultLineWidth;
		private AttributedPrinterString printLine = new AttributedPrinterString(
				42);
		private Font[] printerFonts = null;
		private boolean doubleWidth = false;
		private boolean doubleHeight = false;
		private boolean underlined = false;
		private boolean red = false;

		public static final int HORIZ_PIXEL = 8;
		public static final int VERT_PIXEL = 16;
		/**
		 * While this is false, log and flush do nothing.
		 */
		public static final boolean PRINTLOG = false;

		public OutputDevice() {
		}

		public void log(String s) {
			if (PRINTLOG)
				logString.append(s).append("\n");
		}

		public void flush() {
			if (PRINTLOG) {
				System.out.println("Print Log:");
				System.out.println(logString.toString());
			}
		}

		/**
		 * Resets all per-job state, then draws the grid. With 8-pixel cells, vertical lines fall
		 * at x=0, 8, 16 and so on, horizontal lines at y=1, 17, 33 and so on, and the black margin
		 * at x=42*8=336. The job then drives this device through its callbacks.
		 */
		public void executeJob(IOutputJob outputjob, Graphics g, Component comp)
				throws PrinterException {
			this.g = g;
			this.comp = comp;

			line = 1;
			nextPixel = 0;
			lineAlignment = LEFT;
			lineWidth = defaultLineWidth;
			doubleWidth = false;
			doubleHeight = false;
			underlined = false;
			red = false;

			g.setColor(Color.lightGray);
			int pos = 0;
			for (pos = 0; pos < comp.getWidth(); pos += HORIZ_PIXEL) {
				g.drawLine(pos, 0, pos, comp.getHeight());
			}
			for (pos = 1; pos < comp.getHeight(); pos += VERT_PIXEL) {
				g.drawLine(0, pos, comp.getWidth(), pos);
			}
			g.setColor(Color.black);
			g.drawLine(defaultLineWidth * HORIZ_PIXEL, 0, defaultLineWidth
					* HORIZ_PIXEL, comp.getHeight());
			outputjob.execute(this);
		}
		
		/**
		 * Each check is independent and unknown names are ignored. "right" and "centre" set the
		 * alignment of the whole current line, while the closing tags change only the field; the
		 * line's own alignment returns to LEFT when printLine is reset at endOfLine.
		 */
		private void commandInternal(String name) throws PrinterException {
			if (name.equalsIgnoreCase("/width")) {
				lineWidth = defaultLineWidth;
			}
			if (name.equalsIgnoreCase("right")) {
				lineAlignment = RIGHT;
				printLine.setAlignment(lineAlignment);
			}
			if (name.equalsIgnoreCase("/right")) {
				lineAlignment = LEFT;
			}
			if (name.equalsIgnoreCase("centre")
					|| name.equalsIgnoreCase("center")) {
				lineAlignment = CENTER;
				printLine.setAlignment(lineAlignment);
			}
			if (name.equalsIgnoreCase("/centre")
					|| name.equalsIgnoreCase("/center")) {
				lineAlignment = LEFT;
			}
			// A cut first ends any pending text line, so the marker sits on its own line.
			if (name.equalsIgnoreCase("cut")
					|| name.equalsIgnoreCase("receipt_cut")) {
				if (printLine.size() > 0) {
					endOfLine();
				}
				drawString("<--- CUT --->", 48, DEFAULT, false);
				endOfLine();
			}
		}

		public void command(String name) throws PrinterException {
			log("OutputDevice.command " + name);
			commandInternal(name);
		}

		/**
		 * params must not be null because it is enumerated. "width" takes its column count from
		 * "chars" when that is a Number, and otherwise uses the default. For example, chars=32
		 * centres lines within 32 columns. It returns early, so "width" never reaches
		 * commandInternal.
		 */
		public void commandEx(String name, Hashtable params)
				throws PrinterException {
			log("OutputDevice.commandEx " + name);
			Enumeration e = params.keys();
			while (e.hasMoreElements()) {
				String key = (String) e.nextElement();
				log(key + "=" + params.get(key));
			}
			if (name.equalsIgnoreCase("width")) {
				lineWidth = defaultLineWidth;
				Object o = params.get("chars");
				if (o instanceof Number) {
					lineWidth = ((Number) o).intValue();
				}
				return;
			}
			commandInternal(name);
		}

		/**
		 * The position only moves forward; a smaller value is ignored.
		 */
		public void tab(int pos) {
			if (this.nextPixel < pos)
				this.nextPixel = pos;
		}

		/**
		 * length and nextPixel are in pixels. strlen is characters times 8, doubled for double
		 * width, and a length of 0 means the string's own width. For example, nextPixel 0, "AB"
		 * (16 pixels) and length 64 give column 6 for RIGHT and column 3 for CENTER, and DEFAULT
		 * stays at nextPixel. A negative start is clamped to 0 and rounded down to a whole column.
		 * If the line is already past that column, the text is appended after it. nextPixel then
		 * advances by length whatever the alignment.
		 */
		public void drawString(String str, int length, int align,
				boolean truncate) throws PrinterException {
			log("OutputDevice.drawString " + str + ", Length=" + length
					+ ", Align=" + align);
			int widthFactor = 1;
			if (doubleWidth)
				widthFactor = 2;
			int strlen = str.length() * HORIZ_PIXEL * widthFactor;
			if (length == 0)
				length = strlen;
			int pos = nextPixel;
			switch (align) {
			case LEFT:
				pos = nextPixel;
				break;
			case RIGHT:
				pos = nextPixel + (length - strlen);
				break;
			case CENTER:
				pos = nextPixel + (length - strlen) / 2;
				break;
			}
			if (pos < 0)
				pos = 0;
			pos = pos / HORIZ_PIXEL * HORIZ_PIXEL;
			int y = line * VERT_PIXEL;
			printLine.tab(pos / HORIZ_PIXEL);
			printLine.append(str, doubleWidth, doubleHeight, underlined, red);
			tab(nextPixel + length);
		}

		/**
		 * Index bit 0 means double width and bit 1 double height. The fonts are Monospaced plain
		 * 14, bold 14, plain 18 and bold 24 points, built once on first use.
		 */
		private Font getPrinterFont(boolean fontDoubleWidth,
				boolean fontDoubleHeight) {
			int index = 0;
			if (fontDoubleWidth)
				index++;
			if (fontDoubleHeight)
				index += 2;
			if (printerFonts == null) {
				printerFonts = new Font[4];
				printerFonts[0] = new Font("Monospaced", Font.PLAIN,
						HORIZ_PIXEL * 14 / 8);
				printerFonts[1] = new Font("Monospaced", Font.BOLD,
						HORIZ_PIXEL * 14 / 8);
				printerFonts[2] = new Font("Monospaced", Font.PLAIN,
						HORIZ_PIXEL * 18 / 8);
				printerFonts[3] = new Font("Monospaced", Font.BOLD,
						HORIZ_PIXEL * 24 / 8);
			}
			return printerFonts[index];
		}

		/**
		 * Padding is counted in characters. With width 42 and 10 characters, centring gives pad 32
		 * and starts at 16*8=128 pixels, and right alignment starts at 256. A line as long as the
		 * width or longer starts at 0. Each character fills its own 8-pixel cell, red or blue, and
		 * an underline runs one pixel below the baseline across the cell.
		 */
		private void drawPrinterLine() {
			int y = line * VERT_PIXEL;
			int pos = 0;
			int pad = lineWidth - printLine.size();
			if (pad > 0) {
				switch (printLine.getAlignment()) {
				case RIGHT:
					pos = pad * HORIZ_PIXEL;
					break;
				case CENTER:
					pos = pad / 2 * HORIZ_PIXEL;
					break;
				case LEFT:
					break;
				}
			}
			AttributedPrinterCharacter character = null;
			for (int i = 0; i < printLine.size(); i++) {
				character = printLine.getCharAt(i);
				g.setFont(getPrinterFont(character.isDoubleWidth(), character
						.isDoubleHeight()));
				g.setColor(character.isRed() ? Color.red : Color.blue);
				g.drawString(new Character(character.getCharacter()).toString(),
						pos + i * HORIZ_PIXEL, y);
				if (character.isUnderlined())
					g.drawLine(pos + i * HORIZ_PIXEL, y + 1,
							(pos + (i + 1) * HORIZ_PIXEL), y + 1);
			}
		}

		/**
		 * A line holding any double-height character takes two grid rows. Underlining ends with
		 * each line, while width, height and colour carry over until changed.
		 */
		public void endOfLine() throws PrinterException {
			log("OutputDevice.endOfLine");
			drawPrinterLine();
			line++;
			if (printLine.isDoubleHeight())
				line++;
			nextPixel = 0;
			underlined = false;
			printLine.reset();
		}

		/**
		 * Only the font name matters; null or any other name clears both size flags.
		 */
		public void setOutputFont(Font font) throws PrinterException {
			doubleWidth = false;
			doubleHeight = false;
			if (font != null) {

				log("OutputDevice.setOutputFont " + font.getName() + ", Size="
						+ font.getSize());
				if (font.getName().equalsIgnoreCase("doubleheight")) {
					doubleHeight = true;
				}
				if (font.getName().equalsIgnoreCase("doublewidth"))
					doubleWidth = true;
				if (font.getName().equalsIgnoreCase("doublewidthheight")) {
					doubleWidth = true;
					doubleHeight = true;
				}

			} else
				log("OutputDevice.setOutputFont reset");
		}

		public void setOutputColor(Color color) throws PrinterException {
			log("OutputDevice.setOutputColor " + color);
			red = false;
			// Only a colour equal to Color.red, alpha included, prints red; every other colour
			// prints blue.
			if ((color != null) && color.equals(Color.red))
				red = true;
		}

		public void setUnderlined(boolean value) throws PrinterException {
			log("OutputDevice.setUnderlined " + value);
			underlined = value;
		}

		public void bitmap(String filename, int width, int height, int align)
				throws PrinterException {
			log("OutputDevice.bitmap " + filename + ", width=" + width
					+ ", height=" + height + ", align=" + align);
			// A bitmap shows as the text "BITMAP" in a 48-pixel field, and a barcode as its data
			// between bars in a 56-pixel field.
			drawString("BITMAP", 48, DEFAULT, false);
		}

		public void barcode(String str, int width, int height, int align,
				String symbology) throws PrinterException {
			log("OutputDevice.barcode " + str + ", width=" + width + ", height="
					+ height + ", align=" + align);
			drawString("|" + str + "|", 56, DEFAULT, false);
		}

		/**
		 * Flushes a partly built last line so it is drawn.
		 */
		public void endOfJob() throws PrinterException {
			log("OutputDevice.endOfJob");
			if (printLine.size() > 0)
				endOfLine();
			flush();
		}
	}

	/**
	 * A growable line of reusable character cells. pos is the logical length, and reset keeps the
	 * cell objects for reuse. The line counts as double height if any appended character was.
	 */
	public class AttributedPrinterString
	{
		private AttributedPrinterCharacter[] chars = null;
		private int pos = 0;
		private boolean doubleHeight = false;
		private int alignment = IOutputDevice.LEFT;

		public AttributedPrinterString() {
			// The default capacity is 8*5=40 cells.
			ensureCapacity(OutputDevice.HORIZ_PIXEL * 5);
		}

		public AttributedPrinterString(int minSize) {
			ensureCapacity(minSize);
		}

		public void reset() {
			pos = 0;
			doubleHeight = false;
			alignment = IOutputDevice.LEFT;
		}

		public boolean isDoubleHeight() {
			return doubleHeight;
		}

		/**
		 * Growth goes to the required size plus 10. For example, a 42-cell array that needs 43
		 * cells becomes 53.
		 */
		private void ensureCapacity(int minSize) {
			if (chars == null)
				chars = new AttributedPrinterCharacter[minSize];
			else if (chars.length < minSize) {
				AttributedPrinterCharacter[] newChars = new AttributedPrinterCharacter[minSize + 10];
				System.arraycopy(chars, 0, newChars, 0, chars.length);
				chars = newChars;
			}
		}

		public void append(char c, boolean doublewidth, boolean doubleheight,
				boolean underlined, boolean red) {
			if (doubleheight)
				this.doubleHeight = true;
			AttributedPrinterCharacter character;
			character = getCharAt(pos);
			character.setCharacter(c);
			character.setDoubleWidth(doublewidth);
			character.setDoubleHeight(doubleheight);
			character.setUnderlined(underlined);
			character.setRed(red);
			pos++;
			// A double-width character takes a second cell holding a space with the same
			// attributes, so it spans two columns when drawn.
			if (doublewidth) {
				character = getCharAt(pos);
				character.setCharacter(' ');
				character.setDoubleWidth(doublewidth);
				character.setDoubleHeight(doubleheight);
				character.setUnderlined(underlined);
				character.setRed(red);
				pos++;
			}
		}

		public void append(String s, boolean doublewidth, boolean doubleheight,
				boolean underlined, boolean red) {
			for (int i = 0; i < s.length(); i++) {
				append(s.charAt(i), doublewidth, doubleheight, underlined, red);
			}
		}

		/**
		 * Pads with plain spaces up to the column and never truncates.
		 */
		public void tab(int pos) {
			while (this.pos < pos) {
				append(' ', false, false, false, false);
			}
		}

		/**
		 * Grows the array and creates a cell on first access to an index, so writing at pos never
		 * hits a null.
		 */
		public AttributedPrinterCharacter getCharAt(int index) {
			ensureCapacity(index + 1);
			if (chars[index] == null)
				chars[index] = new AttributedPrinterCharacter();
			return chars[index];
		}

		public int size() {
			return pos;
		}

		public String toString() {
			StringBuffer sb = new StringBuffer(pos);
			for (int i = 0; i < pos; i++)
				sb.append(chars[i].getCharacter());
			return sb.toString();
		}

		public int getAlignment() {
			return alignment;
		}

		public void setAlignment(int i) {
			alignment = i;
		}

	}

	/**
	 * A mutable character cell with print attributes; it defaults to a plain space.
	 */
	public class AttributedPrinterCharacter
	{
		private char character = ' ';
		private boolean doubleWidth = false;
		private boolean doubleHeight = false;
		private boolean underlined = false;
		private boolean red = false;

		public AttributedPrinterCharacter() {
		}

		public AttributedPrinterCharacter(char c, boolean doublewidth,
				boolean doubleheight, boolean underlined, boolean red) {
			setCharacter(c);
			setDoubleWidth(doublewidth);
			setDoubleHeight(doubleheight);
			setUnderlined(underlined);
			setRed(red);
		}

		public char getCharacter() {
			return character;
		}

		public boolean isDoubleHeight() {
			return doubleHeight;
		}

		public boolean isDoubleWidth() {
			return doubleWidth;
		}

		public boolean isUnderlined() {
			return underlined;
		}

		public void setCharacter(char c) {
			character = c;
		}

		public void setDoubleHeight(boolean b) {
			doubleHeight = b;
		}

		public void setDoubleWidth(boolean b) {
			doubleWidth = b;
		}

		public void setUnderlined(boolean b) {
			underlined = b;
		}

		public boolean isRed() {
			return red;
		}

		public void setRed(boolean b) {
			red = b;
		}
	}
	
	/**
	 * The root directory under which save creates the library and device subdirectories; it starts
	 * as the working directory.
	 */
	private String outputPath = System.getProperty("user.dir");

	public String getOutputPath() {
		return outputPath;
	}
	
	public void setOutputPath(String string) {
		outputPath = string;
	}
	/**
	 * Any change of tab selection re-renders the newly selected language without promoting used
	 * values.
	 */
	public void stateChanged(ChangeEvent e) {
		renderOutputJob(false);
	}
}
