/*
 * Client-side adapter that lets code written against the JavaPOS HardTotalsControl12 interface
 * drive a hard-totals service in another JVM, through the IHardTotalsControl12Ex remote stub held
 * in helper. Each method forwards its arguments to the stub and returns its answer. A
 * JposException passes through as declared, while a RemoteException is turned into an unchecked
 * FatalError. Methods whose JavaPOS forms fill caller-supplied arrays (find, create, read,
 * findByIndex, directIO) get the filled arrays back from the service and copy them into the
 * caller's arrays, because RMI hands the service only copies. The listeners table pairs each local
 * DirectIOListener with the remote-capable wrapper sent to the service, so that removal can send
 * the same wrapper back.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.RemoteException;
import java.util.Hashtable;

import jpos.HardTotalsControl12;
import jpos.JposException;
import jpos.events.DirectIOListener;

import uk.co.calvanex.system.base.server.BasicRmiClient;
import uk.co.calvanex.system.error.FatalError;

/**
 * HardTotalsControl12Wrapper class.
 *
 */
public class HardTotalsControl12Wrapper extends BasicRmiClient
    implements HardTotalsControl12
{
   
   /**
    * Keys are the caller's DirectIOListener objects and values are the DirectIOListenerWrapperEx
    * made for each one. Hashtable is synchronized and rejects null keys and values.
    */
   private Hashtable listeners = new Hashtable();
   /**
    * Remote stub that every method forwards to. It is set once in the constructor and never
    * replaced.
    */
   private IHardTotalsControl12Ex helper;
	
   /**
    * HardTotalsControl12Wrapper constructor.
    * 
    * @param helper
    */
   public HardTotalsControl12Wrapper(final IHardTotalsControl12Ex helper)
   {
      this.helper = helper;
   }

   public void open(String logicalName) throws JposException
   {
      try 
      {
          helper.open(logicalName);
      } 
      catch (RemoteException e) 
      {
         // RemoteException.detail holds the nested cause of the failure, so FatalError gets the
         // underlying throwable when there is one and the RemoteException itself when detail is
         // null. The same expression ends every method. FatalError must be unchecked, since
         // methods such as getDeviceControlDescription declare no exception at all.
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void close() throws JposException
   {
      try 
      {
          helper.close();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public String getCheckHealthText() throws JposException
   {
      try 
      {
          return helper.getCheckHealthText();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public boolean getClaimed() throws JposException
   {
      try 
      {
          return helper.getClaimed();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   /**
    * Like getDeviceControlVersion and getState, this declares no JposException, so the unchecked
    * FatalError is the only exception a remote failure can raise here.
    */
   public String getDeviceControlDescription()
   {
      try 
      {
          return helper.getDeviceControlDescription();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public int getDeviceControlVersion()
   {
      try 
      {
          return helper.getDeviceControlVersion();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public boolean getDeviceEnabled() throws JposException
   {
      try 
      {
          return helper.getDeviceEnabled();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void setDeviceEnabled(boolean deviceEnabled) throws JposException
   {
      try 
      {
          helper.setDeviceEnabled(deviceEnabled);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public String getDeviceServiceDescription() throws JposException
   {
      try 
      {
          return helper.getDeviceServiceDescription();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public int getDeviceServiceVersion() throws JposException
   {
      try 
      {
          return helper.getDeviceServiceVersion();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public boolean getFreezeEvents() throws JposException
   {
      try 
      {
          return helper.getFreezeEvents();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void setFreezeEvents(boolean freezeEvents) throws JposException
   {
      try 
      {
          helper.setFreezeEvents(freezeEvents);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public String getPhysicalDeviceDescription() throws JposException
   {
      try 
      {
          return helper.getPhysicalDeviceDescription();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public String getPhysicalDeviceName() throws JposException
   {
      try 
      {
          return helper.getPhysicalDeviceName();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public int getState()
   {
      try 
      {
          return helper.getState();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   /**
    * timeout is passed through unchanged. Any waiting for the claim happens on the service side,
    * inside this one remote call.
    */
   public void claim(int timeout) throws JposException
   {
      try 
      {
          helper.claim(timeout);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void checkHealth(int level) throws JposException
   {
      try 
      {
          helper.checkHealth(level);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void directIO(int command, int[] data, Object object) throws JposException
   {
      try 
      {
          // The service returns its own copies of data and object as a pair, data first and object
          // second. That pair, together with the caller's data and object, goes to
          // copyDirectIOResult, which is inherited from BasicRmiClient. If the service throws,
          // nothing is copied.
          copyDirectIOResult(helper.directIO(command, data, object), data, object);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void release() throws JposException
   {
      try 
      {
          helper.release();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void find(String fileName, int[] hTotalsFile, int[] size) throws JposException
   {
      try 
      {
          // arrays travel by value over RMI, so copy the results back into the caller's arrays
          int[][] mono = helper.find(fileName, hTotalsFile, size);
          // mono[0] is the service's hTotalsFile and mono[1] its size. With one-element arrays, if
          // the service sets the handle to 3 and the size to 128, mono is {{3},{128}} and the
          // caller's arrays end up holding 3 and 128. The copy length is taken from the caller's
          // arrays, so the returned arrays must be at least that long or arraycopy throws an
          // IndexOutOfBoundsException.
          System.arraycopy(mono[0], 0, hTotalsFile, 0, hTotalsFile.length);
          System.arraycopy(mono[1], 0, size, 0, size.length);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void write(int hTotalsFile, byte[] data, int offset, int count) throws JposException
   {
      try 
      {
          // data goes to the service as a copy and nothing is copied back. The call only supplies
          // bytes to be written, so the caller's array is left as it was.
          helper.write(hTotalsFile, data, offset, count);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void delete(String fileName) throws JposException
   {
      try 
      {
          helper.delete(fileName);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void read(int hTotalsFile, byte[] data, int offset, int count) throws JposException
   {
      try 
      {
          // The whole of data travels to the service and back, even though the read concerns only
          // count bytes starting at offset.
          byte[] mono = helper.read(hTotalsFile, data, offset, count);
          // All data.length bytes of the caller's array are overwritten with the returned array,
          // not only the range from offset to offset+count.
          System.arraycopy(mono, 0, data, 0, data.length);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void rename(int hTotalsFile, String fileName) throws JposException
   {
      try 
      {
          helper.rename(hTotalsFile, fileName);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void create(String fileName, int[] hTotalsFile, int size, boolean errorDetection) throws JposException
   {
      try 
      {
          // The service writes the new file's handle into its own copy of hTotalsFile, so the
          // returned array is the only way the handle reaches the caller's array.
          int[] mono = helper.create(fileName, hTotalsFile, size, errorDetection);
          System.arraycopy(mono, 0, hTotalsFile, 0, hTotalsFile.length);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public boolean getCapErrorDetection() throws JposException
   {
      try 
      {
          return helper.getCapErrorDetection();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public boolean getCapSingleFile() throws JposException
   {
      try 
      {
          return helper.getCapSingleFile();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public boolean getCapTransactions() throws JposException
   {
      try 
      {
          return helper.getCapTransactions();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public int getFreeData() throws JposException
   {
      try 
      {
          return helper.getFreeData();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public int getNumberOfFiles() throws JposException
   {
      try 
      {
          return helper.getNumberOfFiles();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public int getTotalsSize() throws JposException
   {
      try 
      {
          return helper.getTotalsSize();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public boolean getTransactionInProgress() throws JposException
   {
      try 
      {
          return helper.getTransactionInProgress();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void beginTrans() throws JposException
   {
      try 
      {
          helper.beginTrans();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void claimFile(int hTotalsFile, int timeout) throws JposException
   {
      try 
      {
          helper.claimFile(hTotalsFile, timeout);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void commitTrans() throws JposException
   {
      try 
      {
          helper.commitTrans();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void findByIndex(int index, String[] fileName) throws JposException
   {
      try 
      {
          String[] mono = helper.findByIndex(index, fileName);
          // fileName is an output array. The service's copy, holding whatever name it stored, is
          // copied back over the caller's elements.
          System.arraycopy(mono, 0, fileName, 0, fileName.length);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void recalculateValidationData(int hTotalsFile) throws JposException
   {
      try 
      {
          helper.recalculateValidationData(hTotalsFile);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void releaseFile(int hTotalsFile) throws JposException
   {
      try 
      {
          helper.releaseFile(hTotalsFile);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void rollback() throws JposException
   {
      try 
      {
          helper.rollback();
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void setAll(int hTotalsFile, byte value) throws JposException
   {
      try 
      {
          helper.setAll(hTotalsFile, value);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }

   public void validateData(int hTotalsFile) throws JposException
   {
      try 
      {
          helper.validateData(hTotalsFile);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }
   
   public void addDirectIOListener(DirectIOListener listener)
   {
      try 
      {
         // The wrapper is created and recorded before the service is called, so the table holds
         // the very object the service registers. Adding the same listener again replaces its
         // table entry with the newer wrapper. Because Hashtable rejects null keys, a null
         // listener is never registered with the service.
         IDirectIOListenerEx mono = new DirectIOListenerWrapperEx(listener);
         listeners.put(listener, mono);
         helper.addDirectIOListener(mono);
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
    }
    
    public void removeDirectIOListener(DirectIOListener listener)
    {
      try 
      {
          // The table lookup and the remote call happen in one expression. A listener that was
          // never added, or was already removed, makes remove return null, and that null is what
          // the service receives. A null listener makes Hashtable.remove throw
          // NullPointerException before any remote call is made.
          helper.removeDirectIOListener((IDirectIOListenerEx)listeners.remove(listener));
      } 
      catch (RemoteException e) 
      {
         throw new FatalError(e.detail!=null ? e.detail : e);
      }
   }
}
