package uk.co.calvanex.system.common.remote;

import java.applet.AppletStub;
import java.rmi.RemoteException;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.common.remote.rmi.ServerPropertiesSupportExServer;
import uk.co.calvanex.system.common.remote.rmi.ServerPropertiesSupportExWrapperEx;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface2.IInstanceComponent;

// Server-side networking for the "ServerPropertiesSupport" support object:
// each new server implementation is a ServerPropertiesSupportEx wrapped for RMI.

public class ServerPropertiesSupportServer
	extends BasicApplet
	implements AppletStub
{
	//================================================================================
	// construction
	//================================================================================

	@Override
	public void start()
	{
		// invoke superclass method
		super.start();
		// store reference to applet instance
		this.instance = InstanceThread.currentInstance();
		// If the support object cannot be found, no RMI server is built and start() still returns
		// normally; the failure is only logged at level 4. instance is stored first because
		// newServerImpl reads it.
		try
		{
			// locate support object & signal success
			configInfo.getSupport("ServerPropertiesSupport", getAppletContext());
			// The result of getSupport is discarded; the call only confirms that the support
			// object exists before it is served.
			debug(DEBUG_NORMAL, "server-side networking for support object \"ServerPropertiesSupport\"");
			// construct RMI server
			new Server();
		}
		catch (PosException exc)
		{
			// signal failure
			debug(DEBUG_EXCEPTION, "server-size networking unable to locate support object \"ServerPropertiesSupport\"");
		}
	}

	// AppletStub methods
	@Override
	public void appletResize(int width, int height)
	{
		// do nothing
	}

	//================================================================================
	// members
	//================================================================================

	private IInstanceComponent instance;

	//================================================================================
	// RMI server
	//================================================================================

	public class Server
		extends ServerPropertiesSupportExServer
	{
		//================================================================================
		// methods
		//================================================================================

		@Override
		protected Object newServerImpl() throws RemoteException
		{
			// register the applet instance component
			InstanceThread.registerInstance(instance);
			// create server & initialize
			ServerPropertiesSupportEx impl = new ServerPropertiesSupportEx();
			// The outer applet, which implements AppletStub, becomes the stub of each new
			// implementation.
			impl.setStub(ServerPropertiesSupportServer.this);
			// init comes before start, following the applet lifecycle; start() is where the
			// implementation locates its application code.
			impl.init();
			// start server
			impl.start();
			// return remote reference
			return new ServerPropertiesSupportExWrapperEx(impl);
		}

	}
}
