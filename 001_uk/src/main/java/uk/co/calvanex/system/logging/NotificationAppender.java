package uk.co.calvanex.system.logging;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.UnknownHostException;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.ErrorCode;
import org.apache.log4j.spi.LoggingEvent;

import uk.co.calvanex.util.Fifo;

/**
 * 
 * A UDP Log4j appender which sends notification alerts to a monitoring host.
 * 
 * Messages are expected in the form <code>eventType#errorCode:text</code>. Each event is
 * wrapped in a {@link LoggingEventContext}, queued, and sent as a serialized object in a
 * datagram by a background thread. Alert codes are defined in the IAlert interface.
 */
public class NotificationAppender extends AppenderSkeleton implements java.lang.Runnable
{

   private int DEFAULT_PORT = 5259;
   private String monitor = "localhost";
   /**
    * Shared by all instances, so sequence numbers count across every appender, not per appender.
    */
   protected static int seqnence = 0;
   /**
    * Each instance has its own queue, drained only by its own thread, so each event goes to the
    * monitor and port of the appender that queued it.
    */
   private Fifo queue = new Fifo();
   private static String fqHostName;
     
   /**
    * The sender thread starts during construction. It loops until close() ends it, once the
    * queue is empty, and then releases its socket.
    */
   public NotificationAppender() {
      Thread t = new Thread(this,"NotificationAppender");
      t.start();
   }
   
   public String getMonitor() {
      return monitor;
   }

   public void setMonitor(String monitor) {
      this.monitor = monitor;
   }

   public int getDEFAULT_PORT() {
      return DEFAULT_PORT;
   }

   public void setDEFAULT_PORT(int default_port) {
      DEFAULT_PORT = default_port;
   }

   /*
    * (non-Javadoc)
    * @see org.apache.log4j.AppenderSkeleton#append(org.apache.log4j.spi.LoggingEvent)
    */
   public void append(final LoggingEvent event)
   {
      LoggingEventContext eventContext = new LoggingEventContext(event);
      eventContext.setSequence(seqnence++);
      // The message must be a String. Another message type throws a ClassCastException here, and a
      // null message fails at indexOf.
      String message = (String)event.getMessage();
      int typePtr = message.indexOf("#");
      String eventType = null;
      if(typePtr > -1) {
         eventType = message.substring(0,typePtr);
         try {
            eventContext.setEventType(Integer.parseInt(eventType));   
         } catch (NumberFormatException e) {
            eventContext.setEventType(IAlert.EVENT_UNKNOWN);
         }
      } else {
         eventContext.setEventType(IAlert.EVENT_UNKNOWN);
      }
      // For example, "2#2045:text" gives type 2 and code 2045. Without '#', the text before the
      // first ':' becomes the code. If ':' is missing or comes first, parseInt(null) throws and
      // the code becomes -1.
      int errPtr = message.indexOf(":");
      String errorCode = null;
      if(errPtr > typePtr) {
         errorCode =  message.substring(typePtr+1,errPtr);   
      } 
      try {
         eventContext.setErrorCode(Integer.parseInt(errorCode));   
      } catch (NumberFormatException e) {
         eventContext.setErrorCode(-1);
      }    
      try {
         eventContext.setHostName(getFQHostName());
      } catch (UnknownHostException e) {
         eventContext.setHostName("Unknown");
      }
      queue.push(eventContext);
   }

   /*
    * (non-Javadoc)
    * @see java.lang.Runnable#run()
    */
   public void run() {
      
      DatagramSocket datagramSocket;
      try {
         datagramSocket = new DatagramSocket();
         InetAddress address = null;
         for (;;)
         {
            synchronized (queue)
            {
               if (closed && queue.empty()) {
                  break;
               }
               try
               {
                  if(queue.empty()) {
                     // The timed wait releases the lock and rechecks the queue after 200 ms, even
                     // if nothing notifies.
                     queue .wait(200);
                     continue;
                  } else {
                     
                     Object event = queue.pop();
                     // The monitor is resolved for every send, so a change takes effect on the
                     // next send. If the host is unknown, the event is reported and dropped.
                     address = InetAddress.getByName(monitor);
                     // Each event gets its own stream header, so every datagram decodes on its own
                     // as a complete object stream.
                     ByteArrayOutputStream byteStream = new ByteArrayOutputStream(5000);
                     ObjectOutputStream os = new ObjectOutputStream(new BufferedOutputStream(byteStream));
                     os.flush();
                     os.writeObject(event);
                     // This flush moves the buffered bytes into byteStream; without it,
                     // toByteArray could return partial data.
                     os.flush();
                     // retrieve byte array
                     byte[] sendBuffer = byteStream.toByteArray();
                     // A UDP datagram carries at most 65507 bytes over IPv4. A larger event fails
                     // in send and is reported but dropped, since it has already been popped.
                     DatagramPacket packet = new DatagramPacket(sendBuffer, sendBuffer.length, address, DEFAULT_PORT);
                     datagramSocket.send(packet);
                  }
               }
               catch (ThreadDeath td)
               {
                  // ThreadDeath is rethrown so that stopping the thread still works and is not
                  // swallowed as a send error.
                  throw td;
               }
               catch (Exception e)
               {
                  this.errorHandler.error("Error sending event", e, ErrorCode.GENERIC_FAILURE);
               }
            }
         }
         datagramSocket.close();
      } catch (SocketException e) {
         // This is reached only if the unbound socket cannot be created, in which case nothing is
         // ever sent.
         this.errorHandler.error("ErrorNotification Appender - Server socket already in use", e, ErrorCode.GENERIC_FAILURE);
      }
                  
   }
   /*
    * (non-Javadoc)
    * @see org.apache.log4j.Appender#close()
    */
   public void close()
   {
      if (this.closed)
         return;
      synchronized (queue) {
         this.closed = true;
      }
   }

   /*
    * (non-Javadoc)
    * @see org.apache.log4j.Appender#requiresLayout()
    */
   public boolean requiresLayout()
   {
      // No layout is used, because append parses the raw message text.
      return false;
   }

   /**
    * Get the Internet Fully Qualified Hostname for this host.  Note that on 
    * some systems, InetAddress.getHostname() does not actually return the
    * Fully Qualified Hostname so we work our way around that here.
    * If the local host cannot be resolved this routine throws an
    * UnknownHostException which should be caught.
    */
   private static String getFQHostName()
         throws UnknownHostException
   {
      if (fqHostName != null)
      {
         return fqHostName;
      }

      InetAddress h = InetAddress.getLocalHost();

      try
      {
         // A reverse lookup of the local address, to get a fully qualified name. Only a successful
         // lookup is cached.
         fqHostName = InetAddress.getByName(h.getHostAddress()).getHostName().trim().toLowerCase();
         
      }
      catch (UnknownHostException e2)
      {
         /* It is better to return a non-Fully-Qualified-Domain-Name
         * than nothing.
         */
         return h.getHostName().trim().toLowerCase();
      }

      return fqHostName;
   }
   
}
