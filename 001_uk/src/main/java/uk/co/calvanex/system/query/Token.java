package uk.co.calvanex.system.query;

import java.util.Stack;

/**
 *	One token of a search condition. The parser puts the tokens in reverse polish order, and
 *	executing them in turn on one stack leaves the translated condition as its only element.
 */
public abstract class Token
{
	public int		type;
	public String	value;

	public Token(int type) {
		this(type, null);
	}
	public Token(int type, String value) {
		this.type	= type;
		this.value	= value;
	}
	public abstract void	execute(Stack stack);
}
