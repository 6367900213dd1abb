/*
 * Supplies till group information and watches a drop directory for incoming update files.
 * initialize must run first: it resolves the group and till lookups, creates both directories, and
 * carries on the numbering from files already in the holding directory. It then starts a
 * background loop. Every fifteen seconds that loop moves each incoming file into the holding
 * directory under the next number and sends listeners a FileTillData for it. getTillGroupList
 * rebuilds a fresh group and till snapshot from the lookups on each call.
 */
package uk.co.calvanex.system.till.base;

import java.io.File;
import java.util.Enumeration;
import java.util.Vector;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.engine.PosThread;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.till.data.IScratchGroup;
import uk.co.calvanex.system.till.data.IScratchGroupLookup;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchTillByGroupLookup;
import uk.co.calvanex.system.till.event.TillGroupEvent;
import uk.co.calvanex.system.till.iface.ITillData;
import uk.co.calvanex.system.till.iface.ITillGroupListener;
import uk.co.calvanex.system.till.iface.ITillInfoSupport;

public class SimpleTillInfoSupport extends BasicSupport implements ITillInfoSupport, IInitialize, Runnable
{
	///////////////////////////////////////////////////////////////////////////////
	// SimpleTillInfoSupport ///////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	public SimpleTillInfoSupport()
	{
		super();
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Public ///////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	public String getDirectoryName()
	{
		return incoming.getPath();
	}
	
	public void setDirectoryName(String name)
	{
		incoming = new File(name);
	}
	
	public int getSizePerRecord()
	{
		return sizePerRecord;
	}
	
	public void setSizePerRecord(int val)
	{
		// Zero or negative values are ignored, which keeps the divisor in run above zero.
		if (val > 0)
		{
			sizePerRecord = val;
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// ITillInfoSupport /////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	public void initialize(IPosEngine stub) throws PosException
	{
		scratchGroupLookup = (IScratchGroupLookup)stub.getSupportObject("ScratchGroupLookup");
		scratchTillByGroupLookup = (IScratchTillByGroupLookup)stub.getSupportObject("ScratchTillByGroupLookup");
		incoming.mkdirs();
		holding.mkdirs();
		// Numeric names already in the holding directory set nextName to the highest one, so new
		// names follow on from it. For files "3", "12" and "notes", nextName becomes 12 and the
		// next file is named "13".
		String ar[] = holding.list();
		for (int i = 0; i < ar.length; i++)
		{
			try
			{
				int l = Integer.parseInt(ar[i]);
				if (nextName < l)
				{
					nextName = l;
				}
			}
			catch (NumberFormatException e)
			{
			}
		}
		
		// The group names are captured only once, here, and every event that follows reports this
		// same list.
		IScratchGroup[] array = scratchGroupLookup.fetchAll();
		for (int i = 0; i < array.length; i++)
		{
			allGroupNames.addElement(array[i].getGroupName());
		}
		
		(new PosThread(this, true)).start();
	}
	
	public Enumeration getTillGroupList() throws PosException
	{
		Vector groupInfos = new Vector();
		IScratchGroup[] groups = scratchGroupLookup.fetchAll();
		for (int i = 0; i < groups.length; i++)
		{
			BasicTillGroupInfo info = new BasicTillGroupInfo(groups[i].getGroupName());
			groupInfos.addElement(info);
			IScratchTill[] tills = scratchTillByGroupLookup.fetchByGroup(groups[i]);
			for (int j = 0; j < tills.length; j++)
			{
				BasicTillInfo till = new BasicTillInfo(tills[j].getHostName());
				info.addTill(till);
			}
		}
		return groupInfos.elements();
	}
	
	public void addTillGroupListener(ITillGroupListener val)
	{
		listeners.addElement(val);
	}
	
	public void removeTillGroupListener(ITillGroupListener val)
	{
		listeners.removeElement(val);
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Runnable /////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	public void run()
	{
		for (;;)
		{
			try
			{
				Thread.sleep(15000);
				// list() returns null when the directory cannot be read, so that pass is skipped
				// and the scan is tried again after the next sleep.
				String[] files = incoming.list();
				if (files == null)
				{
					continue;
				}
				for (int i = 0; i < files.length; i++)
				{
					File src = new File(incoming, files[i]);
					// The number is used up even if the rename fails, so numbering can jump.
					File dest = new File(holding, Long.toString(++nextName));
					if (!src.renameTo(dest))
					{
						continue;
					}
					// The record count is an estimate taken from the file size. A 1000-byte file
					// at 256 bytes per record gives 1000/256 = 3, plus one, so 4.
					notifyUpdate(new FileTillData(dest, (int)((dest.length() / sizePerRecord) + 1)));
				}
			}
			catch (ThreadDeath t)
			{
				// ThreadDeath is passed on unchanged so the thread can be stopped. Any other
				// throwable is wrapped in FatalError, which ends the loop.
				throw t;
			}
			catch (Throwable t)
			{
				throw new FatalError(t);
			}
		}
	}
	
	///////////////////////////////////////////////////////////////////////////////
	// Protected ////////////////////////////////////////////////////////////////
	///////////////////////////////////////////////////////////////////////////////
	
	protected void notifyUpdate(ITillData data) throws PosException
	{
		// One event is built and handed to every listener in the order they were added. Each event
		// gets its own enumeration over allGroupNames.
		TillGroupEvent event = new TillGroupEvent(this, data, allGroupNames.elements());
		for (int i = 0; i < listeners.size(); i++)
		{
			((ITillGroupListener)listeners.elementAt(i)).dataUpdateAvailable(event);
		}
	}
	
	protected void notifyRebuild() throws PosException
	{
		TillGroupEvent event = new TillGroupEvent(this, allGroupNames.elements());
		for (int i = 0; i < listeners.size(); i++)
		{
			((ITillGroupListener)listeners.elementAt(i)).rebuildCacheNow(event);
		}
	}
	
	private IScratchGroupLookup scratchGroupLookup;
	private IScratchTillByGroupLookup scratchTillByGroupLookup;
	/**
	 * Both paths are relative, so they resolve against the process's working directory.
	 * setDirectoryName replaces only the incoming one.
	 */
	private File holding = new File("pending"), incoming = new File("updates");
	private int nextName = 0;
	private Vector allGroupNames = new Vector(1);
	private Vector listeners = new Vector(1);
	private int sizePerRecord = 256;
}
