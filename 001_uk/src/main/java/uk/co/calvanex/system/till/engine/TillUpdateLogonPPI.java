package uk.co.calvanex.system.till.engine;

import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicPPI;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ILogonInput;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.ITransaction;
import uk.co.calvanex.system.till.base.BasicTillInfo;
import uk.co.calvanex.system.till.data.IScratchGroup;
import uk.co.calvanex.system.till.data.IScratchGroupLookup;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchTillByGroupLookup;
import uk.co.calvanex.system.till.data.IScratchTillLookup;
import uk.co.calvanex.system.till.data.IScratchTillUpdate;
import uk.co.calvanex.system.till.data.IScratchTillUpdateLookup;
import uk.co.calvanex.system.till.data.IScratchUpdate;
import uk.co.calvanex.system.till.data.IScratchUpdateLookup;
import uk.co.calvanex.system.till.event.TillGroupEvent;
import uk.co.calvanex.system.till.event.TillGroupResendEvent;
import uk.co.calvanex.system.till.iface.ITillData;
import uk.co.calvanex.system.till.iface.ITillGroupInfo;
import uk.co.calvanex.system.till.iface.ITillGroupListener;
import uk.co.calvanex.system.till.iface.ITillInfo;
import uk.co.calvanex.system.till.iface.ITillInfoSupport;
import uk.co.calvanex.system.util.FindNextNumber;

/**
 * Engine PPI which updates client till databases with common data when each
 * till logs on. Configuration data specifies record count and out-of-date
 * limit. Each till records against it the number of data updates sent since
 * it last performed a complete refresh. If this count exceeds the record count
 * limit a complete refresh is sent to the till. Each group's complete refresh
 * records the number of data updates sent since it was created; when this
 * exceeds the out-of-date limit the complete refresh is deleted.
 *
 * @see IInitialize
 */

public class TillUpdateLogonPPI extends BasicPPI implements IInitialize, ITillGroupListener
{
/**
 * Field data.
 */

    private ITillInfoSupport tillInfoSupport ;
    private ITillUpdateSupport tillUpdateSupport ;
    private IScratchGroupLookup scratchGroupLookup ;
    private IScratchTillLookup scratchTillLookup ;
    private IScratchTillByGroupLookup scratchTillByGroupLookup ;
    private IScratchUpdateLookup scratchUpdateLookup ;
    private IScratchTillUpdateLookup scratchTillUpdateLookup ;
    /**
     * Default limits, used until the setters are called: a till past 1000 accumulated records gets
     * a complete refresh, and a group's complete refresh is dropped after 100 records of updates.
     */
    private int recordCountLimit = 1000 ;
    private int outOfDateLimit = 100 ;
    private boolean started = false ;
    /**
     * Maps each till host name, including the "." + group name dummy till, to its configured
     * group.
     */
    private Hashtable groupHash = new Hashtable() ;

/**
 * Returns the record count limit to be imposed.
 *
 * @return Current record count limit.
 */

    public int getRecordCountLimit ()
    {
       return recordCountLimit ;
    }

/**
 * Sets the record count limit to be imposed.
 *
 * @param value Record count limit.
 */

    public void setRecordCountLimit (int value)
    {
       recordCountLimit = value ;
    }

/**
 * Returns the out-of-date cache limit to be imposed.
 *
 * @return Current out-of-date cache limit.
 */

    public int getOutOfDateLimit ()
    {
       return outOfDateLimit ;
    }

/**
 * Sets the out-of-date cache limit to be imposed.
 *
 * @param value Out-of-date cache limit.
 */

    public void setOutOfDateLimit (int value)
    {
       outOfDateLimit = value ;
    }

/**
 * Initialization method.
 *
 * @param posEngine The engine.
 *
 * @exception PosException Thrown by subsidiary methods.
 */

    @Override
    public void initialize (IPosEngine posEngine) throws PosException
    {
       tillInfoSupport = (ITillInfoSupport) posEngine.getSupportObject ("TillInfoSupport") ;
       tillUpdateSupport = (ITillUpdateSupport) posEngine.getSupportObject ("TillUpdateSupport") ;
       scratchGroupLookup = (IScratchGroupLookup) posEngine.getSupportObject ("ScratchGroupLookup") ;
       scratchTillLookup = (IScratchTillLookup) posEngine.getSupportObject ("ScratchTillLookup") ;
       scratchTillByGroupLookup = (IScratchTillByGroupLookup) posEngine.getSupportObject ("ScratchTillByGroupLookup") ;
       scratchUpdateLookup = (IScratchUpdateLookup) posEngine.getSupportObject ("ScratchUpdateLookup") ;
       scratchTillUpdateLookup = (IScratchTillUpdateLookup) posEngine.getSupportObject ("ScratchTillUpdateLookup") ;
       tillInfoSupport.addTillGroupListener (this) ;
    }

/**
 * Interaction procedure.
 *
 * @param data Input data.
 * @param transaction Transaction object.
 *
 * @return Always zero
 *
 * @exception PosException Thrown by subsidiary methods.
 */

    @Override
    public int doInteraction (IInput data, ITransaction transaction) throws PosException
    {
       // Every entry point holds the support object's conch for its whole body and frees it in a
       // finally block, so scratch tables and sends are never changed by two callers at once, even
       // when a step throws.
       tillUpdateSupport.getConch (this) ;
       try
       {
          // Scratch data is built lazily on the first call that needs it, and always while the
          // conch is held.
          initializeData () ;
          if (data instanceof ILogonInput) 
             tillUpdateSupport.tillLoggedOn ((ILogonInput) data, (ITillGroupInfo) groupHash.get (data.stringValue ())) ;
          return 0 ;
       }
       finally
       {
          tillUpdateSupport.freeConch (this) ;
       }
    }

/**
 * Till group list changed event.
 *
 * @param event The group event.
 *
 * @exception PosException Thrown by subsidiary methods.
 */

    public void tillGroupListChanged (TillGroupEvent event) throws PosException
    {
       tillUpdateSupport.getConch (this) ;
       try
       {
          buildScratchGroups () ;
       }
       finally
       {
          tillUpdateSupport.freeConch (this) ;
       }
    }

/**
 * Data update available event.
 *
 * @param event The group event.
 *
 * @exception PosException Thrown by subsidiary methods.
 */

    public void dataUpdateAvailable (TillGroupEvent event) throws PosException
    {
       tillUpdateSupport.getConch (this) ;
       try
       {
          dataUpdateAvailableImpl (event, false) ;
       }
       finally
       {
          tillUpdateSupport.freeConch (this) ;
       }
    }

/**
 * Rebuild cache now informational event.
 *
 * @param event The group event.
 *
 * @exception PosException Thrown by subsidiary methods.
 */

    public void rebuildCacheNow (TillGroupEvent event) throws PosException
    {
       tillUpdateSupport.getConch (this) ;
       try
       {
          dataUpdateAvailableImpl (event, true) ;
       }
       finally
       {
          tillUpdateSupport.freeConch (this) ;
       }
    }

/**
 * Common implementation.
 *
 * @param event The group event.
 * @param forceRebuild True means force complete rebuild.
 *
 * @exception PosException Thrown by subsidiary methods.
 */

    private void dataUpdateAvailableImpl (TillGroupEvent event, boolean forceRebuild) throws PosException
    {
       initializeData () ;
       Vector tillsToSend = new Vector () ;
       IScratchUpdate update = null ;
       ITillData data = null ;
       int dataCount = 0 ;
       // On a forced rebuild no incremental update is created. update stays null and dataCount
       // stays 0, and every till takes the refresh branch, so the null update is never
       // dereferenced.
       if (!forceRebuild)
       {
          data = event.getTillData () ;
          dataCount = data.getRecordCount () ;
          update = tillUpdateSupport.createUpdate (data) ;
          debug (DEBUG_NORMAL, "New update ID " + update.getUpdateID () + " to be sent to clients") ;
       }
       else
          debug (DEBUG_NORMAL, "Forced complete cache rebuild for all clients") ;
       boolean headerNeeded = false ;
       Enumeration groupNames = event.getGroupNames () ;
       while (groupNames.hasMoreElements ())
       {
          IScratchGroup group = scratchGroupLookup.fetchEqual ((String) groupNames.nextElement ()) ;
          IScratchTill [] tills = scratchTillByGroupLookup.fetchByGroup (group) ;
          String dummyName = "." + group.getGroupName () ;
          for (int i = 0 ; i < tills.length ; i++)
          {
             // A negative stored count is treated as zero before the new records are added. For
             // example, 998 + 5 = 1003, which exceeds a limit of 1000 and forces a complete
             // refresh.
             int count = tills [i].getRecordCount () ;
             if (count < 0)
                count = 0 ;
             count += dataCount ;
             // The dummy till is never sent a complete refresh while its group still holds one; it
             // gets the incremental update instead. The group's complete update is read here,
             // before the step below may delete it.
             if (forceRebuild || (count > recordCountLimit && !(tills [i].getHostName ().equals (dummyName) && group.getCompleteUpdate () != null)))
             {
                debug (DEBUG_NORMAL, "Complete refresh is to be sent to till " + tills [i].getHostName () + " " + (tills [i].getOnline () ? "online" : "offline")) ;
                // Resetting the count and marking the cache bad, then dropping the till's pending
                // updates, leaves a complete refresh as the only thing due to it.
                tills [i].setRecordCount (0) ;
                tills [i].setCacheOk (false) ;
                tillUpdateSupport.deleteTillUpdates (tills [i], false) ;
             }
             else
             {
                debug (DEBUG_NORMAL, "New update ID " + update.getUpdateID () + " is to be sent to till " + tills [i].getHostName () + " " + (tills [i].getOnline () ? "online" : "offline")) ;
                tills [i].setRecordCount (count) ;
                // Links the new update to this till; the shared update header itself is inserted
                // once, after all groups are done.
                IScratchTillUpdate tillUpdate = scratchTillUpdateLookup.fetchEmpty () ;
                tillUpdate.setUpdate (update) ;
                tillUpdate.setTill (tills [i]) ;
                scratchTillUpdateLookup.insert (tillUpdate) ;
                headerNeeded = true ;
             }
             // The till row is saved on both paths and queued, so each affected till is sent its
             // next item after the commit.
             scratchTillLookup.update (tills [i]) ;
             tillsToSend.addElement (tills [i]) ;
          }
          IScratchUpdate completeUpdate = group.getCompleteUpdate () ;
          if (completeUpdate != null)
          {
             // The group's out-of-date count is clamped and advanced the same way. For example, 98
             // + 5 = 103 exceeds a limit of 100, so the cached complete refresh is deleted.
             int count = group.getOutOfDateCount () ;
             if (count < 0)
                count = 0 ;
             count += dataCount ;
             if (forceRebuild || count > outOfDateLimit)
             {
                tillUpdateSupport.deleteUpdate (completeUpdate) ;
                debug (DEBUG_NORMAL, "Existing complete refresh ID " + completeUpdate.getUpdateID () + " is now out-of-date and is being deleted") ;
                // Only a forced rebuild builds a replacement straight away; otherwise the group is
                // simply left without a complete refresh.
                if (forceRebuild)
                {
                   debug (DEBUG_NORMAL, "Start creating new complete refresh") ;
                   // Group data is found through the dummy host name, which buildScratchGroups
                   // maps to the group.
                   ITillData allData = tillUpdateSupport.getAllData ((ITillGroupInfo) groupHash.get (dummyName)) ;
                   completeUpdate = tillUpdateSupport.createUpdate (allData) ;
                   tillUpdateSupport.insertUpdate (completeUpdate) ;
                   group.setCompleteUpdate (completeUpdate) ;
                   group.setOutOfDateCount (0) ;
                   debug (DEBUG_NORMAL, "Finished creating new complete refresh ID " + completeUpdate.getUpdateID ()) ;
                }
                else
                   group.setCompleteUpdate (null) ;
             }
             else
                group.setOutOfDateCount (count) ;
             scratchGroupLookup.update (group) ;
          }
       }
       // The update header is stored only if at least one till refers to it; otherwise the data
       // records are removed.
       if (headerNeeded)
          tillUpdateSupport.insertUpdate (update) ;
       else if (data != null)
          data.removeData () ;
       // Committing before sending means each till is sent from state that is already saved.
       configInfo.commit () ;
       for (int i = 0 ; i < tillsToSend.size () ; i++)
          tillUpdateSupport.sendNextUpdate ((IScratchTill) tillsToSend.elementAt (i)) ;
    }

/**
 * Request resend event.
 *
 * @param event The group resend event.
 *
 * @exception PosException Thrown by subsidiary methods.
 */

    public void requestResend (TillGroupResendEvent event) throws PosException
    {
       tillUpdateSupport.getConch (this) ;
       try
       {
          Date since = event.getSince () ;
       // resend point as whole days since the epoch, or 1 when no date is given
          int resend = (since == null) ? 1 : (int)(since.getTime () / 86400000L) ;
          Vector tillsToSend = new Vector () ;
          debug (DEBUG_NORMAL, "Request clients to resend transaction log") ;
          Enumeration groupNames = event.getGroupNames () ;
          while (groupNames.hasMoreElements ())
          {
             IScratchGroup group = scratchGroupLookup.fetchEqual ((String) groupNames.nextElement ()) ;
             IScratchTill [] tills = scratchTillByGroupLookup.fetchByGroup (group) ;
             for (int i = 0 ; i < tills.length ; i++)
             {
                debug (DEBUG_NORMAL, "Resend request is to be sent to till " + tills [i].getHostName () + " " + (tills [i].getOnline () ? "online" : "offline")) ;
                int resendRequest = tills [i].getResendRequest () ;
                // Keeps the earliest pending resend point. It is replaced when none is pending
                // (zero or less) or when the new point is earlier. With 19000 pending, a request
                // for 18990 replaces it, but one for 19010 does not.
                if (resendRequest <= 0 || resendRequest > resend)
                   tills [i].setResendRequest (resend) ;
                scratchTillLookup.update (tills [i]) ;
                tillsToSend.addElement (tills [i]) ;
             }
          }
          // Commit before sending, as for data updates.
          configInfo.commit () ;
          for (int i = 0 ; i < tillsToSend.size () ; i++)
             tillUpdateSupport.sendNextUpdate ((IScratchTill) tillsToSend.elementAt (i)) ;
       }
       finally
       {
          tillUpdateSupport.freeConch (this) ;
       }
    }

/**
 * Delayed data initialization.
 *
 * @exception PosException Thrown by subsidiary methods.
 */

    private void initializeData () throws PosException
    {
       // started is set only after both steps succeed, so a failure is retried on the next call.
       if (started)
          return ;
       buildScratchGroups () ;
    // initialize ID of update
       tillUpdateSupport.setNextUpdateID (FindNextNumber.nextNumber (new FindNextNumber.INumberTester ()
          {
             public boolean test (int value) throws PosException
             {
                IScratchUpdate update = scratchUpdateLookup.fetchEmpty () ;
                update.setUpdateID (value) ;
                return scratchUpdateLookup.fetchRecord (IFetchRecord.NEXT, update, 0) == null &&
                       scratchUpdateLookup.fetchRecord (IFetchRecord.EQUAL, update, 1) == null ;
             }
          }
       )) ;
       started = true ;
    }

/**
 * Build scratch groups/tills to reflect change in configuration.
 *
 * @exception PosException Thrown by subsidiary methods.
 */

    private void buildScratchGroups () throws PosException
    {
       // Groups are copied into an array because the list is walked several times below.
       Enumeration tillEnum = tillInfoSupport.getTillGroupList () ;
       Vector groupList = new Vector () ;
       ITillInfo tillInfo ;
       while (tillEnum.hasMoreElements ())
          groupList.addElement (tillEnum.nextElement ()) ;
       ITillGroupInfo [] tillGroups = new ITillGroupInfo [groupList.size ()] ;
       groupList.copyInto (tillGroups) ;
       debug (DEBUG_NORMAL, "Building database of client tills") ;
       // This loop only logs the configured membership.
       for (int i = 0 ; i < tillGroups.length ; i++)
       {
          tillEnum = tillGroups [i].getTillList () ;
          while (tillEnum.hasMoreElements ())
          {
             tillInfo = (ITillInfo) tillEnum.nextElement () ;
             debug (DEBUG_NORMAL, "Till group " + tillGroups [i].getGroupName () + " contains till " + tillInfo.getHostName ()) ;
          }
       }
       // First pass: scratch groups no longer configured are deleted, and so are tills that have
       // left a group that still exists.
       IScratchGroup [] scratchGroups = scratchGroupLookup.fetchAll () ;
       for (int i = 0 ; i < scratchGroups.length ; i++)
       {
          boolean foundGroup = false ;
          for (int j = 0 ; j < tillGroups.length ; j++)
          {
             if (tillGroups [j].getGroupName ().equals (scratchGroups [i].getGroupName ()))
             {
                foundGroup = true ;
                tillEnum = tillGroups [j].getTillList () ;
                Vector tillList = new Vector () ;
                while (tillEnum.hasMoreElements ())
                   tillList.addElement (tillEnum.nextElement ()) ;
                // The dummy "." + group name till is added to the expected list so that its
                // scratch row is not deleted.
                tillList.addElement (new BasicTillInfo ("." + tillGroups [j].getGroupName ())) ;
                ITillInfo [] tills = new ITillInfo [tillList.size ()] ;
                tillList.copyInto (tills) ;
                IScratchTill [] scratchTills = scratchTillByGroupLookup.fetchByGroup (scratchGroups [i]) ;
                for (int k = 0 ; k < scratchTills.length ; k++)
                {
                   boolean foundTill = false ;
                   for (int l = 0 ; l < tills.length ; l++)
                   {
                      // Configured tills without a host name never match, so they are ignored.
                      if (tills [l].getHostName () != null)
                      {
                         if (tills [l].getHostName ().equals (scratchTills [k].getHostName ()))
                            foundTill = true ;
                      }
                   }
                   if (!foundTill)
                      deleteTill (scratchTills [k]) ;
                }
             }
          }
          if (!foundGroup)
             deleteTillGroup (scratchGroups [i]) ;
       }
       // Second pass: for each group that already exists, the cached complete refresh is
       // discarded, every named till (dummy included) is re-entered in groupHash, and missing
       // tills are added. Groups that do not exist yet are created whole.
       for (int i = 0 ; i < tillGroups.length ; i++)
       {
          boolean foundGroup = false ;
          for (int j = 0 ; j < scratchGroups.length ; j++)
          {
             if (scratchGroups [j].getGroupName ().equals (tillGroups [i].getGroupName ()))
             {
                foundGroup = true ;
                // Membership may have changed, so a complete refresh built earlier is no longer
                // used.
                IScratchUpdate completeUpdate = scratchGroups [j].getCompleteUpdate () ;
                if (completeUpdate != null)
                {
                   tillUpdateSupport.deleteUpdate (completeUpdate) ;
                   scratchGroups [j].setCompleteUpdate (null) ;
                   scratchGroupLookup.update (scratchGroups [j]) ;
                }
                tillEnum = tillGroups [i].getTillList () ;
                Vector tillList = new Vector () ;
                while (tillEnum.hasMoreElements ())
                   tillList.addElement (tillEnum.nextElement ()) ;
                tillList.addElement (new BasicTillInfo ("." + tillGroups [i].getGroupName ())) ;
                ITillInfo [] tills = new ITillInfo [tillList.size ()] ;
                tillList.copyInto (tills) ;
                IScratchTill [] scratchTills = scratchTillByGroupLookup.fetchByGroup (scratchGroups [j]) ;
                for (int k = 0 ; k < tills.length ; k++)
                {
                   if (tills [k].getHostName () != null)
                   {
                      groupHash.put (tills [k].getHostName (), tillGroups [i]) ;
                      boolean foundTill = false ;
                      for (int l = 0 ; l < scratchTills.length ; l++)
                      {
                         if (scratchTills [l].getHostName () != null)
                         {
                            if (scratchTills [l].getHostName ().equals (tills [k].getHostName ()))
                               foundTill = true ;
                         }
                      }
                      if (!foundTill)
                         addTill (scratchGroups [j], tills [k]) ;
                   }
                }
             }
          }
          if (!foundGroup)
             addTillGroup (tillGroups [i]) ;
       }
       // All scratch changes from both passes are committed together.
       configInfo.commit () ;
    }

/**
 * Delete scratch tables associated with till group.
 *
 * @param group The till group.
 *
 * @exception PosException Thrown by transaction methods.
 */

    private void deleteTillGroup (IScratchGroup group) throws PosException
    {
       // The group's tills and its complete update are removed before the group row itself.
       IScratchTill [] tills = scratchTillByGroupLookup.fetchByGroup (group) ;
       for (int i = 0 ; i < tills.length ; i++)
          deleteTill (tills [i]) ;
       IScratchUpdate completeUpdate = group.getCompleteUpdate () ;
       if (completeUpdate != null)
          tillUpdateSupport.deleteUpdate (completeUpdate) ;
       scratchGroupLookup.delete (group) ;
    }

/**
 * Delete scratch tables associated with till.
 *
 * @param till The till.
 *
 * @exception PosException Thrown by transaction methods.
 */

    private void deleteTill (IScratchTill till) throws PosException
    {
       // The till's pending updates go first, then its row, then its groupHash entry.
       tillUpdateSupport.deleteTillUpdates (till, true) ;
       scratchTillLookup.delete (till) ;
       groupHash.remove (till.getHostName ()) ;
    }

/**
 * Add scratch tables corresponding with till group.
 *
 * @param tillGroupInfo The till group.
 *
 * @exception PosException Thrown by transaction methods.
 */

    private void addTillGroup (ITillGroupInfo tillGroupInfo) throws PosException
    {
       // The group row is inserted before its tills so they can refer to it. Only configured tills
       // with a host name are added here; no dummy till is added on this path.
       IScratchGroup group = scratchGroupLookup.fetchEmpty () ;
       group.setGroupName (tillGroupInfo.getGroupName ()) ;
       scratchGroupLookup.insert (group) ;
       Enumeration tillEnum = tillGroupInfo.getTillList () ;
       while (tillEnum.hasMoreElements ())
       {
          ITillInfo tillInfo = (ITillInfo) tillEnum.nextElement () ;
          if (tillInfo.getHostName () != null)
          {
             groupHash.put (tillInfo.getHostName (), tillGroupInfo) ;
             addTill (group, tillInfo) ;
          }
       }
    }

/**
 * Add scratch tables corresponding with till.
 *
 * @param group The till group.
 * @param tillInfo The till.
 *
 * @exception PosException Thrown by transaction methods.
 */

    private void addTill (IScratchGroup group, ITillInfo tillInfo) throws PosException
    {
       IScratchTill till = scratchTillLookup.fetchEmpty () ;
       till.setGroup (group) ;
       till.setHostName (tillInfo.getHostName ()) ;
       scratchTillLookup.insert (till) ;
    }

/**
 * Returns the name of this PPI.
 *
 * @return Name of this PPI.
 */

    @Override
    protected String debugName ()
    {
       return "TillUpdate" ;
    }

}
