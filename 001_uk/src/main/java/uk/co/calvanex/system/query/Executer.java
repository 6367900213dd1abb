/*
 * Runs each token against one shared stack in order and keeps the single string left as the
 * result; any other final stack size raises a TranslationException.
 */
package uk.co.calvanex.system.query;

import java.util.Enumeration;
import java.util.Stack;

public class Executer
{
	private String	result;

	public Executer(Enumeration elements) throws TranslationException {
		Stack	stack = new Stack();
		while (elements.hasMoreElements()) {
			((Token)elements.nextElement()).execute(stack);
		}
		if (stack.size() != 1) {
			throw new TranslationException("Unknown error");
		} else {
			this.result = (String)stack.pop();
		}
	}
	public String	toString() {
		return result;
	}
}
