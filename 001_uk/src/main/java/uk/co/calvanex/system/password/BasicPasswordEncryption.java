package uk.co.calvanex.system.password;

import java.io.Serializable;

/**
 *	Base class for all password encryption classes.  The default behaviour is to return
 *	all passwords unencrypted.
 */
public class BasicPasswordEncryption implements IPasswordSupport, Serializable
{
	/**
	 *	Check whether valid password has been supplied when challenged.The default behaviour is to 
	 *	always return TRUE.
	 */
	public boolean	checkPassword(String password) {
		return true;
	}
	/**
	 *	Encrypt a password before storing.  The default behaviour is to return the password
	 *	unencrypted.
	 */
	public String	encryptPassword(String password) {
		if (password == null || password.equals("")) return password;
		return encrypt(password);
	}
	/**
	 *	Encrypt a password.  This method may be overriden in subclasses to provide different
	 *	password encryption algorithms.  The default behaviour is to return the password
	 *	unencrypted.
	 */
	protected String	encrypt(String password) {
		return password;
	}
	/**
	 *	Check whether two passwords match, one of which has been encrypted with the current
	 *	encryption algorithm and one of which has not.  The default behaviour is to check
	 *	non-blank passwords only.
	 */
	public boolean	checkPassword(String password1, String password2) {
		return checkPassword(password1, password2, true);
	}
	/**
	 *	Check whether two unencrypted passwords match.  The default behaviour is to check
	 *	non-blank passwords only.
	 */
	public boolean	checkPlainPassword(String password1, String password2) {
		return checkPassword(password1, password2, false);
	}
	/**
	 *	Check whether two passwords match, one of which, has possibly been encrypted (see
	 *	the <CODE>encrypt</CODE> parameter).  Two null or blank passwords are considered to be
	 *	matched.
	 *	@param	password1		First password to compare.
	 *	@param	password2		Second password to compare.
	 *	@param	encrypt			TRUE = encrypt <CODE>password1</CODE> before checking
	 *							<CODE>password2</CODE>.
	 *	@return	TRUE if passwords match, FALSE if not.
	 */
	protected boolean	checkPassword(String password1, String password2, boolean encrypt) {
		if (password1 == null || password1.equals("")) {
			return password2 == null || password2.equals("");
		} else if (password2 == null || password2.equals("")) {
			return false;
		} else {
			return checkNonNullNonBlanks(password1, password2, encrypt);
		}
	}
	/**
	 *	Carry out password comparison on two non-blank passwords.
	 */
	protected boolean	checkNonNullNonBlanks(String password1, String password2, boolean encrypt) {
		if (encrypt) {
			return password2.equals(encrypt(password1));
		} else {
			return password2.equals(password1);
		}
	}
}
