/*
 * Runs a small ONC RPC server over UDP that answers portmap, NFS version 2, mount, NIS and
 * bootparams calls and serves local files. run() loads the dhcptab and bootparams property files,
 * then starts a daemon thread so that one thread listens on port 111 and the other on port 2049.
 * Each loop decodes a call with RPCInput, writes the reply header and hands the call to process(),
 * which dispatches on program, version and procedure number. File handles are indexes into the
 * static FileInfo registry used by both threads, and replies are built in RPCOutput with XDR
 * four-byte padding.
 */
package uk.co.calvanex.util.tcpip;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.io.SyncFailedException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.util.DebugThread;

/**
 * Uses the inherited socket, thread and debug fields along with its own.
 */
public class RPCServer extends BasicServer {
	// NFS status codes
	private static final int ENOENT = 2;
	private static final int EACCES = 13;
	private static final int EEXIST = 17;
	private static final int ENOTDIR = 20;
	private static final int EISDIR = 21;

	/**
	 * Picks the branch run() takes: false on the first call, and set true just before the daemon
	 * thread starts so that a second run() serves port 2049.
	 */
	private boolean secondThread = false;
	/**
	 * Kept so destroy() can close it; the port-111 socket goes to the inherited socket field
	 * instead.
	 */
	private DatagramSocket	NFSSocket = null;
	/**
	 * Filled once by run(); after loading, each key is present in its original case and in
	 * lowercase.
	 */
	private Properties dhcptab = new Properties();
	private Properties bootparams = new Properties();
	/**
	 * Server host name and address, taken from InetAddress.getLocalHost() and sent in auto.home
	 * and filearg replies.
	 */
	private String localName;
	private String localAddress;
	/**
	 * Sent in whoami replies; stays null if dhcptab is absent or names no domain.
	 */
	private String domain;
	private String router;

    /**
     * Any "-debug" argument turns on logging, and the server then runs on the calling thread.
     */
    public static void main(String[] args) {
       	boolean debug = false;

        for (int i=0; i<args.length; i++)
            if (args[i].equals("-debug"))
	            debug = true;

		RPCServer server = new RPCServer();
    	server.setDebug(debug);
		server.run();
	}
	
	/**
	 * Closing a socket makes its blocked receive() throw, which ends that runRPC loop; run() then
	 * prints the error.
	 */
	@Override
	public void destroy() {
		super.destroy();
		if (NFSSocket!=null)
			NFSSocket.close();
	}

	public void run() {
		try {
			if (secondThread)
				runRPC(false);
			else {
				InputStream istream;
				try {
					istream = new BufferedInputStream(
							new FileInputStream("dhcptab"));
					// Adds a lowercase copy of each key next to the original, so a key written
					// "Router" in the file is also found as "router".
					dhcptab.load(istream);
					istream.close();
					Enumeration enum1 = dhcptab.keys();
					while (enum1.hasMoreElements()) {
						String key = (String)enum1.nextElement();
						dhcptab.put(key.toLowerCase(), dhcptab.getProperty(key));
					}
					// "domain" is preferred, with "domainname" as the fallback.
					domain = dhcptab.getProperty("domain",
							dhcptab.getProperty("domainname"));
					router = dhcptab.getProperty("router");
				} catch (IOException e) {}
						
				try {
					istream = new BufferedInputStream(
							new FileInputStream("bootparams"));
					bootparams.load(istream);
					istream.close();
					Enumeration enum1 = bootparams.keys();
					while (enum1.hasMoreElements()) {
						String key = (String)enum1.nextElement();
						bootparams.put(key.toLowerCase(), bootparams.getProperty(key));
					}
				} catch (IOException e) {}

				InetAddress localHost = InetAddress.getLocalHost();
				localName = localHost.getHostName();
				localAddress = localHost.getHostAddress();

	        	// This must be set before start(), or a run() on the new thread would reload the
	        	// files and start yet another thread.
	        	secondThread = true;
				thread = new DebugThread(this, "NFSServer");
				thread.setDaemon(true);
				thread.start();
				// The calling thread keeps port 111 for itself and blocks here.
				runRPC(true);
			}
		} catch (Throwable t) {
			System.out.println("ERROR: RPCServer: "+t.toString());
			t.printStackTrace(System.out);
		}
	}

	/**
	 * Loops forever: reads one datagram, builds one reply and sends it back, and only a socket
	 * failure ends the loop by throwing out of it.
	 */
	private void runRPC(boolean mainThread) throws SocketException, IOException {
		DatagramSocket socket = new DatagramSocket(mainThread ? 111 : 2049);
		if (mainThread)
			this.socket = socket;
		else
			NFSSocket = socket;

		while (true) {
			byte[] data = new byte[2048];
			DatagramPacket packet = new DatagramPacket(data, data.length);

			socket.receive(packet);

			try {
				RPCInput inp = new RPCInput(data, 0, packet.getLength());
				RPCOutput out = new RPCOutput();

				// The transaction id is echoed so the client can match the reply to its call.
				out.writeInt(inp.readInt()); // id

				out.writeInt(1); // RPC Reply
				out.writeInt(0); // MSG_ACCEPTED
				// One 8-byte zero writes the verifier as flavor 0 with length 0.
				out.writeLong(0); // no authentication

				out.writeInt(0); // SUCCESS
				
				// The message type must be 0 (call) and the RPC version 2; this check runs after
				// the header is written, and if it fails the exception means no reply is sent at
				// all.
				if (inp.readInt()!=0 || inp.readInt()!=2) // RPC Request
					throw new UnknownInputException("Wrong RPC version");

				int service = inp.readInt();
				int version = inp.readInt();
				int function = inp.readInt();

				// Skipped twice, once for the credential and once for the verifier.
				inp.skipAuthentication();
				inp.skipAuthentication();

				RPCOutput results = process(service, version, function, inp);
				out.writeBytes(results);

		        byte[] reply = out.getBytes();
				// The packet still holds the sender's address and port, so the reply goes back to
				// the caller.
				packet.setData(reply);
				packet.setLength(reply.length);
 		       	socket.send(packet);
			} catch (Exception e) {
				System.out.println("ERROR: RPCServer: "+e.toString());
			}
		}
	}

	/**
	 * Java evaluates method arguments left to right, so the read calls in each case consume the
	 * fields in wire order; reordering them would misparse the call.
	 */
	private RPCOutput process(int service, int version, int function, RPCInput inp) throws IOException {
		switch (service) {
			case 100000: // portmap
				if (version!=2)
					throw new UnknownInputException("Wrong rpcbind version "+version);

				switch (function) {
					case 3: return getport();
					// The nested call's arguments arrive as length-prefixed opaque bytes, which
					// readOpaque wraps in a new RPCInput.
					case 5: return callit(inp.readInt(), inp.readInt(), inp.readInt(), inp.readOpaque());
					default: throw new UnknownInputException("Unimplemented rpcbind function "+function);
				}

			case 100003: // NFS
				if (version!=2)
					throw new UnknownInputException("Wrong NFS version "+version);

				switch (function) {
					case 1: return getattr(inp.readBytes(32));
					case 2: return setattr(inp.readBytes(32), inp.readInt(), inp.readInt(), inp.readInt(), inp.readInt(), inp.readLong(), inp.readLong());
					case 4: return lookup(inp.readBytes(32), inp.readString());
					case 6: return read(inp.readBytes(32), inp.readInt(), inp.readInt(), inp.readInt());
					// The last argument reads its own length first, then that many bytes.
					case 8: return write(inp.readBytes(32), inp.readInt(), inp.readInt(), inp.readInt(), inp.readBytes(inp.readInt()));
					case 9: return create(inp.readBytes(32), inp.readString());
					case 10: return remove(inp.readBytes(32), inp.readString());
					case 11: return rename(inp.readBytes(32), inp.readString(), inp.readBytes(32), inp.readString());
					case 14: return mkdir(inp.readBytes(32), inp.readString());
					case 15: return rmdir(inp.readBytes(32), inp.readString());
					case 16: return readdir(inp.readBytes(32), inp.readInt(), inp.readInt());
					case 17: return statfs(inp.readBytes(32));
					default: throw new UnknownInputException("Unimplemented NFS function "+function);
				}

			case 100004: // yp
				if (version!=2)
					throw new UnknownInputException("Wrong nis version "+version);

				switch (function) {
					case 2: return domainNonack(inp.readString());
					case 3: return match(inp.readString(), inp.readString(), inp.readString());
					default: throw new UnknownInputException("Unimplemented nis function "+function);
				}

			case 100005: // mount
				if (version!=1)
					throw new UnknownInputException("Wrong mount version "+version);

				switch (function) {
					case 1: return mount(inp.readString());
					case 2: return dump();
					case 3: return unmount(inp.readString());
					case 4: return unmountall();
					case 5: return export();
					default: throw new UnknownInputException("Unimplemented mount function "+function);
				}

			case 100026: // bootparams
				if (version!=1)
					throw new UnknownInputException("Wrong bootparams version "+version);

				switch (function) {
					case 1: return whoami(inp.readInetAddress());
					case 2: return filearg(inp.readString(), inp.readString());
					default: throw new UnknownInputException("Unimplemented bootparams function "+function);
				}

			default: throw new UnknownInputException("Unimplemented RPC service "+service);
		}
	}

	/**
	 * Replies 111 for every query without reading the requested program.
	 */
	private RPCOutput getport() throws IOException {
		RPCOutput results = new RPCOutput();
		results.writeInt(111);
		return results;
	}

	/**
	 * Runs the nested call locally through process() and returns port 111 followed by the nested
	 * results as opaque data.
	 */
	private RPCOutput callit(int service, int version, int function, RPCInput inp) throws IOException {
		RPCOutput results = new RPCOutput();
		results.writeInt(111);
		results.writeOpaque(process(service, version, function, inp));
		return results;
	}

	/**
	 * Answers 1 for any domain name.
	 */
	private RPCOutput domainNonack(String domain) throws IOException {
		if (debug)
			System.out.println("RPCServer: NIS.domainNonack("+domain+")");

		RPCOutput results = new RPCOutput();
		results.writeInt(1);
		return results;
	}

	/**
	 * The domain is ignored; a reply is 1 followed by a value when a map entry is produced, and 0
	 * otherwise.
	 */
	private RPCOutput match(String domain, String file, String name) throws IOException {
		if (debug)
			System.out.println("RPCServer: NIS.match("+domain+","+file+","+name+")");

		RPCOutput results = new RPCOutput();
		if (file.equals("passwd.byname")) {
		    results.writeInt(1);
			// Every user name gets a passwd line with uid 1000, gid 10, home /usr/name and /bin/sh
			// as its shell.
			results.writeString(name+":xBbIaBFqKvWpI:1000:10::/usr/"+name+":/bin/sh");
		} else if (file.equals("auto.home")) {
		    results.writeInt(1);
			results.writeString("-rw,hard,intr "+localName+":/usr/"+name);
	    } else if (file.equals("hosts.byaddr") || file.equals("hosts.byname")) {
	   		try {
				InetAddress addr = InetAddress.getByName(name);
			    results.writeInt(1);
    			results.writeString(addr.getHostAddress()+" "+addr.getHostName());
			} catch (UnknownHostException e) {
			    results.writeInt(0);
			}
		} else
		    results.writeInt(0);

		return results;
	}

	/**
	 * Answers the client's host name, the dhcptab domain and the router address; without a router
	 * entry it throws, so no reply is sent.
	 */
	private RPCOutput whoami(String addr) throws IOException {
		try {
			if (debug)
				System.out.println("RPCServer: bootparams.whoami("+addr+")");

			RPCOutput results = new RPCOutput();
			results.writeString(InetAddress.getByName(addr).getHostName());
			results.writeString(domain);
			if (router==null)
				throw new UnknownInputException("Missing dhcptab entry: router");
			results.writeInetAddress(router);
			return results;
		} catch (UnknownHostException e) {
			throw new UnknownInputException("Unknown host: "+addr);
		}
	}

	/**
	 * The fileid is looked up exactly as sent, which matches either the file's spelling or the
	 * lowercased copy added in run().
	 */
	private RPCOutput filearg(String client, String fileid) throws IOException {
		if (debug)
			System.out.println("RPCServer: bootparams.filearg("+client+","+fileid+")");

		String name = bootparams.getProperty(fileid);
		if (name==null)
			throw new UnknownInputException("Missing bootparams entry: "+fileid);

		RPCOutput results = new RPCOutput();
		results.writeString(localName);
		results.writeInetAddress(localAddress);
		results.writeString(name);
		return results;
	}

	/**
	 * A path that is missing, is not a directory or fails inWorkingDirectory is replaced by
	 * user.dir, so the status is always 0 with a handle.
	 */
	private RPCOutput mount(String pathname) throws IOException {
		if (debug)
			System.out.println("RPCServer: mount.mount("+pathname+")");

		FileInfo file = FileInfo.getByName(pathname);
		if (!file.exists() || !file.isDirectory() || !inWorkingDirectory(file))
			file = FileInfo.getByName(System.getProperty("user.dir"));

		RPCOutput results = new RPCOutput();
		results.writeResult(0);
		results.writeBytes(file.getHandle());
		return results;
	}

	private RPCOutput dump() throws IOException {
		if (debug)
			System.out.println("RPCServer: mount.dump()");

		RPCOutput results = new RPCOutput();
		results.writeResult(0);
		return results;
	}

	private RPCOutput unmount(String dirname) throws IOException {
		if (debug)
			System.out.println("RPCServer: mount.unmount("+dirname+")");

		return new RPCOutput();
	}

	private RPCOutput unmountall() throws IOException {
		if (debug)
			System.out.println("RPCServer: mount.unmountall()");

		return new RPCOutput();
	}

	/**
	 * Lists one export, user.dir, with an empty group list, followed by the end-of-list marker.
	 */
	private RPCOutput export() throws IOException {
		if (debug)
			System.out.println("RPCServer: mount.export()");

		RPCOutput results = new RPCOutput();
		results.writeInt(1);
		results.writeString(System.getProperty("user.dir"));
		results.writeInt(0);
		results.writeInt(0);
		return results;
	}

	private RPCOutput getattr(byte[] handle) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(handle);
		if (debug)
			System.out.println("RPCServer: NFS.getattr("+file.getPath()+")");

		if (!file.exists())
			results.writeResult(ENOENT);
		else {
			results.writeResult(0);
			results.writeAttributes(file);
		}
		return results;
	}

	/**
	 * Only size 0 has an effect, truncating the file; mode, owner and times are parsed and then
	 * ignored.
	 */
	private RPCOutput setattr(byte[] handle, int mode, int uid, int gid, int size, long atime, long mtime)
																				throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(handle);
		if (debug)
			System.out.println("RPCServer: NFS.setattr("+file.getPath()+","
									+mode+","+uid+","+gid+","+size+")");

		if (!file.exists())
			results.writeResult(ENOENT);
		else {
			if (size==0)	// truncate
				file.truncate();
			results.writeResult(0);
			results.writeAttributes(file);
		}
		return results;
	}

	/**
	 * The child is registered in FileInfo even when it does not exist, so a failed lookup still
	 * uses up a handle index.
	 */
	private RPCOutput lookup(byte[] dir, String filename) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(dir);
		if (debug)
			System.out.println("RPCServer: NFS.lookup("+file.getPath()+","+filename+")");

		file = FileInfo.getByName(file.getPath()+File.separator+filename);
		// Marks the file so the next read() logs once in debug mode.
		file.lookedUp = true;

		if (!file.exists() || !inWorkingDirectory(file))
			results.writeResult(ENOENT);
		else {
			results.writeResult(0);
			results.writeBytes(file.getHandle());
			results.writeAttributes(file);
		}
		return results;
	}

	/**
	 * Replies with status, attributes, the byte count and the padded data; totalcount is unused.
	 */
	private RPCOutput read(byte[] handle, int offset, int count, int totalcount) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(handle);
		if (debug && file.lookedUp)
			System.out.println("RPCServer: NFS.read("+file.getPath()+","+offset+","+count+")");

		// Clearing the flag means that later reads of the same file are not logged until another
		// lookup or create.
		file.lookedUp = false;

		if (!file.exists())
			results.writeResult(ENOENT);
		else if (!file.canRead())
			results.writeResult(EACCES);
		else {
			results.writeResult(0);
			results.writeAttributes(file);

			RandomAccessFile random = file.getRandomAccessFile();
			byte[] buffer;
			try {
				// The count is clamped to the file's end: a 100-byte file with offset 90 and count
				// 50 gives 10, and offset 120 gives -20, which becomes 0.
				count = Math.max(0, Math.min(count, (int)random.length()-offset));
				buffer = new byte[count];
				random.seek(offset);
				random.readFully(buffer);
			} finally {
				random.close();
				// Closing after each read means every call opens the file anew through
				// getRandomAccessFile().
				file.randomAccessFile = null;
			}

			results.writeInt(count);
			results.writeBytes(buffer);
		}
		return results;
	}

	/**
	 * beginoffset and totalcount are unused, and the data goes to offset.
	 */
	private RPCOutput write(byte[] handle, int beginoffset, int offset, int totalcount, byte[] data) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(handle);
		if (debug)
			System.out.println("RPCServer: NFS.write("+file.getPath()+","+offset+","+data.length+")");

		file.lookedUp = false;

		if (!file.exists())
			results.writeResult(ENOENT);
		else if (!file.canWrite())
			results.writeResult(EACCES);
		else {
			results.writeResult(0);
			// The attributes are written before the data, so the reply reports the size from
			// before this write.
			results.writeAttributes(file);

			RandomAccessFile random = file.getRandomAccessFile();
			try {
				random.seek(offset);
				random.write(data);
				try {
					// A sync failure is ignored and the write still reports success.
					random.getFD().sync();
				} catch (SyncFailedException e) {
				}
			} finally {
				random.close();
				file.randomAccessFile = null;
			}
		}
		return results;
	}

	/**
	 * truncate() both creates the empty file and reports whether that worked.
	 */
	private RPCOutput create(byte[] dir, String filename) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(dir);
		if (debug)
			System.out.println("RPCServer: NFS.create("+file.getPath()+","+filename+")");

		file = FileInfo.getByName(file.getPath()+File.separator+filename);
		file.lookedUp = true;

		if (file.exists())
			results.writeResult(EEXIST);
		else if (!inWorkingDirectory(file) || !file.truncate())
			results.writeResult(EACCES);
		else {
			results.writeResult(0);
			results.writeBytes(file.getHandle());
			results.writeAttributes(file);
		}
		return results;
	}

	/**
	 * A path that is not a regular file gets EISDIR, so directories must go through rmdir.
	 */
	private RPCOutput remove(byte[] dir, String filename) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(dir);
		if (debug)
			System.out.println("RPCServer: NFS.remove("+file.getPath()+","+filename+")");

		file = FileInfo.getByName(file.getPath()+File.separator+filename);

		if (!file.exists() || !inWorkingDirectory(file))
			results.writeResult(ENOENT);
		else if (!file.isFile())
			results.writeResult(EISDIR);
		else if (!file.delete())
			results.writeResult(EACCES);
		else
			results.writeResult(0);

		return results;
	}

	/**
	 * The target directory handle is checked as a directory, while the source is resolved by name
	 * inside fromDir.
	 */
	private RPCOutput rename(byte[] fromDir, String fromName, byte[] toDir, String toName) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo fromFile = FileInfo.getByHandle(fromDir);
		FileInfo toFile = FileInfo.getByHandle(toDir);
		if (debug)
			System.out.println("RPCServer: NFS.rename("+fromFile.getPath()+","+fromName+","+
										toFile.getPath()+","+toName+")");

		fromFile = FileInfo.getByName(fromFile.getPath()+File.separator+fromName);
		if (!fromFile.exists() || !toFile.exists() || !inWorkingDirectory(fromFile) || !inWorkingDirectory(new File(toFile, toName)))
			results.writeResult(ENOENT);
		else if (!toFile.isDirectory())
			results.writeResult(ENOTDIR);
		else if (!fromFile.renameTo(new File(toFile, toName)))
			results.writeResult(EEXIST);
		else
			results.writeResult(0);

		return results;
	}

	/**
	 * Both a failed inWorkingDirectory check and a failed mkdir() are reported as ENOENT.
	 */
	private RPCOutput mkdir(byte[] dir, String filename) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(dir);
		if (debug)
			System.out.println("RPCServer: NFS.mkdir("+file.getPath()+","+filename+")");

		file = FileInfo.getByName(file.getPath()+File.separator+filename);

		if (file.exists())
			results.writeResult(EEXIST);
		else if (!inWorkingDirectory(file) || !file.mkdir())
			results.writeResult(ENOENT);
		else {
			results.writeResult(0);
			results.writeBytes(file.getHandle());
			results.writeAttributes(file);
		}
		return results;
	}

	private RPCOutput rmdir(byte[] dir, String filename) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(dir);
		if (debug)
			System.out.println("RPCServer: NFS.rmdir("+file.getPath()+","+filename+")");

		file = FileInfo.getByName(file.getPath()+File.separator+filename);

		if (!file.exists() || !inWorkingDirectory(file))
			results.writeResult(ENOENT);
		else if (!file.isDirectory())
			results.writeResult(ENOTDIR);
		else if (!file.delete())
			results.writeResult(EACCES);
		else
			results.writeResult(0);

		return results;
	}

	/**
	 * Pages through file.list() at most four names per call, using the list index as the cookie.
	 */
	private RPCOutput readdir(byte[] dir, int cookie, int count) throws IOException {
		RPCOutput results = new RPCOutput();
		FileInfo file = FileInfo.getByHandle(dir);
		if (debug)
			System.out.println("RPCServer: NFS.readdir("+file.getPath()+","+cookie+","+count+")");

		if (!file.exists())
			results.writeResult(ENOENT);
		else if (!file.isDirectory())
			results.writeResult(ENOTDIR);
		else {
			results.writeResult(0);

			String[] list = file.list();
			int i;
			// With 6 names and cookie 4, entries 4 and 5 go out with cookies 5 and 6, the loop
			// stops at 6, and end of file is 1.
			for (i=0; i<4 && cookie+i<list.length; i++) {
				results.writeInt(1);	// Value follows
				// Each entry has fileid 0, so clients cannot tell files apart by this field.
				results.writeInt(0);	// fileid
				results.writeString(list[cookie+i]);		// filename
				results.writeInt(cookie+i+1);	// cookie
			}
			results.writeInt(0);		// no more value follows
			// A cookie already past the end gives an empty list with end of file set.
			results.writeInt(cookie+i>=list.length ? 1 : 0); // end of file
		}
		return results;
	}

	/**
	 * Reports fixed transfer and block sizes with zero blocks, whatever the handle.
	 */
	private RPCOutput statfs(byte[] handle) throws IOException {
		if (debug)
			System.out.println("RPCServer: NFS.statfs()");

		RPCOutput results = new RPCOutput();
		results.writeResult(0);
		results.writeInt(4096);		// tsize
		results.writeInt(512);		// bsize
		results.writeInt(0);		// blocks
		results.writeInt(0);		// bfree
		results.writeInt(0);		// bavail
		return results;
	}

    /**
     * Reads XDR fields from one datagram in order; a read past the end throws EOFException, which
     * drops the call.
     */
    public static class RPCInput extends DataInputStream {
    	public RPCInput(byte[] buf, int offset, int length) {
    		super(new ByteArrayInputStream(buf, offset, length));
    	}

		public byte[] readBytes(int length) throws IOException {
			byte[] b = new byte[length];
			readFully(b);
			return b;
		}

		public String readString() throws IOException {
			// An XDR string is a length, the bytes, then padding to a multiple of four: length 5
			// reads 5 bytes and skips 3.
			byte[] b = new byte[readInt()];
			readFully(b);
			for (int i=b.length; (i %4)!=0; i++)
				readByte();
			return new String(b);
		}

		public String readInetAddress() throws IOException {
			if (readInt()!=1)
				throw new UnknownInputException("Unknown IP address format");

			// Expects family 1 and then four ints, keeping the low byte of each as one dotted-quad
			// octet.
			return ""+(readInt() &0xff)+"."+(readInt() &0xff)+"."+
					  (readInt() &0xff)+"."+(readInt() &0xff);
		}

		/**
		 * The bytes are copied into their own stream, so the nested call is parsed apart from the
		 * rest of the outer message.
		 */
		public RPCInput readOpaque() throws IOException {
			byte b[] = new byte[readInt()];
			readFully(b);
			return new RPCInput(b, 0, b.length);
		}

		/**
		 * Reads the flavor, then skips as many bytes as the length field gives.
		 */
		public void skipAuthentication() throws IOException {
        	readInt();
        	skip(readInt());
		}
    }

    /**
     * Collects a reply in memory; getBytes() returns everything written so far.
     */
    public static class RPCOutput extends DataOutputStream {
    	public RPCOutput() {
    		super(new ByteArrayOutputStream());
    	}

		/**
		 * The five named error codes are also printed to the console; 0 and any other code are
		 * only written.
		 */
		public void writeResult(int res) throws IOException {
		    switch (res) {
		    	case ENOENT:	System.out.println("ERROR: RPCServer: File not found"); break;
		    	case EACCES:	System.out.println("ERROR: RPCServer: File cannot be accessed"); break;
		    	case EEXIST:	System.out.println("ERROR: RPCServer: File already exists"); break;
		    	case ENOTDIR:	System.out.println("ERROR: RPCServer: File is not a directory"); break;
		    	case EISDIR:	System.out.println("ERROR: RPCServer: File is a directory"); break;
		    }

			writeInt(res);
		}

		/**
		 * A null string is sent as length 0, and the bytes are padded through writeBytes(byte[]).
		 */
		public void writeString(String str) throws IOException {
			byte[] b = str==null ? new byte[] {} : str.getBytes();
			writeInt(b.length);
			writeBytes(b);
		}

		/**
		 * Throws unless the string has four dot-separated parts; each octet passes through a byte
		 * cast, so 200 is written as -56.
		 */
		public void writeInetAddress(String str) throws IOException {
			StringTokenizer tok = new StringTokenizer(str, ".");
			if (tok.countTokens()!=4)
				throw new IOException();
			writeInt(1);
			while (tok.hasMoreTokens())
				writeInt((byte)Integer.parseInt(tok.nextToken()));
		}

		public void writeOpaque(RPCOutput data) throws IOException {
			byte[] b = data.getBytes();
			writeInt(b.length);
			writeBytes(b);
		}

		/**
		 * Reports fixed modes, nlink 1, owner 0 and zero times; only the type and the size come
		 * from the file.
		 */
		public void writeAttributes(File file) throws IOException {
			if (file.isDirectory()) {
				writeInt(2);	// type=directory
				writeInt(040777);	// mode
			} else {
				writeInt(1);		// type=file
				writeInt(0100666);	// mode
			}
			writeInt(1);			// nlink
			writeInt(0);			// uid
			writeInt(0);			// gid
			writeInt((int)file.length());	// size
			writeInt(512);			// blocksize
			writeInt(0);			// rdev
			// Rounds up to whole 512-byte blocks: a 1000-byte file gives (1000+511)/512 = 2.
			writeInt(((int)file.length()+511)/512);	// blocks -- number of 512B blocks
			writeInt(0);			// fsid
			writeInt(0);			// fileid
			writeLong(0);			// atime
			writeLong(0);			// mtime
			writeLong(0);			// ctime
		}

		public void writeBytes(RPCOutput data) throws IOException {
			writeBytes(data.getBytes());
		}

		/**
		 * Pads with zero bytes to a multiple of four: 5 bytes get 3, and 32 get none.
		 */
		public void writeBytes(byte[] data) throws IOException {
			write(data);
			for (int i=data.length; (i %4)!=0; i++)
				writeByte(0);
		}

		public byte[] getBytes() {
			return ((ByteArrayOutputStream)out).toByteArray();
		}
    }

	/**
	 * Maps each path name to one FileInfo with a fixed handle index, so both threads resolve the
	 * same file to the same handle.
	 */
	public static class FileInfo extends File {
		/**
		 * The position in this vector is the handle number; entries are only ever appended.
		 */
		private static Vector filesByHandle = new Vector();
		private static Hashtable filesByName = new Hashtable();
		private int handle;
		private RandomAccessFile randomAccessFile;
		/**
		 * Set by lookup and create and cleared by read and write, only to limit debug logging.
		 */
		public boolean lookedUp;

		/**
		 * Only a single trailing slash is stripped, so paths written differently become separate
		 * entries with separate handles.
		 */
		public static synchronized FileInfo getByName(String name) {
			if (name.endsWith("/"))
				name = name.substring(0, name.length()-1);

			FileInfo file = (FileInfo)filesByName.get(name);
			if (file==null) {
				// The next index is the vector size, so the first name gets handle 0, the next 1,
				// and so on.
				file = new FileInfo(name, filesByHandle.size());
				filesByName.put(name, file);
				filesByHandle.addElement(file);
			}
			return file;
		}

		/**
		 * Decodes the first four bytes as little-endian: bytes 02 01 00 00 give (1<<8)|2 = 258,
		 * and an index with no entry throws IOException.
		 */
		public static FileInfo getByHandle(byte[] handle) throws IOException {
			int h=0;
			for (int i=0; i<4; i++)
				h = (h<<8) | (handle[3-i] &0xff);
			if (h>=0 && h<filesByHandle.size())
				return (FileInfo)filesByHandle.elementAt(h);
			throw new IOException();
		}

		private FileInfo(String name, int handle) {
			super(name);
			this.handle = handle;
		}

		/**
		 * Only the first four of the 32 bytes carry the index, low byte first, and the rest stay
		 * zero.
		 */
		public byte[] getHandle() {
			byte[] b = new byte[32];
			int h = handle;
			for (int i=0; i<4; i++) {
				b[i] = (byte)(h &0xff);
				h>>=8;
			}
			return b;
		}

		/**
		 * Opens read-write when the file is writable and read-only otherwise, and returns null for
		 * a file that does not exist.
		 */
		public RandomAccessFile getRandomAccessFile() throws IOException {
			if (randomAccessFile==null && exists())
				randomAccessFile = new RandomAccessFile(this, canWrite() ? "rw" : "r");
			return randomAccessFile;
		}

		/**
		 * Returns false if the old file cannot be deleted or the empty one cannot be created.
		 */
		public boolean truncate() {
			// delete any existing file, then create it empty
			if (exists() && !delete())
				return false;

			try {
				new FileOutputStream(this).close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}

		/**
		 * Any open RandomAccessFile is closed first, and a failed close returns false without
		 * deleting.
		 */
		@Override
		public boolean delete() {
			if (randomAccessFile!=null) {
				try {
					randomAccessFile.close();
					randomAccessFile = null;
				} catch (IOException e) {
					return false;
				}
			}
			return super.delete();
		}

		/**
		 * Like delete(), it closes any open RandomAccessFile before moving the file.
		 */
		@Override
		public boolean renameTo(File dest) {
			if (randomAccessFile!=null) {
				try {
					randomAccessFile.close();
					randomAccessFile = null;
				} catch (IOException e) {
					return false;
				}
			}
			return super.renameTo(dest);
		}
	}

	/**
	 * Being an IOException, it flows through the IOException throws clauses and ends up in
	 * runRPC's catch, which drops the call.
	 */
	public static class UnknownInputException extends IOException {
        public UnknownInputException(String message) {
            super(message);
        }
	}
}
