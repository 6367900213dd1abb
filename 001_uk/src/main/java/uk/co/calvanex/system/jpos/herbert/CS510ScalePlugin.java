/*
 * Drives a weighing scale over a serial port using single-letter commands. The constructor sets
 * the line to 9600 baud, 7 data bits, even parity and 1 stop bit, then calls checkVersionNumber.
 * That method sends 'D' and 'P', parses the XML replies into the description fields, and rejects
 * scales it does not support. readLiveWeight sends an 'E' command and checks its 18-byte reply
 * against a CRC16. Certain statuses, I/O errors or a stable zero set checkNeeded, and the tables
 * are then read again before the next weighing. A maintenance-mode status opens a modal dialog;
 * its polling thread and calibration buttons lock the plugin instance so their serial exchanges do
 * not interleave.
 */
package uk.co.calvanex.system.jpos.herbert;

import java.awt.Button;
import java.awt.Dialog;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Stack;

import javax.comm.SerialPort;
import javax.comm.UnsupportedCommOperationException;

import jpos.JposConst;
import jpos.JposException;
import jpos.ScaleConst;

import org.apache.log4j.Logger;
import org.xml.sax.AttributeList;
import org.xml.sax.HandlerBase;
import org.xml.sax.InputSource;
import org.xml.sax.Parser;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.ParserFactory;

/**
 * Scale plugin for the CS-510 scale.
 */
class CS510ScalePlugin extends ScalePlugin {
	// Firmware from this version on returns status as well as weight in
	// response to the Z command.
	private static final double FIRMWARE_ZERO_RETURNS_STATUS = 2.97D;
	// Minimum time between version checks triggered by a stable zero weight
	private static final long CHECK_INTERVAL = 60 * 1000;
	private static final long MAX_ZEROING_TIME = 10000L;

	// Variables obtained by reading the scale's XML tables
	private int maximumWeight = -1;
	/**
	 * -1 means no range minimum has been read yet; checkVersionNumber rejects the scale while this
	 * or maximumWeight is still negative.
	 */
	private int minimumWeight = -1;
	private String maximumWeightString = null;
	private String minimumWeightString = null;
	private String weightIntervalString = null;
	private String displayMake = null;
	private String displayModel = null;
	private String manufacturer = null;
	private String serialNumber = null;
	private String physicalDeviceDescription = null;
	private String physicalDeviceName = null;
	private String hardwareSerialNumber = null;
	/**
	 * -1 means the tables gave no tare capacity; when one is given it must equal maximumWeight.
	 */
	private int tareCapacity = -1;
	private String observableQuantity = null;
	private String firmwareVersion = null;
	private String firmwareChecksum = null;
	private String protocolName = null;
	private String weightUnit = null;
	/**
	 * Grams, taken from a value in kilograms multiplied by 1000.
	 */
	private int grossEquivalentOffset = 0;

	// These values are used to detect changes in configuration at scale.
	private String lastHardwareSerialNumber = null;
	/**
	 * Compared with each newly read offset; a difference is logged and then stored here.
	 */
	private int lastGrossEquivalentOffset = 0;

	// True if the scale firmware returns status as well as weight in response
	// to a Z command.
	private boolean firmwareZeroReturnsStatus = false;

	// CRC16 object used for verifying check digits in "Live Weigh" protocol.
	private CRC16 crc = new CRC16();

	// Last detected status from scale.  Used to log only status changes and
	// prevent log file size explosions.
	private int lastStatus = 0;

	// Set when the scale's version information must be read again before
	// the next weighing.
	private boolean checkNeeded = false;

	// Timestamp when scale was last checked
	private long lastCheckTime = 0;

	CS510ScalePlugin(SerialPort port, InputStream inp, OutputStream out,
			Logger log)
	throws JposException {
		super(port, inp, out, log);
		try {
			port.setSerialPortParams(9600, SerialPort.DATABITS_7,
					SerialPort.STOPBITS_1, SerialPort.PARITY_EVEN);
		} catch(UnsupportedCommOperationException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
		}
		// Must succeed before the getters return anything but null, since only checkVersionNumber
		// fills the description fields.
		checkVersionNumber();
	}

	@Override
	String getPhysicalDeviceDescription() {
		return physicalDeviceDescription;
	}

	@Override
	String getPhysicalDeviceName() {
		return physicalDeviceName;
	}

	@Override
	int getMaximumWeight() {
		return maximumWeight;
	}

	@Override
	String getMinimumWeightString() {
		return minimumWeightString;
	}

	@Override
	String getMaximumWeightString() {
		return maximumWeightString;
	}

	@Override
	String getWeightIntervalString() {
		return weightIntervalString;
	}

	@Override
	String getDisplayMake() {
		return displayMake;
	}

	@Override
	String getDisplayModel() {
		return displayModel;
	}

	@Override
	String getManufacturer() {
		return manufacturer;
	}

	@Override
	String getSerialNumber() {
		return serialNumber;
	}

	@Override
	String getHardwareSerialNumber() {
		return hardwareSerialNumber;
	}

	@Override
	public String getFirmwareVersion() throws JposException {
		return firmwareVersion;
	}

	@Override
	String getFirmwareChecksum() {
		return firmwareChecksum;
	}

	@Override
	boolean zeroReturnsStatus() {
		return firmwareZeroReturnsStatus;
	}

	@Override
	void zeroScale() throws JposException {
		super.zeroScale();
		// Reading the tables again after zeroing also resets lastCheckTime.
		checkVersionNumber();
	}

	@Override
	void readLiveWeight(boolean ack, int[] weightData, boolean[] stable,
			boolean[] duplicate)
	throws JposException {
		// Passing false for maintModeOk means a maintenance-mode status opens the maintenance
		// dialog and then fails the read.
		readLiveWeightImpl(ack, weightData, stable, duplicate, false);
	}

	/**
	 * Send Live Weigh (TM) command to the CS510 scale, wait for response,
	 * and verify check digits.
	 *
	 * @param    ack          whether to wait for previous weight to be acknowledged
	 * @param    weightData   OUT argument - array of 1 int
	 * @param    stable       OUT argument - array of 1 bool
	 * @param    duplicate    OUT argument - array of 1 bool
	 * @exception JposException  if weight does not work out
	 */
	private boolean readLiveWeightImpl(boolean ack, int[] weightData,
			boolean[] stable, boolean[] duplicate, boolean maintModeOk)
	throws JposException {
		// The reply is CR, 'E', '0', '0', a sign or digit, four digits, an extra digit, a status,
		// a duplicate flag, '0', four hex check digits and LF. The CRC covers every byte from the
		// 'E' up to the '0' before the check digits.
		try {
			try {
				// Tables are re-read before the 'E' command is sent, so the 'D' and 'P' replies
				// cannot mix with the weight reply.
				if (checkNeeded) {
					checkVersionNumber();
					checkNeeded = false;
				}
				// 'E2' asks the scale to wait for the previous weight to be acknowledged, and 'E0'
				// does not.
				out.write('E');
				out.write(ack ? '2' : '0');
				out.flush();

				boolean maintMode = false;
				boolean negative = false;
				char extraDigit = '0';
				int weight = 0;
				int cks = 0;

				// Each reply starts a fresh CRC.
				crc.reset();
				for (int i = 0; i < 18; i++) {
					int j = inp.read();
					// A negative read (no byte within the receive timeout, or end of stream) is
					// reported as a timeout, so the catch below does not try to drain the line.
					if (j < 0)
					throw new JposException(JposConst.JPOS_E_TIMEOUT);
					switch (i) {
					case 0:
						if (j != '\r')
						throw new JposException(JposConst.JPOS_E_FAILURE);
						break;
					case 1:
						if (j != 'E')
						throw new JposException(JposConst.JPOS_E_FAILURE);
						crc.update(j);
						break;
					case 2:
						if (j != '0')
						throw new JposException(JposConst.JPOS_E_FAILURE);
						crc.update(j);
						break;
					case 3:
						if (j != '0')
						throw new JposException(JposConst.JPOS_E_FAILURE);
						crc.update(j);
						break;
					// A '-' here is the sign and leaves four weight digits. Any other byte falls
					// through to the digit case, giving five digits. For example "-0123" gives 123
					// with negative set, and "01234" gives 1234.
					case 4:
						if (j == '-') {
							negative = true;
							crc.update(j);
							break;
						}
					case 5:
					case 6:
					case 7:
					case 8:
						if (j < '0' || j > '9')
						throw new JposException(JposConst.JPOS_E_FAILURE);
						weight = weight * 10 + j - '0';
						crc.update(j);
						break;
					case 9:
						if (j < '0' || j > '9')
						throw new JposException(JposConst.JPOS_E_FAILURE);
						// Held apart from the weight and used only in maintenance mode; outside
						// it, this digit must be '0'.
						extraDigit = (char)j;
						crc.update(j);
						break;
					case 10:
						// Status byte: '0' to '2' carry a usable weight,
						// maintenance mode is handled after the loop, and
						// all other statuses are reported as errors.
						int k = (j >= '0' && j <= '2'? '0' : j);
						// Statuses '0' to '2' share the key '0', so moving between stable and
						// unstable is not logged each time. lastStatus starts at 0, which no
						// status byte matches, so the first reply is always logged.
						boolean logStatus = (k != lastStatus);
						lastStatus = k;

						switch (j) {
							case '0':
							case '1':
								if (logStatus)
									log.debug("Stable weight");
								stable[0] = true;
								break;
							case '2':
								if (logStatus)
									log.debug("Unstable weight");
								stable[0] = false;
								break;
							case '3':
								if (logStatus)
									log.debug("Underweight " + (negative?-weight:weight));
								throw new JposException(JposConst.JPOS_E_EXTENDED, LiveWeighScaleService.JPOS_ESCAL_UNDERWEIGHT);
							case '4':
								if (logStatus)
									log.debug("Overweight " + (negative?-weight:weight));
								throw new JposException(JposConst.JPOS_E_EXTENDED, ScaleConst.JPOS_ESCAL_OVERWEIGHT);
							case '5':
								if (logStatus)
									log.error("Stack overflow");
								throw new JposException(JposConst.JPOS_E_FAILURE);
							case '6':
								if (logStatus)
									log.error("Self test");
								// After a self test the scale may come back changed, so its tables
								// are read before the next weighing.
								checkNeeded = true;
								throw new JposException(JposConst.JPOS_E_EXTENDED, LiveWeighScaleService.JPOS_ESCAL_SELFTESTING);
							case '7':
								if (logStatus)
									log.error("Maintenance mode");
								maintMode = true;
								break;
							case '8':
								if (logStatus)
									log.error("Uncalibrated");
								throw new JposException(JposConst.JPOS_E_EXTENDED, LiveWeighScaleService.JPOS_ESCAL_UNCALIBRATED);
							case '9':
								if (logStatus)
									log.error("Looking for power-on zero");
								checkNeeded = true;
								throw new JposException(JposConst.JPOS_E_EXTENDED, LiveWeighScaleService.JPOS_ESCAL_ZEROING);
							case 'A':
								if (logStatus)
									log.error("ADC underflow");
								throw new JposException(JposConst.JPOS_E_EXTENDED, LiveWeighScaleService.JPOS_ESCAL_UNDERFLOW);
							case 'B':
								if (logStatus)
									log.error("ADC overflow");
								throw new JposException(JposConst.JPOS_E_EXTENDED, LiveWeighScaleService.JPOS_ESCAL_OVERFLOW);
							case 'C':
								if (logStatus)
									log.error("Warm start failed");
								throw new JposException(JposConst.JPOS_E_FAILURE);
							default:
								if (logStatus)
									log.error("Unknown status " + j);
								throw new JposException(JposConst.JPOS_E_FAILURE);
						}
						// Reached only for statuses '0', '1', '2' and '7'; every other status has
						// already thrown.
						crc.update(j);
						break;
					case 11:
						// Duplicate flag
						duplicate[0] = (j != '0');
						crc.update(j);
						break;
					case 12:
						if (j != '0')
						throw new JposException(JposConst.JPOS_E_FAILURE);
						crc.update(j);
						break;
					// The four lowercase hex digits build a 16-bit value, most significant first,
					// and are not fed into the CRC. For example "01af" gives 0x01af = 431.
					case 13:
					case 14:
					case 15:
					case 16:
						// Check digits in hex
						if (j >= '0' && j <= '9')
							cks = cks * 16 + j - '0';
						else if (j >= 'a' && j <= 'f')
							cks = cks * 16 + j - 'a' + 10;
						else
							throw new JposException(JposConst.JPOS_E_FAILURE);
						break;
					case 17:
						if (j != '\n')
						throw new JposException(JposConst.JPOS_E_FAILURE);
						break;
					}
					// Holds the weight digits gathered so far; after the loop it is the four- or
					// five-digit unsigned weight.
					weightData[0] = weight;
				}

				if (cks != crc.getValue())
				throw new JposException(JposConst.JPOS_E_FAILURE);

				// A stable zero asks for a table re-read at most once per CHECK_INTERVAL, because
				// checkVersionNumber stamps lastCheckTime.
				if (weightData[0] == 0 && stable[0]
				 && System.currentTimeMillis() - lastCheckTime > CHECK_INTERVAL)
				checkNeeded = true;

				// In maintenance mode the extra digit adds one more decimal place and the sign is
				// applied. For example, digits 01234 with extra digit '5' give 12345, which the
				// maintenance display shows as " 1.2345kg".
				if (maintMode) {
					weight = weight * 10 + extraDigit - '0';
					if (negative)
					weight = -weight;
					// maintenanceMode opens a modal dialog, so this call returns only once the
					// dialog is closed; the read then still fails with the maintenance error.
					if (!maintModeOk) {
						maintenanceMode();
						throw new JposException(JposConst.JPOS_E_EXTENDED, LiveWeighScaleService.JPOS_ESCAL_MAINTENANCE);
					}
					weightData[0] = weight;
				} else if (negative || extraDigit != '0')
				throw new JposException(JposConst.JPOS_E_FAILURE);

				// True only in maintenance mode; the maintenance polling thread stops when this
				// becomes false.
				return maintMode;
			} catch(JposException e) {
				// Except after a timeout, discard the rest of the partial
				// response up to the end of the line.
				if (e.getErrorCode() != JposConst.JPOS_E_TIMEOUT) {
					for (;;) {
						int i = inp.read();
						if (i < 0 || i == '\n') break;
					}
				}
				throw e;
			}
		} catch(IOException e) {
			// Read error: re-learn version information on next use
			checkNeeded = true;
			log.error("Comms error", e);
			throw new JposException(JposConst.JPOS_E_FAILURE);
		}
	}

	/**
	 * Read the scale's description tables ('D' and 'P' commands) and check
	 * that the scale is supported.
	 *
	 * @exception JposException  if the scale cannot be read or is unsupported
	 */
	private void checkVersionNumber()
	throws JposException {
		// Stamped before reading, so the CHECK_INTERVAL wait counts from this attempt even if it
		// fails.
		lastCheckTime = System.currentTimeMillis();
		// Resolutions are appended, so this string is cleared before each read. The other fields
		// are not cleared, so max and min keep values from earlier reads.
		weightIntervalString = null;
		try {
			// A SAX1 parser is created from its class name. If the class is missing or cannot be
			// created, the error surfaces as a JposException with JPOS_E_FAILURE.
			Parser parser = ParserFactory.makeParser(
					"org.apache.xerces.parsers.SAXParser");
			parser.setDocumentHandler(
				new HandlerBase() {
					// Names of the currently open elements, outermost first.
					private Stack stack = new Stack();
					@Override
					public void startElement(String name,
											 AttributeList attributeList) {
						stack.push(name);
					}
					@Override
					public void endElement(String name) {
						stack.pop();
					}
					@Override
					public void characters(char[] ch, int start, int length) {
						// Text is matched on its dotted element path. For example, text inside Max
						// within Range within Sensor has the tag "Sensor.Range.Max".
						String value = new String(ch, start, length);
						int i = 0;
						String tag = (String)stack.elementAt(i);
						while (++i < stack.size())
						tag += "." + (String)stack.elementAt(i);
						if (tag.equals("Sensor.Range.Max")) {
							// Kilograms become grams. For example, "15" gives 15000 and "15kg";
							// several ranges keep the largest value.
							i = (int)(Double.parseDouble(value) * 1000);
							// With several ranges, keep the largest maximum.
							if (maximumWeight < i) {
								maximumWeight = i;
								maximumWeightString = 
									Integer.toString(i / 1000) + "kg";
							}
						} else if (tag.equals("Sensor.Range.Min")) {
							// For example, "0.2" gives 200 and the string "200g".
							i = (int)(Double.parseDouble(value) * 1000);
							// With several ranges, keep the smallest minimum.
							if (minimumWeight < 0 || minimumWeight > i) {
								minimumWeight = i;
								minimumWeightString = Integer.toString(i)
										+ "g";
							}
						} else if (tag.equals(
									"Sensor.Range.TareCapacity")) {
							i = (int)(Double.parseDouble(value) * 1000);
							if (tareCapacity < i)
							tareCapacity = i;
						} else if (tag.equals(
									"Sensor.Range.ObservableQuantity")) {
							observableQuantity = value;
						} else if (tag.equals(
									"Sensor.Range.Resolution")) {
							// Each range adds one entry. For example, resolutions 0.01 and 0.02
							// give "10g,20g".
							i = (int)(Double.parseDouble(value) * 1000);
							if (weightIntervalString == null)
							weightIntervalString = Integer.toString(i)
										+ "g";
							else
							weightIntervalString += ","
										+ Integer.toString(i) + "g";
						} else if (tag.equals(
									"Sensor.Range.UnitOfMeasure")) {
							weightUnit = value;
						} else if (tag.equals(
									"Sensor.Range.GrossEquivalentOffset")) {
							grossEquivalentOffset = (int)(
									Double.parseDouble(value) * 1000);
						} else if (tag.equals(
									"Equipment.Manufacturer.Name")) {
							manufacturer = value;
						} else if (tag.equals(
									"Equipment.Manufacturer.ShortName")) {
							displayMake = value;
						} else if (tag.equals(
									"Equipment.ModelNumber")) {
							displayModel = value;
						} else if (tag.equals(
									"Equipment.Name")) {
							physicalDeviceName = value;
						} else if (tag.equals(
									"Equipment.ID")) {
							serialNumber = value;
						} else if (tag.equals(
									"Equipment.Software.Version")) {
							firmwareVersion = value;
							// Compared numerically. For example, "2.97" and "3.0" enable
							// status-on-zero, and "2.9" does not.
							firmwareZeroReturnsStatus
									= (Double.parseDouble(value)
									  >= FIRMWARE_ZERO_RETURNS_STATUS);
						} else if (tag.equals(
									"Equipment.Software.Checksum")) {
							firmwareChecksum = value;
						} else if (tag.equals(
									"Equipment.Software.Protocol.Name")) {
							protocolName = value;
						} else if (tag.equals("Equipment.Equipment.ID")) {
							hardwareSerialNumber = value;
						}
					}
				});
			// Table replies get 6 seconds per read; live weighing afterwards uses 400 ms.
			port.enableReceiveTimeout(6000);
			// Both replies go through the same handler, so fields from 'D' and 'P' add up.
			parser.parse(xmlInput('D'));
			parser.parse(xmlInput('P'));
			port.enableReceiveTimeout(400);
			// hardwareSerialNumber and tareCapacity are optional; any other missing field means
			// the scale is treated as absent.
			if (maximumWeight < 0 || minimumWeight < 0
			 || weightIntervalString == null
			 || displayMake == null
			 || displayModel == null
			 || manufacturer == null
			 || serialNumber == null
			 || physicalDeviceName == null
			 || firmwareVersion == null
			 || firmwareChecksum == null
			 || protocolName == null
			 || observableQuantity == null
			 || weightUnit == null)
			throw new JposException(JposConst.JPOS_E_NOHARDWARE);
			// Only the LiveWeigh-A protocol measuring weight in kilograms is accepted.
			if (!protocolName.equals("LiveWeigh-A")
			 || !observableQuantity.equals("weight")
			 || !weightUnit.equals("kg"))
			throw new JposException(JposConst.JPOS_E_NOHARDWARE);
			if (tareCapacity >= 0 && tareCapacity != maximumWeight)
			throw new JposException(JposConst.JPOS_E_NOHARDWARE);
			// For example, name "Scale" and model "X1" give "Scale X1".
			physicalDeviceName = physicalDeviceName + " " + displayModel;
			physicalDeviceDescription = physicalDeviceName
					+ " Firmware version " + firmwareVersion
					+ " checksum " + firmwareChecksum;
			log.debug("HardwareSerialNumber " + hardwareSerialNumber
					+ " GrossEquivalentOffset " + grossEquivalentOffset);
			// A change of hardware is only logged and does not stop the check.
			if (lastHardwareSerialNumber != null
			 && !lastHardwareSerialNumber.equals(hardwareSerialNumber)) {
				log.error("Scale HardwareSerialNumber changed: was "
						+ lastHardwareSerialNumber + " now "
						+ hardwareSerialNumber);
			}
			lastHardwareSerialNumber = hardwareSerialNumber;
			if (lastGrossEquivalentOffset >= 0
			 && grossEquivalentOffset != lastGrossEquivalentOffset) {
				log.error("Scale GrossEquivalentOffset changed: was "
						+ lastGrossEquivalentOffset + " now "
						+ grossEquivalentOffset);
				lastGrossEquivalentOffset = grossEquivalentOffset;
			}
		} catch(ClassNotFoundException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
		} catch(IllegalAccessException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
		} catch(InstantiationException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
		} catch(SAXException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
		} catch(IOException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
		} catch(UnsupportedCommOperationException e) {
			throw new JposException(JposConst.JPOS_E_FAILURE, e.toString(), e);
		}
	}

	/**
	 * Send XML command to the scale and return the XML response.
	 *
	 * @param    command      Character command, e.g. 'D' or 'P'
	 * @exception JposException  if the response is malformed or times out
	 */
	private InputSource xmlInput(char command)
			throws JposException, IOException {
		// The reply must be CR, the echoed command, "00", and then the XML on one line up to LF.
		// Any LF ends the body.
		out.write(command);
		out.flush();
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		// A timeout here reads as -1 and is reported as a failure, not a timeout.
		if (inp.read() != '\r') throw new JposException(JposConst.JPOS_E_FAILURE);
		if (inp.read() != command) throw new JposException(JposConst.JPOS_E_FAILURE);
		if (inp.read() != '0') throw new JposException(JposConst.JPOS_E_FAILURE);
		if (inp.read() != '0') throw new JposException(JposConst.JPOS_E_FAILURE);
		for (;;) {
			int i = inp.read();
			if (i < 0) throw new JposException(JposConst.JPOS_E_TIMEOUT);
			if (i == '\n') break;
			else bo.write(i);
		}
		return new InputSource(
				new ByteArrayInputStream(bo.toByteArray()));
	}

	/**
	 * Maintenance mode dialog showing the live weight and calibration buttons.
	 */
	private void maintenanceMode() {
		// An invisible owner frame lets the modal dialog be created; it is disposed once the
		// dialog closes.
		Frame owner = new Frame();
		Dialog dialog = new Dialog(owner, "SCALE MAINTENANCE", true);
		dialog.setLayout(new GridLayout(0, 1));
		
		TextField weightField = new TextField();
		weightField.setEditable(false);
		dialog.add(weightField);
		
		Panel panel = new Panel();
		panel.setLayout(new GridLayout(0, 2));
		dialog.add(panel);
		
		Button calZero = new Button("CAL ZERO");
		calZero.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calibrationCommand('A');
				}
			});
		panel.add(calZero);
		
		Button calSpan = new Button("CAL SPAN");
		calSpan.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calibrationCommand('B');
				}
			});
		panel.add(calSpan);
		
		Button calRezero = new Button("CAL REZERO");
		calRezero.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					calibrationCommand('X');
				}
			});
		panel.add(calRezero);
			
		// Every 100 ms the thread reads the weight with maintModeOk true, holding the plugin lock.
		// When the scale leaves maintenance mode the read returns false, the loop ends and
		// disposing the dialog unblocks show(). Other errors display ERROR and polling continues.
		new Thread(
			new Runnable() {
				public void run() {
					int[] w = new int[1];
					boolean[] st = new boolean[1];
					boolean[] dup = new boolean[1];
					for (;;) {
						try {
							Thread.sleep(100L);
							synchronized(CS510ScalePlugin.this) {
								if (readLiveWeightImpl(false, w, st, dup, true))
								{
									int weight = w[0];
									String sign = " ";
									if (weight < 0) {
										sign = "-";
										weight = -weight;
									}
									// Formatting example: -12345 gives sign "-", units " 1" and
									// fraction "2345", shown as "- 1.2345kg". A value of 5 shows
									// as "  0.0005kg".
									String units
										= Integer.toString(weight / 10000);
									while (units.length() < 2)
									units = " " + units;
									String fraction
										= Integer.toString(weight % 10000);
									while (fraction.length() < 4)
									fraction = "0" + fraction;
									weightField.setText(sign + units + "."
											+ fraction + "kg");
								}
								else break;
							}
						} catch(Exception e) {
							// Show the error and keep polling the scale.
							weightField.setText("ERROR");
						}
					}
					dialog.dispose();
				}
			}).start();
		dialog.pack();
		// Blocks until the polling thread disposes the dialog.
		dialog.show();
		owner.dispose();
	}

	/*
	 * Calibration commands return a simple error code.
	 */
	private void calibrationCommand(char command) {
		// Kept when the reply is malformed, times out, fails with an I/O error or carries a code
		// not listed below.
		String message = "Unknown response from scale";
		// Shares the lock with the maintenance polling thread so the 'E' exchanges cannot
		// interleave with this command.
		synchronized(this) {
		try {
			try {
				out.write(command);
				out.flush();
				// The reply is five bytes: CR, the echoed command, '0', a result code and LF.
				int retcode = -1;
				for (int i = 0; i < 5; i++) {
					int j = inp.read();
					if (j < 0)
					throw new JposException(JposConst.JPOS_E_TIMEOUT);
					switch (i) {
						case 0:
							if (j != '\r')
							throw new JposException(JposConst.JPOS_E_FAILURE);
							break;
						case 1:
							if (j != command)
							throw new JposException(JposConst.JPOS_E_FAILURE);
							break;
						case 2:
							if (j != '0')
							throw new JposException(JposConst.JPOS_E_FAILURE);
							break;
						case 3:
							retcode = j;
							break;
						case 4:
							if (j != '\n')
							throw new JposException(JposConst.JPOS_E_FAILURE);
							break;
					}
				}
				switch(retcode) {
				case '0':
					message = "Calibration succeeded";
					break;
				case '2':
					message = "Not in maintenance mode";
					break;
				case '3':
					message = "Scale busy";
					break;
				case '4':
					message = "Weight out of range";
					break;
				case '5':
					message = "Weight failed to settle";
					break;
				case '6':
					message = "Calibrate Zero required";
					break;
				case '7':
					message = "Scale not calibrated";
					break;
				case '8':
					message = "Unable to write to EEPROM";
					break;
				}
			} catch(JposException e) {
				// Except after a timeout, discard the rest of the partial
				// response up to the end of the line.
				if (e.getErrorCode() != JposConst.JPOS_E_TIMEOUT) {
					for (;;) {
						int i = inp.read();
						if (i < 0 || i == '\n') break;
					}
				}
			}
		} catch(IOException e) {}
		}
		// The result dialog is shown after the lock is released, so polling continues while it is
		// open.
		Frame owner = new Frame();
		Dialog dialog = new Dialog(owner, "SCALE CALIBRATION", true);
		dialog.setLayout(new GridLayout(0, 1));
		
		Label label = new Label(message, Label.CENTER);
		dialog.add(label);
		
		Panel panel = new Panel();
		dialog.add(panel);
		
		Button ok = new Button("OK");
		ok.addActionListener(
			new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					// Disposing the dialog unblocks show().
					dialog.dispose();
				}
			});
		panel.add(ok);
			
		dialog.pack();
		dialog.show();
		owner.dispose();
	}
}
