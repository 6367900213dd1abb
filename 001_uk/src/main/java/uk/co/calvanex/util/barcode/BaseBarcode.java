package uk.co.calvanex.util.barcode;

import com.sun.image.codec.jpeg.JPEGCodec;
import com.sun.image.codec.jpeg.JPEGEncodeParam;
import com.sun.image.codec.jpeg.JPEGImageEncoder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

/**
 * BaseBarcode Class
 *
 * Provides an abstract class to all the various barcodes to be extended and implemented.
 */
public abstract class BaseBarcode implements IBarcodeRenderer, IBarcodeConstants {
    /**
     * White colour.
     */
    protected static final Color white = java.awt.Color.white;

    /**
     * Black colour.
     */
    protected static final Color black = java.awt.Color.black;

    /**
     * Define ratio between narrow and wide lines (wide bar width/narrow bar width).
     * Only 2 values are allowed : 2 and 3
     */
    protected int ratio = 3;

    /**
     * Number of pixels to draw narrow bars.
     * This value will be used to define how many pixel to draw wide bars.
     */
    protected int nbSize = 1;

    /**
     * Quiet space around the bar code.
     */
    protected int quietSize = 0;

    /**
     * Set it to <code>true</code> to generate check digit.
     * This is a valid parameter for the barcode types : 25, I25 and Code39
     */
    protected boolean includeCheck = false;

    /**
     * Set it to <code>true</code> to draw the top and bottom barcode guard.
     * This is a valid parameter for bar code types : 25, I25
     */
    protected boolean includeGuard = false;

    /**
     * Illegal character error message.
     */
    protected String illegalString = "";

    /**
     * Barcode height.
     * If this value =0 the barcode will be drawn with the default height.
     * Each barcode type have its default height based on the barcode length,
     * number of digits and/or the ratio value.
     */
    protected int overrideHeight = 0;

    /**
     * Characters that can be used.
     */
    protected String codeChars = "";

    /**
     * Array of barcode bars width coded.
     * Codes are: n (narrow bar), i (thin bar) and w (wide bar)
     */
    protected String[] codeBars;

    /**
     * Barcode start pattern.
     */
    protected String startPattern = "";

    /**
     * Barcode stop pattern.
     */
    protected String stopPattern = "";

    /**
     * Indicate if the barcode text need to be drawn or not.
     */
    protected boolean textUnder = false;

    /**
     * Set text position.
     */
    protected int textPosition = TEXT_CENTER;

    /**
     * Set barcode text font name.
     */
    protected String fontName = Font.MONOSPACED;

    /**
     * Set barcode text font weight (BOLD or PLAIN).
     */
    protected int fontWeight = Font.BOLD;

    /**
     * Set text font size.
     */
    protected int fontSize = 10;

    /**
     * Encode the given string to barcode.
     *
     * @param stringToCode a validated string
     * @return the given string encoded
     */
    protected abstract String encode(String stringToCode);

    /**
     * Get the barcode size (Dimension(width, height) based on a prepared string
     *
     * @param s String to be encoded
     * @return barcode size (Dimension)
     */
    protected abstract Dimension getBarcodeSize(String s);

    /**
     * 
     * @param s String
     * @return String
     */
    protected abstract String prepareString(String s);

    /**
     * Draw the barcode
     *
     * @param g Graphics2D
     * @param x x position
     * @param y y position
     * @param height barcode height
     * @param encodedString to be drawn
     * @param preparedString String to be optionally drawn under bar code
     */
    protected void renderImage(Graphics2D g, int x, int y, int height,
            String encodedString, String preparedString) {
        // Each character of encodedString is one element, painted dark and light in turn starting
        // with dark. xpos accumulates the total width drawn, which later sizes the guards and
        // places the text.
        int length;
        int i;
        int charBar;
        boolean dark = true;
        int xpos = 0;
        int charWidth = 0;
        // Wide elements are nbSize times ratio, e.g. 1 pixel at ratio 3 gives 3 pixels.
        int wbSize = nbSize * ratio;
        int h;

        g.setColor(black);
        length = encodedString.length();
        // When text is drawn, the bars are shortened by fontSize so the text fits inside height;
        // e.g. height 60 and fontSize 10 leave 50 for the bars.
        h = height - (textUnder ? fontSize : 0);

        for (i = 0; i < length; i++) {
            charBar = encodedString.charAt(i);

            switch (charBar) {
                case '1':
                    charWidth = nbSize;
                    break;
                case 'n':
                    charWidth = nbSize;
                    break;
                case 'i':
                    charWidth = nbSize;
                    break;
                case '2':
                    charWidth = nbSize * 2;
                    break;
                case 'w':
                    charWidth = wbSize;
                    break;
                case '3':
                    charWidth = nbSize * 3;
                    break;
                case '4':
                    charWidth = nbSize * 4;
                    break;
                default:
                    // Any unlisted character still takes a width of 30 narrow units and still
                    // flips the colour.
                    charWidth = nbSize * 30;
                    break;
            }

            // Light elements are never painted, so callers must fill the background white first.
            if (dark) {
                g.fillRect(xpos + x, y, charWidth, h);
            }

            xpos += charWidth;
            // Colours alternate per character, so pattern strings must list bar and space in turn,
            // beginning with a bar.
            dark = !dark;
        }

        // Guard bars run the full drawn width, three narrow units thick, at the top and bottom of
        // the bar area.
        if (includeGuard) {
            g.fillRect(x, y, xpos, (nbSize * 3));
            g.fillRect(x, y + h - (nbSize * 3), xpos, (nbSize * 3));
        }

        if (textUnder) {
            g.setFont(new Font(fontName, fontWeight, fontSize));

            // The text baseline sits fontSize - 2 below the bars, inside the band reserved by h.
            // The default branch is reached only by assigning textPosition directly, since
            // setTextPosition accepts just 1 and 2.
            switch (textPosition) {
                case TEXT_CENTER:
                    drawStringCentred(g, preparedString, xpos / 2 + x,
                            y + h + fontSize - 2);
                    break;
                case TEXT_RIGHT:
                    drawStringRight(g, preparedString, xpos + x,
                            y + h + fontSize - 2);
                    break;
                default:
                    g.drawString(preparedString, x, y + h + fontSize - 2);
                    break;
            }
        }
    }

    /**
     * 
     * @param inputString String to be checked.
     * @throws java.lang.IllegalArgumentException If a non validate Character is
     * found.
     */
    protected void validateString(String inputString) throws IllegalArgumentException {
        // Every character must occur in codeChars. An empty string passes.
        int i;
        int length = inputString.length();

        for (i = 0; i < length; i++) {
            if (codeChars.indexOf(inputString.charAt(i)) == -1) {
                throw new IllegalArgumentException(illegalString + " - "
                        + inputString);
            }
        }
    }

    /**
     * 
     * @param stringToCode String to be encoded.
     * @return Encoded string
     */
    protected String defaultEncode(String stringToCode) {
        // Builds the start pattern, then one codeBars entry per character, then the stop pattern.
        // codeBars must follow the same order as codeChars. An unvalidated character gives index
        // -1 and an ArrayIndexOutOfBoundsException.
        int length;
        int i;
        StringBuffer encodedString;

        encodedString = new StringBuffer();
        length = stringToCode.length();
        encodedString.append(startPattern);

        for (i = 0; i < length; i++) {
            encodedString.append(codeBars[codeChars.indexOf(stringToCode.charAt(
                                         i))]);
        }

        encodedString.append(stopPattern);

        return encodedString.toString();
    }

    /**
     * Zero restores each type's default height; any other value replaces it outright.
     */
    public void setHeight(int h) {
        overrideHeight = h;
    }

    public void setTextUnder(boolean b) {
        textUnder = b;
    }

    public boolean getTextUnder() {
        return textUnder;
    }

    /**
     * Values other than 2 and 3 are ignored and the previous ratio is kept.
     */
    public void setRatio(int r) {
        // support valid Ratio 2 or 3
        if ((r == 2) || (r == 3)) {
            ratio = r;
        }
    }

    public int getRatio() {
        return ratio;
    }

    public int getQuietSize() {
        return quietSize;
    }

    public void setQuietSize(int i) {
        quietSize = i;
    }

    public void setAddCheckDigit(boolean addCheckDigit) {
        includeCheck = addCheckDigit;
    }

    public boolean getAddCheckDigit() {
        return includeCheck;
    }

    public int getTextPosition() {
        return textPosition;
    }

    /**
     * Values other than 1 and 2 are ignored.
     */
    public void setTextPosition(int position) {
        if ((position == TEXT_CENTER) || (position == TEXT_RIGHT)) {
            textPosition = position;
        }
    }

    /**
     * Returns the text as it will be encoded, including any padding or check digit added by
     * prepareString.
     */
    public String getFormattedText(String s) throws IllegalArgumentException {
        validateString(s);

        return prepareString(s);
    }

    /**
     * Encode the parameterised string into a byte array.<br>
     * This currently supports JPG (provided by Sun).
     *
     * @param img image to be converted
     * @param imageType from the IBarcodeRenderer constants
     * @return an array of byte defining the barcode image
     */
    private byte[] convertImage(BufferedImage img, int imageType) {
        // Only imageType 0 writes data; any other value returns an empty array. On any exception
        // the message goes to standard error and null is returned, so callers must handle null.
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();

            switch (imageType) {
                case IMAGE_JPEG:

                    JPEGImageEncoder encoder = JPEGCodec.createJPEGEncoder(out);
                    JPEGEncodeParam param = encoder.getDefaultJPEGEncodeParam(img);
                    // Quality 1.0 is the encoder's highest setting.
                    param.setQuality(1.0f, false);
                    encoder.setJPEGEncodeParam(param);
                    encoder.encode(img);
                    break;
            }

            return out.toByteArray();
        } catch (Exception ex) {
            System.err.println(ex.getMessage());

            return null;
        }
    }

    protected BufferedImage createImage(String code) {
        // prepareString runs before sizing and encoding, because padding and check digits change
        // the length that both depend on.
        String s = prepareString(code);
        Dimension d = getBarcodeSize(s);
        // The image is exactly the natural barcode size, in 8-bit grey.
        BufferedImage img = new BufferedImage(d.width, d.height,BufferedImage.TYPE_BYTE_GRAY);

        Graphics2D g = img.createGraphics();
        g.setColor(white);
        // The white fill is needed because renderImage paints only the dark elements.
        g.fillRect(0, 0, d.width, d.height);
        renderImage(g, 0, 0, d.height, encode(s), s);
        g.dispose();

        return img;
    }

    /**
     * Get the barcode image.
     *
     * @param code string to be encoded
     * @return the barcode 
     * @throws IllegalArgumentException if a non valid characters is found
     */
    public Image getImage(String code) throws IllegalArgumentException {
        // Validation checks the caller's text before prepareString adds padding or check
        // characters.
        validateString(code);

        return createImage(code);
    }

    /**
     * Get the barcode image as a byte array.<br>
     * Currently, only JPEG output is supported.
     *
     * @param code string to be encoded
     * @param imageType JPG
     * @return byte array defining the barcode image
     * @throws IllegalArgumentException if a non valid characters is found
     */
    public byte[] getImage(String code, int imageType) throws IllegalArgumentException {
        validateString(code);

        return convertImage(createImage(code), imageType);
    }

    /**
     * Render the barcode image, customising the size.
     *
     * @param g graphics to draw on
     * @param code string to be encoded
     * @param x x position
     * @param y y position
     * @param desiredWidth width to be drawn
     * @param desiredHeight height to be drawn
     * @throws IllegalArgumentException if a non valid characters is found
     */
    public void render(Graphics g, String code, int x, int y, int desiredWidth,
                       int desiredHeight) throws IllegalArgumentException {
        // Draws the natural-size barcode scaled to fill desiredWidth by desiredHeight at x, y.
        validateString(code);

        String s = prepareString(code);
        Dimension d = getBarcodeSize(s);
        Graphics2D g2 = (Graphics2D) g;

        // Transform, colour and font are saved and restored so the caller's Graphics state is
        // unchanged afterwards.
        AffineTransform saveTransform = g2.getTransform();
        Color saveColor = g2.getColor();
        Font saveFont = g2.getFont();

        // Copying the current transform lets the scale combine with any transform the caller has
        // already set.
        AffineTransform t = new AffineTransform(saveTransform);

        double w = d.width;
        double h = d.height;
        double widthFactor = desiredWidth / w;
        double heightFactor = desiredHeight / h;

        // Position is divided by the scale so it lands at the requested point once scaled. The
        // compound assignment truncates to int, e.g. x 51 with factor 2.0 becomes 25 and is drawn
        // at 50.
        x /= widthFactor;
        y /= heightFactor;
        t.scale(widthFactor, heightFactor);
        g2.setTransform(t);
        g2.setColor(white);
        // The white rectangle at natural size becomes exactly the desired area after scaling.
        g2.fillRect(x, y, d.width, d.height);

        renderImage(g2, x, y, d.height, encode(s), s);
        g2.setTransform(saveTransform);
        g.setColor(saveColor);
        g.setFont(saveFont);
    }

    /**
     * Render the barcode image, customising the location.
     *
     * @param g graphics to draw on
     * @param code string to be encoded
     * @param x x position
     * @param y y position
     * @throws IllegalArgumentException if a non valid characters is found
     */
    public void render(Graphics g, String code, int x, int y)
            throws IllegalArgumentException {
        // Draws at natural size. Only colour and font are restored; the transform is not touched.
        validateString(code);

        String s = prepareString(code);
        Dimension d = getBarcodeSize(s);

        Color saveColor = g.getColor();
        Font saveFont = g.getFont();

        g.setColor(white);
        g.fillRect(x, y, d.width, d.height);

        renderImage((Graphics2D) g, x, y, d.height, encode(s), s);
        g.setColor(saveColor);
        g.setFont(saveFont);
    }

    /*
     * Draws the string at <code>y</code>locating its centre at <code>x</code>.
     */
    protected void drawStringCentred(Graphics2D g, String s, int x, int y) {
        // Starts the text half its measured width left of x, e.g. a 40-unit string centred on 100
        // starts at 80.
        float xstart = (float) (x
                - (g.getFont().getStringBounds(s, g.getFontRenderContext()).getWidth()
                        / 2));
        g.drawString(s, xstart, y);
    }

    /*
     * Draws the string at <code>y</code>locating its right end at <code>x</code>.
     */
    protected void drawStringRight(Graphics2D g, String s, int x, int y) {
        float xstart = (float) x
                - (float) (g.getFont().getStringBounds(s, g.getFontRenderContext()).getWidth());
        g.drawString(s, xstart, y);
    }
}
