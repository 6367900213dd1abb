/*
 * Declares a serializable job descriptor: a job name, a table of parameters, and the date and time
 * it is set for, each with a getter and setter.
 */
package uk.co.calvanex.system.taskmanager;

import java.io.Serializable;
import java.util.Hashtable;

import uk.co.calvanex.util.LocalDate;
import uk.co.calvanex.util.LocalTime;

public interface IManagedTask extends Serializable
{

	public String getJob();
	public void setJob(String job);
	public Hashtable getParameters();
	public void setParameters(Hashtable parameters);

	public LocalDate getDate();
	public void setDate(LocalDate date);
	public LocalTime getTime();
	public void setTime(LocalTime time);

}
