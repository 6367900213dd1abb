package uk.co.calvanex.tools;

import uk.co.calvanex.system.base.PosSupport;
import uk.co.calvanex.system.iface.IInitialize;
import uk.co.calvanex.system.iface.IPosEngine;

/**
* Writes the state transitions and PPI calls of the POS engine to a log file using a <code>StateMonitor</code>.
*/
public class StateManagerLogger 
extends PosSupport 
implements IInitialize
{
	/** 
	* Reference to the current POS engine after the call to initialize.
	*/
	protected IPosEngine posEngine = null;
	
	/**
	* Message writer for the state watcher.
	*/
	protected StateMonitor stateMonitor = null;

	/**
	* Variable to read config parameter for setting the filename that stores the logging messages for the state manager.
	*/
	protected String filename = "stateWatcher.log";

	/**
	* Variable to read config parameter for setting the buffer size before writing states to the log file.
	*/
	protected int fileThreshold = 200;

	/**
	* Defines how often the buffer will be flushed to disk (milliseconds) Default value is 5000
	*/
	protected int toFileFlushFrequency = 5000;

	/**
	* Stores the posEngine and creates and activates the state monitor.
	* @param posEngine Instance of the POS engine.
    * @throws Exception if something goes wrong
	*/
	@Override
	public void initialize(IPosEngine posEngine) throws Exception
	{
		super.initialize (posEngine);
		
		this.posEngine = posEngine;
		//
		// create and activate the state monitor
		//
		stateMonitor = new StateMonitor ();
		// The settings are copied into the monitor only here, so the setters of this class take
		// effect only when called before initialize. With the defaults of 200 characters and 5000
		// ms, the monitor buffers log data and writes it when either limit is reached.
		stateMonitor.setFilename (filename);
		stateMonitor.setFileThreshold (fileThreshold);
		stateMonitor.setToFileFlushFrequency (toFileFlushFrequency);
		// Registration comes last so that the first state event already sees the configured file
		// settings.
		stateMonitor.activate(posEngine);
	}
	
	/**
	 * @return Returns the filename.
	 */
	public String getFilename() 
	{
		return filename;
	}
	
	/**
	 * @param filename The filename to store logfile.
	 */
	public void setFilename(String filename) 
	{
		this.filename = filename;
	}
	
	/**
	 * @return Returns the fileThreshold.
	 */
	public int getFileThreshold() 
	{
		return fileThreshold;
	}
	
	/**
	 * @param fileThreshold The fileThreshold to set.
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
	
}
