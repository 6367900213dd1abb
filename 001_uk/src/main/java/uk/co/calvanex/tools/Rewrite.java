package uk.co.calvanex.tools;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.DirectoryScanner;
import org.apache.tools.ant.taskdefs.MatchingTask;

/**********************************************************************
 * Rewrite is a base class for Ant tasks that need to rewrite java source
 * files. Each line is split into code, quotes and comments, and each part
 * is passed out to subclasses to be rewritten.
 **********************************************************************/
public abstract class Rewrite extends MatchingTask {
  protected final String lineSeparator = (String)System.getProperties().get("line.separator");

  protected File basedir;

  /**
   * Carries an unclosed block comment across lines. It is cleared for each file.
   */
  private boolean inComment = false;

  /**
   * Sentinel larger than any index a line can have.
   */
  private static final int BIG_NUMBER = 0x40000000;

  public void execute() throws BuildException {
    if (basedir == null)
      throw new BuildException("basedir and basepath must be set");

    DirectoryScanner ds = this.getDirectoryScanner(basedir);

    String[] files = ds.getIncludedFiles();

    if (files == null || files.length == 0)
      return;

    log("Rewriting " + files.length + " files");

    for (int i = 0; i < files.length; i++) {
      try {
        rewriteFile(new File(basedir, files[i]));
      } catch (IOException except) {
        throw new BuildException("Error with IO", except);
      }
    }
  }

  /**
   * The output is sent to a temporary file, and the source file is only
   * replaced if some changes were made.
   */
  protected void rewriteFile(File javaFile) throws IOException {
    // Clears comment state so a comment left open in one file cannot affect the next.
    reset();
    BufferedReader rd = null;
    BufferedWriter wt = null;
    // The same temporary name is reused for every file, so files are rewritten one at a time.
    File tempFile = new File(basedir, "rewrite.tmp");
    boolean changed = false;

    try {
      rd = new BufferedReader(new FileReader(javaFile));
      wt = new BufferedWriter(new FileWriter(tempFile));

      String line = rd.readLine();
      while (line != null) {
        String newLine = rewriteLine(line, 0);
        // A null result drops the line, and that counts as a change.
        if (newLine != null) {
          if (!newLine.equals(line))
            changed = true;
          wt.write(newLine);
          wt.newLine();
        }
        else
          changed = true;

        line = rd.readLine();
      }
    } finally {
      if (rd != null)
        rd.close();
      if (wt != null)
        wt.close();
    }

    // Files with no changes are not rewritten, so their modification time is kept.
    if (changed) {
      javaFile.delete();
      if (!tempFile.renameTo(javaFile))
        throw new IOException("Failed to rename " + tempFile + " to " + javaFile);
    }
    else
      tempFile.delete();
  }

  /**
   * offset is the column of this segment in the original line, so hooks see where each part
   * started.
   */
  protected String rewriteLine(String line, int offset) throws BuildException {
    if (inComment) {
      int indexOfFullEnd = line.indexOf("*/");
      if (indexOfFullEnd != -1) {
        inComment = false;
        return rewriteComment(line.substring(0, indexOfFullEnd + 2), offset)
            + rewriteLine(line.substring(indexOfFullEnd + 2), indexOfFullEnd + 2 + offset);
      }
      return rewriteComment(line, offset);
    }

    // The earliest marker wins. For example, "//" inside a string literal is handled as a string
    // because the quote comes first.
    int indexOfFull = line.indexOf("/*");
    int indexOfLine = line.indexOf("//");
    int indexOfQuote = line.indexOf("\"");
    int indexOfApos = line.indexOf("'");

    //find the first instance of any quotes or comment markers.
    int firstIndex = BIG_NUMBER;
    if (indexOfFull != -1 && indexOfFull < firstIndex)
      firstIndex = indexOfFull;
    if (indexOfLine != -1 && indexOfLine < firstIndex)
      firstIndex = indexOfLine;
    if (indexOfQuote != -1 && indexOfQuote < firstIndex)
      firstIndex = indexOfQuote;
    if (indexOfApos != -1 && indexOfApos < firstIndex)
      firstIndex = indexOfApos;

    if (firstIndex == BIG_NUMBER)
      return rewriteCode(line, offset);

    String code = rewriteCode(line.substring(0, firstIndex), offset);

    if (firstIndex == indexOfFull)
      return code + processFullComment(line.substring(firstIndex), offset + firstIndex);

    if (firstIndex == indexOfLine)
      return code + processLineComment(line.substring(firstIndex), offset + firstIndex);

    if (firstIndex == indexOfQuote)
      return code + processQuote(line.substring(firstIndex), offset + firstIndex);

    if (firstIndex == indexOfApos)
      return code + processApos(line.substring(firstIndex), offset + firstIndex);

    // Not reached, because firstIndex always equals one of the four indexes when it is not the
    // sentinel.
    throw new RuntimeException("Min didn't return one of its arguments.");
  }

  private String processFullComment(String line, int offset) {
    int indexOfFullEnd = line.indexOf("*/");
    if (indexOfFullEnd != -1) {
      //we want to incorporate indexOfFullEnd+2 so that we pass on the end comment too.
      String comment = rewriteComment(line.substring(0, indexOfFullEnd + 2), offset);
      // The rest of the line after the comment is parsed again as ordinary text.
      return comment +
          rewriteLine(line.substring(indexOfFullEnd + 2), indexOfFullEnd + 2 + offset);
    }

    inComment = true;
    return rewriteComment(line, offset);
  }

  private String processLineComment(String line, int offset) {
    return rewriteComment(line, offset);
  }

  private String processQuote(String line, int offset) throws BuildException {
    int quoteIndex = line.indexOf("\"", 1);

    if (quoteIndex == -1)
      throw new BuildException("Unterminated quote");

    // A quote preceded by an odd number of backslashes does not end the string.
    while (isEscaped(line, quoteIndex)) {
      quoteIndex = line.indexOf("\"", quoteIndex + 1);
      if (quoteIndex == -1)
        throw new BuildException("Unterminated quote");
    }

    return rewriteString(line.substring(0, quoteIndex + 1), offset)
        + rewriteLine(line.substring(quoteIndex + 1), offset + quoteIndex + 1);
  }

  private static boolean isEscaped(String line, int index) {
    int count = 0;
    while (index - 1 - count >= 0 && line.charAt(index - 1 - count) == '\\')
      count++;
    return count % 2 == 1;
  }

  private String processApos(String line, int offset) throws BuildException {
    int indexOfApos = line.indexOf("'", 1);
    // A char literal closes at index 2, as in 'a', or at index 3, as in '\n'. Unicode and octal
    // escapes may close later; any other position is rejected.
    if (indexOfApos == -1 || (indexOfApos != 3 && indexOfApos != 2 && line.charAt(1) != '\\'))
      throw new BuildException("Unterminted apos");

    // For '\'' the apostrophe at index 2 is escaped, so the literal closes at index 3.
    if (indexOfApos == 2 && line.charAt(1) == '\\')
      if (line.length() > 3 && line.charAt(3) == '\'')
        indexOfApos = 3;
      else
        throw new BuildException("Unterminated apostrophe");

    return rewriteString(line.substring(0, indexOfApos + 1), offset)
        + rewriteLine(line.substring(indexOfApos + 1), offset + indexOfApos + 1);
  }

  //Do any rewriting instructed by subclasses to the line.
  protected String rewriteCode(String line, int offset) {
    return line;
  }

  //Do any rewriting instructed by subclasses to the quote.
  protected String rewriteString(String quote, int offset) {
    return quote;
  }

  //Do any rewriting instructed by subclasses to the comment.
  protected String rewriteComment(String comment, int offset) {
    return comment;
  }

  protected void reset() {
    inComment = false;
  }

  public void setBasedir(File f) {
    this.basedir = f;
  }
}
