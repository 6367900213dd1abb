/*
 * Rewrites each named Java source file in place so that version-marked blocks are commented in or
 * out to suit the running Java version. main sets two static flags from the java.version property,
 * then runs process once per argument, in order. process pushes each line through a mode-based
 * state machine into an in-memory buffer, and writes the buffer back over the file only when the
 * changed flag was set. Modes 1 to 6 handle JDK1.2 blocks and modes 11 to 16 repeat them for
 * JDK1.4; after each end marker the machine returns to mode 0.
 */
package uk.co.calvanex.util.programs;

import java.io.BufferedReader;
import java.io.CharArrayWriter;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * This program handles the source files named as arguments.
 * Compilation of the file is controlled by comments of the following form:
 * <pre>
 *   /*if[JDK1.2]*&#47;
 *   /*
 *   code
 *   *&#47;
 *   /*else[JDK1.2]*&#47;
 *   code
 *   /*
 *   code
 *   *&#47;
 *   /*end[JDK1.2]*&#47;
 * </pre>
 * The same form is handled for JDK1.4. If the running Java version is at least the one
 * named, the first block will be included (uncommented) and the second block will be
 * excluded (have the comments added); otherwise the reverse. The file is only rewritten
 * if something changed.
**/
public class PreProcess
{
  //**** DATA ITEMS (static) *******************************************************************//

  private static boolean jdk12;                 // the JDK1.2 flag
  /**
   * jdk14 can only be true when jdk12 is also true.
   */
  private static boolean jdk14;                 // the JDK1.4 flag

  //**** DATA ITEMS (dynamic) ******************************************************************//

  private String filename;

  //**** MAIN **********************************************************************************//

  /**
   * Start point.
   * @param args the arguments
  **/
  public static void main(String[] args)
  {
    try
    {
      // Worked cases: "1.1.8" leaves both flags false, "1.3.1" gives jdk12 true and jdk14 false,
      // and any version not starting with 1.1, 1.2 or 1.3 (such as "1.4.2" or "11") sets both
      // true.
      String s = System.getProperty("java.version");
      jdk12 = !s.startsWith("1.1");
      jdk14 = jdk12 && !s.startsWith("1.2") && !s.startsWith("1.3");
      // An IOException on one file ends the loop, so the files after it are left as they were.
      for (int i = 0; i < args.length; i++)
      {
        PreProcess pre = new PreProcess(args[i]);
        pre.process();
      }
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  //**** CONSTRUCTION **************************************************************************//

  /**
   * Construct a PreProcess handler.
   * @param name the filename
  **/
  private PreProcess(String name)
  {
    filename = name;
  }

  //**** PROCESSING ****************************************************************************//

  /**
   * Process this file.
   * @throws IOException if an IO error occurs
  **/
  private void process() throws IOException
  {
    boolean changed = false;
    // Mode 0 copies lines outside any block; the other modes record the position inside an if or
    // else block.
    int     mode    = 0;
    String  line;

    // All output goes to chr first so the original file is fully read before it is overwritten.
    BufferedReader inp = new BufferedReader(new FileReader(filename));
    CharArrayWriter chr = new CharArrayWriter();
    PrintWriter out = new PrintWriter(chr);

    while (true)
    {
      line = inp.readLine();
      if (line == null) break;
      switch (mode)
      {
        case 0:
          out.println(line);
          // The marker line itself is always copied. It is matched after trimming, so indentation
          // does not matter.
          if (line.trim().equals("/*if[JDK1.2]*/")) mode = 1;
          if (line.trim().equals("/*if[JDK1.4]*/")) mode = 11;
          break;
        case 1:
          if (jdk12)
          {
            if (line.trim().equals("/*"))
              changed = true; // (ditch line)
            else
              out.println(line);
          }
          else
          {
            if (!line.trim().equals("/*"))
            {
              out.println("/*");
              changed = true;
            }
            out.println(line);
          }
          mode = 2;
          break;
        case 2:
          if (line.trim().equals("*/"))
          {
            mode = 3;
          }
          else if (line.trim().equals("/*else[JDK1.2]*/"))
          {
            if (!jdk12) { changed = true; out.println("*/"); }
            out.println(line);
            mode = 4;
          }
          else if (line.trim().equals("/*end[JDK1.2]*/"))
          {
            if (!jdk12) { changed = true; out.println("*/"); }
            out.println(line);
            mode = 0;
          }
          else
          {
            out.println(line);
          }
          break;
        case 3:
          if (line.trim().equals("/*else[JDK1.2]*/"))
          {
            if (jdk12) changed = true; else out.println("*/");
            out.println(line);
            mode = 4;
          }
          else if (line.trim().equals("/*end[JDK1.2]*/"))
          {
            if (jdk12) changed = true; else out.println("*/");
            out.println(line);
            mode = 0;
          }
          else
          {
            out.println("*/");
            out.println(line);
            mode = 2;
          }
          break;
        // Mode 4 mirrors mode 1 with the sense reversed: the else block is commented out when
        // jdk12 is true.
        case 4:
          if (jdk12)
          {
            if (!line.trim().equals("/*"))
            {
              out.println("/*");
              changed = true;
            }
            out.println(line);
          }
          else
          {
            if (line.trim().equals("/*"))
              changed = true;
            else
              out.println(line);
          }
          mode = 5;
          break;
        // Modes 5 and 6 mirror modes 2 and 3 for the else block, which can end only at the end
        // marker.
        case 5:
          if (line.trim().equals("*/"))
          {
            mode = 6;
          }
          else if (line.trim().equals("/*end[JDK1.2]*/"))
          {
            if (jdk12) { changed = true; out.println("*/"); }
            out.println(line);
            mode = 0;
          }
          else
          {
            out.println(line);
          }
          break;
        case 6:
          if (line.trim().equals("/*end[JDK1.2]*/"))
          {
            if (jdk12) out.println("*/"); else changed = true;
            out.println(line);
            mode = 0;
          }
          else
          {
            out.println("*/");
            out.println(line);
            mode = 5;
          }
          break;
        // Modes 11 to 16 repeat modes 1 to 6 using the JDK1.4 markers and the jdk14 flag.
        case 11:
          if (jdk14)
          {
            if (line.trim().equals("/*"))
              changed = true; // (ditch line)
            else
              out.println(line);
          }
          else
          {
            if (!line.trim().equals("/*"))
            {
              out.println("/*");
              changed = true;
            }
            out.println(line);
          }
          mode = 12;
          break;
        case 12:
          if (line.trim().equals("*/"))
          {
            mode = 13;
          }
          else if (line.trim().equals("/*else[JDK1.4]*/"))
          {
            if (!jdk14) { changed = true; out.println("*/"); }
            out.println(line);
            mode = 14;
          }
          else if (line.trim().equals("/*end[JDK1.4]*/"))
          {
            if (!jdk14) { changed = true; out.println("*/"); }
            out.println(line);
            mode = 0;
          }
          else
          {
            out.println(line);
          }
          break;
        case 13:
          if (line.trim().equals("/*else[JDK1.4]*/"))
          {
            if (jdk14) changed = true; else out.println("*/");
            out.println(line);
            mode = 14;
          }
          else if (line.trim().equals("/*end[JDK1.4]*/"))
          {
            if (jdk14) changed = true; else out.println("*/");
            out.println(line);
            mode = 0;
          }
          else
          {
            out.println("*/");
            out.println(line);
            mode = 12;
          }
          break;
        case 14:
          if (jdk14)
          {
            if (!line.trim().equals("/*"))
            {
              out.println("/*");
              changed = true;
            }
            out.println(line);
          }
          else
          {
            if (line.trim().equals("/*"))
              changed = true;
            else
              out.println(line);
          }
          mode = 15;
          break;
        case 15:
          if (line.trim().equals("*/"))
          {
            mode = 16;
          }
          else if (line.trim().equals("/*end[JDK1.4]*/"))
          {
            if (jdk14) { changed = true; out.println("*/"); }
            out.println(line);
            mode = 0;
          }
          else
          {
            out.println(line);
          }
          break;
        case 16:
          if (line.trim().equals("/*end[JDK1.4]*/"))
          {
            if (jdk14) out.println("*/"); else changed = true;
            out.println(line);
            mode = 0;
          }
          else
          {
            out.println("*/");
            out.println(line);
            mode = 15;
          }
          break;
      }
    }

    inp.close();
    // Closing out flushes the PrintWriter into chr; a CharArrayWriter keeps its contents after
    // close, so writeTo still works below.
    out.close();

    // if a change occurred, update the file
    if (changed)
    {
      // FileWriter truncates the original file before the buffered text is copied in.
      FileWriter newfile = new FileWriter(filename);
      chr.writeTo(newfile);
      newfile.close();
    }
  }
}
