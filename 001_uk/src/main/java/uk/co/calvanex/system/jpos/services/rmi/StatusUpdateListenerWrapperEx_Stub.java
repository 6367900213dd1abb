/*
 * Client-side proxy that forwards statusUpdateOccurred calls for IStatusUpdateListenerEx across
 * RMI through the RemoteRef that RemoteStub holds. The static initializer picks one of two call
 * paths when the class loads. The method reads that choice on every call. Its catch blocks make
 * sure callers see only a RuntimeException, a RemoteException or an UnexpectedException.
 */
package uk.co.calvanex.system.jpos.services.rmi;

import java.io.IOException;
import java.io.ObjectOutput;
import java.lang.reflect.Method;
import java.rmi.MarshalException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.UnexpectedException;
import java.rmi.server.Operation;
import java.rmi.server.RemoteCall;
import java.rmi.server.RemoteRef;
import java.rmi.server.RemoteStub;

import jpos.events.StatusUpdateEvent;

public final class StatusUpdateListenerWrapperEx_Stub extends RemoteStub implements IStatusUpdateListenerEx, Remote
{
	/**
	 * Used only on the fallback path, where index 0 passed to newCall selects this single entry.
	 */
	private static final Operation []operations = {
		new Operation("void statusUpdateOccurred(jpos.events.StatusUpdateEvent)")
	};

	private static final long interfaceHash = 5554775827925528794L;
	private static final long serialVersionUID = 2;

	/**
	 * Becomes true only when both reflective lookups in the static block succeed, so
	 * statusUpdateOccurredMethod is never null on the reflective path.
	 */
	private static boolean useNewInvoke;
	private static java.lang.reflect.Method statusUpdateOccurredMethod;

	// Use the reflective invoke when RemoteRef provides it, otherwise fall back to the operation-table protocol
	static {
		try {
			java.rmi.server.RemoteRef.class.getMethod("invoke",
				new Class[] {
					java.rmi.Remote.class,
					java.lang.reflect.Method.class,
					java.lang.Object[].class,
					long.class
				});
			useNewInvoke = true;
			statusUpdateOccurredMethod = IStatusUpdateListenerEx.class.getMethod("statusUpdateOccurred", new Class[] {jpos.events.StatusUpdateEvent.class});
		} catch (NoSuchMethodException e) {
			useNewInvoke = false;
		}
	}

	// constructors
	public StatusUpdateListenerWrapperEx_Stub()
	{
		super();
	}

	public StatusUpdateListenerWrapperEx_Stub(RemoteRef ref)
	{
		super(ref);
	}

	// methods from remote interfaces
	// implementation of statusUpdateOccurred(StatusUpdateEvent)
	public void statusUpdateOccurred(StatusUpdateEvent statusUpdateEvent)
		throws RemoteException
	{
		try {
			if (useNewInvoke) {
				ref.invoke(this, statusUpdateOccurredMethod, new Object[] {statusUpdateEvent}, -5333972896940807972L);
			} else {
				// The fallback path opens a call for operation 0, writes the event as its only
				// argument, runs the call and then releases it with done. If invoke throws, done
				// is not reached.
				RemoteCall call = ref.newCall(this, operations, 0, interfaceHash);
				try {
					ObjectOutput out = call.getOutputStream();
					out.writeObject(statusUpdateEvent);
				} catch (IOException e) {
					// MarshalException is a RemoteException, so the outer catch rethrows it
					// unchanged.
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
}
