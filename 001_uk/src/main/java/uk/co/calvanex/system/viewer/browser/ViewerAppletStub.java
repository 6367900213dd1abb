package uk.co.calvanex.system.viewer.browser;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Hashtable;
import java.util.StringTokenizer;

/**
 * The stub for a micro connector applet. This stub
 * is used to store a linking back from the applet to its
 * parent panel. Part of the applet support requirements.
 *
 */
public class ViewerAppletStub
	implements AppletStub, Serializable
{
	/**
	 * Context we route all our requests to for appletContext request.
	 */
	private AppletContext context;
    
	/**
	 * URL of the parent document for this applet.
	 */
	private URL url;
    
	/**
	 * Font size stretch factor, 0 if no change.
	 */
	private double stretch;
    
	/**
	 * Parameter list defined in the applet init code.
	 */
	private Hashtable params = null;
    
	private String appletName = null;
	private boolean active = false;
    
	/** 
	 *
	 * Creates an applet stub for the specified applet.
     * 
	 * @param context The context to route all requests to.
	 * @param url The url of the document housing the applet tag.
	 * @param stretch The multiplier for the font size to se the applet up.
	 */
	public ViewerAppletStub(final AppletContext context, final URL url, double stretch)
	{
		this.context = context;
		this.url = url;
		this.stretch = stretch;
    }
    
	public void setActive(boolean active)
	{
		this.active = active;
	}

	public void addParameter(String name, String value)
	{
		if (name == null) {
			return;
		}
        
		// The name parameter is held apart from params, so it does not make "*" report true.
		if (name.equals("name")) {
			appletName = value;
			return;
		}
		if (params == null) {
			params = new Hashtable();
		}
		params.put(name, value);
		// mark every dotted prefix of the name as present
		while (true) {
			// Example: "a.b.c" also stores "a.b.*" and "a.*" as "true".
			int dot = name.lastIndexOf(".");
			if (dot < 0) {
				return;
			}
			name = name.substring(0, dot);
			params.put(name + ".*", "true");
		}
	}

	public void appletResize(int width, int height)
	{
	    // ignore since applets rarely do resizing anyway
    }

 	/**
 	 * This method returns the applet context for this applet. This context
 	 * is the context used for communicating all purpose messages with the
 	 * browser, such as opening a new URL.
	 * 
 	 * @return AppletContext for this applet.
 	 */
	public AppletContext getAppletContext()
	{
		return context;
	}

	/**
	 * This method returns the directory of the document that contains
	 * this applet.
	 * 
	 * @return URL which is the code base for this applet.
	 */ 
	public URL getCodeBase()
	{
		try {
			String file = url.getFile();
			// Either separator ends the directory and the trailing slash is kept. Example:
			// "/docs/page.html" gives "/docs/", and a path with no slash gives "/".
			int slash = Math.max(
				file.lastIndexOf('/'),
				file.lastIndexOf(File.separatorChar)
			);
			return new URL(
				url.getProtocol(), 
				url.getHost(), 
				url.getPort(),
				slash >= 0 ? file.substring(0, slash + 1) : "/"
			);
		}
		catch (MalformedURLException e) {
			return url;
		}
	}
    
	/**
	 * This method returns the document URL for the document that contains the 
	 * applet tag, the current html page being viewed.
	 * 
	 * @return URL which is the document base for this applet.
	*/
	public URL getDocumentBase()
	{
		return url;
	}
    
	/**
	 * This method returns any parameters supplied with this applet.
	 * 
	 * @param name the name of the parameter in the list we want.
	 * @return Value of the named parameter.
	*/
	public String getParameter(String name)
	{
		// Reports whether any parameter other than name was added.
		if (name.equals("*")) {
			return params != null ? "true" : "false";
		}
		if (name.equals("name")) {
			return appletName;
		}
		if (params == null) {			
			return null;
		}
		String result = (String) params.get(name);
		if (name.equals("font") && stretch != 0) {
			if (result == null) {
				return null;
			}
			// Each numeric item is scaled and truncated, and other items are kept as is. Example:
			// "Dialog,1,12" with stretch 1.5 gives "Dialog,1,18". An item with spaces, such as "
			// 12", fails to parse and is left unscaled.
			StringTokenizer t = new StringTokenizer(result, ",");
			result = null;
			while (t.hasMoreTokens()) {
				String token = t.nextToken();
				try {
					int number = Integer.parseInt(token);
					token = "" + (int) (stretch * number);
				}
				catch (NumberFormatException e) {
				}
				if (result == null) {
					result = token;
				}
				else {
					result += "," + token;
				}
			}
		}
		return result;
	}

	public boolean isActive()
	{
		return active;
	}

}
