/*
 * Describes an update record made of an integer ID and an ITillData payload, each with a getter
 * and setter.
 */
package uk.co.calvanex.system.till.data;

import uk.co.calvanex.system.till.iface.ITillData;

/**
 * ScratchUpdate entity interface
 */
public interface IScratchUpdate
{
    public int getUpdateID();

    public void setUpdateID(int value);

    public ITillData getUpdateData();

    public void setUpdateData(ITillData value);
}
