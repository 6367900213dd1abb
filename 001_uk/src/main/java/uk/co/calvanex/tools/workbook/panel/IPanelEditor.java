package uk.co.calvanex.tools.workbook.panel;

import java.util.Iterator;

/**
 * Interface implemented by all button panel editors.
 */
public interface IPanelEditor {
    /**
     * Name of a button with nothing assigned.
     */
    String NONE = "(none)";

    /**
     * Initialise the editor.
     */
    void initialize();

    /**
     * Get the name of the editor. This is the panel name.
     *
     * @return The name of the editor.
     */
    String getName();

    /**
     * Get all the panel names known by this editor.
     *
     * @return Iterator containing all of the known panel names.
     */
    Iterator getPanelNames();

    /**
     * Convenience method to select a particular panel. No controller
     * will notify other editors.
     *
     * @param name  The name of the panel to select.
     */
    void selectPanel(String name);

    /**
     * Get the number of rows
     *
     * @return The number of rows.
     */
    int getRows();

    /**
     * Set the number of rows.
     *
     * @param rows  The number of rows.
     */
    void setRows(int rows);

    /**
     * Query if this editor contains dirty calvanex.
     *
     * @return true if there are unsaved changes, false if not
     */
    boolean isDirty();

    /**
     * Notify this editor that modifications have occurred to the calvanex.
     */
    void markDirty();

    /**
     * Save the calvanex.
     */
    void save();
}
