/*
 * Receives remote calls for a signature-capture control and turns each one into a direct Java call
 * on the target object. The RMI runtime passes dispatch a target, a RemoteCall, and either an
 * operation index or a per-method hash. Dispatch turns a hash into an index into the operations
 * table, or checks the interface hash when it gets an index. It then reads the arguments from the
 * call's input stream, invokes the matching method on the target, and writes any return value to
 * the result stream. Three things share one numbering: the position in the operations table, the
 * hash chain and the switch cases. Changing one without the others sends calls to the wrong
 * method.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.awt.Point;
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
 * Server-side skeleton. It holds no mutable state of its own, only the static operation table and
 * the interface hash, and each call to dispatch works entirely on its own arguments and local
 * variables.
 */
public final class SignatureCaptureControl12WrapperEx_Skel
    implements Skeleton
{
    /**
     * Signature table indexed by operation number. Entry N describes the method that case N of
     * dispatch invokes, and the hash chain maps that method's hash to N. Entries are in
     * alphabetical order of method name, so inserting one in the middle shifts every later number;
     * the hash chain and the switch must then be renumbered to match. Array return types are
     * written after the parameter list: directIO's entry means it returns Object[].
     */
    private static final Operation[] operations = {
	new Operation("void addDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
	new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
	new Operation("void addErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
	new Operation("void beginCapture(java.lang.String)"),
	new Operation("void checkHealth(int)"),
	new Operation("void claim(int)"),
	new Operation("void clearInput()"),
	new Operation("void close()"),
	new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
	new Operation("void endCapture()"),
	new Operation("boolean getAutoDisable()"),
	new Operation("boolean getCapDisplay()"),
	new Operation("boolean getCapRealTimeData()"),
	new Operation("boolean getCapUserTerminated()"),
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
	new Operation("int getMaximumX()"),
	new Operation("int getMaximumY()"),
	new Operation("java.lang.String getPhysicalDeviceDescription()"),
	new Operation("java.lang.String getPhysicalDeviceName()"),
	new Operation("java.awt.Point getPointArray()[]"),
	new Operation("byte getRawData()[]"),
	new Operation("boolean getRealTimeDataEnabled()"),
	new Operation("int getState()"),
	new Operation("void open(java.lang.String)"),
	new Operation("void release()"),
	new Operation("void removeDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
	new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
	new Operation("void removeErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
	new Operation("void setAutoDisable(boolean)"),
	new Operation("void setDataEventEnabled(boolean)"),
	new Operation("void setDeviceEnabled(boolean)"),
	new Operation("void setFreezeEvents(boolean)"),
	new Operation("void setRealTimeDataEnabled(boolean)")
    };
    
    /**
     * Checked only when the caller picks a method by index. If the incoming hash differs, caller
     * and skeleton disagree about the interface, and the call fails before any argument is read.
     */
    private static final long interfaceHash = 4061256784167846124L;
    
    public Operation[] getOperations() {
	// Returns a copy so that a caller writing into the returned array cannot change the shared
	// static table. The copy is shallow, so it holds the same Operation instances.
	return operations.clone();
    }
    
    /**
     * Runs one remote invocation to completion on the calling thread. A failure while decoding
     * arguments becomes UnmarshalException, and a failure opening or writing the result stream
     * becomes MarshalException. Anything the server method itself throws leaves dispatch
     * unchanged, and no result stream is opened for it here.
     */
    public void dispatch(Remote obj, RemoteCall call, int opnum, long hash)
	throws Exception
    {
	// A negative opnum means the caller named the method by a 64-bit method hash instead of an
	// index. This chain turns that hash into the table index. For example, hash
	// -7967699946375992880L becomes 5, and case 5 then reads one int and calls claim. Only the 42
	// listed hashes are accepted, and they give exactly the indices 0 to 41.
	if (opnum < 0) {
	    if (hash == -1759042886533371945L) {
		opnum = 0;
	    } else if (hash == 4988579199820724621L) {
		opnum = 1;
	    } else if (hash == 9072684261875495977L) {
		opnum = 2;
	    } else if (hash == -1285020766418846897L) {
		opnum = 3;
	    } else if (hash == 5310000997066366062L) {
		opnum = 4;
	    } else if (hash == -7967699946375992880L) {
		opnum = 5;
	    } else if (hash == 4307519785235364821L) {
		opnum = 6;
	    } else if (hash == -4742752445160157748L) {
		opnum = 7;
	    } else if (hash == 6372435647882460713L) {
		opnum = 8;
	    } else if (hash == -1188050694676854277L) {
		opnum = 9;
	    } else if (hash == -6394258989152413670L) {
		opnum = 10;
	    } else if (hash == -8129818761064580467L) {
		opnum = 11;
	    } else if (hash == -3918943997504916993L) {
		opnum = 12;
	    } else if (hash == 4189166375601113673L) {
		opnum = 13;
	    } else if (hash == -1008507534864314892L) {
		opnum = 14;
	    } else if (hash == 3830579513443942783L) {
		opnum = 15;
	    } else if (hash == 5328148590058116621L) {
		opnum = 16;
	    } else if (hash == 9025869131809285062L) {
		opnum = 17;
	    } else if (hash == -5160045434281791105L) {
		opnum = 18;
	    } else if (hash == 8345258849408217881L) {
		opnum = 19;
	    } else if (hash == 7884264897127946545L) {
		opnum = 20;
	    } else if (hash == -4738270092026062322L) {
		opnum = 21;
	    } else if (hash == 4801591821662518099L) {
		opnum = 22;
	    } else if (hash == -7757083268933793451L) {
		opnum = 23;
	    } else if (hash == -1249615866995721309L) {
		opnum = 24;
	    } else if (hash == -709962223453982417L) {
		opnum = 25;
	    } else if (hash == -3302057025558817579L) {
		opnum = 26;
	    } else if (hash == -1115749967077393786L) {
		opnum = 27;
	    } else if (hash == -7601209644632999775L) {
		opnum = 28;
	    } else if (hash == -6340629535662171839L) {
		opnum = 29;
	    } else if (hash == 7892775002583281438L) {
		opnum = 30;
	    } else if (hash == 905183520575560769L) {
		opnum = 31;
	    } else if (hash == -4649883205072144623L) {
		opnum = 32;
	    } else if (hash == 8576058822482212403L) {
		opnum = 33;
	    } else if (hash == 1580814531528253494L) {
		opnum = 34;
	    } else if (hash == 461566679886350278L) {
		opnum = 35;
	    } else if (hash == 5405675892870235754L) {
		opnum = 36;
	    } else if (hash == 2796818063088189438L) {
		opnum = 37;
	    } else if (hash == -91619464101829148L) {
		opnum = 38;
	    } else if (hash == -8592372050372271680L) {
		opnum = 39;
	    } else if (hash == 3341393572402809068L) {
		opnum = 40;
	    } else if (hash == -1072247636396459439L) {
		opnum = 41;
	    } else {
		// Reached for any hash not listed above. This is the only path on which opnum stays
		// negative, and it throws before the target is cast or any argument is read.
		throw new UnmarshalException("invalid method hash");
	    }
	} else {
	    // A non-negative opnum is used as the index directly, so only the whole-interface hash is
	    // compared here. Whether the index is in range is checked later, by the switch default.
	    if (hash != interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// If the runtime passes an object that does not implement the interface, this cast throws
	// ClassCastException. At that point no argument has been read and the input stream has not
	// been released.
	SignatureCaptureControl12WrapperEx server = (SignatureCaptureControl12WrapperEx) obj;
	// Every case follows the same order: read the arguments, release the input stream, invoke the
	// method, then open the result stream with true for a normal return and write the return value
	// if there is one. Releasing the input before the call means the argument side of the call is
	// finished before any server code runs.
	switch (opnum) {
	// The listener is read with readObject and cast. A null listener passes straight through to
	// addDataListener. A stream object of another class fails the cast with ClassCastException,
	// which neither catch clause turns into UnmarshalException.
	case 0:
	    {
		IDataListenerEx $param_IDataListenerEx_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_IDataListenerEx_1 = (IDataListenerEx) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    // Placed in finally so the input stream is released whether the read succeeds, fails
		    // with an IOException, or the cast throws.
		    call.releaseInputStream();
		}
		server.addDataListener($param_IDataListenerEx_1);
		try {
		    // For a void method, the result stream is opened only to mark the call as having
		    // returned normally; nothing is written to it.
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same steps as case 0, with the direct-IO listener type as the argument.
	case 1:
	    {
		IDirectIOListenerEx $param_IDirectIOListenerEx_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_IDirectIOListenerEx_1 = (IDirectIOListenerEx) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.addDirectIOListener($param_IDirectIOListenerEx_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same steps as case 0, with an error-listener argument.
	case 2:
	    {
		IErrorListenerEx $param_IErrorListenerEx_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_IErrorListenerEx_1 = (IErrorListenerEx) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.addErrorListener($param_IErrorListenerEx_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Reads a single String with readObject. A null string reaches beginCapture unchanged.
	case 3:
	    {
		String $param_String_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.beginCapture($param_String_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Reads one int with readInt. That primitive read cannot raise ClassNotFoundException, which
	// is why only IOException is caught here.
	case 4:
	    {
		int $param_int_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.checkHealth($param_int_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same int-argument steps as case 4; the value goes to claim unchanged.
	case 5:
	    {
		int $param_int_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.claim($param_int_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 6:
	    // No arguments, so the input stream is released at once with nothing read, and then
	    // clearInput runs.
	    call.releaseInputStream();
	    server.clearInput();
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	    
	// Another no-argument void call: release input, call close, then signal a normal return.
	case 7:
	    call.releaseInputStream();
	    server.close();
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	    
	// Reads three arguments in declaration order: an int with readInt, then an int[] and an Object
	// with readObject. The order must match the order in which the caller wrote them. Otherwise
	// the bytes meant for one argument are decoded as another type, which fails here or hands the
	// server wrong values.
	case 8:
	    {
		int $param_int_1;
		int[] $param_arrayOf_int_2;
		Object $param_Object_3;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_int_1 = in.readInt();
		    // Only the returned Object[] is written back, so any change the server makes to this
		    // int[] during the call never reaches the caller.
		    $param_arrayOf_int_2 = (int[]) in.readObject();
		    $param_Object_3 = in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		Object[] $result = server.directIO($param_int_1, $param_arrayOf_int_2, $param_Object_3);
		try {
		    ObjectOutput out = call.getResultStream(true);
		    // writeObject accepts null, so a null array from directIO reaches the caller as null.
		    out.writeObject($result);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// No-argument void call, handled like clearInput.
	case 9:
	    call.releaseInputStream();
	    server.endCapture();
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	    
	// Getters take no arguments, so the input stream is released before the call. Boolean results
	// are written with writeBoolean as a bare primitive, without an object wrapper.
	case 10:
	    {
		boolean $result_boolean_1;
		call.releaseInputStream();
		$result_boolean_1 = server.getAutoDisable();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 11:
	    {
		boolean $result_boolean_1;
		call.releaseInputStream();
		$result_boolean_1 = server.getCapDisplay();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 12:
	    {
		boolean $result_boolean_1;
		call.releaseInputStream();
		$result_boolean_1 = server.getCapRealTimeData();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 13:
	    {
		boolean $result_boolean_1;
		call.releaseInputStream();
		$result_boolean_1 = server.getCapUserTerminated();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// String results go through writeObject, so a null from getCheckHealthText is sent back as
	// null instead of failing.
	case 14:
	    {
		String $result_String_1;
		call.releaseInputStream();
		$result_String_1 = server.getCheckHealthText();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 15:
	    {
		boolean $result_boolean_1;
		call.releaseInputStream();
		$result_boolean_1 = server.getClaimed();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Int results are written with writeInt as four raw bytes; the caller must read them back with
	// readInt, not readObject.
	case 16:
	    {
		int $result_int_1;
		call.releaseInputStream();
		$result_int_1 = server.getDataCount();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 17:
	    {
		boolean $result_boolean_1;
		call.releaseInputStream();
		$result_boolean_1 = server.getDataEventEnabled();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// String result handled like case 14; null is allowed.
	case 18:
	    {
		String $result_String_1;
		call.releaseInputStream();
		$result_String_1 = server.getDeviceControlDescription();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Int result handled like case 16.
	case 19:
	    {
		int $result_int_1;
		call.releaseInputStream();
		$result_int_1 = server.getDeviceControlVersion();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 20:
	    {
		boolean $result_boolean_1;
		call.releaseInputStream();
		$result_boolean_1 = server.getDeviceEnabled();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 21:
	    {
		String $result_String_1;
		call.releaseInputStream();
		$result_String_1 = server.getDeviceServiceDescription();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 22:
	    {
		int $result_int_1;
		call.releaseInputStream();
		$result_int_1 = server.getDeviceServiceVersion();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 23:
	    {
		boolean $result_boolean_1;
		call.releaseInputStream();
		$result_boolean_1 = server.getFreezeEvents();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same int-result steps as case 16, for the X maximum.
	case 24:
	    {
		int $result_int_1;
		call.releaseInputStream();
		$result_int_1 = server.getMaximumX();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same int-result steps, for the Y maximum.
	case 25:
	    {
		int $result_int_1;
		call.releaseInputStream();
		$result_int_1 = server.getMaximumY();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 26:
	    {
		String $result_String_1;
		call.releaseInputStream();
		$result_String_1 = server.getPhysicalDeviceDescription();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 27:
	    {
		String $result_String_1;
		call.releaseInputStream();
		$result_String_1 = server.getPhysicalDeviceName();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_String_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// The Point array is sent as a whole with writeObject, each Point inside it included. A null
	// array is sent as null, and an empty array arrives as an empty array.
	case 28:
	    {
		Point[] $result_arrayOfPoint_1;
		call.releaseInputStream();
		$result_arrayOfPoint_1 = server.getPointArray();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_arrayOfPoint_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// The raw byte array also goes through writeObject as a single object, not byte by byte, so
	// its length travels with it.
	case 29:
	    {
		byte[] $result_arrayOf_byte_1;
		call.releaseInputStream();
		$result_arrayOf_byte_1 = server.getRawData();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject($result_arrayOf_byte_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 30:
	    {
		boolean $result_boolean_1;
		call.releaseInputStream();
		$result_boolean_1 = server.getRealTimeDataEnabled();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeBoolean($result_boolean_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Int result handled like case 16.
	case 31:
	    {
		int $result_int_1;
		call.releaseInputStream();
		$result_int_1 = server.getState();
		try {
		    ObjectOutput out = call.getResultStream(true);
		    out.writeInt($result_int_1);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Reads one String, as in case 3, and passes it to open unchanged, null included.
	case 32:
	    {
		String $param_String_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_String_1 = (String) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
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
	    
	// No-argument void call, handled like clearInput.
	case 33:
	    call.releaseInputStream();
	    server.release();
	    try {
		call.getResultStream(true);
	    } catch (IOException e) {
		throw new MarshalException("error marshalling return", e);
	    }
	    break;
	    
	// Removal reads its listener the same way as addition. Whether the deserialized object matches
	// one registered earlier is decided inside removeDataListener, not here.
	case 34:
	    {
		IDataListenerEx $param_IDataListenerEx_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_IDataListenerEx_1 = (IDataListenerEx) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.removeDataListener($param_IDataListenerEx_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	case 35:
	    {
		IDirectIOListenerEx $param_IDirectIOListenerEx_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_IDirectIOListenerEx_1 = (IDirectIOListenerEx) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.removeDirectIOListener($param_IDirectIOListenerEx_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Same steps as case 34, with an error-listener argument.
	case 36:
	    {
		IErrorListenerEx $param_IErrorListenerEx_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_IErrorListenerEx_1 = (IErrorListenerEx) in.readObject();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} catch (ClassNotFoundException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.removeErrorListener($param_IErrorListenerEx_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Setters read one boolean with readBoolean. As in the int cases, only IOException can arise
	// while decoding.
	case 37:
	    {
		boolean $param_boolean_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_boolean_1 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.setAutoDisable($param_boolean_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Boolean setter, same steps as case 37.
	case 38:
	    {
		boolean $param_boolean_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_boolean_1 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.setDataEventEnabled($param_boolean_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Boolean setter, same steps as case 37.
	case 39:
	    {
		boolean $param_boolean_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_boolean_1 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.setDeviceEnabled($param_boolean_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Boolean setter, same steps as case 37.
	case 40:
	    {
		boolean $param_boolean_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_boolean_1 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.setFreezeEvents($param_boolean_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	// Boolean setter, same steps as case 37. This is the last index, 41, matching the table's
	// final entry.
	case 41:
	    {
		boolean $param_boolean_1;
		try {
		    ObjectInput in = call.getInputStream();
		    $param_boolean_1 = in.readBoolean();
		} catch (IOException e) {
		    throw new UnmarshalException("error unmarshalling arguments", e);
		} finally {
		    call.releaseInputStream();
		}
		server.setRealTimeDataEnabled($param_boolean_1);
		try {
		    call.getResultStream(true);
		} catch (IOException e) {
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    }
	    
	default:
	    // Reached only when a non-negative opnum passes the interface-hash check but is 42 or
	    // more. The hash chain only ever yields 0 to 41, so a call chosen by hash never lands
	    // here.
	    throw new UnmarshalException("invalid method number");
	}
    }
}
