/*
 * Single-method contract for setting a background image named by a string.
 */
package uk.co.calvanex.system.viewer.browser;

public interface IViewerUtil
{
  public void setBackgroundImage(String image);
}
