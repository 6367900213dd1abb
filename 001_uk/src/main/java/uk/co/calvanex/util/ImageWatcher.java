/*
 * Shows a Swing window for inspecting the image cache held by a DebugConfigFileManager, with one
 * table row per image resource and its name, cooked name, location, picture and size. The
 * constructor opens an ImageWatcherFrame whose controls set flags on one shared ImageCacheModel
 * and then call refreshScreen. refreshView passes the filter text and manager into the model; the
 * table model then drops the model's cached key list and fires a data change. When the JTable asks
 * again for rows and cells, ImageCacheModel.getCurrentKeys rebuilds the key list from the
 * manager's missing-image table and resource map. The config file manager is looked up once and
 * kept in a static field that all methods share.
 */
package uk.co.calvanex.util;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Dictionary;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableModel;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.engine2.DebugConfigFileManager;
import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface2.IConfigFileManager;

public class ImageWatcher extends BasicApplet implements IInitialize {

	/**
	 * Set by initialize; static, so each ImageWatcher instance overwrites the same value.
	 */
	private static IPosEngine posEngine = null;
	/**
	 * Lazily filled by getConfigFileManager; several methods read this static field directly, so
	 * they call getConfigFileManager first to make sure it is set.
	 */
	private static IConfigFileManager configFileManager = null;

	/**
	 * Table column that holds image labels; ImageCacheTable, ImageCacheTableModel and its
	 * getColumnClass all test this index, so all three stay in step.
	 */
	public static final int IMAGE_COLUMN = 3;

	// static data
	static public String EMPTY = new String();
	/**
	 * Built with new String, so each constant is a separate object from any equal literal.
	 */
	static public String MISSING = new String("missing");
	static public String NOTINCACHE = new String("not in cache");

	/**
	 * Opens the watcher iconified in the bottom-right corner of the screen; on a 1920x1080 screen
	 * the 600x360 frame is placed at x=1320, y=680.
	 */
	public ImageWatcher() {
		ImageWatcherFrame frame = new ImageWatcherFrame();
		// Closing the window does nothing, so the watcher stays open while the application runs.
		frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		Dimension dim = java.awt.Toolkit.getDefaultToolkit().getScreenSize();
		frame.setBounds(dim.width - 600, dim.height - 400, 600, 360);
		frame.setTitle("Image Cache Watcher");
		frame.setState(java.awt.Frame.ICONIFIED);
		frame.setVisible(true);
	}

	@Override
	public void initialize(IPosEngine posEngine) throws Exception {
		ImageWatcher.posEngine = posEngine;
	}

	/**
	 * The first call looks up the manager for the current instance thread, and later calls return
	 * that cached result whatever thread they run on; a null lookup is retried on the next call.
	 */
	private IConfigFileManager getConfigFileManager() {
		if (configFileManager == null) {
			configFileManager = ConfigFileManagerFactory
					.findConfigFileManager(InstanceThread.currentInstance());
		}
		return configFileManager;
	}

	public class URLComparator implements Comparator {
		public int compare(Object o1, Object o2) {
			String s1 = null;
			String s2 = null;
			if (o1 instanceof URL) {
				s1 = ((URL) o1).getFile();
			} else {
				s1 = o1.toString();
			}
			if (o2 instanceof URL) {
				s2 = ((URL) o2).getFile();
			} else {
				s2 = o2.toString();
			}
			return s1.compareTo(s2);
		}
	}

	private void listImageURLs() {
		// Both listing methods print only when the debug manager is installed; with any other
		// manager they print nothing.
		if (getConfigFileManager() instanceof DebugConfigFileManager) {
			// Reads the static field, which the getConfigFileManager call in the condition has
			// just filled.
			DebugConfigFileManager configFileManager = (DebugConfigFileManager) ImageWatcher.configFileManager;

			Lru imageLru = configFileManager.getImageCache();
			Enumeration e = imageLru.keys();
			while (e.hasMoreElements()) {
				URL url = (URL) e.nextElement();
				System.out.println(url);
			}
		}
	}

	private void listMissingImages() {
		if (getConfigFileManager() instanceof DebugConfigFileManager) {
			DebugConfigFileManager configFileManager = (DebugConfigFileManager) ImageWatcher.configFileManager;

			Hashtable tableMissingImages = configFileManager.getMissingImages();
			Enumeration e = tableMissingImages.keys();
			while (e.hasMoreElements()) {
				Object resourceName = e.nextElement();
				System.out.println(resourceName);
			}
		}
	}

	/**
	 * Inner class intended to display the image cache.
	 */
	public class ImageWatcherFrame extends javax.swing.JFrame {

		// instance data
		private ImageCacheTableModel tableModel = null;
		private ImageCacheModel cacheModel = null;
		private ImageCacheTable imageCacheTable = null;

		// UI data
		private JPanel mainPanel = new JPanel();
		private JPanel buttonPanel = new JPanel();
		private JPanel controlPanel = new JPanel();

		private JPanel buttonPanel2 = new JPanel();

		private JButton refreshButton = new JButton();
		private JButton changeSkinButton = new JButton();
		private JButton clearButton = new JButton();

		private BorderLayout borderLayout1 = new BorderLayout();

		private BorderLayout borderLayout2 = new BorderLayout();
		private JRadioButton scaleButton = new JRadioButton();
		private JRadioButton existingButton = new JRadioButton();
		private JRadioButton missingButton = new JRadioButton();

		private JRadioButton sortedButton = new JRadioButton();

		private JRadioButton repositoryButton = new JRadioButton();

		private JTextField filterField = new JTextField();
		private JLabel filterLabel = new JLabel();
		private JScrollPane jScrollPane1 = new JScrollPane();

		public ImageWatcherFrame() {
			super();
			initialize();
		}

		public ImageWatcherFrame(String title) {
			super(title);
			initialize();
		}

		private void initView() throws Exception {

			// Without the debug manager, the frame shows only this notice and returns early, so
			// none of the buttons, the filter or the table are built.
			if (!(getConfigFileManager() instanceof DebugConfigFileManager)) {
				JTextArea textArea = new JTextArea();
				textArea.setText("\n\n\nDebugConfigFileManager not installed.\nSet Property -DConfigFileManager.implementation=uk.co.calvanex.system.engine2.DebugConfigFileManager");
				textArea.setEditable(false);
				getContentPane().add(textArea);
				return;
			}

			refreshButton.setText("Refresh");
			refreshButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					refreshScreen();
				}
			});

			changeSkinButton.setText("Change Skin");
			changeSkinButton
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							changeSkin("Dummy");
						}
					});

			clearButton.setText("Clear Image Cache");
			clearButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					clearImageCache();
				}
			});

			mainPanel.setLayout(borderLayout2);

			existingButton
					.setToolTipText("Include existing images in the listing");
			existingButton.setText("existing");
			// The button starts selected and the model flag is set to match, so the first listing
			// shows existing images; calling getCacheModel here also creates cacheModel before the
			// listeners below read that field directly.
			existingButton.setSelected(true);
			getCacheModel().setShowExisting(true);
			existingButton
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							cacheModel.setShowExisting(existingButton
									.isSelected());
							refreshScreen();
						}
					});

			missingButton
					.setToolTipText("Include missing image files in the listing");
			missingButton.setText("missing");
			missingButton
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
							cacheModel.setShowMissing(missingButton
									.isSelected());
							refreshScreen();
						}
					});

			scaleButton.setToolTipText("Scale images to fit height");
			scaleButton.setText("scale");
			scaleButton.setSelected(false);
			// Scale and repository are shown but disabled, and their listeners do nothing.
			scaleButton.setEnabled(false);
			scaleButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
				}
			});

			sortedButton.setToolTipText("Sort by resource name");
			sortedButton.setText("sorted");
			sortedButton.setSelected(true);
			// Sorting starts on, in step with the selected sorted button.
			getCacheModel().setShowSorted(true);
			sortedButton.addActionListener(new java.awt.event.ActionListener() {
				@Override
				public void actionPerformed(java.awt.event.ActionEvent e) {
					cacheModel.setShowSorted(sortedButton.isSelected());
					refreshScreen();
				}
			});

			repositoryButton.setToolTipText("Locate all image files");
			repositoryButton.setText("repository");
			repositoryButton.setSelected(false);
			repositoryButton.setEnabled(false);
			repositoryButton
					.addActionListener(new java.awt.event.ActionListener() {
						@Override
						public void actionPerformed(java.awt.event.ActionEvent e) {
						}
					});

			filterLabel.setText("Filter:");

			filterField.setText("");
			filterField.setColumns(20);
			filterField.addKeyListener(new KeyAdapter() {
				@Override
				public void keyPressed(KeyEvent e) {
					// The filter is applied only when Enter is pressed, not on each keystroke.
					if (e.getKeyCode() == KeyEvent.VK_ENTER)
						refreshScreen();
				}
			});

			this.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

			mainPanel.add(controlPanel, BorderLayout.SOUTH);
			controlPanel.setLayout(new BorderLayout());
			controlPanel.add(buttonPanel, BorderLayout.CENTER);
			controlPanel.add(buttonPanel2, BorderLayout.SOUTH);
			// One constraints object is reused for every cell of the single grid row, and only
			// gridwidth and weightx change between cells.
			GridBagConstraints constraints = new GridBagConstraints();
			constraints.gridheight = 1;
			constraints.gridwidth = 1;
			constraints.insets = new Insets(2, 2, 2, 2);
			constraints.fill = GridBagConstraints.HORIZONTAL;

			GridBagLayout gbl = new GridBagLayout();
			buttonPanel.setLayout(gbl);

			gbl.setConstraints(filterLabel, constraints);
			buttonPanel.add(filterLabel);
			// The filter field spans two cells and gets twice the horizontal weight of the
			// buttons, so it takes most of the extra width.
			constraints.gridwidth = 2;
			constraints.weightx = 2.0;
			gbl.setConstraints(filterField, constraints);
			buttonPanel.add(filterField);
			constraints.gridwidth = 1;
			constraints.weightx = 1.0;
			gbl.setConstraints(sortedButton, constraints);
			buttonPanel.add(sortedButton);
			gbl.setConstraints(missingButton, constraints);
			buttonPanel.add(missingButton);
			gbl.setConstraints(existingButton, constraints);
			buttonPanel.add(existingButton);
			gbl.setConstraints(scaleButton, constraints);
			buttonPanel.add(scaleButton);
			gbl.setConstraints(repositoryButton, constraints);
			buttonPanel.add(repositoryButton);
			buttonPanel2.add(clearButton);
			buttonPanel2.add(changeSkinButton);
			buttonPanel2.add(refreshButton);

			mainPanel.add(jScrollPane1, BorderLayout.CENTER);
			// The table is created here, which also creates the table model and links it to the
			// cache model.
			jScrollPane1.getViewport().add(getImageCacheTable(), null);

			getContentPane().add(mainPanel);
		}

		/**
		 * Disables the controls during the rebuild and turns them on again afterwards; any
		 * exception from refreshView is discarded, so the buttons are re-enabled even when the
		 * rebuild fails.
		 */
		private void refreshScreen() {
			enableButtons(false);
			try {
				refreshView();
			} catch (Exception e) {
			}
			enableButtons(true);
		}

		private void enableButtons(boolean enabled) {
			sortedButton.setEnabled(enabled);
			refreshButton.setEnabled(enabled);
			missingButton.setEnabled(enabled);
			existingButton.setEnabled(enabled);
		}
		
		/**
		 * Returns null instead of throwing when another manager is installed; ImageCacheModel
		 * treats a null manager as an empty cache.
		 */
		protected DebugConfigFileManager getDebugConfigFileManager() {
			DebugConfigFileManager debugConfigFileManager = null;
			if (getConfigFileManager() instanceof DebugConfigFileManager) {
				debugConfigFileManager = (DebugConfigFileManager) getConfigFileManager();
			}
			return debugConfigFileManager;
		}


		private ImageCacheTable getImageCacheTable() {
			if (imageCacheTable == null) {
				imageCacheTable = new ImageCacheTable(
						getImageCacheTableModel());
				// Every row is 60 pixels high whatever the image size, so larger images are cut
				// off in their cell.
				imageCacheTable.setRowHeight(60);
				imageCacheTable.getSelectionModel().setSelectionMode(
						ListSelectionModel.SINGLE_SELECTION);
			}
			return imageCacheTable;
		}

		public void refreshView() {
			// Setting the filter and manager first means the key list that refresh clears is
			// rebuilt with current settings when the table next asks for rows.
			cacheModel.setFilterText(filterField.getText());
			cacheModel.setDebugConfigFileManager(getDebugConfigFileManager());
			// Clears the cached key list and fires a data change; the JTable then calls
			// getRowCount and getValueAt, which rebuild the list.
			getImageCacheTableModel().refresh();
			getImageCacheTable().revalidate();
			repaint();
		}

		private void clearImageCache() {
			if (getConfigFileManager() instanceof DebugConfigFileManager) {
				DebugConfigFileManager configFileManager = (DebugConfigFileManager) ImageWatcher.configFileManager;

				Lru imageLru = configFileManager.getImageCache();
				// Keys are copied into a Vector before any removal, so the enumeration of the
				// cache is finished before the cache changes.
				Vector v = new Vector();

				Enumeration e = imageLru.keys();

				while (e.hasMoreElements()) {
					v.addElement(e.nextElement());
				}
				for (int i = 0; i < v.size(); i++) {
					imageLru.remove(v.elementAt(i));
				}
				refreshView();
			}
		}

		/**
		 * Reassigns each cached image to the key preceding it.
		 * 
		 * @param skinName
		 */
		private void changeSkin(String skinName) {
			// With keys k0,k1,k2 and images m0,m1,m2 enumerated in that order, the result is k0→m1
			// and k1→m2, and k2 is left out, so a cache of n entries ends with n-1; the skinName
			// argument is not read.
			if (getConfigFileManager() instanceof DebugConfigFileManager) {
				DebugConfigFileManager configFileManager = (DebugConfigFileManager) ImageWatcher.configFileManager;

				Lru imageLru = configFileManager.getImageCache();
				Vector v = new Vector();

				Enumeration e = imageLru.keys();

				while (e.hasMoreElements()) {
					v.addElement(e.nextElement());
				}

				// Images are taken from a separate enumeration of elements, and the i-th key is
				// paired with the image at position i+1 of that enumeration.
				Vector images = new Vector();
				e = imageLru.elements();

				while (e.hasMoreElements()) {
					images.addElement(e.nextElement());
				}

				// Every entry is removed before the shifted pairs are put back, so no old
				// key-image pair survives.
				for (int i = 0; i < v.size(); i++) {
					imageLru.remove(v.elementAt(i));
				}

				// Stops at size-1 because the last key has no following image; an empty or
				// one-entry cache ends up empty.
				for (int i = 0; i < v.size() - 1; i++) {
					imageLru.put(v.elementAt(i), images.elementAt(i + 1));
				}

				refreshView();
			}
		}

		public ImageCacheModel getCacheModel() {
			// Created once and shared by the frame and the table model, so flags set from the
			// buttons are the ones the table reads.
			if (cacheModel == null) {
				cacheModel = new ImageCacheModel();
				cacheModel.setDebugConfigFileManager(getDebugConfigFileManager());
				
			}
			return cacheModel;
		}

		public ImageCacheTableModel getImageCacheTableModel() {
			if (tableModel == null) {
				tableModel = new ImageCacheTableModel();
				tableModel.setCacheModel(getCacheModel());
			}
			return tableModel;
		}

		private void initialize() {
			try {
				initView();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	} // end inner class ImageWatcherFrame

	private class ImageCacheTable extends JTable {
		public ImageCacheTable(TableModel tableModel) {
			super(tableModel);
		}

		@Override
		public TableCellRenderer getCellRenderer(int row, int column) {
			if (column == IMAGE_COLUMN) {
				// A new renderer is made on every call for the image column; all other columns use
				// the JTable default for their column class.
				return new ImageTableCellRenderer();
			}
			return super.getCellRenderer(row, column);
		}
	}

	public class ImageTableCellRenderer extends DefaultTableCellRenderer {

		@Override
		public Component getTableCellRendererComponent(JTable table,
				Object value, boolean isSelected, boolean hasFocus, int row,
				int column) {
			// The image column holds the JLabel built by getImageAt, which is returned as the cell
			// component itself; other values, such as EMPTY, get the default text rendering.
			if (value instanceof Component) {
				return (Component) value;
			}
			Component c = super.getTableCellRendererComponent(table, value,
					isSelected, hasFocus, row, column);
			return c;
		}

	}

	/**
	 * Compares strings by char code, position by position, and the shorter one wins on a common
	 * prefix: "b" against "a" gives 1, and "ab" against "abc" gives 2-3 = -1. getCurrentKeys uses
	 * it to sort.
	 */
	static final Comparator stringCmp = new Comparator() {
		@Override
		public int compare(Object o1, Object o2) {
			String s1 = (String) o1;
			String s2 = (String) o2;
			int len1 = s1.length();
			int len2 = s2.length();
			int n = Math.min(len1, len2);
			for (int i = 0; i < n; i++) {
				char c1 = s1.charAt(i);
				char c2 = s2.charAt(i);
				if (c1 != c2) {
					return c1 - c2;
				}
			}
			return len1 - len2;
		}
	};

	private class ImageCacheTableModel extends AbstractTableModel {

		// data

		private String columnnames[] = { "Resourcename",
				"Cooked Resourcename", "Location", "Image", "Dimension" };

		private ImageCacheModel cacheModel = null;

		// TableModel interface methods

		@Override
		public Object getValueAt(int row, int column) {
			// With no cache model linked, each cell is EMPTY and getRowCount returns 0, so the
			// table shows nothing.
			if (cacheModel == null) {
				return EMPTY;
			}
			switch (column) {
			case 0:
				return cacheModel.getResourceNameAt(row);
			case 1:
				return cacheModel.getCookedResourceNameAt(row);
			case 2:
				return cacheModel.getLocationAt(row);
			case IMAGE_COLUMN:
				return cacheModel.getImageAt(row);
			case 4:
				return cacheModel.getDimensionAt(row);
			default:
				return EMPTY;
			}
		}

		@Override
		public int getRowCount() {
			if (cacheModel == null) {
				return 0;
			}
			return cacheModel.size();
		}

		@Override
		public String getColumnName(int column) {
			if (column < columnnames.length) {
				return columnnames[column];
			}
			// Columns past the named ones are labelled with their 1-based number, so index 5 would
			// be "6".
			return Integer.toString(column + 1);
		}

		@Override
		public int getColumnCount() {
			return 5;
		}

		@Override
		public Class<?> getColumnClass(int columnIndex) {
			// Reports JLabel for the image column; all other columns fall back to the
			// AbstractTableModel default.
			if (columnIndex == IMAGE_COLUMN) {
				return JLabel.class;
			} else {
				return super.getColumnClass(columnIndex);
			}
		}

		/* ---------- IMPLEMENTATION SPECIFIC METHODS ---------- */
		public void refresh() {
			if (cacheModel != null) {
				// Both steps are needed: clearing the key list alone leaves the JTable showing old
				// rows until it is told the data changed.
				cacheModel.refresh();
				fireTableDataChanged();
			}
		}

		public ImageCacheModel getCacheModel() {
			return cacheModel;
		}

		public void setCacheModel(ImageCacheModel cacheModel) {
			this.cacheModel = cacheModel;
		}

	}

	public class ImageInfo {
		String resourceName = null;
		String cookedResourceName = null;
		java.net.URL resourceURL = null;
		Image image = null;
		int width = 0;
		int height = 0;
		int depth = 0;
	}

	// inner class intended to hold image entities and provide fast, repeated
	// views

	public class ImageCacheModel {

		// instance data

		// source data replacement
		private DebugConfigFileManager debugConfigFileManager = null;

		// source data
		private Hashtable theInternalCache = null;
		
		// derived data
		private HashSet repository = null;
		private HashSet skins = null;
		
		// derived list
		private List listKeys = null;

		// control
		private boolean showMissing = false; // show missing resources
		private boolean showExisting = false; // show existing resources
		private boolean showToString = false; // filter on location/URL as well as key
		private boolean showSorted = false; // show list ordered by resource key

		private boolean showFiltered = false;
		private boolean showCacheKey = false;

		// properties
		private String filterText = new String(); // resource id filter

		// service methods

		public ImageInfo getImageInfoAt(int index) {
			// Reads the key at a position in the current filtered list; an index past the end
			// throws IndexOutOfBoundsException, and a key with no ImageInfo gives null.
			String key = (String) getCurrentKeys().get(index);
			if (key != null) {
				Object value = get(key);
				if (value instanceof ImageInfo) {
					return (ImageInfo) value;
				}
			}
			return null;
		}

		public Object getImageAt(int row) {
			ImageInfo imageInfo = getImageInfoAt(row);
			if (imageInfo != null && imageInfo.image != null) {
				// Wraps the image in a label sized to the icon, which ImageTableCellRenderer
				// returns unchanged.
				ImageIcon imageIcon = new ImageIcon(imageInfo.image);
				JLabel label = new JLabel();
				label.setIcon(imageIcon);
				label.setPreferredSize(new Dimension(imageIcon.getIconWidth(),
						imageIcon.getIconHeight()));
				return label;
			}
			return ImageWatcher.EMPTY;
		}

		public String getCookedResourceNameAt(int row) {
			ImageInfo imageInfo = getImageInfoAt(row);
			if (imageInfo != null) {
				return imageInfo.cookedResourceName;
			}
			return ImageWatcher.EMPTY;
		}

		public String getDimensionAt(int row) {
			ImageInfo imageInfo = getImageInfoAt(row);
			if (imageInfo != null && imageInfo.image != null) {
				// AWT returns -1 for a width or height not yet known, so the text can read "-1x-1"
				// for an image still loading.
				int width = imageInfo.image.getWidth(null);
				int height = imageInfo.image.getHeight(null);
				return "" + width + "x" + height;
			}
			return ImageWatcher.EMPTY;
		}

		public Object getLocationAt(int row) {
			ImageInfo imageInfo = getImageInfoAt(row);
			if (imageInfo != null) {
				return imageInfo.resourceURL;
			}
			return ImageWatcher.EMPTY;
		}

		public Object getResourceNameAt(int row) {
			ImageInfo imageInfo = getImageInfoAt(row);
			if (imageInfo != null) {
				return imageInfo.resourceName;
			}
			return ImageWatcher.EMPTY;
		}

		public Iterator iterator() {
			return new DictionaryIterator(theInternalCache);
		}

		public Object get(Object key) {
			if (theInternalCache == null) {
				// Returns the NOTINCACHE marker rather than null for an unknown key or before the
				// first rebuild, so callers check instanceof ImageInfo instead of null.
				return NOTINCACHE;
			}
			Object value = theInternalCache.get(key);
			if (value == null) {
				return NOTINCACHE;
			}
			return value;
		}

		public void refresh() {
			// Only clears the cached key list; the next size or getImageInfoAt call rebuilds both
			// the list and the internal table.
			listKeys = null;
		}

		public int size() {
			return getCurrentKeys().size();
		}

		public String getKeyAt(int index) {
			// Unlike getImageInfoAt, an index past the end gives EMPTY instead of an exception.
			try {
				return (String) getCurrentKeys().get(index);
			} catch (IndexOutOfBoundsException e) {
				return ImageWatcher.EMPTY;
			}
		}
		
		// inner helper classes

		public class DictionaryIterator implements Iterator {

			private Enumeration e = null;

			public DictionaryIterator(Dictionary dict) {
				// A null dictionary leaves the enumeration null, so hasNext returns false at once.
				if (dict != null) {
					e = dict.keys();
				}
			}

			public DictionaryIterator(Hashtable dict) {
				if (dict != null) {
					e = dict.keys();
				}
			}

			@Override
			public boolean hasNext() {
				if (e == null) {
					return false;
				} else {
					return e.hasMoreElements();
				}
			}

			@Override
			public Object next() {
				return e.nextElement();
			}

			@Override
			public void remove() {
			}

		}

			/**
		 * this method is the heart of deriving the data models
		 */
		private List updateCacheImpl() {
			// Each rebuild starts from a fresh internal table, so entries that have left the
			// manager's tables drop out of the view.
			ArrayList listKeys = new ArrayList();
			theInternalCache = new Hashtable();
			if (getDebugConfigFileManager() != null) {
				Lru imageCache = getDebugConfigFileManager().getImageCache();
				Hashtable missingImages = getDebugConfigFileManager()
						.getMissingImages();
				Hashtable resourceMap = getDebugConfigFileManager()
						.getResourceMap();

				Enumeration e;

				// process missing images

				e = missingImages.keys();
				// Missing images go in first with only their names; their image stays null, so
				// getCurrentKeys counts them as missing.
				while (e.hasMoreElements()) {
					String resourceName = (String) e.nextElement();
					String cookedResourceName = (String) missingImages
							.get(resourceName);
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.resourceName = resourceName;
					imageInfo.cookedResourceName = cookedResourceName;
					theInternalCache.put(resourceName, imageInfo);
					listKeys.add(resourceName);
				}

				// process resource map

				e = resourceMap.keys();
				// Resource-map entries go in second, so a name found in both tables ends up with
				// the resource-map entry, since put replaces the earlier one.
				while (e.hasMoreElements()) {
					String resourceName = (String) e.nextElement();
					Object location = resourceMap.get(resourceName);
					// The location found in the resource map is the key into the image cache; if
					// the cache has no image for it, image stays null and the entry is listed as
					// missing.
					Image image = (Image) imageCache.get(location);
					ImageInfo imageInfo = new ImageInfo();
					imageInfo.resourceName = resourceName;
					// Only URL locations are kept; any other location leaves resourceURL null, so
					// filtering on location text cannot match it.
					if (location instanceof URL) {
						imageInfo.resourceURL = (URL) location;
					}
					imageInfo.image = image;
					theInternalCache.put(resourceName, imageInfo);
					listKeys.add(resourceName);
				}

			}

			return listKeys;
		}
		
		/**
		 * Collects all relevant resource keys for the view in a list. The list
		 * is cached for repeated views.
		 */
		public List getCurrentKeys() {
			// The list is rebuilt only after refresh or a flag change set it to null; repeated
			// table calls reuse it.
			if (listKeys == null) {
				listKeys = new ArrayList();
				updateCacheImpl();
				Iterator it = iterator();

				if (it != null) {
					String key = null;
					Object value = null;
					boolean existing = false;
					boolean ignoreCase = true;
					String toString = null;
					while (it.hasNext()) {
						key = (String) it.next();
						value = get(key);
						existing = false;
						// An entry counts as existing only when it has a loaded image; NOTINCACHE
						// values and entries with a null image count as missing.
						if (value instanceof ImageInfo) {
							ImageInfo imageInfo = (ImageInfo) value;
							if (imageInfo.image != null) {
								existing = true;
							}
							if (imageInfo.resourceURL != null) {
								toString = imageInfo.resourceURL.toString();
							}
						}
						if (existing) {
							if (showExisting) {
								// When showToString is on, an existing entry passes if the filter
								// matches either its key or its URL text; otherwise only the key
								// is tested.
								if (!showFiltered
										|| (showToString ? matchFilter(key, filterText, ignoreCase)
												|| matchFilter(toString,
														filterText, ignoreCase)
												: matchFilter(key, filterText,
														ignoreCase))) {
									listKeys.add(key);
								}
							}
						} else {
							if (showMissing) {
								// Missing entries are filtered on their key only.
								if (!showFiltered
										|| matchFilter(key, filterText,
												ignoreCase)) {
									listKeys.add(key);
								}
							}
						}
					}
					// Without sorting, rows follow the enumeration order of the internal
					// Hashtable.
					if (showSorted) {
						Collections.sort(listKeys, stringCmp);
					}
				}
			}
			return listKeys;
		}

		/**
		 * @param text
		 */
		public void setFilterText(String text) {
			// A change of letter case alone does not refresh, since matching ignores case; a
			// change from or to null does not refresh here either.
			if (filterText != null && text != null) {
				if (!filterText.equalsIgnoreCase(text)) {
					// flag change
					refresh();
				}
			}
			filterText = text;
			// Filtering is on only for non-empty text; toggling it triggers its own refresh
			// through setShowFiltered.
			setShowFiltered((filterText != null) && filterText.length() > 0);
		}

		/**
		 * @param show
		 */
		public void setShowMissing(boolean show) {
			// Each setter refreshes only when the value really changes, so setting the same value
			// again keeps the cached list.
			if (showMissing != show) {
				// flag change
				showMissing = show;
				refresh();
			}
		}

		/**
		 * @param show
		 */
		public void setShowExisting(boolean show) {
			if (showExisting != show) {
				// flag change
				showExisting = show;
				refresh();
			}
		}

		/**
		 * @param show
		 */
		public void setShowToString(boolean show) {
			if (showToString != show) {
				// flag change
				showToString = show;
				refresh();
			}
		}

		/**
		 * @param show
		 */
		public void setShowSorted(boolean show) {
			if (showSorted != show) {
				// flag change
				showSorted = show;
				refresh();
			}
		}

		/**
		 * @param show
		 */
		public void setShowFiltered(boolean show) {
			if (showFiltered != show) {
				// flag change
				showFiltered = show;
				refresh();
			}
		}

		/**
		 * @param show
		 */
		public void setShowCacheKey(boolean show) {
			if (showCacheKey != show) {
				// flag change
				showCacheKey = show;
				refresh();
			}
		}

		public boolean getShowMissing() {
			return showMissing;
		}

		public boolean getShowCacheKey() {
			return showCacheKey;
		}

		public boolean getShowExisting() {
			return showExisting;
		}

		public boolean getShowToString() {
			return showToString;
		}

		public boolean getShowSorted() {
			return showSorted;
		}

		public boolean getShowFiltered() {
			return showFiltered;
		}

		/**
		 * Substring match, case-insensitive when ignoreCase is set: the filter "btn" matches the
		 * key "images/BTN_ok.gif".
		 */
		private boolean matchFilter(String str, String filter,
				boolean ignoreCase) {
			if (ignoreCase) {
				return str.toUpperCase().indexOf(filter.toUpperCase()) >= 0;
			} else {
				return str.indexOf(filter) >= 0;
			}
		}

		/**
		 * @return Returns the debugConfigFileManager.
		 */
		public DebugConfigFileManager getDebugConfigFileManager() {
			return debugConfigFileManager;
		}

		/**
		 * @param debugConfigFileManager
		 *            The debugConfigFileManager to set.
		 */
		public void setDebugConfigFileManager(
				DebugConfigFileManager debugConfigFileManager) {
			// Replaces the source without clearing the key list; refreshView calls refresh
			// afterwards so the new manager is read.
			this.debugConfigFileManager = debugConfigFileManager;
		}

	} // end inner class ImageCacheModel

} // end class ImageWatcher
