package uk.co.calvanex.system.factory2;

import uk.co.calvanex.system.engine2.VersionManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IVersionManager;

/**
 * The factory class to create default instances of managers.
 * One instance is returned per virtual machine.
 */
public class VersionManagerFactory extends BasicManagerFactory {
  /**
   * Single factory instance for the class; the static finder delegates to it.
   */
  private static VersionManagerFactory f = new VersionManagerFactory();

  /**
   * Returns the default instance of the version manager.
   *
   * @param c  the requesting component.
   * @return the component.
   */
  public static IVersionManager findVersionManager(IInstanceComponent c) {
    // The cast holds only while createManager returns an IVersionManager.
    return (IVersionManager) f.findManager(c);
  }

  /**
   * Whatever is built here must implement IVersionManager, or the cast in findVersionManager
   * fails.
   */
  protected IInstanceComponent createManager() {
    return new VersionManager();
  }

  protected boolean shared() {
    return true;
  }
}
