/*
 * Shows a centred startup window with a bitmap, a progress bar, a line of host and server details
 * and a status message, all drawn by static calls against one shared instance. showSplash creates
 * the instance, and the window only if the bitmap loads. setCurrentApplet moves the progress value
 * and every so often calls setMessage, which stores the text and repaints. endSplash disposes the
 * window and clears the instance, after which the setters do nothing.
 */
package uk.co.calvanex.system.viewer.browser;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Window;
import java.net.InetAddress;
import java.net.UnknownHostException;

import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.config.Bitmap;

public class ViewerSplash extends Canvas
{
  /**
   * Shared instance; null before showSplash, after endSplash, or when construction threw.
   */
  private static ViewerSplash splash;

  private Frame frame = new Frame();
  private Window window;
  private Bitmap bitmap = new Bitmap(new ConfigFile("ViewerSplash.gif").getImage(frame.getToolkit()), this);
  
  /**
   * Bitmap size copied in the constructor; update lays out the border and progress bar from these
   * values.
   */
  public static int     bHeight;
  public static int     bWidth;
  /**
   * Percentage from 0 upward, set by setCurrentApplet and turned into pixels in update.
   */
  public static double  progress = 0;
  /**
   * Replaced by the lower-cased local host name if the lookup succeeds, otherwise it keeps this
   * text.
   */
  private static String tillId = "tillId";
  private static String currentFile = "File";
  private static String currentApplet = "Applet";

  /*
  * Static method to showSplash
  */
    public static void showSplash()
    {
      try {
        // Any exception during construction is swallowed and leaves splash unchanged.
        splash = new ViewerSplash();
      } catch (java.lang.Exception aex) {}
    }
  
    /*
    * Static method to destroy the splash screen
    */
      public static void endSplash()
      {
        if (splash != null) splash.dispose();
        splash = null;
      }

       /**
       * Splash Constructor
       */
      private ViewerSplash()
      {    
        // Create a window
        if (!bitmap.isError())
      {
    
      bWidth    = bitmap.getWidth();
      bHeight   = bitmap.getHeight();
      
      // Four pixels of border on each side of the bitmap, plus 60 pixels below it for the progress
      // bar and the two text lines.
      int width = bitmap.getWidth()+8;
      int height  = bitmap.getHeight()+8+60;
      
      setSize(width,height);
      
      window= new Window(frame);
      
      window.setBackground(Color.black);
      
      window.add("Center", this);
      window.pack();
    
        // Centres the window; for a 1024-wide screen and a 408-wide canvas, x is 308.
        Dimension d = getToolkit().getScreenSize();
        window.setLocation(
          (d.width-width)/2,
        (d.height-height)/2    
        );
      
        window.show();
      
      }

      try
      {
          tillId = InetAddress.getLocalHost().getHostName().trim().toLowerCase();
      }
      catch (UnknownHostException uhe)
      {
      }

      }
      
      /**
       * Disposes the splash window
       */
      
      private void dispose()
      {
        try
        {
          // With a failed bitmap no window was made, so nothing is disposed.
          if (window != null)
          {
              window.dispose();
              frame.dispose();
          }
        }
        catch (ThreadDeath td)
        {
          throw td;
        }
        catch (Throwable t)
        {
        }
      }
      
      /**
       * All drawing happens here into a new offscreen image on each call; paint is empty, so
       * content appears only through repaint, which calls update.
       */
      public void update(Graphics g)
      {
        Image offscreen = null;
        Dimension size = this.getSize();
        // Bar width in pixels: with bWidth 400 and progress 50 the bar is 200 pixels wide.
        Double curProgress = new Double(bWidth*progress/100);
          offscreen = createImage(size.width,size.height);
          
            Graphics offgc   =   offscreen.getGraphics();
         
  
          offgc.setColor(Color.black);
          offgc.setColor(Color.gray);
          // Nested rectangles fill the four border pixels between the canvas edge and the bitmap
          // drawn at (4, 4).
          offgc.draw3DRect(0,0,bWidth+7,bHeight+7,true);
          offgc.setColor(Color.lightGray);
          offgc.draw3DRect(1,1,bWidth+5,bHeight+5,true);
          offgc.drawRect(2,2,bWidth+3,bHeight+3);
          offgc.drawRect(3,3,bWidth+1,bHeight+1);
      
          bitmap.drawImage(offgc,4,4,bitmap.getWidth(), bitmap.getHeight(), this);
          
          offgc.setColor(Color.black);
          // Black strip just under the border, covering the bar and the text area.
          offgc.fillRect(0,bitmap.getHeight()+8,bWidth+8,38);
  
          offgc.setColor(Color.blue);
          offgc.fillRect(8,bitmap.getHeight()+10,curProgress.intValue(),3);
  
          offgc.setColor(Color.white);
          // Centre the server info horizontally over the bitmap width.

          FontMetrics fm = g.getFontMetrics(g.getFont());
          // Width is measured with the on-screen Graphics' font metrics, but the text is drawn
          // into the offscreen image.
          int leftPos = (bWidth - fm.stringWidth(getServerInfo()))/2;
          offgc.drawString(getServerInfo(),leftPos, size.height-40);
          offgc.drawString(message,20,size.height-20);
          paint(offgc);
          g.drawImage(offscreen,0,0,this);
          offgc.dispose();
          offscreen.flush();
  
      }
  
      private static boolean painted = false;
      
        public void paint(Graphics g)
        {      
        }
  
      private static String getServerInfo()
      {
        // Joins the host name with server settings read from system properties, each replaced by
        // fixed text when its property is unset.
        String client = "" + tillId;
        String server = "BS: " + System.getProperty("servletURL","No servletURL");
        String ddserver = "DD: " + System.getProperty("ddServletURL","No ddServletURL");
        String delivery = "port: " + System.getProperty("com.cytelin.v21.datadistribution.delivery.port","No delivery.port");
        String ddjmxport = " jmx: " + System.getProperty("dd.servlet.jmxXmlPort","No jmxXmlPort");
        return " " + client + " | " + server + " | " + ddserver + " " + delivery + " " + ddjmxport + " ";
      }

      private static String message = "Starting...";

      public static void setMessage(String str)
      {
          // Before showSplash or after endSplash the message is not stored.
          if (splash == null) return;
          message = str;
          getInstance().requestFocus();
          getInstance().repaint();
      }

      public static void setCurrentFile(String curFile)
      {
          if (splash == null) return;
          currentFile = curFile;
          setMessage("File: " + curFile);
      }

  private static int count = 0;

      public static void setCurrentApplet(String className, String appName)
      {
          if (splash == null) return;
          currentApplet = className + "(" + appName + ")";
          double dp;
          count++;
          // Progress is count / 1701 * 100; for example count 34 gives 2.0, and count 1701 gives
          // 100.
          dp = (count/1701.0)*100.0;
          progress = dp;
          // The message is updated only when count is 1, 35, 69 and so on, so most calls change
          // just the progress value without repainting.
          if (count%34 == 1)
          setMessage("File: " + currentFile + " Class: " + currentApplet + ":" + count);
      }

      public static ViewerSplash getInstance() { return splash; }

}
