/*
 * Extends the base online server interface with shared constants for request and response data
 * keys and for transaction type codes, plus a start method. The rewards and credit application
 * codes are built by OR-ing a family mask with a small subtype number, so every such code carries
 * its family bit.
 */
package com.fendania.system.iface.server;

public interface IOnlineServer extends uk.co.calvanex.system.iface.server.IOnlineServer
{
	/**
	 * String keys for the details of an original transaction: its time, number, till and store.
	 */
	public static final String ORIGINAL_TRANSACTION_TIME = "origTtransactionTime";
	public static final String ORIGINAL_TXN_NUMBER = "originalTxnNumber";
	public static final String ORIGINAL_TILL_ID = "originalTillID";
	public static final String ORIGINAL_STORE_CODE = "originalStoreCode";
	public static final int BALANCE_INQUIRY = 24;
	public static final String EMBEDDED_CARD_NUMBER = "embeddedCardNumber";
	public static final String ENCRYPTION = "QMjI3tQzs=";
	
	/**
	 * The rewards codes run from 128|1 = 129 to 128|8 = 136.
	 */
	public static final int REWARDS_TRANSACTION_MASK = 128;
	public static final int REWARDS_BALANCE_INQUIRY = REWARDS_TRANSACTION_MASK | 0x01;
	public static final int REWARDS_POINTS_ISSUE = REWARDS_TRANSACTION_MASK | 0x02;
	public static final int REWARDS_POINTS_REDEMPTION = REWARDS_TRANSACTION_MASK | 0x03;
	public static final int REWARDS_POINTS_VOID_ISSUE = REWARDS_TRANSACTION_MASK | 0x04;
	public static final int REWARDS_POINTS_VOID_REDEMPTION = REWARDS_TRANSACTION_MASK | 0x05;
	public static final int REWARDS_POINTS_RETURN = REWARDS_TRANSACTION_MASK | 0x06;
	public static final int REWARDS_POINTS_VOID_RETURN = REWARDS_TRANSACTION_MASK | 0x07;
	public static final int REWARDS_ACCOUNT_INQUIRY = REWARDS_TRANSACTION_MASK | 0x08;
	public static final String REWARDS_POINTS_TOTAL = "rewardsPointsTotal";
	public static final String REWARDS_POINTS_BUCKETS_ARRAY = "rewardsPointsBucketsArray";

	/**
	 * The credit application codes are 64|1 = 65 and 64|2 = 66. The two masks use different bits,
	 * so the two families never overlap.
	 */
	public static final int CREDIT_APPLICATION_TRANSACTION_MASK = 64;
	public static final int CREDIT_APPLICATION_REQUEST = CREDIT_APPLICATION_TRANSACTION_MASK | 0x01;
	public static final int CREDIT_APPLICATION_QUERY = CREDIT_APPLICATION_TRANSACTION_MASK | 0x02;
	
	public static final String ORIGINAL_REFERENCE_NUMBER = "origRefNo";
	public static final String CARD_LEVEL_RESPONSE_CODE="cardLevelResponseCode";
	public static final String SHIPPING_CHARGE="shippingCharge";
	public static final String REQUEST_SENT="requestSent";
	
	public static final int REVERSAL=99;
	
	/**
	 * Keys for the customer contact and identity fields named by these constants.
	 */
	public static final String HOME_PHONE = "homePhone";
	public static final String CELL_PHONE = "cellPhone";
	public static final String WORK_PHONE = "workPhone";
	public static final String SOCIAL_SECURITY_NUMBER = "ssNumber";
	public static final String FIRST_NAME = "firstName";
	public static final String LAST_NAME = "lastName";
	
	public static final String CREDIT_PAYMENT_PROTECTION_FLAG = "creditProtection";
	public static final String HOUSING_FLAG = "housingFlag";
	public static final String EMPLOYEE_SSN = "employeeSSN";

	public static final String CREDIT_LIMIT = "creditLimit";
	
	public static final String APR = "apr";
	public static final String APPLICATION_KEY_NUMBER = "applicationKeyNumber";
	
	public static final String RISK_TIER = "riskTier";

	public static final String DECISION_PENDING = "decisionPending";
	
	public static final String REVERSAL_ORIGINAL_TXN_TYPE = "reversalOrigTxnType";


	/**
	 * Declared abstract explicitly, which every interface method is anyway; implementers supply
	 * the body.
	 */
	public abstract void start();
}
