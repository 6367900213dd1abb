/*
 * Decodes dot-separated scan strings. Input starts at '.' or '>'; section 2 holds a symbology code
 * and section 3 the label, both written in a six-bit alphabet. extractBytes turns one section into
 * bytes. It requires exactly four separators in the whole input and throws DecodingException
 * otherwise.
 */
package uk.co.calvanex.system.jpos;

public class CueCatScanner extends Scanner
{
	protected boolean isStartOfInput(char keyChar)
	{
		return isDot(keyChar);
	}
	
	protected byte[] parseScanDataLabel(byte[] scanData) throws DecodingException
	{
		return extractBytes(scanData, 3);
	}
	
	/**
	 * Each three-character code maps to a JavaPOS symbology; any code not listed becomes
	 * SCAN_SDT_OTHER.
	 */
	protected int parseScanDataType(byte[] scanData) throws DecodingException
	{
		String s = new String(extractBytes(scanData, 2));
		
		if(s.equals("C39"))
			return SCAN_SDT_Code39;
		if(s.equals("128"))
			return SCAN_SDT_Code128;
		if(s.equals("E28"))
			return SCAN_SDT_EAN128;
		if(s.equals("UPA"))
			return SCAN_SDT_UPCA;
		if(s.equals("UA2"))
			return SCAN_SDT_UPCA_S;
		if(s.equals("UA5"))
			return SCAN_SDT_UPCA_S;
		if(s.equals("UPE"))
			return SCAN_SDT_UPCE;
		if(s.equals("UE2"))
			return SCAN_SDT_UPCE_S;
		if(s.equals("UE5"))
			return SCAN_SDT_UPCE_S;
		if(s.equals("E08"))
			return SCAN_SDT_EAN8;
		if(s.equals("E82"))
			return SCAN_SDT_EAN8_S;
		if(s.equals("E85"))
			return SCAN_SDT_EAN8_S;
		if(s.equals("E13"))
			return SCAN_SDT_EAN13;
		if(s.equals("E32"))
			return SCAN_SDT_EAN13_S;
		if(s.equals("E35"))
			return SCAN_SDT_EAN13_S;
		if(s.equals("ITF"))
			return SCAN_SDT_ITF;
		if(s.equals("IBN"))
			return SCAN_SDT_OTHER;
		if(s.equals("IB5"))
			return SCAN_SDT_OTHER;
		if(s.equals("CBR"))
			return SCAN_SDT_Codabar;

		return SCAN_SDT_OTHER;
	}

	protected int maxTimeout()
	{
		return 500;
	}
	
	protected String deviceName()
	{
		return "CueCat.Scanner";
	}
	
	protected int deviceVersion()
	{
		return 1;
	}
		
	/**
	 * Skips past the given number of separators, takes the characters up to the next one, then
	 * counts the rest so the total must be four. The output rounds up to whole 3-byte groups: 10
	 * characters give (10+3)/4*3 = 9 bytes.
	 */
	private byte[] extractBytes(byte[] scanData, int section) throws DecodingException
	{
		int start = 0, count = 0;
		
		while(start < scanData.length && count < section)
		{
			if(isDot(scanData[start++]))
				count++;
		}
		
		int end = start;
		
		while(end < scanData.length && !isDot(scanData[end]))
			end++;
			
		int extra = end;
		
		while(extra < scanData.length)
		{
			if(isDot(scanData[extra++]))
				count++;
		}
		
		if(count != 4)
			throw new DecodingException();
		
		byte[] data = new byte[(end-start+3)/4*3];
		int index = 0;
		long l = 0;
		int i = 0;
		
		while(start < end)
		{
			l = l << 6 | base64ToBinary(scanData[start++]);
			if(++i == 4)
			{
				packBinaryIntoBytes(l, data, index);
				index += 3;
				l = 0;
				i = 0;
			}
		}
		// A short final group is shifted left as if padded with zero digits.
		if(i != 0)
		{
			while(i++ < 4)
				l <<= 6;
			packBinaryIntoBytes(l, data, index);
		}
		return data;
	}

	/**
	 * Lowercase comes first: a-z map to 0-25, A-Z to 26-51, digits to 52-61, '+' or ',' to 62, and
	 * '-' or '/' to 63.
	 */
	private int base64ToBinary(byte b) throws DecodingException
	{
		if(b >= 'a' && b <= 'z')
			return b - 'a';
		if(b >= 'A' && b <= 'Z')
			return b - 'A' + 26;
		if(b >= '0' && b <= '9')
			return b - '0' + 52;
		switch(b)
		{
		case '+':
		case ',':
			return 62;
		case '-':
		case '/':
			return 63;
		default:
			throw new DecodingException();
		}
	}

	/**
	 * Writes the 24 bits as three bytes, high byte first. Zero bytes stay 0; the others are XORed
	 * with 67.
	 */
	private void packBinaryIntoBytes(long l, byte[] data, int index)
	{
		for(int i=2;i>=0;--i)
		{
			byte b = (byte)l;
			if(b != 0)
				data[index+i] = (byte)(b ^ 67);
			l >>= 8;
		}
	}
	
	private boolean isDot(int b)
	{
		return b == '.' || b == '>';
	}
}
