/*
 * Stand-in for the BioAPI biometric record class (com.gs.bioapi), a device library that no
 * registry serves (see README). A record is the bytes that the reader's native library returns.
 */
package com.gs.bioapi;

public class BIR {
	private final byte[] data;

	public BIR(byte[] data) {
		this.data = data.clone();
	}

	public byte[] toBytes() {
		return data.clone();
	}
}
