/*
 * Receives remote calls for an UpdateListenerWrapperEx and runs them against it. For each call it
 * picks one of three operations, reads any argument from the call's input stream, invokes the
 * target object, and writes a reply to the result stream. A negative opnum means the caller named
 * the method by hash. Otherwise the caller sent an index, which is checked against the interface
 * hash. The index order here must match the stub's operations table.
 */
package uk.co.calvanex.system.engine.server.rmi;

public final class UpdateListenerWrapperEx_Skel implements java.rmi.server.Skeleton {

	/**
	 * Array order fixes the operation numbers 0, 1 and 2 that dispatch switches on and that
	 * index-based callers send.
	 */
	private static final java.rmi.server.Operation[] operations = {
		new java.rmi.server.Operation("java.lang.String getHostName()"),
		new java.rmi.server.Operation("void sendMail(uk.co.calvanex.system.iface.IInput)"),
		new java.rmi.server.Operation("void updateAvailable(uk.co.calvanex.system.event.UpdateEvent)")
	};

	private static final long interfaceHash = -722660141654789618L;

	/**
	 * Returns a clone, so a caller cannot alter the shared static table.
	 */
	public java.rmi.server.Operation[] getOperations() {
		return operations.clone();
	}

	public void dispatch(java.rmi.Remote obj, java.rmi.server.RemoteCall call, int opnum, long hash) throws java.lang.Exception {
		// Each known method hash is mapped to its index, so both calling styles meet in the same
		// switch below; an unknown hash is rejected.
		if (opnum < 0) {
			if (hash == -8858142821358724604L) {
				opnum = 0;
			} else if (hash == -1654295002230523581L) {
				opnum = 1;
			} else if (hash == 878972113806872240L) {
				opnum = 2;
			} else {
				throw new java.rmi.UnmarshalException("invalid method hash");
			}
		} else {
			// Index-based calls carry the interface hash, and a different value means the caller
			// was built against another interface.
			if (hash != -722660141654789618L) {
				throw new java.rmi.server.SkeletonMismatchException("interface hash mismatch");
			}
		}

		uk.co.calvanex.system.engine.server.rmi.UpdateListenerWrapperEx server = (uk.co.calvanex.system.engine.server.rmi.UpdateListenerWrapperEx) obj;
		switch (opnum) {
		// getHostName has no arguments, so the input stream is released at once and only the
		// String result is marshalled back.
		case 0:
			{
				// getHostName()
				call.releaseInputStream();
				java.lang.String result = server.getHostName();
				try {
					java.io.ObjectOutput out = call.getResultStream(true);
					out.writeObject(result);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling return", ex);
				}
				break;
			}

		case 1:
			{
				// sendMail(uk.co.calvanex.system.iface.IInput)
				uk.co.calvanex.system.iface.IInput $param_IInput_1;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$param_IInput_1 = (uk.co.calvanex.system.iface.IInput) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
				} finally {
					// The input stream is released in finally, so it is freed before the target
					// runs even when unmarshalling fails.
					call.releaseInputStream();
				}
				server.sendMail($param_IInput_1);
				try {
					// The void methods still open a result stream, which marks a normal return
					// with no value.
					java.io.ObjectOutput out = call.getResultStream(true);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling return", ex);
				}
				break;
			}

		case 2:
			{
				// updateAvailable(uk.co.calvanex.system.event.UpdateEvent)
				uk.co.calvanex.system.event.UpdateEvent $param_UpdateEvent_1;
				try {
					java.io.ObjectInput in = call.getInputStream();
					$param_UpdateEvent_1 = (uk.co.calvanex.system.event.UpdateEvent) in.readObject();
				} catch (java.io.IOException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
				} catch (java.lang.ClassNotFoundException ex) {
					throw new java.rmi.UnmarshalException("error unmarshalling arguments", ex);
				} finally {
					call.releaseInputStream();
				}
				server.updateAvailable($param_UpdateEvent_1);
				try {
					java.io.ObjectOutput out = call.getResultStream(true);
				} catch (java.io.IOException ex) {
					throw new java.rmi.MarshalException("error marshalling return", ex);
				}
				break;
			}

		// Reached only for an index outside 0..2.
		default:
			throw new java.rmi.UnmarshalException("invalid method number");
		}
	}
}
