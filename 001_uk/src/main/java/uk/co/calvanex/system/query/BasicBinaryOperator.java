/*
 * Pops the right operand, then the left, and pushes left, operator text and right concatenated.
 */
package uk.co.calvanex.system.query;

import java.util.Stack;

public class BasicBinaryOperator extends Token
{
	public BasicBinaryOperator(int type, String value) {
		super(type, value);
	}
	public void	execute(Stack stack) {
		Object	b = stack.pop();
		Object	a = stack.pop();
		stack.push(a + value + b);
	}
}
