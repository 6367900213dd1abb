/*
 * A Swing window for inspecting and exporting the format cache held by a DebugFormatManager. The
 * constructor resolves the format and language managers for the current instance thread before
 * building the view; with any other manager type, the view is just a message. Toggles and the
 * filter field write display flags into the shared FormatCacheModel and then call refreshScreen.
 * refreshScreen pulls the manager's caches into the edit panel and the model, then refreshes the
 * table model. Selecting a table row passes that row's cache key to the edit panel, and Export
 * writes every cached format into a chosen directory.
 */
package uk.co.calvanex.tools.format;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Hashtable;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

import uk.co.calvanex.system.engine.output.FormatFileLocator;
import uk.co.calvanex.system.engine2.DebugFormatManager;
import uk.co.calvanex.system.factory2.FormatManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.LanguageManagerFactory;
import uk.co.calvanex.system.iface.IConfigInfo;
import uk.co.calvanex.system.iface2.IFormatManager;
import uk.co.calvanex.system.iface2.ILanguageManager;
import uk.co.calvanex.util.Lru;

/**
 * Implements ListSelectionListener so that getFormatTable can register the frame itself on the
 * table's selection model.
 */
public class FormatWatcherFrame extends JFrame implements ListSelectionListener
{

	private JPanel mainPanel = new JPanel();
	private JPanel buttonPanel = new JPanel();
	private JPanel buttonPanel1 = new JPanel();
	private JPanel buttonPanel2 = new JPanel();
	private JButton refreshButton = new JButton();
	private JButton clearButton = new JButton();
	private JButton exportButton = new JButton();
	private BorderLayout borderLayout1 = new BorderLayout();
	private BorderLayout borderLayout2 = new BorderLayout();
	private JRadioButton cacheKeyButton = new JRadioButton();
	private JRadioButton existingButton = new JRadioButton();
	private JRadioButton missingButton = new JRadioButton();
	private JRadioButton toStringButton = new JRadioButton();
	private JRadioButton sortedButton = new JRadioButton();
	private JRadioButton repositoryButton = new JRadioButton();
	private JTextField filterField = new JTextField();
	private JLabel filterLabel = new JLabel();
	private JSplitPane splitpanel = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
	private FormatFilePanel editPanel = new FormatFilePanel();
	private JScrollPane jScrollPane1 = new JScrollPane();
	/**
	 * Built lazily by getFormatTable; FormatTableModel.refresh reads this field directly, which
	 * works because refresh is only reached through getFormatTable().getModel().
	 */
	private JTable formatTable = null;

	private IFormatManager formatManager = null;
	private ILanguageManager languageManager = null;
	private IConfigInfo configInfo = null;
	/**
	 * Format names from FormatRepository, loaded on the first selection of the repository toggle
	 * and reused after that; null until then.
	 */
	private HashSet repository = null;

	/**
	 * A single model shared by the table model, every toggle handler and valueChanged, so table
	 * rows and edit-panel keys index the same list.
	 */
	private FormatCacheModel cacheModel = new FormatCacheModel();
	/**
	 * Returned by the table model when it has no cache model or gets an unknown column index.
	 */
	private String empty = new String();
	private FormatUtilities formatUtilities = new FormatUtilities();

	/**
	 * The managers are resolved before initView because initView checks the format manager's type
	 * to choose between the full view and the message-only view; an initView failure is printed
	 * and leaves the frame partly built.
	 */
	public FormatWatcherFrame()
	{
		getFormatManager();
		getLanguageManager();

		try
		{
			initView();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Forwarded to the edit panel, which does its own work with the configuration.
	 */
	public void setConfigInfo(IConfigInfo configInfo)
	{
		this.configInfo = configInfo;

		editPanel.setConfigInfo(configInfo);
	}

	public void setOutputPath(String path)
	{
		editPanel.setOutputPath(path);
	}

	public void setDataCached(Boolean b)
	{
	}

	/**
	 * Resolved once and kept for the life of the frame, so the instance thread that is current at
	 * the first call, which is in the constructor, fixes the manager.
	 */
	private IFormatManager getFormatManager()
	{
		if(formatManager == null)
		{
			formatManager = FormatManagerFactory.findFormatManager(InstanceThread.currentInstance());
		}
		return formatManager;
	}

	/**
	 * Same lazy, once-only lookup as getFormatManager, but public.
	 */
	public ILanguageManager getLanguageManager()
	{
		if(languageManager == null)
		{
			languageManager = LanguageManagerFactory.findLanguageManager(InstanceThread.currentInstance());
		}
		return languageManager;
	}

	/**
	 * Language and filter text are pushed into the model first, so that the model refresh
	 * triggered through the table model uses the current values; with a manager that is not a
	 * DebugFormatManager, only revalidate and repaint run.
	 */
	public void refreshView()
	{
		cacheModel.setPreferredLanguage(getLanguageManager().getLangInfo(null).getLanguage());
		cacheModel.setFilterText(filterField.getText());

		if(getFormatManager() instanceof DebugFormatManager)
		{
			Lru cache = ((DebugFormatManager)getFormatManager()).getCache();
			Hashtable dataCache = ((DebugFormatManager)getFormatManager()).getDataCache();
			editPanel.setCache(cache);
			editPanel.setDataCache(dataCache);
			// The same Lru instance goes to both the edit panel and the model, so both read one
			// live cache rather than a snapshot.
			cacheModel.setCache(cache);
			((FormatTableModel)getFormatTable().getModel()).refresh();
		}
		getFormatTable().revalidate();

		repaint();
	}

	private void initView() throws Exception
	{
		// Without a DebugFormatManager, the method returns before any button, listener or table is
		// set up, leaving only the text area.
		if(!(getFormatManager() instanceof DebugFormatManager))
		{
			JTextArea textArea = new JTextArea();
			textArea.setText("DebugFormatManager not installed.\nSet Property -DFormatManager.implementation=uk.co.calvanex.system.engine2.DebugFormatManager");
			textArea.setEditable(false);
			getContentPane().add(textArea);
			return;
		}

		refreshButton.setText("Refresh");
		refreshButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				refreshButton_actionPerformed(e);
			}
		});

		clearButton.setText("Clear Cache");
		clearButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				clearButton_actionPerformed(e);
			}
		});

		exportButton.setText("Export");
		exportButton.setToolTipText("Export all cached format files");
		exportButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				exportButton_actionPerformed(e);
			}
		});

// Initialise content panel

		mainPanel.setLayout(borderLayout2);

		existingButton.setToolTipText("Include existing format files in the listing");
		existingButton.setText("existing");
		existingButton.setSelected(true);
		// Each model flag is set next to its toggle's initial state so the first refresh matches
		// what is shown: existing on, toString on, cachekey off, sorted on; missing keeps the
		// model's own default.
		cacheModel.setShowExisting(true);

		existingButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				existingButton_actionPerformed(e);
			}
		});

		missingButton.setToolTipText("Include missing files in the listing");
		missingButton.setText("missing");

		missingButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				missingButton_actionPerformed(e);
			}
		});

		toStringButton.setToolTipText("Include OutputJob.toString in the listing");
		toStringButton.setText("toString");
		toStringButton.setSelected(true);
		cacheModel.setShowToString(true);

		toStringButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				toStringButton_actionPerformed(e);
			}
		});

		cacheKeyButton.setToolTipText("Include cachekey in the listing");
		cacheKeyButton.setText("cachekey");
		cacheKeyButton.setSelected(false);
		cacheModel.setShowCacheKey(false);

		cacheKeyButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				cacheKeyButton_actionPerformed(e);
			}
		});

		repositoryButton.setToolTipText("Locate all format files");
		repositoryButton.setText("repository");
		// Starts off, so the model has no repository until the toggle is first selected.
		repositoryButton.setSelected(false);

		repositoryButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				repositoryButton_actionPerformed(e);
			}
		});

		sortedButton.setToolTipText("Sort by resource name");
		sortedButton.setText("sorted");
		sortedButton.setSelected(true);
		cacheModel.setShowSorted(true);

		sortedButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				sortedButton_actionPerformed(e);
			}
		});

		filterLabel.setText("Filter:");
		filterField.setText("");
		filterField.setColumns(20);

		// The filter is applied only when Enter is pressed, through refreshScreen; other
		// keystrokes just edit the text.
		filterField.addKeyListener(new KeyAdapter()
		{
			public void keyPressed(KeyEvent e)
			{
				filterField_keyPressed(e);
			}
		});

		editPanel.setPreferredSize(new Dimension(200, 50));

		// Closing the window through the title bar does nothing unless some other code handles the
		// window-closing event.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);

		mainPanel.add(buttonPanel, BorderLayout.SOUTH);

		// One constraints object is reused for every component; the filter field gets gridwidth 2
		// and weightx 2, so it takes twice the spare width, and both values are reset to 1 for the
		// toggles that follow.
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.gridheight = 1;
		constraints.gridwidth = 1;
		constraints.insets = new Insets(2, 2, 2, 2);
		constraints.fill = GridBagConstraints.HORIZONTAL;

		GridBagLayout gbl = new GridBagLayout();
		buttonPanel.setLayout(gbl);
		gbl.setConstraints(clearButton, constraints);
		buttonPanel.add(clearButton);

		gbl.setConstraints(exportButton, constraints);
		buttonPanel.add(exportButton);

		gbl.setConstraints(filterLabel, constraints);
		buttonPanel.add(filterLabel);

		constraints.gridwidth = 2;
		constraints.weightx = 2;
		gbl.setConstraints(filterField, constraints);
		buttonPanel.add(filterField);

		constraints.gridwidth = 1;
		constraints.weightx = 1;
		gbl.setConstraints(sortedButton, constraints);
		buttonPanel.add(sortedButton);

		gbl.setConstraints(missingButton, constraints);
		buttonPanel.add(missingButton);

		gbl.setConstraints(existingButton, constraints);
		buttonPanel.add(existingButton);

		gbl.setConstraints(cacheKeyButton, constraints);
		buttonPanel.add(cacheKeyButton);

		gbl.setConstraints(toStringButton, constraints);
		buttonPanel.add(toStringButton);

		gbl.setConstraints(repositoryButton, constraints);
		buttonPanel.add(repositoryButton);

		gbl.setConstraints(refreshButton, constraints);
		buttonPanel.add(refreshButton);

		// The edit panel is placed here and then added again as the split pane's top at 338; a
		// Swing component has only one parent, so the second add takes it out of mainPanel, which
		// keeps the buttons and the table.
		mainPanel.add(editPanel, BorderLayout.NORTH);

		mainPanel.add(jScrollPane1, BorderLayout.CENTER);
		jScrollPane1.getViewport().add(getFormatTable(), null);

		splitpanel.add(editPanel, JSplitPane.TOP);
		splitpanel.add(mainPanel, JSplitPane.BOTTOM);
		// The divider sits 200 pixels from the top, giving the edit panel that height at first.
		splitpanel.setDividerLocation(200);

		getContentPane().add(splitpanel);
	}

	private void refreshButton_actionPerformed(ActionEvent e)
	{
		refreshScreen();
	}

	private void cacheKeyButton_actionPerformed(ActionEvent e)
	{
		cacheModel.setShowCacheKey(cacheKeyButton.isSelected());
		refreshScreen();
	}

	private void clearButton_actionPerformed(ActionEvent e)
	{
		getFormatManager().clearCache();
		refreshScreen();
	}

	private void exportButton_actionPerformed(ActionEvent e)
	{
		// The chooser starts at the working directory and accepts directories only; export runs
		// only on approval with an existing directory.
		JFileChooser fileChooser = new JFileChooser();
		File f = new File(".");
		fileChooser.setSelectedFile(f);
		fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
		if(fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION)
		{
			File selectedFile = fileChooser.getSelectedFile();
			if(selectedFile != null && selectedFile.isDirectory())
			{
				exportCachedFormatFiles(selectedFile);
			}
		}
	}

	/**
	 * Each cache key is cast to String and parsed by FormatFileLocator. A language of "en" or
	 * empty counts as default, and the negated flag picks both the reader and the output path. For
	 * example, "en" gives defaultLanguage true, so false is passed to both calls.
	 */
	private void exportCachedFormatFiles(File outputDirectory)
	{
		if(getFormatManager() instanceof DebugFormatManager)
		{
			Lru cache = ((DebugFormatManager)getFormatManager()).getCache();
			Enumeration e = cache.keys();
			while(e.hasMoreElements())
			{
				Object key = e.nextElement();
				cache.get(key);

				FormatFileLocator locator = new FormatFileLocator((String)key);
				boolean defaultLanguage = "en".equals(locator.getLanguage()) || "".equals(locator.getLanguage());

				try
				{
					Reader r = formatUtilities.getOutputJobReader(locator, !defaultLanguage);
					File f = new File(outputDirectory, locator.getResourceName("format", !defaultLanguage));
					// If the parent directory can't be created, that entry is skipped, but its
					// reader is still closed at 406.
					if(f.getParentFile().isDirectory() || f.getParentFile().mkdirs())
					{
						// Copies one character at a time through a writer with no explicit
						// charset, so the platform default encoding applies.
						Writer w = new OutputStreamWriter(new FileOutputStream(f));
						int b ;
						while(( b = r.read()) != -1){
							w.write(b);
						}
						w.flush();
						w.close();
					}
					r.close();
				}
				catch(Exception e1)
				{
					// A failure on one entry is printed, and the loop goes on with the next key.
					e1.printStackTrace();
				}

			}
		}
	}

	/**
	 * The five components covered by enableButtons are disabled for the refresh; clear, export,
	 * cachekey and repository stay enabled throughout.
	 */
	private void refreshScreen()
	{
		enableButtons(false);

		// Any failure during the refresh is logged and not rethrown so the buttons are always re-enabled.
		try
		{
			refreshView();
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		enableButtons(true);
	}

	/**
	 * Table rows map straight onto model rows, since the table has no sorter, so the selected view
	 * index is used directly as the model index.
	 */
	public void valueChanged(ListSelectionEvent e)
	{
		int row = getFormatTable().getSelectedRow();
		String cacheKey = cacheModel.getKeyAt(row);
		editPanel.setCacheKey(cacheKey);
		editPanel.revalidate();
		repaint();
	}

	private void enableButtons(boolean b)
	{
		sortedButton.setEnabled(b);
		refreshButton.setEnabled(b);
		missingButton.setEnabled(b);
		existingButton.setEnabled(b);
		toStringButton.setEnabled(b);
	}

	private void filterField_keyPressed(KeyEvent e)
	{
		if(e.getKeyCode() == KeyEvent.VK_ENTER)
		{
			refreshScreen();
		}
	}

	private void toStringButton_actionPerformed(ActionEvent e)
	{
		cacheModel.setShowToString(toStringButton.isSelected());
		refreshScreen();
	}

	private void missingButton_actionPerformed(ActionEvent e)
	{
		cacheModel.setShowMissing(missingButton.isSelected());
		refreshScreen();
	}

	private void existingButton_actionPerformed(ActionEvent e)
	{
		cacheModel.setShowExisting(existingButton.isSelected());
		refreshScreen();
	}

	private void sortedButton_actionPerformed(ActionEvent e)
	{
		cacheModel.setShowSorted(sortedButton.isSelected());
		refreshScreen();
	}

	/**
	 * The first selection builds a FormatRepository once and adds its languages to the model;
	 * later selections reuse the stored set, and deselecting only detaches it from the model.
	 */
	private void repositoryButton_actionPerformed(ActionEvent e)
	{
		if(repositoryButton.isSelected())
		{
			if(repository == null)
			{
				FormatRepository rep = new FormatRepository();
				repository = rep.getFormatNames();
				HashSet languages = rep.getUsedLanguages();
				cacheModel.addLanguages(languages);
			}
			cacheModel.setRepository(repository);
		}
		else
		{
			cacheModel.setRepository(null);
		}
		refreshScreen();
	}

	/**
	 * Creates the table on first use with a FormatTableModel over the shared cacheModel,
	 * single-row selection and this frame as the selection listener.
	 */
	private JTable getFormatTable()
	{
		if(formatTable == null)
		{
			formatTable = new JTable();
			FormatTableModel tableModel = new FormatTableModel();
			tableModel.setFormatCacheModel(cacheModel);
			formatTable.setModel(tableModel);
			formatTable.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			formatTable.getSelectionModel().addListSelectionListener(this);
		}
		return formatTable;
	}

	// Inner Class FormatTableModel

	private class FormatTableModel extends AbstractTableModel
	{
		/**
		 * Indexes 0 to 4 match the cases in getValueAt and the count returned by getColumnCount.
		 */
		private String[] columnnames =
		{
			"Language",
			"Device",
			"Format",
			"Cache Key",
			"IOutputJob.toString"
		};

		private FormatCacheModel cacheModel = null;

		/**
		 * These two flags record the column visibility last applied. They start false, so the
		 * first refresh sees showToString differ from the model's true and rebuilds the columns.
		 */
		private boolean showToString = false;

		private boolean showCacheKey = false;

		public void setFormatCacheModel(FormatCacheModel cacheModel)
		{
			this.cacheModel = cacheModel;
		}

		public Object getValueAt(int row, int column)
		{
			if(cacheModel == null)
			{
				// With no model attached, every cell shows the empty string and getRowCount
				// reports zero.
				return empty;
			}

			Object value = null;

			switch(column)
			{
				case 0:
				return cacheModel.getLanguageAt(row);

				case 1:
				return cacheModel.getDeviceAt(row);

				case 2:
				return cacheModel.getFormatAt(row);

				case 3:
				return cacheModel.getKeyAt(row);

				case 4:
				return cacheModel.getValueAt(row);

				default:
				return empty;
			}
		}

		public int getRowCount()
		{
			if(cacheModel == null)
			{
				return 0;
			}

			return cacheModel.size();
		}

		public String getColumnName(int column)
		{
			if(column < columnnames.length)
			{
				return columnnames[column];
			}
			// A column past the names gets its 1-based number, e.g. column 5 gives "6", though
			// getColumnCount limits the table to indexes 0 to 4.
			return Integer.toString(column + 1);
		}

		public int getColumnCount()
		{
			return 5;
		}

		/**
		 * After the model refresh, a change in either visibility flag rebuilds all five columns
		 * from the model and then removes the hidden ones; otherwise only a data-changed event is
		 * fired.
		 */
		public void refresh()
		{
			if(cacheModel != null)
			{
				cacheModel.refresh();
				// Example: at the first refresh, toString is on and cachekey is off, so the flags
				// differ, the columns are rebuilt, and only the cache key column is removed.
				if(showToString != cacheModel.getShowToString() || showCacheKey != cacheModel.getShowCacheKey())
				{
					showToString = cacheModel.getShowToString();
					showCacheKey = cacheModel.getShowCacheKey();

					formatTable.createDefaultColumnsFromModel();

					TableColumnModel tcm = formatTable.getColumnModel();
					// Both columns are fetched before any removal, so removing column 3 doesn't
					// shift the lookup of the toString column.
					TableColumn columnCacheKey = tcm.getColumn(3);
					TableColumn columnToString = tcm.getColumn(4);

					if(!showCacheKey)
					{
						tcm.removeColumn(columnCacheKey);
					}

					if(!showToString)
					{
						tcm.removeColumn(columnToString);
					}
				}
				else
				{
					fireTableDataChanged();
				}
			}
		}
	}

}
