/*
 * Stand-in for the javax.comm serial port API, which no registry serves (see README).
 *
 * A port exists when the system property "javax.comm.port.<name>" maps it to something that
 * runs on this machine: "host:port" for a TCP socket (a program on loopback plays the device),
 * or the path of a file such as a pseudo-terminal. Ports registered by a CommDriver through
 * addPortName are opened through that driver. Names starting with "LPT" or "/dev/lp" are
 * parallel ports, all others serial.
 */
package javax.comm;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;

public class CommPortIdentifier {
	public static final int PORT_SERIAL = 1;
	public static final int PORT_PARALLEL = 2;

	static final String PREFIX = "javax.comm.port.";

	private static final Map<String, CommPortIdentifier> registered = new HashMap<String, CommPortIdentifier>();

	private static final Map<CommPort, CommPortIdentifier> open = new HashMap<CommPort, CommPortIdentifier>();

	private final String name;
	private final int type;
	private final CommDriver driver;
	private String owner;

	private CommPortIdentifier(String name, int type, CommDriver driver) {
		this.name = name;
		this.type = type;
		this.driver = driver;
	}

	public static void addPortName(String name, int portType, CommDriver driver) {
		synchronized (registered) {
			registered.put(name, new CommPortIdentifier(name, portType, driver));
		}
	}

	public static Enumeration getPortIdentifiers() {
		TreeMap<String, CommPortIdentifier> all = new TreeMap<String, CommPortIdentifier>();
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.startsWith(PREFIX)) {
				String portName = key.substring(PREFIX.length());
				all.put(portName, mapped(portName));
			}
		}
		synchronized (registered) {
			all.putAll(registered);
		}
		return new Vector<CommPortIdentifier>(all.values()).elements();
	}

	public static CommPortIdentifier getPortIdentifier(String portName) throws NoSuchPortException {
		synchronized (registered) {
			if (!registered.containsKey(portName) && System.getProperty(PREFIX + portName) == null) {
				throw new NoSuchPortException(portName);
			}
		}
		return mapped(portName);
	}

	private static CommPortIdentifier mapped(String portName) {
		synchronized (registered) {
			CommPortIdentifier id = registered.get(portName);
			if (id == null) {
				boolean parallel = portName.startsWith("LPT") || portName.startsWith("/dev/lp");
				id = new CommPortIdentifier(portName, parallel ? PORT_PARALLEL : PORT_SERIAL, null);
				registered.put(portName, id);
			}
			return id;
		}
	}

	public String getName() {
		return name;
	}

	public int getPortType() {
		return type;
	}

	/** Opens the port for appName, waiting up to timeout ms while another owner holds it. */
	public CommPort open(String appName, int timeout) throws PortInUseException {
		long end = System.currentTimeMillis() + timeout;
		synchronized (open) {
			while (owner != null) {
				long left = end - System.currentTimeMillis();
				if (left <= 0) {
					throw new PortInUseException(name + " is owned by " + owner);
				}
				try {
					open.wait(left);
				} catch (InterruptedException e) {
					throw new PortInUseException(name);
				}
			}
			CommPort port;
			if (driver != null) {
				port = driver.getCommPort(name, type);
			} else {
				try {
					port = new MappedPort(name, System.getProperty(PREFIX + name));
				} catch (java.io.IOException e) {
					throw new PortInUseException(name + ": " + e.getMessage());
				}
			}
			if (port == null) {
				throw new PortInUseException(name);
			}
			owner = appName == null ? "" : appName;
			open.put(port, this);
			return port;
		}
	}

	static void released(CommPort port) {
		synchronized (open) {
			CommPortIdentifier id = open.remove(port);
			if (id != null) {
				id.owner = null;
				open.notifyAll();
			}
		}
	}
}
