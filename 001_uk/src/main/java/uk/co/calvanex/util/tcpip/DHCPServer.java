package uk.co.calvanex.util.tcpip;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Enumeration;
import java.util.Properties;

import uk.co.calvanex.util.Sprint;

/**
 * This implements a DHCP server.  Only a subset
 * of the options is supported as listed below.<br>
 * The properties of this server are read from the dhcptab file.
 * Option names are matched ignoring case and spaces.
 * The supported options are:<br>
 * <ul>
 * <li>Subnet Mask
 * <li>Time Offset
 * <li>Router
 * <li>Time Server
 * <li>Name Server
 * <li>Domain Name Server
 * <li>Log Server
 * <li>Cookie Server
 * <li>LPR Server
 * <li>Impress Server
 * <li>Resource Server
 * <li>Host Name
 * <li>Boot File Size
 * <li>Merit Dump File
 * <li>Domain Name
 * <li>Swap Server
 * <li>Root Path
 * <li>Extensions Path
 * <li>Interface MTU
 * <li>All Subnets Are Local
 * <li>Broadcast Address
 * <li>Perform Mask Discovery
 * <li>Mask Supplier
 * <li>Perform Router Discovery
 * <li>Router Solicitation Address
 * <li>Static Route
 * <li>Network Information Service Domain
 * <li>Network Information Service Servers
 * <li>Network Time Protocol Servers
 * <li>Network Information Service+ Domain
 * <li>Network Information Service+ Servers
 * <li>Mobile IP Home Agent
 * <li>Simple Mail Transport Protocol Server
 * <li>Post Office Protocol Server
 * <li>Network News Transport Protocol Server
 * <li>Default World Wide Web Server
 * <li>Default Finger Server
 * <li>Default Internet Relay Chat Server
 * <li>StreetTalk Server
 * <li>StreetTalk Directory Assistance Server
 * <li>Lease Time
 * <li>Server ID
 * <li>DNS Server
 * <li>Domain
 * <li>NIS Domain
 * <li>NIS Server
 * <li>NTP Server
 * <li>NIS+ Domain
 * <li>NIS+ Server
 * <li>SMTP Server
 * <li>POP3 Server
 * <li>NNTP Server
 * <li>WWW Server
 * <li>Finger Server
 * <li>IRC Server
 * <li>JOS Cmd1
 * <li>JOS Cmd2
 * <li>JOS Cmd3
 * <li>JOS Cmd4
 * <li>JavaOS
 * <li>JOS chksm
 * </ul>
 */
public class DHCPServer extends BasicServer {

  /**
   * The properties.
   */
  private Properties properties=new Properties();

  /**
   * Data received and sent.
   */
  private byte[] data=new byte[2048];
  /**
   * Number of valid bytes in data. Replies are built in place over the request, and new options
   * are appended at this offset.
   */
  private int dataLength;

  /**
   * Vendor Options data.
   */
  private byte[] vendorData=new byte[256];
  /**
   * Number of bytes of vendor sub-options built for the current reply.
   */
  private int vendorDataLength;

  /**
   * Create an instance and run it immediately.
   * @param args The runtime arguments.
   */
  public static void main(String[] args) {
    boolean debug=false;
    for (int i=0;i<args.length;i++)
      if (args[i].equals("-debug"))
        debug=true;
    DHCPServer server=new DHCPServer();
    server.setDebug(debug);
    server.run();
  }

  /**
   * This is the thread method for the DHCP server.  It listens to all network
   * interfaces.
   */
  public void run() {
    try {
      // Load the properties
      InputStream istream=new BufferedInputStream(new FileInputStream("dhcptab"));
      properties.load(istream);
      istream.close();
      // A lower-case copy of every key is added so getProperty can match names ignoring case. The
      // original keys stay as well.
      Enumeration enu=properties.keys();
      while (enu.hasMoreElements()) {
        String key=(String)enu.nextElement();
        properties.put(key.toLowerCase(),properties.getProperty(key));
      }
      // Open the socket to get packets from anywhere
      socket=new DatagramSocket(67);
      // Send any broadcasts here
      InetAddress groupip=InetAddress.getByName("255.255.255.255");
      // This part of the reply is always the same
      InetAddress ipaddr=InetAddress.getLocalHost();
      byte[] addr=ipaddr.getAddress();
      String filename=properties.getProperty("file","");
      byte[] filed=filename.getBytes();
      // Open for business
      while (true) {
        // Get a request
        DatagramPacket packet=new DatagramPacket(data,data.length);
        socket.receive(packet);
        dataLength=packet.getLength();
        try {
        // Extract the hardware address and the received message
        String hwaddr=new String("");
        for (int i=0;(i<16) && (i<data[2]);i++) {
          if (i>0)
            hwaddr=hwaddr+".";
          hwaddr=hwaddr+Sprint.f("%02x",new Integer(data[i+28]&0xff));
        }
        int requestType=0;
        // See if a request message is formatted properly
        if ((data[236]==(byte)99) && (data[237]==(byte)0x82) && (data[238]==(byte)83) && (data[239]==(byte)99)) {
          // Each option is a code, a length and the value; skip past all three
          options:
          for (int i=240;i<dataLength;i+=((data[i]==0)?1:2+(data[i+1]&0xff))) {
            // A pad option is a single byte with no length
            if (data[i]==0)
              continue;
            // Stop at an option that runs past the end of the packet
            if ((i+1>=dataLength) || (i+2+(data[i+1]&0xff)>dataLength))
              break options;
            switch (data[i]&0xff) {
              // DHCP Message Type
              case 53:
                // The message type is read only when its length is not zero.
                if (data[i+1]!=0)
                  requestType=data[i+2];
                break;
              // Client Identifier
              case 61:
                // An Ethernet client identifier (type 1, length 7 = type byte plus 6 address
                // bytes) replaces the address taken from the fixed header.
                if ((data[i+1]==(byte)7) && (data[i+2]==(byte)1)) {
                  hwaddr=new String("");
                  for (int j=0;j<6;j++) {
                    if (j>0)
                      hwaddr=hwaddr+".";
                    hwaddr=hwaddr+Sprint.f("%02x",new Integer(data[i+j+3]&0xff));
                  }
                }
                break;
              // End of string
              case 255:
                break options;
            }
          }
        }
        // Debug
        if (debug) {
          System.out.println("DHCPServer: Receive request from "+hwaddr);
          System.out.println("  DHCP Message Type "+requestType);
        }
        // Get the IP address for this request
        String ip=getProperty(hwaddr);
        // Clients with no address entry in dhcptab get no reply.
        if (ip!=null) {
          // Build the reply data
          data[0]=2;
          ipaddr=InetAddress.getByName(ip);
          byte[] remoteAddress=ipaddr.getAddress();
          // Offset 16 is the address offered to the client.
          System.arraycopy(remoteAddress,0,data,16,remoteAddress.length);
          // Set the IP address of the server
          System.arraycopy(addr,0,data,20,addr.length);
          // Copy the filename into the buffer
          System.arraycopy(filed,0,data,108,filed.length);
          // Debug
          if (debug) {
            System.out.println("DHCPServer: Sending reply to     "+hwaddr);
            System.out.println("  IP Address "+ipaddr.getHostAddress());
            if (filename!="")
              System.out.println("  File "+filename);
          }
          // Built mandatory options
          data[236]=(byte)99;
          data[237]=(byte)0x82;
          data[238]=(byte)83;
          data[239]=(byte)99;
          // Drops the request's options so reply options are written from offset 240.
          dataLength=240;
          vendorDataLength=0;
          // Add the optional options
          byte[] replyType=new byte[1];
          // A Discover (1) is answered with an Offer (2) and a Request (3) with an Ack (5). Any
          // other type gets no message type option.
          switch (requestType) {
            // DHCP Message Type: DHCP ....
            case 1:
              // ..OFFER
              replyType[0]=2;
              System.out.println("  DHCP Message Type "+replyType[0]);
              setOption((byte)53,replyType);
              break;
            case 3:
              // ..ACK
              replyType[0]=5;
              System.out.println("  DHCP Message Type "+replyType[0]);
              setOption((byte)53,replyType);
              break;
          }
          // Options are appended in this order, and each one is skipped when its property is
          // absent.
          setInetAddressOption("Subnet Mask",1);
          setIntegerOption("Time Offset",2,4);
          setInetAddressOption("Router",3);
          setInetAddressOption("Time Server",4);
          setInetAddressOption("Name Server",5);
          setInetAddressOption("Domain Name Server",6);
          setInetAddressOption("Log Server",7);
          setInetAddressOption("Cookie Server",8);
          setInetAddressOption("LPR Server",9);
          setInetAddressOption("Impress Server",10);
          setInetAddressOption("Resource Server",11);
          setStringOption("Host Name",12);
          setIntegerOption("Boot File Size",13,2);
          setStringOption("Merit Dump File",14);
          setStringOption("Domain Name",15);
          setInetAddressOption("Swap Server",16);
          setStringOption("Root Path",17);
          setStringOption("Extensions Path",18);
          setIntegerOption("Interface MTU",26,2);
          setIntegerOption("All Subnets Are Local",27,1);
          setInetAddressOption("Broadcast Address",28);
          setIntegerOption("Perform Mask Discovery",29,1);
          setIntegerOption("Mask Supplier",30,1);
          setIntegerOption("Perform Router Discovery",31,1);
          setInetAddressOption("Router Solicitation Address",32);
          setInetAddressOption("Static Route",33);
          setStringOption("Network Information Service Domain",40);
          setInetAddressOption("Network Information Service Servers",41);
          setInetAddressOption("Network Time Protocol Servers",42);
          setStringOption("Network Information Service+ Domain",64);
          setInetAddressOption("Network Information Service+ Servers",65);
          setInetAddressOption("Mobile IP Home Agent",68);
          setInetAddressOption("Simple Mail Transport Protocol Server",69);
          setInetAddressOption("Post Office Protocol Server",70);
          setInetAddressOption("Network News Transport Protocol Server",71);
          setInetAddressOption("Default World Wide Web Server",72);
          setInetAddressOption("Default Finger Server",73);
          setInetAddressOption("Default Internet Relay Chat Server",74);
          setInetAddressOption("StreetTalk Server",75);
          setInetAddressOption("StreetTalk Directory Assistance Server",76);
          setIntegerOption("Lease Time",51,4);
          setInetAddressOption("Server ID",54);
          // Short aliases reuse the codes above, so setting both names sends the option twice.
          setInetAddressOption("DNS Server",6);
          setStringOption("Domain",15);
          setStringOption("NIS Domain",40);
          setInetAddressOption("NIS Server",41);
          setInetAddressOption("NTP Server",42);
          setStringOption("NIS+ Domain",64);
          setInetAddressOption("NIS+ Server",65);
          setInetAddressOption("SMTP Server",69);
          setInetAddressOption("POP3 Server",70);
          setInetAddressOption("NNTP Server",71);
          setInetAddressOption("WWW Server",72);
          setInetAddressOption("Finger Server",73);
          setInetAddressOption("IRC Server",74);
          // Vendor specific options
          if (setStringVendorOption("JOS Cmd1",101) | setStringVendorOption("JOS Cmd2",102) | setStringVendorOption("JOS Cmd3",103) | setStringVendorOption("JOS Cmd4",104) | setStringVendorOption("JavaOS",102) | setIntegerVendorOption("JOS chksm",128,4)) {
            byte[] vendor=new byte[vendorDataLength];
            System.arraycopy(vendorData,0,vendor,0,vendorDataLength);
            // Option 43 carries all vendor sub-options packed together.
            setOption((byte)43,vendor);
          }
          // terminate the string
          data[dataLength++]=(byte)255;
          // Add to the packet
          packet.setLength(dataLength);
          // Send reply to packet
          packet.setAddress(groupip);
          packet.setPort(68);
          socket.send(packet);
          packet.setAddress(ipaddr);
          socket.send(packet);
        }
        } catch (Exception e) {
          System.out.println("DHCPServer: "+e);
        }
      }
    } catch (Throwable t) {
      // Stop this server; the error is printed unless destroy closed the socket
      if (socket == null || !socket.isClosed())
        t.printStackTrace(System.out);
    }
  }

  /**
   * Looks up name in dhcptab and appends its resolved address as option type. Host names are
   * resolved here.
   */
  private void setInetAddressOption(String name,int type) throws UnknownHostException {
    String ip=getProperty(name);
    if (ip==null)
      return;
    InetAddress addr=InetAddress.getByName(ip);
    System.out.println("  "+name+" "+addr.getHostAddress());
    setOption((byte)type,addr.getAddress());
  }

  /**
   * Appends the decoded value as a big-endian integer of the given byte count, keeping the low
   * bytes. For example, "1500" over 2 bytes gives 0x05 0xDC, and a lease of 86400 over 4 bytes
   * gives 00 01 51 80. Integer.decode also accepts hexadecimal written as "0x...".
   */
  private void setIntegerOption(String name,int type,int bytes) {
    String property=getProperty(name);
    if (property==null)
      return;
    System.out.println("  "+name+" "+property);
    byte[] value=new byte[bytes];
    int number=Integer.decode(property).intValue();
    for (int i=0;i<bytes;i++) {
      value[bytes-1-i]=(byte)number;
      number=number>>8;
    }
    setOption((byte)type,value);
  }

  private void setStringOption(String name,int type) {
    String property=getProperty(name);
    if (property==null)
      return;
    System.out.println("  "+name+" "+property);
    setOption((byte)type,property.getBytes());
  }

  /**
   * Writes code, one length byte and the value at dataLength, then moves dataLength past them.
   */
  private void setOption(byte type,byte[] value) {
    data[dataLength++]=type;
    data[dataLength++]=(byte)value.length;
    System.arraycopy(value,0,data,dataLength,value.length);
    dataLength+=value.length;
  }

  /**
   * Same encoding as setIntegerOption, but into the vendor area. Returns whether the property was
   * present.
   */
  private boolean setIntegerVendorOption(String name,int type,int bytes) {
    String property=getProperty(name);
    if (property==null)
      return(false);
    System.out.println("  "+name+" "+property);
    byte[] value=new byte[bytes];
    int number=Integer.decode(property).intValue();
    for (int i=0;i<bytes;i++) {
      value[bytes-1-i]=(byte)number;
      number=number>>8;
    }
    setVendorOption((byte)type,value);
    return(true);
  }

  private boolean setStringVendorOption(String name,int type) {
    String property=getProperty(name);
    if (property==null)
      return(false);
    System.out.println("  "+name+" "+property);
    setVendorOption((byte)type,property.getBytes());
    return(true);
  }

  /**
   * Same layout as setOption, built in vendorData.
   */
  private void setVendorOption(byte type,byte[] value) {
    vendorData[vendorDataLength++]=type;
    vendorData[vendorDataLength++]=(byte)value.length;
    System.arraycopy(value,0,vendorData,vendorDataLength,value.length);
    vendorDataLength+=value.length;
  }

  /**
   * Removes spaces and lower-cases the name, so "Subnet Mask" is looked up as "subnetmask".
   */
  private String getProperty(String name) {
    int i;
    while ((i=name.indexOf(' '))!=-1)
      name=name.substring(0,i)+name.substring(i+1);
    return(properties.getProperty(name.toLowerCase()));
  }

}
