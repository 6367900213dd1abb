package uk.co.calvanex.system.common;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Opens client sockets whose connect attempt is limited in time.
 */
public class TimedSocket {

    /**
     * Connects to host:port, giving up with an IOException after timeout milliseconds (0 waits
     * for as long as the system does).
     */
    public static Socket getSocket(String host, int port, int timeout) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, port), timeout);
        } catch (IOException e) {
            socket.close();
            throw e;
        }
        return socket;
    }
}
