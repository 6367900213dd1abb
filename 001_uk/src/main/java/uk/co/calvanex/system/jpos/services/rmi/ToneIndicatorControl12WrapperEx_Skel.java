/*
 * Receives remote calls for a ToneIndicatorControl12WrapperEx object on the server side. dispatch
 * turns each incoming call into an operation number, reads that method's arguments from the call's
 * input stream, invokes the method on the target and writes any return value to the call's result
 * stream. The operations table, the hash-to-number chain in dispatch and the switch cases share
 * one numbering: index n in operations, the hash that maps to n and case n all name the same
 * method. Every case runs in the same order: read arguments, release the input stream, call the
 * target, then open the result stream marked as a normal return. Stream failures become
 * UnmarshalException on the way in and MarshalException on the way out, while exceptions thrown by
 * the target method leave dispatch as they are.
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
 * Implements the java.rmi.server.Skeleton contract and holds no instance fields; its tables are
 * static and final, so the only per-call data is what dispatch receives as arguments.
 */
public final class ToneIndicatorControl12WrapperEx_Skel implements Skeleton {
	
	/**
	 * Signature table for the 47 remote methods, ordered by method name; an entry's position is
	 * its operation number, so index 7 (directIO) is handled by case 7 in dispatch. Adding or
	 * removing a method shifts every later index and needs matching changes to the hash chain and
	 * to the switch.
	 */
	private static final Operation[] operations = {
		new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
		new Operation("void addErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
		new Operation("void addOutputCompleteListener(uk.co.calvanex.system.jpos.services.rmi.IOutputCompleteListenerEx)"),
		new Operation("void checkHealth(int)"),
		new Operation("void claim(int)"),
		new Operation("void clearOutput()"),
		new Operation("void close()"),
		new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
		new Operation("boolean getAsyncMode()"),
		new Operation("boolean getCapPitch()"),
		new Operation("boolean getCapVolume()"),
		new Operation("java.lang.String getCheckHealthText()"),
		new Operation("boolean getClaimed()"),
		new Operation("java.lang.String getDeviceControlDescription()"),
		new Operation("int getDeviceControlVersion()"),
		new Operation("boolean getDeviceEnabled()"),
		new Operation("java.lang.String getDeviceServiceDescription()"),
		new Operation("int getDeviceServiceVersion()"),
		new Operation("boolean getFreezeEvents()"),
		new Operation("int getInterToneWait()"),
		new Operation("int getOutputID()"),
		new Operation("java.lang.String getPhysicalDeviceDescription()"),
		new Operation("java.lang.String getPhysicalDeviceName()"),
		new Operation("int getState()"),
		new Operation("int getTone1Duration()"),
		new Operation("int getTone1Pitch()"),
		new Operation("int getTone1Volume()"),
		new Operation("int getTone2Duration()"),
		new Operation("int getTone2Pitch()"),
		new Operation("int getTone2Volume()"),
		new Operation("void open(java.lang.String)"),
		new Operation("void release()"),
		new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
		new Operation("void removeErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
		new Operation("void removeOutputCompleteListener(uk.co.calvanex.system.jpos.services.rmi.IOutputCompleteListenerEx)"),
		new Operation("void setAsyncMode(boolean)"),
		new Operation("void setDeviceEnabled(boolean)"),
		new Operation("void setFreezeEvents(boolean)"),
		new Operation("void setInterToneWait(int)"),
		new Operation("void setTone1Duration(int)"),
		new Operation("void setTone1Pitch(int)"),
		new Operation("void setTone1Volume(int)"),
		new Operation("void setTone2Duration(int)"),
		new Operation("void setTone2Pitch(int)"),
		new Operation("void setTone2Volume(int)"),
		new Operation("void sound(int, int)"),
		new Operation("void soundImmediate()")
	};
	
	/**
	 * Hash of the whole remote interface; a caller that selects a method by a non-negative
	 * operation number must send exactly this value, otherwise dispatch rejects the call before
	 * the target is touched.
	 */
	private static final long interfaceHash = 3967703912796476535L;

	/**
	 * Returns a copy so that a caller who reorders or overwrites entries in the returned array
	 * cannot disturb the numbering dispatch relies on; the array copy is shallow, so the Operation
	 * objects themselves are shared.
	 */
	public Operation[] getOperations() {
		return operations.clone();
	}

	/**
	 * Handles one incoming call. obj is the target and must be a ToneIndicatorControl12WrapperEx,
	 * call carries the argument and result streams, and opnum with hash pick the method. Either a
	 * negative opnum with a per-method hash, or an opnum from 0 up with the interface hash, is
	 * accepted.
	 */
	public void dispatch(Remote obj, RemoteCall call, int opnum, long hash) throws Exception {
		// A negative operation number means the caller identifies the method by its hash
		if (opnum < 0) {
			// Each per-method hash maps to the index of its entry in operations. For example,
			// opnum -1 with hash -1419795807396741772L becomes 5 and reaches case 5, which calls
			// clearOutput. The constants must stay paired with these indices, since a wrong
			// pairing would run a different method and misread its arguments.
			if (hash == 4988579199820724621L) {
				opnum = 0;
			} else if (hash == 9072684261875495977L) {
				opnum = 1;
			} else if (hash == -6431951770776887765L) {
				opnum = 2;
			} else if (hash == 5310000997066366062L) {
				opnum = 3;
			} else if (hash == -7967699946375992880L) {
				opnum = 4;
			} else if (hash == -1419795807396741772L) {
				opnum = 5;
			} else if (hash == -4742752445160157748L) {
				opnum = 6;
			} else if (hash == 6372435647882460713L) {
				opnum = 7;
			} else if (hash == -5835464497481722987L) {
				opnum = 8;
			} else if (hash == 6773887368848660112L) {
				opnum = 9;
			} else if (hash == 3295958508608466538L) {
				opnum = 10;
			} else if (hash == -1008507534864314892L) {
				opnum = 11;
			} else if (hash == 3830579513443942783L) {
				opnum = 12;
			} else if (hash == -5160045434281791105L) {
				opnum = 13;
			} else if (hash == 8345258849408217881L) {
				opnum = 14;
			} else if (hash == 7884264897127946545L) {
				opnum = 15;
			} else if (hash == -4738270092026062322L) {
				opnum = 16;
			} else if (hash == 4801591821662518099L) {
				opnum = 17;
			} else if (hash == -7757083268933793451L) {
				opnum = 18;
			} else if (hash == -6958494623049208143L) {
				opnum = 19;
			} else if (hash == -8152560542044857353L) {
				opnum = 20;
			} else if (hash == -3302057025558817579L) {
				opnum = 21;
			} else if (hash == -1115749967077393786L) {
				opnum = 22;
			} else if (hash == 905183520575560769L) {
				opnum = 23;
			} else if (hash == -2669064472877434460L) {
				opnum = 24;
			} else if (hash == -8256681627254859683L) {
				opnum = 25;
			} else if (hash == 5945703595831937072L) {
				opnum = 26;
			} else if (hash == -2029855579369543913L) {
				opnum = 27;
			} else if (hash == 174808945340971961L) {
				opnum = 28;
			} else if (hash == 3875315930320959906L) {
				opnum = 29;
			} else if (hash == -4649883205072144623L) {
				opnum = 30;
			} else if (hash == 8576058822482212403L) {
				opnum = 31;
			} else if (hash == 461566679886350278L) {
				opnum = 32;
			} else if (hash == 5405675892870235754L) {
				opnum = 33;
			} else if (hash == 6885096773206652681L) {
				opnum = 34;
			} else if (hash == 8572626672913650999L) {
				opnum = 35;
			} else if (hash == -8592372050372271680L) {
				opnum = 36;
			} else if (hash == 3341393572402809068L) {
				opnum = 37;
			} else if (hash == 1736122162757798879L) {
				opnum = 38;
			} else if (hash == -8358035594908307266L) {
				opnum = 39;
			} else if (hash == -4902365537972918590L) {
				opnum = 40;
			} else if (hash == 3962918473417171273L) {
				opnum = 41;
			} else if (hash == 3605614584423825609L) {
				opnum = 42;
			} else if (hash == 1940536682773283365L) {
				opnum = 43;
			} else if (hash == 4783156144112971292L) {
				opnum = 44;
			} else if (hash == 7352407771073676637L) {
				opnum = 45;
			} else if (hash == -1890424030104375727L) {
				opnum = 46;
			} else {
				// An unknown hash ends the call here, before any argument is read and before the
				// target is cast.
				throw new UnmarshalException("invalid method hash");
			}
		} else {
			// Index-based selection is accepted only when the caller sends the same interface
			// hash. An opnum above 46 still passes this check and is rejected later by the default
			// case.
			if (hash != interfaceHash)
			throw new SkeletonMismatchException("interface hash mismatch");
		}
		
		// The cast throws ClassCastException if obj is of another type; because it comes after
		// method selection, a bad hash or number is reported first.
		ToneIndicatorControl12WrapperEx server = (ToneIndicatorControl12WrapperEx) obj;
		
		// Each case reads arguments in the order the method declares them, because the input is a
		// sequential stream that carries no parameter names; reading in a different order or as a
		// different type would misread the bytes.
		switch (opnum) {                
			case 0:
				IDirectIOListenerEx listener_0_; 
				// The finally block releases the input stream even when reading fails, so it is
				// never left held after an UnmarshalException. readObject can also throw
				// ClassNotFoundException when the sent class cannot be loaded here, and that is
				// wrapped the same way as an IOException.
				try {
					ObjectInput in = call.getInputStream();
					listener_0_ = (IDirectIOListenerEx) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// The target is called only after the input stream has been released, and nothing
				// catches what it throws.
				server.addDirectIOListener(listener_0_);
				try {
					// Even for a void method the result stream is requested, with true marking a
					// normal return; nothing is written to it afterwards.
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 1:
				IErrorListenerEx listener_1_; 
				try {
					ObjectInput in = call.getInputStream();
					listener_1_ = (IErrorListenerEx) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// The listener is passed exactly as it was deserialized, so a null sent by the
				// caller reaches addErrorListener as null.
				server.addErrorListener(listener_1_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 2:
				IOutputCompleteListenerEx listener_2_; 
				try {
					ObjectInput in = call.getInputStream();
					listener_2_ = (IOutputCompleteListenerEx) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// Adding registers whatever object arrived; this case does no duplicate check,
				// which leaves the handling of a listener added twice to the target.
				server.addOutputCompleteListener(listener_2_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 3:
				int type_3_; 
				try {
					ObjectInput in = call.getInputStream();
					// readInt consumes the four bytes the caller wrote with writeInt. Because
					// readInt cannot throw ClassNotFoundException, this case and the other
					// primitive-only cases catch only IOException.
					type_3_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// The int reaches checkHealth unchanged; no range check happens here, so the
				// target validates the value.
				server.checkHealth(type_3_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 4:
				int timeout_4_; 
				try {
					ObjectInput in = call.getInputStream();
					timeout_4_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// The timeout is forwarded as sent, including zero or negative values, which the
				// target interprets.
				server.claim(timeout_4_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 5:
				// clearOutput takes no arguments, so the input stream is released at once without
				// being read.
				call.releaseInputStream();
				server.clearOutput();
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 6:
				call.releaseInputStream();
				// close is routed like any other call; the skeleton keeps no record of it and will
				// still route later calls to the same target.
				server.close();
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 7:
				// directIO takes three arguments, read in declaration order: the int command, then
				// the int[] data, then the free-form object.
				int command_7_; 
				int[] data_7_; 
				Object obj_7_; 
				try {
					ObjectInput in = call.getInputStream();
					command_7_ = in.readInt();
					// The array is read as an object, so a null array sent by the caller arrives
					// as null. Only the returned Object[] is written back, so changes the target
					// makes to data_7_ are not sent to the caller.
					data_7_ = (int[]) in.readObject();
					obj_7_ = in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				Object[] result_7_ = server.directIO(command_7_, data_7_, obj_7_);
				try {
					ObjectOutput out = call.getResultStream(true);
					// The whole Object[] is serialized as one object, so every element must be
					// serializable for the reply to succeed. An IOException here becomes a
					// MarshalException after directIO has already run on the target.
					out.writeObject(result_7_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 8:
				call.releaseInputStream();
				// Getter cases have no arguments; the result is held in a local so that the target
				// runs before the result stream is opened.
				boolean result_8_ = server.getAsyncMode();
				try {
					ObjectOutput out = call.getResultStream(true);
					// writeBoolean writes a single byte, which the caller has to read back with
					// readBoolean.
					out.writeBoolean(result_8_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 9:
				call.releaseInputStream();
				boolean result_9_ = server.getCapPitch();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeBoolean(result_9_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 10:
				call.releaseInputStream();
				boolean result_10_ = server.getCapVolume();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeBoolean(result_10_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 11:
				call.releaseInputStream();
				// Strings go out through writeObject rather than a primitive write, so a null text
				// reaches the caller as null.
				String result_11_ = server.getCheckHealthText();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeObject(result_11_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 12:
				call.releaseInputStream();
				boolean result_12_ = server.getClaimed();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeBoolean(result_12_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 13:
				call.releaseInputStream();
				String result_13_ = server.getDeviceControlDescription();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeObject(result_13_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 14:
				call.releaseInputStream();
				// An int result goes out as four bytes through writeInt, and the caller has to
				// read it back with readInt.
				int result_14_ = server.getDeviceControlVersion();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_14_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 15:
				call.releaseInputStream();
				boolean result_15_ = server.getDeviceEnabled();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeBoolean(result_15_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 16:
				call.releaseInputStream();
				String result_16_ = server.getDeviceServiceDescription();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeObject(result_16_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 17:
				call.releaseInputStream();
				int result_17_ = server.getDeviceServiceVersion();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_17_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 18:
				call.releaseInputStream();
				boolean result_18_ = server.getFreezeEvents();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeBoolean(result_18_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 19:
				call.releaseInputStream();
				int result_19_ = server.getInterToneWait();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_19_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 20:
				call.releaseInputStream();
				int result_20_ = server.getOutputID();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_20_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 21:
				call.releaseInputStream();
				String result_21_ = server.getPhysicalDeviceDescription();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeObject(result_21_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 22:
				call.releaseInputStream();
				String result_22_ = server.getPhysicalDeviceName();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeObject(result_22_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 23:
				call.releaseInputStream();
				// The state value is passed through as the target returns it; the skeleton does
				// not check or map it.
				int result_23_ = server.getState();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_23_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 24:
				call.releaseInputStream();
				int result_24_ = server.getTone1Duration();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_24_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 25:
				call.releaseInputStream();
				int result_25_ = server.getTone1Pitch();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_25_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 26:
				call.releaseInputStream();
				int result_26_ = server.getTone1Volume();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_26_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 27:
				call.releaseInputStream();
				int result_27_ = server.getTone2Duration();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_27_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 28:
				call.releaseInputStream();
				int result_28_ = server.getTone2Pitch();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_28_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 29:
				call.releaseInputStream();
				int result_29_ = server.getTone2Volume();
				try {
					ObjectOutput out = call.getResultStream(true);
					out.writeInt(result_29_);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 30:
				String deviceName_30_; 
				try {
					ObjectInput in = call.getInputStream();
					// The device name is read as an object and cast to String; a null name reaches
					// open unchanged.
					deviceName_30_ = (String) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.open(deviceName_30_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 31:
				call.releaseInputStream();
				// release takes no arguments; as with close, the skeleton keeps no claim state of
				// its own.
				server.release();
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 32:
				IDirectIOListenerEx listener_32_; 
				try {
					ObjectInput in = call.getInputStream();
					listener_32_ = (IDirectIOListenerEx) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// The listener is read the same way as in case 0. Whether removal matches the
				// listener added earlier depends on how the target compares the two separately
				// deserialized objects.
				server.removeDirectIOListener(listener_32_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 33:
				IErrorListenerEx listener_33_; 
				try {
					ObjectInput in = call.getInputStream();
					listener_33_ = (IErrorListenerEx) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.removeErrorListener(listener_33_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 34:
				IOutputCompleteListenerEx listener_34_; 
				try {
					ObjectInput in = call.getInputStream();
					listener_34_ = (IOutputCompleteListenerEx) in.readObject();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} catch (ClassNotFoundException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.removeOutputCompleteListener(listener_34_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 35:
				boolean async_35_; 
				try {
					ObjectInput in = call.getInputStream();
					// readBoolean consumes one byte and must pair with a writeBoolean on the
					// caller's side.
					async_35_ = in.readBoolean();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.setAsyncMode(async_35_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 36:
				boolean enabled_36_; 
				try {
					ObjectInput in = call.getInputStream();
					enabled_36_ = in.readBoolean();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// The flag is forwarded unchanged, and any state rule that enabling depends on is
				// applied by the target.
				server.setDeviceEnabled(enabled_36_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 37:
				boolean freeze_37_; 
				try {
					ObjectInput in = call.getInputStream();
					freeze_37_ = in.readBoolean();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.setFreezeEvents(freeze_37_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 38:
				int wait_38_; 
				try {
					ObjectInput in = call.getInputStream();
					wait_38_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// The wait value is forwarded as sent, including zero or negative values, which
				// the target interprets.
				server.setInterToneWait(wait_38_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 39:
				int duration_39_; 
				try {
					ObjectInput in = call.getInputStream();
					duration_39_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// Tone 1 duration, pitch and volume each use their own operation number (39, 40
				// and 41), with one int argument apiece.
				server.setTone1Duration(duration_39_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 40:
				int pitch_40_; 
				try {
					ObjectInput in = call.getInputStream();
					pitch_40_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.setTone1Pitch(pitch_40_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 41:
				int volume_41_; 
				try {
					ObjectInput in = call.getInputStream();
					volume_41_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.setTone1Volume(volume_41_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 42:
				int duration_42_; 
				try {
					ObjectInput in = call.getInputStream();
					duration_42_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				// Tone 2 setters mirror the tone 1 cases at numbers 42 to 44; a shift in this
				// group would send a tone 2 value to a tone 1 setter without any error.
				server.setTone2Duration(duration_42_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 43:
				int pitch_43_; 
				try {
					ObjectInput in = call.getInputStream();
					pitch_43_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.setTone2Pitch(pitch_43_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 44:
				int volume_44_; 
				try {
					ObjectInput in = call.getInputStream();
					volume_44_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.setTone2Volume(volume_44_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 45:
				int frequency_45_; 
				int duration_45_; 
				try {
					ObjectInput in = call.getInputStream();
					// sound reads frequency first, then duration. Both are ints, so swapping the
					// two reads would silently exchange them instead of failing.
					frequency_45_ = in.readInt();
					duration_45_ = in.readInt();
				} catch (IOException e) {
					throw new UnmarshalException("error unmarshalling arguments", e);
				} finally {
					call.releaseInputStream();
				}
				server.sound(frequency_45_, duration_45_);
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			case 46:
				call.releaseInputStream();
				// soundImmediate takes no arguments and sends nothing back beyond the
				// normal-return marker.
				server.soundImmediate();
				try {
					call.getResultStream(true);
				} catch (IOException e) {
					throw new MarshalException("error marshalling return", e);
				}
				break;
			
			// Reached only by an index-based call with an opnum of 47 or more. Negative opnums
			// were already mapped into 0 to 46, and every value in that range has a case.
			default:
				throw new UnmarshalException("invalid method number");
		}
	}

}
