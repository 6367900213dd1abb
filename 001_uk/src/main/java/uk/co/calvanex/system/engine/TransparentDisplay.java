/*
 * A transparent display drawn with a LightLabel. The text, alignment and text padding are applied
 * together whenever text is set. At design time the label shows placeholder text, and a change of
 * justification redraws it.
 */
package uk.co.calvanex.system.engine;

import java.awt.Component;
import java.beans.Beans;

import uk.co.calvanex.util.LightLabel;

public class TransparentDisplay extends BasicDisplay {

    /* Properties */
    protected int iconTopPadding = 0;
    /**
     * The text paddings are applied only in setText, so changing one has no effect until the next
     * text update.
     */
    protected int iconLeftPadding = 0;
    protected int topTextPadding = 0;
    protected int leftTextPadding = 0;

    public TransparentDisplay() {
        // setText and getText cast the component to LightLabel, so an override of getLabel must
        // return one.
        component = getLabel();
        if (Beans.isDesignTime()) ((LightLabel)component).setText("Data Field");
        transparent = true;
    }

    public Component getLabel() {
        return new LightLabel();
    }
    
    public void setJustification(int value) {
        super.setJustification(value);
        if (Beans.isDesignTime()) {
            // Only at design time is the current text set again with the new alignment, so a
            // builder preview shows the change at once.
            int alignment = (value == RIGHT ? 2 : 0);
            setText(getText(),alignment);
        }
    }

    /* Set text on the component */
    protected void setText(String text, int alignment) {
        ((LightLabel)component).setAlignment(alignment);
        ((LightLabel)component).setLeftTextPadding(leftTextPadding);
        ((LightLabel)component).setTopTextPadding(topTextPadding);
        ((LightLabel)component).setText(text);
    }

    /* Get text from the label */
    public String getText() {
        return ((LightLabel)component).getText();
    }

    /* Get LeftTextPadding Property */
    public int getLeftTextPadding() {
        return leftTextPadding;
    }
    /* Set LeftTextPadding Property */
    public void setLeftTextPadding(int leftTextPadding) {
        // Stores the value only; the label picks it up on the next setText.
        this.leftTextPadding = leftTextPadding;
    }

    /* Get TopTextPadding Property */
    public int getTopTextPadding() {
        return topTextPadding;
    }
    /* Set TopTextPadding Property */
    public void setTopTextPadding(int topTextPadding) {
        this.topTextPadding = topTextPadding;
    }


}
