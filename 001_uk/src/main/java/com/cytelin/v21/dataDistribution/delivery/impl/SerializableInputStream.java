package com.cytelin.v21.dataDistribution.delivery.impl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Reads the serialized form of an object, as written by an ObjectOutputStream, so that a
 * letter holding an object can be sent like any other letter and read back with an
 * ObjectInputStream.
 */
public class SerializableInputStream extends ByteArrayInputStream {

	/**
	 * @param object the object whose serialized bytes are read
	 * @throws IOException if the object cannot be serialized
	 */
	public SerializableInputStream(Serializable object) throws IOException {
		super(serialize(object));
	}

	private static byte[] serialize(Serializable object) throws IOException {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ObjectOutputStream oos = new ObjectOutputStream(bos);
		oos.writeObject(object);
		oos.close();
		return bos.toByteArray();
	}
}
