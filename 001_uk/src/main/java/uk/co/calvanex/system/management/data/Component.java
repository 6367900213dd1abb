package uk.co.calvanex.system.management.data;

import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import uk.co.calvanex.system.engine.server.RemoteDeviceSupport;
import uk.co.calvanex.system.management.error.DataAccessException;
import uk.co.calvanex.system.management.error.SyntaxException;
import uk.co.calvanex.system.management.iface.IBean;
import uk.co.calvanex.system.management.iface.IBeanDescriptor;
import uk.co.calvanex.system.management.iface.IComponent;
import uk.co.calvanex.system.management.iface.IComponentDescriptor;
import uk.co.calvanex.system.management.iface.IManagement;

/**
 * The background class for the Component data in the management tool.
 *
 * @see     IComponent
 * @see     Bean
 */
public class Component
    extends BasicData
    implements IComponent
{
	private String type;
	private RemoteDeviceSupport remote;
	private volatile Lookup lookup = new Lookup();
	/**
	 * Stays false until a background check has finished and been collected by check().
	 */
	private boolean online = false;
	private volatile boolean ok = true;
	/**
	 * Built once by subcomponents() and then reused; it is never refreshed.
	 */
	private Vector tillList;
	
	/**
	 * Creates a component as a child of the management tool.
	 *
	 * @param   type    the kind of component of which this is an instance
	 * @param   name    the URL and path of the component
	 * @param   owner   the management tool owning this component
	 * @param	remote  the object being used to pick up management data
	 */
	public Component(String type, String name, IManagement owner, RemoteDeviceSupport remote)
	{
		super(name, owner);
		this.type = type;
		this.remote = remote;
	}
	
	
	/**
	 * Returns the type of the component
	 *
	 * @return  the type of the component
	 */
	public String getType()
	{
		return type;
	}
		
	
	/**
	 * Returns the whether the component was last discovered to be online.
	 *
	 * @return  whether the component was last discovered to be online.
	 */
	public boolean isOnline()
	{
		return online;
	}
	
	
	/**
	 * Returns the whether the component was last discovered to be OK.
	 *
	 * @return  whether the component was last discovered to be OK.
	 */
	public boolean isOK()
	{
		return ok;
	}
	
	
	/**
	 * Returns the tills of a server component, fetching the till list
	 * from the server on first use.  Returns null for other component types.
	 */
	public Enumeration subcomponents()
	throws SyntaxException, DataAccessException
	{
		// Only a Server component has tills; other types return null. A fetch or parse failure
		// leaves tillList null, so the next call tries again.
		if (type.equals("Server"))
		{
			if (tillList == null)
			{
				Vector newTillList = new Vector();
				
				Element root;
				try
				{
					root = remote.fetchJmxBeanData (getName(),
						URLEncoder.encode("TillListHelper:instance=TillList,container=BeanstoreServer"))
						.getDocumentElement();
				}
				catch (Exception ex)
				{
					throw new DataAccessException ("Error getting data", ex);
				}
				
				String tagName = root.getTagName();
				if (!tagName.equals("xml"))
					throw new DataAccessException("Expected <xml>", root);
				
				
				// The reply must nest as <xml><object><attributes><attribute><xml><tills><till>,
				// each level handled by the method named after it. Any element with another tag
				// throws.
				NodeList nl = root.getChildNodes();
				for (int i = 0; i < nl.getLength(); ++i)
				{
					Node node = nl.item(i);
					if (node instanceof Element)
						xobject((Element)node, newTillList);
				}
				
				tillList = newTillList;
			}
			
			return tillList.elements();
		}
		else
			return null;
	}
	
	public void xobject(Element element, Vector newTillList)
		throws SyntaxException, DataAccessException
	{
		String tagName = element.getTagName();
		if (!tagName.equals("object"))
			throw new DataAccessException("Expected <object>", element);
		
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				xattributes ((Element)node, newTillList);
		}
	}
	
	public void xattributes(Element element, Vector newTillList)
		throws SyntaxException, DataAccessException
	{
		String tagName = element.getTagName();
		if (!tagName.equals("attributes"))
			throw new DataAccessException("Expected <attributes>", element);
		
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				xattribute ((Element)node, newTillList);
		}
	}
	
	public void xattribute(Element element, Vector newTillList)
		throws SyntaxException, DataAccessException
	{
		String tagName = element.getTagName();
		if (!tagName.equals("attribute"))
			throw new DataAccessException("Expected <attribute>", element);
		
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				xml ((Element)node, newTillList);
		}
	}
	
	
	
	public void xml(Element element, Vector newTillList)
		throws SyntaxException, DataAccessException
	{
		String tagName = element.getTagName();
		if (!tagName.equals("xml"))
			throw new DataAccessException("Expected <xml>", element);
		
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				tills ((Element)node, newTillList);
		}
	}
	
	public void tills(Element element, Vector newTillList)
		throws SyntaxException, DataAccessException
	{
		String tagName = element.getTagName();
		if (!tagName.equals("tills"))
			throw new DataAccessException("Expected <tills>", element);
		
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				till ((Element)node, newTillList);
		}
	}
	
	public void till(Element element, Vector newTillList)
		throws SyntaxException, DataAccessException
	{
		String tagName = element.getTagName();
		if (!tagName.equals("till"))
			throw new DataAccessException("Expected <till>", element);
		
		String name = element.getAttribute("hwIdentifier");
		if ((name == null) || name.equals(""))
			throw new DataAccessException("Missing hwIdentifier", element);
		
		IComponent till = new Component ("Till", "http://"+name+":9875/servlet/jmx", getManagement(), remote);
		newTillList.addElement (till);
		// Each till is registered with the management tree as soon as it is parsed, which also
		// starts its first check. These registrations stay in place even if a later till makes the
		// parse throw. A retry registers them again under the same names, replacing the earlier
		// entries.
		getManagement().addComponent (till);
	}
	
	
	/**
	 * This method returns an enumeration of the managed beans within the
	 * component that were discovered during the last check.  Access to
	 * the elements during the enumeration's useful lifetime will result
	 * in IBean objects.  This may be followed by calls to the method
	 * check(IBeanDescriptor) or check(IComponentDescriptor) to update
	 * the data.
	 * <p>
	 * Note: Changing the descriptor will result in only those new beans
	 * within the descriptor being checked.  The other beans will not be
	 * updated.
	 *
	 * @return  an enumeration of the managed beans within the component
	 *          that were discovered during the last check
	 * @see IBean
	 */
	public Enumeration beans()
	{
		return lookup.elements();
	}
	
	
	/**
	 * This method returns a reference to the named managed bean.
	 *
	 * @param name  the name of the bean to return
	 * @return  a reference to the named managed bean, or null if the
	 *          requested bean does not exist.
	 */
	public IBean bean(String name)
	{
		return lookup.get(name);
	}
	
	
	/**
	 * This method returns a reference to a JMX-named bean.
	 *
	 * @param domain    the JMX naming domain for the bean
	 * @param container the JMX naming container for the bean
	 * @param instance  the JMX naming instance for the bean
	 * @return  a reference to the named managed bean, or null if the
	 *          requested bean does not exist.
	 */
	public IBean bean(String domain, String container, String instance)
	{
		return lookup.get (domain, container, instance);
	}
	
	
	/**
	 * This method returns a reference to the named managed bean.
	 *
	 * @param desc  the descriptor naming the bean to return
	 * @return  a reference to the named managed bean, or null if the
	 *          requested bean does not exist.
	 */
	public IBean bean(IBeanDescriptor desc)
	{
		return bean(desc.getDomain(), desc.getContainer(), desc.getInstance());
	}
	
	
	/**
	 * This method tests whether the specified managed bean exists within
	 * the component.
	 *
	 * @param desc  the descriptor naming the bean
	 * @return  whether the specified bean exists.
	 */
	public boolean beanExists(IBeanDescriptor desc)
	{
		return lookup.exists (desc.getDomain(), desc.getContainer(), desc.getInstance());
	}
	
	
	/**
	 * Shared by every Component. One daemon worker takes queued checks in order and runs them one
	 * at a time.
	 */
	static Vector queue = new Vector();
	static Checker checker = new Checker();
	/**
	 * The check queued for this component, or null when none is outstanding.
	 */
	Checkable checkable;
	
	/**
	 * This method examines the online status of the component as it
	 * appears using the descriptor provided and also checks any managed
	 * beans it contains.   This method is passed a component descriptor
	 * providing information from the configuration file.  The check
	 * itself runs on a background thread; the results of a finished
	 * check are picked up by the next call.
	 *
	 * Once a component has been checked successfully, its state can
	 * be determined by calling methods isOnline() and isOK().
	 *
	 * @param desc  the descriptor to use to configure the data
	 * @throws SyntaxException  if the XML naming is not compliant with
	 *              the management DTD
	 * @throws DataAccessException  if the XML naming and data structure
	 *              are not correct.
	 */
	public void check(IComponentDescriptor desc)
		throws SyntaxException, DataAccessException
	{
		configure(desc);
		
		// At most one check per component is outstanding. While it is still running, the call
		// returns at once. Once it has finished, its result is collected and a fresh check is
		// queued.
		Checkable c = checkable;
		if (c != null)
		{
			if (c.finished)
			{
				// Only online is copied here; lookup and ok were already replaced by checkImpl()
				// on the worker thread. Only a SyntaxException is passed on to the caller, and in
				// that case no new check is queued until the next call. A failed fetch shows only
				// as online being false.
				online = c.online;
				checkable = null;
				if (c.syntaxException != null)
					throw c.syntaxException;
			}
			else
				return;
		}
		
		// Queueing and notify() happen under the checker's lock. The worker also holds that lock
		// while it tests the queue, so a new entry cannot be missed between its test and wait().
		synchronized (checker)
		{
			checkable = new Checkable(desc);
			queue.addElement (checkable);
			checker.notify();
		}
	}
	
	
	
	/**
	 * Runs on the worker thread. The bean list must nest as <xml><objects><object name=...>, and
	 * other tags throw.
	 */
	void checkImpl(IComponentDescriptor desc)
	throws SyntaxException, DataAccessException
	{
		Element root;
		try
		{
			root = remote.fetchJmxBeanList (getName()).getDocumentElement();
		}
		catch (Exception ex)
		{
			throw new DataAccessException ("Error getting data", ex);
		}
		
		String tagName = root.getTagName();
		if (!tagName.equals("xml"))
			throw new DataAccessException("Expected <xml>", root);
		
		// Built separately and swapped in at the end, so beans missing from the list drop out and
		// ok keeps its old value if the walk throws.
		Lookup newLookup = new Lookup();
		boolean newOK = true;
		
		NodeList nl = root.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				if (!objects ((Element)node, desc, newLookup))
				newOK = false;
		}
		
		this.lookup = newLookup;
		this.ok = newOK;
	}
	
	
	private boolean objects(Element element, IComponentDescriptor desc, Lookup newLookup)
		throws SyntaxException, DataAccessException
	{
		boolean ok = true;
		
		String tagName = element.getTagName();
		if (!tagName.equals("objects"))
			throw new DataAccessException("Expected <objects>", element);
		
		NodeList nl = element.getChildNodes();
		for (int i = 0; i < nl.getLength(); ++i)
		{
			Node node = nl.item(i);
			if (node instanceof Element)
				if (!object ((Element)node, desc, newLookup))
				ok = false;
		}
		
		return ok;
	}
	
	
	private boolean object(Element element, IComponentDescriptor desc, Lookup newLookup)
		throws SyntaxException, DataAccessException
	{
		String tagName = element.getTagName();
		if (!tagName.equals("object"))
			throw new DataAccessException("Expected <object>", element);
		
		String name = element.getAttribute("name");
		if ((name == null) || name.equals(""))
			throw new DataAccessException("Missing bean name", element);
		
		// An existing Bean is reused so that its attributes and their ok flags carry over between
		// checks. Beans the descriptor does not cover are dropped and count as OK.
		IBean bean = lookup.get(name);
		if (bean == null)
			bean = new Bean(name, this, remote);
		
		IBeanDescriptor bdesc = desc.beanDescriptor(bean);
		if (bdesc == null)
			return true;
		
		newLookup.put(bean);
		
		// Each bean's check fetches its own data, so one component check makes one request for the
		// list and one more per covered bean.
		bean.check(bdesc);
		return bean.isOK();
	}
	
	
	/*
	 * This class encapsulates the various hashes to be checked
	 * for bean lookup.
	 *
	 */
	static class Lookup
	{
		private Hashtable hashName = new Hashtable();
		private Hashtable hash1 = new Hashtable();
		private Hashtable hash2 = new Hashtable();
		private Hashtable hash3 = new Hashtable();
		
		IBean get(String name)
		{
			return (IBean)hashName.get(name);
		}
		
		IBean get(String domain, String container, String instance)
		{
			String key1 = domain;
			String key2 = key1 + "," + container;
			String key3 = key2 + "," + instance;
			
			// The most specific key present wins. If that key is shared by several beans, the
			// marker makes the result null rather than falling back to a shorter key.
			Object obj = hash3.get (key3);
			if (obj == null)
				obj = hash2.get (key2);
			if (obj == null)
				obj = hash1.get (key1);
			if (obj == this)
				return null;
			else
				return (IBean)obj;
		}
		
		boolean exists(String domain, String container, String instance)
		{
			String key1 = domain;
			String key2 = key1 + "," + container;
			String key3 = key2 + "," + instance;
			
			// Unlike get(), a key shared by several beans still counts, so exists() can be true
			// while get() returns null.
			if (hash3.containsKey (key3))
				return true;
			else if (hash2.containsKey (key2))
				return true;
			else if (hash1.containsKey (key1))
				return true;
			else
				return false;
		}
		
		Enumeration elements()
		{
			return hashName.elements();
		}
		
		void put(IBean bean)
		{
			hashName.put (bean.getName(), bean);
			
			String key = bean.getDomain();
			putImpl(hash1, key, bean);
			
			key += "," + bean.getContainer();
			putImpl(hash2, key, bean);
			
			key += "," + bean.getInstance();
			putImpl(hash3, key, bean);
		}
		
		/* a key shared by several beans is marked ambiguous by storing the lookup itself */
		private void putImpl(Hashtable hash, String key, IBean bean)
		{
			Object obj = hash.put (key, bean);
			// A further bean on a marked key briefly replaces the marker and is then marked again,
			// so the key stays ambiguous.
			if (obj != null)
				hash.put (key, this);
		}
			
		
		/**
		 * Only the name table is changed. checkImpl() reads the live lookup and does not call this.
		 */
		IBean remove(String name)
		{
			return (IBean)hashName.remove(name);
		}
	}
	
	
	
	/**
	 * Carries one queued check. Its fields are written on the worker thread and read by
	 * Component.check(). finished is set last, after the outcome is recorded.
	 */
	class Checkable
	{
		volatile boolean finished;
		boolean online;
		SyntaxException syntaxException;
		DataAccessException dataAccessException;
		IComponentDescriptor desc;
		
		Checkable(IComponentDescriptor desc)
		{
			this.desc = desc;
		}
		
		void check()
		{
			try
			{
				checkImpl(desc);
				online = true;
			}
			catch (SyntaxException ex)
			{
				this.syntaxException = ex;
			}
			catch (DataAccessException ex)
			{
				this.dataAccessException = ex;
			}
			catch (RuntimeException ex)
			{
				this.dataAccessException = new DataAccessException ("Error checking component", ex);
			}
		
			finished = true;
		}
	}
	
	
	static class Checker
	implements Runnable
	{
		Checker()
		{
			Thread t = new Thread(this);
			// Daemon, so that the worker does not keep the JVM alive.
			t.setDaemon (true);
			t.start();
		}
		
		public void run()
		{
			while (true)
			{
				try
				{
					Checkable c;
					synchronized (this)
					{
						// Waits in a loop because wait() can return without a notify, or with the
						// queue already emptied.
						while (queue.isEmpty())
							wait();
						
						c = (Checkable)queue.remove(0);
					}
					
					// Runs outside the lock, so other components can queue while this check is in
					// progress.
					c.check();
				}
				catch (InterruptedException ex)
				{}
			}
		}
	}
}
