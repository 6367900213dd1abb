package uk.co.calvanex.tools.workbook.panel;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Theme independent super class of button editors.
 */
public abstract class CommonButtonEditor extends JPanel {
    /**
     * Shared by every editor instance, so only one button across all editors is highlighted at a
     * time.
     */
    private static JButton editedButton;
    private static Color editedColor;

    /**
     * Construct a button editor.
     */
    CommonButtonEditor() {
        super();

        setLayout(new GridBagLayout());
    }

    /**
     * Mark as button as being edited with a highlighted colour.
     *
     * @param theButton  The button to highlight.
     */
    void markAsBeingEdited(JButton theButton) {
        // Revert any previous button.
        if (editedButton != null) {
            // Restore the previous button's own colour before another button takes the highlight.
            editedButton.setBackground(editedColor);
        }

        // Highlight the edited button.
        editedButton = theButton;
        // The colour must be saved before it is set to red, or the revert would restore red.
        editedColor = theButton.getBackground();
        theButton.setBackground(Color.red);
    }

    /**
     * Add a JComponent to this panel.
     *
     * @param comp  The JComponent to add.
     *
     * @param text  The label to use with the component.
     */
    void addComponent(JComponent comp, String text) {
        // Declare a panel.
        JPanel labelPanel = new JPanel();

        // Set a grid layout.
        labelPanel.setLayout(new GridLayout(1, 2));

        // Add a label to the panel.
        labelPanel.add(new JLabel(text, SwingConstants.LEFT));
        // The control sits in a left-aligned FlowLayout with zero gaps so it keeps its preferred
        // size instead of stretching to fill its grid cell.
        JPanel controlPanel = new JPanel();
        controlPanel.setLayout(new FlowLayout(FlowLayout.LEFT, 0, 0));
        controlPanel.add(comp);
        labelPanel.add(controlPanel);

        // Set the full panel filling the gridwidth.
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.fill = GridBagConstraints.BOTH;
        // REMAINDER ends the grid row, so each call stacks a new label/control row under the
        // previous one.
        constraints.gridwidth = GridBagConstraints.REMAINDER; // last
        constraints.insets = new Insets(8, 8, 8, 8);
        add(labelPanel, constraints);
    }
}
