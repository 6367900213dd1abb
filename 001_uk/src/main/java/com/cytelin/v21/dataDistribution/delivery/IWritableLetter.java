package com.cytelin.v21.dataDistribution.delivery;

import java.io.IOException;
import java.io.OutputStream;

public interface IWritableLetter extends ILetter {
	public OutputStream getOutputStream() throws IOException;
	//Ensures buffers are all flushed to the underlying store
	//If this is not possible a NOP should be provided
	public void flip() throws IOException;
}
