/*
 * Client-side RMI proxy for a remote keylock device control: each public method forwards one call
 * of the IKeylockControl12Ex interface to the remote object behind the inherited RemoteRef, then
 * returns its result or rethrows its exception. A static initializer chooses once, for the whole
 * class, between two call protocols and stores the choice in useNewInvoke. On the reflective
 * protocol a method passes a cached Method, its arguments boxed into an Object array, and a
 * per-method hash. On the legacy protocol it opens a RemoteCall by operation number, writes
 * arguments and reads the result in a fixed order, then releases the call. Every method shares one
 * exception funnel: runtime and remote exceptions pass through, device exceptions pass through
 * where declared, and any other checked exception is wrapped.
 */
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
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * Implements the remote interface so the stub can stand wherever IKeylockControl12Ex is expected;
 * it keeps no instance state beyond the inherited ref.
 */
public final class KeylockControl12WrapperEx_Stub extends RemoteStub
		implements IKeylockControl12Ex, Remote
{
	/**
	 * Fixed serial version so a serialized stub matches this class on both ends of the connection.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Set once by the static initializer and read by every method to pick its protocol; true only
	 * when RemoteRef has the four-argument invoke and all 26 interface methods below were found.
	 */
	private static boolean useNewInvoke;
	/**
	 * Cached reflective handles used only on the reflective path; each numeric suffix equals that
	 * method's index in operations, which is also the operation number the legacy path passes to
	 * newCall.
	 */
	private static Method $method_addDirectIOListener_0;
	private static Method $method_addStatusUpdateListener_1;
	private static Method $method_checkHealth_2;
	private static Method $method_claim_3;
	private static Method $method_close_4;
	private static Method $method_directIO_5;
	private static Method $method_getCheckHealthText_6;
	private static Method $method_getClaimed_7;
	private static Method $method_getDeviceControlDescription_8;
	private static Method $method_getDeviceControlVersion_9;
	private static Method $method_getDeviceEnabled_10;
	private static Method $method_getDeviceServiceDescription_11;
	private static Method $method_getDeviceServiceVersion_12;
	private static Method $method_getFreezeEvents_13;
	private static Method $method_getKeyPosition_14;
	private static Method $method_getPhysicalDeviceDescription_15;
	private static Method $method_getPhysicalDeviceName_16;
	private static Method $method_getPositionCount_17;
	private static Method $method_getState_18;
	private static Method $method_open_19;
	private static Method $method_release_20;
	private static Method $method_removeDirectIOListener_21;
	private static Method $method_removeStatusUpdateListener_22;
	private static Method $method_setDeviceEnabled_23;
	private static Method $method_setFreezeEvents_24;
	private static Method $method_waitForKeylockChange_25;

	// Uses the reflective RemoteRef.invoke when available, otherwise the legacy call protocol
	static
	{
		// One try covers the probe and every lookup, so a NoSuchMethodException from any of them
		// lands in the single catch below.
		try
		{
			// Probes for RemoteRef.invoke(Remote, Method, Object[], long); if this runtime lacks
			// it, the lookup throws before any Method field is assigned.
			RemoteRef.class.getMethod("invoke", new Class[] {
					Remote.class, java.lang.reflect.Method.class,
					Object[].class, Long.TYPE });
			// Set before the interface lookups; if one of those later fails, the catch turns it
			// back to false, so the reflective path is never chosen while a Method handle is
			// missing.
			useNewInvoke = true;
			// Parameter types must match the interface declaration exactly, or getMethod throws
			// and the whole class falls back to the legacy protocol.
			$method_addDirectIOListener_0 = IKeylockControl12Ex.class.getMethod(
					"addDirectIOListener", new Class[] { IDirectIOListenerEx.class });

			$method_addStatusUpdateListener_1 = IKeylockControl12Ex.class
					.getMethod("addStatusUpdateListener",
							new Class[] { IStatusUpdateListenerEx.class });

			// Integer.TYPE names the primitive int parameter; Integer.class would not match and
			// would force the fallback.
			$method_checkHealth_2 = IKeylockControl12Ex.class.getMethod("checkHealth",
					new Class[] { Integer.TYPE });
			$method_claim_3 = IKeylockControl12Ex.class.getMethod("claim",
					new Class[] { Integer.TYPE });
			// The empty parameter array here and the plain getMethod(name) form used below both
			// find a no-argument method.
			$method_close_4 = IKeylockControl12Ex.class.getMethod("close", new Class[] {});

			// Matches directIO(int, int[], Object), mixing a primitive type, an array class and
			// Object.
			$method_directIO_5 = IKeylockControl12Ex.class.getMethod("directIO",
					new Class[] { Integer.TYPE, int[].class, Object.class });
			$method_getCheckHealthText_6 = IKeylockControl12Ex.class
					.getMethod("getCheckHealthText");
			$method_getClaimed_7 = IKeylockControl12Ex.class.getMethod("getClaimed");

			$method_getDeviceControlDescription_8 = IKeylockControl12Ex.class
					.getMethod("getDeviceControlDescription");
			$method_getDeviceControlVersion_9 = IKeylockControl12Ex.class
					.getMethod("getDeviceControlVersion");
			$method_getDeviceEnabled_10 = IKeylockControl12Ex.class
					.getMethod("getDeviceEnabled");
			$method_getDeviceServiceDescription_11 = IKeylockControl12Ex.class
					.getMethod("getDeviceServiceDescription");
			$method_getDeviceServiceVersion_12 = IKeylockControl12Ex.class
					.getMethod("getDeviceServiceVersion");
			$method_getFreezeEvents_13 = IKeylockControl12Ex.class
					.getMethod("getFreezeEvents");
			$method_getKeyPosition_14 = IKeylockControl12Ex.class.getMethod("getKeyPosition");
			$method_getPhysicalDeviceDescription_15 = IKeylockControl12Ex.class
					.getMethod("getPhysicalDeviceDescription");
			$method_getPhysicalDeviceName_16 = IKeylockControl12Ex.class
					.getMethod("getPhysicalDeviceName");
			$method_getPositionCount_17 = IKeylockControl12Ex.class
					.getMethod("getPositionCount");
			$method_getState_18 = IKeylockControl12Ex.class.getMethod("getState");
			$method_open_19 = IKeylockControl12Ex.class.getMethod("open",
					new Class[] { String.class });
			$method_release_20 = IKeylockControl12Ex.class.getMethod("release");

			$method_removeDirectIOListener_21 = IKeylockControl12Ex.class.getMethod(
					"removeDirectIOListener", new Class[] { IDirectIOListenerEx.class });

			$method_removeStatusUpdateListener_22 = IKeylockControl12Ex.class
					.getMethod("removeStatusUpdateListener",
							new Class[] { IStatusUpdateListenerEx.class });

			// Boolean.TYPE selects the primitive boolean parameter; the boxed Boolean class would
			// not be found.
			$method_setDeviceEnabled_23 = IKeylockControl12Ex.class.getMethod("setDeviceEnabled",
					new Class[] { Boolean.TYPE });
			$method_setFreezeEvents_24 = IKeylockControl12Ex.class.getMethod("setFreezeEvents",
					new Class[] { Boolean.TYPE });
			// The two int parameter types must stay in declaration order, keyPosition then
			// timeout.
			$method_waitForKeylockChange_25 = IKeylockControl12Ex.class.getMethod(
					"waitForKeylockChange", new Class[] { Integer.TYPE, Integer.TYPE });
		}
		catch (NoSuchMethodException e)
		{
			// Handles assigned before the failure keep their values but go unused, since every
			// method tests useNewInvoke first.
			useNewInvoke = false;
		}
	}

	/**
	 * Sent with every legacy call so the server can check that both ends agree on this interface;
	 * the reflective path does not use it.
	 */
	private static final long interfaceHash = 3854191718544441615L;

	/**
	 * Operation descriptors indexed by legacy operation number: position 0 is addDirectIOListener
	 * and 25 is waitForKeylockChange. Inserting or reordering an entry would shift every number
	 * passed to newCall below. The trailing [] in the directIO entry marks its Object[] return
	 * type.
	 */
	private static final java.rmi.server.Operation[] operations =
			{ new java.rmi.server.Operation(
					"void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
					new java.rmi.server.Operation(
							"void addStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
					new java.rmi.server.Operation("void checkHealth(int)"),
					new java.rmi.server.Operation("void claim(int)"),
					new java.rmi.server.Operation("void close()"),
					new java.rmi.server.Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
					new java.rmi.server.Operation("java.lang.String getCheckHealthText()"),
					new java.rmi.server.Operation("boolean getClaimed()"),
					new java.rmi.server.Operation("java.lang.String getDeviceControlDescription()"),
					new java.rmi.server.Operation("int getDeviceControlVersion()"),
					new java.rmi.server.Operation("boolean getDeviceEnabled()"),
					new java.rmi.server.Operation("java.lang.String getDeviceServiceDescription()"),
					new java.rmi.server.Operation("int getDeviceServiceVersion()"),
					new java.rmi.server.Operation("boolean getFreezeEvents()"),
					new java.rmi.server.Operation("int getKeyPosition()"),
					new java.rmi.server.Operation("java.lang.String getPhysicalDeviceDescription()"),
					new java.rmi.server.Operation("java.lang.String getPhysicalDeviceName()"),
					new java.rmi.server.Operation("int getPositionCount()"),
					new java.rmi.server.Operation("int getState()"),
					new java.rmi.server.Operation("void open(java.lang.String)"),
					new java.rmi.server.Operation("void release()"),
					new java.rmi.server.Operation(
							"void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
					new java.rmi.server.Operation(
							"void removeStatusUpdateListener(uk.co.calvanex.system.jpos.services.rmi.IStatusUpdateListenerEx)"),
					new java.rmi.server.Operation("void setDeviceEnabled(boolean)"),
					new java.rmi.server.Operation("void setFreezeEvents(boolean)"),
					new java.rmi.server.Operation("void waitForKeylockChange(int, int)") };

	/**
	 * Leaves the inherited ref unset; every call method dereferences ref, so a stub built this way
	 * needs its ref restored, for example by deserialization, before any call.
	 */
	public KeylockControl12WrapperEx_Stub()
	{
	}

	/**
	 * Binds the stub to the given reference, which carries every call made by the methods below.
	 */
	public KeylockControl12WrapperEx_Stub(RemoteRef ref)
	{
		super(ref);
	}

	/**
	 * Forwards a listener registration and expects no result. The listener is serialized into the
	 * call, so it must be serializable or an exported remote object.
	 */
	public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException
	{

		try
		{
			// The branch is fixed at class load, so every call on every instance takes the same
			// protocol.
			if (useNewInvoke)
			{
				// The long identifies this method to the server and must equal the hash the server
				// computes for the same signature.
				ref.invoke(this, $method_addDirectIOListener_0, new Object[] { listener },
						4988579199820724621L);
			}
			else
			{
				
				// Operation number 0 selects the first entry in operations and must agree with the
				// server's numbering under interfaceHash.
				RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					// Arguments go out in declaration order, and the server reads them back in
					// that order.
					out.writeObject(listener);
				}
				catch (IOException e)
				{
					// Any stream failure while writing becomes a MarshalException, which is a
					// RemoteException, so it leaves through the RemoteException catch unchanged.
					throw new MarshalException("error marshalling arguments", e);
				}
				
				// Sends the call and waits for the reply; an exception thrown on the server is
				// rethrown here.
				ref.invoke(call);
				
				// Releases the call after the reply; nothing is read back because the method
				// returns void.
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			// Runtime exceptions are rethrown as they are, before the general Exception catch can
			// wrap them.
			throw e;
		}
		catch (RemoteException e)
		{
			// Remote failures, including the marshalling ones raised above, keep their own type
			// for the caller.
			throw e;
		}
		catch (Exception e)
		{
			// Any other checked exception is not declared here, so it is wrapped in
			// UnexpectedException, itself a RemoteException.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same flow as addDirectIOListener, using operation number 1 and the status listener as the
	 * sole argument.
	 */
	public void addStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_addStatusUpdateListener_1, new Object[] { listener },
						4113261893922928172L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reflective path boxes level into an Integer. The legacy path writes it as a raw int
	 * under operation number 2.
	 */
	public void checkHealth(int level) throws RemoteException, JposException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_checkHealth_2, new Object[] { new Integer(level) },
						5310000997066366062L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					// Written as a primitive, so the server must read it with readInt rather than
					// readObject.
					out.writeInt(level);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			// This method declares JposException, so device errors pass through unwrapped instead
			// of becoming UnexpectedException.
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Marshalled exactly like checkHealth, with timeout as the only int argument and operation
	 * number 3.
	 */
	public void claim(int timeout) throws RemoteException, JposException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_claim_3, new Object[] { new Integer(timeout) },
						-7967699946375992880L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeInt(timeout);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No arguments: the reflective path passes null for the argument array, and the legacy path
	 * invokes the call without touching its output stream.
	 */
	public void close() throws RemoteException, JposException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_close_4, null, -4742752445160157748L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The data array is sent as a serialized copy. The remote side returns data and object as it
	 * left them, for the caller to copy back.
	 */
	public Object[] directIO(int command, int[] data, Object object) throws RemoteException, JposException
	{

		try
		{
			if (useNewInvoke)
			{
				// The command int is boxed, while data and object go into the argument array as
				// given.
				Object $result = ref.invoke(this, $method_directIO_5, new Object[] { new Integer(command), data, object },
						6372435647882460713L);
				// The reply arrives as Object and is cast to Object[]; a reply of any other type
				// throws ClassCastException, which leaves through the RuntimeException catch.
				return ((Object[]) $result);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					// Wire order is command, data, object; the server reads in this order, so
					// changing it would mix up the arguments.
					out.writeInt(command);
					out.writeObject(data);
					out.writeObject(object);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				Object[] $result;
				try
				{
					ObjectInput in = call.getInputStream();
					// The whole reply array comes back in one readObject call, and the cast
					// rejects any other type.
					$result = (Object[]) in.readObject();
				}
				catch (IOException e)
				{
					// Both read failures become UnmarshalException, so the caller sees only a
					// RemoteException.
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (ClassNotFoundException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					// done runs in finally, so the call is released whether the read succeeds or
					// fails.
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns a String. The legacy path reads it with readObject, so a class that cannot be
	 * resolved on this side also surfaces as UnmarshalException.
	 */
	public String getCheckHealthText() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result =
						ref.invoke(this, $method_getCheckHealthText_6, null, -1008507534864314892L);
				return ((String) $result);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
				
				ref.invoke(call);
				
				String $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (ClassNotFoundException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					// Released in finally, as with every method that reads a reply.
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns a boolean. The reflective path gets a Boolean and unboxes it, while the legacy path
	 * reads a raw boolean, the form a primitive return takes on the wire.
	 */
	public boolean getClaimed() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result =
						ref.invoke(this, $method_getClaimed_7, null, 3830579513443942783L);
				return ((java.lang.Boolean) $result).booleanValue();
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
				
				ref.invoke(call);
				
				boolean $result;
				try
				{
					ObjectInput in = call.getInputStream();
					// readBoolean cannot raise ClassNotFoundException, so this method wraps only
					// IOException.
					$result = in.readBoolean();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same String read as getCheckHealthText under operation number 8. JposException is not
	 * declared here, so any checked exception other than RemoteException is wrapped.
	 */
	public String getDeviceControlDescription() throws RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result = ref.invoke(this, $method_getDeviceControlDescription_8, null,
						-5160045434281791105L);
				return ((String) $result);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
				
				ref.invoke(call);
				
				String $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (ClassNotFoundException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Returns an int. The reflective path unboxes an Integer, and the legacy path reads a raw int
	 * with readInt under operation number 9.
	 */
	public int getDeviceControlVersion() throws RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result = ref.invoke(this, $method_getDeviceControlVersion_9, null,
						8345258849408217881L);
				return ((java.lang.Integer) $result).intValue();
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
				
				ref.invoke(call);
				
				int $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same boolean read as getClaimed under operation number 10, with JposException passed
	 * through.
	 */
	public boolean getDeviceEnabled() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result =
						ref.invoke(this, $method_getDeviceEnabled_10, null, 7884264897127946545L);
				return ((java.lang.Boolean) $result).booleanValue();
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
				
				ref.invoke(call);
				
				boolean $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * String read under operation number 11, with JposException passed through.
	 */
	public String getDeviceServiceDescription() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result = ref.invoke(this, $method_getDeviceServiceDescription_11, null,
						-4738270092026062322L);
				return ((String) $result);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
				
				ref.invoke(call);
				
				String $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (ClassNotFoundException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Int read under operation number 12, unboxed on the reflective path and read raw on the
	 * legacy path.
	 */
	public int getDeviceServiceVersion() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result = ref.invoke(this, $method_getDeviceServiceVersion_12, null,
						4801591821662518099L);
				return ((java.lang.Integer) $result).intValue();
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
				
				ref.invoke(call);
				
				int $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Boolean read under operation number 13, with the same release-in-finally as the other
	 * getters.
	 */
	public boolean getFreezeEvents() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result =
						ref.invoke(this, $method_getFreezeEvents_13, null, -7757083268933793451L);
				return ((java.lang.Boolean) $result).booleanValue();
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
				
				ref.invoke(call);
				
				boolean $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Int read under operation number 14; the value is whatever the remote object reports, and no
	 * range check is made here.
	 */
	public int getKeyPosition() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result =
						ref.invoke(this, $method_getKeyPosition_14, null, 2149545837374559340L);
				return ((java.lang.Integer) $result).intValue();
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
				
				ref.invoke(call);
				
				int $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * String read under operation number 15.
	 */
	public String getPhysicalDeviceDescription() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result = ref.invoke(this, $method_getPhysicalDeviceDescription_15, null,
						-3302057025558817579L);
				return ((String) $result);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
				
				ref.invoke(call);
				
				String $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (ClassNotFoundException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * String read under operation number 16; a null reply is returned as null.
	 */
	public String getPhysicalDeviceName() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result = ref.invoke(this, $method_getPhysicalDeviceName_16, null,
						-1115749967077393786L);
				return ((String) $result);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
				
				ref.invoke(call);
				
				String $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				catch (ClassNotFoundException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Int read under operation number 17.
	 */
	public int getPositionCount() throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result =
						ref.invoke(this, $method_getPositionCount_17, null, 3017534931414335735L);
				return ((java.lang.Integer) $result).intValue();
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
				
				ref.invoke(call);
				
				int $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Int read under operation number 18. Like getDeviceControlVersion, it declares no
	 * JposException, so such errors arrive wrapped in UnexpectedException.
	 */
	public int getState() throws RemoteException
	{
		try
		{
			if (useNewInvoke)
			{
				Object $result =
						ref.invoke(this, $method_getState_18, null, 905183520575560769L);
				return ((java.lang.Integer) $result).intValue();
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
				
				ref.invoke(call);

				int $result;
				try
				{
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				}
				catch (IOException e)
				{
					throw new UnmarshalException("error unmarshalling return", e);
				}
				finally
				{
					ref.done(call);
				}
				return $result;
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends logicalName with writeObject under operation number 19, so a null name travels as
	 * null.
	 */
	public void open(String logicalName) throws RemoteException, JposException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_open_19, new Object[] { logicalName }, -4649883205072144623L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(logicalName);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * No arguments, the same shape as close, under operation number 20.
	 */
	public void release() throws RemoteException, JposException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_release_20, null, 8576058822482212403L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Mirrors addDirectIOListener under operation number 21, serializing the listener again for
	 * this call.
	 */
	public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_removeDirectIOListener_21, new Object[] { listener },
						461566679886350278L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Mirrors addStatusUpdateListener under operation number 22.
	 */
	public void removeStatusUpdateListener(IStatusUpdateListenerEx listener) throws RemoteException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_removeStatusUpdateListener_22, new Object[] { listener },
						-1618700296581765409L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * The reflective path passes the shared Boolean.TRUE or Boolean.FALSE constant. The legacy
	 * path writes a raw boolean with writeBoolean under operation number 23.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws RemoteException, JposException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_setDeviceEnabled_23,
						new Object[] { deviceEnabled ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE },
						-8592372050372271680L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeBoolean(deviceEnabled);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Same marshalling as setDeviceEnabled, under operation number 24.
	 */
	public void setFreezeEvents(boolean freezeEvents) throws RemoteException, JposException
	{

		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_setFreezeEvents_24,
						new Object[] { freezeEvents ? java.lang.Boolean.TRUE : java.lang.Boolean.FALSE },
						3341393572402809068L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeBoolean(freezeEvents);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	/**
	 * Sends two ints, keyPosition then timeout. Both protocols keep this order, and swapping them
	 * would give the server the timeout as the position.
	 */
	public void waitForKeylockChange(int keyPosition, int timeout) throws RemoteException, JposException
	{
		try
		{
			if (useNewInvoke)
			{
				ref.invoke(this, $method_waitForKeylockChange_25,
						new Object[] { new Integer(keyPosition), new Integer(timeout) },
						-6834123803040903097L);
			}
			else
			{
				
				RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
				try
				{
					ObjectOutput out = call.getOutputStream();
					out.writeInt(keyPosition);
					// Second int on the wire; the server reads it after keyPosition.
					out.writeInt(timeout);
				}
				catch (IOException e)
				{
					throw new MarshalException("error marshalling arguments", e);
				}
				
				ref.invoke(call);
				
				// No reply is read; released once the remote wait returns or fails.
				ref.done(call);
			}
		}
		catch (RuntimeException e)
		{
			throw e;
		}
		catch (RemoteException e)
		{
			throw e;
		}
		catch (JposException e)
		{
			throw e;
		}
		catch (Exception e)
		{
			// As in every method, undeclared checked exceptions reach the caller as
			// UnexpectedException.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}
}
