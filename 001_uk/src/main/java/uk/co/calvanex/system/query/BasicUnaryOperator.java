/*
 * Replaces the top stack entry with its text attached, after it when postfix and before it
 * otherwise, e.g. "NOT x".
 */
package uk.co.calvanex.system.query;

import java.util.Stack;

public class BasicUnaryOperator extends Token
{
	private boolean	postfix;

	public BasicUnaryOperator(int type, String value, boolean postfix) {
		super(type, value);
		this.postfix = postfix;
	}
	public void	execute(Stack stack) {
		if (postfix) {
			stack.push(stack.pop() + value);
		} else {
			stack.push(value + stack.pop());
		}
	}
}
