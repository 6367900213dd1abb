/*
 * Stores a password as a random shift from 0 to 25, a semicolon, and the lower-cased password with
 * each letter rotated by that shift, e.g. "Abc" with shift 2 becomes "2;cde". Checking reads the
 * shift back and repeats the rotation, so matching ignores letter case.
 */
package uk.co.calvanex.system.password;

import java.util.Random;

public class SimplePasswordEncryption extends BasicPasswordEncryption
{
	private Random	rand = new Random();

	protected String	encrypt(String password) {
		if (password == null || password.equals("")) return password;
		int		n = rand.nextInt('Z' - 'A' + 1);
		String	s = rotate(password.toLowerCase(), n);
		return ("" + n + ";" + s);
	}
	protected boolean	checkNonNullNonBlanks(String password1, String password2, boolean encrypt) {
		if (encrypt) {
			int		i = password2.indexOf(';');
			if (i < 0) return false;
			try {
				int	n = Integer.parseInt(password2.substring(0, i));
				return rotate(password1.toLowerCase(), n).equals(password2.substring(i + 1));
			} catch (NumberFormatException e) {
				return false;
			}
		} else {
			return super.checkNonNullNonBlanks(password1, password2, false);
		}
	}
	private String	rotate(String s, int n) {
		char[]	cc = s.toCharArray();
		for (int i = 0; i < cc.length; i++) {
			char	c = cc[i];
			if (c >= 'A' && c <= 'Z') {
				c = (char)('A' + (c - 'A' + n) % ('Z' - 'A' + 1));
			} else if (c >= 'a' && c <= 'z') {
				// Wraps within the alphabet: with n = 2, 'y' becomes 'a' because (24 + 2) % 26 =
				// 0.
				c = (char)('a' + (c - 'a' + n) % ('z' - 'a' + 1));
			}
			cc[i] = c;
		}
		return new String(cc);
	}
}
