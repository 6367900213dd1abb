package uk.co.calvanex.system.engine;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.image.FilteredImageSource;
import java.awt.image.RGBImageFilter;
import java.io.BufferedReader;
import java.net.URL;
import java.util.Enumeration;

import uk.co.calvanex.system.util.ColorName;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.XMLParser;
import uk.co.calvanex.util.config.ParseHTMLItem;
import uk.co.calvanex.util.config.UnicodeReader;

/**
 * This component displays a configurable shading gradient.
 * The direction and visibility of the shading are configurable
 * The direction is measured clock-wise from the top
 * (i.e. the left edge is 270 degrees).
 *
 */
public class Shader extends DisplayComponent
{
    /**
     * This class filters the image to achieve alpha channel shading.
     */
    public class AlphaFilter extends RGBImageFilter
    {
        private int width, height;                  // Dimensions of the area being filtered

        /**
         * Create the filter with dimensions.
         * @param w - the width of the area being filtered
         * @param h - the height of the area being filtered
         */
        public AlphaFilter(int w, int h)
        {
            width = w;
            height = h;
        }

        /**
         * Filters the RGB value of a pixel to achieve the required scaling
         * of the alpha channel.
         */
        public int filterRGB(int x, int y, int rgb)
        {
            // determine if the x and y directions have shading on them
            boolean xGradient = ((direction+4) & 0x03)!=0;
            // Directions 0 and 4 (top, bottom) have no x gradient, and 2 and 6 (right, left) have
            // no y gradient. Diagonals shade on both axes.
            boolean yGradient = ((direction+2) & 0x03)!=0;

            // flip the axes to the correct orientation
            if (((direction+4) & 0x04)!=0) x=width-x;
            // x is mirrored for directions 0 to 3 and y for directions 2 to 5, so the factor grows
            // towards the opposite side.
            if (((direction+2) & 0x04)!=0) y=height-y;

            // calculate the alpha value scaling for x and y directions independently
            int xFactor = xGradient && height!=0?
                    x*(maxVisibility-minVisibility)/width+minVisibility: 100;
            // Each factor runs linearly from minVisibility to maxVisibility across the area. An
            // axis without a gradient uses 100, so only the other axis counts. E.g. width 200,
            // visibility 0..100, x 50 gives 25. With alpha 255, xFactor 50 and yFactor 100 the new
            // alpha is 255-127=128. Both factors at 100 make the pixel fully transparent.
            int yFactor = yGradient && width!=0?
                    y*(maxVisibility-minVisibility)/height+minVisibility: 100;

            // retrieve the alpha value from the current colour
            int alpha = rgb >> 24 & 0xff;
            // scale the alpha value in both directions
            alpha -= alpha*xFactor*yFactor/10000;

            // return the new alpha value to the original colour
            return alpha<<24 | rgb & 0xffffff;
        }
    }

    /**
     * This component displays the filtered image when the variable factor,
     * which ranges from 0 to 100, exceeds 50.
     */
    public class LightCanvas extends Component
    {
        /**
         * Paints the component to the specified graphic device.
         * This method draws the filtered image if it exists
         * and the factor is greater than 50.
         *
         * @param g - the specified graphic device.
         */
        public void paint(Graphics g)
        {
            // notification only ever sets factor to 0 or 100, so the image is drawn fully or not
            // at all.
            if ((filteredImage!=null) && (factor>50))
            {
                g.drawImage(filteredImage, 0, 0, this);
            }
        }
    }

    /**
     * The filename containing the image used to draw the gradients
     */
    private String imageFile = null;

    /**
     * The colour with which the background is filled
     */
    private Color bgColor = null;

    /**
     * The minimum value of the displayed field.
     */
    private int minValue = 0;

    /**
     * The maximum value of the displayed field.
     */
    private int maxValue = 1;

    /**
     * The minimum visibility in percent at the lower edge of the shader.
     */
    int minVisibility = 0;

    /**
     * The maximum visibility in percent at the upper edge of the shader.
     */
    int maxVisibility = 100;

    /**
     * Direction in multiples of 45 degrees measured clockwise
     * from the top (i.e 0 is top, 1 is top right, 2 is right...)
     */
    int direction = 0;

    /**
     * The alpha channel mask as an image to be placed over the global context.
     */
    Image filteredImage = null;

    /**
     * The previous opacity factor of the shader.
     */
    private int previousFactor = 0;

    /**
     * The opacity factor of the shader component between 0 and 100.
     */
    int factor = 0;

    /**
     * Gets the filename of the image used as the background when shading is applied.
     *
     * @return the image file.
     */
    public String getImageFile() { return imageFile; }

    /**
     * Sets the image file.
     *
     * @param value - the image file.
     */
    public void setImageFile(String value) { imageFile = value; }

    /**
     * Gets the colour of the background when shading is applied.
     *
     * @return the colour of the background.
     */
    public Color getBgColor()
    {
        return bgColor;
    }

    /**
     * Sets the colour of the background when shading is applied.
     *
     * @param value - the colour of the background.
     */
    public void setBgColor(Color value)
    {
        bgColor = value;
    }

    /**
     * Gets the minimum visibility value of the shader.
     *
     * @return the minimum visibility in percent at the lower edge of the shader.
     */
    public int getMinVisibility()
    {
        return minVisibility;
    }

    /**
     * Sets the minimum visibility value.
     *
     * @param value - the required minimum visibility in percent (0..100).
     */
    public void setMinVisibility(int value)
    {
        minVisibility = value;
        if (minVisibility<0) minVisibility=0;
        if (minVisibility>100) minVisibility=100;
    }

    /**
     * Gets the maximum visibility value of the shader.
     *
     * @return the maximum visibility in percent at the upper edge of the shader.
     */
    public int getMaxVisibility()
    {
        return maxVisibility;
    }

    /**
     * Sets the maximum visibility value.
     *
     * @param value - the required maximum visibility in percent (0..100).
     */
    public void setMaxVisibility(int value)
    {
        maxVisibility = value;
        if (maxVisibility<0) maxVisibility=0;
        if (maxVisibility>100) maxVisibility=100;
    }

    /**
     * Gets the direction of the shader.
     *
     * @return the direction of the shader measured in degrees clockwise from
     * the upper edge.
     */
    public int getDirection()
    {
        // Returns the rounded value, so setting 100 degrees reads back as 90.
        return direction*45; // convert to degrees
    }

    /**
     * Sets the direction.
     *
     * @param value - the direction of the shader in degrees clockwise from the upper edge.
     */
    public void setDirection(int value)
    {
        // Rounds to the nearest 45 degrees: 100 gives 122/45=2, and 350 gives 8%8=0. Only
        // non-negative input is sure to give a result in 0..7.
        direction = (value+22)/45%8; // round to nearest multiple of 45 degrees
    }

    /**
     * Gets the minimum shader value.
     *
     * @return the minimum shader value.
     */
    public int getMinValue()
    {
        return minValue;
    }

    /**
     * Sets the minimum value.
     *
     * @param value - the minimum shader value.
     */
    public void setMinValue(int value)
    {
        minValue = value;
    }

    /**
     * Gets the maximum shader value.
     *
     * @return the maximum shader value.
     */
    public int getMaxValue()
    {
        return maxValue;
    }

    /**
     * Sets the maximum value.
     *
     * @param value - the maximum shader value.
     */
    public void setMaxValue(int value)
    {
        maxValue = value;
    }

    /**
     * default constructor.
     */
    public Shader()
    {
        // The canvas reads factor and filteredImage from this shader when it paints.
        component = new LightCanvas();
        transparent = true;
    }

    /**
     * Overrides the DisplayComponent method in order to identify
     * and extract the image and background colour parameters from the HTML file.
     */
    public void init()
    {
        // Any failure while reading or parsing the document is ignored, and the current image file
        // and colour are kept.
        try
        {
            // Access the input stream through a UnicodeReader.
            URL url = getDocumentBase();
            BufferedReader reader = new BufferedReader(new UnicodeReader(url.openStream()));

            Enumeration tokens = XMLParser.parseAndClose(reader, url.getPath());
            while (tokens.hasMoreElements())
            {
                ParseHTMLItem token = (ParseHTMLItem)tokens.nextElement();
                if (token.isTag())
                {
                    if (token.name().equals("body"))
                    {
                        String temp = token.attrib("background");
                        // This overwrites imageFile only when the attribute is present, keeping
                        // any value from setImageFile otherwise.
                        if (temp!=null) imageFile = temp;
                        temp = token.attrib("bgcolor");
                        if (temp!=null) setBgColor(ColorName.getColor(temp));
                    }
                }
            }
        }
        catch (Exception e)
        {
        }
        // prepareImage runs last so that it uses the image file and colour just read from the
        // document.
        super.init();
        prepareImage();
    }

    /**
     * Overrides the DisplayComponent method
     * to prepare the filtered image
     *
     * @param x - the x co-ordinate of the component.
     * @param y - the y co-ordinate of the component.
     * @param width - the width of the component.
     * @param height - the height of the component.
     */
    public void setBounds(int x, int y, int width, int height)
    {
        super.setBounds(x, y, width, height);
        // The image is rebuilt because both its size and its tile offset depend on the bounds.
        prepareImage();
    }

    /**
     * Overrides the DisplayComponent method
     * to implement indicator specific functionality.
     * The factor is set to 0 or 100 depending on which side of the midpoint
     * between minimum and maximum the new value lies.
     * Then the image is repainted if the factor has changed.
     *
     * @param obj - the Object containing the new value.
     */
    protected void notification(Object obj, final boolean languageChange)
    {
        if (fieldName==null)
        {
            factor = 100;
        }
        else
        {
            if (obj==null)
            {
                obj = new Integer(0);
                debug(DEBUG_VERBOSE, "field "+fieldName+" not found");
            }
            int value = 0;
            if (obj instanceof Number)
                value = ((Number)obj).intValue();
            else if (obj instanceof Boolean)
                value = ((Boolean)obj).booleanValue()? maxValue: minValue;
            else
            {
                String str = obj.toString();
                try
                {
                    value = Integer.parseInt(str);
                }
                catch (NumberFormatException e)
                {
                    value = Boolean.valueOf(str).booleanValue()? maxValue: minValue;
                }
            }

            debug(DEBUG_VERBOSE, "display "+fieldName+" value "+value);

            // The factor switches at the integer midpoint. With the defaults 0 and 1 the midpoint
            // is 0, so 1 shows the image and 0 hides it. If minValue is not below maxValue, the
            // sense is inverted.
            if (minValue>=maxValue)
                factor = value>(minValue+maxValue)/2? 0: 100;
            else
                factor = value>(minValue+maxValue)/2? 100: 0;
        }
        // Repaint only when the factor actually flips.
        if (factor!=previousFactor)
        {
            previousFactor = factor;
            component.repaint();
        }
    }

    /**
     * This method is called to generate the filtered background image when
     * the component is initialised or its bounds change.
     * The component background image is read from file, after being
     * filtered it is used as a mask to make the background of the
     * parent container visible.  The background colour is filtered through
     * a similar mask to make the background of the parent container
     * visible.
     */
    private void prepareImage()
    {
        Rectangle bounds = getBounds();
        // There is nothing to build for an empty area, and AlphaFilter divides by these sizes.
        if ((bounds.width==0) || (bounds.height==0)) return;
        Component parent = getParent();
        // Adds the offsets of every ancestor except the top-level one, giving a position relative
        // to it. The tiling below uses this position so that adjoining components continue the
        // same pattern.
        while ((parent!=null) && (parent.getParent()!=null))
        {
            Point point = parent.getLocation();
            bounds.x += point.x;
            bounds.y += point.y;
            parent = parent.getParent();
        }
        Toolkit toolkit = getToolkit();
        // create an offscreen image the same dimensions within which the background can be constructed.
        Image image = createImage(bounds.width, bounds.height);
        // createImage gives null while the component is not displayable, and the previous
        // filteredImage is then kept.
        if (image==null) return;

        // Create an offscreen graphic context and fill it with the background colour.
        Graphics offScr = image.getGraphics();
        offScr.setClip(0, 0, bounds.width, bounds.height);
        // Without an explicit colour, the component's own background fills the area.
        offScr.setColor(bgColor==null? getBackground():bgColor);
        offScr.fillRect(0, 0, bounds.width, bounds.height);

        if (imageFile!=null)
        {
            // Load required image from file.

            ConfigFile imageFile2 = new ConfigFile(imageFile);
            // Tiles start shifted back by the absolute position modulo the image size. At x 130,
            // an image 100 wide starts drawing at -30.
            Image background = imageFile2.getImage(toolkit);

            // Wait for background image to be loaded.
            waitForImage(background);
            // Determine the size of the image.
            int height = background.getHeight(this);
            // A size of -1 means it is still unknown, and the check below then skips drawing.
            int width = background.getWidth(this);

            // If the image has not zero size then plot it.
            if ((height>0) && (width>0))
            {
                // The offset of the plotted image must be adjusted according to the position of the image to the absolute position.
                for (int y=-(bounds.y%height); y<bounds.height; y+=height)
                    for (int x=-(bounds.x%width); x<bounds.width; x+=width)
                        offScr.drawImage(background, x, y, this);
            }
        }

        offScr.dispose();

        // Create a filtered image as a copy of the background image.
        filteredImage = toolkit.createImage(new FilteredImageSource(
                image.getSource(),
                new AlphaFilter(bounds.width, bounds.height)));
        // Waits so that filteredImage is complete when this method returns, unless the wait is
        // interrupted.
        waitForImage(filteredImage);
    }

    /**
     * This routine ensures that an image has been fully loaded
     * before returning control.
     *
     * @param image - the required image.
     */
    private void waitForImage(final Image image)
    {
        MediaTracker tracker = new MediaTracker(this);
        tracker.addImage(image, 0);
        try
        {
            // An interruption is swallowed, so this may return before the image has fully loaded.
            tracker.waitForAll();
        }
        catch (InterruptedException ie) {}
    }
}
