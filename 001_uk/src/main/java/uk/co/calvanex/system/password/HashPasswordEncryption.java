package uk.co.calvanex.system.password;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

/**
 *	Password encryption - encode passwords by generating a hashcode with a maximum
 *	length of ten characters;
 */
public class HashPasswordEncryption extends BasicPasswordEncryption
{
	protected String	encrypt(String password) {
		BigInteger	encrypted;
		try {
			MessageDigest	md = MessageDigest.getInstance("MD5");
			md.update(password.getBytes());
			StringBuffer	buf = new StringBuffer();
			byte[]			b = md.digest();
			for (int i = 0; i < b.length; i++) {
				buf.append(Integer.toHexString((b[i] >> 4) & 0xF));
				buf.append(Integer.toHexString(b[i] & 0xF));
			}
			encrypted = new BigInteger(buf.toString(), 16);
		} catch (NoSuchAlgorithmException e) {
			CRC32	crc = new CRC32();
			crc.update(password.getBytes());
			encrypted = new BigInteger(crc.getValue() + "");
		}
		String	encryptedString = encrypted.toString(16);
		while (encryptedString.length() > 10) {
			encrypted = fold(encrypted);
			encryptedString = encrypted.toString(16);
		}
		return encryptedString;
	}
	/**
	 *	Shorten a number by splitting its decimal digits into two halves, reversing
	 *	the first half and then adding the two halves together.
	 */
	private BigInteger	fold(BigInteger number) {
		String	numberStr = number.toString();
		int		length = numberStr.length();
		int		midway = length / 2;
		String	partA = new StringBuffer(numberStr.substring(0, midway)).reverse().toString();
		String	partB = numberStr.substring(midway, length);
		BigInteger	intA = new BigInteger(partA);
		BigInteger	intB = new BigInteger(partB);
		return intB.add(intA);
	}
}
