/*
 * Operand token that evaluates by pushing its text unchanged onto the stack.
 */
package uk.co.calvanex.system.query;

import java.util.Stack;

public class BasicOperand extends Token
{
	public BasicOperand(int type, String value) {
		super(type, value);
	}
	public void	execute(Stack stack) {
		stack.push(value);
	}
}
