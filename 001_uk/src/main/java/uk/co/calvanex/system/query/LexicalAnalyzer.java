/*
 * Splits a query string into tokens eagerly in the constructor, creating each one through the
 * supplied factory and storing them in order for tokens() to replay. Scanning keeps one lookahead
 * character in currentChar, advanced by nextChar, and finishes with an EOT token. Symbols & and |
 * are accepted for AND and OR, and ! or <> for inequality. Unknown characters and unclosed quotes
 * raise a TranslationException.
 */
package uk.co.calvanex.system.query;

import java.util.Enumeration;
import java.util.Vector;

public class LexicalAnalyzer implements ITokenTypes
{
	/**
	 * Sentinel for end of input; a 0xffff character inside the query would also end the scan at
	 * that point.
	 */
	private static final char	EOS = (char)0xffff;

	/**
	 * Matched case-insensitively once an identifier has been scanned; LOWER and LCASE both map to
	 * the LCASE type.
	 */
	private	ReservedWord[]	reservedWords = {
		new ReservedWord("AND",   AND),
		new ReservedWord("OR",    OR),
		new ReservedWord("IS",    IS),
		new ReservedWord("NOT",   NOT),
		new ReservedWord("NULL",  NULL),
		new ReservedWord("LIKE",  LIKE),
		new ReservedWord("TRUE",  TRUE),
		new ReservedWord("FALSE", FALSE),
		new ReservedWord("WHERE", WHERE),
		new ReservedWord("LCASE", LCASE),
		new ReservedWord("LOWER", LCASE)
	};
	private char[]			query;
	private char			currentChar;
	private int				index = 0;
	private ITokenFactory	tokenFactory;
	private Vector			vector = new Vector();

	public LexicalAnalyzer(String query, ITokenFactory tokenFactory) throws TranslationException {
		this.query = query.toCharArray();
		this.tokenFactory = tokenFactory;
		// Primes the lookahead before the first nextToken; the EOT token itself is stored as the
		// last element.
		nextChar();
		Token	t;
		do {
			t = nextToken();
			vector.addElement(t);
		} while (t.type != EOT);
	}
	public Enumeration	tokens() {
		return vector.elements();
	}

	private Token	nextToken() throws TranslationException {
		StringBuffer	buff;

		while (currentChar == ' ') nextChar();

		// Only the space character is skipped, so a tab or newline reaches the unknown-character
		// error.
		if (currentChar == EOS) return newToken(EOT);
		switch (currentChar) {
			case '(':
				nextChar();
				return newToken(OPEN_BRACKET);
			case ')':
				nextChar();
				return newToken(CLOSE_BRACKET);
			case '.':
				nextChar();
				return newToken(DOT);
			case '=':
				nextChar();
				return newToken(EQUAL);
			case '&':
				nextChar();
				return newToken(AND);
			case '|':
				nextChar();
				return newToken(OR);
			case '+':
				nextChar();
				return newToken(PLUS);
			case '-':
				nextChar();
				return newToken(MINUS);
			case '*':
				nextChar();
				return newToken(MULTIPLY);
			case '/':
				nextChar();
				return newToken(DIVIDE);
			case ',':
				nextChar();
				return newToken(COMMA);
			case '!':
				// A lone ! means NOT, while != is consumed as two characters and means NOT_EQUAL.
				nextChar();
				if (currentChar == '=') {
					nextChar();
					return newToken(NOT_EQUAL);
				} else {
					return newToken(NOT);
				}
			case '<':
				nextChar();
				if (currentChar == '=') {
					nextChar();
					return newToken(LESS_OR_EQUAL);
				} else if (currentChar == '>') {
					nextChar();
					return newToken(NOT_EQUAL);
				} else {
					return newToken(LESS);
				}
			case '>':
				nextChar();
				if (currentChar == '=') {
					nextChar();
					return newToken(GREATER_OR_EQUAL);
				} else {
					return newToken(GREATER);
				}
			// Double quotes give a NAME and single quotes a LITERAL, with no escape: the text runs
			// to the next matching quote, e.g. "My Field" yields NAME My Field.
			case '"': case '\'':
				char	quote = currentChar;
				nextChar();
				buff = new StringBuffer();
				while (currentChar != quote) {
					if (currentChar == EOS) throw new TranslationException("Mismatched quotes - unexpected end-of-string following " + quote);
					buff.append(currentChar);
					nextChar();
				}
				nextChar();
				return newToken(quote == '"' ? NAME : LITERAL, buff.toString());
		}
		// Identifiers start with a letter and continue with letters, digits or underscores, so
		// a1_b is one token and a leading underscore is rejected.
		if (isAlphabetic()) {
			buff = new StringBuffer();
			do {
				buff.append(currentChar);
				nextChar();
			} while (isAlphabetic() || isNumeric() || currentChar == '_');
			String s = buff.toString();
			for (int i = 0; i < reservedWords.length; i++) {
				if (s.equalsIgnoreCase(reservedWords[i].word)) {
					return newToken(reservedWords[i].type);
				}
			}
			return newToken(NAME, s);
		} else if (isNumeric()) {
			buff = new StringBuffer();
			do {
				buff.append(currentChar);
				nextChar();
			} while (isNumeric());
			return newToken(NUMBER, buff.toString());
		} else {
			throw new TranslationException("Unknown character " + currentChar);
		}
	}
	private void	nextChar() {
		currentChar = index < query.length ? query[index++] : EOS;
	}
	private boolean isAlphabetic() {
		return currentChar >= 'A' && currentChar <= 'Z' || currentChar >= 'a' && currentChar <= 'z';
	}
	private boolean isNumeric() {
		return currentChar >= '0' && currentChar <= '9';
	}
	private Token newToken(int type, String value) {
		return tokenFactory.newToken(type, value);
	}
	private Token newToken(int type) {
		return newToken(type, null);
	}

	public static class ReservedWord
	{
		public final String	word;
		public final int	type;

		ReservedWord(String word, int type) {
			this.word	= word;
			this.type	= type;
		}
	}
}
