package uk.co.calvanex.system.util;

import java.awt.Font;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.StringTokenizer;

import uk.co.calvanex.util.Lru;

/**
This class is used mainly by the GUI subsystem to return a Java Fonts object
from a preferences specification of the form:  Name,Size,BoldItalic.
Optionally, the specifications style(s) qualifier may be omitted.
This class will also perform any of the Microsoft specific translations
of the font name.  Using this class you can set 'Arial,14,Plain' in the
preferences and regardless if the application is run on Microsoft Windows
or on Unix, the specified FontX object will be returned.  Without this
class, on Unix you would have to specify the Sun Microsystems equivalent
font which is grossly unsatisfactory.
*/
public class FontName {
    private static Properties properties = null;
    private static Lru lru = new Lru(101);

    static {

        // initialize the properties object for the font translation file
        try {
            // If the file cannot be opened, properties stays null and no translation is attempted.
            InputStream inp = new ConfigFile("font.properties").getBufferedInputStream();
            properties = new Properties();
            properties.load(inp);
            inp.close();
        } catch (IOException e) { }
    }

    // retrieve the font matching the style specification
    public static Font getFont(String name) {

        // get the font specification from cache
        Font font = (Font)lru.get(name);
        if (font != null)
            return font;

        // otherwise parse the specification from the supplied name
        String face = "";
        int size = 12;
        int style = Font.PLAIN;

        StringTokenizer tok = new StringTokenizer(name, ",");
        if (tok.hasMoreTokens())
            face = tok.nextToken();
        if (tok.hasMoreTokens())
            try {
                // A non-numeric second token is consumed and the size stays 12, so style words are
                // only read from the third token on.
                size = Integer.parseInt(tok.nextToken());
            } catch (NumberFormatException e) { }

        // translate the descriptive style to the Java equivalent
        while (tok.hasMoreTokens()) {
            // Style words are case-insensitive and unknown ones are ignored. "plain" clears any
            // bold or italic given earlier.
            String s = tok.nextToken().toLowerCase();
            if (s.equals("plain"))
                style = Font.PLAIN;
            else if (s.equals("bold"))
                style |= Font.BOLD;
            else if (s.equals("italic"))
                style |= Font.ITALIC;
            else if (s.equals("bolditalic") || s.equals("italicbold"))
                style |= Font.BOLD | Font.ITALIC;
        }

        // if we are running against M$ Windows, then use the translated
        // font if it is defined for the specified name (translated fonts
        // are not cached)
        if (properties != null) {
            String msFont = properties.getProperty(face.toLowerCase());
            if (msFont != null)
                try {
                    // The class is loaded by reflection so this code still runs where
                    // com.ms.awt.FontX is absent. Any failure here falls through to a standard
                    // Font.
                    Class theClass = Class.forName("com.ms.awt.FontX");
                    Class[] parameterTypes = { String.class, int.class, int.class };
                    Object[] parameterValues = { msFont, new Integer(style), new Integer(size) };
                    // This return skips the cache, so translated fonts are rebuilt on every call.
                    return (Font)theClass.getConstructor(parameterTypes).newInstance(parameterValues);
                } catch (Exception e) { }
        }

        // create the font and cache the result for future access
        font = new Font(face, style, size);
        // Fonts are keyed by the exact specification string, so "Arial,14" and "arial,14" are
        // cached separately.
        lru.put(name, font);
        return font;
    }
}
