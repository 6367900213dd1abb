/*
 * Base for addresses that post a batch of letters through a router connection. postImpl persists
 * and sends each letter, then a commit control letter that names them, and records the delivery as
 * the target's latest so the next commit can depend on it. Subclasses supply the routing table and
 * target.
 */
package com.cytelin.v21.dataDistribution.delivery.impl;

import com.cytelin.v21.dataDistribution.delivery.IAddress;
import com.cytelin.v21.dataDistribution.delivery.IDelivery;
import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.impl.data.MapFile;

import java.io.IOException;

public abstract class BaseAddress implements IAddress {

  protected PostOffice postOffice;

  public BaseAddress( PostOffice po ) {
    postOffice = po;
  }

  protected Delivery postImpl( String deliveryId, String type,
                               ILetter[] letters,
                               ILetterIndex letterStore,
                               Router.RouterConnection routerConn,
                               DeliveryManager deliveryManager,
                               MapFile dependsFile,
                               boolean clear ) throws IOException,
      InterruptedException {

    // Each letter is persisted before it is sent, so the store holds it even if sending fails.
    for ( int j = 0; j < letters.length; j++ ) {
      letterStore.persistLetter(letters[j]);
      routerConn.send( deliveryId, letters[ j ], false,
          getRoutingTable(), getTarget() );
    }


    String lastDepends = null;
    // With clear set, the commit depends on nothing; otherwise it depends on the previous delivery
    // to this target, e.g. posting d1 then d2 to target T makes d2's commit depend on d1.
    if ( !clear ) {
      lastDepends = ( String ) dependsFile.get( getTarget() );
    }
    ControlLetter commit = ControlLetter.commit( deliveryId, type, letters,
        postOffice.getLocalAddress(), lastDepends );
    letterStore.persistLetter( commit );
    routerConn.send( deliveryId, commit, true, getRoutingTable(), getTarget() );
    // Must follow the send so that the next posting to this target depends on this delivery.
    dependsFile.put( getTarget(), deliveryId );

    Delivery delivery = new Delivery( deliveryId, type );
    // The new delivery starts as WAITING and is registered so that later status letters can find
    // it by id.
    delivery.setStatus( IDelivery.WAITING, null );
    deliveryManager.put( deliveryId, delivery );
    return delivery;
  }

  protected abstract String getRoutingTable() throws IOException;

  protected abstract String getTarget() throws IOException;

}
