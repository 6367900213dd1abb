package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * Client-side RMI proxy for IFiscalPrinterControl13Ex. Each method forwards its arguments to the
 * remote object through the inherited ref and returns nothing, because every remote method here is
 * void. When useNewInvoke is set, calls go through the reflective Method path; otherwise they go
 * through the numbered-operation path.
 */
public final class FiscalPrinterControl13WrapperEx_Stub extends RemoteStub implements IFiscalPrinterControl13Ex, Remote {
    // Selects the reflective invoke path over the operation-number call path
    private static boolean useNewInvoke;
    /**
     * The numeric suffix on each Method field equals the operation number that the same method
     * passes to newCall. Keep the two in step when adding or reordering methods.
     */
    private static Method $method_addDirectIOListener_0;
    private static Method $method_addErrorListener_1;
    private static Method $method_addOutputCompleteListener_2;
    private static Method $method_addStatusUpdateListener_3;
    private static Method $method_beginFiscalDocument_4;
    private static Method $method_beginFiscalReceipt_5;
    private static Method $method_beginFixedOutput_6;
    private static Method $method_beginInsertion_7;
    private static Method $method_beginItemList_8;
    private static Method $method_beginNonFiscal_9;
    private static Method $method_beginRemoval_10;
    private static Method $method_beginTraining_11;
    private static Method $method_checkHealth_12;
    private static Method $method_claim_13;
    private static Method $method_clearError_14;
    private static Method $method_clearOutput_15;
    private static Method $method_close_16;
    private static Method $method_directIO_17;
    private static Method $method_endFiscalDocument_18;
    private static Method $method_endFiscalReceipt_19;
    private static Method $method_endFixedOutput_20;
    private static Method $method_endInsertion_21;
    private static Method $method_endItemList_22;
    private static Method $method_endNonFiscal_23;
    private static Method $method_endRemoval_24;
    private static Method $method_endTraining_25;

    /**
     * With no ref, the stub can only be used after RemoteObject deserialization restores ref. Any
     * call made before that has no reference to invoke on.
     */
    public FiscalPrinterControl13WrapperEx_Stub() {}

    /**
     * The ref decides which remote object and transport every call below uses.
     */
    public FiscalPrinterControl13WrapperEx_Stub(RemoteRef ref) {
        super(ref);
    }

    /**
     * Registers the listener on the remote side. With the reflective path, the listener goes
     * inside the argument array; with the numbered path, it is written with writeObject.
     */
    @Override
    public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                // The reflective path needs arguments boxed in an Object array. The long is passed
                // as the method hash, and it must match the remote side's method signature, so
                // changing a parameter list without updating it breaks the call.
                ref.invoke(this, $method_addDirectIOListener_0, new Object[]{listener}, 3745054418182147060L);
            } else {
                // Operation number 0 selects this method on the numbered path. The same long is
                // passed as the hash on every newCall in this class, and the operation numbers run
                // 0 to 25 in the order of the Method fields.
                RemoteCall call = this.ref.newCall(this, operations, 0, 5512829585896287744L);

                // RemoteException is a subclass of IOException, so a RemoteException from
                // getOutputStream is also wrapped as a MarshalException here rather than passed
                // through as is.
                try {
                    ObjectOutput out = call.getOutputStream();
                    // A null listener is written as a null reference. A listener that cannot be
                    // serialized fails here with an IOException, which surfaces as a
                    // MarshalException.
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                // invoke sends the marshalled call and waits for the reply. done releases the call
                // afterwards. Nothing is read back because the method is void.
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception is not in the throws clause, so it is wrapped to satisfy
            // the method signature.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void addErrorListener(IErrorListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_addErrorListener_1, new Object[]{listener}, 7190797333688305592L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 1, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void addOutputCompleteListener(IOutputCompleteListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_addOutputCompleteListener_2, new Object[]{listener}, -717355331005963426L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 2, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void addStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_addStatusUpdateListener_3, new Object[]{listener}, 8958343366074485232L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 3, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * JposException is declared here, so a device error raised remotely reaches the caller as
     * itself.
     */
    @Override
    public void beginFiscalDocument(int documentAmount) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The int is boxed for the reflective path. On the numbered path the raw value is
                // written with writeInt, and both paths must send the same value.
                ref.invoke(this, $method_beginFiscalDocument_4, new Object[]{new Integer(documentAmount)}, 8250757313871538729L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 4, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(documentAmount);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void beginFiscalReceipt(boolean printHeader) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The boolean is boxed here but written as a primitive with writeBoolean on the
                // numbered path.
                ref.invoke(this, $method_beginFiscalReceipt_5, new Object[]{new Boolean(printHeader)}, -5179691599422790135L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 5, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(printHeader);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void beginFixedOutput(int station, int documentType) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The array order, station then documentType, must match the parameter order of
                // the remote method.
                ref.invoke(this, $method_beginFixedOutput_6, new Object[]{new Integer(station), new Integer(documentType)}, -4253916912167442350L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 6, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // Write order is the wire order. Swapping these two writes would swap station
                    // and documentType on the receiving side, with no error raised.
                    out.writeInt(station);
                    out.writeInt(documentType);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void beginInsertion(int timeout) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The timeout is forwarded unchanged. This stub does no range check on it.
                ref.invoke(this, $method_beginInsertion_7, new Object[]{new Integer(timeout)}, 4608642336942185875L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 7, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(timeout);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void beginItemList(int vatId) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_beginItemList_8, new Object[]{new Integer(vatId)}, -3119826473439663336L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 8, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(vatId);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void beginNonFiscal() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Methods without parameters pass null instead of an empty argument array.
                ref.invoke(this, $method_beginNonFiscal_9, null, -2141675799296605003L);
            } else {
                // No output stream is opened because there is nothing to marshal. invoke and done
                // are still needed to perform the call.
                RemoteCall call = ref.newCall(this, operations, 9, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void beginRemoval(int timeout) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_beginRemoval_10, new Object[]{new Integer(timeout)}, -1107047253888109234L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 10, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(timeout);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void beginTraining() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_beginTraining_11, null, 6930804498512517862L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 11, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void checkHealth(int level) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_checkHealth_12, new Object[]{new Integer(level)}, 5310000997066366062L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 12, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(level);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The claim timeout is sent as given. Its meaning and range are decided on the remote side.
     */
    @Override
    public void claim(int timeout) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_claim_13, new Object[]{new Integer(timeout)}, -7967699946375992880L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 13, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(timeout);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Same no-argument pattern as beginNonFiscal, using operation number 14.
     */
    @Override
    public void clearError() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_clearError_14, null, -4548072225223802315L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 14, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void clearOutput() throws RemoteException, JposException{
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_clearOutput_15, null, -1419795807396741772L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 15, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * Closes the device through the remote object. The stub itself keeps its ref and can still be
     * called.
     */
    @Override
    public void close() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_close_16, null, -4742752445160157748L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 16, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The data array and obj are serialized, so the remote side works on a copy. Changes it makes
     * to data do not come back to the caller, since nothing is read after invoke.
     */
    @Override
    public void directIO(int command, int[] data, Object obj) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // command is boxed while data and obj go into the argument array as they are. All
                // three must stay in parameter order.
                ref.invoke(this, $method_directIO_17, new Object[]{new Integer(command), data, obj}, 7205580791006941968L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 17, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // Write order command, data, obj is the order the receiving side reads them
                    // in.
                    out.writeInt(command);
                    out.writeObject(data);
                    // An obj that is neither serializable nor a remote object makes writeObject
                    // throw. That surfaces as MarshalException before any call is sent.
                    out.writeObject(obj);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void endFiscalDocument() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_endFiscalDocument_18, null, -6786933903826883632L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 18, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The boolean is sent as given, the same way as in beginFiscalReceipt, on both paths.
     */
    @Override
    public void endFiscalReceipt(boolean printHeader) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_endFiscalReceipt_19, new Object[]{new Boolean(printHeader)}, 6335040975659700977L);
            } else {
                RemoteCall call = this.ref.newCall(this, operations, 19, 5512829585896287744L);

                try {
                    ObjectOutput out = call.getOutputStream();
                    // Written as a primitive, so the receiving side must read a boolean at this
                    // position.
                    out.writeBoolean(printHeader);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void endFixedOutput() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // No-argument call. The operation number 20 matches the suffix of the Method
                // field.
                ref.invoke(this, $method_endFixedOutput_20, null, 1118995734278850929L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 20, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void endInsertion() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_endInsertion_21, null, -2362731266722691997L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 21, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void endItemList() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_endItemList_22, null, -8451230862595513401L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 22, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void endNonFiscal() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_endNonFiscal_23, null, -1466693987678682076L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 23, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void endRemoval() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_endRemoval_24, null, -3654275623328890206L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 24, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    @Override
    public void endTraining() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_endTraining_25, null, -6730171040991012195L);
            } else {
                // The last operation number, 25, so an operations table must hold at least 26
                // entries for this call to resolve.
                RemoteCall call = ref.newCall(this, operations, 25, 5512829585896287744L);

                ref.invoke(call);
                ref.done(call);
                return;
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

}
