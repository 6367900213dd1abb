/*
 * Shows the configuration editor as a card stack. An index page named "0" holds the navigation
 * buttons. Each created page gets the next number as its card name and is filled by its builder,
 * then registered through addPage, which adds a Back button to the page before adding its card.
 */
package uk.co.calvanex.tools.workbook;

import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Rectangle;

import javax.swing.JPanel;

public class ConfigEditor extends JPanel implements IConfigEditor
{
  private CardLayout layout = new CardLayout();
  private ConfigEditorPage index;
  private int pagenr = 0;

  public ConfigEditor()
  {
    setLayout(layout);
    index = new ConfigEditorPage(this, 0);
    add(index.getPanel(), "0");
    layout.show(this, "0");
  }

  public IConfigEditorIndex getIndex()
  {
    return index;
  }

  public IConfigEditorPage createPage()
  {
    // Pre-increment numbers pages from 1, so no page takes the index card name "0".
    IConfigEditorPage page = new ConfigEditorPage(this, ++pagenr);
    return page;
  }

  public void addPage(IConfigEditorPage page)
  {
    ((ConfigEditorPage)page).addPageButton(index, "Back");
    add(page.getPanel(), page.getName());
  }

  public void showPage(IConfigEditorPanel page)
  {
    layout.show(this, page.getName());
  }

  private String debug(Rectangle r)
  {
    return "[" + r.x + "," + r.y + "," + r.width + "x" + r.height + "]";
  }

  public String toString()
  {
    String s = "ConfigEditor " + debug(getBounds()) + "\n";
    Component[] c = getComponents();
    for (int i = 0; i < c.length; i++)
    {
      s += "  " + c[i].getName() + "\n";
    }
    return s;
  }
}
