package uk.co.calvanex.system.common;

import java.io.ObjectInputFilter;

/**
 * The classes accepted in the objects read from the network: the servlets' requests, the
 * responses GeneralRequestor reads and the transactions taken off the queues. These are the
 * program's own classes, the value types and exceptions they carry (java.lang, java.util,
 * java.math, java.sql, java.text, java.io, java.rmi, javax.naming, jpos), any exception (the
 * servlets answer with whatever a request throws, a driver's own exceptions and causes included)
 * and arrays of these. Any other class is refused: readObject throws InvalidClassException before
 * it is created.
 */
public class SerialFilter
{
	private static final ObjectInputFilter CLASSES = ObjectInputFilter.Config.createFilter(
		"uk.co.calvanex.**;com.cytelin.**;com.fendania.**;java.lang.*;java.util.*;java.math.*;"
		+ "java.sql.*;java.text.*;java.io.*;java.rmi.*;javax.naming.*;jpos.*;!*");

	public static final ObjectInputFilter NETWORK = info ->
		info.serialClass() != null && Throwable.class.isAssignableFrom(info.serialClass())
			? ObjectInputFilter.Status.ALLOWED : CLASSES.checkInput(info);
}
