/*
 * Reader definition that starts a record at 'c' or 'C' with no lead-in character, ends it at a
 * newline taken from typed key events within 1200, and rebuilds the track text.
 */
package uk.co.calvanex.system.jpos;

public class WincorNixdorfMSR extends MSR {

	protected String deviceName() { return "WincorNixdorf.MSR"; }
	protected int deviceVersion() { return 1; }
    protected char leadinChar() { return (char)-1; }
    protected boolean isStartOfInput(char ch) { return ch == 'c' || ch == 'C'; }
    protected char leadoutChar() { return '\n'; }
    protected int maxTimeout() { return 1200; }
    protected boolean useTyped() { return true; }

	
	// Rebuild the track data from the raw input, dropping the extra characters around each track
	protected String cookInput(String s) 
	{
		// Unexpected layouts return unchanged; "abcD1?efghD2?uvwxyz" becomes "%D1?;D2?".
		int track1end = s.indexOf('?');
		int track2end = s.indexOf('?', track1end + 1);
		if (track1end < 3) return s;
		if (track2end < 0) 
		{
			if (track1end < 6 || track1end != s.length() - 7) return s;
			return ";" + s.substring(7, track1end + 1);
		}
		if (track2end < track1end + 5 || track2end != s.length() - 7) return s;
		return "%" + s.substring(3, track1end + 1) + ";" + s.substring(track1end + 5, track2end + 1);
	}
	

}
