/*
 * Console test for a line display. process opens the control named on the command line, claims and
 * enables it, and reads its capabilities and current character set into fields. It then prints a
 * report and hands over to a menu of interactive display tests. Each test drives the shared
 * lineDisplayDriver and waits for Enter between steps through pressEnter, which reads from the
 * same stdin reader as the menu. testLines uses canReverse as set by process, and
 * testCharacterSets restores the character set saved in process, so process must run before any
 * test. Any JposException in process goes up to main, which prints it.
 */
package uk.co.calvanex.system.jpos.test.hardwarespec;

import java.beans.Beans;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

import jpos.JposException;
import jpos.LineDisplayConst;
import jpos.LineDisplayControl16;

import uk.co.calvanex.system.device.ServiceFactory;

public class LineDisplayTest extends BasicTest implements LineDisplayConst
{
  /**
   * These capability fields are filled in by process. The five that are read only for services of
   * version 1.6 or later otherwise keep these initial values. For an older service they are
   * therefore reported as not supported, and the reverse line in testLines is skipped.
   */
  int    canBlink;
  boolean  canBlinkRate      = false;
  boolean  canBrightness     = false;
  int    canCharacterSet     = 0;
  int      canCursorType       = 0;
  boolean  canCustomGlyph    = false;
  boolean  canDescriptors    = false;
  boolean  canHMarquee       = false;
  boolean  canIcharWait      = false;
  int    canReadBack         = 0;
  int    canReverse          = 0;
  boolean  canVMarquee       = false;
  boolean  canICharWait      = false;
  String Descriptor;
  boolean  cursorUpdate;
  int      blinkRate;
  int      brightness;
  /**
   * The character set in use when process ran; testCharacterSets sets it back after trying the
   * others.
   */
  int    characterSet;
  String characterSetList;
  int    characterset;
  int      columns;
  int      cursorRow;
  int      cursorType;
  int      descriptors;
  int      deviceColumns;
  int      deviceRows;
  int      deviceWindows;
  int      interCharacterWait;
  int      marqueeFormat;
  int      marqueeRepeatWait;
  int      marqueeType;
  int      marqueeUnitWait;
  int      rows;

  private  LineDisplayControl16 lineDisplayDriver;
  /**
   * One reader is shared by the menu and pressEnter, so input buffered by one read is not lost to
   * the other.
   */
  private  final BufferedReader stdin = new BufferedReader(new InputStreamReader(System.in));


  public static  void  main (String[] args)
    {
      try
       {
         Beans.setDesignTime(true);
         new LineDisplayTest().process(args.length > 0 ? args[0] : "uk.co.calvanex.system.devsim.LineDisplay");
       }
      catch (Throwable t) { t.printStackTrace(); }
    }
  private void  process (String name)   throws  JposException
    {
        // Only a direct IO listener is registered, added after claim and before enabling;
        // BasicTest prints any such event.
        lineDisplayDriver = (LineDisplayControl16) ServiceFactory.openControl(name, "LineDisplay");
        System.out.println("Claiming the device");
        lineDisplayDriver.claim(0);
        System.out.println("Adding Direct IO listener");
        lineDisplayDriver.addDirectIOListener(this);
        System.out.println("Enabling the device");
        lineDisplayDriver.setDeviceEnabled(true);
        System.out.println("Getting the capabilities");
        // Capabilities are read after enabling. A getter that fails throws out of process, and the
        // tests never run.
        canBlink        = lineDisplayDriver.getCapBlink();
        canBrightness   = lineDisplayDriver.getCapBrightness();
        canCharacterSet = lineDisplayDriver.getCapCharacterSet();
        canDescriptors  = lineDisplayDriver.getCapDescriptors();
        canHMarquee     = lineDisplayDriver.getCapHMarquee();
        canIcharWait    = lineDisplayDriver.getCapICharWait();
        canVMarquee     = lineDisplayDriver.getCapVMarquee();
        // These capabilities came with JavaPOS 1.6; an older service has none of them.
        if (lineDisplayDriver.getDeviceServiceVersion() >= 1006000)
         {
           canBlinkRate    = lineDisplayDriver.getCapBlinkRate();
           canCursorType   = lineDisplayDriver.getCapCursorType();
           canCustomGlyph  = lineDisplayDriver.getCapCustomGlyph();
           canReadBack     = lineDisplayDriver.getCapReadBack();
           canReverse      = lineDisplayDriver.getCapReverse();
         }
        columns         = lineDisplayDriver.getColumns();
        rows            = lineDisplayDriver.getRows();
        System.out.println();
        System.out.println("Default window columns: " + columns);
        System.out.println("Default window rows: " + rows);
        switch (canBlink)
         {
          case DISP_CB_NOBLINK: System.out.println("Blinking: not supported"); break;
          case DISP_CB_BLINKALL: System.out.println("Blinking: supported. The entire content gets affected"); break;
          case DISP_CB_BLINKEACH: System.out.println("Blinking: supported. Each character can get affected individually"); break;
          default: System.out.println("Blinking: Unknown value");
         }
        if (canBlinkRate)
          System.out.println("Blinking rate: can be controlled");
        else
          System.out.println("Blinking rate: Not supported");
        if (canBrightness)
          System.out.println("Brightness: can be ontrolled");
        else
          System.out.println("Brighness: Not supported");
        switch (canCharacterSet)
         {
          case DISP_CCS_NUMERIC: System.out.println("Character set: numeric data, space, minus, period."); break;
          case DISP_CCS_ALPHA: System.out.println("Character set: Upper case, numeric, space, minus period."); break;
          case DISP_CCS_KANA: System.out.println("Character set: Kana (Partial 932), all ASCII (0x20-0x7F), Kana (0xA1-0xDF)"); break;
          case DISP_CCS_KANJI: System.out.println("Character set: Kanji (932)"); break;
          case DISP_CCS_UNICODE: System.out.println("Character set: Unicode"); break;
          case DISP_CCS_ASCII: System.out.println("Character set: all ASCII, 0x20-0x7F"); break;
          default: System.out.println("Character set: Cannot determine the character set");
         }
        // Each case matches one exact value. A value combining several bits, for example 1 and 8
        // giving 9, falls to the default message.
        switch (canCursorType)
         {
          case DISP_CCT_NONE: System.out.println("Cursor Type: Not supported"); break;
          case 1: System.out.println("Cursort Type: always displayed"); break;
          case 2: System.out.println("Cursort Type: displayable as a block"); break;
          case 4: System.out.println("Cursort Type: displayable as a block"); break;
          case 8: System.out.println("Cursort Type: displayable as an underline"); break;
          case 16: System.out.println("Cursort Type: displayable in reverse video"); break;
          case 32: System.out.println("Cursort Type: displayable but unknown form"); break;
          default: System.out.println("Cursort Type: Unknown - ERROR - Check these values again - this is a bitwise integer, find out what the values are and write something which checks the bits instead of values");
         }
        if (canCustomGlyph)
          System.out.println("Glyph: supports custom glyph definitions");
        else
          System.out.println("Glyph: Not supported");
        if (canDescriptors)
          System.out.println("Descriptors: Supported");
        else
          System.out.println("Descriptors: Not supported");
        if (canHMarquee)
          System.out.println("Horizontal Marquee: Supported");
        else
          System.out.println("Horizontal Marquee: Not supported");
        if (canIcharWait)
          System.out.println("Intercharacter wait: Supported");
        else
          System.out.println("Intercharacter wait: Not supported");
        // Matched against literal values; 0, which is also the field's initial value, reports no
        // support.
        switch (canReadBack)
         {
          case 0: System.out.println("ReadBack: Not supported"); break;
          case 1: System.out.println("ReadBack: a single character at a time"); break;
          default: System.out.println("ReadBack: Unknown value");
         }
        switch (canReverse)
         {
          case 0: System.out.println("Reverse Video: Not supported"); break;
          case 1: System.out.println("Reverse Video: Supported (entire content)"); break;
          case 2: System.out.println("Reverse Video: Supported (each character individually)"); break;
          default: System.out.println("Reverse Video: Unknown value");
         }
        if (canVMarquee)
          System.out.println("Vertical Marquee: Supported");
        else
          System.out.println("Vertical Marquee: Not supported");
        characterSet= lineDisplayDriver.getCharacterSet();
        System.out.println("Current Character set: " + characterSet);
        // The list is printed exactly as the service returns it; testCharacterSets later splits
        // the same property on commas.
        characterSetList= lineDisplayDriver.getCharacterSetList();
        System.out.println("Supported character sets: " + characterSetList);
        System.out.println();

        testSuite();
        System.exit(0);
    }

  private  void  testSuite ()
    {
       boolean  status  = true;
       String   input   = "0";
       int      intinput= 0;

       while (input != "6")
         {
            System.out.println("Line Display testing:");
            System.out.println("1) Test lines");
            System.out.println("2) Test teletype");
            System.out.println("3) Test displayAt");
            System.out.println("4) Test character sets");
            System.out.println("5) Test marquee");
            System.out.println("6) Exit");
            BufferedReader in = stdin;
            // On an IOException, input keeps its previous value, so the last choice is parsed and
            // run again.
            try { input = in.readLine(); }
	        catch(IOException e) { }
            // Non-numeric input shows the menu again, and end of input ends the loop.
            try { intinput = Integer.valueOf(input); }
            catch (Exception e) { if (input == null) break; System.out.println("Not a valid choice: " + input); continue; }
            switch(intinput)
             {
                // Each handled choice continues the loop, so the menu shows again after the test
                // returns. For example, entering 3 runs testDisplayAt and then reprints the menu.
                case 1:
                  testLines();
                  continue;
                case 2:
                  testTeletype();
                  continue;
                case 3:
                  testDisplayAt();
                  continue;
                case 4:
                  testCharacterSets();
                  continue;
                case 5:
                  testMarquee();
                  continue;
                default: break;
             }
          // any choice outside 1..5 ends the test
          break;
          }
    }

  private void testLines()
    {
        try
         {
           // Reads the blink capability again, overwriting the value from process; if the read
           // fails, the earlier value is kept.
           canBlink = lineDisplayDriver.getCapBlink();
         }
        catch (JposException e)
         {

         }
        testClear();
        String line1  = "This is line 1";
        String line2  = "This is line 2";
        String line3  = "This is line 3";
        String line4  = "This is line 4";
        // Any failure in this block is reported, and the normal lines that remain are skipped.
        try
         {
           System.out.println("Normal line 1");
           // The first line ends with CR LF, so the second starts on a new row. The second line
           // has none, and the empty line sent next supplies its line break.
           lineDisplayDriver.displayText(line1 + "\r\n",DISP_DT_NORMAL);
           pressEnter();
           System.out.println("Normal line 2");
           lineDisplayDriver.displayText(line2,DISP_DT_NORMAL);
           pressEnter();
           System.out.println("Normal line empty line");
           lineDisplayDriver.displayText("\r\n",DISP_DT_NORMAL);
         }
        catch (JposException e)
         {
           System.out.println("Error in normal lines. Please note the error");
           pressEnter();
           e.printStackTrace();
         }
        // Blinking text is tried only when the service reported some blink mode.
        if (canBlink != DISP_CB_NOBLINK)
         {
           try
            {
             System.out.println("Blinking line");
             lineDisplayDriver.displayText("Blinking line",DISP_DT_BLINK);
             pressEnter();
            }
           catch (JposException e)
            {
             System.out.println("Error in blinking line. Please note the error");
             pressEnter();
             e.printStackTrace();
            }
         }
        else System.out.println("Blinking line not supported");
        // Uses canReverse as set by process; it is not read again here.
        if (canReverse != 0)
         {
           try
            {
             System.out.println("Reverse line");
             lineDisplayDriver.displayText("Reverse line\r\n",DISP_DT_REVERSE);
             pressEnter();
            }
           catch (JposException e)
            {
             System.out.println("Error in reverse line. Please note the error");
             pressEnter();
             e.printStackTrace();
            }
         }
        else System.out.println("Reverse line not supported");
        System.out.println("Printing something long");
        try
         {
           // Cleared first so that the 42 characters of text start on an empty display, making any
           // wrap or scroll past the row width visible. No Enter prompt follows, so the menu comes
           // back straight away.
           lineDisplayDriver.clearText();;
           lineDisplayDriver.displayText("This should scroll... 01234567890123456789\r\n",DISP_DT_NORMAL);
         }
        catch (JposException e)
         {
           System.out.println("Error in scrolling. Please note the error.");
           pressEnter();
           e.printStackTrace();
         }
    }

  private  void testMarquee ()
    {
       try
        {
           // In init mode, text sent with displayText builds the marquee content instead of
           // appearing at once. Switching to left starts it moving, and setting none after Enter
           // stops it.
           lineDisplayDriver.setMarqueeType(DISP_MT_INIT);
           testClear();
           lineDisplayDriver.displayText("This should be a marqueed line\r\n",DISP_DT_NORMAL);
           lineDisplayDriver.setMarqueeType(DISP_MT_LEFT);
           pressEnter();
           lineDisplayDriver.setMarqueeType(DISP_MT_NONE);
        }
       catch (JposException e)
        {
          System.out.println("There is an error in marquee display. Please note the error.");
          pressEnter();
          e.printStackTrace();
        }
    }

  /**
   * Clears the display, reporting any failure and waiting for Enter instead of throwing. testLines
   * and testMarquee call it before writing.
   */
  private void testClear()
    {
        try
         {
           lineDisplayDriver.clearText();
         }
        catch (JposException e)
         {
           System.out.println("Error in clearing text. Please note the error");
           pressEnter();
           e.printStackTrace();
         }
    }

  private void testDisplayAt()
    {
       try
        {
          lineDisplayDriver.clearText();
          System.out.println("Printing at 0,0");
          lineDisplayDriver.displayTextAt(0,0,"Zeroed",DISP_DT_NORMAL);
          pressEnter();
          System.out.println("Printing at 1,0");
          // The arguments are row then column, so this text goes to the start of the second row.
          // The next call starts at column 10 of the first row.
          lineDisplayDriver.displayTextAt(1,0,"Next Row",DISP_DT_NORMAL);
          pressEnter();
          System.out.println("Printing at 0,10");
          lineDisplayDriver.displayTextAt(0,10,"10th, 1st",DISP_DT_NORMAL);
          pressEnter();
          System.out.println("Printing at 1,7");
          lineDisplayDriver.displayTextAt(1,7,"7th, 2nd",DISP_DT_NORMAL);
          pressEnter();
          System.out.println("Toying");
          // Writes * across row 0 and + across row 1, one call per cell, over the earlier text;
          // with 20 columns that is 40 calls. getColumns is read on every pass, the loop needs at
          // least two rows, and any failure stops it and goes to the error report below.
          for (int i = 0; i < lineDisplayDriver.getColumns(); i++)
           {
             lineDisplayDriver.displayTextAt(0,i,"*",DISP_DT_NORMAL);
             lineDisplayDriver.displayTextAt(1,i,"+",DISP_DT_NORMAL);
           }
        }
       catch (JposException e)
        {
          System.out.println("Error in displaying text at specified locations. Please note the error");
          pressEnter();
          e.printStackTrace();
        }
    }

  private void testTeletype()
    {
       try
        {
          lineDisplayDriver.clearText();
          // A 300 ms wait between characters makes the text appear one character at a time. It is
          // set back to 0 after the call returns, so later tests display at full speed.
          lineDisplayDriver.setInterCharacterWait(300);
          lineDisplayDriver.displayText("This should be a teletype with 300ms steps\n",DISP_DT_NORMAL);
          lineDisplayDriver.setInterCharacterWait(0);
          pressEnter();
        }
       catch (JposException e)
        {
          System.out.println("Error on displaying text as a teletype. Please note the error.");
          pressEnter();
          e.printStackTrace();
        }
    }
  private void testCharacterSets()
    {
       int    j;
       String s;

       // The arrays are parallel by index, five entries each: the same i picks a character set
       // number, its description and its test string.
       int[]    charSets     = {437,850,932,999,858};
       String[] conversion   = {"Cp437","Cp850","SJIS","Cp1252","Cp858"};
       String[] description  = {
                                 "Character set 437 (MSDOS box chars)",
                                 "Character set 850 (Accented chars)",
                                 "Character set 932 (Japanese Kana)",
                                 "Character set 999 (ANSI standard)",
                                 "Character set 858 (Euro symbol)"
                               };
       String[] testString  = {
                                "\u2514\u2534\u252C\u251C\u2500\u253C\u255E\u255F",
                                "\u00C0\u00D0\u00E0\u00F0\u00CA\u00DA\u00EA\u00FA",
                                "\uFF71\uFF68\uFF73\uFF74\u30A2\u30A4\u30A6\u30A8",
                                "#$\u00A2\u00A3\u00A5\u20A3\u20A7\u20AC",
                                "#$\u00A2\u00A3\u00A5\u20A3\u20A7\u20AC"
                               };
       j = 0;
       s = new String();
       try
        {
          lineDisplayDriver.clearText();
          // The 300 ms wait applies to the whole first phase. In the second phase it is reset to 0
          // at the end of each pass, so only the first set in the list is shown slowly. If the
          // list is empty, the wait stays at 300.
          lineDisplayDriver.setInterCharacterWait(300);
          System.out.println("Testing some characters");
          for (int i = 0; i < charSets.length; i++)
           try
            {
              System.out.println("Character set:" + charSets[i]);
              lineDisplayDriver.setCharacterSet(charSets[i]);
              System.out.println("Character description:" + description[i]);
              lineDisplayDriver.displayText(description[i] + "\r\n",DISP_DT_NORMAL);
              System.out.println("Test String:" + testString[i]);
              lineDisplayDriver.displayText(testString[i] + "\r\n",DISP_DT_NORMAL);
            }
           catch (JposException t)
            {
              System.out.println("There is an error displaying one of the characters.The character set is " + charSets[i]+ "Please note the error.");
              pressEnter();
              t.printStackTrace();
            }
          System.out.println("Now testing the complete possible characters");
          // The service's list is split on commas and each token is parsed as a number; for
          // example, a list of 437,850 gives two passes.
          StringTokenizer st = new StringTokenizer(lineDisplayDriver.getCharacterSetList(), ",");
          String thisstring = "";
          int l = st.countTokens();
          for (int i = 0; i < l; i++)
            {
              s = st.nextToken();
              j = Integer.valueOf(s);
              try
                {
                  lineDisplayDriver.setCharacterSet(j);
                  System.out.println("Displaying at character set " + j);
                  // Builds 99 characters from 28 to 126 and 95 from 161 to 255, 194 in all, and
                  // sends them in one displayText call under the chosen set.
                  for (int m = 28; m < 127; m++)
                    thisstring =  thisstring + (char)m;
                  for (int m = 161; m < 256; m++)
                    thisstring = thisstring + (char)m;
                  lineDisplayDriver.displayText(thisstring + "\r\n",DISP_DT_NORMAL);
                  // Reset after display so the next set starts from an empty string instead of
                  // appending to this one.
                  thisstring = "";
                  pressEnter();
                }
              catch (JposException t)
                {
                  System.out.println("There is an error displaying one of the characters.The character set is " + s + ". Please note the error.");
                  pressEnter();
                  t.printStackTrace();
                }
              lineDisplayDriver.setInterCharacterWait(0);
            }
          // Puts back the character set saved by process; this is skipped if a JposException
          // escapes to the outer catch.
          lineDisplayDriver.setCharacterSet(characterSet);
        }
       catch (JposException e)
        {
          System.out.println("There is an error. Please note the error.");
          pressEnter();
          e.printStackTrace();
        }
    }

  /**
   * As in CashDrawerTest, blocks until a line is read and discards it. This lets the operator
   * pause between steps and read error text before its stack trace is printed.
   */
  private void pressEnter()
     {
        String input  = "0";

        System.out.println("Press Enter to continue");
        BufferedReader in = stdin;
        try { input = in.readLine(); }
        catch(IOException e) { }
    }
}
