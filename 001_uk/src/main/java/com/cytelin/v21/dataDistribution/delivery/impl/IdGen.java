/*
 * Gives out unique BigInteger ids whose upper bits are the local host's IP address bytes shifted
 * left by 64 and whose low 64 bits are a counter. The counter is kept in an AtomicFile "idgen" in
 * the delivery directory and reserved in blocks of 1000: on start it reads the stored next free
 * value, or uses the current time in milliseconds on a first run. It then reserves up to that
 * value plus 1000 and stores max + 1, so after a restart it never hands out a counter issued
 * before. One shared instance is created lazily in the synchronized static next().
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.impl.data.AtomicFile;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IInstanceComponent;

public class IdGen {
	private AtomicFile af;
	private long max = 0L;
	private long current = 0L;
	private BigInteger ip;

	private static IdGen instance = null;

	private IdGen() throws IOException {
		IInstanceComponent ic = Instance.createNewInstance();
		IConfigManager configManager = ConfigManagerFactory.findConfigManager(ic);
		String dirName = configManager.getString("com.cytelin.v21.dataDistribution.delivery.deliverydir", "delivery");
		// The all-lowercase key wins; failing that the mixed-case key is used, and failing both
		// the directory is "delivery".
		dirName = configManager.getString("com.cytelin.v21.datadistribution.delivery.deliverydir", dirName);
		File dir = new File(new File(dirName).getAbsolutePath());
		dir.mkdirs();
		af = new AtomicFile(dir, "idgen");
		if (af.exists()) {
			final InputStream is = af.read();
			try {
				final DataInputStream dis = new DataInputStream(is);
				current = dis.readLong();
			} finally {
				is.close();
			}
		} else {
			current = System.currentTimeMillis();
		}
		// Example: a stored value of 5001 gives current 5001 and max 6001, and 6002 is written as
		// the next free value before any id is issued.
		max = current + 1000;
		writeNextFree(max + 1);

		byte[] ba = InetAddress.getLocalHost().getAddress();
		ip = new BigInteger(ba).shiftLeft(64);
	}

	/**
	 * Synchronized on the class, which guards both the lazy creation and the counter when ids are
	 * taken through here.
	 */
	public synchronized static BigInteger next() throws IOException {
		if (instance == null) {
			instance = new IdGen();
		}
		return instance.nextBigInteger();
	}

	public BigInteger nextBigInteger() throws IOException {
		current++;

		// Example: with max 2000, the id for counter 2000 causes max to become 3000 and 3001 to be
		// written before that id is returned.
		if (current >= max) {
			max += 1000;
			// Now write max back.
			writeNextFree(max + 1);
		}

		// Counter 7 gives ip·2^64 + 7.
		return ip.add(BigInteger.valueOf(current));
	}

	/**
	 * The file is flipped only after the stream is closed, with the long fully written and
	 * flushed.
	 */
	private void writeNextFree(long nextFree) throws IOException {
		final OutputStream os = af.write();
		try {
			final DataOutputStream dos = new DataOutputStream(os);
			dos.writeLong(nextFree);
			dos.flush();
		} finally {
			os.close();
		}
		af.flip();
	}
}
