/*
 * Decodes scanner input that starts with ']' and a symbology identifier character: the bytes after
 * the three-byte prefix form the label, and the identifier character picks the JavaPOS scan data
 * type.
 */
package uk.co.calvanex.system.jpos.ca;

import uk.co.calvanex.system.jpos.DecodingException;
import uk.co.calvanex.system.jpos.Scanner;

public class WelchAllynScanner
 extends Scanner
{
    protected boolean isStartOfInput(char keyChar)
    { return keyChar == ']';
    }
     
    protected byte[] parseScanDataLabel(byte[] scanData)
     throws DecodingException
    { byte[] scanDataLabel = new byte[scanData.length-3];
      System.arraycopy(scanData, 3, scanDataLabel, 0, scanDataLabel.length);
      return scanDataLabel;
    }
    
    // Maps the symbology identifier character to a JavaPOS scan data type.
    protected int parseScanDataType(byte[] scanData)
     throws DecodingException
    { switch((char) scanData[1])
	{
	 case 'A': return SCAN_SDT_Code39;
	 case 'C': return SCAN_SDT_Code128;
	 case 'E': //12 12/13 = UPC/JAN; 8=EAN8
	     // The label length, found the same way as in parseScanDataLabel, selects the type, so a
	     // 13-digit 'E' label is EAN13.
	     switch(scanData.length-3)
		 {
		  case 8 : return SCAN_SDT_EAN8;
		  case 12 : return SCAN_SDT_UPCA;
		  case 13 : return SCAN_SDT_EAN13;
		  default : return SCAN_SDT_EAN13_S;
		 }
	 case 'F': return SCAN_SDT_Codabar;
	 case 'G': return SCAN_SDT_Code93;
	 case 'I': return SCAN_SDT_ITF;
	 case 'L': return SCAN_SDT_PDF417;
	 case 'S': return SCAN_SDT_TF;
	 default : return SCAN_SDT_OTHER;
	}
    }
    
    protected int maxTimeout() { return 500; }
    protected String deviceName() { return "WelchAllyn.Scanner"; }
    protected int deviceVersion() { return 1; }
}
