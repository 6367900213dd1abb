package uk.co.calvanex.system.common;

import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * Extended request class that supports an array of generic parameters.
 * This allows the implementation of reflection techniques on the server
 */
public class GeneralRequestEx extends GeneralRequest {

    static final long serialVersionUID = -9122832723988264042L;
    
    /**
     * The version number to ensure that the serialised data is readable
     */
    private static final int VERSION = 1;

    public GeneralRequestEx(String service, String method, Object[] params) {
        this.service = service;
        this.method = method;
        this.params = params;
    }

    public GeneralRequestEx() {
    }

    public Object[] params;


    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException {
        if (in.readInt() != VERSION)
            throw new IOException("Wrong version of GeneralRequestEx.class");
        int n = in.readInt();
        if (n >= 0) {
            java.util.Vector items = new java.util.Vector();
            for (int i = 0; i < n; i++) {
                items.addElement(in.readObject());
            }
            params = items.toArray();
        }

        super.readExternal(in);
    }

    public void writeExternal(ObjectOutput out) throws IOException {
        out.writeInt(VERSION);

        if (params == null) {
            out.writeInt(-1);
        } else {
            out.writeInt(params.length);
            for (int i = 0; i < params.length; i++) {
                out.writeObject(params[i]);
            }
        }
        
        super.writeExternal(out);
    }
}
