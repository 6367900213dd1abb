package uk.co.calvanex.system.management.data;

import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;

import uk.co.calvanex.system.engine.server.RemoteDeviceSupport;
import uk.co.calvanex.system.management.config.ConfigurationDescriptor;
import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IComponent;
import uk.co.calvanex.system.management.iface.IComponentDescriptor;
import uk.co.calvanex.system.management.iface.IConfigurationDescriptor;
import uk.co.calvanex.system.management.iface.IManagement;

/**
 * The root class for the management tool.  An application would typically create a reference to
 * the Management class to its root, and then call method findComponent(
 * String name) to locate either the server, or nominated till.
 *
 * @see     IManagement
 */
public class Management
    implements IManagement
{
	/**
	 * Minimum gap in milliseconds between checks of one component started through findComponent()
	 * or addComponent(). Because lastCheck starts at 0, the first call always checks. Calls at t
	 * and t+500 give only one check; a call at t+1001 runs another.
	 */
	private static final long CHECK_INTERVAL = 1000L;
	private static final long BACKGROUND_CHECK_INTERVAL = 1000L;
	
	private RemoteDeviceSupport remote;
	private IConfigurationDescriptor conf;
	private Hashtable hash = new Hashtable();
	/**
	 * The background thread starts during field initialisation, before the constructor reads the
	 * configuration. It finds nothing to check until a component is added.
	 */
	private BackgroundChecker checker = new BackgroundChecker();
	
	/**
	 * This constructor creates the management tool, reading the
	 * configuration for it from the named classpath resource.
	 *
	 * @param   filename  the name of the configuration resource, relative
	 *              to the classpath root
	 * @throws  SyntaxException  if the XML naming is not compliant with
	 *              the management configuration DTD
	 * @throws  IOException  if there is a problem in accessing the
	 *              configuration file
	 * @throws ParserConfigurationException  if there is a
	 *              configuration problem with building the configuration
	 *              DOM document
	 * @throws SAXException  if there is a problem during converting
	 *              configuration XML information into a configuration
	 *              descriptor DOM document
	 */
	public Management(String filename)
	throws Exception
	{
		/* read configuration file */
		InputStream inp = getClass().getResourceAsStream ("/"+filename);
		// The leading "/" resolves the name from the classpath root rather than from this class's
		// package.
		Document doc;
		try
		{
			doc = DocumentBuilderFactory.newInstance().
				newDocumentBuilder().parse (inp);
		}
		finally
		{
			if (inp != null)
				inp.close();
		}
		
		conf = new ConfigurationDescriptor();
		conf.configure (this, doc.getDocumentElement());
		
		remote = new RemoteDeviceSupport();
		remote.setAssumeConcatenatedDeviceAddress (true);
	}
	
	
	public void addComponent(IComponent comp)
	throws SyntaxException, DataAccessException
	{
		// Keyed by name, so adding a component with the same name replaces its entry. The new
		// entry has never been checked, so its check runs at once.
		ComponentInfo info = new ComponentInfo (comp, findComponentDescriptor(comp));
		hash.put (comp.getName(), info);
		info.check();
	}
	
	
	/**
	 * Returns an IComponent with a given name.  The name should match
	 * the name of an actual dynamic till component, in the form of an
	 * HTTP URL.
	 * <p>
	 * The management tool will be aware of, and will maintain references
	 * to, each component that has previously been found.  This means
	 * that information that is common to multiple components can be
	 * readily retrieved.
	 * <p>
	 * Return of an IComponent does not indicate that communications
	 * has been successfully established with the component.  Methods
	 * within this object should be used to do that.  In the first instance
	 * the check(IComponentDescriptor) method should be used, followed
	 * by interrogation of the data structure.
	 *
	 * @param   name    the unique identifier of the managed component
	 */
	public IComponent findComponent(String name)
		throws SyntaxException, DataAccessException
	{
		ComponentInfo compInfo = (ComponentInfo)hash.get (name);
		if (compInfo == null)
		{
			// A component found by name for the first time is taken to be a server. It is also
			// stored under "Server", so findComponent("Server") returns the server created most
			// recently. If creation throws, nothing is stored.
			compInfo = new ComponentInfo("Server", name);
			hash.put (name, compInfo);
			hash.put ("Server", compInfo);
		}
		
		compInfo.check();
		return compInfo.comp;
	}
	
	
	/**
	 * This method returns the descriptor of the supplied component
	 * as given by the configuration.
	 *
	 * @param comp  the component for which the descriptor is to be
	 *              found
	 * @return  the descriptor of the supplied component.
	 */
	public IComponentDescriptor findComponentDescriptor(IComponent comp)
	{
		return conf.componentDescriptor (comp);
	}
	
	
	class ComponentInfo
	{
		IComponent comp;
		IComponentDescriptor desc;
		private long lastCheck = 0;
		
		ComponentInfo(String type, String name)
		throws SyntaxException
		{
			comp = new Component(type, name, Management.this, remote);
			desc = conf.componentDescriptor(comp);
			// A component with no descriptor for its type cannot be checked, so creation fails
			// here.
			if (desc == null)
				throw new SyntaxException ("no configuration for type " + type, null);
			
		}
		
		ComponentInfo(IComponent comp, IComponentDescriptor desc)
		{
			this.comp = comp;
			this.desc = desc;
		}
		
		void check()
		throws SyntaxException, DataAccessException
		{
			long now = System.currentTimeMillis();
			if ((now - this.lastCheck) > CHECK_INTERVAL)
			{
				this.lastCheck = now;
				comp.check (desc);
			}
		}
		
		/**
		 * Ignores the interval and any error. Each call collects a finished check and queues the
		 * next one.
		 */
		void backgroundCheck()
		{
			try
			{
				comp.check (desc);
			}
			catch (SyntaxException ex)
			{
			}
			catch (DataAccessException ex)
			{
			}
		}
	}
	
	class BackgroundChecker
		implements Runnable
	{
		BackgroundChecker()
		{
			Thread t = new Thread(this);
			t.setDaemon (true);
			t.start();
		}
		
		public void run()
		{
			while (true)
			{
				try
				{
					// Every stored entry is revisited once a second. The work itself is queued to
					// Component's worker thread.
					Thread.sleep (BACKGROUND_CHECK_INTERVAL);
					
					Enumeration components = hash.elements();
					while (components.hasMoreElements())
					((ComponentInfo)components.nextElement()).backgroundCheck();
				}
				catch (InterruptedException ex)
				{}
			}
		}
	}
}
