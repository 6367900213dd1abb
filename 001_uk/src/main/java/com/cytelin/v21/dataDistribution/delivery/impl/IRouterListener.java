/*
 * Callback that receives a letter, the file system it lives on, and a flag marking a control
 * delivery.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;

import java.io.IOException;

public interface IRouterListener {
	public void delivery(TFileSystem fileSystem, ILetter letter, boolean control) throws IOException;
}
