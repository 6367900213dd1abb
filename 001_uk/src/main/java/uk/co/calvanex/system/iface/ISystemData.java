package uk.co.calvanex.system.iface;

import java.sql.Date;
import java.sql.Time;
import java.sql.Timestamp;

import uk.co.calvanex.system.iface.server.IServerAliveInfo;
import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;
import uk.co.calvanex.util.LocalTimestamp;

/**
* Interface for system data object.
 */
public interface ISystemData extends IData {
   /**
   * Set prompt string
   * @param prompt prompt string
   */
  public void setPrompt(String prompt);
  /**
   * Set prompt text
   * @param prompt prompt text
   */
  public void setPrompt( IText prompt);
  /**
   * Set prompt
   * @param prompt prompt
   * @param autoClear auto clear of prompt
   */
  public void setPrompt( IText prompt, boolean autoClear);
  /**
   * Get prompt text
   * @return prompt text
   */
  public IText getPrompt();
   /**
   * Get constant system date
   * @return constant system date
   */
  public Date getDate();
  /**
   *  Get constant system time
  * @return constant system time
  */
  public Time getTime();
   /**
    *  Get constants system date and time
   * @return constant system date and time
   */
  public Timestamp getDateTime();
  /**
   * Local counterparts of getDate and getTime, using the project's LocalDate and LocalTime types.
   */
  public LocalDate getLocalDate();
  public LocalTime getLocalTime();
   /**
    *  Get constants system local date and time
   * @return constant system date and time
   */
  public LocalTimestamp getLocalDateTime();
  /**
   * Host name, server name, and whether the server is currently reported alive.
   */
  public String  getHostName();
  public String  getServerName();
  public boolean isServerAlive();
  public String[]  getCommandLine();        // null if instance of ISystemDataServer
  public void setCommandLine(String[] commandLine);
  /**
   * Memory used and a settable memory limit, both long, plus isMemoryLow as a yes/no view.
   */
  public long getMemoryUsed();
  public boolean isMemoryLow();
  public long getMemoryLimit();
  public void setMemoryLimit(long memoryLimit);
  /**
   * Input lock flag with its setter.
   */
  public boolean isInputLocked();
  public void setInputLocked(boolean inputLocked);
  /**
   * Detailed server-alive information, settable as well as readable.
   */
  public IServerAliveInfo getServerAliveInfo();
  public void setServerAliveInfo(IServerAliveInfo serverAliveInfo);

}
