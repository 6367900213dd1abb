/*
 * Base serializable request naming a servlet, a service in it and a method to invoke. Each name is
 * written with a presence flag so that null survives the round trip. A layout version number comes
 * first. Subclasses call these methods from their own readExternal and writeExternal, before or
 * after their own fields, and each subclass's reader must keep the same order as its writer.
 */
package uk.co.calvanex.system.common;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class GeneralRequest implements Externalizable {

    static final long serialVersionUID = -6953821903279094987L;
    
    /**
     * The version number to ensure that the serialised data is readable
     */
    private static final int VERSION = 1;
    
    public GeneralRequest() {
    }
    
    /**
     * The name of the browser servlet
     */
    public String servlet;
    
    /**
     * The name of the services within the servlet
     */
    public String service;
    
    /**
     * The name of the servlet service method to be invoked
     */
    public String method;

    public String toString() {
        return "GeneralRequest: servlet="+servlet+", service="+service+", method="+method;
    }
    
    /**
     * Carries only the method name; servlet and service are not included.
     */
    public String toQueryString() {
        return "method="+method;
    }


    /**
     * The three strings are read in the same order writeExternal wrote them: servlet, service,
     * method.
     */
    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        if (in.readInt() != VERSION)
            throw new IOException("Wrong version of GeneralRequest.class");
        if (in.readBoolean())
            servlet = in.readUTF();
        if (in.readBoolean())
            service = in.readUTF();
        if (in.readBoolean())
            method = in.readUTF();
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(VERSION);
        if (servlet == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(servlet);
        }
        if (service == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(service);
        }
        if (method == null) {
            out.writeBoolean(false);
        } else {
            out.writeBoolean(true);
            out.writeUTF(method);
        }
    }
}
