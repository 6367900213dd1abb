/*
 * Runs a simple AWT serial terminal: bytes received on the open port appear in a text area, and
 * typed keys are sent to the port. The Port menu lists the serial ports CommPortIdentifier
 * reports. Choosing one closes any previous port, opens the new one, applies the current settings
 * and starts a reader thread. The other menus choose baud rate, data bits, stop bits, parity,
 * RTS/DTR and flow control. Each menu row has matching entries in items, statusValue, statusName
 * and status, and setStatus turns them into the first status field and the port's settings; CTS
 * and DSR changes update the second field.
 */
package uk.co.calvanex.util.programs;

import java.awt.BorderLayout;
import java.awt.CheckboxMenuItem;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Menu;
import java.awt.MenuBar;
import java.awt.MenuItem;
import java.awt.Panel;
import java.awt.SystemColor;
import java.awt.TextArea;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.TooManyListenersException;
import java.util.Vector;

import javax.comm.CommPortIdentifier;
import javax.comm.PortInUseException;
import javax.comm.SerialPort;
import javax.comm.SerialPortEvent;
import javax.comm.SerialPortEventListener;
import javax.comm.UnsupportedCommOperationException;

import uk.co.calvanex.util.SerialPortFix;
import uk.co.calvanex.util.Sprint;

public class DumbTerm extends Frame implements SerialPortEventListener {


   // PUBLIC UTILITIES

   public static void main(String a[]) {
      (new DumbTerm()).show();
   }

   // PRIVATE CONSTRUCTOR

   private DumbTerm() {

      super();
      setTitle("DumbTerm");

      // BUILD A MENU OF AVAILABLE PORTS

      Enumeration e = CommPortIdentifier.getPortIdentifiers();
      Vector v = new Vector();
      while (e.hasMoreElements()) {
         CommPortIdentifier id = (CommPortIdentifier) e.nextElement();
         // Only serial ports are listed, and each gets a PortListener that opens that port when
         // its item is checked.
         if (id.getPortType() == CommPortIdentifier.PORT_SERIAL) {
            CheckboxMenuItem item = new CheckboxMenuItem(id.getName());
            v.addElement(item);
            item.addItemListener(new PortListener(id));
         }
      }
      // Row 0 starts empty and is replaced here, sized to the number of ports. Its values are just
      // 1, 2, 3 and so on and never reach the port, because setStatus uses only the port's name.
      items[0] = new CheckboxMenuItem[v.size()];
      statusValue[0] = new int[v.size()];
      int i;
      for (i = 0; i < v.size(); i++) {
         items[0][i] = (CheckboxMenuItem) v.elementAt(i);
         statusValue[0][i] = i + 1;
      }

      // BUILD THE MENU BAR

      MenuBar menuBar = new MenuBar();
      setMenuBar(menuBar);
      // Walks the rows of items, which must match menus in count and order. Port items get a
      // MenuListener here as well, so each port item has two listeners.
      for (i = 0; i < items.length; i++) {
         menuBar.add(menus[i]);
         for (int j = 0; j < items[i].length; j++) {
            menus[i].add(items[i][j]);
            items[i][j].addItemListener(new MenuListener(i, j));
         }
      }

      // ADD EXTRA ITEMS TO THE PORT MENU

      menus[0].add(new MenuItem("-"));
      menus[0].add(fullDuplex);
      menus[0].add(new MenuItem("-"));
      MenuItem item3 = new MenuItem("Clear");
      menus[0].add(item3);
      item3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            textArea.setText("");
         }
      });
      item3 = new MenuItem("Exit");
      menus[0].add(item3);
      item3.addActionListener(new ActionListener() {
         public void actionPerformed(ActionEvent e) {
            System.exit(0);
         }
      });

      // ADD THE TEXT AREA

      setLayout(new BorderLayout());
      add("Center", textArea);
      textArea.setFont(new Font("monospaced", Font.PLAIN, 12));

      textArea.addKeyListener(new KeyAdapter() {
         public void keyPressed(KeyEvent e) {
            if (out != null) {
               try {
                  char c = e.getKeyChar();
                  // Enter is sent as CR followed by the newline character itself.
                  if (c == '\n') {
                     out.write('\r');
                  }
                  // Keys that produce no character, such as Shift on its own, report
                  // CHAR_UNDEFINED and are not sent.
                  if (c != '\0' && c != KeyEvent.CHAR_UNDEFINED) {
                     out.write(c);
                  }
               } catch (IOException ex) {
                  System.out.println(ex);
               }
            }
            // In full duplex mode the key is consumed so the text area does not show it locally;
            // the text then appears only if the other end echoes it back through the reader
            // thread.
            if (fullDuplex.getState()) {
               e.consume();
            }
         }
      });

      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) {
            System.exit(0);
         }
      });

      // ADD STATUS BAR

      statusLine1.setBackground(SystemColor.control);
      statusLine1.setForeground(SystemColor.controlText);
      statusLine1.setEditable(false);
      statusLine2.setBackground(SystemColor.control);
      statusLine2.setForeground(SystemColor.controlText);
      statusLine2.setEditable(false);
      Panel p = new Panel(new GridLayout(1, 2));
      p.add(statusLine1);
      p.add(statusLine2);
      add("South", p);

      // DO THE BIZ

      pack();
   }

   // SERIAL EVENT FROM CTS AND DSR

   public void serialEvent(SerialPortEvent e) {
      // Ignores the event type and reads both lines afresh, so it also works when called with null
      // to show the state of a newly opened port; for example, CTS high and DSR low give +CTS-dsr.
      StringBuffer b = new StringBuffer();
      b.append(port.isCTS() ? "+CTS" : "-cts");
      b.append(port.isDSR() ? "+DSR" : "-dsr");
      statusLine2.setText(b.toString());
   }

   // UPDATES TO THE STATUS LINE

   void setStatus() {
      // With the defaults and no port chosen, statusName[0] is null and the text is
      // 9600,N,8,1(RTS+DTR,None); once a port is chosen, its name and a colon come first.
      StringBuffer b = new StringBuffer();
      if (statusName[0] != null) {
         b.append(statusName[0]).append(":");
      }
      b.append(status[1]);
      b.append(",");
      // Only the first letter of the parity name is shown; for example, Even gives E.
      b.append(statusName[4].charAt(0));
      b.append(",");
      b.append(statusName[2]);
      b.append(",");
      b.append(statusName[3]);
      b.append("(");
      b.append(statusName[5]);
      b.append(",");
      b.append(statusName[6]);
      b.append(")");
      statusLine1.setText(b.toString());
      try {
         if (port != null) {
            // Settings are applied only when a port is open. If any call in this block throws
            // UnsupportedCommOperationException, the calls after it are skipped.
            port.setSerialPortParams(status[1], status[2], status[3], status[4]);
            SerialPortFix.setFlowcontrolMode(port, status[6]);
            // status[5] is a bit mask: choosing +RTS-dtr stores RTS (1), so RTS is raised and DTR
            // is dropped.
            port.setRTS((status[5] & RTS) != 0);
            port.setDTR((status[5] & DTR) != 0);
         }
      } catch (UnsupportedCommOperationException ex) {
         System.out.println(ex);
      }
   }

   // DATA ITEMS RELATED TO MENU ITEMS

   static final int   RTS = 1;
   static final int   DTR = 2;
   TextArea           textArea = new TextArea();
   TextField          statusLine1 = new TextField();
   TextField          statusLine2 = new TextField();
   /**
    * Row order is 0 port, 1 baud, 2 data bits, 3 stop bits, 4 parity, 5 RTS/DTR and 6 flow
    * control; items, status, statusValue and statusName use the same row indexes.
    */
   Menu               menus[] = {
                         new Menu("Port"),
                         new Menu("Baud"),
                         new Menu("Bits"),
                         new Menu("Stop"),
                         new Menu("Parity"),
                         new Menu("Handshake"),
                         new Menu("Flow Ctrl")
                      };
   /**
    * items[r][c] pairs with statusValue[r][c], and the item created checked in each row must match
    * the starting values in status and statusName.
    */
   CheckboxMenuItem   items[][] = {
                         new CheckboxMenuItem[0],
                         new CheckboxMenuItem[] {
                            new CheckboxMenuItem("1200"),
                            new CheckboxMenuItem("2400"),
                            new CheckboxMenuItem("4800"),
                            new CheckboxMenuItem("9600", true),
                            new CheckboxMenuItem("19200"),
                            new CheckboxMenuItem("38400"),
                            new CheckboxMenuItem("115200")
                         },
                         new CheckboxMenuItem[] {
                            new CheckboxMenuItem("5"),
                            new CheckboxMenuItem("6"),
                            new CheckboxMenuItem("7"),
                            new CheckboxMenuItem("8", true)
                         },
                         new CheckboxMenuItem[] {
                            new CheckboxMenuItem("1", true),
                            new CheckboxMenuItem("1.5"),
                            new CheckboxMenuItem("2")
                         },
                         new CheckboxMenuItem[] {
                            new CheckboxMenuItem("None", true),
                            new CheckboxMenuItem("Odd"),
                            new CheckboxMenuItem("Even"),
                            new CheckboxMenuItem("Mark"),
                            new CheckboxMenuItem("Space")
                         },
                         new CheckboxMenuItem[] {
                            new CheckboxMenuItem("-rts-dtr"),
                            new CheckboxMenuItem("+RTS-dtr"),
                            new CheckboxMenuItem("-rts+DTR"),
                            new CheckboxMenuItem("+RTS+DTR", true)
                         },
                         new CheckboxMenuItem[] {
                            new CheckboxMenuItem("None", true),
                            new CheckboxMenuItem("CTS"),
                            new CheckboxMenuItem("XON")
                         }
                      };
   /**
    * Chosen value for each row, passed to the port by setStatus.
    */
   int                status[] = {
                         0,
                         9600,
                         8,
                         1,
                         0,
                         RTS + DTR,
                         0
                      };
   int                statusValue[][] = {
                         new int[0],
                         new int[] {
                            1200, 2400, 4800, 9600, 19200, 38400, 115200
                         },
                         new int[] {
                            5, 6, 7, 8
                         },
                         new int[] {
                            SerialPort.STOPBITS_1, SerialPort.STOPBITS_1_5, SerialPort.STOPBITS_2
                         },
                         new int[] {
                            SerialPort.PARITY_NONE, SerialPort.PARITY_ODD, SerialPort.PARITY_EVEN,
                            SerialPort.PARITY_MARK, SerialPort.PARITY_SPACE
                         },
                         new int[] {
                            0, RTS, DTR, RTS + DTR
                         },
                         new int[] {
                            SerialPort.FLOWCONTROL_NONE,
                            SerialPort.FLOWCONTROL_RTSCTS_OUT,
                            SerialPort.FLOWCONTROL_XONXOFF_OUT
                         }
                      };
   /**
    * Label of the chosen item in each row, used for the status text; row 0 stays null until a port
    * is chosen.
    */
   String             statusName[] = {
                         null,
                         "9600",
                         "8",
                         "1",
                         "None",
                         "RTS+DTR",
                         "None"
                      };
   CheckboxMenuItem   fullDuplex = new CheckboxMenuItem("Full duplex");
   /**
    * port, out and thread belong to the currently open port and are replaced together when another
    * port is chosen; out is also used by the key listener on the AWT thread.
    */
   SerialPort         port;
   OutputStream       out;
   Thread             thread;

   public class MenuListener implements ItemListener {
      private int row;
      private int column;
      public MenuListener(int row, int column) {
         this.row = row;
         this.column = column;
      }
      /**
       * Acts only on selection: it records the value and label, unchecks the rest of the row so
       * the row behaves like a radio group, and reapplies the settings. Clicking the checked item
       * again unchecks it and changes nothing else, leaving the row with no item checked.
       */
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            status[row] = statusValue[row][column];
            statusName[row] = items[row][column].getLabel();
            for (int i = 0; i < items[row].length; i++) {
               if (i != column) {
                  items[row][i].setState(false);
               }
            }
            setStatus();
         }
      }
   }

   /**
    * Opens its own port when its menu item is checked and, as the reader thread's Runnable, copies
    * incoming bytes to the text area.
    */
   public class PortListener implements ItemListener, Runnable {
      private CommPortIdentifier ident;
      private InputStream inp;
      public PortListener(CommPortIdentifier ident) {
         this.ident = ident;
      }
      public void itemStateChanged(ItemEvent e) {
         if (e.getStateChange() == ItemEvent.SELECTED) {
            try {
               // The old reader thread is stopped and the old port released before the new one is
               // opened, so only one port and one reader are active at a time.
               if (thread != null) {
                  thread.stop();
                  thread = null;
               }
               if (port != null) {
                  port.removeEventListener();
                  SerialPortFix.closePort(port);
                  port = null;
               }
               // Calling setStatus straight after opening applies the current menu settings to the
               // new port.
               port = (SerialPort) SerialPortFix.openPort(ident, "DumbTerm", 1000);
               setStatus();
               try {
                  // If the port already has a listener, the exception is ignored and CTS and DSR
                  // are neither shown nor tracked.
                  port.addEventListener(DumbTerm.this);
                  port.notifyOnCTS(true);
                  port.notifyOnDSR(true);
                  // Called with null only to show the initial CTS and DSR state.
                  serialEvent(null);
               } catch (TooManyListenersException ex) {
               }
               // inp belongs to this listener, while out is the shared field the key handler
               // writes to.
               inp = port.getInputStream();
               out = port.getOutputStream();
               thread = new Thread(this);
               thread.start();
            } catch (PortInUseException ex) {
               System.out.println(ex);
            } catch (IOException ex) {
               System.out.println(ex);
            }
         }
      }
      /**
       * Reads one byte at a time, blocking until data arrives, until an IOException ends the
       * thread.
       */
      public void run() {
         try {
            while (true) {
               int i = inp.read();
               // CR is dropped because newline alone starts a new line, and -1 is never appended.
               if (i != -1 && i != '\r') {
                  // Newline and printable ASCII 32 to 126 are appended as characters; any other
                  // byte, such as tab (9) or 0xff, is instead passed to Sprint.f with a
                  // backslash-prefixed hex format.
                  if (i == '\n' || i >= ' ' && i < 127) {
                     textArea.append(String.valueOf((char)i));
                  } else {
                     textArea.append(Sprint.f("\\%02x", new Integer(i & 0xff)));
                  }
               }
            }
         } catch (IOException ex) {
            System.out.println(ex);
         }
      }
   }
}
