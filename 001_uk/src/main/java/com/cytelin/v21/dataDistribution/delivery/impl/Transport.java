/*
 * Moves letters between nodes over TCP sockets and sends delivery-status letters to an HTTP
 * servlet instead of a peer. The constructor reads the listen and send ports, timeouts, protocol
 * version and address remappings from the PostOffice configuration. On the sending side,
 * open(address) returns a handle whose send() connects lazily, writes a version byte, then a
 * header and a gzip-compressed body for each letter. On the receiving side, start() must run
 * before accept(), which returns a handle whose next() parses a header and whose receive() copies
 * the body into a writable letter. Bodies are framed by EmbeddedOutputStream and
 * EmbeddedInputStream so that under version 6 several letters can share one connection, while
 * older versions use one connection per letter.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.IGzipLetter;
import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.IWritableGzipLetter;
import com.cytelin.v21.dataDistribution.delivery.IWritableLetter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.io.PushbackInputStream;
import java.math.BigDecimal;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.HttpSendReceive;
import uk.co.calvanex.system.util.ModeStopwatch;

public class Transport {
    
    /**
     * Sentinel written in place of a null target in the version 6 header, because writeUTF cannot
     * carry null; readLetterHeader6Impl turns it back into null.
     */
    private static final String NULL = "__NULL__";
    private static final ILogHandler log = IDebug.debug.getLogHandler(Transport.class.getName());
    private IConfigManager.StringConfig httpServer;
    public static final byte VERSION0 = 0; 
    public static final byte VERSION2 = 2; 
    public static final byte VERSION3 = 3; 
    public static final byte VERSION4 = 4; 
    public static final byte VERSION5 = 5;
    public static final byte VERSION6 = 6; 
    
    /**
     * Both maps are keyed by the resolved configured address; open() checks mappedPorts first and,
     * on a hit, connects to the matching real address in mappedIps at the mapped port.
     */
    private Map mappedIps = new HashMap();
    private Map mappedPorts = new HashMap();
    private String statusServlet;
    
    private int listenPort = 22360;
    private int sendPort = 22360;
    private int socketTimeout;
    private ServerSocket serverSocket;
    private PostOffice postOffice;
    /**
     * Any value other than VERSION6 makes the sender use the older whole-connection gzip format
     * and announce VERSION2 when connecting.
     */
    private final int version;
    private IConfigManager.BooleanConfig noReverseDns;
    private IConfigManager.IntegerConfig httpTimeout;
    
    private ModeStopwatch sw = ModeStopwatch.getInstance();
    
    protected Transport(PostOffice po) throws IOException {
        this.version = po.configManager.getInteger(
                "com.cytelin.v21.datadistribution.delivery.transportversion",
                Transport.VERSION6);
        this.postOffice = po;
        this.listenPort = this.postOffice.configManager.getInteger(
                "com.cytelin.v21.datadistribution.delivery.port", 22360);
        // Defaults to the listen port, so peers that share one configuration send to the port they
        // themselves listen on.
        this.sendPort = this.postOffice.configManager.getInteger(
                "com.cytelin.v21.datadistribution.delivery.sendport",
                this.listenPort);
        // 5 * 60 * 1000 = 300000 ms, five minutes; start() and accept(Socket) also use it for the
        // server accept timeout and per-connection reads.
        this.socketTimeout = this.postOffice.configManager.getInteger(
                "com.cytelin.v21.datadistribution.delivery.sockettimeout",
                5 * 60 * 1000);
        this.noReverseDns = po.configManager.getDynamicBoolean(
                "com.cytelin.v21.datadistribution.delivery.noreversedns");
        httpServer = po.configManager.getDynamicString("servletURL", "http://203.0.113.10:6667");
        // Only the current value is kept, so getServletSendURL uses the URL read here rather than
        // a later one.
        statusServlet = po.configManager.getDynamicString("deliveryStatusServletURL", "http://203.0.113.10:6667").value;
        // Held in seconds; getHttpTimeout multiplies it by 1000.
        httpTimeout = po.configManager.getDynamicInteger("beanstore.server.servletTimeout", 60);
        
        Properties props = this.postOffice.configManager.getProperties();
        Set s = props.keySet();
        for (Iterator iter = s.iterator(); iter.hasNext();) {
            String key = (String) iter.next();
            if (key
                    .startsWith("com.cytelin.v21.datadistribution.delivery.mappedaddress")
                    && key.endsWith(".ip")) {
                String ip = po.configManager.getString(key, null);
                // Removes the three characters of ".ip" to get the shared prefix.
                String prefix = key.substring(0, key.length() - 3);
                String configPort = prefix + ".port";
                String port = po.configManager.getString(configPort, null);
                if (port == null) {
                    log.logWarn("Mapped IP " + ip + " had no port");
                } else {
                    String configRealIp = prefix + ".realip";
                    String realIp = po.configManager
                            .getString(configRealIp, "127.0.0.1");
                    log.logInfo("Mapping IP " + ip + " to " + realIp + ":" + port);
                    // An address that cannot be resolved throws UnknownHostException, an
                    // IOException, so the constructor fails.
                    InetAddress address = InetAddress.getByName(ip);
                    // A non-numeric port throws NumberFormatException here.
                    Integer p = Integer.valueOf(port);
                    mappedPorts.put(address, p);
                    InetAddress rip = InetAddress.getByName(realIp);
                    mappedIps.put(address, rip);
                }
            }
        }
    }
    
    /**
     * One instance per destination, created by Transport.open; under version 6 it keeps its socket
     * and streams across sends until close().
     */
    private class TransportOutgoing implements ITransportOutgoing {
        
        private static final String DELTA_PREFIX = "DELTA_";
        private static final String CACHE_PREFIX = "CACHE_";

        /**
         * Set by Transport.open; may be a remapped real address rather than the one the caller
         * asked for.
         */
        private InetAddress address;
        private int port;
        private Socket socket;
        private OutputStream os;
        private InputStream is;

        public void send(ILetter letter, boolean control,
                String routingTable, String target, byte ttl,
                ProgressMonitor progressMonitor) throws IOException {
            if (log.isLogInfoEnabled()) {
                log.logInfo("Sending letter (" + letter.getId() + ") to: "
                        + logString(address), null);
            }
            // Status letters go to the status servlet instead of a socket
            if (letter instanceof ServletStatusLetter) {
                servletSend((ServletStatusLetter)letter);
                return;
            }
            
            // Connects on the first send, and again after a pre-6 send has closed the socket and
            // set it to null.
            if (socket == null) {
                open();
            }
                        
            if (version == Transport.VERSION6) {
                // The header is flushed on its own because the receiver must answer with a status
                // byte before any body bytes are sent.
                BufferedOutputStream bos = new BufferedOutputStream(os);
                writeHeader6(bos, letter, control, null, ttl,
                        routingTable, target);
                bos.flush();
                if (is==null) {
                    is = socket.getInputStream();
                }

                // Blocks, within the socket read timeout, for the receiver's reply to the header:
                // SEND to go on, DUPLICATE to skip the body, or BAD_VERSION followed by the
                // required version byte.
                int status = is.read();
                if (status==ITransportIncoming.SEND) {
                    // The end marker written by EmbeddedOutputStream lets the receiver find where
                    // this body ends while the socket stays open.
                    EmbeddedOutputStream eos = new EmbeddedOutputStream(
                            new BufferedOutputStream(os));
                    OutputStream gos;
                    InputStream letterIs;
                    // A letter already held gzipped is copied unchanged; any other letter is
                    // compressed on the fly, so the wire carries gzip data either way.
                    if (letter instanceof IGzipLetter) {
                        gos = eos;
                        letterIs = ((IGzipLetter)letter)
                                .getGzipInputStream();
                    } else {
                        gos = new GZIPOutputStream(eos);
                        letterIs = letter.getInputStream();                        
                    }
                    writeLetter(gos, letterIs, progressMonitor);

                    // finish() writes the gzip trailer without closing eos, and eos.close() then
                    // writes the 0,1 end marker and flushes, leaving the socket stream open.
                    if (gos instanceof GZIPOutputStream) {
                        ((GZIPOutputStream)gos).finish();
                    }
                    gos.flush();                    
                    eos.close();
                } else if (status==ITransportIncoming.DUPLICATE) {
                    // Quit!
                    return;         
                } else if (status==ITransportIncoming.BAD_VERSION) {
                    int v = is.read();
                    throw new IOException("Bad version (" + v + " required)");
                } else {
                    throw new IOException("Unexpected status: " + status);
                }
            } else {
                // Older format: everything after the version byte is one gzip stream, containing
                // the header and then the framed body.
                GZIPOutputStream gos = new GZIPOutputStream(os);
                BufferedOutputStream bos = new BufferedOutputStream(gos);
                writeHeader(bos, letter, control);
                InputStream letterIs = letter.getInputStream();
                EmbeddedOutputStream eos = new EmbeddedOutputStream(bos);
                writeLetter(eos, letterIs, progressMonitor);
                eos.close();
                bos.flush();                
                // finish() ends the gzip stream without closing the socket, so the reply byte
                // below can still be read.
                gos.finish();
                gos.flush();            
            }
            if (is==null) {
                is = socket.getInputStream();
            }
            // Final status after the body; -1 means the peer closed the connection without
            // answering.
            int value = is.read();
            if (value == -1) {
                throw new IOException("Stream terminated (bad version?)");
            } else if (value == ITransportIncoming.BAD_VERSION) {
                int v = is.read();
                throw new IOException("Bad version (" + v + " required)");
            } else if (value == ITransportIncoming.SUCCESS) {
                // OK
            } else if (value == ITransportIncoming.NO_ROUTING_TABLE) {
                // A missing routing table is only logged, and the send returns normally.
                log.logWarn(logString(address) + " does not have routing-table '" + routingTable + "'");
            } else {
                throw new IOException("Send failed (error code "
                        + value + ")");
            }
            // Pre-6 connections carry one letter each, so the socket is dropped and the next send
            // reconnects.
            if (Transport.this.version != Transport.VERSION6) {
                close();
                socket = null;
            }
        }

        
        // Sends the delivery status to the status servlet over HTTP.
        private void servletSend(ServletStatusLetter letter) throws IOException {
        	// Posts a serialized HashMap with deliveryID, status, isCache and updateException,
        	// then reads one serialized object back; a Throwable reply becomes an IOException. An
        	// id without a known prefix raises VException, which is caught and logged below, so
        	// the method then returns normally.
        	URL url = getServletSendURL();
        	if (log.isLogTraceEnabled()) {
                log.logTrace("sending status to servlet url="+url.toString());
                log.logTrace("DeliveryId="+letter.getDeliveryId());
                log.logTrace("Status="+letter.getStatus());
                log.logTrace("Result="+letter.getResult());
                log.logTrace("updateException="+letter.getUpdateException());
            }
        	try {
        		BigDecimal deliveryID = extractId(letter.getDeliveryId());
				boolean isCache = extractIsCache(letter.getDeliveryId());
				letter.getStatus();
				HttpSendReceive sr = new HttpSendReceive(url.toString());
				sr.setDefaultTimeout(getHttpTimeout());
				sr.addHeader("Content-type", "application/octet-stream");
				sr.setPost(true);
			
				HashMap statusProperties = new HashMap();
			    statusProperties.put("deliveryID",deliveryID.toString());
			    if (letter.getResult()==null) {
				    // A null result is reported as status "2".
				    statusProperties.put("status","2");
			    } else {
			        statusProperties.put("status",letter.getResult().toString());
			    }			    
			    statusProperties.put("isCache",Boolean.toString(isCache));
			    VException updateException = letter.getUpdateException();
			    StringBuffer updateBuff = null;
			    if (updateException!=null) {
			    	updateBuff = new StringBuffer();
			    	// The stack trace elements are appended one after another with no separator.
			    	StackTraceElement[] trace = updateException.getStackTrace();
			    	if (trace!=null && trace.length>0) {
			    		for(int i=0; i<trace.length; i++) {
			    			updateBuff.append(trace[i].toString());
			    		}
			    	}
			    }
			    // The key is always present; its value is null when the letter has no update
			    // exception.
			    statusProperties.put("updateException",(updateBuff==null) ? null : updateBuff.toString());
				
				// The request body is written and closed before sr.receive() is called for the
				// reply.
				OutputStream os = sr.send(getHttpTimeout());
			    try {
				    ObjectOutputStream oos = new ObjectOutputStream(os);
				    oos.writeObject(statusProperties);
				    oos.close();
			    } finally {
			    	os.close();
			    }
			    
			    InputStream is = sr.receive();
			    try {
				    Object response = new ObjectInputStream(is).readObject();
				    if (response instanceof Throwable) {
				    	log.logError("Error updating delivery status response=" + response, (Throwable)response);
				    	throw new IOException(((Throwable)response).getMessage());
				    }
				    if (log.isLogTraceEnabled()) {
				    	log.logTrace("Delivery status successfully updated response =" + response,null);
				    }
			    } catch (ClassNotFoundException e) {
			    	log.logError("Error updating delivery status", e);
			    	throw new IOException(e.getMessage());
			    } finally {
			    	is.close();
			    }
				
			} catch (VException e) {
				log.logError("Error extracting delivery status do not retry",e);
			}
        }
                
        /**
         * "CACHE_..." gives true and "DELTA_..." gives false; any other id throws VException.
         */
        private boolean extractIsCache(String id) throws VException {
        	if (id.startsWith(CACHE_PREFIX)) {
        		return true;
        	} else if (id.startsWith(DELTA_PREFIX)){
        		return false;
        	} else {
        		throw new VException("Unknown delivery type:"+id);
        	}
        }
        
        /**
         * Example: "DELTA_1234_7" becomes "1234_7", is cut at the first underscore to "1234", and
         * yields 1234; "CACHE_55" yields 55. A non-numeric remainder makes new BigDecimal throw
         * NumberFormatException, which the VException handler in servletSend does not catch.
         */
        private BigDecimal extractId(String id) throws VException {
        	String uid = null;
        	if (id.startsWith(CACHE_PREFIX)) {
        		uid = id.substring(CACHE_PREFIX.length());
        	} else if (id.startsWith(DELTA_PREFIX)){
        		uid = id.substring(DELTA_PREFIX.length());
        	} else {
        		throw new VException("Unknown delivery type:"+id);
        	}
        	int index = uid.indexOf("_");
        	if (index!=-1) {
        		uid = uid.substring(0,index);
        	}
    		return new BigDecimal(uid);
        }
        
        private URL getServletSendURL() throws MalformedURLException {
            URL url = new URL(statusServlet);
            return url;
        }      
        
        private int getHttpTimeout() {
		    // Example: the default 60 becomes 60000 ms.
		    return httpTimeout.value*1000;
		}
        
        /**
         * Connects and writes one version byte, which accept(Socket) reads first: 6 when
         * configured for version 6 and 2 otherwise, so a configured 0, 3, 4 or 5 is also announced
         * as 2. If that write fails, the socket is closed and set to null so the next send
         * connects again.
         */
        private void open() throws IOException {
            log.logTrace("Opening connection to " + logString(address)
                    + " on port " + port);
            socket = new Socket(address, port);
            // This timeout also bounds the blocking status reads in send.
            socket.setSoTimeout(socketTimeout);
            try {
                os = socket.getOutputStream();
                os.write(version == Transport.VERSION6 ? Transport.VERSION6
                        : Transport.VERSION2);
            } catch (IOException ioe) {
                socket.close();
                socket = null;
                throw ioe;
            }
        }

        /**
         * The socket is closed in finally, so it is released even if closing a stream throws.
         */
        public void close() throws IOException {
            try {
                if (os!=null) {
                    os.close();
                    os = null;
                }
                if (is!=null) {
                    is.close();
                    is = null;
                }
            } finally {
                if (socket != null) {
                    socket.close();
                    socket = null;
                }
            }
        }

    }

    /**
     * No connection is made here; the first send() connects to the mapped or direct address.
     */
    public ITransportOutgoing open(InetAddress address) throws IOException {
        TransportOutgoing to = new TransportOutgoing();
        Integer port = (Integer)mappedPorts.get(address);
        if (port!=null) {
            to.address = (InetAddress)mappedIps.get(address);
            to.port = port.intValue();
        } else {
            to.address = address;
            to.port = sendPort;
        }
        return to;
    }
    
    /**
     * Older header, read back by readLetterHeaderImpl: the id in modified UTF-8, then the control
     * flag.
     */
    private void writeHeader(OutputStream outputStream, ILetter letter,
            boolean control) throws IOException {
        DataOutputStream dos = new DataOutputStream(outputStream);
        dos.writeUTF(letter.getId());
        dos.writeBoolean(control);
        dos.flush();
    }

    /**
     * The field order must match readLetterHeader6Impl: id, control, the sender object only when
     * control is set, ttl, routing table, then target or NULL. A new ObjectOutputStream writes its
     * own stream header each time, which the new ObjectInputStream on the receiving side consumes.
     */
    private void writeHeader6(OutputStream outputStream, ILetter letter,
            boolean control,
            InetAddress sender, byte ttl, String routingTable, String target) throws IOException {
        ObjectOutputStream oos = new ObjectOutputStream(outputStream);
        oos.writeUTF(letter.getId());
        oos.writeBoolean(control);
        if (control) {
            oos.writeObject(sender);
        }
        oos.writeByte(ttl);
        oos.writeUTF(routingTable);
        oos.writeUTF(target==null ? NULL : target);
        oos.flush();
    }
    
    private void writeLetter(OutputStream os, InputStream is,
            ProgressMonitor progressMonitor) throws IOException {
        // Copies in chunks and adds each chunk length to the monitor's running total; the letter
        // stream is closed in finally, but the output is left open for the caller.
        byte[] buffer = new byte[1350];
        try {
            while (true) {
                int length = is.read(buffer);
                if (length == -1) {
                    break;
                }
                os.write(buffer, 0, length);
                progressMonitor.setCurrentAmount(progressMonitor
                        .getCurrentAmount()
                        + length);
            }
        } finally {
            is.close();
        }
    }

    /**
     * Must be called before accept(), which uses serverSocket. The accept timeout makes accept()
     * wake regularly so it can check for interruption.
     */
    protected void start() throws IOException {
        log.logInfo("Listening on port: " + listenPort);
        this.serverSocket = new ServerSocket(listenPort);
        serverSocket.setSoTimeout(socketTimeout);
    }

    /**
     * A timed-out accept surfaces as an InterruptedIOException; if the thread's interrupt flag is
     * set, it is cleared and InterruptedException is thrown, otherwise the loop sleeps a second
     * and listens again.
     */
    public ITransportIncoming accept() throws IOException,
            InterruptedException {
        sw.modeStart("Transport.accept1");
        while (true) {
            Socket socket;
            try {
                socket = serverSocket.accept();
            } catch (InterruptedIOException iioe) {
                if (Thread.interrupted()) {
                    throw new InterruptedException();
                }
                Thread.sleep(1000); // Otherwise keep accepting connections.
                continue;
            }
            ITransportIncoming result = accept(socket);
            sw.modeStop("Transport.accept1");
            return result;
        }
    }

    /**
     * Reads the version byte written by the sender's open(); only 2, 3 and 6 are accepted. Any
     * other value, including -1 at end of stream, gets a BAD_VERSION reply with VERSION6 and the
     * socket is closed before IOException is thrown.
     */
    public ITransportIncoming accept(Socket socket) throws IOException,
            InterruptedException {
        sw.modeStart("Transport.accept2");
        socket.setSoTimeout(socketTimeout);
        log.logTrace("Reading letter from : "
                + logString(socket.getInetAddress()), null);
        TransportIncoming ti = new TransportIncoming();
        ti.fromAddress = socket.getInetAddress().toString();
        ti.socket = socket;
        // The pushback wrapper lets next() peek one byte to detect end of stream and put it back.
        ti.uncompressIs = new PushbackInputStream(socket
                .getInputStream());
        ti.version = (byte) ti.uncompressIs.read();
        if (ti.version == VERSION3 ||
                ti.version == VERSION2 ||
                ti.version == VERSION6) {
            // OK
        } else {
            try {
                ti.status((byte) TransportIncoming.BAD_VERSION);
            } finally {
                socket.close();
            }
            sw.modeStop("Transport.accept2",0);
            throw new IOException("Incompatible version: " + ti.version);
        }
            
        sw.modeStop("Transport.accept2",1);
        return ti;     
    }

    /**
     * Per-connection reader. Version 6 senders wait for a status byte after the header and again
     * after the body, so callers go next(), status(), receive(), status() for each letter,
     * repeating until next() returns false, then close().
     */
    private class TransportIncoming implements ITransportIncoming {

        private byte version;
        private String id;
        private String fromAddress;
        private boolean control;
        private String routingTable;
        private String target;
        private byte ttl;

        private InputStream is;
        // We need the Uncompressed IS as well as the PushbackInputStream
        // because we may need to "unread" the byte after fetching, as we don't
        // know if
        // we're finished with the compressed stream or not.
        private PushbackInputStream uncompressIs;
        private OutputStream os;
        private Socket socket;
        private boolean headerRead = true; // Set by a successful next(),
                                        // cleared by receive().
        private static final int BAD_VERSION = 2;

        public String getId() {
            return id;
        }

        public String getFromAddress() {
            return fromAddress;
        }

        public boolean isControl() {
            return control;
        }

        public String getRoutingTable() {
            return routingTable;
        }

        public String getTarget() {
            return target;
        }

        public byte getTtl() {
            return ttl;
        }

        public byte getVersion() {
            return version;
        }

        /**
         * A -1 peek means the sender has closed its side. Under version 6 the header is read
         * uncompressed from the pushback stream; otherwise the rest of the connection is read as
         * one gzip stream.
         */
        public boolean next() throws IOException {
            headerRead = false;
            int next = uncompressIs.read();
            if (next == -1) {
                // There's no more data left.
                return false;
            } else {
                uncompressIs.unread(next);
            }
            if (version == VERSION6) {
                is = uncompressIs;
                readLetterHeader6Impl(this);
            } else {
                is = new GZIPInputStream(uncompressIs, 1600);
                readLetterHeaderImpl(this);
            }
            headerRead = true;
            return headerRead;
        }

        /**
         * Under version 6 the body is read through a new EmbeddedInputStream, and is either copied
         * raw into a gzip letter or decompressed into a plain one. Older versions read the framed
         * body from inside the connection-wide gzip stream that next() opened.
         */
        public void receive(IWritableLetter letter,
                ProgressMonitor progressMonitor) throws IOException {
            InputStream innerStream;
            OutputStream os;
            if (version == VERSION6) {
                is = new EmbeddedInputStream(
                        new BufferedInputStream(uncompressIs,10000)
                        );
                if (letter instanceof IWritableGzipLetter) {
                    innerStream = is;
                    os = ((IWritableGzipLetter)letter)
                            .getGzipOutputStream();
                } else {
                    innerStream = new GZIPInputStream(is);
                    os = letter.getOutputStream();
                }
            } else {
                innerStream = new EmbeddedInputStream(is);
                os = letter.getOutputStream();
            }
            readLetterImpl(innerStream, os,
                    progressMonitor);
            // After the copy, the frame or gzip stream must already be used up; any leftover byte
            // means the two sides disagree on the format.
            if (is.read() != -1) {
                throw new RuntimeException(
                        "Expecting end of GZip stream");
            }
            headerRead = false;
        }

        /**
         * For BAD_VERSION the extra VERSION6 byte is what the sender reads and reports as the
         * required version.
         */
        public void status(byte b) throws IOException {
            if (os == null) {
                os = socket.getOutputStream();
            }
            os.write(b);
            if (b == BAD_VERSION) {
                // Send identify of current version.
                os.write(VERSION6);
            }
            os.flush();
        }

        /**
         * Errors from closing streams are ignored, and the socket is closed in every case.
         */
        public void close() throws IOException {
            try {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            } catch (IOException ioe) {
                // Ignore
            } finally {
                socket.close();
            }
        }
    }

    /**
     * The older header holds only the id and control flag, so the remaining fields are filled with
     * fixed values: the "RoutePtp" table, this node's local address as the target, and a ttl of 0.
     */
    private void readLetterHeaderImpl(TransportIncoming ti)
            throws IOException {
        DataInputStream dis = new DataInputStream(ti.is);
        ti.id = dis.readUTF();
        ti.control = dis.readBoolean();
        
        ti.routingTable = "RoutePtp";
        ti.target = postOffice.getLocalAddress().getHostAddress();
        ti.ttl = 0;
    }

    /**
     * Limits which classes resolveClass lets a version 6 header deserialize: the three InetAddress
     * types, String and byte[].
     */
    private static boolean isHeaderClass(String name) {
        return name.equals(InetAddress.class.getName())
                || name.equals(Inet4Address.class.getName())
                || name.equals(Inet6Address.class.getName())
                || name.equals(String.class.getName())
                || name.equals(byte[].class.getName());
    }

    private void readLetterHeader6Impl(TransportIncoming ti)
            throws IOException {
        // Any other class in the header stream fails with InvalidClassException, an IOException
        // that propagates out of next().
        ObjectInputStream ois = new ObjectInputStream(ti.is) {
            protected Class resolveClass(ObjectStreamClass desc)
                    throws IOException, ClassNotFoundException {
                if (!isHeaderClass(desc.getName())) {
                    throw new InvalidClassException(desc.getName(),
                            "Unexpected class in letter header");
                }
                return super.resolveClass(desc);
            }
        };
        ti.id = ois.readUTF();
        ti.control = ois.readBoolean();
        if (ti.control) {
            try {
            ois.readObject(); // Sender address, not used
            } catch (ClassNotFoundException cnfe) {
                // Only ClassNotFoundException is logged and skipped here; a rejected class still
                // propagates as an IOException.
                log.logWarn("", cnfe);
            }
        }
        ti.ttl = ois.readByte();
        ti.routingTable = ois.readUTF();
        ti.target = ois.readUTF();
        ti.target = (ti.target.equals(NULL)) ? null : ti.target;
    }

    /**
     * Copies until end of stream and adds each chunk to the progress total; the input is not
     * closed here because it wraps the socket stream.
     */
    private void readLetterImpl(InputStream inputStream,
            OutputStream letterOStream, ProgressMonitor pm)
            throws IOException {
        try {
            byte[] buffer = new byte[1350];
            while (true) {
                int length = inputStream.read(buffer);
                if (length == -1) {
                    break;
                }
                letterOStream.write(buffer, 0, length);
                pm.setCurrentAmount(pm.getCurrentAmount()
                        + length);
            }
        } finally {
            letterOStream.close(); // ensures flushed.
        }
    }


    /**
     * The flag is re-read on each call. When it is set, only the numeric address is shown;
     * otherwise InetAddress.toString gives the "host/address" form.
     */
    public String logString(InetAddress addr) {
        if (addr == null) {
            return "<null>";
        }
        if (noReverseDns.value) {
            return addr.getHostAddress();
        }
        return addr.toString();
    }

    /**
     * Escapes each zero byte as 0,0 and marks the end with 0,1, so the reader can find the end
     * without closing the socket. Example: 5,0,7 is sent as 5,0,0,7,0,1.
     */
    public static class EmbeddedOutputStream extends FilterOutputStream {
        private boolean closed = false;

        public EmbeddedOutputStream(OutputStream out) {
            super(out);
        }

        public void write(byte[] array, int offset, int length)
                throws IOException {
            if (closed) {
                throw new IOException("Stream Closed");
            }
            // Bytes go one at a time through super.write(int), so every zero is followed by its
            // escape byte.
            for (int i = offset; i < offset + length; i++) {
                super.write(array[i]);
                if (array[i] == 0) {
                    super.write(0);
                }
            }
        }

        public void write(byte[] array) throws IOException {
            write(array, 0, array.length);
        }

        public void write(int b) throws IOException {
            if (closed) {
                throw new IOException("Stream Closed");
            }
            super.write(b);
            if (b == 0) {
                super.write(0);
            }
        }

        /**
         * Writes and flushes the end marker, then blocks further writes while the wrapped stream
         * stays open for the next letter.
         */
        public void close() throws IOException {
            super.write(0);
            super.write(1);
            super.flush();
            closed = true;
            // Do *not* close underlying stream!
        }
    }

    /**
     * Reverses EmbeddedOutputStream: 0,0 gives 0, and 0,1 gives end of stream, which stays -1 from
     * then on. Example: 5,0,0,7,0,1 reads as 5,0,7 and then -1. A zero followed by any other byte
     * is corrupt, and a raw end of stream before the marker is an error.
     */
    public static class EmbeddedInputStream extends FilterInputStream {
        private boolean closed = false;

        public EmbeddedInputStream(InputStream in) {
            super(in);
        }

        public int read() throws IOException {
            if (closed) {
                return -1;
            }
            // Read a byte from the stream
            // 0--> A 0 is represented by 00
            // 1--> EOF is represented by 01
            int value = super.read();
            if (value == 0) {
                int next = super.read();
                if (next == 0) {
                    return 0;
                } else if (next == 1) {
                    closed = true;
                    return -1;
                } else {
                    throw new IOException("Corrupt Stream: " + next);
                }
            } else if (value == -1) {
                throw new IOException("Unexpected EOF");
            } else {
                return value;
            }
        }

        /**
         * Reads byte by byte and returns a short count when the marker is hit mid-buffer; a zero
         * length returns 0.
         */
        public int read(byte[] array, int offset, int length)
                throws IOException {
            for (int i = offset; i < offset + length; i++) {
                int next = read();
                if (next == -1) {
                    if (i == offset) {
                        return -1;
                    } else {
                        return i - offset;
                    }
                } else {
                    array[i] = (byte) next;
                }
            }
            return length;
        }

        public int read(byte[] array) throws IOException {
            return read(array, 0, array.length);
        }

        /**
         * Drains up to the end marker so the wrapped stream is positioned at the next letter's
         * data.
         */
        public void close() throws IOException {
            while (this.read() != -1) {
                // Carry on until EOF received. This will ensure that the
                // stream can be reused for a different letter.
            }
            closed = true;
            // Do *not* call super.close()
        }
    }
}
