/*
 * Edits one named group of on-screen buttons. It shows a column of tab buttons on the right, a
 * card stack beside it holding one column of action buttons per tab, and an editor area for
 * whichever button was last clicked. Each button's name holds its action or target tab, with
 * "(none)" marking an empty slot, and a button's index in its column is its row. initialize() must
 * run first, because it builds every panel and loads the stored rows, tabs and buttons from
 * ConfigReader under this editor's name. save() writes the same structure back to ConfigReader,
 * and setRows() keeps every column the same length.
 */
package uk.co.calvanex.tools.workbook;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.TreeMap;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import uk.co.calvanex.tools.workbook.panel.IPanelEditor;
import uk.co.calvanex.tools.workbook.panel.PanelButtonEditor;
import uk.co.calvanex.tools.workbook.panel.RowsEditor;
import uk.co.calvanex.tools.workbook.panel.TabButtonEditor;

public class PanelEditor extends JPanel implements IPanelEditor {

  /**
   * Marks an unassigned button slot and also names the one card that holds no buttons, which
   * selectPanel(NONE) creates.
   */
  private static final String NONE  = "(none)";
  private static final String DUMMY = "dummy";

  private static final boolean TABS = true;

  /**
   * Each name gets its own card at the end of initialize(), even if no tab button points to it;
   * repeated names such as "Discounts" find the existing card and add nothing.
   */
  private static final String[] typicalPanels = {
    "Safe",
    "Reports",
    "Sale",
    "Logon",
    "UnknownItem",
    "ItemSale",
    "Discounts",
    "Refunds",
    "DeptSale",
    "VoucherSale",
    "Receipts",
    "Transaction",
    "Cash",
    "CardCheck",
    "Discounts",
    "Foreign",
    "Voucher",
    "Receipts",
    "CashOffice",
  };

  /**
   * Compared as plain text with each stored action_typ and written back unchanged by save(), so
   * stored values must match this exact string to be recognised.
   */
  private static final String TAB_BUTTON
    = "${ISchemaConstants.VALC_PANEL_ACTION_TYPE_PANEL_CHANGE}";
  private static final String ACTION_BUTTON
    = "${ISchemaConstants.VALC_PANEL_ACTION_TYPE_STATE_EVENT}";

  /**
   * Supplies the tab ids and the fresh button ids used as keys during save().
   */
  private PanelController controller;

  private String name;
  private int groupId;
  /**
   * Number of buttons in the tab column and in every card except NONE; stays 7 unless the stored
   * entry has a "rows" value.
   */
  private int rows = 7;
  /**
   * Set by markDirty() and setRows(); only save() clears it.
   */
  private boolean dirty;
  /**
   * Maps a card name to its button column; being a TreeMap, getPanelNames() returns the names in
   * sorted order.
   */
  private TreeMap panelHash = new TreeMap();

  private CardLayout switchLayout;
  private JPanel tabPanel;
  private JPanel switchPanel;
  private JPanel mainPanel;
  /**
   * The tab button currently drawn in blue, and its foreground colour from before it was
   * highlighted, which is restored when another tab is chosen.
   */
  private JButton selectedButton;
  private Color selectedColor;

  public PanelEditor(PanelController controller, String name, int groupId) {
    this.controller = controller;
    this.name = name;
    this.groupId = groupId;
  }

  public void initialize() {

    Vector tabs = null;
    Vector buttons = null;

    // When nothing is stored under this name, rows stays 7 and no tabs or buttons are loaded; a
    // non-numeric "rows" value throws NumberFormatException.
    Hashtable hash = (Hashtable)ConfigReader.get(name);
    if (hash != null) {
      String s = (String)hash.get("rows");
      if (s != null) rows = Integer.parseInt(s);
      tabs = (Vector)hash.get("tabNames");
      buttons = (Vector)hash.get("buttonNames");
    }

    // switchPanel shows the buttons for the selected tab.
    switchPanel = new JPanel();
    switchLayout = new CardLayout();
    switchPanel.setLayout(switchLayout);

    // tabPanel shows the tab buttons.
    // It is wrapped within another panel for the sake of layout.
    JPanel p = new JPanel();
    // Two equal-width columns: the current card on the left, the tab buttons on the right.
    p.setLayout(new GridLayout(1, 2));
    p.add(switchPanel);
    tabPanel = new JPanel();
    tabPanel.setLayout(new GridLayout(0, 1));
    // Tab buttons start empty; readInitialConfig() later fills those that have a stored entry,
    // using each button's index in tabPanel as its row.
    for (int i = 0; i < rows; ++i) {
      JButton button = new JButton();
      button.setName(NONE);
      tabPanel.add(button);
      button.addActionListener(new TabButtonListener());
    }

    p.add(tabPanel);

    // mainPanel shows the editor for the selected button.
    // mainPanel is wrapped within another panel for the sake of layout.
    mainPanel = new JPanel();
    mainPanel.setLayout(new BorderLayout());
    JPanel p2 = new JPanel();
    p2.setLayout(new FlowLayout());
    p2.add(new JLabel(name));
    p2.add(new RowsEditor(this));
    JPanel p1 = new JPanel();
    p1.setLayout(new BorderLayout());
    p1.add("Center", mainPanel);
    p1.add("North", p2);

    // MyLayout gives the "Center" part three quarters of the width and the "East" part the rest.
    setLayout(new MyLayout());
    add("East", p);
    add("Center", p1);

    // Runs only after tabPanel and switchPanel exist, because it looks up buttons by row and
    // creates cards.
    try {
      readInitialConfig(tabs, buttons);
    } catch (IOException e) {
      e.printStackTrace();
    }

    for (int i = 0; i < typicalPanels.length; ++i)
      selectPanel(typicalPanels[i]);

    // Leaves the empty card showing, so no tab's buttons are visible until a tab button is
    // clicked.
    selectPanel(NONE);
  }

  /**
   * Tabs are read before buttons because action buttons name their tab only by panel_id, and the
   * map from id to tab name must be complete first. Each listed tab and button needs its own
   * ConfigReader entry. A row outside 0 to rows-1 makes getComponent throw.
   */
  private void readInitialConfig(Vector tabs, Vector buttons) throws IOException {
    // We need to map from panel_ids to tab names.
    Hashtable panelIds = new Hashtable();

    if (tabs != null) {
      for (int i = 0; i < tabs.size(); ++i) {
        String name = (String)tabs.elementAt(i);
        Hashtable hash = (Hashtable)ConfigReader.get(name);
        String id = (String)hash.get("id");
        panelIds.put(id, name);

        // Make sure there is a buttons panel for this tab.
        selectPanel(name);
      }
    }

    if (buttons != null) {
      for (int i = 0; i < buttons.size(); ++i) {
        String name = (String)buttons.elementAt(i);
        Hashtable hash = (Hashtable)ConfigReader.get(name);
        String type = (String)hash.get("action_typ");
        String action = (String)hash.get("action");
        String label = (String)hash.get("label");
        int row = Integer.parseInt((String)hash.get("row"));
        Integer.parseInt((String)hash.get("col"));
        String panelId = (String)hash.get("panel_id");
        // An action button goes into the card of the tab whose id matches its panel_id, and a tab
        // button goes straight into tabPanel; any other action_typ is skipped.
        if (ACTION_BUTTON.equals(type)) {
          String panelName = (String)panelIds.get(panelId);
          JPanel buttonsPanel = (JPanel)panelHash.get(panelName);
          JButton button = (JButton)buttonsPanel.getComponent(row);
          button.setName(action);
          button.setLabel(label);
        } else if (TAB_BUTTON.equals(type)) {
          JButton button = (JButton)tabPanel.getComponent(row);
          button.setName(action);
          button.setLabel(label);
        }
      }
    }
  }

  public String getName() {

    return name;
  }

  public Iterator getPanelNames() {

    return panelHash.keySet().iterator();
  }

  /**
   * Creates the card on first use, holding rows empty buttons (none for NONE), then shows it. For
   * example, the first selectPanel("Sale") adds a card of 7 unassigned buttons, and later calls
   * only show it.
   */
  public void selectPanel(String name) {

    JPanel buttonsPanel = (JPanel)panelHash.get(name);
    if (buttonsPanel == null) {
      buttonsPanel = new JPanel();
      buttonsPanel.setLayout(new GridLayout(0, 1));
      if (!NONE.equals(name)) {
        for (int i = 0; i < rows; ++i) {
          JButton button = new JButton();
          button.setName(NONE);
          buttonsPanel.add(button);
          button.addActionListener(new PanelButtonListener());
        }
      }
      panelHash.put(name, buttonsPanel);
      switchPanel.add(buttonsPanel, name);
    }

    switchLayout.show(switchPanel, name);
  }

  public int getRows() {

    return rows;
  }

  /**
   * Trims or extends the tab column and every card except NONE to the new count. For example, 7 to
   * 5 removes indices 6 and 5, and 5 to 7 adds indices 5 and 6. Removal runs from the end so the
   * indices still to be removed stay valid. Names and labels on removed buttons are lost.
   */
  public void setRows(int rows) {

    // An unchanged count returns early and does not mark the editor dirty.
    if (rows == this.rows) return;

    for (int i = this.rows - 1; i >= rows; --i)
      tabPanel.remove(i);
    for (int i = this.rows; i < rows; ++i) {
      JButton button = new JButton();
      button.setName(NONE);
      tabPanel.add(button);
      button.addActionListener(new TabButtonListener());
    }

    Iterator iter = panelHash.keySet().iterator();
    while (iter.hasNext()) {
      String name = (String)iter.next();
      if (NONE.equals(name)) continue;
      JPanel buttonsPanel = (JPanel)panelHash.get(name);
      for (int i = this.rows - 1; i >= rows; --i)
        buttonsPanel.remove(i);
      for (int i = this.rows; i < rows; ++i) {
        JButton button = new JButton();
        button.setName(NONE);
        buttonsPanel.add(button);
        button.addActionListener(new PanelButtonListener());
      }
      buttonsPanel.validate();
    }
    tabPanel.validate();

    // Updated only after both loops, since they use the old count as a bound.
    this.rows = rows;
    markDirty();
  }

  public boolean isDirty() {

    return dirty;
  }

  public void markDirty() {

    dirty = true;
  }

  /**
   * For each assigned tab slot, stores a tab entry, a tab-button entry (col "1", panel_id "null")
   * and one entry per assigned button in that tab's card (col "0", panel_id set to the tab's id).
   * It then stores the group entry listing those names, which initialize() reads back. Button keys
   * are "button_" plus a new id from the controller, so each save produces new keys.
   */
  public void save() {

    Component[] c = tabPanel.getComponents();
    String[] tabNames = new String[c.length];
    for (int i = 0; i < c.length; ++i)
      tabNames[i] = c[i].getName();

    Vector tns = new Vector();
    Vector bns = new Vector();

    for (int i = 0; i < tabNames.length; ++i) {
      // Empty tab slots are skipped together with their card's buttons.
      if (NONE.equals(tabNames[i])) continue;

      String panelId = controller.tabId(tabNames[i]);
      Hashtable hash = new Hashtable();
      hash.put("id", panelId);
      hash.put("group_id", Integer.toString(groupId));
      ConfigReader.put(tabNames[i], hash);
      tns.addElement(tabNames[i]);

      JButton button = (JButton)tabPanel.getComponent(i);
      String id = controller.nextId();
      String name = "button_" + id;
      bns.addElement(name);
      hash = new Hashtable();
      hash.put("id", id);
      hash.put("panel_id", "null");
      hash.put("group_id", Integer.toString(groupId));
      // The slot index becomes the row, so a tab in slot 2 is saved with row "2" and reloaded at
      // getComponent(2).
      hash.put("row", Integer.toString(i));
      hash.put("col", "1");
      hash.put("action_typ", TAB_BUTTON);
      hash.put("action", button.getName());
      hash.put("label", button.getLabel());
      ConfigReader.put(name, hash);

      JPanel buttonsPanel = (JPanel)panelHash.get(tabNames[i]);
      // Each card holds exactly rows buttons, because setRows() resizes every card along with the
      // tab column.
      for (int j = 0; j < rows; ++j) {
        JButton button1 = (JButton)buttonsPanel.getComponent(j);
        if (NONE.equals(button1.getName())) continue;
        String id1 = controller.nextId();
        String name1 = "button_" + id1;
        bns.addElement(name1);
        hash = new Hashtable();
        hash.put("id", id1);
        hash.put("panel_id", panelId);
        hash.put("group_id", Integer.toString(groupId));
        hash.put("row", Integer.toString(j));
        hash.put("col", "0");
        hash.put("action_typ", ACTION_BUTTON);
        hash.put("action", button1.getName());
        hash.put("label", button1.getLabel());
        ConfigReader.put(name1, hash);
      }
    }

    Hashtable hash = new Hashtable();
    hash.put("group_id", Integer.toString(groupId));
    hash.put("rows", Integer.toString(rows));
    // Two columns: action buttons at col 0 and tab buttons at col 1.
    hash.put("cols", "2");
    hash.put("tabNames", tns);
    hash.put("buttonNames", bns);
    ConfigReader.put(name, hash);

    dirty = false;
  }

  /**
   * Replaces whatever editor was shown; a null editor leaves the area empty, and validate() redoes
   * the layout.
   */
  private void setEditor(JPanel editor) {

    mainPanel.removeAll();
    if (editor != null) mainPanel.add("North", editor);
    mainPanel.validate();
  }

  /**
   * Restores the previous button's colour before reading the new button's colour. Clicking the
   * same button twice first restores its original colour and then records it again, so blue is
   * never saved as its normal colour.
   */
  private void markAsBeingSelected(JButton button) {

    if (selectedButton != null)
      selectedButton.setForeground(selectedColor);
    selectedButton = button;
    selectedColor = button.getForeground();
    button.setForeground(Color.blue);
  }

  /**
   * The clicked button's name is taken as the card to show, so an unassigned tab button shows the
   * empty NONE card.
   */
  private class TabButtonListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {

      // The button's name holds the name of the panel it switches to.
      JButton button = (JButton)e.getSource();
      String name = button.getName();
      selectPanel(name);
      markAsBeingSelected(button);

      setEditor(new TabButtonEditor(PanelEditor.this, button));
    }
  }

  /**
   * Opens the editor for a clicked action button without changing which tab button is highlighted.
   */
  private class PanelButtonListener implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {

      JButton button = (JButton)e.getSource();
      button.getName();

      setEditor(new PanelButtonEditor(PanelEditor.this, button));
    }
  }

  /**
   * Tracks only the components added as "Center" and "East"; both must be added before the
   * container is laid out or sized. At width 800, the middle gets x 0 to 600 and the right gets
   * 600 to 800.
   */
  static class MyLayout implements LayoutManager {

    private Component middle;
    private Component right;

    @Override
    public void addLayoutComponent(String name, Component comp) {

      if ("Center".equals(name))
        middle = comp;
      else if ("East".equals(name))
        right = comp;
    }

    @Override
    public void layoutContainer(Container parent) {

      int width = parent.getWidth();
      int height = parent.getHeight();
      int threeqs = (width * 3) / 4;

      middle.setBounds(0, 0, threeqs, height);
      right.setBounds(threeqs, 0, width - threeqs, height);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {

      return addSizes(middle.getMinimumSize(), right.getMinimumSize());
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {

      return addSizes(middle.getPreferredSize(), right.getPreferredSize());
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    /**
     * (d1.width + 2) / 3 rounds a third of the middle's width up, and four times the larger share
     * gives the middle its three shares and the right one share. For example, 500 and 100 give
     * max(167, 100) = 167 and width 668, so the middle gets 501 and the right gets 167.
     */
    private Dimension addSizes(Dimension d1, Dimension d2) {

      int width = Math.max((d1.width + 2) / 3, d2.width);
      int height = Math.max(d1.height, d2.height);
      return new Dimension(width * 4, height);
    }
  }

  /**
   * Formats bounds as "[x,y,widthxheight]" for toString(), which lists this panel and each direct
   * child.
   */
  private String debug(Rectangle r) {

    return "[" + r.x + "," + r.y + "," + r.width + "x" + r.height + "]";
  }

  @Override
  public String toString() {

    String s = "PanelEditor " + debug(getBounds()) + "\n";

    Component[] c = getComponents();
    for (int i = 0; i < c.length; ++i)
      s += debug(c[i].getBounds()) + "\n";

    return s;
  }
}
