package uk.co.calvanex.system.midoff;

import java.awt.BorderLayout;
import java.awt.Container;

/**
 * This class is a transparent label.
 */
public class TransparentLabel extends BasicLabel
{
  public
  TransparentLabel(
  )
  {
    // A bare Container paints nothing itself, which keeps the label transparent.
    component = new EmptyContainer();
    ( (Container) component).setLayout(new BorderLayout());
    transparent = true;
  }

/**
 * This class is only used to build a transparent label.  Actually it doesn't
 * do anything at all apart from being a subclass of java.awt.Container.
 */ 
  public static class
  EmptyContainer
    extends Container
  {
  }
}
