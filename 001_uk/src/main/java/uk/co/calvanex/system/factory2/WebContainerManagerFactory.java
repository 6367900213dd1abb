package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.WebContainerManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IWebContainerManager;

/**
 * The factory class to create default instances of the
 * web container manager. One instance is returned per virtual machine.
 */
public class WebContainerManagerFactory extends BasicManagerFactory {
  /**
   * Single factory instance for the class; the static finder delegates to it.
   */
  private static WebContainerManagerFactory f = new WebContainerManagerFactory();

  /**
   * Returns the default instance of the web container manager.
   *
   * @param c  the requesting component.
   * @return the component.
   */
  public static IWebContainerManager findWebContainerManager(IInstanceComponent c) {
    // The cast holds only while createManager returns an IWebContainerManager.
    return (IWebContainerManager) f.findManager(c);
  }

  /**
   * Whatever is built here must implement IWebContainerManager, or the cast in
   * findWebContainerManager fails.
   */
  protected IInstanceComponent createManager() {
    return new WebContainerManager();
  }

  protected boolean shared() {
    return true;
  }
}
