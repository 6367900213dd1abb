package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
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
 * Client-side proxy for IFiscalPrinterControl13Ex. Every method sends its arguments to the remote
 * object through ref and returns only after the remote call completes. Each method has two call
 * paths, and useNewInvoke picks between them.
 */
public final class FiscalPrinterControl13WrapperEx_Stub extends RemoteStub implements IFiscalPrinterControl13Ex, Remote {

    /**
     * When true, calls go through RemoteRef.invoke with a reflected Method, boxed arguments and a
     * per-method long. When false, they go through newCall with an operation number and a long
     * shared by all methods. Every method carries both paths, so a change to one path must be made
     * in the other.
     */
    private static boolean useNewInvoke;

    /**
     * The numeric suffix of each Method field equals the operation number the same method passes
     * to newCall, for example 118 for getTrainingModeActive. Keep the two in step when adding or
     * removing methods.
     */
    private static Method $method_getTrainingModeActive_118;

    private static Method $method_getVatEntry_119;

    private static Method $method_open_120;

    private static Method $method_printDuplicateReceipt_121;

    private static Method $method_printFiscalDocumentLine_122;

    private static Method $method_printFixedOutput_123;

    private static Method $method_printNormal_124;

    private static Method $method_printPeriodicTotalsReport_125;

    private static Method $method_printPowerLossReport_126;

    private static Method $method_printRecItem_127;

    private static Method $method_printRecItemAdjustment_128;

    private static Method $method_printRecMessage_129;

    private static Method $method_printRecNotPaid_130;

    private static Method $method_printRecRefund_131;

    private static Method $method_printRecSubtotal_132;

    private static Method $method_printRecSubtotalAdjustment_133;

    private static Method $method_printRecTotal_134;

    private static Method $method_printRecVoid_135;

    private static Method $method_printRecVoidItem_136;

    private static Method $method_printReport_137;

    private static Method $method_printXReport_138;

    private static Method $method_printZReport_139;

    /**
     * Returns the remote training-mode flag. This is the only method here that reads a result
     * back.
     */
    public boolean getTrainingModeActive() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The long after the arguments differs for every method and identifies this method
                // to the server. It stays paired with this exact signature.
                Object $result = ref.invoke(this, $method_getTrainingModeActive_118, null, 8867060741303327064L);
                // The result arrives boxed. A null result would make the unboxing throw
                // NullPointerException, which the RuntimeException handler passes on unchanged.
                return ((Boolean) $result).booleanValue();
            }
            // 5512829585896287744L is the same in every newCall in this class. On this path only
            // the operation number, here 118, tells the methods apart.
            RemoteCall call = ref.newCall(this, operations, 118, 5512829585896287744L);
            ref.invoke(call);
            boolean $result;
            try {
                ObjectInput in = call.getInputStream();
                // Reads a raw boolean, so it must match a primitive boolean written by the remote
                // side, not a boxed object.
                $result = in.readBoolean();
            } catch (IOException e) {
                throw new UnmarshalException("error unmarshalling return", e);
            } finally {
                ref.done(call);
            }
            return $result;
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
     * vatData is serialized as an object and nothing is read back. As a result, this call never
     * fills in or changes the caller's array; the remote side works on its own copy.
     */
    public void getVatEntry(int vatIndex, int entryIndex, int[] vatData) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // Primitives are boxed into Integer and Long so they fit the Object[] argument
                // array. The array itself goes in as it is.
                ref.invoke(this, $method_getVatEntry_119, new Object[] { new Integer(vatIndex), new Integer(entryIndex), vatData }, -994871124006424038L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 119, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    // Writes follow the parameter order with matching primitive types: two ints,
                    // then the array as an object. Swapping vatIndex and entryIndex would not
                    // fail, but it would swap the values the server receives.
                    out.writeInt(vatIndex);
                    out.writeInt(entryIndex);
                    out.writeObject(vatData);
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
     * Sends only the device name. Any state the open creates lives on the remote side.
     */
    public void open(String deviceName) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_open_120, new Object[] { deviceName }, -4649883205072144623L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 120, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(deviceName);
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
     * Takes no arguments. The new path passes null instead of an argument array, and the old path
     * writes nothing before invoking.
     */
    public void printDuplicateReceipt() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printDuplicateReceipt_121, null, -6065446106954488623L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 121, 5512829585896287744L);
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
     * One string argument, sent as an object on the old path.
     */
    public void printFiscalDocumentLine(String line) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printFiscalDocumentLine_122, new Object[] { line }, 1771676816381633238L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 122, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(line);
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
     * station and code are both ints, so only their write order decides which is which on the
     * remote side. data follows as an object.
     */
    public void printFixedOutput(int station, int code, String data) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printFixedOutput_123, new Object[] { new Integer(station), new Integer(code), data }, 6971862119754260735L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 123, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(station);
                    out.writeInt(code);
                    out.writeObject(data);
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
     * station is written as an int before data, matching the parameter order.
     */
    public void printNormal(int station, String data) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printNormal_124, new Object[] { new Integer(station), data }, -625149461943728782L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 124, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(station);
                    out.writeObject(data);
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
     * Both dates go as strings in the order given. Swapping the two writes would silently exchange
     * start and end.
     */
    public void printPeriodicTotalsReport(String startDate, String endDate) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printPeriodicTotalsReport_125, new Object[] { startDate, endDate }, 3111480163567364476L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 125, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(startDate);
                    out.writeObject(endDate);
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
     * Takes no arguments and reads no result, like printXReport and printZReport.
     */
    public void printPowerLossReport() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printPowerLossReport_126, null, -5287530208197497278L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 126, 5512829585896287744L);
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
     * description and vatId go as objects, price and amount as longs through writeLong, and
     * quantity and vatIndex as ints. All six are written in parameter order. Two writes of the
     * same type in the wrong order would not fail: writing amount before price would simply swap
     * the two values on the server.
     */
    public void printRecItem(String description, long price, int quantity, int vatIndex, long amount, String vatId) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The six values are boxed in parameter order. Their position in the array, not
                // their type, is what matches them to parameters.
                ref.invoke(this, $method_printRecItem_127, new Object[] { description, new Long(price), new Integer(quantity), new Integer(vatIndex), new Long(amount), vatId }, 5737831184521207019L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 127, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(description);
                    out.writeLong(price);
                    out.writeInt(quantity);
                    out.writeInt(vatIndex);
                    out.writeLong(amount);
                    out.writeObject(vatId);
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
     * adjustmentType goes first as an int, then the description string, the long amount and the
     * int vatIndex.
     */
    public void printRecItemAdjustment(int adjustmentType, String description, long amount, int vatIndex) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printRecItemAdjustment_128, new Object[] { new Integer(adjustmentType), description, new Long(amount), new Integer(vatIndex) }, 265624565135733458L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 128, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(adjustmentType);
                    out.writeObject(description);
                    out.writeLong(amount);
                    out.writeInt(vatIndex);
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
     * One string argument.
     */
    public void printRecMessage(String message) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printRecMessage_129, new Object[] { message }, 682498362674475528L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 129, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(message);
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
     * The description goes before the long amount.
     */
    public void printRecNotPaid(String description, long amount) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printRecNotPaid_130, new Object[] { description, new Long(amount) }, -4086668407507619158L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 130, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(description);
                    out.writeLong(amount);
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
     * Three values in parameter order: the string, the long amount, then the int vatIndex.
     */
    public void printRecRefund(String description, long amount, int vatIndex) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printRecRefund_131, new Object[] { description, new Long(amount), new Integer(vatIndex) }, 6757585291585400010L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 131, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(description);
                    out.writeLong(amount);
                    out.writeInt(vatIndex);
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
     * A single long, written with writeLong.
     */
    public void printRecSubtotal(long amount) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printRecSubtotal_132, new Object[] { new Long(amount) }, -6380437606873416742L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 132, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeLong(amount);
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
     * Same leading pair as printRecItemAdjustment, an int type then a description, followed by a
     * long amount and no VAT index.
     */
    public void printRecSubtotalAdjustment(int adjustmentType, String description, long amount) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printRecSubtotalAdjustment_133, new Object[] { new Integer(adjustmentType), description, new Long(amount) }, 5437987323409681505L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 133, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(adjustmentType);
                    out.writeObject(description);
                    out.writeLong(amount);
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
     * total and payment are both longs, so their write order alone decides which value the remote
     * side takes as the total. The description follows them.
     */
    public void printRecTotal(long total, long payment, String description) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printRecTotal_134, new Object[] { new Long(total), new Long(payment), description }, 2238890137860287635L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 134, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeLong(total);
                    out.writeLong(payment);
                    out.writeObject(description);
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
     * One string argument.
     */
    public void printRecVoid(String description) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printRecVoid_135, new Object[] { description }, -4314105241696988724L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 135, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(description);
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
     * Six values in parameter order. amount and unitPrice are both longs, and quantity, vatIndex
     * and department are all ints, so a misplaced write of the same type goes through without any
     * error.
     */
    public void printRecVoidItem(String description, long amount, int quantity, int vatIndex, long unitPrice, int department) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                // The boxed array keeps the same order as the writes on the other path.
                ref.invoke(this, $method_printRecVoidItem_136, new Object[] { description, new Long(amount), new Integer(quantity),
                    new Integer(vatIndex), new Long(unitPrice), new Integer(department) }, -5862454204878130172L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 136, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeObject(description);
                    out.writeLong(amount);
                    out.writeInt(quantity);
                    out.writeInt(vatIndex);
                    out.writeLong(unitPrice);
                    out.writeInt(department);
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
     * reportType is written as an int, and startNum and endNum go as strings in that order.
     */
    public void printReport(int reportType, String startNum, String endNum) throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printReport_137, new Object[] { new Integer(reportType), startNum, endNum }, 285423085351569056L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 137, 5512829585896287744L);
                try {
                    ObjectOutput out = call.getOutputStream();
                    out.writeInt(reportType);
                    out.writeObject(startNum);
                    out.writeObject(endNum);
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
     * Takes no arguments. The new path passes null for the argument array.
     */
    public void printXReport() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printXReport_138, null, 2024027274262995417L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 138, 5512829585896287744L);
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
     * Takes no arguments. It differs from printXReport only in its operation number and its long.
     */
    public void printZReport() throws RemoteException, JposException {
        try {
            if (useNewInvoke) {
                ref.invoke(this, $method_printZReport_139, null, 3450489770719102675L);
            } else {
                RemoteCall call = ref.newCall(this, operations, 139, 5512829585896287744L);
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
