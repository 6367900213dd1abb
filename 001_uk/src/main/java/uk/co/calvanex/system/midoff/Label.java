package uk.co.calvanex.system.midoff;

import java.awt.BorderLayout;
import java.awt.Panel;

/**
 * A label whose component is a panel with a border layout.
 */
public class Label extends BasicLabel
{
  public
  Label(
  )
  {
    // The inner panel fills this label and has its own BorderLayout.
    component = new Panel();
    ( (Panel) component).setLayout(new BorderLayout());
    setLayout(new BorderLayout());
    add("Center", component);
  }
}
