/*
 * Keyboard input raised by a product selection. Its source is Keyboard plus the action name, and
 * it keeps the action, its type and the panel name, row and column of the selection for the
 * IProductSelectionInput getters.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.iface.IProductSelectionInput;

public class ProductSelectionInput extends Input implements IProductSelectionInput
{
    String              action;
    long                actionType;
    String              panelName;
    int                 row;
    int                 column;

    public ProductSelectionInput(String action, String data, long actionType,
    String panelName, int row, int column)
    {
        // The source name is built from the action, so an action Sale gives Keyboard.Sale.
        super("Keyboard."+action,data,true,true);
        this.action = action;
        this.actionType = actionType;
        this.panelName = panelName;
        this.row = row;
        this.column = column;
    }

    /************************************/
    /* IProductSelectionInput Methods */
    /************************************/

    public String getAction()
    {
        return action;
    }

    public long getActionType()
    {
        return actionType;
    }

    public String getPanelName()
    {
        return panelName;
    }

    public int getRow()
    {
        return row;
    }

    public int getColumn()
    {
        return column;
    }
}
