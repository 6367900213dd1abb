/*
 * Server-side dispatcher for RMI calls on a remote device-control object whose methods open,
 * claim, enable, configure and query a keyboard device and manage its listeners. dispatch first
 * settles a method number: when the caller sends a negative number, it maps a per-method hash to a
 * position, and otherwise it checks one interface hash. Each numbered case then follows the same
 * order: read the arguments, release the input stream, invoke the target method, open the result
 * stream with a success flag and write any return value. The operations table lists the same 36
 * methods, in the same order as the switch cases, and getOperations hands out copies of it.
 */
package uk.co.calvanex.system.jpos.services.rmi;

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
 * Holds no per-instance state. The table is static and dispatch receives its target object as an
 * argument, so one instance can serve calls for any object of the matching type.
 */
public final class POSKeyboardControl12WrapperEx_Skel implements Skeleton
{
    /**
     * Signatures indexed by operation number, so entry i describes switch case i in dispatch. The
     * 36 entries run from 0 to 35. Adding, removing or reordering a method means changing this
     * array, the hash mapping and the switch together, or numbers would point at the wrong method.
     */
    private static final Operation[] operations = new Operation[] {
        new Operation("void addDataListener(uk.co.calvanex.system.jpos.services."
                      + "rmi.IDataListenerEx)"),
        new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.serv"
                      + "ices.rmi.IDirectIOListenerEx)"),
        new Operation("void addErrorListener(uk.co.calvanex.system.jpos.service"
                      + "s.rmi.IErrorListenerEx)"),
        new Operation("void checkHealth(int)"),
        new Operation("void claim(int)"),
        new Operation("void clearInput()"),
        new Operation("void close()"),
        new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
        new Operation("boolean getAutoDisable()"),
        new Operation("boolean getCapKeyUp()"),
        new Operation("java.lang.String getCheckHealthText()"),
        new Operation("boolean getClaimed()"),
        new Operation("int getDataCount()"),
        new Operation("boolean getDataEventEnabled()"),
        new Operation("java.lang.String getDeviceControlDescription()"),
        new Operation("int getDeviceControlVersion()"),
        new Operation("boolean getDeviceEnabled()"),
        new Operation("java.lang.String getDeviceServiceDescription()"),
        new Operation("int getDeviceServiceVersion()"),
        new Operation("int getEventTypes()"),
        new Operation("boolean getFreezeEvents()"),
        new Operation("int getPOSKeyData()"),
        new Operation("int getPOSKeyEventType()"),
        new Operation("java.lang.String getPhysicalDeviceDescription()"),
        new Operation("java.lang.String getPhysicalDeviceName()"),
        new Operation("int getState()"),
        new Operation("void open(java.lang.String)"),
        new Operation("void release()"),
        new Operation("void removeDataListener(uk.co.calvanex.system.jpos.servi"
                      + "ces.rmi.IDataListenerEx)"),
        new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.s"
                      + "ervices.rmi.IDirectIOListenerEx)"),
        new Operation("void removeErrorListener(uk.co.calvanex.system.jpos.serv"
                      + "ices.rmi.IErrorListenerEx)"),
        new Operation("void setAutoDisable(boolean)"),
        new Operation("void setDataEventEnabled(boolean)"),
        new Operation("void setDeviceEnabled(boolean)"),
        new Operation("void setEventTypes(int)"),
        new Operation("void setFreezeEvents(boolean)")
    };
    
    private static final long interfaceHash = 6768888074885960058L;
    
    public POSKeyboardControl12WrapperEx_Skel()
    {
    }
    
    /**
     * Reports the method signatures this skeleton can dispatch, in operation-number order.
     */
    public Operation[] getOperations()
    {
        // Returns a fresh array each time, so a caller that overwrites entries cannot change the
        // shared static table. The copy is shallow, so the Operation objects themselves are
        // shared.
        return operations.clone();
    }
    
    /**
     * Runs one incoming call. remote is the target object, call carries the argument and result
     * streams, and opnum with hash identify the method. Exceptions thrown by the target method are
     * not caught here and leave dispatch unchanged, alongside the Unmarshal and Marshal exceptions
     * raised for stream failures.
     */
    public void dispatch(Remote remote, RemoteCall call, int opnum,
                         long hash)
        throws Exception
    {
        // A negative opnum means the caller names the method by its hash instead of by table
        // position. The chain below turns that hash into the position. For example, hash
        // 5310000997066366062 yields opnum 3, which the switch runs as checkHealth with one int
        // argument.
        if (opnum < 0) {
            // Each branch maps one method hash to the index of the same method in operations. An
            // unmatched hash ends the call with UnmarshalException before the target object is
            // cast and before the input stream is read or released.
            if (hash == -1759042886533371945L)
                opnum = 0;
            else if (hash == 4988579199820724621L)
                opnum = 1;
            else if (hash == 9072684261875495977L)
                opnum = 2;
            else if (hash == 5310000997066366062L)
                opnum = 3;
            else if (hash == -7967699946375992880L)
                opnum = 4;
            else if (hash == 4307519785235364821L)
                opnum = 5;
            else if (hash == -4742752445160157748L)
                opnum = 6;
            else if (hash == 6372435647882460713L)
                opnum = 7;
            else if (hash == -6394258989152413670L)
                opnum = 8;
            else if (hash == -9109603953021546209L)
                opnum = 9;
            else if (hash == -1008507534864314892L)
                opnum = 10;
            else if (hash == 3830579513443942783L)
                opnum = 11;
            else if (hash == 5328148590058116621L)
                opnum = 12;
            else if (hash == 9025869131809285062L)
                opnum = 13;
            else if (hash == -5160045434281791105L)
                opnum = 14;
            else if (hash == 8345258849408217881L)
                opnum = 15;
            else if (hash == 7884264897127946545L)
                opnum = 16;
            else if (hash == -4738270092026062322L)
                opnum = 17;
            else if (hash == 4801591821662518099L)
                opnum = 18;
            else if (hash == 9189890704784813874L)
                opnum = 19;
            else if (hash == -7757083268933793451L)
                opnum = 20;
            else if (hash == 7618258690243532833L)
                opnum = 21;
            else if (hash == 8552642680959646906L)
                opnum = 22;
            else if (hash == -3302057025558817579L)
                opnum = 23;
            else if (hash == -1115749967077393786L)
                opnum = 24;
            else if (hash == 905183520575560769L)
                opnum = 25;
            else if (hash == -4649883205072144623L)
                opnum = 26;
            else if (hash == 8576058822482212403L)
                opnum = 27;
            else if (hash == 1580814531528253494L)
                opnum = 28;
            else if (hash == 461566679886350278L)
                opnum = 29;
            else if (hash == 5405675892870235754L)
                opnum = 30;
            else if (hash == 2796818063088189438L)
                opnum = 31;
            else if (hash == -91619464101829148L)
                opnum = 32;
            else if (hash == -8592372050372271680L)
                opnum = 33;
            else if (hash == -5489952781343341752L)
                opnum = 34;
            else if (hash == 3341393572402809068L)
                opnum = 35;
            else
                throw new UnmarshalException("invalid method hash");
        } else {
            // With a non-negative opnum the number is taken as given, and hash must equal the
            // interface hash instead, or SkeletonMismatchException is raised. The number itself is
            // range-checked only by the default case, so opnum 36 with a matching hash passes here
            // and fails later.
            if (hash != 6768888074885960058L)
                throw new SkeletonMismatchException("interface hash mismatch");
        }
        // The cast runs after the method number is settled and before any argument is read. A
        // target of the wrong type therefore fails with ClassCastException even for a valid
        // number, with the input stream still unread.
        POSKeyboardControl12WrapperEx server =
            (POSKeyboardControl12WrapperEx) remote;
        // Cases without braces share the switch's scope, which is why their result variables carry
        // distinct numbered names. Braced cases get their own scope and can reuse names such as
        // $param_int_1.
        switch (opnum) {
        case 0: // addDataListener(IDataListenerEx)
            {
                // Declared outside the try so it stays in scope for the server call after the
                // finally block has run.
                IDataListenerEx $param_IDataListenerEx_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // readObject returns whatever the caller sent. A null listener is passed
                    // through to the server unchanged. An object of another type fails this cast
                    // with ClassCastException, which the catches below do not wrap.
                    $param_IDataListenerEx_1 =
                        (IDataListenerEx) in.readObject();
                } catch (java.io.IOException e) {
                    // Stream failures while reading arguments are reported as UnmarshalException,
                    // with the original IOException kept as the cause.
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } catch (java.lang.ClassNotFoundException e) {
                    // Object arguments can also fail when the sent class cannot be loaded on this
                    // side. That failure gets the same message as an IO failure, with its own
                    // cause.
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    // Runs whether or not reading succeeded, so the input stream is released
                    // before the server method runs or before an exception leaves dispatch.
                    call.releaseInputStream();
                }
                // Invoked only after all arguments are read and the input is released. Any
                // exception it throws skips the result stream and leaves dispatch as is.
                server.addDataListener($param_IDataListenerEx_1);
                try {
                    // Passing true marks the call as a normal return. For a void method nothing is
                    // written, and the returned stream is discarded.
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    // A failure to open the result stream is reported as MarshalException,
                    // distinct from the UnmarshalException used on the argument side.
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 1: // addDirectIOListener(IDirectIOListenerEx)
            {
                IDirectIOListenerEx $param_IDirectIOListenerEx_1;
                // Same read, release, invoke and acknowledge order as case 0, with a direct-IO
                // listener as the single object argument.
                try {
                    ObjectInput in = call.getInputStream();
                    $param_IDirectIOListenerEx_1 =
                        (IDirectIOListenerEx) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                server.addDirectIOListener($param_IDirectIOListenerEx_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 2: // addErrorListener(IErrorListenerEx)
            {
                IErrorListenerEx $param_IErrorListenerEx_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // A value of a different class fails the cast after readObject has returned.
                    // It escapes as ClassCastException rather than UnmarshalException, but the
                    // finally below still releases the stream.
                    $param_IErrorListenerEx_1 =
                        (IErrorListenerEx) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                server.addErrorListener($param_IErrorListenerEx_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 3: // checkHealth(int)
            {
                int $param_int_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // Primitive ints are read with readInt, which cannot raise
                    // ClassNotFoundException, so only IOException is caught here.
                    $param_int_1 = in.readInt();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                // The int is passed on unchecked. Any range rule for it is left to the server
                // method.
                server.checkHealth($param_int_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 4: // claim(int)
            {
                int $param_int_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // Reads exactly one int. If the caller sent fewer bytes, the read fails with
                    // an IOException and becomes UnmarshalException.
                    $param_int_1 = in.readInt();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                server.claim($param_int_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 5: // clearInput()
            // With no arguments there is nothing to read, but the input stream is still released
            // before the server is called. This keeps the same order as the cases that do read
            // arguments.
            call.releaseInputStream();
            server.clearInput();
            try {
                // Opens the result stream only to signal normal completion. Nothing is written
                // after it for this void method.
                call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 6: // close()
            // Same no-argument shape as clearInput: release, invoke, then report success.
            call.releaseInputStream();
            server.close();
            try {
                call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 7: // directIO(int, int[], Object)
            {
                // The only method here with three arguments. They must be read in the order the
                // caller wrote them: int, int array, then object.
                int $param_int_1;
                int[] $param_arrayOf_int_2;
                Object $param_Object_3;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_int_1 = in.readInt();
                    // The array is a deserialized copy. The values the server writes into it are
                    // sent back in the result, with the Object argument.
                    $param_arrayOf_int_2 = (int[]) in.readObject();
                    // The Object argument may be of any serializable class, so
                    // ClassNotFoundException is possible here as well as for the array.
                    $param_Object_3 = in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                // The server returns an Object array, and this case writes it back as is. A null
                // result is written as a null object.
                Object[] $result = server.directIO($param_int_1, $param_arrayOf_int_2,
                                $param_Object_3);
                try {
                    ObjectOutput out = call.getResultStream(true);
                    // The whole array, with its elements, is written as one object. Every element
                    // must be serializable, or writing fails with an IOException that is reported
                    // as MarshalException.
                    out.writeObject($result);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 8: // getAutoDisable()
            call.releaseInputStream();
            // Declared directly in the switch scope, hence the numbered name $result_1.
            boolean $result_1 = server.getAutoDisable();
            try {
                ObjectOutput out = call.getResultStream(true);
                // Booleans go out with writeBoolean, matching the boolean return in the signature
                // table, so the caller must read exactly one boolean.
                out.writeBoolean($result_1);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 9: // getCapKeyUp()
            // Like every getter case, this releases the input first even though no argument is
            // read.
            call.releaseInputStream();
            boolean $result_2 = server.getCapKeyUp();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_2);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 10: // getCheckHealthText()
            call.releaseInputStream();
            // The server's string may be null. Only after it returns is the result stream opened.
            String $result_3 = server.getCheckHealthText();
            try {
                ObjectOutput out = call.getResultStream(true);
                // Strings are written as objects, so a null text from the server reaches the
                // caller as null rather than failing.
                out.writeObject($result_3);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 11: // getClaimed()
            call.releaseInputStream();
            boolean $result_4 = server.getClaimed();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_4);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 12: // getDataCount()
            call.releaseInputStream();
            // The count is taken from the server at the moment of the call. No caching happens at
            // this layer.
            int $result_5 = server.getDataCount();
            try {
                ObjectOutput out = call.getResultStream(true);
                // Ints are written raw with writeInt as four bytes, with no object header, so the
                // caller must read them back as an int.
                out.writeInt($result_5);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 13: // getDataEventEnabled()
            call.releaseInputStream();
            boolean $result_6 = server.getDataEventEnabled();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_6);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 14: // getDeviceControlDescription()
            call.releaseInputStream();
            String $result_7 = server.getDeviceControlDescription();
            try {
                ObjectOutput out = call.getResultStream(true);
                // Written with writeObject like the other String results, so the caller reads back
                // an object.
                out.writeObject($result_7);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 15: // getDeviceControlVersion()
            call.releaseInputStream();
            int $result_8 = server.getDeviceControlVersion();
            try {
                ObjectOutput out = call.getResultStream(true);
                // An int return, written the same way as getDataCount.
                out.writeInt($result_8);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 16: // getDeviceEnabled()
            call.releaseInputStream();
            boolean $result_9 = server.getDeviceEnabled();
            try {
                ObjectOutput out = call.getResultStream(true);
                // Written as a single boolean. A server exception before this point means no
                // result stream is opened at all.
                out.writeBoolean($result_9);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 17: // getDeviceServiceDescription()
            call.releaseInputStream();
            String $result_10 = server.getDeviceServiceDescription();
            try {
                ObjectOutput out = call.getResultStream(true);
                // Same string path as the other description getters: null passes through as null.
                out.writeObject($result_10);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 18: // getDeviceServiceVersion()
            call.releaseInputStream();
            int $result_11 = server.getDeviceServiceVersion();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_11);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 19: // getEventTypes()
            call.releaseInputStream();
            int $result_12 = server.getEventTypes();
            try {
                ObjectOutput out = call.getResultStream(true);
                // The event-type value is returned as the server reports it, with no masking or
                // validation here.
                out.writeInt($result_12);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 20: // getFreezeEvents()
            call.releaseInputStream();
            boolean $result_13 = server.getFreezeEvents();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_13);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 21: // getPOSKeyData()
            call.releaseInputStream();
            // Returned as a plain int, with no mapping or validation at this layer.
            int $result_14 = server.getPOSKeyData();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_14);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 22: // getPOSKeyEventType()
            call.releaseInputStream();
            int $result_15 = server.getPOSKeyEventType();
            try {
                ObjectOutput out = call.getResultStream(true);
                // Shares the int-return shape of case 21; only the server method differs.
                out.writeInt($result_15);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 23: // getPhysicalDeviceDescription()
            call.releaseInputStream();
            String $result_16 = server.getPhysicalDeviceDescription();
            try {
                ObjectOutput out = call.getResultStream(true);
                // Written as an object, so both empty and null strings round-trip as sent.
                out.writeObject($result_16);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 24: // getPhysicalDeviceName()
            call.releaseInputStream();
            String $result_17 = server.getPhysicalDeviceName();
            try {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_17);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 25: // getState()
            call.releaseInputStream();
            int $result_18 = server.getState();
            try {
                ObjectOutput out = call.getResultStream(true);
                // The state value comes straight from the server and is written as a raw int.
                out.writeInt($result_18);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 26: // open(String)
            {
                String $param_String_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // The device name arrives as an object argument, so a null string is passed to
                    // open as is. A non-String value fails the cast.
                    $param_String_1 = (String) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                // Runs only after the name has been fully read and the input released.
                server.open($param_String_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 27: // release()
            // No-argument void case, handled the same way as clearInput and close.
            call.releaseInputStream();
            server.release();
            try {
                call.getResultStream(true);
            } catch (java.io.IOException e) {
                throw new MarshalException("error marshalling return", e);
            }
            break;
            
        case 28: // removeDataListener(IDataListenerEx)
            {
                IDataListenerEx $param_IDataListenerEx_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // The skeleton does no matching of its own. It hands the deserialized listener
                    // to the server, which decides what counts as the listener to remove.
                    $param_IDataListenerEx_1 =
                        (IDataListenerEx) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                server.removeDataListener($param_IDataListenerEx_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 29: // removeDirectIOListener(IDirectIOListenerEx)
            {
                IDirectIOListenerEx $param_IDirectIOListenerEx_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // Same removal path as case 28, with a direct-IO listener argument.
                    $param_IDirectIOListenerEx_1 =
                        (IDirectIOListenerEx) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                server.removeDirectIOListener($param_IDirectIOListenerEx_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 30: // removeErrorListener(IErrorListenerEx)
            {
                IErrorListenerEx $param_IErrorListenerEx_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // Same removal path as case 28, with an error listener argument.
                    $param_IErrorListenerEx_1 =
                        (IErrorListenerEx) in.readObject();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } catch (java.lang.ClassNotFoundException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                server.removeErrorListener($param_IErrorListenerEx_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 31: // setAutoDisable(boolean)
            {
                boolean $param_boolean_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // Booleans are read with readBoolean as one byte. Like the other primitive
                    // reads, only IOException can occur.
                    $param_boolean_1 = in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                // The flag is passed through unchanged. Whether it has any effect is up to the
                // server.
                server.setAutoDisable($param_boolean_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 32: // setDataEventEnabled(boolean)
            {
                boolean $param_boolean_1;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_boolean_1 = in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                // Like every setter case, the result stream is opened only after the server call
                // returns normally.
                server.setDataEventEnabled($param_boolean_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 33: // setDeviceEnabled(boolean)
            {
                boolean $param_boolean_1;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_boolean_1 = in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                // Runs after the input is released. An exception from the server here ends the
                // call without a success result.
                server.setDeviceEnabled($param_boolean_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 34: // setEventTypes(int)
            {
                int $param_int_1;
                try {
                    ObjectInput in = call.getInputStream();
                    // Reads one int, the same way as checkHealth and claim.
                    $param_int_1 = in.readInt();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                server.setEventTypes($param_int_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        case 35: // setFreezeEvents(boolean)
            {
                boolean $param_boolean_1;
                try {
                    ObjectInput in = call.getInputStream();
                    $param_boolean_1 = in.readBoolean();
                } catch (java.io.IOException e) {
                    throw new UnmarshalException("error unmarshalling arguments",
                                                 e);
                } finally {
                    call.releaseInputStream();
                }
                // The last operation in the table, at index 35, the highest number the switch
                // accepts.
                server.setFreezeEvents($param_boolean_1);
                try {
                    call.getResultStream(true);
                } catch (java.io.IOException e) {
                    throw new MarshalException("error marshalling return", e);
                }
                break;
            }
            
        // Reached only by a non-negative opnum outside 0 to 35 that passed the interface hash
        // check, since every hash in the negative branch maps inside that range. For example,
        // opnum 40 with the interface hash ends here after the cast, with no stream touched.
        default:
            throw new UnmarshalException("invalid method number");
        }
    }
}
