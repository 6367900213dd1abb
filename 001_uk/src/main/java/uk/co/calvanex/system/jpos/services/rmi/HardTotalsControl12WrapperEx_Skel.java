/*
 * Receives remote calls aimed at a HardTotalsControl12WrapperEx object and turns each one into a
 * local method call on it. The RMI runtime passes dispatch the target object, a RemoteCall, an
 * operation number and a hash. dispatch resolves these to one of 43 operations, reads that
 * operation's arguments from the call's input stream in a fixed order, and releases the input. It
 * then invokes the matching method and writes any return value to the result stream. The static
 * operations table lists the same 43 signatures in the same index order the switch uses, and the
 * skeleton keeps no per-call state of its own.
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
 * Server-side Skeleton for HardTotalsControl12WrapperEx: it only unpacks arguments, forwards to
 * the target and packs results, with no logic of its own beyond method selection and stream
 * handling.
 */
public final class HardTotalsControl12WrapperEx_Skel
    implements Skeleton
{
    /**
     * Signature table indexed by operation number: entry i describes the method that case i of the
     * dispatch switch calls. For example, index 7 is create and index 31 is read. Adding, removing
     * or reordering an entry shifts every later index, so the hash chain, the switch and this
     * table must change together. A trailing [] or [][] after the parameter list marks an array
     * return type, matching the array the case writes back.
     */
    private static final Operation operations[] = {
        new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"), new Operation("void beginTrans()"), new Operation("void checkHealth(int)"), new Operation("void claim(int)"), new Operation("void claimFile(int, int)"), new Operation("void close()"), new Operation("void commitTrans()"), new Operation("int create(java.lang.String, int[], int, boolean)[]"), new Operation("void delete(java.lang.String)"), new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"), new Operation("int find(java.lang.String, int[], int[])[][]"), new Operation("java.lang.String findByIndex(int, java.lang.String[])[]"), new Operation("boolean getCapErrorDetection()"), new Operation("boolean getCapSingleFile()"), new Operation("boolean getCapTransactions()"), new Operation("java.lang.String getCheckHealthText()"), new Operation("boolean getClaimed()"), new Operation("java.lang.String getDeviceControlDescription()"), new Operation("int getDeviceControlVersion()"), new Operation("boolean getDeviceEnabled()"), new Operation("java.lang.String getDeviceServiceDescription()"), new Operation("int getDeviceServiceVersion()"), new Operation("int getFreeData()"), new Operation("boolean getFreezeEvents()"), new Operation("int getNumberOfFiles()"), new Operation("java.lang.String getPhysicalDeviceDescription()"), new Operation("java.lang.String getPhysicalDeviceName()"), new Operation("int getState()"), new Operation("int getTotalsSize()"), new Operation("boolean getTransactionInProgress()"), new Operation("void open(java.lang.String)"), new Operation("byte read(int, byte[], int, int)[]"), new Operation("void recalculateValidationData(int)"), new Operation("void release()"), new Operation("void releaseFile(int)"), new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"), new Operation("void rename(int, java.lang.String)"), new Operation("void rollback()"), new Operation("void setAll(int, byte)"), new Operation("void setDeviceEnabled(boolean)"), new Operation("void setFreezeEvents(boolean)"), new Operation("void validateData(int)"), new Operation("void write(int, byte[], int, int)")
    };
    /**
     * Holds the same value that dispatch compares against when a non-negative operation number
     * arrives, so the two must be kept equal.
     */
    private static final long interfaceHash = 5606700010745381954L;

    /**
     * Lets the RMI runtime see which operations this skeleton accepts, in dispatch-index order.
     */
    public Operation[] getOperations()
    {
        // Returns a copy so a caller cannot replace or reorder entries of the shared static table.
        // The Operation objects themselves are shared with the copy.
        return operations.clone();
    }

    /**
     * Entry point for each incoming call: it selects the operation, unmarshals its arguments,
     * calls the target and marshals the result. Read or write failures on the streams become
     * UnmarshalException or MarshalException. Exceptions thrown by the target method itself are
     * not caught here and propagate out of dispatch to its caller.
     */
    public void dispatch(Remote remote, RemoteCall call, int op, long hash)
        throws Exception
    {
        // A negative op means the caller identified the method by its own hash, which must be
        // translated to a switch index. A non-negative op is already the index, and hash must then
        // equal the interface hash.
        if(op < 0)
        {
            // Each known method hash maps to exactly one index, equal to that method's position in
            // operations. For example, op -1 with hash 1933546694706743189L becomes op 1 and later
            // runs beginTrans. An unknown hash stops here with UnmarshalException before the
            // target is touched or any argument is read.
            if(hash == 4988579199820724621L)
                op = 0;
            else
            if(hash == 1933546694706743189L)
                op = 1;
            else
            if(hash == 5310000997066366062L)
                op = 2;
            else
            if(hash == -7967699946375992880L)
                op = 3;
            else
            if(hash == 4621975563059285389L)
                op = 4;
            else
            if(hash == -4742752445160157748L)
                op = 5;
            else
            if(hash == 1384983115632950344L)
                op = 6;
            else
            if(hash == 3954743851055397856L)
                op = 7;
            else
            if(hash == -5341333926771897608L)
                op = 8;
            else
            if(hash == 6372435647882460713L)
                op = 9;
            else
            if(hash == -7525797460161765598L)
                op = 10;
            else
            if(hash == -2310043556415794373L)
                op = 11;
            else
            if(hash == -5279396671752706437L)
                op = 12;
            else
            if(hash == -1891030479805155639L)
                op = 13;
            else
            if(hash == 3684908850645546998L)
                op = 14;
            else
            if(hash == -1008507534864314892L)
                op = 15;
            else
            if(hash == 3830579513443942783L)
                op = 16;
            else
            if(hash == -5160045434281791105L)
                op = 17;
            else
            if(hash == 8345258849408217881L)
                op = 18;
            else
            if(hash == 7884264897127946545L)
                op = 19;
            else
            if(hash == -4738270092026062322L)
                op = 20;
            else
            if(hash == 4801591821662518099L)
                op = 21;
            else
            if(hash == 4405437915227687744L)
                op = 22;
            else
            if(hash == -7757083268933793451L)
                op = 23;
            else
            if(hash == 7900910110163288836L)
                op = 24;
            else
            if(hash == -3302057025558817579L)
                op = 25;
            else
            if(hash == -1115749967077393786L)
                op = 26;
            else
            if(hash == 905183520575560769L)
                op = 27;
            else
            if(hash == -3855699223648115103L)
                op = 28;
            else
            if(hash == -5973331358532728774L)
                op = 29;
            else
            if(hash == -4649883205072144623L)
                op = 30;
            else
            if(hash == 7187344852916099255L)
                op = 31;
            else
            if(hash == 5995537002162084569L)
                op = 32;
            else
            if(hash == 8576058822482212403L)
                op = 33;
            else
            if(hash == 5949799414878123824L)
                op = 34;
            else
            if(hash == 461566679886350278L)
                op = 35;
            else
            if(hash == 2721136128669231772L)
                op = 36;
            else
            if(hash == -2202008398766919932L)
                op = 37;
            else
            if(hash == 5312296197699342439L)
                op = 38;
            else
            if(hash == -8592372050372271680L)
                op = 39;
            else
            if(hash == 3341393572402809068L)
                op = 40;
            else
            if(hash == -7228920874814618057L)
                op = 41;
            else
            if(hash == 7871618092055801877L)
                op = 42;
            else
                throw new UnmarshalException("invalid method hash");
        } else
        if(hash != 5606700010745381954L)
            throw new SkeletonMismatchException("interface hash mismatch");
        // The cast happens before any argument is read, so a target of the wrong type fails with
        // ClassCastException while the arguments are still unread.
        HardTotalsControl12WrapperEx server = (HardTotalsControl12WrapperEx)remote;
        // Each case reads parameters in declaration order with the stream call that matches each
        // type: readInt, readBoolean or readByte for primitives, and readObject plus a cast for
        // objects and arrays. A different order or stream method would misread every later value.
        // For example, op 3 with the interface hash runs claim, while op 3 with any other hash
        // already failed with SkeletonMismatchException above.
        switch(op)
        {
        case 0:
            // Declared outside the try so it is still in scope for the call after the finally
            // block releases the input.
            IDirectIOListenerEx $param_IDirectIOListenerEx_1;
            try
            {
                ObjectInput in = call.getInputStream();
                // readObject can also throw ClassNotFoundException when the listener's class
                // cannot be loaded, which is why this case has a second catch that readInt-only
                // cases lack.
                $param_IDirectIOListenerEx_1 = (IDirectIOListenerEx)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                // Runs on success and on failure, so the input stream is always released before
                // either an exception leaves dispatch or the result stream is requested.
                call.releaseInputStream();
            }
            // Runs only after every argument has been read and the input released. If
            // addDirectIOListener throws, no result stream is requested here and the exception
            // leaves dispatch.
            server.addDirectIOListener($param_IDirectIOListenerEx_1);
            try
            {
                // Even for a void method the result stream is requested with true so that a normal
                // return is signalled. No value is written after it.
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 1:
            // Takes no arguments, so the input is released straight away with nothing read.
            call.releaseInputStream();
            server.beginTrans();
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Only primitive reads follow, which cannot raise ClassNotFoundException, so IOException
        // is the only failure caught.
        case 2:
            int $param_int_1;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_1 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.checkHealth($param_int_1);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 3:
            int $param_int_2;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_2 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.claim($param_int_2);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 4:
            int $param_int_3;
            int $param_int_4;
            try
            {
                ObjectInput in = call.getInputStream();
                // claimFile takes two ints, and they are read in parameter order: the first value
                // read becomes the first argument.
                $param_int_3 = in.readInt();
                $param_int_4 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.claimFile($param_int_3, $param_int_4);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 5:
            call.releaseInputStream();
            server.close();
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 6:
            call.releaseInputStream();
            server.commitTrans();
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // create takes a String, an int array, an int and a boolean, read in exactly that order. A
        // non-matching value or read failure here aborts before create is called.
        case 7:
            String $param_String_1;
            int $param_ArrayOfInt_1[];
            int $param_int_5;
            boolean $param_boolean_1;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_String_1 = (String)in.readObject();
                $param_ArrayOfInt_1 = (int[])in.readObject();
                $param_int_5 = in.readInt();
                $param_boolean_1 = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The int array that create returns is sent back whole with writeObject, because
            // arrays travel as objects rather than through a primitive write.
            int $result[] = server.create($param_String_1, $param_ArrayOfInt_1, $param_int_5, $param_boolean_1);
            try
            {
                // Obtaining the result stream with true marks a normal return before the value is
                // written to it.
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 8:
            String $param_String_2;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_String_2 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.delete($param_String_2);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // directIO reads an int, an int array and an arbitrary object, in that order. The object
        // may be of any serializable class, so an unknown class surfaces as ClassNotFoundException
        // wrapped in UnmarshalException.
        case 9:
            int $param_int_6;
            int $param_ArrayOfInt_2[];
            Object $param_Object_1;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_6 = in.readInt();
                $param_ArrayOfInt_2 = (int[])in.readObject();
                $param_Object_1 = in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            // The Object array that directIO returns is written back as one object, so everything
            // it holds must itself be serializable for marshalling to succeed.
            Object $result_0[] = server.directIO($param_int_6, $param_ArrayOfInt_2, $param_Object_1);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_0);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // find takes a String and two int arrays in that order and returns a two-dimensional int
        // array, which is written back whole with writeObject.
        case 10:
            String $param_String_3;
            int $param_ArrayOfInt_3[];
            int $param_ArrayOfInt_4[];
            try
            {
                ObjectInput in = call.getInputStream();
                $param_String_3 = (String)in.readObject();
                $param_ArrayOfInt_3 = (int[])in.readObject();
                $param_ArrayOfInt_4 = (int[])in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            int $result_1[][] = server.find($param_String_3, $param_ArrayOfInt_3, $param_ArrayOfInt_4);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_1);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // findByIndex takes an int followed by a String array and returns a String array.
        case 11:
            int $param_int_7;
            String $param_ArrayOfString_1[];
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_7 = in.readInt();
                $param_ArrayOfString_1 = (String[])in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            String $result_21[] = server.findByIndex($param_int_7, $param_ArrayOfString_1);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_21);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Every getter case follows one pattern: release the unused input, call the getter, then
        // write the value with the write method that matches its type (writeBoolean, writeInt or
        // writeObject).
        case 12:
            call.releaseInputStream();
            boolean $result_2 = server.getCapErrorDetection();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                // A boolean result goes out with writeBoolean, so the receiving side must read it
                // back with the matching boolean read.
                out.writeBoolean($result_2);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 13:
            call.releaseInputStream();
            boolean $result_3 = server.getCapSingleFile();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_3);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 14:
            call.releaseInputStream();
            boolean $result_4 = server.getCapTransactions();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_4);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Like the other String getters, the text is returned with writeObject because String is
        // an object type, not a primitive.
        case 15:
            call.releaseInputStream();
            String $result_5 = server.getCheckHealthText();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_5);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 16:
            call.releaseInputStream();
            boolean $result_6 = server.getClaimed();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_6);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 17:
            call.releaseInputStream();
            String $result_7 = server.getDeviceControlDescription();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_7);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // int getters send their value with writeInt, which writes four bytes.
        case 18:
            call.releaseInputStream();
            int $result_8 = server.getDeviceControlVersion();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_8);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 19:
            call.releaseInputStream();
            boolean $result_9 = server.getDeviceEnabled();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_9);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 20:
            call.releaseInputStream();
            String $result_10 = server.getDeviceServiceDescription();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_10);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 21:
            call.releaseInputStream();
            int $result_11 = server.getDeviceServiceVersion();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_11);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 22:
            call.releaseInputStream();
            int $result_12 = server.getFreeData();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_12);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 23:
            call.releaseInputStream();
            boolean $result_13 = server.getFreezeEvents();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_13);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 24:
            call.releaseInputStream();
            int $result_14 = server.getNumberOfFiles();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_14);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 25:
            call.releaseInputStream();
            String $result_15 = server.getPhysicalDeviceDescription();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_15);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 26:
            call.releaseInputStream();
            String $result_16 = server.getPhysicalDeviceName();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_16);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 27:
            call.releaseInputStream();
            int $result_17 = server.getState();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_17);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 28:
            call.releaseInputStream();
            int $result_18 = server.getTotalsSize();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeInt($result_18);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        case 29:
            call.releaseInputStream();
            boolean $result_19 = server.getTransactionInProgress();
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeBoolean($result_19);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // open takes one String, read as an object, so both IOException and ClassNotFoundException
        // are mapped to UnmarshalException.
        case 30:
            String $param_String_4;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_String_4 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.open($param_String_4);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // read takes an int, a byte array and two ints, in that order, and returns a byte array
        // that is sent back with writeObject.
        case 31:
            int $param_int_8;
            byte $param_ArrayOfByte_1[];
            int $param_int_9;
            int $param_int_10;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_8 = in.readInt();
                $param_ArrayOfByte_1 = (byte[])in.readObject();
                $param_int_9 = in.readInt();
                $param_int_10 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            byte $result_20[] = server.read($param_int_8, $param_ArrayOfByte_1, $param_int_9, $param_int_10);
            try
            {
                ObjectOutput out = call.getResultStream(true);
                out.writeObject($result_20);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // recalculateValidationData takes a single int and returns nothing, following the same
        // read, release, call and empty-result steps as checkHealth.
        case 32:
            int $param_int_11;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_11 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.recalculateValidationData($param_int_11);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // release takes no arguments, so nothing is read before the input is released.
        case 33:
            call.releaseInputStream();
            server.release();
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // releaseFile takes one int and has no return value.
        case 34:
            int $param_int_12;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_12 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.releaseFile($param_int_12);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Mirrors case 0: the listener object is read the same way and handed to
        // removeDirectIOListener instead.
        case 35:
            IDirectIOListenerEx $param_IDirectIOListenerEx_2;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_IDirectIOListenerEx_2 = (IDirectIOListenerEx)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.removeDirectIOListener($param_IDirectIOListenerEx_2);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // rename reads the int first and then the String, matching its parameter order.
        case 36:
            int $param_int_13;
            String $param_String_5;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_13 = in.readInt();
                $param_String_5 = (String)in.readObject();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.rename($param_int_13, $param_String_5);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // rollback takes no arguments and returns nothing, like beginTrans and commitTrans.
        case 37:
            call.releaseInputStream();
            server.rollback();
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // setAll takes an int and then a single byte, read with readByte rather than as an object.
        case 38:
            int $param_int_14;
            byte $param_byte_1;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_14 = in.readInt();
                $param_byte_1 = in.readByte();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.setAll($param_int_14, $param_byte_1);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // setDeviceEnabled reads one boolean with readBoolean.
        case 39:
            boolean $param_boolean_2;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_boolean_2 = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.setDeviceEnabled($param_boolean_2);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // setFreezeEvents reads one boolean in the same way as setDeviceEnabled.
        case 40:
            boolean $param_boolean_3;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_boolean_3 = in.readBoolean();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.setFreezeEvents($param_boolean_3);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // validateData takes one int and returns nothing.
        case 41:
            int $param_int_15;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_15 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.validateData($param_int_15);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // write reads an int, a byte array and two ints, in the same order as read, but returns
        // nothing.
        case 42:
            int $param_int_16;
            byte $param_ArrayOfByte_2[];
            int $param_int_17;
            int $param_int_18;
            try
            {
                ObjectInput in = call.getInputStream();
                $param_int_16 = in.readInt();
                $param_ArrayOfByte_2 = (byte[])in.readObject();
                $param_int_17 = in.readInt();
                $param_int_18 = in.readInt();
            }
            catch(IOException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            catch(ClassNotFoundException e)
            {
                throw new UnmarshalException("error unmarshalling arguments", e);
            }
            finally
            {
                call.releaseInputStream();
            }
            server.write($param_int_16, $param_ArrayOfByte_2, $param_int_17, $param_int_18);
            try
            {
                call.getResultStream(true);
            }
            catch(IOException e)
            {
                throw new MarshalException("error marshalling return", e);
            }
            break;

        // Reached only for a non-negative op outside 0..42 that passed the interface-hash check,
        // for example op 43. Any negative op was already mapped into range or rejected above.
        default:
            throw new UnmarshalException("invalid method number");
        }
    }

    /**
     * Needs no setup, since every field is static and the target arrives with each dispatch call.
     */
    public HardTotalsControl12WrapperEx_Skel()
    {
    }
}
