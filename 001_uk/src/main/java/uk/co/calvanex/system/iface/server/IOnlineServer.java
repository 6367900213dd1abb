/*
 * Declares an online authorization host as string key names, int transaction type codes and a few
 * fixed strings. hostAuthorization takes an auth mode and a Hashtable of values and returns a
 * Hashtable. getName, isAlive and getHealthCheckText describe the host.
 */
package uk.co.calvanex.system.iface.server;

import java.util.Hashtable;

import uk.co.calvanex.system.error.PosException;

public interface IOnlineServer {
	/**
	 * Several key values differ from their constant names in wording or case, for example TERM_ID
	 * is terminalID, REQUESTED_ACI is aciIndicator and SYSTEMS_TRACE_AUDIT_NUMBER is stanNumber.
	 * Code therefore has to use the constants rather than names derived from them.
	 */
	public static final String TRANSACTION_TYPE="transactionType",
  TRANSACTION_AMOUNT="transactionAmount",
  ACCOUNT_NUMBER="accountNumber",
  CARD_DATA="cardData",
  EXPIRATION_DATE="expirationDate",
  AUTHORIZATION_NUMBER="authorizationNumber",
  REFERENCE_NUMBER="referenceNumber",
  ADJUSTMENT_AMOUNT="adjustmentAmount",
  BATCH_NUMBER="batchNumber",
  BATCH_CLOSE_DATE="batchCloseDate",
  USER_FIELD="userField",
  FORCE_FLAG="forceFlag",
  ITEM_NUMBER="itemNumber",
  LOGON_PASSWORD="logonPassword",
  PS2000_DATA="PS2000Data",
  PS2000_AMOUNT="PS2000Amount",
  ADDITIONAL_AMOUNT="additionalAmount",
  ENCRYPTED_DATA="encryptedData",
  BATCH_DEP_AMOUNT="batchDepAmount",
  TAX_AMOUNT="taxAmount",
  GUEST_NUMBER="guestNumber",
  DEBIT_TYPE="debitType",
  PAY_AUTHORIZATION="payAuthorization",
  PAY_TOTAL_AMOUNT="payTotalAmount",
  PAY_SERVICE_AMOUNT="payServiceAmount",
  POS_REF_NUMBER="POSRefNumber",
  INVOICE="invoice ",
  TRANSACTION_TIME="transactionTime",
  PSI_DATA="PSIData ",
  VALIDATION_CODE="validationCode",
  TRANSACTION_IDENTIFIER="transactionIdentifier",
  AUTHORIZER="authorizer",
  REASON_CODE="reasonCode",
  RESUME_KEY="resumeKey",
  ENCRYPTED_PIN="encryptedPin",
  ADDITIONAL_SECURITY_DATA="additionalSecurityData",
  CARD_USAGE="cardUsage",
  TERM_ID="terminalID",
  TAX_1_INCLUDED="tax1Included",
  TAX_AMOUNT_1="taxAmount1",
  ITEM_CODE="itemCode",
  ROC_INVOICE_NUMBER="ROCInvoiceNumber",
  ITEM_1_TEXT="item1Text",
  ITEM_2_TEXT="item2Text",
  ITEM_3_TEXT="item3Text",
  ITEM_4_TEXT="item4Text",
  ITEM_5_TEXT="item5Text",
  RETAIL_TERMS="retailTerms",
  ITEM_1_CODE="item1Code",
  ITEM_2_CODE="item2Code",
  ITEM_3_CODE="item3Code",
  ITEM_4_CODE="item4Code",
  ITEM_5_CODE="item5Code",
  PROMOTION_CODE="PromotionCode",
  SOFTRANS_NUMBER="SofTransNumber",
  MICR_NUMBER="MICRNumber",
  DRIVERS_LICENSE="DriversLicense",
  CHECK_NUMBER="CheckNumber",
  STATE_OR_ID_TYPE="StateOrIDType",
  STATE_CODE="StateCode",
  DATE_OF_BIRTH="DateOfBirth",
  CHECK_TYPE="CheckType",
  CUSTOMER_CODE="customerCode",
  BUSINESS_DATE="businessDate",
  CVV2_NUMBER="cvv2Number",
	CASHIER_ID="cashierID",
	TRANSACTION_QUALIFIER="transactionQualifier",
	BILLING_ADDRESS="billingAddress",
	ZIP_CODE="zipCode",
	CARD_REFERENCE_NUMBER="cardReferenceNumber",
  DRIVERS_LICENSE_ENTRY_MODE="driversLicenseEntryMode",
  CHECK_ZIP_CODE="checkZipCode",
	AVS_RESPONSE="avsResponse",
	CVV2_RESPONSE="cvv2Response",
	REQUESTED_ACI="aciIndicator",
	MICR_ENTRY_MODE="MicrEntryMode",
	ID_ENTRY_MODE="IdEntryMode",
	ABA_NUMBER="AbaNumber",
	SYSTEMS_TRACE_AUDIT_NUMBER="stanNumber",
	LOCAL_CURRENCY="localCurrency",
	USER_FIELD_2="userField2",
	STORED_VALUE_FUNCTION="storedValueFunction",
	USER_FIELD_1="userField1",
	CARD_ENTRY_MODE="cardEntryMode",
	REMAINING_ACCOUNT_BALANCE="remainingAccountBalance",
	PBASE_AUTH_PROG="PbaseAuthProg";
	/**
	 * BALANCE_INQUIRY is 24, above every transaction type code in the block further down except
	 * the rewards codes starting at 100.
	 */
	public static final int BALANCE_INQUIRY=24;

	/**
	 * Value-card function codes, numbered consecutively from 1 for activation to 8 for reversal.
	 */
	public static final int VCT_ACTIVATION=1,
	  VCT_ISSUE_CARD=2,
    VCT_RELOAD=3,
    VCT_RETURN=4,
    VCT_REDEMPTION=5,
    VCT_REDEMPTION_CASHOUT=6,
    VCT_PRIOR_AUTH=7,
    VCT_REVERSAL=8;
  /**
   * Three-digit qualifier strings: 010 for credit, 020 for check and 050 for stored value.
   */
  public static final String TXN_QUALIFIER_CREDIT="010",
    TXN_QUALIFIER_CHECK="020",
    TXN_QUALIFIER_STORED_VALUE="050";
  /**
   * The four-character response code named as the transaction-not-found reply.
   */
  public static final String TXN_NOT_FOUND_RESPONSE="0065";
	public static final String ADDITIONAL_AUTH_DATA="additionalAuthData";
  /**
   * Further key names, for file paths, upload settings, settlement data, store, till, card type
   * and the Amex CID.
   */
  public static final String DATA_FILE_PATH="dataFilePath",
    REPORT_FILE_PATH="reportFilePath",
    UPLOAD_LEVEL="uploadLevel",
    UPLOAD_CRITERIA="uploadCriteria",
    BATCH_SELECTION_FILE="batchSelectionFile",
    SETTLEMENT_DATA="settlementData",
    STORE_CODE="storeCode",
    TILL_ID="tillID",
    CARD_TYPE="cardType",
    AMEX_CID="amexCID";
    /**
     * More key names, for the issue number, communication and authorization status, response code
     * and message, and merchant id.
     */
    public static final String ISSUE_NUMBER="issueNumber",
    COMMUNICATED="communicated",
    AUTHORIZED="authorized",
    RESPONSE_CODE="responseCode",
    RESPONSE_MESSAGE="responseMessage",
    MERCHANT_ID="merchantID";
  /**
   * Transaction type codes run from 1 to 18, then 20 and 22, with no constant for 19 or 21. The
   * rewards codes are built on REWARDS_BALANCE_INQUIRY, which is 100, so points issue is 101,
   * redemption 102 and void issue 103. REWARDS_TRANSACTION_MASK is also 100.
   */
  public static final int	AUTHORIZATION_ONLY=1,
	SALE=2,
	CASH_ADVANCE=3,
	MAIL_ORDER_SALE=4,
	WIRE_TRANSFER=5,
	PAYMENT=6,
	PRIOR_AUTHORIZED_SALE=7,
	GUARANTEED_NO_SHOW=8,
	RETURN=9,
	MODIFY_EDIT=10,
	VOID=11,
	ACCOUNT_NO_VERIFY=12,
	DEPOSIT_CLOSE_BATCH=13,
	BATCH_INQUIRY=14,
	PREVIOUS_DAY_INQUIRY=15,
	LOCAL_BATCH_CLOSE=16,
	VOID_RETURN=17,
	VOID_PAST_TICKET=18,
	CHECK_VERIFICATION=20,
	TRANSACTION_INQUIRY=22,
	REWARDS_TRANSACTION_MASK=100,
	REWARDS_BALANCE_INQUIRY=100,
	REWARDS_POINTS_ISSUE=REWARDS_BALANCE_INQUIRY+1,
	REWARDS_POINTS_REDEMPTION=REWARDS_BALANCE_INQUIRY+2,
	REWARDS_POINTS_VOID_ISSUE=REWARDS_BALANCE_INQUIRY+3,
	REWARDS_POINTS_VOID_REDEMPTION=100;

	// Keys for rewards points dimension info
	public static final String REWARDS_POINTS_TOTAL="rewardsPointsTotal",
	REWARDS_POINTS_BUCKETS_ARRAY="rewardsPointsBucketsArray";
  /**
   * getName and hostAuthorization can throw PosException, and isAlive and getHealthCheckText
   * declare none.
   */
  public String getName() throws PosException;
  public Hashtable hostAuthorization(String authMode, Hashtable authInfo) throws PosException;
  public boolean isAlive();
  public String getHealthCheckText();
}
