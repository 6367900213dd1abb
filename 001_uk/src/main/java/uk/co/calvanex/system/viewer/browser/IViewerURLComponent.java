/*
 * Contract for a viewer element that holds frames, panels and applets, with applet-style init,
 * start, stop and destroy hooks plus AWT bounds and visibility.
 */
package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.awt.Component;
import java.io.Serializable;
import java.util.Enumeration;

import uk.co.calvanex.util.Removable;

public interface IViewerURLComponent extends Removable,Serializable
{
  public void init();

  public void start();

  public void stop();

  public void destroy();

  public ViewerFrame findFrame(String name);

  public Enumeration getPanels();

  public Applet getApplet(String name);

  public Enumeration getApplets();

  public void remove(Object component);

  /**
   * Gives this viewer element in AWT Component form.
   */
  public Component container();

  public void setBounds(int x,int y,int w,int h);

  public void setVisible(boolean value);
}
