/*
 * Turns logon, logoff, posted data and mail from remote clients into queued inputs for the local
 * input queue. start registers the applet as an input device and as the Server's feedback
 * receiver, and under the "election" setting puts this host forward as a candidate. The
 * synchronized entry points act only while feedback is on: each pushes an Input onto the shared
 * FIFO and then wakes the queue, which drains it through getInput and inputTimestamp. A per-client
 * logon count decides when a Server.Logoff input is queued.
 */
package uk.co.calvanex.system.engine.server;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.engine.IInpDeviceEx;
import uk.co.calvanex.system.engine.Input;
import uk.co.calvanex.system.engine.InputTransaction;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.event.UpdateEvent;
import uk.co.calvanex.system.factory2.DataManagerFactory;
import uk.co.calvanex.system.factory2.ElectionManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IInputTimestamp;
import uk.co.calvanex.system.iface.ILogonInput;
import uk.co.calvanex.system.iface.IPostedTransaction;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IUpdateListener;
import uk.co.calvanex.system.iface2.IDataManager;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

/**
 * Infrastructure for applets which support a Server application.
 */
public class ServerApplet extends BasicServerApplet implements IFeedback,
   IInpDeviceEx
 {
  /**
   * Reported by sourceName as the origin of every input this device yields.
   */
  static final String SOURCE_NAME="Server";

  /** Map of connected clients to their logon count */
  private Hashtable clients=new Hashtable();
  /** Queue of inputs waiting to be collected through getInput */
  private Fifo fifo=new Fifo();
  /**
   * Starts false, so logon, logoff, postData and sendMail drop their input until setFeedback(true)
   * is called.
   */
  private boolean feedback=false;

  /** Gets whether this applet is accepting clients or not */
  public boolean getFeedback() {
    return feedback;
  }

  /** Sets whether this applet is accepting clients or not */
  public void setFeedback(boolean value) {
    feedback=value;
  }

  public void start() {
    super.start();
    InputQueue.registerDevice(this);
    Server.registerFeedback(this);
    // Only the exact value "election" starts a candidacy; an absent key yields null and skips it.
    String cls=NetworkConfig.getString("beanstore.server",null);
    if(cls!=null&&cls.equals("election")) {
      // Initiate election when we come up
      try {
        IDataManager data=DataManagerFactory.findDataManager(
          InstanceThread.currentInstance());
        ElectionManagerFactory.findElectionManager(data)
          .candidate(data.getRootData().getSystemData().getHostName(),
          "uk.co.calvanex.system.engine.server.Server");
      }
      catch(IOException e) {
        // A failure to reach the data or election manager aborts start instead of running without
        // a candidacy.
        throw new FatalError(e);
      }
    }
  }

  public synchronized void logon(String client,IUpdateListener listener) {
    if(!feedback) return;
    // Count example: a first logon finds no entry and stores 1, queuing only a Logon; a second
    // logon stores 2 and queues a Logoff before the new Logon, so consumers see the old session
    // end first.
    Integer val=(Integer)clients.get(client);
    int count=(val==null)?0:val.intValue();
    clients.put(client,new Integer(count+1));
    if(count>0) {
      fifo.push(new Input("Server.Logoff",client,true,false));
      InputQueue.tellListener();
    }
    fifo.push(new Logon(client,listener));
    InputQueue.tellListener();
  }

  /**
   * Logoff example: a count of 2 drops to 1 and queues nothing; 1 drops to 0, removes the entry
   * and queues a Logoff, so the map only ever holds positive counts.
   */
  public synchronized void logoff(String client) {
    if(!feedback) return;
    Integer val=(Integer)clients.get(client);
    int count;
    // A logoff for a client with no entry still reaches the count-zero branch and queues a Logoff.
    if(val==null) count=0;
    else {
      count=val.intValue()-1;
      if(count==0) clients.remove(client);
      else clients.put(client,new Integer(count));
    }
    if(count==0) {
      fifo.push(new Input("Server.Logoff",client,true,false));
      InputQueue.tellListener();
    }
  }

  public synchronized void postData(String client,Vector records,
   IRootData root) {
    if(!feedback) return;
    fifo.push(new Data(client,records,root));
    InputQueue.tellListener();
  }

  /**
   * Unlike the other entry points this is not synchronized, and it queues the given input as it
   * is.
   */
  public void sendMail(IInput inp) {
    if(!feedback) return;
    fifo.push(inp);
    InputQueue.tellListener();
  }

  // IInpDeviceEx
  public String sourceName() {
    return SOURCE_NAME;
  }

  public Object getInput() throws EmptyFifoException {
    // An empty FIFO throws EmptyFifoException to the caller instead of returning null.
    return fifo.pop();
  }

  public void setEnabled(boolean enable) {
    // Nothing to do
  }

  public void clearAhead() {
  }

  /**
   * Returns -1 when the FIFO is empty or when the head input carries no timestamp.
   */
  public long inputTimestamp() {
    try {
      Object o=fifo.peek();
      if(o instanceof IInputTimestamp) {
        IInputTimestamp inp=(IInputTimestamp)o;
        return inp.inputTimestamp();
      }
    }
    catch(EmptyFifoException e) {
    }
    return -1;
  }

  /**
   * Carries the client's listener so that later updates and mail for this session can be sent back
   * through it.
   */
  public static class Logon extends Input implements ILogonInput {
    private IUpdateListener listener;

    public Logon(String client,IUpdateListener listener) {
      super("Server.Logon",client,true,false);
      this.listener=listener;
    }
    public void updateAvailable(IFlattened[] data) throws PosException {
      // The flattened records are copied into a Vector and wrapped in an UpdateEvent whose source
      // is this Logon.
      Vector v=new Vector(data.length);
      for(int i=0;i<data.length;++i) v.addElement(data[i]);
      listener.updateAvailable(new UpdateEvent(this,v));
    }
    public void sendMail(IInput inp) throws PosException {
      listener.sendMail(inp);
    }
  }

  /**
   * A posted batch of records for the client, together with the root data that goes with it.
   */
  public static class Data extends InputTransaction
   implements IPostedTransaction  {
    private IRootData root;

    public Data(String client,Vector records,IRootData root) {
      super("Server.Post",client,records,true,false);
      this.root=root;
    }
    public IRootData getRoot() {
      return root;
    }
  }
}
