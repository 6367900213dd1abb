/*
 * Holds a request, and by its GeneralResponse type a response, in one Externalizable object. It
 * inherits the servlet, service and method names from GeneralRequest and adds strings, object
 * collections, a handle, a query and mapping parts. writeExternal writes the base fields first,
 * then this class's fields in a fixed order. readExternal must read them back in exactly that
 * order, so a new field has to go at the same position in both. The toString overloads build a
 * one-line diagnostic and show at most the first ten elements of a vector.
 */
package uk.co.calvanex.system.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.factory2.VersionManagerFactory;
import uk.co.calvanex.system.iface.IFlatten;
import uk.co.calvanex.system.iface.IFlattened;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IMappingData;
import uk.co.calvanex.system.iface.IRootData;
import uk.co.calvanex.system.iface.server.IHandle;
import uk.co.calvanex.system.query.QQuery;

public class ClientHTTPServerData extends GeneralRequest implements GeneralResponse, Externalizable {

    // explicit serial version id
    final static long serialVersionUID = -1910022691882587148L;
    
    // version id for this class
    final static int VERSION = 1;

    /**
     * Filled in each time an instance is built, including the public no-argument construction that
     * deserialization performs. It is never written by writeExternal, so a received copy holds the
     * receiving side's table, not the sender's.
     */
    public Hashtable version = VersionManagerFactory.findVersionManager(InstanceThread.currentInstance()).getVersionInfo();

    // Save the class name for basic class
    public String className;

    // Save a string for some purpose or other
    public String string;
    
    // Save an object array for some purpose or other
    public Object[] objects;
    
    // Save an object for some purpose or other
    public Object object;
    
    /**
     * Save a vector of objects
     */
    public Vector vector;
    
    public IHandle handle;

    public boolean reverse;
    
    public int match;
    public int exceed;
    public IFlattened flattened;
    public IFlatten flatten;
    public IRootData root;
    public IInput input;
    public QQuery query;
    public IMappingData mappingData; 
    public String callerId;
    
    
    /**
     * Not written by writeExternal, so a deserialized instance always has this false.
     */
    public boolean valid;
    
    /**
     * callerId and valid are left out of this text even though callerId is serialized.
     */
    public String toString() {
        return "ClientHTTPServerData servlet="+servlet+",service="+service+",method="+method+
                ",className="+className+",string="+string+",objects="+toString(objects)+
                ",object="+object+",vector="+toString(vector)+",handle="+handle+",reverse="+reverse+
                ",match="+match+",exceed="+exceed+
                ",flattened="+flattened+",flatten="+flatten+",root="+root+",input="+input+
                ",query="+query+",mappingData="+mappingData;
    }
    
    /**
     * Each element is wrapped in braces and a null element shows as empty braces, so {"a", null}
     * gives "{a}{}"; a null array gives "".
     */
    protected String toString(Object[] objects) {
        String s = "";
        if (objects != null) {
            for (int i = 0; i < objects.length; i++) {
                s += "{";
                if (objects[i] != null)
                    s += objects[i].toString();
                s += "}";
            }
        }
        return s;
    }
    
    protected String toString(Vector vector) {
        String s = "";
        if (vector != null) {
            int size = vector.size();
            // Caps the output at ten elements, so a 12-element vector gives "size=12 first 10 "
            // followed by ten braced entries.
            if (size > 10) {
                s += "size="+size+" first 10 ";
                size = 10;
            }
            for (int i = 0; i < size; i++) {
                s += "{";
                if (vector.elementAt(i) != null)
                    s += vector.elementAt(i).toString();
                s += "}";
            }
            
        }
        return s;
    }

    /**
     * The base fields come first because writeExternal calls super.writeExternal before anything
     * else.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        super.readExternal(in);
        int n;
        // Rejects a stream written with a different layout version before any field of this class
        // is read.
        if (in.readInt() != VERSION)
            throw new IOException("Wrong version of ClientHTTPServerData.class");
        if (in.readBoolean())
            className = in.readUTF();
        if (in.readBoolean())
            string = in.readUTF();
        // A count of -1 means the array was null, and 0 means an empty array, so the two cases
        // survive the round trip separately.
        n = in.readInt();
        if (n >= 0) {
            Vector items = new Vector();
            for (int i = 0; i < n; i++) {
                items.addElement(in.readObject());
            }
            objects = items.toArray();
        }
        object = in.readObject();
        n = in.readInt();
        if (n >= 0) {
            vector = new Vector();
            for (int i = 0; i < n; i++) {
                vector.addElement(in.readObject());
            }
        }
        handle = (IHandle)in.readObject();
        reverse = in.readBoolean();
        match = in.readInt();
        exceed = in.readInt();
        flattened = (IFlattened)in.readObject();
        flatten = (IFlatten)in.readObject();
        root = (IRootData)in.readObject();
        input = (IInput)in.readObject();
        query = (QQuery)in.readObject();
        mappingData = (IMappingData)in.readObject();
        // callerId is the last item written, so it is read last.
        if (in.readBoolean())
            callerId = in.readUTF();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        super.writeExternal(out);
        out.writeInt(VERSION);
        // writeUTF cannot take null, so each optional string is preceded by a presence flag that
        // readExternal checks.
        if (className == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(className);
        }
        if (string == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(string);
        }

        // The length is written before the elements so the reader knows how many readObject calls
        // to make; {a, null} writes 2, then a, then null.
        if (objects == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(objects.length);
            for (int i = 0; i < objects.length; i++) {
                out.writeObject(objects[i]);
            }
        }
        out.writeObject(object);
        if (vector == null) {
            out.writeInt(-1);
        } else {
            // The size is read once so that the count written matches the number of elements that
            // follow.
            int n = vector.size();
            out.writeInt(n);
            for (int i = 0; i < n; i++) {
                out.writeObject(vector.elementAt(i));
            }
        }
        out.writeObject(handle);
        out.writeBoolean(reverse);
        out.writeInt(match);
        out.writeInt(exceed);
        out.writeObject(flattened);
        out.writeObject(flatten);
        out.writeObject(root);
        out.writeObject(input);
        out.writeObject(query);
        out.writeObject(mappingData);
        if (callerId == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(callerId);
        }

    }
}
