/*
 * Server-side RMI object that exports a local JavaPOS HardTotalsControl12 to remote clients
 * through IHardTotalsControl12Ex; the client adapter holds its stub. Each device method first
 * checks the dead flag and then delegates to the wrapped control. Methods that fill caller arrays
 * return those arrays, because the client holds only copies. When the RMI runtime reports that no
 * client references remain, unreferenced sets dead and passes the notice on. After that, every
 * method except the two listener methods answers NoSuchObjectException. Remote DirectIO listeners
 * are wrapped in the inner DirectIOListenerWrapperMore and tracked in listeners, so re-adding,
 * removing and failed deliveries can find the local wrapper registered with the control.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.rmi.server.UnicastRemoteObject;
import java.rmi.server.Unreferenced;
import java.util.Hashtable;

import jpos.HardTotalsControl12;
import jpos.JposException;
import jpos.events.DirectIOListener;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.iface.server.IUnreferenced;

/**
 * HardTotalsControl12WrapperEx class.
 * 
 */
public class HardTotalsControl12WrapperEx extends UnicastRemoteObject
   implements IHardTotalsControl12Ex, Unreferenced
{
   /**
    * Keys are remote listener stubs sent by clients, and values are the
    * DirectIOListenerWrapperMore registered with the control for each. RMI stubs compare equal
    * when they refer to the same remote object, so a listener sent in separate calls still finds
    * its entry.
    */
   private Hashtable listeners = new Hashtable();
   /**
    * The local control that every call is forwarded to. It is set once in the constructor.
    */
   private HardTotalsControl12 helper = null;
   /**
    * Set once no remote client references this object any more.
    */
   private boolean dead = false;
	
   /**
    * HardTotalsControl12WrapperEx constructor.
    * @param helper
    * @throws RemoteException
    */
   public HardTotalsControl12WrapperEx(final HardTotalsControl12 helper)
      throws RemoteException
   {
      // The UnicastRemoteObject constructor exports this object to the RMI runtime, which is why
      // construction can throw RemoteException.
      super();
      this.helper = helper;
   }
   
   /**
    * unreferenced.
    */
   public void unreferenced()
   {
      // dead is set before the helper is told, so any guarded call checked after this point fails
      // even while the helper is still handling the notice. A helper that does not implement
      // IUnreferenced gets no notice.
      dead = true;
      if(helper instanceof IUnreferenced)
         ((IUnreferenced)helper).unreferenced();
   }

   public void open(String logicalName) throws JposException, RemoteException
   {
      // The same guard opens every device method. NoSuchObjectException is a RemoteException, so
      // it reaches the client as a remote failure, which the client adapter turns into FatalError.
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.open(logicalName);
   }

   public void close() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.close();
   }

   public String getCheckHealthText() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getCheckHealthText();
   }

   public boolean getClaimed() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getClaimed();
   }

   /**
    * Declares no JposException, matching the client side, where this method cannot throw one
    * either.
    */
   public String getDeviceControlDescription() throws RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getDeviceControlDescription();
   }

   public int getDeviceControlVersion() throws RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getDeviceControlVersion();
   }

   public boolean getDeviceEnabled() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getDeviceEnabled();
   }

   public void setDeviceEnabled(boolean deviceEnabled)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.setDeviceEnabled(deviceEnabled);
   }

   public String getDeviceServiceDescription()
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getDeviceServiceDescription();
   }

   public int getDeviceServiceVersion() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getDeviceServiceVersion();
   }

   public boolean getFreezeEvents() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getFreezeEvents();
   }

   public void setFreezeEvents(boolean freezeEvents)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.setFreezeEvents(freezeEvents);
   }

   public String getPhysicalDeviceDescription()
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getPhysicalDeviceDescription();
   }

   public String getPhysicalDeviceName() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getPhysicalDeviceName();
   }

   public int getState() throws RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getState();
   }

   public void claim(int timeout) throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.claim(timeout);
   }

   public void checkHealth(int level) throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.checkHealth(level);
   }

   /**
    * Returns data and object as the helper left them, since the client only gets copies of them.
    */
   public Object[] directIO(int command, int[] data, Object object)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      // The order of the returned pair, data first and then object, is the order the client side
      // passes on to copyDirectIOResult. If helper throws JposException, nothing is returned, and
      // the client's own data and object are not touched.
      helper.directIO(command, data, object);
      return new Object[]{data, object};
   }

   public void release() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.release();
   }

   /**
    * Returns the filled-in arrays, since the client only gets copies of them.
    */
   public int[][] find(String fileName, int[] hTotalsFile, int[] size)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      // Index 0 is hTotalsFile and index 1 is size, the order in which the client adapter reads
      // them back. If find throws, no arrays come back and the client's arrays keep their values.
      helper.find(fileName, hTotalsFile, size);
      return new int[][]{hTotalsFile, size};
   }

   public void write(int hTotalsFile, byte[] data, int offset, int count)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.write(hTotalsFile, data, offset, count);
   }

   public void delete(String fileName) throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.delete(fileName);
   }

   public byte[] read(int hTotalsFile, byte[] data, int offset, int count)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      // data here is the service's copy of the caller's buffer. After helper reads into it, the
      // whole array is returned, and the client copies all of it back.
      helper.read(hTotalsFile, data, offset, count);
      return data;
   }

   public void rename(int hTotalsFile, String fileName)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.rename(hTotalsFile, fileName);
   }

   public int[] create(String fileName, int[] hTotalsFile, int size, boolean errorDetection)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      // The handle that helper writes into this copy of hTotalsFile can reach the client only
      // through this return value.
      helper.create(fileName, hTotalsFile, size, errorDetection);
      return hTotalsFile;
   }

   public boolean getCapErrorDetection() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getCapErrorDetection();
   }

   public boolean getCapSingleFile() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getCapSingleFile();
   }

   public boolean getCapTransactions() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getCapTransactions();
   }

   public int getFreeData() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getFreeData();
   }

   public int getNumberOfFiles() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getNumberOfFiles();
   }

   public int getTotalsSize() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getTotalsSize();
   }

   public boolean getTransactionInProgress() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      return helper.getTransactionInProgress();
   }

   public void beginTrans() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.beginTrans();
   }

   public void claimFile(int hTotalsFile, int timeout)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.claimFile(hTotalsFile, timeout);
   }

   public void commitTrans() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.commitTrans();
   }

   public String[] findByIndex(int index, String[] fileName)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      // The name that helper stores in this copy of fileName reaches the client only through the
      // returned array.
      helper.findByIndex(index, fileName);
      return fileName;
   }

   public void recalculateValidationData(int hTotalsFile)
       throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.recalculateValidationData(hTotalsFile);
   }

   public void releaseFile(int hTotalsFile) throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.releaseFile(hTotalsFile);
   }

   public void rollback() throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.rollback();
   }

   public void setAll(int hTotalsFile, byte value) throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.setAll(hTotalsFile, value);
   }

   public void validateData(int hTotalsFile) throws JposException, RemoteException
   {
      if (this.dead)
         throw new java.rmi.NoSuchObjectException(this.toString());
      helper.validateData(hTotalsFile);
   }
   
   public void addDirectIOListener(IDirectIOListenerEx listener)
   {
      // The new wrapper is stored before any old one is taken off the control, and the old one is
      // removed before the new one is added. As a result, a listener sent twice ends up with a
      // single wrapper on the control. A null listener makes Hashtable.put throw
      // NullPointerException before the control is touched.
      DirectIOListener mono = new DirectIOListenerWrapperMore(listener);
      DirectIOListener old = (DirectIOListener)listeners.put(listener, mono);
      if (old != null)
         helper.removeDirectIOListener(old);
      helper.addDirectIOListener(mono);
   }
    
   public void removeDirectIOListener(IDirectIOListenerEx listener)
   {
      // A listener with no entry gives null from remove, and that null is passed to the control as
      // is. The inner wrapper's cookException also comes here to unregister itself.
      helper.removeDirectIOListener((DirectIOListener)listeners.remove(listener));
   }
   
   /**
    * DirectIOListenerWrapperMore inner class.
    */
   public class DirectIOListenerWrapperMore extends DirectIOListenerWrapper
   {
      /**
       * The remote listener this wrapper forwards to. It is kept because it is the key under which
       * the outer listeners table stores this wrapper.
       */
      private IDirectIOListenerEx owner;
      
      public DirectIOListenerWrapperMore(final IDirectIOListenerEx listener)
      {
         super(listener);
         owner = listener;
      }
      /**
       * Unregisters the remote listener once a call to it fails.
       */
      protected VException cookException(RemoteException e)
      {
         // Calls the outer instance's removeDirectIOListener, which drops the table entry and
         // takes this wrapper off the control. The superclass then builds the VException that is
         // returned.
         HardTotalsControl12WrapperEx.this.removeDirectIOListener(owner);
         return super.cookException(e);
      }
   }
}
