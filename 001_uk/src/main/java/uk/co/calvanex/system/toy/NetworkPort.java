/*
 * Opens a TCP connection to the local host on port 87 when constructed, and exposes its streams
 * until closePort closes the socket.
 */
package uk.co.calvanex.system.toy;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

public class NetworkPort {
	private Socket socket;
	private InputStream istream;
	private OutputStream ostream;

	public NetworkPort() throws IOException {
		socket = new Socket("localhost", 87);
		istream = socket.getInputStream();
		ostream = socket.getOutputStream();
	}

	public InputStream getInputStream() {
		return istream;
	}

	public OutputStream getOutputStream() {
		return ostream;
	}

	/**
	 * An IOException from close is discarded, so closePort never throws.
	 */
	public void closePort() {
		try {
			socket.close();
		}
		catch (IOException e) {
		}
	}
}
