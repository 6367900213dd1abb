package uk.co.calvanex.util.barcode;

import java.awt.Graphics;
import java.awt.Image;

public interface IBarcodeRenderer {
    
    /** Render the barcode for the supplied text at the given position */
    void render(Graphics g, String text, int x, int y) 
    throws IllegalArgumentException;
    
    /** Render the barcode for the supplied text at the given position within the given size */
    void render(Graphics g, String s, int x, int y, int imgWidth, int imgHeight)
    throws IllegalArgumentException;
    
    /** Generate an image of the rendered barcode */
    Image getImage(String s)
    throws IllegalArgumentException;
    
    /** Generate the encoded bytes of the rendered barcode in the given image type (e.g. IMAGE_JPEG) */
    byte[] getImage(String s, int type)
    throws IllegalArgumentException;
    
    /** Return a string containing the formatted text that represents the barcoded string */
    String getFormattedText(String s)
    throws IllegalArgumentException;
    
    /** Set the height of the barcode in pixels */
    void setHeight(int newHeight);
    
    /** Set/Get the white space size on the left and right either side of the barcode */
    int getQuietSize();
    void setQuietSize(int newQuietSize);
    
    /** Set/Get whether the barcoded text should be shown underneath the barcode */
    void setTextUnder(boolean newTextUnder);
    boolean getTextUnder();
    
    /** Set/Get how the text under the barcode is aligned: TEXT_LEFT, TEXT_CENTER or TEXT_RIGHT */
    void setTextPosition(int newTextPosition);
    int getTextPosition();

    /** Set/Get the ratio of the thick bars to thin bars */
    void setRatio(int newRatio);
    int getRatio();
    
    /** Set/Get whether a check digit is added to the barcoded string */
    void setAddCheckDigit(boolean add);
    boolean getAddCheckDigit();
}
