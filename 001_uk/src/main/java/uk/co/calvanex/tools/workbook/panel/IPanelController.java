package uk.co.calvanex.tools.workbook.panel;

/**
 * Controller used to track state for the panel editor.
 */
public interface IPanelController {
    /**
     * Get an array of panel names.
     *
     * @return The array of panel names.
     */
    String[] getPanelNames();

    /**
     * Get an array of panel editors.
     *
     * @return The array of panel editors.
     */
    IPanelEditor[] getPanelEditors();

    /**
     * Initialise the controller.
     */
    void initialize();

    /**
     * Query if the calvanex have been modified.
     *
     * @return true if the calvanex have been modified.
     */
    boolean isDirty();

    /**
     * Save the calvanex.
     */
    void save();

    /**
     * Create a tabId for a panel.
     *
     * @param panelName  The panel name.
     *
     * @return The tabId that was created.
     */
    String tabId(String panelName);

    /**
     * Get the next panel id.
     *
     * @return The next panel id.
     */
    String nextId();
}
