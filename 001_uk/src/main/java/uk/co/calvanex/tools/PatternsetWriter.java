package uk.co.calvanex.tools;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Vector;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;

/**
 * Ant task that writes the paths of files matched under srcDir, one per line.
 */
public class PatternsetWriter extends MatchingTask {
  protected String includesFile = null;
  protected String srcDir = null;
  protected Vector patternsets = new Vector();

  /**
   * The filename to store the list of included files from srcDir. Required.
   *
   * When the task is executed, this file will be overwritten.
   */
  public void setIncludesFile(String file) {
    this.includesFile = file;
  }

  /**
   * Ant hands an attribute to a File setter before a String one, so includesFile arrives here,
   * through the name inherited from MatchingTask.
   */
  public void setIncludesfile(File file) {
    setIncludesFile(file.getPath());
  }

  /**
   * The directory containing source files to be included. Required.
   */
  public void setSrcDir(String dir) {
    this.srcDir = dir;
  }

  public void execute() throws BuildException {
    if (includesFile == null)
      throw new BuildException("\"includesFile\" has not been set.");

    if (srcDir == null)
      throw new BuildException("Attribute \"srcDir\" has not been set.");
    else if (!(new File(srcDir).isDirectory()))
      throw new BuildException("Attribute \"srcDir\" must reference a directory.");

    try {

      DirectoryScanner ds = this.getDirectoryScanner(new File(this.srcDir));

      // The paths are relative to srcDir.
      String[] includes = ds.getIncludedFiles();

      File inc = new File(includesFile);
      log("Adding " + includes.length + " includes to " + inc.getAbsolutePath());

      // FileWriter replaces the file's contents. If no files match, the file ends up empty.
      PrintWriter incPw = new PrintWriter(new FileWriter(inc));
      for (int i = 0; i < includes.length; i++) {
        incPw.println(includes[i].toString());
      }
      incPw.close();

    } catch (IOException ioe) {
      throw new BuildException(ioe);
    }
  }
}
