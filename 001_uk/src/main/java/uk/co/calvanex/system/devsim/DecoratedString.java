package uk.co.calvanex.system.devsim;

import java.util.Vector;

/**
 * Text sent to one simulated printer station, held until its line is complete. Lines are taken
 * out as plain text with the JavaPOS escape sequences worked out:
 * <ul>
 * <li>"ESC|cA" and "ESC|rA" centre or right-align the line within the station width;
 * <li>"ESC|#lF" feeds # blank lines;
 * <li>"ESC|#P" and "ESC|#fP" cut the paper, shown as a line of dashes;
 * <li>"ESC|#B" prints stored bitmap #, and "ESC|tL" and "ESC|bL" the top and bottom logo, shown
 * as a bracketed name.
 * </ul>
 * Character styles (bold, sizes, colour, "ESC|N" and the rest) have no form in plain text and are
 * dropped. A sequence runs from "ESC|" to its first upper-case letter.
 */
public class DecoratedString {
	private static final String ESCAPE = "\u001b|";

	private StringBuffer text = new StringBuffer();

	public synchronized void append(String data) {
		text.append(data);
	}

	/**
	 * Drops the unfinished line.
	 */
	public synchronized void clear() {
		text.setLength(0);
	}

	/**
	 * Takes every complete line out. A sequence that feeds or cuts ends the text before it as a
	 * line of its own. Example, width 10: "ESC|cAabc\n" gives "   abc".
	 * @param width the station width in characters, for the alignment
	 * @return the lines, without line ends; none if no line is complete
	 */
	public synchronized String[] takeLines(int width) {
		Vector lines = new Vector();
		int end;
		while ((end = text.toString().indexOf('\n')) >= 0) {
			// A CR LF pair ends a line as a lone LF does.
			String line = text.substring(0, end > 0 && text.charAt(end - 1) == '\r' ? end - 1 : end);
			text.delete(0, end + 1);
			decorate(line, width, lines);
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}

	private void decorate(String line, int width, Vector lines) {
		StringBuffer plain = new StringBuffer();
		char alignment = 'l';
		// Set once a sequence has put out a line, so a line holding only that sequence adds no
		// blank line after it.
		boolean output = false;
		int i = 0;
		while (i < line.length()) {
			if (!line.startsWith(ESCAPE, i)) {
				plain.append(line.charAt(i++));
				continue;
			}
			int j = i + ESCAPE.length();
			while (j < line.length() && !Character.isUpperCase(line.charAt(j)))
				j++;
			if (j >= line.length())
				break;	// unfinished sequence: dropped
			String code = line.substring(i + ESCAPE.length(), j + 1);
			i = j + 1;
			char type = code.charAt(code.length() - 1);
			String number = leadingDigits(code);
			switch (type) {
			case 'A':
				alignment = code.charAt(0);
				break;
			case 'F':
				if (code.endsWith("lF")) {
					flush(plain, alignment, width, lines);
					for (int n = number.length() > 0 ? Integer.parseInt(number) : 1; n > 0; n--)
						lines.addElement("");
					output = true;
				}
				break;
			case 'P':
				if (!code.endsWith("sP")) {
					flush(plain, alignment, width, lines);
					lines.addElement(repeat('-', width));
					output = true;
				}
				break;
			case 'B':
				flush(plain, alignment, width, lines);
				lines.addElement(align("[bitmap " + number + "]", alignment, width));
				output = true;
				break;
			case 'L':
				flush(plain, alignment, width, lines);
				lines.addElement(align(code.startsWith("t") ? "[top logo]" : "[bottom logo]", alignment, width));
				output = true;
				break;
			}
		}
		if (plain.length() > 0 || !output)
			lines.addElement(align(plain.toString(), alignment, width));
	}

	private static void flush(StringBuffer plain, char alignment, int width, Vector lines) {
		if (plain.length() > 0) {
			lines.addElement(align(plain.toString(), alignment, width));
			plain.setLength(0);
		}
	}

	/**
	 * Pads on the left; a line as wide as the station or wider is left alone.
	 */
	private static String align(String s, char alignment, int width) {
		int pad = width - s.length();
		if (pad <= 0)
			return s;
		switch (alignment) {
		case 'c':
			return repeat(' ', pad / 2) + s;
		case 'r':
			return repeat(' ', pad) + s;
		default:
			return s;
		}
	}

	private static String leadingDigits(String code) {
		int n = 0;
		while (n < code.length() && Character.isDigit(code.charAt(n)))
			n++;
		return code.substring(0, n);
	}

	private static String repeat(char c, int n) {
		StringBuffer b = new StringBuffer();
		for (int i = 0; i < n; i++)
			b.append(c);
		return b.toString();
	}
}
