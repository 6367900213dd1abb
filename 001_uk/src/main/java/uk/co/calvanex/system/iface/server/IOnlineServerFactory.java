package uk.co.calvanex.system.iface.server;

import uk.co.calvanex.system.engine.server.OnlineServerFactory;

/**
 * The field is implicitly public static final and is created once, when this interface is
 * initialized.
 */
public interface IOnlineServerFactory
{
    /* factory instance */
    public static IOnlineServerFactory factory = new OnlineServerFactory();



    /**************************************************************************
     * returns the online server from this factory
     */
    public IOnlineServer getServer();
}
