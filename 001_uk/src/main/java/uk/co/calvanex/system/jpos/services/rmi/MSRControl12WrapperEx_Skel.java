/*
 * Serves remote calls for a magnetic stripe reader control object by turning each incoming call
 * into a local call on an MSRControl12WrapperEx and sending the outcome back. The RMI runtime
 * gives dispatch the target object, the call, an operation number and a hash, and dispatch first
 * settles which of the 55 operations is meant. A negative number is resolved through a chain of
 * per-method hashes. A non-negative number is taken as an index, but only when the hash equals the
 * interface hash. Each case then reads its arguments from the call's input stream, releases that
 * stream, invokes the server method and writes any result to the result stream, so the operations
 * table, the hash chain and the switch cases must all keep the same numbering.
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
 * RMI skeleton.
 */
public final class MSRControl12WrapperEx_Skel implements Skeleton {

   /**
    * The position of each entry is its operation number: index 0 is addDataListener, 7 is directIO
    * and 54 is setTracksToRead, and the switch in dispatch uses the same numbers. Adding, removing
    * or reordering an entry without renumbering both the hash chain and the switch cases would
    * send calls to the wrong server method. The entries are sorted by method name, and array
    * signatures are written with the brackets after the parameter list, as in "byte
    * getTrack1Data()[]".
    */
   private static final Operation[] operations = {
      new Operation("void addDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
      new Operation("void addDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
      new Operation("void addErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
      new Operation("void checkHealth(int)"),
      new Operation("void claim(int)"),
      new Operation("void clearInput()"),
      new Operation("void close()"),
      new Operation("java.lang.Object directIO(int, int[], java.lang.Object)[]"),
      new Operation("java.lang.String getAccountNumber()"),
      new Operation("boolean getAutoDisable()"),
      new Operation("boolean getCapISO()"),
      new Operation("boolean getCapJISOne()"),
      new Operation("boolean getCapJISTwo()"),
      new Operation("java.lang.String getCheckHealthText()"),
      new Operation("boolean getClaimed()"),
      new Operation("int getDataCount()"),
      new Operation("boolean getDataEventEnabled()"),
      new Operation("boolean getDecodeData()"),
      new Operation("java.lang.String getDeviceControlDescription()"),
      new Operation("int getDeviceControlVersion()"),
      new Operation("boolean getDeviceEnabled()"),
      new Operation("java.lang.String getDeviceServiceDescription()"),
      new Operation("int getDeviceServiceVersion()"),
      new Operation("int getErrorReportingType()"),
      new Operation("java.lang.String getExpirationDate()"),
      new Operation("java.lang.String getFirstName()"),
      new Operation("boolean getFreezeEvents()"),
      new Operation("java.lang.String getMiddleInitial()"),
      new Operation("boolean getParseDecodeData()"),
      new Operation("java.lang.String getPhysicalDeviceDescription()"),
      new Operation("java.lang.String getPhysicalDeviceName()"),
      new Operation("java.lang.String getServiceCode()"),
      new Operation("int getState()"),
      new Operation("java.lang.String getSuffix()"),
      new Operation("java.lang.String getSurname()"),
      new Operation("java.lang.String getTitle()"),
      new Operation("byte getTrack1Data()[]"),
      new Operation("byte getTrack1DiscretionaryData()[]"),
      new Operation("byte getTrack2Data()[]"),
      new Operation("byte getTrack2DiscretionaryData()[]"),
      new Operation("byte getTrack3Data()[]"),
      new Operation("int getTracksToRead()"),
      new Operation("void open(java.lang.String)"),
      new Operation("void release()"),
      new Operation("void removeDataListener(uk.co.calvanex.system.jpos.services.rmi.IDataListenerEx)"),
      new Operation("void removeDirectIOListener(uk.co.calvanex.system.jpos.services.rmi.IDirectIOListenerEx)"),
      new Operation("void removeErrorListener(uk.co.calvanex.system.jpos.services.rmi.IErrorListenerEx)"),
      new Operation("void setAutoDisable(boolean)"),
      new Operation("void setDataEventEnabled(boolean)"),
      new Operation("void setDecodeData(boolean)"),
      new Operation("void setDeviceEnabled(boolean)"),
      new Operation("void setErrorReportingType(int)"),
      new Operation("void setFreezeEvents(boolean)"),
      new Operation("void setParseDecodeData(boolean)"),
      new Operation("void setTracksToRead(int)")
   };
   
   /**
    * Compared only when the caller supplies a non-negative operation number. In that case the
    * number alone picks the method, so this hash is what ties the caller's numbering to this
    * table; when the caller sends a negative number, each method's own hash is used instead and
    * this value is never read.
    */
   private static final long interfaceHash = 2664264065223740607L;

   /**
    * Returns a fresh copy of the array each time, so a caller that rearranges or overwrites
    * entries in what it gets back cannot change the shared static table that dispatch's numbering
    * relies on. The Operation objects inside are shared, not copied.
    */
   public Operation[] getOperations() {
      return operations.clone();
   }

   /**
    * Handles one remote call from start to finish: it resolves the operation number, casts the
    * target, unmarshals arguments, calls the server and marshals the return. Unmarshalling
    * failures become UnmarshalException, failures writing the return become MarshalException, and
    * anything the server method throws leaves dispatch unchanged, because the method declares
    * throws Exception. The opnum parameter is reassigned inside, so later code always sees the
    * resolved index.
    */
   @Override
   public void dispatch(final Remote obj, final RemoteCall call, int opnum, long hash) throws Exception {
           
      // A negative operation number means the caller names the method by its own 64-bit hash
      // instead of by position. Each branch maps one hash to the table index of that method; for
      // example opnum -1 with hash 6372435647882460713L becomes opnum 7 and runs directIO. The
      // branches are tested one after another, so a hash near the end of the chain is only matched
      // after every earlier comparison fails.
      if (opnum < 0) {
         // Index 0, addDataListener; the assigned numbers then run upward in the same order as the
         // operations table.
         if (hash == -1759042886533371945L) {
            opnum = 0;
         } else if (hash == 4988579199820724621L) {
            opnum = 1;
         } else if (hash == 9072684261875495977L) {
            opnum = 2;
         } else if (hash == 5310000997066366062L) {
            opnum = 3;
         } else if (hash == -7967699946375992880L) {
            opnum = 4;
         } else if (hash == 4307519785235364821L) {
            opnum = 5;
         } else if (hash == -4742752445160157748L) {
            opnum = 6;
         } else if (hash == 6372435647882460713L) {
            opnum = 7;
         } else if (hash == 5169082640888249564L) {
            opnum = 8;
         } else if (hash == -6394258989152413670L) {
            opnum = 9;
         } else if (hash == 8593548170209693257L) {
            opnum = 10;
         } else if (hash == 6567716022684454291L) {
            opnum = 11;
         } else if (hash == -5241632882774389406L) {
            opnum = 12;
         } else if (hash == -1008507534864314892L) {
            opnum = 13;
         } else if (hash == 3830579513443942783L) {
            opnum = 14;
         } else if (hash == 5328148590058116621L) {
            opnum = 15;
         } else if (hash == 9025869131809285062L) {
            opnum = 16;
         } else if (hash == -1902842740840868719L) {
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
         } else if (hash == 3151376593602238664L) {
            opnum = 23;
         } else if (hash == -2718860681646926689L) {
            opnum = 24;
         } else if (hash == 2277501878751089388L) {
            opnum = 25;
         } else if (hash == -7757083268933793451L) {
            opnum = 26;
         } else if (hash == 9103681126133400065L) {
            opnum = 27;
         } else if (hash == 2874950611736117882L) {
            // Index 28 maps to getParseDecodeData; from here the chain continues through the
            // remaining getters and then the setters.
            opnum = 28;
         } else if (hash == -3302057025558817579L) {
            opnum = 29;
         } else if (hash == -1115749967077393786L) {
            opnum = 30;
         } else if (hash == -4759595949720788937L) {
            opnum = 31;
         } else if (hash == 905183520575560769L) {
            opnum = 32;
         } else if (hash == -1029882420366594317L) {
            opnum = 33;
         } else if (hash == 1590695778294726781L) {
            opnum = 34;
         } else if (hash == -177104979743084081L) {
            opnum = 35;
         } else if (hash == 2589236068246914819L) {
            opnum = 36;
         } else if (hash == 251229374955035225L) {
            opnum = 37;
         } else if (hash == -195526148898537670L) {
            opnum = 38;
         } else if (hash == -1265404399019118009L) {
            opnum = 39;
         } else if (hash == -8181859902051866749L) {
            opnum = 40;
         } else if (hash == 7808839577400641309L) {
            opnum = 41;
         } else if (hash == -4649883205072144623L) {
            opnum = 42;
         } else if (hash == 8576058822482212403L) {
            opnum = 43;
         } else if (hash == 1580814531528253494L) {
            opnum = 44;
         } else if (hash == 461566679886350278L) {
            opnum = 45;
         } else if (hash == 5405675892870235754L) {
            opnum = 46;
         } else if (hash == 2796818063088189438L) {
            opnum = 47;
         } else if (hash == -91619464101829148L) {
            opnum = 48;
         } else if (hash == -602125272454235445L) {
            opnum = 49;
         } else if (hash == -8592372050372271680L) {
            opnum = 50;
         } else if (hash == -1056582380885222898L) {
            opnum = 51;
         } else if (hash == 3341393572402809068L) {
            opnum = 52;
         } else if (hash == -5868382310214776058L) {
            opnum = 53;
         } else if (hash == -528073025557808478L) {
            // Index 54, setTracksToRead, is the last entry in the operations table and the last
            // case in the switch.
            opnum = 54;
         } else {
            // A hash that matches none of the 55 methods is rejected before the input stream is
            // touched and before the server object is cast or called, so nothing on the server
            // changes.
            throw new UnmarshalException("invalid method hash");
         }
      } else {
         // With a non-negative number the index is used as given, with no lookup. The check below
         // only compares the hash; it does not check the range, so an index such as 55 with the
         // correct interface hash passes this check and is rejected later by the switch default.
         if (hash != interfaceHash)
            throw new SkeletonMismatchException("interface hash mismatch");
      }

      // The cast comes after the operation is resolved, so a bad hash is reported as an
      // UnmarshalException even if obj has the wrong type. If obj is not an MSRControl12WrapperEx,
      // a ClassCastException leaves dispatch directly and is not wrapped.
      MSRControl12WrapperEx server = (MSRControl12WrapperEx) obj;
      // Every case follows the same order: read arguments, release the input stream, call the
      // server, then request the result stream. The input must be released before getResultStream
      // is called, and the finally blocks make sure it is released even when reading fails.
      switch (opnum) {
         case 0: {
            // The listener arrives as a serialized object and is cast to IDataListenerEx. A cast
            // failure is a ClassCastException, which the catch clauses below do not cover, so it
            // propagates unwrapped.
            IDataListenerEx listener;
            try {
               ObjectInput in = call.getInputStream();
               listener = (IDataListenerEx)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               // Runs on success and on failure, so the input stream is always handed back before
               // the method either throws or moves on to the server call.
               call.releaseInputStream();
            }
            // Called only after the argument has been fully read and the stream released. If the
            // server throws, the result stream below is never requested in this method.
            server.addDataListener(listener);
            try {
               // Passing true asks for a normal (non-exceptional) return. For a void method,
               // getting the stream is enough and nothing further is written.
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 1: {
            // Same steps as case 0, but the object read must be an IDirectIOListenerEx and it goes
            // to addDirectIOListener.
            IDirectIOListenerEx directIOListener;
            try {
               ObjectInput in = call.getInputStream();
               directIOListener = (IDirectIOListenerEx)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.addDirectIOListener(directIOListener);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 2: {
            // Same steps as cases 0 and 1, for an IErrorListenerEx registered through
            // addErrorListener.
            IErrorListenerEx errorListener;            
            try {
               ObjectInput in = call.getInputStream();
               errorListener = (IErrorListenerEx)in.readObject();               
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.addErrorListener(errorListener);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 3: {
            // The single int argument is read as a primitive, so only IOException can occur and
            // there is no ClassNotFoundException catch, unlike the object-reading cases.
            int value;            
            try {
               ObjectInput in = call.getInputStream();
               value = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            // The int read above is passed to checkHealth without any range check here, so any
            // validation is left to the server.
            server.checkHealth(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 4: {
            // Same steps as case 3, but the int goes to claim.
            int value;            
            try {
               ObjectInput in = call.getInputStream();
               value = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.claim(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // clearInput takes no arguments, so the input stream is released at once without being
         // read. This still has to happen before getResultStream is called.
         case 5:  
            call.releaseInputStream();            
            server.clearInput();
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
            
         case 6:  
            // close takes no arguments; the release and result steps are the same as in case 5.
            call.releaseInputStream();
            server.close();
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
            
         case 7: {
            // directIO is the only operation with three arguments, and they are read in the order
            // int, int array and object. That order must match the order in which the caller wrote
            // them, or the reads will fail or pick up the wrong values.
            int type;
            int[] data;
            Object object;
               try {
                  ObjectInput in = call.getInputStream();
                  type = in.readInt();
                  // The int array comes through readObject and is cast, so a null array is passed
                  // through, while an object of another type raises a ClassCastException that is
                  // not wrapped.
                  data = (int[])in.readObject();
                  object = in.readObject();
               } catch (IOException e) {
                  throw new UnmarshalException("error unmarshalling arguments", e);
               } catch (ClassNotFoundException e) {
                  throw new UnmarshalException("error unmarshalling arguments", e);
               } finally {
                  call.releaseInputStream();
               }
               // Only the returned Object array is sent back to the caller. Changes the server
               // makes to the data array or to the object argument during the call are not written
               // to the result stream here.
               Object[] result = server.directIO(type, data, object);
               try {
                  ObjectOutput out = call.getResultStream(true);
                  // The whole array is written as one object, so a null result is sent as null and
                  // each element must be serializable for the write to succeed.
                  out.writeObject(result);
               } catch (IOException e) {
                  throw new MarshalException("error marshalling return", e);
               }
            }
            break;
            
         case 8: {
            // String getters take no arguments and write their result with writeObject, so a null
            // String reaches the caller as null. The same pattern applies to every String getter
            // below.
            String result;
            call.releaseInputStream();
            result = server.getAccountNumber();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 9: {
            // Boolean getters write a primitive with writeBoolean, so the caller must read it back
            // as a boolean. Cases 10, 11, 12, 14, 16, 17, 20, 26 and 28 repeat this pattern.
            boolean result;
            call.releaseInputStream();
            result = server.getAutoDisable();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // The same boolean return pattern as case 9, for getCapISO.
         case 10: {
            boolean result;
            call.releaseInputStream();
            result = server.getCapISO();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 11: {
            boolean result;
            call.releaseInputStream();
            result = server.getCapJISOne();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 12: {
            boolean result;
            call.releaseInputStream();
            result = server.getCapJISTwo();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // A String getter, like case 8, for getCheckHealthText.
         case 13: {
            String result;
            call.releaseInputStream();
            result = server.getCheckHealthText();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 14: {
            boolean result;
            call.releaseInputStream();
            result = server.getClaimed();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 15: {
            // Int getters write a primitive with writeInt. Cases 19, 22, 23, 32 and 41 use the
            // same pattern.
            int result;
            call.releaseInputStream();
            result = server.getDataCount();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeInt(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 16: {
            boolean result;
            call.releaseInputStream();
            result = server.getDataEventEnabled();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 17: {
            boolean result;
            call.releaseInputStream();
            result = server.getDecodeData();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 18: {
            String result;
            call.releaseInputStream();
            result = server.getDeviceControlDescription();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // An int getter, like case 15, for getDeviceControlVersion.
         case 19: {
            int result;
            call.releaseInputStream();
            result = server.getDeviceControlVersion();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeInt(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 20: {
            boolean result;
            call.releaseInputStream();
            result = server.getDeviceEnabled();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 21: {
            String result;
            call.releaseInputStream();
            result = server.getDeviceServiceDescription();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 22: {
            int result;
            call.releaseInputStream();
            result = server.getDeviceServiceVersion();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeInt(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 23: {
            int result;
            call.releaseInputStream();
            result = server.getErrorReportingType();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeInt(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // A String getter for getExpirationDate. Cases 25, 27, 29, 30, 31, 33, 34 and 35 follow
         // the same pattern and differ only in the server method they call.
         case 24: {
            String result;
            call.releaseInputStream();
            result = server.getExpirationDate();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 25: {
            String result;
            call.releaseInputStream();
            result = server.getFirstName();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 26: {
            boolean result;
            call.releaseInputStream();
            result = server.getFreezeEvents();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 27: {
            String result;
            call.releaseInputStream();
            result = server.getMiddleInitial();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 28: {
            boolean result;
            call.releaseInputStream();
            result = server.getParseDecodeData();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeBoolean(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 29: {
            String result;
            call.releaseInputStream();
            result = server.getPhysicalDeviceDescription();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 30: {
            String result;
            call.releaseInputStream();
            result = server.getPhysicalDeviceName();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 31: {
            String result;
            call.releaseInputStream();
            result = server.getServiceCode();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // getState is read as a plain int. Its value is passed through as is, and this class does
         // not interpret it.
         case 32: {
            int result;
            call.releaseInputStream();
            result = server.getState();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeInt(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 33: {
            String result;
            call.releaseInputStream();
            result = server.getSuffix();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 34: {
            String result;
            call.releaseInputStream();
            result = server.getSurname();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 35: {
            String result;
            call.releaseInputStream();
            result = server.getTitle();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 36: {
            // Track data is returned as a byte array written with writeObject, so a null array is
            // sent as null and a non-null array is sent with its full contents. Cases 37 to 40
            // repeat this for the other track getters.
            byte[] result;
            call.releaseInputStream();
            result = server.getTrack1Data();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 37: {
            byte[] result;
            call.releaseInputStream();
            result = server.getTrack1DiscretionaryData();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 38: {
            byte[] result;
            call.releaseInputStream();
            result = server.getTrack2Data();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 39: {
            byte[] result;
            call.releaseInputStream();
            result = server.getTrack2DiscretionaryData();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // The last of the byte-array getters. getTrack3Data has no discretionary-data counterpart
         // in the operations table.
         case 40: {
            byte[] result;
            call.releaseInputStream();
            result = server.getTrack3Data();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeObject(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // getTracksToRead returns an int and is written with writeInt, the same as case 15.
         case 41: {
            int result;
            call.releaseInputStream();
            result = server.getTracksToRead();
            try {
               ObjectOutput out = call.getResultStream(true);
               out.writeInt(result);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 42: {
            // The device name passed to open is read as an object and cast to String. Null passes
            // through to open, while a non-String raises a ClassCastException that is not wrapped.
            String deviceName;
            try {
               ObjectInput in = call.getInputStream();
               deviceName = (String)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            // The device name is passed to open only after the input stream has been released. Any
            // exception open throws propagates out of dispatch unchanged.
            server.open(deviceName);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // release takes no arguments and has no return value, like clearInput and close.
         case 43: 
            call.releaseInputStream();
            server.release();
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
            
         case 44: {
            // The removal cases 44 to 46 mirror the add cases 0 to 2: they read a listener of the
            // matching type and pass it to the matching remove method.
            IDataListenerEx listener;            
            try {
               ObjectInput in = call.getInputStream();
               listener = (IDataListenerEx)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.removeDataListener(listener);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 45: {
            IDirectIOListenerEx directIOListener;
            try {
               ObjectInput in = call.getInputStream();
               directIOListener = (IDirectIOListenerEx)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.removeDirectIOListener(directIOListener);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 46: {
            // Reads an IErrorListenerEx and passes it to removeErrorListener, with the same
            // unmarshalling and release steps as case 2.
            IErrorListenerEx errorListener;
            try {
               ObjectInput in = call.getInputStream();
               errorListener = (IErrorListenerEx)in.readObject();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } catch (ClassNotFoundException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.removeErrorListener(errorListener);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 47: {
            // Boolean setters read one primitive with readBoolean, so only IOException is caught.
            // Cases 48, 49, 50, 52 and 53 repeat this pattern with a different setter.
            boolean value;
            try {
               ObjectInput in = call.getInputStream();
               value = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.setAutoDisable(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 48: {
            boolean value;
            try {
               ObjectInput in = call.getInputStream();
               value = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.setDataEventEnabled(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 49: {
            boolean value;            
            try {
               ObjectInput in = call.getInputStream();
               value = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.setDecodeData(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 50: {
            boolean value;            
            try {
               ObjectInput in = call.getInputStream();
               value = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            // setDeviceEnabled receives the boolean exactly as sent. Whether enabling is allowed
            // in the current state is decided by the server, not here.
            server.setDeviceEnabled(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 51: {
            // setErrorReportingType takes an int, read with readInt; no range check is done before
            // the server call.
            int value;
            try {
               ObjectInput in = call.getInputStream();
               value = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.setErrorReportingType(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 52: {
            boolean value;
            try {
               ObjectInput in = call.getInputStream();
               value = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.setFreezeEvents(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 53: {
            boolean value;
            try {
               ObjectInput in = call.getInputStream();
               value = in.readBoolean();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.setParseDecodeData(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         case 54: {
            // setTracksToRead takes an int and is the last operation in the table. Its value is
            // passed through without checking, so the server receives any int the caller sends.
            int value;
            try {
               ObjectInput in = call.getInputStream();
               value = in.readInt();
            } catch (IOException e) {
               throw new UnmarshalException("error unmarshalling arguments", e);
            } finally {
               call.releaseInputStream();
            }
            server.setTracksToRead(value);
            try {
               call.getResultStream(true);
            } catch (IOException e) {
               throw new MarshalException("error marshalling return", e);
            }
            break;
         }
            
         // Only a non-negative number that passed the interface hash check can reach this point,
         // because every negative number is either mapped into 0 to 54 or rejected in the hash
         // chain. For example, opnum 55 with the correct interface hash ends here with no server
         // call.
         default:
            throw new UnmarshalException("invalid method number");
            
      }
   }
}
