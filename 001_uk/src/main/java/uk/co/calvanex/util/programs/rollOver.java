/*
 * Rotates numbered copies of a directory. With maxcount 3 it deletes dir-3, renames dir-2 to dir-3
 * and dir-1 to dir-2, then renames dir itself to dir-1. The copies are shifted from the highest
 * number down, so no rename lands on a name that is still taken.
 */
package uk.co.calvanex.util.programs;

import java.io.File;

import org.apache.tools.ant.BuildException;

public class rollOver {
    private String dir;
    private int maxcount;
    public void execute() throws BuildException
    {
	File from=new File(dir+'-'+maxcount);
	
	if(from.exists()) removeDir(from);

	// When maxcount is 1 the loop doesn't run, and only the deletion of dir-1 and the final rename
	// happen.
	for(int i=maxcount-1;i>=1;i--)
	{
	    from = new File(dir+'-'+i);
	    System.out.println("dir:"+dir+" file:"+from);
	    if(from.exists()) 
	    {
		File to = new File(dir+'-'+(i+1));
		from.renameTo(to);
	    }
	    else
		System.out.println(dir+'-'+(i+1)+" doesn't exist...");
	}
	File to=new File(dir+'-'+1);
	from = new File(dir);
	from.renameTo(to);
    }


    /**
     * Sets the directory
     *
     * @param dir the directory to use, not null.
     */
    public void setDir(String dir) {
        this.dir = dir;
    }

    /**
     * Sets the maximum count
     *
     * @param maxcount the maxcount, not 0
     */
    public void setMaxcount(int maxcount) {
        this.maxcount = maxcount;
    }


    /**
     * remove a directory
     */
    protected void removeDir(File d) 
    {
        // A null list is treated as empty.
        String[] list = d.list();
        if (list == null) list = new String[0];
        for (int i = 0; i < list.length; i++) {
            String s = list[i];
            File f = new File(d, s);
	    System.out.print("Processing" + f + " " );
            if (f.isDirectory()) {
                // Contents are removed depth first, so each directory is already empty when its
                // own delete runs.
                removeDir(f);
            } else {
                if (!f.delete()) System.out.println(f + ":Unable to delete file");
            }
        }
        if (!d.delete()) System.out.println(d + "Unable to delete file");
    }
}
