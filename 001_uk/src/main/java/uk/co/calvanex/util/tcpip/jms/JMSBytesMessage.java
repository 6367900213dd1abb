/*
 * Holds a bytes-message body in memory. Write methods append big-endian primitives through a
 * DataOutputStream into a growing byte buffer, and read methods decode them in the same order. The
 * first read takes a snapshot of the buffer through switchToReading, and later reads continue from
 * that stream's position. Anything written after the first read is therefore never seen by reads.
 * Each IOException, including EOFException at the end of the body, is rethrown as a JMSException
 * carrying the exception's text. writeObject and reset always throw.
 */
package uk.co.calvanex.util.tcpip.jms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.jms.BytesMessage;
import javax.jms.JMSException;

public class JMSBytesMessage extends JMSMessage implements BytesMessage {
	/**
	 * Collects every byte written so far and is the source for the read snapshot.
	 */
	ByteArrayOutputStream byt = new ByteArrayOutputStream();
	private DataOutputStream out = new DataOutputStream(byt);
	/**
	 * Stays null until the first read call and then keeps the read position across calls.
	 */
	private DataInputStream inp = null;
	
	public String readUTF() throws JMSException {
		try {
			switchToReading();
			
			return inp.readUTF();
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public double readDouble() throws JMSException {
		try {
			switchToReading();
			
			return inp.readDouble();
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public int readUnsignedByte() throws JMSException {
		try {
			switchToReading();
			
			// The mask turns the signed byte (-128..127) into 0..255; for example, a stored byte
			// of -1 reads as 255.
			return inp.readByte() & 0xff;
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public float readFloat() throws JMSException {
		try {
			switchToReading();
			
			return inp.readFloat();
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeLong(long value) throws JMSException {
		try {
			out.writeLong(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeChar(char value) throws JMSException {
		try {
			out.writeChar(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeInt(int value) throws JMSException {
		try {
			out.writeInt(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeShort(short value) throws JMSException {
		try {
			out.writeShort(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeByte(byte value) throws JMSException {
		try {
			out.writeByte(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeFloat(float value) throws JMSException {
		try {
			out.writeFloat(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	/**
	 * Returns the number of bytes copied, which can be fewer than bytes.length near the end, or -1
	 * once the body is used up.
	 */
	public int readBytes(byte[] bytes) throws JMSException {
		try {
			switchToReading();
			
			return inp.read(bytes);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public int readBytes(byte[] bytes, int length) throws JMSException {
		try {
			switchToReading();
			
			// Fills from index 0. A length larger than bytes.length makes the underlying read
			// throw IndexOutOfBoundsException, which is not caught here.
			return inp.read(bytes, 0, length);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeObject(Object value) throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public byte readByte() throws JMSException {
		try {
			switchToReading();
			
			return inp.readByte();
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public int readInt() throws JMSException {
		try {
			switchToReading();
			
			return inp.readInt();
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeBoolean(boolean value) throws JMSException {
		try {
			out.writeBoolean(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	/**
	 * Counts bytes written, not bytes left to read. For example, writeInt followed by
	 * writeUTF("ab") gives 4 + 2 + 2 = 8, because writeUTF adds a two-byte length prefix.
	 */
	public long getBodyLength() throws JMSException {
		return out.size();
	}
	
	public void writeDouble(double value) throws JMSException {
		try {
			out.writeDouble(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeUTF(String value) throws JMSException {
		try {
			// A string whose encoded form is longer than 65535 bytes raises
			// UTFDataFormatException, which is an IOException and so becomes a JMSException here.
			out.writeUTF(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void reset() throws JMSException {
		throw new JMSException("Unimplemented");
	}
	
	public char readChar() throws JMSException {
		try {
			switchToReading();
			
			return inp.readChar();
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public boolean readBoolean() throws JMSException {
		try {
			switchToReading();
			
			return inp.readBoolean();
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public long readLong() throws JMSException {
		try {
			switchToReading();
			
			return inp.readLong();
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeBytes(byte[] value) throws JMSException {
		try {
			out.write(value);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public void writeBytes(byte[] value, int offset, int length) throws JMSException {
		try {
			out.write(value, offset, length);
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public short readShort() throws JMSException {
		try {
			switchToReading();
			
			return inp.readShort();
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	public int readUnsignedShort() throws JMSException {
		try {
			switchToReading();
			
			// The mask maps the signed short to 0..65535; for example, a stored -2 reads as 65534.
			return inp.readShort() & 0xffff;
		} catch (IOException e) {
			throw new JMSException(e.toString());
		}
	}
	
	/**
	 * toByteArray copies the buffer, so the input stream is fixed at the bytes written before the
	 * first read.
	 */
	private void switchToReading() {
		if (inp == null) {
			inp = new DataInputStream(new ByteArrayInputStream(byt.toByteArray()));
		}
	}
}
