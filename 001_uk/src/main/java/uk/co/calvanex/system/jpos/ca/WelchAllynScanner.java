package uk.co.calvanex.system.jpos.ca;

import uk.co.calvanex.system.jpos.DecodingException;
import uk.co.calvanex.system.jpos.Scanner;

public class WelchAllynScanner
 extends Scanner
{
    /**
     * Scanner input starts with ']'. The first three bytes are a prefix, and byte 1 holds the
     * symbology letter.
     */
    protected boolean isStartOfInput(char keyChar)
    { return keyChar == ']';
    }
     
    /**
     * The label is everything after the 3-byte prefix. Data shorter than 3 bytes throws
     * NegativeArraySizeException.
     */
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
	 case 'A': return 108;
	 case 'C': return 110;
	 case 'E': //12 12/13 = UPC/JAN; 8=EAN8
	     // The label length picks the type, so a 13-byte label with 'E' returns 104.
	     switch(scanData.length-3)
		 {
		  case 8 : return 103;
		  case 12 : return 101;
		  case 13 : return 104;
		  default : return 119;
		 }
	 case 'F': return 107;
	 case 'G': return 109;
	 case 'I': return 106;
	 case 'L': return 201;
	 case 'S': return 105;
	 default : return 501;
	}
    }
    
    protected int maxTimeout() { return 500; }
    protected String deviceName() { return "WelchAllyn.Scanner"; }
    protected int deviceVersion() { return 1; }
}
