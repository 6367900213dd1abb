package uk.co.calvanex.util.config;

import java.io.IOException;
import java.io.PushbackReader;
import java.io.Reader;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* Class to parse a simplified form of HTML. 
*/
public class ParseHTML {

		private PushbackReader inp; // Input Reader
		private boolean preserveLayout; // Preserve spaces & new lines 
		private boolean ignoreErrors; // Ignore bad HTML
		private boolean caseSensitive; // Case sensitive element & attribute names
		private int nextChar; // Next character to read
		/**
		 * Counts the '\n' characters read so far, so an error on the first line reports 0.
		 */
		private int line; // Line number we're reading from
		private Vector items; // Resulting items

		/**
		 * Names are looked up case-sensitively, so "&AMP;" is an unknown escape.
		 */
		private static Hashtable escapes;
		
		static {
			escapes = new Hashtable();
			escapes.put("apos", new Character('\''));
			escapes.put("quot", new Character('"'));
			escapes.put("amp",  new Character('&'));
			escapes.put("lt",   new Character('<'));
			escapes.put("gt",   new Character('>'));			
		}

/**
* Prepare class for parsing HTML.
* @param inp Input reader to read the text from.
*/
	public ParseHTML(Reader inp) 
	throws ParseHTMLException, IOException {
		this(inp, false, false, false);
	}
	
/**
* Prepare class for parsing HTML.
* @param inp Input reader to read the text from.
* @param preserveLayout If true, then new line and carriage return characters are preserved.
*/
	public ParseHTML(Reader inp, boolean preserveLayout) 
	throws ParseHTMLException, IOException {
		this(inp, preserveLayout, false, false);
	}
	
/**
* Prepare class for parsing HTML.
* @param inp Input reader to read the text from.
* @param preserveLayout If true, then new line and carriage return characters are preserved.
* @param caseSensitive If true, then element and attribute names are saved using the original case. Otherwise all names are saved as lower case.
*/
	public ParseHTML(
		Reader inp, 
		boolean preserveLayout, 
		boolean caseSensitive
	) 
	throws ParseHTMLException, IOException {
		this(inp, preserveLayout, caseSensitive, false);
	}
	
/**
* Prepare class for parsing HTML.
* @param inp Input reader to read the text from.
* @param preserveLayout If true, then new line and carriage return characters are preserved.
* @param caseSensitive If true, then element and attribute names are saved using the original case. Otherwise all names are saved as lower case.
* @param ignoreErrors If true, then bad HTML errors are ignored.
*/
	public ParseHTML(
		Reader inp, 
		boolean preserveLayout, 
		boolean caseSensitive, 
		boolean ignoreErrors
	) throws ParseHTMLException, IOException {

		this.inp            = new PushbackReader(inp); 
		this.preserveLayout = preserveLayout; 
		this.caseSensitive  = caseSensitive;
		this.ignoreErrors   = ignoreErrors;
		this.items          = new Vector();

		// Every parsing method expects nextChar to hold the first unread character, or -1 at end
		// of input.
		readNextChar();

		// The whole input is parsed here. Parse errors therefore come from the constructor, and
		// elements() only ever sees finished items.
		while (nextChar >= 0) {
			if (nextChar == '<') {
				tag();
			} else {
				text();
			}
		}
	}
	

/**
* Get the parsed items.
* @return An enumeration of ParseHTMLItem objects.
*/
	public Enumeration elements() {
		return items.elements();
	}

/**
* Close the input stream. If you want to read more from the stream, then you'll have to re-open it.
*/
	public void close() throws IOException {
		inp.close();
	}
	
///////////////////////////////////////////////////////////////////////////////

	// <!-- comment -->
	// or
	// <? ... >
	// or
	// <tag name="value" name="value">
	// or
	// <tag name="$env"> 
	// or
	// <tag>
	// <$env>
	//
	private void tag() throws ParseHTMLException, IOException {
		// Read start of tag.
		
		try {
			// Skip <.
			readNextChar();
		
		
			// Is it <!-- -->?
			if (nextChar == '!') {
				readNextChar();
				if (nextChar == '-') {
					readNextChar();
					if (nextChar == '-') {
						// Both skip methods stop with nextChar on '>', and the common code below
						// consumes it.
						skipToEndOfComment();
					} else {
						skipToEndOfTag();
					}
				} else {
					skipToEndOfTag();
				}
				
			// Is it <? ... ?>?
			} else if (nextChar == '?') {
				skipToEndOfTag();
				
			// Normal tag.
			} else {
		
				whitespace();
				// identifier keeps a leading '/', so a closing tag is stored under the name
				// "/tag".
				ParseHTMLItem item = new ParseHTMLItem(identifier(), true, line);

				// Read attributes.
				boolean more; 
				do {	
					whitespace();
					more = true;
		
					// <tag/> or <tag />.
					if (nextChar == '/') {
						// Skip '/', more=true continues loop.
						readNextChar();
					}
					
					// End of tag?
					if (nextChar == '>') {
						// A '/' before '>' was dropped above, so <tag/> and <tag> give the same
						// item.
						expand(item);
						more = false;
						
					// Attribute.
					} else {
						String attrib = identifier();
						whitespace();
						if (nextChar == '=') {
							readNextChar();
							whitespace();
							if (nextChar == '\"' || nextChar == '\'') {
								item.put(attrib, quotedValue());
							} else {
								item.put(attrib, unquotedValue());
							}
						} else {
							// An attribute with no '=' is stored with the value "true".
							item.put(attrib, "true");
						}
					}
				} while (more);
			}
			
			// Skip >.
			if (nextChar < 0) {
				throw new ParseHTMLException("Mismatched < and >", line);
			}
			readNextChar();
			
		// Error reading tag.
		} catch (ParseHTMLException e) {
			// Ignore error & skip rest of tag.
			if (ignoreErrors) {
				skipToEndOfTag();
				readNextChar();
			// Report error.
			} else {
				throw e;
			}
		}
		
		// Skip CRLF.
		while (nextChar == '\r' || nextChar == '\n') {
			// Line breaks right after a tag are consumed so that they do not become text items.
			readNextChar();
		}
	}

	/**
	 * Turns one tag into one or more items in three passes: '$' attribute names, then a '$' tag
	 * name, then each '$' value as a cross product. For example, <$t a="$l"> with the properties
	 * t=[x,y] and l=[1,2] adds four items.
	 */
	private void expand(ParseHTMLItem item) {
		
		// First expand any variables in attribute names.
		// <tag $name="value">
		Enumeration attribs = item.attribs();
		while (attribs.hasMoreElements()) {
			String attrib = (String)attribs.nextElement();
			// Expand attribute names starting with $ (look for variables).
			if (attrib.startsWith("$")) {
				String value = item.attrib(attrib);
				item.remove(attrib);
				// Every name in the expanded list gets the same value.
				Enumeration names = expand(attrib);
				while (names.hasMoreElements()) {
					item.put(names.nextElement(), value);
				}
			}
		
		}
	
		// Now expand tag names.
		// <$env>
		Vector collection = new Vector();
		String name = item.name();

		if (name.startsWith("$")) {
			Enumeration names = expand(name);
			while (names.hasMoreElements()) {
				ParseHTMLItem item2 = new ParseHTMLItem((String)names.nextElement(), true, line);
				// Copy from item to item2.
				Enumeration attribNames = item.attribs();
				while (attribNames.hasMoreElements()) {
					String attrib = (String)attribNames.nextElement();
					item2.put(attrib, item.attrib(attrib));
				}
				collection.addElement(item2);
			}
		} else {
			collection.addElement(item);
		}			

		// Now instantiate any lists by expanding tags.
		// <tag name="$list">
		attribs = item.attribs();
		while (attribs.hasMoreElements()) {
			String attrib = (String)attribs.nextElement();
			String value = item.attrib(attrib);
		
			// Values are read from the original item, so a value produced by an earlier expansion
			// is not expanded again.
			if (value.startsWith("$")) {
				// Instantiate an attribute that holds a list.
				Vector collection2 = new Vector();
				Enumeration values = expand(value);
				while (values.hasMoreElements()) {
					value = (String)values.nextElement();
					// Each list value is paired with every item built so far. Items [A,B] with the
					// list [1,2] give A1, B1, A2, B2.
					for (int i=0; i<collection.size(); i++) {
						// Replace attrib in item1 by value to give item2
						ParseHTMLItem item1 = (ParseHTMLItem)collection.elementAt(i);
						ParseHTMLItem item2 = new ParseHTMLItem(item1.name(), true, line);
						Enumeration attribs2 = item1.attribs();
						while (attribs2.hasMoreElements()) {
							String attrib2 = (String)attribs2.nextElement();
							String value2 = item1.attrib(attrib2);
							if (attrib2.equals(attrib)) {
								item2.put(attrib, value);
							} else {
								item2.put(attrib2, value2);
							}
						}
						collection2.addElement(item2);
					}
				}
				collection = collection2;
			}
		}
		
		// Add to list.
		for (int i=0; i<collection.size(); i++) {
			items.addElement(collection.elementAt(i));
		}
	}
		
	
	// Expand $xxx into a list.
	private Enumeration expand(String s) {
	
		// "$name" becomes the system property "name". An unset property, or a bare "$", is left as
		// it is.
		if (s.startsWith("$") && s.length() > 1) {
			s = System.getProperty(s.substring(1), s);
		}
		
		Vector v = new Vector();

		// Tokens are split at every comma and are not trimmed. For example, [a, "b"] gives a and
		// "b", and the second keeps its quotes because of the leading space.
		if (s.startsWith("[") && s.endsWith("]")) {
			StringTokenizer tok 
				= new StringTokenizer(s.substring(1, s.length()-1), ",");
			while (tok.hasMoreTokens()) {
				s = tok.nextToken();
				if (s.startsWith("\"") && s.endsWith("\"")) {
					s = s.substring(1, s.length()-1);
				}
				v.addElement(s);
			}
		} else {
			v.addElement(s);
		}
		
		return v.elements();
	}
	
	// Skip to '>'.
	private void skipToEndOfTag() throws IOException {
		while (nextChar >= 0) {
			if (nextChar == '>') {
				break;
			}
			readNextChar();
		}
	}

	// Skip to '-->'
	private void skipToEndOfComment() throws IOException {
		// Reads before testing, so the dashes of the opening "<!--" do not count towards the
		// closing "-->".
		int state = 0;
		while (nextChar >= 0) {
			readNextChar();
			switch (state) {
				case 0:
					if (nextChar == '-') {
						state = 1;
					}
					break;
				case 1:
					if (nextChar == '-') {
						state = 2;
					} else {
						state = 0;
					}
					break;
				case 2:
					if (nextChar == '>') {
						return;
					} else if (nextChar != '-') {
						state = 0;
					}
			}
		}
	}
	
	// < \t\n\r>
	private void whitespace() throws IOException {
		while (nextChar >= 0) {
			if (!Character.isWhitespace((char)nextChar)) {
				break;
			}
			readNextChar();
		}

	}

	// <letter | digit>
	// or
	// </letter | digit>
	// or
	// <$letter $digit $>
	private String identifier() 
	throws ParseHTMLException, IOException {
	
		StringBuffer buff = new StringBuffer();
		// A '$' is also accepted as the first character, so the name can be expanded later.
		if (nextChar == '/') {
			buff.append((char)nextChar);
			readNextChar();
		} else if (!Character.isLetterOrDigit((char)nextChar) && nextChar != '$') {
			throw new ParseHTMLException("Missing or invalid identifier in tag", line);
		}
		
		while (nextChar >= 0) {
			if (Character.isWhitespace((char)nextChar) 
			|| nextChar == '=' || nextChar == '>'
			|| nextChar == '/') {
				break;
			}
			buff.append((char)nextChar);
			readNextChar();
		}
		
		String s = caseSensitive
			? buff.toString()
			: buff.toString().toLowerCase();
			
		return s;
	}

	// <letter | digit>
	private String unquotedValue() 
	throws ParseHTMLException, IOException {
	
		StringBuffer buff = new StringBuffer();
		
		while (nextChar >= 0) {
			// Only '>' or whitespace ends the value, so in a=b/> the value is "b/".
			if (nextChar == '>' || Character.isWhitespace((char)nextChar)) {
				break;
			}
			buff.append(
				nextChar == '&'
					? ampersand()
					: (char)nextChar);
			
			readNextChar();
		}
		
		return buff.toString();
	}
	
	// ["letter | digit"]
	// or
	// ['letter | digit']
	private String quotedValue()
	throws ParseHTMLException, IOException {
	
		StringBuffer buff = new StringBuffer();
		int quote = nextChar;
		
		do {
			readNextChar();
			if (nextChar < 0) {
				throw new ParseHTMLException("Unterminated quote", line);
			}
			if (nextChar == '<') {
				throw new ParseHTMLException("Unescaped < in quote");
			}
			if (nextChar == quote) {
				break;
			}
			// ampersand leaves nextChar on the ';', which the next pass of the loop skips.
			buff.append(
				nextChar == '&'
					? ampersand()
					: (char)nextChar);
		} while (true);
		
		// Skip final quote.
		readNextChar();
		
		return buff.toString();
	}
	
	// <anything>
	private void text() 
	throws ParseHTMLException, IOException {
	
		StringBuffer buff = new StringBuffer();
		boolean whitespace = true;
		
		do {
			// Expansion.
			if (nextChar == '&') {
				// The escape is decoded before the layout check. So "&#10;" is dropped like a real
				// newline unless preserveLayout is set, and a decoded "&lt;" does not end the
				// text.
				nextChar = (int)ampersand();
			}
			
			// Layout.
			if (nextChar == '\r' || nextChar == '\n') {
				if (preserveLayout) {
					buff.append((char)nextChar);
				}
			} else { 
				if (!Character.isWhitespace((char)nextChar)) {
					whitespace = false;
				}
				buff.append((char)nextChar);
			}
			
			readNextChar();
		
		// Reading text.
		} while (nextChar >= 0 && nextChar != '<');

		// Ignore whitespace-only text unless we're preserving layout.
		if (preserveLayout || !whitespace) {
			// The item is tagged with the line on which the text ended.
			items.addElement(
				new ParseHTMLItem(buff.toString(), false, line));
		}
	}

/**
* Extract characters from an &#nn; item.
* @return Character represented by the escape sequence.
*/
	public char ampersand() throws ParseHTMLException , IOException {

		// On return nextChar is on the ';'. For example, "&#65;" and "&#x41;" both give 'A'. With
		// ignoreErrors set, a bad sequence yields character 0 instead of throwing; one without a
		// ';' ends at its first character that is not a letter or digit, which is read again.
		StringBuffer buff = new StringBuffer();
		boolean numeric = false;
		int base = 10;
	
		// Skip '&'.
		readNextChar();
	
		// Skip '#'
		if (nextChar == '#') {
			readNextChar();
			numeric = true;

			// Skip 'x'
			if (nextChar == 'x') {
				readNextChar();
				base = 16;
			}
		}

		// Read data up to ';'
		while (Character.isLetterOrDigit((char)nextChar)) {
			buff.append((char)nextChar);
			readNextChar();
		}

		// And decode it up to ';'
		if (nextChar == ';') {
			try {
				if (numeric) {
					char c = (char)Integer.parseInt(buff.toString(), base);
					return c;
				} else {
					// An unknown name gives null, so charValue throws the NullPointerException
					// caught below.
					return ((Character)escapes.get(buff.toString())).charValue();
				}
			} catch (NumberFormatException e) {
				if (ignoreErrors) {
					return (char)0;
				}
				throw new ParseHTMLException(
					"Bad character number in &#" + buff + ";", line);
			} catch (NullPointerException e) {
				if (ignoreErrors) {
					return (char)0;
				}
				throw new ParseHTMLException(
					"Unknown escape sequence &" + buff + ";", line);
			}
			
		} else {
			if (ignoreErrors) {
				if (nextChar >= 0) {
					inp.unread(nextChar);
					if (nextChar == '\n') {
						line--;
					}
				}
				return (char)0;
			} else {
				throw new ParseHTMLException("Missing ';' after '&'",  line);
			}
		}
	}	
	
	// Read next character and count lines.
	private void readNextChar() throws IOException {
		nextChar = inp.read();
		if (nextChar == '\n') {
			line++;
		}
	}
}
