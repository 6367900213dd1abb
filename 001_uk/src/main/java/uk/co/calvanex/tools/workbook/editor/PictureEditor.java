/*
 * Wraps the integer editor so values are stored as "%" + value + picture character and read back
 * with both removed; e.g. with "p", 12 is stored as "%12p" and read as "12".
 */
package uk.co.calvanex.tools.workbook.editor;

import javax.swing.JComponent;

import uk.co.calvanex.tools.workbook.QuotedTokenizer;

public class PictureEditor extends IntegerEditor {
    private String pictureChar;

    @Override
    public JComponent initialize(String name, QuotedTokenizer tokens) {
        // The first token is the picture character; the remaining tokens go to the integer editor.
        pictureChar = tokens.nextToken();
        return super.initialize(name, tokens);
    }

    @Override
    String getStringValue() {
        String s = super.getStringValue();
        if (s != null) {
            if (s.startsWith("%")) {
                s = s.substring(1);
            }
            if (s.endsWith(pictureChar)) {
                s = s.substring(0, s.length() - pictureChar.length());
            }
        }
        return s;
    }

    @Override
    void setValue(Object value) {
        super.setValue("%" + value + pictureChar);
    }
}
