/*
 * Sends incoming cache updates to local caches and queues incoming mail for the local input queue.
 * Caches register by class name in a map of Vectors, and updateAvailable calls each matching cache
 * in turn, on the caller's thread. Mail goes into a FIFO that the input queue drains, since the
 * constructor registers the object as an input device named "Mail". Each incoming call first
 * registers the stored engine on the calling thread and unregisters it in a finally block.
 */
package uk.co.calvanex.system.engine.server;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.engine.IInpDeviceEx;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.error.CacheUpdateException;
import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.event.UpdateEvent;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IInputTimestamp;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.server.ILoadCache;
import uk.co.calvanex.system.iface.server.IUpdateListener;
import uk.co.calvanex.system.util.InputQueue;
import uk.co.calvanex.util.EmptyFifoException;
import uk.co.calvanex.util.Fifo;

/**
 * Allows caches to register for updates in the system and refresh appropriately
 */
public class UpdateListener implements IUpdateListener,
 IInpDeviceEx
 {
  private Hashtable hash=new Hashtable();
  private Fifo fifo=new Fifo();
  private IPosEngine posEngine;

  public UpdateListener() {
    // The engine is captured at construction so that calls arriving later on other threads can
    // register it.
    posEngine=(IPosEngine)Configuration.getConfigInfo();
    InputQueue.registerDevice(this);
  }

  public String getHostName() {
    PosThread.registerPosEngine(posEngine);
    try {
      return posEngine.getSystemData().getHostName();
    }
    finally {
      PosThread.unregisterPosEngine();
    }
  }

  public void updateAvailable(UpdateEvent event)
    throws VException {
    PosThread.registerPosEngine(posEngine);
    try {
      // Holding cacheReloadLock means two update events handled here never run their cache calls
      // at the same time.
      synchronized(cacheReloadLock) {
        String className=event.getClassName();
        // With no class name, each record is sent on its own to the caches for its server class,
        // and every record is tried before any failure is thrown.
        if(className==null) {
          Enumeration enumeration=event.getData().elements();
          Vector failures=new Vector();
          while(enumeration.hasMoreElements()) {
            IFlattened f=(IFlattened)enumeration.nextElement();
            Vector v=new Vector();
            v.addElement(f);
            String s=f.serverClass();
            // A class fails only when no Vector is registered for it; a class whose listeners were
            // all removed keeps its empty Vector and still counts as informed.
            if(!inform(f.serverClass(),v)&&!failures.contains(s))
              failures.insertElementAt(s,0);
          }
          enumeration=failures.elements();
          if(enumeration.hasMoreElements()) {
            // Chaining example: failures for A and then B are stored as [B, A], so the exception
            // for B is built first and then wrapped in one for A, and the first failing class is
            // the outermost.
            CacheUpdateException e=new CacheUpdateException(
              (String)enumeration.nextElement());
            while(enumeration.hasMoreElements())
              e=new CacheUpdateException((String)enumeration.nextElement(),e);
            throw e;
          }
        }
        else {
          // A named event sends its whole data Vector to that class's caches at once.
          if(!inform(className,event.getData()))
            throw new CacheUpdateException(className);
        }
      }
    }
    finally {
      PosThread.unregisterPosEngine();
    }
  }

  public void sendMail(IInput inp)
    throws VException {
    PosThread.registerPosEngine(posEngine);
    try {
      IDebug.debug.debug(IDebug.DEBUG_NORMAL,"Update","queue mail input "+
          inp.stringValue());
      // Mail is only queued here; the input queue reads it later through getInput.
      fifo.push(inp);
      InputQueue.tellListener();
    }
    finally {
      PosThread.unregisterPosEngine();
    }
  }

  public void addMultiplexedUpdateListener(ILoadCache listener) {
    String className=listener.getClassName();
    Vector vector=(Vector)hash.get(className);
    if(vector==null) {
      vector=new Vector();
      hash.put(className,vector);
    }
    // The same listener is not checked for, so adding it twice makes it receive each update twice,
    // and each removal takes away only one entry.
    vector.addElement(listener);
  }

  public void removeMultiplexedUpdateListener(ILoadCache listener) {
    Vector vector=(Vector)hash.get(listener.getClassName());
    if(vector!=null) vector.removeElement(listener);
  }

  private boolean inform(String className,Vector updates)
    throws VException {
    IDebug.debug.debug(IDebug.DEBUG_NORMAL,"Update",
      "received cache updates for "+className);
    Vector vector=(Vector)hash.get(className);
    if(vector==null) return false;
    // A cache that throws stops the loop, so later caches for that class miss this update and the
    // exception reaches updateAvailable's caller.
    for(int i=0;i<vector.size();++i)
      ((ILoadCache)vector.elementAt(i)).updateAvailable(updates);
    return true;
  }

  // IInpDeviceEx
  public String sourceName() {
    return "Mail";
  }

  public Object getInput() throws EmptyFifoException {
    return fifo.pop();
  }

  public void setEnabled(boolean enable) {
    // Nothing to do
  }

  public void clearAhead() {
  }

  /**
   * Returns -1 when no mail is queued or when the head input carries no timestamp.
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
}
