package uk.co.calvanex.system.iface;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.util.LocalDate;

/**
 * This interface defines the API for access to an Online Authorization Support object.
 */
public interface IOnlineAuthorization extends ISupport
{
	/**
	 * Add a parameter to the OLAParams list. The OLAParams list is used to allow
	 * access to OLA functions without changes to the IOnlineAuthorization interface.
	 *
	 * @param key The key of the parameter.
	 * @param value The value of the parameter.
	 */
	public void addOlaParameter( String key, Object value );

	/**
	 * Authorize a Sale using a credit/swipe card.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param msr The credit card object as read by the MSR.
	 * @param authAmount The amount for which to authorize.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply saleSwiped( String transactionReference, IMSRInput msr, ICurrency authAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize a Sale by connecting to the card issuer using a credit card token.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate The expiry date of the card.
	 * @param authAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply saleManual( String transactionReference, String accountNumber, String expiryDate, ICurrency authAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize a Sale by connecting to the card issuer using a credit card token.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate The expiry date of the card.
	 * @param issueNumber The issue number of the card.
	 * @param authAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply saleManualIssue( String transactionReference, String accountNumber, String expiryDate, String issueNumber, ICurrency authAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize a Sale using a credit/swipe card. This method will be used in situations where
	 * this terminal does not have the capability to perform authorization processing i.e. a store.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param msr The credit card object as read by the MSR.
	 * @param authAmount The amount for which to authorise.
	 * @param authorisationCode The code returned from outside of the current environment (a
	 *							second till perhaps) in response to an authorisation.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply priorAuthorizationSwiped( String transactionReference, IMSRInput msr, ICurrency authAmount, String authorisationCode, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize a Sale by connecting to the card issuer using a credit card token. This method will
	 * be used in situations where this terminal does not have the capability to perform authorization
	 * processing i.e. a store.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate The expiry date of the card.
	 * @param authAmount The amount for which to authorise.
	 * @param authorisationCode The code returned from outside of the current environment (a
	 *							second till perhaps) in response to an authorisation.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply priorAuthorizationManual( String transactionReference, String accountNumber, String expiryDate, ICurrency authAmount, String authorisationCode, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize a Sale by connecting to the card issuer using a credit card token. This method will
	 * be used in situations where this terminal does not have the capability to perform authorization
	 * processing i.e. a store.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate The expiry date of the card.
	 * @param issueNumber The issue number of the card.
	 * @param authAmount The amount for which to authorise.
	 * @param authorisationCode The code returned from outside of the current environment (a
	 *							second till perhaps) in response to an authorisation.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply priorAuthorizationManualIssue( String transactionReference, String accountNumber, String expiryDate, String issueNumber, ICurrency authAmount, String authorisationCode, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize the return of a Sale using a credit/swipe card. This processing requires a
	 * merchant number supplied by an appropriate card scheme.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param msr The credit card object as read by the MSR.
	 * @param returnAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply returnSwiped( String transactionReference, IMSRInput msr, ICurrency returnAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize the return of a Sale by connecting to the card issuer using a credit card token.
	 * This processing requires a merchant number supplied by an appropriate card scheme.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate The expiry date of the card.
	 * @param returnAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply returnManual( String transactionReference, String accountNumber, String expiryDate, ICurrency returnAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize the return of a Sale by connecting to the card issuer using a credit card token.
	 * This processing requires a merchant number supplied by an appropriate card scheme.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate The expiry date of the card.
	 * @param issueNumber The issue number of the card.
	 * @param returnAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply returnManualIssue( String transactionReference, String accountNumber, String expiryDate, String issueNumber, ICurrency returnAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize a Void of a Sale by connecting to the card issuer using a credit/swipe card.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param msr The credit card object as read by the MSR.
	 * @param authAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply voidSaleSwiped( String transactionReference, IMSRInput msr, ICurrency authAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize a Void of a Sale by connecting to the card issuer using a credit card token.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate The expiry date of the card.
	 * @param authAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply voidSaleManual( String transactionReference, String accountNumber, String expiryDate, ICurrency authAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize a Void of a Sale by connecting to the card issuer using a credit card token.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate The expiry date of the card.
	 * @param issueNumber The issue number of the card.
	 * @param authAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply voidSaleManualIssue( String transactionReference, String accountNumber, String expiryDate, String issueNumber, ICurrency authAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize the void of a return with a credit/swipe card. This processing requires a
	 * merchant number supplied by an appropriate card scheme.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param msr The credit card object as read by the MSR.
	 * @param voidReturnAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply voidReturnSwiped( String transactionReference, IMSRInput msr, ICurrency voidReturnAmount, boolean forceCommunication ) throws PosException;

    /**
     * Authorize a Sale using a Cheque
     *
     * @param transactionReference The transactions reference number.
     * @param authAmount The amount for which to authorize.
     */
    public IOnlineAuthorizationReply saleCheckAuth( String transactionReference, String bankNumber, String accountNumber,
        String chequeNumber, int chequeType, LocalDate chequeDate, String payee, String payeeAddress, String payeePostcode, String payeePhone,
        ICurrency authAmount )
    throws PosException;

	/**
	 * Authorize the void of a return by connecting to the card issuer using a credit card token.
	 * This processing requires a merchant number supplied by an appropriate card scheme.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate the expiry date of the card.
	 * @param voidReturnAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply voidReturnManual( String transactionReference, String accountNumber, String expiryDate, ICurrency voidReturnAmount, boolean forceCommunication ) throws PosException;

	/**
	 * Authorize the void of a return by connecting to the card issuer using a credit card token.
	 * This processing requires a merchant number supplied by an appropriate card scheme.
	 *
	 * @param transactionReference The transactions reference number.
	 * @param accountNumber The cards account or PAN number.
	 * @param expiryDate the expiry date of the card.
	 * @param issueNumber The issue number of the card.
	 * @param voidReturnAmount The amount for which to authorise.
	 * @param forceCommunication If false if can be up to Support to decide if comms are needed or not (the default behaviour), if true authorize will 'force comms'
	 */
	public IOnlineAuthorizationReply voidReturnManualIssue( String transactionReference, String accountNumber, String expiryDate, String issueNumber, ICurrency voidReturnAmount, boolean forceCommunication ) throws PosException;

    /**
     * Utility routine for use with expiry date filtering.
     */
    public String zeroPad( String value, int finalLength );
}
