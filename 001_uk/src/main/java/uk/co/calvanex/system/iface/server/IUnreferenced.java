package uk.co.calvanex.system.iface.server;

/**
 * Called once clients have dropped their references to this object.
 */
public interface IUnreferenced
{

  /**************************************************************************
   * Called when clients drop their references to this object.
   */
  public void unreferenced();
}
