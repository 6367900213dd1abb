/*
 * Describes a group record that carries a name, one IScratchUpdate reference and an integer
 * out-of-date count, each through a getter and setter pair.
 */
package uk.co.calvanex.system.till.data;

/**
 * ScratchGroup entity interface
 */
public interface IScratchGroup
{
    public String getGroupName();

    public void setGroupName(String value);

    public IScratchUpdate getCompleteUpdate();

    public void setCompleteUpdate(IScratchUpdate value);

    public int getOutOfDateCount();

    public void setOutOfDateCount(int value);
}
