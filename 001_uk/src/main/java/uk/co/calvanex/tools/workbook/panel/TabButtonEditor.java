package uk.co.calvanex.tools.workbook.panel;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Iterator;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * An editor for tab buttons.
 */
public class TabButtonEditor extends CommonButtonEditor {
    /**
     * Construct a tab button editor for a button using an owner.
     *
     * @param owner  The owner of the button.
     *
     * @param theButton  The button to edit.
     */
    public TabButtonEditor(final IPanelEditor owner, final JButton theButton) {
        super();

        // Highlight the edited button.
        markAsBeingEdited(theButton);

        // The label.
        final JTextField labelText = new JTextField(12);
        addComponent(labelText, "Label");

        // Initialise the content.
        labelText.setText(theButton.getLabel());
        labelText.setEnabled(!IPanelEditor.NONE.equals(theButton.getName()));

        // Add a 'focus lost' listener to the label field.
        labelText.addFocusListener(new FocusAdapter() {
            /** {@inheritDoc} */
            public void focusLost(FocusEvent e) {
                String s = labelText.getText();
                if (!s.equals(theButton.getLabel())) {
                    theButton.setLabel(s);
                    owner.markDirty();
                }
            }
        });

        // Add an 'accepted' listener to the label field.
        labelText.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = labelText.getText();
                if (!s.equals(theButton.getLabel())) {
                    theButton.setLabel(s);
                    owner.markDirty();
                }
            }
        });

        // The combo box for the target panel.
        final JComboBox combo = new JComboBox();
        // Editable, so a panel name that is not yet in the list can be typed in.
        combo.setEditable(true);
        addComponent(combo, "Panel");

        // Add the items to select from.
        Iterator iter = owner.getPanelNames();
        // The combo shows the names in the owner's iterator order. If none matches the button's
        // name, the first name added stays selected.
        while (iter.hasNext()) {
            String name = (String)iter.next();
            combo.addItem(name);
            if (name.equals(theButton.getName())) {
                combo.setSelectedItem(name);
            }
        }

        // Add a listener to the combo box.
        combo.addItemListener(new ItemListener() {
            // Typing a name and pressing Enter also fires this listener. The name comparison
            // filters out the paired deselect event.
            public void itemStateChanged(ItemEvent e) {
                String name = (String) combo.getSelectedItem();
                if (!name.equals(theButton.getName())) {
                    theButton.setName(name);

                    if (name.equals(IPanelEditor.NONE)) {
                        theButton.setLabel("");
                        labelText.setText("");
                        labelText.setEnabled(false);
                    }
                    else {
                        labelText.setEnabled(true);
                    }

                    // After the button is retargeted, the owner switches to the chosen panel.
                    owner.selectPanel(name);
                    owner.markDirty();
                }
            }
        });
    }
}
