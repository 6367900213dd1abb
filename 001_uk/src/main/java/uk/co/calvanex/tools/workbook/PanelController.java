/*
 * Owns one panel editor per panel group. When saving, it assigns the numeric ids used for buttons
 * and tabs and stores the group, button and tab name lists in ConfigReader.
 */
package uk.co.calvanex.tools.workbook;

import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.tools.workbook.panel.IPanelController;
import uk.co.calvanex.tools.workbook.panel.IPanelEditor;

public class PanelController implements IPanelController
{
  private static String[] panelNames = {
    "SalePanels",
    "ManagerPanels",
    "TenderPanels"
  };
  private IPanelEditor[] panelEditors;
  private int nextIdCount;
  private Hashtable tabIds = new Hashtable();
  private Vector allButtons = new Vector();
  private Vector allTabs = new Vector();

  public String[] getPanelNames()
  {
    return panelNames;
  }
  
  public IPanelEditor[] getPanelEditors()
  {
    return panelEditors;
  }

  public void initialize()
  {
    // Each editor receives its group name and its 1-based position in panelNames.
    panelEditors = new PanelEditor[panelNames.length];
    for (int i = 0; i < panelEditors.length; i++)
    {
      panelEditors[i] = new PanelEditor(this, panelNames[i], i+1);
      panelEditors[i].initialize();
    }
  }
  
  public boolean isDirty()
  {
    for (int i = 0; i < panelEditors.length; i++)
    {
      if (panelEditors[i].isDirty())
        return true;
    }
    return false;
  }

  public void save()
  {
    // State is reset before the editors save, so ids restart at 1 on each save.
    nextIdCount = 0;
    tabIds.clear();
    allButtons.clear();
    allTabs.clear();
    Vector v = new Vector();
    for (int i = 0; i < panelEditors.length; i++)
    {
      v.addElement(panelEditors[i].getName());
      panelEditors[i].save();
    }
    ConfigReader.put("groups", v);
    ConfigReader.put("buttonNames", allButtons);
    ConfigReader.put("tabNames", allTabs);
  }

  public String nextId()
  {
    // Buttons and tabs draw from one counter: nextId gives "1", tabId("Main") gives "2", a
    // repeated tabId("Main") gives "2" again, and the next nextId gives "3".
    String s = Integer.toString(++nextIdCount);
    allButtons.addElement("button_" + s);
    return s;
  }

  public String tabId(String name)
  {
    String s = (String)tabIds.get(name);
    if (s == null)
    {
      s = Integer.toString(++nextIdCount);
      tabIds.put(name, s);
      allTabs.addElement(name);
    }
    return s;
  }
}
