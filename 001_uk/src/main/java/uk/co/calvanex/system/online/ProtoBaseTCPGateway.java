/*
 * Sends each authorization to a remote gateway over a new TCP connection, writing and reading the
 * inherited line format on socket streams instead of files. Output is gathered in EOTOutputStream
 * and sent with a trailing 0x04 byte when that stream is closed, and EOTInputStream ends the reply
 * at the first 0x04 it reads. Host and port come from the setters or from NetworkConfig in
 * initialize, and I/O errors become a not-communicated, not-authorized reply instead of an
 * exception.
 */
package uk.co.calvanex.system.online;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Hashtable;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;

/*******************************************************************************
 ** ProtoBaseTCPGateway.    Client for ProtoBase TCP gateway protocol.
 **/

public class ProtoBaseTCPGateway
   extends BasicProtoBase
   implements IInitialize
{
   private String host;
   private int    port;

   /***************************************************************************
    ** initialize
    ** @param   posEngine
    ** @throws  Exception
    **/

   public void initialize(IPosEngine posEngine)
      throws Exception
   {
      // Replaces host and port with what NetworkConfig returns for these keys, passing the current
      // values as the second argument.
      setHost(NetworkConfig.getString ("beanstore.olaHost", getHost()));
      setPort(NetworkConfig.getInteger("beanstore.olaPort", getPort()));
   }

   /***************************************************************************
    ** getHost
    ** @return     String
    */

   public String getHost()
   {
      return host;
   }

   /***************************************************************************
    ** setHost
    ** @param value      String
    **/

   public void setHost(String value)
   {
      host = value;
   }

   /***************************************************************************
    ** getPort
    ** @return     int
    **/

   public int getPort()
   {
      return port;
   }

   /***************************************************************************
    ** setPort
    ** @param value      int
    **/

   public void setPort(int value)
   {
      port = value;
   }

   /***************************************************************************
    ** hostAuthorization
    */

   public Hashtable hostAuthorization(String companyCode, Hashtable data)
   {
      try
      {
         // One socket per request, closed in finally whether or not the exchange succeeds.
         Socket socket = new Socket(host, port);
         try
         {
            // Autoflush only moves text into the buffering EOTOutputStream; its bytes reach the
            // socket when that stream is closed.
            writeInFile( data, new PrintWriter(new EOTOutputStream(socket.getOutputStream()), true) );
            data = readOutFile(new BufferedReader
                                 (new InputStreamReader
                                       (new EOTInputStream
                                             (new BufferedInputStream
                                                   (socket.getInputStream())))));
         }
         finally
         {
            socket.close();
         }
      }
      catch (IOException err)
      {
         // The request table is replaced by a new one, so none of the caller's fields are echoed
         // back; the code and message come from the exception.
         data = new Hashtable();
         data.put("communicated" , new Boolean(false));
         data.put("authorized"   , new Boolean(false));
         data.put("responseCode" , err.getMessage());
         data.put("responseMessage" , err.toString());
      }
      return data;
   }

   /***************************************************************************
    ** EOTOutputStream.  Writes 0x04 byte on close.
    **/

   public static class EOTOutputStream
      extends ByteArrayOutputStream
   {
      private OutputStream target;

      public EOTOutputStream(OutputStream target)
      {
         this.target = target;
      }

      /**
       * 0x04 is added to the buffer before the contents are copied, so the terminator is the last
       * byte sent. The target is left open for the socket to close.
       */
      public void close()
         throws IOException
      {
         write(0x04);
         super.close();
         target.write(buf, 0, count);
      }
   }

   /***************************************************************************
    ** EOTInputStream.   Ends input on 0x04 byte.
    **/

   public static class EOTInputStream
      extends FilterInputStream
   {
      /**
       * Once set, every later read returns -1 without touching the underlying stream.
       */
      private boolean eof = false;

      public EOTInputStream(InputStream in)
      {
         super(in);
      }

      public int read()
         throws IOException
      {
         if (eof)
            return -1;
         int i = in.read();
         // The terminator is consumed but never returned; it reads as end of stream.
         if (i == 0x04)
         {
            eof = true;
            i = -1;
         }
         return i;
      }

      public int read(byte[] b, int off, int len)
         throws IOException
      {
         if (eof)
            return -1;
         int i = 0;
         // Bytes are taken one at a time through read so the terminator is seen. A bulk read
         // returns only after len bytes, the terminator or the real end of stream, e.g. "AB" then
         // 0x04 with len 10 returns 2 and the next call -1.
         for (; i < len; i++)
         {
            int j = read();
            if (j < 0)
               break;
            b[off + i] = (byte)j;
         }
         // -1 only when nothing was read for a non-zero len; len 0 returns 0.
         return (i == 0 && len > 0) ? -1 : i;
      }
   }
}
