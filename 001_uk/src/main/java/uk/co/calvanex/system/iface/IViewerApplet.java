package uk.co.calvanex.system.iface;

import java.awt.Cursor;

/**
* Viewer applet interface
 */
public interface IViewerApplet extends ISupport {
   /**
    * Destroy URL cache 
    */
	public void destroyURLCache();
   /**
    * Push cursor
    * @param cursor mouse cursor
    */  
	public void pushCursor(Cursor cursor);
  /**
   * Pop cursor
   */
  public void popCursor();
  /**
   * Add WindowCloseAllowed listener
   * @param listener window close allowed listener
   */
	public void addWindowCloseAllowedListener(IWindowCloseAllowedListener listener);
  /**
   * Remove WindowCloseAllowed listener
   * @param listener window close allowed listener
   */
	public void removeWindowCloseAllowedListener(IWindowCloseAllowedListener listener);

  /**
   * Stop applet
   */
	public void stop();
   /**
    * Destroy applet
    */
	public void destroy();
   /**
    * Kill applet
    */
	public void die();
}
