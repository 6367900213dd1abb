/*
 * Builds one scrollable page of the configuration editor, used both for the index and for each
 * settings page. Rows go into a grid-bag panel pinned to the top of a vertically scrolling view. A
 * page button switches the owning editor's card layout to its target page.
 */
package uk.co.calvanex.tools.workbook;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;

public class ConfigEditorPage extends JPanel implements IConfigEditorPage, IConfigEditorIndex
{
  private ConfigEditor parent;
  private JPanel mainPanel;

  public ConfigEditorPage(ConfigEditor parent, int pagenr)
  {
    // The number becomes the card name ConfigEditor adds and shows this page under.
    setName(Integer.toString(pagenr));
    this.parent = parent;
    
    mainPanel = new JPanel();
    mainPanel.setLayout(new GridBagLayout());
    
    JPanel panel = new JPanel();
    panel.setLayout(new BorderLayout());
    // Placing the grid at North keeps rows at their preferred heights at the top instead of
    // spreading them over a tall viewport.
    panel.add("North", mainPanel);
    JScrollPane scrollPane = new JScrollPane(panel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);    
    setLayout(new BorderLayout());
    add(scrollPane);
  }

  public JPanel getPanel()
  {
    return this;
  }

  public void addPageButton(final IConfigEditorPage gotoPage, String text)
  {
    JButton button = new JButton(text);
    addToMainPanel(button);
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e)
      {
        parent.showPage(gotoPage);
      }
    });
  }

  public void addComponent(JComponent comp, String text)
  {
    JPanel labelPanel = new JPanel();
    // A 1x2 grid gives the label and the component equal halves of the row.
    labelPanel.setLayout(new GridLayout(1, 2));
    labelPanel.add(new JLabel(text, SwingConstants.LEFT));
    JPanel compPanel = new JPanel();
    // A left-aligned flow with no gaps keeps the component at its preferred size against the left
    // edge of its half.
    compPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
    compPanel.add(comp);
    labelPanel.add(compPanel);
    addToMainPanel(labelPanel);
  }

  private void addToMainPanel(JComponent comp)
  {
    GridBagConstraints c = new GridBagConstraints();
    c.fill = GridBagConstraints.BOTH;
    // REMAINDER ends the row after this component, so every added component takes a row of its own
    // below the previous one.
    c.gridwidth = GridBagConstraints.REMAINDER;
    mainPanel.add(comp, c);
  }

  private String debug(Rectangle r)
  {
    return "[" + r.x + "," + r.y + "," + r.width + "x" + r.height + "]";
  }

  public String toString()
  {
    String s = "ConfigEditorPage " + getName() + " " + debug(getBounds()) + " " + debug(mainPanel.getBounds()) + "\n";
    Component[] c = mainPanel.getComponents();
    for (int i = 0; i < c.length; i++)
    {
      String n = c[i].getClass().getName();
      s += "  " + n.substring(n.lastIndexOf('.')+1) + " " + debug(c[i].getBounds()) + "\n";
    }
    return s;
  }
}
