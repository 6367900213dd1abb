package uk.co.calvanex.system.online;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.Timestamp;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;

import uk.co.calvanex.system.base.BasicApplet;
import uk.co.calvanex.system.engine.server.OnlineServer;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IMSRInput;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.server.IOnlineServer;
import uk.co.calvanex.util.LocalDateTime;
import uk.co.calvanex.util.LocalTimestamp;
import uk.co.calvanex.util.Sprint;

/**
 * <p>Description: Base class for protobase OnlineServer implementations.</p>
 * 
 */
public abstract class BasicProtoBase extends BasicApplet
implements IOnlineServer {

	//
	// The following are default parameter name to ProtoBase
	// AIF field ID mappings.
	//
	private static String[][] parameters = new String[][] {
			// Variable field id pairs.
			{"transactionType", "1"},
			{"transactionAmount", "2"},
			{"expirationDate", "4"},
			{"authorizationNumber", "6"},
			{"referenceNumber", "7"},
			{"adjustmentAmount", "8"},
			{"batchNumber", "9"},
			{"batchCloseDate", "10"},
			{"userField", "11"},
			{"forceFlag", "12"},
			{"itemNumber", "13"},
			{"logonPassword", "14"},
			{"PS2000Data", "15"},
			{"PS2000Amount", "16"},
			{"additionalAmount", "17"},
			{"encryptedData", "18"},
			{"batchDepAmount", "19"},
			{"taxAmount", "20"},
			{"guestNumber", "21"},
			{"debitType", "22"},
			{"payAuthorization", "23"},
			{"payTotalAmount", "25"},
			{"payServiceAmount", "26"},
			{"POSRefNumber", "30"},
			{"invoice ", "30"},
			{"PSIData ", "34"},
			{"validationCode", "35"},
			{"transactionIdentifier", "36"},
			{"authorizer", "37"},
			{"reasonCode", "38"},
			{"resumeKey", "60"},
			{"tax1Included", "71"},
			{"taxAmount1", "72"},
			{"itemCode", "400"},
			{"ROCInvoiceNumber", "401"},
			{"item1Text", "406"},
			{"item2Text", "407"},
			{"item3Text", "408"},
			{"item4Text", "409"},
			{"item5Text", "410"},
			{"retailTerms", "411"},
			{"item1Code", "412"},
			{"item2Code", "413"},
			{"item3Code", "414"},
			{"item4Code", "415"},
			{"item5Code", "416"},
			{"MICRNumber", "900"},
			{"DriversLicense", "901"},
			{"CheckNumber", "902"},
			{"StateOrIDType", "903"},
			{"StateCode", "904"},
			{"DateOfBirth", "905"},
			{"CheckType", "906"},
			{"merchantID", "1005"},
			{"businessDate", "25"},
			{"cvv2Number", "50"},
			{"customerCode", "70"},
			{"cashierID", "110"},
			{"transactionQualifier", "115"},
			{"billingAddress", "701"},
			{"zipCode", "700"},
			{"driversLicenseEntryMode", "908"},
			{"checkZipCode", "910"},
			{"avsResponse", "1015"},

			// Output only fields
			{"cvv2Response", "40"},
			{"terminalID", "109"},
			{"aciIndicator", "41"},
			{"stanNumber", "42"},
			{"localCurrency", "43"},
			{"userField2", "70"},
			{"storedValueFunction", "117"},
			{"userField1", "125"},
			{"cardEntryMode", "126"},
			{"remainingAccountBalance", "0632"},

			//
			// System fields
			//
			{"dataFilePath", "105"},
			{"reportFilePath", "107"},
			{"uploadLevel", "111"},
			{"uploadCriteria", "113"},

			// Undocumented fields
			{"batchSelectionFile", "8001"}
	};

	// The POS engine.
	private IPosEngine posEngine = null;

	// Parameter and field ID maps.
	protected static Hashtable parametersByName = new Hashtable();
	protected static Hashtable parametersByNumber = new Hashtable();

	// POS engine settable Beans properties.
	protected String terminalName = "TERM42";
	protected String cashierID = null;

	// List of authorized response codes.
	protected String authorizedResponseCodes[] = null;

	/**
	 * Initialize the ProtoBase online server.
	 * @param posEngine the POS engine.
	 * @throws Exception
	 * @see uk.co.calvanex.system.iface.server.IOnlineServer#initialize(uk.co.calvanex.system.iface.IPosEngine)
	 */
	public void initialize(IPosEngine posEngine) throws Exception {
		this.posEngine = posEngine;
	}

	/**
	 * Get the POS Engine terminal identifier.
	 * @return the terminal identifier.
	 */
	public String getTerminalName() {
		return terminalName;
	}

	/**
	 * Set the POS Engine terminal identifier. 
	 * @param value the terminal identifier.
	 */
	public void setTerminalName(String value) {
		terminalName = value;
	}

	/**
	 * Get the POS Engine cashier identifer.
	 * @return the cashier identifier.
	 */
	public String getCashierID() {
		return cashierID;
	}

	/**
	 * Set the POS Engine cashier identifer.
	 * @param value the cashier identifier.
	 */
	public void setCashierID(String value) {
		cashierID = value;
	}

	/**
	 * Accessor for authorized response code list property.
	 * @return a comma separated list of codes, or null.
	 */
	public String getAuthorizedResponseCodes() {
		if (authorizedResponseCodes == null) {
			return null;
		}
		else {
			StringBuffer b = new StringBuffer();
			for (int i = 0; i < authorizedResponseCodes.length; i++) {
				b.append(",").append(authorizedResponseCodes[i]);
			}
			return b.length() > 0 ? b.toString().substring(1) : "";
		}
	}

	/**
	 * Modifier for authorized response code list property.
	 * @param value a comma separated list of codes, or null.
	 */
	public void setAuthorizedResponseCodes(String value) {
		if (value == null) {
			authorizedResponseCodes = null;
		}
		else {
			StringTokenizer t = new StringTokenizer(value, ",");
			authorizedResponseCodes = new String[t.countTokens()];
			for (int i = 0; i < authorizedResponseCodes.length; i++) {
				authorizedResponseCodes[i] = t.nextToken();
			}
		}
	}

	/**
	 * Constructor.
	 */
	public BasicProtoBase() {
		super();
		OnlineServer.registerOnlineServer(this);
	}

	/**
	 * Implementation specific in file processing.
	 * @param data the request data hasheable.
	 * @param in the output stream.
	 */
	protected void writeInFile(Hashtable data, PrintWriter in) {
		try {
			// Output transaction amount.
			Object o = data.get("transactionAmount");
			if (o != null) {
				String amountString = getAmountString(o);
				data.put("transactionAmount", amountString);
			}
			// Add default transactionQualifier.
			if (data.get("transactionQualifier") == null
					&& data.get("transactionType") != null
					&& !data.get("transactionType").equals("22")) {
				data.put("transactionQualifier", "010");
			}
			// Output tax1 amount.
			o = data.get("taxAmount1");
			if (o != null) {
				String amountString = getAmountString(o);
				data.put("taxAmount1", amountString);
			}
			// Add default terminal identifier.
			if (terminalName != null
					&& data.get("terminalID") == null) {
				data.put("terminalID", terminalName);
			}
			// Add default cashier identifier.
			if (cashierID != null
					&& data.get("cashierID") == null) {
				data.put("cashierID", cashierID);
			}

			// Write the custom field maps.
			Enumeration keys = data.keys();
			while (keys.hasMoreElements()) {
				Object key = keys.nextElement();
				Object value = data.get(key);
				String number = (String) parametersByName.get(key);
				if (number != null) {
					if (value instanceof Boolean) {
						in.println(number + "," + (((Boolean) value).booleanValue() ? "1" : "0"));
					}
					else if (value instanceof ICurrency) {
						in.println(number + "," + ((ICurrency) value).doubleValue());
					}
					else {
						in.println(number + "," + value);
					}
				}
			}

			// Write the input card data.
			Object cardData = data.get("cardData");
			if (cardData != null) {
				if (cardData instanceof IMSRInput) {
					String track1 = ((IMSRInput)cardData).getTrack1Data();
					String track2 = ((IMSRInput)cardData).getTrack2Data();
					String s = "";
					if (track1 != null && !track1.equals("")) {
						if (!track1.startsWith("%")) {
							track1 = "%" + track1;
						}
						if (!track1.endsWith("?")) {
							track1 = track1 + "?";
						}
						s = s + track1;
					}
					if (track2 != null && !track2.equals("")) {
						if (!track2.startsWith(";")) {
							track2 = ";" + track2;
						}
						if (!track2.endsWith("?")) {
							track2 = track2 + "?";
						}
						s = s + track2;
					}
					in.println("3," + s);
				}
				else {
					in.println("3," + cardData);
				}
			}
			else {
				// Check for an account number.
				Object accountNumber = data.get("accountNumber");
				if (accountNumber != null) {
					in.println("3," + accountNumber);
				}
			}

			// Write input time fields.
			Object transactionTime = data.get("transactionTime");
			if (transactionTime instanceof Timestamp) {
				transactionTime = new LocalTimestamp((Timestamp)transactionTime);
			}
			if (transactionTime instanceof LocalTimestamp) {
				in.println(Sprint.f("32,%02d%02d%02d",
						new Integer(((LocalDateTime)transactionTime).getMonth() + 1),
						new Integer(((LocalDateTime)transactionTime).getDay()),
						new Integer(((LocalDateTime)transactionTime).getYear() % 100)));
				in.println(Sprint.f("33,%02d%02d%02d",
						new Integer(((LocalDateTime)transactionTime).getHour()),
						new Integer(((LocalDateTime)transactionTime).getMinute()),
						new Integer(((LocalDateTime)transactionTime).getSecond())));
			}
		} finally {
			// Close the stream.
			in.close();
		}
	}

	/**
	 * Implementation specific out file process.
	 * @param out the data stream.
	 * @return the response hashable.
	 * @throws IOException
	 */
	protected Hashtable readOutFile(BufferedReader out)
	throws IOException {
		try {
			Hashtable data = new Hashtable();

			String s;
			while ((s = out.readLine()) != null) {
				// Check if a field value found.
				if (s.indexOf(',') >= 0) {
					try {
						String number = s.substring(0, s.indexOf(','));
						String value = s.substring(s.indexOf(',') + 1);
						String name = (String) parametersByNumber.get(number);
						if (name == null) {
							name = (String) parametersByNumber.get(trim(number));
						}
						if (name != null) {
							data.put(name, value);
						}
						data.put(number, value);
					} catch (NumberFormatException e) {
					}
				}
			}

			// Check if the transaction was communicated.
			boolean declined = false;
			boolean communicated = false;
			boolean authorized = false;
			try {
				switch (Integer.parseInt(String.valueOf(data.get("1003")))) {
				// ProtoBase.  A value of zero (0) indicates good communications and
				//  that further checks are to be made.
				case 0:
					communicated = true;
					data.put("communicated", new Boolean(true));

					// Check if all response codes authorized.
					if (authorizedResponseCodes == null) {
						authorized = true;
						data.put("authorized", new Boolean(true));
					}
					else {
						Object value = data.get("1009");
						if (value != null) {
							for (int i = 0; i < authorizedResponseCodes.length; i++) {
								if (value.equals(authorizedResponseCodes[i])) {
									authorized = true;
								}
							}
						}
						data.put("authorized", new Boolean(authorized));
					}
					break;
					
				// Declined.
				case 60:
					declined = true;
					communicated = true;
					authorized = false;
					data.put("communicated", new Boolean(true));
					data.put("authorized", new Boolean(false));
					break;
					
				default:
					data.put("communicated", new Boolean(false));
					data.put("authorized", new Boolean(false));
				break;
				}

			} catch (NumberFormatException e) {
				authorized = false;
				communicated = false;
				declined = false;
				data.put("communicated", new Boolean(false));
				data.put("authorized", new Boolean(false));
			}
			if (!authorized && !declined) {
				Object value = data.get("1003");
				if (value != null) {
					data.put("responseCode", value);
				}
				value = data.get("1010");
				if (value != null) {
					data.put("responseMessage", value);
				}
			}
			else {
				Object value = data.get("1009");
				if (value != null) {
					data.put("responseCode", value);
				}
				value = data.get("1004");
				if (value != null) {
					data.put("responseMessage", value);
				}
			}

			// Add authorization number.
			Object value = data.get("0006");
			if (value != null) {
				data.put("authorizationNumber", value);
			}

			// Check for null value response code.
			if (data.get("responseCode") == null) {
				data.put("responseCode", "");
			}

			// Check for null value response message.
			if (data.get("responseMessage") == null) {
				data.put("responseMessage", "Unknown");
			}

			return data;
		} finally {
			// Close the stream.
			out.close();
		}
	}

	/**
	 * Determine connection status using an authorization inquiry.
	 * @return a boolean indicating last connection status.
	 */
	public boolean isAlive() {
		boolean alive = false;

		Hashtable data = new Hashtable();
		data.put("1", "22");
		try {
			data = hostAuthorization(null, data);
		}
		catch (PosException e) {
			log.logError("Protobase exception: ", e);
		}
		Object communicated = data.get("communicated");
		if (communicated != null
				&& communicated instanceof Boolean
				&& ((Boolean)communicated).booleanValue()) {
			alive = true;
		}

		return alive;
	}

	/**(non-Javadoc)
	 * @see uk.co.calvanex.system.iface.server.IServer#getHealthCheckText()
	 */
	public String getHealthCheckText() {
		String hcTxt = null;
		if (isAlive()) {
			hcTxt = "alive";
		}
		return hcTxt;
	}

	//
	// Static initialization.
	//
	static {
		for (int i = 0; i < parameters.length; i++) {
			parametersByName.put(parameters[i][0], parameters[i][1]);
			parametersByNumber.put(parameters[i][1], parameters[i][0]);
		}
	}

	/**
	 * Removes leading zeros from string.
	 * @param number
	 * @return the number without leading zeros
	 */
	private String trim(String number){
		String returnNumber = number;
		if(returnNumber != null){
			while(returnNumber.startsWith("0") && returnNumber.length() > 1){
				returnNumber = returnNumber.substring(1);
			}
		}
		return returnNumber;
	}

	/**
	 * Format amount to strip leading '-' and pad centi-units with zero.
	 * @param o The amount value.
	 * @return a formatted String or null.
	 */
	private String getAmountString(Object o) {
		String amountString = null;

		if (o != null) {
			// Get the value.
			amountString = o.toString();

			// Remove sign.
			if (amountString.startsWith("-")) {
				amountString = amountString.substring(1);
			}

			// Pad to include cents.
			int index = amountString.indexOf(".");
			if (index != -1 && index == amountString.length() - 2) {
				amountString = amountString + "0";
			}
			if (index == -1) {
				amountString = amountString + ".00";
			}
		}

		return amountString;
	}
}
