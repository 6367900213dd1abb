/*
 * Exchanges packets with DHCPServer, DNSServer, TFTPServer, FTPServer, RPCServer and HTTPServer
 * through small hand-made clients. UDP goes through exchange and call, FTP through the inner Ftp
 * class and HTTP through HttpURLConnection. start launches a server process and keeps it in
 * server; tearDown kills it and waits, so the next test can bind the same ports. copyResource
 * first puts dhcptab and bootparams in the served directory. A server may still be starting, so
 * each client retries: exchange resends datagrams, Ftp reconnects, and responseCode and
 * waitForFile poll.
 */
package uk.co.calvanex.util.tcpip;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.nio.file.Files;
import java.text.DateFormatSymbols;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Random;

import javax.jms.BytesMessage;
import javax.jms.Message;
import javax.jms.Queue;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSession;
import javax.jms.Session;
import javax.naming.Context;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import uk.co.calvanex.system.common.ClientHTTPServerData;
import uk.co.calvanex.system.common.GeneralRequest;
import uk.co.calvanex.system.common.StoreServerFixture;
import uk.co.calvanex.system.servlet.GeneralServletQueueToy;

/**
 * One exchange with each server of the network boot kit on loopback. Each server runs its main in
 * its own JVM in a temporary directory, as bin/run does (their ports are fixed: this needs root);
 * HTTPServer also runs in this JVM, to share JNDIServer's queue. Every server is an Applet, so this
 * needs a display.
 */
public class TcpipServersTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * The server's working directory and the root it serves; its parent, the temporary root, holds
	 * files that must stay out of reach.
	 */
	private File served;
	/**
	 * The last server started, or null when the test started none.
	 */
	private Process server;

	@Before
	public void setUp() throws IOException {
		served = folder.newFolder("served");
	}

	@After
	public void tearDown() throws InterruptedException {
		if (server != null) {
			server.destroy();
			// Waiting for the exit frees the server's fixed port before another server is started
			// on it.
			server.waitFor();
		}
	}

	@Test
	public void dhcpServerOffersTheAddressThatDhcptabGivesTheClient() throws Exception {
		copyResource("tcpip/dhcptab");
		start(DHCPServer.class);
		// Bound to 68, the BOOTP client port, where the server's reply is sent.
		try (DatagramSocket client = new DatagramSocket(68)) {
			// Discover from hardware address 00:00:00:00:00:00 (the loopback interface's)
			byte[] discover = new byte[244];
			// BOOTP header: op 1 (request), hardware type 1, address length 6; byte 4 starts the
			// transaction id, which the offer must echo.
			discover[0] = 1;
			discover[1] = 1;
			discover[2] = 6;
			discover[4] = 0x12;
			// At offset 236 comes the DHCP magic cookie, then option 53 of length 1 with value 1
			// (discover), then the end option 255.
			System.arraycopy(new byte[] { 99, (byte) 0x82, 83, 99, 53, 1, 1, (byte) 255 }, 0, discover, 236, 8);
			byte[] offer = exchange(client, discover, 67);
			assertEquals(2, offer[0]);
			assertEquals(0x12, offer[4]);
			// The offered address is at bytes 16 to 19, and the boot file name field starts at
			// 108.
			assertEquals("127.0.0.2", InetAddress.getByAddress(Arrays.copyOfRange(offer, 16, 20)).getHostAddress());
			assertEquals("boot.bin", new String(offer, 108, 8));
			// DHCPOFFER, then the subnet mask
			assertArrayEquals(new byte[] { 53, 1, 2, 1, 4, (byte) 255, 0, 0, 0 }, Arrays.copyOfRange(offer, 240, 249));
		}
	}

	@Test
	public void dhcpServerSkipsAPadOptionBeforeTheMessageType() throws Exception {
		copyResource("tcpip/dhcptab");
		start(DHCPServer.class);
		try (DatagramSocket client = new DatagramSocket(68)) {
			// Discover from hardware address 00:00:00:00:00:00 with a pad option (0) first
			byte[] discover = new byte[245];
			discover[0] = 1;
			discover[1] = 1;
			discover[2] = 6;
			System.arraycopy(new byte[] { 99, (byte) 0x82, 83, 99, 0, 53, 1, 1, (byte) 255 }, 0, discover, 236, 9);
			byte[] offer = exchange(client, discover, 67);
			// DHCPOFFER
			assertArrayEquals(new byte[] { 53, 1, 2 }, Arrays.copyOfRange(offer, 240, 243));
		}
	}

	@Test
	public void dnsServerAnswersAnAAndAPtrQuery() throws Exception {
		start(DNSServer.class);
		try (DatagramSocket client = new DatagramSocket()) {
			// Type 1 is an A query.
			byte[] query = query("localhost", 1);
			byte[] answer = exchange(client, query, 53);
			// The answer record is expected right after the echoed query, with a two-byte name;
			// type, class, TTL and length then take 10 bytes. So the length's low byte is at
			// query.length + 11 and the address starts at + 12.
			assertEquals(4, answer[query.length + 11]);
			assertEquals(InetAddress.getByName("localhost"), InetAddress.getByAddress(Arrays.copyOfRange(answer, query.length + 12, answer.length)));

			query = query("1.0.0.127.in-addr.arpa", 12);
			answer = exchange(client, query, 53);
			String name = InetAddress.getByName("127.0.0.1").getHostName();
			// The PTR answer is the host name as one length-prefixed label plus a terminating
			// zero, so length + 2 bytes; "localhost" would give 11.
			assertEquals(name.length() + 2, answer[query.length + 11]);
			assertEquals(name.length() + 2, answer.length - query.length - 12);
			assertEquals(name, new String(answer, query.length + 13, name.length()));
		}
	}

	@Test
	public void dnsServerGoesOnAnsweringAfterAQueryItDoesNotTake() throws Exception {
		start(DNSServer.class);
		try (DatagramSocket client = new DatagramSocket()) {
			exchange(client, query("localhost", 1), 53);
			// An AAAA query, as plain nslookup sends, gets no answer
			byte[] aaaa = query("localhost", 28);
			// Sent without waiting, since no reply is expected.
			client.send(new DatagramPacket(aaaa, aaaa.length, InetAddress.getLoopbackAddress(), 53));
			byte[] query = query("1.0.0.127.in-addr.arpa", 12);
			byte[] answer = exchange(client, query, 53);
			// The echoed question matches the PTR query, so this reply is not one meant for
			// another query.
			assertArrayEquals(Arrays.copyOfRange(query, 12, query.length), Arrays.copyOfRange(answer, 12, query.length));
		}
	}

	@Test
	public void tftpServerSendsAFileAndReceivesOne() throws Exception {
		byte[] content = new byte[700];
		// Seed 1 makes the content repeatable; 700 bytes make one full 512-byte block and a second
		// of 188.
		new Random(1).nextBytes(content);
		Files.write(new File(served, "boot.bin").toPath(), content);
		start(TFTPServer.class);
		try (DatagramSocket client = new DatagramSocket()) {
			// Read request: two data blocks, each acknowledged to the transfer's own port
			DatagramPacket data = new DatagramPacket(new byte[516], 516);
			// Opcode 1 is a read request; data packets carry opcode 3, a two-byte block number and
			// up to 512 bytes.
			exchange(client, "\0\1boot.bin\0octet\0".getBytes(), 69, data);
			ByteArrayOutputStream got = new ByteArrayOutputStream();
			while (true) {
				assertEquals(3, data.getData()[1]);
				got.write(data.getData(), 4, data.getLength() - 4);
				// Each ACK (opcode 4) repeats the block number and goes to the address the data
				// came from, not to port 69.
				client.send(new DatagramPacket(new byte[] { 0, 4, data.getData()[2], data.getData()[3] }, 4, data.getSocketAddress()));
				// A packet shorter than 516 bytes ends the transfer; here block 2 is 192.
				if (data.getLength() < 516)
					break;
				client.receive(data);
			}
			assertArrayEquals(content, got.toByteArray());

			// Write request: acknowledged as block 0, then one short data block
			exchange(client, "\0\2up.txt\0octet\0".getBytes(), 69, data);
			assertArrayEquals(new byte[] { 0, 4, 0, 0 }, Arrays.copyOf(data.getData(), 4));
			// 15 bytes: a 4-byte header for block 1 and 11 bytes of text; being short, it ends the
			// transfer.
			client.send(new DatagramPacket("\0\3\0\1put by tftp".getBytes(), 15, data.getSocketAddress()));
			client.receive(data);
			assertArrayEquals(new byte[] { 0, 4, 0, 1 }, Arrays.copyOf(data.getData(), 4));
		}
		// The server may finish writing after the final ACK, so the test polls for the file's
		// length.
		assertEquals("put by tftp", waitForFile(new File(served, "up.txt"), "put by tftp".length()));
	}

	@Test
	public void ftpServerListsGetsAndPutsAndRefusesPutsWhenReadonly() throws Exception {
		Files.write(new File(served, "served.txt").toPath(), "served by ftp".getBytes());
		start(FTPServer.class);
		try (Ftp ftp = new Ftp()) {
			// LIST gives bare names, one per CRLF-ended line.
			assertEquals("served.txt\r\n", ftp.transfer("LIST", null));
			assertEquals("served by ftp", ftp.transfer("RETR served.txt", null));
			ftp.transfer("STOR put.txt", "put by ftp");
		}
		assertEquals("put by ftp", new String(Files.readAllBytes(new File(served, "put.txt").toPath())));

		// Stops the first server so that port 21 is free for the read-only one.
		tearDown();
		start(FTPServer.class, "-readonly");
		try (Ftp ftp = new Ftp()) {
			// 502 refuses the command before any data connection is made.
			assertTrue(ftp.command("STOR refused.txt").startsWith("502 "));
		}
		assertFalse(new File(served, "refused.txt").exists());
	}

	@Test
	public void tftpServerReceivesAFileOfMoreThan32767Blocks() throws Exception {
		start(TFTPServer.class);
		try (DatagramSocket client = new DatagramSocket()) {
			DatagramPacket ack = new DatagramPacket(new byte[516], 516);
			exchange(client, "\0\2big.bin\0octet\0".getBytes(), 69, ack);
			// 32768 full blocks, then an empty one; block 32768 is 0x8000 on the wire
			byte[] data = new byte[516];
			data[1] = 3;
			for (int block = 1; block <= 32769; block++) {
				// High byte then low byte: block 32768 is sent as 0x80, 0x00.
				data[2] = (byte) (block >> 8);
				data[3] = (byte) block;
				// Blocks 1 to 32768 carry 512 bytes each; block 32769 is header only, which ends
				// the file at 32768 * 512 = 16777216 bytes.
				client.send(new DatagramPacket(data, block <= 32768 ? 516 : 4, ack.getSocketAddress()));
				client.receive(ack);
				// The ACK must echo the block bytes as sent, including the numbers past 0x7fff.
				assertArrayEquals(new byte[] { 0, 4, data[2], data[3] }, Arrays.copyOf(ack.getData(), 4));
			}
		}
		assertEquals(32768 * 512, waitForFile(new File(served, "big.bin"), 32768 * 512).length());
	}

	@Test
	public void ftpServerGivesTheMonthInALongListing() throws Exception {
		File file = new File(served, "old.txt");
		Files.write(file.toPath(), "old".getBytes());
		// Month 0 is January, in the default time zone.
		file.setLastModified(new GregorianCalendar(2001, 0, 15, 12, 0).getTimeInMillis());
		start(FTPServer.class);
		try (Ftp ftp = new Ftp()) {
			String listing = ftp.transfer("LIST -l", null);
			// The month name comes from the default locale's short months, so the expected listing
			// follows the locale.
			assertTrue(listing, listing.endsWith(" " + new DateFormatSymbols().getShortMonths()[0] + " 15  2001 old.txt\r\n"));
		}
	}

	@Test
	public void ftpServerRefusesAFileBesideItsDirectory() throws Exception {
		Files.write(new File(folder.getRoot(), "beside.txt").toPath(), "beside".getBytes());
		start(FTPServer.class);
		try (Ftp ftp = new Ftp()) {
			// 550: a file one level above the served directory is not given.
			assertTrue(ftp.command("RETR ../beside.txt").startsWith("550 "));
		}
	}

	@Test
	public void rpcServerAnswersABootingClientFromDhcptabAndBootparams() throws Exception {
		copyResource("tcpip/dhcptab");
		copyResource("tcpip/bootparams");
		Files.write(new File(served, "boot.bin").toPath(), "boot image".getBytes());
		start(RPCServer.class);
		try (DatagramSocket client = new DatagramSocket()) {
			// portmap GETPORT (NFS version 2 over UDP): everything is served on the portmapper's port
			assertEquals(111, call(client, 111, 100000, 2, 3, 100003, 2, 17, 0).readInt());
			// bootparams WHOAMI 127.0.0.1: name, then the domain and router of dhcptab
			DataInputStream r = call(client, 111, 100026, 1, 1, 1, 127, 0, 0, 1);
			// The client's name, which GETFILE needs.
			String name = string(r);
			assertEquals("localdomain", string(r));
			// Router address: type 1, then 127, 0, 0, 1, one int each.
			assertEquals(Arrays.asList(1, 127, 0, 0, 1), Arrays.asList(r.readInt(), r.readInt(), r.readInt(), r.readInt(), r.readInt()));
			// bootparams GETFILE root: this server's name and address, then the path of bootparams
			r = call(client, 111, 100026, 1, 2, name, "root");
			string(r);
			// Skips the server's address: a type int and four address ints, 20 bytes.
			r.skipBytes(20);
			String root = string(r);
			assertEquals(".", root);
			// mount the root, then read a file through the NFS port
			r = call(client, 111, 100005, 1, 1, root);
			// Mount status 0, followed by the 32-byte handle passed on to LOOKUP.
			assertEquals(0, r.readInt());
			// Procedure 4 is LOOKUP, taking a directory handle and a name; its reply is a status,
			// then the file's handle.
			r = call(client, 2049, 100003, 2, 4, bytes(r, 32), "boot.bin");
			assertEquals(0, r.readInt());
			// Procedure 6 is READ: the handle, offset 0, count 100 and a total count.
			r = call(client, 2049, 100003, 2, 6, bytes(r, 32), 0, 100, 0);
			assertEquals(0, r.readInt());
			// Skips the 68 bytes of file attributes before the data's length and bytes.
			r.skipBytes(68);
			assertEquals("boot image", new String(bytes(r, r.readInt())));
		}
	}

	@Test
	public void rpcServerFindsNoNameOutsideItsDirectory() throws Exception {
		Files.write(new File(folder.getRoot(), "beside.txt").toPath(), "beside".getBytes());
		start(RPCServer.class);
		try (DatagramSocket client = new DatagramSocket()) {
			// Mounts the exported directory "." to get its handle.
			DataInputStream r = call(client, 111, 100005, 1, 1, ".");
			assertEquals(0, r.readInt());
			// NFS LOOKUP of a file beside the exported directory: ENOENT
			assertEquals(2, call(client, 2049, 100003, 2, 4, bytes(r, 32), "../beside.txt").readInt());
		}
	}

	@Test
	public void httpServerServesAFileAndRunsAServletThatQueuesTheRequestInJndiServersQueue() throws Exception {
		// A file under the working directory, which is the folder this HTTPServer serves
		File page = File.createTempFile("page", ".html", new File("target"));
		page.deleteOnExit();
		Files.write(page.toPath(), "<html>page</html>".getBytes());
		// The servlet's init parameters are system properties: it finds its queue through JNDIServer
		System.setProperty("namingFactory", JNDIServer.class.getName());
		HTTPServer http = new HTTPServer();
		// A free port, since this server runs inside the test JVM rather than on 80.
		http.setPort(StoreServerFixture.freePort());
		Thread thread = new Thread(http);
		thread.start();
		try {
			// Polls until the server socket is bound.
			StoreServerFixture.waitFor("HTTPServer", () -> http.socket.getLocalPort());
			URL base = new URL("http://127.0.0.1:" + http.getPort() + "/");
			// The URL path is the page's absolute path without its leading slash, resolved under
			// the base.
			assertEquals("<html>page</html>", read(new URL(base, page.getAbsolutePath().substring(1)).openStream()));

			GeneralRequest request = new GeneralRequest();
			request.method = "post";
			// The servlet is addressed as servlet/ plus its class name, with a serialized
			// GeneralRequest as the POST body.
			HttpURLConnection c = (HttpURLConnection) new URL(base, "servlet/" + GeneralServletQueueToy.class.getName()).openConnection();
			c.setDoOutput(true);
			try (ObjectOutputStream out = new ObjectOutputStream(c.getOutputStream())) {
				out.writeObject(request);
			}
			Object response = new ObjectInputStream(c.getInputStream()).readObject();
			assertTrue(String.valueOf(response), response instanceof ClientHTTPServerData);

			Context context = new JNDIServer().getInitialContext(null);
			QueueSession session = ((QueueConnectionFactory) context.lookup("factory")).createQueueConnection().createQueueSession(false, Session.AUTO_ACKNOWLEDGE);
			List<Message> received = new ArrayList<>();
			session.createReceiver((Queue) context.lookup("queue")).setMessageListener(received::add);
			// The listener must get the queued message while setMessageListener runs, since the
			// list is read straight after.
			BytesMessage message = (BytesMessage) received.get(0);
			// The first message queued in this JVM gets ID:1.
			assertEquals("ID:1", message.getJMSMessageID());
			// The message carries the serialized request, with its byte count in the length
			// property.
			byte[] b = new byte[message.getIntProperty("length")];
			message.readBytes(b);
			assertEquals("post", ((GeneralRequest) new ObjectInputStream(new ByteArrayInputStream(b)).readObject()).method);
		} finally {
			// Stops the server and waits for its thread, then clears the property so later tests
			// do not see it.
			http.destroy();
			thread.join();
			System.clearProperty("namingFactory");
		}
	}

	@Test
	public void httpServerServesOnlyFilesUnderItsDirectory() throws Exception {
		Files.write(new File(served, "page.html").toPath(), "<html>page</html>".getBytes());
		Files.write(new File(folder.getRoot(), "beside.html").toPath(), "<html>beside</html>".getBytes());
		start(HTTPServer.class);
		assertEquals(200, responseCode("/page.html"));
		// A path that climbs out of the served directory gets 404.
		assertEquals(404, responseCode("/../beside.html"));
	}

	@Test
	public void httpServerPassesAGetForAFullUrlOnAsAGet() throws Exception {
		Files.write(new File(served, "page.html").toPath(), "<html>page</html>".getBytes());
		start(HTTPServer.class);
		// Fetched from this same server, which answers a POST for a file with 501
		assertEquals(200, responseCode("/http://127.0.0.1/page.html"));
	}

	/** Starts the server's main in its own JVM in the served directory, as bin/run does. */
	private void start(Class<?> main, String... args) throws IOException {
		// The server gets this JVM's java and class path, so it runs the classes under test.
		List<String> command = new ArrayList<>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"), main.getName()));
		command.addAll(Arrays.asList(args));
		// Output and errors go to server.log in the temporary root, outside the served directory.
		server = new ProcessBuilder(command).directory(served).redirectErrorStream(true).redirectOutput(new File(folder.getRoot(), "server.log")).start();
	}

	private void copyResource(String name) throws IOException {
		try (InputStream in = getClass().getResourceAsStream("/" + name)) {
			// Copied under its base name: tcpip/dhcptab becomes served/dhcptab.
			Files.copy(in, new File(served, new File(name).getName()).toPath());
		}
	}

	/** Sends the request to the port on loopback until a reply comes: the server may still be starting. */
	private static void exchange(DatagramSocket client, byte[] request, int port, DatagramPacket reply) throws IOException {
		// Each try waits one second; after 21 sends, the last timeout is thrown.
		client.setSoTimeout(1000);
		for (int i = 0;; i++) {
			client.send(new DatagramPacket(request, request.length, InetAddress.getLoopbackAddress(), port));
			try {
				client.receive(reply);
				return;
			} catch (SocketTimeoutException e) {
				if (i == 20)
					throw e;
			}
		}
	}

	private static byte[] exchange(DatagramSocket client, byte[] request, int port) throws IOException {
		DatagramPacket reply = new DatagramPacket(new byte[1024], 1024);
		exchange(client, request, port, reply);
		// Trims the reply to the length received.
		return Arrays.copyOf(reply.getData(), reply.getLength());
	}

	private static byte[] query(String name, int type) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Header: id 7, flags 0x0100 (recursion desired), one question and no other records.
		out.write(new byte[] { 0, 7, 1, 0, 0, 1, 0, 0, 0, 0, 0, 0 });
		for (String label : name.split("\\.")) {
			// Each label is its length byte followed by its ASCII text: "localhost" is 9, then the
			// letters.
			out.writeByte(label.length());
			out.writeBytes(label);
		}
		// The root label 0, the two-byte type with a zero high byte, then class 1 (IN).
		out.write(new byte[] { 0, 0, (byte) type, 0, 1 });
		return bytes.toByteArray();
	}

	/** An ONC RPC call without authentication: the arguments are XDR ints, strings and fixed opaques. */
	private static DataInputStream call(DatagramSocket client, int port, int program, int version, int procedure, Object... args) throws IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(bytes);
		// Call header: xid 42, message type 0 (call), RPC version 2, program, version and
		// procedure, then null credentials and verifier (flavor 0, length 0 each).
		for (int i : new int[] { 42, 0, 2, program, version, procedure, 0, 0, 0, 0 })
			out.writeInt(i);
		for (Object arg : args)
			if (arg instanceof Integer)
				out.writeInt((Integer) arg);
			else if (arg instanceof String) {
				out.writeInt(((String) arg).length());
				out.writeBytes((String) arg);
				// XDR pads strings to four bytes: "boot.bin" and "root" take no padding, "." takes
				// three bytes.
				out.write(new byte[(4 - ((String) arg).length() % 4) % 4]);
			} else
				out.write((byte[]) arg);
		DataInputStream r = new DataInputStream(new ByteArrayInputStream(exchange(client, bytes.toByteArray(), port)));
		// Reply header: the same xid, type 1 (reply), accepted, a null verifier and success; the
		// results follow.
		assertArrayEquals(new int[] { 42, 1, 0, 0, 0, 0 }, new int[] { r.readInt(), r.readInt(), r.readInt(), r.readInt(), r.readInt(), r.readInt() });
		return r;
	}

	private static String string(DataInputStream r) throws IOException {
		int length = r.readInt();
		String s = new String(bytes(r, length));
		// Skips the same padding that call adds: 3 bytes after a 5-byte string.
		r.skipBytes((4 - length % 4) % 4);
		return s;
	}

	private static byte[] bytes(DataInputStream r, int length) throws IOException {
		byte[] b = new byte[length];
		r.readFully(b);
		return b;
	}

	private static String read(InputStream in) throws IOException {
		try (InputStream i = in) {
			return new String(i.readAllBytes());
		}
	}

	/** GETs the path from HTTPServer on port 80, waiting for the server to start. */
	private static int responseCode(String path) throws Exception {
		int[] code = new int[1];
		// The lambda stores the code in the one-element array, since it cannot assign a local;
		// waitFor retries while the call throws.
		StoreServerFixture.waitFor("HTTPServer", () -> code[0] = ((HttpURLConnection) new URL("http://127.0.0.1" + path).openConnection()).getResponseCode());
		return code[0];
	}

	private static String waitForFile(File file, int length) throws Exception {
		// Polls up to 50 times, 100 ms apart; the content is returned even if still short, and the
		// caller's comparison then reports it.
		for (int i = 0; i < 50 && file.length() < length; i++)
			Thread.sleep(100);
		return new String(Files.readAllBytes(file.toPath()));
	}

	/** An FTP client in active mode (the server offers no other). */
	private static class Ftp implements AutoCloseable {
		private Socket control;
		private BufferedReader in;
		private PrintWriter out;

		Ftp() throws Exception {
			// Up to 51 attempts 200 ms apart, about ten seconds, before the connect error is
			// thrown.
			for (int i = 0; control == null; i++)
				try {
					control = new Socket(InetAddress.getLoopbackAddress(), 21);
				} catch (IOException e) {
					if (i == 50)
						throw e;
					Thread.sleep(200);
				}
			in = new BufferedReader(new InputStreamReader(control.getInputStream()));
			out = new PrintWriter(control.getOutputStream(), true);
			// A 220 greeting, then USER answered with 230, with no password step.
			assertTrue(in.readLine().startsWith("220 "));
			assertTrue(command("USER test").startsWith("230 "));
		}

		String command(String command) throws IOException {
			// FTP lines end in CRLF, whatever the platform's separator.
			out.print(command + "\r\n");
			out.flush();
			return in.readLine();
		}

		/** Runs a command over a data connection that the server opens to this client. */
		String transfer(String command, String upload) throws IOException {
			try (ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
				int port = listener.getLocalPort();
				// PORT gives the address and then the port as two bytes: port 50000 is 195,80.
				assertTrue(command("PORT 127,0,0,1," + port / 256 + "," + port % 256).startsWith("200 "));
				// 150: the server is about to open the data connection to the listener.
				assertTrue(command(command).startsWith("150 "));
				String result = null;
				// The data socket closes at the end of this block, which ends an upload.
				try (Socket data = listener.accept()) {
					if (upload == null)
						result = read(data.getInputStream());
					else {
						OutputStream o = data.getOutputStream();
						o.write(upload.getBytes());
					}
				}
				// The server sends 226 once the data connection is closed.
				assertTrue(in.readLine().startsWith("226 "));
				return result;
			}
		}

		public void close() throws IOException {
			// The reply to QUIT is read but not checked.
			command("QUIT");
			control.close();
		}
	}
}
