package uk.co.calvanex.util;

import java.awt.Font;
import java.awt.Graphics;

/**
 * Makes the euro sign drawable.
 */
public class FontFix {
    private static final char EURO = '\u20AC';

    /**
     * If the current font of g cannot show the euro sign, switches g to the Dialog font of the
     * same style and size when that one can; otherwise leaves g alone.
     */
    public static void fixForEuro(Graphics g) {
        Font font = g.getFont();
        if (font == null || font.canDisplay(EURO))
            return;
        Font dialog = new Font(Font.DIALOG, font.getStyle(), font.getSize());
        if (dialog.canDisplay(EURO))
            g.setFont(dialog);
    }
}
