package uk.co.calvanex.system.viewer.browser;

import java.applet.AppletContext;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.util.FocusStack;

/**
 * A separate window holding its own ViewerApplet. Popups are registered by name so that they can
 * be found and destroyed statically.
 */
public class ViewerPopup implements FocusListener, Runnable
{
  /**
  * Popups by name.
  */

  private static Hashtable hash = new Hashtable();

  /**
  * Member variables
  */

  private ViewerApplet viewer;
  private String name;
  private boolean modal;
  private Window window;

 /**
  * Count of ViewerPopups displayed
  */
   private static int count = 0;

  
  public ViewerPopup(URL url, String name, AppletContext ctx)
  {
    this.name = name;

    // Create viewer.

    viewer = new ViewerApplet();
    // The popup's URL is passed to the viewer as its "filename" parameter.
    ViewerAppletStub stub = new ViewerAppletStub(ctx, url, 0);
    stub.addParameter("filename", url.toString());

    viewer.setStub(stub);
    viewer.init();
    viewer.start();

    // Create a window and add in viewer.

    modal = viewer.getModal() && !Boolean.getBoolean("uk.co.calvanex.system.MessageBoxDialog.forceNonModal"); // Allow to be displayed as a Frame instead of a Dialog

    // A modal popup is a Dialog owned by a new Frame; otherwise it is a plain Frame.
    window = modal ?  (Window)(new Dialog(new Frame(), true ))
                   : (Window)(new Frame() );

			boolean displayTitlebar = true;
    	if(!displayTitlebar) {
			/*
				Remove titlebar.
			*/
				try {
	  			window.getClass()
	    			.getMethod("setUndecorated", new Class[] { boolean.class })
	    			.invoke(window, new Object[] { new Boolean(true) });
				} catch (Exception e) {
				}
    	}

    window.addFocusListener(this);
    window.add(viewer);
    window.pack();

    // Window has no setTitle, so the title is set through the concrete type.
    if (modal) ((Dialog)window).setTitle(name);
    else ((Frame)window).setTitle(name);

    if (!modal) ((Frame)window).setResizable(false);

    // Set the owner for the viewer so we can force a shutdown when the
    // frame is closed.

    viewer.setOwner(window);
    // The window is shown before the popup is registered by name and counted.
    show();

    // Put ourselves in hash table.

    if (name != null) hash.put(name, this);

    //  Indicates that a popup has been displayed
    incrementCount();
  }


  public void run()
  {
    window.setVisible(true);
		}


  public void destroy()
  {
    // Removed from the registry first, so a second destroy by name finds nothing.
    if (name != null) hash.remove(name);

    viewer.stop();
    viewer.destroy();

    window.removeFocusListener(this);
    window.dispose();
    if (modal && window.getOwner() != null) window.getOwner().dispose();

    // Indicates that a popup has been destroyed
    decrementCount();
		}


	public ViewerFrame findFrame(String s)
	{
  	ViewerFrame top = viewer.getTopFrame();

    // Matching the popup's own name returns its top frame. Any other name is searched for within
    // that frame.
    return s.equals(name) ? top : top.findFrame(s);
	}


  public static void destroy(String s)
  {
    ViewerPopup p = (ViewerPopup)hash.get(s);
    if (p != null) p.destroy();
	}


  public static Enumeration popups()
  {
    return hash.elements();
	}

  public static int getHashSize()
  {
    return hash.size();
	}

  /**
  * Miscellaneous methods
  */

  public Point getLocation() { return window.getLocation(); }
  public void setLocation(Point pos) {window.setLocation(pos); }
  public void validate() { window.validate(); }

  /**
  * Causes window to be moved to the front of the window stack, unless
  * this has been disabled with setToFrontEnabled.
  */
  public void toFront()
  {
  	if(toFrontEnabled) window.toFront();
		}

  private static boolean toFrontEnabled = true;

		/**
  * Enables or disables moving popups to the front of the window stack.
  */
			public static void setToFrontEnabled(boolean toFrontEnabled)
			{
					ViewerPopup.toFrontEnabled = toFrontEnabled;
    }


  public void show()
  {
    // setVisible(true) on a modal Dialog blocks until the dialog closes. It runs on a new thread
    // so the constructor returns.
    if (modal) (new Thread(this)).start(); else run();
  }

  public Window getWindow() { return window; }

  /**
  * FocusListener implementation
  */

  public void focusGained(FocusEvent e)
  {
    // Setting the system property true disables the focus refresh.
    boolean fixPriorities = Boolean.getBoolean("uk.co.calvanex.system.fixWindowPriorities");
    if(!fixPriorities) FocusStack.refreshFocus();
  }

  public void focusLost(FocusEvent e)
  {
  }

 /**
	 *  Increments the count of popups
	 */
		public void incrementCount(){
			// Increase the number of popups currently displayed.  Method called from constructor.
			count++;
	 }

		/**
		 *  Decrements the count of popups
		 */
			public void decrementCount(){
				// Decrease the number of popups currently displayed.  Method called from destroy.
				if(count > 0) count--;
			}

		/*
			@return The number of viewer popups displayed
		*/
		public static int getPopupCount(){
			// This counts popups created minus popups destroyed, and never goes below zero.
			return count;
		}

}
