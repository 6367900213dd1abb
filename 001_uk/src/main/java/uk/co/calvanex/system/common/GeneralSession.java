/*
 * Implements an EJB session bean that receives a GeneralRequest and dispatches it to a service
 * skeleton on the server. On the first call in a thread with no registered instance, it creates
 * one, flags the EJB environment and initialises services from a loader before any lookup. The
 * skeleton is found by appending "Skel" to the request's service name. ejbRemove unregisters the
 * thread's instance.
 */
package uk.co.calvanex.system.common;

import java.rmi.RemoteException;

import javax.ejb.EJBHome;
import javax.ejb.SessionBean;
import javax.ejb.SessionContext;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;

import uk.co.calvanex.system.engine2.EJBEnvironment;
import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface2.IServiceSkel;
import uk.co.calvanex.system.viewer.browser.Loader;

/**************************************************************************
 * Retrieves data on behalf of the client.
 **************************************************************************/

public class GeneralSession
	implements SessionBean
	{
	/**
	 * Transient because it comes from the container and is cleared on passivation.
	 */
	private transient SessionContext sessionContext;

/************************************************************************
 * Process a general request from client to server.
 */
	public GeneralResponse
	  process(GeneralRequest request)
		throws RemoteException
	{
	try {
		System.out.println("GeneralSession.process " + request.service + " " + request.method);

		// Setup happens lazily, once per thread that reaches here without an instance; later calls
		// on that thread reuse it.
		if (InstanceThread.currentInstance() == null)
			{
			System.out.println("GeneralSession.process registerInstance");
			InstanceThread.registerInstance(Instance.createNewInstance());

			System.out.println("GeneralSession.process call loader");
			EJBEnvironment.setEJBEnvironment(true);
			// Services must be initialised before getServiceObject below can find any skeleton.
			Loader loader = new Loader("pcms/server.phtm");
			ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).initializeServices(loader);
			System.out.println("GeneralSession.process back from loader");
			}

		// E.g. service "LookupService" resolves the object registered as "LookupServiceSkel".
		IServiceSkel service =
			(IServiceSkel)
				ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance()).getServiceObject(request.service + "Skel");
		System.out.println("GeneralSession.process service=" + service);
		if (service == null)
			throw new RemoteException("GeneralSession.process service " + request.service + "(Skel) not found");
		return service.process(request);
	} catch (Throwable ex) {
		// Every failure, including the not-found RemoteException thrown above, is wrapped in a new
		// RemoteException with the original as cause.
		throw new RemoteException("GeneralSession.process", ex);
	}
	}

/****************************************************************************
 * Returns the session context set by the EJB container.
 */
	public SessionContext
	  getSessionContext()
	{
	return sessionContext;
	}

/****************************************************************************
 * setSessionContext is called by the EJB container on creation of the
 * Session Bean.
 */
	public void
	setSessionContext(SessionContext sessionContext)
		throws RemoteException
	{
	this.sessionContext = sessionContext;
	}

/****************************************************************************
 * Get the EJB Home for the name given.
 */
	protected EJBHome
	  getHome(String pJNDIName)
		throws VException
	{
	try
		{
		Context ctx = new InitialContext();
		try
			{
			// The finally closes the naming context whether or not the lookup succeeds; a
			// NamingException becomes a VException carrying only its text.
			return (EJBHome)ctx.lookup(pJNDIName);
			}
		finally
			{
			ctx.close();
			}
		}
	catch (NamingException ex)
		{
			throw new VException("AbstractStatelessSession.getHome " + ex);
		}
	}


/************************************************************************
 * Basic SessionBean functions
 */
	public String
	  getBeanName()
	{
	return "GeneralSession";
	}

	public void
	  ejbCreate()
		throws RemoteException
	{
	}

	public void
	  ejbActivate()
		throws RemoteException
	{
	}

	public void
	  ejbPassivate()
		  throws RemoteException
		{
		// Drops the container context; the container is expected to supply it again through
		// setSessionContext.
		this.sessionContext = null;
		}

	public void
	  ejbRemove()
		  throws RemoteException
		{
		// Guarded so that removal on a thread that never registered an instance does nothing.
		if (InstanceThread.currentInstance() != null)
			InstanceThread.unregisterInstance();
		}

	}
