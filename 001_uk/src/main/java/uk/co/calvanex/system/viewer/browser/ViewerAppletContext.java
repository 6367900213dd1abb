package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Point;
import java.io.InputStream;
import java.io.Serializable;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.Iterator;

/**
 * The context for a micro connector applet. This context
 * is used to store a linking back from the applet to its
 * parent panel. Part of the applet support requirements.
 *
 */
public class ViewerAppletContext
    implements AppletContext, Serializable
{
	/**
	 * Applet requests are routed to the owning ViewerApplet and to the frame that shows the
	 * applet.
	 */
	private ViewerFrame frame;
	private ViewerApplet owner;
    
    public ViewerAppletContext(ViewerFrame frame, ViewerApplet owner)
    {
        this.frame = frame;
        this.owner = owner;
    }
    
    /**
     * Finds a particular applet based defined by name in the list
     * of applets.
     * 
     * @param name Name of the required applet.
     * @return Applet for the named applet, or null if not found.  
     */
	public Applet getApplet(String name)
    {
	    return owner.getApplet(name);
    }	

    /**
     * Returns a list of all applets currently existing in this browser instance.
     * 
     * @return Enumerator for all active Applets.
     */
    public Enumeration getApplets()
    {
    	return owner.getApplets();
    }

	public AudioClip getAudioClip(URL url)
    {
    	try {
	    	Class []parm = { URL.class };
    		// The clip is built by reflection from an internal JDK class. The result is null if
    		// that class or constructor is unavailable, and only ThreadDeath propagates.
    		Constructor constructor = Class.forName("sun.applet.AppletAudioClip")
    			.getConstructor(parm);
    		return (AudioClip) constructor.newInstance(new Object[] { url });
    	}
    	catch (ThreadDeath t) {
    		throw t;
    	}
    	catch (Throwable t) {
    		return null;
    	}
    }
	
	public Image getImage(URL url)
    {
	    return frame.getToolkit().getImage(url);
    }
	
 	/**
 	 * This method allows the applet to specify a URL.
 	 * 
 	 * @param url Document to show, typically an http link.
 	 */
	public void showDocument(URL url)
    { 
		showDocument(url, "_self");
	}
	
 	/**
 	 * This method allows the applet to specify a target URL.
 	 * 
 	 * @param url Document to show, typically an http link.
 	 * @param target Location in browser window to show URL in.
 	 */
	public void showDocument(URL url, String target)
    {
    	String file = url.getFile();

    	// A file URL is replaced only when constructURL yields another protocol. file keeps the
    	// original URL's path either way.
    	if (url.getProtocol().equals("file")) { // convert local urls to viewer urls
    		URL newURL = ViewerApplet.constructURL(file);
    		if (! newURL.getProtocol().equals("file")) {
    			url = newURL;
    		}
    	}
    	// A document whose last path segment is zap.phtm is not shown. Instead it destroys the
    	// popup named by target, for example ".../zap.phtm" with target "help".
    	if (file.substring(file.lastIndexOf('/') + 1).equals("zap.phtm")) {
    		ViewerPopup.destroy(target);
    		return;
    	}

    	// _parent of a topmost frame is that frame itself. Other names are looked up in the top
    	// frame and then in each open popup, and a new popup named target is opened if none
    	// matches.
    	if (target.equals("_self")) {
            frame.showDocument(url);
        }
    	else if (target.equals("_parent")) {
            frame.getParentFrame().showDocument(url); 
		}
    	else if (target.equals("_top")) {
            owner.getTopFrame().showDocument(url); 
		}
    	else if (target.equals("_blank")) {
			new ViewerPopup(url, null, this);
		}
    	else {
    		ViewerPopup currentPopup = null;
			// is there an existing navigation window
    		ViewerFrame targetFrame = owner.getTopFrame().findFrame(target);
    		if (targetFrame == null) {
				Enumeration popups = ViewerPopup.popups();
				while (popups.hasMoreElements() && targetFrame == null) {
					currentPopup = (ViewerPopup) popups.nextElement();
					targetFrame = currentPopup.findFrame(target);
				}
			}
        	if (targetFrame == null) {
				new ViewerPopup(url, target, this);
			}
            else {
    			// The popup's location is saved before loading and restored afterwards, then the
    			// popup is brought to the front.
    			Point p = null;
                if (currentPopup != null) {
                    p = currentPopup.getLocation();
                }
                targetFrame.showDocument(url); 
                if (currentPopup != null) {
                    currentPopup.validate();
                    currentPopup.setLocation(p);
                    currentPopup.show();
                    currentPopup.toFront();
                }
            }
		}
	}
	
 	/**
 	 * This method allows the applet to display a string in the applet status
     * window.
 	 */
	public void showStatus(String status)
    { 
        owner.showStatus(status);
    }
	
	/**
	* Not implemented, never will be. Do not use.
	 */
	public InputStream getStream(String key)
	{
        return null;
    }

	/**
	* Not implemented, never will be. Do not use.
	 */
	public Iterator getStreamKeys()
	{
        return null;
    }
	
	/**
	* Not implemented, never will be. Do not use.
	 */
	public void setStream(String key, InputStream stream)
	{
    }

}
