/*
 * Client-side proxy for a remote scanner control: each interface method is sent over Java RMI to
 * the server object behind the inherited remote reference, and the result or exception comes back
 * to the caller. A static initializer runs once for all instances and picks one of two wire
 * protocols. The method-based protocol passes a reflective Method and a per-method hash to
 * RemoteRef.invoke. The older protocol builds a call from an index into the operations table plus
 * interfaceHash, and marshals arguments and results by hand. Every method has the same shape:
 * marshal, invoke, unmarshal any result, release the call, then rethrow declared exceptions and
 * wrap the rest in UnexpectedException.
 */
package uk.co.calvanex.system.jpos.services.rmi;

/**
 * Stores nothing itself; every call goes through the ref field inherited from RemoteStub. The
 * interface's throws clauses decide which catch blocks each method needs.
 */
public final class ScannerControl12WrapperEx_Stub
extends java.rmi.server.RemoteStub
implements IScannerControl12Ex, java.rmi.Remote
{
	/**
	 * Operation signatures for the older protocol, one per interface method and in a fixed order.
	 * Each method passes its own constant index to newCall, and the server resolves the method
	 * from that index. Reordering, inserting or removing an entry would therefore send calls to
	 * the wrong method unless every index below and the server side change to match. For example,
	 * getScanDataType passes 24, which is the 25th entry, counting addDataListener as 0.
	 */
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("void addDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
		new java.rmi.server.Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
		new java.rmi.server.Operation("void addErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
		new java.rmi.server.Operation("void checkHealth(int)"),
		new java.rmi.server.Operation("void claim(int)"),
		new java.rmi.server.Operation("void clearInput()"),
		new java.rmi.server.Operation("void close()"),
		new java.rmi.server.Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
		new java.rmi.server.Operation("boolean getAutoDisable()"),
		new java.rmi.server.Operation("java.lang.String getCheckHealthText()"),
		new java.rmi.server.Operation("boolean getClaimed()"),
		new java.rmi.server.Operation("int getDataCount()"),
		new java.rmi.server.Operation("boolean getDataEventEnabled()"),
		new java.rmi.server.Operation("boolean getDecodeData()"),
		new java.rmi.server.Operation("java.lang.String getDeviceControlDescription()"),
		new java.rmi.server.Operation("int getDeviceControlVersion()"),
		new java.rmi.server.Operation("boolean getDeviceEnabled()"),
		new java.rmi.server.Operation("java.lang.String getDeviceServiceDescription()"),
		new java.rmi.server.Operation("int getDeviceServiceVersion()"),
		new java.rmi.server.Operation("boolean getFreezeEvents()"),
		new java.rmi.server.Operation("java.lang.String getPhysicalDeviceDescription()"),
		new java.rmi.server.Operation("java.lang.String getPhysicalDeviceName()"),
		new java.rmi.server.Operation("byte getScanData()[]"),
		new java.rmi.server.Operation("byte getScanDataLabel()[]"),
		new java.rmi.server.Operation("int getScanDataType()"),
		new java.rmi.server.Operation("int getState()"),
		new java.rmi.server.Operation("void open(java.lang.String)"),
		new java.rmi.server.Operation("void release()"),
		new java.rmi.server.Operation("void removeDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
		new java.rmi.server.Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
		new java.rmi.server.Operation("void removeErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
		new java.rmi.server.Operation("void setAutoDisable(boolean)"),
		new java.rmi.server.Operation("void setDataEventEnabled(boolean)"),
		new java.rmi.server.Operation("void setDecodeData(boolean)"),
		new java.rmi.server.Operation("void setDeviceEnabled(boolean)"),
		new java.rmi.server.Operation("void setFreezeEvents(boolean)")
	};
	
	/**
	 * Sent with every older-protocol call together with the operation index. It identifies this
	 * interface as a whole and must agree with the server side's value for the same interface, so
	 * it has to change whenever the set of operations does.
	 */
	private static final long interfaceHash = -5681742523274529659L;
	/**
	 * Pins the serialized form of this stub, so a stub written out and read back by code carrying
	 * the same value deserializes without a class version mismatch.
	 */
	private static final long serialVersionUID = 2;
	
	/**
	 * Written only by the static initializer and read by every method to choose the protocol. It
	 * ends up true only if RemoteRef has the four-argument invoke and every interface method
	 * lookup below succeeded.
	 */
	private static boolean useNewInvoke;
	/**
	 * Reflective handles to the interface methods, one per operation, used only when useNewInvoke
	 * is true. Each is paired with a fixed hash constant at its call site, and the two must stay
	 * together.
	 */
	private static java.lang.reflect.Method addDataListenerMethod;
	private static java.lang.reflect.Method addDirectIOListenerMethod;
	private static java.lang.reflect.Method addErrorListenerMethod;
	private static java.lang.reflect.Method checkHealthMethod;
	private static java.lang.reflect.Method claimMethod;
	private static java.lang.reflect.Method clearInputMethod;
	private static java.lang.reflect.Method closeMethod;
	private static java.lang.reflect.Method directIOMethod;
	private static java.lang.reflect.Method getAutoDisableMethod;
	private static java.lang.reflect.Method getCheckHealthTextMethod;
	private static java.lang.reflect.Method getClaimedMethod;
	private static java.lang.reflect.Method getDataCountMethod;
	private static java.lang.reflect.Method getDataEventEnabledMethod;
	private static java.lang.reflect.Method getDecodeDataMethod;
	private static java.lang.reflect.Method getDeviceControlDescriptionMethod;
	private static java.lang.reflect.Method getDeviceControlVersionMethod;
	private static java.lang.reflect.Method getDeviceEnabledMethod;
	private static java.lang.reflect.Method getDeviceServiceDescriptionMethod;
	private static java.lang.reflect.Method getDeviceServiceVersionMethod;
	private static java.lang.reflect.Method getFreezeEventsMethod;
	private static java.lang.reflect.Method getPhysicalDeviceDescriptionMethod;
	private static java.lang.reflect.Method getPhysicalDeviceNameMethod;
	private static java.lang.reflect.Method getScanDataMethod;
	private static java.lang.reflect.Method getScanDataLabelMethod;
	private static java.lang.reflect.Method getScanDataTypeMethod;
	private static java.lang.reflect.Method getStateMethod;
	private static java.lang.reflect.Method openMethod;
	private static java.lang.reflect.Method releaseMethod;
	private static java.lang.reflect.Method removeDataListenerMethod;
	private static java.lang.reflect.Method removeDirectIOListenerMethod;
	private static java.lang.reflect.Method removeErrorListenerMethod;
	private static java.lang.reflect.Method setAutoDisableMethod;
	private static java.lang.reflect.Method setDataEventEnabledMethod;
	private static java.lang.reflect.Method setDecodeDataMethod;
	private static java.lang.reflect.Method setDeviceEnabledMethod;
	private static java.lang.reflect.Method setFreezeEventsMethod;
	
	// Use the method-based RemoteRef.invoke when available, otherwise fall back to the operation-index protocol.
	static {
		// Probes the RMI library first. If RemoteRef lacks invoke(Remote, Method, Object[], long),
		// NoSuchMethodException goes straight to the catch before any Method field is filled.
		try {
			java.rmi.server.RemoteRef.class.getMethod("invoke", new java.lang.Class[] {java.rmi.Remote.class, java.lang.reflect.Method.class, java.lang.Object[].class, long.class});
			// Set to true before the interface lookups. If any of them fails, the same catch
			// resets it to false, so a partly filled set of Method fields is never used.
			useNewInvoke = true;
			addDataListenerMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("addDataListener", new java.lang.Class[] {uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx.class});
			addDirectIOListenerMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("addDirectIOListener", new java.lang.Class[] {uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx.class});
			addErrorListenerMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("addErrorListener", new java.lang.Class[] {uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx.class});
			// Parameter types must match the interface exactly: int.class, not Integer.class. A
			// mismatch makes getMethod throw, and every call then silently uses the older
			// protocol.
			checkHealthMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("checkHealth", new java.lang.Class[] {int.class});
			claimMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("claim", new java.lang.Class[] {int.class});
			clearInputMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("clearInput", new java.lang.Class[] {});
			closeMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("close", new java.lang.Class[] {});
			// directIO is the only lookup with several parameters. The Class array must list int,
			// int[] and Object in the interface's order.
			directIOMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("directIO", new java.lang.Class[] {int.class, int[].class, java.lang.Object.class});
			getAutoDisableMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getAutoDisable", new java.lang.Class[] {});
			getCheckHealthTextMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getCheckHealthText", new java.lang.Class[] {});
			getClaimedMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getClaimed", new java.lang.Class[] {});
			getDataCountMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getDataCount", new java.lang.Class[] {});
			getDataEventEnabledMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getDataEventEnabled", new java.lang.Class[] {});
			getDecodeDataMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getDecodeData", new java.lang.Class[] {});
			getDeviceControlDescriptionMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getDeviceControlDescription", new java.lang.Class[] {});
			getDeviceControlVersionMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getDeviceControlVersion", new java.lang.Class[] {});
			getDeviceEnabledMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getDeviceEnabled", new java.lang.Class[] {});
			getDeviceServiceDescriptionMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getDeviceServiceDescription", new java.lang.Class[] {});
			getDeviceServiceVersionMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getDeviceServiceVersion", new java.lang.Class[] {});
			getFreezeEventsMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getFreezeEvents", new java.lang.Class[] {});
			getPhysicalDeviceDescriptionMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getPhysicalDeviceDescription", new java.lang.Class[] {});
			getPhysicalDeviceNameMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getPhysicalDeviceName", new java.lang.Class[] {});
			getScanDataMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getScanData", new java.lang.Class[] {});
			getScanDataLabelMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getScanDataLabel", new java.lang.Class[] {});
			getScanDataTypeMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getScanDataType", new java.lang.Class[] {});
			getStateMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("getState", new java.lang.Class[] {});
			openMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("open", new java.lang.Class[] {java.lang.String.class});
			releaseMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("release", new java.lang.Class[] {});
			removeDataListenerMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("removeDataListener", new java.lang.Class[] {uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx.class});
			removeDirectIOListenerMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("removeDirectIOListener", new java.lang.Class[] {uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx.class});
			removeErrorListenerMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("removeErrorListener", new java.lang.Class[] {uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx.class});
			// The setters take the primitive boolean.class. The boxed Boolean built at their call
			// sites is unwrapped by reflection on the server side of the method-based protocol.
			setAutoDisableMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("setAutoDisable", new java.lang.Class[] {boolean.class});
			setDataEventEnabledMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("setDataEventEnabled", new java.lang.Class[] {boolean.class});
			setDecodeDataMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("setDecodeData", new java.lang.Class[] {boolean.class});
			setDeviceEnabledMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("setDeviceEnabled", new java.lang.Class[] {boolean.class});
			setFreezeEventsMethod = uk.co.calvanex.system.jpos.services.rmi.IScannerControl12Ex.class.getMethod("setFreezeEvents", new java.lang.Class[] {boolean.class});
		} catch (NoSuchMethodException ex) {
			// From here on every method builds its calls with newCall, an index into operations
			// and interfaceHash.
			useNewInvoke = false;
		}
	}
	/**
	 * Used when a stub is rebuilt from a stream; RemoteObject's deserialization then restores the
	 * remote reference into ref.
	 */
	public ScannerControl12WrapperEx_Stub() {
		super();
	}
	/**
	 * Binds this stub to an existing remote reference, through which every method below sends its
	 * calls.
	 */
	public ScannerControl12WrapperEx_Stub(java.rmi.server.RemoteRef ref) {
		super(ref);
	}
	/**
	 * Sends the listener as an argument. If it is an exported remote object, RMI marshalling
	 * replaces it with its stub, so the server holds something it can call back on. The interface
	 * declares only RemoteException here, so any other checked exception from the call reaches the
	 * caller as UnexpectedException.
	 */
	public void addDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx listener) throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				// The long is the per-method hash that the method-based protocol uses to select
				// addDataListener on the server. Each method passes its own constant, and it must
				// stay matched to the Method it is passed with.
				ref.invoke(this, addDataListenerMethod, new java.lang.Object[] {listener}, -1759042886533371945L);
			} else {
				// Index 0 selects the first entry of operations. In this protocol the server
				// locates the method from this index and interfaceHash.
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// The listener is the only argument, so one writeObject is the whole payload.
					// The server must read exactly one object back.
					out.writeObject(listener);
				} catch (java.io.IOException ex) {
					// MarshalException is a RemoteException, so it passes through the
					// RemoteException catch below unchanged instead of being wrapped as
					// unexpected.
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				// invoke sends the call and waits for the reply; done then releases the call.
				// Nothing is read between them because the method returns void.
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			// Catch order matters here. RuntimeException and RemoteException are rethrown as they
			// are before the general Exception catch, so neither is ever wrapped.
			// UnexpectedException is itself a RemoteException, which keeps the method's throws
			// clause satisfied.
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			// Only checked exceptions outside the declared set reach this point. Wrapping them is
			// the only way they can leave a method whose throws clause does not name them.
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Mirrors addDataListener with operation index 1: one listener written with writeObject, no
	 * result, and no JposException in the throws clause.
	 */
	public void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx listener) throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, addDirectIOListenerMethod, new java.lang.Object[] {listener}, 4988579199820724621L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 1, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Mirrors addDataListener with operation index 2 for error listeners: one object argument, no
	 * result, only RemoteException declared.
	 */
	public void addErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx listener) throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, addErrorListenerMethod, new java.lang.Object[] {listener}, 9072684261875495977L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 2, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * The int level travels differently in each protocol. In the method-based one it is boxed into
	 * an Integer inside the argument array. In the older one it is written raw with writeInt, and
	 * the server reads a primitive int in that position.
	 */
	public void checkHealth(int level) throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, checkHealthMethod, new java.lang.Object[] {new java.lang.Integer(level)}, 5310000997066366062L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 3, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeInt(level);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			// Keeps a device-level JposException raised by the call as it is. Without this catch
			// it would fall into the Exception catch and reach the caller as UnexpectedException.
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Forwards the timeout without any range check. Whatever zero or a negative value means is
	 * decided by the remote side, not by this stub.
	 */
	public void claim(int timeout) throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, claimMethod, new java.lang.Object[] {new java.lang.Integer(timeout)}, -7967699946375992880L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 4, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// Written as a primitive with writeInt so the server can read it back with
					// readInt at the same stream position.
					out.writeInt(timeout);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Takes no parameters. The method-based protocol passes null as the argument array, and the
	 * older one writes nothing, going straight from newCall to invoke.
	 */
	public void clearInput() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, clearInputMethod, null, 4307519785235364821L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 5, interfaceHash);
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Same shape as clearInput, with operation index 6: no arguments, no result, and JposException
	 * passed through unchanged.
	 */
	public void close() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, closeMethod, null, -4742752445160157748L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 6, interfaceHash);
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * The only method that sends several arguments and also reads an object result. In the older
	 * protocol command goes out with writeInt, then data and object with writeObject, and the
	 * server must read them in that same order. The reply is read as a single Object[]. This stub
	 * writes nothing back into the caller's data array, so updated values can only be taken from
	 * the returned array.
	 */
	public java.lang.Object[] directIO(int command, int[] data, java.lang.Object object) throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				// The Object reply is cast to Object[]. A null reply passes the cast and is
				// returned as null.
				java.lang.Object $result = ref.invoke(this, directIOMethod, new java.lang.Object[] {new java.lang.Integer(command), data, object}, 6372435647882460713L);
				return ((java.lang.Object[]) $result);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 7, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// Order of the three writes is part of the wire contract with the server.
					// Swapping them would desynchronize the stream.
					out.writeInt(command);
					out.writeObject(data);
					out.writeObject(object);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				// The server sends back data and object as it left them, for the caller to copy
				// back.
				ref.invoke(call);
				java.lang.Object[] $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					// readObject can throw ClassNotFoundException if the reply holds a class
					// missing on this side. Both that and IOException become UnmarshalException,
					// which flows through as a RemoteException.
					$result = (java.lang.Object[]) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					// done runs in finally, so the call is released even when reading the reply
					// fails.
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean getters unbox the reply. The method-based protocol returns a Boolean unwrapped with
	 * booleanValue, while the older one reads a raw boolean with readBoolean. This method uses
	 * operation index 8.
	 */
	public boolean getAutoDisable() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getAutoDisableMethod, null, -6394258989152413670L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 8, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					// readBoolean declares only IOException, so unlike the object getters there is
					// no ClassNotFoundException catch.
					$result = in.readBoolean();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * String results are read with readObject and cast; a null from the server comes through as
	 * null. Operation index 9.
	 */
	public java.lang.String getCheckHealthText() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getCheckHealthTextMethod, null, -1008507534864314892L);
				return ((java.lang.String) $result);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 9, interfaceHash);
				ref.invoke(call);
				java.lang.String $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = (java.lang.String) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					// Only object reads can raise ClassNotFoundException, which is why primitive
					// getters such as getAutoDisable have no matching catch.
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean getter with operation index 10; same unboxing and readBoolean path as
	 * getAutoDisable.
	 */
	public boolean getClaimed() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getClaimedMethod, null, 3830579513443942783L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 10, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Integer getters unwrap an Integer with intValue in the method-based protocol and read a raw
	 * int with readInt in the older one. Operation index 11.
	 */
	public int getDataCount() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getDataCountMethod, null, 5328148590058116621L);
				return ((java.lang.Integer) $result).intValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 11, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean getter with operation index 12, following the getAutoDisable pattern.
	 */
	public boolean getDataEventEnabled() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getDataEventEnabledMethod, null, 9025869131809285062L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 12, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean getter with operation index 13, following the getAutoDisable pattern.
	 */
	public boolean getDecodeData() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getDecodeDataMethod, null, -1902842740840868719L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 13, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Its interface method declares only RemoteException, so there is no JposException catch. Any
	 * other checked exception from the call is wrapped as UnexpectedException. Operation index 14.
	 */
	public java.lang.String getDeviceControlDescription() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getDeviceControlDescriptionMethod, null, -5160045434281791105L);
				return ((java.lang.String) $result);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 14, interfaceHash);
				ref.invoke(call);
				java.lang.String $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = (java.lang.String) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Integer getter with operation index 15. Like getDeviceControlDescription it declares only
	 * RemoteException, so its catch list is one entry shorter than the other getters'.
	 */
	public int getDeviceControlVersion() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getDeviceControlVersionMethod, null, 8345258849408217881L);
				return ((java.lang.Integer) $result).intValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 15, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean getter with operation index 16, following the getAutoDisable pattern.
	 */
	public boolean getDeviceEnabled() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getDeviceEnabledMethod, null, 7884264897127946545L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 16, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * String getter with operation index 17. Unlike getDeviceControlDescription it declares
	 * JposException, so that exception reaches the caller unwrapped.
	 */
	public java.lang.String getDeviceServiceDescription() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getDeviceServiceDescriptionMethod, null, -4738270092026062322L);
				return ((java.lang.String) $result);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 17, interfaceHash);
				ref.invoke(call);
				java.lang.String $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = (java.lang.String) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Integer getter with operation index 18, following the getDataCount pattern and passing
	 * JposException through.
	 */
	public int getDeviceServiceVersion() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getDeviceServiceVersionMethod, null, 4801591821662518099L);
				return ((java.lang.Integer) $result).intValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 18, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean getter with operation index 19, following the getAutoDisable pattern.
	 */
	public boolean getFreezeEvents() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getFreezeEventsMethod, null, -7757083268933793451L);
				return ((java.lang.Boolean) $result).booleanValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 19, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * String getter with operation index 20, following the getCheckHealthText pattern.
	 */
	public java.lang.String getPhysicalDeviceDescription() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getPhysicalDeviceDescriptionMethod, null, -3302057025558817579L);
				return ((java.lang.String) $result);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 20, interfaceHash);
				ref.invoke(call);
				java.lang.String $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = (java.lang.String) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * String getter with operation index 21, following the getCheckHealthText pattern.
	 */
	public java.lang.String getPhysicalDeviceName() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getPhysicalDeviceNameMethod, null, -1115749967077393786L);
				return ((java.lang.String) $result);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 21, interfaceHash);
				ref.invoke(call);
				java.lang.String $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = (java.lang.String) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * The byte array arrives as one serialized object and is cast to byte[]. The stub returns it
	 * without making a copy of its own. Operation index 22.
	 */
	public byte[] getScanData() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getScanDataMethod, null, 2091019147427360223L);
				return ((byte[]) $result);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 22, interfaceHash);
				ref.invoke(call);
				byte[] $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					// Arrays are objects on the wire, so this uses readObject rather than a
					// primitive read, and it needs the ClassNotFoundException catch.
					$result = (byte[]) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Byte-array getter with operation index 23, read the same way as getScanData.
	 */
	public byte[] getScanDataLabel() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getScanDataLabelMethod, null, -4447743131083692051L);
				return ((byte[]) $result);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 23, interfaceHash);
				ref.invoke(call);
				byte[] $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = (byte[]) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Integer getter with operation index 24, the worked example for the operations table.
	 */
	public int getScanDataType() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getScanDataTypeMethod, null, 8516403248460450718L);
				return ((java.lang.Integer) $result).intValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 24, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Integer getter with operation index 25. Only RemoteException is declared, so a checked
	 * exception of any other type reaches the caller wrapped.
	 */
	public int getState() throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				java.lang.Object $result = ref.invoke(this, getStateMethod, null, 905183520575560769L);
				return ((java.lang.Integer) $result).intValue();
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 25, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling return", ex);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * The logical name is sent with writeObject. A null name is sent as a null reference, since
	 * the stub makes no check. Operation index 26.
	 */
	public void open(java.lang.String logicalName) throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				// The String goes into the argument array as it is; only primitive arguments need
				// boxing.
				ref.invoke(this, openMethod, new java.lang.Object[] {logicalName}, -4649883205072144623L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 26, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(logicalName);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * No arguments and no result, like clearInput, with operation index 27.
	 */
	public void release() throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, releaseMethod, null, 8576058822482212403L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 27, interfaceHash);
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Mirror of addDataListener with operation index 28. The stub keeps no record of added
	 * listeners, so removing one that was never added is left to the remote side. Only
	 * RemoteException is declared.
	 */
	public void removeDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx listener) throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, removeDataListenerMethod, new java.lang.Object[] {listener}, 1580814531528253494L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 28, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Mirror of addDirectIOListener with operation index 29; one object argument, no result.
	 */
	public void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx listener) throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, removeDirectIOListenerMethod, new java.lang.Object[] {listener}, 461566679886350278L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 29, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Mirror of addErrorListener with operation index 30; one object argument, no result.
	 */
	public void removeErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx listener) throws java.rmi.RemoteException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, removeErrorListenerMethod, new java.lang.Object[] {listener}, 5405675892870235754L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 30, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean setters box the flag into a Boolean for the method-based protocol and write it with
	 * writeBoolean in the older one. No value is read back. Operation index 31.
	 */
	public void setAutoDisable(boolean autoDisable) throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, setAutoDisableMethod, new java.lang.Object[] {new java.lang.Boolean(autoDisable)}, 2796818063088189438L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 31, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					// Written as a primitive so the server reads it with readBoolean at the same
					// position. Writing it with writeObject would change the wire format.
					out.writeBoolean(autoDisable);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean setter with operation index 32, following the setAutoDisable pattern.
	 */
	public void setDataEventEnabled(boolean dataEventEnabled) throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, setDataEventEnabledMethod, new java.lang.Object[] {new java.lang.Boolean(dataEventEnabled)}, -91619464101829148L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 32, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeBoolean(dataEventEnabled);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean setter with operation index 33, following the setAutoDisable pattern.
	 */
	public void setDecodeData(boolean decodeData) throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, setDecodeDataMethod, new java.lang.Object[] {new java.lang.Boolean(decodeData)}, -602125272454235445L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 33, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeBoolean(decodeData);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Boolean setter with operation index 34, following the setAutoDisable pattern, with
	 * JposException passed through unchanged.
	 */
	public void setDeviceEnabled(boolean deviceEnabled) throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, setDeviceEnabledMethod, new java.lang.Object[] {new java.lang.Boolean(deviceEnabled)}, -8592372050372271680L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 34, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeBoolean(deviceEnabled);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
	/**
	 * Uses index 35, the last entry of operations. A new operation would need its own table entry,
	 * index, Method field, lookup and hash constant, all kept consistent with the server side.
	 */
	public void setFreezeEvents(boolean freezeEvents) throws java.rmi.RemoteException, jpos.JposException {
		try {
			if (useNewInvoke) {
				ref.invoke(this, setFreezeEventsMethod, new java.lang.Object[] {new java.lang.Boolean(freezeEvents)}, 3341393572402809068L);
			} else {
				java.rmi.server.RemoteCall call = ref.newCall(this, operations, 35, interfaceHash);
				try {
					java.io.ObjectOutput out = call.getOutputStream();
					out.writeBoolean(freezeEvents);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling arguments", ex);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (java.lang.RuntimeException ex) {
			throw ex;
		} catch (java.rmi.RemoteException ex) {
			throw ex;
		} catch (jpos.JposException ex) {
			throw ex;
		} catch (java.lang.Exception ex) {
			throw new java.rmi.UnexpectedException("undeclared checked exception", ex);
		}
	}
}
