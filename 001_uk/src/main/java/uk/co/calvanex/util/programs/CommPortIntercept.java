/*
 * Registers an extra serial port with the javax.comm port registry; opening it opens a real port
 * and records every byte that passes through that port's streams. The real port name comes from
 * the CommPortIntercept system property, with DEFAULT_PORT_NAME as the fallback. MyCommDriver
 * opens the real port and wraps it in MySerialPort, which passes every call straight to the real
 * port except the two stream getters. Those return MyInputStream and MyOutputStream, which call
 * debugRead and debugWrite for each byte. These either store the byte and its direction in a
 * shared 1024-slot ring or, after setBuffered(false), print it at once as hex.
 */
package uk.co.calvanex.util.programs;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.TooManyListenersException;

import javax.comm.CommDriver;
import javax.comm.CommPort;
import javax.comm.CommPortIdentifier;
import javax.comm.NoSuchPortException;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

public class CommPortIntercept {


   // PUBLIC UTILITIES

   public static void main(String a[]) {
      try {
         // install must run before DumbTerm builds its port menu, because that menu lists only the
         // ports CommPortIdentifier knows when the window is created; turning buffering off next
         // prints any history gathered so far and then logs traffic live.
         install();
         setBuffered(false);
         DumbTerm.main(a);
      } catch (Throwable t) {
         t.printStackTrace();
      }
   }

   public static void install() {
      // The property is read once here, and realPortName is then used each time the intercept port
      // is opened.
      realPortName = System.getProperty("CommPortIntercept", DEFAULT_PORT_NAME);
      if (realPortName != null) {
         (new MyCommDriver()).initialize();
      }
   }

   public static boolean getBuffered() {
      return buffered;
   }

   public static synchronized void setBuffered(boolean state) {
      // Turning buffering on clears only the direction marks, so old data bytes remain but count
      // as empty; bufferIndex is not reset, so recording resumes where it stopped.
      if (state && !buffered) {
         buffered = true;
         for (int i = 0; i < BUFFER_SIZE; i++) {
            bufferDirection[i] = 0;
         }
      } else if (!state && buffered) {
         // buffered is cleared before the replay so that the debugRead and debugWrite calls below
         // print their byte instead of storing it back into the ring being read.
         buffered = false;
         System.out.println("COMM PORT HISTORY");
         for (int i = 0; i < BUFFER_SIZE; i++) {
            // bufferIndex is the next slot to be written, which is the oldest entry once the ring
            // has wrapped. For example, with bufferIndex 10 the slots print in the order 10..1023,
            // then 0..9.
            int j = (bufferIndex + i) % BUFFER_SIZE;
            switch (bufferDirection[j]) {
               case READ:
                  debugRead(bufferData[j]);
                  break;
               case WRITE:
                  debugWrite(bufferData[j]);
                  break;
               // Direction 0 marks a slot not written since startup or since buffering was last
               // turned on; such slots print nothing.
               case 0:
                  break;
            }
         }
         System.out.println("COMM PORT DEBUGGING TURNED ON");
      }
   }

   // SHARED HISTORY BUFFER

   private static final int   BUFFER_SIZE = 1024;
   /**
    * Direction codes stored in bufferDirection; 0 is kept free to mean an empty slot.
    */
   private static final byte  READ        = (byte) 1;
   private static final byte  WRITE       = (byte) 2;
   /**
    * Starts true, so traffic is collected from startup until setBuffered(false) is called.
    */
   private static boolean     buffered       = true;
   /**
    * bufferData and bufferDirection are parallel arrays: slot j holds one byte and whether it was
    * read or written.
    */
   private static byte        bufferData[]      = new byte[BUFFER_SIZE];
   private static byte        bufferDirection[] = new byte[BUFFER_SIZE];
   /**
    * Next slot to write; it wraps to 0 after 1023 and then overwrites the oldest entry.
    */
   private static int         bufferIndex;

   /**
    * Called by MyInputStream for each received byte. It is synchronized on the class, like
    * debugWrite and setBuffered, so reads and writes from different threads take separate slots in
    * the order they arrive.
    */
   static synchronized void debugRead(byte b){
      if (buffered) {
         bufferData[bufferIndex] = b;
         bufferDirection[bufferIndex] = READ;
         // Example: from index 1023 the next index is (1023 + 1) % 1024 = 0.
         bufferIndex = (bufferIndex + 1) % BUFFER_SIZE;
      } else {
         System.out.println("COMM READ  " + hex(b));
      }
   }

   /**
    * Called by MyOutputStream before the byte is sent, so the byte is logged even if sending it
    * then fails.
    */
   static synchronized void debugWrite(byte b){
      if (buffered) {
         bufferData[bufferIndex] = b;
         bufferDirection[bufferIndex] = WRITE;
         bufferIndex = (bufferIndex + 1) % BUFFER_SIZE;
      } else {
         System.out.println("COMM WRITE " + hex(b));
      }
   }

   // PRIVATE UTILITIES

   private static String hex(int b) {
      // The mask undoes sign extension: (byte) 0xf0 arrives as -16 and becomes 240, which prints
      // as f0.
      b = b & 0xff;
      String s = Integer.toHexString(b);
      // Pads to two digits; for example 10 gives a, which becomes 0a.
      if (b < 16) {
         s = "0" + s;
      }
      return s;
   }

   // OBJECTS KNOWN BY CommPortIdentifier

   public static class MyCommDriver implements CommDriver {
      /**
       * Adds the name in magic as a serial port handled by this driver, so port listings include
       * it and opening it is routed to getCommPort.
       */
      public void initialize() {
         CommPortIdentifier.addPortName(magic, CommPortIdentifier.PORT_SERIAL, this);
      }

      /**
       * Opens the real port named by realPortName, using magic as the owner name and a zero
       * timeout, and wraps it. Returns null for any other name or port type, or when the real port
       * does not exist or is already in use.
       */
      public CommPort getCommPort(String name, int portType) {
         if (name.equals(magic) && portType == CommPortIdentifier.PORT_SERIAL) {
            try {
               // The cast requires the real port to be a serial port; any other port type raises
               // ClassCastException here.
               return new MySerialPort((SerialPort) CommPortIdentifier.getPortIdentifier(realPortName).open(magic, 0));
            } catch (NoSuchPortException nspe) {
               return null;
            } catch (PortInUseException piue) {
               return null;
            }
         }
         return null;
      }
   }

   /**
    * Wrapper around an open real serial port: settings and line-status calls go straight to
    * helper, and only getInputStream and getOutputStream add logging.
    */
   public static class MySerialPort extends SerialPort {
      /**
       * The real port opened by MyCommDriver; this wrapper closes it in close.
       */
      private SerialPort helper;

      public MySerialPort(SerialPort helper) {
         this.helper = helper;
      }

      public void enableReceiveThreshold(int p1) throws UnsupportedCommOperationException {
         helper.enableReceiveThreshold(p1);
      }

      public boolean isDTR() {
         return helper.isDTR();
      }

      public int getOutputBufferSize() {
         return helper.getOutputBufferSize();
      }

      public boolean isReceiveTimeoutEnabled() {
         return helper.isReceiveTimeoutEnabled();
      }

      public void setSerialPortParams(int b, int d, int s, int p) throws UnsupportedCommOperationException {
         helper.setSerialPortParams(b, d, s, p);
      }

      public int getParity() {
         return helper.getParity();
      }

      public int getFlowControlMode() {
         return helper.getFlowControlMode();
      }

      public int getReceiveThreshold() {
         return helper.getReceiveThreshold();
      }

      public void enableReceiveFraming(int p1) throws UnsupportedCommOperationException {
         helper.enableReceiveFraming(p1);
      }

      public void notifyOnOutputEmpty(boolean enable) {
         helper.notifyOnOutputEmpty(enable);
      }

      public void setRTS(boolean state) {
         helper.setRTS(state);
      }

      public int getDataBits() {
         return helper.getDataBits();
      }

      public void notifyOnCarrierDetect(boolean enable) {
         helper.notifyOnCarrierDetect(enable);
      }

      public boolean isCTS() {
         return helper.isCTS();
      }

      public void disableReceiveTimeout() {
         helper.disableReceiveTimeout();
      }

      public void setInputBufferSize(int size) {
         helper.setInputBufferSize(size);
      }

      public void setFlowControlMode(int mode) throws UnsupportedCommOperationException {
         helper.setFlowControlMode(mode);
      }

      public void sendBreak(int millisecondDuration) {
         helper.sendBreak(millisecondDuration);
      }

      public boolean isReceiveFramingEnabled() {
         return helper.isReceiveFramingEnabled();
      }

      public boolean isDSR() {
         return helper.isDSR();
      }

      public int getReceiveFramingByte() {
         return helper.getReceiveFramingByte();
      }

      public void notifyOnDSR(boolean p1) {
         helper.notifyOnDSR(p1);
      }

      public void disableReceiveFraming() {
         helper.disableReceiveFraming();
      }

      public void notifyOnBreakInterrupt(boolean p1) {
         helper.notifyOnBreakInterrupt(p1);
      }

      public int getReceiveTimeout() {
         return helper.getReceiveTimeout();
      }

      public int getBaudRate() {
         return helper.getBaudRate();
      }

      public void notifyOnFramingError(boolean p1) {
         helper.notifyOnFramingError(p1);
      }

      public void setOutputBufferSize(int size) {
         helper.setOutputBufferSize(size);
      }

      public InputStream getInputStream() throws IOException {
         // Each call wraps the real port's stream in a new logging stream.
         return new MyInputStream(helper.getInputStream());
      }

      public void disableReceiveThreshold() {
         helper.disableReceiveThreshold();
      }

      public boolean isRTS() {
         return helper.isRTS();
      }

      public void removeEventListener() {
         helper.removeEventListener();
      }

      public void notifyOnParityError(boolean p1) {
         helper.notifyOnParityError(p1);
      }

      public boolean isCD() {
         return helper.isCD();
      }

      public void addEventListener(SerialPortEventListener p1) throws TooManyListenersException {
         helper.addEventListener(p1);
      }

      public boolean isReceiveThresholdEnabled() {
         return helper.isReceiveThresholdEnabled();
      }

      public int getStopBits() {
         return helper.getStopBits();
      }

      public void notifyOnDataAvailable(boolean p1) {
         helper.notifyOnDataAvailable(p1);
      }

      public OutputStream getOutputStream() throws IOException {
         return new MyOutputStream(helper.getOutputStream());
      }

      public boolean isRI() {
         return helper.isRI();
      }

      public void notifyOnCTS(boolean p1) {
         helper.notifyOnCTS(p1);
      }

      public int getInputBufferSize() {
         return helper.getInputBufferSize();
      }

      public void notifyOnRingIndicator(boolean p1) {
         helper.notifyOnRingIndicator(p1);
      }

      public void setDTR(boolean state) {
         helper.setDTR(state);
      }

      public void notifyOnOverrunError(boolean p1) {
         helper.notifyOnOverrunError(p1);
      }

      public void enableReceiveTimeout(int p1) throws UnsupportedCommOperationException {
         helper.enableReceiveTimeout(p1);
      }

      public void close() {
         // The real port is closed first, and then the superclass close runs for the wrapper
         // itself.
         helper.close();
         super.close();
      }
   }

   /**
    * Input stream that reports each byte it delivers to debugRead.
    */
   public static class MyInputStream extends FilterInputStream {
      public MyInputStream(InputStream in) {
         super(in);
      }

      public int read() throws IOException {
         int b = super.read();
         // -1 signals end of stream rather than a byte, so it is not logged.
         if (b >= 0) {
            debugRead((byte) b);
         }
         return b;
      }

      /**
       * Only the l bytes actually placed in b from off are logged, and when l is 0 or -1 the loop
       * does not run. FilterInputStream passes this call straight to the wrapped stream, so no
       * byte is logged twice.
       */
      public int read(byte[] b, int off, int len) throws IOException {
         int l = super.read(b, off, len);
         for (int i = 0; i < l; i++) {
            debugRead(b[off + i]);
         }
         return l;
      }
   }

   public static class MyOutputStream extends FilterOutputStream {
      public MyOutputStream(OutputStream out) {
         super(out);
      }

      public void write(int b) throws IOException {
         debugWrite((byte) b);
         out.write(b);
      }

      /**
       * Logs each byte and then hands the whole range to the wrapped stream in one call; the
       * inherited FilterOutputStream version would instead send it byte by byte through
       * write(int).
       */
      public void write(byte[] b, int off, int len) throws IOException {
         for (int i = 0; i < len; i++) {
            debugWrite(b[off + i]);
         }
         out.write(b, off, len);
      }
   }

   /**
    * Name under which the intercept port is registered, also used as the owner name when the real
    * port is opened; DumbTerm lists it in its Port menu.
    */
   static final String magic = "CommPortIntercept";
   static final String DEFAULT_PORT_NAME = "/dev/ttyS4";
   private static String realPortName;
}
