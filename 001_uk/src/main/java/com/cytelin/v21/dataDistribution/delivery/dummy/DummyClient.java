package com.cytelin.v21.dataDistribution.delivery.dummy;

import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.ILetterBox;

import java.io.Serializable;
import java.net.InetAddress;

import org.apache.log4j.xml.DOMConfigurator;

import uk.co.calvanex.system.engine2.Instance;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface2.IInstanceComponent;

/**
 * Starts a post office and router for a number of node directories
 * and then keeps running
 */
public class DummyClient {

  /**
   * @param args String[]
   * @throws Exception
   */
  public static void main( String[] args ) throws Exception {
    DOMConfigurator.configure( "log4j.xml" );
    DummyPostOffice po = null;
    int i;
    int number = Integer.parseInt(args[ 1 ]);
    for ( i = 1; i <= number; ++i ) {
      String nodeStr = "00" + i;
      nodeStr = "node"+nodeStr.substring(nodeStr.length() - 3);
      if ( po == null ) {
        po = runFullPostOffice( args[ 0 ], nodeStr );
      }
      else {
        runLightPostOffice( po, args[ 0 ], nodeStr );
      }
    }
    po.start();
    while ( true ) {
      Thread.sleep( 10000000 );
    }
  }

  /**
   * Starts a router/transport instance for the instance held
   * in the given directory for the specified type
   * @param po DummyPostOffice
   * @param type String
   * @param dir String
   * @throws Exception
   */
  public static void runLightPostOffice( DummyPostOffice po, String type,
                                         String dir ) throws Exception {
    IInstanceComponent ic = Instance.createNewInstance();
    InstanceThread.registerInstance( ic );
    DummyConfigManager configManager = ( DummyConfigManager )
        ConfigManagerFactory.findConfigManager( ic );
    configManager.setDir( dir );
    int port = configManager.getInteger( "com.cytelin.v21.datadistribution.delivery.port", 0 );
    if ( port == 0 ) {
      System.out.println( "ERROR: No port for " + dir );
    }
    po.router.listen( port );
    InstanceThread.unregisterInstance();
  }

  /**
   * Starts a post office instance for the instance held
   * in the given directory for the specified type
   * @param type String
   * @param dir String
   * @throws Exception
   * @return DummyPostOffice
   */
  public static DummyPostOffice runFullPostOffice( String type, String dir ) throws
      Exception {
    IInstanceComponent ic = Instance.createNewInstance();
    InstanceThread.registerInstance( ic );
    DummyConfigManager configManager = ( DummyConfigManager )
        ConfigManagerFactory.findConfigManager( ic );
    configManager.setDir( dir );
    DummyPostOffice po = DummyPostOffice.newDummyInstance( ic );
    po.addLetterBox( type, new LetterBox() );
    int port = configManager.getInteger( "com.cytelin.v21.datadistribution.delivery.port", 0 );
    if ( port == 0 ) {
      System.out.println( "ERROR: No port for " + dir );
    }
    po.router.listen( port );
    InstanceThread.unregisterInstance();
    return po;
  }

  public static class LetterBox implements ILetterBox {
    public Serializable delivery( InetAddress sender, String deliveryId,
                                  String type, ILetter[] letters ) {
      return new Integer( 1 );
    }
  }

}
