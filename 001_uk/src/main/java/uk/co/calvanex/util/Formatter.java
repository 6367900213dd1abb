package uk.co.calvanex.util;

/**
* Pad and justify functions;
*/ 
public class Formatter {
    /**
    * Left pads a string with _char_ in order to make the string _length_ characters.
    * First thing defined an StringBuffer of _length_ positions and fills them all
    * with _char_; then it inserts the input value in that buffer, casts back to string
    * and truncates to _length_ characters.
    */

    public static String pad(char c, int length, String value) {
        /* delegate to prepend to avoid duplicating functionality */
        return prepend(c, length, value);
    }

    /**
    * Add a left pad of "0"s to a number that is less than the
    * <code>strlen</code>.
    */

    public static String padInt(int intToPad, int strlen) {
        // Wider numbers lose leading digits: 12345 at width 3 gives "345". A minus sign stays
        // where it falls: -5 at width 4 gives "00-5".
        return pad('0', strlen, (new Integer(intToPad)).toString());
    }


    /**
    * Left pads a string with _char_ in order to make the string _length_ characters.
    * First thing defined an StringBuffer of _length_ positions and fills them all
    * with _char_; then it inserts the input value in that buffer, casts back to string
    * and truncates to _length_ characters.
    */
    public static String prepend(char c, int length, String value) {
        // need to check input;
        StringBuffer buffer = new StringBuffer(length);
        for(int i=0; i<length; i++)
            buffer.insert(i, c);
        buffer = buffer.append(value);
        String temp = buffer.toString();
        // Keeps the last length characters. prepend('0', 4, "7") gives "0007", and prepend('0', 2,
        // "123") gives "23", dropping from the left.
        int start = temp.length()-length;
        return temp.substring(start);
   }

    /**
    * Right pads a string with _char_ in order to make the string _length_ characters.
    * First thing defined an StringBuffer of _length_ positions and fills them all
    * with _char_; then it inserts the input value in that buffer, casts back to string
    * and truncates to _length_ characters.
    */
    public static String append(char c, int length, String value) {
        // need to check input;
        StringBuffer buffer = new StringBuffer(length);
        for(int i=0; i<length; i++)
              buffer.insert(i, c);
        buffer = buffer.insert(0, value);
        String temp = buffer.toString();
        // Keeps the first length characters. append(' ', 4, "ab") gives "ab  ", and append(' ', 2,
        // "abcd") gives "ab".
        return temp.substring(0,length);
    }
}
