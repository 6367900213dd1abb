/*
 * Reads printer label layouts and turns text and barcode fields into escape-sequence byte strings
 * for a label printer. parse first reads font definitions from uc3.xml, then reads the given
 * layout file for the label size, rotation and each textfield and barcodefield, storing fields by
 * their text property. formatText and formatBarcode look up a field by numeric id and encode the
 * data with that field's position, rotation and font or barcode settings. Fonts named in the
 * layout are scaled versions of a fixed table of base fonts built in the static block.
 */
package uk.co.calvanex.system.jpos.mettler;

import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.util.Enumeration;
import java.util.Hashtable;

import jpos.POSPrinterConst;

import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.config.ParseHTML;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class Layout
    implements POSPrinterConst
{
    /**
     * Fixed table of printer fonts, each with its selection number and cell size in pixels; a font
     * definition's type must name one of these.
     */
    private static Font[] baseFonts;
    /**
     * Used by any text field that names no font, or names one that was not registered.
     */
    private static Font defaultFont;

    private int height;
    private int width;
    private boolean upsideDown;

    /**
     * Fonts from uc3.xml keyed by ref name; text and barcode fields keyed by their text property,
     * which the format methods match against the decimal form of the id.
     */
    private Hashtable fonts = new Hashtable();
    private Hashtable textFormats = new Hashtable();
    private Hashtable barcodeFormats = new Hashtable();

    public int getHeight()
    {
        return height;
    }

    public int getWidth()
    {
        return width;
    }

    public boolean isUpsideDown()
    {
        return upsideDown;
    }

    public byte[] formatText(
        int id, String data, String charset)
    {
        // The id is looked up as its decimal string, so id 3 finds the field whose text property
        // is "3". An unknown id gives null, not an exception.
        Text t = (Text)textFormats.get(Integer.toString(id));
        if (t != null)
        {
            return t.format(data, charset);
        }
        return null;
    }

    public byte[] formatBarcode(
        int id, String data)
    {
        Barcode b = (Barcode)barcodeFormats.get(Integer.toString(id));
        if (b != null)
        {
            return b.format(data);
        }
        return null;
    }

    public void parse(
        String filename)
        throws Exception
    {
        Reader reader;
        ParseHTML parser;
        Enumeration parserEnum;
        ParseHTMLItem item;

        // Fonts are read from uc3.xml before the layout file, so a textfield's font property can
        // find them while its properties are filled in.
        reader = new ConfigFile("uc3.xml").getBufferedReader();
        parser = new ParseHTML(reader, false);
        try
        {
            parserEnum = parser.elements();
            while (parserEnum.hasMoreElements())
            {
                item = (ParseHTMLItem)parserEnum.nextElement();
                if (item.isTag())
                {
                    if ("font".equals(item.name()))
                    {
                        doFont(item);
                    }
                }
            }
        }
        finally
        {
            parser.close();
        }
        // Second pass over the layout file. The textfield and barcodefield handlers consume items
        // from the shared enumeration up to their closing tags, so this loop resumes after each
        // field.
        reader = new ConfigFile(filename).getBufferedReader();
        parser = new ParseHTML(reader, false);
        try
        {
            parserEnum = parser.elements();
            while (parserEnum.hasMoreElements())
            {
                item = (ParseHTMLItem)parserEnum.nextElement();
                if (item.isTag())
                {
                    if ("label".equals(item.name()))
                    {
                        doLabel(item);
                    }
                    else if ("textfield".equals(item.name()))
                    {
                        doTextfield(parserEnum);
                    }
                    else if ("barcodefield".equals(item.name()))
                    {
                        doBarcodefield(parserEnum);
                    }
                }
            }
        }
        finally
        {
            parser.close();
        }
    }

    private void doFont(
        ParseHTMLItem item)
    {
        String name = item.attrib("ref");
        String typeface = item.attrib("type");
        // Width and height are the scaled size in pixels; the Font constructor divides them by the
        // base cell to get the magnification.
        int width = Integer.parseInt(item.attrib("width").trim());
        int height = Integer.parseInt(item.attrib("height").trim());

        // A ref whose type matches no base font is not registered, and a textfield naming it keeps
        // the default font.
        for (int i = 0; i < baseFonts.length; i++)
        {
            if (baseFonts[i].name.equals(typeface))
            {
                // Example: ref "big" with type Font6x9, width 12 and height 18 gives a font with
                // number 0 and magnification 2 by 2. Base names are distinct, so at most one base
                // matches.
                Font font = new Font(name, baseFonts[i], width, height);
                fonts.put(font.name, font);
            }
        }
    }

    private void doLabel(
        ParseHTMLItem item)
    {
        height = Integer.parseInt(item.attrib("height"));
        width = Integer.parseInt(item.attrib("width"));
        // Only a rotation of exactly 180 marks the label upside down. A later label tag overwrites
        // an earlier one.
        upsideDown = Integer.parseInt(item.attrib("rotation")) == 180;
    }

    private void doTextfield(
        Enumeration parserEnum)
    {
        Text text = new Text();
        while (parserEnum.hasMoreElements())
        {
            ParseHTMLItem item = (ParseHTMLItem)parserEnum.nextElement();
            if (item.isTag())
            {
                if ("/textfield".equals(item.name()))
                {
                    break;
                }
                else if ("property".equals(item.name()))
                {
                    text.fillIn(item.attrib("name"), item.attrib("value"));
                }
            }
        }
        // A textfield with no text property keeps the name "1", and a field with a name already
        // used replaces the earlier one.
        textFormats.put(text.name, text);
    }

    private void doBarcodefield(
        Enumeration parserEnum)
    {
        Barcode barcode = new Barcode();
        while (parserEnum.hasMoreElements())
        {
            ParseHTMLItem item = (ParseHTMLItem)parserEnum.nextElement();
            if (item.isTag())
            {
                if ("/barcodefield".equals(item.name()))
                {
                    break;
                }
                else if ("property".equals(item.name()))
                {
                    barcode.fillIn(item.attrib("name"), item.attrib("value"));
                }
            }
        }
        barcodeFormats.put(barcode.name, barcode);
    }

    public static void main(
        String[] args)
        throws Exception
    {
        // Parses foo.lmf together with uc3.xml without formatting anything.
        new Layout().parse("foo.lmf");
    }

    static
    {
        baseFonts = new Font[]{new Font("Font6x9", 0, 6, 9),
            new Font("Font6x11", 1, 6, 11),
            new Font("Font6x13", 2, 6, 13),
            new Font("Font8x14", 3, 8, 14),
            new Font("Font12x20", 4, 12, 20),
            new Font("Font16x28", 5, 16, 28),
            new Font("Font16x42", 6, 16, 42),
            new Font("Font8x19", 7, 8, 19),
            new Font("Font12x20F", 8, 12, 20),
            new Font("Font12x26F", 9, 12, 26),
            new Font("Font10x14", 10, 10, 14),
            new Font("Font10x18", 11, 10, 18),
            new Font("Font8x7", 12, 8, 7),
            new Font("Font16x10", 13, 16, 10)};
        // Built with the first constructor, so its magnification is 1 by 1.
        defaultFont = new Font("default", 10, 1, 2);
    }

    /**
     * A font selection: name, printer font number, pixel cell size, and a whole-number
     * magnification in each direction.
     */
    private static class Font
    {
        String name;
        int number;
        int pixelWidth;
        int pixelHeight;
        int width;
        int height;

        Font(
            String name, int number, int pixelWidth, int pixelHeight)
        {
            this.name = name;
            this.number = number;
            this.pixelWidth = pixelWidth;
            this.pixelHeight = pixelHeight;
            this.width = 1;
            this.height = 1;
        }

        Font(
            String name, Font base, int pixelWidth, int pixelHeight)
        {
            this.name = name;
            this.number = base.number;
            this.pixelWidth = pixelWidth;
            this.pixelHeight = pixelHeight;
            // Integer division rounds down: width 14 on a 6-pixel base gives 2, and a size smaller
            // than the base cell gives 0.
            this.width = pixelWidth / base.pixelWidth;
            this.height = pixelHeight / base.pixelHeight;
        }
    }

    private class LayoutItem
    {
        /**
         * The text property sets this key, which is the id the format methods look fields up by;
         * fields without it all share "1".
         */
        String name = "1";
        int x;
        int y;

        void fillIn(
            String name, String value)
        {
            // Unrecognised property names are ignored; x and y must be decimal integers, or
            // NumberFormatException is thrown.
            if ("text".equals(name))
            {
                this.name = value;
            }
            else if ("x".equals(name))
            {
                this.x = Integer.parseInt(value);
            }
            else if ("y".equals(name))
            {
                this.y = Integer.parseInt(value);
            }
        }
    }

    private class Text
        extends LayoutItem
    {
        int rotation;
        int width;
        int align;
        Font font = defaultFont;

        void fillIn(
            String name, String value)
        {
            if ("rotation".equals(name))
            {
                this.rotation = Integer.parseInt(value);
            }
            else if ("width".equals(name))
            {
                this.width = Integer.parseInt(value);
            }
            else if ("align".equals(name))
            {
                // Unrecognised alignment values leave align unchanged; with left alignment or none
                // set, format adds no padding.
                if ("left".equals(value))
                {
                    this.align = PTR_BC_LEFT;
                }
                else if ("center".equals(value))
                {
                    this.align = PTR_BC_CENTER;
                }
                else if ("right".equals(value))
                {
                    this.align = PTR_BC_RIGHT;
                }
            }
            else if ("font.GetAt(0)".equals(name))
            {
                // Only fonts registered from uc3.xml are found; an unknown name keeps the current
                // font.
                Font f = (Font)fonts.get(value);
                if (f != null)
                {
                    this.font = f;
                }
            }
            else
            {
                super.fillIn(name, value);
            }
        }

        byte[] format(
            String data, String charset)
        {
            byte[] dataBytes;
            try
            {
                // If the charset name is unsupported, the platform default encoding is used
                // instead.
                dataBytes = data.getBytes(charset);
            }
            catch (UnsupportedEncodingException e)
            {
                dataBytes = data.getBytes();
            }
            // Field width in characters, using the font's pixel width as defined: field width 120
            // with a 12-pixel font gives 10.
            int length = width / font.pixelWidth;
            byte[] padBytes;
            switch (align)
            {
                case PTR_BC_RIGHT:
                    padBytes = padding(length - dataBytes.length);
                    break;
                case PTR_BC_CENTER:
                    // Centering pads on the left by half the spare space, rounded down: 10
                    // characters and 5 data bytes give 2 spaces. Data longer than the field is
                    // sent unpadded and is not cut.
                    padBytes = padding((length - dataBytes.length) / 2);
                    break;
                default:
                    padBytes = padding(0);
            }
            // 23 fixed bytes: 21 of header before the text and CR LF after it.
            byte[] result = new byte[dataBytes.length + padBytes.length + 23];
            result[0] = 0x1b; // ESC
            result[1] = 0x50; // P
            // x is written as three decimal digits and y as four, so x 45 and y 1230 give "045"
            // and "1230". Higher digits are dropped, so x 1045 also gives "045".
            result[2] = (byte)('0' + (x / 100) % 10);
            result[3] = (byte)('0' + (x / 10) % 10);
            result[4] = (byte)('0' + (x / 1) % 10);
            result[5] = (byte)('0' + (y / 1000) % 10);
            result[6] = (byte)('0' + (y / 100) % 10);
            result[7] = (byte)('0' + (y / 10) % 10);
            result[8] = (byte)('0' + (y / 1) % 10);
            result[9] = 0x1b; // ESC
            result[10] = 0x52; // R
            // One digit for the rotation in quarter turns: 90 gives '1' and 270 gives '3'.
            result[11] = (byte)('0' + rotation / 90);
            result[12] = 0x1b; // ESC
            result[13] = 0x46; // F
            // Two digits each for horizontal and vertical magnification, then one character for
            // the font number counted up from '0'.
            result[14] = (byte)('0' + (font.width / 10) % 10);
            result[15] = (byte)('0' + (font.width / 1) % 10);
            result[16] = (byte)('0' + (font.height / 10) % 10);
            result[17] = (byte)('0' + (font.height / 1) % 10);
            result[18] = (byte)('0' + font.number);
            result[19] = 0x1b; // ESC
            result[20] = 0x54; // T
            System.arraycopy(padBytes, 0, result, 21, padBytes.length);
            System.arraycopy(dataBytes, 0, result, 21 + padBytes.length, dataBytes.length);
            result[padBytes.length + dataBytes.length + 21] = 0x0d; // CR
            result[padBytes.length + dataBytes.length + 22] = 0x0a; // LF
            return result;
        }

        private byte[] padding(
            int count)
        {
            // A negative count, from data wider than the field, gives an empty pad.
            if (count < 0)
                count = 0;
            byte[] pad = new byte[count];
            for (int i = 0; i < count; i++)
            {
                pad[i] = ' ';
            }
            return pad;
        }

    }

    private class Barcode
        extends LayoutItem
    {
        int type;
        int font;
        int rotation;
        int height;

        void fillIn(
            String name, String value)
        {
            // Barcode names map to type digits 0 to 9; an unrecognised name leaves the type
            // unchanged, 0 at first, the same as EAN13.
            if ("barcodetype".equals(name))
            {
                if ("EAN13".equals(value))
                {
                    this.type = 0;
                }
                else if ("EAN8".equals(value))
                {
                    this.type = 1;
                }
                else if ("CODE39".equals(value))
                {
                    this.type = 2;
                }
                else if ("CODE93".equals(value))
                {
                    this.type = 3;
                }
                else if ("CODE128".equals(value))
                {
                    this.type = 4;
                }
                else if ("ITF".equals(value))
                {
                    this.type = 5;
                }
                else if ("UPC-A".equals(value))
                {
                    this.type = 6;
                }
                else if ("UPC-E".equals(value))
                {
                    this.type = 7;
                }
                else if ("2/5Interleaved".equals(value))
                {
                    this.type = 8;
                }
                else if ("EAN14".equals(value))
                {
                    this.type = 9;
                }
            }
            else if ("barcodefont".equals(name))
            {
                if ("small".equals(value))
                {
                    this.font = 0;
                }
                else if ("big".equals(value))
                {
                    this.font = 1;
                }
            }
            else if ("barcoderotation".equals(name))
            {
                this.rotation = Integer.parseInt(value);
            }
            else if ("height".equals(name))
            {
                this.height = Integer.parseInt(value);
            }
            else
            {
                super.fillIn(name, value);
            }
        }

        byte[] format(
            String data)
        {
            byte[] dataBytes = data.getBytes();
            byte trailerBytes[] = new byte[0];
            // Some types get a trailing byte. CR (13) is added for EAN13 data of 12 bytes, UPC-A
            // of 11 and EAN14 of 13, and always for CODE39, CODE93 and 2/5Interleaved. CODE128
            // gets 'n', and other types and lengths send the data alone.
            switch (type)
            {
                case 0:
                    if (dataBytes.length == 12)
                        trailerBytes = new byte[]{13};
                    break;
                case 2:
                case 3:
                case 8:
                    trailerBytes = new byte[]{13};
                    break;
                case 4:
                    trailerBytes = new byte[]{'n'};
                    break;
                case 6:
                    if (dataBytes.length == 11)
                        trailerBytes = new byte[]{13};
                    break;
                case 9:
                    if (dataBytes.length == 13)
                        trailerBytes = new byte[]{13};
                    break;
                default:
            }
            // 21 header bytes, then the data and any trailer; unlike text fields, no CR LF is
            // added.
            byte[] result = new byte[dataBytes.length + trailerBytes.length + 21];
            result[0] = 0x1b; // ESC
            result[1] = 0x50; // P
            result[2] = (byte)('0' + (x / 100) % 10);
            result[3] = (byte)('0' + (x / 10) % 10);
            result[4] = (byte)('0' + (x / 1) % 10);
            result[5] = (byte)('0' + (y / 1000) % 10);
            result[6] = (byte)('0' + (y / 100) % 10);
            result[7] = (byte)('0' + (y / 10) % 10);
            result[8] = (byte)('0' + (y / 1) % 10);
            result[9] = 0x1b; // ESC
            result[10] = 0x52; // R
            // Barcode rotation digits start at '7' rather than '0', so rotation 0 gives '7' and 90
            // gives '8'.
            result[11] = (byte)('7' + rotation / 90);
            result[12] = 0x1b; // ESC
            result[13] = 0x42; // B
            result[14] = (byte)('0' + type);
            // Height as three decimal digits, so 50 gives "050"; the font is one digit, 0 for
            // small and 1 for big.
            result[15] = (byte)('0' + (height / 100) % 10);
            result[16] = (byte)('0' + (height / 10) % 10);
            result[17] = (byte)('0' + (height / 1) % 10);
            result[18] = (byte)('0' + font);
            result[19] = 0x1b; // ESC
            result[20] = 0x43; // C
            System.arraycopy(dataBytes, 0, result, 21, dataBytes.length);
            System.arraycopy(trailerBytes, 0, result, 21 + dataBytes.length, trailerBytes.length);
            return result;
        }
    }
}
