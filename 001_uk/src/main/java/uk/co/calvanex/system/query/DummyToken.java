package uk.co.calvanex.system.query;

import java.util.Stack;

public class DummyToken extends Token
{
	public DummyToken(int type) {
		super(type);
	}
	public void	execute(Stack stack) {
		// Marks the end of the token stream; nothing to evaluate
	}
}
