/*
 * Builds a yes/no control for one named setting and keeps the stored value and display text in
 * step with it. The token count picks the form: one token is a default, two or three set the
 * stored false and true values plus an optional default, and four or five also set the button
 * labels and switch from a checkbox to a pair of radio buttons. When nothing is stored yet, a
 * value is written at once, and each button's listener writes the chosen value and label back.
 */
package uk.co.calvanex.tools.workbook.editor;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import uk.co.calvanex.tools.workbook.QuotedTokenizer;

public class BooleanEditor extends BasicEditor {
    private String falseValue = "false";
    private String falseText = "No";
    private String trueValue = "true";
    private String trueText = "Yes";

    public JComponent initialize(String name, QuotedTokenizer tokens) {
        super.initialize(name);
        String defaultValue = null;
        boolean useRadio = false;
        // Counts other than one to five keep the field defaults, "false"/"true" shown as No/Yes,
        // with no default and a checkbox.
        switch (tokens.countTokens()) {
            case 1:         // TRUE
                defaultValue = tokens.nextToken();
                break;
            case 2:         // FALSE_VALUE,TRUE_VALUE
            case 3:         // FALSE_VALUE,TRUE_VALUE,TRUE
                falseValue = tokens.nextToken();
                trueValue = tokens.nextToken();
                if (tokens.hasMoreTokens()) {
                    defaultValue = tokens.nextToken();
                }
                break;
            case 4:         // FALSE_VALUE,FALSE_TEXT,TRUE_VALUE,TRUE_TEXT
            case 5:         // FALSE_VALUE,FALSE_TEXT,TRUE_VALUE,TRUE_TEXT,TRUE
                useRadio = true;
                falseValue = tokens.nextToken();
                falseText = tokens.nextToken();
                trueValue = tokens.nextToken();
                trueText = tokens.nextToken();
                if (tokens.hasMoreTokens()) {
                    defaultValue = tokens.nextToken();
                }
                break;
        }
        String initialValue = getStringValue();
        if (initialValue == null) {
            // Without a default, a setting with nothing stored gets its false value written.
            initialValue = (defaultValue != null) ? defaultValue : falseValue;
            setValue(initialValue);
        }
        // Matching ignores case, so a stored "TRUE" counts as true against the default "true"; any
        // value not matching the true value shows as false.
        boolean selected = trueValue.equalsIgnoreCase(initialValue);
        setPrintValue(selected ? trueText : falseText);
        if (useRadio) {
            JRadioButton trueButton = new JRadioButton(trueText);
            trueButton.setSelected(selected);
            JRadioButton falseButton = new JRadioButton(falseText);
            falseButton.setSelected(!selected);
            ButtonGroup group = new ButtonGroup();
            group.add(trueButton);
            group.add(falseButton);
            JPanel panel = new JPanel();
            panel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
            panel.add(trueButton);
            panel.add(falseButton);
            // Only the radio button that becomes selected fires, so the false button inverts its
            // selected state to report false.
            trueButton.addActionListener(new ButtonActionListener(false));
            falseButton.addActionListener(new ButtonActionListener(true));
            return panel;
        } else {
            JCheckBox checkbox = new JCheckBox();
            checkbox.setSelected(selected);
            checkbox.addActionListener(new ButtonActionListener(false));
            return checkbox;
        }
    }

    /**
     * Writes the true or false value and label for the clicked button, with invert flipping what a
     * selected button means.
     */
    class ButtonActionListener implements ActionListener {
        private boolean invert;

        ButtonActionListener(boolean invert) {
            this.invert = invert;
        }

        public void actionPerformed(ActionEvent e) {
            AbstractButton button = (AbstractButton) e.getSource();
            boolean selected = button.isSelected();
            if (invert) {
                selected = !selected;
            }
            setValue(selected ? trueValue : falseValue);
            setPrintValue(selected ? trueText : falseText);
        }
    }
}
