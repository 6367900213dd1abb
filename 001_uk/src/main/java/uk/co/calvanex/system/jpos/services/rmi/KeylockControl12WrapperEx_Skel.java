/*
 * Serves remote calls on the server side of Java RMI's older skeleton protocol by unpacking
 * arguments, running the matching method on a KeylockControl12WrapperEx, and writing back its
 * result. dispatch first settles an operation number, either by matching a per-method hash when
 * opnum is negative or by checking the interface hash otherwise. It then reads the arguments in
 * the order the stub wrote them and releases the input stream. Only then does it call the target
 * object, and it finishes by requesting the result stream and writing any return value. The static
 * operations table and the switch share one numbering from 0 to 25.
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
 * Final and stateless apart from static constants, so the RMI runtime can use one instance for
 * many calls at once.
 */
public final class KeylockControl12WrapperEx_Skel implements Skeleton
{
    /**
     * Operation descriptors indexed by operation number, so operations[n] describes the method run
     * by case n of dispatch, e.g. index 14 is getKeyPosition.
     */
    private static final Operation[] operations = {
	new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
	new Operation("void addStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
	new Operation("void checkHealth(int)"),
	new Operation("void claim(int)"),
	new Operation("void close()"),
	new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
	new Operation("java.lang.String getCheckHealthText()"),
	new Operation("boolean getClaimed()"),
	new Operation("java.lang.String getDeviceControlDescription()"),
	new Operation("int getDeviceControlVersion()"),
	new Operation("boolean getDeviceEnabled()"),
	new Operation("java.lang.String getDeviceServiceDescription()"),
	new Operation("int getDeviceServiceVersion()"),
	new Operation("boolean getFreezeEvents()"),
	new Operation("int getKeyPosition()"),
	new Operation("java.lang.String getPhysicalDeviceDescription()"),
	new Operation("java.lang.String getPhysicalDeviceName()"),
	new Operation("int getPositionCount()"),
	new Operation("int getState()"),
	new Operation("void open(java.lang.String)"),
	new Operation("void release()"),
	new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
	new Operation("void removeStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
	new Operation("void setDeviceEnabled(boolean)"),
	new Operation("void setFreezeEvents(boolean)"),
	new Operation("void waitForKeylockChange(int, int)")
    };
    
    /**
     * Interface hash for the 1.1 style of dispatch; dispatch compares incoming hashes to this same
     * literal when opnum is non-negative.
     */
    private static final long interfaceHash = 3854191718544441615L;
    
    public Operation[] getOperations() {
	// Hands out a shallow copy so callers cannot swap entries in the shared static table; the
	// Operation objects inside are still shared.
	return operations.clone();
    }
    
    /**
     * Skeleton, RemoteCall and Operation are deprecated RMI types, hence the suppression;
     * exceptions thrown by the target method are not caught here and leave dispatch as they are.
     */
    @SuppressWarnings("deprecation")
	public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller identifies the method by its own hash rather than by
	// index, so the hash must be turned into an index before the switch.
	if (opnum < 0) {
	    // Example: hash 2149545837374559340L selects opnum 14, and case 14 calls getKeyPosition
	    // and writes its int. A hash not in this chain is rejected with UnmarshalException.
	    if (hash == 4988579199820724621L)
		opnum = 0;
	    else if (hash == 4113261893922928172L)
		opnum = 1;
	    else if (hash == 5310000997066366062L)
		opnum = 2;
	    else if (hash == -7967699946375992880L)
		opnum = 3;
	    else if (hash == -4742752445160157748L)
		opnum = 4;
	    else if (hash == 6372435647882460713L)
		opnum = 5;
	    else if (hash == -1008507534864314892L)
		opnum = 6;
	    else if (hash == 3830579513443942783L)
		opnum = 7;
	    else if (hash == -5160045434281791105L)
		opnum = 8;
	    else if (hash == 8345258849408217881L)
		opnum = 9;
	    else if (hash == 7884264897127946545L)
		opnum = 10;
	    else if (hash == -4738270092026062322L)
		opnum = 11;
	    else if (hash == 4801591821662518099L)
		opnum = 12;
	    else if (hash == -7757083268933793451L)
		opnum = 13;
	    else if (hash == 2149545837374559340L)
		opnum = 14;
	    else if (hash == -3302057025558817579L)
		opnum = 15;
	    else if (hash == -1115749967077393786L)
		opnum = 16;
	    else if (hash == 3017534931414335735L)
		opnum = 17;
	    else if (hash == 905183520575560769L)
		opnum = 18;
	    else if (hash == -4649883205072144623L)
		opnum = 19;
	    else if (hash == 8576058822482212403L)
		opnum = 20;
	    else if (hash == 461566679886350278L)
		opnum = 21;
	    else if (hash == -1618700296581765409L)
		opnum = 22;
	    else if (hash == -8592372050372271680L)
		opnum = 23;
	    else if (hash == 3341393572402809068L)
		opnum = 24;
	    else if (hash == -6834123803040903097L)
		opnum = 25;
	    else
		throw new UnmarshalException("invalid method hash");
	}
	else {
	    // With a caller-supplied index, the whole interface must match, or indexes could refer to
	    // different methods on each side.
	    if (hash != 3854191718544441615L)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	// The cast fails with ClassCastException if the registered object is not a
	// KeylockControl12WrapperEx.
	KeylockControl12WrapperEx server = (KeylockControl12WrapperEx) obj;
	// Every case reads all of its arguments, releases the input stream, invokes the server, then
	// calls getResultStream(true), which marks a normal return before anything is written.
	switch (opnum) {
	case 0: /* addDirectIOListener(IDirectIOListenerEx) */ {
	    IDirectIOListenerEx $param_IDirectIOListenerEx_1;
	    try {
		// The listener arrives through readObject, so a remote listener comes in as whatever
		// serialized or stub object the caller sent. A written null is passed through as null.
		ObjectInput in = call.getInputStream();
		$param_IDirectIOListenerEx_1
		    = (IDirectIOListenerEx) in.readObject();
	    } catch (IOException e) {
		// IOException and ClassNotFoundException while reading are both reported as
		// UnmarshalException, so the caller sees an argument-decoding failure rather than a server
		// error.
		throw new UnmarshalException("error unmarshalling arguments",e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		// Releasing in finally frees the input stream even when reading fails, before any
		// exception leaves dispatch.
		call.releaseInputStream();
	    }
	    // The server call sits outside the try blocks, so its own exceptions are not relabelled as
	    // marshalling errors.
	    server.addDirectIOListener($param_IDirectIOListenerEx_1);
	    try {
		// Void methods still request the result stream so the caller gets a normal-return reply
		// with no value.
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	case 1: /* addStatusUpdateListener(IStatusUpdateListenerEx) */ {
	    IStatusUpdateListenerEx $param_IStatusUpdateListenerEx_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_IStatusUpdateListenerEx_1
		    = (IStatusUpdateListenerEx)
			  in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    server.addStatusUpdateListener($param_IStatusUpdateListenerEx_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	case 2: /* checkHealth(int) */ {
	    int $param_int_1;
	    try {
		ObjectInput in = call.getInputStream();
		// Primitive arguments use the matching readXxx call, so the caller must have written
		// exactly one int here.
		$param_int_1 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    server.checkHealth($param_int_1);
	    try{
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	case 3: /* claim(int) */ {
	    int $param_int_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_int_1 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    server.claim($param_int_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	case 4: /* close() */ {
	    // With no arguments, the input stream is released at once before the possibly slow server
	    // call.
	    call.releaseInputStream();
	    server.close();
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	// The argument order int, int[], Object must match the writes on the caller's side; a mismatch
	// shows up as UnmarshalException or a wrong value.
	case 5: /* directIO(int, int[], Object) */ {
	    int $param_int_1;
	    int[] $param_arrayOf_int_2;
	    Object $param_Object_3;
	    try {
		ObjectInput in = call.getInputStream();
		$param_int_1 = in.readInt();
		// The int array travels as an object, so it may be null, and the cast fails if another
		// type was sent.
		$param_arrayOf_int_2 = (int[]) in.readObject();
		$param_Object_3 = in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    // The result array is returned as one serialized object; its elements must be serializable
	    // for the write below to succeed.
	    Object[] $result = server.directIO($param_int_1,$param_arrayOf_int_2,$param_Object_3);
	    try	{
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    }catch (IOException e){
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	case 6: /* getCheckHealthText() */ {
	    call.releaseInputStream();
	    String $result = server.getCheckHealthText();
	    try {
		ObjectOutput out = call.getResultStream(true);
		// Object results such as Strings go through writeObject, so a null return reaches the
		// caller as null.
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 7: /* getClaimed() */ {
	    call.releaseInputStream();
	    boolean $result = server.getClaimed();
	    try {
		ObjectOutput out = call.getResultStream(true);
		// Boolean results are written with writeBoolean, and int results in later cases with
		// writeInt, which matches the primitive reads on the calling side.
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 8: /* getDeviceControlDescription() */ {
	    call.releaseInputStream();
	    String $result = server.getDeviceControlDescription();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 9: /* getDeviceControlVersion() */ {
	    call.releaseInputStream();
	    int $result = server.getDeviceControlVersion();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 10: /* getDeviceEnabled() */ {
	    call.releaseInputStream();
	    boolean $result = server.getDeviceEnabled();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 11: /* getDeviceServiceDescription() */ {
	    call.releaseInputStream();
	    String $result = server.getDeviceServiceDescription();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 12: /* getDeviceServiceVersion() */ {
	    call.releaseInputStream();
	    int $result = server.getDeviceServiceVersion();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 13: /* getFreezeEvents() */ {
	    call.releaseInputStream();
	    boolean $result = server.getFreezeEvents();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeBoolean($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	// Reads no arguments and returns the current key position as a plain int.
	case 14: /* getKeyPosition() */ {
	    call.releaseInputStream();
	    int $result = server.getKeyPosition();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 15: /* getPhysicalDeviceDescription() */ {
	    call.releaseInputStream();
	    String $result = server.getPhysicalDeviceDescription();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 16: /* getPhysicalDeviceName() */ {
	    call.releaseInputStream();
	    String $result = server.getPhysicalDeviceName();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeObject($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 17: /* getPositionCount() */ {
	    call.releaseInputStream();
	    int $result = server.getPositionCount();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	case 18: /* getState() */ {
	    call.releaseInputStream();
	    int $result = server.getState();
	    try {
		ObjectOutput out = call.getResultStream(true);
		out.writeInt($result);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	// The String argument is read as an object, so a null name reaches server.open unchanged.
	case 19: /* open(String) */ {
	    String $param_String_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_String_1 = (String) in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    server.open($param_String_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	// Same shape as close: no arguments and no return value.
	case 20: /* release() */ {
	    call.releaseInputStream();
	    server.release();
	    try{
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	}
	// Removal gets its listener through the same deserialization path as addDirectIOListener in
	// case 0.
	case 21: /* removeDirectIOListener(IDirectIOListenerEx) */ {
	    IDirectIOListenerEx $param_IDirectIOListenerEx_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_IDirectIOListenerEx_1 = (IDirectIOListenerEx)
						   in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    server.removeDirectIOListener($param_IDirectIOListenerEx_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	case 22: /* removeStatusUpdateListener(IStatusUpdateListenerEx) */ {
	    IStatusUpdateListenerEx $param_IStatusUpdateListenerEx_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_IStatusUpdateListenerEx_1
		    = (IStatusUpdateListenerEx)
			  in.readObject();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    } catch (ClassNotFoundException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    server.removeStatusUpdateListener($param_IStatusUpdateListenerEx_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	// Both setters from here on read a single boolean and return nothing.
	case 23: /* setDeviceEnabled(boolean) */ {
	    boolean $param_boolean_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_boolean_1 = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    server.setDeviceEnabled($param_boolean_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	case 24: /* setFreezeEvents(boolean) */ {
	    boolean $param_boolean_1;
	    try {
		ObjectInput in = call.getInputStream();
		$param_boolean_1 = in.readBoolean();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    server.setFreezeEvents($param_boolean_1);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	// Two ints are read in the order they were written; swapping them on either side would
	// silently change their meaning.
	case 25: /* waitForKeylockChange(int, int) */ {
	    int $param_int_1;
	    int $param_int_2;
	    try {
		ObjectInput in = call.getInputStream();
		$param_int_1 = in.readInt();
		$param_int_2 = in.readInt();
	    } catch (IOException e) {
		throw new UnmarshalException("error unmarshalling arguments",e);
	    }
	    finally{
		call.releaseInputStream();
	    }
	    // The input stream is already released, so a long wait here holds no argument stream while
	    // it blocks.
	    server.waitForKeylockChange($param_int_1,$param_int_2);
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break; }
	default:
	    // Reached only for a non-negative opnum above 25 that passed the interface check, since
	    // the hash path yields only 0 to 25.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
