/*
 * Hosts a group of applets and images on one AWT container, drives the applets' init, start, stop
 * and destroy calls, and paints a background colour with an optional tiled bitmap behind them. The
 * constructor picks the container type: a lightweight Container that paints directly, or a
 * null-layout Panel that double-buffers into an offscreen image kept in this object's fields.
 * Child bounds and painted sizes are scaled by the stretch factor, where 0 means no scaling.
 * Applets should be added before init, which runs only once; destroy also releases the offscreen
 * buffer.
 */
package uk.co.calvanex.system.viewer.browser;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.NoSuchElementException;
import java.util.Vector;

import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.ScreenManagerFactory;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IInstanceComponent;
import uk.co.calvanex.system.iface2.IScreenManager;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.AntiAliasing;
import uk.co.calvanex.util.FontFix;
import uk.co.calvanex.util.config.Bitmap;

public class ViewerPanel implements IViewerURLComponent
{
  /**
   * Offscreen buffer used only by ViewerPanelHolder; it is rebuilt whenever the panel size differs
   * from bufferWidth and bufferHeight, and destroy drops it so the next paint builds a new one.
   */
  private transient Image bufferImage = null;
  private transient Graphics bufferGraphics = null;
  private int bufferWidth;
  private int bufferHeight;
	private boolean containerVisible;

  private Bitmap backgroundBitmap = null;

  /**
   * Unstretched size from setBounds; both paint paths multiply it by stretch before filling the
   * background.
   */
  private int sizeWidth;
  private int sizeHeight;

  private boolean active;

	/**
	 * Scale applied to child bounds, bitmap tiles and painted size; 0 leaves everything unscaled,
	 * so 1 and 0 give the same result.
	 */
	private double stretch;

  private boolean backgroundColourSet = false;
  private String backgroundName = null;

  /**
   * One AppletInfo per addApplet call, in call order; the index addApplet returns is the position
   * in this vector.
   */
  Vector applets = new Vector();
  private String title;
  private boolean initialized;
	Container container;
	/**
	 * Shared counter that gives each AppletInfo an id of the form "div" plus a number.
	 */
	int idCount;
	transient ViewerFrame frame;

  public ViewerPanel(ViewerFrame frame, String title, double stretch, boolean lightweight)
	{
		this.frame = frame;
		this.title = title;
    this.stretch = stretch;
		// A lightweight holder paints straight onto the caller's Graphics, while the Panel holder
		// paints through the offscreen buffer.
		container = lightweight ? (Container)new ViewerContainerHolder() : (Container)new ViewerPanelHolder();
  }


  public Component container() { return container; }


	public String getTitle() { return title; }


  public void setBackground(Color c)
  {
    backgroundColourSet = true;
    container.setBackground(c);
  }


	public boolean isBackgroundColourSet() { return backgroundColourSet; }


  public void setImage(String s)
  {
    // The bitmap replaces the current background only if it loads without error, but the name is
    // stored either way, so getImage can report a name whose image was never shown.
    Bitmap bitmap = new Bitmap(new ConfigFile(s).getImage(container.getToolkit()), container);
    if (!bitmap.isError()) backgroundBitmap = bitmap;
    backgroundName = s;
  }

	public String getImage() { return backgroundName; }

  public void addImage(String s, int x, int y, int width, int height)
  {
    ImageContainer ic = new ImageContainer(s);
    // Zero or negative sizes mean the image is never added; index 0 puts each new component ahead
    // of earlier ones in the container's z-order.
    if (width > 0 && height > 0)
    {
      Rectangle r = new Rectangle(x, y, width, height);
      container.add(ic, 0);
      ic.setBounds(stretchRectangle(r));
    }
	}

  public int addApplet(Applet applet,
                       String name,
                       ViewerAppletStub stub,
                       int x, int y, int width, int height,
                       boolean deserialized)
  {
    Rectangle r = null;
    // An applet with no usable size is still registered with a null rect, so it gets lifecycle
    // calls without being placed on screen.
    if (width > 0 && height > 0)
    {
      r = new Rectangle(x, y, width, height);
      container.add(applet, 0);
      applet.setBounds(stretchRectangle(r));
    }

    applets.addElement(new AppletInfo(applet, name, stub, r, deserialized));

    return applets.size()-1;
  }


  public Applet getApplet(String name)
  {
    // Find named applet.

    if (applets != null)
    {
      for (int i = 0; i < applets.size(); i++)
      {
        AppletInfo ai = (AppletInfo)applets.elementAt(i);
        String s = ai.applet.getName();
        // The component's own name is matched first, then the name it was registered under.
        if (s == null) s = ai.name;

        // With no component name, the registered name is compared twice; a name set on the
        // component can also be matched through the registered name.
        if (s.equals(name) || (ai.name != null && ai.name.equals(name))) return ai.applet;
      }
    }

    return null;
  }


  public Enumeration getApplets()
  {
    return new AppletEnumerator();
  }


  public ViewerFrame findFrame(String name)
  {
    // Dummy.
    return null;
  }

  public Enumeration getPanels()
  {
    // Dummy.

    Vector v = new Vector();
    v.addElement(this);

    return v.elements();
  }


  public void init()
  {
    if (initialized) return;  // One-off init.
    initialized = true;

    if (applets != null)
    {
      // Initialize each applet, if not initialized from serialization.

      for (int j = 0; j < applets.size(); j++)
      {
        AppletInfo ai = (AppletInfo)applets.elementAt(j);

        // Applets restored from serialization skip init, but their stub is still activated and the
        // applet validated like any other.
        if (!ai.deserialized)
				{
        	try
          {
            ai.applet.init();
          }
          catch (ThreadDeath td)
          {
            throw td;
          }
					catch (Throwable t)
          {
						IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", t.toString());
						// Errors other than FatalError are only logged with a stack trace; a
						// FatalError goes to the current instance's screen manager, passing its
						// PosException detail in place of the wrapper when it has one. The loop
						// then moves on to the next applet.
						if (!(t instanceof FatalError))
							t.printStackTrace(IDebug.debug.getDebugWriter());
						else {
							IInstanceComponent ic = InstanceThread.currentInstance();
							IScreenManager sm = ScreenManagerFactory.findScreenManager(ic);
							if (t instanceof FatalError && ((FatalError)t).getDetail() instanceof PosException) {
								sm.fatalError(((FatalError)t).getDetail());
							}
							else
								sm.fatalError(t);
						}
					}
				}

        // Make stub active.

        ai.stub.setActive(true);

        ai.applet.validate();
      }
    }
  }

  public void start()
  {
    if (applets != null)
    {
      for (int j = 0; j < applets.size(); j++)
      {
        AppletInfo ai = (AppletInfo)applets.elementAt(j);

        try
        {
          // The stub is marked active before start, so the applet sees an active stub while it
          // starts.
          ai.stub.setActive(true);
          ai.applet.start();
        }
        catch (ThreadDeath td)
        {
          throw td;
        }
        catch (Throwable t)
        {
						IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", t.toString());
						if (!(t instanceof FatalError))
							t.printStackTrace(IDebug.debug.getDebugWriter());
						else {
							IInstanceComponent ic = InstanceThread.currentInstance();
							IScreenManager sm = ScreenManagerFactory.findScreenManager(ic);
							if (t instanceof FatalError && ((FatalError)t).getDetail() instanceof PosException) {
								sm.fatalError(((FatalError)t).getDetail());
							}
							else
								sm.fatalError(t);
						}
				}

        ai.applet.validate();
      }
    }

    active = true;
  }

  public void stop()
  {
    if (applets != null)
    {
      for (int j = 0; j < applets.size(); j++)
      {
        AppletInfo ai = (AppletInfo)applets.elementAt(j);
        try
        {
          // If stop throws, the stub stays active; failures here are only logged and never reach
          // the screen manager.
          ai.applet.stop();

          // Make stub inactive.
          ai.stub.setActive(false);
        }
        catch (ThreadDeath td)
        {
          throw td;
        }
        catch (Throwable t)
        {
					IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", t.toString());
					if (!(t instanceof PosException) && !(t instanceof FatalError))
						t.printStackTrace(IDebug.debug.getDebugWriter());
        }
      }
    }

    active = false;
  }

	public void destroy()
	{
	  if (applets != null)
		{
			for (int j = 0; j < applets.size(); j++)
			{
				AppletInfo ai = (AppletInfo)applets.elementAt(j);
				try { ai.applet.destroy(); }
				catch (ThreadDeath td)
				{
					throw td;
				}
				catch (Throwable t)
				{
					IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", t.toString());
					if (!(t instanceof FatalError))
						t.printStackTrace(IDebug.debug.getDebugWriter());
				}
			}
		}
    // Releasing the buffer here forces ViewerPanelHolder.paint to allocate a new one if the panel
    // is painted again.
    if (bufferGraphics != null) bufferGraphics.dispose();
    bufferGraphics = null;
    bufferImage = null;
  }


	public void setBounds(int x, int y, int width, int height)
  {
    // The size is stored unstretched and the container bounds are set exactly as given; stretch
    // affects only children and painting.
    sizeWidth = width;
    sizeHeight = height;

		container.setBounds(x, y, width, height);
  }


	public void setVisible(boolean b)
	{
		container.setVisible(b);
  }


  public void remove(Object notThis)
  {
    // The argument is ignored; removing the panel always destroys every applet.
    destroy();
  }


  private Rectangle stretchRectangle(Rectangle r)
  {
    // Example with stretch 1.5: (10, 20, 100, 40) becomes (15, 30, 150, 60), each value truncated
    // by the int cast; with 0 the same Rectangle object is returned.
    if (stretch == 0) return r;

    return new Rectangle((int)(r.x*stretch), (int)(r.y*stretch),
                         (int)(r.width*stretch), (int)(r.height*stretch));
  }


  void commonImageDraw(Graphics g, Rectangle clipRect)
	{
    // Tile the background bitmap, aligned to the container's offset within its frame.

    int w = stretch == 0 ? sizeWidth : (int)(sizeWidth*stretch);
    int h = stretch == 0 ? sizeHeight : (int)(sizeHeight*stretch);

    int x2 = 0;
    int y2 = 0;

    Component p;
    Component c = container;
    // Adds up the locations of the container and its ancestors below the Frame so tiles line up on
    // a grid relative to the frame, not to this container.
    while ((p = c.getParent()) != null && !(p instanceof Frame))
    {
      Point point = c.getLocation();

      x2 += point.x;
      y2 += point.y;

      c = p;
    }

    int bw = backgroundBitmap.getWidth();
    int bh = backgroundBitmap.getHeight();

    if (stretch != 0)
    {
      // Compound assignment truncates the scaled size; with a bitmap of 0 width or height, the
      // guard below draws nothing.
      bw *= stretch;
      bh *= stretch;
    }

    if (bh > 0 && bw > 0)
    {
      // Starting at minus the offset modulo the tile size keeps the grid continuous; for an x
      // offset of 50 and 32-pixel tiles, columns start at -18, 14, 46 and so on. Tiles outside the
      // clip are skipped.
      for (int y = -(y2 % bh); y < h; y += bh)
      {
        for (int x = -(x2 % bw); x < w; x += bw)
        {
          if ((new Rectangle(x, y, bw, bh)).intersects(clipRect))
          {
            if (stretch == 0)
            {
              backgroundBitmap.drawImage(g, x, y, container);
            }
            else
            {
              backgroundBitmap.drawImage(g,
                                         x, y, bw, bh,
                                         container);
            }
          }
        }
      }
    }
	}

  
  /**
   * Registration record for one applet; rect is null for applets added without a positive size.
   */
  public class AppletInfo implements Serializable
  {
    Applet applet;
    String name;
    ViewerAppletStub stub;
    Rectangle rect;
    boolean deserialized;

    String id;

    public AppletInfo(Applet applet,
                      String name,
                      ViewerAppletStub stub,
                      Rectangle rect,
                      boolean deserialized)
    {
      this.applet = applet;
      this.name = name;
      this.stub = stub;
      this.rect = rect;
      this.deserialized = deserialized;

      // Pre-increment makes the first id "div1".
      id = "div" + ++idCount;
    }
  }


  /**
   * Lightweight holder: paint fills the stretched area with the background colour, tiles the
   * bitmap, then paints the children through super.paint.
   */
  public class ViewerContainerHolder extends Container
	{
	  public void paint(Graphics g)
	  {
      Rectangle clipRect = g.getClipBounds();

		  // Paint background.
			int w = stretch == 0 ? sizeWidth : (int)(sizeWidth*stretch);
			int h = stretch == 0 ? sizeHeight : (int)(sizeHeight*stretch);

			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);

      if (backgroundBitmap != null)
        commonImageDraw(g, clipRect);

			g.setColor(getForeground());
		  super.paint(g);
		}

		public void setVisible(boolean b)
		{
			containerVisible = b;
			super.setVisible(b);
		}

		public Graphics getGraphics()
		{
			Graphics g = super.getGraphics();
			// When super.getGraphics returns null, the owning frame's Graphics is used instead.
			if (g == null) g = frame.getGraphics();

			return g;
		}
	}


  public class ViewerPanelHolder extends Panel implements IViewerUtil
	{
		public ViewerPanelHolder()
		{
			// Null layout keeps the bounds set in addApplet and addImage.
			super(null);
		}

		public void setBackgroundImage(String s)
		{
			ViewerPanel.this.setImage(s);
			repaint();
	  }


		/**
		 * The default clear is skipped because paintImpl fills the background itself.
		 */
		public void update(Graphics g) { paint(g); }

		public void paint(Graphics g2)
		{
			try
			{
				// Set up double-buffering.
				Dimension r = getSize();
				// A zero-sized panel draws nothing and never calls createImage with a zero size.
				if (r.width <= 0 || r.height <= 0) return;

				if (bufferWidth != r.width || bufferHeight != r.height)
				{
					if (bufferGraphics != null)
					{
						bufferGraphics.dispose();
						bufferGraphics = null;
						bufferImage = null;
						System.gc();
					}
				}
				if (bufferGraphics == null)
				{
					bufferWidth = r.width;
					bufferHeight = r.height;
					bufferImage = createImage(r.width, r.height);
					bufferGraphics = bufferImage.getGraphics();
					AntiAliasing.setAntiAliasing(bufferGraphics);
					FontFix.fixForEuro(bufferGraphics);
				}
				
				// Only the clip region is redrawn into the buffer, then the whole buffer is copied
				// to the screen.
				bufferGraphics.setClip(g2.getClipBounds());
				paintImpl(bufferGraphics);
				g2.drawImage(bufferImage, 0, 0, this);
			}
			catch (ThreadDeath td)
			{
			}
			catch (Throwable t)
			{
				IDebug.debug.debug(IDebug.DEBUG_EXCEPTION, "Viewer", t.toString());
				if (!(t instanceof FatalError))
					t.printStackTrace(IDebug.debug.getDebugWriter());
			}
		}

		private void paintImpl(Graphics g)
		{
      Rectangle clipRect = g.getClipBounds();
			// Paint background.
			int w = stretch == 0 ? sizeWidth : (int)(sizeWidth*stretch);
			int h = stretch == 0 ? sizeHeight : (int)(sizeHeight*stretch);

			g.setColor(getBackground());
			g.fillRect(0, 0, w, h);

      if (backgroundBitmap != null)
		    commonImageDraw(g, clipRect);

			g.setColor(getForeground());

			super.paint(g);
		}

		public void setVisible(boolean b)
		{
			containerVisible = b;
			super.setVisible(b);
		}
	}


  // Implement Enumeration that contains only applets.

  public class AppletEnumerator implements Enumeration, Serializable
  {
    /**
     * Stays null when applets is null, so hasMoreElements reports false.
     */
    private Enumeration appletInfoEnum;

    public AppletEnumerator()
    {
      if (applets != null)
        appletInfoEnum = applets.elements();
    }


    public boolean hasMoreElements()
    {
      return appletInfoEnum != null && appletInfoEnum.hasMoreElements();
    }


    public Object nextElement()
    {
      if (!hasMoreElements()) throw new NoSuchElementException();

      // Returns the Applet held in each AppletInfo rather than the record itself.
      return ((AppletInfo)appletInfoEnum.nextElement()).applet;
    }
  }


  public class ImageContainer extends Container
	{
    private Bitmap bitmap;


    public ImageContainer(String s)
    {
      // The image is loaded through the outer container's toolkit and observed by that container.
      bitmap = new Bitmap(new ConfigFile(s).getImage(container.getToolkit()), container);
    }


	  public void paint(Graphics g)
	  {
			super.paint(g);

      if (bitmap != null)
      {
        // Paint the image part.
        bitmap.drawImage(g, 0, 0, getBounds().width, getBounds().height, this);
      }
		}
	}

}
