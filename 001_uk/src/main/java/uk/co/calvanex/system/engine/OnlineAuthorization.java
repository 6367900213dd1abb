package uk.co.calvanex.system.engine;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

import uk.co.calvanex.system.base.BasicData;
import uk.co.calvanex.system.base.BasicModifier;
import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.ICurrency;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IMSRInput;
import uk.co.calvanex.system.iface.IOnlineAuthorization;
import uk.co.calvanex.system.iface.IOnlineAuthorizationReply;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ISystemData;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.iface.server.IOnlineServerFactory;
import uk.co.calvanex.system.util.Formula;
import uk.co.calvanex.util.LocalDate;

/**
 * Online authorization for a transaction<br>
 * The concrete implementation for an online authorization. This calls the
 * concrete implementation of the host system interface specified in the active
 * server factory after formatting the request for it.
 */
public class OnlineAuthorization extends BasicModifier implements
		IOnlineAuthorization, IInitialize {
	private Hashtable formulae;
	private ISystemData systemData;
	private IPosEngine posEngine = null;

	private String terminalCreditCardName;
	private String terminalCheckName;
	private String terminalPrivateLabelName;
	private String checkSoftransNumber;
	private String privateLabelSoftransNumber;
	private String promotionalCode;
	private String tax1Included;
	private String taxAmount1;
	private String itemCode;
	private String ROCInvoiceNumber;
	private String item1Text;
	private String item2Text;
	private String item3Text;
	private String item4Text;
	private String item5Text;
	private String retailTerms;
	private String item1Code;
	private String item2Code;
	private String item3Code;
	private String item4Code;
	private String item5Code;
	private boolean autoReverse;
	private boolean doInquiry = false;

	/** Name of the file holding the request to be reversed. */
	private String autoReverseFilename = "reverse.ola";

	/**
	 * Constructor
	 */
	public OnlineAuthorization() {
		formulae = new Hashtable();
		// systemData is taken once here and used to lock and unlock input around every host call.
		this.systemData = configInfo.getSystemData();
	}

	/**
	 * Add a parameter to be sent with the authorization requests
	 * @param parameterTag
	 *            the tag to be inserted
	 * @param value
	 *            the value to be put in this tag's value
	 */
	public void addOlaParameter(String parameterTag, Object value) {
		ICurrency amount = null;

		// Every parameter tag and value is printed to standard error.
		System.err.println(parameterTag + " " + value);
		// Currency values are stored as their formatted text. A non-zero amount is rounded first,
		// and the sign is dropped by formatAmount, so -12.50 becomes the text of 12.50.
		if (value instanceof ICurrency) {
			amount = (ICurrency) value;
			if (!amount.isEqualToZero()) {
				amount.round(amount);
			}
			formulae.put(parameterTag, new Formula(
					formatAmount(amount).toString(), configInfo));
		} else if (value == null) {
			// A null value is sent as the literal text "None", not left out.
			formulae.put(parameterTag, new Formula("None", configInfo));
		} else {
			formulae.put(parameterTag, new Formula(value.toString(), configInfo));
		}
	}

	/**
	 * Are taxes for amount1 included in the transaction amount
	 */
	public String getTax1Included() {
		return tax1Included;
	}

	public void setTax1Included(String value) {
		this.tax1Included = value;
		formulae.put("tax1Included", new Formula(tax1Included, configInfo));
	}

	public String getCheckSoftransNumber() {
		return this.checkSoftransNumber;
	}

	public void setCheckSoftransNumber(String value) {
		this.checkSoftransNumber = value;
	}

	public String getTerminalCheckName() {
		return this.terminalCheckName;
	}

	public void setTerminalCheckName(String value) {
		this.terminalCheckName = value;
	}

	public String getPrivateLabelSoftransNumber() {
		return this.privateLabelSoftransNumber;
	}

	public void setPrivateLabelSoftransNumber(String value) {
		this.privateLabelSoftransNumber = value;
	}

	public String getTerminalPrivateLabelName() {
		return this.terminalPrivateLabelName;
	}

	public void setTerminalPrivateLabelName(String value) {
		this.terminalPrivateLabelName = value;
	}

	public String getTerminalCreditCardName() {
		return this.terminalCreditCardName;
	}

	public void setTerminalCreditCardName(String value) {
		this.terminalCreditCardName = value;
	}

	public String getPromotionalCode() {
		return this.promotionalCode;
	}

	public void setPromotionalCode(String value) {
		this.promotionalCode = value;
	}

	public String getTaxAmount1() {
		return taxAmount1;
	}

	public void setTaxAmount1(String value) {
		this.taxAmount1 = value;
		formulae.put("taxAmount1", new Formula(taxAmount1, configInfo));
	}

	public String getItemCode() {
		return this.itemCode;
	}

	public void setItemCode(String value) {
		this.itemCode = value;
		formulae.put("itemCode", new Formula(itemCode, configInfo));
	}

	public String getROCInvoiceNumber() {
		return this.ROCInvoiceNumber;
	}

	public void setROCInvoiceNumber(String value) {
		this.ROCInvoiceNumber = value;
		formulae.put("ROCInvoiceNumber", new Formula(ROCInvoiceNumber,
				configInfo));
	}

	public String getItem1Text() {
		return item1Text;
	}

	public void setItem1Text(String value) {
		this.item1Text = value;
		formulae.put("item1Text", new Formula(item1Text, configInfo));
	}

	public String getItem2Text() {
		return item2Text;
	}

	public void setItem2Text(String value) {
		this.item2Text = value;
		formulae.put("item2Text", new Formula(item2Text, configInfo));
	}

	public String getItem3Text() {
		return item3Text;
	}

	public void setItem3Text(String value) {
		this.item3Text = value;
		formulae.put("item3Text", new Formula(item3Text, configInfo));
	}

	public String getItem4Text() {
		return item4Text;
	}

	public void setItem4Text(String value) {
		this.item4Text = value;
		formulae.put("item4Text", new Formula(item4Text, configInfo));
	}

	public String getItem5Text() {
		return item5Text;
	}

	public void setItem5Text(String value) {
		this.item5Text = value;
		formulae.put("item5Text", new Formula(item5Text, configInfo));
	}

	public String getRetailTerms() {
		return this.retailTerms;
	}

	public void setRetailTerms(String value) {
		this.retailTerms = value;
		formulae.put("retailTerms", new Formula(retailTerms, configInfo));
	}

	public String getItem1Code() {
		return this.item1Code;
	}

	public void setItem1Code(String value) {
		this.item1Code = value;
		formulae.put("item1Code", new Formula(item1Code, configInfo));
	}

	public String getItem2Code() {
		return this.item2Code;
	}

	public void setItem2Code(String value) {
		this.item2Code = value;
		formulae.put("item2Code", new Formula(item2Code, configInfo));
	}

	public String getItem3Code() {
		return this.item3Code;
	}

	public void setItem3Code(String value) {
		this.item3Code = value;
		formulae.put("item3Code", new Formula(item3Code, configInfo));
	}

	public String getItem4Code() {
		return this.item4Code;
	}

	public void setItem4Code(String value) {
		this.item4Code = value;
		formulae.put("item4Code", new Formula(item4Code, configInfo));
	}

	public String getItem5Code() {
		return this.item5Code;
	}

	public void setItem5Code(String value) {
		this.item5Code = value;
		formulae.put("item5Code", new Formula(item5Code, configInfo));
	}

	/**
	 * Is a reversal to be sent in case of a power-failure between sending a
	 * request and receiving the reply.
	 * 
	 * @return a <code>boolean</code> value
	 */
	public boolean getAutoReverse() {
		return autoReverse;
	}

	/**
	 * Indicate that a reversal must be sent in case of a power-failure between
	 * sending a request and receiving the reply.
	 * 
	 * @param value -
	 *            true for a reversal to be sent in such case
	 */
	public void setAutoReverse(boolean value) {
		autoReverse = value;
	}

	/**
	 * Perform a sale transaction with payment card details captured from
	 * swiping.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param input
	 *            the IMSRInput data (has to be the data for the "real" card, so
	 *            if you swiped a Privatelabel this will be converted to the
	 *            real card already). This can be a complete MSR BankCard stripe
	 *            or only the account number and expiration date for manually
	 *            entered data.
	 * @param amount
	 *            the sale amount
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IMSRInput
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply saleSwiped(String reference,
			IMSRInput input, ICurrency amount, boolean privateLabel)
			throws PosException {
		// Type 2 is the sale. Manual entry passes a null input, so account and expiry are sent in
		// its place.
		return common(2, reference, input, null, null, null, amount, null,
				true, privateLabel);
	}

	/**
	 * Perform a sale transaction with payment card details captured manually.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param amount
	 *            the sale amount
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply saleManual(String reference,
			String account, String expiry, ICurrency amount,
			boolean privateLabel) throws PosException {
		return common(2, reference, null, account, expiry, null, amount,
				null, true, privateLabel);
	}

	/**
	 * Perform a sale transaction with payment card details captured manually.
	 * This version to be used for those countries needing an Issue number
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param issue
	 *            the Issue Number String
	 * @param amount
	 *            the sale amount
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply saleManualIssue(String reference,
			String account, String expiry, String issue, ICurrency amount,
			boolean privateLabel) throws PosException {
		return common(2, reference, null, account, expiry, issue, amount,
				null, true, privateLabel);
	}

	/**
	 * Perform a prior authorization transaction with payment card details
	 * captured from swiping.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param input
	 *            the IMSRInput data (has to be the data for the "real" card, so
	 *            if you swiped a Privatelabel this will be converted to the
	 *            real card already). This can be a complete MSR BankCard stripe
	 *            or only the account number and expiration date for manually
	 *            entered data.
	 * @param amount
	 *            the sale amount
	 * @param authorization
	 *            the authorization code obtained in the initial authorization
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IMSRInput
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply priorAuthorizationSwiped(
			String reference, IMSRInput input, ICurrency amount,
			String authorization, boolean privateLabel) throws PosException {
		// Type 7 carries the authorization code from the initial authorization.
		return common(7, reference, input, null, null, null, amount,
				authorization, true, privateLabel);
	}

	/**
	 * Perform a prior authorization transaction with payment card details
	 * captured manually.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param amount
	 *            the sale amount
	 * @param authorization
	 *            the authorization code obtained in the initial authorization
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply priorAuthorizationManual(
			String reference, String account, String expiry, ICurrency amount,
			String authorization, boolean privateLabel) throws PosException {
		return common(
				7, reference, null, account, expiry, null, amount,
				authorization, true, privateLabel);
	}

	/**
	 * Perform a prior authorization transaction with payment card details
	 * captured manually. This version to be used for those countries needing an
	 * Issue number
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param issue
	 *            the Issue Number String
	 * @param amount
	 *            the sale amount
	 * @param authorization
	 *            the authorization code obtained in the initial authorization
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply priorAuthorizationManualIssue(
			String reference, String account, String expiry, String issue,
			ICurrency amount, String authorization, boolean privateLabel)
			throws PosException {
		return common(
				7, reference, null, account, expiry, issue, amount,
				authorization, true, privateLabel);
	}

	/**
	 * Perform a return transaction with payment card details captured from
	 * swiping.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param input
	 *            the IMSRInput data (has to be the data for the "real" card, so
	 *            if you swiped a Privatelabel this will be converted to the
	 *            real card already). This can be a complete MSR BankCard stripe
	 *            or only the account number and expiration date for manually
	 *            entered data.
	 * @param amount
	 *            the return amount
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IMSRInput
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply returnSwiped(String reference,
			IMSRInput input, ICurrency amount, boolean privateLabel)
			throws PosException {
		return common(9, reference, input, null, null, null, amount, null,
				true, privateLabel);
	}

	/**
	 * Perform a return transaction with payment card details captured manually.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param amount
	 *            the return amount
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply returnManual(String reference,
			String account, String expiry, ICurrency amount,
			boolean privateLabel) throws PosException {
		return common(
				9, reference, null, account, expiry, null, amount, null,
				true, privateLabel);
	}

	/**
	 * Perform a return transaction with payment card details captured manually.
	 * This version to be used for those countries needing an Issue number
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param issue
	 *            the Issue Number String
	 * @param amount
	 *            the return amount
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply returnManualIssue(String reference,
			String account, String expiry, String issue, ICurrency amount,
			boolean privateLabel) throws PosException {
		return common(
				9, reference, null, account, expiry, issue, amount, null,
				true, privateLabel);
	}

	/**
	 * Perform a void (=reverse) sale transaction with payment card details
	 * captured from swiping.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param input
	 *            the IMSRInput data (has to be the data for the "real" card, so
	 *            if you swiped a Privatelabel this will be converted to the
	 *            real card already). This can be a complete MSR BankCard stripe
	 *            or only the account number and expiration date for manually
	 *            entered data.
	 * @param amount
	 *            the sale amount to be reversed
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IMSRInput
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply voidSaleSwiped(String reference,
			IMSRInput input, ICurrency amount, boolean privateLabel)
			throws PosException {
		// Voids pass false for mayAutoReverse, so they are never saved for reversal.
		return common(11, reference, input, null, null, null, amount, null,
				false, privateLabel);
	}

	/**
	 * Perform a void (=reverse) sale transaction with payment card details
	 * captured manually.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param amount
	 *            the sale amount to be reversed
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply voidSaleManual(String reference,
			String account, String expiry, ICurrency amount,
			boolean privateLabel) throws PosException {
		return common(
				11, reference, null, account, expiry, null, amount, null,
				false, privateLabel);
	}

	/**
	 * Perform a void (=reverse) sale transaction with payment card details
	 * captured manually. This version to be used for those countries needing
	 * an Issue number
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param issue
	 *            the issue number
	 * @param amount
	 *            the sale amount to be reversed
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply voidSaleManualIssue(String reference,
			String account, String expiry, String issue, ICurrency amount,
			boolean privateLabel) throws PosException {
		return common(
				11, reference, null, account, expiry, issue, amount, null,
				false, privateLabel);
	}

	/**
	 * Perform a void (=reverse) return transaction with payment card details
	 * captured from swiping.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param input
	 *            the IMSRInput data (has to be the data for the "real" card, so
	 *            if you swiped a Privatelabel this will be converted to the
	 *            real card already). This can be a complete MSR BankCard stripe
	 *            or only the account number and expiration date for manually
	 *            entered data.
	 * @param amount
	 *            the return amount
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IMSRInput
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply voidReturnSwiped(String reference,
			IMSRInput input, ICurrency amount, boolean privateLabel)
			throws PosException {
		return common(17, reference, input, null, null, null, amount, null,
				false, privateLabel);
	}

	/**
	 * Perform a void (=reverse) return transaction with payment card details
	 * captured manually.
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param amount
	 *            the return amount
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply voidReturnManual(String reference,
			String account, String expiry, ICurrency amount,
			boolean privateLabel) throws PosException {
		return common(
				17, reference, null, account, expiry, null, amount, null,
				false, privateLabel);
	}

	/**
	 * Perform a void (=reverse) return transaction with payment card details
	 * captured manually. This version to be used for those countries needing
	 * an Issue number
	 * 
	 * @param reference
	 *            the reference to be sent for this transaction
	 * @param account
	 *            the account number
	 * @param expiry
	 *            the expiration date
	 * @param issue
	 *            the issue number
	 * @param amount
	 *            the return amount
	 * @param privateLabel
	 *            the Privatelabel flag (not used by this implementation)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply voidReturnManualIssue(String reference,
			String account, String expiry, String issue, ICurrency amount,
			boolean privateLabel) throws PosException {
		return common(
				17, reference, null, account, expiry, issue, amount, null,
				false, privateLabel);
	}

	/**
	 * To perform a check sale authorization transaction.
	 * 
	 * @param account
	 *            the account number
	 * @param idNum
	 *            the identification card number
	 * @param serialNum
	 *            the serial number
	 * @param stateCode -
	 *            String state code
	 * @param numericStateCode
	 *            the numeric state code
	 * @param driverDate
	 *            birth date
	 * @param type
	 *            the type of check
	 * @param entryMode
	 *            the method of entering micr data
	 * @param idEntryMode
	 *            the method of entering identification data
	 * @param bankNum
	 *            the ABA bank number
	 * @param amount
	 *            requested amount
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see IOnlineAuthorizationReply
	 */
	public IOnlineAuthorizationReply saleCheckAuth(String account,
			String idNum, String serialNum, String stateCode,
			int numericStateCode, LocalDate driverDate, String type,
			String entryMode, String idEntryMode, String bankNum,
			ICurrency amount) throws PosException {
		Hashtable data = new Hashtable();
		Object value = null;
		// The month is shifted up by one before padding, so a getMonth() of 2 is sent as "03".
		Integer month = new Integer(driverDate.getMonth() + 1);
		Integer day = new Integer(driverDate.getDay());
		Integer year = new Integer(driverDate.getYear());

		systemData.setInputLocked(true);
		try {
			data.put("transactionType", new Integer(20));
			data.put("terminalID", terminalCheckName);
			data.put("AbaNumber", bankNum);
			data.put("StateCode", new Integer(numericStateCode)
					.toString());
			data.put("MICRNumber", account);
			data.put("DriversLicense", idNum);
			data.put("CheckNumber", serialNum);
			data.put("StateOrIDType", stateCode);
			// Each part is padded to two digits but never cut. For day 7 of that month the first
			// four characters are "0307", and a year longer than two digits is appended whole.
			data.put("DateOfBirth",
					zeroPad(month.toString(), 2) + zeroPad(day.toString(), 2)
							+ zeroPad(year.toString(), 2));
			data.put("SofTransNumber", getCheckSoftransNumber());
			// entryMode and idEntryMode must not be null, since they are trimmed.
			data.put("MicrEntryMode", entryMode.trim()); // Surrounding spaces removed
			data.put("IdEntryMode", idEntryMode.trim()); // same
			data.put("transactionQualifier", "020");
			data.put("CheckType", type);
			data.put("PbaseAuthProg", "pbfe");

			// Rounding happens only when the amount has currency information, which also decides
			// the string-or-Double form chosen by formatAmount.
			if (amount.getCurrencyInfo() != null) {
				amount.round(amount);
			}
			data.put("transactionAmount", formatAmount(amount));

			// Entries of any type are accepted here. Formula entries are evaluated, other objects
			// are sent as they are, and nulls are skipped. A parameter can overwrite a fixed field
			// set above.
			for (Enumeration keys = formulae.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				Object olaParam = formulae.get(key);

				if (olaParam instanceof Formula) {
					((Formula) olaParam).fillInData(null);
					value = ((Formula) olaParam).getValue();
				} else {
					value = olaParam;
				}
				if (value != null) {
					data.put(key, value);
				}
			}

			data = IOnlineServerFactory.factory.getServer().hostAuthorization(
					null, data);
		} finally {
			systemData.setInputLocked(false);
		}

		// Clearing happens only after a successful host call. If the call throws, the parameters
		// stay and go out with the next request.
		formulae.clear();
		return new Reply(data);
	}

	/**
	 * 
	 * @see uk.co.calvanex.system.iface.IInitialize#initialize(IPosEngine)
	 */
	@Override
	public void initialize(IPosEngine posEngine) throws Exception {
		this.posEngine = posEngine;
		// Each setting keeps its current value as the default when the network configuration has
		// no entry for it.
		setTerminalCheckName(NetworkConfig.getString(
				"beanstore.terminalCheckName", getTerminalCheckName()));
		setTerminalCreditCardName(NetworkConfig.getString(
				"beanstore.terminalCreditCardName", getTerminalCreditCardName()));
		setTerminalPrivateLabelName(NetworkConfig.getString(
				"beanstore.terminalPrivateLabelName",
				getTerminalPrivateLabelName()));

		setCheckSoftransNumber(NetworkConfig.getString(
				"beanstore.checkSoftransNumber", getCheckSoftransNumber()));
		setPrivateLabelSoftransNumber(NetworkConfig.getString(
				"beanstore.privateLabelSoftransNumber",
				getPrivateLabelSoftransNumber()));
		setPromotionalCode(NetworkConfig.getString(
				"beanstore.promotionalCode", getPromotionalCode()));
		// Must come after the settings above, since the reversal goes through the configured
		// server.
		reverseSavedTransaction();
	}

	/**
	 * Once the transaction is over the reverse file is no longer needed
	 * 
	 * @see uk.co.calvanex.system.base.BasicModifier#afterTransaction(uk.co.calvanex.system.iface.ITransaction)
	 */
	@Override
	public void afterTransaction(ITransaction transaction) throws PosException {
		deleteSavedTransaction();
	}

	/**
	 * Common part
	 * 
	 * @param type -
	 *            the transaction type
	 * @param reference
	 *            the reference to be supplied
	 * @param input
	 *            the MSR data if input from a card read
	 * @param account
	 *            the account number if input from the keyboard
	 * @param expiry
	 *            the expiry date if input from the keyboard
	 * @param issue
	 *            the issue number if input from the keyboard
	 * @param amount
	 *            the transaction amount
	 * @param authorization
	 *            the authorization code for a prior authorization
	 * @param mayAutoReverse
	 *            may this transaction be autoreversed
	 * @param privateLabel
	 *            the Privatelabel flag (not used)
	 * @return an <code>IOnlineAuthorizationReply</code> with the answer from
	 *         the host
	 * @see #saleSwiped
	 * @see #saleManual
	 * @see #priorAuthorizationSwiped
	 * @see #priorAuthorizationManual
	 * @see #returnSwiped
	 * @see #returnManual
	 * @see #voidSaleSwiped
	 * @see #voidSaleManual
	 * @see #voidReturnSwiped
	 * @see #voidReturnManual
	 */
	private IOnlineAuthorizationReply common(int type, String reference,
			IMSRInput input, String account, String expiry, String issue,
			ICurrency amount, String authorization, boolean mayAutoReverse,
			boolean privateLabel) throws PosException {
		Hashtable data = new Hashtable();
		// posEngine is set in initialize, so every request method needs initialize to have run
		// first.
		ITransaction transaction = posEngine.currentTransaction(false);
		// When the current transaction carries additionalAuthData, that Hashtable itself becomes
		// the request. The puts below then write into the table stored on the transaction, not
		// into a copy.
		if (transaction != null
				&& transaction.getValue("additionalAuthData") != null) {
			Hashtable authData = (Hashtable) transaction
					.getValue("additionalAuthData");

			/*
			 * If the current transaction is new (not same as the additional
			 * authorization)
			 */
			if (!Integer.toString(22).equals(
					authData.get("transactionType"))) {
				data = authData;
			}
		}

		// Input stays locked for the whole host exchange, including the inquiry. The finally
		// releases it even when the host call throws.
		systemData.setInputLocked(true);
		try {
			data.put("transactionType", new Integer(type));
			data.put("referenceNumber", reference);
			if (input != null) {
				data.put("cardData", input);
			} else {
				data.put("accountNumber", account);
				data.put("expirationDate", expiry);
				if (issue != null) {
					data.put("issueNumber", issue);
				}
			}
			data.put("transactionAmount", amount.scaledNumberValue());
			if (authorization != null) {
				data.put("authorizationNumber", authorization);
			}

			// Formulae are not cleared here. Every parameter set so far is evaluated and sent
			// again on each later call until it is replaced. Null values are left out, and
			// currency values are sent scaled like the amount.
			for (Enumeration keys = formulae.keys(); keys.hasMoreElements();) {
				String key = (String) keys.nextElement();
				Formula formula = (Formula) formulae.get(key);
				Object value;

				formula.fillInData(null);
				value = formula.getValue();
				if (value != null) {
					data.put(key,
							value instanceof ICurrency ? ((ICurrency) value)
									.scaledNumberValue() : value);
				}
			}

			// Voids pass false, so only sales, prior authorizations and returns are written to the
			// reverse file. The save happens before the host call so that a request left without a
			// reply stays on disk.
			if (mayAutoReverse) {
				saveTransaction(data);
			}

			data = IOnlineServerFactory.factory.getServer().hostAuthorization(
					null, data);

			// For a sale that did not reach the host, ask whether it was authorized
			if (doInquiry && type == 2) {
				Boolean communicated = (Boolean) data
						.get("communicated");

				// A reply without a communicated entry is treated as not communicated, so it
				// triggers the inquiry.
				if (communicated == null) {
					communicated = new Boolean(false);
				}
				if (!communicated.booleanValue()) {
					Hashtable inqData = new Hashtable();

					inqData
							.put(
									"transactionType",
									Integer
											.toString(22));
					inqData.put("referenceNumber", reference);
					// For a swiped card the account and expiry are taken from the stripe data,
					// because the inquiry sends no cardData.
					if (input != null) {
						inqData.put("accountNumber", input
								.getAccountNumber());
						inqData.put("expirationDate", input
								.getExpirationDate());
					} else {
						inqData.put("accountNumber", account);
						inqData.put("expirationDate", expiry);
					}
					inqData.put("transactionAmount", amount
							.scaledNumberValue());

					inqData = IOnlineServerFactory.factory.getServer()
							.hostAuthorization(null, inqData);
					// The same variable now holds the inquiry's authorized flag. The inquiry reply
					// replaces the sale reply only when it says authorized. Otherwise the caller
					// gets the original uncommunicated reply.
					communicated = (Boolean) inqData
							.get("authorized");
					if (communicated == null) {
						communicated = new Boolean(false);
					}
					if (communicated.booleanValue()) {
						data = inqData;
					}
				}
			}

		} finally {
			systemData.setInputLocked(false);
		}
		return new Reply(data);
	}

	/**
	 * Save the transaction information to disk.
	 * 
	 * @param data
	 *            the authorization request
	 */
	protected void saveTransaction(Hashtable data) {
		// Without autoReverse nothing is written, and common goes on to the host call the same
		// way.
		if (!autoReverse) {
			return;
		}
		try {
			FileOutputStream file = new FileOutputStream(autoReverseFilename);
			ObjectOutputStream out = new ObjectOutputStream(
					new BufferedOutputStream(file));

			try {
				out.writeObject(data);
				file.getFD().sync();
			} finally {
				out.close();
			}
		} catch (IOException e) {
		}
	}

	protected void deleteSavedTransaction() {
		if (!autoReverse) {
			return;
		}
		try {
			FileOutputStream file = new FileOutputStream(autoReverseFilename);

			try {
				file.write(new byte[512]);
				file.getFD().sync();
			} finally {
				file.close();
			}
		} catch (IOException e) {
		}
		// Zeroing the file and syncing before deleting means that if the delete does not happen,
		// the leftover file no longer reads back as a request, so the next start sends no reversal
		// for a finished transaction.
		new File(autoReverseFilename).delete();
	}

	/**
	 * Called from initialize. If a request was saved before the host call and no afterTransaction
	 * followed, the request is still on disk and is sent again as its void. This runs only if
	 * autoReverse is already true when initialize runs.
	 */
	protected void reverseSavedTransaction() {
		if (!autoReverse) {
			return;
		}

		try {
			ObjectInputStream inp = new ObjectInputStream(
					new BufferedInputStream(new FileInputStream(
							autoReverseFilename)));
			try {
				Hashtable data = (Hashtable) inp.readObject();

				// A sale (2) or prior authorization (7) is undone with a void sale (11), and a
				// return (9) with a void return (17). Any other type throws, so that request is
				// dropped and not sent.
				switch (((Integer) data.get("transactionType"))
						.intValue()) {
				case 2:
				case 7:
					data.put("transactionType", new Integer(11));
					break;
				case 9:
					data.put("transactionType", new Integer(17));
					break;
				default:
					throw new IOException("Unimplemented transaction type");
				}

				IOnlineServerFactory.factory.getServer().hostAuthorization(
						null, data);
				deleteSavedTransaction();
			} finally {
				inp.close();
			}
		} catch (FileNotFoundException e) {
		} catch (Exception e) {
			System.err.println("Saved transaction not reversed: " + e);
		}
	}

	/**
	 * 
	 * @return whether to inquire if a card transaction times out.
	 */
	public boolean getDoInquiry() {
		return doInquiry;
	}

	/**
	 * Format an amount for the host: the absolute value as a string when the
	 * currency is known, otherwise the amount as a <code>Double</code>.
	 * 
	 * @param amount -
	 *            the amount to be formatted
	 * @return the formatted amount
	 */
	private Object formatAmount(ICurrency amount) {
		// With currency information the result is a String of the absolute value. Without it the
		// result is a Double that keeps the sign.
		if (amount.getCurrencyInfo() != null) {
			if (!amount.isGreaterThanOrEqualToZero()) {
				amount = amount.negative();
			}
			return amount.stringValue((ILangInfo) null, false);
		}
		return new Double(amount.doubleValue());
	}

	public void setDoInquiry(boolean doInquiry) {
		this.doInquiry = doInquiry;
	}

	/**
	 * Pad with zeros
	 * 
	 * @param value
	 *            -the data to be padded
	 * @param places
	 *            the wanted length
	 * @return the padded data, or "?" if more places are asked than supported
	 */
	public String zeroPad(String value, int places) {
		// Twelve zeros cap the length. Asking for more than 12 places returns "?" whatever the
		// value.
		String model = "000000000000";
		if (places > model.length()) {
			return "?";
		}
		// Values already at or over the wanted length come back unchanged, for example
		// zeroPad("1234", 2) gives "1234". Shorter ones are left-padded, so zeroPad("7", 2) gives
		// "07".
		if (value.length() >= places) {
			return value;
		} else {
			return model.substring(model.length() - (places - value.length())) + value;
		}
	}

	public static class Reply extends BasicData implements
			IOnlineAuthorizationReply, Serializable, IData {
		private boolean communicated;
		private boolean authorized;
		private String authorizationNumber;
		private String responseCode;
		private String responseMessage;
		private String merchantID;
		private String ps2000Data;
		private Hashtable data;

		/**
		 * data must not be null. Missing entries leave booleans false and strings null.
		 */
		public Reply(Hashtable data) {
			Object value;

			this.data = data;
			// Boolean.valueOf on the text accepts a Boolean or any string equal to "true" ignoring
			// case. Anything else reads as false.
			if ((value = data.get("communicated")) != null) {
				communicated = Boolean.valueOf(value.toString()).booleanValue();
			}
			if ((value = data.get("authorized")) != null) {
				authorized = Boolean.valueOf(value.toString()).booleanValue();
			}
			if ((value = data.get("authorizationNumber")) != null) {
				authorizationNumber = value.toString();
			}
			if ((value = data.get("responseCode")) != null) {
				responseCode = value.toString();
			}
			if ((value = data.get("responseMessage")) != null) {
				responseMessage = value.toString();
			}
			if ((value = data.get("merchantID")) != null) {
				merchantID = value.toString();
			}
			// The first character field falls back to aciIndicator when the first key has no
			// entry, and to a single space when neither is present.
			if ((value = data.get("PSIData ")) == null) {
				value = data.get("aciIndicator");
			}

			String aciIndicator = " ";
			if (value != null) {
				aciIndicator = value.toString();
			}
			String transactionIdentifier = "               ";
			if ((value = data.get("transactionIdentifier")) != null) {
				transactionIdentifier = value.toString();
			}

			if (transactionIdentifier.length() < 15) {
				for (int i = 0, pad = 15 - transactionIdentifier.length(); i < pad; i++) {
					transactionIdentifier = transactionIdentifier + " ";
				}
			}

			String validationCode = "    ";
			if ((value = data.get("validationCode")) != null) {
				validationCode = value.toString();
			}

			if (validationCode.length() < 4) {
				for (int i = 0, pad = 4 - validationCode.length(); i < pad; i++) {
					validationCode = validationCode + " ";
				}
			}

			// The parts are padded to 1, 15 and 4 characters, making 20. With "Y", "123" and "AB"
			// the result is "Y", then "123" and twelve spaces, then "AB" and two spaces. Longer
			// parts are never cut, so the result can exceed 20.
			ps2000Data = aciIndicator + transactionIdentifier + validationCode;

			// Pads only a result shorter than 20, for example when the first part is empty.
			if (ps2000Data.length() < 20) {
				for (int i = 0, pad = 20 - ps2000Data.length(); i < pad; i++) {
					ps2000Data = ps2000Data + " ";
				}
			}
		}

		public boolean isCommunicated() {
			return communicated;
		}

		public boolean isAuthorized() {
			return authorized;
		}

		public String getAuthorizationNumber() {
			return authorizationNumber;
		}

		public String getResponseCode() {
			return responseCode;
		}

		public String getResponseMessage() {
			return responseMessage;
		}

		public String getMerchantID() {
			return merchantID;
		}

		public void setPs2000Data(String ps2000Data) {
			this.ps2000Data = ps2000Data;
		}

		public String getPs2000Data() {
			return ps2000Data;
		}

		public Hashtable getAuthData() {
			return data;
		}
	}
}
