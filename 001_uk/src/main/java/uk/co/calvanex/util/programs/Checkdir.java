package uk.co.calvanex.util.programs;

import java.io.File;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

//
//  The Checkdir class is an Ant task that creates the given
//  directory if it does not exist.
//
public class Checkdir extends Task
{
    private String dir;

    public void execute() throws BuildException
    {
	File filename = new File(dir);
	if(!filename.exists())
	{
	    // Any missing parent directories are created as well.
	    if(!filename.mkdirs() && !filename.isDirectory())
		throw new BuildException("Unable to create directory " + dir);
	}
    }

    public void setDir(String dir)
    {
	this.dir = dir;
    }
}
