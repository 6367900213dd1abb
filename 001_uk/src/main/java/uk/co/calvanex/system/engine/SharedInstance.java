/*
 * Exposes one instance component for code across the program to share.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class SharedInstance {

  /**
   * Built once when the class initializes; the final reference is never reassigned.
   */
  public final static IInstanceComponent sharedInstance = Instance.createNewInstance();

}
