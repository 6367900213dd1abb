/*
 * Abstract ViewerPanel built from a title alone; subclasses receive URL, frame, owner and stretch
 * factor later through initialize.
 */
package uk.co.calvanex.system.viewer.browser;

import java.net.URL;

public abstract class PrecompiledPanel extends ViewerPanel
{
  public PrecompiledPanel(String title) { super(null,title,0.0,false); }

  public abstract void initialize(URL url,ViewerFrame frame,
                                  ViewerApplet owner,double stretchFactor);
}
