/*
 * Acts as the client-side proxy for a line display control that lives in another JVM, forwarding
 * every method of ILineDisplayControl12Ex to it through Java RMI. A static initializer chooses one
 * wire path per class load. When RemoteRef offers the reflective invoke that takes a Method and a
 * long hash, each method passes boxed arguments and its cached Method. Otherwise each method opens
 * a RemoteCall by index into the operations table, writes its arguments to the call's stream in
 * declared order, invokes it, reads any result and releases the call with done. Both paths share
 * one exception filter: runtime exceptions and the checked exceptions a method declares pass
 * through, and any other checked exception is wrapped in UnexpectedException.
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
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteObject;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jpos.JposException;

/**
 * Holds no instance fields of its own; instances differ only in the inherited ref that points at
 * their remote object, and everything else is static state fixed at class load.
 */
public final class LineDisplayControl12WrapperEx_Stub extends RemoteStub implements ILineDisplayControl12Ex, Remote {
	/**
	 * Stubs travel in serialized form, for instance when returned from a registry lookup. Both
	 * sides must therefore load this class with the same value, or deserialization fails with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 2L;

	/**
	 * Each $method_ field caches the interface Method for one operation, and its numeric suffix
	 * equals that operation's position in the operations table and the index the old path passes
	 * to newCall. The fields stay null when the static probe fails. That does no harm, because
	 * only the useNewInvoke path reads them.
	 */
	private static Method	$method_addDirectIOListener_0;

	private static Method	$method_checkHealth_1;

	private static Method	$method_claim_2;

	private static Method	$method_clearDescriptors_3;

	private static Method	$method_clearText_4;

	private static Method	$method_close_5;

	private static Method	$method_createWindow_6;

	private static Method	$method_destroyWindow_7;

	private static Method	$method_directIO_8;

	private static Method	$method_displayText_9;

	private static Method	$method_displayTextAt_10;

	private static Method	$method_getCapBlink_11;

	private static Method	$method_getCapBrightness_12;

	private static Method	$method_getCapCharacterSet_13;

	private static Method	$method_getCapDescriptors_14;

	private static Method	$method_getCapHMarquee_15;

	private static Method	$method_getCapICharWait_16;

	private static Method	$method_getCapVMarquee_17;

	private static Method	$method_getCharacterSet_18;

	private static Method	$method_getCharacterSetList_19;

	private static Method	$method_getCheckHealthText_20;

	private static Method	$method_getClaimed_21;

	private static Method	$method_getColumns_22;

	private static Method	$method_getCurrentWindow_23;

	private static Method	$method_getCursorColumn_24;

	private static Method	$method_getCursorRow_25;

	private static Method	$method_getCursorUpdate_26;

	private static Method	$method_getDeviceBrightness_27;

	private static Method	$method_getDeviceColumns_28;

	private static Method	$method_getDeviceControlDescription_29;

	private static Method	$method_getDeviceControlVersion_30;

	private static Method	$method_getDeviceDescriptors_31;

	private static Method	$method_getDeviceEnabled_32;

	private static Method	$method_getDeviceRows_33;

	private static Method	$method_getDeviceServiceDescription_34;

	private static Method	$method_getDeviceServiceVersion_35;

	private static Method	$method_getDeviceWindows_36;

	private static Method	$method_getFreezeEvents_37;

	private static Method	$method_getInterCharacterWait_38;

	private static Method	$method_getMarqueeFormat_39;

	private static Method	$method_getMarqueeRepeatWait_40;

	private static Method	$method_getMarqueeType_41;

	private static Method	$method_getMarqueeUnitWait_42;

	private static Method	$method_getPhysicalDeviceDescription_43;

	private static Method	$method_getPhysicalDeviceName_44;

	private static Method	$method_getRows_45;

	private static Method	$method_getState_46;

	private static Method	$method_open_47;

	private static Method	$method_refreshWindow_48;

	private static Method	$method_release_49;

	private static Method	$method_removeDirectIOListener_50;

	private static Method	$method_scrollText_51;

	private static Method	$method_setCharacterSet_52;

	private static Method	$method_setCurrentWindow_53;

	private static Method	$method_setCursorColumn_54;

	private static Method	$method_setCursorRow_55;

	private static Method	$method_setCursorUpdate_56;

	private static Method	$method_setDescriptor_57;

	private static Method	$method_setDeviceBrightness_58;

	private static Method	$method_setDeviceEnabled_59;

	private static Method	$method_setFreezeEvents_60;

	private static Method	$method_setInterCharacterWait_61;

	private static Method	$method_setMarqueeFormat_62;

	private static Method	$method_setMarqueeRepeatWait_63;

	private static Method	$method_setMarqueeType_64;

	private static Method	$method_setMarqueeUnitWait_65;

	/**
	 * Passed with every old-path call through newCall so the server side can compare it with the
	 * interface it exports. The new path ignores it and sends the per-method long constant
	 * instead.
	 */
	private static final long interfaceHash = 4277211599618620822L;

	/**
	 * Written only in the static block and read at the start of every method. When false, calls go
	 * through newCall, the operations table and explicit stream reads and writes.
	 */
	private static boolean useNewInvoke;

	/**
	 * Signatures listed in the same order as the $method_ suffixes. The int each method passes to
	 * newCall is a position in this array, so inserting, dropping or reordering an entry without
	 * renumbering every method would make newCall describe a different operation from the one
	 * being made.
	 */
	private static final Operation operations[] = {
			new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
			new Operation("void checkHealth(int)"), new Operation("void claim(int)"),
			new Operation("void clearDescriptors()"), new Operation("void clearText()"), new Operation("void close()"),
			new Operation("void createWindow(int, int, int, int, int, int)"), new Operation("void destroyWindow()"),
			new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
			new Operation("void displayText(java.lang.String, int)"),
			new Operation("void displayTextAt(int, int, java.lang.String, int)"), new Operation("int getCapBlink()"),
			new Operation("boolean getCapBrightness()"), new Operation("int getCapCharacterSet()"),
			new Operation("boolean getCapDescriptors()"), new Operation("boolean getCapHMarquee()"),
			new Operation("boolean getCapICharWait()"), new Operation("boolean getCapVMarquee()"),
			new Operation("int getCharacterSet()"), new Operation("java.lang.String getCharacterSetList()"),
			new Operation("java.lang.String getCheckHealthText()"), new Operation("boolean getClaimed()"),
			new Operation("int getColumns()"), new Operation("int getCurrentWindow()"),
			new Operation("int getCursorColumn()"), new Operation("int getCursorRow()"),
			new Operation("boolean getCursorUpdate()"), new Operation("int getDeviceBrightness()"),
			new Operation("int getDeviceColumns()"), new Operation("java.lang.String getDeviceControlDescription()"),
			new Operation("int getDeviceControlVersion()"), new Operation("int getDeviceDescriptors()"),
			new Operation("boolean getDeviceEnabled()"), new Operation("int getDeviceRows()"),
			new Operation("java.lang.String getDeviceServiceDescription()"),
			new Operation("int getDeviceServiceVersion()"), new Operation("int getDeviceWindows()"),
			new Operation("boolean getFreezeEvents()"), new Operation("int getInterCharacterWait()"),
			new Operation("int getMarqueeFormat()"), new Operation("int getMarqueeRepeatWait()"),
			new Operation("int getMarqueeType()"), new Operation("int getMarqueeUnitWait()"),
			new Operation("java.lang.String getPhysicalDeviceDescription()"),
			new Operation("java.lang.String getPhysicalDeviceName()"), new Operation("int getRows()"),
			new Operation("int getState()"), new Operation("void open(java.lang.String)"),
			new Operation("void refreshWindow(int)"), new Operation("void release()"),
			new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
			new Operation("void scrollText(int, int)"), new Operation("void setCharacterSet(int)"),
			new Operation("void setCurrentWindow(int)"), new Operation("void setCursorColumn(int)"),
			new Operation("void setCursorRow(int)"), new Operation("void setCursorUpdate(boolean)"),
			new Operation("void setDescriptor(int, int)"), new Operation("void setDeviceBrightness(int)"),
			new Operation("void setDeviceEnabled(boolean)"), new Operation("void setFreezeEvents(boolean)"),
			new Operation("void setInterCharacterWait(int)"), new Operation("void setMarqueeFormat(int)"),
			new Operation("void setMarqueeRepeatWait(int)"), new Operation("void setMarqueeType(int)"),
			new Operation("void setMarqueeUnitWait(int)") };

	static {
		// Probes RemoteRef for the four-argument invoke first. If it is absent, reflection throws
		// NoSuchMethodException, which skips every Method lookup below and lands in the catch.
		try {
			RemoteRef.class.getMethod("invoke", Remote.class, Method.class, Object[].class, long.class);
			// Set before the Method lookups, so if any later getMethod fails, the catch turns the
			// flag back to false and the partly filled cache is never read.
			useNewInvoke = true;
			// Each lookup names the exact parameter types the interface declares. A mismatch, such
			// as Integer where the interface has int, makes getMethod fail and sends every call on
			// the class down the old path.
			$method_addDirectIOListener_0 = ILineDisplayControl12Ex.class
					.getMethod("addDirectIOListener", IDirectIOListenerEx.class);
			$method_checkHealth_1 = ILineDisplayControl12Ex.class.getMethod("checkHealth", int.class);
			$method_claim_2 = ILineDisplayControl12Ex.class.getMethod("claim", int.class);
			$method_clearDescriptors_3 = ILineDisplayControl12Ex.class.getMethod("clearDescriptors");
			$method_clearText_4 = ILineDisplayControl12Ex.class.getMethod("clearText");
			$method_close_5 = ILineDisplayControl12Ex.class.getMethod("close");
			$method_createWindow_6 = ILineDisplayControl12Ex.class
					.getMethod("createWindow", int.class, int.class, int.class, int.class, int.class, int.class);
			$method_destroyWindow_7 = ILineDisplayControl12Ex.class.getMethod("destroyWindow");
			$method_directIO_8 = ILineDisplayControl12Ex.class
					.getMethod("directIO", int.class, int[].class, Object.class);
			$method_displayText_9 = ILineDisplayControl12Ex.class.getMethod("displayText", String.class, int.class);
			$method_displayTextAt_10 = ILineDisplayControl12Ex.class
					.getMethod("displayTextAt", int.class, int.class, String.class, int.class);
			$method_getCapBlink_11 = ILineDisplayControl12Ex.class.getMethod("getCapBlink");
			$method_getCapBrightness_12 = ILineDisplayControl12Ex.class.getMethod("getCapBrightness");
			$method_getCapCharacterSet_13 = ILineDisplayControl12Ex.class.getMethod("getCapCharacterSet");
			$method_getCapDescriptors_14 = ILineDisplayControl12Ex.class.getMethod("getCapDescriptors");
			$method_getCapHMarquee_15 = ILineDisplayControl12Ex.class.getMethod("getCapHMarquee");
			$method_getCapICharWait_16 = ILineDisplayControl12Ex.class.getMethod("getCapICharWait");
			$method_getCapVMarquee_17 = ILineDisplayControl12Ex.class.getMethod("getCapVMarquee");
			$method_getCharacterSet_18 = ILineDisplayControl12Ex.class.getMethod("getCharacterSet");
			$method_getCharacterSetList_19 = ILineDisplayControl12Ex.class.getMethod("getCharacterSetList");
			$method_getCheckHealthText_20 = ILineDisplayControl12Ex.class.getMethod("getCheckHealthText");
			$method_getClaimed_21 = ILineDisplayControl12Ex.class.getMethod("getClaimed");
			$method_getColumns_22 = ILineDisplayControl12Ex.class.getMethod("getColumns");
			$method_getCurrentWindow_23 = ILineDisplayControl12Ex.class.getMethod("getCurrentWindow");
			$method_getCursorColumn_24 = ILineDisplayControl12Ex.class.getMethod("getCursorColumn");
			$method_getCursorRow_25 = ILineDisplayControl12Ex.class.getMethod("getCursorRow");
			$method_getCursorUpdate_26 = ILineDisplayControl12Ex.class.getMethod("getCursorUpdate");
			$method_getDeviceBrightness_27 = ILineDisplayControl12Ex.class.getMethod("getDeviceBrightness");
			$method_getDeviceColumns_28 = ILineDisplayControl12Ex.class.getMethod("getDeviceColumns");
			$method_getDeviceControlDescription_29 = ILineDisplayControl12Ex.class
					.getMethod("getDeviceControlDescription");
			$method_getDeviceControlVersion_30 = ILineDisplayControl12Ex.class.getMethod("getDeviceControlVersion");
			$method_getDeviceDescriptors_31 = ILineDisplayControl12Ex.class.getMethod("getDeviceDescriptors");
			$method_getDeviceEnabled_32 = ILineDisplayControl12Ex.class.getMethod("getDeviceEnabled");
			$method_getDeviceRows_33 = ILineDisplayControl12Ex.class.getMethod("getDeviceRows");
			$method_getDeviceServiceDescription_34 = ILineDisplayControl12Ex.class
					.getMethod("getDeviceServiceDescription");
			$method_getDeviceServiceVersion_35 = ILineDisplayControl12Ex.class.getMethod("getDeviceServiceVersion");
			$method_getDeviceWindows_36 = ILineDisplayControl12Ex.class.getMethod("getDeviceWindows");
			$method_getFreezeEvents_37 = ILineDisplayControl12Ex.class.getMethod("getFreezeEvents");
			$method_getInterCharacterWait_38 = ILineDisplayControl12Ex.class.getMethod("getInterCharacterWait");
			$method_getMarqueeFormat_39 = ILineDisplayControl12Ex.class.getMethod("getMarqueeFormat");
			$method_getMarqueeRepeatWait_40 = ILineDisplayControl12Ex.class.getMethod("getMarqueeRepeatWait");
			$method_getMarqueeType_41 = ILineDisplayControl12Ex.class.getMethod("getMarqueeType");
			$method_getMarqueeUnitWait_42 = ILineDisplayControl12Ex.class.getMethod("getMarqueeUnitWait");
			$method_getPhysicalDeviceDescription_43 = ILineDisplayControl12Ex.class
					.getMethod("getPhysicalDeviceDescription");
			$method_getPhysicalDeviceName_44 = ILineDisplayControl12Ex.class.getMethod("getPhysicalDeviceName");
			$method_getRows_45 = ILineDisplayControl12Ex.class.getMethod("getRows");
			$method_getState_46 = ILineDisplayControl12Ex.class.getMethod("getState");
			$method_open_47 = ILineDisplayControl12Ex.class.getMethod("open", String.class);
			$method_refreshWindow_48 = ILineDisplayControl12Ex.class.getMethod("refreshWindow", int.class);
			$method_release_49 = ILineDisplayControl12Ex.class.getMethod("release");
			$method_removeDirectIOListener_50 = ILineDisplayControl12Ex.class
					.getMethod("removeDirectIOListener", IDirectIOListenerEx.class);
			$method_scrollText_51 = ILineDisplayControl12Ex.class.getMethod("scrollText", int.class, int.class);
			$method_setCharacterSet_52 = ILineDisplayControl12Ex.class.getMethod("setCharacterSet", int.class);
			$method_setCurrentWindow_53 = ILineDisplayControl12Ex.class.getMethod("setCurrentWindow", int.class);
			$method_setCursorColumn_54 = ILineDisplayControl12Ex.class.getMethod("setCursorColumn", int.class);
			$method_setCursorRow_55 = ILineDisplayControl12Ex.class.getMethod("setCursorRow", int.class);
			$method_setCursorUpdate_56 = ILineDisplayControl12Ex.class.getMethod("setCursorUpdate", boolean.class);
			$method_setDescriptor_57 = ILineDisplayControl12Ex.class.getMethod("setDescriptor", int.class, int.class);
			$method_setDeviceBrightness_58 = ILineDisplayControl12Ex.class.getMethod("setDeviceBrightness", int.class);
			$method_setDeviceEnabled_59 = ILineDisplayControl12Ex.class.getMethod("setDeviceEnabled", boolean.class);
			$method_setFreezeEvents_60 = ILineDisplayControl12Ex.class.getMethod("setFreezeEvents", boolean.class);
			$method_setInterCharacterWait_61 = ILineDisplayControl12Ex.class
					.getMethod("setInterCharacterWait", int.class);
			$method_setMarqueeFormat_62 = ILineDisplayControl12Ex.class.getMethod("setMarqueeFormat", int.class);
			$method_setMarqueeRepeatWait_63 = ILineDisplayControl12Ex.class.getMethod("setMarqueeRepeatWait",
					int.class);
			$method_setMarqueeType_64 = ILineDisplayControl12Ex.class.getMethod("setMarqueeType", int.class);
			$method_setMarqueeUnitWait_65 = ILineDisplayControl12Ex.class.getMethod("setMarqueeUnitWait", int.class);
		} catch (NoSuchMethodException e) {
			// The old path needs nothing from this block; the operations array is initialised
			// earlier in textual order, so the stub can still issue calls after a failed probe.
			useNewInvoke = false;
		}
	}

	// constructors
	public LineDisplayControl12WrapperEx_Stub() {
		// Leaves the inherited ref unset. Deserialization restores it; until then any call fails
		// with a NullPointerException, which the methods rethrow as is.
		super();
	}

	public LineDisplayControl12WrapperEx_Stub(RemoteRef ref) {
		// Binds the stub to the RemoteRef that carries every call made through it. Nothing is sent
		// to the server at construction.
		super(ref);
	}

	// methods from remote interfaces
	// implementation of addDirectIOListener(IDirectIOListenerEx)
	public void addDirectIOListener(IDirectIOListenerEx listener) throws RemoteException {
		// The listener goes inside the argument array in the new path and by writeObject in the
		// old one. In both cases RMI marshalling replaces an exported remote listener with its
		// stub, so the server's callbacks come back to this JVM. A listener that is merely
		// serializable arrives at the server as a copy.
		try {
			if (useNewInvoke) {
				ref.invoke(this, $method_addDirectIOListener_0, new Object[] { listener }, 4988579199820724621L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 0, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				} catch (java.io.IOException e) {
					// An IOException while writing arguments becomes MarshalException, which is a
					// RemoteException, so it passes the RemoteException clause below unchanged.
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				// Tells the reference the call is finished so it can release or reuse the
				// connection. This line is reached only when invoke returns normally.
				ref.done(call);
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			// This method declares no JposException, so a JposException raised remotely ends up
			// here and reaches the caller wrapped in UnexpectedException, as does any other
			// checked exception.
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of checkHealth(int)
	public void checkHealth(int level) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The int is boxed because the reflective invoke carries arguments in an Object
				// array; the server unboxes it against the int parameter of the cached Method.
				ref.invoke(this, $method_checkHealth_1, new Object[] { new Integer(level) }, 5310000997066366062L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 1, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// The old path writes the raw int with no type tag, and the server side reads
					// back exactly one int for operation 1. Writing it with writeObject instead
					// would break that read.
					out.writeInt(level);
				} catch (java.io.IOException e) {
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
			// A JposException from the remote implementation is rethrown unchanged, so callers see
			// device errors just as they would from a local control. Java requires this clause
			// ahead of the Exception clause; without it those errors would arrive wrapped in
			// UnexpectedException.
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of claim(int)
	public void claim(int timeout) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The timeout is forwarded untouched. Any waiting it implies happens on the remote
				// side, and this call blocks until the server replies or the transport fails.
				ref.invoke(this, $method_claim_2, new Object[] { new Integer(timeout) }, -7967699946375992880L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 2, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(timeout);
				} catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				ref.done(call);
			}
		} catch (RuntimeException e) {
			// Runtime exceptions are rethrown first, so the final Exception clause never wraps
			// them. This includes a ClassCastException from an unexpected reply and a
			// NullPointerException from a missing ref.
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (JposException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of clearDescriptors()
	public void clearDescriptors() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Null stands for the empty argument list, since the operation takes no
				// parameters.
				ref.invoke(this, $method_clearDescriptors_3, null, -4575370876296944125L);
			} else {
				// With no arguments, the old path skips getOutputStream and goes straight from
				// newCall to invoke.
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 3, interfaceHash);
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

	// implementation of clearText()
	public void clearText() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Returns only after the remote side replies. A reply that carries an exception is
				// thrown out of invoke and sorted by the catch clauses below.
				ref.invoke(this, $method_clearText_4, null, -702606975789233110L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 4, interfaceHash);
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

	// implementation of close()
	public void close() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Nothing local is released here: the stub keeps its reference, so later calls
				// still reach the same remote object.
				ref.invoke(this, $method_close_5, null, -4742752445160157748L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 5, interfaceHash);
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

	// implementation of createWindow(int, int, int, int, int, int)
	public void createWindow(int viewportRow, int viewportColumn, int viewportHeight, int viewportWidth,
			int windowHeight, int windowWidth) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The six ints are boxed in declared order, and the server maps them by position
				// onto the parameters of the cached Method.
				ref.invoke(this, $method_createWindow_6, new Object[] { new Integer(viewportRow),
						new Integer(viewportColumn), new Integer(viewportHeight), new Integer(viewportWidth),
						new Integer(windowHeight), new Integer(windowWidth) }, -1921513277480477022L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 6, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// Write order is the contract on the old path. For example, createWindow(1, 0,
					// 2, 20, 4, 40) sends 1, 0, 2, 20, 4, 40, and the server reads them back in
					// that order. Because all six are ints, swapping two writes would not fail; it
					// would silently exchange, say, viewport height and width.
					out.writeInt(viewportRow);
					out.writeInt(viewportColumn);
					out.writeInt(viewportHeight);
					out.writeInt(viewportWidth);
					out.writeInt(windowHeight);
					out.writeInt(windowWidth);
				} catch (java.io.IOException e) {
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

	// implementation of destroyWindow()
	public void destroyWindow() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Same shape as the other no-argument void calls: no argument stream, and only the
				// exception filter differs between methods.
				ref.invoke(this, $method_destroyWindow_7, null, -7296792204194341863L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 7, interfaceHash);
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

	// implementation of directIO(int, int[], Object)
	public Object[] directIO(int command, int data[], Object object) throws RemoteException, JposException {
		// Operation 8. Data and object are sent as serialized copies, and the reply holds them as
		// the remote side left them, for the caller to copy back.
		try {
			if (useNewInvoke) {
				// The new path returns whatever the server produced as a plain Object. The cast
				// below throws ClassCastException, passed straight up as a RuntimeException, if
				// the reply is not an Object array.
				Object $result = ref.invoke(this, $method_directIO_8, new Object[] { new Integer(command), data, object },
						6372435647882460713L);
				return (Object[]) $result;
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 8, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(command);
					// Written as one object rather than element by element, so a null array goes
					// as a null reference. Changes the server makes to its copy reach the caller
					// only through the returned array.
					out.writeObject(data);
					out.writeObject(object);
				} catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				Object[] $result;
				try {
					ObjectInput in = call.getInputStream();
					// readObject can also fail with ClassNotFoundException when the reply holds a
					// class this JVM cannot load, which is why this method has a second catch that
					// the int and boolean getters lack.
					$result = (Object[]) in.readObject();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					// Runs in finally, so the call is released even when reading or casting the
					// reply fails.
					ref.done(call);
				}
				return $result;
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

	// implementation of displayText(String, int)
	public void displayText(String data, int attribute) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// A null data string is not rejected here. It travels as a null element or a null
				// object and arrives as null, leaving any check to the remote side.
				ref.invoke(this, $method_displayText_9, new Object[] { data, new Integer(attribute) },
						-6576514328477054237L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 9, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// The String is written as an object before the int attribute, and the server
					// must read them in that order.
					out.writeObject(data);
					out.writeInt(attribute);
				} catch (java.io.IOException e) {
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

	// implementation of displayTextAt(int, int, String, int)
	public void displayTextAt(int row, int column, String data, int attribute) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The array keeps the declared order of int, int, String, int, which the server
				// matches against the cached Method's parameter types.
				ref.invoke(this, $method_displayTextAt_10, new Object[] { new Integer(row), new Integer(column), data,
						new Integer(attribute) }, -1169432072464937718L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 10, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// Example: displayTextAt(1, 5, "TOTAL", 0) writes 1 and 5 as ints, then the
					// string as an object, then 0. Because row and column are both ints, writing
					// them the other way round would put the text at row 5, column 1 without any
					// error.
					out.writeInt(row);
					out.writeInt(column);
					out.writeObject(data);
					out.writeInt(attribute);
				} catch (java.io.IOException e) {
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

	// implementation of getCapBlink()
	public int getCapBlink() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The server's int comes back boxed as an Integer. Unboxing a null, or a reply of
				// another type, throws NullPointerException or ClassCastException, and both are
				// rethrown untouched.
				Object $result = ref.invoke(this, $method_getCapBlink_11, null, 4944950381539494489L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 11, interfaceHash);
				// invoke sends the request and waits for the reply. The reply stream can be read
				// only after it returns, and must be read before done.
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					// readInt is the exact counterpart of the server's writeInt for this
					// operation; reading a different type would misread the stream.
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					// Runs after a successful read and also after an IOException, so a failed
					// unmarshal does not leave the call open.
					ref.done(call);
				}
				return $result;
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

	// implementation of getCapBrightness()
	public boolean getCapBrightness() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				Object $result = ref.invoke(this, $method_getCapBrightness_12, null, -7615347485978118076L);
				// The boolean arrives boxed as a Boolean and is unwrapped here. A reply of another
				// type throws ClassCastException before anything is returned.
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 12, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					ObjectInput in = call.getInputStream();
					// readBoolean can fail only with IOException, so unlike the String getters
					// this method has no ClassNotFoundException catch.
					$result = in.readBoolean();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCapCharacterSet()
	public int getCapCharacterSet() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Index 13 here and in newCall below refers to the table entry int
				// getCapCharacterSet(); the two paths must agree on which remote method this is.
				Object $result = ref.invoke(this, $method_getCapCharacterSet_13, null, -1617090311277028072L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 13, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCapDescriptors()
	public boolean getCapDescriptors() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Another boolean getter: the same two-path pattern, with operation index 14 and
				// its own method hash.
				Object $result = ref.invoke(this, $method_getCapDescriptors_14, null, 7446789305927848185L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 14, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCapHMarquee()
	public boolean getCapHMarquee() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Each getter sends its own long constant. A value that does not match what the
				// server expects makes the call fail remotely rather than run another method.
				Object $result = ref.invoke(this, $method_getCapHMarquee_15, null, -521069101451564669L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 15, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCapICharWait()
	public boolean getCapICharWait() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Holds no cached copy: each call makes a round trip, so repeated reads cost one
				// remote call each.
				Object $result = ref.invoke(this, $method_getCapICharWait_16, null, -1348126146483762182L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 16, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCapVMarquee()
	public boolean getCapVMarquee() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The result is exactly what the server returned; the stub adds no default and no
				// fallback when the call fails.
				Object $result = ref.invoke(this, $method_getCapVMarquee_17, null, 7807155435999770440L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 17, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCharacterSet()
	public int getCharacterSet() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 18 and its own method hash.
				Object $result = ref.invoke(this, $method_getCharacterSet_18, null, 6581651803084410456L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 18, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCharacterSetList()
	public String getCharacterSetList() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// String results are cast from Object, so a null reply is returned as null without
				// substitution.
				Object $result = ref.invoke(this, $method_getCharacterSetList_19, null, 1066389642033205982L);
				return (String) $result;
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 19, interfaceHash);
				ref.invoke(call);
				String $result;
				try {
					ObjectInput in = call.getInputStream();
					// The cast to String throws ClassCastException if the server sends another
					// type; done still runs through finally before the exception propagates.
					$result = (String) in.readObject();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCheckHealthText()
	public String getCheckHealthText() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Returns the text the remote side holds at the moment of the call; this stub
				// keeps nothing from an earlier checkHealth.
				Object $result = ref.invoke(this, $method_getCheckHealthText_20, null, -1008507534864314892L);
				return (String) $result;
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 20, interfaceHash);
				ref.invoke(call);
				String $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getClaimed()
	public boolean getClaimed() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The claimed state is read remotely on every call, so two quick reads may differ
				// if another client claims or releases the device in between.
				Object $result = ref.invoke(this, $method_getClaimed_21, null, 3830579513443942783L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 21, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getColumns()
	public int getColumns() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 22 and its own method hash.
				Object $result = ref.invoke(this, $method_getColumns_22, null, -5530889258713351358L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 22, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCurrentWindow()
	public int getCurrentWindow() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Reads the remote window selection; nothing here tracks the value passed to
				// setCurrentWindow.
				Object $result = ref.invoke(this, $method_getCurrentWindow_23, null, 5542588277026101004L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 23, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCursorColumn()
	public int getCursorColumn() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Cursor position is read fresh each time. A setCursorColumn followed by this
				// getter makes two separate round trips, and nothing here links them.
				Object $result = ref.invoke(this, $method_getCursorColumn_24, null, -2521959248243544617L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 24, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCursorRow()
	public int getCursorRow() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Like getCursorColumn, this keeps no local state; the returned row is whatever
				// the server reports.
				Object $result = ref.invoke(this, $method_getCursorRow_25, null, 8390860034740033382L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 25, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getCursorUpdate()
	public boolean getCursorUpdate() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Returns the server's boolean, unboxed on the new path and read with readBoolean
				// on the old one.
				Object $result = ref.invoke(this, $method_getCursorUpdate_26, null, -5265336629759441087L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 26, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getDeviceBrightness()
	public int getDeviceBrightness() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// An int getter with operation index 27; the old path reads a single int from the
				// reply.
				Object $result = ref.invoke(this, $method_getDeviceBrightness_27, null, -5659104922959065566L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 27, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getDeviceColumns()
	public int getDeviceColumns() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 28 and its own method hash.
				Object $result = ref.invoke(this, $method_getDeviceColumns_28, null, -4851088544347712170L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 28, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getDeviceControlDescription()
	public String getDeviceControlDescription() throws RemoteException {
		try {
			if (useNewInvoke) {
				// Declares only RemoteException, so its catches leave out JposException. Any
				// checked exception from the server other than RemoteException is wrapped in
				// UnexpectedException at the end.
				Object $result = ref.invoke(this, $method_getDeviceControlDescription_29, null, -5160045434281791105L);
				return (String) $result;
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 29, interfaceHash);
				ref.invoke(call);
				String $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getDeviceControlVersion()
	public int getDeviceControlVersion() throws RemoteException {
		try {
			if (useNewInvoke) {
				// Also declares only RemoteException, so a JposException raised remotely reaches
				// the caller wrapped rather than as itself.
				Object $result = ref.invoke(this, $method_getDeviceControlVersion_30, null, 8345258849408217881L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 30, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of getDeviceDescriptors()
	public int getDeviceDescriptors() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 31 and its own method hash.
				Object $result = ref.invoke(this, $method_getDeviceDescriptors_31, null, -1143290230680878703L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 31, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getDeviceEnabled()
	public boolean getDeviceEnabled() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Reads the enabled flag remotely; the stub does not remember what
				// setDeviceEnabled last sent.
				Object $result = ref.invoke(this, $method_getDeviceEnabled_32, null, 7884264897127946545L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 32, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getDeviceRows()
	public int getDeviceRows() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 33 and its own method hash.
				Object $result = ref.invoke(this, $method_getDeviceRows_33, null, 665531071391079951L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 33, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getDeviceServiceDescription()
	public String getDeviceServiceDescription() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Unlike getDeviceControlDescription, this declares JposException, so a device
				// error raised remotely reaches the caller unwrapped.
				Object $result = ref.invoke(this, $method_getDeviceServiceDescription_34, null, -4738270092026062322L);
				return (String) $result;
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 34, interfaceHash);
				ref.invoke(call);
				String $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getDeviceServiceVersion()
	public int getDeviceServiceVersion() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 35 and its own method hash.
				Object $result = ref.invoke(this, $method_getDeviceServiceVersion_35, null, 4801591821662518099L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 35, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getDeviceWindows()
	public int getDeviceWindows() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 36 and its own method hash.
				Object $result = ref.invoke(this, $method_getDeviceWindows_36, null, 6206103616557165907L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 36, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getFreezeEvents()
	public boolean getFreezeEvents() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the boolean reply pattern, with operation index 37 and its own method hash.
				Object $result = ref.invoke(this, $method_getFreezeEvents_37, null, -7757083268933793451L);
				return ((Boolean) $result).booleanValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 37, interfaceHash);
				ref.invoke(call);
				boolean $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readBoolean();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getInterCharacterWait()
	public int getInterCharacterWait() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 38 and its own method hash.
				Object $result = ref.invoke(this, $method_getInterCharacterWait_38, null, -8313915475864563144L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 38, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getMarqueeFormat()
	public int getMarqueeFormat() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Each marquee getter follows the same int pattern with its own index, from 39 to
				// 42; none shares a cached value with its setter.
				Object $result = ref.invoke(this, $method_getMarqueeFormat_39, null, 3545208542170977145L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 39, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getMarqueeRepeatWait()
	public int getMarqueeRepeatWait() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 40 and its own method hash.
				Object $result = ref.invoke(this, $method_getMarqueeRepeatWait_40, null, 8352816931034236315L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 40, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getMarqueeType()
	public int getMarqueeType() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 41 and its own method hash.
				Object $result = ref.invoke(this, $method_getMarqueeType_41, null, -6938873770164963447L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 41, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getMarqueeUnitWait()
	public int getMarqueeUnitWait() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 42 and its own method hash.
				Object $result = ref.invoke(this, $method_getMarqueeUnitWait_42, null, 5597428499665967372L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 42, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getPhysicalDeviceDescription()
	public String getPhysicalDeviceDescription() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Same String pattern as the other description getters, with operation index 43.
				Object $result = ref.invoke(this, $method_getPhysicalDeviceDescription_43, null, -3302057025558817579L);
				return (String) $result;
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 43, interfaceHash);
				ref.invoke(call);
				String $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getPhysicalDeviceName()
	public String getPhysicalDeviceName() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Returns the server's String as is, null included.
				Object $result = ref.invoke(this, $method_getPhysicalDeviceName_44, null, -1115749967077393786L);
				return (String) $result;
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 44, interfaceHash);
				ref.invoke(call);
				String $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = (String) in.readObject();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} catch (java.lang.ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getRows()
	public int getRows() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Uses the int reply pattern, with operation index 45 and its own method hash.
				Object $result = ref.invoke(this, $method_getRows_45, null, 6000168302077962449L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 45, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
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

	// implementation of getState()
	public int getState() throws RemoteException {
		try {
			if (useNewInvoke) {
				// Declares only RemoteException, so a JposException from the server, like any
				// other checked exception besides RemoteException, arrives wrapped in
				// UnexpectedException.
				Object $result = ref.invoke(this, $method_getState_46, null, 905183520575560769L);
				return ((Integer) $result).intValue();
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 46, interfaceHash);
				ref.invoke(call);
				int $result;
				try {
					ObjectInput in = call.getInputStream();
					$result = in.readInt();
				} catch (java.io.IOException e) {
					throw new UnmarshalException("error unmarshalling return", e);
				} finally {
					ref.done(call);
				}
				return $result;
			}
		} catch (RuntimeException e) {
			throw e;
		} catch (RemoteException e) {
			throw e;
		} catch (Exception e) {
			throw new UnexpectedException("undeclared checked exception", e);
		}
	}

	// implementation of open(String)
	public void open(String logicalName) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// logicalName travels as an object, so null passes through to the server
				// unchanged.
				ref.invoke(this, $method_open_47, new Object[] { logicalName }, -4649883205072144623L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 47, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject(logicalName);
				} catch (java.io.IOException e) {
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

	// implementation of refreshWindow(int)
	public void refreshWindow(int window) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The window number is boxed and sent; whether it names an existing window is
				// checked remotely.
				ref.invoke(this, $method_refreshWindow_48, new Object[] { new Integer(window) }, -7250622251384911919L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 48, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(window);
				} catch (java.io.IOException e) {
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

	// implementation of release()
	public void release() throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// No arguments and no result: the same pattern as close and clearText.
				ref.invoke(this, $method_release_49, null, 8576058822482212403L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 49, interfaceHash);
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

	// implementation of removeDirectIOListener(IDirectIOListenerEx)
	public void removeDirectIOListener(IDirectIOListenerEx listener) throws RemoteException {
		try {
			if (useNewInvoke) {
				// Sends the listener the same way addDirectIOListener does. Matching it against
				// the registered listeners happens on the remote side.
				ref.invoke(this, $method_removeDirectIOListener_50, new Object[] { listener }, 461566679886350278L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 50, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject(listener);
				} catch (java.io.IOException e) {
					// Marshalling failures here are RemoteExceptions and reach the caller as such,
					// even though this method declares no JposException.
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

	// implementation of scrollText(int, int)
	public void scrollText(int direction, int units) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Both ints are boxed in declared order, direction first.
				ref.invoke(this, $method_scrollText_51, new Object[] { new Integer(direction), new Integer(units) },
						-6861699696263413391L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 51, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// direction comes before units on the wire; scrollText(2, 3) writes 2 and then
					// 3, and exchanging these two writes would swap the values without any error.
					out.writeInt(direction);
					out.writeInt(units);
				} catch (java.io.IOException e) {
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

	// implementation of setCharacterSet(int)
	public void setCharacterSet(int characterSet) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The value is sent without a local range check. Any rejection comes back from the
				// server as the exception invoke throws.
				ref.invoke(this, $method_setCharacterSet_52, new Object[] { new Integer(characterSet) },
						5094297919091928768L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 52, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(characterSet);
				} catch (java.io.IOException e) {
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

	// implementation of setCurrentWindow(int)
	public void setCurrentWindow(int window) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Only the remote side changes its current window; this stub records nothing, so
				// the next getCurrentWindow is another round trip.
				ref.invoke(this, $method_setCurrentWindow_53, new Object[] { new Integer(window) },
						7541893466434906444L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 53, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(window);
				} catch (java.io.IOException e) {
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

	// implementation of setCursorColumn(int)
	public void setCursorColumn(int column) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Same single-int setter pattern, with operation index 54.
				ref.invoke(this, $method_setCursorColumn_54, new Object[] { new Integer(column) },
						-6206205426246209516L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 54, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(column);
				} catch (java.io.IOException e) {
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

	// implementation of setCursorRow(int)
	public void setCursorRow(int row) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Same single-int setter pattern, with operation index 55.
				ref.invoke(this, $method_setCursorRow_55, new Object[] { new Integer(row) }, -8018718384923611954L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 55, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(row);
				} catch (java.io.IOException e) {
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

	// implementation of setCursorUpdate(boolean)
	public void setCursorUpdate(boolean cursorUpdate) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// new Boolean boxes the flag for the argument array, while the old path writes a
				// single boolean with writeBoolean.
				ref.invoke(this, $method_setCursorUpdate_56, new Object[] { new Boolean(cursorUpdate) },
						5499729788150511421L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 56, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeBoolean(cursorUpdate);
				} catch (java.io.IOException e) {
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

	// implementation of setDescriptor(int, int)
	public void setDescriptor(int descriptor, int attribute) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Two ints, descriptor then attribute, are boxed in that order to match the cached
				// Method.
				ref.invoke(this, $method_setDescriptor_57, new Object[] { new Integer(descriptor),
						new Integer(attribute) }, -2556990338179679166L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 57, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					// setDescriptor(3, 1) writes 3 and then 1; since both are ints, a swapped
					// order would address the wrong descriptor with no error.
					out.writeInt(descriptor);
					out.writeInt(attribute);
				} catch (java.io.IOException e) {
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

	// implementation of setDeviceBrightness(int)
	public void setDeviceBrightness(int brightness) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The brightness value is forwarded unchecked; the server decides whether it is
				// valid.
				ref.invoke(this, $method_setDeviceBrightness_58, new Object[] { new Integer(brightness) },
						9107927616071223541L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 58, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(brightness);
				} catch (java.io.IOException e) {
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

	// implementation of setDeviceEnabled(boolean)
	public void setDeviceEnabled(boolean enabled) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The flag is boxed for the new path and written with writeBoolean on the old one.
				// Enabling happens entirely on the remote side.
				ref.invoke(this, $method_setDeviceEnabled_59, new Object[] { new Boolean(enabled) },
						-8592372050372271680L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 59, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeBoolean(enabled);
				} catch (java.io.IOException e) {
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

	// implementation of setFreezeEvents(boolean)
	public void setFreezeEvents(boolean freezeEvents) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The flag is forwarded as is; event delivery, frozen or not, is handled remotely.
				ref.invoke(this, $method_setFreezeEvents_60, new Object[] { new Boolean(freezeEvents) },
						3341393572402809068L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 60, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeBoolean(freezeEvents);
				} catch (java.io.IOException e) {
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

	// implementation of setInterCharacterWait(int)
	public void setInterCharacterWait(int interCharacterWait) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Same single-int setter pattern, with operation index 61.
				ref.invoke(this, $method_setInterCharacterWait_61, new Object[] { new Integer(interCharacterWait) },
						1231450681106364468L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 61, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(interCharacterWait);
				} catch (java.io.IOException e) {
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

	// implementation of setMarqueeFormat(int)
	public void setMarqueeFormat(int marqueeFormat) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Same single-int setter pattern, with operation index 62; the value reaches the
				// server as a raw int.
				ref.invoke(this, $method_setMarqueeFormat_62, new Object[] { new Integer(marqueeFormat) },
						-9001057047563611502L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 62, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(marqueeFormat);
				} catch (java.io.IOException e) {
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

	// implementation of setMarqueeRepeatWait(int)
	public void setMarqueeRepeatWait(int marqueeRepeatWait) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Same single-int setter pattern, with operation index 63.
				ref.invoke(this, $method_setMarqueeRepeatWait_63, new Object[] { new Integer(marqueeRepeatWait) },
						1918201823845275978L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 63, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(marqueeRepeatWait);
				} catch (java.io.IOException e) {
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

	// implementation of setMarqueeType(int)
	public void setMarqueeType(int marqueeType) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// Same single-int setter pattern, with operation index 64.
				ref.invoke(this, $method_setMarqueeType_64, new Object[] { new Integer(marqueeType) },
						949870916528500957L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 64, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(marqueeType);
				} catch (java.io.IOException e) {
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

	// implementation of setMarqueeUnitWait(int)
	public void setMarqueeUnitWait(int marqueeUnitWait) throws RemoteException, JposException {
		try {
			if (useNewInvoke) {
				// The last entry in the table, index 65. Any new operation would need a matching
				// entry in operations, a Method lookup in the static block and its own index here.
				ref.invoke(this, $method_setMarqueeUnitWait_65, new Object[] { new Integer(marqueeUnitWait) },
						-3175941885282395466L);
			} else {
				RemoteCall call = ref.newCall((RemoteObject) this, operations, 65, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeInt(marqueeUnitWait);
				} catch (java.io.IOException e) {
					throw new MarshalException("error marshalling arguments", e);
				}
				ref.invoke(call);
				// Reached only after invoke returns normally. Like the other void calls, it
				// releases the call without reading a reply.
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
