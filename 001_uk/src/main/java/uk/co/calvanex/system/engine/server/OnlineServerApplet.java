package uk.co.calvanex.system.engine.server;

/**
 * Puts the online authorisation server on a server page: BasicServerApplet makes the RMI
 * rmi.OnlineServerServer, which binds uk.co.calvanex.system.iface.server.IOnlineServer and hands
 * each till's requests to the online servers registered in this process (FakeOLA, ProtoBase...).
 */
public class OnlineServerApplet extends BasicServerApplet {
}
