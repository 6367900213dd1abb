package com.cytelin.v21.dataDistribution.delivery;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

public interface ILetter extends Serializable {
	//If available returns a locally persistent uniqiue identifier for this content
	public String getId();
	public InputStream getInputStream() throws IOException;
	//If known returns length of stream (or -1)
	public long        getSize();
}
