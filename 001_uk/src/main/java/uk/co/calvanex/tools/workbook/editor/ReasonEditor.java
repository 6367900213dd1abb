/*
 * Edits a list of reason strings stored as one Vector under the editor's name. The list starts
 * from the stored Vector or, if none is stored, from the tokens; the text field adds entries and
 * the X button removes selected ones. The list model and the Vector are changed together, and the
 * Vector is stored again after each change.
 */
package uk.co.calvanex.tools.workbook.editor;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;

import uk.co.calvanex.tools.workbook.QuotedTokenizer;

public class ReasonEditor extends BasicEditor {
    private Vector reasons;

    public JComponent initialize(String name, QuotedTokenizer tokens) {
        super.initialize(name);
        Object storedValue = getValue();
        // A stored value that is not a Vector is ignored and replaced from the tokens.
        reasons = (storedValue instanceof Vector) ? (Vector) storedValue : null;
        if (reasons == null) {
            reasons = new Vector<String>();
            while (tokens.hasMoreTokens()) {
                reasons.addElement(tokens.nextToken());
            }
            setValue(reasons);
        }
        final DefaultListModel model = new DefaultListModel();
        for (int i = 0; i < reasons.size(); i++) {
            model.addElement(reasons.elementAt(i));
        }
        final JList list = new JList(model);
        list.setVisibleRowCount(5);
        final JTextField newReason = new JTextField(10);
        newReason.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                String s = newReason.getText();
                // Pressing Enter adds the text unless it is empty or already listed, then clears
                // the field either way.
                if (s.length() > 0 && !model.contains(s)) {
                    model.addElement(s);
                    reasons.addElement(s);
                    setValue(reasons);
                }
                newReason.setText("");
            }
        });
        JButton delReason = new JButton("X");
        delReason.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                // Walks from the end so removing an entry does not shift the indices still to be
                // checked; model and Vector share indices, so the same index is removed from both.
                for (int i = model.getSize() - 1; i >= 0; i--) {
                    if (list.isSelectedIndex(i)) {
                        model.remove(i);
                        reasons.removeElementAt(i);
                        setValue(reasons);
                    }
                }
            }
        });
        JScrollPane scrollPane = new JScrollPane(list);
        JPanel buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        buttonPanel.add(newReason);
        buttonPanel.add(delReason);
        JPanel panel = new JPanel();
        panel.setLayout(new BorderLayout());
        panel.add("North", buttonPanel);
        panel.add("Center", scrollPane);
        return panel;
    }

    @Override
    public String getPrintValue() {
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < reasons.size(); i++) {
            if (i > 0) {
                s.append(',');
            }
            s.append(reasons.elementAt(i));
        }
        return s.toString();
    }
}
