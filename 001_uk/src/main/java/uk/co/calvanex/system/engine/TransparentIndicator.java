package uk.co.calvanex.system.engine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.beans.Beans;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.SwingConstants;

import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.config.Bitmap;

/**
 * The TransparentIndicator class carries out the same function as Indicator.
 * However the image for the indicator can be transparent. The image to
 * displayed, in GIF or JPEG format, is set using the <code>imageFile</code> property.
 *
 * @see BasicIndicator
 * @see Indicator
 */
public class TransparentIndicator extends BasicIndicator
{
  /**
   * The transparency cache size
   */
  final static int CACHE_SIZE = 2;

  /**
   * Flag indicating whether XOR mode to be used instead of paint mode when
   * the image is applied to the background. Default is <b>false</b>.
   */
  boolean   xorMode = false;

  /**
   * The colour used if XOR mode in effect.
   * Default is <b>white</b>.
   */
  Color     xorColor = Color.white;

  /**
   * Flag indicating whether component can be be seen at design time.
   * Default is <b>true</b>. Visible and not grey.
   */
  boolean visibleAtDesignTime = true;

  /**
   * Flag indicating whether label text is grey because component is disabled.
   * Default is <b>false</b>. Text not grey.
   */
  boolean textGreyedWhenDisabled = false;

  /**
   * The label to be drawn
   */
  protected IOutputJob labelJob = null;

  /**
   * Whether the label is drawn directly over the image
   */
  boolean              drawLabelJob = false;

  /*
   * The filtered images that can be drawn
   */
  Image[]              filteredImage =
                       {
                         null, null, null
                       }
                       ;

  /*
   * The original images for the default, mouse in and mouse click states
   */
  Bitmap[]             originalBitmap =
                       {
                         null, null, null
                       }
                       ;

  /**
   * Flag indicating whether mouse in or mouse click image should be drawn in
   * with a border. This gives the appearance of a pushbutton. Default is
   * <b>true</b>. Drawn in.
   */
  boolean               drawMouseBorder = true;

  /*
   * The factor before the last factor change was signalled
   */
  private int           previousFactor  = 0;

  /*
   * The recently transformed images
   */
  private Lru           cache           = new Lru(CACHE_SIZE);

  /*
   * The previous bounds that can be restored if necessary - instance so synch not required
   */
  int                   saveX, saveY, saveWidth, saveHeight;

  /*
   * Whether the mouse is in the image
   */
  boolean               mouseIn, mouseClick;

  /*
   * The files that hold the mouse in and mouse click images
   */
  private String        mouseInImageFile, mouseClickImageFile;

  /*
   * Whether it is assumed code runs on the AppBuilder platform. It does not by default.
   */
  private static final boolean appBuilderActive = Boolean.getBoolean("beanstore.appBuilder");

  // Text alignment codes
  public static String TEXT_ALIGNMENT_CENTER = "CENTER";
  public static String TEXT_ALIGNMENT_LEFT   = "LEFT";
  public static String TEXT_ALIGNMENT_RIGHT  = "RIGHT";

  // Horizontal Alignment of the label text over the image
  protected int horizontalLabelAlignment = SwingConstants.CENTER;

  protected String horizontalTextAlignment = "";

  /**
   * Resets the previous factor so that the images are recreated, then starts
   * the component.
   */
  public void start()
  {
    // Makes the factor differ from the stored one, so the next notification rebuilds the images.
    previousFactor = -1;
    super.start();
  }

  /***************************************************************************
   * <p>Method to set the horizontal alignment of the label text
   * over the image.</p>
   *
   * <p>The possible String alignment values are <i>CENTER</i>, <i>LEFT</i>,
   * or <i>RIGHT</i>. Other values leave the alignment unchanged.</p>
   *
   *   @param align the alignment parameter
   * ***************************************************************************/
  public void setHorizontalTextAlignment(String align)
  {
    horizontalTextAlignment = align;

    // Case-insensitive. align must not be null. An unrecognised value is still stored and returned
    // by the getter, while the int alignment keeps its previous value.
    if (align.equalsIgnoreCase(TEXT_ALIGNMENT_CENTER))
    {
      setHorizontalAlignment(SwingConstants.CENTER);
      return;
    }
    else if (align.equalsIgnoreCase(TEXT_ALIGNMENT_LEFT))
    {
      setHorizontalAlignment(SwingConstants.LEFT);
      return;
    }
    else if (align.equalsIgnoreCase(TEXT_ALIGNMENT_RIGHT))
    {
      setHorizontalAlignment(SwingConstants.RIGHT);
      return;
    }
  }

  /*************************************************************************
   * Method to return the horizontal alignment of the label text
   * over the image.
   *
   * @return horizontal label text alignment
   * *************************************************************************/
  public String getHorizontalTextAlignment()
  {
    return(horizontalTextAlignment);
  }

  /**
   * The canvas treats only LEFT and RIGHT specially; any other value centres the label.
   */
  public void setHorizontalAlignment(int alignment)
  {
    horizontalLabelAlignment = alignment;
  }

  /*************************************************************************
   * Method to return the horizontal alignment of the label text
   * over the image. You can change this at runtime.
   *
   * @return horizontal label text alignment as an int
   * *************************************************************************/
  public int getHorizontalAlignment()
  {
    return(horizontalLabelAlignment);
  }

  /**
   * Sets the name of the file to be used for the default image.
   *
   * @param value      the name of the image file
   */
  public void setImageFile(
    String value)
  {
    super.setImageFile(value);
    // Relies on super.setImageFile having stored the name in imageFile, so that call must come
    // first.
    originalBitmap[0] = new Bitmap(new ConfigFile(imageFile).getImage(getToolkit()), this);
    // An unset mouse-in or mouse-click image falls back to the default, sharing the same Bitmap.
    // Setting those files before the default keeps them.
    if (mouseInImageFile == null)
    {
      mouseInImageFile  = value;
      originalBitmap[1] = originalBitmap[0];
    }
    if (mouseClickImageFile == null)
    {
      mouseClickImageFile = value;
      originalBitmap[2] = originalBitmap[1];
    }
  }

  /**
   * Returns the name of the file to be used for the mouse in image.
   *
   * @return       the name of the file
   */
  public String getMouseInImageFile()
  {
    return(mouseInImageFile);
  }

  /**
   * Sets the name of the file to be used for the mouse in image.
   *
   * @param value  the name of the file
   */
  public void setMouseInImageFile(
    String value)
  {
    mouseInImageFile  = value;
    originalBitmap[1] = new Bitmap(new ConfigFile(mouseInImageFile).getImage(getToolkit()), this);
    // An unset mouse-click image falls back to the mouse-in image.
    if (mouseClickImageFile == null)
    {
      mouseClickImageFile = value;
      originalBitmap[2]  = originalBitmap[1];
    }
  }

  /**
   * Returns the name of the file to be used for the mouse click image.
   *
   * @return       the name of the file
   */
  public String getMouseClickImageFile()
  {
    return(mouseClickImageFile);
  }

  /**
   * Sets the name of the file to be used for the mouse click image.
   *
   * @param value  the name of the file
   */
  public void setMouseClickImageFile(
    String value)
  {
    mouseClickImageFile = value;
    originalBitmap[2]   = new Bitmap(new ConfigFile(mouseClickImageFile).getImage(getToolkit()), this);
  }

  /**
   * Flag indicating whether mouse in or mouse click image should be drawn in
   * with a border. This gives the appearance of a pushbutton. Default is
   * <b>true</b>. Drawn in.
   *
   * @return       whether a border is drawn around the mouse in and mouse click images
   */
  public boolean getDrawMouseBorder()
  {
    return(drawMouseBorder);
  }

  /**
   * Flag indicating whether mouse in or mouse click image should be drawn in
   * with a border.
   *
   * @param value  the value to use
   */
  public void setDrawMouseBorder(
    boolean value)
  {
    drawMouseBorder = value;
  }

  /**
   * The colour used if XOR mode in effect. Default is <b>white</b>.
   *
   * @return       xor colour
   */
  public Color getXorColor()
  {
    return(xorColor);
  }

  /**
   * Sets the xor colour.
   *
   * @param value  the xor colour to use when xor mode is in effect
   */
  public void setXorColor(
    Color value)
  {
    xorColor = value;
  }

  /**
   * Flag indicating whether XOR mode to be used instead of paint mode when
   * the image is applied to the background. Default is <b>false</b>.
   *
   * @return       whether xor mode is used
   */
  public boolean getXorMode()
  {
    return(xorMode);
  }

  /**
   * Sets the xor mode flag.
   *
   * @param value  the value to use
   */
  public void setXorMode(
    boolean value)
  {
    this.xorMode = value;
  }

  /**
   * Flag indicating whether label text is grey because component is disabled.
   * Default is <b>false</b>. Text not grey.
   *
   * @return       whether text is made grey when the indicator is disabled
   */
  public boolean getTextGreyedWhenDisabled()
  {
    return(textGreyedWhenDisabled);
  }

  /**
   * Sets the text greyed flag indicating whether label text is grey because component is disabled.
   *
   * @param value  the value to use
   */
  public void setTextGreyedWhenDisabled(
    boolean value)
  {
    textGreyedWhenDisabled = value;
    component.repaint();
  }

  /**
   * Flag indicating whether component can be be seen at design time.
   * Default is <b>true</b>. Visible and not grey.
   *
   * @return       whether the indicator can be seen at design time
   */
  public boolean getVisibleAtDesignTime()
  {
    return(visibleAtDesignTime);
  }

  /**
   * Sets the design time visibility flag.
   *
   * @param value  the value to use
   */
  public void setVisibleAtDesignTime(
    boolean value)
  {
    visibleAtDesignTime = value;
    component.repaint();
  }

  /**
   * Creates a new instance of TransparentIndicator
   */
  public TransparentIndicator()
  {
    super();

    component = new LightCanvas();
    transparent = true;
    component.addMouseListener(new MouseClickListener());
  }

  /**
   * Sets the label text .
   *
   * @param value  the label to use at the bean's position
   */
  public void setLabel(
    String value)
  {
    // Skips the superclass call when the text is unchanged, so the label job is not rebuilt
    // needlessly.
    if (label == null || !label.equals(value)) super.setLabel(value);
  }

  /*
   * Changes the label format accordingly
   */
  protected void changeLabelJob()
  {
    // Detaches the old job so its changes no longer trigger redraws.
    if (labelJob != null) labelJob.setListener(null);
    labelJob = FormatController.getOutputJob(getName(), label, displayInterface.getLangInfo(langID));
    labelJob.setListener(new LabelChangeListener());
    redraw();
  }

  /*
   * Overrides standard method to recreate transparent images if necessary.
   *
   * @param data        the data item value
   * @param langChanged whether the language has changed
   */
  protected void notification(
    Object data,
    boolean langChanged)
  {
    // The label job is rebuilt only on a language change or when none exists yet.
    if (label != null && (langChanged || labelJob == null)) changeLabelJob();
    notification(data);
    // Images are rebuilt only when the factor changed since the last redraw.
    if (factor != previousFactor) redraw();
  }

  /**
   * Forces the images to be recreated.
   */
  protected void redraw()
  {
    // Create the filtered image for the three levels
    for (int i = 0; i < originalBitmap.length; i++)
    {
      // Do nothing if image finished with
      if (factor <= 1)
      {
        filteredImage[i] = null;
        drawLabelJob    = false;
      }
      else if (factor >= 99)
      {
        filteredImage[i] = originalBitmap[i] == null ? null : originalBitmap[i].getImage();
        drawLabelJob    = true;
      }
      else
      {
        // Search the cache for filtered image at the specified factor
        Key   key   = new Key(i == 2 ? mouseClickImageFile : i == 1 ? mouseInImageFile : imageFile, factor);
        // The cache holds only CACHE_SIZE (two) images, so entries are rebuilt when states or
        // factors alternate.
        Image image = (Image)cache.get(key);
        if (image == null)
        {
          // Recreate the filtered image if it is not present in the cache
          if (labelJob == null)
          {
            // Filter original image according to factor
            image = createImage(
                      new FilteredImageSource(
                        originalBitmap[i].getImage().getSource(), new AlphaFilter(false)));
          }
          else
          {
            // Determine label get the preferred size
            Dimension labelSize = labelJob.getPreferredSize(this);

            // Create image size area from scratch
            image = createImage(saveWidth, saveHeight);
            Graphics g = image.getGraphics();

            // Clear the contents of the image and draw bitmap image if present
            g.setClip(0, 0, saveWidth, saveHeight);
            // The white background is made fully transparent by AlphaFilter(true). Any pure white
            // pixel in the bitmap or the label also becomes transparent.
            g.setColor(Color.white);
            g.fillRect(0, 0, saveWidth, saveHeight);
            if (originalBitmap[i] != null) originalBitmap[i].drawImage(g, 0, 0, saveWidth, saveHeight, component);
            g.setColor(textColour(getForeground()));

            // Paint label job
            labelJob.paint(
              g,
              this,
              new Rectangle((saveWidth - labelSize.width) / 2, (saveHeight - labelSize.height) / 2, labelSize.width,
                            labelSize.height));

            // Make white transparent and apply the factor to the drawing
            image = createImage(new FilteredImageSource(image.getSource(), new AlphaFilter(true)));
          }

          // Save the filtered image in the cache
          cache.put(key, image);
        }

        // Save image for the component
        filteredImage[i] = image;
        drawLabelJob    = false;
      }
    }

    // Reset the size of the component.
    setBounds(saveX, saveY, saveWidth, saveHeight);

    // Force component repaint
    component.repaint();

    // Save factor at last repaint
    previousFactor = factor;
  }

  /**
   * <p>Sets the bounds, remembering them so they can be restored. The
   * component is shrunk to nothing while the factor is 1 or less. At design
   * time or when the AppBuilder is used the factor is forced to 100.</p>
   *
   * @param x          the x coordinate of the bean
   * @param y          the y coordinate of the bean
   * @param width      the width of the bean
   * @param height     the height of the bean
   */
  public void setBounds(
    int x,
    int y,
    int width,
    int height)
  {
    // Save bounds parameters unless width and height are both zero or less
    if (width > 0 || height > 0)
    {
      saveX      = x;
      saveY      = y;
      saveWidth  = width;
      saveHeight = height;
    }

    // Ensure that component become an image at design time
    if (Beans.isDesignTime() || appBuilderActive) factor = 100;

    // Restore dimensions from saved dimensions
    if (factor <= 1)
      super.setBounds(saveX, saveY, 0, 0);
    else
      super.setBounds(saveX, saveY, saveWidth, saveHeight);
  }

  /*
   * Returns the colour to be used for text in an image. This colour is the
   * same colour as the text or half the three RGB quantities if the text
   * is disabled.
   *
   * @param colour     the required colour
   * @return           the text colour to be used
   */
  Color textColour(
    Color colour)
  {
    // Greying halves each channel, so (200, 100, 50) becomes (100, 50, 25). It applies only when
    // greying is on and clicks are disabled. A null colour is returned unchanged.
    return((colour == null || !textGreyedWhenDisabled || mouseClickEnabled() ? colour : new Color(colour.getRed() / 2,
             colour.getGreen() / 2, colour.getBlue() / 2)));
  }

  public class MouseClickListener extends ClickListener
  {

    public void mousePressed(
      MouseEvent e)
    {
      // Mouse state changes and repaints only when postEvents(false) allows it. A click posts with
      // true.
      if (postEvents(false))
      {
        mouseClick = true;
        component.repaint();
      }
    }

    public void mouseReleased(
      MouseEvent e)
    {
      if (postEvents(false))
      {
        mouseClick = false;
        component.repaint();
      }
    }

    public void mouseClicked(
      MouseEvent e)
    {
      postEvents(true);
    }

    public void mouseEntered(
      MouseEvent e)
    {
      if (postEvents(false))
      {
        mouseIn = true;
        component.repaint();
      }
    }

    public void mouseExited(
      MouseEvent e)
    {
      if (postEvents(false))
      {
        mouseIn = false;
        component.repaint();
      }
    }
  }

  /*
   * Listener that recreates the images when the label changes.
   */
  public class LabelChangeListener implements PropertyChangeListener
  {

    // Force recalculation of images if new data values present
    public void propertyChange(
      PropertyChangeEvent evt)
    {
      // Cached images contain the rendered label but are keyed only by file and factor, so the
      // whole cache is discarded when the label changes.
      cache = new Lru(CACHE_SIZE);
      redraw();
    }
  }

  /*
   * Filter class to implement transparency based on factor.
   */
  public class AlphaFilter extends RGBImageFilter
  {
    private boolean transparentWhite;

    // Constructor for the filter
    public AlphaFilter(
      boolean transparentWhite)
    {
      this.transparentWhite = transparentWhite;
      // Safe to filter palettes directly because the result ignores the pixel position.
      canFilterIndexColorModel = true;
    }

    // Filter method adjusts the alpha depending on factor value
    public int filterRGB(
      int XX,
      int YY,
      int rgb)
    {
      // Return fully transparent if white
      if (transparentWhite && (rgb & 0xFFFFFF) == 0xFFFFFF) return(0x00000000);

      // Retrieve the alpha byte and alter it to allow for exposure factor
      int alpha = (rgb >> 24) & 0xff;
      // Scales alpha by the factor as a percentage: alpha 255 at factor 40 gives 102.
      alpha = alpha * factor / 100;

      // Amend the pixel's alpha component with the alpha value
      return((alpha << 24) | (rgb & 0x00ffffff));
    }
  }

  /*
   * This class is the main component that holds the store data item. This will involve
   * displaying the label itself or a filtered image at the desired transparency level.
   */
  public class LightCanvas extends Component
  {

    public void paint(
      Graphics g)
    {
      // Determine component size
      Dimension size = getSize();

      // Determine if design time or AppBuilder platform
      boolean appBuilder = Beans.isDesignTime() || appBuilderActive;

      // Do nothing if bean cannot be seen at design time
      if (appBuilder && !visibleAtDesignTime) return;

      // Set XOR mode of required
      if (xorMode) g.setXORMode(xorColor);

      // Determine image to be drawn
      Image image = null;
      // At design time the unfiltered default image is shown whatever the mouse state. At run time
      // the click image takes precedence over mouse in.
      if (appBuilder)
        image = originalBitmap[0] == null ? null : originalBitmap[0].getImage();
      else
        image = filteredImage[mouseClick ? 2 : mouseIn ? 1 : 0];

      // Draw the filtered image if present
      if (image != null) g.drawImage(image, 0, 0, size.width, size.height, this);

      // Draw the label if required
      if ((appBuilder || drawLabelJob) && labelJob != null)
      {
        g.setColor(textColour(component.getForeground()));
        g.setFont(component.getFont());
        Dimension d = labelJob.getPreferredSize(this);
        Rectangle r = null;

        // The label is always centred vertically. In a 100 by 40 canvas, a 30 by 10 label aligned
        // RIGHT is placed at (70, 15).
        if (horizontalLabelAlignment == SwingConstants.LEFT)
            r = new Rectangle(0, (size.height - d.height) / 2, d.width, d.height);
        else if (horizontalLabelAlignment == SwingConstants.RIGHT)
            r = new Rectangle(size.width - d.width, (size.height - d.height) / 2, d.width, d.height);
        else
            r = new Rectangle((size.width - d.width) / 2, (size.height - d.height) / 2, d.width, d.height);

        labelJob.paint(g, this, r);
      }

      // Draw shadow if mouse is in
      if (drawMouseBorder && (mouseIn || mouseClick))
      {
        g.setColor(Color.gray);
        // Drawn raised while the mouse is only over the image and sunken while it is pressed.
        g.draw3DRect(0, 0, size.width - 1, size.height - 1, !mouseClick);
      }
    }
  }

  // Key class for the cache
  public static class Key
  {
    private int    factor;
    private String filename;

    // Constructor stores parameters
    public Key(
      String filename,
      int    factor)
    {
      this.filename = filename;
      this.factor   = factor;
    }

    // Two keys are equal when both name and factor match
    public boolean equals(
      Object obj)
    {
      // Equal only when both the file name and the factor match; the hash combines the same two
      // fields.
      return(obj instanceof Key
             && (((Key)obj).filename == null ? filename == null : ((Key)obj).filename.equals(filename))
             && ((Key)obj).factor == factor);
    }

    // Standard method to generate a hashcode based on combined hashcode for name and factor
    public int hashCode()
    {
      return((filename == null ? 0 : filename.hashCode()) ^ factor);
    }
  }
}
