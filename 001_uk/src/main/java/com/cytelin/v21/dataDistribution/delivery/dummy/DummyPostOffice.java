/*
 * Post office whose router is a DummyRouter, exposed through the package-visible router field so
 * that callers such as DummyClient can open extra listening ports on it.
 */
package com.cytelin.v21.dataDistribution.delivery.dummy;

import com.cytelin.v21.dataDistribution.delivery.impl.PostOffice;
import com.cytelin.v21.dataDistribution.delivery.impl.Router;

import java.io.IOException;

import uk.co.calvanex.system.iface2.IInstanceComponent;

public class DummyPostOffice extends PostOffice {

  /**
   * Set when createRouter runs; remains null until the post office builds its router.
   */
  DummyRouter router;

  public static DummyPostOffice newDummyInstance( IInstanceComponent ic ) throws
      IOException, InterruptedException  {
    DummyPostOffice po = new DummyPostOffice(ic);
    // initialize returns the post office as the base type, so the cast restores the concrete type.
    return (DummyPostOffice) initialize(po);
  }

  public DummyPostOffice( IInstanceComponent paramIc ) throws IOException, InterruptedException {
    super(paramIc);
  }

  protected Router createRouter() throws InterruptedException, IOException {
    router = DummyRouter.newDummyInstance(this);
    return router;
  }

}
