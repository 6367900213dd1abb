/*
 * Shows value/text token pairs in a multi-select list whose selection mirrors a stored Vector of
 * values; each selection change stores a fresh Vector of all selected values in list order.
 */
package uk.co.calvanex.tools.workbook.editor;

import java.awt.Dimension;
import java.util.Vector;

import javax.swing.DefaultListModel;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import uk.co.calvanex.tools.workbook.QuotedTokenizer;

public class SelectMultiEditor extends BasicEditor {
    public JComponent initialize(String name, QuotedTokenizer tokens) {
        super.initialize(name);
        Object storedValue = getValue();
        // Anything other than a stored Vector leaves every option unselected, and nothing is
        // stored until the selection changes.
        Vector initialValues = (storedValue instanceof Vector) ? (Vector) storedValue : new Vector();
        DefaultListModel model = new DefaultListModel();
        final JList list = new JList(model);
        final Vector values = new Vector();
        int index = 0;
        while (tokens.hasMoreTokens()) {
            String optionValue = tokens.nextToken();
            String optionText = tokens.nextToken();
            boolean selected = initialValues.contains(optionValue);
            model.addElement(optionText);
            values.addElement(optionValue);
            if (selected) {
                list.addSelectionInterval(index, index);
            }
            index++;
        }
        JScrollPane pane = new JScrollPane(list, JScrollPane.VERTICAL_SCROLLBAR_ALWAYS, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
        Dimension d = list.getPreferredSize();
        // Adds two scrollbar widths to leave room beside the list for the always-shown vertical
        // scrollbar.
        int width = d.width + 2 * (pane.getVerticalScrollBar().getPreferredSize().width);
        int height = d.height;
        // More than four options shrink the height to about four rows; e.g. 10 options at 160
        // pixels give 160*4/10 = 64.
        if (index > 4) {
            height = height * 4 / index;
        }
        pane.setPreferredSize(new Dimension(width, height));
        list.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent e) {
                // Rebuilds the whole selection each time rather than tracking the changed range.
                Vector v = new Vector();
                for (int i = 0; i < values.size(); i++) {
                    if (list.isSelectedIndex(i)) {
                        v.addElement(values.elementAt(i));
                    }
                }
                setValue(v);
            }
        });
        return pane;
    }
}
