/*
 * Turns AWT values into text that reads as Java source: a component's name becomes a quoted string
 * literal or null, modifier masks become KeyEvent or MouseEvent constants joined with plus, and
 * event IDs and key codes become their qualified constant names. Each method is a static mapping
 * with a fixed fallback, either 0 when no flag is set or the decimal number when a code has no
 * case, so every result stays a valid int or String expression. componentName is the only caller
 * of the private quote helper.
 */
package uk.co.calvanex.util.test;

import java.awt.Component;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;

/**
 * Holds no fields, so each method's result depends only on its argument and calls need no set-up
 * or order.
 */
public class Names
{
   /**
    * Reads the name with getName, so c must not be null; the returned text goes in as an argument
    * of generated calls such as mouseClick(...).
    */
   public static String componentName(Component c)
   {
      String s = c.getName();
      // A null name yields the bare keyword null rather than a quoted word, so the generated call
      // receives a null reference. Any other name is escaped and wrapped in double quotes to form
      // a string literal.
      return s == null ? "null" : quote(s);
   }

   /**
    * Builds a Java string literal by copying s one character at a time into a buffer that already
    * holds the opening quote, escaping only characters that would end the literal, start an
    * escape, break the line or be unprintable.
    */
   private static String quote(String s)
   {
      StringBuffer b = new StringBuffer("\"");
      for (int i = 0; i < s.length(); i++)
      {
         char ch = s.charAt(i);
         // A quote or backslash gets one backslash before it; for example the name a"b becomes
         // "a\"b" and a\b becomes "a\\b".
         if (ch == '"' || ch == '\\')
            b.append('\\').append(ch);
         else if (ch == '\n')
            b.append("\\n");
         else if (ch == '\r')
            b.append("\\r");
         else if (ch < ' ')
         {
            // Other control characters below space get a three-digit octal escape; their codes are
            // at most 31, octal 37, so o has one or two digits and the substring of "000" always
            // has a valid start, e.g. a tab, code 9, gives "11" and is written as a backslash, 0
            // and 11.
            String o = Integer.toOctalString(ch);
            b.append('\\').append("000".substring(o.length())).append(o);
         }
         else
            b.append(ch);
      }
      // Characters from space upward, including non-ASCII ones, were copied unchanged, and the
      // closing quote added here ends the literal.
      return b.append('"').toString();
   }

   /**
    * Names each keyboard modifier set in modifiers as its KeyEvent mask constant, joined with
    * plus; only the Shift, Ctrl, Meta and Alt bits are tested, so any other bit in the value, such
    * as a mouse button bit, is left out of the text.
    */
   public static String keyModifiersName(int modifiers)
   {
      StringBuffer s = new StringBuffer();
      // The checks run in a fixed order, Shift, Ctrl, Meta, Alt, so the same mask always prints
      // the same way, and each adds a leading plus so no separator logic is needed between items.
      if ((modifiers & KeyEvent.SHIFT_MASK) != 0)
         s.append("+KeyEvent.SHIFT_MASK");
      if ((modifiers & KeyEvent.CTRL_MASK) != 0)
         s.append("+KeyEvent.CTRL_MASK");
      if ((modifiers & KeyEvent.META_MASK) != 0)
         s.append("+KeyEvent.META_MASK");
      if ((modifiers & KeyEvent.ALT_MASK) != 0)
         s.append("+KeyEvent.ALT_MASK");
      // With no tested bit set the buffer is empty, and the literal 0 is returned so the generated
      // call still gets an int argument.
      if (s.length() == 0)
         return "0";
      // Dropping the first character removes the leading plus: for Shift and Alt the buffer holds
      // +KeyEvent.SHIFT_MASK+KeyEvent.ALT_MASK and the result starts at KeyEvent; plus gives the
      // same value as OR here because each mask is a single distinct bit added at most once.
      return s.substring(1);
   }

   /**
    * Same scheme as keyModifiersName, limited to the three button masks in the order 1, 2, 3;
    * keyboard modifier bits in the value are not named, and Optimizer passes the getModifiers
    * value of presses and releases here.
    */
   public static String mouseModifiersName(int modifiers)
   {
      StringBuffer s = new StringBuffer();
      if ((modifiers & MouseEvent.BUTTON1_MASK) != 0)
         s.append("+MouseEvent.BUTTON1_MASK");
      if ((modifiers & MouseEvent.BUTTON2_MASK) != 0)
         s.append("+MouseEvent.BUTTON2_MASK");
      if ((modifiers & MouseEvent.BUTTON3_MASK) != 0)
         s.append("+MouseEvent.BUTTON3_MASK");
      // No button bit gives 0, and otherwise the leading plus is cut off, e.g. buttons 1 and 3
      // give MouseEvent.BUTTON1_MASK+MouseEvent.BUTTON3_MASK.
      if (s.length() == 0)
         return "0";
      return s.substring(1);
   }

   /**
    * Names an event ID for a wait call; it covers the four ComponentEvent IDs as well as the seven
    * WindowEvent ones because Optimizer.componentEvent passes the ID of whatever ComponentEvent it
    * receives.
    */
   public static String windowEventName(int ID)
   {
      // Java rejects duplicate case labels, so this switch only compiles while every listed ID has
      // its own value, which keeps the mapping one to one.
      switch (ID)
      {
      case ComponentEvent.COMPONENT_MOVED:
         return "ComponentEvent.COMPONENT_MOVED";
      case ComponentEvent.COMPONENT_RESIZED:
         return "ComponentEvent.COMPONENT_RESIZED";
      case ComponentEvent.COMPONENT_SHOWN:
         return "ComponentEvent.COMPONENT_SHOWN";
      case ComponentEvent.COMPONENT_HIDDEN:
         return "ComponentEvent.COMPONENT_HIDDEN";
      case WindowEvent.WINDOW_OPENED:
         return "WindowEvent.WINDOW_OPENED";
      case WindowEvent.WINDOW_CLOSING:
         return "WindowEvent.WINDOW_CLOSING";
      case WindowEvent.WINDOW_CLOSED:
         return "WindowEvent.WINDOW_CLOSED";
      case WindowEvent.WINDOW_ICONIFIED:
         return "WindowEvent.WINDOW_ICONIFIED";
      case WindowEvent.WINDOW_DEICONIFIED:
         return "WindowEvent.WINDOW_DEICONIFIED";
      case WindowEvent.WINDOW_ACTIVATED:
         return "WindowEvent.WINDOW_ACTIVATED";
      case WindowEvent.WINDOW_DEACTIVATED:
         return "WindowEvent.WINDOW_DEACTIVATED";
      }
      // IDs with no case, such as those of other event classes, come back as plain decimal digits,
      // which still compile as an int argument but lose the readable name.
      return Integer.toString(ID);
   }

   /**
    * Maps a virtual key code to the text KeyEvent. followed by the field's name; Record's
    * generated file imports java.awt.event.*, so a name qualified this way resolves there.
    */
   public static String keyCodeName(int keyCode)
   {
      // Each case returns at once, so the order of cases has no effect; as in windowEventName,
      // adding a constant whose value equals one already listed stops the class compiling.
      switch (keyCode)
      {
      // The compiler checks only the case label, not the returned string, so a label and its
      // string must be kept in the same spelling by hand or the generated source names a field
      // that does not exist.
      case KeyEvent.VK_ENTER:
         return "KeyEvent.VK_ENTER";
      case KeyEvent.VK_BACK_SPACE:
         return "KeyEvent.VK_BACK_SPACE";
      case KeyEvent.VK_TAB:
         return "KeyEvent.VK_TAB";
      case KeyEvent.VK_CANCEL:
         return "KeyEvent.VK_CANCEL";
      case KeyEvent.VK_CLEAR:
         return "KeyEvent.VK_CLEAR";
      case KeyEvent.VK_SHIFT:
         return "KeyEvent.VK_SHIFT";
      case KeyEvent.VK_CONTROL:
         return "KeyEvent.VK_CONTROL";
      case KeyEvent.VK_ALT:
         return "KeyEvent.VK_ALT";
      case KeyEvent.VK_PAUSE:
         return "KeyEvent.VK_PAUSE";
      case KeyEvent.VK_CAPS_LOCK:
         return "KeyEvent.VK_CAPS_LOCK";
      case KeyEvent.VK_ESCAPE:
         return "KeyEvent.VK_ESCAPE";
      case KeyEvent.VK_SPACE:
         return "KeyEvent.VK_SPACE";
      case KeyEvent.VK_PAGE_UP:
         return "KeyEvent.VK_PAGE_UP";
      case KeyEvent.VK_PAGE_DOWN:
         return "KeyEvent.VK_PAGE_DOWN";
      case KeyEvent.VK_END:
         return "KeyEvent.VK_END";
      case KeyEvent.VK_HOME:
         return "KeyEvent.VK_HOME";
      case KeyEvent.VK_LEFT:
         return "KeyEvent.VK_LEFT";
      case KeyEvent.VK_UP:
         return "KeyEvent.VK_UP";
      case KeyEvent.VK_RIGHT:
         return "KeyEvent.VK_RIGHT";
      case KeyEvent.VK_DOWN:
         return "KeyEvent.VK_DOWN";
      case KeyEvent.VK_COMMA:
         return "KeyEvent.VK_COMMA";
      case KeyEvent.VK_MINUS:
         return "KeyEvent.VK_MINUS";
      case KeyEvent.VK_PERIOD:
         return "KeyEvent.VK_PERIOD";
      case KeyEvent.VK_SLASH:
         return "KeyEvent.VK_SLASH";
      // Digit-row keys; the keypad digits further down have their own case labels and so their own
      // codes, which keeps the two rows apart in the output.
      case KeyEvent.VK_0:
         return "KeyEvent.VK_0";
      case KeyEvent.VK_1:
         return "KeyEvent.VK_1";
      case KeyEvent.VK_2:
         return "KeyEvent.VK_2";
      case KeyEvent.VK_3:
         return "KeyEvent.VK_3";
      case KeyEvent.VK_4:
         return "KeyEvent.VK_4";
      case KeyEvent.VK_5:
         return "KeyEvent.VK_5";
      case KeyEvent.VK_6:
         return "KeyEvent.VK_6";
      case KeyEvent.VK_7:
         return "KeyEvent.VK_7";
      case KeyEvent.VK_8:
         return "KeyEvent.VK_8";
      case KeyEvent.VK_9:
         return "KeyEvent.VK_9";
      case KeyEvent.VK_SEMICOLON:
         return "KeyEvent.VK_SEMICOLON";
      case KeyEvent.VK_EQUALS:
         return "KeyEvent.VK_EQUALS";
      case KeyEvent.VK_A:
         return "KeyEvent.VK_A";
      case KeyEvent.VK_B:
         return "KeyEvent.VK_B";
      case KeyEvent.VK_C:
         return "KeyEvent.VK_C";
      case KeyEvent.VK_D:
         return "KeyEvent.VK_D";
      case KeyEvent.VK_E:
         return "KeyEvent.VK_E";
      case KeyEvent.VK_F:
         return "KeyEvent.VK_F";
      case KeyEvent.VK_G:
         return "KeyEvent.VK_G";
      case KeyEvent.VK_H:
         return "KeyEvent.VK_H";
      case KeyEvent.VK_I:
         return "KeyEvent.VK_I";
      case KeyEvent.VK_J:
         return "KeyEvent.VK_J";
      case KeyEvent.VK_K:
         return "KeyEvent.VK_K";
      case KeyEvent.VK_L:
         return "KeyEvent.VK_L";
      case KeyEvent.VK_M:
         return "KeyEvent.VK_M";
      case KeyEvent.VK_N:
         return "KeyEvent.VK_N";
      case KeyEvent.VK_O:
         return "KeyEvent.VK_O";
      case KeyEvent.VK_P:
         return "KeyEvent.VK_P";
      case KeyEvent.VK_Q:
         return "KeyEvent.VK_Q";
      case KeyEvent.VK_R:
         return "KeyEvent.VK_R";
      case KeyEvent.VK_S:
         return "KeyEvent.VK_S";
      case KeyEvent.VK_T:
         return "KeyEvent.VK_T";
      case KeyEvent.VK_U:
         return "KeyEvent.VK_U";
      case KeyEvent.VK_V:
         return "KeyEvent.VK_V";
      case KeyEvent.VK_W:
         return "KeyEvent.VK_W";
      case KeyEvent.VK_X:
         return "KeyEvent.VK_X";
      case KeyEvent.VK_Y:
         return "KeyEvent.VK_Y";
      case KeyEvent.VK_Z:
         return "KeyEvent.VK_Z";
      case KeyEvent.VK_OPEN_BRACKET:
         return "KeyEvent.VK_OPEN_BRACKET";
      case KeyEvent.VK_BACK_SLASH:
         return "KeyEvent.VK_BACK_SLASH";
      case KeyEvent.VK_CLOSE_BRACKET:
         return "KeyEvent.VK_CLOSE_BRACKET";
      // Keypad keys, separate from the digit row and from punctuation keys such as VK_MINUS and
      // VK_SLASH listed above.
      case KeyEvent.VK_NUMPAD0:
         return "KeyEvent.VK_NUMPAD0";
      case KeyEvent.VK_NUMPAD1:
         return "KeyEvent.VK_NUMPAD1";
      case KeyEvent.VK_NUMPAD2:
         return "KeyEvent.VK_NUMPAD2";
      case KeyEvent.VK_NUMPAD3:
         return "KeyEvent.VK_NUMPAD3";
      case KeyEvent.VK_NUMPAD4:
         return "KeyEvent.VK_NUMPAD4";
      case KeyEvent.VK_NUMPAD5:
         return "KeyEvent.VK_NUMPAD5";
      case KeyEvent.VK_NUMPAD6:
         return "KeyEvent.VK_NUMPAD6";
      case KeyEvent.VK_NUMPAD7:
         return "KeyEvent.VK_NUMPAD7";
      case KeyEvent.VK_NUMPAD8:
         return "KeyEvent.VK_NUMPAD8";
      case KeyEvent.VK_NUMPAD9:
         return "KeyEvent.VK_NUMPAD9";
      case KeyEvent.VK_MULTIPLY:
         return "KeyEvent.VK_MULTIPLY";
      case KeyEvent.VK_ADD:
         return "KeyEvent.VK_ADD";
      // The returned text matches the field's own spelling, VK_SEPARATER, as the case label does,
      // so it compiles against the same field.
      case KeyEvent.VK_SEPARATER:
         return "KeyEvent.VK_SEPARATER";
      case KeyEvent.VK_SUBTRACT:
         return "KeyEvent.VK_SUBTRACT";
      case KeyEvent.VK_DECIMAL:
         return "KeyEvent.VK_DECIMAL";
      case KeyEvent.VK_DIVIDE:
         return "KeyEvent.VK_DIVIDE";
      case KeyEvent.VK_DELETE:
         return "KeyEvent.VK_DELETE";
      case KeyEvent.VK_NUM_LOCK:
         return "KeyEvent.VK_NUM_LOCK";
      case KeyEvent.VK_SCROLL_LOCK:
         return "KeyEvent.VK_SCROLL_LOCK";
      case KeyEvent.VK_F1:
         return "KeyEvent.VK_F1";
      case KeyEvent.VK_F2:
         return "KeyEvent.VK_F2";
      case KeyEvent.VK_F3:
         return "KeyEvent.VK_F3";
      case KeyEvent.VK_F4:
         return "KeyEvent.VK_F4";
      case KeyEvent.VK_F5:
         return "KeyEvent.VK_F5";
      case KeyEvent.VK_F6:
         return "KeyEvent.VK_F6";
      case KeyEvent.VK_F7:
         return "KeyEvent.VK_F7";
      case KeyEvent.VK_F8:
         return "KeyEvent.VK_F8";
      case KeyEvent.VK_F9:
         return "KeyEvent.VK_F9";
      case KeyEvent.VK_F10:
         return "KeyEvent.VK_F10";
      case KeyEvent.VK_F11:
         return "KeyEvent.VK_F11";
      case KeyEvent.VK_F12:
         return "KeyEvent.VK_F12";
      case KeyEvent.VK_F13:
         return "KeyEvent.VK_F13";
      case KeyEvent.VK_F14:
         return "KeyEvent.VK_F14";
      case KeyEvent.VK_F15:
         return "KeyEvent.VK_F15";
      case KeyEvent.VK_F16:
         return "KeyEvent.VK_F16";
      case KeyEvent.VK_F17:
         return "KeyEvent.VK_F17";
      case KeyEvent.VK_F18:
         return "KeyEvent.VK_F18";
      case KeyEvent.VK_F19:
         return "KeyEvent.VK_F19";
      case KeyEvent.VK_F20:
         return "KeyEvent.VK_F20";
      case KeyEvent.VK_F21:
         return "KeyEvent.VK_F21";
      case KeyEvent.VK_F22:
         return "KeyEvent.VK_F22";
      case KeyEvent.VK_F23:
         return "KeyEvent.VK_F23";
      case KeyEvent.VK_F24:
         return "KeyEvent.VK_F24";
      case KeyEvent.VK_PRINTSCREEN:
         return "KeyEvent.VK_PRINTSCREEN";
      case KeyEvent.VK_INSERT:
         return "KeyEvent.VK_INSERT";
      case KeyEvent.VK_HELP:
         return "KeyEvent.VK_HELP";
      case KeyEvent.VK_META:
         return "KeyEvent.VK_META";
      case KeyEvent.VK_BACK_QUOTE:
         return "KeyEvent.VK_BACK_QUOTE";
      case KeyEvent.VK_QUOTE:
         return "KeyEvent.VK_QUOTE";
      // The KP arrow codes differ from VK_UP, VK_DOWN, VK_LEFT and VK_RIGHT listed earlier, so the
      // two sets of arrows print differently.
      case KeyEvent.VK_KP_UP:
         return "KeyEvent.VK_KP_UP";
      case KeyEvent.VK_KP_DOWN:
         return "KeyEvent.VK_KP_DOWN";
      case KeyEvent.VK_KP_LEFT:
         return "KeyEvent.VK_KP_LEFT";
      case KeyEvent.VK_KP_RIGHT:
         return "KeyEvent.VK_KP_RIGHT";
      case KeyEvent.VK_DEAD_GRAVE:
         return "KeyEvent.VK_DEAD_GRAVE";
      case KeyEvent.VK_DEAD_ACUTE:
         return "KeyEvent.VK_DEAD_ACUTE";
      case KeyEvent.VK_DEAD_CIRCUMFLEX:
         return "KeyEvent.VK_DEAD_CIRCUMFLEX";
      case KeyEvent.VK_DEAD_TILDE:
         return "KeyEvent.VK_DEAD_TILDE";
      case KeyEvent.VK_DEAD_MACRON:
         return "KeyEvent.VK_DEAD_MACRON";
      case KeyEvent.VK_DEAD_BREVE:
         return "KeyEvent.VK_DEAD_BREVE";
      case KeyEvent.VK_DEAD_ABOVEDOT:
         return "KeyEvent.VK_DEAD_ABOVEDOT";
      case KeyEvent.VK_DEAD_DIAERESIS:
         return "KeyEvent.VK_DEAD_DIAERESIS";
      case KeyEvent.VK_DEAD_ABOVERING:
         return "KeyEvent.VK_DEAD_ABOVERING";
      case KeyEvent.VK_DEAD_DOUBLEACUTE:
         return "KeyEvent.VK_DEAD_DOUBLEACUTE";
      case KeyEvent.VK_DEAD_CARON:
         return "KeyEvent.VK_DEAD_CARON";
      case KeyEvent.VK_DEAD_CEDILLA:
         return "KeyEvent.VK_DEAD_CEDILLA";
      case KeyEvent.VK_DEAD_OGONEK:
         return "KeyEvent.VK_DEAD_OGONEK";
      case KeyEvent.VK_DEAD_IOTA:
         return "KeyEvent.VK_DEAD_IOTA";
      case KeyEvent.VK_DEAD_VOICED_SOUND:
         return "KeyEvent.VK_DEAD_VOICED_SOUND";
      case KeyEvent.VK_DEAD_SEMIVOICED_SOUND:
         return "KeyEvent.VK_DEAD_SEMIVOICED_SOUND";
      case KeyEvent.VK_AMPERSAND:
         return "KeyEvent.VK_AMPERSAND";
      case KeyEvent.VK_ASTERISK:
         return "KeyEvent.VK_ASTERISK";
      case KeyEvent.VK_QUOTEDBL:
         return "KeyEvent.VK_QUOTEDBL";
      case KeyEvent.VK_LESS:
         return "KeyEvent.VK_LESS";
      case KeyEvent.VK_GREATER:
         return "KeyEvent.VK_GREATER";
      case KeyEvent.VK_BRACELEFT:
         return "KeyEvent.VK_BRACELEFT";
      case KeyEvent.VK_BRACERIGHT:
         return "KeyEvent.VK_BRACERIGHT";
      case KeyEvent.VK_AT:
         return "KeyEvent.VK_AT";
      case KeyEvent.VK_COLON:
         return "KeyEvent.VK_COLON";
      case KeyEvent.VK_CIRCUMFLEX:
         return "KeyEvent.VK_CIRCUMFLEX";
      case KeyEvent.VK_DOLLAR:
         return "KeyEvent.VK_DOLLAR";
      case KeyEvent.VK_EURO_SIGN:
         return "KeyEvent.VK_EURO_SIGN";
      case KeyEvent.VK_EXCLAMATION_MARK:
         return "KeyEvent.VK_EXCLAMATION_MARK";
      case KeyEvent.VK_INVERTED_EXCLAMATION_MARK:
         return "KeyEvent.VK_INVERTED_EXCLAMATION_MARK";
      case KeyEvent.VK_LEFT_PARENTHESIS:
         return "KeyEvent.VK_LEFT_PARENTHESIS";
      case KeyEvent.VK_NUMBER_SIGN:
         return "KeyEvent.VK_NUMBER_SIGN";
      case KeyEvent.VK_PLUS:
         return "KeyEvent.VK_PLUS";
      case KeyEvent.VK_RIGHT_PARENTHESIS:
         return "KeyEvent.VK_RIGHT_PARENTHESIS";
      case KeyEvent.VK_UNDERSCORE:
         return "KeyEvent.VK_UNDERSCORE";
      case KeyEvent.VK_COMPOSE:
         return "KeyEvent.VK_COMPOSE";
      case KeyEvent.VK_ALT_GRAPH:
         return "KeyEvent.VK_ALT_GRAPH";
      case KeyEvent.VK_STOP:
         return "KeyEvent.VK_STOP";
      case KeyEvent.VK_AGAIN:
         return "KeyEvent.VK_AGAIN";
      case KeyEvent.VK_PROPS:
         return "KeyEvent.VK_PROPS";
      case KeyEvent.VK_UNDO:
         return "KeyEvent.VK_UNDO";
      case KeyEvent.VK_COPY:
         return "KeyEvent.VK_COPY";
      case KeyEvent.VK_PASTE:
         return "KeyEvent.VK_PASTE";
      case KeyEvent.VK_FIND:
         return "KeyEvent.VK_FIND";
      case KeyEvent.VK_CUT:
         return "KeyEvent.VK_CUT";
      case KeyEvent.VK_INPUT_METHOD_ON_OFF:
         return "KeyEvent.VK_INPUT_METHOD_ON_OFF";
      case KeyEvent.VK_ALPHANUMERIC:
         return "KeyEvent.VK_ALPHANUMERIC";
      case KeyEvent.VK_ALL_CANDIDATES:
         return "KeyEvent.VK_ALL_CANDIDATES";
      case KeyEvent.VK_CODE_INPUT:
         return "KeyEvent.VK_CODE_INPUT";
      case KeyEvent.VK_FULL_WIDTH:
         return "KeyEvent.VK_FULL_WIDTH";
      case KeyEvent.VK_HALF_WIDTH:
         return "KeyEvent.VK_HALF_WIDTH";
      case KeyEvent.VK_HIRAGANA:
         return "KeyEvent.VK_HIRAGANA";
      case KeyEvent.VK_JAPANESE_HIRAGANA:
         return "KeyEvent.VK_JAPANESE_HIRAGANA";
      case KeyEvent.VK_JAPANESE_KATAKANA:
         return "KeyEvent.VK_JAPANESE_KATAKANA";
      case KeyEvent.VK_JAPANESE_ROMAN:
         return "KeyEvent.VK_JAPANESE_ROMAN";
      case KeyEvent.VK_KANA:
         return "KeyEvent.VK_KANA";
      case KeyEvent.VK_KANA_LOCK:
         return "KeyEvent.VK_KANA_LOCK";
      case KeyEvent.VK_KANJI:
         return "KeyEvent.VK_KANJI";
      case KeyEvent.VK_KATAKANA:
         return "KeyEvent.VK_KATAKANA";
      case KeyEvent.VK_NONCONVERT:
         return "KeyEvent.VK_NONCONVERT";
      case KeyEvent.VK_PREVIOUS_CANDIDATE:
         return "KeyEvent.VK_PREVIOUS_CANDIDATE";
      case KeyEvent.VK_ROMAN_CHARACTERS:
         return "KeyEvent.VK_ROMAN_CHARACTERS";
      case KeyEvent.VK_FINAL:
         return "KeyEvent.VK_FINAL";
      case KeyEvent.VK_CONVERT:
         return "KeyEvent.VK_CONVERT";
      case KeyEvent.VK_ACCEPT:
         return "KeyEvent.VK_ACCEPT";
      case KeyEvent.VK_MODECHANGE:
         return "KeyEvent.VK_MODECHANGE";
      }
      // Any code without a case, including VK_UNDEFINED, returns its decimal value, which is still
      // valid as an int in source but unnamed.
      return Integer.toString(keyCode);
   }
}
