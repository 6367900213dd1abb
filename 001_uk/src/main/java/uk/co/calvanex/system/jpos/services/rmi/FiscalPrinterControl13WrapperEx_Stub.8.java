package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * Client-side RMI stub for the fiscal printer control. Each method forwards one call to the remote
 * object through ref and returns nothing, so no result is read back. The operation numbers, hashes
 * and argument order must match what the server side expects for IFiscalPrinterControl13Ex.
 */
public final class FiscalPrinterControl13WrapperEx_Stub extends RemoteStub implements IFiscalPrinterControl13Ex,
        Remote {
    /**
     * Chooses between the two RMI call styles. When true, calls go through ref.invoke with a
     * Method and a per-method hash. When false, they go through newCall with an operation index
     * and the shared hash, and the stub writes the arguments itself.
     */
    private static boolean useNewInvoke;
    /**
     * Used only on the useNewInvoke path, as the method descriptor passed to ref.invoke. The
     * numeric suffix matches the operation index used on the other path.
     */
    private static Method $method_release_140;
    private static Method $method_removeDirectIOListener_141;
    private static Method $method_removeErrorListener_142;
    private static Method $method_removeOutputCompleteListener_143;
    private static Method $method_removeStatusUpdateListener_144;
    private static Method $method_resetPrinter_145;
    private static Method $method_setAsyncMode_146;
    private static Method $method_setCheckTotal_147;
    private static Method $method_setDate_148;
    private static Method $method_setDeviceEnabled_149;
    private static Method $method_setDuplicateReceipt_150;
    private static Method $method_setFlagWhenIdle_151;
    private static Method $method_setFreezeEvents_152;
    private static Method $method_setHeaderLine_153;
    private static Method $method_setPOSID_154;
    private static Method $method_setPowerNotify_155;
    private static Method $method_setSlipSelection_156;
    private static Method $method_setStoreFiscalID_157;
    private static Method $method_setTrailerLine_158;
    private static Method $method_setVatTable_159;
    private static Method $method_setVatValue_160;
    private static Method $method_verifyItem_161;

    /**
     * Forwards release to the remote control. It takes no arguments, so nothing is marshalled on
     * either path.
     */
    public void release() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Under the RemoteRef contract, the long passed with the Method is the hash the
                // server uses to find the target method. It changes with the method signature, so
                // changing a signature means regenerating this value.
                ref.invoke(this, $method_release_140, null, 8576058822482212403L);
            } else {
                // On this path the server finds the method by its position in operations, here
                // 140. The shared long is the same in every method of this stub. Reordering or
                // inserting operations would send calls to the wrong method.
                RemoteCall call = ref.newCall(this, operations, 140, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (JposException e) {
            throw e;
        } catch (Exception e) {
            // Any other checked exception is not declared by this method, so it is wrapped to
            // satisfy the throws clause.
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    /**
     * The remove-listener methods declare only RemoteException. Their catch chains therefore have
     * no JposException clause, and any checked exception from the server arrives wrapped in
     * UnexpectedException.
     */
    public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_removeDirectIOListener_141, new Object[] { listener },
                        -7533373190635556732L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 141, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The listener is marshalled as an object. If it is an exported remote object,
                    // RMI sends its stub; otherwise it must be serializable. A null listener is
                    // written as a null reference.
                    out.writeObject(listener);
                } catch (IOException e) {
                    // MarshalException is itself a RemoteException, so the outer RemoteException
                    // clause rethrows it as is rather than wrapping it.
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void removeErrorListener(IErrorListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_removeErrorListener_142, new Object[] { listener },
                        6323649433729056999L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 142, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void removeOutputCompleteListener(IOutputCompleteListenerEx listener) throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_removeOutputCompleteListener_143, new Object[] { listener },
                        3225679794537295522L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 143, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (RemoteException e) {
            throw e;
        } catch (Exception e) {
            throw new UnexpectedException("undeclared checked exception", e);
        }
    }

    public void removeStatusUpdateListener(IStatusUpdateListenerEx listener)
            throws RemoteException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_removeStatusUpdateListener_144, new Object[] { listener },
                        -4376031725200987716L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 144, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(listener);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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
     * Forwards resetPrinter, which has no arguments. It follows the same pattern and exception
     * handling as release.
     */
    public void resetPrinter() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_resetPrinter_145, null, -3409539140388587228L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 145, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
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
     * The two paths encode the flag differently. The useNewInvoke path boxes it into the Object
     * array. The other path writes it as a raw boolean, and the server must read it back as a
     * boolean in the same position.
     */
    public void setAsyncMode(boolean asyncMode) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setAsyncMode_146, new Object[] { Boolean.valueOf(asyncMode) },
                        8572626672913650999L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 146, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(asyncMode);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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

    public void setCheckTotal(boolean checkTotal) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setCheckTotal_147, new Object[] { Boolean.valueOf(checkTotal) },
                        -165003125692038054L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 147, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(checkTotal);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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
     * The date string is sent as an object, so a null date reaches the server as null. This stub
     * does not check its format.
     */
    public void setDate(String date) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setDate_148, new Object[] { date }, -3314969563558056654L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 148, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(date);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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

    public void setDeviceEnabled(boolean deviceEnabled) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setDeviceEnabled_149, new Object[] { Boolean.valueOf(deviceEnabled) },
                        -8592372050372271680L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 149, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(deviceEnabled);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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

    public void setDuplicateReceipt(boolean duplicateReceipt) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setDuplicateReceipt_150,
                        new Object[] { Boolean.valueOf(duplicateReceipt) }, -441258425094733253L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 150, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(duplicateReceipt);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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

    public void setFlagWhenIdle(boolean flagWhenIdle) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setFlagWhenIdle_151, new Object[] { Boolean.valueOf(flagWhenIdle) },
                        -5719264585483607331L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 151, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(flagWhenIdle);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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

    public void setFreezeEvents(boolean freeze) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setFreezeEvents_152, new Object[] { Boolean.valueOf(freeze) },
                        3341393572402809068L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 152, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeBoolean(freeze);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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
     * Arguments are written in declaration order: int, then object, then boolean. The server reads
     * them in that order, so writes must not be reordered. The same order is used in the boxed
     * array on the other path.
     */
    public void setHeaderLine(int index, String text, boolean flags)
            throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setHeaderLine_153,
                        new Object[] { Integer.valueOf(index), text, Boolean.valueOf(flags) },
                        2371739390309120029L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 153, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // The index is written as a primitive int, not an Integer. Using writeObject
                    // here would break the pairing with the server's read.
                    out.writeInt(index);
                    out.writeObject(text);
                    out.writeBoolean(flags);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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
     * The two ids are written as two separate objects, posId first, then cashierId. Swapping them
     * would pass each value to the other parameter without any error.
     */
    public void setPOSID(String posId, String cashierId) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setPOSID_154, new Object[] { posId, cashierId }, 5444883743220666999L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 154, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(posId);
                    out.writeObject(cashierId);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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
     * The int is boxed on the useNewInvoke path and written raw on the other. Both forms carry the
     * same value to the server.
     */
    public void setPowerNotify(int powerNotify) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setPowerNotify_155, new Object[] { Integer.valueOf(powerNotify) },
                        -7500966315516310591L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 155, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(powerNotify);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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

    public void setSlipSelection(int slipSelection) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setSlipSelection_156, new Object[] { Integer.valueOf(slipSelection) },
                        -6864160491994533179L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 156, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(slipSelection);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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

    public void setStoreFiscalID(String id) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setStoreFiscalID_157, new Object[] { id }, 6928388180520930503L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 157, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(id);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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
     * Same wire layout as setHeaderLine, but with its own operation index 158 and its own method
     * hash. Only those values tell the two calls apart.
     */
    public void setTrailerLine(int index, String text, boolean flags)
            throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setTrailerLine_158,
                        new Object[] { Integer.valueOf(index), text, Boolean.valueOf(flags) },
                        8479239908391375577L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 158, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(index);
                    out.writeObject(text);
                    out.writeBoolean(flags);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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
     * Takes no arguments on either path, so only the operation index or the method hash selects
     * the call.
     */
    public void setVatTable() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setVatTable_159, null, -4498760639100979160L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 159, 5512829585896287744L);
                ref.invoke(call);
                ref.done(call);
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
     * The layout is int then object, which is the reverse of verifyItem. Each method's write order
     * is independent and must follow its own parameter list.
     */
    public void setVatValue(int index, String vatValue) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_setVatValue_160, new Object[] { Integer.valueOf(index), vatValue },
                        7830520938985333800L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 160, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(index);
                    out.writeObject(vatValue);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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
     * Writes the item name first and then the int index, matching the parameter order of this
     * method.
     */
    public void verifyItem(String itemName, int index) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_verifyItem_161, new Object[] { itemName, Integer.valueOf(index) },
                        4073372066482038202L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 161, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(itemName);
                    out.writeInt(index);
                } catch (IOException e) {
                    throw new MarshalException("error marshalling arguments", e);
                }
                ref.invoke(call);
                ref.done(call);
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
