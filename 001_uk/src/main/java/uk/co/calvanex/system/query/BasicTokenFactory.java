/*
 * Turns a token type and text into a Token whose execute builds output text on a stack. Fixed
 * tokens come from a table that pairs each type with its rendered text and a category choosing
 * prefix, postfix, binary, operand or end marker. Names, numbers, literals and correlations are
 * built from the supplied text instead.
 */
package uk.co.calvanex.system.query;

public abstract class BasicTokenFactory implements ITokenFactory, ITokenTypes
{
	static final int	DUMMY = 0, PREFIX = 1, POSTFIX = 2, BINARY = 3, OPERAND = 4;

	/**
	 * Text here is the rendered form, so keywords carry their surrounding spaces, e.g. AND renders
	 * as " AND ". The lookup returns the first entry whose type matches.
	 */
	private static Constructor[]	constructors = {
		new Constructor(DUMMY,       null,   DUMMY),
		new Constructor(EQUAL,           "=",    BINARY),
		new Constructor(NOT_EQUAL,           "<>",   BINARY),
		new Constructor(LESS,           "<",    BINARY),
		new Constructor(LESS_OR_EQUAL,           "<=",   BINARY),
		new Constructor(GREATER,           ">",    BINARY),
		new Constructor(GREATER_OR_EQUAL,           ">=",   BINARY),
		new Constructor(NOT,           "NOT ", PREFIX),
		new Constructor(AND,           " AND ", BINARY),
		new Constructor(OR,           " OR ", BINARY),
		new Constructor(PLUS,          "+",    BINARY),
		new Constructor(MINUS,          "-",    BINARY),
		new Constructor(MULTIPLY,          "*",    BINARY),
		new Constructor(DIVIDE,          "/",    BINARY),
		new Constructor(OPEN_BRACKET,          "(",    PREFIX),
		new Constructor(CLOSE_BRACKET,          ")",    POSTFIX),
		new Constructor(IS,          " IS ", BINARY),
		new Constructor(NULL,          "NULL", OPERAND),
		new Constructor(LIKE,          " LIKE ", BINARY),
		new Constructor(UNARY_MINUS,          "-",    PREFIX),
		new Constructor(TRUE,          "TRUE", OPERAND),
		new Constructor(FALSE,          "FALSE", OPERAND),
		new Constructor(COMMA,          ",",    BINARY),
		new Constructor(WHERE,          " WHERE ", BINARY),
		new Constructor(EMPTY,          "",     OPERAND),
		new Constructor(DOT,          ".",    BINARY),
		new Constructor(LCASE,          "LCASE", PREFIX)
	};

	/**
	 * The table is searched before the switch, so a type found in the table ignores the supplied
	 * value; types found in neither give null.
	 */
	public Token	newToken(int type, String value) {
		for (int i = 0; i < constructors.length; i++) {
			if (constructors[i].type == type) {
				return constructors[i].token();
			}
		}
		switch (type) {
			case NAME: case NUMBER:
				return new BasicOperand(type, value);
			case LITERAL:
				// Literal text gets single quotes, e.g. abc becomes 'abc'.
				return new BasicOperand(type, "'" + value + "'");
			case CORRELATION:
				// A correlation is a postfix operator that appends a space and the name to the
				// table name already on the stack.
				return new BasicUnaryOperator(type, " " + value, true);
			default:
				return null;
		}
	}
	public static class Constructor
	{
		public int		type;
		public String	value;
		private int		category;

		public Constructor(int type, String value, int category) {
			this.type			= type;
			this.value			= value;
			this.category		= category;
		}
		public Token	token() {
			switch (category) {
				case DUMMY:
					return new DummyToken(type);
				case PREFIX:
					return new BasicUnaryOperator(type, value, false);
				case POSTFIX:
	                return new BasicUnaryOperator(type, value, true);
				case BINARY:
					return new BasicBinaryOperator(type, value);
				case OPERAND:
					return new BasicOperand(type, value);
				default:
					return null;
			}
		}
	}
}
