package uk.co.calvanex.system.iface2;

import java.io.Serializable;
import java.util.Vector;

import uk.co.calvanex.system.error.VException;
import uk.co.calvanex.system.util.BlockedFile;

////////////////////////////////////////////////////////////////////////////////

/**
 * Used to log transactions as they occur, both for offline blocking and then
 * sending of transactions later. This is required when connection to the
 * server is lost and a failover point needs to be used instead.
 */

public interface ITransactionLogManager extends ITransactionLogManagerMBean,IInstanceComponent
{

	public String getJPOSClass();

	public void setJPOSClass (String jpos);
 
  public String getFilename();
	public void setFilename (String filename);

  public int getFilecount();
	public void setFilecount (int filecount);

  public int getFilesize();
	public void setFilesize (int filesize);

  public int getRestartHours();
	public void setRestartHours (int hours);

  public int getRestartMinSize();
	/**
	 * The unit is kilobytes, as the parameter name kb says. The unit of setFilesize is not stated.
	 */
	public void setRestartMinSize (int kb);

	public boolean getEnabled();
	public void setEnabled (boolean flag);

  /**
   * Declared Serializable, so the identifier may be of any serialisable type. Do not assume it is
   * a number.
   */
  public Serializable lastTransactionIdentifier();

	/**
	 * Each logged transaction carries an int id and whether it was logged in online mode.
	 * logComplete then records whether it finished incomplete.
	 */
	public void logTransaction (Vector data,Object context,int id,boolean onlineMode)
	throws VException;
	public void logComplete (boolean incomplete) throws VException;

  public long[] getStartTimes();
	/**
	 * Files are addressed by an int number and opened read only for reading back.
	 */
	public BlockedFile openFileReadOnly (int filenum);

	public void restartCorruptFiles() throws VException;
}

////////////////////////////////////////////////////////////////////////////////
