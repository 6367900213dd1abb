/*
 * Applet that, each time it starts, registers itself as a named object with the JMX manager found
 * for the instance of the current thread.
 */
package uk.co.calvanex.system.management.helper;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.JMXManagerFactory;
import uk.co.calvanex.system.iface2.IJMXManager;

public class TillList extends BeansApplet
    implements IJMXManager.NamedObject {

  public void start() {
    // register with the JMX manager of the current instance
    JMXManagerFactory.findJMXManager(InstanceThread.currentInstance())
        .register(this);
  }

}
