package uk.co.calvanex.system.common;

import java.io.ObjectInputFilter;

/**
 * The classes accepted in the objects read from the network: the servlets' requests, the
 * responses GeneralRequestor reads and the transactions taken off the queues. These are the
 * program's own classes, the value types and exceptions they carry (java.lang, java.util,
 * java.math, java.sql, java.text, java.io, java.rmi, javax.naming, jpos) and arrays of these. Any
 * other class is refused: readObject throws InvalidClassException before it is created.
 */
public class SerialFilter
{
	public static final ObjectInputFilter NETWORK = ObjectInputFilter.Config.createFilter(
		"uk.co.calvanex.**;com.cytelin.**;com.fendania.**;java.lang.*;java.util.*;java.math.*;"
		+ "java.sql.*;java.text.*;java.io.*;java.rmi.*;javax.naming.*;jpos.*;!*");
}
