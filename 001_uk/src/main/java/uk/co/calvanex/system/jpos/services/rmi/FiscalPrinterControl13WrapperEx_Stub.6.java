package uk.co.calvanex.system.jpos.services.rmi;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.UnmarshalException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * Client-side proxy for IFiscalPrinterControl13Ex. Each method forwards to the remote object
 * through ref and returns the reply. Operation numbers 95 to 117 and the long hashes have to agree
 * with the receiving side's view of the interface. A mismatch shows up only when the call runs,
 * not at compile time.
 */
public final class FiscalPrinterControl13WrapperEx_Stub
   extends RemoteStub
   implements IFiscalPrinterControl13Ex, Remote
{
   /**
    * Picks one of two RemoteRef calling conventions for every method in this class. When true, a
    * call goes through invoke with a Method, its argument array and that method's own hash. When
    * false, it uses newCall with an operation number into operations and the interface hash shared
    * by all methods. The field is static, so one setting covers every instance.
    */
   private static boolean useNewInvoke;
   
   /**
    * Method handles for the true branch of useNewInvoke, one per remote method. Each numeric
    * suffix equals the operation number used for that method in the false branch, so both must
    * change together.
    */
   private static Method $method_getJrnNearEnd_95;
   private static Method $method_getMessageLength_96;
   private static Method $method_getNumHeaderLines_97;
   private static Method $method_getNumTrailerLines_98;
   private static Method $method_getNumVatRates_99;
   private static Method $method_getOutputID_100;
   private static Method $method_getPhysicalDeviceDescription_101;
   private static Method $method_getPhysicalDeviceName_102;
   private static Method $method_getPowerNotify_103;
   private static Method $method_getPowerState_104;
   private static Method $method_getPredefinedPaymentLines_105;
   private static Method $method_getPrinterState_106;
   private static Method $method_getQuantityDecimalPlaces_107;
   private static Method $method_getQuantityLength_108;
   private static Method $method_getRecEmpty_109;
   private static Method $method_getRecNearEnd_110;
   private static Method $method_getRemainingFiscalMemory_111;
   private static Method $method_getReservedWord_112;
   private static Method $method_getSlipSelection_113;
   private static Method $method_getSlpEmpty_114;
   private static Method $method_getSlpNearEnd_115;
   private static Method $method_getState_116;
   private static Method $method_getTotalizer_117;
   

   public boolean getJrnNearEnd()
      throws RemoteException, JposException
   {
      
      // Assigned in both branches before the return, so it is always set when the method returns
      // normally.
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            // null because the getter takes no arguments. The long is this method's own hash and
            // differs for each method.
            Object __obj = ref.invoke(this, $method_getJrnNearEnd_95,       
               null, 8437302541289128424L);
 
            // The reply comes back as an Object holding a Boolean, so it is cast and unboxed here.
            // The other branch must read the same value with the primitive readBoolean.
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            // 95 selects the operation, and 5512829585896287744L is the interface hash passed by
            // every method in this class. Both must match what the receiving side expects. The
            // input stream is read only after ref.invoke has returned.
            RemoteCall __call = ref.newCall(this, operations, 95, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               // In finally, so the call is released whether or not reading the reply failed.
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         // RuntimeException and RemoteException are caught ahead of Exception, so they reach the
         // caller unwrapped. Moving the Exception catch above them would bury them in
         // UnexpectedException.
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         // Declared by the interface, so it passes through unchanged.
         throw __e;
      }
      catch (Exception __e)
      {
         // Whatever remains is a checked exception the method does not declare, so it is wrapped
         // to fit the throws clause.
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 96, returning an int. The array-based branch unboxes an Integer, and the
    * stream branch reads with readInt.
    */
   public int getMessageLength()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getMessageLength_96,       
               null, -6470732291315852338L);
 
            // The reply arrives as an Integer and is unboxed. The stream branch must match it with
            // the primitive readInt.
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 96, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 97, returning an int.
    */
   public int getNumHeaderLines()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getNumHeaderLines_97,       
               null, -7854719139930645814L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 97, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 98, returning an int.
    */
   public int getNumTrailerLines()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getNumTrailerLines_98,       
               null, 6081218372253682489L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 98, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 99, returning an int.
    */
   public int getNumVatRates()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getNumVatRates_99,       
               null, 2280520237825708310L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 99, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 100, returning an int.
    */
   public int getOutputID()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getOutputID_100,       
               null, -8152560542044857353L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 100, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 101, returning a String.
    */
   public String getPhysicalDeviceDescription()
      throws RemoteException, JposException
   {
      
      String __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getPhysicalDeviceDescription_101,       
               null, -3302057025558817579L);
 
            // A null reply passes through the cast and is returned as null.
            __result = (String) __obj;
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 101, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               // A String reply is read with readObject, which can also throw
               // ClassNotFoundException. Both that and an IOException become UnmarshalException. A
               // null object read here is returned as null.
               __result = (String) __in.readObject();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            catch (java.lang.ClassNotFoundException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 102, returning a String read with readObject.
    */
   public String getPhysicalDeviceName()
      throws RemoteException, JposException
   {
      
      String __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getPhysicalDeviceName_102,       
               null, -1115749967077393786L);
 
            __result = (String) __obj;
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 102, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = (String) __in.readObject();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            catch (java.lang.ClassNotFoundException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 103, returning an int.
    */
   public int getPowerNotify()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getPowerNotify_103,       
               null, 6620525865758225831L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 103, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 104, returning an int.
    */
   public int getPowerState()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getPowerState_104,       
               null, -3728788755570864299L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 104, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 105, returning a String read with readObject.
    */
   public String getPredefinedPaymentLines()
      throws RemoteException, JposException
   {
      
      String __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getPredefinedPaymentLines_105,       
               null, 3044700040533263162L);
 
            __result = (String) __obj;
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 105, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = (String) __in.readObject();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            catch (java.lang.ClassNotFoundException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 106, returning an int.
    */
   public int getPrinterState()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getPrinterState_106,       
               null, 8680034059532449118L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 106, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 107, returning an int.
    */
   public int getQuantityDecimalPlaces()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getQuantityDecimalPlaces_107,       
               null, 9118263066275549630L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 107, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 108, returning an int.
    */
   public int getQuantityLength()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getQuantityLength_108,       
               null, 524222467446195585L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 108, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 109, returning a boolean read with readBoolean.
    */
   public boolean getRecEmpty()
      throws RemoteException, JposException
   {
      
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getRecEmpty_109,       
               null, 3092126502076302399L);
 
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 109, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 110, returning a boolean read with readBoolean.
    */
   public boolean getRecNearEnd()
      throws RemoteException, JposException
   {
      
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getRecNearEnd_110,       
               null, -1424032016600030318L);
 
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 110, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 111, returning an int.
    */
   public int getRemainingFiscalMemory()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getRemainingFiscalMemory_111,       
               null, -6605849939430211157L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 111, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 112, returning a String read with readObject.
    */
   public String getReservedWord()
      throws RemoteException, JposException
   {
      
      String __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getReservedWord_112,       
               null, -66419415174976249L);
 
            __result = (String) __obj;
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 112, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = (String) __in.readObject();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            catch (java.lang.ClassNotFoundException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 113, returning an int.
    */
   public int getSlipSelection()
      throws RemoteException, JposException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getSlipSelection_113,       
               null, -417163173958792074L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 113, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 114, returning a boolean read with readBoolean.
    */
   public boolean getSlpEmpty()
      throws RemoteException, JposException
   {
      
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getSlpEmpty_114,       
               null, 1306973187975953503L);
 
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 114, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 115, returning a boolean read with readBoolean.
    */
   public boolean getSlpNearEnd()
      throws RemoteException, JposException
   {
      
      boolean __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getSlpNearEnd_115,       
               null, -1261642493958096050L);
 
            __result = ((Boolean) __obj).booleanValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 115, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readBoolean();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Remote operation 116, returning an int. Only RemoteException is declared here, so there is no
    * JposException catch. Any checked exception other than RemoteException is wrapped in
    * UnexpectedException.
    */
   public int getState()
      throws RemoteException
   {
      
      int __result;
      try
      {
         if (useNewInvoke)
         {
            Object __obj = ref.invoke(this, $method_getState_116,       
               null, 905183520575560769L);
 
            __result = ((Integer) __obj).intValue();
         }
         else
         {
            RemoteCall __call = ref.newCall(this, operations, 116, 5512829585896287744L);
            ref.invoke(__call);
            try
            {
               ObjectInput __in = __call.getInputStream();
               __result = __in.readInt();
            }
            catch (java.io.IOException __e)
            {
               throw new UnmarshalException("error unmarshalling return", __e);
            }
            finally
            {
               ref.done(__call);
            }
         }
         
         return __result;
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }


   /**
    * Forwards the totalizer query as remote operation 117. The arguments go out in the order
    * VatID, optArgs, data, and the receiving side has to read them in that same order. Nothing is
    * read back from the call, so this method never writes into data itself.
    */
   public void getTotalizer(int VatID, int optArgs, String[] data)
      throws RemoteException, JposException
   {
      
      try
      {
         if (useNewInvoke)
         {
            // The array-based invoke takes arguments as Objects, so both int parameters are boxed.
            // data goes in as the array reference.
            ref.invoke(this, $method_getTotalizer_117,       
               new Object[] 
                  { 
                     new Integer(VatID),
                     new Integer(optArgs),
                     data
                  },
               -5106002369347751553L);
         }
         else
         {
            // Same operation number 117 as the suffix of $method_getTotalizer_117, with the shared
            // interface hash.
            RemoteCall __call = ref.newCall(this, operations, 117, 5512829585896287744L);
            try
            {
               ObjectOutput __out = __call.getOutputStream();
               __out.writeInt(VatID);
               __out.writeInt(optArgs);
               // The array is written as one object after the two ints, so its type and position
               // are part of the wire format.
               __out.writeObject(data);
            }
            catch (java.io.IOException __e)
            {
               // A failure while writing arguments becomes MarshalException before ref.invoke
               // sends the call. Failures while reading a reply in the getters become
               // UnmarshalException instead.
               throw new MarshalException("error marshalling arguments", __e);
            }
            // A void result leaves nothing to read, so the call is finished right after invoke.
            ref.invoke(__call);
            ref.done(__call);
         }
         
      }
      catch (RuntimeException __e)
      {
         throw __e;
      }
      catch (RemoteException __e)
      {
         throw __e;
      }
      catch (JposException __e)
      {
         throw __e;
      }
      catch (Exception __e)
      {
         throw new UnexpectedException("undeclared checked exception", __e);
      }

   }
   
   
}
