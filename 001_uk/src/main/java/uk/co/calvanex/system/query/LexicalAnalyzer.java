package uk.co.calvanex.system.query;

import java.util.Enumeration;
import java.util.Vector;

public class LexicalAnalyzer implements ITokenTypes
{
	private static final char	EOS = (char)0xffff;

	private	ReservedWord[]	reservedWords = {
		new ReservedWord("AND",   8),
		new ReservedWord("OR",    9),
		new ReservedWord("IS",    16),
		new ReservedWord("NOT",   7),
		new ReservedWord("NULL",  17),
		new ReservedWord("LIKE",  18),
		new ReservedWord("TRUE",  23),
		new ReservedWord("FALSE", 24),
		new ReservedWord("WHERE", 26),
		new ReservedWord("LCASE", 29),
		new ReservedWord("LOWER", 29)
	};
	private char[]			query;
	private char			currentChar;
	private int				index = 0;
	private ITokenFactory	tokenFactory;
	private Vector			vector = new Vector();

	public LexicalAnalyzer(String query, ITokenFactory tokenFactory) throws TranslationException {
		this.query = query.toCharArray();
		this.tokenFactory = tokenFactory;
		nextChar();
		Token	t;
		do {
			t = nextToken();
			vector.addElement(t);
		} while (t.type != 0);
	}
	public Enumeration	tokens() {
		return vector.elements();
	}

	private Token	nextToken() throws TranslationException {
		StringBuffer	buff;

		while (currentChar == ' ') nextChar();

		if (currentChar == EOS) return newToken(0);
		switch (currentChar) {
			case '(':
				nextChar();
				return newToken(14);
			case ')':
				nextChar();
				return newToken(15);
			case '.':
				nextChar();
				return newToken(28);
			case '=':
				nextChar();
				return newToken(1);
			case '&':
				nextChar();
				return newToken(8);
			case '|':
				nextChar();
				return newToken(9);
			case '+':
				nextChar();
				return newToken(10);
			case '-':
				nextChar();
				return newToken(11);
			case '*':
				nextChar();
				return newToken(12);
			case '/':
				nextChar();
				return newToken(13);
			case ',':
				nextChar();
				return newToken(25);
			case '!':
				nextChar();
				if (currentChar == '=') {
					nextChar();
					return newToken(2);
				} else {
					return newToken(7);
				}
			case '<':
				nextChar();
				if (currentChar == '=') {
					nextChar();
					return newToken(4);
				} else if (currentChar == '>') {
					nextChar();
					return newToken(2);
				} else {
					return newToken(3);
				}
			case '>':
				nextChar();
				if (currentChar == '=') {
					nextChar();
					return newToken(6);
				} else {
					return newToken(5);
				}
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
				return newToken(quote == '"' ? 20 : 21, buff.toString());
		}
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
			return newToken(20, s);
		} else if (isNumeric()) {
			buff = new StringBuffer();
			do {
				buff.append(currentChar);
				nextChar();
			} while (isNumeric());
			return newToken(22, buff.toString());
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
