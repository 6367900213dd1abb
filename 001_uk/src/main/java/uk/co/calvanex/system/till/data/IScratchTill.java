/*
 * Describes a till record through getter and setter pairs: a host name string, a link to its
 * IScratchGroup, three boolean flags for online, cache and up-to-date state, and two integer
 * counters for records and resend requests.
 */
package uk.co.calvanex.system.till.data;

/**
 * ScratchTill entity interface
 */
public interface IScratchTill
{
    public String getHostName();

    public void setHostName(String value);

    public IScratchGroup getGroup();

    public void setGroup(IScratchGroup value);

    public boolean getOnline();

    public void setOnline(boolean value);

    public boolean getCacheOk();

    public void setCacheOk(boolean value);

    public boolean getUpToDate();

    public void setUpToDate(boolean value);

    public int getRecordCount();

    public void setRecordCount(int value);

    public int getResendRequest();

    public void setResendRequest(int value);
}
