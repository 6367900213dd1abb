/*
 * Transport whose start does nothing, so it opens no listener; connections reach DummyRouter
 * through ports passed to its listen method.
 */
package com.cytelin.v21.dataDistribution.delivery.dummy;

import com.cytelin.v21.dataDistribution.delivery.impl.PostOffice;
import com.cytelin.v21.dataDistribution.delivery.impl.Transport;

import java.io.IOException;

public class DummyTransport extends Transport  {

  public DummyTransport( PostOffice po ) throws IOException {
    super(po);
  }

  protected void start() throws IOException {
    //do nothing
  }

}
