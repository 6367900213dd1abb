/*
 * Keeps logged-on client tills supplied with queued updates, one mail at a time, each held until
 * the till acknowledges its number. A logon marks the till online in the scratch store, registers
 * a TillInterface under its host name and starts sending; each matching acknowledgement clears the
 * pending item and sends the next. A till whose cache is not ok is sent its group's complete
 * refresh, which is built on a background thread through a per-group GetAllDataHelper when the
 * group has none usable. Every store change is committed through configInfo before the mail goes
 * out. The interface table, the helper table, the update ID counter and the ack counter are shared
 * by all tills.
 */
package uk.co.calvanex.system.till.engine;

import java.util.Hashtable;

import uk.co.calvanex.system.base.BasicSupport;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.error.NetworkException;
import uk.co.calvanex.system.error.PosException;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.IFetchRecord;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.ILogonInput;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.till.data.IScratchGroup;
import uk.co.calvanex.system.till.data.IScratchGroupLookup;
import uk.co.calvanex.system.till.data.IScratchTill;
import uk.co.calvanex.system.till.data.IScratchTillLookup;
import uk.co.calvanex.system.till.data.IScratchTillUpdate;
import uk.co.calvanex.system.till.data.IScratchTillUpdateByTillLookup;
import uk.co.calvanex.system.till.data.IScratchTillUpdateByUpdateLookup;
import uk.co.calvanex.system.till.data.IScratchTillUpdateLookup;
import uk.co.calvanex.system.till.data.IScratchUpdate;
import uk.co.calvanex.system.till.data.IScratchUpdateLookup;
import uk.co.calvanex.system.till.iface.IAckInput;
import uk.co.calvanex.system.till.iface.ITillData;
import uk.co.calvanex.system.till.iface.ITillGroupInfo;

public class TillUpdateSupport
	extends BasicSupport
	implements ITillUpdateSupport, IInitialize {

	//----------------------------------------------------------------------

	private IPosEngine posEngine;

	private IScratchTillLookup scratchTillLookup;
	private IScratchGroupLookup scratchGroupLookup;
	private IScratchUpdateLookup scratchUpdateLookup;
	private IScratchTillUpdateLookup scratchTillUpdateLookup;
	private IScratchTillUpdateByTillLookup scratchTillUpdateByTillLookup;
	private IScratchTillUpdateByUpdateLookup scratchTillUpdateByUpdateLookup;

	/**
	 * Host name to TillInterface for tills currently logged on; filled on logon, emptied on
	 * logoff, so updates are only sent to hosts present here.
	 */
	private Hashtable hash = new Hashtable();
	/**
	 * Seeded from the clock and incremented before each use, so every ack number handed out is
	 * positive; TillInterface relies on this because a pendingAck of 0 means nothing is awaiting
	 * acknowledgement.
	 */
	private long ackCount = System.currentTimeMillis();
	/**
	 * Group name to GetAllDataHelper, created on first request and kept for later builds of that
	 * group.
	 */
	private Hashtable groupHash = new Hashtable();
	/**
	 * Next ID handed out by createUpdate, which post-increments it.
	 */
	private int nextUpdateID;

	//----------------------------------------------------------------------

	public void initialize(IPosEngine posEngine)
		throws PosException {

		this.posEngine = posEngine;

		scratchTillLookup = (IScratchTillLookup)posEngine.getSupportObject("ScratchTillLookup");

		scratchGroupLookup = (IScratchGroupLookup)posEngine.getSupportObject("ScratchGroupLookup");

		scratchUpdateLookup = (IScratchUpdateLookup)posEngine.getSupportObject("ScratchUpdateLookup");

		scratchTillUpdateLookup = (IScratchTillUpdateLookup)posEngine.getSupportObject("ScratchTillUpdateLookup");

		scratchTillUpdateByTillLookup = (IScratchTillUpdateByTillLookup)posEngine.getSupportObject("ScratchTillUpdateByTillLookup");

		scratchTillUpdateByUpdateLookup = (IScratchTillUpdateByUpdateLookup)posEngine.getSupportObject("ScratchTillUpdateByUpdateLookup");
	}

	//----------------------------------------------------------------------

	public void setNextUpdateID(int value) {

		// An ID of 0 is turned into 1, so createUpdate never issues 0 after this call.
		nextUpdateID = value == 0 ? 1 : value;
	}

	/**
	 * An unknown host is logged and ignored, so no interface is registered and that till gets no
	 * updates.
	 */
	public void tillLoggedOn(ILogonInput input, ITillGroupInfo tillGroupInfo)
		throws PosException {

		String hostName = input.stringValue();

		IScratchTill till = scratchTillLookup.fetchEqual(hostName);

		if (till == null) {
			debug(DEBUG_NORMAL,
				"Till logged on: " + hostName +
				" not found in client till database");
			return;
		}

		debug(DEBUG_NORMAL,
			"Till logged on: " + hostName);

		till.setOnline(true);
		scratchTillLookup.update(till);
		configInfo.commit();

		// A repeat logon replaces the old interface, discarding any ack it was still waiting for.
		hash.put(
			hostName,
			new TillInterface(hostName, input, tillGroupInfo));
		// Looks up the interface just stored, so this starts sending at once.
		sendNextUpdate(till);
	}

	public void tillLoggedOff(IInput input)
		throws PosException {

		String hostName = input.stringValue();

		IScratchTill till = scratchTillLookup.fetchEqual(hostName);

		if (till == null)
			return;

		debug(DEBUG_NORMAL,
			"Till logged off: " + hostName);

		till.setOnline(false);
		scratchTillLookup.update(till);
		configInfo.commit();

		hash.remove(hostName);
	}

	public void requestRefresh(String hostName)
		throws PosException {

		IScratchTill till = scratchTillLookup.fetchEqual(hostName);

		if (till == null) {
			debug(DEBUG_NORMAL,
				"Till requested complete refresh: " + hostName +
				" not found in client till database");
			return;
		}

		debug(DEBUG_NORMAL,
			"Till requested complete refresh: " + hostName);

		// Clearing the cache flag makes the next send take the complete-refresh path.
		till.setRecordCount(0);
		till.setCacheOk(false);
		scratchTillLookup.update(till);

		// Keeps only links at or after the group's complete update, since older ones are covered
		// by the refresh.
		deleteTillUpdates(till, false);

		configInfo.commit();

		TillInterface tillInterface = (TillInterface)hash.get(hostName);

		if (tillInterface != null)
			tillInterface.sendNextUpdate();
	}

	public void acknowledged(IAckInput input)
		throws PosException {

		TillInterface tillInterface = (TillInterface)hash.get(input.getHostName());

		if (tillInterface != null)
			tillInterface.acknowledged(input.getAck());
	}

	public void sendNextUpdate(IScratchTill till)
		throws PosException {

		TillInterface tillInterface = (TillInterface)hash.get(till.getHostName());

		if (tillInterface != null)
			tillInterface.sendNextUpdate();
	}

	/**
	 * With all set, or when the group has no complete update, maxID stays -1 and every link for
	 * the till is deleted. Otherwise a link goes when it has no update or its update ID is below
	 * the complete update's: with a complete update of 50, links to 48 and 49 are deleted and 50
	 * and 51 are kept.
	 */
	public void deleteTillUpdates(IScratchTill till, boolean all)
		throws PosException {

		int maxID = -1;

		if (!all) {
			IScratchGroup group = till.getGroup();
			IScratchUpdate completeUpdate = group.getCompleteUpdate();
			if (completeUpdate != null)
				maxID = completeUpdate.getUpdateID();
		}

		IScratchTillUpdate[] tillUpdates = scratchTillUpdateByTillLookup.fetchByTill(till);
		for (int i = 0; i < tillUpdates.length; ++i)
			if (maxID < 0 ||
				tillUpdates[i].getUpdate() == null ||
				tillUpdates[i].getUpdate().getUpdateID() < maxID)
				deleteTillUpdate(tillUpdates[i]);
	}

	/**
	 * The record is only prepared here; the caller must pass it to insertUpdate to store it.
	 */
	public IScratchUpdate createUpdate(ITillData data) {
		IScratchUpdate update = scratchUpdateLookup.fetchEmpty();
		update.setUpdateID(nextUpdateID++);
		update.setUpdateData(data);
		return update;
	}

	public void insertUpdate(IScratchUpdate update)
		throws PosException {

		scratchUpdateLookup.insert(update);
	}

	public void deleteUpdate(IScratchUpdate update)
		throws PosException {

		// The payload is removed before the record itself.
		ITillData data = update.getUpdateData();
		if (data != null)
			data.removeData();

		scratchUpdateLookup.delete(update);
	}

	public ITillData getAllData(ITillGroupInfo tillGroupInfo)
		throws PosException {

		GetAllDataHelper helper;

		// The lock covers only finding or creating the helper; the build runs outside it, so
		// different groups can build at the same time.
		synchronized(this) {
			helper = (GetAllDataHelper)groupHash.get(tillGroupInfo.getGroupName());
			if (helper == null) {
				helper = new GetAllDataHelper(tillGroupInfo);
				groupHash.put(tillGroupInfo.getGroupName(), helper);
			}
		}

		return helper.getAllData();
	}

	/**
	 * Ownership lock keyed by the caller's object; the same user may take it again without
	 * waiting, and one freeConch releases it however many times it was taken.
	 */
	private Object theConch = new Object();
	private Object owner;

	public void getConch(Object user) {
		synchronized(theConch) {
			while (
			owner != null &&
			owner != user) {
				// The timed wait re-checks ownership every five seconds even without a notify;
				// interrupts are ignored and waiting continues.
				try { theConch.wait(5000); }
				catch (InterruptedException e) { }
			}
			owner = user;
		}
	}

	public void freeConch(Object user) {
		synchronized(theConch) {
			if (owner == user)
				owner = null;
			// Notifies one waiter even when the caller was not the owner, in which case that
			// waiter finds the lock still held and waits again.
			theConch.notify();
		}
	}

	//----------------------------------------------------------------------

	protected void debug(int level, String msg) {
		super.debug(level, msg);
	}

	protected String debugName() { return "TillUpdate"; }

	//----------------------------------------------------------------------

	void deleteTillUpdate(IScratchTillUpdate tillUpdate)
		throws PosException {

		scratchTillUpdateLookup.delete(tillUpdate);

		IScratchUpdate update = tillUpdate.getUpdate();
		if (update != null) {
			IScratchTillUpdate[] tillUpdates = scratchTillUpdateByUpdateLookup.fetchByUpdate(update);
			if (tillUpdates.length == 0 ||
				(tillUpdates.length == 1 &&
				tillUpdates[0].getTill().getHostName().equals(tillUpdate.getTill().getHostName()))) {
				deleteUpdate(update);
			}
		}
	}

	long nextAck() {
		ackCount++;
		return ackCount;
	}

	//----------------------------------------------------------------------

	class TillInterface implements Runnable {

		private String hostName;
		private ILogonInput logonInput;
		private ITillGroupInfo tillGroupInfo;

		private IScratchTillUpdate pendingUpdate;
		private boolean pendingAllData;
		/**
		 * Resend request number copied from the till record when the last mail was chosen; 0 means
		 * none.
		 */
		private int pendingResend;
		private long pendingAck;

		/**
		 * True while a background thread builds the complete refresh; sending is paused until it
		 * finishes.
		 */
		private boolean pendingBuild;
		private Throwable pendingBuildException;

		public TillInterface(
			String hostName,
			ILogonInput logonInput,
			ITillGroupInfo tillGroupInfo) {

			this.hostName = hostName;
			this.logonInput = logonInput;
			this.tillGroupInfo = tillGroupInfo;
		}

		synchronized void acknowledged(long ack)
			throws PosException {

			// Stale or repeated acknowledgements do not match and are ignored.
			if (ack != pendingAck)
				return;

			debug(DEBUG_NORMAL,
				"Till acknowledged last message: " + hostName);

			pendingAck = 0;

			IScratchTill till = scratchTillLookup.fetchEqual(hostName);

			if (pendingResend != 0) {
				// A resend is pending

				if (till.getResendRequest() >= pendingResend)
					till.setResendRequest(0);

			} else if (pendingAllData) {
				// A whole cache is pending

				till.setCacheOk(true);

			} else {
				// A single update is pending
				deleteTillUpdate(pendingUpdate);
			}

			scratchTillLookup.update(till);
			configInfo.commit();

			sendNextUpdate();
		}

		synchronized void sendNextUpdate()
			throws PosException {

			// Nothing is sent while an ack is outstanding or a build is running.
			if (pendingAck > 0 ||
				pendingBuild)
				return;

			// A failure stored by run is thrown once to the next caller and then cleared, so the
			// call after that tries again; other throwables are wrapped in FatalError.
			if (pendingBuildException != null) {
				Throwable t = pendingBuildException;
				pendingBuildException = null;
				if (t instanceof PosException)
					throw (PosException)t;
				else
					throw new FatalError(t);
			}

			sendNextUpdateImpl(null);
		}

		/**
		 * Runs on the thread started by sendNextUpdateImpl; it fetches the group's full data,
		 * possibly shared with other tills through the helper, and sends it as a new complete
		 * update.
		 */
		public void run() {

			try {

				sendNextUpdateImpl(getAllData(tillGroupInfo));

			} catch (ThreadDeath t) {
				// Rethrown so a stopped thread is not recorded as a build failure.
				throw t;

			} catch (Throwable t) {
				debug(DEBUG_EXCEPTION,
					"Error occurred while building complete refresh " + t);
				if (!(t instanceof PosException))
					t.printStackTrace(IDebug.debug.getDebugWriter());

				pendingBuildException = t;

			} finally {
				// Cleared even on failure so sendNextUpdate can run again.
				pendingBuild = false;
			}
		}

		/**
		 * Picks the next mail: a resend request if the till has one, otherwise a complete refresh
		 * when the cache is not ok, otherwise the till's first queued link. The loop runs at most
		 * twice; a link with no data resets the till and loops, so the second pass takes the
		 * complete-refresh branch.
		 */
		private void sendNextUpdateImpl(ITillData completeUpdateData)
			throws PosException {

			IInput mail = null;
			ITillData data = null;
			int updateID = 0;
			boolean again = true;

			pendingUpdate = null;
			pendingAllData = false;

			IScratchTill till = scratchTillLookup.fetchEqual(hostName);

			pendingResend = till.getResendRequest();
			// Negative resend values are treated as no request.
			if (pendingResend < 0)
				pendingResend = 0;

			if (pendingResend == 0) {
				for (int count = 0; again && count < 2; ++count) {
					again = false;

					if (!till.getCacheOk()) {

						IScratchGroup group = till.getGroup();
						IScratchUpdate completeUpdate = group.getCompleteUpdate();
						if (completeUpdate != null) {
							data = completeUpdate.getUpdateData();
							// A complete update with no data is treated as absent, so a new one is
							// built.
							if (data == null) {
								completeUpdate = null;
							} else {
								updateID = completeUpdate.getUpdateID();
								debug(DEBUG_NORMAL,
									"Sending existing complete refresh ID " + updateID +
									" to till: " + hostName);

								// Reassign the group's pending updates to this till

								IScratchTill dummyTill = scratchTillLookup.fetchEmpty();
								// Links queued under the host name "." plus the group name are
								// moved to this till, because the refresh it receives predates
								// them.
								dummyTill.setHostName("." + group.getGroupName());

								IScratchTillUpdate[] updates = scratchTillUpdateByTillLookup.fetchByTill(dummyTill);

								for (int i = 0; i < updates.length; ++i) {
									updates[i].setTill(till);
									scratchTillUpdateLookup.post(updates[i]);
								}
							}
						}

						if (completeUpdate == null) {

							// The first pass has no data, so it starts the build, sets
							// pendingBuild and returns; run calls back with the built data.
							if (completeUpdateData == null) {

								// Schedule a complete refresh build thread

								pendingBuild = true;
								(new InstanceThread(this, false)).start();
								return;

							} else {

								data = completeUpdateData;
								completeUpdate = createUpdate(data);
								insertUpdate(completeUpdate);
								group.setCompleteUpdate(completeUpdate);
								// The fresh refresh contains everything, so the group's
								// out-of-date count restarts at 0.
								group.setOutOfDateCount(0);
								scratchGroupLookup.update(group);

								updateID = completeUpdate.getUpdateID();
								debug(DEBUG_NORMAL,
									"Sending new complete refresh ID " + updateID +
									" to till: " + hostName);

								IScratchTill dummyTill = scratchTillLookup.fetchEmpty();
								dummyTill.setHostName("." + group.getGroupName());
								// The group is set because deleteTillUpdates reads it to find the
								// new complete update's ID, so older links under the group's host
								// name are dropped.
								dummyTill.setGroup(group);

								deleteTillUpdates(dummyTill, false);
							}
						}

						pendingAllData = true;

					} else {

						IScratchTillUpdate tillUpdate = scratchTillUpdateLookup.fetchEmpty();
						tillUpdate.setTill(till);
	
						// Fetches the first link whose till matches the key record.
						pendingUpdate = scratchTillUpdateByTillLookup.fetchRecord(
							IFetchRecord.FIRST,
							tillUpdate, 1);
	
						if (pendingUpdate != null) {
							try {
								data = pendingUpdate.getUpdate().getUpdateData();
							} catch (NullPointerException e) {
								// Fall back to the first record for this till

								pendingUpdate = scratchTillUpdateByTillLookup.fetchRecord(
									IFetchRecord.NEXT,
									tillUpdate, 1);
								if (pendingUpdate != null) {
									IScratchUpdate u = pendingUpdate.getUpdate();
									if (u != null)
										data = u.getUpdateData();
								}
							}
	
							// The update's data is gone, so the till is reset to need a complete
							// refresh and the loop repeats.
							if (data == null) {
								till.setRecordCount(0);
								till.setCacheOk(false);
								scratchTillLookup.update(till);
								deleteTillUpdates(till, false);
								again = true;
								continue;
							}
	
							updateID = pendingUpdate.getUpdate().getUpdateID();
	
							debug(DEBUG_NORMAL,
								"Sending next update ID " + updateID + " to till: " + hostName);
						}
					}
				}
			}

			if (pendingResend != 0) {
				debug(DEBUG_NORMAL,
					"Request for transaction log re-send from till: " + hostName);
				pendingAck = nextAck();
				mail = new ResendInput(pendingResend, pendingAck);

			} else if (data == null) {
				debug(DEBUG_NORMAL,
					"Till is now up to date: " + hostName);
				till.setUpToDate(true);
				scratchTillLookup.update(till);

			} else {

				if (till.getUpToDate()) {
					till.setUpToDate(false);
					scratchTillLookup.update(till);
				}

				// Make sure update has all required data loaded for serialisation

				data.resolveData(posEngine);

				pendingAck = nextAck();

				debug(DEBUG_NORMAL,
					"Sending mail " + pendingAck +
					" to till " + hostName + " containing update ID " + updateID);

				mail = new DataInput(data, pendingAck, updateID);
			}

			// State is committed before sending, so an acknowledgement finds the pending changes
			// stored.
			configInfo.commit();

			if (mail != null) {
				try {
					logonInput.sendMail(mail);
				} catch (NetworkException e) {
					// The failure is only logged; pendingAck stays set, so later sends return
					// early until that number is acknowledged or the till logs on again with a new
					// interface.
					debug(DEBUG_NORMAL, "Network error sending update to till: " + hostName);
				}
			}
		}
	}

	/**
	 * One per group name; callers that arrive while a build is running share its result instead of
	 * starting another.
	 */
	public class GetAllDataHelper {

		private ITillGroupInfo tillGroupInfo;

		private boolean buildInProgress;
		private ITillData lastBuild;
		private Throwable lastBuildError;

		public GetAllDataHelper(ITillGroupInfo tillGroupInfo) {
			this.tillGroupInfo = tillGroupInfo;
		}

		ITillData getAllData()
			throws PosException {

			synchronized(this) {
				// Callers arriving during a build wait for it and get the same result, or the same
				// failure.
				if (buildInProgress) {
					// Waits until the running build stores a result or an error; callers arriving
					// after it ends start a new build.
					while (lastBuild == null && lastBuildError == null) {
						try {
							wait();
						} catch (InterruptedException e) {
						}
					}
					if (lastBuildError instanceof PosException)
						throw (PosException)lastBuildError;
					else if (lastBuildError != null)
						throw new FatalError(lastBuildError);
					return lastBuild;
				}

				buildInProgress = true;
				// Cleared so waiters on this build do not pick up the previous build's result or
				// error.
				lastBuild = null;
				lastBuildError = null;
			}

			try {
				lastBuild = tillGroupInfo.getAllData(posEngine);
			} catch (Throwable t) {
				// Stored before rethrowing so waiting callers receive the same failure.
				lastBuildError = t;
				throw t;
			} finally {
				// A failed build is over as well, so later callers build again.
				synchronized(this) {
					buildInProgress = false;
					notifyAll();
				}
			}

			return lastBuild;
		}
	}
}
