package uk.co.calvanex.system.util;

import java.awt.Color;
import java.awt.Font;
import java.util.Vector;

import uk.co.calvanex.system.iface.IOutputDevice;

/**
** This class receives formatting commands and converts them to
** a string array.
*/

public class StringArrayFormatter implements IOutputDevice {
    
    /**
     * Completed lines. buffer holds the line in progress, and column is the character position for
     * the next write, which may run ahead of the buffer after a tab.
     */
    protected Vector lines = new Vector();
    protected StringBuffer buffer = new StringBuffer();
    protected int column = 0;
    
    /**
    ** Conversion between pixels and character width
    */
    
    protected static final int CHAR_WIDTH = 8;
    
    
    protected Color color = null;
    protected Font font = null;
    protected String icon = null;
    
    /**
    ** Return the string array resulting from the formatting commands
    */
        
    public Object[] getArray() {
        // Never returns an empty array: with no lines the result is a single null element.
        if ( this.lines.size() == 0 ) return new Object[]{ null };
        return this.lines.toArray();
    }
    
    public Font getFont() {
        return this.font;
    }
    
    public Color getColor() {
        return this.color;
    }
    
    public String getIcon() {
        return this.icon;
    }
    
    /**
    ** Draw a string in a fixed width. If the string is too long to fit then it is clipped according to the
    ** 'truncate' parameter.
    *
    * @param str the data to show
    * @param length the length in pixels - will be converted to characters by absolute width
    * @param align the justification required: 2 = centre, 3 = right, otherwise left
    * @param truncate if the data is too long to fit then clip it, otherwise the full data is written
    */
    
    public void drawString( String str, int length, int align, boolean truncate ) {
        
        // Pixels to characters, rounding down: 40 gives 5. Anything under 8 gives 0, meaning the
        // field takes the string's own length.
        length /= CHAR_WIDTH;
        
        int strLength = str.length();

        if ( length == 0 ) {
            
            length = strLength;
            
        } else {
            
            if ( length < strLength ) {
                
                // With a 5-character field, "abcdefgh" becomes "defgh" when right aligned and
                // "abcde" otherwise. Without truncation the field grows to the full string.
                if ( truncate ) { // clip to fit, keeping the end when right justified
                    if ( align == RIGHT ) {
                        str = str.substring( strLength - length );
                    } else {
                        str = str.substring( 0, length );
                    }
                    strLength = length;
                } else {
                    length = strLength;
                }
            }
        }
                
        // adjust the column to order the text according to the alignment

        int start = this.column;

        switch ( align ) {

            case CENTER : { // centred
                // Odd gaps round down: "ab" centred in a field of 5 starts 1 column in.
                this.column += ( length - strLength ) / 2;
                break;
            }
            case RIGHT : { // right justified
                this.column += ( length - strLength );
                break;
            }
            default : {
                break;
            }
        }

        // pad out the buffer with spaces until it is long enough to insert this string

        while ( this.buffer.length() < this.column ) {
            // Padding only extends the buffer. If earlier text already passed the column, the
            // string is appended after it rather than overwriting it.
            this.buffer.append( ' ' );
        }

        this.buffer.append( str );

        // advance the column pointer so the next data can be written in the correct column

        this.column = start + length;
    }
    
    /**
    ** Jump to a given column on the current line. If the current position is greater than
    ** the position specified then output will continue on the current line.
    *
    * @param pos the position to jump to in pixels - will be converted to characters by absolute width
    */
    
    public void tab( int pos ) {
        pos /= CHAR_WIDTH;
        // Never moves backwards.
        if ( this.column < pos ) this.column = pos;
    }

    /**
    ** Mark the end of the current output line - always goes onto the next line
    */

    public void endOfLine() {
        
        this.lines.add( this.buffer.toString() );
        this.buffer.setLength( 0 );
        this.column = 0;
    }

    /**
    ** Set the font that will be used for output of the following data
    *
    * @param font the font
    */

    public void setOutputFont( Font font ) {
        // Null is ignored, keeping the previous font.
        if ( font != null ) this.font = font;
    }

    /**
    ** Set the color for printing
    *
    * @param color the requested color
    */

    public void setOutputColor( Color color ) {
        // Null keeps the previous colour.
        if ( color != null ) this.color = color;
    }
    
    
    /**
    ** Set the underlined attribute
    *
    * @param value TRUE if underlined is required, otherwise FALSE
    */
    
    public void setUnderlined( boolean value ) {
    }
    
    /**
    ** Output a bitmap
    *
    * @param filename the name of the file ( alias or file name )
    * @param width the output width in characters
    * @param height the output height in characters/lines
    * @param align the justification required
    */
    
    public void bitmap( String filename, int width, int height, int align ) {
        // Only the most recent bitmap name is kept; size and alignment are not used.
        this.icon = filename;
    }
    
    /**
    ** Output a barcode
    *
    * @param str the data to show
    * @param width the output width in characters
    * @param height the output height in characters/lines
    * @param align the justification required
    * @param symbology the barcode symbology
    */
    
    public void barcode( String str, int width, int height, int align, String symbology ) {
    }
    
    /**
    ** Execute a command. Only photo devices are likely to support this
    *
    * @param str the name of the command
    */
    
    public void command( String str ) {
    }
    
    /**
    ** Mark the end of the job
    */

    public void endOfJob() {

        // write the last line if it is not empty

        if ( this.column != 0 ) {
            // Column only grows between line ends, so zero means nothing was drawn. A line holding
            // only a tab is still written, as an empty or short string.
            this.lines.add( this.buffer.toString() );
            this.buffer.setLength( 0 );
            this.column = 0;
        }
    }
    
   /**
    ** Get the contents of the current line buffer as a string
    */
    
    public String toString() {
        return this.buffer.toString();
    }
}
