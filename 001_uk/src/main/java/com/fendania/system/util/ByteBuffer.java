/*
 * Wraps a byte array that can be overwritten in place and grown. replace copies bytes into the
 * range from start up to but not including end, and enlarges the array when end reaches its
 * length. Strings are converted with the platform default charset, and equality compares contents.
 */
package com.fendania.system.util;

import java.util.Arrays;

public class ByteBuffer
{
	byte[] bytes = new byte[0];
	
	public ByteBuffer() {
		
	}

	public ByteBuffer(int aSize) {
		bytes = new byte[aSize];
	}

	/**
	 * Keeps the given array itself rather than a copy, so outside changes to it show through.
	 */
	public ByteBuffer(byte[] aValue) {
		bytes = aValue;
	}

	public ByteBuffer(String aValue) {
		bytes = aValue.getBytes();
	}
	
	public byte[] getBytes() {
		return bytes;
	}
	
	public void setBytes(byte[] aValue) {
		bytes = aValue;
	}
	
	/**
	 * Example: with 5 bytes, replace(3, 8, "abcdef") grows the array to 8 and copies only "abcde"
	 * into positions 3 to 7. A shorter value leaves the rest of the range unchanged.
	 */
	public void replace(int aStart,int aEnd,byte[] aValue) throws ArrayIndexOutOfBoundsException {
		int len;
		
		if (aStart < 0) {
			throw new ArrayIndexOutOfBoundsException(aStart);
		}

		if (aStart > aEnd) {
			throw new ArrayIndexOutOfBoundsException("start is greater than end");
		}
		
		if (aEnd >= bytes.length) {
			byte[] tmpBytes = new byte[aEnd];
	
			System.arraycopy(bytes,0,tmpBytes,0,bytes.length);
			bytes = tmpBytes;
		}

		len = aEnd - aStart;
		if (aValue.length < len) {
			len = aValue.length;
		}
		
		System.arraycopy(aValue,0,bytes,aStart,len);
	}

	public void replace(int aStart,int aEnd,String aValue) throws ArrayIndexOutOfBoundsException {
		replace(aStart,aEnd,aValue.getBytes());
	}

	public String toString() {
		return new String(bytes);
	}
	
	public boolean equals(Object aValue) {
		boolean isequal = false;
		
		if (aValue instanceof ByteBuffer) {
			isequal = Arrays.equals(getBytes(), ((ByteBuffer) aValue).getBytes());
		}
		
		return isequal;
	}
}
