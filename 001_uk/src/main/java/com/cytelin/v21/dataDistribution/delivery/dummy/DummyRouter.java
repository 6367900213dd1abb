package com.cytelin.v21.dataDistribution.delivery.dummy;

import com.cytelin.v21.dataDistribution.delivery.ILetter;
import com.cytelin.v21.dataDistribution.delivery.IWritableLetter;
import com.cytelin.v21.dataDistribution.delivery.impl.ILetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.IRouterListener;
import com.cytelin.v21.dataDistribution.delivery.impl.ITransportIncoming;
import com.cytelin.v21.dataDistribution.delivery.impl.LetterIndex;
import com.cytelin.v21.dataDistribution.delivery.impl.PostOffice;
import com.cytelin.v21.dataDistribution.delivery.impl.ProgressMonitor;
import com.cytelin.v21.dataDistribution.delivery.impl.Router;
import com.cytelin.v21.dataDistribution.delivery.impl.Transport;
import com.cytelin.v21.dataDistribution.delivery.impl.data.LockedException;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystem;
import com.cytelin.v21.dataDistribution.delivery.impl.data.TFileSystemFactory;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.nio.channels.ServerSocketChannel;
import java.nio.channels.SocketChannel;
import java.util.Iterator;
import java.util.Set;

import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.ILogHandler;

public class DummyRouter extends Router {

  private static final ILogHandler log = IDebug.debug.getLogHandler( DummyRouter.class.getName() );
  private Selector selector;

  public static DummyRouter newDummyInstance( PostOffice po ) throws IOException, InterruptedException {
    Transport transport = new DummyTransport( po );
    DummyRouter router = new DummyRouter( po, transport );
    return router;
  }

  public DummyRouter( PostOffice po, Transport transport ) throws IOException, InterruptedException {
    super( po, transport );
    selector = Selector.open();
  }


  /**
   * Accepts connections on the listened ports and processes incoming letters
   * until the thread is interrupted
   * @param tfsf TFileSystemFactory
   * @throws IOException
   * @throws LockedException
   * @throws InterruptedException
   */
  public void processIncomingImpl( TFileSystemFactory tfsf )
      throws IOException, LockedException, InterruptedException {

    TFileSystem fileSystem = tfsf.newFileSystem();
    ILetterIndex letterIndex = LetterIndex.makeIndex( "letters/", fileSystem );
    fileSystem.rollback();
    for ( ; ; ) {
      if ( Thread.interrupted() )break;
      try {
        Socket socket = accept();
        ITransportIncoming incoming = transport.accept( socket );

        try {
          for ( ; ; ) {
            if ( !incoming.next() )break;
            processLetter( incoming, fileSystem, letterIndex );
          }
        }
        finally {
          incoming.close();
        }
      }

      catch ( IOException ioe ) {
        log.logError( "", ioe );
      }
      finally {
        fileSystem.rollback();
      }
    }
  }

  /**
   * Allows listening on an external port as well as the defined transport port
   * @param port int
   * @throws IOException
   */
  public void listen( int port ) throws IOException {
    ServerSocketChannel ssc = ServerSocketChannel.open();
    ssc.configureBlocking( false );
    ServerSocket ss = ssc.socket();
    SocketAddress sa = new InetSocketAddress( port );
    ss.bind( sa );
    ssc.register( selector, SelectionKey.OP_ACCEPT );
  }

  /**
   * Accepts a connection on one of this router's listening channels
   * @throws IOException
   * @return Socket
   */
  protected Socket accept() throws IOException {
    SelectionKey key = null;
    Socket socket;
    for ( ; ; ) { //wait until connection on one of the channels
      selector.select();
      Set selected = selector.selectedKeys();
      synchronized ( selected ) {
        Iterator iter = selected.iterator();
        if ( iter.hasNext() ) {
          key = ( SelectionKey ) iter.next();
          iter.remove();
        }
        if ( key != null && key.isAcceptable() ) {
          ServerSocketChannel ssc = ( ServerSocketChannel ) key.channel();
          SocketChannel sc = ssc.accept();
          if ( sc != null ) {
            socket = sc.socket();
            break;
          }
        }
      }
    }
    return socket;
  }

  /**
   * Receives a letter, storing it unless it is already known, and
   * reports the status back to the sender
   * @param incoming ITransportIncoming
   * @param fileSystem TFileSystem
   * @param letterIndex ILetterIndex
   * @throws IOException
   * @throws InterruptedException
   */
  protected void processLetter( ITransportIncoming incoming,
                                TFileSystem fileSystem,
                                ILetterIndex letterIndex ) throws IOException,
      InterruptedException {
    ILetter letter = null;
    ProgressMonitor pm;

    if ( incoming.getVersion() == Transport.VERSION6 ) {
      incoming.status( ITransportIncoming.SEND );
    }
    letter = letterIndex.find( incoming.getId() );
    if ( letter == null ) {
      letter = letterIndex.createLetter( incoming.getId() );
    }
    else {
      letter = new NullLetter( incoming.getId() );
    }
    pm = createProgressMonitor( letter.getId(), incoming.getFromAddress() );
    try {
      incoming.receive( ( IWritableLetter ) letter, pm );
      ( ( IWritableLetter ) letter ).flip();
    }
    finally {
      destroyProgressMonitor(pm);
    }

    doLocalStuff( fileSystem, incoming, letter, ITransportIncoming.SUCCESS );
  }

  /**
   * Called when the local letter/control letter has been received
   * @param fileSystem TFileSystem
   * @param incoming ITransportIncoming
   * @param letter ILetter
   * @param status byte
   * @throws IOException
   * @throws InterruptedException
   */
  protected void doLocalStuff( TFileSystem fileSystem,
                               ITransportIncoming incoming, ILetter letter,
                               byte status ) throws IOException,
      InterruptedException {


    synchronized ( this ) {
      //post actions
      Iterator iter = routerListeners.iterator();
      while ( iter.hasNext() ) {
        ( ( IRouterListener ) iter.next() ).delivery( fileSystem, letter,
            incoming.isControl() );
      }
    }
    fileSystem.commit();

    incoming.status( status );
  }

}
