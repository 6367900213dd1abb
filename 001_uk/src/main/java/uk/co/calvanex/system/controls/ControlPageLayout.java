/*
 * Scrolls a vertical column of named applets through this component's area. A comma-separated name
 * list is stored by setControlList and resolved to applets through the AppletContext on start. On
 * the first page move, the row height, width, gap and page size are measured from the first two
 * controls and from this component's bounds. pageUp and pageDown then move each control to its new
 * row, or to negative coordinates when it falls outside the area, and notify all registered
 * property listeners so paging buttons can update.
 */
package uk.co.calvanex.system.controls;

import java.applet.AppletContext;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.StringTokenizer;
import java.util.Vector;

import uk.co.calvanex.system.engine.BasicComponent;

public class ControlPageLayout extends BasicComponent {
    
    /**
     * Draws nothing; it only occupies the area the controls scroll through.
     */
    public class ControlPanel extends Component {
    
        public ControlPanel() {
        }
    
        public void paint(Graphics g) { }
    }

    String[] controlNameList;
    /**
     * Parallel to controlNameList, and filled in start only while it is still null.
     */
    Component[] controlList;
    /**
     * Number of rows moved by each page action.
     */
    int pageStep = 1;
    Vector listeners;
    int topOffset;
    int leftOffset;
    int controlGap;
    int controlHeight;
    int controlWidth;
    /**
     * Zero means the geometry has not yet been measured by checkInitDetails.
     */
    int pageSize;
    /**
     * Index of the control shown in the top row.
     */
    int topIndex;

    public ControlPageLayout() {
        component = new ControlPanel();
        listeners = new Vector(1, 1);
        transparent = true;
    }

    private void callListeners() {
        // The event carries null old and new values, so listeners must query canPageUp and
        // canPageDown themselves.
        PropertyChangeEvent evt = new PropertyChangeEvent(this, "State", null, null);

        for (int i = 0; i < listeners.size(); i++) {
            PropertyChangeListener listener = (PropertyChangeListener) listeners.elementAt(i);

            listener.propertyChange(evt);
        }
    }

    /**
     * This needs at least two resolved controls, laid out in a column in their initial positions.
     * For example, a first control at y=10 with height 20, a second at y=35, and bounds of y=0,
     * height 106 give gap 5 and dist 96. 96/25 is 3 remainder 21, and since 21 > 20 a partly
     * spaced fourth row counts, so pageSize is 4.
     */
    private void checkInitDetails() {
        if (pageSize == 0) {
            topIndex = 0;
            Component c = controlList[0];
            Rectangle r = c.getBounds();
            topOffset = r.y;
            controlHeight = r.height;
            controlWidth = r.width;
            leftOffset = r.x;
            c = controlList[1];
            Rectangle r1 = c.getBounds();
            controlGap = r1.y - (r.y + r.height);
            r = getBounds();

            int dist = r.y + r.height - topOffset;
            pageSize = dist / (controlHeight + controlGap);
            if (dist % (controlHeight + controlGap) > controlHeight)
                pageSize++;
        }
    }

    public void setControlList(String list) {
        if (list == null) {
            controlList = null;
            controlNameList = null;
        } else {
            // StringTokenizer skips empty tokens, so "a,,b" yields two names.
            StringTokenizer tokens = new StringTokenizer(list, ",");
            int count = tokens.countTokens();
            controlNameList = new String[count];
            int i = 0;

            while (tokens.hasMoreTokens()) {
                controlNameList[i] = tokens.nextToken();
                i++;
            }
        }
    }

    public String getControlList() {
        if (controlNameList == null)
            return null;
 
        StringBuffer buffer = new StringBuffer();
        for (int i = 0; i < controlNameList.length; i++) {
            if (i > 0)
                buffer.append(",");
            buffer.append(controlNameList[i]);
        }

        return buffer.toString();
    }

    public void setPageStep(int pageStep) { this.pageStep = pageStep; }
    public int getPageStep() { return pageStep; }

    public void start() {
        component.setBackground(Color.yellow);

        if ((controlList == null) && (controlNameList != null)) {
            controlList = new Component[controlNameList.length];
            AppletContext context = getAppletContext();

            for (int i = 0; i < controlNameList.length; i++) {
                String name = controlNameList[i];
                controlList[i] = context.getApplet(name);
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        listeners.addElement(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        listeners.removeElement(listener);
    }
    
    /**
     * Before the first page move pageSize is 0, so canPageDown is true whenever topIndex is below
     * the number of controls.
     */
    public boolean canPageUp() {
        return topIndex > 0;
    }

    public void pageUp() {
        checkInitDetails();

        Rectangle rect = getBounds();
        if (topIndex == 0)
            return;

        int jump = pageStep;

        // The jump is clamped so the top row never goes past index 0. For example, with topIndex 2
        // and pageStep 3 the jump is 2, and control i lands in row i.
        if (pageStep > topIndex)
            jump = topIndex;

        for (int i = 0; i < controlList.length; i++) {
            Component c = controlList[i];
            // The row index is i - topIndex + jump, the control's position after the move, times
            // height plus gap.
            int top = topOffset + (i - topIndex + jump) * controlHeight + 
                (i - topIndex + jump) * controlGap;

            if ((top + controlHeight <= rect.y + rect.height) && (top >= rect.y))
                c.setBounds(leftOffset, top, controlWidth, controlHeight);
            else
                c.setBounds(-controlWidth, -controlHeight, controlWidth, controlHeight);
        }

        topIndex -= jump;

        if (topIndex < 0)
            topIndex = 0;

        callListeners();
    }

    public boolean canPageDown() {
        return topIndex + pageSize < controlList.length;

    }

    public void pageDown() {
        checkInitDetails();

        Rectangle rect = getBounds();
        if (topIndex + pageSize >= controlList.length)
            return;

        int jump = pageStep;

        for (int i = 0; i < controlList.length; i++) {
            Component c = controlList[i];
            // The row index is i - topIndex - jump. With topIndex 0 and step 1, control 1 moves to
            // row 0 at topOffset.
            int top = topOffset + (i - topIndex - jump) * controlGap + 
                (i - topIndex - jump) * controlHeight;

            // Controls at or above the current top index are always parked, whatever their
            // computed row.
            if ((i > topIndex) && (top >= rect.y) && (top + controlHeight <= rect.y + rect.height))
                c.setBounds(leftOffset, top, controlWidth, controlHeight);
            else
                c.setBounds(-controlWidth, -controlHeight, controlWidth, controlHeight);
        }

        topIndex += jump;

        // The jump is not clamped before the move, so topIndex is capped afterwards at the last
        // control.
        if (topIndex >= controlList.length)
            topIndex = controlList.length - 1;

        callListeners();
    }
}
