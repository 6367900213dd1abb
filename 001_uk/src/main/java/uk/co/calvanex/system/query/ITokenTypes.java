/*
 * Integer codes for token kinds: comparisons, logic words, arithmetic, brackets, names, literals
 * and punctuation.
 */
package uk.co.calvanex.system.query;

public interface ITokenTypes {

	/**
	 * The codes run 0 to 30 with no repeats, so a new kind needs 31.
	 */
	int EOT              =  0;

	int EQUAL            =  1;
	int NOT_EQUAL        =  2;
	int LESS             =  3;
	int LESS_OR_EQUAL    =  4;
	int GREATER          =  5;
	int GREATER_OR_EQUAL =  6;

	int NOT              =  7;
	int AND              =  8;
	int OR               =  9;

	int PLUS             = 10;
	int MINUS            = 11;
	int MULTIPLY         = 12;
	int DIVIDE           = 13;

	int OPEN_BRACKET     = 14;
	int CLOSE_BRACKET    = 15;

	int IS               = 16;
	int NULL             = 17;
	int LIKE             = 18;

 	/**
 	 * Kept apart from MINUS at 11, so the two can be told apart.
 	 */
 	int UNARY_MINUS      = 19;

  int NAME             = 20;
  int LITERAL          = 21;
  int NUMBER           = 22;

  int TRUE             = 23;
  int FALSE            = 24;

  int COMMA            = 25;
  int WHERE            = 26;

  int EMPTY            = 27;
  int DOT              = 28;
  int LCASE            = 29;

  int CORRELATION      = 30;

}
