/*
 * Stand-in for the javax.comm serial port API, which no registry serves (see README).
 *
 * The port that CommPortIdentifier opens for a name mapped by "javax.comm.port.<name>": its
 * bytes go to a TCP socket ("host:port") or to a file such as a pseudo-terminal. The line
 * settings are kept; CTS, DSR and CD are up while the other end is there.
 */
package javax.comm;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.util.TooManyListenersException;

class MappedPort extends SerialPort {
	private final Socket socket;
	private final InputStream in;
	private final OutputStream out;
	private final InputStream timedIn;

	private int baudRate = 9600, dataBits = DATABITS_8, stopBits = STOPBITS_1, parity = PARITY_NONE, flowControl;
	private boolean dtr, rts;
	private int receiveTimeout = -1, receiveThreshold = -1, framingByte = -1;
	private int inputBufferSize = 4096, outputBufferSize = 4096;
	private volatile boolean closed, notifyData, notifyCTS, notifyDSR;
	private volatile SerialPortEventListener listener;

	MappedPort(String name, String target) throws IOException {
		this.name = name;
		int colon = target.lastIndexOf(':');
		if (colon > 0 && target.substring(colon + 1).matches("\\d+")) {
			socket = new Socket(target.substring(0, colon), Integer.parseInt(target.substring(colon + 1)));
			socket.setTcpNoDelay(true);
			in = socket.getInputStream();
			out = socket.getOutputStream();
		} else {
			socket = null;
			in = new FileInputStream(target);
			out = new FileOutputStream(target);
		}
		timedIn = new InputStream() {
			public int read() throws IOException {
				return waitForData() ? in.read() : -1;
			}

			public int read(byte[] b, int off, int len) throws IOException {
				if (len == 0) {
					return 0;
				}
				if (!waitForData()) {
					return -1;
				}
				int wanted = Math.min(len, receiveThreshold > 0 ? receiveThreshold : len);
				int n = in.read(b, off, Math.min(len, Math.max(1, in.available())));
				// With a threshold but no receive timeout, end is now, so read returns only the
				// bytes already there, where javax.comm blocks until the threshold is met. With
				// both set, the timeout starts again after the first byte.
				long end = System.currentTimeMillis() + Math.max(receiveTimeout, 0);
				while (n > 0 && n < wanted && receiveThreshold > 0 && System.currentTimeMillis() < end) {
					int more = in.available() > 0 ? in.read(b, off + n, Math.min(len - n, in.available())) : 0;
					if (more < 0) {
						break;
					}
					if (more == 0) {
						pause();
					}
					n += more;
				}
				return n;
			}

			public int available() throws IOException {
				return in.available();
			}
		};
	}

	/** Waits for a byte while a receive timeout is set; false when it runs out. */
	private boolean waitForData() throws IOException {
		if (receiveTimeout < 0) {
			return true;
		}
		long end = System.currentTimeMillis() + receiveTimeout;
		while (in.available() == 0) {
			if (closed || System.currentTimeMillis() >= end) {
				return false;
			}
			pause();
		}
		return true;
	}

	private static void pause() {
		try {
			Thread.sleep(2);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	public InputStream getInputStream() {
		return timedIn;
	}

	public OutputStream getOutputStream() {
		return out;
	}

	public void close() {
		if (closed) {
			return;
		}
		closed = true;
		try {
			if (socket != null) {
				socket.close();
			} else {
				in.close();
				out.close();
			}
		} catch (IOException e) {
		}
		super.close();
	}

	public void enableReceiveThreshold(int threshold) {
		receiveThreshold = threshold;
	}

	public void disableReceiveThreshold() {
		receiveThreshold = -1;
	}

	public boolean isReceiveThresholdEnabled() {
		return receiveThreshold >= 0;
	}

	public int getReceiveThreshold() {
		return receiveThreshold;
	}

	public void enableReceiveTimeout(int timeout) {
		receiveTimeout = timeout;
	}

	public void disableReceiveTimeout() {
		receiveTimeout = -1;
	}

	public boolean isReceiveTimeoutEnabled() {
		return receiveTimeout >= 0;
	}

	public int getReceiveTimeout() {
		return receiveTimeout;
	}

	/**
	 * The framing byte is kept only: reads never stop at it, as they do in javax.comm.
	 */
	public void enableReceiveFraming(int framingByte) {
		this.framingByte = framingByte;
	}

	public void disableReceiveFraming() {
		framingByte = -1;
	}

	public boolean isReceiveFramingEnabled() {
		return framingByte >= 0;
	}

	public int getReceiveFramingByte() {
		return framingByte;
	}

	public void setInputBufferSize(int size) {
		inputBufferSize = size;
	}

	public int getInputBufferSize() {
		return inputBufferSize;
	}

	public void setOutputBufferSize(int size) {
		outputBufferSize = size;
	}

	public int getOutputBufferSize() {
		return outputBufferSize;
	}

	/**
	 * These are kept only and never applied to the socket or file, and any value is accepted,
	 * whereas javax.comm throws UnsupportedCommOperationException for settings the port cannot
	 * take.
	 */
	public void setSerialPortParams(int baudRate, int dataBits, int stopBits, int parity) {
		this.baudRate = baudRate;
		this.dataBits = dataBits;
		this.stopBits = stopBits;
		this.parity = parity;
	}

	public int getBaudRate() {
		return baudRate;
	}

	public int getDataBits() {
		return dataBits;
	}

	public int getStopBits() {
		return stopBits;
	}

	public int getParity() {
		return parity;
	}

	public void setFlowControlMode(int mode) {
		flowControl = mode;
	}

	public int getFlowControlMode() {
		return flowControl;
	}

	public void setDTR(boolean state) {
		dtr = state;
	}

	public boolean isDTR() {
		return dtr;
	}

	public void setRTS(boolean state) {
		rts = state;
	}

	public boolean isRTS() {
		return rts;
	}

	public boolean isCTS() {
		return !closed;
	}

	public boolean isDSR() {
		return !closed;
	}

	public boolean isRI() {
		return false;
	}

	public boolean isCD() {
		return !closed;
	}

	/**
	 * Flushes and waits only, so no break condition reaches the other end.
	 */
	public void sendBreak(int millis) {
		try {
			out.flush();
			Thread.sleep(millis);
		} catch (Exception e) {
		}
	}

	public synchronized void addEventListener(SerialPortEventListener l) throws TooManyListenersException {
		if (listener != null) {
			throw new TooManyListenersException();
		}
		listener = l;
		// The thread polls every 10 ms. CTS and DSR events fire once, on its first pass, and only
		// if they were enabled by then; javax.comm fires them on each line change.
		Thread eventThread = new Thread("SerialPortEvents " + name) {
			public void run() {
				boolean fired = false;
				while (!closed && listener != null) {
					try {
						SerialPortEventListener l = listener;
						if (!fired && l != null) {
							if (notifyCTS) {
								l.serialEvent(new SerialPortEvent(MappedPort.this, SerialPortEvent.CTS, false, true));
							}
							if (notifyDSR) {
								l.serialEvent(new SerialPortEvent(MappedPort.this, SerialPortEvent.DSR, false, true));
							}
							fired = true;
						}
						if (notifyData && l != null && in.available() > 0) {
							l.serialEvent(new SerialPortEvent(MappedPort.this, SerialPortEvent.DATA_AVAILABLE, false, true));
						}
						Thread.sleep(10);
					} catch (Exception e) {
						return;
					}
				}
			}
		};
		eventThread.setDaemon(true);
		eventThread.start();
	}

	public synchronized void removeEventListener() {
		listener = null;
	}

	public void notifyOnDataAvailable(boolean enable) {
		notifyData = enable;
	}

	public void notifyOnOutputEmpty(boolean enable) {
	}

	public void notifyOnCTS(boolean enable) {
		notifyCTS = enable;
	}

	public void notifyOnDSR(boolean enable) {
		notifyDSR = enable;
	}

	public void notifyOnRingIndicator(boolean enable) {
	}

	public void notifyOnCarrierDetect(boolean enable) {
	}

	public void notifyOnOverrunError(boolean enable) {
	}

	public void notifyOnParityError(boolean enable) {
	}

	public void notifyOnFramingError(boolean enable) {
	}

	public void notifyOnBreakInterrupt(boolean enable) {
	}
}
