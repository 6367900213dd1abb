/*
 * Installs a process-wide RMI socket factory whose behaviour is tuned by dynamic config values
 * read when the class loads. The static block reads the settings, may fill in
 * java.rmi.server.hostname with the local address, and then registers Factory. Client sockets
 * batch output into packet-sized writes, and their reads keep waiting past each timeout as long as
 * a keepalive check reports the host alive. Server sockets apply the read timeout to every
 * connection they accept. With diagnostics on, sockets log opens, closes, byte totals and the
 * shared incoming/outgoing counters to standard error.
 */
package uk.co.calvanex.system.engine.server;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.rmi.UnmarshalException;
import java.rmi.server.RMISocketFactory;
import java.util.Properties;

import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IConfigManager.BooleanConfig;
import uk.co.calvanex.system.iface2.IConfigManager.IntegerConfig;

public class RmiTimeout {
	public final static IntegerConfig port;
	final static IntegerConfig anonymous;
	final static BooleanConfig multiplex;
	final static BooleanConfig allowNoDelay;
	final static BooleanConfig noBuffering;
	final static IntegerConfig packetSize;
	final static IntegerConfig readTimeout;
	final static IntegerConfig replyTimeout;
	final static IntegerConfig backlog;
	final static BooleanConfig diagnostics;
	final static BooleanConfig debugReadWrite;
	
	/**
	 * Shared by DiagnosticSocket and DiagnosticServerSocket, and changed only while holding the
	 * RmiTimeout class lock.
	 */
	static int incomingCount, outgoingCount;
	
	static {
		// The config comes from the instance bound to the thread that first loads this class, so
		// that thread decides which settings every later socket sees.
		IConfigManager config = ConfigManagerFactory.findConfigManager(InstanceThread.currentInstance());
		port = config.getDynamicInteger("beanstore.server.registrySocket", 1099);
		anonymous = config.getDynamicInteger("beanstore.server.rmiSocket", 0);
		multiplex = config.getDynamicBoolean("beanstore.server.rmiMultiplex");
		allowNoDelay = config.getDynamicBoolean("beanstore.server.rmiAllowNoDelay");
		noBuffering = config.getDynamicBoolean("beanstore.server.rmiNoBuffering");
		packetSize = config.getDynamicInteger("beanstore.server.rmiPacketSize", 1456);
		// Given in seconds, since every use multiplies it by 1000 before passing it to
		// setSoTimeout.
		readTimeout = config.getDynamicInteger("beanstore.server.rmiReadTimeout", 30);
		// Given in the same units as readTimeout, because TimeoutHandler adds readTimeout to its
		// total for each expired wait; with the defaults 300 and 30, a read gives up after 10
		// timeouts.
		replyTimeout = config.getDynamicInteger("beanstore.server.rmiTimeout", 300);
		backlog = config.getDynamicInteger("beanstore.server.rmiBacklog", 50);
		diagnostics = config.getDynamicBoolean("beanstore.server.rmiDiagnostics");
		debugReadWrite = config.getDynamicBoolean("beanstore.server.rmiDiagnosticsReadWrite");
		
		// Unless noRmiBug is set, an unset hostname property becomes the local IP address; if the
		// local host cannot be resolved, the property stays unset.
		if (!config.getBoolean("beanstore.server.noRmiBug")) {
			try {
				Properties p = System.getProperties();
				if (p.getProperty("java.rmi.server.hostname") == null) {
					p.put("java.rmi.server.hostname", InetAddress.getLocalHost().getHostAddress());
				}
			} catch (UnknownHostException e) {
			}
		}
		// RMI accepts only one global factory, so an IOException here (for example, a factory
		// already set) leaves the earlier factory in use.
		try {
	        RMISocketFactory.setSocketFactory(new Factory());
		} catch (IOException e) {
		}
	}
	    
	public static class Factory extends RMISocketFactory {
		/**
		 * Becomes true once a server socket is created on the registry port, and never goes back
		 * to false.
		 */
		private boolean server = false;
		
        /**
         * Both socket kinds get the read timeout, which TimeoutHandler relies on to wake
         * periodically and check the keepalive.
         */
        public synchronized Socket createSocket(String host, int port) throws IOException {
        	Socket socket;
        	
        	if (diagnostics.value) {
        		socket = new DiagnosticSocket(host, port);
        	} else {
        		socket = new BufferedSocket(host, port);
        	}
            // set the read timeout
            socket.setSoTimeout(readTimeout.value * 1000);
            return(socket);
        }
        
        public ServerSocket createServerSocket(int port) throws IOException {
        	// When multiplex is on, a server socket on any other port is refused until the
        	// registry port has been created.
        	if (port == RmiTimeout.port.value) {
        		server = true;
        	} else {
        		if (!server && multiplex.value) {
        			throw new SecurityException();
        		}
        	}
        	// RMI asks for port 0 for anonymous exports; that request becomes the configured
        	// rmiSocket port, and with its default of 0 the OS still picks the port.
        	if (port == 0) {
        		port = RmiTimeout.anonymous.value;
        	}
        	ServerSocket socket;
        	if (diagnostics.value) {
        		socket = new DiagnosticServerSocket(port);
        	} else {
        		socket = new TimeoutServerSocket(port);
        	}
            return socket;
        }
	}
	   
	public static class BufferedSocket extends Socket {
		private InputStream input=null;
		private OutputStream output=null;
		/**
		 * Stays null for sockets made with the no-argument constructor, such as accepted ones, so
		 * those read without keepalive handling.
		 */
		private String host=null;
		
	    public BufferedSocket() {
	    } 

	    public BufferedSocket(String host, int port) throws UnknownHostException, IOException {
	    	super(host, port);
	    	this.host = host;
	    }
	    
	    public InputStream getInputStream() throws IOException {
	    	if ( host == null ) {
	    		return super.getInputStream();
	    	}
	    	// The wrapper is created once and cached, so every caller reads through the same
	    	// TimeoutHandler.
	    	if ( input == null ) {
	    		input = new TimeoutHandler(super.getInputStream(), host);
	    	}
	    	return input;
	    }

	    public OutputStream getOutputStream() throws IOException {
	    	// noBuffering is checked on each call, but once a PacketBuffer has been cached it is
	    	// returned as long as buffering stays on.
	    	if (noBuffering.value) {
	    		return super.getOutputStream();
	    	}
	    	
	    	if ( output == null ) {
	    		output = new PacketBuffer(super.getOutputStream());
	    	}
	    	return output;
	    }
	    
	    public void setTcpNoDelay(boolean on) throws SocketException {
	    	// Unless allowNoDelay is set, requests to change TCP_NODELAY are silently dropped.
	    	if (allowNoDelay.value) {
	    		super.setTcpNoDelay(on);
	    	}
	    }
	}	

	public static class TimeoutServerSocket extends ServerSocket {
		public TimeoutServerSocket(int port) throws IOException {
			super(port, backlog.value);
		}
	
		public Socket accept() throws IOException {
			Socket s = super.accept();
			s.setSoTimeout(RmiTimeout.readTimeout.value * 1000);
			return s;
		}
	}
	
	/**
	 * Layers counting streams over BufferedSocket's streams, so an outgoing diagnostic socket
	 * still gets TimeoutHandler and PacketBuffer underneath; each stream call returns a new
	 * wrapper.
	 */
	public static class DiagnosticSocket extends BufferedSocket {
		private String name = null;
		private boolean used = false;
		private boolean closed = false;
		long readTotal = 0;
		long writeTotal = 0;
		/**
		 * Left false for sockets filled by DiagnosticServerSocket.accept, so close decrements
		 * incomingCount for them.
		 */
		private boolean outgoing;
		
	    public DiagnosticSocket() {
	    	super();
	    } 

	    public DiagnosticSocket(String host, int port) throws UnknownHostException, IOException {
	    	super(host, port);
			outgoing = true;
			synchronized (RmiTimeout.class) {
				outgoingCount++;
			}
	    	System.err.println("socket " + this + " opened to " + host + ":" + port);
	    	System.err.println("connection counts: incoming " + incomingCount + " outgoing " + outgoingCount);
	    }
	    
	    public InputStream getInputStream() throws IOException {
	    	used = true;
	    	return new Input(super.getInputStream());
	    }

	    public OutputStream getOutputStream() throws IOException {
	    	used = true;
	    	return new Output(super.getOutputStream());
	    }
	    
	    public void setTcpNoDelay(boolean on) throws SocketException {
	    	System.err.println("socket " + this + " set noDelay " + on);
	    	super.setTcpNoDelay(on);
	    }
	    
	    public void setSoLinger(boolean on, int value) throws SocketException {
	    	System.err.println("socket " + this + " set linger " + on + " " + value);
	    	super.setSoLinger(on, value);
	    }
	    
	    public void setSoTimeout(int timeout) throws SocketException {
	    	System.err.println("socket " + this + " set timeout " + timeout);
	    	super.setSoTimeout(timeout);
	    }
	    
		public void close() throws IOException {
			// The closed flag stops a second close from decrementing a counter twice; the totals
			// are logged only if a stream was ever requested.
			if( !closed ) {
				synchronized (RmiTimeout.class) {
					if(outgoing) outgoingCount--; else incomingCount--;
				}
				if(used) {
					System.err.println("socket " + this + " close: read " + readTotal + " written " + writeTotal);
					System.err.println("connection counts: incoming " + incomingCount + " outgoing " + outgoingCount);
				}
			}
			closed = true;
			super.close();
		}
		public String toString() {
			if(name == null) {
				// Caches "localPort-remotePort" on first use, for example "51234-1099".
				name = Integer.toString(getLocalPort()) + "-" + Integer.toString(getPort()); 
			}
			return name;
		}
		
		public class Input extends FilterInputStream {
			public Input(InputStream in) {
				super(in);
			}

			public int read() throws IOException {
				try {
					int l = in.read();
					// An end-of-stream result of -1 counts as zero bytes.
					count(l >= 0 ? 1 : 0);
					return l;
				} catch (IOException e) {
					System.err.println("socket " + DiagnosticSocket.this + " read error " + e);
					throw e;
				}
			}

			public int read(byte b[], int off, int len) throws IOException {
				try {
					return(count(in.read(b, off, len)));
				} catch (IOException e) {
					System.err.println("socket " + DiagnosticSocket.this + " read error " + e);
					throw e;
				}
			}
			
			private int count(int len) {
				// A -1 end-of-stream result is not added to the total, but it is still logged and
				// returned unchanged.
				if(len > 0) readTotal += len;
				if(debugReadWrite.value) {
					System.err.println("socket " + DiagnosticSocket.this + " read " + len + " total " + readTotal);
				}
				return len;
			}
		}
		
		public class Output extends FilterOutputStream {
			public Output(OutputStream out) {
				super(out);
			}

			public void write(int b) throws IOException {
				out.write(b);
				count(1);
			}

			public void write(byte b[], int off, int len) throws IOException {
				out.write(b, off, len);
				count(len);
			}

			public void flush() throws IOException {
				if(debugReadWrite.value) {
					System.err.println("socket " + DiagnosticSocket.this + " flush");
				}
				out.flush();
			}

			private void count(int len) {
				if(len > 0) writeTotal += len;
				if(debugReadWrite.value) {
					System.err.println("socket " + DiagnosticSocket.this + " write " + len + " total " + writeTotal);
				}
			}
		}
	}

	public static class DiagnosticServerSocket extends ServerSocket {
		public DiagnosticServerSocket(int port) throws IOException {
			super(port, backlog.value);
		}
	
		public Socket accept() throws IOException {
			DiagnosticSocket s = new DiagnosticSocket();
			// implAccept connects the pre-built DiagnosticSocket, so the accepted connection gets
			// counting streams and adjusts incomingCount when it closes.
			implAccept(s);
			synchronized (RmiTimeout.class) {
				incomingCount++;
			}
        	System.err.println("socket " + s + " accepted from " + s.getInetAddress().getHostAddress() + ":" + s.getPort());
        	System.err.println("connection counts: incoming " + incomingCount + " outgoing " + outgoingCount);
			s.setSoTimeout(RmiTimeout.readTimeout.value * 1000);
			return s;
		}
	}
	
	public static class PacketBuffer extends FilterOutputStream {
		/**
		 * Sized from packetSize when each buffer is created (1456 by default); a later config
		 * change affects only new buffers.
		 */
		private byte buff[] = new byte[packetSize.value];
		private int count;
		
		public PacketBuffer(OutputStream out) {
	        super(out);    
		}
	
	    public void write(int b) throws IOException {
	    	buff[count++] = (byte)b;
	    	if (count == buff.length) {
	    		flushBuffer();
	    	}
	    }
	    
	    /**
	     * A full-size chunk skips the copy, and that happens only when the buffer is empty.
	     * Example with 1456: count 100 and len 3000 copy 1356 bytes and flush, send the next 1456
	     * bytes directly, and copy the last 188 bytes.
	     */
	    public void write(byte b[], int off, int len) throws IOException {
	    	while (len > 0) {
	    		int l = buff.length - count;
	    		if ( l > len) l = len;
	    		if ( l == buff.length ) {
	    			// Special case for large blocks
	    			out.write(b, off, l);
	    		} else {
		    		System.arraycopy(b, off, buff, count, l);
	    			count += l;
	    		}
	    		off += l;
	    		len -= l;
	    		if (count == buff.length) {
		    		flushBuffer();
	    		}
	    	}    
	    }

	    /**
	     * Pending bytes must go out before the underlying flush, or they would stay stuck in buff.
	     */
	    public void flush() throws IOException {
    		flushBuffer();    
	    	out.flush();    
	    }

	    private void flushBuffer() throws IOException {
	    	if (count > 0) {
		    	out.write(buff, 0, count);    
	    	}
	    	// Reset even when nothing was written, so count always starts at zero after a flush.
	    	count = 0;
	    }
	}
	
	public static class TimeoutHandler extends FilterInputStream {
		private String hostname;
		
		public TimeoutHandler(InputStream in, String hostname) {
			super(in);
			this.hostname = hostname;
		}
		
		/**
		 * Each InterruptedIOException, such as a socket timeout, triggers a keepalive check; a
		 * live host adds readTimeout to the total and the read is retried until the total reaches
		 * replyTimeout. If replyTimeout is 0 or less, the method throws without reading.
		 */
		public int read() throws IOException {
		    int i = 0;    
		    
			while ( i < replyTimeout.value ) {
		    	try {
		    		return in.read();    
		    	} catch ( InterruptedIOException e ) {
			    	if ( !KeepaliveClient.getKeepalive(hostname).isHostAlive()) {
		    			throw new UnmarshalException("Server not alive");    
			    	}
			    	i += readTimeout.value;    
		    	}
		    }    
		    throw new UnmarshalException("Server timeout");    
		}

		/**
		 * Same retry logic as the single-byte read, and it returns whatever count or -1 the
		 * underlying read yields.
		 */
		public int read(byte b[], int off, int len) throws IOException {
		    int i = 0;    
		    
			while ( i < replyTimeout.value ) {
		    	try {
		    		return in.read(b, off, len);    
		    	} catch ( InterruptedIOException e ) {
			    	if ( !KeepaliveClient.getKeepalive(hostname).isHostAlive()) {
		    			throw new UnmarshalException("Server not alive");    
			    	}
			    	i += readTimeout.value;    
		    	}
		    }    
		    throw new UnmarshalException("Server timeout");    
		}
	}
}
