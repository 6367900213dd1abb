/*
 * Polls live weight over a serial link by sending 'W' and parsing a fixed 10-byte reply: CR, five
 * ASCII weight digits, a status digit, one more digit, a check digit, and LF. Weight, stability
 * and a duplicate flag come back through one-element arrays. zeroSeen persists between calls, so a
 * stable reading is flagged as a duplicate until the scale returns to zero. On any error other
 * than a timeout, the rest of the reply is drained up to LF so that the next poll starts on a
 * message boundary.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.comm.SerialPort;

import jpos.JposConst;
import jpos.JposException;

import org.apache.log4j.Logger;

class CS500ScalePlugin
 extends ScalePlugin
{
 /**
  * Set by a stable zero reading and cleared by the next stable non-zero reading.
  */
 private boolean zeroSeen = false;
 
 CS500ScalePlugin(SerialPort port, InputStream inp, OutputStream out, Logger log)
 { super(port, inp, out, log);
 }
 
 boolean getCapDetectOverweight()               { return false; }
 String  getPhysicalDeviceDescription()         { return "Herbert CS500 Live-weigh Scale"; }
 String  getPhysicalDeviceName()                { return "Herbert CS500 Scale"; }
 int     getMaximumWeight()                     { return 12000; }
 String  getMinimumWeightString()               { return "100g"; }
 String  getMaximumWeightString()               { return "12kg"; }
 String  getWeightIntervalString()              { return "5g"; }
 String  getDisplayModel()                      { return "CS500"; }
 public  String  getSerialNumber()              throws JposException { throw new JposException(JposConst.JPOS_E_FAILURE); }
 public  String  getHardwareSerialNumber()      throws JposException { throw new JposException(JposConst.JPOS_E_FAILURE); }
 public  String  getFirmwareVersion()           throws JposException { return "1.21"; }
 public  String  getFirmwareChecksum()          throws JposException { throw new JposException(JposConst.JPOS_E_FAILURE); }
 boolean zeroReturnsStatus()                    { return false; }
 
 void readLiveWeight(boolean ack, int[] weightData, boolean[] stable, boolean[] duplicate)
  throws JposException
 { try
   { try
     { int i, j, weight = 0, cks = 0;
       out.write('W');
       out.flush();
       // The loop index serves as both the byte position and the checksum weight for that byte.
       for(i = 0 ; i < 10 ; i++)
       { j = inp.read();
         // A negative read is reported as JPOS_E_TIMEOUT.
         if(j < 0)
           throw new JposException(JposConst.JPOS_E_TIMEOUT);
         switch(i)
         { case 0: if(j != 0x0d) throw new JposException(JposConst.JPOS_E_FAILURE); break;
           case 1:
           case 2:
           case 3:
           case 4:
           case 5: if((j < 0x30) || (j > 0x39))
                   { throw new JposException(JposConst.JPOS_E_FAILURE);
                   }
                   // The digits build the weight most significant first, so "01234" gives 1234.
                   weight = weight*10 + j - 0x30;
                   // Each digit is weighted by its position; for digits 0,1,2,3,4 this adds
                   // 0+2+6+12+20 = 40.
                   cks += (j-0x30)*i;
                   break;
           case 6: switch(j)
                   { case 0x30:
                     case 0x31:
                              // Status digits '0' and '1' both mean stable, and '2' means unstable
                              // but still returns a weight.
                              stable[0] = true; break;
                     case 0x32:
                              stable[0] = false; break;
                     case 0x33: // Weighing device error
                              throw new JposException(
                                    JposConst.JPOS_E_EXTENDED, 0xca);
                     case 0x34: // Scale unstable
                              throw new JposException(
                                    JposConst.JPOS_E_EXTENDED, 0xc9);
                     case 0x38: // Excessive weight
                              throw new JposException(
                                    JposConst.JPOS_E_EXTENDED, 0xcc);
                     case 0x37: // Excessive tare
                              throw new JposException(
                                    JposConst.JPOS_E_EXTENDED, 0xcd);
                     case 0x39: // Net weight less than zero.
                              throw new JposException(
                                    JposConst.JPOS_E_EXTENDED, 0xcb);
                     case 0x36: // Non-zero gross weight at power-up
                              throw new JposException(
                                    JposConst.JPOS_E_EXTENDED, 0xce);
                     default: throw new JposException(JposConst.JPOS_E_FAILURE);
                   }
                   cks += (j-0x30)*i;
                   break;
           // Byte 7 is not range-checked and adds only to the checksum, weighted by 7.
           case 7: cks += (j-0x30)*i;
                   break;
           // The check digit must equal the weighted sum modulo 10; continuing the example with
           // status '0' and byte 7 '0', the sum stays 40, so the check digit must be '0'.
           case 8: if((j-0x30) != (cks%10))
                   { throw new JposException(JposConst.JPOS_E_FAILURE);
                   }
                   break;
           case 9: if(j != 0x0a) throw new JposException(JposConst.JPOS_E_FAILURE); break;
         }
       }
       weightData[0] = weight;
       // duplicate[0] is written only for stable readings. For example, stable weights 0, 500,
       // 500, 0, 300 give duplicate flags false, false, true, false, false.
       if(stable[0])
       { if(weight == 0)
           zeroSeen = true;
         duplicate[0] = !zeroSeen;
         if(weight != 0)
           zeroSeen = false;
       }
     }
     catch(JposException e)
     { if(e.getErrorCode() != JposConst.JPOS_E_TIMEOUT)
       { // Try to recover by skipping to end of message....
         int j;
         do { j = inp.read();
         } while((j >= 0) && (j != '\n'));
       }
       throw e;
     }
   }
   catch(IOException e)
   { throw new JposException(JposConst.JPOS_E_FAILURE); 
   }
 } // readLiveWeight
}
