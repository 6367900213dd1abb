package uk.co.calvanex.tools.workbook.editor;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import uk.co.calvanex.tools.workbook.QuotedTokenizer;

public class IntegerEditor extends BasicEditor {
    public JComponent initialize(String name, QuotedTokenizer tokens) {
        super.initialize(name);
        // The one optional token is the default. A missing setting is written back at once, using
        // that default or else 0.
        String defaultValue = tokens.hasMoreTokens() ? tokens.nextToken() : "0";
        String initialValue = getStringValue();
        if (initialValue == null) {
            initialValue = defaultValue;
            setValue(initialValue);
        }
        setPrintValue(initialValue);
        final JTextField field = new JTextField(initialValue, 8);
        field.setHorizontalAlignment(JTextField.RIGHT);
        field.getDocument().addDocumentListener(new DocumentListener() {
            public void insertUpdate(DocumentEvent e) {
                changed();
            }

            public void removeUpdate(DocumentEvent e) {
                changed();
            }

            public void changedUpdate(DocumentEvent e) {
                changed();
            }

            // Only text that is a whole number is stored; anything else keeps the last number.
            private void changed() {
                String s = field.getText().trim();
                try {
                    Integer.parseInt(s);
                } catch (NumberFormatException ex) {
                    return;
                }
                setValue(s);
                setPrintValue(s);
            }
        });
        return field;
    }
}
