package uk.co.calvanex.system.engine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Rectangle;
import java.io.BufferedReader;
import java.net.URL;
import java.util.Enumeration;

import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.ColorName;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.config.Bitmap;
import uk.co.calvanex.util.config.ParseHTMLItem;
import uk.co.calvanex.util.config.UnicodeReader;

/**
 * <P>The TransparentGridPopupList class carries out the same function as GridPopupList.
 * However the image for the popup list can be transparent. The image to
 * displayed, in GIF or JPEG format, is set using the <code>imageFile</code>
 * property.</p>
 *
 * @see GridPopupList
 */
public class TransparentGridPopupList extends GridPopupList
{
  /**
   * Read by the panel's paint; it draws nothing from it while it is null or reports an error.
   */
  private String imageFile;
  Bitmap         bitmap;

  /**
   * Returns the name of the file to be used for the popup list image.
   *
   * @return       the name of the image file
   */
  public String getImageFile()
  {
    return(imageFile);
  }

  /**
   * Sets the name of the file to be used for the popup list image.
   *
   * @param value      the name of the image file
   */
  public void setImageFile(
    String value)
  {
    imageFile = value;
    // The image is loaded on every call, so changing the file name replaces the bitmap that the
    // panel tiles.
    bitmap    = new Bitmap(new ConfigFile(imageFile).getImage(getToolkit()), this);
  }

  /**
   * The popup list background colour. This is the default transparent colour.
   *
   * @return       the background colour of parts of the popup list over an
   * image defined by <code>imageFile</code>
   */
  public Color getBgColor()
  {
    return(getBackground());
  }

  /**
   * Sets the popup list background colour. This is the default transparent
   * colour.
   *
   * @param value  the new background colour of parts of the popup list over an
   * image defined by <code>imageFile</code>
   */
  public void setBgColor(
    Color value)
  {
    setBackground(value);
  }

  /*
   * Initialise the component, taking the background image and colour from
   * the body tag of the document.
   */
  public void init()
  {
    try
    {
      // Reads the page at the document base and applies every body tag's background and bgcolor
      // attributes, so a later body tag overrides an earlier one.
      URL urlValue = getDocumentBase();
      Enumeration tags =
      XMLParser.parseAndClose(
                   new BufferedReader(
                     new UnicodeReader(
                       urlValue.openStream())),
                   urlValue.getPath());
      while (tags.hasMoreElements())
      {
        ParseHTMLItem html = (ParseHTMLItem)tags.nextElement();
        if (html.isTag() && html.name().equals("body"))
        {
          String value = html.attrib("background");
          if (value != null) setImageFile(value);
          value = html.attrib("bgcolor");
          if (value != null) setBackground(ColorName.getColor(value));
        }
      }
    }
    catch (Exception error)
    {
    }
    // Runs after the body attributes are applied, so the superclass starts with them in place.
    super.init();
  }

  /*
   * Prepares the list to be able to show the specified choices
   *
   * @param choices      the names of the choices that are available
   * @param selected     the items that should be initially selected
   * @param title        the title of the popup list
   * @param multiPick    whether multiple items should be selected
   */
  protected void createList(
    IOutputJob choices[],
    int        selected[],
    String     title,
    boolean    multiPick)
  {
    // Ignore title
    setTitle(null);

    // Call the super class method
    super.createList(choices, selected, null, multiPick);
  }

  /*
   * Return the main component holding the list items. It fills itself with
   * its background colour and tiles the background image over it.
   *
   * @return       the required component
   */
  protected Container getPanel()
  {
    return(
      new Container()
      {
        public void paint(
          Graphics g)
        {
          // These bounds are relative to the parent. The loop adds each ancestor's location,
          // stopping below the top-level container, so r.x and r.y end up relative to the window.
          Rectangle r = getBounds();

          // Do nothing if component has no area
          if (r.width == 0 || r.height == 0) return;

          // Determine the real bounds rectangle for the component
          for (Component c = getParent(); c != null && c.getParent() != null; c = c.getParent())
          {
            Point p = c.getLocation();
            r.x += p.x;
            r.y += p.y;
          }

          // Fill the background with the background colour
          g.setColor(getBackground());
          // Fills in local coordinates; only the offsets in r were shifted.
          g.fillRect(0, 0, r.width, r.height);

          // Overlay the image if one is available
          if (bitmap != null && !bitmap.isError())
          {
            // Determine height and width of the image
            int width  = bitmap.getWidth();
            int height = bitmap.getHeight();

            // Skip if invalid width or height
            if (height > 0 && width > 0)
            {
              // Fill the frame with the image
              for (int y = -(r.y % height); y < r.height; y += height)
              {
                for (int x = -(r.x % width); x < r.width; x += width)
                {
                  bitmap.drawImage(g, x, y, this);
                }
              }
            }
          }

          // Delegate the drawing of the children to super
          super.paint(g);
        }
      });
  }

  /*
   * Determines whether the component should suppress the use of the
   * scrollbar on the list.
   *
   * @return       returns true if the scrollbar is suppressed - otherwise false
   */
  protected boolean suppressScrollbar()
  {
    // The scrollbar is always suppressed for this list.
    return(true);
  }

  /*
   * Determines whether the component should paint the colour of items that
   * have the selection flag set.
   *
   * @return       true if items with the selected flag set should be painted
   * in the selected colour
   */
  protected boolean colourBackgroundForSelectedItems()
  {
    // Selected items are coloured only when multiple selection is on.
    return(multipleMode);
  }
}
