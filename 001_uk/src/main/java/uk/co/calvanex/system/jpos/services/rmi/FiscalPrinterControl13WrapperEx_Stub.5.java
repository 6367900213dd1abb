package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectInput;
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
 * Client-side proxy for IFiscalPrinterControl13Ex. Each method forwards the call over RMI through
 * the inherited ref and returns or rethrows what comes back. Every method has two call paths
 * chosen by useNewInvoke, and both must agree with the server on method identity and on how
 * arguments and results are encoded.
 */
public final class FiscalPrinterControl13WrapperEx_Stub
    extends RemoteStub implements IFiscalPrinterControl13Ex, Remote {
    /**
     * This flag is static, so one setting picks the call path for every call through every
     * instance. When false, each method uses the newCall, invoke, done sequence with an operation
     * number.
     */
    private static boolean useNewInvoke;
    /**
     * Each Method field pairs with one method below and is used only when useNewInvoke is true.
     * The numeric suffix matches the operation number used on the other path; for example,
     * getCheckHealthText uses 72 on both.
     */
    private static Method $method_getCheckHealthText_72;
    private static Method $method_getCheckTotal_73;
    private static Method $method_getClaimed_74;
    private static Method $method_getCountryCode_75;
    private static Method $method_getCoverOpen_76;
    private static Method $method_getData_77;
    private static Method $method_getDate_78;
    private static Method $method_getDayOpened_79;
    private static Method $method_getDescriptionLength_80;
    private static Method $method_getDeviceControlDescription_81;
    private static Method $method_getDeviceControlVersion_82;
    private static Method $method_getDeviceEnabled_83;
    private static Method $method_getDeviceServiceDescription_84;
    private static Method $method_getDeviceServiceVersion_85;
    private static Method $method_getDuplicateReceipt_86;
    private static Method $method_getErrorLevel_87;
    private static Method $method_getErrorOutID_88;
    private static Method $method_getErrorState_89;
    private static Method $method_getErrorStation_90;
    private static Method $method_getErrorString_91;
    private static Method $method_getFlagWhenIdle_92;
    private static Method $method_getFreezeEvents_93;
    private static Method $method_getJrnEmpty_94;

    /**
     * Returns the health text from the remote service. The reply is a serialized object, so unlike
     * the int and boolean getters this can also fail with ClassNotFoundException.
     */
    public String getCheckHealthText() throws RemoteException, JposException {
        // Catch order matters: unchecked exceptions, RemoteException (including the
        // MarshalException and UnmarshalException thrown inside) and JposException are rethrown as
        // they are. Only other checked exceptions are wrapped in UnexpectedException, so callers
        // only ever see the declared types or unchecked ones.
        try {
            if (useNewInvoke) {
                // The long literal identifies this method to the server and must match the
                // server's value for it. Each method below carries its own literal, and they must
                // not be swapped between methods.
                Object result = ref.invoke(this, $method_getCheckHealthText_72, null, -1008507534864314892L);
                return (String) result;
            } else {
                // Operation 72 and the shared long literal select the method on this path. The
                // operation numbers 72 to 94 used below must stay in step with the server's
                // operation table; a mismatched number dispatches to another method or fails.
                RemoteCall call = ref.newCall(this, operations, 72, 5512829585896287744L);
                // The reply stream can only be read after invoke has sent the call and the server
                // has answered.
                ref.invoke(call);
                Object object;
                try {
                    ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    // A reply whose class cannot be loaded on this side is reported the same way
                    // as a stream failure.
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    // done runs in finally so the call is released even when reading the reply
                    // fails.
                    ref.done(call);
                }
                // A reply of another type makes this cast throw ClassCastException, which the
                // RuntimeException branch passes on unchanged. A null reply is returned as null.
                return (java.lang.String) object;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same two-path pattern as getCheckHealthText, but the result is a boolean read as a primitive
     * on the operation-number path.
     */
    public boolean getCheckTotal() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getCheckTotal_73, null, -104522378277848935L);
                // On this path primitive results come back boxed. A null result would throw
                // NullPointerException on unboxing, which the RuntimeException branch passes on.
                return (java.lang.Boolean) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 73, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // Reading must mirror the encoding used for the reply. A primitive boolean
                    // needs no class lookup, so only IOException can arise here, unlike the String
                    // getters.
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean getClaimed() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getClaimed_74, null, 3830579513443942783L);
                return (Boolean) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 74, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same two-path pattern, with an int result read as a primitive on the operation-number path.
     */
    public int getCountryCode() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getCountryCode_75, null, 4373820135394523973L);
                return (java.lang.Integer) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 75, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    // readInt consumes exactly four bytes of the reply, matching a writeInt on the
                    // sending side. A different encoding there would misread the stream.
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean getCoverOpen() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getCoverOpen_76, null, 2813011608737916020L);
                return (Boolean) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 76, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the item number and both arrays to the service and returns once invoke returns. Errors
     * while writing the arguments surface as MarshalException.
     */
    public void getData(int dataItem, int[] optArgs, String[] data) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // dataItem is boxed because invoke takes an Object array, while the other path
                // writes it as a primitive int. Each path must match what the server expects for
                // that argument.
                ref.invoke(this, $method_getData_77, new Object[]{new java.lang.Integer(dataItem), optArgs, data}, 3413749192110768525L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 77, 5512829585896287744L);
                try {
                    // Arguments are written in declaration order: dataItem, then optArgs, then
                    // data. The server reads them back in that order, so reordering these writes
                    // breaks the call. A null array is written as a null reference.
                    java.io.ObjectOutput out = call.getOutputStream();
                    out.writeInt(dataItem);
                    out.writeObject(optArgs);
                    out.writeObject(data);
                } catch (java.io.IOException ex) {
                    // A failure while writing arguments is reported as MarshalException before
                    // invoke runs.
                    throw new MarshalException("error marshalling arguments", ex);
                }
                // getData has no return value, so no reply stream is read and done follows invoke
                // directly.
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Sends the date array to the service. The call has no return value to read.
     */
    public void getDate(String[] date) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_getDate_78, new Object[]{date}, 1578668602397758200L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 78, 5512829585896287744L);
                try {
                    java.io.ObjectOutput out = call.getOutputStream();
                    // The whole date array is written as one object. Nothing is read back after
                    // invoke because the method returns void.
                    out.writeObject(date);
                } catch (java.io.IOException ex) {
                    throw new MarshalException("error marshalling arguments", ex);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean getDayOpened() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDayOpened_79, null, -7625046753421997337L);
                return (Boolean) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 79, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int getDescriptionLength() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDescriptionLength_80, null, -5040662110416038219L);
                return (java.lang.Integer) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 80, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Unlike most methods here, this one declares only RemoteException, so it has no JposException
     * branch. A JposException arriving here falls to the last branch and is wrapped in
     * UnexpectedException.
     */
    public String getDeviceControlDescription() throws RemoteException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDeviceControlDescription_81, null, -5160045434281791105L);
                return (String) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 81, 5512829585896287744L);
                ref.invoke(call);
                Object object;
                try {
                    ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return (java.lang.String) object;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Like getDeviceControlDescription, this declares no JposException, so any checked exception
     * other than RemoteException is wrapped in UnexpectedException.
     */
    public int getDeviceControlVersion() throws RemoteException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDeviceControlVersion_82, null, 8345258849408217881L);
                return (java.lang.Integer) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 82, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean getDeviceEnabled() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDeviceEnabled_83, null, 7884264897127946545L);
                return (Boolean) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 83, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    /**
     * Same as getCheckHealthText, but for operation 84. This one does declare JposException, so
     * that branch is present.
     */
    public String getDeviceServiceDescription() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDeviceServiceDescription_84, null, -4738270092026062322L);
                return (String) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 84, 5512829585896287744L);
                ref.invoke(call);
                Object object;
                try {
                    ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return (java.lang.String) object;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int getDeviceServiceVersion() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDeviceServiceVersion_85, null, 4801591821662518099L);
                return (java.lang.Integer) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 85, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean getDuplicateReceipt() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getDuplicateReceipt_86, null, -7551819676494233013L);
                return (java.lang.Boolean) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 86, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int getErrorLevel() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getErrorLevel_87, null, -5140697990150603876L);
                return (java.lang.Integer) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 87, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int getErrorOutID() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getErrorOutID_88, null, -491067371056857222L);
                return (java.lang.Integer) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 88, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int getErrorState() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getErrorState_89, null, -1450848013223306686L);
                return (java.lang.Integer) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 89, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public int getErrorStation() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getErrorStation_90, null, 7689053437970260094L);
                return (java.lang.Integer) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 90, 5512829585896287744L);
                ref.invoke(call);
                int result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readInt();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public String getErrorString() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getErrorString_91, null, 2395507786653291906L);
                return (String) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 91, 5512829585896287744L);
                ref.invoke(call);
                Object object;
                try {
                    ObjectInput in = call.getInputStream();
                    object = in.readObject();
                } catch (IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } catch (ClassNotFoundException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return (java.lang.String) object;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean getFlagWhenIdle() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getFlagWhenIdle_92, null, 8105431341413453008L);
                return (Boolean) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 92, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean getFreezeEvents() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getFreezeEvents_93, null, -7757083268933793451L);
                return (java.lang.Boolean) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 93, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }

    public boolean getJrnEmpty() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                Object result = ref.invoke(this, $method_getJrnEmpty_94, null, -9123379939109641283L);
                return (Boolean) result;
            } else {
                RemoteCall call = ref.newCall(this, operations, 94, 5512829585896287744L);
                ref.invoke(call);
                boolean result;
                try {
                    java.io.ObjectInput in = call.getInputStream();
                    result = in.readBoolean();
                } catch (java.io.IOException ex) {
                    throw new UnmarshalException("error unmarshalling return", ex);
                } finally {
                    ref.done(call);
                }
                return result;
            }
        } catch (RuntimeException ex) {
            throw ex;
        } catch (RemoteException ex) {
            throw ex;
        } catch (JposException ex) {
            throw ex;
        } catch (Exception ex) {
            throw new UnexpectedException("undeclared checked exception", ex);
        }
    }
}
