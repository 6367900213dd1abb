/*
 * Runs a TFTP server that listens on UDP port 69 and hands each read or write request to its own
 * daemon thread. The listener loop reads each request's opcode and builds a Sender or a Receiver
 * from the packet. Each transfer then runs lock-step on a socket of its own: a Sender sends
 * 512-byte data blocks and waits for each ACK, and a Receiver sends an ACK and waits for the next
 * block. Both go through resolve, which only allows paths under the working directory, and through
 * unpack, which reads NUL-terminated strings.
 */
package uk.co.calvanex.util.tcpip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

import uk.co.calvanex.util.DebugThread;

public class TFTPServer
extends BasicServer
{
  /**
   * The "-debug" flag is recognised at any position among the arguments, and run then blocks for
   * the life of the process.
   */
  public static void main(String[] args)
  {
    boolean debug = false;

    for (int i = 0; i < args.length; i++)
    {
      if (args[i].equals("-debug"))
        debug = true;
    }

    TFTPServer server = new TFTPServer();
    server.setDebug(debug);
    server.run();
  }

  public void run()
  {
    try
    {
      // If the bind fails, the Throwable handler below prints it and run returns, which ends the
      // server.
      socket = new DatagramSocket(69); // TFTP is UDP port 69.

      while (true)
      {
        // 516 bytes is the 4-byte TFTP header plus the largest 512-byte data payload.
        byte[] data = new byte[516];
        DatagramPacket packet = new DatagramPacket(data, data.length);
        socket.receive(packet);

        DebugThread thread;
        String filename;
        // Only the low byte of the two-byte opcode is examined: 1 starts a Sender and 2 starts a
        // Receiver.
        switch (data[1])
        {
          case 1 : // Read request.
            filename = unpack(packet, 2);
            // The Sender constructor throws when the file is missing or the client rejects the
            // OACK, so catching here keeps the listener looping.
            try
            {
              thread = new DebugThread(new Sender(packet), "TFTPSender." + filename);
              thread.setDaemon(true);
              thread.start();
            }
            catch (Exception e)
            {
              if (debug)
                e.printStackTrace(System.out);
            }
            break;

          case 2 : // Write request.
            filename = unpack(packet, 2);
            // The Receiver constructor only copies fields, so any failure happens inside its run
            // method.
            thread = new DebugThread(new Receiver(packet), "TFTPReceiver." + filename);
            thread.setDaemon(true);
            thread.start();
            break;

          default :
            if (debug)
              System.out.println("TFTPServer: Unknown request " + data[1]);
            break;
        }
      }
    }
    catch (Throwable t)
    {
      t.printStackTrace();
    }
  }

  public class Sender
  implements Runnable
  {
    private String filename;
    private InetAddress addr;
    private int port;
    private DatagramSocket socket;

    /**
     * Parses the read request and, when the tsize option is present, performs the OACK exchange
     * before run is called; on failure it closes its socket and rethrows.
     */
    public Sender(DatagramPacket packet)
    throws Exception
    {
      addr = packet.getAddress();
      port = packet.getPort();

      byte[] data = packet.getData();
      int length = packet.getLength();
      boolean tsize = false;

      int i;
      for (i = 2; i < length; i++)
      {
        if (data[i] == 0)
          break;
      }
      filename = new String(data, 2, i - 2);

      // Each later NUL-terminated string is tested, so option values are tested too, e.g. "octet",
      // "tsize", "0"; only an exact "tsize" (ignoring case) sets the flag.
      while (++i < length)
      {
        int start = i;
        while (i < length)
        {
          if (data[i] == 0)
            break;
          i++;
        }

        String option =  new String(data, start, i - start);
        if (option.equalsIgnoreCase("tsize"))
          tsize = true;
      }

      socket = new DatagramSocket();
      try
      {
        // After ten seconds without a reply, receive throws, and the catch closes the socket.
        socket.setSoTimeout(10000);
        if (tsize)
        {
          data = new byte[516];
          packet = new DatagramPacket(data, data.length, addr, port);

          File file = resolve(filename);
          if (!file.isFile())
            throw new FileNotFoundException(filename);
          // Worked example: a 1234-byte file gives "1234", stored at bytes 8 to 11 with a NUL at
          // 12, so the packet length is 8 + 5 = 13.
          char[] len = Long.toString(file.length()).toCharArray();

          data[0] = 0; // OACK packet.
          data[1] = 6;
          data[2] = 't';
          data[3] = 's';
          data[4] = 'i';
          data[5] = 'z';
          data[6] = 'e';
          data[7] = 0;
          for (i = 0; i < len.length; i++)
            data[8 + i] = (byte)len[i];
          data[8 + i] = 0;
          packet.setLength(8 + (i + 1));

          socket.send(packet);
          // The length is restored before receiving, or the reply would be cut to the size of the
          // packet just sent.
          packet.setLength(data.length); 
          socket.receive(packet);

          switch (data[1])
          {
            case 5 : // Error packet.
              throw new Exception(unpack(packet, 4));
            default :
              break;
          }
        }
      }
      catch (Exception e)
      {
        try
        {
          if (e instanceof FileNotFoundException)
          {
            // The new array is zero-filled, so the high opcode byte, both error-code bytes and the
            // trailing NUL stay 0; capping at 510 keeps the packet at or below 515 bytes.
            byte[] errmsge = e.toString().getBytes();
            int n = Math.min(errmsge.length, 510);
            byte[] err = new byte[n + 5];
            err[1] = 5; // Error packet.
            System.arraycopy(errmsge, 0, err, 4, n);
            socket.send(new DatagramPacket(err, err.length, addr, port));
          }
        }
        finally
        {
          socket.close();
        }
        throw e;
      }
    }

    public void run()
    {
      BufferedInputStream file = null;
      try
      {
        if (debug)
          System.out.println("TFTPServer: Sending file " + filename + " to " + addr.getHostAddress());

        try
        {
          byte[] data = new byte[516];
          DatagramPacket packet = new DatagramPacket(data, data.length, addr, port);
          try
          {
            file = new BufferedInputStream(new FileInputStream(resolve(filename)));

            // Blocks are numbered from 1; after 32767 the short wraps to -32768, and its 16-bit
            // pattern is still what goes on the wire.
            short block = 1;
            boolean eof = false;
            while (!eof)
            {
              int offset = 4;
              int length = 512;

              // Marking before the fill lets reset re-read the same 512 bytes when the ACK names
              // another block.
              file.mark(512);
              // read may return fewer bytes than asked, so this loop fills until 512 bytes or end
              // of file. A 1024-byte file gives blocks 1 and 2 of 516 bytes, then block 3 of only
              // 4 bytes, which signals the end.
              while (length > 0)
              {
                int i = file.read(data, offset, length);
                if (i < 0)
                {
                  eof = true;
                  break;
                }
                offset += i;
                length -= i;
              }

              data[0] = 0; // Data packet.
              data[1] = 3;
              data[2] = (byte)(block >> 8);
              data[3] = (byte)block;
              packet.setLength(offset);

              socket.send(packet);
              packet.setLength(data.length); 
              socket.receive(packet);

              switch (data[1])
              {
                case 4 : // ACK packet.
                  // The low byte is masked to stop sign extension: bytes 0x01 and 0xFF give 511
                  // and not -1.
                  short acked = (short)(((int)data[2] << 8) | ((int)data[3] & 0xFF));
                  if (acked == block)
                    block++;
                  else
                    file.reset();
                  break;
      
                case 5 : // Error packet.
                  throw new Exception(unpack(packet, 4));

                default :
                  break;
              }
            }
          }
          catch (FileNotFoundException e)
          {
            // The same 510-byte cap applies, and this error reply goes out on the transfer socket
            // before the exception is rethrown.
            byte[] errmsge = e.toString().getBytes();
            int i = errmsge.length;
            if (i > 510)
              i = 510;
            data[0] = 0;
            data[1] = 5; // Error packet.
            data[2] = 0;
            data[3] = 0;
            System.arraycopy(errmsge, 0, data, 4, i);
            data[i + 4] = 0;
            packet.setLength(i + 5);

            socket.send(packet);
            throw e;
          }
        }
        finally
        {
          // The file and the per-transfer socket are closed whether the transfer ends normally, by
          // an error packet or by a timeout.
          if (file != null)
            file.close();
          if (socket != null)
            socket.close();
        }
      }
      catch (FileNotFoundException e)
      {
        if (debug)
          System.out.println(e);
      }
      catch (Throwable t)
      {
        if (debug)
          t.printStackTrace(System.out);
      }
    }
  }

  public class Receiver
  implements Runnable
  {
    private String filename;
    private InetAddress addr;
    private int port;
    private DatagramSocket socket;

    public Receiver(DatagramPacket packet)
    {
      // unpack from offset 2 yields only the filename; any mode or options after it are not read.
      filename = unpack(packet, 2);
      addr = packet.getAddress();
      port = packet.getPort();
    }

    public void run()
    {
      // The whole upload is held in memory and the target is written only after the last block, so
      // a failed transfer creates no file.
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try
      {
        if (debug)
          System.out.println("TFTPServer: Receiving file " + filename + " from " + addr.getHostAddress());

        // A path outside the working directory throws here, before any socket exists, so the
        // client gets no error packet.
        File target = resolve(filename);

        // Each transfer has its own socket so the listening socket stays open.
        socket = new DatagramSocket();
        socket.setSoTimeout(10000);

        try
        {
          byte[] data = new byte[516];
          DatagramPacket packet = new DatagramPacket(data, data.length, addr, port);

          // ACK 0 answers the write request. Each loop pass acknowledges the current block, so a
          // duplicate or out-of-order block just causes the last ACK to be sent again.
          short block = 0;
          boolean eof = false;
          while (true)
          {
            data[0] = 0; // ACK packet.
            data[1] = 4;
            data[2] = (byte)(block >> 8);
            data[3] = (byte)block;
            packet.setLength(4);

            socket.send(packet);
            // After the short final block its ACK is sent and the loop stops without waiting for
            // more.
            if (eof)
              break;
            packet.setLength(data.length); 
            socket.receive(packet);

            switch (data[1])
            {
              case 3 : // Data packet.
                short received = (short)(((int)data[2] << 8) | ((int)data[3] & 0xFF));
                int length = packet.getLength() - 4;
                // Only the next block is accepted; casting block + 1 to short keeps the comparison
                // right across the 32767 wrap.
                if (received == (short)(block + 1))
                {
                  if (length > 0)
                    bytes.write(data, 4, length);
                  // A payload under 512 bytes, including an empty one, marks the last block.
                  if (length < 512)
                    eof = true;
                  block++;
                }
                break;

              case 5 : // Error packet.
                throw new Exception(unpack(packet, 4));

              default :
                break;
            }
          }

          BufferedOutputStream file = new BufferedOutputStream(new FileOutputStream(target));
          try
          {
            bytes.writeTo(file);
          }
          finally
          {
            file.close();
          }
        }
        finally
        {
          if (socket != null)
            socket.close();
        }

      }
      catch (Throwable t)
      {
        if (debug)
          t.printStackTrace(System.out);
      }
    }
  }

  /**
   * Compares canonical paths against the working directory with a trailing separator: with base
   * "/srv/tftp/", "a/b" passes and "../x", which becomes "/srv/x", throws FileNotFoundException.
   */
  private static File resolve(String filename)
  throws IOException
  {
    String base = new File("").getCanonicalPath();
    if (!base.endsWith(File.separator))
      base += File.separator;
    File file = new File(filename).getCanonicalFile();
    if (!file.getPath().startsWith(base))
      throw new FileNotFoundException(filename);
    return file;
  }

  /**
   * Reads from offset up to the first NUL or the packet's length, whichever comes first, so an
   * unterminated string ends at the packet's end.
   */
  static String unpack(DatagramPacket packet, int offset) 
  {
    byte[] data = packet.getData();
    int length = packet.getLength();

    int i = offset;
    while (i < length)
    {
      if (data[i] == 0)
        break;
      i++;
    }

    return new String(data, offset, i - offset);
  }
}
