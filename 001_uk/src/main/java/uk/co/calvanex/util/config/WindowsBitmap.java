/*
 * Decodes an uncompressed Windows BMP stream into an AWT Image. The static getBmpImage methods
 * build a private instance whose constructor reads and checks the headers, the colour map and
 * every pixel row in one pass, then hand its producer to the Toolkit. A 24-bit image is stored as
 * packed ARGB ints. A 1-, 4- or 8-bit image is stored as palette indices with an IndexColorModel.
 * getCode steps through each row using a byte and bit cursor kept in fields. A refused header or a
 * failed read leaves the error flag set, and the producer then only reports an image error.
 */
package uk.co.calvanex.util.config;

import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ColorModel;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.awt.image.IndexColorModel;
import java.awt.image.MemoryImageSource;
import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

public class WindowsBitmap {
    //--- Private Data -------------------------------------------------------------------------------------------------
    private int xorShift;
    /**
     * Together with xorShift, this is the read cursor that getCode advances within the current
     * row: xorPosn is the byte index and xorShift is the right shift that brings the next index
     * into the low bits. The constructor resets both at the start of every row.
     */
    private int xorPosn;
    /**
     * Opaque ARGB pixels, filled only for 24-bit images, in top-to-bottom, left-to-right order.
     */
    private int[] pixels;
    /**
     * Palette indices for 1-, 4- and 8-bit images, one byte per pixel in the same order as pixels,
     * interpreted through model.
     */
    private byte[] codes;
    boolean fullColour;
    ColorModel model;
    private int width;
    private int height;
    /**
     * Set true at the start of the constructor and cleared only after the last row is decoded, so
     * any early return or IOException makes getImageProducer return an ErrorImageSource.
     */
    private boolean error;

    //--- Static Methods -----------------------------------------------------------------------------------------------
    public static Image getBmpImage(Toolkit toolkit, String filename) throws FileNotFoundException {
        // A FileNotFoundException from opening propagates to the caller; a failure on close is
        // ignored because decoding has already finished by then.
        InputStream inp =  new BufferedInputStream(new FileInputStream(filename));
        Image image = getBmpImage(toolkit, inp);
        try {
            inp.close();
        } catch (IOException ioe) {}
        return image;
    }

    public static Image getBmpImage(Toolkit toolkit, InputStream inp)
    {
        // The constructor consumes all pixel data before createImage runs, so the image no longer
        // depends on the stream; the stream is not closed here.
        return toolkit.createImage(new WindowsBitmap(new DataInputStream(inp)).getImageProducer());
    }
    //--- Constructor --------------------------------------------------------------------------------------------------
    private WindowsBitmap(DataInputStream bmpfile) {
        byte[] bitMapFileHeader = null;
        byte[] bitMapInfoHeader = null;
        byte[] bmiColors = null;
        int bmpCodesPerByte = 0;

        try {
            error = true;
            //READ BitmapFileHeader (14 OS/2 or 14 Windows)
            //   WORD bfType;  //placeholder for bitmap signature, 2 bytes only
            //   DWORD bfSize; //size of BMP file
            //   WORD bfReserved1;
            //   WORD bfReserved2;
            //   DWORD bfOffBits;
            bitMapFileHeader = new byte[14];
            // readFully throws EOFException on a short stream, and the catch at the end turns that
            // into an error image.
            bmpfile.readFully(bitMapFileHeader);
            // Refuses any stream whose first two bytes are not the bitmap signature.
            if((bitMapFileHeader[0] != 0x42) || (bitMapFileHeader[1] != 0x4D))
                return;
            // Reads the two reserved words at offsets 6 to 9 as one little-endian int, so both
            // must be zero.
            if(getInt(bitMapFileHeader, 6) != 0)
                return;

            //Read in BitmapInfoHeader (only the 40 byte Windows form is handled)
            bitMapInfoHeader = new byte[40];
            bmpfile.readFully(bitMapInfoHeader);
            // The first field of the info header is its own size; 12 is the OS/2 core header, and
            // any size other than 40 is refused.
            int i = getShort(bitMapInfoHeader, 0);
            if(i == 12)
                return;
            if(i != 40)
                return;

            //Biplanes must be a 1
            if(getShort(bitMapInfoHeader, 12) != 1)
                return;

            //Compressed bitmaps are not handled.
            if(getInt(bitMapInfoHeader, 16) != 0)
                return;

            // Fields are read at their fixed offsets in the 40-byte header: width at 4, height at
            // 8, bit count at 14, image size at 20 and colours used at 36.
            int biWidth = getInt(bitMapInfoHeader, 4);
            int biHeight = getInt(bitMapInfoHeader, 8);
            //A negative height marks rows stored top down instead of bottom up
            boolean topDown = biHeight < 0;
            if(topDown)
                biHeight = -biHeight;
            short biBitCount = getShort(bitMapInfoHeader, 14);
            int biSizeImage = getInt(bitMapInfoHeader, 20);
            //need to do biXPelsPerMeter calculations...

            int biClrUsed = getInt(bitMapInfoHeader, 36);
            int bmpMask;
            // Each supported depth sets how many indices share a byte and the mask for one index.
            // A zero colour count means the full palette of 2 to the power of the depth. 24-bit
            // images have no palette, so no colour map is read for them.
            switch(biBitCount) {
                case 1:
                    if(biClrUsed == 0)
                        biClrUsed = 2;
                    bmpMask = 1;
                    bmpCodesPerByte = 8;
                    break;
                case 4:
                    if(biClrUsed == 0)
                        biClrUsed = 16;
                    bmpMask = 15;
                    bmpCodesPerByte = 2;
                    break;
                case 8:
                    if(biClrUsed == 0)
                        biClrUsed = 256;
                    bmpMask = 255;
                    bmpCodesPerByte = 1;
                    break;
                case 24:
                    biClrUsed = 0;
                    bmpMask = 0;
                    fullColour = true;
                    break;
                default:
                    return;
            }

            //Check the size
            if(biSizeImage == 0) {
                if(fullColour)
                    biSizeImage = biHeight * (((biWidth * 3)+ 3) / 4) * 4;
                else
                    biSizeImage = biHeight * ((biWidth / bmpCodesPerByte + 3) / 4) * 4;
            }

            //Read in the colour map
            bmiColors = new byte[biClrUsed * 4];
            // The colour map is read straight after the info header, and the pixel rows straight
            // after the colour map. The data offset in the file header is not consulted, so the
            // stream must have nothing between these parts.
            bmpfile.readFully(bmiColors);

            //Convert BGR to RGB in the colour map
            for(i=0; i < biClrUsed; i++)
            {
                // Each entry is stored as blue, green, red, reserved. Swapping bytes 0 and 2 and
                // setting byte 3 to 0xFF gives the red, green, blue, alpha order that
                // IndexColorModel reads when hasAlpha is true.
                int j = (int)bmiColors[i*4];
                bmiColors[i*4] = bmiColors[i*4+2];
                bmiColors[i*4+2] = (byte)j;
                bmiColors[i*4+3] = (byte)-1;
            }

            //read bitmap
            byte xorMask[][] = new byte[biHeight][];
            // Bytes per stored row, rounded up to a multiple of 4. For example, a 4-bit row of 5
            // pixels needs (5 + 1) / 2 = 3 bytes and is read as 4, and a 24-bit row of 5 pixels
            // needs 15 bytes and is read as 16.
            int j = fullColour ? biWidth * 3 : (biWidth + bmpCodesPerByte - 1)/bmpCodesPerByte;
            j = ((j + 3) / 4) * 4;
            for(i=0; i < biHeight; i++)
            {
                xorMask[i] = new byte[j];
                bmpfile.readFully(xorMask[i]);
            }

            width = biWidth;
            height = biHeight;

            if(fullColour)
            {
                pixels = new int[width*height];
            }
            else
            {
                codes = new byte[width * height];
                model =
                    new IndexColorModel(8, biClrUsed, bmiColors, 0, true);
            }
            int n = 0;
            // Output is written top row first. For a bottom-up file that is the last stored row,
            // so i counts down; for a top-down file the index is flipped so output starts at
            // stored row 0.
            for(i = biHeight - 1; i >= 0; i--)

            {
                // Resetting the cursor for each row skips the padding bytes at the end of the row
                // before. For a 4-bit image the first index comes from the high nibble, at shift
                // 4.
                xorShift = 8 - biBitCount;
                xorPosn = 0;
                byte row[] = xorMask[topDown ? biHeight - 1 - i : i];

                for(j = 0; j < biWidth; j++)
                {
                    if(fullColour)
                        pixels[n++] = getCode(row, biBitCount, bmpMask);
                    else
                        codes[n++] = (byte)getCode(row, biBitCount, bmpMask);
                }

            }
            error = false;
        } catch(IOException ex) {
        }
    }
    //--- getCode ------------------------------------------------------------------------------------------------------
    private int getCode(byte[]xorMask, int count, int mask) {
        // Returns the next pixel of the row and advances the shared cursor. A 24-bit pixel
        // consumes three bytes; a smaller depth consumes count bits from the current byte, highest
        // bits first.
        if(fullColour)
        {
            int red = xorMask[xorPosn++] & 0xff;
            int green = xorMask[xorPosn++] & 0xff;
            int blue = xorMask[xorPosn++] & 0xff;
            // The first byte of the triple lands in bits 0-7 and the third in bits 16-23, under an
            // opaque 0xFF alpha. So stored bytes 0x10, 0x20, 0x30 give 0xFF302010, which places
            // the file's blue, green, red order into the ARGB layout.
            return ((0xff00 | blue) << 8 | green) << 8 | red;
        }
        else
        {
            // The mask drops the sign bits that >> copies from a negative byte. For 4 bits, the
            // byte 0xA7 yields 0xA at shift 4, then 0x7 at shift 0. After that the shift would be
            // -4, so it wraps to 4 and the cursor moves to the next byte.
            int code = xorMask[xorPosn] >> xorShift & mask;
            xorShift -= count;
            if(xorShift < 0) {
                xorShift = 8 - count;
                xorPosn++;
            }
            return code;
        }
    }
    //--- Lower-level helper methods -----------------------------------------------------------------------------------
    private short getShort(byte[] array, int offset) {
        // Builds a little-endian 16-bit value: the low byte is masked to stop sign extension, and
        // the high byte is shifted into bits 8-15.
        return (short)((short)array[offset] & 0xff | (short)array[offset + 1] << 8);
    }
    private int getInt(byte[] array, int offset) {
        int data = 0;
        // Builds a little-endian 32-bit value by shifting in bytes from offset + 3 down to offset,
        // so the bytes 40, 0, 0, 0 give 40.
        for(int i = 3; i >= 0; i--)
        {
            data <<= 8;
            data |= (int)array[offset + i] & 0xff;
        }

        return data;
    }

    /**
     * Both MemoryImageSource forms use a scan width equal to the image width, matching the
     * one-entry-per-pixel arrays filled by the constructor.
     */
    private ImageProducer getImageProducer() {
        if(error) {
            return new ErrorImageSource();
        } else
        if(fullColour)
            return new MemoryImageSource(width, height, pixels, 0, width);
        else
            return new MemoryImageSource(width, height, model, codes, 0, width);
    }

    //--- Inner Classes ------------------------------------------------------------------------------------------------
    public static class ErrorImageSource implements ImageProducer {
        /**
         * Registered consumers; only removeConsumer takes them out.
         */
        public Vector consumers = new Vector();

        /**
         * Every call signals IMAGEERROR to all consumers registered so far, so earlier consumers
         * are told again each time another one is added.
         */
        public void addConsumer(ImageConsumer ic) {
            consumers.addElement(ic);
            Enumeration enum1 = consumers.elements();

            while(enum1.hasMoreElements()) {
                ((ImageConsumer)enum1.nextElement()).imageComplete(ImageConsumer.IMAGEERROR);
            }
        }

        public boolean isConsumer(ImageConsumer ic) {
            return consumers.contains(ic);
        }

        public void removeConsumer(ImageConsumer ic) {
            consumers.removeElement(ic);
        }

        /**
         * Production is just registration, which reports the error at once.
         */
        public void startProduction(ImageConsumer ic) {
            addConsumer(ic);
        }

        /**
         * There are no pixels, so there is nothing to resend.
         */
        public void requestTopDownLeftRightResend(ImageConsumer ic) {
        }
    }
}
