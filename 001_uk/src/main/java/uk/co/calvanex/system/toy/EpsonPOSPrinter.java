package uk.co.calvanex.system.toy;

import java.awt.Frame;
import java.awt.image.PixelGrabber;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import jpos.JposException;

import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.util.config.Bitmap;

public class EpsonPOSPrinter extends BasicPOSPrinter
{
	private static final byte[] SELECT_STATION = { (byte)0x1b, (byte)0x63, (byte)0x30 };
	private static final byte[] SELECT_ALIGNMENT = { (byte)0x1b, (byte)0x61 };
	private static final byte[] BARCODE_HEIGHT = { (byte)0x1d, (byte)0x68 };
	private static final byte[] BARCODE_WIDTH = { (byte)0x1d, (byte)0x77 };
	private static final byte[] BARCODE_HRIPOS = { (byte)0x1d, (byte)0x48 };
	private static final byte[] BARCODE_HRIFONT = { (byte)0x1d, (byte)0x66 };
	private static final byte[] BARCODE_LEADIN = { (byte)0x1d, (byte)0x6B };
	private static final byte[] BARCODE_LEADOUT = { (byte)0x00, (byte)0x0a };
	
	private static final int[] multilingual =
	{
		0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE,
		0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFE, 0xFF,
		0xAD, 0xBD, 0x9C, 0xCF, 0xBE, 0xDD, 0xF5, 0xF9, 0xB8, 0xA6, 0xAE, 0xAA, 0xF0, 0xA9, 0xEE, 0xF8,
		0xF1, 0xFD, 0xFC, 0xEF, 0xE6, 0xF4, 0xFA, 0xF7, 0xFB, 0xA7, 0xAF, 0xAC, 0xAB, 0xF3, 0xA8, 0xB7,
		0xB5, 0xB6, 0xC7, 0x8E, 0x8F, 0x92, 0x80, 0xD4, 0x90, 0xD2, 0xD3, 0xDE, 0xD6, 0xD7, 0xD8, 0xD1,
		0xA5, 0xE3, 0xE0, 0xE2, 0xE5, 0x99, 0x9E, 0x9D, 0xEB, 0xE9, 0xEA, 0x9A, 0xED, 0xE8, 0xE1, 0x85,
		0xA0, 0x83, 0xC6, 0x84, 0x86, 0x91, 0x87, 0x8A, 0x82, 0x88, 0x89, 0x8D, 0xA1, 0x8C, 0x8B, 0xD0,
		0xA4, 0x95, 0xA2, 0x93, 0xE4, 0x94, 0xF6, 0x9B, 0x97, 0xA3, 0x96, 0x81, 0xEC, 0xE7, 0x98,
	};
	private static final int[] katakana =
	{
	  0xA7, 0xB1, 0xA8, 0xB2, 0xA9, 0xB3, 0xAA, 0xB4, 0xAB, 0xB5,		    
		0xB6, 0xB6, 0xB7, 0xB7, 0xB8, 0xB8, 0xB9, 0xB9, 0xBA, 0xBA,
	  0xBB, 0xBB, 0xBC, 0xBC, 0xBD, 0xBD, 0xBE, 0xBE, 0xBF, 0xBF,
	  0xC0, 0xC0, 0xC1, 0xC1, 0xAF, 0xC2, 0xC2, 0xC3, 0xC3, 0xC4,
	  0xC4, 0xC5, 0xC6, 0xC7, 0xC8, 0xC9, 0xCA, 0xCA, 0xCA, 0xCB,
	  0xCB, 0xCB, 0xCC, 0xCC, 0xCC, 0xCD, 0xCD, 0xCD, 0xCE, 0xCE,
	  0xCE, 0xCF, 0xD0, 0xD1, 0xD2, 0xD3, 0xAC, 0xD4, 0xAD, 0xD5,
	  0xAE, 0xD6, 0xD7, 0xD8, 0xD9, 0xDA, 0xDB, 0xDC, 0xDC, 0xFE,
	  0xFE, 0xA6, 0xDD, 0xB3, 0xB6, 0xB9
	};

	private static final byte[] SELECT_CP1 = { (byte)0x1b, (byte)0x74, (byte)0x01 };
	private static final byte[] SELECT_CP2 = { (byte)0x1b, (byte)0x74, (byte)0x02 };
	private static final byte[] SELECT_CP19 = { (byte)0x1b, (byte)0x74, (byte)0x13 };
	
	private String bitmapName = null;

	/** HACK - Lines to paper cut */
	public int getRecLinesToPaperCut()
	{
		return 3;
	}

  /**
	 * Is printing receipt rich bitmaps supported?
	 *
	 * @return <code>true</code> if rich image format is supported,
	 *         otherwise <code>false</code>
	 */
	public boolean getCapRecBitmap()
	{
		return true;
	}

  /**
	 * Is printing slip rich bitmaps supported?
	 *
	 * @return <code>true</code> if rich image format is supported,
	 *         otherwise <code>false</code>
	 */
	public boolean getCapSlpBitmap()
	{
		return true;
	}

  /**
	 * Print a specific bitmap.<br>
	 * The bitmap is only downloaded to the printer when it differs from the
	 * last bitmap downloaded; it is then printed from the printer's memory.
	 *
	 * @param station Printer station
	 * @param fileName Name of file containing the bitmap (to be passed to ConfigFile)
	 * @param printWidth Not used
	 * @param alignment Not used
	 *
	 * @throws JposException If the station cannot be used or the bitmap cannot be loaded
	 */
	public void printBitmap(int station, String fileName, int printWidth, int alignment) throws JposException
	{
    switch(station)
    {
    case jpos.POSPrinterConst.PTR_S_RECEIPT:
      if(!getSlpEmpty()) throw new JposException(jpos.JposConst.JPOS_E_ILLEGAL);
      break;
    case jpos.POSPrinterConst.PTR_S_SLIP:
      if(getSlpEmpty()) throw new JposException(jpos.JposConst.JPOS_E_ILLEGAL);
      break;
    default:
      throw new JposException(jpos.JposConst.JPOS_E_ILLEGAL);
    }
    
		if(!fileName.equals(bitmapName))
		{
			Frame f = new Frame();
			Bitmap b = new Bitmap(new ConfigFile(fileName).getImage(f.getToolkit()),f);
			f.dispose();
		
			if(b.isError()) throw new JposException(jpos.JposConst.JPOS_E_NOEXIST);
			
			int width = b.getWidth();
			int height = b.getHeight();
			
			// Rounding width and height up to the nearest 8 dot multiple
			width = ((width+7)/8)*8;
			height = ((height+7)/8)*8;
		
			int[] pixels = new int[width*height];
			for(int i=0;i<width*height;i++) pixels[i] = 0xFFFFFFFF;
			
			PixelGrabber pg = new PixelGrabber(b.getImage(),0,0,b.getWidth(),b.getHeight(),
							pixels,0,width);
			try { pg.grabPixels(); }
			catch(InterruptedException e) { throw new JposException(jpos.JposConst.JPOS_E_NOEXIST); }
			
			// Header holds the size in 8 dot units, followed by the dot columns
			byte[] data = new byte[2+(width*height/8)];
			int offset = 0;
			data[offset++] = (byte)(width/8);
			data[offset++] = (byte)(height/8);
			
			for(int x=0;x<width;x++) for(int y=0;y<height;y+=8)
			{
				int d = 0;
				for(int i=0;i<8;i++)
				{
					int pix = pixels[x+(y+i)*width];
					
					int black = ((pix&0x00FFFFFF) == 0x00FFFFFF) ? 0 : 1;
					d = (d<<1) | black;
				}
				data[offset++] = (byte)d;
			}
			
			synchronized(SharedPort.lockObject())
			{
				SharedPort.write(ESC_BITMAP_LEADIN(), SharedPort.PRINTER_PORT);
				SharedPort.write(data, SharedPort.PRINTER_PORT);
			}
			bitmapName = fileName;
		}
		SharedPort.write(ESC_BITMAP_PRINT(), SharedPort.PRINTER_PORT);
	}

	/**
	 * Method called to get the command for initializing the printer for this device
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_INIT()
	{
		byte[] b = { (byte)0x1b, (byte)0x40 };
		return b;
	}
	
	/**
	 * Method called to get the command for cutting the paper in the printer
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_CUT()
	{
		byte[] b = { (byte)0x1d, (byte)0x56, (byte)0x01 };
		return b;
	}

	/**
	 * Method called to get the control code to enable bold printing
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_BOLD()
	{
		byte[] b = { (byte)0x1b, (byte)0x45, (byte)0x01 };
		return b;
	}
	
	/**
	 * Method called to get the control code to enable italic printing
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_ITALIC()
	{
		byte[] b = new byte[] {};
		return b;
	}

	/**
	 * Method called to get the control code to enable underlined printing
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_ULINE()
	{
		byte[] b = { (byte)0x1b, (byte)0x2d, (byte)0x01 };
		return b;
	}

	/**
	 * Method called to get the control code to enable double width text
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_DBLE_WIDTH()
	{
		byte[] b = { (byte)0x1d, (byte)0x21, (byte)0x10 };
		return b;
	}

	/**
	 * Method called to get the control code to enable double height text
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_DBLE_HEIGHT()
	{
		byte[] b = { (byte)0x1d, (byte)0x21, (byte)0x01 };
		return b;
	}

	/**
	 * Method called to get the control code to enable double width and double height text
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_DBLE_WIDTH_HEIGHT()
	{
		byte[] b = { (byte)0x1d, (byte)0x21, (byte)0x11 };
		return b;
	}

	/**
	 * Method called to get the control code to enable normal width and height text
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_NORMAL_WIDTH_HEIGHT()
	{
		byte[] b = { (byte)0x1d, (byte)0x21, (byte)0x00 };
		return b;
	}

	/**
	 * Method called to get the control code to disable all/any required formatting attributes
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_NORMAL()
	{
		byte[] b = { (byte)0x1b, (byte)0x45, (byte)0x00, (byte)0x1b, (byte)0x2d, (byte)0x00, (byte)0x1d, (byte)0x21, (byte)0x00 };
		return b;
	}

	/**
	 * Method called to get the control code to select slip printer and enable inserting
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_INSERT()
	{
		byte[] b = { (byte)0x1b, (byte)0x63, (byte)0x30, (byte)0x04 };
		return b;
	}

	/**
	 * Method called to get the control code to select slip printer and enable eject
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_EJECT()
	{
		byte[] b = { (byte)0x10, (byte)0x05, (byte)0x03, (byte)0x1b, (byte)0x71 };
		return b;
	}
	
	/**
	 * Method called to get the control code to leadin bitmap printing
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_BITMAP_LEADIN()
	{
		byte[] b = { (byte)0x1d, (byte)0x2a};
		return b;
	}
	
	/**
	 * Method called to get the control code to print a previously leaded in bitmap
	 * @return Escape sequence for the device
	 */
	protected byte[] ESC_BITMAP_PRINT()
	{
		byte[] b = { (byte)0x1d, (byte)0x2f, (byte)0x03 };
		return b;
	}
	
	/**
	 * Convert string to native representation for printer
	 */
	protected byte[] unicodeToNative(String unicode)
	{
		return unicodeToNativeImpl(unicode);
	}

	/**
	 * Convert string to native representation for printer
	 */
	public static byte[] unicodeToNativeImpl(String unicode)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		
		int codepage = 0;
		
		try
		{
			for(int i=0;i<unicode.length();i++)
			{
				char c = unicode.charAt(i);
				
				if(c >= 0x30A1 && c <= 0x30F6)
				{
					if(codepage != 1) baos.write(SELECT_CP1);
					codepage = 1;
					baos.write(katakana[c-0x30A1]);
				}
				else if(c >= 0xFF61 && c <= 0xFF9F)
				{
					if(codepage != 1) baos.write(SELECT_CP1);
					codepage = 1;
					baos.write(c-0xFF61+0xA1);
				}
				else if(c >= 0x0080 && c <= 0x00FF)
				{
					if((codepage != 2)&&(codepage != 19)) { baos.write(SELECT_CP2); codepage = 2; }
					baos.write(multilingual[c-0x0080]);
				}
				else if(c == 0x20AC)	// Euro
				{
					if(codepage != 19) baos.write(SELECT_CP19);
					codepage = 19;
					baos.write(0xD5);
				}
				else baos.write(c);
			}        
		}
		catch(IOException e) {}
		return baos.toByteArray();
	}

  /**
	  * Is printing receipt bar codes is supported?
	  *
	  * @return <code>true</code> if rich image format is supported,
		*         otherwise <code>false</code>
	  */
	 public boolean getCapRecBarCode()
	 {
	   return true;
	 }
 
 /**
      * Print a bar code on the receipt printer.
      *
      * @param station Printer station, only the receipt station is supported
      * @throws JposException if there is a problem printing
      */
     public void printBarCode(
			 int station,
 			String data,  // Data to encode
 			int symbology,  // Symbology of the bar code
 			int height,  // Height of the bar code
 			int width,  // Width (narrow) of the bar code
 			int alignment,  // Where to align the bar code on the slip
 			int HRI)
 		  throws JposException
 	  {
 			if(station != jpos.POSPrinterConst.PTR_S_RECEIPT)
 				throw new JposException(jpos.JposConst.JPOS_E_ILLEGAL,"Bar Codes Only Supported for Receipts");
 			
 			symbology = convertToEpsonBarCodeSymbology(symbology);
 			
 			if(HRI == jpos.POSPrinterConst.PTR_BC_TEXT_NONE) HRI = 0;
 			else if(HRI == jpos.POSPrinterConst.PTR_BC_TEXT_ABOVE) HRI = 1;
 			else if(HRI == jpos.POSPrinterConst.PTR_BC_TEXT_BELOW) HRI = 2;
 			if((HRI < 0)||(HRI > 3)) HRI = 3;
 			if(alignment == jpos.POSPrinterConst.PTR_BC_LEFT) alignment = 0;
 			else if(alignment == jpos.POSPrinterConst.PTR_BC_CENTER) alignment = 1;
 			else if(alignment == jpos.POSPrinterConst.PTR_BC_RIGHT) alignment = 2;
 			if((alignment < 0)||(alignment > 2)) alignment = 1;
 			if((height < 1)||(height > 255)) height = 162;
 			if((width < 2)||(width > 6)) width = 3;
 				
 			synchronized(SharedPort.lockObject())
 			{
 				byte[] s = { (byte)station };
 				SharedPort.write(SELECT_STATION, SharedPort.PRINTER_PORT);
 				SharedPort.write(s, SharedPort.PRINTER_PORT);
 				byte[] a = { (byte)alignment };
 				SharedPort.write(SELECT_ALIGNMENT, SharedPort.PRINTER_PORT);
 				SharedPort.write(a, SharedPort.PRINTER_PORT);
 				byte[] h = { (byte)height };
 				SharedPort.write(BARCODE_HEIGHT, SharedPort.PRINTER_PORT);
 				SharedPort.write(h, SharedPort.PRINTER_PORT);
 				byte[] w = { (byte)width };
 				SharedPort.write(BARCODE_WIDTH, SharedPort.PRINTER_PORT);
 				SharedPort.write(w, SharedPort.PRINTER_PORT);
 				byte[] H = { (byte)HRI };
 				SharedPort.write(BARCODE_HRIPOS, SharedPort.PRINTER_PORT);
 				SharedPort.write(H, SharedPort.PRINTER_PORT);
 				SharedPort.write(BARCODE_LEADIN, SharedPort.PRINTER_PORT);
 			
 				boolean terminated = (symbology <= 6);
 				
 				byte[] m = !terminated ? new byte[] { (byte)symbology, (byte)data.length() } : new byte[] { (byte)symbology };
 				SharedPort.write(m, SharedPort.PRINTER_PORT);
 				SharedPort.write(data.getBytes(), SharedPort.PRINTER_PORT);
 				if(terminated) SharedPort.write(BARCODE_LEADOUT, SharedPort.PRINTER_PORT);
 			}
 	  }
 	
 	/**
 	 * Convert JPOS bar code symbology to Epson symbology
 	 */
 	protected int convertToEpsonBarCodeSymbology(int JPosBarCodeSymbology) throws JposException
 	{
 		switch(JPosBarCodeSymbology)
 		{
 		case PTR_BCS_UPCA:	// UPC-A
 			return 0;
 			
 		case PTR_BCS_UPCE:	// UPC-E
 			return 1;
 			
 		case PTR_BCS_EAN8:	// EAN-8
 			return 3;
 			
 		case PTR_BCS_EAN13:	// EAN-13
 			return 2;
 			
 		case PTR_BCS_ITF:	// ITF
 			return 5;
 			
 		case PTR_BCS_Codabar:	// Codabar
 			return 6;
 		
 		case PTR_BCS_Code39:	// Code 39
 			return 4;
 		
 		default:
 		  System.out.println("Cannot convert JPOS Symbology "+JPosBarCodeSymbology+" to Epson Symbology");
      throw new JposException(jpos.JposConst.JPOS_E_ILLEGAL,"Cannot convert JPOS Symbology "+JPosBarCodeSymbology+" to Epson Symbology");
 		}
 	}
	
}
