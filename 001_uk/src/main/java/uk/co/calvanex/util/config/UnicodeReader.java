package uk.co.calvanex.util.config;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.CharArrayWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PushbackInputStream;
import java.io.Reader;

/**
* A Reader able to handle streams containing Unicode byte order marks and 
* escaped unicode characters \u1234. 
* <p>
* Also able to handle ANSI byte streams if running on platform where 
* Java can't convert them.
* <P>
* If the stream starts with a &lt;? tag then it is read as UTF-8.
*/
public class UnicodeReader extends Reader {
	private InputStream input;  // Input stream.
	private InputStream pushback;
	private InputStream stream; // As above without stream header.
	private Reader reader;      // Reader to convert characters.
	private boolean started = false;   // True if first byte as been read.
	private boolean littleEndian = false; // Little endian unicode.
	private boolean isUnicode;  // True if unicode byte stream.
	private boolean isUTF8;     // True if UTF8 encoded.
	private boolean marked;     // True if input stream is markable.
	private char[] buffer = new char[6];
	private int low;            // Next character to read.
	private int high;           // Number of flushed characters.

	/**
	 * Read once from java.vendor, and an absent property counts as false. When set, readers are
	 * built without buffering and Convert is never used.
	 */
	private final static boolean microsoftBug 
		= System.getProperty("java.vendor", "").indexOf("Microsoft") >= 0;
	
	// Used to convert bytes to chars on platforms that can't.
	private static char[] byteToChar = null;
	
	static {
		// Any Throwable before byteToChar is assigned leaves it null, so the default reader is
		// used instead.
		try {
			// Every byte value 0-255 is decoded with the default encoding.
			byte[] ba = new byte[256];
			int i;
			for (i=0; i<256; i++) {
				ba[i] = (byte)i;
			}
			
			// Use default encoding to convert bytes into an array of chars.
			Reader r = new InputStreamReader(new ByteArrayInputStream(ba));
			CharArrayWriter w = new CharArrayWriter();
			while ((i = r.read()) >= 0) {
				w.write(i);
			}
			char[] ca = w.toCharArray();
		
			// If no luck, then leave byteToChar unset and use the default reader.
			if (ca.length == 256) {
				byteToChar = ca;
				String s = System.getProperty("file.encoding");
				// Entries are overridden only when the default encoding has one of these names.
				if (s.equalsIgnoreCase("ISO-8859-15") 
				|| s.equalsIgnoreCase("ISO8859_15")
				|| s.equalsIgnoreCase("ISO-8859-1") 
				|| s.equalsIgnoreCase("ISO8859_1")) {
					byteToChar[0x80] = (char)0x20AC;
					byteToChar[0x82] = (char)0x201A;
					byteToChar[0x83] = (char)0x0192;
					byteToChar[0x84] = (char)0x201E;
					byteToChar[0x85] = (char)0x2026;
					byteToChar[0x86] = (char)0x2020;
					byteToChar[0x87] = (char)0x2021;
					byteToChar[0x88] = (char)0x02C6;
					byteToChar[0x89] = (char)0x2030;
					byteToChar[0x8A] = (char)0x0160;
					byteToChar[0x8B] = (char)0x2039;
					byteToChar[0x8C] = (char)0x0152;
					// 0x8D = Not used.
					byteToChar[0x8E] = (char)0x017D;
					// 0x8F = Not used.
					// 0x90 = Not used.
					byteToChar[0x91] = (char)0x2018;
					byteToChar[0x92] = (char)0x2019;
					byteToChar[0x93] = (char)0x201C;
					byteToChar[0x94] = (char)0x201D;
					byteToChar[0x95] = (char)0x2022;
					byteToChar[0x96] = (char)0x2013;
					byteToChar[0x97] = (char)0x2014;
					byteToChar[0x98] = (char)0x02DC;
					byteToChar[0x99] = (char)0x2122;
					byteToChar[0x9A] = (char)0x0161;
					byteToChar[0x9B] = (char)0x203A;
					byteToChar[0x9C] = (char)0x0153;
					// 0x9D = Not used.
					byteToChar[0x9E] = (char)0x017E;
					byteToChar[0x9F] = (char)0x0178;
					if (s.equalsIgnoreCase("ISO-8859-1") 
					|| s.equalsIgnoreCase("ISO8859_1")) {
						byteToChar[0xA4] = (char)0x20AC;
					}
				}
				if (s.equalsIgnoreCase("Cp1252") 
				|| s.equalsIgnoreCase("windows-1252")) {
					byteToChar[0xA4] = (char)0x20AC;
				}
			}
		} catch (Throwable t) {
			// Nothing.
		}
	}

/**
* Constructor.
* @param input InputStream to read.
*/
	public UnicodeReader(InputStream input) {
		this.input    = input;
		marked        = input.markSupported();
		// Room for the longest header checked (3 byte UTF-8 mark).
		if (marked) {
			input.mark(3);
			pushback = input;
		} else {
			pushback = new PushbackInputStream(input, 3);
		}
	}

/**
* Read a single character.
* @return The character as an integer, -1 for end-of-file.
*/
	public int read() throws IOException {
	
		int c;

		// First time through...
		if (!started) {
			started = true;
			
			// Check for a byte order mark or XML header.
			c = pushback.read();
			switch (c) {
			case 255:  // Little-endian.
				c = pushback.read();
				if (c == 254) {
					littleEndian = true;	
					isUnicode = true;
				} else if (marked) {
					pushback.reset();
				} else {
					if (c != -1) {
						((PushbackInputStream)pushback).unread(c);
					}
					((PushbackInputStream)pushback).unread(255);
				}
				break;
				
			case 254:  // Big-endian.
				c = pushback.read();
				if (c == 255) {
					isUnicode = true;
				} else if (marked) {
					pushback.reset();
				} else {
					if (c != -1) {
						((PushbackInputStream)pushback).unread(c);
					}
					((PushbackInputStream)pushback).unread(254);
				}
				break;
				
			case 239: // UTF-8.
				int second = pushback.read();
				c = pushback.read();
				if (second == 187 && c == 191) {
					isUTF8 = true;
				} else if (marked) {
					pushback.reset();
				} else {
					if (c != -1) {
						((PushbackInputStream)pushback).unread(c);
					}
					if (second != -1) {
						((PushbackInputStream)pushback).unread(second);
					}
					((PushbackInputStream)pushback).unread(239);
				}
				break;
				
			case '<': // <?xml\u1234?>
				c = pushback.read();
				if (c == '?') {
					isUTF8 = true;
				}
				// Even after "<?" the bytes are restored, so the header stays in the text and only
				// the choice of encoding changes.
				if (marked) {
					pushback.reset();
				} else {
					if (c != -1) {
						((PushbackInputStream)pushback).unread(c);
					}
					((PushbackInputStream)pushback).unread('<');
				}
				break;
				
			case -1:
				// An empty stream returns -1 before any reader is set up.
				started = false;
				return -1;
				
			default:
				if (marked) {
					pushback.reset();
				} else {
					((PushbackInputStream)pushback).unread(c);
				}
				break;
			}

			// Setup readers.

			// Microsoft's JVM: use plain, unbuffered readers.
			if (microsoftBug) {
				if (isUnicode) {
					stream = input;
				} else if (isUTF8) {
					reader = new InputStreamReader(pushback, "UTF8");
				} else {
					reader = new InputStreamReader(pushback);
				}
			} else {
				// UTF-16 reads input rather than pushback, because a matched mark leaves nothing
				// pushed back or reset.
				if (isUnicode) {
					stream = new BufferedInputStream(input);
				} else if (isUTF8) {
					reader = new BufferedReader(new InputStreamReader(pushback, "UTF8"));
				} else if (byteToChar != null) {
					// Convert is used only when the static table was built.
					reader = new Convert(pushback);
				} else  {
					reader = new BufferedReader(new InputStreamReader(pushback));
				}
			}
		}

		// If we're reading UTF-16 then combine it into an int.
		if (isUnicode) {
			// Each pair of bytes makes one char. For example, the bytes 0x41 0x00 give 0x0041
			// little-endian and 0x4100 big-endian. A trailing odd byte is dropped and -1 is
			// returned.
			int i = stream.read();
			if (i == -1) {
				return i;
			}
			int j = stream.read();
			if (j == -1) {
				return j;
			}
			
			// Little endian? (Intel)
			if (littleEndian) {
				return (j << 8) | i;
	
			// Big endian? (Motorola)
			} else {
				return (i << 8) | j;
			}
		
		// If we're reading UTF then the reader does all the work.
		} else if (isUTF8) {
			return reader.read();
		}
		
		// Otherwise we're using a byte reader and we have to do our own unicode processing.
		
		// If no unicode sequence was seen then read the flushed characters.
		if (low > 0 && low < high) {
			return buffer[low++];

		// Read a fresh character.
		} else {
			high = 0;
			low = 0;
			c = reader.read();

			// If the character isn't a backslash, return it as is.
			if (c != '\\') {
				return c;
			}
	
			// Peek at the next character, if it's not a 'u' then flush the characters read so far.
			buffer[high++] = (char)c;
			c = reader.read();
			if (c == -1) {
				return buffer[low++];
			}
			buffer[high++] = (char)c;
			if (c != 'u') {
				return buffer[low++];
			}
	
			// So far so good, looks like we've got a unicode sequence.
			char u = (char)0;
			for (int i=0; i<4; i++) {
				c = reader.read();
				buffer[high++] = (char)c;
				int j = Character.digit((char)c, 16);

				// Corrupt sequence, return all the characters seen in this sequence.
				if (c == -1 || j == -1) {
					return buffer[low++];
		
				// Otherwise it's ok, add the next most significant digit into the result.
				} else {
					u = (char)((u * 16) + j);
				}
			}
	
			// Finally, the new character!
			return u;
		}
	}
	
  /**
	* Read characters into a portion of an array.
	* @param cbuf Destination buffer.
	* @param off  Offset at which to start storing characters.
	* @param len  Maximum number of characters to read.
	* @return The number of characters read, or -1 if the end of the stream has been reached.
	*/
  public int read(char[] cbuf, int off, int len)
		throws IOException {
	
		int i;
		for (i=0; i<len; i++) {
			int c = read();
			if (c == -1) {
				// Returns -1 only when nothing was read; otherwise it returns the count so far.
				if (i==0) {
					i=-1;
				}
				break;
			}
			cbuf[off++] = (char)c;
		}
		return i;
  }

	/**
	* Close the input stream.
	*/
	public void close() throws IOException {
		input.close();
	}
	
	/**
	* Read a byte stream and convert to a char stream.
	*/
	public static class Convert extends Reader {
		private InputStream inp;
		/**
		 * Bytes are read in blocks of up to 4096 and mapped one at a time.
		 */
		private byte[] buff = new byte[4096];
		private int len;
		private int off;
		
		/**
		* Constructor.
		* @param inp InputStream to read.
		*/
		public Convert(InputStream inp) {
			this.inp = inp;
		}

/**
* Read a single character.
* @return The character as an integer, -1 for end-of-file.
*/
	public int read() throws IOException {
		if (off >= len) {
			len = inp.read(buff);
			off = 0;
		}
		if (len <= 0) {
			return -1;
		}
		// Masking with 0xFF turns negative bytes into the indexes 128-255.
		return (int)byteToChar[(int)buff[off++] & 0xFF];
	}
	
/**
* Read characters into a portion of an array.
* @param cbuf Destination buffer.
* @param off  Offset at which to start storing characters.
* @param len  Maximum number of characters to read.
* @return The number of characters read, or -1 if the end of the stream has been reached.
*/
	public int read(char[] cbuf, int off, int len) throws IOException {
	
		int count;
		for (count=0; count<len; count++) {
			int i = read();
			if (i < 0) {
				return count == 0
					? -1
					: count;
			}
			cbuf[off++] = (char)i;
		}
		return count;
	}

/**
* Close the input stream.
*/
	public void close() throws IOException {
		inp.close();
	}
	}
}
