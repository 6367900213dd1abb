/*
 * Computes a 16-bit table-driven CRC one byte at a time: reset clears it, update folds in each
 * byte, and getValue returns it.
 */
package uk.co.calvanex.system.jpos.herbert;

public class CRC16
{ private static int[] crc_table = new int[256];

  private int crc;

  static
  { // Build the lookup table
    for(int i = 0 ; i < 256 ; i++)
    { int k = 0xc0c1;
      for(int j = 1 ; j < 256 ; j <<= 1)
      { if((i & j) != 0)
          crc_table[i] ^= k;
        k = (k << 1) ^ 0x4003;
        k &= 0xffff;
      }
    }
  }

  public void reset() { crc = 0; }
  public void update(int b) { crc = (crc >> 8) ^ crc_table[(crc & 0xff) ^ b]; }
  public int  getValue() { return crc; }
}
