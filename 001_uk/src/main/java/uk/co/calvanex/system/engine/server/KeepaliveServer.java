package uk.co.calvanex.system.engine.server;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.util.DebugThread;

/**
 * Answers the keepalive pings of KeepaliveClient (and of util.PingServer) for the RMI servers of
 * this process. It listens on UDP port NetworkConfig.RMI_KEEPALIVE_SOCKET and answers every
 * datagram, to its sender, with this server's id: the time it started, in milliseconds, as text.
 * A client that sees the id change knows that the server has been restarted.
 *
 * The one instance is made when the class is first used, which BasicRmiServer does for the first
 * server exported with keepalive. If another server process on this host already holds the port,
 * that process answers for the host and this one does not listen.
 */
public class KeepaliveServer implements Runnable {

    public static KeepaliveServer keepaliveServer = new KeepaliveServer();

    private DatagramSocket socket;
    private byte[] id;

    private KeepaliveServer() {
        id = Long.toString(System.currentTimeMillis()).getBytes();
        try {
            socket = new DatagramSocket(NetworkConfig.RMI_KEEPALIVE_SOCKET);
        }
        catch (SocketException e) {
            IDebug.debug.debug(IDebug.DEBUG_ALWAYS, "KeepaliveServer",
                "Keepalive port " + NetworkConfig.RMI_KEEPALIVE_SOCKET + " not available: " + e);
            return;
        }
        Thread thread = new DebugThread(this, "KeepaliveServer");
        // Daemon: the exported RMI servers keep the process alive, not the keepalive.
        thread.setDaemon(true);
        thread.start();
    }

    public void run() {
        byte[] buffer = new byte[512];
        while (true) {
            try {
                DatagramPacket ping = new DatagramPacket(buffer, buffer.length);
                socket.receive(ping);
                socket.send(new DatagramPacket(id, id.length, ping.getAddress(), ping.getPort()));
            }
            catch (IOException e) {
                // A failed answer reads as one missed ping at the client.
                IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "KeepaliveServer", e.toString());
            }
        }
    }
}
