package uk.co.calvanex.system.engine2;

import com.sun.jdmk.comm.HtmlAdaptorServer;

import java.applet.Applet;
import java.util.ArrayList;
import java.util.Hashtable;

import javax.management.MBeanServer;
import javax.management.MBeanServerFactory;
import javax.management.ObjectName;

import org.apache.log4j.jmx.HierarchyDynamicMBean;

import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.WebContainerManagerFactory;
import uk.co.calvanex.system.iface2.IDebugManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IJMXManager;
import uk.co.calvanex.system.iface2.IWebContainerManager;
import uk.co.calvanex.util.DebugThread;

/**
This class is used to start, administer and stop the PosThinClient JMX MBeanservers
*/

public class JMXManager extends BasicManager implements IJMXManager {
  
  /**
  MBeanServer attribute
  */
  private MBeanServer       server = null;
  
  /**
  Debug Manager
  */
  private IDebugManager     debug;
  
  /**
  Name of the web application the JMXManager is loaded by, if any
  */
  private String            webApp = null;
  
  /**
  The JMXServlet to administer the MBeans from the web browser
  */
  private JMXServlet        jmxServlet = null;
  
  /**
  The HTML adapter server, providing a simple HTML view of the
  registered MBeans
  */
  private HtmlAdaptorServer adapter = null;
  
  /**
  Initialisation
  */
  public void initialize() {
    // First check if this JMXManager is used in a Web Application
    IWebContainerManager web = WebContainerManagerFactory.findWebContainerManager(this);
    webApp=web.getWebAppName();
    
    // Now look for an MBeanServer
    findMBeanServer();
    
    // Init the Debug Manager
    debug = DebugManagerFactory.findDebugManager(this);
    
    try {
      // instantiate both servers
      adapter = new HtmlAdaptorServer();
      jmxServlet = new JMXServlet(server);
      
      // start the JMX-Viewer Servlet
      jmxServlet.start();
      
      // register the HTML adapter server
      register(adapter);
      
      // set the port to default value (could be changed by vm property)
      adapter.setPort(Integer.getInteger("jmx.port", 8082).intValue());
      
      // LOG4J: load the log4j management information into the MBeanServer
      if (Boolean.getBoolean("jmx.load.log4j")) {
        HierarchyDynamicMBean hdm = new HierarchyDynamicMBean();
        server.registerMBean(hdm, new ObjectName("log4j:hierarchy=default"));
      }
      
      // start the server in a new thread as we don't want to block.
      Thread myHtmlAdaptorServerThread = new MyHtmlAdaptorServerStartThread();
      myHtmlAdaptorServerThread.start();
    } catch (Exception e) {
      e.printStackTrace(debug.getDebugWriter());
    }
  }
  
  
  /**
  Register an object in the MBeanServer.  The ObjectName used depends on whether the application is
  running in a web-environment or not.
  @param obj the object to register
  @return the registered ObjectName
  */
  public Object register(Object obj) {
    try {
      String domain,value;
      if(obj instanceof IInstanceComponent) {
        domain=((IInstanceComponent)obj).getDebugName();
        value=((IInstanceComponent)obj).getInstance().getDebugName();
      } else {
        domain=obj.getClass().getName();
        domain=domain.substring(domain.lastIndexOf('.')+1);
        domain=domain.substring(domain.lastIndexOf('$')+1);
        if(obj instanceof NamedObject) {
          value=((NamedObject)obj).getName();
        } else if(obj instanceof Applet) {
          value=((Applet)obj).getName();
        } else {
          value=Integer.toHexString(System.identityHashCode(obj));
        }
      }
      
      ObjectName name = null;
      
      if(webApp==null)
        name = new ObjectName(domain,"instance",value);
      else {
        Hashtable hash = new Hashtable();
        hash.put("container",webApp);
        hash.put("instance",value);
        name = new ObjectName(domain,hash);
      }
      
      // register Object with MBeanServer
      if(!server.isRegistered(name))
        server.registerMBean(obj,name);
      
      return name;
    } catch(Exception e) {
      debug.debug(IDebugManager.DEBUG_VERBOSE,"JMXManager",e.toString());
      return null;
    }
  }
  
  /**
  Unregister the objectname
  @param obj the ObjectName
  */
  public void unregister(Object obj) {
    try {
      if(obj!=null)
        server.unregisterMBean((ObjectName)obj);
    } catch(Exception e) {
      // never mind
    }
  }
  
  /**
  Finds an MBeanServer that was already registered from somewhere else (e.g. other JAR)
  BUT filters the Beanstore DomainName.  This filters MBeanServers from other products
  like ApplicationServers.
  */
  protected void findMBeanServer() {
    MBeanServer tempServer = null;
    ArrayList   list       = MBeanServerFactory.findMBeanServer(null);
    
    for(int x=0;x<list.size();x++) {
      tempServer = (MBeanServer)list.get(x);
      if(tempServer.getDefaultDomain().equals("Beanstore"))
        server=tempServer;
    }
    
    // No server found, create one
    if(server==null)
      server = MBeanServerFactory.createMBeanServer("Beanstore");
    
  }
  
  /**
  Stop the servlet and the HTML adaptor server
  */
  public void terminate() {
    super.terminate();
    // shutdown the jmx web-servlet
    jmxServlet.stop();
    // stop the html adaptor server (separate thread)
    Thread myHtmlAdaptorServerThread = new MyHtmlAdaptorServerStopThread();
    myHtmlAdaptorServerThread.start();
  }
  
  
  /**
  Thread to start the HTMLAdaptor server
  */
  private class MyHtmlAdaptorServerStartThread extends DebugThread {
    
    public MyHtmlAdaptorServerStartThread() {
      super("PCMS-JMXManagerStartThread");
      setDaemon(true);
    }
    
    public void runEx() {
      adapter.start();
    }
  }
  
  /**
  Thread to stop the HTMLAdaptor server
  */
  private class MyHtmlAdaptorServerStopThread extends DebugThread {
    
    public MyHtmlAdaptorServerStopThread() {
      super("PCMS-JMXManagerStopThread");
      setDaemon(true);
    }
    
    public void runEx() {
      adapter.stop();
    }
  }
}
