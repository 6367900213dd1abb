/*
 * Answers DNS queries over UDP port 53 by resolving names with the local host's resolver and
 * returning a single answer record. The run loop reads each datagram and parses the 12-byte
 * header. It copies the header fields and question into a response buffer as it reads them, then
 * appends one A or PTR answer built from InetAddress lookups. A malformed or unsupported query
 * throws inside the loop, which prints the error and drops that request without a reply. The loop
 * ends only when the socket has been closed.
 */
package uk.co.calvanex.util.tcpip;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

public class DNSServer 
    extends BasicServer {
    
    /**
     * Only the -debug argument is recognised; any other argument is ignored.
     */
    public static void main(String[] args) {
        boolean debug = false;
        int i;
        for (i = 0; i < args.length; i++)
            if (args[i].equals("-debug"))
                debug = true;
        DNSServer server = new DNSServer();
        server.setDebug(debug);
        server.run();
    }
    
    public void run () {
        try {
            // A bind failure reaches the outer catch, which prints it and ends run without serving
            // anything.
            socket = new DatagramSocket(53);
            while (true) {
                try {
                // 512 bytes is the classic DNS limit for a UDP message; receive silently truncates
                // longer datagrams to this size.
                byte[] data = new byte[512];
                DatagramPacket packet = new DatagramPacket(data, data.length);
                socket.receive(packet);
                if (debug)
                    System.out.println("DNSServer: Receive request from " + packet.getAddress().getHostAddress());
                ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
                DataOutputStream out = new DataOutputStream(byteStream);
                // Reads only the bytes actually received, so a short packet makes a read throw
                // EOFException, which the inner catch handles.
                DataInputStream inp = new DataInputStream(new ByteArrayInputStream(data, 0, packet.getLength()));
                short id = inp.readShort();
                short flags = inp.readShort();
                short qdcount = inp.readShort();
                short ancount = inp.readShort();
                short nscount = inp.readShort();
                short arcount = inp.readShort();
                // 0x7800 masks the four opcode bits, so only standard queries (opcode 0) are
                // accepted.
                if ((flags & 0x7800) != 0)
                    throw new Exception("Unsupported opcode in header");
                if (qdcount != 1 || ancount != 0 || nscount != 0 || arcount != 0)
                    throw new Exception("Unsupported query count in header");
                out.writeShort(id);
                // Keeps the opcode and recursion-desired bits (0x7900) and sets QR and AA
                // (0x8400), marking an authoritative response with response code 0.
                out.writeShort((short)((flags & 0x7900) | 0x8400));
                // Counts: the one question is echoed back with one answer, and there are no
                // authority or additional records.
                out.writeShort(1);
                out.writeShort(1);
                out.writeShort(0);
                out.writeShort(0);
                int l;
                String qname = null;
                // labels are joined in reverse order
                while ((l = (int)inp.readByte()) != 0) {
                    out.writeByte(l);
                    String s = new String();
                    while (l-- > 0) {
                        byte b = inp.readByte();
                        out.writeByte(b);
                        s += (char)b;
                    }
                    if (qname == null)
                        qname = s;
                    else
                        qname = s + "." + qname;
                }
                // The zero byte ends the question name in the response.
                out.writeByte(0);
                short qtype = inp.readShort();
                out.writeShort(qtype);
                short qclass = inp.readShort();
                out.writeShort(qclass);
                // Only A (1) and PTR (12) queries in class IN (1) are answered; the question has
                // already been copied, but the exception discards the whole response.
                if ((qtype != 1 && qtype != 12) || qclass != 1)
                    throw new Exception("Unsupported query type");
                // compressed name pointing to the question at offset 12
                out.writeShort(0xC00C);
                out.writeShort(qtype);
                out.writeShort(qclass);
                out.writeInt(0xFFFFFFFF);
                switch ((int)qtype) {
                case 1:
                    qname = qname.substring(qname.lastIndexOf('.') + 1);
                    InetAddress rhost = InetAddress.getByName(qname);
                    byte[] raddr = rhost.getAddress();
                    if (debug)
                        System.out.println("DNSServer: Sending reply to     " + packet.getAddress().getHostAddress() + 
                                           " " + qname + " is " + rhost.getHostAddress());
                    out.writeShort(raddr.length);
                    out.write(raddr);
                    break;
                case 12:
                    if (qname.toUpperCase().startsWith("ARPA.IN-ADDR."))
                        qname = qname.substring(13);
                    // getHostName performs the reverse lookup and returns the address text itself
                    // if no name is found.
                    String rname = InetAddress.getByName(qname).getHostName();
                    if (debug)
                        System.out.println("DNSServer: Sending reply to     " + packet.getAddress().getHostAddress() +
                                           " " + qname + " is " + rname);
                    // RDATA length is the dotted name length plus two, one for the leading length
                    // byte and one for the terminator: host.lan (8 chars) encodes as 4 host 3 lan
                    // 0, ten bytes.
                    out.writeShort((short)(rname.length() + 2));
                    for (String label : rname.split("\\.")) {
                        out.writeByte((byte)label.length());
                        out.write(label.getBytes());
                    }
                    out.writeByte(0);
                    break;
                }
                // The reply reuses the received packet, so it goes back to the sender's address
                // and port.
                byte[] outBytes = byteStream.toByteArray();
                packet.setData(outBytes);
                packet.setLength(outBytes.length);
                socket.send(packet);
                } catch (Exception e) {
                    // Once the socket is closed, receive throws on every call; this check turns
                    // that into a normal exit instead of an endless error loop.
                    if (socket.isClosed())
                        break;
                    System.out.println("ERROR: DNSServer: " + e.toString());
                }
            }
        } catch (Throwable t) {
            System.out.println("ERROR: DNSServer: " + t.toString());
            t.printStackTrace(System.out);
        } finally {
            if (socket != null)
                socket.close();
        }
    }
    
}
