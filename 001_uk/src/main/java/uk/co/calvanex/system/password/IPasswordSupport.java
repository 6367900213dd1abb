package uk.co.calvanex.system.password;

/**
 *	Interface for all classes that perform password encryption <EM> and </EM> validation.
 */
public interface IPasswordSupport
{
	/**
	 *	Check whether valid password has been supplied when challenged.  This may be used to
	 *	carry out extended password validation (i.e. check for upper / lower case, length of
	 *	password).
	 */
	boolean	checkPassword(String password);
	/**
	 *	Encrypt a password before storing.
	 */
	String	encryptPassword(String password);
	/**
	 *	Check whether two passwords match, one of which has been encrypted with the current
	 *	encryption algorithm and one of which has not.
	 */
	boolean	checkPassword(String password1, String password2);
	/**
	 *	Check whether two unencrypted passwords match.
	 */
	boolean	checkPlainPassword(String password1, String password2);
}
