/*
 * Holds the stored-value response codes as two-digit Strings, which replies carry in their
 * responseCode field. FakeOLA puts ALREADY_ACTIVE and INACTIVE_ACCOUNT into its declines.
 */
package uk.co.calvanex.system.online;

/*******************************************************************************
 ** IValuLinkConst.   Defines constants used by ValuLink.
 **/

public interface IValuLinkConst
{
	/**
	 * Codes are text with a leading zero, so they must be compared with equals against reply text;
	 * "04" and "4" are different values.
	 */
	public static final  String COMPLETED_OK                  = "00" ;
	public static final  String INSUFFICIENT_FUNDS            = "01" ;
	public static final  String ACCOUNT_CLOSED                = "02" ;
	public static final  String UNKNOWN_ACCOUNT               = "03" ;
	/**
	 * FakeOLA sends this code when a stored-value request needs an active card and the account has
	 * no balance entry.
	 */
	public static final  String INACTIVE_ACCOUNT              = "04" ;
	public static final  String EXPIRED_CARD                  = "05" ;
	public static final  String INVALID_TRANSACTION_CODE      = "06" ;
	public static final  String INVALID_MERCHANT              = "07" ;
   /**
    * FakeOLA sends this code when activation is asked for an account that already has a balance.
    */
   public static final  String ALREADY_ACTIVE                = "08" ;
   public static final  String SYSTEM_ERROR                  = "09" ;
   public static final  String LOST_OR_STOLEN_CARD           = "10" ;
	public static final  String NOT_LOST_OR_STOLEN            = "11" ;
	public static final  String INVALID_TRANSACTION_AMOUNT    = "12" ;
	/**
	 * The values are not contiguous: they jump from 12 to 15 here and from 23 to 26 below, so no
	 * code range can be assumed.
	 */
	public static final  String BAD_MAG_STRIPE                = "15" ;
	public static final  String INCORRECT_LOCATION            = "16" ;
	public static final  String MAX_BALANCE_EXCEEDED          = "17" ;
	public static final  String INVALID_AMOUNT                = "18" ;
	public static final  String INVALID_CLERK                 = "19" ;
	public static final  String INVALID_PASSWORD              = "20" ;
	public static final  String INVALID_NEW_PASSWORD          = "21" ;
	public static final  String EXCEEDED_AMOUNT_RELOAD        = "22" ;
	public static final  String PASSWORD_RETRY_EXCEEDED       = "23" ;
	public static final  String INCORRECT_TRANSACTION_FORMAT  = "26" ;
	public static final  String REQUEST_NOT_PERMITTED         = "27" ;
	/**
	 * A separate value from REQUEST_NOT_PERMITTED ("27"); the two do not match each other in
	 * comparisons.
	 */
	public static final  String REQUEST_NOT_PERMITTED2        = "28" ;
	public static final  String BAD_REPLAY_DATE               = "29" ;
	public static final  String BAD_CHECKSUM                  = "30" ;
	public static final  String BALANCE_NOT_AVAILABLE         = "31" ;
	public static final  String ACCOUNT_LOCKED                = "32" ;
	public static final  String NO_PREVIOUS_TRANSACTION       = "33" ;
	public static final  String ALREADY_REVERSED              = "34" ;
	public static final  String DENIED                        = "35" ;
	public static final  String BAD_AUTHORIZATION_CODE        = "36" ;
	public static final  String TOO_MANY_REQUESTS             = "37" ;
	public static final  String NO_TRANSACTIONS_AVAILABLE     = "38" ;
	public static final  String TRANSACTION_HISTORY_NOT_AVAILABLE = "39" ;
	public static final  String NEW_PASSWORD_REQUIRED         = "40" ;
	public static final  String INVALID_STATUS_CHANGE         = "41" ;
	public static final  String VOID_ATTEMPT_ON_ACCOUNT_WITH_ACTIVITY = "42" ;
	public static final  String NO_PHONE_SERVICE              = "43" ;
}
