/*
 * Exports server-side lookup data to an XML file, running as a beans applet started through Loader
 * and ending the process when done. start runs process, which creates and registers an instance,
 * obtains the server and resolves the hardware identifier, defaulting it to the host name. If a
 * TillHwIdentifierLookup applet is present, the identifier must be found through it, or nothing is
 * written. Each client-exported, non-secondary BasicLookupEx in the applet context is then read
 * through a server fetch handle, and its XML-capable records are written inside one transaction
 * element.
 */
package uk.co.calvanex.system.util.database;

import java.io.BufferedWriter;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.Enumeration;

import uk.co.calvanex.system.base.BeansApplet;
import uk.co.calvanex.system.base.server.BasicLookupEx;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServerFactoryManagerFactory;
import uk.co.calvanex.system.iface.IXmlWriterEx;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.iface.server.IServer;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.viewer.browser.Loader;
import uk.co.calvanex.util.Suicide;

public class CacheExporter extends BeansApplet 
	{
	// Fields
	//
	private String filename = "cache.xml";
	/**
	 * Null means process fills it in from the system data host name.
	 */
	private String hwIdentifier = null;
	/**
	 * Zero or negative means no limit; a positive value ends each lookup's fetch loop once the
	 * count reaches it.
	 */
	private int recordCountLimit = 0;

	// Constructor
	//
	public CacheExporter() 
		{
		super();
		}

	// Entry point
	//
	public static void main(String args[]) 
		{
		try
			{
			// Startup is handed to Loader; any failure is printed to standard output, not
			// rethrown.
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
	
	public String getHwIdentifier()
		{
		return this.hwIdentifier;
		}
	
	public void setHwIdentifier(String theValue)
		{
		this.hwIdentifier = theValue;
		}

	public int getRecordCountLimit()
		{
		return this.recordCountLimit;
		}
	
	public void setRecordCountLimit(int theValue)
		{
		this.recordCountLimit = theValue;
		}

	// Methods
	//
	public void start()
		{
		int status = 0;
		try
			{
			this.process();
			}
		catch (Throwable x)
			{
			x.printStackTrace(System.out);
			// Any throwable from process, including failure to open the output file, becomes exit
			// status 1.
			status = 1;
			}
		finally
			{
			// Runs after both success and failure; the status is non-zero when the export failed.
			Suicide.die(status);
			}
		}

	private void process()
		throws
			IOException
		{
		IServer server;
		PrintWriter out;
		Enumeration applets;
		BasicLookupEx lookup;
		IHandle handle;
		IInstanceComponent instance;
		Object applet;
		String className;
		Object clientData;
		int count;
	
		// Create main instance
		//
		instance = Instance.createNewInstance();
		// Registered before the factory lookups that follow, which are given this instance.
		InstanceThread.registerInstance(instance);

		// Fetch server
		//
		server = ServerFactoryManagerFactory.findServerFactoryManager(instance).getServer();
	
		// Fetch system data
		//
		if(this.hwIdentifier==null)
			this.hwIdentifier = DataManagerFactory.findDataManager(instance).getRootData().getSystemData().getHostName();
		
		// See if hardware identifier is in till table
		//
		applet = this.getAppletContext().getApplet("TillHwIdentifierLookup");
		if(applet!=null)
			{
			try
				{
				// The lookup applet is called by reflection, so only the method name and its
				// single String parameter are fixed; a missing method or a failed call goes to the
				// catch below and ends the export.
				clientData = applet.getClass().getMethod("fetchByHwIdentifier", new Class[]{String.class}).invoke(applet, new Object[]{this.hwIdentifier});
				// Null or an empty array counts as not found, and the method returns before the
				// file is opened, so no output file is created.
				if((clientData==null)||((clientData instanceof Object[])&&((Object[])clientData).length==0))
					{
					debug(DEBUG_EXCEPTION, "Hardware identifier "+this.hwIdentifier+" not found in Till table");
					return;
					}
				}
			catch (Exception x2)
				{
				debug(DEBUG_EXCEPTION, "Error looking for hardware identifier "+this.hwIdentifier+" in till table: "+x2);
				return;
				}
			}
		
		// Open file
		//
		out = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(this.filename), "UTF8")));
	
		// Write prolog
		//
		out.println("<transaction>");
	
		// Loop through them
		//
		applets = this.getAppletContext().getApplets();
		while(applets.hasMoreElements())
			{	
			applet = applets.nextElement();
			if(applet instanceof BasicLookupEx)
				{
				lookup = (BasicLookupEx)applet;
				// Secondary indexes are skipped silently; only non-secondary lookups that are not
				// exported get a NOT EXPORTED message.
				if(lookup.isExportedToClient()&&(!lookup.isSecondaryIndex()))
					{
					handle = null;
					try
						{
						handle = server.fetchOpen(lookup.getClassName(), false);
						className = null;
						count = 0;
						for(;;)
							{
							clientData = handle.fetchNext();
							if(clientData==null)
								break;
							count++;
							// The count is checked before the record is written, so with a limit
							// of 3 the third fetched record ends the loop and at most two are
							// written; records that are not IXmlWriterEx also add to the count.
							if(this.recordCountLimit>0&&count>=this.recordCountLimit)
								break;
							if(clientData instanceof IXmlWriterEx)
								{
								((IXmlWriterEx)clientData).toXmlEx(out);
								// Progress goes to standard error only when a written record lands
								// on a count that is a multiple of 100.
								if((count%100)==0)
									System.err.println(count);
								}
							}
						// Reached both at the end of the data and on the limit break; clearing
						// handle keeps the catch from closing it a second time.
						handle.fetchClose();
						handle = null;
						if(count>0)
							this.debug(DEBUG_NORMAL, "EXPORTED "+lookup.getName());
						else
							this.debug(DEBUG_NORMAL, "NO DATA "+lookup.getName());
						}
					catch (Exception x)
						{
						// A failure in one lookup is printed, the handle is closed if still open,
						// and the loop moves on to the next applet.
						System.out.println(lookup.getClassName());
			            System.out.println(x);
						if(handle!=null)
							{
							try
								{
								handle.fetchClose();
								}
							catch (Exception x3)
								{
								System.out.println(x3);
								}
							}
						}
					}
				else if(!lookup.isSecondaryIndex())
					this.debug(DEBUG_NORMAL, "NOT EXPORTED "+lookup.getName());
				}
			}	

		// Close file
		//
		out.println("</transaction>");
		out.close();
		}
	}
