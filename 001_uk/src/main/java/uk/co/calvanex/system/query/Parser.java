/*
 * Recursive-descent parser that turns LexicalAnalyzer tokens into a reverse Polish list,
 * translating table and field names through the supplied translation as it goes. One lookahead
 * token is held in token, and each grammar method consumes its input and appends operands before
 * their operator to output. condition handles NOT, AND and OR, predicate handles comparisons, LIKE
 * and IS NULL, and expression handles arithmetic, qualified names and LCASE.
 */
package uk.co.calvanex.system.query;

import java.util.Enumeration;
import java.util.Vector;

/**
 *	Generate reverse polish notation tokens from an infix expression.
 */
public class Parser implements ITokenTypes
{
	private ITokenFactory			tokenFactory;
	private INameTranslationEx		translation;
	private Enumeration				tokens;
	private Token					token;
	/**
	 * Postfix list returned by both search methods. Brackets are emitted after their contents, so
	 * the prefix '(' and postfix ')' wrap the inner text once it has been rendered.
	 */
	private Vector					output = new Vector();
	private Vector					joinedTables = new Vector();

	public Parser(String query, ITokenFactory tokenFactory, INameTranslationEx translation) throws TranslationException {
		this.tokenFactory = tokenFactory;
		this.translation  = translation;
		tokens = new LexicalAnalyzer(query, tokenFactory).tokens();
		nextToken();
	}
	/**
	 * Parses a bare condition: a = 1 AND b = 2 gives a 1 = b 2 = AND, with the names translated.
	 */
	public Enumeration	searchCondition() throws TranslationException {
		condition();
		if (token.type != EOT) {
			throw new TranslationException("Expected end-of-string but found " + token.value);
		}
		return output.elements();
	}
	/**
	 *	Handle extended syntax i.e. join syntax.
	 */
	public Enumeration	searchConditionEx() throws TranslationException {
		// An empty operand seeds the list so that the first COMMA, a binary operator, has a left
		// operand.
		emit(tokenFactory.newToken(EMPTY, null));
		while (token.type == COMMA) {
			Token comma = token;
			nextToken();
			if (token.type != NAME) {
				throw new TranslationException("Expected table name after ',' but found " + token.value);
			}
			Token	table = token;
			nextToken();
			emit(tokenFactory.newToken(NAME, translation.translateTableName(table.value)));
			// An optional second name is a correlation and is recorded, so with "Orders o" both
			// o.id and Orders.id later resolve to o.
			if (token.type == NAME) {
				JoinedTable	joinedTable = new JoinedTable(table.value, token.value);
				joinedTables.addElement(joinedTable);
				emit(tokenFactory.newToken(CORRELATION, joinedTable.correlation));
				nextToken();
			}
			emit(comma);
		}
		if (token.type != WHERE) {
			throw new TranslationException("Expected 'WHERE' but found " + token.value);
		}
		Token	where = this.token;
		nextToken();
		condition();
		if (token.type != EOT) {
			throw new TranslationException("Expected end-of-string but found " + token.value);
		}
		// WHERE is emitted last, so its two operands are the table list and the whole condition.
		emit(where);
		return output.elements();
	}
	/**
	 * Two nested loops make AND bind tighter than OR: each operator is held until its right
	 * operand has been emitted, so a OR b AND c yields a b c AND OR.
	 */
	private void	condition() throws TranslationException {
		Token	or = null;
		do {
			Token	and = null;
			do {
				Token	not = null;
				if (token.type == NOT) {
					not = token;
					nextToken();
				}
				if (token.type == OPEN_BRACKET) {
					// parentheses mean that the content will be another condition, so recursively call condition
					Token	lpa = token;
					nextToken();
					condition();
					if (token.type != CLOSE_BRACKET) {
						throw new TranslationException("Mismatched parentheses - expected ')' but found " + token.value);
					}
					emit(lpa);
					emit(token);
					nextToken();
				} else {
					predicate();
				}
				if (not != null) emit(not);
				if (and != null) emit(and);
				if (token.type == AND) {
					and = token;
					nextToken();
				} else {
					break;
				}
			} while (true);
			if (or != null) emit(or);
			if (token.type == OR) {
				or = token;
				nextToken();
			} else {
				break;
			}
		} while (true);
	}
	/**
	 * Parses one expression and an optional trailing comparison, LIKE or IS test; any other
	 * following token leaves the bare expression in place.
	 */
	private void predicate() throws TranslationException {
		Token	pending = null;
		expression();
		switch (token.type) {
			case EQUAL: case NOT_EQUAL: case LESS: case LESS_OR_EQUAL: case GREATER: case GREATER_OR_EQUAL:
				pending = token;
				nextToken();
				expression();
				emit(pending);
				break;
			// NOT here must be followed by LIKE. It falls through into the LIKE case with NOT held
			// in pending, so x NOT LIKE 'a%' yields x 'a%' LIKE NOT.
			case NOT:
				pending = token;
				nextToken();
				if (token.type != LIKE) {
					throw new TranslationException("Expected 'LIKE' after 'NOT' but found " + token.value);
				}
			case LIKE:
				Token	like = token;
				nextToken();
				if (token.type != LITERAL) {
					throw new TranslationException("Expected literal after 'LIKE' but found " + token.value);
				}
				emit(token);
				emit(like);
				if (pending != null) emit(pending);
				nextToken();
				break;
			// x IS NOT NULL yields x NULL NOT IS, so NOT prefixes NULL before IS joins the two
			// operands.
			case IS:
				Token	is = token;
				nextToken();
				if (token.type == NOT) {
					pending = token;
					nextToken();
				}
				if (token.type != NULL) {
					throw new TranslationException("Expected 'NULL' after 'IS' but found " + token.value);
				}
				emit(token);
				if (pending != null) emit(pending);
				emit(is);
				nextToken();
				break;
		}
	}
	/**
	 * Uses the same pattern as condition, with * and / binding tighter than + and -. A leading
	 * minus becomes a unary minus emitted after its operand, so -a * b yields a UNARY_MINUS b *.
	 */
	private void expression() throws TranslationException {
		Token	binary1 = null;
		do {
			Token	binary2 = null;
			do {
				Token	unary = null;
				if (token.type == MINUS) {
					unary = tokenFactory.newToken(UNARY_MINUS, null);
					nextToken();
				}
				switch (token.type) {
					case LITERAL: case NUMBER: case TRUE: case FALSE:
						emit(token);
						nextToken();
						break;
					case NAME:
						Token	first = token;
						nextToken();
						// A qualified name is first matched against the join list, by table name
						// or correlation; otherwise its first part is translated as a table name.
						if (token.type == DOT) {
							Token	dot = token;
							nextToken();
							if (token.type != NAME) {
								throw new TranslationException("Expected field name after '.' but found " + token.value);
							}
							JoinedTable		joinedTable = null;
							int				index;
							for (index = 0; index < joinedTables.size(); index++) {
								joinedTable = (JoinedTable)joinedTables.elementAt(index);
								if (first.value.equals(joinedTable.name) || first.value.equals(joinedTable.correlation)) break;
							}
							if (index < joinedTables.size()) {
								emit(tokenFactory.newToken(NAME, joinedTable.correlation));
								emit(tokenFactory.newToken(NAME, translation.translateFieldName(joinedTable.name, token.value)));
							} else {
								emit(tokenFactory.newToken(NAME, translation.translateTableName(first.value)));
								emit(tokenFactory.newToken(NAME, translation.translateFieldName(first.value, token.value)));
							}
							emit(dot);
							nextToken();
						} else {
							emit(tokenFactory.newToken(NAME, translation.translateFieldName(first.value)));
						}
						break;
					case LCASE:
						Token	function = token;
						nextToken();
						// expression() is entered with '(' still current, so its OPEN_BRACKET case
						// consumes the brackets, and LCASE, a prefix, is emitted after the
						// argument.
						if (token.type == OPEN_BRACKET) {
							expression();
							emit(function);
						} else {
							throw new TranslationException("Expected '(' following 'LCASE' but found " + token.value);
						}
						break;
					case OPEN_BRACKET:
						// parentheses mean that the content will be an expression, so recursively call expression
						Token	lpa = token;
						nextToken();
						expression();
						if (token.type != CLOSE_BRACKET) {
							throw new TranslationException("Mismatched parentheses - expected ')' but found " + token.value);
						}
						emit(lpa);
						emit(token);
						nextToken();
						break;
					default:
						throw new TranslationException("Expected operand but found " + token.value);
				}
				if (unary   != null) emit(unary);
				if (binary2 != null) emit(binary2);
				if (token.type == MULTIPLY || token.type == DIVIDE) {
					binary2 = token;
					nextToken();
				} else {
					break;
				}
			} while (true);
			if (binary1 != null) emit(binary1);
			if (token.type == PLUS || token.type == MINUS) {
				binary1 = token;
				nextToken();
			} else {
				break;
			}
		} while (true);
	}
	/**
	 * Once the stream is used up, token is left unchanged, so EOT stays current for the
	 * end-of-string checks.
	 */
	private void	nextToken() {
		if (tokens.hasMoreElements()) {
			token = (Token)tokens.nextElement();
		}
	}
	private void	emit(Token token) {
		output.addElement(token);
	}

	/**
	 * A table from the join list and its correlation name; expression compares the qualifier of a
	 * qualified name against both.
	 */
	public static class JoinedTable
	{
		public final String	name;
		public final String correlation;

		public JoinedTable(String name, String correlation) {
			this.name = name;
			this.correlation = correlation;
		}
	}
}
