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
	private Vector					output = new Vector();
	private Vector					joinedTables = new Vector();

	public Parser(String query, ITokenFactory tokenFactory, INameTranslationEx translation) throws TranslationException {
		this.tokenFactory = tokenFactory;
		this.translation  = translation;
		tokens = new LexicalAnalyzer(query, tokenFactory).tokens();
		nextToken();
	}
	public Enumeration	searchCondition() throws TranslationException {
		condition();
		if (token.type != 0) {
			throw new TranslationException("Expected end-of-string but found " + token.value);
		}
		return output.elements();
	}
	/**
	 *	Handle extended syntax i.e. join syntax.
	 */
	public Enumeration	searchConditionEx() throws TranslationException {
		emit(tokenFactory.newToken(27, null));
		while (token.type == 25) {
			Token comma = token;
			nextToken();
			if (token.type != 20) {
				throw new TranslationException("Expected table name after ',' but found " + token.value);
			}
			Token	table = token;
			nextToken();
			emit(tokenFactory.newToken(20, translation.translateTableName(table.value)));
			if (token.type == 20) {
				JoinedTable	joinedTable = new JoinedTable(table.value, token.value);
				joinedTables.addElement(joinedTable);
				emit(tokenFactory.newToken(30, joinedTable.correlation));
				nextToken();
			}
			emit(comma);
		}
		if (token.type != 26) {
			throw new TranslationException("Expected 'WHERE' but found " + token.value);
		}
		Token	where = this.token;
		nextToken();
		condition();
		if (token.type != 0) {
			throw new TranslationException("Expected end-of-string but found " + token.value);
		}
		emit(where);
		return output.elements();
	}
	private void	condition() throws TranslationException {
		Token	or = null;
		do {
			Token	and = null;
			do {
				Token	not = null;
				if (token.type == 7) {
					not = token;
					nextToken();
				}
				if (token.type == 14) {
					// parentheses mean that the content will be another condition, so recursively call condition
					Token	lpa = token;
					nextToken();
					condition();
					if (token.type != 15) {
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
				if (token.type == 8) {
					and = token;
					nextToken();
				} else {
					break;
				}
			} while (true);
			if (or != null) emit(or);
			if (token.type == 9) {
				or = token;
				nextToken();
			} else {
				break;
			}
		} while (true);
	}
	private void predicate() throws TranslationException {
		Token	pending = null;
		expression();
		switch (token.type) {
			case 1: case 2: case 3: case 4: case 5: case 6:
				pending = token;
				nextToken();
				expression();
				emit(pending);
				break;
			case 7:
				pending = token;
				nextToken();
				if (token.type != 18) {
					throw new TranslationException("Expected 'LIKE' after 'NOT' but found " + token.value);
				}
			case 18:
				Token	like = token;
				nextToken();
				if (token.type != 21) {
					throw new TranslationException("Expected literal after 'LIKE' but found " + token.value);
				}
				emit(token);
				emit(like);
				if (pending != null) emit(pending);
				nextToken();
				break;
			case 16:
				Token	is = token;
				nextToken();
				if (token.type == 7) {
					pending = token;
					nextToken();
				}
				if (token.type != 17) {
					throw new TranslationException("Expected 'NULL' after 'IS' but found " + token.value);
				}
				emit(token);
				if (pending != null) emit(pending);
				emit(is);
				nextToken();
				break;
		}
	}
	private void expression() throws TranslationException {
		Token	binary1 = null;
		do {
			Token	binary2 = null;
			do {
				Token	unary = null;
				if (token.type == 11) {
					unary = tokenFactory.newToken(19, null);
					nextToken();
				}
				switch (token.type) {
					case 21: case 22: case 23: case 24:
						emit(token);
						nextToken();
						break;
					case 20:
						Token	first = token;
						nextToken();
						if (token.type == 28) {
							Token	dot = token;
							nextToken();
							if (token.type != 20) {
								throw new TranslationException("Expected field name after '.' but found " + token.value);
							}
							JoinedTable		joinedTable = null;
							int				index;
							for (index = 0; index < joinedTables.size(); index++) {
								joinedTable = (JoinedTable)joinedTables.elementAt(index);
								if (first.value.equals(joinedTable.name) || first.value.equals(joinedTable.correlation)) break;
							}
							if (index < joinedTables.size()) {
								emit(tokenFactory.newToken(20, joinedTable.correlation));
								emit(tokenFactory.newToken(20, translation.translateFieldName(joinedTable.name, token.value)));
							} else {
								emit(tokenFactory.newToken(20, translation.translateTableName(first.value)));
								emit(tokenFactory.newToken(20, translation.translateFieldName(first.value, token.value)));
							}
							emit(dot);
							nextToken();
						} else {
							emit(tokenFactory.newToken(20, translation.translateFieldName(first.value)));
						}
						break;
					case 29:
						Token	function = token;
						nextToken();
						if (token.type == 14) {
							expression();
							emit(function);
						} else {
							throw new TranslationException("Expected '(' following 'LCASE' but found " + token.value);
						}
						break;
					case 14:
						// parentheses mean that the content will be an expression, so recursively call expression
						Token	lpa = token;
						nextToken();
						expression();
						if (token.type != 15) {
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
				if (token.type == 12 || token.type == 13) {
					binary2 = token;
					nextToken();
				} else {
					break;
				}
			} while (true);
			if (binary1 != null) emit(binary1);
			if (token.type == 10 || token.type == 11) {
				binary1 = token;
				nextToken();
			} else {
				break;
			}
		} while (true);
	}
	private void	nextToken() {
		if (tokens.hasMoreElements()) {
			token = (Token)tokens.nextElement();
		}
	}
	private void	emit(Token token) {
		output.addElement(token);
	}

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
