/*
 * Receives remote calls for a scale device wrapper and turns each one into a direct call on the
 * local server object. It reads the arguments from the call's input stream and writes any return
 * value to its result stream. The operations table lists 55 method signatures, and each one's
 * position is the operation number that the dispatch switch uses, so the table, the hash chain and
 * the switch cases must stay in the same order. A caller names its method in one of two ways: by a
 * non-negative index, accepted only when the interface hash also matches, or by a negative index
 * plus a per-method hash that the chain maps back to an index. Every case follows the same order:
 * read the arguments, release the input stream, invoke the server, then open the result stream and
 * write any return value.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.Skeleton;
import java.rmi.server.SkeletonMismatchException;

/**
 * Implements the java.rmi.server.Skeleton contract, so the RMI runtime calls getOperations and
 * dispatch on it. The class has no instance fields: its only state is the two static constants,
 * and everything belonging to a single call lives in that call's RemoteCall object.
 */
public final class ScaleControl13WrapperEx_Skel implements Skeleton
{
    /**
     * Index i of this array is the operation number that case i of dispatch handles and that the
     * i-th hash test produces. For example, index 40 is readWeight, which case 40 serves by
     * reading an int array and then an int. A trailing [] after the parameter list marks a method
     * that returns an array, as with directIO and readWeight. Inserting or reordering an entry
     * shifts every later number and no longer matches callers that send numbers.
     */
    private static final Operation[] operations =
    {
        new Operation("void addDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
        new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
        new Operation("void addErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
        new Operation("void addStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
        new Operation("void checkHealth(int)"),
        new Operation("void claim(int)"),
        new Operation("void clearInput()"),
        new Operation("void close()"),
        new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
        new Operation("void displayText(java.lang.String)"),
        new Operation("boolean getAsyncMode()"),
        new Operation("boolean getAutoDisable()"),
        new Operation("boolean getCapDisplay()"),
        new Operation("boolean getCapDisplayText()"),
        new Operation("int getCapPowerReporting()"),
        new Operation("boolean getCapPriceCalculating()"),
        new Operation("boolean getCapTareWeight()"),
        new Operation("boolean getCapZeroScale()"),
        new Operation("java.lang.String getCheckHealthText()"),
        new Operation("boolean getClaimed()"),
        new Operation("int getDataCount()"),
        new Operation("boolean getDataEventEnabled()"),
        new Operation("java.lang.String getDeviceControlDescription()"),
        new Operation("int getDeviceControlVersion()"),
        new Operation("boolean getDeviceEnabled()"),
        new Operation("java.lang.String getDeviceServiceDescription()"),
        new Operation("int getDeviceServiceVersion()"),
        new Operation("boolean getFreezeEvents()"),
        new Operation("int getMaxDisplayTextChars()"),
        new Operation("int getMaximumWeight()"),
        new Operation("java.lang.String getPhysicalDeviceDescription()"),
        new Operation("java.lang.String getPhysicalDeviceName()"),
        new Operation("int getPowerNotify()"),
        new Operation("int getPowerState()"),
        new Operation("long getSalesPrice()"),
        new Operation("int getState()"),
        new Operation("int getTareWeight()"),
        new Operation("long getUnitPrice()"),
        new Operation("int getWeightUnit()"),
        new Operation("void open(java.lang.String)"),
        new Operation("int readWeight(int[], int)[]"),
        new Operation("void release()"),
        new Operation("void removeDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
        new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
        new Operation("void removeErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
        new Operation("void removeStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
        new Operation("void setAsyncMode(boolean)"),
        new Operation("void setAutoDisable(boolean)"),
        new Operation("void setDataEventEnabled(boolean)"),
        new Operation("void setDeviceEnabled(boolean)"),
        new Operation("void setFreezeEvents(boolean)"),
        new Operation("void setPowerNotify(int)"),
        new Operation("void setTareWeight(int)"),
        new Operation("void setUnitPrice(long)"),
        new Operation("void zeroScale()")
    };
    
    /**
     * Hash of the whole remote interface. A caller that sends a non-negative operation number must
     * send exactly this value, or dispatch rejects the call before reading any argument or
     * touching the server. This way an index is never applied against a different list of methods.
     */
    private static final long interfaceHash = -5359661265405771245L;
    
    /**
     * Gives the runtime the table of operations that this class can dispatch, in operation-number
     * order.
     */
    public Operation[] getOperations()
    {
        // Returns a copy so that a caller writing into the array cannot change the shared static
        // table that fixes operation numbers. The clone is shallow, so the Operation objects
        // themselves are shared.
        return operations.clone();
    }
    
    /**
     * Routes one incoming call. obj is the exported implementation, call carries the argument and
     * result streams, and opnum with hash identifies the method. Exceptions thrown by the server
     * method are not caught here and leave dispatch as they are. Stream failures are wrapped
     * instead: in UnmarshalException while reading arguments and in MarshalException while writing
     * the result.
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception
    {
        // A negative operation number means the operation is identified by its method hash
        if (opnum < 0)
        {
            // Compares the hashes one after another in table order, so a lookup takes up to 55
            // tests. Each hash selects the index of the matching table entry; for example, the
            // last test yields 54, which case 54 serves with zeroScale. A hash that is not in the
            // chain ends the call with UnmarshalException before any stream is read or obj is
            // cast. Interface-hash checking is skipped on this path, because the per-method hash
            // already identifies the signature.
            if (hash == -1759042886533371945L) opnum = 0;
            else if (hash == 4988579199820724621L) opnum = 1;
            else if (hash == 9072684261875495977L) opnum = 2;
            else if (hash == 4113261893922928172L) opnum = 3;
            else if (hash == 5310000997066366062L) opnum = 4;
            else if (hash == -7967699946375992880L) opnum = 5;
            else if (hash == 4307519785235364821L) opnum = 6;
            else if (hash == -4742752445160157748L) opnum = 7;
            else if (hash == 6372435647882460713L) opnum = 8;
            else if (hash == 8579608116733771119L) opnum = 9;
            else if (hash == -5835464497481722987L) opnum = 10;
            else if (hash == -6394258989152413670L) opnum = 11;
            else if (hash == -8129818761064580467L) opnum = 12;
            else if (hash == 946951468064749010L) opnum = 13;
            else if (hash == -8556731077296890237L) opnum = 14;
            else if (hash == -6437962779589784989L) opnum = 15;
            else if (hash == 1936745907878308546L) opnum = 16;
            else if (hash == 5754313697548011695L) opnum = 17;
            else if (hash == -1008507534864314892L) opnum = 18;
            else if (hash == 3830579513443942783L) opnum = 19;
            else if (hash == 5328148590058116621L) opnum = 20;
            else if (hash == 9025869131809285062L) opnum = 21;
            else if (hash == -5160045434281791105L) opnum = 22;
            else if (hash == 8345258849408217881L) opnum = 23;
            else if (hash == 7884264897127946545L) opnum = 24;
            else if (hash == -4738270092026062322L) opnum = 25;
            else if (hash == 4801591821662518099L) opnum = 26;
            else if (hash == -7757083268933793451L) opnum = 27;
            else if (hash == 564832130743485528L) opnum = 28;
            else if (hash == -5948735899573282194L) opnum = 29;
            else if (hash == -3302057025558817579L) opnum = 30;
            else if (hash == -1115749967077393786L) opnum = 31;
            else if (hash == 6620525865758225831L) opnum = 32;
            else if (hash == -3728788755570864299L) opnum = 33;
            else if (hash == -1710715035856512122L) opnum = 34;
            else if (hash == 905183520575560769L) opnum = 35;
            else if (hash == 8767789728370198888L) opnum = 36;
            else if (hash == -5050580591303661768L) opnum = 37;
            else if (hash == -332001434807703681L) opnum = 38;
            else if (hash == -4649883205072144623L) opnum = 39;
            else if (hash == 7054147694311451963L) opnum = 40;
            else if (hash == 8576058822482212403L) opnum = 41;
            else if (hash == 1580814531528253494L) opnum = 42;
            else if (hash == 461566679886350278L) opnum = 43;
            else if (hash == 5405675892870235754L) opnum = 44;
            else if (hash == -1618700296581765409L) opnum = 45;
            else if (hash == 8572626672913650999L) opnum = 46;
            else if (hash == 2796818063088189438L) opnum = 47;
            else if (hash == -91619464101829148L) opnum = 48;
            else if (hash == -8592372050372271680L) opnum = 49;
            else if (hash == 3341393572402809068L) opnum = 50;
            else if (hash == -7500966315516310591L) opnum = 51;
            else if (hash == 9078058559774339225L) opnum = 52;
            else if (hash == -7280983518661043760L) opnum = 53;
            else if (hash == 6785901272600293271L) opnum = 54;
            else throw new UnmarshalException("invalid method hash");
        }
        else if (hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
        
        // The cast happens only after the operation has been resolved, so a bad number or hash is
        // reported first. If obj does not implement ScaleControl13WrapperEx, a ClassCastException
        // leaves dispatch without being wrapped.
        ScaleControl13WrapperEx server = (ScaleControl13WrapperEx) obj;
        
        // Cases without arguments still release the input stream before calling the server. Every
        // case, void or not, calls getResultStream(true) after the server returns, and that call
        // marks the invocation as finishing normally. An exception from the server skips this
        // step, so no result stream is opened.
        switch (opnum)
        {
            // addDataListener reads one serialized IDataListenerEx, passes it to the server and
            // returns nothing to the caller.
            case 0:
            {
                // Declared outside the try block so that the value is still in scope after the
                // finally block has released the input stream.
                IDataListenerEx listener;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    // The argument arrives as a serialized object, so both an I/O failure and an
                    // unresolvable class end the call as UnmarshalException. A value of the wrong
                    // type instead fails the cast with a ClassCastException, which is not wrapped.
                    listener = (IDataListenerEx) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    // Runs whether reading succeeded or failed, so the input stream is released
                    // before either the server call or the thrown UnmarshalException.
                    call.releaseInputStream();
                }
                
                // Invoked only after the arguments have been fully read and the input released.
                // Any exception from the server propagates from here, and no result stream is
                // opened for it.
                server.addDataListener(listener);
                
                try
                {
                    // Passing true marks a normal return. For a void method nothing else is
                    // written, so the caller learns only that the call completed.
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    // A failure here happens after the server method has already run, so its
                    // effects stand even though the caller sees a MarshalException.
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // addDirectIOListener uses the same read, release, invoke and return sequence as case
            // 0, with an IDirectIOListenerEx argument.
            case 1:
            {
                IDirectIOListenerEx listener;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    listener = (IDirectIOListenerEx) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.addDirectIOListener(listener);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // addErrorListener has the same shape again; only the expected listener type in the
            // cast differs.
            case 2:
            {
                IErrorListenerEx listener;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    listener = (IErrorListenerEx) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.addErrorListener(listener);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // addStatusUpdateListener is the last of the four registration cases. Their removal
            // counterparts are cases 42 to 45 in the same listener order, so positions i and i+42
            // in the table form a pair.
            case 3:
            {
                IStatusUpdateListenerEx listener;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    listener = (IStatusUpdateListenerEx) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.addStatusUpdateListener(listener);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // checkHealth takes a single primitive int read with readInt, which needs no class
            // lookup, so only IOException is caught while unmarshalling.
            case 4:
            {
                int level;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    // readInt consumes exactly four bytes, so the caller must have written one int
                    // at this point. A stream that ends early raises an EOFException, which is an
                    // IOException and becomes UnmarshalException.
                    level = in.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.checkHealth(level);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // claim has the same single-int shape as checkHealth; the int is passed through to the
            // server unchanged as the timeout.
            case 5:
            {
                int timeout;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    timeout = in.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                // The server call runs synchronously inside dispatch, so the result is not written
                // until claim returns or throws.
                server.claim(timeout);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // clearInput takes no arguments, so the input stream is released without being read.
            // This case needs no braces because it declares no locals.
            case 6:
                call.releaseInputStream();
                server.clearInput();
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            
            // close has the same argument-free shape as clearInput: release the input, call the
            // server, then signal a void return.
            case 7:
                call.releaseInputStream();
                server.close();
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            
            // directIO takes three arguments, which must be read in the order the caller wrote
            // them: an int, an int array, then an arbitrary object.
            case 8:
            {
                int command;
                int[] data;
                // A local cannot reuse the name obj, because obj is already the dispatch parameter
                // that holds the server reference.
                Object obj2;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    // The int comes first as four raw bytes, then two serialized objects follow.
                    // Swapping these reads would misinterpret the stream and fail or yield wrong
                    // values.
                    command = in.readInt();
                    // A serialized null passes this cast without error, so data can reach the
                    // server as null.
                    data = (int[]) in.readObject();
                    obj2 = in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                // The server works on a deserialized copy of data, so any change it makes to that
                // array in place is not sent back. Only the returned Object array reaches the
                // caller.
                Object[] result = server.directIO(command, data, obj2);
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    // The array is sent as a single serialized object. If any element cannot be
                    // serialized, writeObject throws an IOException that surfaces as a
                    // MarshalException after directIO has already run.
                    out.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // displayText reads its String with readObject. readObject declares
            // ClassNotFoundException, so that exception must be caught here even for a String, and
            // a null string comes through unchanged.
            case 9:
            {
                String text;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    text = (String) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.displayText(text);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getAsyncMode is the first of the getter cases, 10 to 38. These cases read nothing
            // and write only the return value, using the writer that matches the declared return
            // type so the caller reads back the same width.
            case 10:
            {
                call.releaseInputStream();
                boolean result = server.getAsyncMode();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    // writeBoolean writes a single byte, matching the caller's readBoolean for the
                    // boolean return of table entry 10.
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getAutoDisable follows the same boolean getter pattern: release the input, read the
            // value from the server, write one byte.
            case 11:
            {
                call.releaseInputStream();
                boolean result = server.getAutoDisable();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getCapDisplay, like the other capability getters here, returns a boolean that is
            // written with writeBoolean.
            case 12:
            {
                call.releaseInputStream();
                boolean result = server.getCapDisplay();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 13:
            {
                call.releaseInputStream();
                boolean result = server.getCapDisplayText();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getCapPowerReporting is the first getter with an int result, written as four bytes
            // with writeInt to match table entry 14.
            case 14:
            {
                call.releaseInputStream();
                int result = server.getCapPowerReporting();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 15:
            {
                call.releaseInputStream();
                boolean result = server.getCapPriceCalculating();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 16:
            {
                call.releaseInputStream();
                boolean result = server.getCapTareWeight();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 17:
            {
                call.releaseInputStream();
                boolean result = server.getCapZeroScale();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getCheckHealthText returns a String, which is written with writeObject, so a null
            // from the server travels to the caller as a serialized null.
            case 18:
            {
                call.releaseInputStream();
                String result = server.getCheckHealthText();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 19:
            {
                call.releaseInputStream();
                boolean result = server.getClaimed();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getDataCount returns an int that is written with writeInt, in the same way as the
            // other int getters.
            case 20:
            {
                call.releaseInputStream();
                int result = server.getDataCount();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 21:
            {
                call.releaseInputStream();
                boolean result = server.getDataEventEnabled();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getDeviceControlDescription is another String getter written with writeObject.
            case 22:
            {
                call.releaseInputStream();
                String result = server.getDeviceControlDescription();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getDeviceControlVersion writes an int result.
            case 23:
            {
                call.releaseInputStream();
                int result = server.getDeviceControlVersion();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 24:
            {
                call.releaseInputStream();
                boolean result = server.getDeviceEnabled();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getDeviceServiceDescription returns a String, serialized with writeObject like the
            // other String getters.
            case 25:
            {
                call.releaseInputStream();
                String result = server.getDeviceServiceDescription();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getDeviceServiceVersion writes an int with writeInt.
            case 26:
            {
                call.releaseInputStream();
                int result = server.getDeviceServiceVersion();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 27:
            {
                call.releaseInputStream();
                boolean result = server.getFreezeEvents();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeBoolean(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getMaxDisplayTextChars and the following getMaximumWeight both return int, each
            // written as four bytes.
            case 28:
            {
                call.releaseInputStream();
                int result = server.getMaxDisplayTextChars();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 29:
            {
                call.releaseInputStream();
                int result = server.getMaximumWeight();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getPhysicalDeviceDescription and the following getPhysicalDeviceName return Strings
            // and write them with writeObject.
            case 30:
            {
                call.releaseInputStream();
                String result = server.getPhysicalDeviceDescription();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 31:
            {
                call.releaseInputStream();
                String result = server.getPhysicalDeviceName();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 32:
            {
                call.releaseInputStream();
                int result = server.getPowerNotify();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getPowerState returns an int result.
            case 33:
            {
                call.releaseInputStream();
                int result = server.getPowerState();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getSalesPrice returns a long, written as eight bytes with writeLong. Cases 34 and 37
            // are the only getters with a long result.
            case 34:
            {
                call.releaseInputStream();
                long result = server.getSalesPrice();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeLong(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 35:
            {
                call.releaseInputStream();
                int result = server.getState();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            case 36:
            {
                call.releaseInputStream();
                int result = server.getTareWeight();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getUnitPrice is the other long getter, matching the long parameter of setUnitPrice
            // in case 53.
            case 37:
            {
                call.releaseInputStream();
                long result = server.getUnitPrice();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeLong(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // getWeightUnit is the last getter before the argument-taking operations resume.
            case 38:
            {
                call.releaseInputStream();
                int result = server.getWeightUnit();
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeInt(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // open reads the device name as a serialized String. Unlike the argument-free cases 6,
            // 7 and 41, it opens the input stream for reading.
            case 39:
            {
                String name;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    name = (String) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.open(name);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // readWeight reads the int array first and the int timeout second, the reverse of
            // directIO, where the int comes first.
            case 40:
            {
                int[] weights;
                int timeout;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    weights = (int[]) in.readObject();
                    timeout = in.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                // The weights array the server receives is a local deserialized copy and is not
                // written back. The caller sees only the array the server returns, serialized
                // whole by writeObject.
                int[] result = server.readWeight(weights, timeout);
                
                try
                {
                    ObjectOutput out = call.getResultStream(true);
                    out.writeObject(result);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // release takes no arguments and declares no locals, so it needs no braces, like
            // clearInput and close.
            case 41:
                call.releaseInputStream();
                server.release();
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            
            // removeDataListener receives a freshly deserialized listener. Whether it matches the
            // one registered through case 0 depends on how the server compares listeners.
            case 42:
            {
                IDataListenerEx listener;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    listener = (IDataListenerEx) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.removeDataListener(listener);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // removeDirectIOListener mirrors case 1: the same argument type, but the server's
            // removal method is called instead.
            case 43:
            {
                IDirectIOListenerEx listener;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    listener = (IDirectIOListenerEx) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.removeDirectIOListener(listener);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // removeErrorListener mirrors case 2 with an IErrorListenerEx argument.
            case 44:
            {
                IErrorListenerEx listener;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    listener = (IErrorListenerEx) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.removeErrorListener(listener);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // removeStatusUpdateListener mirrors case 3 and ends the listener-removal block.
            case 45:
            {
                IStatusUpdateListenerEx listener;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    listener = (IStatusUpdateListenerEx) in.readObject();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                catch (ClassNotFoundException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.removeStatusUpdateListener(listener);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // setAsyncMode reads a single boolean with readBoolean. No class lookup is involved,
            // so only IOException can occur while reading.
            case 46:
            {
                boolean mode;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    mode = in.readBoolean();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.setAsyncMode(mode);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // setAutoDisable has the same single-boolean shape, passing the value straight to the
            // server.
            case 47:
            {
                boolean disable;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    disable = in.readBoolean();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.setAutoDisable(disable);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // setDataEventEnabled reads one boolean.
            case 48:
            {
                boolean enabled;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    enabled = in.readBoolean();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.setDataEventEnabled(enabled);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // setDeviceEnabled reads one boolean. Any exception the server raises while changing
            // state propagates without a result being written.
            case 49:
            {
                boolean enabled;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    enabled = in.readBoolean();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.setDeviceEnabled(enabled);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // setFreezeEvents is the last of the five boolean setters, cases 46 to 50.
            case 50:
            {
                boolean freeze;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    freeze = in.readBoolean();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.setFreezeEvents(freeze);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // setPowerNotify reads one int with readInt.
            case 51:
            {
                int notify;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    notify = in.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.setPowerNotify(notify);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // setTareWeight reads one int with readInt, matching table entry 52.
            case 52:
            {
                int weight;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    weight = in.readInt();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.setTareWeight(weight);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // setUnitPrice reads eight bytes with readLong, matching the long parameter of table
            // entry 53.
            case 53:
            {
                long price;
                
                try
                {
                    ObjectInput in = call.getInputStream();
                    price = in.readLong();
                }
                catch (IOException e)
                {
                    throw new UnmarshalException("error unmarshalling arguments", e);
                }
                finally
                {
                    call.releaseInputStream();
                }
                
                server.setUnitPrice(price);
                
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
            // zeroScale is the last operation, number 54, which the final test in the hash chain
            // also selects. It takes no arguments and returns nothing.
            case 54:
                call.releaseInputStream();
                server.zeroScale();
                try
                {
                    call.getResultStream(true);
                }
                catch (IOException e)
                {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            
            // Reached only for an operation number of 55 or more. Only a non-negative opnum with a
            // matching interface hash can get here, because the hash chain yields only 0 to 54.
            default:
                throw new UnmarshalException("invalid method number");
        }
    }
}
