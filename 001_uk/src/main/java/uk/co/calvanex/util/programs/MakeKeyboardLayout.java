package uk.co.calvanex.util.programs;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.io.RandomAccessFile;
import java.io.Reader;

import uk.co.calvanex.util.Sprint;

/**
 * Pick up keyboard layout information from a Windows keyboard layout file and write it
 * out as a Java source file.
**/
public class MakeKeyboardLayout
{
  //**** DATA ITEMS ****************************************************************************//

  private String  prefix;                       // the prefix
  private String  filename;                     // the input filename
  private String  encoding;                     // the encoding to write out
  private RandomAccessFile file;                // the file handle
  private ScancodeToUnicode normalCharTable;    // table of keychar for normal keys
  private ScancodeToUnicode shiftCharTable;     // table of keychar for shift keys
  private ScancodeToUnicode altCharTable;       // table of keychar for alt keys
  private ScancodeToUnicode altShiftCharTable;  // table of keychar for alt-shift keys
  private char[][] deadKeyTable;                // the dead key conversion table
  int[] scancodeTable;                          // the scancode table
  int[] vkeyTable;                              // the vkey table

  //**** MAIN PROGRAM **************************************************************************//

  /**
   * Convert a keyboard layout file into a Java source file.
   * <br>Syntax: MakeKeyboardLayout &lt;prefix&gt; &lt;filename&gt; &lt;encoding&gt;
   * @param args the arguments
  **/
  public static void main(String[] args)
  {
    try
    {
      if (args.length == 3)
        new MakeKeyboardLayout(args[0], args[1], args[2]).process();
      else
        System.out.println("Syntax: java uk.co.calvanex.util.programs.MakeKeyboardLayout <prefix> <filename> <encoding>");
    }
    catch (Throwable t)
    {
      t.printStackTrace(System.out);
    }
  }

  //**** CONSTRUCTION **************************************************************************//

  /**
   * Constructor.
  **/
  private MakeKeyboardLayout(String prefix, String filename, String encoding)
  {
    this.prefix   = prefix;
    this.filename = filename;
    this.encoding = encoding;
  }

  //**** PROCESSING ****************************************************************************//

  /**
   * Process.
   * @throws IOException if an IO error occurs
  **/
  private void process() throws IOException
  {
    // Open and parse the keyboard definition file
    file = new RandomAccessFile(filename,"r");
    try
    {
      int[] kbdDesc   = readBytes(2);             // two byte signature
      readInt();
      readShort();
      int   pKbdStart = readInt();                // offset to the keyboard data
      readShort();

      // check that this is really is a keyboard file
      if (kbdDesc[0] != 0x44 || kbdDesc[1] != 0x53)
        throw new IOException("Bad keyboard layout file");

      file.seek(pKbdStart);

      readShort();
      readShort();
      int nStates                 = readShort();  // number of shift states
      int nDeadKeys               = readShort();  // number of dead keys
      int nLigKeys                = readShort();  // number of ligature keys
      readShort();
      int pkbdxxToAscStates       = readShort();  // offset to the state type list
      int pkbdxxToAscStateTables  = readShort();  // offset to the character table pointers
      int pkbdxxToAscVKeyList     = readShort();  // offset to the vkey list pointers
      int pkbdxxToAscVKeyListLens = readShort();  // offset to the table lengths
      readShort();
      int pkbdxxScanToIdx         = readShort();  // offset to the scancode table
      int pkbdxxVKeyToIdx         = readShort();  // offset to the vkey table
      int scanSize                = readShort();  // number of scan codes
      readShort();
      readShort();
      int pkbdxxDeadTrans         = readShort();  // offset to the dead key translations
      readShort();
      readShort();
      readShort();

      System.out.println("Processing keyboard file "+filename+" encoding "+encoding);
      System.out.println("Number of states:        "+nStates);
      System.out.println("Number of dead keys:     "+nDeadKeys);
      System.out.println("Number of ligature keys: "+nLigKeys);
      System.out.println("Number of scan codes:    "+scanSize);

      // build the key line mappings for scancode to unicode
      file.seek(pKbdStart + pkbdxxScanToIdx);
      scancodeTable = readBytes(scanSize);

      // build the virtual key blocks for vkey to unicode
      file.seek(pKbdStart + pkbdxxVKeyToIdx);
      vkeyTable = readBytes(scanSize);

      // get all the character tables for the various states
      for (int i = 0; i < nStates+1; i++)
      {
        // get the type of this state
        file.seek(pKbdStart + pkbdxxToAscStates + i - 1);
        int type = readByte();

        // get the vkey list
        file.seek(pKbdStart + pkbdxxToAscVKeyList + i*2);
        int vkeyOffset = pKbdStart + readShort();

        // get the character list
        file.seek(pKbdStart + pkbdxxToAscStateTables + i*2);
        int charOffset = pKbdStart + readShort();

        // get the table length
        file.seek(pKbdStart + pkbdxxToAscVKeyListLens + i);
        int len = readByte();

        // process those of interest
        switch (type)
        {
          case 0:
            System.out.println("  Processing "+len+" byte table for NORMAL state");
            normalCharTable = new ScancodeToUnicode(vkeyOffset, charOffset, len, true);
            break;
          case 1:
            System.out.println("  Ignored    "+len+" byte table for ALT state");
            break;
          case 2:
            System.out.println("  Processing "+len+" byte table for SHIFT state");
            shiftCharTable = new ScancodeToUnicode(vkeyOffset, charOffset, len, true);
            break;
          case 3:
            System.out.println("  Ignored    "+len+" byte table for ALT-SHIFT state");
            break;
          case 4:
            System.out.println("  Ignored    "+len+" byte table for CTRL state");
            break;
          case 5:
            System.out.println("  Processing "+len+" byte table for CTRL-ALT state");
            altCharTable = new ScancodeToUnicode(vkeyOffset, charOffset, len, false);
            break;
          case 6:
            System.out.println("  Ignored    "+len+" byte table for CTRL_SHIFT state");
            break;
          case 7:
            System.out.println("  Processing "+len+" byte table for CTRL_ALT-SHIFT state");
            altShiftCharTable = new ScancodeToUnicode(vkeyOffset, charOffset, len, false);
            break;
          case 8:
            System.out.println("  Ignored    "+len+" byte table for CAPSLOCK state");
            break;
          case 9:
            System.out.println("  Ignored    "+len+" byte table for ALT-CAPSLOCK state");
            break;
          case 10:
            System.out.println("  Ignored    "+len+" byte table for SHIFT-CAPSLOCK state");
            break;
          case 11:
            System.out.println("  Ignored    "+len+" byte table for ALT-SHIFT-CAPSLOCK state");
            break;
          case 12:
            System.out.println("  Ignored    "+len+" byte table for CTRL-CAPSLOCK state");
            break;
          case 13:
            System.out.println("  Ignored    "+len+" byte table for CTRL-ALT-CAPSLOCK state");
            break;
          case 14:
            System.out.println("  Ignored    "+len+" byte table for CTRL_SHIFT-CAPSLOCK state");
            break;
          case 15:
            System.out.println("  Ignored    "+len+" byte table for CTRL_ALT-SHIFT-CAPSLOCK state");
            break;
          default:
            System.out.println("  Unexpected state "+type+" found");
            break;
        }
      }

      // generate the dead key lookup data
      if (nDeadKeys != 0)
      {
        file.seek(pKbdStart + pkbdxxDeadTrans);
        int nDeadList = readShort();
        System.out.println("  Processing "+nDeadList+" dead key combinations");
        int[] before = readBytes(nDeadList*2);
        int[] after  = readBytes(nDeadList);
        deadKeyTable = new char[nDeadList][];
        for (int i = 0; i < nDeadList; i++)
        {
          deadKeyTable[i] = new char[3];
          deadKeyTable[i][0] = charToUnicode(before[i*2]);
          deadKeyTable[i][1] = charToUnicode(before[i*2+1]);
          deadKeyTable[i][2] = charToUnicode(after[i]);
        }
      }

      // open the resource file
      String javaName = "uk/co/calvanex/system/device/res/"+prefix+"KeyboardLayout.java";
      System.out.println("Writing source file "+javaName);
      PrintWriter writer = new PrintWriter(new FileWriter(javaName.replace('/',File.separatorChar)));
      try
      {
        // write the header
        writer.println("package uk.co.calvanex.system.device.res;");
        writer.println("");
        writer.println("import java.awt.event.*;");
        writer.println("import uk.co.calvanex.system.device.*;");
        writer.println("");
        writer.println("/**");
        writer.println(" * "+prefix+" keyboard layout for JavaPOS keyboard interface.");
        writer.println(" * WARNING: DO NOT EDIT: CODE AUTOMATICALLY GENERATED BY THE COMMAND");
        writer.println(" * java uk.co.calvanex.util.programs.MakeKeyboardLayout "+prefix+" "+filename+" "+encoding);
        writer.println(" * <p>");
        writer.println(" * Copyright "+(char)0xa9+" Example Systems Inc 1996, 1997, 1998, 1999. All Rights Reserved");
        writer.println("**/");
        writer.println("/*");
        writer.println(" * This source code is copyright of Example Systems Inc. The information");
        writer.println(" * contained herein is proprietary and confidential to Example Systems Inc.");
        writer.println(" * This proprietary and confidential information, either in whole or in");
        writer.println(" * part, shall not be used for any purpose unless permitted by the terms");
        writer.println(" * of a valid license agreement.");
        writer.println(" *");
        writer.println(" * This module forms part of the BeanStore infrastructure and is supplied");
        writer.println(" * as read-only reference documentation. Modified versions of the module");
        writer.println(" * cannot be used without the express permission of Example Systems Inc, nor");
        writer.println(" * can any part be used within a run-time system without such system having");
        writer.println(" * an appropriate run-time license.");
        writer.println("**/");
        writer.println("public class "+prefix+"KeyboardLayout extends POSKeyboard.Layout");
        writer.println("{");
        writer.println("  private static final char[] NORMAL_KEYCHARS =");
        writer.println("  {");
        normalCharTable.dump(writer);
        writer.println("  };");
        writer.println("");
        writer.println("  private static final char[] SHIFT_KEYCHARS =");
        writer.println("  {");
        shiftCharTable.dump(writer);
        writer.println("  };");
        writer.println("");
        if (altCharTable != null)
        {
          writer.println("  private static final char[] ALT_KEYCHARS =");
          writer.println("  {");
          altCharTable.dump(writer);
          writer.println("  };");
          writer.println("");
        }
        if (altShiftCharTable != null)
        {
          writer.println("  private static final char[] ALT_SHIFT_KEYCHARS =");
          writer.println("  {");
          altShiftCharTable.dump(writer);
          writer.println("  };");
          writer.println("");
        }
        if (deadKeyTable != null)
        {
          writer.println("  private static final char[][] DEAD_KEY_TABLE =");
          writer.println("  {");
          for (int i = 0; ;i++)
          {
            writer.print(Sprint.f("    {%-9s%-9s%s}", charToString(deadKeyTable[i][0])+",", charToString(deadKeyTable[i][1])+",",  charToString(deadKeyTable[i][2])));
            if (i == deadKeyTable.length-1) break;
            writer.println(",");
          }
          writer.println();
          writer.println("  };");
          writer.println("");
        }
        writer.println("  /**");
        writer.println("   * Get the translation table for scancode into keyChar.");
        writer.println("   * @param index the shift/ctrl/alt setting");
        writer.println("  **/");
        writer.println("  protected char[] getKeyCharTable(int index)");
        writer.println("  {");
        writer.println("    switch (index)");
        writer.println("    {");
        writer.println("      case 0:");
        writer.println("        return NORMAL_KEYCHARS;");
        writer.println("      case ActionEvent.SHIFT_MASK:");
        writer.println("        return SHIFT_KEYCHARS;");
        if (altCharTable != null)
        {
          writer.println("      case ActionEvent.ALT_MASK:");
          writer.println("        return ALT_KEYCHARS;");
        }
        if (altShiftCharTable != null)
        {
          writer.println("      case ActionEvent.ALT_MASK+ActionEvent.SHIFT_MASK:");
          writer.println("        return ALT_SHIFT_KEYCHARS;");
        }
        writer.println("      default:");
        writer.println("        return null;");
        writer.println("    }");
        writer.println("  }");
        if (deadKeyTable != null)
        {
          writer.println("");
          writer.println("  /**");
          writer.println("   * Get the table of dead key combinations.");
          writer.println("   * @return the dead key table");
          writer.println("  **/");
          writer.println("  protected char[][] getDeadKeyTable()");
          writer.println("  {");
          writer.println("    return DEAD_KEY_TABLE;");
          writer.println("  }");
        }
        writer.println("}");
      }
      finally
      {
        writer.close();
      }
    }
    finally
    {
      file.close();
    }
  }

  /**
   * Get the unicode character for a character value.
   * @param c the character value in this encoding
   * @return the character value in unicode
  **/
  char charToUnicode(int c) throws IOException
  {
    byte[] b = new byte[1];
    b[0] = (byte)c;
    Reader r = new InputStreamReader(new ByteArrayInputStream(b), encoding);
    int i = r.read();
    return i < 0 ? 0 : (char)i;
  }

  /**
   * Get a printable representation of a character.
   * @param c the character value
   * @return the representation
  **/
  String charToString(char c)
  {
    if (c == 0) return "0";
    else if (c == '\b') return "'\\b'";
    else if (c == '\n') return "'\\n'";
    else if (c == '\t') return "'\\t'";
    else if (c == '\'') return "'\\''";
    else if (c == '\\') return "'\\\\'";
    else if (c >= ' ' && c < 0x7f) return "'"+c+"'";
    else return Sprint.f("'\\u%04x'",new Integer(c));
  }

  //**** INPUT METHODS *************************************************************************//

  /**
   * Read a single byte.
   * @throws IOException if an IO error occurs
  **/
  private int readByte() throws IOException
  {
    return file.read();
  }

  /**
   * Read a 16-bit value from the input stream (little endian).
   * @throws IOException if an IO error occurs
  **/
  private int readShort() throws IOException
  {
    int low  = file.read();
    int high = file.read();
    return ((high << 8) | low);
  }

  /**
   * Read a 32-bit value from the input stream (little endian).
   * @throws IOException if an IO error occurs
  **/
  private int readInt() throws IOException
  {
    int low  = readShort();
    int high = readShort();
    return ((high << 16) | (low & 0xffff));
  }

  /**
   * Read a series of bytes into an integer array.
   * @param len the length to read
   * @return the byte buffer
   * @throws IOException if an IO error occurs
  **/
  private int[] readBytes(int len) throws IOException
  {
    int[] data = new int[len];
    for (int i = 0; i < len; i++)
      data[i] = readByte();
    return data;
  }

  /**
   * Read a series of shorts into an integer array.
   * @param len the length to read
   * @return the short buffer
   * @throws IOException if an IO error occurs
  **/
  private int[] readShorts(int len) throws IOException
  {
    int[] data = new int[len];
    for (int i = 0; i < len; i++)
      data[i] = readShort();
    return data;
  }

  //**** INTERNAL CLASSES **********************************************************************//

  /**
   * Convert a scancode into a unicode character for a key-line.
  **/
  public class ScancodeToUnicode
  {
    private char[] scancodeToUnicode = new char[256];

    /**
     * Constructor.
     * @param vkeyOffset the offset to the key list
     * @param charOffset the offset to the character list
     * @param len the length
     * @param addDefaults add default definitions for control characters if true
     * @throws IOException if an IO error occurs
    **/
    public ScancodeToUnicode(int vkeyOffset, int charOffset, int len, boolean addDefaults) throws IOException
    {
      // get the virtual key and character lists
      file.seek(vkeyOffset);
      int[] vkeys = readBytes(len);
      file.seek(charOffset);
      int[] chars = readBytes(len);

      // build a map of scancode to unicode
      for (int scancode = 0; scancode < 256; scancode++)
      {
        // get the vkey for this scancode
        int vkey = -1;
        for (int j = 0; j < scancodeTable.length; j++)
        {
          if (scancodeTable[j] == scancode)
          {
            vkey = vkeyTable[j];
            break;
          }
        }

        // get the character
        if (vkey >= 0)
        {
          for (int j = 0; j < vkeys.length; j++)
          {
            if (vkeys[j] == vkey)
            {
              scancodeToUnicode[scancode] = charToUnicode(chars[j]);
              break;
            }
          }
        }
      }

      // insert default entries
      if (addDefaults)
      {
        scancodeToUnicode[0x01] = 0x1b;
        scancodeToUnicode[0x0e] = '\b';
        scancodeToUnicode[0x0f] = '\t';
        scancodeToUnicode[0x1c] = '\n';
        scancodeToUnicode[0x37] = '*';
        scancodeToUnicode[0x39] = ' ';
        scancodeToUnicode[0x4a] = '-';
        scancodeToUnicode[0x4e] = '+';
        scancodeToUnicode[0x53] = 0x7f;
      }
    }

    /**
     * Dump this code array to a print writer.
     * @param writer the writer to write to
    **/
    public void dump(PrintWriter writer)
    {
      // find the legth of the code
      int max = 0;
      for (int i = 0; i < 256; i++)
        if (scancodeToUnicode[i] != 0)
          max = i+1;

      // generate the code
      for (int i = 0; ;i++)
      {
        if (i%8 == 0) writer.print("    ");
        String s = charToString(scancodeToUnicode[i]);
        if (i == max-1) { writer.println(s); break; }
        s = s + ",";
        if ((i+1)%8 == 0) writer.println(s);
        else              writer.print(Sprint.f("%-9s",s));
      }
    }
  }
}
