/*
 * Loads a touch screen driver by reflection when the applet starts. It finds the nearest enclosing
 * Frame and builds the default-package class TouchScreen through its (String, Frame) constructor,
 * passing portName. Failures are logged at debug level and leave driver null, so the next start
 * tries again.
 */
package uk.co.calvanex.system.device;

import java.awt.Component;
import java.awt.Frame;

import uk.co.calvanex.system.base.BasicApplet;

public class TouchScreen extends BasicApplet
{

  private String portName = "SerialA";
  private Object driver = null;

  public String getPortName()
  {
    return portName;
  }
  public void setPortName(String name)
  {
    portName = name;
  }

  public void start()
  {
    if(driver == null)
    {
      Component comp = this;
      do
      {
        comp = comp.getParent();
      }
      while((comp != null) && !(comp instanceof Frame));
      try
      {
        Class[] cdata = new Class[2];
        cdata[0] = Class.forName("java.lang.String");
        cdata[1] = Class.forName("java.awt.Frame");
        Object[] data = new Object[2];
        data[0] = portName;
        data[1] = (Frame)comp;
        driver = Class.forName("TouchScreen").
          getConstructor(cdata).newInstance(data);
      }
      catch(Exception e)
      {
        debug(DEBUG_EXCEPTION, e.toString());
      }
    }
  }

}
