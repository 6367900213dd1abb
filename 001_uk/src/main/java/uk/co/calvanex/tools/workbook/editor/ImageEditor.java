/*
 * Offers a drop-down of value/text pairs from the tokens and shows a picture loaded from the
 * chosen value plus ".gif", storing the value and its text whenever the choice changes.
 */
package uk.co.calvanex.tools.workbook.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

import uk.co.calvanex.tools.workbook.QuotedTokenizer;

public class ImageEditor extends BasicEditor {
    public JComponent initialize(String name, QuotedTokenizer tokens) {
        super.initialize(name);
        String initialValue = getStringValue();
        final JLabel picture = new JLabel();
        final JComboBox combo = new JComboBox();
        // Holds option values at the same indices as the combo's texts, so a selected index maps
        // back to its value.
        final Vector values = new Vector();
        int index = 0;
        while (tokens.hasMoreTokens()) {
            String optionValue = tokens.nextToken();
            String optionText = tokens.nextToken();
            // With nothing stored, the first option becomes the stored value; e.g. tokens
            // red,Red,blue,Blue store "red", select index 0 and show red.gif.
            if (initialValue == null) {
                initialValue = optionValue;
                setValue(initialValue);
                setPrintValue(optionText);
            }
            boolean selected = optionValue.equals(initialValue);
            combo.addItem(optionText);
            values.addElement(optionValue);
            if (selected) {
                combo.setSelectedIndex(index);
                setPrintValue(optionText);
                picture.setIcon(new ImageIcon(optionValue + ".gif"));
            }
            index++;
        }
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String value = (String) values.elementAt(combo.getSelectedIndex());
                // The picture is reloaded from the new value on every change.
                picture.setIcon(new ImageIcon(value + ".gif"));
                setValue(value);
                setPrintValue(combo.getSelectedItem().toString());
            }
        });
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add("North", combo);
        panel.add("Center", picture);
        return panel;
    }
}
