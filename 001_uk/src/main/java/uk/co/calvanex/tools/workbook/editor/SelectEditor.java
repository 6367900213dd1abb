/*
 * Builds a drop-down from value/text token pairs, selects the option matching the stored value,
 * and on each change stores the chosen value and shows its text.
 */
package uk.co.calvanex.tools.workbook.editor;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import uk.co.calvanex.tools.workbook.QuotedTokenizer;

public class SelectEditor extends BasicEditor {
    public JComponent initialize(String name, QuotedTokenizer tokens) {
        super.initialize(name);
        String initialValue = getStringValue();
        final JComboBox combo = new JComboBox();
        final Vector values = new Vector();
        int index = 0;
        while (tokens.hasMoreTokens()) {
            String optionValue = tokens.nextToken();
            String optionText = tokens.nextToken();
            // With nothing stored, the first option's value is stored and it becomes the
            // selection, so the setting is filled in before any user choice.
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
            }
            index++;
        }
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // The values Vector shares indices with the combo items, so the selected index
                // picks the value to store.
                setValue(values.elementAt(combo.getSelectedIndex()));
                setPrintValue(combo.getSelectedItem().toString());
            }
        });
        return combo;
    }
}
