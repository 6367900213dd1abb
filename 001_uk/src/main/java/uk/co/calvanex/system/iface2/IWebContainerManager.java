/*
 * Declares container services as an instance component: the web application's name and init
 * parameters, shutdown, and registration of shutdown listeners.
 */
package uk.co.calvanex.system.iface2;

public interface IWebContainerManager extends IInstanceComponent 
{
  public String getWebAppName();
  public String getInitParameter(String pName);
  public java.util.Enumeration getInitParameterNames();
  public void shutdown(String pAction);
  public void addShutdownListener(uk.co.calvanex.system.iface.IContainerShutdownListener pListener);
}
