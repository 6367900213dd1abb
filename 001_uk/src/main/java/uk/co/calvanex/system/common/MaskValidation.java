package uk.co.calvanex.system.common;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 *  Class to validate a string data value (prudentially) against a mask string.<BR>
 */


public class MaskValidation {

	// Return values
	public static final int	MASK_BAD		= 0;	// Data does not match mask
	public static final int	MASK_INCOMPLETE	= 1;	// Incomplete
	public static final int MASK_COMPLETE	= 2;	// Complete



	/**
	 *
	 * Check data against a mask
	 * @param data String - the data
	 * @param fillInBuffer StringBuffer - receives the matched data, with letters case-converted for 'A' / 'a' mask characters. null if you don't want filling
	 * @param mask String - the mask
	 * @return int - result of validation
	 */
	public static int checkMask(String data, StringBuffer fillInBuffer, String mask) {

		// The locale's decimal separator is accepted alongside '.' for 'c' and 'd'.
		DecimalFormatSymbols decimalFormatSymbols = new DecimalFormatSymbols(Locale.getDefault());
		char decimalSeparator = decimalFormatSymbols.getDecimalSeparator();


		try {
			// Null data counts as incomplete, not bad.
			if (data == null) {
				return MASK_INCOMPLETE;
			}

			int offsStart = 0;
			int start = 0;
			int dataLength = data.length();
			boolean isControlChar = false;
			char controlChar = 0;
			int controlMatches = 0;
			int numMatches = 0;
			boolean decimalPointFound = false;

			mainLoop: while (offsStart < dataLength) {
				char c = data.charAt(offsStart);		// next character in data to check
				// Data longer than the mask is rejected here.
				if (start >= mask.length()) {
					return MASK_BAD;
				}
				char mc = mask.charAt(start);		// next character in mask

				//Determine if this character in mask is a control character and if so (a) which control character (b) how many matches before leaving
				isControlChar = false;
				// A mask element is one character, optionally followed by '*' or '+' (two
				// characters in all) or '<' and a single digit (three characters in all).
				// getNumericValue of one digit limits the '<' count to 0-9.
				if (start+1 < mask.length()) {
					controlChar = mask.charAt(start+1);
					if (controlChar == '*'  ||  controlChar == '+') {
						isControlChar = true;
					}
					// A '<' in the last mask position makes charAt throw. The catch below turns
					// that into MASK_BAD.
					if (controlChar == '<' && Character.isDigit(mask.charAt(start+2))) {
						isControlChar = true;
						numMatches = Character.getNumericValue(mask.charAt(start+2));
					}
				}

				boolean haveMatch = false;
				boolean addChar = true;

				switch (mc) {
				case '&':
					if (Character.isLetter(c) || Character.isDigit(c)) {
						haveMatch = true;
					} else {
						// On a mismatch with a control suffix, the mask moves past the element and
						// the same data character is tried against the next one. offsStart is not
						// advanced.
						if (isControlChar) {
							if (controlChar == '*' || (controlChar == '+' && controlMatches < 2)) {
								start += 2;	// skip the * / +
							} else if (controlChar == '<' && controlMatches < numMatches) {
								start += 3;
								controlMatches = 0;
								continue mainLoop;
							} else {
								return MASK_BAD;
							}
						} else {
							return MASK_BAD;
						}
					}
					break;

				case ':':
					if (c == ':') {
						haveMatch = true;
					} else {
						if (isControlChar) {
							if (controlChar == '*' || (controlChar == '+' && controlMatches < 2)) {
								start += 2;	// skip the * / +
							} else if (controlChar == '<' && controlMatches < numMatches) {
								start += 3;
								controlMatches = 0;
								continue mainLoop;
							} else {
								return MASK_BAD;
							}
						} else {
							return MASK_BAD;
						}
					}
					break;

				// '?' accepts any character.
				case '?':
					haveMatch = true;
					break;

				case 'a':	// Letters only lower case
				case 'A':	// Letters only upper case
					if (Character.isLetter(c)) {
						if (fillInBuffer != null) {
						   fillInBuffer.append(mc == 'A' ? Character.toUpperCase(c) : Character.toLowerCase(c));
           				// The case-converted letter has already been appended, so the plain append
           				// below is skipped.
           				addChar = false;
						}
						haveMatch = true;
					} else {
						if (isControlChar) {
							if (controlChar == '*' || (controlChar == '+' && controlMatches < 2)) {
								start += 2;	// skip the * / +
							} else if (controlChar == '<' && controlMatches < numMatches) {
								start += 3;
								controlMatches = 0;
								continue mainLoop;
							} else {
								return MASK_BAD;
							}
						} else {
							return MASK_BAD;
						}
					}
					break;

				case 'n':	// Numbers only
				case 'N':
					if (Character.isDigit(c)) {
						haveMatch = true;
					} else {
						if (isControlChar) {
							if (controlChar == '*' || (controlChar == '+' && controlMatches < 2)) {
								start += 2;	// skip the * / +
							} else if (controlChar == '<' && controlMatches < numMatches) {
								start += 3;
								controlMatches = 0;
								continue mainLoop;
							} else {
								return MASK_BAD;
							}
						} else {
							return MASK_BAD;
						}
					}
					break;

				case 'c':	// Currency only
				case 'C':
					// Precedence makes this digit OR (separator AND none seen yet). Only one
					// decimal point is allowed across the whole data, since the flag is never
					// reset.
					if (Character.isDigit(c) || (c == '.' || c == decimalSeparator) && !decimalPointFound) {
						if (c == '.' || c == decimalSeparator) {
							decimalPointFound = true;
						}
						haveMatch = true;
					} else {
					   if (isControlChar) {
   						if (controlChar == '*' || (controlChar == '+' && controlMatches < 2)) {
								start += 2;	// skip the * / +
							} else if (controlChar == '<' && controlMatches < numMatches) {
								start += 3;
								controlMatches = 0;
								continue mainLoop;
							} else {
								return MASK_BAD;
							}
						} else {
							return MASK_BAD;
						}
					}
					break;

				case 'd':	// Decimal only
				case 'D':
					if (c == '.' || c == decimalSeparator) {
						haveMatch = true;
					} else {
						if (isControlChar) {
							if (controlChar == '*' || (controlChar == '+' && controlMatches < 2)) {
								start += 2;	// skip the * / +
							} else if (controlChar == '<' && controlMatches < numMatches) {
								start += 3;
								controlMatches = 0;
								continue mainLoop;
							} else {
								return MASK_BAD;
							}
						} else {
							return MASK_BAD;
						}
					}
					break;

				case 'm':	// Minus sign only
				case 'M':
					if (c == '-') {
						haveMatch = true;
					} else {
						if (isControlChar) {
							if (controlChar == '*' || (controlChar == '+' && controlMatches < 2)) {
								start += 2;	// skip the * / +
							} else if (controlChar == '<' && controlMatches < numMatches) {
								start += 3;
								controlMatches = 0;
								continue mainLoop;
							} else {
								return MASK_BAD;
							}
						} else {
							return MASK_BAD;
						}
					}
					break;

				case 'p':	// Letters, digits or whitespace
				case 'P':
					if (Character.isLetter(c) || Character.isDigit(c) || Character.isWhitespace(c)) {
						haveMatch = true;
         		} else {
         			if (isControlChar) {
   						if (controlChar == '*' || (controlChar == '+' && controlMatches < 2)) {
								start += 2;	// skip the * / +
							} else if (controlChar == '<' && controlMatches < numMatches) {
								start += 3;
								controlMatches = 0;
								continue mainLoop;
							} else {
								return MASK_BAD;
							}
						} else {
							return MASK_BAD;
						}
           }
      		break;

      	case 'x':	// Letters, minus, apostrophe or space
     		case 'X':
      		haveMatch = Character.isLetter(c) || c == '-' || c == '\'' || c == ' ';
    			if (!haveMatch) {
         		if (isControlChar) {
    						if (controlChar == '*' || (controlChar == '+' && controlMatches < 2)) {
 									start += 2;	// skip the * / +
								} else if (controlChar == '<' && controlMatches < numMatches) {
									start += 3;
									controlMatches = 0;
									continue mainLoop;
								} else {
									return MASK_BAD;
								}
            } else {
  						return MASK_BAD;
  					}
          }
                    
      		break;

				// Literal mask characters must match exactly. A mismatch is bad even if a control
				// suffix follows.
				default:	// Any fixed character in mask
      		if (c == mc) {
						haveMatch = true;
      		} else {
      			return MASK_BAD;
      		}
				}

				if (haveMatch) {
					if (fillInBuffer != null && addChar) {
					   // The buffer also receives matched literals. On MASK_BAD it keeps whatever
					   // was appended before the failure.
					   fillInBuffer.append(c);
					}
					offsStart++;		// Move through the data one character at a time
					if (!isControlChar) {
						controlMatches = 0;
						start++;
					} else {
						controlMatches++;
						if (controlChar == '+') {
							start += 2;
							controlMatches = 0;
						}
						// With '<n', the element is left after n matches, or earlier on a
						// mismatch. Mask "N<3" accepts "12" but rejects "1234", which fails at the
						// mask-length check.
						if (controlChar == '<' && controlMatches == numMatches) {
							start += 3;
							controlMatches = 0;
						}
					}
				}
			}

			// Data is exhausted, consider the rest of the mask - the whole mask could be control characters for zero length or
			// the mask may not be exactly as long as the data
			while (start < mask.length()) {
				char mc1 = mask.charAt(start);
				// A plain last mask character still unmatched makes the result incomplete. Mask
				// "NN" gives incomplete for "1", complete for "12" and bad for "1a".
				if (start+1 >= mask.length()) {
					break;
				}
				char cc = mask.charAt(start+1);
				if (cc == '*' || cc == '+') {
					start += 2;
				} else if (cc == '<') {
					start += 3;
				} else {
					break;
				}
			}

			// Empty data is complete only when the mask is empty or consists only of suffixed
			// elements.
			if (start >= mask.length()) {
				return MASK_COMPLETE;
			} else {
				return MASK_INCOMPLETE;
			}
		}
		catch (Exception e) {
			// Any exception is printed and reported as MASK_BAD, never propagated.
			e.printStackTrace(System.out);
			return MASK_BAD;
		}
	}

}
