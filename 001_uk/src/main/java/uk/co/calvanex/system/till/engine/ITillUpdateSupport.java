package uk.co.calvanex.system.till.engine;

import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ILogonInput;
import uk.co.calvanex.system.iface.ISupport;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchUpdate;
import uk.co.calvanex.system.till.iface.IAckInput;
import uk.co.calvanex.system.till.iface.ITillData;
import uk.co.calvanex.system.till.iface.ITillGroupInfo;

/**
 * An interface to the main part of the till update code.
 */
public interface ITillUpdateSupport extends ISupport {

    /**
     * The prefix that identifies a dummy till.
     */
    String DUMMY_TILL_PREFIX=".";

    /**
     * Set the update id for new updates on this till.
     */
    void setNextUpdateID(int id);

    /**
     * Begin the updating of a logged on till.
     * @param logon The logon input received from the remote till
     * @param groupInfo The group info data.
     */
    void tillLoggedOn(ILogonInput logon, ITillGroupInfo groupInfo)
      throws PosException;

    /**
     * Finish the updating of a logged off till.
     * @param logoff The logoff input received from the remote till
     */
    void tillLoggedOff(IInput logoff) throws PosException;

    /**
     * Update the requested till with a fresh set of data from the server.
     * @param tillName The name of the till to refresh
     */
    void requestRefresh(String tillName) throws PosException;

    /**
     * Acknowledged received.
     * @param ack The ack received from the remote till.
     */
    void acknowledged(IAckInput ack) throws PosException;

    /**
     * Send any outstanding updates to a newly logged on till.
     * @param till The till to send the updates to
     */
    void sendNextUpdate(IScratchTill till) throws PosException;

    /**
     * Delete the outstanding updates for the specified till.
     * @param till the till to delete data for
     * @param includeCurrent delete the currently sending update, if any
     */
    void deleteTillUpdates(IScratchTill till, boolean includeCurrent)
      throws PosException;

    /**
     * Create a ScratchUpdate to update the specified till.
     * @param data the object to send to the till
     */
    IScratchUpdate createUpdate(ITillData data);

    /**
     * Insert the update object into the database.
     * @param update the object to insert
     */
    void insertUpdate(IScratchUpdate update) throws PosException;

    /**
     * Delete the update object from the database.
     * @param update the object to delete
     */
    void deleteUpdate(IScratchUpdate update) throws PosException;

    /**
     * Get all the data to be sent to a till in a particular group.
     * @param groupInfo The object identifying the group.
     */
    ITillData getAllData(ITillGroupInfo groupInfo) throws PosException;

    /**
     * Get the server replication conch.
     */
    void getConch(Object user);

    /**
     * Free the server replication conch.
     */
    void freeConch(Object user);
}
