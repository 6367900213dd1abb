/*
 * Copies every file held by the HardTotals service into a local file of the same name in the
 * working directory, leaving out trailing 64-byte blocks that read back as all zeros; any error is
 * printed and ends the run.
 */
package uk.co.calvanex.system.util.ffs;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

import jpos.services.HardTotalsService12;

public class Unpack {

	private final static int BLOCKSIZE = 64;
	
	public static void main (String [] args) {
		
		try {

			HardTotalsService12 hardTotals = new HardTotals ();
			
			hardTotals.open (null, null);

			for (int index = 0; index < hardTotals.getNumberOfFiles (); index++) {

				String [] name = new String [1];
				int [] handle = new int [1];
				int [] size = new int [1];

				hardTotals.findByIndex (index, name);
				hardTotals.find (name [0], handle, size);
				
				OutputStream file = new BufferedOutputStream (new FileOutputStream (name [0]));
				
				byte [] data = new byte [4096];
				
				int offset = 0;
				// Rounds the reported size down to whole 64-byte blocks; a size of 4064 gives 63
				// blocks, or 4032 bytes.
				int length = (size [0] / BLOCKSIZE) * BLOCKSIZE;

				// Trim trailing all-zero blocks
				while (length >= BLOCKSIZE) {
					
					// Reads the last remaining block into the start of the buffer, which is reused
					// afterwards for the copy.
					hardTotals.read (handle [0], data, length - BLOCKSIZE, BLOCKSIZE);
					boolean zero = true;
					for (int i = 0; zero && i < BLOCKSIZE; i++) zero = data [i] == 0;
					if (zero) length -= BLOCKSIZE; else break;

				}
				
				while (length > 0) {
					
					int count = data.length;
					if (count > length) count = length;

					hardTotals.read (handle [0], data, offset, count);
					
					file.write (data, 0, count);
					
					length -= count;
					offset += count;

				}
				
				file.close ();
				
			}
		
			hardTotals.close ();
			
		} catch (Throwable t) {
			
			t.printStackTrace ();
			
		}

	}
	
}
