/*
 * A transparent BasicEJ drawn with an EscapeComponent. Between start() and stop() it is registered
 * with the display interface under its own name as a data object. It holds the moreAbove and
 * moreBelow flags as bound properties and returns them by name through getValue.
 */
package uk.co.calvanex.system.engine;

import uk.co.calvanex.system.iface.IData;

public class TransparentEJ extends BasicEJ implements IData {

    private boolean moreAbove;
    private boolean moreBelow;
    
    public TransparentEJ() {
        component = new EscapeComponent();
        transparent = true;
    }
   
    /* Register with the display interface as a data object */
    public void start() {
        super.start();
        // Registration uses getName(), so the name must stay the same until stop() removes the
        // same entry.
        displayInterface.addDataObject(getName(),this);
    }
    public void stop() {
        super.stop();
        displayInterface.removeDataObject(getName(),this);
    }

    /* Get MoreAbove Property */
    public boolean getMoreAbove() {
        return moreAbove;
    }
    /* Set MoreAbove Property */
    public void setMoreAbove(boolean value) {
        boolean oldValue = this.moreAbove;
        this.moreAbove = value;
        // A change event goes to listeners; PropertyChangeSupport fires nothing when the old and
        // new values are equal.
        propertyChangeSupport.firePropertyChange("moreAbove", new Boolean(oldValue), new Boolean(value));
    }

    /* Get MoreBelow Property */
    public boolean getMoreBelow() {
        return moreBelow;
    }
    /* Set MoreBelow Property */
    public void setMoreBelow(boolean value) {
        boolean oldValue = this.moreBelow;
        this.moreBelow = value;
        propertyChangeSupport.firePropertyChange("moreBelow", new Boolean(oldValue), new Boolean(value));
    }

    /* -----------------------------------------------------------------------
           Implement IData
       ----------------------------------------------------------------------- */

    public Object getValue(String name) {
        // A null name throws a NullPointerException; names other than the two flags go to
        // BasicEJ.getValue.
        if (name.equals("moreAbove")) {
            return new Boolean(moreAbove);
        } else if (name.equals("moreBelow")) {
            return new Boolean(moreBelow);
        } else {
            return super.getValue(name);
        }
    }

    /* Line selection is ignored */
    public void selectLine(int line) {
    }
}
