/*
 * Packs flattened change records into a ChangeRequest tagged with a monitor target and passes it
 * to the ChangeRequestPoster service object, then forwards commit and rollback to that poster. The
 * poster is looked up lazily on each post until found, so posting silently does nothing while the
 * service is not loaded, and commit and rollback do nothing until a post has found it.
 */
package uk.co.calvanex.system.common;

import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ServiceManagerFactory;
import uk.co.calvanex.system.iface.IChangeHandler;
import uk.co.calvanex.system.iface.IChangeRequest;
import uk.co.calvanex.system.iface.IChangeRequestPoster;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface2.IServiceManager;

public class ChangeHandler extends BasicSupport implements IChangeHandler
{
	/**
	 * Stays null until the service manager reports the service loaded; once set it is not looked
	 * up again.
	 */
	private IChangeRequestPoster poster = null; 
	private boolean loaded = false;

	public void loadChangePosting() {
		if(poster != null) return;
		IServiceManager serviceManager = ServiceManagerFactory.findServiceManager(InstanceThread.currentInstance());
		if(serviceManager.isServiceObjectLoaded("ChangeRequestPoster")) {
			try {
				poster = (IChangeRequestPoster)serviceManager.getServiceObject("ChangeRequestPoster");
			}catch(VException ve) {
				log.logError("Data Distribution ChangeRequest posting is not loaded", ve);
			}
		}
	}
	
	public void post(IFlattened[] data, String target) throws VException
	{
		loadChangePosting();
		if(poster == null) {
			log.logInfo("ChangeHandler.post warning Data Distribution ChangeRequestPoster is not loaded", null);
			return;	
		}
		// The target is checked only after the poster check, so a null target passes without error
		// while no poster is loaded.
		if(target == null) {throw new VException("Missing monitor target");}

		IChangeRequest request=new ChangeRequest();
		request.setMonitor(target);
		for(int x=0;x<data.length;x++)
		{
			request.addChange(data[x]);
		}
		poster.post(request);
	}

	public void post(Vector data, String target) throws VException
	{
		loadChangePosting();
		if(poster == null) {return;}
		if(target == null) {throw new VException("Missing monitor target");}
		IChangeRequest request=new ChangeRequest();
		request.setMonitor(target);
		Enumeration elements = data.elements();
		while(elements.hasMoreElements()) {
			request.addChange(elements.nextElement());
		}
		poster.post(request);
	}

	public void commit() throws VException
	{
		if(poster != null) {
			poster.commit();	
		}
	}
	public void rollback() throws VException
	{
		if(poster != null ) {
			poster.rollback();
		}
	}
}
