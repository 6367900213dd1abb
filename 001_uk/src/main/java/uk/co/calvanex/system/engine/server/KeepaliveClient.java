package uk.co.calvanex.system.engine.server;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Hashtable;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.util.DebugThread;

/**
 * Pings the KeepaliveServer of one host over UDP (port NetworkConfig.RMI_KEEPALIVE_SOCKET) and
 * tells whether the host is alive. Each answer carries the server's id, which changes when the
 * server is restarted.
 *
 * The alive indicator is -1 while the host is dead. While it is alive, it is the number of server
 * runs seen so far: 1 for the first, 2 after a restart and so on (0 if the host was only reported
 * alive by a successful call and never answered a ping). A cached RMI server is dropped whenever
 * the indicator changes.
 *
 * The following configurator file entries are used:
 * - beanstore.server.clientTimeout - seconds to wait for an answer (default: 4)
 * - beanstore.server.clientInterval - seconds between pings (default: the timeout)
 */
public class KeepaliveClient implements Runnable {

    private static IConfigManager.IntegerConfig timeout;
    private static IConfigManager.IntegerConfig interval;
    /**
     * One client per host name, each with its own pinging thread.
     */
    private static Hashtable hash = new Hashtable();
    private static ILogHandler log = IDebug.debug.getLogHandler(KeepaliveClient.class.getName());

    private String hostname;
    private boolean alive = false;
    private boolean initialized = false;
    /**
     * Id of the server run last seen, and the number of runs seen.
     */
    private String serverId;
    private int runs = 0;

    /**
     * Returns the client for the host, creating it (and waiting for its first ping) on first use.
     */
    public static synchronized KeepaliveClient getKeepalive(String hostname) {
        KeepaliveClient k = (KeepaliveClient) hash.get(hostname);
        if (k == null) {
            if (timeout == null) {
                IConfigManager config = ConfigManagerFactory
                    .findConfigManager(InstanceThread.currentInstance());
                timeout = config.getDynamicInteger("beanstore.server.clientTimeout", 4);
                interval = config.getDynamicInteger("beanstore.server.clientInterval", timeout.value);
            }
            k = new KeepaliveClient(hostname);
            hash.put(hostname, k);
        }
        return k;
    }

    private KeepaliveClient(String hostname) {
        this.hostname = hostname;
        Thread thread = new DebugThread(this, "Keepalive " + hostname);
        thread.setDaemon(true);
        synchronized (this) {
            thread.start();
            while (!initialized) {
                try {
                    wait(); // wait for the first ping to complete
                }
                catch (InterruptedException e) {
                    // no action
                }
            }
        }
    }

    public synchronized boolean isHostAlive() {
        return alive;
    }

    public synchronized int hostAliveIndicator() {
        return alive ? runs : -1;
    }

    /**
     * A call to the host has just succeeded.
     */
    public synchronized void hostIsAlive() {
        alive = true;
    }

    /**
     * A call to the host has just failed: it counts as dead until it answers a ping again.
     */
    public synchronized void hostIsDead() {
        alive = false;
    }

    public void run() {
        DatagramSocket socket = null;
        byte[] buffer = new byte[512];
        while (true) {
            String id = null;
            try {
                if (socket == null)
                    socket = new DatagramSocket();
                socket.setSoTimeout(timeout.value * 1000);
                socket.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(hostname),
                    NetworkConfig.RMI_KEEPALIVE_SOCKET));
                DatagramPacket answer = new DatagramPacket(buffer, buffer.length);
                socket.receive(answer);
                id = new String(answer.getData(), 0, answer.getLength());
            }
            catch (InterruptedIOException e) {
                // no answer within the timeout
            }
            catch (IOException e) {
                log.logInfo("Keepalive " + hostname + ": " + e);
            }
            synchronized (this) {
                if (id == null)
                    alive = false;
                else {
                    if (!id.equals(serverId)) {
                        serverId = id;
                        runs++;
                    }
                    alive = true;
                }
                if (!initialized) {
                    initialized = true;
                    notifyAll(); // the first check is complete
                }
            }
            try {
                Thread.sleep(interval.value * 1000L);
            }
            catch (InterruptedException e) {
                // ignore
            }
        }
    }
}
