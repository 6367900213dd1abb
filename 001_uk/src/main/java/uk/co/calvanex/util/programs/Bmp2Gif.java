package uk.co.calvanex.util.programs;

import java.awt.Color;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

//
//  Bmp2Gif is a Class file to convert Windows BMP and ICO files
//  into GIF89a files.  It supports 1, 4, 8 and 24-bit images but
//  reduces 24-bit images to a 216 colour palette.
//
public class Bmp2Gif {
	
    /**
     * All converter state lives in static fields shared by main, getCode and emitCode, so only one
     * conversion can run at a time.
     */
    private static DataInputStream bmpfile;
    private static DataOutputStream giffile;
    
    private static byte[] iconHeader;
    private static byte[][] iconDirEntry;
    private static int idCount;
    
    // Defines the windows bitmap header
    private static byte[] bitMapFileHeader;
    private static byte[] bitMapInfoHeader;
    private static byte[][] bmiColors;
    private static byte[][] xorMask;
    private static byte[][] andMask;
    
    private static int biWidth;
    private static int biHeight;
    private static short biBitCount;
    private static int biSizeImage;
    private static int biClrUsed;

    private static byte[] header;
    private static byte[] logicalScreenDescriptor;
    private static byte[] graphicControlExtension;
    private static byte[] imageDescriptor;

    private static int colorTableSize;	
    private static int bmpCodesPerByte;	// number of bmp codes in a byte
    private static int bmpMask;			// bmp code mask
    private static int xorShift;
    private static int andShift;
    private static int xorPosn;
    private static int andPosn;
    
    /**
     * Encoded bytes are collected here and written as GIF data sub-blocks of at most 225 bytes
     * each, each preceded by its length byte.
     */
    private static byte[] codeBuffer = new byte[225];
    private static int codeBufferLength = 0;
    
    /**
     * currentValue holds code bits not yet written, low bits first, and currentShift counts them;
     * after emitCode returns the count is always below 8.
     */
    private static int currentValue = 0;
    private static int currentShift = 0;
    
    /**
     * The code size never grows, so clearFreq must equal 2^codeSize - clearCode - 2. With 9-bit
     * codes, 512 - 256 - 2 = 254, so the decoder's table stops at entry 510 and never needs 10
     * bits.
     */
    private static int codeSize;			// number of bits per LZW code
    private static int clearCode;			// a reset code
    private static int clearFreq;			// max codes before a reset

    private static boolean fullColour = false;
    private static boolean isIcon = true;
    private static byte[] background = new byte[3];

    private static String filename;	
    private static int count;

    private static String s;
    private static int i;
    private static int j;

    
    //
    //  The main routine loops through all required images
    //
    public static void main(String[] args) {
        try {
            if (args.length != 1) {
                System.out.println("usage: Bmp2Gif filename");
                return;
            }
	    
            filename = args[0];
            bmpfile = new DataInputStream(new BufferedInputStream(new FileInputStream(filename)));

            // See if we have a file with an icon or bmp extension
            isIcon = filename.endsWith(".ico");

            // Remove extension to give filename for GIF
            i = filename.lastIndexOf('.');
            // The extension is stripped only when the dot comes after the last separator, so a dot
            // in a directory name is left alone.
            if (i > filename.lastIndexOf(File.separatorChar)) {
                filename = filename.substring(0, i);
            }
	    
            // For ICO files, we have to many bitmaps or overlay icons
            if (isIcon) {
                iconHeader = new byte[6];

                // Get header
                bmpfile.readFully(iconHeader);
                // ICO header rule: the reserved word must be 0 and the type must be 1, and the
                // image count is at offset 4.
                if (getShort(iconHeader, 0) != 0
                    || getShort(iconHeader, 2) != 1) {
                    System.out.println("Not an icon file");
                    return;
                }

                //  We can have more than one in 
                // an icon - use the idCount to 
                // loop through them
                idCount = getShort(iconHeader, 4);
                // All 16-byte directory entries are read first. The bitmaps are then read one
                // after another in directory order, and the entries' offset fields are not used.
                iconDirEntry = new byte[idCount][];
                for (count = 0; count < idCount; count++) {
                    iconDirEntry[count] = new byte[16];
                    // Get the directory entries for
                    // each icon
                    bmpfile.readFully(iconDirEntry[count]);
                }
		
                // Background colour (stored as blue, green, red)
                background[0] = (byte)Color.white.getBlue();
                background[1] = (byte)Color.white.getGreen();
                background[2] = (byte)Color.white.getRed();
            }
            else {
                bitMapFileHeader = new byte[14];

                // Get the header
                bmpfile.readFully(bitMapFileHeader);
                // The file must start with "BM" and its reserved field at offset 6 must be zero.
                if (bitMapFileHeader[0] != 0x42
                    || bitMapFileHeader[1] != 0x4D
                    || getInt(bitMapFileHeader, 6) != 0) {
                    System.out.println("Not a bitmap");
                    return;
                }
                idCount = 1;
            }

            // loop through the bitmaps
            for (count = 0; count < idCount; count++) {

                bitMapInfoHeader = new byte[40];

                // Get Bitmap Information
                bmpfile.readFully(bitMapInfoHeader);

                // check the header is ok for our use
                i = getShort(bitMapInfoHeader, 0);
                if (i == 12) {
                    System.out.println("Cannot process OS/2 bitmap");
                    return;
                }
                if (i != 40) {
                    System.out.println("Invalid bitmap: bad biSize");
                    return;
                }
                if (getShort(bitMapInfoHeader, 12) != 1) {
                    System.out.println("Invalid bitmap: bad biPlanes");
                    return;
                }
                // biCompression must be 0 because the pixel reader only handles uncompressed rows.
                if (getInt(bitMapInfoHeader, 16) != 0) {
                    System.out.println("Cannot process compressed bitmap");
                    return;
                }

                // Get values from the header required for our use
                biWidth = getInt(bitMapInfoHeader, 4);
                biHeight = getInt(bitMapInfoHeader, 8);
                biBitCount = getShort(bitMapInfoHeader, 14);
                biSizeImage = getInt(bitMapInfoHeader, 20);
                biClrUsed = getInt(bitMapInfoHeader, 36);

                // Set values according to the bitmap being 1, 4, 8 or 24 bit
                switch (biBitCount) {
                    case 1:
                        if (biClrUsed == 0) {
                            biClrUsed = 2;
                        }
                        bmpMask = 0x01;
                        bmpCodesPerByte = 8;
                        break;
                    case 4:
                        if (biClrUsed == 0) {
                            biClrUsed = 16;
                        }
                        bmpMask = 0x0F;
                        bmpCodesPerByte = 2;
                        break;
                    case 8:
                        if (biClrUsed == 0) {
                            biClrUsed = 256;
                        }
                        bmpMask = 0xFF;
                        bmpCodesPerByte = 1;
                        break;
                    case 24:
                        biClrUsed = 0;
                        fullColour = true;
                        break;
                    default:
                        System.out.println("Invalid bitmap: bad biBitCount");
                        return;
                }

                // For icons, check the header parameters match
                if (isIcon) {
                    // Icon bitmaps give a doubled height covering both the XOR and AND masks, so
                    // the height is halved when it does not match the directory entry.
                    if (biHeight != iconDirEntry[count][1]) {
                        biHeight /= 2;
                    }
                    if (biWidth != iconDirEntry[count][0]) {
                        System.out.println("Invalid bitmap: bad bWidth");
                        return;
                    }
                    if (biHeight != iconDirEntry[count][1]) {
                        System.out.println("Invalid bitmap: bad bHeight");
                        return;
                    }
                    if (biClrUsed != iconDirEntry[count][2]) {
                        System.out.println("Invalid bitmap: bad bColorCount");
                        return;
                    }
                }

                // Check the biSizeImage is ok
                if (biSizeImage == 0) {
                    // Rows are padded to a multiple of 4 bytes. For example, a 24-bit image 10
                    // pixels wide has 30 bytes per row, padded to 32.
                    if (fullColour)
                        biSizeImage = biHeight
                            * (((biWidth * 3 + 3) / 4) * 4);
                    else
                        biSizeImage = biHeight
                            * ((((biWidth + bmpCodesPerByte - 1) / bmpCodesPerByte + 3) / 4) * 4);
                }
		
                // Check the file offset bit is ok (except for icon files)
                if (!isIcon) {
                    // The pixel data must start right after the 14-byte file header, the 40-byte
                    // info header and the palette. An 8-bit, 256-colour file gives 54 + 1024 =
                    // 1078.
                    if (getInt(bitMapFileHeader, 10) != 54 + (biClrUsed * 4)) {
                        System.out.println("Invalid bitmap: bad bfOffBits");
                        return;
                    }
                    if (getInt(bitMapFileHeader, 2) != 54 + (biClrUsed * 4)
                                + biSizeImage) {
                        System.out.println("Invalid bitmap: bad bfSize");
                        return;
                    }
                }
		
                // get the bitmap palette
                bmiColors = new byte[biClrUsed][];
                for (i = 0; i < biClrUsed; i++) {
                    bmiColors[i] = new byte[4];
                    bmpfile.readFully(bmiColors[i]);
                }

                //  get the mask information - an xor mask to get the rgb 
                // information and possibly and add an and mask for the 
                // transparent information (only for icon files)
        	
                // xor mask
                j = fullColour ? biWidth * 3
                        : (biWidth + bmpCodesPerByte - 1) / bmpCodesPerByte;
                j = ((j + 3) / 4) * 4;
                xorMask = new byte[biHeight][];
                for (i = 0; i < biHeight; i++) {
                    xorMask[i] = new byte[j];
                    bmpfile.readFully(xorMask[i]);
                }
		
                // and mask - only for icons
                if (isIcon) {
                    // The AND mask holds one bit per pixel with 4-byte row padding. A 16-pixel row
                    // is 2 bytes, padded to 4.
                    j = biWidth / 8;
                    j = ((j + 3) / 4) * 4;
                    andMask = new byte[biHeight][];
                    for (i = 0; i < biHeight; i++) {
                        andMask[i] = new byte[j];
                        bmpfile.readFully(andMask[i]);
                    }
                }

                // set filename (which in the case of icons is sequential)
                if (idCount > 1) {
                    // Multi-image icons produce name0.gif, name1.gif and so on.
                    s = filename + Integer.toString(count) + ".gif";
                } 
                else {
                    s = filename + ".gif";
                }

                // create GIF file
                giffile = new DataOutputStream(new BufferedOutputStream(
                            new FileOutputStream(s)));

                // write header block
                header = new byte[6];
                header[0] = 0x47; // G
                header[1] = 0x49; // I
                header[2] = 0x46; // F
                header[3] = 0x38; // 8
                header[4] = 0x39; // 9
                header[5] = 0x61; // a
                giffile.write(header);

                // write logical descriptor information
                logicalScreenDescriptor = new byte[7];
                // Sizes are cast to 16-bit little-endian fields.
                setShort(logicalScreenDescriptor, 0, (short) biWidth);
                setShort(logicalScreenDescriptor, 2, (short) biHeight);

                // The low three bits of the packed byte declare a table of 2^(n+1) entries and
                // must agree with colorTableSize (0x88 gives 2, 0x99 gives 4, 0xBB gives 16, 0xCC
                // gives 32, 0xFF gives 256). Icons double the palette to hold inverse colours.
                // clearCode is never below 4 because the GIF minimum code size is at least 2.
                switch (biBitCount) {
                    case 1:
                        if (isIcon) {
                            logicalScreenDescriptor[4] = (byte)0x99;
                            colorTableSize = 4;
                            clearCode = 4;
                            clearFreq = 2;
                            codeSize = 3;
                        }
                        else {
                            logicalScreenDescriptor[4] = (byte)0x88;
                            colorTableSize = 2;
                            clearCode = 4;
                            clearFreq = 2;
                            codeSize = 3;
                        }
                        break;
                    case 4:
                        if (isIcon) {
                            logicalScreenDescriptor[4] = (byte)0xCC;
                            colorTableSize = 32;
                            clearCode = 32;
                            clearFreq = 30;
                            codeSize = 6;
                        }
                        else {
                            logicalScreenDescriptor[4] = (byte)0xBB;
                            colorTableSize = 16;
                            clearCode = 16;
                            clearFreq = 14;
                            codeSize = 5;
                        }
                        break;
                    case 8:
                    case 24:
                        if (isIcon) {
                            System.out.println("Cannot process 256-colour icon");
                            return;
                        }
                        logicalScreenDescriptor[4] = (byte)0xFF;
                        colorTableSize = 256;
                        clearCode = 256;
                        clearFreq = 254;
                        codeSize = 9;
                        break;
                }
                // Background colour index 0 and no pixel aspect ratio.
                logicalScreenDescriptor[5] = 0x00;
                logicalScreenDescriptor[6] = 0x00;
                giffile.write(logicalScreenDescriptor);

                // write colour table
                i = 0;
                if (fullColour) {
                    byte[] b = new byte[3];
                    for (int red = 0; red < 6; red++) {
                        for (int green = 0; green < 6; green++) {
                            for (int blue = 0; blue < 6; blue++) {
                                // There are six levels (0, 51, ..., 255) per channel, giving 216
                                // entries in red-major order. This is the same order getCode
                                // builds as red*36 + green*6 + blue.
                                b[0] = (byte) (red * 51);
                                b[1] = (byte) (green * 51);
                                b[2] = (byte) (blue * 51);
                                giffile.write(b);
                                i++;
                            }
                        }
                    }
                } 
                else {
                    while (i < biClrUsed && i < colorTableSize) {
                        // BMP stores blue, green, red, but the GIF table wants red, green, blue.
                        giffile.write(bmiColors[i][2]);
                        giffile.write(bmiColors[i][1]);
                        giffile.write(bmiColors[i][0]);
                        i++;
                    }

                    //  we need to draw the cursor in inverse, so put inverse 
                    // colours in the colour table
                    if (isIcon) {
                        j = 0;
                        while (j < biClrUsed && i < colorTableSize) {
                            // XORing with the white background gives each palette colour's
                            // inverse. These fill the upper half of the icon table, at index
                            // biClrUsed + n.
                            giffile.write(bmiColors[j][2] ^ background[2]);
                            giffile.write(bmiColors[j][1] ^ background[1]);
                            giffile.write(bmiColors[j][0] ^ background[0]);
                            i++;
                            j++;
                        }
                    }
                }

                // write any blank colors which are the correct colour table size
                while (i < colorTableSize) {
                    // The table is padded to the size declared in the packed byte. For example,
                    // 24-bit images get 40 black entries after the 216 cube entries.
                    giffile.write(new byte[3]);
                    i++;
                }

                if (isIcon) {
                    //  write Graphics Control Extension block to allow 
                    // transparency (icons only)
                    graphicControlExtension = new byte[8];
                    graphicControlExtension[0] = 0x21; // GIF Extension Code
                    graphicControlExtension[1] = (byte)0xF9; 
                    								// Graphics Control Label
                    graphicControlExtension[2] = 0x04; 
                    								// Block Size (constant 4)
                    graphicControlExtension[3] = 0x01; // transparent color flag
                    setShort(graphicControlExtension, 4, (short) 0); // delay time

                    //  Select colour from list allowing for inverse of   colours
                    graphicControlExtension[6] = (byte) biClrUsed; 	// 0 indexed
                    graphicControlExtension[7] = 0x00; 				// Block Terminator
                    giffile.write(graphicControlExtension);
                }

                // write image descriptor block
                imageDescriptor = new byte[10];
                imageDescriptor[0] = 0x2C; 	// GIF Image Separator (allows ready
                							// identification of image blocks)
                setShort(imageDescriptor, 1, (short) 0);	// Image Left Position
                setShort(imageDescriptor, 3, (short) 0); 	// Image Top Position
                setShort(imageDescriptor, 5, (short) biWidth); 
                setShort(imageDescriptor, 7, (short) biHeight);
                // Neither a local colour table nor interlacing is used.
                imageDescriptor[9] = 0x00; // No local color table
                giffile.write(imageDescriptor);

                // LZW code size (the minus one recognises the clear code)
                giffile.writeByte(codeSize - 1);
		
                //  write the data - the loops are ordered to deal with to the 
                // way Windows stores bitmaps compared to GIFs
                for (i = biHeight - 1; i >= 0; i--) {
                    // Each padded row starts on a byte boundary. The first pixel sits in the top
                    // bits, so for 4 bits the first shift is 4.
                    xorShift = 8 - biBitCount;
                    andShift = 7;
                    xorPosn = 0;
                    andPosn = 0;
                    // process the width of the image
                    for (j = 0; j < biWidth; j++) {
                        // Sending a clear every clearFreq codes, and at each row start, keeps the
                        // decoder's table below the next code width. Every pixel is therefore
                        // written as a literal code.
                        if ((j % clearFreq) == 0) {
                            emitCode(clearCode);
                        }
			
                        // Only pass the and mask (an array of bits
                        // representing the transparent pixels) if we
                        // have an icon.
                        emitCode(getCode(xorMask[i], isIcon ? andMask[i]
                                : null));
                    }
                }

                // write ending code number
                emitCode(clearCode + 1);

                //  write any entries waiting in the current value
                // (which will be code-size bits long)
                if (currentShift > 0) {
                    // Leftover bits, fewer than 8, are padded with zeros into one final byte.
                    emitByte(currentValue & 0xFF);
                }

                // write remaining information in code buffer
                if (codeBufferLength > 0) {
                    // The last sub-block may hold anywhere from 1 to 225 bytes.
                    giffile.writeByte(codeBufferLength);
                    giffile.write(codeBuffer, 0, codeBufferLength);
                }

                // start the next image with an empty encoder
                codeBufferLength = 0;
                currentValue = 0;
                currentShift = 0;
		
                // write block terminator
                giffile.writeByte(0x00);

                // write GIF terminator, close file and output some useful info 

                giffile.writeByte(0x3B);
                giffile.close();

                System.out.println("Filename:  " + s);
                System.out.println("  width:   " + biWidth);
                System.out.println("  height:  " + biHeight);
                System.out.println("  colours: " + colorTableSize);
                System.out.println();
            }

            // need to close bmp file
            bmpfile.close();

        }
        catch (Throwable t) {
            // Any failure ends the run here, including an EOFException from readFully on truncated
            // input.
            System.out.println(t.toString());
            t.printStackTrace();
        }
    }

    //
    //  Get the image bit information and generate the code.  This uses two 
    // arrays - one for the colour information, and possibly one for the alpha 
    // information (using an and bit mask).
    //
    private static int getCode(byte[] xorMask, byte[] andMask) {

        int code;

        if (fullColour) {
            // for a 24 bit image, reduce to a 216 colour palette
            int blue = xorMask[xorPosn++] & 0xFF;
            int green = xorMask[xorPosn++] & 0xFF;
            int red = xorMask[xorPosn++] & 0xFF;

            // Rounds each channel to the nearest of six levels. For example, 128 becomes
            // (128+25)/51 = 3, i.e. level 153, and 255 becomes 5.
            red = (red + 25) / 51;
            green = (green + 25) / 51;
            blue = (blue + 25) / 51;

            code = blue + (green + red * 6) * 6;
        }
        else {
            // for 1, 4 or 8 bit images

            // get the "next" colour from the xorMask
            code = (xorMask[xorPosn] >> xorShift) & bmpMask;
            xorShift -= biBitCount;
            if (xorShift < 0) {
                xorShift = 8 - biBitCount;
                xorPosn++;
            }

            // for icons, there is a transparency mask so get that value and if
            // the bit is set, offset the code by biClrUsed into the inverse colours
            if (andMask != null) {
                // AND mask bits are also read high bit first, one per pixel.
                int i = (andMask[andPosn] >> andShift) & 1;
                andShift--;
                if (andShift < 0) {
                    andShift = 7;
                    andPosn++;
                }
                if (i != 0)
                    code += biClrUsed;
            }
        }
        return code;
    }

    //
    //  Add the code to current value and write out any values > 8 bits as bytes 
    // to the code buffer
    //
    private static void emitCode(int code) throws IOException {
	
        // GIF packs codes least significant bit first. Since currentShift is below 8 on entry and
        // codes are at most 9 bits, the value fits in 16 bits.
        currentValue |= (code << currentShift);
        currentShift += codeSize;
	
        while (currentShift >= 8) {
            emitByte(currentValue & 0xFF);
            currentValue >>= 8;
            currentShift -= 8;
        }
    }

    //
    //  Put the current byte into the code buffer - if the code buffer is full, 
    // write to the GIF file
    //
    private static void emitByte(int value) throws IOException {

        // The buffer is flushed before adding a byte, never after, so the final partial block is
        // left for main to write.
        if (codeBufferLength == 225) {
            giffile.writeByte(225);
            giffile.write(codeBuffer, 0, 225);
            codeBufferLength = 0;
        }
        codeBuffer[codeBufferLength++] = (byte)value;
    }
    
    //
    //  Utility routine for getting data
    //
    private static short getShort(byte[] data, int offset) {
        // Reads a little-endian 16-bit value as a signed short, so values above 32767 come back
        // negative.
        return (short)(((short)data[offset] & 0xFF)
            | ((short)data[offset+1] << 8));
    }
    
    //
    //  Utility routine for getting data
    //
    private static int getInt(byte[] data, int offset) {
        // Reads a little-endian 32-bit value, with bytes offset to offset+3 required.
        int l = 0;
        for (int i = 3; i >= 0; i--)
            l = (l << 8) | (data[offset+i] & 0xFF);
        return l;
    }

    //
    //  Utility routine for writing data.
    //
    private static void setShort(byte[] data, int offset, short value) {
        // Writes low byte first, as both BMP and GIF store 16-bit fields.
        data[offset] = (byte)value;
        data[offset+1] = (byte)(value >> 8);
    }
}
