/*
 * Wraps one arbitrary object as a serializable response whose payload is fixed once constructed.
 */
package uk.co.calvanex.system.common;

import java.io.Serializable;

public class GeneralResponseEx implements GeneralResponse, Serializable
{

    public GeneralResponseEx(Object data)
    {
        this.data = data;
    }

    public final Object data;
}
