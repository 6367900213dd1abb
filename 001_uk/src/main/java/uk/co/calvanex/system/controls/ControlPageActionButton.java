/*
 * An image button that pages a ControlPageLayout found by applet name, with "ControlPager" as the
 * default name. In the up direction a click calls pageUp, otherwise pageDown. The button also
 * listens for the layout's change events and enables itself only when the layout can still move in
 * its direction.
 */
package uk.co.calvanex.system.controls;

import java.applet.AppletContext;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class ControlPageActionButton extends ImageButtonControl
    implements ActionListener, PropertyChangeListener {
        
    ControlPageLayout pageLayout;
    String pageLayoutName = "ControlPager";
    boolean topDirection;
    boolean listenerAdded;
    
    public ControlPageActionButton() {
    }
    
    protected ControlPageActionButton(boolean dummy)
    {
    }
    
    public void start() {
        super.start();
        // The action listener is added once per start/stop cycle. The layout is looked up and
        // listened to only on the first start, and stop does not remove that property listener.
        if (!listenerAdded) {
            listenerAdded = true;
            addActionListener(this);
        }
        if (pageLayout == null) {
            AppletContext context = getAppletContext();
            pageLayout = (ControlPageLayout) context.getApplet(pageLayoutName);
            pageLayout.addPropertyChangeListener(this);
        }
    }
    
    public void stop() {
        super.stop();
        if (listenerAdded) {
            listenerAdded = false;
            removeActionListener(this);
        }
    }
    
    public void setControlPageLayout(String name) {
        pageLayoutName = name;
    }        
            
    public String getControlPageLayout() {
        return pageLayoutName;
    }        
            
    public void setUpDirection(boolean direction) {
        topDirection = direction;
        // An up button starts disabled because the layout starts at its first control, where
        // paging up is not possible.
        if (direction) {
            component.setEnabled(false);
        }
    }        
            
    public boolean getUpDirection() {
        return topDirection;
    }
    
    public void actionPerformed(java.awt.event.ActionEvent evt) {
        if (topDirection)
            pageLayout.pageUp();
        else
            pageLayout.pageDown();
    }
    
    /**
     * Change events carry no values, so the button asks the layout directly whether it can still
     * page in its direction, and repaints only when the enabled state flips.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        boolean enable = true;
        if (topDirection)
            enable = pageLayout.canPageUp();
        else
            enable = pageLayout.canPageDown();
        if (enable != component.isEnabled()) {
            component.setEnabled(enable);
            component.repaint();
        }
    }
}
