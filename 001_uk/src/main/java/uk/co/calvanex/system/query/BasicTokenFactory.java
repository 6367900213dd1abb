package uk.co.calvanex.system.query;

public abstract class BasicTokenFactory implements ITokenFactory, ITokenTypes
{
	static final int	DUMMY = 0, PREFIX = 1, POSTFIX = 2, BINARY = 3, OPERAND = 4;

	private static Constructor[]	constructors = {
		new Constructor(DUMMY,       null,   DUMMY),
		new Constructor(1,           "=",    BINARY),
		new Constructor(2,           "<>",   BINARY),
		new Constructor(3,           "<",    BINARY),
		new Constructor(4,           "<=",   BINARY),
		new Constructor(5,           ">",    BINARY),
		new Constructor(6,           ">=",   BINARY),
		new Constructor(7,           "NOT ", PREFIX),
		new Constructor(8,           " AND ", BINARY),
		new Constructor(9,           " OR ", BINARY),
		new Constructor(10,          "+",    BINARY),
		new Constructor(11,          "-",    BINARY),
		new Constructor(12,          "*",    BINARY),
		new Constructor(13,          "/",    BINARY),
		new Constructor(14,          "(",    PREFIX),
		new Constructor(15,          ")",    POSTFIX),
		new Constructor(16,          " IS ", BINARY),
		new Constructor(17,          "NULL", OPERAND),
		new Constructor(18,          " LIKE ", BINARY),
		new Constructor(19,          "-",    PREFIX),
		new Constructor(23,          "TRUE", OPERAND),
		new Constructor(24,          "FALSE", OPERAND),
		new Constructor(25,          ",",    BINARY),
		new Constructor(26,          " WHERE ", BINARY),
		new Constructor(27,          "",     OPERAND),
		new Constructor(28,          ".",    BINARY),
		new Constructor(29,          "LCASE", PREFIX)
	};

	public Token	newToken(int type, String value) {
		for (int i = 0; i < constructors.length; i++) {
			if (constructors[i].type == type) {
				return constructors[i].token();
			}
		}
		switch (type) {
			case 20: case 22:
				return new BasicOperand(type, value);
			case 21:
				return new BasicOperand(type, "'" + value + "'");
			case 30:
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
