package uk.co.calvanex.system.devsim;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Window;

import jpos.JposConst;
import jpos.JposException;
import jpos.config.JposEntry;
import jpos.loader.JposServiceInstance;
import jpos.loader.JposServiceInstanceFactory;
import jpos.services.EventCallbacks;

import uk.co.calvanex.util.FontFix;

/**
 * Common state of the simulated devices. Each simulator class is its own JavaPOS service factory,
 * so a logical name may simply be the class name. It reports service version 1.4.0 to match the
 * *Service14 interfaces of the simulators, and provides the base, power and input properties with
 * no hardware behind them.
 */
public class BasicSimulator implements JposServiceInstanceFactory, JposServiceInstance, JposConst {
	/**
	 * JavaPOS version encoding, major*1000000 + minor*1000 + build: 1.4.0.
	 */
	private static final int SERVICE_VERSION = 1004000;
	/**
	 * Screen gap kept between simulator windows.
	 */
	private static final int GAP = 4;

	/**
	 * Where setPosition puts the next window: windows stack down the right-hand edge of the
	 * screen, and a new column starts to the left of the widest window once a column is full.
	 */
	private static int nextY = 0;
	private static int columnRight = -1;
	private static int columnWidth = 0;

	private boolean used = false;
	private boolean claimed = false;
	private boolean deviceEnabled = false;
	private boolean freezeEvents = false;
	private boolean autoDisable = false;
	private boolean dataEventEnabled = false;
	/**
	 * The loader creates a simulator only to open it, and most simulators open their window
	 * without calling open here, so the state starts as idle.
	 */
	private int state = JPOS_S_IDLE;
	private String checkHealthText = "";

	// JposServiceInstanceFactory

	/**
	 * The loader keeps one factory object per class, so that object serves the first connection
	 * and every later connection gets a new simulator.
	 */
	public JposServiceInstance createInstance(String logicalName, JposEntry entry) throws JposException {
		if (!used) {
			used = true;
			return this;
		}
		try {
			return (JposServiceInstance) getClass().newInstance();
		} catch (Exception e) {
			throw new JposException(JPOS_E_FAILURE, e.toString(), e);
		}
	}

	// JposServiceInstance

	public void deleteInstance() throws JposException {
	}

	// BaseService

	public void open(String logicalName, EventCallbacks callbacks) throws JposException {
		state = JPOS_S_IDLE;
	}

	public void close() {
		deviceEnabled = false;
		claimed = false;
		state = JPOS_S_CLOSED;
	}

	/**
	 * Nothing else shares a simulator, so a claim always succeeds at once.
	 */
	public void claim(int timeout) throws JposException {
		claimed = true;
	}

	public void release() throws JposException {
		if (!claimed)
			throw new JposException(JPOS_E_ILLEGAL, "Not claimed");
		claimed = false;
	}

	/**
	 * A simulator is always healthy. The text follows the JavaPOS form for the level checked.
	 */
	public void checkHealth(int level) throws JposException {
		switch (level) {
		case JPOS_CH_INTERNAL:
			checkHealthText = "Internal HCheck: Successful";
			break;
		case JPOS_CH_EXTERNAL:
			checkHealthText = "External HCheck: Successful";
			break;
		case JPOS_CH_INTERACTIVE:
			checkHealthText = "Interactive HCheck: Successful";
			break;
		default:
			throw new JposException(JPOS_E_ILLEGAL, "Unknown health check level " + level);
		}
	}

	/**
	 * No simulator has device-specific commands.
	 */
	public void directIO(int command, int[] data, Object object) throws JposException {
		throw new JposException(JPOS_E_ILLEGAL, "directIO not supported");
	}

	public String getCheckHealthText() {
		return checkHealthText;
	}

	public boolean getClaimed() {
		return claimed;
	}

	public boolean getDeviceEnabled() {
		return deviceEnabled;
	}

	public void setDeviceEnabled(boolean deviceEnabled) {
		this.deviceEnabled = deviceEnabled;
	}

	public String getDeviceServiceDescription() {
		return getClass().getName();
	}

	public int getDeviceServiceVersion() {
		return SERVICE_VERSION;
	}

	public boolean getFreezeEvents() {
		return freezeEvents;
	}

	public void setFreezeEvents(boolean freezeEvents) {
		this.freezeEvents = freezeEvents;
	}

	public String getPhysicalDeviceDescription() {
		return "Simulated " + getPhysicalDeviceName();
	}

	/**
	 * The Java encoding of a JavaPOS character set: 932 SJIS, 998 ASCII, 999 Cp1252, any other n
	 * "Cp" + n (437 gives "Cp437").
	 */
	protected static String encoding(int characterSet) {
		switch (characterSet) {
		case 932:
			return "SJIS";
		case 998:
			return "ASCII";
		case 999:
			return "Cp1252";
		default:
			return "Cp" + characterSet;
		}
	}

	/**
	 * The simple class name, e.g. "NullScanner".
	 */
	public String getPhysicalDeviceName() {
		String s = getClass().getName();
		return s.substring(s.lastIndexOf('.') + 1);
	}

	public int getState() {
		return state;
	}

	// Power reporting: not supported

	public int getCapPowerReporting() {
		return JPOS_PR_NONE;
	}

	public int getPowerNotify() {
		return JPOS_PN_DISABLED;
	}

	public void setPowerNotify(int powerNotify) throws JposException {
		if (powerNotify != JPOS_PN_DISABLED)
			throw new JposException(JPOS_E_ILLEGAL, "Power reporting not supported");
	}

	public int getPowerState() {
		return JPOS_PS_UNKNOWN;
	}

	// Input devices: nothing is queued, so there is never any data to count or clear

	public boolean getAutoDisable() {
		return autoDisable;
	}

	public void setAutoDisable(boolean autoDisable) {
		this.autoDisable = autoDisable;
	}

	public int getDataCount() {
		return 0;
	}

	public boolean getDataEventEnabled() {
		return dataEventEnabled;
	}

	public void setDataEventEnabled(boolean dataEventEnabled) {
		this.dataEventEnabled = dataEventEnabled;
	}

	public void clearInput() throws JposException {
	}

	/**
	 * Places a packed simulator window so that it does not cover the others: windows stack down
	 * the right-hand edge of the screen, and further columns grow to the left.
	 */
	public static synchronized void setPosition(Window window) {
		Dimension screen = window.getToolkit().getScreenSize();
		Dimension size = window.getSize();
		if (columnRight < 0)
			columnRight = screen.width;
		// Start a new column when the window does not fit below the last one, unless the column
		// is still empty.
		if (nextY > 0 && nextY + size.height > screen.height) {
			columnRight -= columnWidth + GAP;
			if (columnRight < size.width)
				columnRight = screen.width;
			nextY = 0;
			columnWidth = 0;
		}
		window.setLocation(Math.max(0, columnRight - size.width), nextY);
		nextY += size.height + GAP;
		columnWidth = Math.max(columnWidth, size.width);
	}

	/**
	 * Lets the graphics show the euro sign, as FontFix does.
	 */
	public static void fixForEuro(Graphics g) {
		FontFix.fixForEuro(g);
	}
}
