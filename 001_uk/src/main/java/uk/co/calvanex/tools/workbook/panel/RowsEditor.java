package uk.co.calvanex.tools.workbook.panel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComboBox;

/**
 * An editor for a panel's rows.
 */
public class RowsEditor extends CommonButtonEditor {
    /**
     * The range of rows.
     */
    private static final int    MIN_ROWS = 4;
    /**
     * The loop stops before MAX_ROWS, so the offered values are 4 to 19.
     */
    private static final int    MAX_ROWS = 20;

    /**
     * Construct a rows editor for a panel using an owner.
     *
     * @param owner  The owner of the rows.
     */
    public RowsEditor(final IPanelEditor owner) {
        super();

        // The combo box for row selection.
        final JComboBox combo = new JComboBox();
        addComponent(combo, "Rows");

        // Add the items to select from.
        for (int i = MIN_ROWS; i < MAX_ROWS; i++) {
            combo.addItem(Integer.toString(i));
        }

        // Set the selected item.
        combo.setSelectedItem(Integer.toString(owner.getRows()));

        // Add a listener to the combo box.
        combo.addItemListener(new ItemListener() {
            // There is no comparison here, so each change calls setRows and markDirty once for the
            // deselect event and once for the select event.
            public void itemStateChanged(ItemEvent e) {
                owner.setRows(Integer.parseInt((String)combo.getSelectedItem()));
                owner.markDirty();
            }
        });
    }
}
