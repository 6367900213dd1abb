/*
 * Client-side proxy that forwards the keyboard control interface over Java RMI to a remote object,
 * returning its results and passing its exceptions back to the caller. A static initializer checks
 * once whether RemoteRef offers the reflective four-argument invoke. If it does, each method sends
 * its cached Method, its arguments boxed in an Object array and its own long constant. Otherwise
 * it uses the stream-based protocol: open a call by index into the operations table, write the
 * arguments by hand, read any return value and release the call with done. The shared state is
 * static and is only assigned during class initialization: the operations table, the interface
 * hash, the protocol flag and the cached Method objects.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.rmi.Remote;
import java.rmi.server.Operation;
import java.rmi.server.RemoteStub;

/**
 * Extends RemoteStub so that ref, the inherited remote reference, is what every method below calls
 * through. Each method follows the same template, so a change to one method's signature must be
 * matched in four places: the operations entry, the Method lookup, the reflective call and the
 * legacy marshalling.
 */
public final class POSKeyboardControl12WrapperEx_Stub extends RemoteStub implements IPOSKeyboardControl12Ex, Remote {

  /* methods for connecting client to remote service */

  private static final Operation[] operations = { new Operation("void addDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
      new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
      new Operation("void addErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"), new Operation("void checkHealth(int)"),
      new Operation("void claim(int)"), new Operation("void clearInput()"), new Operation("void close()"),
      new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"), new Operation("boolean getAutoDisable()"),
      new Operation("boolean getCapKeyUp()"), new Operation("java.lang.String getCheckHealthText()"), new Operation("boolean getClaimed()"),
      new Operation("int getDataCount()"), new Operation("boolean getDataEventEnabled()"),
      new Operation("java.lang.String getDeviceControlDescription()"), new Operation("int getDeviceControlVersion()"),
      new Operation("boolean getDeviceEnabled()"), new Operation("java.lang.String getDeviceServiceDescription()"),
      new Operation("int getDeviceServiceVersion()"), new Operation("int getEventTypes()"), new Operation("boolean getFreezeEvents()"),
      new Operation("int getPOSKeyData()"), new Operation("int getPOSKeyEventType()"),
      new Operation("java.lang.String getPhysicalDeviceDescription()"), new Operation("java.lang.String getPhysicalDeviceName()"),
      new Operation("int getState()"), new Operation("void open(java.lang.String)"), new Operation("void release()"),
      new Operation("void removeDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
      new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
      new Operation("void removeErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
      new Operation("void setAutoDisable(boolean)"), new Operation("void setDataEventEnabled(boolean)"),
      new Operation("void setDeviceEnabled(boolean)"), new Operation("void setEventTypes(int)"),
      new Operation("void setFreezeEvents(boolean)") };

  /**
   * Passed to newCall on the legacy path together with the operation index, so both ends can check
   * they agree on the same set of operations. It plays no part when useNewInvoke is true, because
   * the reflective invoke sends a per-method constant instead.
   */
  private static final long interfaceHash = 6768888074885960058L;

  /**
   * Fixes the serialized form of this stub, which reaches clients by serialization. A peer holding
   * a different value would fail to deserialize it.
   */
  private static final long serialVersionUID = 2;

  /**
   * Decided once in the static block and read at the top of every method to pick between the two
   * protocols. It ends up true only if the reflective invoke exists and every Method lookup that
   * follows also succeeds.
   */
  private static boolean useNewInvoke;
  /**
   * One cached Method per operation, numbered in the same order as the operations table. These are
   * only read when useNewInvoke is true, so they can stay null on the legacy path without harm.
   */
  private static java.lang.reflect.Method $method_addDataListener_0;
  private static java.lang.reflect.Method $method_addDirectIOListener_1;
  private static java.lang.reflect.Method $method_addErrorListener_2;
  private static java.lang.reflect.Method $method_checkHealth_3;
  private static java.lang.reflect.Method $method_claim_4;
  private static java.lang.reflect.Method $method_clearInput_5;
  private static java.lang.reflect.Method $method_close_6;
  private static java.lang.reflect.Method $method_directIO_7;
  private static java.lang.reflect.Method $method_getAutoDisable_8;
  private static java.lang.reflect.Method $method_getCapKeyUp_9;
  private static java.lang.reflect.Method $method_getCheckHealthText_10;
  private static java.lang.reflect.Method $method_getClaimed_11;
  private static java.lang.reflect.Method $method_getDataCount_12;
  private static java.lang.reflect.Method $method_getDataEventEnabled_13;
  private static java.lang.reflect.Method $method_getDeviceControlDescription_14;
  private static java.lang.reflect.Method $method_getDeviceControlVersion_15;
  private static java.lang.reflect.Method $method_getDeviceEnabled_16;
  private static java.lang.reflect.Method $method_getDeviceServiceDescription_17;
  private static java.lang.reflect.Method $method_getDeviceServiceVersion_18;
  private static java.lang.reflect.Method $method_getEventTypes_19;
  private static java.lang.reflect.Method $method_getFreezeEvents_20;
  private static java.lang.reflect.Method $method_getPOSKeyData_21;
  private static java.lang.reflect.Method $method_getPOSKeyEventType_22;
  private static java.lang.reflect.Method $method_getPhysicalDeviceDescription_23;
  private static java.lang.reflect.Method $method_getPhysicalDeviceName_24;
  private static java.lang.reflect.Method $method_getState_25;
  private static java.lang.reflect.Method $method_open_26;
  private static java.lang.reflect.Method $method_release_27;
  private static java.lang.reflect.Method $method_removeDataListener_28;
  private static java.lang.reflect.Method $method_removeDirectIOListener_29;
  private static java.lang.reflect.Method $method_removeErrorListener_30;
  private static java.lang.reflect.Method $method_setAutoDisable_31;
  private static java.lang.reflect.Method $method_setDataEventEnabled_32;
  private static java.lang.reflect.Method $method_setDeviceEnabled_33;
  private static java.lang.reflect.Method $method_setEventTypes_34;
  private static java.lang.reflect.Method $method_setFreezeEvents_35;

  static {
    try {
      // Probes for RemoteRef.invoke(Remote, Method, Object[], long). If it is absent, getMethod
      // throws NoSuchMethodException and control jumps straight to the catch, skipping every
      // lookup below.
      java.rmi.server.RemoteRef.class.getMethod("invoke", new java.lang.Class[] { java.rmi.Remote.class, java.lang.reflect.Method.class,
          java.lang.Object[].class, long.class });
      // Set before the lookups, but a NoSuchMethodException from any later lookup also lands in
      // the catch, which resets the flag. The reflective path is therefore chosen only when all
      // cached Methods were found.
      useNewInvoke = true;
      // Each lookup names the interface with exact parameter types. For example, checkHealth must
      // be looked up with int.class and not Integer.class. Any mismatch with the interface's
      // declared signature throws NoSuchMethodException and silently switches the whole stub to
      // the legacy protocol.
      $method_addDataListener_0 = IPOSKeyboardControl12Ex.class.getMethod("addDataListener",
          new java.lang.Class[] { uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx.class });
      $method_addDirectIOListener_1 = IPOSKeyboardControl12Ex.class.getMethod("addDirectIOListener",
          new java.lang.Class[] { uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx.class });
      $method_addErrorListener_2 = IPOSKeyboardControl12Ex.class.getMethod("addErrorListener",
          new java.lang.Class[] { uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx.class });
      $method_checkHealth_3 = IPOSKeyboardControl12Ex.class.getMethod("checkHealth", new java.lang.Class[] { int.class });
      $method_claim_4 = IPOSKeyboardControl12Ex.class.getMethod("claim", new java.lang.Class[] { int.class });
      // An empty Class array selects the no-argument overload. The same form is used for every
      // getter and for clearInput, close and release.
      $method_clearInput_5 = IPOSKeyboardControl12Ex.class.getMethod("clearInput", new java.lang.Class[] {});
      $method_close_6 = IPOSKeyboardControl12Ex.class.getMethod("close", new java.lang.Class[] {});
      // directIO is matched by its primitive int command, an int array and a plain Object, so
      // changing any of these types in the interface breaks this lookup.
      $method_directIO_7 = IPOSKeyboardControl12Ex.class.getMethod("directIO", new java.lang.Class[] { int.class, int[].class, java.lang.Object.class });
      $method_getAutoDisable_8 = IPOSKeyboardControl12Ex.class.getMethod("getAutoDisable", new java.lang.Class[] {});
      $method_getCapKeyUp_9 = IPOSKeyboardControl12Ex.class.getMethod("getCapKeyUp", new java.lang.Class[] {});
      $method_getCheckHealthText_10 = IPOSKeyboardControl12Ex.class.getMethod("getCheckHealthText", new java.lang.Class[] {});
      $method_getClaimed_11 = IPOSKeyboardControl12Ex.class.getMethod("getClaimed", new java.lang.Class[] {});
      $method_getDataCount_12 = IPOSKeyboardControl12Ex.class.getMethod("getDataCount", new java.lang.Class[] {});
      $method_getDataEventEnabled_13 = IPOSKeyboardControl12Ex.class.getMethod("getDataEventEnabled", new java.lang.Class[] {});
      $method_getDeviceControlDescription_14 = IPOSKeyboardControl12Ex.class.getMethod("getDeviceControlDescription", new java.lang.Class[] {});
      $method_getDeviceControlVersion_15 = IPOSKeyboardControl12Ex.class.getMethod("getDeviceControlVersion", new java.lang.Class[] {});
      $method_getDeviceEnabled_16 = IPOSKeyboardControl12Ex.class.getMethod("getDeviceEnabled", new java.lang.Class[] {});
      $method_getDeviceServiceDescription_17 = IPOSKeyboardControl12Ex.class.getMethod("getDeviceServiceDescription", new java.lang.Class[] {});
      $method_getDeviceServiceVersion_18 = IPOSKeyboardControl12Ex.class.getMethod("getDeviceServiceVersion", new java.lang.Class[] {});
      $method_getEventTypes_19 = IPOSKeyboardControl12Ex.class.getMethod("getEventTypes", new java.lang.Class[] {});
      $method_getFreezeEvents_20 = IPOSKeyboardControl12Ex.class.getMethod("getFreezeEvents", new java.lang.Class[] {});
      $method_getPOSKeyData_21 = IPOSKeyboardControl12Ex.class.getMethod("getPOSKeyData", new java.lang.Class[] {});
      $method_getPOSKeyEventType_22 = IPOSKeyboardControl12Ex.class.getMethod("getPOSKeyEventType", new java.lang.Class[] {});
      $method_getPhysicalDeviceDescription_23 = IPOSKeyboardControl12Ex.class.getMethod("getPhysicalDeviceDescription", new java.lang.Class[] {});
      $method_getPhysicalDeviceName_24 = IPOSKeyboardControl12Ex.class.getMethod("getPhysicalDeviceName", new java.lang.Class[] {});
      $method_getState_25 = IPOSKeyboardControl12Ex.class.getMethod("getState", new java.lang.Class[] {});
      // open is matched on a single String parameter, and that String is sent as the device name
      // in both protocols.
      $method_open_26 = IPOSKeyboardControl12Ex.class.getMethod("open", new java.lang.Class[] { java.lang.String.class });
      $method_release_27 = IPOSKeyboardControl12Ex.class.getMethod("release", new java.lang.Class[] {});
      $method_removeDataListener_28 = IPOSKeyboardControl12Ex.class.getMethod("removeDataListener",
          new java.lang.Class[] { uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx.class });
      $method_removeDirectIOListener_29 = IPOSKeyboardControl12Ex.class.getMethod("removeDirectIOListener",
          new java.lang.Class[] { uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx.class });
      $method_removeErrorListener_30 = IPOSKeyboardControl12Ex.class.getMethod("removeErrorListener",
          new java.lang.Class[] { uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx.class });
      $method_setAutoDisable_31 = IPOSKeyboardControl12Ex.class.getMethod("setAutoDisable", new java.lang.Class[] { boolean.class });
      $method_setDataEventEnabled_32 = IPOSKeyboardControl12Ex.class.getMethod("setDataEventEnabled", new java.lang.Class[] { boolean.class });
      $method_setDeviceEnabled_33 = IPOSKeyboardControl12Ex.class.getMethod("setDeviceEnabled", new java.lang.Class[] { boolean.class });
      $method_setEventTypes_34 = IPOSKeyboardControl12Ex.class.getMethod("setEventTypes", new java.lang.Class[] { int.class });
      $method_setFreezeEvents_35 = IPOSKeyboardControl12Ex.class.getMethod("setFreezeEvents", new java.lang.Class[] { boolean.class });
    } catch (java.lang.NoSuchMethodException e) {
      // Falling back here means every method uses newCall with the operations index and
      // interfaceHash. The Method fields may be partly set, but they are never read in this mode.
      useNewInvoke = false;
    }
  }

  // constructors
  public POSKeyboardControl12WrapperEx_Stub() {
    // A stub built this way has a null ref until one is restored, for instance when a serialized
    // stub is read back. Calling any method before then dereferences null at ref.
    super();
  }

  public POSKeyboardControl12WrapperEx_Stub(final java.rmi.server.RemoteRef ref) {
    // The supplied reference carries every call. All methods invoke through it and never replace
    // it.
    super(ref);
  }

  /**
   * Sends the listener object to the remote side in both protocols; how it travels depends on how
   * the listener type serializes. Only RemoteException is declared, so a JposException thrown
   * remotely has no catch of its own here and is wrapped in UnexpectedException by the last catch.
   */
  public void addDataListener(final uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx dataListener) throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        // The arguments array holds just the listener. The long literal is this method's own
        // constant for the reflective invoke and must stay paired with $method_addDataListener_0.
        ref.invoke(this, $method_addDataListener_0, new java.lang.Object[] { dataListener }, -1759042886533371945L);
      } else {
        // Index 0 selects the first entry of operations, "void
        // addDataListener(...IDataListenerEx)". The index must equal that entry's position, or the
        // remote side would dispatch a different operation.
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(dataListener);
        } catch (final java.io.IOException e) {
          // MarshalException is a RemoteException, so the RemoteException catch below rethrows it
          // unchanged instead of wrapping it.
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        // A void call reads nothing back; done follows invoke to release the call's resources.
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      // Catch order matters: RuntimeException and RemoteException are rethrown as they are. They
      // must come before the catch-all for Exception, which would otherwise wrap them.
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      // Any other checked exception, including one the interface method does not declare for this
      // call, is wrapped so that callers only ever see the declared types or UnexpectedException.
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same flow as addDataListener, for the direct-I/O listener. The legacy path uses index 1, "void
   * addDirectIOListener(...)", and only RemoteException is declared.
   */
  public void addDirectIOListener(final uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx directIOListener) throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_addDirectIOListener_1, new java.lang.Object[] { directIOListener }, 4988579199820724621L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(directIOListener);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Registers an error listener the same way. The legacy path uses operations index 2, and a
   * remote JposException again ends up wrapped, because none is declared.
   */
  public void addErrorListener(final uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx errorListener) throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_addErrorListener_2, new java.lang.Object[] { errorListener }, 9072684261875495977L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(errorListener);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The level travels boxed as an Integer on the reflective path and as a raw writeInt on the
   * legacy path; for example, level 1 goes as Integer(1) or as four bytes. Because JposException
   * is declared, the remote device error reaches the caller unchanged.
   */
  public void checkHealth(final int level) throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_checkHealth_3, new java.lang.Object[] { new java.lang.Integer(level) }, 5310000997066366062L);
      } else {
        // Index 3 is "void checkHealth(int)", the fourth entry of operations.
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeInt(level);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      // This catch must precede the Exception catch-all. JposException is a checked exception, so
      // without it the device error would be wrapped in UnexpectedException.
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The timeout is passed through unchanged and not interpreted here. It is boxed for the
   * reflective path and written with writeInt at index 4 on the legacy path.
   */
  public void claim(final int timeout) throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_claim_4, new java.lang.Object[] { new java.lang.Integer(timeout) }, -7967699946375992880L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeInt(timeout);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Takes no arguments, so the reflective call passes a null arguments array. The legacy path
   * writes nothing and goes straight from newCall to invoke.
   */
  public void clearInput() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_clearInput_5, null, 4307519785235364821L);
      } else {
        // Index 5, "void clearInput()". No output stream is opened because there is nothing to
        // marshal.
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same no-argument pattern as clearInput, at operations index 6. Any error from the remote side
   * surfaces as JposException or RemoteException, and the stub itself holds no state to reset.
   */
  public void close() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_close_6, null, -4742752445160157748L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Sends command, data and obj to the remote side. data is serialized as an array, so the method
   * returns data and obj as the remote side left them, for the caller to copy back.
   */
  public java.lang.Object[] directIO(final int command, final int[] data, final java.lang.Object obj) throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        // The command is boxed, while data and obj go into the arguments array as they are.
        // Whatever Object array the remote side returns comes back as the result.
        final java.lang.Object $result = ref.invoke(this, $method_directIO_7, new java.lang.Object[] { new java.lang.Integer(command), data, obj }, 6372435647882460713L);
        // A result that is not an Object array would fail this cast with ClassCastException, which
        // then passes through the RuntimeException catch unchanged.
        return (java.lang.Object[]) $result;
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeInt(command);
          // The int array is written as a single serialized object after the raw command int. The
          // remote side must read the three values in this same order.
          out.writeObject(data);
          out.writeObject(obj);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        java.lang.Object[] $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          // readObject can also throw ClassNotFoundException when obj's returned class is unknown
          // locally; both failures become UnmarshalException.
          $result = (java.lang.Object[]) in.readObject();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } catch (final java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          // done runs in finally, so the call is released even when reading the return value
          // fails.
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * On the reflective path the result arrives as a Boolean and is unboxed, so a null result would
   * throw NullPointerException at booleanValue. On the legacy path it is read back as a single
   * primitive boolean.
   */
  public boolean getAutoDisable() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getAutoDisable_8, null, -6394258989152413670L);
        return ((java.lang.Boolean) $result).booleanValue();
      } else {
        // Index 8, "boolean getAutoDisable()". The read below must match the single boolean the
        // remote side writes.
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
        ref.invoke(call);
        boolean $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readBoolean();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Same boolean-getter pattern at index 9. The flag is fetched from the remote control on every
   * call, with nothing cached locally.
   */
  public boolean getCapKeyUp() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getCapKeyUp_9, null, -9109603953021546209L);
        return ((java.lang.Boolean) $result).booleanValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
        ref.invoke(call);
        boolean $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readBoolean();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Returns a String, read as an object, so a null from the remote side passes through both paths
   * unchanged. readObject declares ClassNotFoundException, which is mapped to UnmarshalException
   * alongside I/O failures.
   */
  public java.lang.String getCheckHealthText() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getCheckHealthText_10, null, -1008507534864314892L);
        return (java.lang.String) $result;
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
        ref.invoke(call);
        java.lang.String $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = (java.lang.String) in.readObject();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } catch (final java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean getter at index 11. Each call makes a round trip, so two calls in a row can return
   * different values if the remote state changed in between.
   */
  public boolean getClaimed() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getClaimed_11, null, 3830579513443942783L);
        return ((java.lang.Boolean) $result).booleanValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
        ref.invoke(call);
        boolean $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readBoolean();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Integer getter. On the reflective path a count of 3 arrives as Integer(3) and intValue yields
   * 3; on the legacy path readInt reads the same four-byte value at index 12.
   */
  public int getDataCount() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getDataCount_12, null, 5328148590058116621L);
        return ((java.lang.Integer) $result).intValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
        ref.invoke(call);
        int $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readInt();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean getter at index 13, following the same unboxing and readBoolean rules as
   * getAutoDisable.
   */
  public boolean getDataEventEnabled() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getDataEventEnabled_13, null, 9025869131809285062L);
        return ((java.lang.Boolean) $result).booleanValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
        ref.invoke(call);
        boolean $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readBoolean();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Declares only RemoteException, and its catch list has no JposException branch, so any device
   * exception raised remotely reaches the caller wrapped in UnexpectedException.
   */
  public java.lang.String getDeviceControlDescription() throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getDeviceControlDescription_14, null, -5160045434281791105L);
        return (java.lang.String) $result;
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
        ref.invoke(call);
        java.lang.String $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = (java.lang.String) in.readObject();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } catch (final java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Integer getter at index 15 that, like getDeviceControlDescription, declares no JposException,
   * so device errors are wrapped rather than passed through.
   */
  public int getDeviceControlVersion() throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getDeviceControlVersion_15, null, 8345258849408217881L);
        return ((java.lang.Integer) $result).intValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
        ref.invoke(call);
        int $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readInt();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean getter at index 16. JposException is declared here and passes through unchanged.
   */
  public boolean getDeviceEnabled() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getDeviceEnabled_16, null, 7884264897127946545L);
        return ((java.lang.Boolean) $result).booleanValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
        ref.invoke(call);
        boolean $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readBoolean();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * String getter at index 17, with the same null and ClassNotFoundException handling as
   * getCheckHealthText.
   */
  public java.lang.String getDeviceServiceDescription() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getDeviceServiceDescription_17, null, -4738270092026062322L);
        return (java.lang.String) $result;
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
        ref.invoke(call);
        java.lang.String $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = (java.lang.String) in.readObject();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } catch (final java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Integer getter at index 18, unboxed on the reflective path and read with readInt on the legacy
   * path.
   */
  public int getDeviceServiceVersion() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getDeviceServiceVersion_18, null, 4801591821662518099L);
        return ((java.lang.Integer) $result).intValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
        ref.invoke(call);
        int $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readInt();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Integer getter at index 19. The int is returned exactly as the remote side supplies it,
   * without interpretation.
   */
  public int getEventTypes() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getEventTypes_19, null, 9189890704784813874L);
        return ((java.lang.Integer) $result).intValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
        ref.invoke(call);
        int $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readInt();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean getter at index 20. The value is read remotely on each call.
   */
  public boolean getFreezeEvents() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getFreezeEvents_20, null, -7757083268933793451L);
        return ((java.lang.Boolean) $result).booleanValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
        ref.invoke(call);
        boolean $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readBoolean();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Integer getter at index 21. The key data value is returned as the remote side reports it at
   * the time of the call.
   */
  public int getPOSKeyData() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getPOSKeyData_21, null, 7618258690243532833L);
        return ((java.lang.Integer) $result).intValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
        ref.invoke(call);
        int $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readInt();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Integer getter at index 22, following the same Integer-unboxing and readInt pattern as
   * getPOSKeyData.
   */
  public int getPOSKeyEventType() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getPOSKeyEventType_22, null, 8552642680959646906L);
        return ((java.lang.Integer) $result).intValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
        ref.invoke(call);
        int $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readInt();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * String getter at index 23. A null string is passed back unchanged by both paths.
   */
  public java.lang.String getPhysicalDeviceDescription() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getPhysicalDeviceDescription_23, null, -3302057025558817579L);
        return (java.lang.String) $result;
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
        ref.invoke(call);
        java.lang.String $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = (java.lang.String) in.readObject();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } catch (final java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * String getter at index 24, with the same unmarshalling error mapping as the other String
   * getters.
   */
  public java.lang.String getPhysicalDeviceName() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getPhysicalDeviceName_24, null, -1115749967077393786L);
        return (java.lang.String) $result;
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
        ref.invoke(call);
        java.lang.String $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = (java.lang.String) in.readObject();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } catch (final java.lang.ClassNotFoundException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Integer getter at index 25 that declares only RemoteException. A remote JposException is
   * therefore wrapped in UnexpectedException.
   */
  public int getState() throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        final java.lang.Object $result = ref.invoke(this, $method_getState_25, null, 905183520575560769L);
        return ((java.lang.Integer) $result).intValue();
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
        ref.invoke(call);
        int $result;
        try {
          final java.io.ObjectInput in = call.getInputStream();
          $result = in.readInt();
        } catch (final java.io.IOException e) {
          throw new java.rmi.UnmarshalException("error unmarshalling return", e);
        } finally {
          ref.done(call);
        }
        return $result;
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The device name is sent as an object; a null name is written as a null reference and sent on.
   * Index 26 selects "void open(java.lang.String)" on the legacy path.
   */
  public void open(final java.lang.String deviceName) throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_open_26, new java.lang.Object[] { deviceName }, -4649883205072144623L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(deviceName);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * No-argument call at index 27, with a null arguments array on the reflective path and nothing
   * written on the legacy path.
   */
  public void release() throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_release_27, null, 8576058822482212403L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Mirror of addDataListener at index 28. The listener object sent here is what the remote side
   * receives to identify which listener to remove, and only RemoteException is declared.
   */
  public void removeDataListener(final uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx dataListener) throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_removeDataListener_28, new java.lang.Object[] { dataListener }, 1580814531528253494L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 28, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(dataListener);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Mirror of addDirectIOListener at index 29, with the same exception handling that wraps
   * undeclared checked exceptions.
   */
  public void removeDirectIOListener(final uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx directIOListener) throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_removeDirectIOListener_29, new java.lang.Object[] { directIOListener }, 461566679886350278L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 29, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(directIOListener);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Mirror of addErrorListener at index 30. A remote JposException is wrapped, because none is
   * declared.
   */
  public void removeErrorListener(final uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx errorListener) throws java.rmi.RemoteException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_removeErrorListener_30, new java.lang.Object[] { errorListener }, 5405675892870235754L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 30, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeObject(errorListener);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The flag is boxed as a Boolean for the reflective path and written with writeBoolean on the
   * legacy path at index 31.
   */
  public void setAutoDisable(final boolean autoDisable) throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_setAutoDisable_31, new java.lang.Object[] { new java.lang.Boolean(autoDisable) }, 2796818063088189438L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 31, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeBoolean(autoDisable);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean setter at index 32. The value is written as one primitive boolean, which the remote
   * side must read back in the same form.
   */
  public void setDataEventEnabled(final boolean enabled) throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_setDataEventEnabled_32, new java.lang.Object[] { new java.lang.Boolean(enabled) }, -91619464101829148L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 32, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeBoolean(enabled);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean setter at index 33. JposException is declared, so a refusal by the remote control
   * reaches the caller unchanged.
   */
  public void setDeviceEnabled(final boolean enabled) throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_setDeviceEnabled_33, new java.lang.Object[] { new java.lang.Boolean(enabled) }, -8592372050372271680L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 33, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeBoolean(enabled);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * The int is boxed as an Integer or written with writeInt at index 34, and passed through
   * uninterpreted.
   */
  public void setEventTypes(final int eventTypes) throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_setEventTypes_34, new java.lang.Object[] { new java.lang.Integer(eventTypes) }, -5489952781343341752L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 34, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeInt(eventTypes);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }

  /**
   * Boolean setter at index 35, the last entry of operations. Any new operation would extend both
   * that table and the Method fields in the same order.
   */
  public void setFreezeEvents(final boolean freezeEvents) throws java.rmi.RemoteException, jpos.JposException {
    try {
      if (useNewInvoke) {
        ref.invoke(this, $method_setFreezeEvents_35, new java.lang.Object[] { new java.lang.Boolean(freezeEvents) }, 3341393572402809068L);
      } else {
        final java.rmi.server.RemoteCall call = ref.newCall(this, operations, 35, interfaceHash);
        try {
          final java.io.ObjectOutput out = call.getOutputStream();
          out.writeBoolean(freezeEvents);
        } catch (final java.io.IOException e) {
          throw new java.rmi.MarshalException("error marshalling arguments", e);
        }
        ref.invoke(call);
        ref.done(call);
      }
    } catch (final RuntimeException e) {
      throw e;
    } catch (final java.rmi.RemoteException e) {
      throw e;
    } catch (final jpos.JposException e) {
      throw e;
    } catch (final java.lang.Exception e) {
      throw new java.rmi.UnexpectedException("undeclared checked exception", e);
    }
  }
}
