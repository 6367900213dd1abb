/*
 * Reads an XML file back into the server, as a beans applet launched through Loader that ends the
 * process when finished. start builds a Handler, whose process creates and registers an instance,
 * obtains the server and then parses the configured file. Each object passed to emit is printed,
 * posted to that server and committed.
 */
package uk.co.calvanex.system.util.database;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServerFactoryManagerFactory;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.viewer.browser.Loader;
import uk.co.calvanex.util.Suicide;

public class CacheImporter extends BeansApplet 
	{
	// Fields
	//
	private String filename = "cache.xml";
	
	// Constructor
	//
	public CacheImporter() 
		{
		super();
		}

	// Entry point
	//
	public static void main(String args[]) 
		{
		try
			{
			Loader.main(args);
			}
		catch (Throwable x)
			{
			x.printStackTrace(System.out);
			}
		}

	// Accessors
	//
	public String getFilename()
		{
		return this.filename;
		}
		
	public void setFilename(String theValue)
		{
		this.filename = theValue;
		}
	
	// Methods
	//
	public void start()
		{
		int status = 0;
		try
			{
			// Handler is an inner class, so it reads the file name from this importer.
			new Handler().process();
			}
		catch (Throwable x)
			{
			x.printStackTrace(System.out);
			status = 1;
			}
		finally
			{
			Suicide.die(status);
			}
		}

	/** Handler class that does the parsing
	 */
	public class Handler extends BasicXMLParser
		{
		/**
		 * Set by process before parsing starts; emit relies on it being set.
		 */
		private IServer server;
		
		public Handler()
			{
			super();
			}

		public void process()
			throws
				Exception
			{
			IInstanceComponent instance;
								
			// Create instance
			//
			instance = Instance.createNewInstance();
			InstanceThread.registerInstance(instance);
			
			// Fetch server
			//
			this.server = ServerFactoryManagerFactory.findServerFactoryManager(instance).getServer();
			
			// Parse file
			//
			this.parse(CacheImporter.this.getFilename());
			}
			
		protected void emit(Object theData)
			throws
				VException
			{
			System.out.println(theData);						
			// The data must be IFlattened or the cast throws; committing after each post makes
			// every record its own commit.
			this.server.postRecord((IFlattened)theData);
			this.server.commit();
			}
		}	
	}
