package uk.co.calvanex.util;

/**
 * Sprint provides functionality similar to the `C' sprintf() function.
 */
public class Sprint {

    /**
     * Format a single args
     * 
     * @param control -
     *            control string descriptor
     * @param value0 -
     *            argument
     * @return String - formatted output
     */
    public static String f(String control, Object value0) {
        // Boxing into an array lets every fixed-arity form share v. An argument the control string
        // never reaches is ignored.
        Object[] args = new Object[1];
        args[0] = value0;
        return v(control, args);
    }

    /**
     * Format two args
     * 
     * @param control -
     *            control string descriptor
     * @param value0 -
     *            argument
     * @param value1 -
     *            argument
     * @return String - formatted output
     */
    public static String f(String control, Object value0, Object value1) {
        Object[] args = new Object[2];
        args[0] = value0;
        args[1] = value1;
        return v(control, args);
    }

    /**
     * Format three args
     * 
     * @param control -
     *            control string descriptor
     * @param value0 -
     *            argument
     * @param value1 -
     *            argument
     * @param value2 -
     *            argument
     * @return String - formatted output
     */
    public static String f(String control, Object value0, Object value1, Object value2) {
        Object[] args = new Object[3];
        args[0] = value0;
        args[1] = value1;
        args[2] = value2;
        return v(control, args);
    }

    /**
     * Format four args
     * 
     * @param control -
     *            control string descriptor
     * @param value0 -
     *            argument
     * @param value1 -
     *            argument
     * @param value2 -
     *            argument
     * @param value3 -
     *            argument
     * @return String - formatted output
     */
    public static String f(String control, Object value0, Object value1, Object value2, Object value3) {
        Object[] args = new Object[4];
        args[0] = value0;
        args[1] = value1;
        args[2] = value2;
        args[3] = value3;
        return v(control, args);
    }

    /**
     * Format five args
     * 
     * @param control -
     *            control string descriptor
     * @param value0 -
     *            argument
     * @param value1 -
     *            argument
     * @param value2 -
     *            argument
     * @param value3 -
     *            argument
     * @param value4 -
     *            argument
     * @return String - formatted output
     */
    public static String f(String control, Object value0, Object value1, Object value2, Object value3, Object value4) {
        Object[] args = new Object[5];
        args[0] = value0;
        args[1] = value1;
        args[2] = value2;
        args[3] = value3;
        args[4] = value4;
        return v(control, args);
    }

    /**
     * Format six args
     * 
     * @param control -
     *            control string descriptor
     * @param value0 -
     *            argument
     * @param value1 -
     *            argument
     * @param value2 -
     *            argument
     * @param value3 -
     *            argument
     * @param value4 -
     *            argument
     * @param value5 -
     *            argument
     * @return String - formatted output
     */
    public static String f(String control, Object value0, Object value1, Object value2, Object value3, Object value4,
            Object value5) {
        Object[] args = new Object[6];
        args[0] = value0;
        args[1] = value1;
        args[2] = value2;
        args[3] = value3;
        args[4] = value4;
        args[5] = value5;
        return v(control, args);
    }

    /**
     * Format seven args
     * 
     * @param control -
     *            control string descriptor
     * @param value0 -
     *            argument
     * @param value1 -
     *            argument
     * @param value2 -
     *            argument
     * @param value3 -
     *            argument
     * @param value4 -
     *            argument
     * @param value5 -
     *            argument
     * @param value6 -
     *            argument
     * @return String - formatted output
     */
    public static String f(String control, Object value0, Object value1, Object value2, Object value3, Object value4,
            Object value5, Object value6) {
        Object[] args = new Object[7];
        args[0] = value0;
        args[1] = value1;
        args[2] = value2;
        args[3] = value3;
        args[4] = value4;
        args[5] = value5;
        args[6] = value6;
        return v(control, args);
    }

    /**
     * Format eight args
     * 
     * @param control -
     *            control string descriptor
     * @param value0 -
     *            argument
     * @param value1 -
     *            argument
     * @param value2 -
     *            argument
     * @param value3 -
     *            argument
     * @param value4 -
     *            argument
     * @param value5 -
     *            argument
     * @param value6 -
     *            argument
     * @param value7 -
     *            argument
     * @return String - formatted output
     */
    public static String f(String control, Object value0, Object value1, Object value2, Object value3, Object value4,
            Object value5, Object value6, Object value7) {
        Object[] args = new Object[8];
        args[0] = value0;
        args[1] = value1;
        args[2] = value2;
        args[3] = value3;
        args[4] = value4;
        args[5] = value5;
        args[6] = value6;
        args[7] = value7;
        return v(control, args);
    }

    /**
     * Format many args
     * 
     * @param control -
     *            control string descriptor
     * @param args -
     *            arguments
     * @return String - formatted output
     */
    public static String v(String control, Object[] args) {
        // Each '%' descriptor is read as flags, width, precision, an optional h or l, and a
        // conversion letter. Every other character is copied as is. Arguments are taken left to
        // right: one per conversion and one per '*'.
        StringBuffer wbuff = new StringBuffer();
        int c;
        boolean ljust;
        char zfill, plus;
        int width, ndigit;
        int controlp = 0;
        boolean lflag;
        int argp = 0;
        boolean pref;
        int base = 0;
        StringBuffer p;

        while (controlp < control.length()) {
            c = control.charAt(controlp++); // 'c' is next character to emit
            if (c != '%') {
                wbuff.append((char) c);
                continue;
            }

            // Every read below uses charAt without a length check, so a control string that ends
            // inside a descriptor throws and is handled by the catch.
            try {
                pref = false;
                ljust = false;
                plus = '\0';
                zfill = ' ';
                c = control.charAt(controlp++); // next char: +, -, 0, #
                // Flags may come in any order and may repeat. '+' always wins over ' ', whichever
                // comes first.
                for (;;) {
                    if (c == '-') {
                        ljust = true;
                        c = control.charAt(controlp++); // skip '-'
                        continue;
                    }
                    if (c == '+') {
                        plus = (char) c;
                        c = control.charAt(controlp++); // skip '+'
                        continue;
                    }
                    if (c == ' ') {
                        if (plus == '\0') {
                            plus = (char) c;
                        }
                        c = control.charAt(controlp++); // skip spc
                        continue;
                    }
                    if (c == '0') {
                        zfill = '0';
                        c = control.charAt(controlp++); // skip 0
                        continue;
                    }
                    if (c == '#') {
                        pref = true;
                        c = control.charAt(controlp++); // skip '#'
                        continue;
                    }
                    break;
                }

                width = 0;
                // '*' takes the width from the next argument. A negative width taken this way is
                // clamped to zero below; it does not cause left justification.
                while (c >= '0' && c <= '9' || c == '*') {
                    if (c == '*') {
                        width = va_int(args[argp]);
                        argp++;
                    } else {
                        width = width * 10 + c - '0';
                    }
                    c = control.charAt(controlp++);
                }

                // check for dot
                if (c == '.') {
                    c = control.charAt(controlp++); // skip '.'
                    ndigit = 0;
                    while (c >= '0' && c <= '9' || c == '*') {
                        if (c == '*') {
                            ndigit = va_int(args[argp]);
                            argp++;
                        } else {
                            ndigit = ndigit * 10 + c - '0';
                        }
                        c = control.charAt(controlp++);
                    }
                } else {
                    // MAX_VALUE means no limit. Precision only cuts 's' and 'p' output and is
                    // ignored by the other conversions.
                    ndigit = Integer.MAX_VALUE;
                }

                // skip 'short': always as int
                if (c == 'h') {
                    c = control.charAt(controlp++);
                }

                // check for 'long'
                if (c == 'l') {
                    // Without 'l' the argument goes through intValue, so a Long outside the int
                    // range wraps before it is printed.
                    lflag = true;
                    c = control.charAt(controlp++);
                } else {
                    lflag = false;
                }

                // output the number into a separate buffer
                int i;
                p = new StringBuffer();

                // the radix is chosen afresh for each conversion
                base = 0;

                switch (c) {
                case 'c':
                    // '0' only pads numbers. Character, string and unsupported conversions always
                    // pad with spaces.
                    zfill = ' ';
                    p.append(va_char(args[argp]));
                    argp++;
                    break;
                case 's':
                case 'p':
                    zfill = ' ';
                    String s = va_string(args[argp]);
                    argp++;
                    if (s == null) {
                        p.append("(null)");
                        break;
                    }
                    for (i = 0; i < s.length(); i++) {
                        // Example: "%.3s" of "abcdef" gives "abc".
                        if (--ndigit < 0) {
                            break;
                        }
                        p.append(s.charAt(i));
                    }
                    break;
                case 'd':
                case 'i':
                    long l = (lflag) ? va_long(args[argp]) : va_int(args[argp]);
                    argp++;
                    // plus holds '+', ' ' or '\0'. It is written only before zero or positive
                    // values, because Long.toString supplies the minus sign.
                    if ((l) >= 0 && plus != '\0') {
                        p.append(plus);
                    }
                    p.append(Long.toString(l, 10));
                    break;
                // The missing breaks let 'o' and 'u' fall through to the shared code below. Each
                // case sets base only while it is still 0.
                case 'o':
                    base = 8;
                case 'u':
                    if (base == 0) {
                        base = 10;
                    }
                case 'x':
                case 'X':
                    if (base == 0) {
                        base = 16;
                    }

                    long u = (lflag) ? va_long(args[argp]) : (va_int(args[argp]) & 0xFFFFFFFFL);
                    argp++;
                    // As in C, '#' adds no prefix to zero. The hex prefix reuses the conversion
                    // letter, giving 0x or 0X.
                    if (u != 0 && pref) {
                        if (base == 8) {
                            p.append('0');
                        } else if (base == 16) {
                            p.append('0');
                            p.append((char) c);
                        }
                    }
                    String digits = Long.toUnsignedString(u, base);
                    p.append((c == 'X') ? digits.toUpperCase() : digits);
                    break;

                case 'E':
                case 'e':
                case 'f':
                case 'G':
                case 'g':
                    zfill = ' ';
                    p.append('?'); // floating-point conversions are not supported
                    break;

                default:
                    // Any other letter, including a second '%', is copied as is and uses no
                    // argument, so "%%" gives "%".
                    p.append((char) c);
                    break;
                }

                // After this step width is the pad count: negative for right justification,
                // positive for left. Example: "%5d" of 42 gives -3 and "   42", while "%-5d" gives
                // 3 and "42   ".
                int j = 0;
                i = p.length();
                width -= i;

                if (width < 0) {
                    width = 0;
                }

                if (!ljust) {
                    width = -width;
                }

                if (width < 0) { // Right justify
                    // With zero fill the minus goes before the zeros, so "%05d" of -42 gives
                    // "-0042".
                    if (i > 0 && (p.charAt(0) == '-' || p.charAt(0) == '+' || p.charAt(0) == ' ') && zfill == '0') {
                        wbuff.append(p.charAt(j++));
                        i--;
                    } else if (i > 1 && p.charAt(0) == '0' && (p.charAt(1) == 'x' || p.charAt(1) == 'X')
                            && zfill == '0') {
                        wbuff.append(p.charAt(j++));
                        wbuff.append(p.charAt(j++));
                        i -= 2;
                    }
                    // A do-while fits here because width is known to be below zero, so at least
                    // one pad character is due.
                    do {
                        wbuff.append(zfill);
                    } while (++width != 0);
                }
                while (--i >= 0) {
                    wbuff.append(p.charAt(j++));
                }

                // Left justify
                while (width > 0) {
                    wbuff.append(zfill);
                    width--;
                }
            } // try

            // invalid "%" descriptor - put the % char into the output and
            // continue.
            catch (Exception ex) {
                // Reached when a descriptor is cut off at the end, an argument is missing or null,
                // or a string argument does not parse as a number. The whole descriptor becomes
                // '%' plus the last character read. Arguments already taken stay taken.
                wbuff.append("%");
                wbuff.append((char) c);
            }
        }
        return wbuff.toString();
    }

    /* ----------------------------------------------------------- */
    /*
     * These functions all handle varible argument list processing
     */
    private static char va_char(Object obj) {
        // A String is parsed as a number and used as a char code, so "65" gives 'A'. The char cast
        // keeps only the low 16 bits of a Number.
        if (obj instanceof Character) {
            return ((Character) obj).charValue();
        } else if (obj instanceof Number) {
            return (char) ((Number) obj).intValue();
        } else {
            return (char) Integer.parseInt(obj.toString());
        }
    }

    private static int va_int(Object obj) {
        // A Character gives its code. Other Numbers go through intValue, so a Double of 3.9
        // becomes 3.
        if (obj instanceof Character) {
            return ((Character) obj).charValue();
        } else if (obj instanceof Number) {
            return ((Number) obj).intValue();
        } else {
            return Integer.parseInt(obj.toString());
        }
    }

    private static long va_long(Object obj) {
        if (obj instanceof Character) {
            return ((Character) obj).charValue();
        } else if (obj instanceof Number) {
            return ((Number) obj).longValue();
        } else {
            return Long.parseLong(obj.toString());
        }
    }

    private static String va_string(Object obj) {
        // A null argument throws here and is handled by the catch in v, so it prints as "%s".
        return obj.toString();
    }
}
