/*
 * Describes a class or interface loaded by name: its properties, whether it is assignable to
 * ITransaction (isHeader), and whether it is a concrete class. For a class, each public
 * constructor becomes a property-only Post whose parameters are named param0, param1 and so on,
 * and these entries are sorted by parameter-type signature. An interface gets one empty
 * constructor entry instead. JoinedLookup objects are attached later through addLookup, and
 * getSerialver hashes the type name together with each property's name and type.
 */
package uk.co.calvanex.system.codegen2.makeiface;

import java.beans.IntrospectionException;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.security.DigestOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Vector;

import uk.co.calvanex.system.codegen2.TemplateBeanProperties;
import uk.co.calvanex.system.codegen2.TypeName;
import uk.co.calvanex.system.codegen2.UserProperty;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.util.IsAssignable;
import uk.co.calvanex.util.Sort;
import uk.co.calvanex.util.Sortable;

public class Post extends TemplateBeanProperties implements Sortable {
    private String name;
    private boolean header;
    private boolean isclass;
    private TypeName typeName;
    private boolean postChildrenFirst;
    private Vector /*Post*/ constructors = new Vector();
    private Vector /*JoinedLookup*/ lookups = new Vector();

    public Post(String name, boolean postChildrenFirst) throws ClassNotFoundException, IntrospectionException {
        this.name = name;
        this.postChildrenFirst = postChildrenFirst;
        // Class.forName may throw ClassNotFoundException; the loaded type is passed to
        // listProperties before its flags and constructors are read.
        Class theInterface = Class.forName(name);
        listProperties(theInterface);
        header = IsAssignable.from(ITransaction.class, theInterface);
        isclass = !theInterface.isInterface();
        if (isclass) {
            Constructor[] cons = theInterface.getConstructors();
            for (int i=0; i<cons.length; i++) {
                Post post = new Post();
                // Each parameter becomes a property named by its position, e.g. the second
                // parameter is param1.
                Class[] params = cons[i].getParameterTypes();
                for (int j=0; j<params.length; j++)
                    post.properties.addElement(newUserProperty(params[j], "param" + j));
                constructors.addElement(post);
            }
            // Sorting goes through compareTo, so constructors are ordered by their parameter-type
            // strings.
            constructors = Sort.sort(constructors);
        } else {
            Post post = new Post();
            constructors.addElement(post);
        }
    }

    /**
     * Used only for constructor entries, which carry properties but no name or flags.
     */
    private Post() {
    }

    public TypeName getType() {
        // Built on the first call and reused afterwards.
        if (typeName == null)
            typeName = new TypeName(name);
        return typeName;
    }

    public boolean isHeader() {
        return this.header;
    }

    public boolean isClass() {
        return this.isclass;
    }

    public Vector getProperties() {
        return this.properties;
    }

    public Vector getConstructors() {
        return this.constructors;
    }

    public Vector getLookups() {
        return this.lookups;
    }

    public boolean getAnyLookups() {
        return !this.lookups.isEmpty();
    }

    public boolean getPostChildrenFirst() {
        return this.postChildrenFirst;
    }

    void addLookup(JoinedLookup lookup) {
        lookups.addElement(lookup);
    }

    /**
     * Matches by exact name; on failure it prints the available names to standard output and
     * throws IllegalArgumentException rather than returning null.
     */
    public UserProperty findProperty(String propName) {
        for (int i=0; i<properties.size(); i++) {
            UserProperty property = (UserProperty)properties.elementAt(i);
            if (property.getName().equals(propName))
                return property;
        }
        System.out.println("Property " + propName + " not found in interface " + name);
        System.out.println("The only properties found in this interface are:");
        for (int i=0; i<properties.size(); i++)
            System.out.println("  " + ((UserProperty)properties.elementAt(i)).getName());
        throw new IllegalArgumentException("Property " + propName +
            " not found in interface " + name);
    }

    /**
    * Used to sort constructors.
    */
    public int compareTo(Sortable another) {
        // This Post sorts before any non-Post value. Otherwise comparison uses
        // getPropertiesString, e.g. a (String, int) constructor compares as a colon before each
        // parameter type's iface.
        return another instanceof Post ? getPropertiesString().compareTo(((Post)another).getPropertiesString()) : -1;
    }

    /**
     * Uses the same SHA folding as Lookup.getSerialver, but over the interface name and every
     * property's name and type in list order.
     */
    public long getSerialver() {
        int h;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA");
            DataOutputStream out = new DataOutputStream(new DigestOutputStream(new ByteArrayOutputStream(), md));
            out.writeUTF(getType().getIface());
            for (int i = 0; i < getProperties().size(); i++) {
                UserProperty prop = (UserProperty) getProperties().elementAt(i);
                out.writeUTF(prop.getName());
                out.writeUTF(prop.getType().getIface());
            }
            out.close();
            byte[] hasharray = md.digest();
            h = 0;
            for (int i=0; i<8 && i<hasharray.length; i++)
                h += (long)(hasharray[i] & 255) << (i * 8);
        } catch (NoSuchAlgorithmException e) {
            throw new InternalError(e.toString());
        } catch (IOException e) {
            throw new InternalError(e.toString());
        }
        return h;
    }

    private String getPropertiesString() {
        // A no-argument constructor yields the empty string, so it sorts before any constructor
        // with parameters.
        StringBuffer b = new StringBuffer();
        for (int i=0; i<properties.size(); i++)
            b.append(":").append(((UserProperty)properties.elementAt(i)).getType().getIface());
        return b.toString();
    }
}
