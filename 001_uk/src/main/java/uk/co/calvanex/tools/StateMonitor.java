package uk.co.calvanex.tools;

import java.beans.PropertyChangeEvent;
import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Vector;

import uk.co.calvanex.system.event.PPICalledEvent;
import uk.co.calvanex.system.event.PermissionCalledEvent;
import uk.co.calvanex.system.event.StateStartedEvent;
import uk.co.calvanex.system.event.SubstateSpawnedEvent;
import uk.co.calvanex.system.iface.IInput;
import uk.co.calvanex.system.iface.IPlugAndPlayInteraction;
import uk.co.calvanex.system.iface.IPosEngine;
import uk.co.calvanex.system.iface.IState;
import uk.co.calvanex.system.iface.IStateListener;

/**
* <p>A state monitor that records the states and PPIs used on a POS terminal. The class keeps a list of the last activated states
* in a <code>Vector</code>, which can be turned into a display string for the UI.</p>
* <p>If a filename is set, the states and PPIs are also written to a log file. PPIs are recorded in the lines below the state.
* If consecutive calls are identical (same key, PPI, input and retcode) they are not written again; instead the
* <code>PPIEntry.repeat</code> counter is increased and a repeat line is written when a different call arrives or the state changes.</p>
* <p>When <code>fileThreshold</code> or <code>toFileFlushFrequency</code> is set, the log data is collected in the
* <code>flushBuffer</code> and written to the file once the buffer length reaches <code>fileThreshold</code> or
* <code>toFileFlushFrequency</code> milliseconds have passed since the last flush, and when the monitor is deactivated or the engine terminates.</p>
*/
public class StateMonitor
implements IStateListener
{

	/**
	 * Passed to <code>writeLog</code> to allow the data to be flushed to the file now.
	 */
	public static boolean DO_NOT_HOLD = false;
	
	/**
	 * Passed to <code>writeLog</code> to keep the data buffered until a later call.
	 */
	public static boolean HOLD = true;
	
	/** 
	 * The line of "=" used to display the state information. This is design decoration.
	 */
	public static String dashedLineState = "==================================================================================";

	/**
	 * The line of dash ("-") used to display the PPI information. This is design decoration.
	 */
	public static String dashedLinePPI = "----------------------------------------";	
	
	/**
	 * The in memory log that needs to be flushed. For performance reasons the logging info is stored here and written to the file 
	 * when "fileThreshold" (buffer length) or "toFileFlushFrequency" (time passed) is reached. 
	 */
	private StringBuffer flushBuffer = new StringBuffer();
	
	/**
	 * Records the time when the flushBuffer was last flushed to disk. Used to determine if the flushBuffer should be written now. 
	 */
	private long lastFlush = 0;
	
	/**
	 * The maximum number of state entries held in memory (used in method propertyChange).
	 */
	private int stateMonitorLimit = 50;
	
	/**
	 * The name of the log file for writing the state messages out.  If the 
	 * filename is not set (is null) the log file is not written.  Default (if not set)
	 * is null.
	 */
	private String filename = null;
	
	/** 
	* The print writer to write out the messages to the file. 
	*/
	private PrintWriter writer = null;
	
	/**
	* So that the filename of the most recently called state can be stored in the monitor
	* to pass on to listeners when the state changes. 
	*/
	private String currentStateFileName = null;
	
	/**
	 * Vector of state entries, the most recent one is the last element.
	 */
	private Vector stateList = new Vector();
	
	/** 
	* The buffer length (in characters) at which the buffered log data is written to the file. <code>toFileFlushFrequency</code>
	* does the same but uses a time based threshold.
	* */
	private int fileThreshold = 0;
	
	/**
	* Defines how often the buffer will be flushed to disk, value is given in milliseconds. 
	* Note that the toFileFlushFrequency threshold is tested only when the next string is added to the flush buffer.
	*/
	private int toFileFlushFrequency = 0;

	/**
	 * Stores the system time in milliseconds when the previous PPI has been finished (used for calculating the time between PPIs).
	 */
	private long timestampPreviousPPIFinished = 0;
		
	/**
	* Whether logging information should be written to the file. Set to true by setFilename, reset when the file cannot be opened.
	*/
	private boolean logEnabled = false;
	
	/** 
	* Registers this monitor as a state listener at the given engine, if not null.
	*/
	public void activate (IPosEngine posEngine)
	{
		if (posEngine!=null)
		{
			posEngine.addStateListener(this);
		}
	}

	/** 
	* Removes this monitor as a state listener from the given engine, if not null.
	*/
	public void deactivate (IPosEngine posEngine)
	{
		if (posEngine!=null)
		{
			posEngine.removeStateListener(this);
		}
		flushLog();
	}

	/**
	* Writes any buffered log data to the file.
	*/
	private void flushLog ()
	{
		if (writer!=null)
		{
			if (flushBuffer!=null && flushBuffer.length()>0)
			{
				writer.print(flushBuffer);
				flushBuffer = new StringBuffer();
				lastFlush = System.currentTimeMillis();
			}
			writer.flush();
		}
	}
	
	/**
	 * @return the fileThreshold
	 */
	public int getFileThreshold () 
	{
		return fileThreshold;
	}

	/**
	 * @param fileThreshold the fileThreshold to set
	 */
	public void setFileThreshold (int fileThreshold) 
	{
		this.fileThreshold = fileThreshold;
	}

	/**
	 * @return the toFileFlushFrequency
	 */
	public int getToFileFlushFrequency () 
	{
		return toFileFlushFrequency;
	}

	/**
	 * @param toFileFlushFrequency the toFileFlushFrequency to set
	 */
	public void setToFileFlushFrequency (int toFileFlushFrequency) 
	{
		this.toFileFlushFrequency = toFileFlushFrequency;
	}

	/**
	 * @return the filename of the log file.
	 */
	public String getFilename() 
	{
		return filename;
	}

	/**
	 * @param filename sets the filename parameter so that the PrintWriter in other methods can find the place to write the data.
	 */
	public void setFilename(String filename) 
	{
		// Any call enables logging, but writeLog still writes nothing while filename is null.
		this.filename = filename;
		// once the name is set, the log function can be enabled
		logEnabled = true;
	}

	/**
	 * @return stateMonitorLimit the maximum number of state entries kept in memory.
	 */
	public int getStateMonitorLimit() 
	{
		return stateMonitorLimit;
	}

	/**
	 * @param stateMonitorLimit sets the maximum number of state entries kept in memory.
	 */
	public void setStateMonitorLimit(int stateMonitorLimit) 
	{
		this.stateMonitorLimit = stateMonitorLimit;
	}

	/**
	* The method to do logging using the configured parameters "fileThreshold" and "toFileFlushFrequency". If both are 0 or negative, then the
	* string is printed immediately to the writer and flushed unless the hold flag is set. Otherwise the string is buffered and the buffer is
	* written once one of the thresholds is reached and the hold flag is not set.
	* @param s the string to write
	* @param hold will not cause the data to be actually flushed right now, if this flag is set.
	*/
	protected void writeLog (String s, boolean hold)
	{
		// need to open the writer to save the file with the data
		if (filename!=null)
		{
			// The file is opened on the first write, and FileOutputStream replaces any existing
			// file of that name. If opening fails, filename is cleared so later calls skip without
			// trying again.
			if (writer==null)
			{
				try
				{
					FileOutputStream fos = new FileOutputStream(filename);
					writer = new PrintWriter (new BufferedOutputStream(fos));
				}
				catch (Exception e)
				{
					// if we cannot write for any reason, then we need to disable the logging
					filename = null;
					logEnabled = false;
				}
			}
				
			if (writer!=null)
			{
				// When both limits are zero or negative, each string goes straight to the writer.
				// With HOLD it stays in the writer's own buffer until a later unheld call flushes
				// it.
				if (toFileFlushFrequency<=0 && fileThreshold<=0) 
				{
					// the flush buffer is not used
					writer.print(s);
					// if we are not holding, then flush out now
					if (!hold) writer.flush();
				}
				else
				{
					// check if the flush buffer already exists
					if (flushBuffer==null) 
					{
						flushBuffer = new StringBuffer();
					}
					// add the current string to the buffer
					flushBuffer.append(s);
					// check if the buffer should be written
					boolean flush=false;
					// With fileThreshold 200, strings are collected until the buffer holds at
					// least 200 characters, and then the whole buffer is written, so one write can
					// exceed 200. A held call never writes, even past a limit, so the buffer keeps
					// growing until the next unheld call.
					if (fileThreshold>0)
					{
						if (flushBuffer.length()>=fileThreshold)
						{
							flush = true;
						}
					}
					// check if the time has passed since the previous flush
					if (toFileFlushFrequency>0)
					{
						// lastFlush starts at 0, so the first unheld call with a positive
						// frequency writes at once. Time is checked only when a string arrives, so
						// on a quiet terminal the data stays in memory.
						if (System.currentTimeMillis()-lastFlush>=toFileFlushFrequency)
						{
							flush = true;
						}
					}
					// flush out only if we are not holding for some reason
					if (flush && !hold)
					{
						// if ok, so write to disk
						flushLog();
					}
				}
			}
		}
	}
	
	/**
	* Returns the vector containing the list of states in the terminal. The last item in the list is the most recent state.
	* @return stateList the vector with the state list and associated elements
	*/
	public Vector getStateList()
	{
		return stateList;
	}
	
	/**
	* Returns the most recent state entry. If the list is empty then returns null.
	* @return stateEntry the object containing the information about the state. 
	*/
	public StateEntry getCurrentStateEntry()
	{
		Vector v = getStateList();
		// set the current state entry if the vector is not empty
		if (v.size()>0)
		{
			// The newest entry is always last because propertyChange appends at the end and trims
			// from the front.
			StateEntry stateEntry = (StateEntry)v.elementAt(v.size()-1);
			return stateEntry;
		}
		else
		{
			return null;
		}
		
	}

	/**
	* Process the call to the plug and play interaction. Basically capture the call into the appropriate state entry. 
	*/
	public void ppiCalled(PPICalledEvent e)
	{
		// add the PPI to the current state entry
		StateEntry entry = getCurrentStateEntry();
		if (entry!=null)
		{
			// PPIs that arrive before the first named state, or while a zero or negative
			// stateMonitorLimit keeps the list empty, are dropped.
			entry.addPPI(e, System.currentTimeMillis());
		}
	}
	
	/**
	* Keeps record of the last called state so it can be used to associate the state instance file name with the state when the state changes.
	*/
	public void stateStarted(StateStartedEvent evt)
	{
		// The name is only stored here and is attached to the entry that the next propertyChange
		// creates, so stateStarted has to come before the state change for the two to match.
		currentStateFileName = evt.getFileName();
	}
	
	/** 
	* Not used.
	*/
	public void substateSpawned (SubstateSpawnedEvent evt) 
	{
	}
	
	/** 
	* Not used.
	*/
	public void permissionCalled (PermissionCalledEvent evt) 
	{
	}
	
	/** 
	* Writes any buffered log data and closes the log file.
	*/
	public void terminated() 
	{
		flushLog();
		if (writer!=null)
		{
			writer.close();
		}
	}

	/**
	* Called when the state is changed. If the new state has a name, a new state entry is created and added to the list. 
	* Once the state list is over the limit the oldest state entries are removed from the vector. 
	*/
	public void propertyChange (PropertyChangeEvent event)
	{
		// get the new state now
		IState newState = (IState)event.getNewValue();
		// A change to null or to an unnamed state creates no entry, so later PPIs keep going to
		// the previous entry.
		if (newState!=null && newState.getName()!=null)
		{
			// write the pending repeat line of the previous state's last PPI entry
			StateEntry previous = getCurrentStateEntry();
			if (previous!=null && logEnabled && previous.getPPIList().size()>0)
			{
				PPIEntry lastPPI = (PPIEntry)previous.getPPIList().lastElement();
				if (lastPPI!=null && lastPPI.repeat>1)
				{
					writeLog (lastPPI.toRepetitionString(true), HOLD);
				}
			}
			// create a new state entry and store in memory
			StateEntry stateEntry = new StateEntry(newState, currentStateFileName, System.currentTimeMillis());
			stateList.addElement(stateEntry);
			// clean the vector if needed. If the stateMonitorLimit has changed from last the time, the size of the vector may be bigger than limit
			while (stateList.size()>stateMonitorLimit && stateList.size()>0)
			{
				// Oldest entries go first. The size>0 guard ends the loop when stateMonitorLimit
				// is zero or negative, and in that case every new entry is removed at once.
				stateList.removeElementAt(0);
			}
		}
	}
	
	/**
	* The method returns the last states from the state list, including timestamps.
	* @param int states the number of states that will be displayed.
	* @return String the string that can be used to display in the UI.
	*/
	public String toDisplayString (int states)
	{
		return toDisplayString(states, true);
	}

	/**
	* Prints out the last states of the list, oldest first.
	* @param int states the number of states that will be displayed.
	* @param boolean showTimestamp flag if the timestamp is to be displayed along with the entry data.
	* @return the string that can be used to display in the UI.
	* See also <code>toDisplayString (int states)</code>
	* See also <code>StateEntry.getPPIInfo(boolean showTimestamp)</code>
	*/
	public String toDisplayString (int states, boolean showTimestamp)
	{
		// states is clamped to 1..size. With 5 entries, a request for 10 shows all 5 and a request
		// for 0 shows only the newest.
		Vector v = getStateList();
		// the size of the vector with states
		int size = v.size();
		// can exit with a message if vector is 0
		if (size==0) return "Nothing to display";
		// check that the requested number of states can be displayed
		if (states>size) states = size;
		// check at least one state
		if (states<1) states = 1;
		// since we are displaying the last states, this is the offset
		int start = size-states;
		// string buffer for the output
		StringBuffer sb = new StringBuffer(256);
		// iterate through the list of states
		for (int i=start; i<size; i++)
		{
			try
			{
				// get the state off the vector
				StateEntry stateEntry = (StateEntry)v.elementAt(i);
				// print out info 
				sb.append(stateEntry.toDisplayString(showTimestamp));
			}
			catch (ArrayIndexOutOfBoundsException e)
			{
				// can happen when another thread updates the vector during the iteration
			}
		}
		// return the buffer as a string
		return sb.toString();
	}

	
	/**
	* Inner class that keeps the information about a state entry and its PPI calls. See also <code>PPIEntry</code> class
	*/
	public class StateEntry
	{
		/** The state associated with the entry */
		private IState state;
		
		/** The file name associated with the state entry */
		private String stateFileName;
				
		/** List of PPIs for this particular state */
		private Vector ppiList;
		
		/**
		 * the system time as measured at the time the state entry was created, displayed in <code>getStateInfo</code>.
		 */
		private long timestampStateEntry = 0;
		
		/** constructor just initialise the fields */
		public StateEntry (IState state, String stateFileName, long now)
		{
			this.state = state;
			this.stateFileName = stateFileName;
			timestampStateEntry = now;
		}

		/** Getter for the state object */
		public IState getState()
		{
			return state;
		}

		/** Getter for the state file name */
		public String getStateFileName()
		{
			return stateFileName;
		}

		/** Getter for the PPIs Vector */
		public Vector getPPIList()
		{
			// initialise the PPI vector if needed
			if (ppiList==null)
			{
				// The list is created on first use. addPPI treats an empty list as the first PPI
				// of the state and writes the state header at that point.
				ppiList = new Vector();
			}
			// return the PPI Vector
			return ppiList;
		}
		
		/**
		 * Add the PPI, called by ppiCalled method in the outer class,
		 * and tracks the time difference between the calls.
		 */
		public void addPPI (PPICalledEvent e, long now)
		{
			// A candidate entry is built first and is either merged into the previous entry as a
			// repeat or appended. timestampPreviousPPIFinished belongs to the monitor, not the
			// state, so the first PPI of a new state measures its gap from the last PPI of the
			// previous state.
			Vector list = getPPIList();
									
			// this is the entry that needs to be added to the list or be compared for repeat
			PPIEntry entry = new PPIEntry (
					e.getSource(), e.getActivatingKey(), e.getInput(), e.getInteraction(), e.getRetcode(), e.getDuration(), now, timestampPreviousPPIFinished
					);
			
			// this is the entry to be checked repeat against
			PPIEntry prevEntry = null;

			// if this is the first entry in the state, print the state info
			if (list.size()==0)
			{
				if (logEnabled)
				{
					// The header is held so that it reaches the file together with the first PPI
					// line, which is written unheld below.
					writeLog (getStateInfo(true), HOLD);
				}
			}			
			
			// check if the last entry exists, if not - just add the new one.
			if (list.size()>0)
			{
				// get the last entry from the vector
				prevEntry = (PPIEntry)list.lastElement();
				// if the last element exists, compare it to the current one
				if (prevEntry!=null)
				{
					// if the previous PPI entry is identical to the current one, just increment repeat value
					if (prevEntry.compareTo(entry)==0)
					{
						// increment the repeat counter by one and store timestamp of the last call - this will be displayed when the repeat sequence ends
						prevEntry.repeat(now);
						// exit now, no need to store it, the top entry has all information
						return;
					}
					else
					{
						// write the repeat line of the previous entry if logging is enabled and the repeat value is > 1, no need to print "repeat 1 time" entries
						if (prevEntry.repeat>1 && logEnabled)
						{
							// A run of identical calls appears in the log as the first call's line
							// plus one REPEAT line. That line is written only once a different
							// call or a state change ends the run, and a run of one gets no REPEAT line.
							writeLog (prevEntry.toRepetitionString(true), HOLD);
						}
					}
				} 
			}
			
			// we only reach here if a new PPI needs to be added to the vector.
			if (logEnabled)
			{
				// Only the line of a new entry is written unheld, so this is where buffered data
				// can reach the file. Repeated calls return above without updating
				// timestampPreviousPPIFinished, so the next new entry measures its gap from the
				// first call of the run.
				writeLog(entry.toDisplayString(true), DO_NOT_HOLD);
			}
			
			// store the timestamp of the last finished PPI.
			timestampPreviousPPIFinished = now;
			
			// add the entry to the vector
			list.addElement(entry);
		}
		
		/**
		 * Returns the description of the state entry.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append ("statefile=\"");
			sb.append (stateFileName);
			sb.append ("\"");
			IState state = getState();
			if (state!=null)
			{
				sb.append ("state=\"");
				sb.append (state.getName());
				sb.append ("\"");
			}
			return sb.toString();
		}

		/**
		* The method returns the string representation of the state associated with this entry (used in method <code>toDisplayString</code>
		* and when writing the log).
		* @param boolean showTimestamp flag if the timestamp is to be displayed along with the entry data.
		*/
		public String getStateInfo(boolean showTimestamp)
		{
			StringBuffer sb = new StringBuffer(256);
			
			sb.append (dashedLineState);
			// Lines end in \r\n on every platform, matching the rest of the log.
			sb.append ("\r\n");

			IState state = getState();
			if (state!=null)
			{
				sb.append ("state=\"");
				sb.append (state.getName());
				sb.append ("\" (picture=\"");
				sb.append(state.getPicture());
				sb.append ("\" prompt=\"");
				sb.append(state.getPrompt());
				sb.append ("\")");
			}
			
			sb.append (" statefile=\"");
			sb.append (stateFileName);
			sb.append ("\"\r\n");

			sb.append (dashedLineState);
			sb.append ("\r\n");
						
			// if the timestamp is required, add the string to the output too
			if (showTimestamp)
			{
				// The date uses the default locale's date-time format, and a new DateFormat is
				// built on each call.
				DateFormat dateFormat = DateFormat.getDateTimeInstance();
				sb.append (dateFormat.format(new Date(timestampStateEntry))).append("\r\n");
			}
						
			// return the string buffer converted into a string
			return sb.toString();
					
		}
		
		/**
		* The method returns the string representation of all PPI entries in the state (used in method <code>toDisplayString</code>).
		* See also <code>PPIEntry.toDisplayString(boolean showTimestamp)</code>
		* @param boolean showTimestamp flag if the timestamp is to be displayed along with the entry data.
		*/
		public String getPPIInfo(boolean showTimestamp)
		{
			StringBuffer sb = new StringBuffer(256);
			
			// keeps the vector with PPIs in the current state
			Vector v = getPPIList();
			
			// not used
			long previousTimestamp = 0;
						
			// iterate through the vector
			PPIEntry entry = null;
			for (int i=0; i<v.size(); i++)
			{
				// get the next PPI in the state
				entry = (PPIEntry)v.elementAt(i);
				// add the PPI info in the line
				sb.append (entry.toDisplayString(showTimestamp));
			}

			// return the string buffer converted into a string
			return sb.toString();
		}
		
		/**
		* Displays information about the state and associated PPIs in the display string format.
		* @param boolean showTimestamp flag if the timestamp is to be displayed along with the entry data.
		* See also <code>getStateInfo(boolean showTimestamp)</code> and <code>getPPIInfo(boolean showTimestamp)</code>.
		*/
		public String toDisplayString(boolean showTimestamp)
		{
			StringBuffer sb = new StringBuffer(256);
			sb.append(getStateInfo(showTimestamp));
			sb.append(getPPIInfo(showTimestamp));
			return sb.toString();
		}
	}

	
	/**
	* Helper function to calculate the duration since the timestamp. It converts the difference in 
	* milliseconds to hours, minutes and seconds for inclusion in the text line. Returns an empty string if baseTime is 0.
	* See also <code>PPIEntry.toDisplayString(boolean showTimestamp)</code> and
	* <code>PPIEntry.toRepetitionString(boolean showTimestamp)</code>
	* @param long baseTime
	* @param long currentTime
	*/
	public static String getTimeDiff(long baseTime, long currentTime)
	{
		StringBuffer sb = new StringBuffer();
		// A baseTime of 0 means no earlier time is known and yields an empty string. For example,
		// a difference of 3,724,500 ms gives "1h 2min 4.5s", and 250 ms gives "0.25s".
		if (baseTime!=0)
		{
			long duration = currentTime-baseTime;
			long SECS = 1000;
			long MINS = 60 * SECS;
			long HOURS = 60 * MINS;
			if (duration>=HOURS)
			{
				long hours = duration/HOURS;
				duration = duration % HOURS;
				sb.append (hours).append("h ");
			}
			if (duration>=MINS)
			{
				long minutes = duration/MINS;
				duration = duration % MINS;
				sb.append (minutes).append("min ");
			}
			sb.append ((double)duration/SECS).append("s");
		}
		return sb.toString();
	}
	
	
	/**
	* An inner class to keep a PPI entry together with its repeat counter and timestamps.
	*/
	public class PPIEntry
	extends PPICalledEvent
	{
		/** Keep the number of times the same entry was called with the same result */
		private int repeat = 1;
		
		/** Keeps the timestamp when the previous PPI was finished (in milliseconds) */
		private long timestampPrevious = 0;

		/** Keeps the timestamp of the first call of this entry (in milliseconds) */
		private long timestampFirstCall = 0;
		
		/** Keeps the timestamp of the last repetition call */
		private long timestampLastCall = 0;
		
		/** the only constructor for the ppi entry */
		public PPIEntry (Object source, String activatingKey, IInput input, 
				IPlugAndPlayInteraction ppi, int retcode, double duration, long timestampNow, long timestampPrevious)
		{
			super (source, activatingKey, input, ppi, retcode, duration);
			// Both timestamps start at the first call. repeat() moves only timestampLastCall, so
			// the gap printed for a run covers timestampPrevious up to the last repetition.
			timestampFirstCall = timestampNow;
			timestampLastCall = timestampNow;
			// this is the timestamp of the previous entry
			this.timestampPrevious = timestampPrevious;
		}
	
		/** increment the repetition counter by one */
		public void repeat (long now)
		{
			// Store timestamp of the time of the call, it will be displayed for calculating timings
			timestampLastCall = now;
			repeat++;
		}

		// Return timestamp of the last entry to be displayed or stored in the log
		public long getTimestampLastCall() 
		{
			return timestampLastCall;
		}
		
		/**
		 * Compares this PPIEntry with the given one by retcode, activating key, PPI name and input.
		 * Returns 0 if they are identical, -1 if a value is null.
		 */
		public int compareTo (PPIEntry another)
		{
			// Only the result 0 carries meaning. Unequal inputs, a single null PPI and any null
			// value all give -1 in either direction, so this is an equality test rather than an
			// ordering.
			int ret = 0;
			try
			{
				// compare the returned values
				ret = this.getRetcode()-another.getRetcode();
				if (ret!=0)	return ret;
				// compare the activating keys
				ret = this.getActivatingKey().compareTo(another.getActivatingKey());
				if (ret!=0) return ret;
				
				//
				// now its the turn to check if the PPIs are equal
				//
				if (this.getPPI()!=null && another.getPPI()!=null)
				{
					// both not null, compare names of the PPIs
					ret = this.getPPI().getName().compareTo(another.getPPI().getName());
					if (ret!=0)	return ret;
				}
				else
				{
					// at least one of them is null, they are equal only if both are null
					if (this.getPPI()!=another.getPPI())
					{
						return -1;
					}
				}
				//
				// compare the inputs
				//
				if (this.getInput().equals(another.getInput()))
				{
					return 0;
				}
				else
				{
					return -1;
				}
			}
			// at some point one of the objects is null, and the returned value is not comparable
			catch (NullPointerException e)
			{
				return -1;
			}
		}
	
		/**
		 * Prints the PPI info into string.
		 */
		public String toString()
		{
			StringBuffer sb = new StringBuffer();
			sb.append("ActivatingKey=");sb.append(this.getActivatingKey());
			if (getInteraction()!=null)
			{
				sb.append(";PPI=");sb.append(getInteraction().getName());
			}
			sb.append("Retcode=");sb.append(getRetcode());
			return sb.toString();
		}

		/**
		 * print the info about the activation to the string 
		 */
		public String toDisplayString()
		{
			return toDisplayString(false);
		}
		
		/**
		* The method retrieves the data from the input parameter and returns the string representation:
		* joins the class name and value to a single string 
		* See also <code>InputWrapper.getStringRepresentation</code>
		*/
		public String getInputDataAsString(IInput input)
		{
			// object return string representation
			StringBuffer sb = new StringBuffer(128);
			// bind the input data with "[]" sign (as delimiters)
			sb.append(" [");
			// may be we have a mask to use?
			try
			{
				// Any exception here falls back to the short class name plus stringValue, so a
				// class a.b.Foo shows as Foo. The input has to be non-null, which toDisplayString
				// checks.
				sb.append(InputWrapper.getStringRepresentation(input));
			}
			catch (Exception e)
			{
				// just use the class name as is
				String inputClass = input.getClass().getName();
				int l = inputClass.lastIndexOf('.');
				if (l>0) 
				{
					sb.append(inputClass.substring(l+1));
				}
				else
				{
					sb.append(inputClass);
				}
				// if possible, add the data
				String s = input.stringValue();
				if (s!=null)
				{
					sb.append("=\"");
					sb.append(input.stringValue());
					sb.append("\"");
				}
			}
			sb.append("]");
			// return the data
			return sb.toString();
		}

		/**
		* Prints info when the same entry is submitted several times and each time it produces the same result: then it is possible to optimize the log size
		* by not storing each entry. See also "toDisplayString(boolean showTimestamp)" method.
		*/
		public String toRepetitionString(boolean showTimestamp)
		{
			StringBuffer sb = new StringBuffer(128);
			// For 3 repeats the prefix "|------ REPEAT (3x) " is 20 characters, so dashes from
			// index 19 are added. The line then ends up one character longer than dashedLinePPI,
			// the same width as the "|" plus dashes line in toDisplayString.
			sb.append("|------ REPEAT (").append(repeat).append("x) ");
			// print only the part of the dashed line that fills up the line 
			sb.append(dashedLinePPI.substring(sb.length()-1));
			// add the timestamp of the last call
			sb.append(" ").append(timestampLastCall).append(" ");
			// add the timing at end of each repeat sequence
			sb.append(getTimeDiff (timestampPrevious, timestampLastCall));
			// terminate the line
			sb.append("\r\n");
			// return the final output
			return sb.toString();
		}
		
		/**
		* Prints the info about the PPI activation instance with or without the timestamp, depending on the showTimestamp flag.
		* The time since the previous PPI is added when it is known.
		* @param showTimestamp if true then the timestamp is displayed.
		*/
		public String toDisplayString(boolean showTimestamp)
		{
			StringBuffer sb = new StringBuffer(128);
			// empty separator line
			sb.append ("|").append("\r\n");
			// print the input key
			sb.append("|").append(this.getActivatingKey());
			// now print the input data "as is", if there is any
			IInput input = getInput();
			if (input!=null)
			{
				sb.append(getInputDataAsString(input));
			}
			sb.append("\r\n");
			// the dashed line separates the input from the PPI data below
			sb.append("|").append(dashedLinePPI);
			// if the timestamp is required, add the string to the output too
			if (showTimestamp) sb.append (" ").append(timestampLastCall);
			// add the duration string to the output
			if (timestampPrevious!=0)
			{
				// The first PPI recorded by the monitor has timestampPrevious 0 and shows no gap.
				sb.append(" ").append(getTimeDiff(timestampPrevious, timestampLastCall));
			}
			// break the line finally
			sb.append("\r\n");
			// complete the formatting by printing "(" sign 
			sb.append("|(");
			// print the PPI data and the return code
			if (getInteraction()!=null)
			{
				// concatenate the PPI data
				sb.append(getInteraction().getName()).append(" ");
			}
			// The count appears only in the in-memory display. The log line is written when the
			// first call arrives, while repeat is still 1.
			sb.append(getRetcode());
			// add the repetition count when >1
			if (repeat>1)
			{
				// add counter display
				sb.append(", ").append(repeat).append("x");
			}
			// finish by the ")" sign
			sb.append(")");
			// add the new line char
			sb.append("\r\n");
			// return the final output
			return sb.toString();
		}
	} // end of PPIEntry class
	
	
}
