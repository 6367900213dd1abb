/*
 * A Swing panel that shows data values as a key, value and class table, where the user can type
 * keys, edit values and act on rows through popup menus. The panel serves IData calls by passing
 * them to the inner DataTableModel. The model resolves an unknown key from the underlying data,
 * then the root data, then system properties, and caches each result in a Hashtable next to a
 * sorted key list. Wildcard keys and bracket-indexed keys can add many rows at once. The popup
 * listener records where the menu opened, and actionPerformed reads that point to pick the target
 * rows.
 */
package uk.co.calvanex.tools.format;

import java.awt.BorderLayout;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.DefaultTableModel;

import uk.co.calvanex.system.factory2.CurrencyManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface2.ICurrencyManager;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;

public class TemporaryDataPanel
extends JPanel
implements IData, ActionListener, ClipboardOwner
{
	private JTable table = null;
	private JScrollPane pane = null;
	/**
	 * Returned as the cell content for the blank entry row and for the class column of values that
	 * have no class to show.
	 */
	private static String empty = new String();
	/**
	 * Text shown in the value column when the stored value is the NullObject marker.
	 */
	private static String nullString = new String("null");
	/**
	 * Stored in place of null because a Hashtable cannot hold null values, so a key that resolved
	 * to nothing still keeps its row.
	 */
	private NullObject nullValue = new NullObject();
	private DataTableModel dtm = new DataTableModel();
	private JTextField editorField = new JTextField();
  /**
   * Set by the popup listener when a menu opens; actionPerformed reads it and clears it, and it
   * ignores any action fired while it is null.
   */
  private Point popupPoint = null;
  private ICurrencyManager currencyManager = null;

  public static String cmdCopy = "copy";
  public static String cmdPaste = "paste";
  public static String cmdRemove = "remove";
  public static String cmdRemoveAll = "remove all";
  public static String cmdRefresh = "refresh";
  public static String cmdExpand = "expand";
  /**
   * Each command string is both a menu item label and, through JMenuItem's default action command,
   * the text that actionPerformed compares against.
   */
  public static String cmdGetData = "get value from (root)data";

public TemporaryDataPanel(LayoutManager layout, boolean isDoubleBuffered) {
	super(layout, isDoubleBuffered);
  initialize();
}

public TemporaryDataPanel(LayoutManager layout) {
	super(layout);
  initialize();
}

public TemporaryDataPanel(boolean isDoubleBuffered) {
	super(isDoubleBuffered);
  initialize();
}

  public TemporaryDataPanel() {
    initialize();
  }

  /**
   * Every constructor calls this to wrap the table in a scroll pane and attach the popup listener,
   * so each panel gets one table and one set of menus.
   */
  public void initialize() {
    setLayout(new BorderLayout());
    pane = new JScrollPane();
    pane.getViewport().add(this.getDataTable());
    add(pane, BorderLayout.CENTER);

    createPopupMenu();
  }

  /**
   * Looked up for the current instance on first use and cached once found; it is needed only when
   * typed text parses as a decimal number.
   */
  public ICurrencyManager getCurrencyManager() {
    if(currencyManager==null)
      currencyManager = CurrencyManagerFactory.findCurrencyManager(InstanceThread.currentInstance());
    return currencyManager;
  }

	private JTable getDataTable() {
		if(table==null)
			table = new JTable(dtm);
		return table;
	}

	public void setRootData(IRootData rootData) {
		dtm.setRootData(rootData);
	}

	/**
	 * Passing the panel itself is ignored, because lookups of uncached keys would call back into
	 * this panel's getValue and recurse without end.
	 */
	public void setData(IData data) {
		if(data!=this)
			dtm.setUnderlyingData(data);
	}

	public void reset() {
		dtm.clear();
	}

	/**
	 * Resolves each name so that it appears as a row; the elements must be Strings, and a null
	 * vector does nothing.
	 */
	public void setUsedValues(Vector values) {
		if(values==null)
			return;

		for(int i=0; i<values.size(); i++)
			dtm.getValue((String)values.get(i));
	}

	public Object getValue(String name) {
		return dtm.getValue(name);
	}

	public void setValue(String name, Object value) {
		dtm.setValue(name, value);
	}

	/**
	 * Stores only the input's string form, not the input object.
	 */
	public void setValue(String name, IInput value) {
		dtm.setValue(name, value.stringValue());
	}

	
	/**
	 * Checks both mouse press and mouse release, because Swing platforms differ on which of the
	 * two reports the popup trigger.
	 */
	private class PopupListener
	extends MouseAdapter
	{	
		JPopupMenu popupLeft = null;
    JPopupMenu popupRight = null;

		public PopupListener(JPopupMenu popupLeft, JPopupMenu popupRight)
		{
			this.popupLeft = popupLeft;
      this.popupRight = popupRight;
		}	

		public void mousePressed(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		public void mouseReleased(MouseEvent e)
		{
			maybeShowPopup(e);
		}

		private void maybeShowPopup(MouseEvent e)
		{
			// Column 0 opens the row-operations menu; column 1 opens the value menu only for
			// editable cells, which excludes the blank row and setData keys; column 2 opens no
			// menu.
			if(e.isPopupTrigger() && (e.getComponent() == TemporaryDataPanel.this.getDataTable()))
			{
        int row = TemporaryDataPanel.this.getDataTable().rowAtPoint(e.getPoint());
        int column = TemporaryDataPanel.this.getDataTable().columnAtPoint(e.getPoint());
        TemporaryDataPanel.this.popupPoint = e.getPoint();
        switch(column){
          case 0 :
            popupLeft.show(e.getComponent(), e.getX(), e.getY());
            break;
          case 1 :
            if(dtm.isCellEditable(row, column))
              popupRight.show(e.getComponent(), e.getX(), e.getY());
        }
			}		
		}
	}


	/**
	 * The value menu offers the literals true, false, null and String, which actionPerformed
	 * writes into the cell as if typed, so setValueAt turns them into typed values.
	 */
	public void createPopupMenu() {
		javax.swing.JPopupMenu popupLeft = new JPopupMenu();
    javax.swing.JPopupMenu popupRight = new JPopupMenu();
		JMenuItem menuItem;

    menuItem = new JMenuItem(cmdCopy);
    menuItem.addActionListener(this);
    popupLeft.add(menuItem);
    menuItem = new JMenuItem(cmdPaste);
    menuItem.addActionListener(this);
    popupLeft.add(menuItem);
 
    popupLeft.add(new JSeparator());

    menuItem = new JMenuItem(cmdExpand);
    menuItem.addActionListener(this);
    popupLeft.add(menuItem);
    menuItem = new JMenuItem(cmdRefresh);
    menuItem.addActionListener(this);
    popupLeft.add(menuItem);

    popupLeft.add(new JSeparator());

    menuItem = new JMenuItem(cmdRemove);
    menuItem.addActionListener(this);
    popupLeft.add(menuItem);
		menuItem = new JMenuItem(cmdRemoveAll);
		menuItem.addActionListener(this);
		popupLeft.add(menuItem);

    menuItem = new JMenuItem("true");
    menuItem.addActionListener(this);
    popupRight.add(menuItem);
    menuItem = new JMenuItem("false");
    menuItem.addActionListener(this);
    popupRight.add(menuItem);
    menuItem = new JMenuItem("null");
    menuItem.addActionListener(this);
    popupRight.add(menuItem);
    menuItem = new JMenuItem("String");
    menuItem.addActionListener(this);
    popupRight.add(menuItem);

    popupRight.add(new JSeparator());

    menuItem = new JMenuItem(cmdGetData);
    menuItem.addActionListener(this);
    popupRight.add(menuItem);

		MouseListener popupListener = new PopupListener(popupLeft, popupRight);
		getDataTable().addMouseListener(popupListener);
	}



	public void actionPerformed(ActionEvent e)
	{   
    if(popupPoint==null)
      return;
    String cmd = e.getActionCommand();
    // The row and column come from where the popup opened, not from where the mouse is now.
    int row = getDataTable().rowAtPoint(popupPoint);
    int column = getDataTable().columnAtPoint(popupPoint);
    popupPoint = null;
    if(cmd.equals(cmdRemoveAll)) {
      dtm.clear();
      getDataTable().getSelectionModel().clearSelection();
      this.repaint();
      return;
    }
    else
    if(cmd.equals(cmdCopy)) {
      // Copy is offered only on the key column, so this puts the key text on the system clipboard.
      Object o = dtm.getValueAt(row, column);
      if(o!=null){
        StringSelection contents = new StringSelection(o.toString());
        Toolkit.getDefaultToolkit().getSystemClipboard().setContents(contents, this);
      }
      return;
    }
    else
    if(cmd.equals(cmdPaste)) {
      // Pasted clipboard text is treated as a key and resolved, which adds a row; content that
      // cannot be read as a string is dropped.
      Transferable content = Toolkit.getDefaultToolkit().getSystemClipboard().getContents(this);
      if(content!=null){
        try {
          String data = (String)content.getTransferData(DataFlavor.stringFlavor);
          if(data!=null){
            getValue(data);
          }
        }
        catch(UnsupportedFlavorException fe){}
        catch(IOException ioe){}
      }
      return;
    }

		try
		{
			// The action applies to the selected rows, or to the clicked row if none are selected;
			// if the clicked row is not among them, the selection is dropped and only that row is
			// used, so with rows 2 and 3 selected, a click on row 5 affects row 5 alone.
			int[] selectedRows = getDataTable().getSelectedRows();
      String[] keys = null;
			if(selectedRows==null || selectedRows.length==0){
				selectedRows = new int[1];
        selectedRows[0] = row;
      }
      boolean mouseOverSelectedRow = false;
      keys = new String[selectedRows.length];
      for(int i=0; i<selectedRows.length; i++){
        keys[i] = (String)dtm.getValueAt(selectedRows[i], 0);
        if(row==selectedRows[i])
          mouseOverSelectedRow = true;
      }
      if(!mouseOverSelectedRow){
        getDataTable().getSelectionModel().clearSelection();
        keys = new String[1];
        keys[0] = (String)dtm.getValueAt(row, 0);
        selectedRows = new int[1];
        selectedRows[0] = row;
      }

      boolean expand = cmd.equals(cmdExpand);
      boolean remove = cmd.equals(cmdRemove);
      boolean refresh = cmd.equals(cmdRefresh);
      boolean getdata = cmd.equals(cmdGetData);
      for(int i=0; i<keys.length; i++){
        // From the value menu, getData drops the cached value and resolves the key again; any
        // other command text is written as typed input, so "true" becomes a Boolean.
        if(column==1){
          if(getdata){
            dtm.remove(keys[i]);
            dtm.getValue(keys[i]);
          }
          else
          if(dtm.isCellEditable(selectedRows[i], 1))
            dtm.setValueAt(cmd, selectedRows[i], 1);
        }
        else
        if(expand){
          // Appending ".*" lists every property: "this.doc" becomes "this.doc.*", which
          // addDataProperties splits into the path "this.doc" and an empty prefix.
          dtm.getValue(keys[i]+".*");
        } 
        else
        if(remove){
          dtm.remove(keys[i]);
        }
        else
        if(refresh){
          // Removing the entry first makes getValue miss the cache and resolve the key afresh.
          dtm.remove(keys[i]);
          dtm.getValue(keys[i]);
        } 
      }
      if(remove || expand)
        getDataTable().getSelectionModel().clearSelection();
		}
		catch(ArrayIndexOutOfBoundsException exception){}
		this.repaint();
	}


  public void lostOwnership(Clipboard clipboard, Transferable contents) {}


	/**
	 * Cells come from listKeys, which gives the display order, and from tableFields, which maps
	 * each key to its value, so both must always hold the same keys. The overridden row count adds
	 * one blank row where a new key can be typed.
	 */
	public class DataTableModel
	extends DefaultTableModel
	{
		private String[] columnnames = {"key", "value", "class"};
		private Hashtable tableFields = null;
		private ArrayList listKeys = new ArrayList();
		private IData underlyingData = null;
		private IRootData rootData = null;
		private boolean showClass = true;
		private DataInspectorHelper helper = new DataInspectorHelper();

	public DataTableModel() {
		super();
	}

	public DataTableModel(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

	public DataTableModel(java.util.Vector columnNames, int numRows) {
		super(columnNames, numRows);
	}

	public DataTableModel(Object[] columnNames, int numRows) {
		super(columnNames, numRows);
	}

	public DataTableModel(java.util.Vector data, java.util.Vector columnNames) {
		super(data, columnNames);
	}

	public DataTableModel(Object[][] data, Object[] columnNames) {
		super(data, columnNames);
	}

		public Object getValueAt(int rowIndex, int columnIndex) {
			// Any row at or past the number of stored keys is the blank entry row and shows empty
			// text in every column.
			if(rowIndex>=getTableFields().size())
				return TemporaryDataPanel.empty;

			String key = (String)listKeys.get(rowIndex);
			if(columnIndex==0)
				return key;
			Object value = getTableFields().get(key);
			if(columnIndex==2){
				if(value==null)
					return TemporaryDataPanel.empty;
				if(value instanceof NullObject)
					return TemporaryDataPanel.empty;
				String cls = value.getClass().getName();
				// Strips the 10-character "java.lang." prefix, so "java.lang.Integer" is shown as
				// "Integer".
				if(cls.startsWith("java.lang."))
					cls = cls.substring(10);
				return cls;
			}

			if(value instanceof NullObject)
				return TemporaryDataPanel.nullString;

			/* Put quotes around string data */
			if(value instanceof String){
				String s = (String)value;
				// Strings that already start with a quote are shown as they are, so quotes are
				// never doubled.
				if(!s.startsWith("\""))
					return ("\"" + s + "\"");
				else
					return value;
			}

			return value;
		}

		/**
		 * Column 0 resolves a new key, column 1 converts the entered text to a typed value.
		 */
		public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
			if(columnIndex==0){ /* user entered new key */
				getValue(aValue.toString()); /* resolve key/value pair */
				return;
			}
			else
			if(columnIndex==1){  /* user entered or change a value (cell editor) */
				String key = (String)listKeys.get(rowIndex);
				if(aValue instanceof String){
					String value = (String)aValue;
					if(value.length()>0){
						// Quoted input is unquoted and kept as a String: "\"abc\"" and "\"abc"
						// both store abc. Quoting is how a user stores the text true as a string
						// rather than as a Boolean.
						if(value.startsWith("\"")){
							value = value.substring(1);
							if(value.endsWith("\""))
								value = value.substring(0, value.length()-1);
							aValue = value;
						}
						else
						if(value.equalsIgnoreCase("true"))
							aValue = new Boolean(true);
						else
						if(value.equalsIgnoreCase("false"))
							aValue = new Boolean(false);
						else
						if(value.equalsIgnoreCase("null"))
							aValue = new NullObject();	// force the null value
						else
						if(value.equalsIgnoreCase("String"))
							aValue = new String("String");
						else
						{
							try {
								// Conversion tries types in a fixed order. For example, "12"
								// becomes an Integer; "12.5" fails as an integer and becomes a
								// currency with the value 12.5; other text is tried as a
								// LocalDate, then as a LocalTime. If every parse fails, the typed
								// String is kept. Any exception from the currency manager also
								// falls through to the date and time parsing.
								Integer.parseInt(value);
								aValue = new Integer(value);
								} 
							catch (NumberFormatException nfe) {
								boolean isCurrency = false;
								try {
									double d = Double.parseDouble(value);
									aValue = TemporaryDataPanel.this.getCurrencyManager().newCurrency(null, d);
									isCurrency = true;
								} catch (NumberFormatException nfe2) {
                } catch (Exception e) {
                }
                if(!isCurrency){
                try {
  								aValue = LocalDate.valueOf(value);
								}
                catch(IllegalArgumentException eli){
                  try {
  								  aValue = LocalTime.valueOf(value);
								  }
                  catch(IllegalArgumentException vli){}
                }
                }
							}
						}
					}
				}
				// The row already exists in listKeys, so only the map is updated, and no change
				// event is fired here.
				getTableFields().put(key, aValue);
			}
		}

		public String getColumnName(int column) {
			if(column<columnnames.length)
				return columnnames[column];
			// Columns beyond the named ones are labelled with their 1-based position.
			return Integer.toString(column+1);
		}

		public int getColumnCount() {
			if(showClass)
				return 3;
			else
				return 2;
		}

		/* One extra row for entering a new key */
		public int getRowCount() {
			return getTableFields().size()+1;
		}

		/* Clears the table  */
		public void clear() {
			// Both structures are cleared together to keep the key list and the map in step.
			listKeys.clear();
			getTableFields().clear();
			fireTableDataChanged();
		}


		/* name = e.g. (this).(Document*).(tables.table*) */
		public void addDataProperties(String name, IData owner) {
      String key = null;
      Object value = null;
      boolean recurse = false;

			if(owner==null)
				return;

			int star = name.indexOf('*');
			if(star>=0){
				String pattern;
				pattern = name.substring(star);
				if(pattern.startsWith("**"))
					recurse = true;
				name = name.substring(0, star);		// e.g. 'this.achievement*' -> 'this.achievement'
				int dot = name.lastIndexOf(".");
				String prefix = null;
				if(dot>=0){
					prefix = name.substring(dot+1).toLowerCase();
					name = name.substring(0, dot);		// e.g. 'this.achievement' -> 'this'
				}
				else{
					prefix = name;
					name = "";
				}
				// An empty path, as in "achievement*", searches the owner's own properties.
				if(name.length()>0)
					value = owner.getValue(name);
				else
					value = owner;
        String[] names = null;
				if(value!=null)
					names = helper.getPropertiesStartingWith(prefix, value);
				if(names!=null){
					for(int i=0; i<names.length; i++){
						if(name.length()>0)	/* e.g. 'this' */
							key = name + "." + names[i];
						else
							key = names[i];
						value = owner.getValue(key);
						setValue(key, value);
						if(recurse){
							// A "**" pattern recurses into each IData value with key + ".**",
							// which has an empty prefix, so every nested property is listed too.
							if(value instanceof IData)	/* e.g. 'this.achievement' */
								addDataProperties(key + ".**", owner);
						}
					}
				}
				return;
			}

			value = owner.getValue(name);
			setValue(name, value);
		}


		/*
		 * Sets the root data object
		 */
		public void setRootData(IRootData rootData) {
			this.rootData = rootData;
		}


		/*
		 * Sets the underlying data object
		 */
		public void setUnderlyingData(IData data) {
			underlyingData = data;
		}


	/* Looks up value using key in following order:
	 *	1. underlying data object
	 *	2. root data object
	 *	3. system property list
	 */
	private Object internalGetValue(String name) {
    if(name==null || name.length()==0)
      return null;

    Object value = null;

    try {

		/* Get value for public array data */
		int lbracket, rbracket, index;
		// Splits indexed keys: "list[2].name" gives the base "list", the index 2 and the tail
		// ".name". The base is resolved recursively, which also adds it as a row. Arrays and
		// Vectors are read by position, while a Hashtable yields the index-th key of its key
		// enumeration. A non-numeric index returns the exception text, and a missing or misplaced
		// "]" returns null.
		if((lbracket=name.indexOf('['))>=0){
			rbracket = name.indexOf(']');
			if(rbracket<lbracket)
				return null;
			String key = name.substring(0, lbracket);	// e.g. 'this.achievement'
			String tail = name.substring(rbracket+1);
			/* Get index */
			try {
				index = Integer.parseInt(name.substring(lbracket+1,rbracket));
				} 
			catch (NumberFormatException nfe) {
				return nfe.toString();
				}
      try {
          Object objects = internalGetValue(key);
          if(objects instanceof Object[])
					  value = ((Object[])objects)[index];
          if(objects instanceof Vector)
            value = ((Vector)objects).get(index);
          if(objects instanceof Hashtable){
            Enumeration e = ((Hashtable)objects).keys();
            for(int i=0; i<=index; i++){
              value = e.nextElement();
            }
          }
          if(value!=null){		// is it an object reference ?
            // The tail must be a dot followed by a property of an IData element. With a star,
            // every property that starts with the given prefix is added as a row named like
            // "list[2].prop".
            if(tail.length()>0){
              /* Test tail */
              if(!(value instanceof IData))
                return null;
              if(!tail.startsWith("."))
                return null;
              tail = tail.substring(1);	// remove dot

              int asterisk = tail.indexOf("*");
              if(asterisk>=0){
                IData owner = (IData)value;
                String prefix = tail.substring(0, asterisk);
                // Get all matching properties.
                String[] names = helper.getPropertiesStartingWith(prefix, value);
                name = key + "[" + index + "].";
                for(int i=0; i<names.length; i++){
                  key = name + names[i];
                  value = owner.getValue(names[i]);
                  setValue(key, value);
                }
                return null;	// Do the setValue() locally
              }
              value = ((IData)value).getValue(tail);
            }
            // The full indexed name becomes a row holding the resolved element or property; a null
            // result adds no row.
            setValue(name, value);
          }
				return value;
        }
        catch(Exception exc){
          // Any failure while indexing is stored as the exception text under the requested name.
          setValue(name, exc.toString());
          return value;
        }
			}

		/* Check for wildcards for public data*/
		if(name.indexOf('*')>=0){
			if(rootData!=null)
				addDataProperties(name, rootData);
			if(underlyingData!=null)
				addDataProperties(name, underlyingData);
			return null;	// Do the setValue() locally
			}

		// Lookup order is the underlying data, then the root data, then system properties; "this"
		// in any letter case means the underlying data object itself.
		if(value==null && underlyingData!=null){
			if(name.equalsIgnoreCase("this"))
				value = underlyingData;
			else
				value = underlyingData.getValue(name);
		}

		if(value==null && rootData!=null)
			value = rootData.getValue(name);

		if(value==null)
			value = System.getProperty(name);
		// Names that resolve to nothing are cached as the NullObject marker, so they show as null
		// and later calls skip the lookup.
		if(value==null)
			value = nullValue;

		setValue(name, value);
		return value;
    }
    catch(NullPointerException exc){}
    return value;
	}


	/**
	 * Names starting with "+" are ignored. Names starting with "setData." are read from the root
	 * data on every call and never served from the cache. Other names are resolved once and then
	 * read from the map, with the NullObject marker turned back into null.
	 */
	public Object getValue(String name) {
    Object value = null;

    if(name==null || name.length()==0)
      return null;

    if(name.startsWith("+"))
      return null;

		if(name.startsWith("setData.")){
			value = rootData.getValue(name);
			setValue(name, value);
			return value;
			}

		if(!getTableFields().containsKey(name))
			value = internalGetValue(name);	// Resolve user's request and set value in table

		value = getTableFields().get(name);
    if(value instanceof NullObject)
      return null;
    else
		  return value;
	}


	public void setValue(String name, Object value) {
		setValue(name, value, true);
	}


	/**
	 * A new key is appended and the key list is re-sorted; null is stored as the marker; the
	 * change event lets the table redraw.
	 */
	private void setValue(String name, Object value, boolean sort) {
		if(!getTableFields().containsKey(name)){
			listKeys.add(name);
			if(sort)
				sortKeys();
		}
		if(value==null)
			value = nullValue;
		getTableFields().put(name, value);
		fireTableDataChanged();
	}


	private void sortKeys() {
		if(listKeys!=null)
			Collections.sort(listKeys, FormatUtilities.stringCmp);
	}


	/**
	 * Removes the key from both the list and the map, so the row disappears.
	 */
	private void remove(String key) {
		listKeys.remove(key);
		getTableFields().remove(key);
    fireTableDataChanged();
	}


		public boolean isCellEditable(int row, int col) {
			/* Entering a new key in the table */
			if((row)>=getTableFields().size()){ /* last unused row */
				if(col==0)
					return true;
				else
					return false; /* value column not editable in the unused row */
				}

			if(col==0)	/* keys are editable */
        return true;
			else
			if(col==1){	/* enable values excluding 'setData.???' */
        // Keys starting with "setData" are read-only here, in line with getValue reloading setData
        // keys from the root data.
        Object key = getValueAt(row, 0);
        if(key instanceof String && ((String)key).startsWith("setData"))
          return false;
        return true;
      }

      return false;
		}	

		/**
		 * The map is created on first use.
		 */
		public Hashtable getTableFields() {
			if(tableFields==null)
				tableFields = new Hashtable();
			return tableFields;
		}
	}


	/**
	 * Marker for an explicit null; checks use instanceof, so any instance of it counts.
	 */
	public class NullObject {}


	/**
	 * This panel has no custom extension.
	 */
	public IData getCustomExtension() {
		return null;
	}

  public void setCustomExtension(IData obj) {
  }

}
