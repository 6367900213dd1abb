/*
 * Tests a line display service: text on a chosen row, a scrolling marquee, clearing, and a sample
 * for each supported character set. The control is opened, claimed and enabled before the window
 * is built, because the row count and character set list decide which buttons exist. A background
 * thread started last runs the marquee; the buttons switch it through marqueeRunning and wake it
 * with an interrupt. refreshMarquee and the marquee setup share the object's lock. An optional
 * second argument names a scale service that is also opened and enabled.
 */
package uk.co.calvanex.system.jpos.test;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.util.StringTokenizer;

import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.LineDisplayControl12;
import jpos.ScaleControl12;

import uk.co.calvanex.system.device.ServiceFactory;

public class LineDisplay extends BasicTest implements LineDisplayConst, Runnable {
  
  private LineDisplayControl12 lineDisplayDriver;
  /**
   * Cached once after enabling; the row buttons and the marquee rely on them.
   */
  private int rows, columns;
  private boolean marqueeRunning;
  private String marqueeData;
  /**
   * Length of marqueeData after padding; always greater than columns once a marquee has been set
   * up.
   */
  private int marqueeLength;
  /**
   * Index in marqueeData of the next character to draw at the right edge; wraps to 0 at
   * marqueeLength.
   */
  private int marqueeColumn;
  private Thread marqueeThread;
  /**
   * When true, the character set test sends the test strings unchanged; when false, it sends their
   * bytes in the chosen code page.
   */
  private boolean sendUnicode;
  /**
   * One string for each of the first two display rows in the character set test.
   */
  private static final String[] testString = new String[] {
    "Accents  \u00c0\u00d0\u00e0\u00e4\u00eb\u00f6\u00f0\u00ca\u00da\u00ea\u00fa",
    "Euro symbol #$\u00a2\u00a3\u00a5\u20a3\u20a7\u20ac"
    };
    
  public static void main(String[] args) {
    try {
      new LineDisplay().process(args.length > 0 ? args[0]
        : "uk.co.calvanex.system.devsim.LineDisplay", args.length > 1 ? args[1] : null);
    }
    catch(Throwable t) {
      t.printStackTrace();
    }
  }
  
  private void process(String name, String scaleName) throws JposException {
    final TextField field = new TextField(20);
    lineDisplayDriver
      = (LineDisplayControl12)ServiceFactory.openControl(name, "LineDisplay");
    lineDisplayDriver.claim(1000);
    lineDisplayDriver.addDirectIOListener(this);
    lineDisplayDriver.setDeviceEnabled(true);
    rows = lineDisplayDriver.getDeviceRows();
    columns = lineDisplayDriver.getDeviceColumns();

    setLayout(new GridLayout(0, 2));
    add(new Label("Text to display: ", 2));
    add(field);
    // One button per display row. j is a final copy of i, so each listener keeps its own row.
    for(int i=0;i < rows;i++) {
      final int j = i;
      Button button = new Button("Display on line " + (i + 1));
      button.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            // Stops the marquee so it does not scroll over the new text; the thread then sleeps
            // for the long interval.
            marqueeRunning = false;
            lineDisplayDriver.displayTextAt(j, 0, field.getText(), DISP_DT_NORMAL);
          }
          catch(Throwable t) {
            t.printStackTrace();
          }
        }
      });
      add(button);
    }
    Button button = new Button("Display as marquee");
    button.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        // Holds the same lock as refreshMarquee, so a tick never sees new data together with an
        // old length or index.
        synchronized(LineDisplay.this) {
        marqueeData = field.getText();
        marqueeLength = marqueeData.length();
        // Padding stops at one character more than the column count, so the starting index is in
        // range. With 20 columns and "Hi", the data becomes 21 characters: the first tick draws
        // index 20, a space, and then 'H' follows from index 0.
        marqueeColumn = columns;
        while(marqueeLength <= marqueeColumn) {
          marqueeData = marqueeData + ' ';
          marqueeLength++;
        }
        }
        marqueeRunning = true;
        // The thread may be in its 300000 ms idle sleep, and the interrupt ends that sleep so
        // scrolling starts at once.
        marqueeThread.interrupt(); // Get the thread out of dormancy
      }
    });
    Button button2 = new Button("Clear");
    button2.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          marqueeRunning = false;
          lineDisplayDriver.clearText();
        }
        catch(Throwable t) {
          t.printStackTrace();
        }
      }
    });
    add(button);
    add(button2);
    // Gives one button per comma-separated entry. Entries are parsed as numbers only on click, so
    // a non-numeric entry fails there and is printed.
    StringTokenizer tok = new StringTokenizer(lineDisplayDriver.getCharacterSetList(), ",");
    while(tok.hasMoreTokens()) {
      final String s = tok.nextToken().trim();
      Button b = new Button("Test char set " + s);
      b.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
          try {
            marqueeRunning = false;
            int cs = Integer.parseInt(s);
            lineDisplayDriver.setCharacterSet(cs);
            if(sendUnicode) {
              lineDisplayDriver.displayTextAt(0, 0, testString[0], DISP_DT_NORMAL);
              lineDisplayDriver.displayTextAt(1, 0, testString[1], DISP_DT_NORMAL);
            }
            else {
              for(int i=0;i < 2;i++) {
                byte bb[];
                // ASCII and ANSI map to fixed encodings, and any other number is used as a code
                // page name, so 437 becomes Cp437. An unknown name throws and is printed. new
                // String(bb, 0) turns each byte into a char from 0 to 255, so the control receives
                // raw byte values.
                switch(cs) {
                  case DISP_CS_ASCII:
                    bb = testString[i].getBytes("ASCII");
                    break;
                  case DISP_CS_ANSI:
                    bb = testString[i].getBytes("Cp1252");
                    break;
                  default:
                    bb = testString[i].getBytes("Cp"+cs);
                }
                lineDisplayDriver
                  .displayTextAt(i, 0, new String(bb, 0), DISP_DT_NORMAL);
              }
            }
          }
          catch(Throwable t) {
            t.printStackTrace();
          }
        }  
      });
      add(b);
    }
    // Each press flips sendUnicode, and the label shows the mode now in force.
    final Button button3 = new Button("Tests dont use Unicode");
    button3.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        try {
          sendUnicode = !sendUnicode;
          button3.setLabel(sendUnicode ? "Tests use Unicode" : "Tests dont use Unicode");
        }
        catch(Throwable t) {
          t.printStackTrace();
        }
      }
    });
    add(button3);

    pack();
    show();
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    // The scale is claimed and enabled but kept only in a local variable; nothing here reads from
    // it.
    if(scaleName != null) {
      ScaleControl12 scaleDriver
        = (ScaleControl12)ServiceFactory.openControl(scaleName, "Scale");
      scaleDriver.claim(1000);
      scaleDriver.setDeviceEnabled(true);
    }
    // Started only after every button exists, so the marquee fields are set only by clicks made
    // while it runs.
    marqueeThread = new Thread(this);
    marqueeThread.start();
  }
  
  // The window is being closed
  protected void processWindowEvent(WindowEvent e) {
    if(e.getID() == WindowEvent.WINDOW_CLOSING) {
      try {
        lineDisplayDriver.close();
      }
      catch(Throwable t) {
        t.printStackTrace();
      }
      System.exit(0);
    }
  }
    
  /**
   * Ticks every 300 ms while the marquee runs and otherwise sleeps 300000 ms. An interrupt ends
   * either sleep early and is swallowed, and the loop rechecks the flag. The loop never exits;
   * System.exit ends it.
   */
  public void run() {
    while(true) {
      try {
        Thread.sleep(marqueeRunning ? 300 : 300000);
        if(marqueeRunning) {
          refreshMarquee();
        }
      }
      catch(InterruptedException e) {
      }
    }    
  }
  
  private synchronized void refreshMarquee() {
    try {
      // Shifts every row left by one column and then writes the next marquee character in the last
      // column of each row, so all rows show the same marquee.
      lineDisplayDriver.scrollText(DISP_ST_LEFT, 1);
      for(int i=0;i < rows;i++) {
        lineDisplayDriver.setCursorRow(i);
        lineDisplayDriver.setCursorColumn(columns - 1);
        lineDisplayDriver.displayText(marqueeData.substring(marqueeColumn, marqueeColumn + 1), DISP_DT_NORMAL);
      }
    }
    catch(JposException e) {
      e.printStackTrace();
    }
    // Advances and wraps the index. With a length of 21, the index runs from 20 to 0 and then
    // through 1 up to 20 again.
    marqueeColumn++;
    if(marqueeColumn >= marqueeLength) {
      marqueeColumn = 0;
    }
  }
  
}
