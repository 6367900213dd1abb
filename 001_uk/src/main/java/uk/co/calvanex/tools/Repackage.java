package uk.co.calvanex.tools;

import java.io.File;
import java.io.IOException;

import org.apache.tools.ant.BuildException;

/**
 * Rewrites each matched source's package line to match targetdir, then moves the file there.
 */
public class Repackage extends Rewrite {
  private File targetdir = null;
  private boolean overwrite = false;
  private String targetPackage = null;

  public Repackage() {
  }

  public void execute() throws BuildException {
    if (this.targetdir == null)
      throw new BuildException("targetdir must be set.");
    targetPackage = dirToPackage(this.basedir, targetdir);
    super.execute();
  }

  public void setTargetdir(File targetdir) {
    this.targetdir = targetdir;
    // The package is worked out in execute, once basedir is known.
  }

  public void setOverwrite(boolean o) {
    overwrite = o;
  }


  //rewite a java file into a new package as necesssay
  protected void rewriteFile(File javaFile) throws IOException {
    // The file is rewritten in place under basedir before it is moved.
    //now move the file to the target directory

    //first make sure the target directory exists
    if (!this.targetdir.exists() && !this.targetdir.mkdirs())
      throw new BuildException("Unable to create target directory " + targetdir.toString());

    //now move the file
    File targetFile = new File(this.targetdir, javaFile.getName());

    if (targetFile.exists()) {
      if (overwrite) {
        // Deleted first because renameTo does not replace an existing file on every platform.
        if (!targetFile.delete())
          throw new BuildException("Failed to delete " + targetFile.toString());
      }
      else
        throw new BuildException("TargetFile already exists " + targetFile.toString());
    }


    super.rewriteFile(javaFile); //do any rewriting
    if (!javaFile.renameTo(targetFile))
      throw new BuildException("Failed to move " + javaFile.toString() + " to " + targetFile.toString());
  }

  /**
   * Only code segments reach here. A segment like "package a.b;" is replaced whole. Trailing text
   * after the semicolon, such as a space before a comment, stops the match.
   */
  public String rewriteCode(String line, int offset) {
    if (line.trim().matches("(?s)package\\s.*") && line.endsWith(";"))
      return "package " + this.targetPackage + ";";
    else
      return line;
  }

  //Assumes that baseDir is a parent of dir
  private String dirToPackage(File baseDir, File dir) {
    String baseDirString = baseDir.getAbsolutePath();
    String dirString = dir.getAbsolutePath();
    if (!baseDirString.endsWith(File.separator))
      baseDirString += File.separator;
    // For example, basedir /src with targetdir /src/org/demo gives "org.demo".
    return dirString.substring(baseDirString.length()).replace(File.separatorChar, '.');
  }
}
