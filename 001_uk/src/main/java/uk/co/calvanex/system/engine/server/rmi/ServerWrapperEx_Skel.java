/*
 * Carries out remote calls on a ServerWrapperEx. dispatch first works out which operation is
 * wanted. A non-negative opnum is used directly once the caller's hash equals interfaceHash; a
 * negative opnum is replaced by looking its hash up in a fixed chain. It then reads that
 * operation's arguments from the call's input stream in parameter order, releases the stream,
 * invokes the matching server method and writes any return value to the result stream. The
 * operations table, the hash chain and the switch cases share one numbering from 0 to 28, so index
 * i names the same method in all three.
 */
package uk.co.calvanex.system.engine.server.rmi;

import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.UnmarshalException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.SkeletonMismatchException;
import java.util.Vector;

import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.query.QQuery;

/**
 * Keeps only static final data, so dispatch carries nothing over from one call to the next;
 * getOperations describes the methods and dispatch performs them.
 */
final public class ServerWrapperEx_Skel implements java.rmi.server.Skeleton
{
    /**
     * The 29 method signatures in alphabetical order of method name, with overloads in the order
     * listed. Entry i must match switch case i and the hash chain value i, so adding, removing or
     * reordering a method means changing all three together.
     */
    private static final Operation[] operations = {
	new Operation("void addUpdateListener(uk.co.calvanex.system.engine.server.rmi.IUpdateListenerEx)"),
	new Operation("void commit()"),
	new Operation("void deleteAll(java.lang.String)"),
	new Operation("void errlog(java.lang.String)"),
	new Operation("java.util.Vector fetchAll(java.lang.String)"),
	new Operation("java.util.Vector fetchBy(java.lang.String, java.lang.String, java.lang.Object)"),
	new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchCondition(java.lang.String, java.lang.Object, java.lang.String)"),
	new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchCondition(java.lang.String, java.lang.String)"),
	new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchConditionEx(java.lang.String, java.lang.String)"),
	new Operation("java.lang.Object fetchEqual(java.lang.String, java.lang.Object[])"),
	new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchOpen(java.lang.String, java.lang.Object, boolean)"),
	new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchOpen(java.lang.String, boolean)"),
	new Operation("uk.co.calvanex.system.engine.server.rmi.IHandleEx fetchOpen(java.lang.String, java.lang.Object[], int, int, boolean)"),
	new Operation("java.util.Vector fetchQuery(java.lang.String, uk.co.calvanex.system.query.QQuery)"),
	new Operation("java.lang.String getForceDbname()"),
	new Operation("boolean isStateless()"),
	new Operation("void postData(java.util.Vector)"),
	new Operation("void postData(java.util.Vector, boolean)"),
	new Operation("void postDataEx(java.util.Vector, uk.co.calvanex.system.iface.IRootData)"),
	new Operation("void postDataEx(java.util.Vector, uk.co.calvanex.system.iface.IRootData, boolean)"),
	new Operation("void postRecord(uk.co.calvanex.system.iface.IFlattened)"),
	new Operation("void postRecordEx(uk.co.calvanex.system.iface.IFlatten, uk.co.calvanex.system.iface.IRootData)"),
	new Operation("void postRecords(java.util.Vector)"),
	new Operation("void postRecordsEx(java.util.Vector, uk.co.calvanex.system.iface.IRootData)"),
	new Operation("void removeUpdateListener(uk.co.calvanex.system.engine.server.rmi.IUpdateListenerEx)"),
	new Operation("void rollback()"),
	new Operation("void sendMail(uk.co.calvanex.system.iface.IInput)"),
	new Operation("void setForceDbname(java.lang.String)"),
	new Operation("void terminate()")
    };
    
    /**
     * Compared only when opnum is zero or above. A caller sending any other hash with a numbered
     * call is rejected with SkeletonMismatchException rather than dispatched.
     */
    private static final long interfaceHash = -7622276351329388474L;
    
    /**
     * Returns a shallow copy, so callers can't swap entries in the shared static array. The
     * Operation objects themselves stay shared.
     */
    public Operation[] getOperations()
    {
	return operations.clone();
    }
    
    /**
     * Handles one call. server must be a ServerWrapperEx, or the cast below throws
     * ClassCastException. Failures reading arguments become UnmarshalException and failures
     * writing the result become MarshalException. Anything the server method throws leaves this
     * method unchanged, before a result stream is opened.
     */
    public void dispatch(Remote server,
			 RemoteCall call,
			 int opnum,
			 long hash) throws Exception
    {
	// Working copy that the hash lookup may overwrite, leaving opnum as received.
	int methodNum = opnum;
	// A negative operation number means the method is identified by its hash
	if(methodNum<0)
	{
	    // Each hash maps to its method's index in operations. For example, hash
	    // 8461082169793485964L gives 1, which case 1 runs as commit(). An unknown hash fails here,
	    // before the cast or any argument read, and interfaceHash is not checked on this path.
	    if (hash== 7455188064017952703L)
	    {
		methodNum = 0;
	    }
	    else if (hash== 8461082169793485964L)
	    {
		methodNum = 1;
	    }
	    else if (hash== -3695610198201300180L)
	    {
		methodNum = 2;
	    }
	    else if (hash== 3952278229383403560L)
	    {
		methodNum = 3;
	    }
	    else if (hash== 9183586846825084879L)
	    {
		methodNum = 4;
	    }
	    else if (hash== 8486107892758491846L)
	    {
		methodNum = 5;
	    }
	    else if (hash== -3628263499301809215L)
	    {
		methodNum = 6;
	    }
	    else if (hash== 2428822006489791031L)
	    {
		methodNum = 7;
	    }
	    else if (hash== 5783763800205396895L)
	    {
		methodNum = 8;
	    }
	    else if (hash== 8888393021371170148L)
	    {
		methodNum = 9;
	    }
	    else if (hash== -652038449238081028L)
	    {
		methodNum = 10;
	    }
	    else if (hash== 1879053855881968857L)
	    {
		methodNum = 11;
	    }
	    else if (hash== -903241808634701360L)
	    {
		methodNum = 12;
	    }
	    else if (hash== 7559192676259512721L)
	    {
		methodNum = 13;
	    }
	    else if (hash== 3125334852006583328L)
	    {
		methodNum = 14;
	    }
	    else if (hash== -1212496536443950616L)
	    {
		methodNum = 15;
	    }
	    else if (hash== 9165917358466428231L)
	    {
		methodNum = 16;
	    }
	    else if (hash== 5333622265012289857L)
	    {
		methodNum = 17;
	    }
	    else if (hash== 2085102255192286197L)
	    {
		methodNum = 18;
	    }
	    else if (hash== -8556859450604219202L)
	    {
		methodNum = 19;
	    }
	    else if (hash== -4161914249016424905L)
	    {
		methodNum = 20;
	    }
	    else if (hash== -378685307293484188L)
	    {
		methodNum = 21;
	    }
	    else if (hash== -1446657018395371210L)
	    {
		methodNum = 22;
	    }
	    else if (hash== 7968253615586164852L)
	    {
		methodNum = 23;
	    }
	    else if (hash== 3800414525599544798L)
	    {
		methodNum = 24;
	    }
	    else if (hash== -2202008398766919932L)
	    {
		methodNum = 25;
	    }
	    else if (hash== -1654295002230523581L)
	    {
		methodNum = 26;
	    }
	    else if (hash== -7583837351810988230L)
	    {
		methodNum = 27;
	    }
	    else if (hash== -4555015157637028329L)
	    {
		methodNum = 28;
	    }
	    else
	    {
		// The chain only ever yields 0 to 28, so a call resolved by hash can never reach the
		// switch default.
		throw new UnmarshalException("invalid method hash");
	    }
	}
	else
	{
	    // A numbered call is accepted only with the matching interface hash. The number itself is
	    // not range-checked here: opnum 29 with the right hash passes this test and fails later at
	    // the switch default.
	    if (hash!= interfaceHash)
		throw new SkeletonMismatchException("interface hash mismatch");
	}
	
	// Runs after the hash checks, so hash errors are reported whatever the server's type. An
	// out-of-range number fails only after this cast.
	ServerWrapperEx imTheServer = (ServerWrapperEx) server;

	// Every case keeps the same order: read arguments exactly as the client wrote them, release
	// the input stream, call the server, then open the result stream. Reading in another order, or
	// reading a primitive as an object, would misalign the stream for every later argument.
	switch (methodNum)
	{
	    case 0:
		IUpdateListenerEx arg00;
		try
		{
		    ObjectInput in = call.getInputStream();
		    // The cast turns a wrong argument type into ClassCastException. Neither catch below
		    // handles it, so it escapes without being wrapped as UnmarshalException.
		    arg00 = (IUpdateListenerEx) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    // I/O and missing-class failures are both wrapped as UnmarshalException, so the caller
		    // sees one exception type for unreadable arguments.
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    // Runs on success and on failure, so the input stream is released before the server is
		    // called and before an unmarshalling error propagates.
		    call.releaseInputStream();
		}
		// This registers the listener; case 24 removes it through the same argument handling.
		imTheServer.addUpdateListener(arg00);
		try
		{
		    // A void method still opens the result stream with true to report a normal return, but
		    // writes nothing to it.
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 1:
		// There are no arguments, but the input stream is still released before the server call,
		// as in the cases that read arguments.
		call.releaseInputStream();
		imTheServer.commit();
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 2:
		String arg10;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg10 = (String) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// Reached only if the String argument was read without error; a read failure never calls
		// deleteAll.
		imTheServer.deleteAll(arg10);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 3:
		String arg20;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg20 = (String) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// Same single-String pattern as case 2, sent to errlog instead.
		imTheServer.errlog(arg20);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 4:
		String arg30;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg30 = (String) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// The whole Vector is written as one object, so the client gets a copy built from the
		// serialized form.
		Vector result6 = imTheServer.fetchAll(arg30);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result6);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 5:
		String arg40;
		String arg41;
		Object arg42;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg40 = (String) in.readObject();
		    arg41 = (String) in.readObject();
		    // Read with no cast, so any deserializable object or null is passed to fetchBy as the
		    // third argument.
		    arg42 = in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		Vector result7 = imTheServer.fetchBy(arg40,
						     arg41,
						     arg42);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result7);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 6:
		String arg50;
		Object arg51;
		String arg52;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg50 = (String) in.readObject();
		    // The Object sits between two Strings here, so this overload's read order differs from
		    // case 7 and must match the client's write order exactly.
		    arg51 = in.readObject();
		    arg52 = (String) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// Case 6 has three arguments (String, Object, String) and case 7 has two Strings. The case
		// number alone chooses the overload, because the stream does not record argument types.
		IHandleEx result8 = imTheServer.fetchCondition(arg50,
							       arg51,
							       arg52);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result8);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 7:
		String arg60;
		String arg61;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg60 = (String) in.readObject();
		    arg61 = (String) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		IHandleEx result9 = imTheServer.fetchCondition(arg60,
							       arg61);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result9);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 8:
		String arg70;
		String arg71;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg70 = (String) in.readObject();
		    arg71 = (String) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// Same two-String read as case 7, but dispatched to fetchConditionEx.
		IHandleEx result10 = imTheServer.fetchConditionEx(arg70,
								  arg71);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result10);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 9:
		String arg80;
		Object[] arg81;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg80 = (String) in.readObject();
		    // The second argument must arrive as an array object; a single value here fails the
		    // cast with ClassCastException.
		    arg81 = (Object[]) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		Object result11 = imTheServer.fetchEqual(arg80,
							 arg81);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result11);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 10:
		String arg90;
		Object arg91;
		boolean arg92;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg90 = (String) in.readObject();
		    arg91 = in.readObject();
		    // A primitive boolean is read with readBoolean, not readObject; the client must have
		    // written it with writeBoolean.
		    arg92 = in.readBoolean();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// fetchOpen has three overloads: case 10 takes String, Object, boolean; case 11 takes
		// String, boolean; case 12 takes String, Object[], int, int, boolean.
		IHandleEx result12 = imTheServer.fetchOpen(arg90,
							   arg91,
							   arg92);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result12);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 11:
		String arg100;
		boolean arg101;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg100 = (String) in.readObject();
		    arg101 = in.readBoolean();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		IHandleEx result13 = imTheServer.fetchOpen(arg100,
							   arg101);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result13);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 12:
		String arg110;
		Object[] arg111;
		int arg112;
		int arg113;
		boolean arg114;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg110 = (String) in.readObject();
		    arg111 = (Object[]) in.readObject();
		    // The two ints are read in the order written. Swapping these lines would silently pass
		    // each value to the other parameter.
		    arg112 = in.readInt();
		    arg113 = in.readInt();
		    arg114 = in.readBoolean();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		IHandleEx result14 = imTheServer.fetchOpen(arg110,
							   arg111,
							   arg112,
							   arg113,
							   arg114);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result14);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 13:
		String arg120;
		QQuery arg121;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg120 = (String) in.readObject();
		    // A QQuery object is read here and handed to fetchQuery.
		    arg121 = (QQuery) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		Vector result15 = imTheServer.fetchQuery(arg120,
							 arg121);
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    out.writeObject(result15);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 14:
		// No arguments are read, but the stream is released first, as in case 1.
		call.releaseInputStream();
		String result16 = imTheServer.getForceDbname();
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    // A null name is written as a null object, so the caller gets null back.
		    out.writeObject(result16);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 15:
		call.releaseInputStream();
		boolean result17 = imTheServer.isStateless();
		try
		{
		    ObjectOutput out = call.getResultStream(true);
		    // The primitive result is written with writeBoolean, so the caller must read it back
		    // with readBoolean.
		    out.writeBoolean(result17);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 16:
		Vector arg160;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg160 = (Vector) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// Case 16 takes one Vector and case 17 takes a Vector plus a boolean; the case number
		// picks the postData overload.
		imTheServer.postData(arg160);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 17:
		Vector arg170;
		boolean arg171;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg170 = (Vector) in.readObject();
		    // The boolean comes after the Vector, matching the parameter order of postData(Vector,
		    // boolean).
		    arg171 = in.readBoolean();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		imTheServer.postData(arg170,
				     arg171);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 18:
		Vector arg180;
		IRootData arg181;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg180 = (Vector) in.readObject();
		    // The IRootData follows the Vector; case 19 reads the same two objects and then a
		    // trailing boolean.
		    arg181 = (IRootData) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		imTheServer.postDataEx(arg180,
				       arg181);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 19:
		Vector arg190;
		IRootData arg191;
		boolean arg192;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg190 = (Vector) in.readObject();
		    arg191 = (IRootData) in.readObject();
		    arg192 = in.readBoolean();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		imTheServer.postDataEx(arg190,
				       arg191,
				       arg192);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 20:
		IFlattened arg200;
		try
		{
		    ObjectInput in = call.getInputStream();
		    // IFlattened (case 20) and IFlatten (case 21) are different types, so an object of one
		    // type sent to the other operation fails its cast.
		    arg200 = (IFlattened) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		imTheServer.postRecord(arg200);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 21:
		IFlatten arg210;
		IRootData arg211;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg210 = (IFlatten) in.readObject();
		    arg211 = (IRootData) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// Both arguments have already been read and the stream released before the record is
		// posted.
		imTheServer.postRecordEx(arg210,
					 arg211);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 22:
		Vector arg220;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg220 = (Vector) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// Case 22 takes one Vector and case 23 adds an IRootData, in the same order as postDataEx
		// in case 18.
		imTheServer.postRecords(arg220);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 23:
		Vector arg230;
		IRootData arg231;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg230 = (Vector) in.readObject();
		    arg231 = (IRootData) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		imTheServer.postRecordsEx(arg230,
					  arg231);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 24:
		IUpdateListenerEx arg240;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg240 = (IUpdateListenerEx) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// Unregisters a listener read in the same way as case 0. The listener object arrives
		// through deserialization like any other argument.
		imTheServer.removeUpdateListener(arg240);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 25:
		call.releaseInputStream();
		// rollback, like commit in case 1, takes no arguments and returns nothing, but still
		// signals a normal return afterwards.
		imTheServer.rollback();
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 26:
		IInput arg260;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg260 = (IInput) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// The IInput argument is read as one object and passed to sendMail.
		imTheServer.sendMail(arg260);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 27:
		String arg270;
		try
		{
		    ObjectInput in = call.getInputStream();
		    arg270 = (String) in.readObject();
		}
		catch (java.io.IOException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		catch (java.lang.ClassNotFoundException e)
		{
		    throw new UnmarshalException("error unmarshalling arguments", e);
		}
		finally
		{
		    call.releaseInputStream();
		}
		// Sets the name that getForceDbname (case 14) returns through this interface.
		imTheServer.setForceDbname(arg270);
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    case 28:
		call.releaseInputStream();
		// terminate is handled like commit and rollback: release the input, invoke, then open an
		// empty result stream.
		imTheServer.terminate();
		try
		{
		    call.getResultStream(true);
		}
		catch (java.io.IOException e)
		{
		    throw new MarshalException("error marshalling return", e);
		}
		break;
	    default:
		// Reached only by a numbered call above 28 (or another value with no case) that passed the
		// interface hash check.
		throw new UnmarshalException("invalid method number");
	}
    }
}
