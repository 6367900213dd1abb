package uk.co.calvanex.system.iface;

/**
* Is the window allowed to close
 */
public interface IWindowCloseAllowedListener {
  /**
   * Return windowCloseAllowed
   * @return boolean true or false
   */
	public boolean windowCloseAllowed();
}
