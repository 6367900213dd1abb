/*
 * Reads a string as consecutive fixed-width fields from a cursor that getNextSection advances and
 * skip or rewind moves, each clamped to the string's bounds.
 */
package uk.co.calvanex.util;

public class StringCutter {
    
    protected String data;
    protected int location = 0;
    protected int length = 0;
    
    public StringCutter (String value) {
       data = value;
       length = value.length();
       location = 0;
    }
        
    /**
     * A field running past the end is cut short, and its text is trimmed. An all-space field gives
     * null, while "ab  " at width 4 gives "ab".
     */
    public String getNextSection(int value) {
        int nextLocation = location + value;
        if (nextLocation > length) {
            nextLocation = length;
        }
        String temp = data.substring(location, nextLocation);
        temp = temp.trim();
        if (temp.length() == 0) {
            temp = null;
        }
        location = nextLocation;
        return temp;
    }

    public void skip(int value) {
        location = location + value;
        if (location > length) {
            location = length;
        }
    }

    public void rewind(int value) {
        location = location - value;
        if (location < 0) {
            location = 0;
        }
    }

    public void rewind() {
        location = 0;
    }

}
