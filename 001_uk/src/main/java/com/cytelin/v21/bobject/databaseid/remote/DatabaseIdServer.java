/*
 * Runs inside an applet context. Once started, it looks up the DatabaseId support and builds an
 * inner DatabaseIdExServer whose newServerImpl creates DatabaseIdEx objects sharing this applet's
 * stub and component instance. If the support cannot be located, start only logs and no server is
 * built.
 */
package com.cytelin.v21.bobject.databaseid.remote;

import com.cytelin.v21.bobject.databaseid.remote.rmi.DatabaseIdExServer;
import com.cytelin.v21.bobject.databaseid.remote.rmi.DatabaseIdExWrapperEx;

import java.applet.AppletStub;
import java.rmi.RemoteException;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class DatabaseIdServer extends BasicApplet implements AppletStub {
    private IInstanceComponent instance;

    public DatabaseIdServer() {
    }

    public void start() {
        super.start();

        // Captured here so server objects built later on another thread can register the same
        // instance.
        instance = InstanceThread.currentInstance();

        try {
            configInfo.getSupport("DatabaseId", getAppletContext());

            debug(DEBUG_NORMAL, "server-side networking for support object \"DatabaseId\"");

            new Server();
        } catch (PosException pce) {
            debug(DEBUG_EXCEPTION, "server-size networking unable to locate support object \"DatabaseId\"");
        }
    }

    public class Server extends DatabaseIdExServer {
        protected Object newServerImpl() throws RemoteException {
            DatabaseIdEx server;

            // Registered before the DatabaseIdEx starts, so its start runs under the instance
            // captured in start.
            InstanceThread.registerInstance(instance);

            server = new DatabaseIdEx();
            server.setStub(DatabaseIdServer.this);
            server.init();
            server.start();

            return new DatabaseIdExWrapperEx(server);
        }
    }

    public void appletResize(int width, int height) {
    }
}
