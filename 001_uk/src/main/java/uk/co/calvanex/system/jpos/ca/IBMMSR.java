/*
 * Adapts the MSR base service to a reader whose card data arrives as keystrokes, and cookInput
 * converts that raw text into track strings that start with '%' or ';' and end with '?'.
 */
package uk.co.calvanex.system.jpos.ca;

import java.awt.event.KeyEvent;

import uk.co.calvanex.system.jpos.MSR;

/**
 * An implementation of a JavaPOS MSR service for the IBM Retail
 * Anpos Keyboard.
 */

public class IBMMSR extends MSR
{
  private static final int[] leadin = { KeyEvent.VK_F10, 3 };

  protected String deviceName()
  {
    return "IBM.MSR";
  }
  
  protected int deviceVersion()
  {
    return 1;
  }
  
  protected char leadinChar()
  {
    return Character.MAX_VALUE;
  }

  protected int[] leadinCode()
  {
    return leadin;
  }
  
  protected char leadoutChar()
  {
    return '\n';
  }
  
  protected int maxTimeout()
  {
    return 3000;
  }
  
  protected String cookInput(String input)
  {
    StringBuffer cooked = new StringBuffer();

    int i = 0;
    // Skips any non-alphanumeric characters that come before the header.
    while (i < input.length() && !Character.isLetterOrDigit(input.charAt(i)))
      i++;
    i += 4; // skip the four header characters
    // Each track starts with a four-hex-digit length whose first two digits are weighted by 128,
    // so "0012" gives 0*128+18 = 18 data bytes.
    for (int trackNumber = 1; trackNumber <= 2 && i+4 <= input.length(); trackNumber++)
    {
      int length = Integer.parseInt(input.substring(i, i+2), 16)*128 +
        Integer.parseInt(input.substring(i+2, i+4), 16);
      i += 4;
      // A zero-length track adds nothing to the output, not even its sentinels.
      if (length != 0)
      {
        cooked.append(trackNumber == 2 ? ';' : '%');
        for (int j = 0; j < length && i < input.length(); j++)
        {
          int data = Integer.parseInt(input.substring(i, i+2), 16);
          i += 2;
          // Track 1 bytes keep six bits and are shifted up from space, while track 2 bytes keep
          // four bits and are shifted up from '0', so the byte "05" on track 2 gives '5'.
          if (trackNumber == 1)
            data = (data&0x3f) + 0x20;
          else
            data = (data&0x0f) + 0x30;
          cooked.append((char)data);
        }
        cooked.append('?');
      }
    }
    
    return cooked.toString();
  }
}
