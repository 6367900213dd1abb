/*
 * Button input that turns presses into keyboard inputs on the InputQueue. A click queues an input
 * named Keyboard plus keyName that carries the data string, and a matching shortcut key presses
 * the button. Other released keys are mapped to a key name by the display interface and queued
 * with empty data. The label and image setters push a localized output job or a loaded image into
 * the OutputJobButton.
 */
package uk.co.calvanex.system.engine;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import uk.co.calvanex.system.engine.output.OutputJobButton;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.FormatController;
import uk.co.calvanex.system.util.InputQueue;

public class PosInputButton extends BasicPosInput implements ActionListener, KeyListener
{
    private String              imageFile;
    private String              label;
    /**
     * With the defaults, a press queues Keyboard.Enter with empty data.
     */
    private String              keyName = "Enter";
    private String              data = "";

    public PosInputButton()
    {
        // Initialize the component
        component = new OutputJobButton();
        setLayout(new BorderLayout());
        add("Center",component);
        ((OutputJobButton)component).addActionListener(this);
        component.addKeyListener(this);
        displayInterface.addLangInfoListener(this);
    }

    /*****************/
    /* Beans Methods */
    /*****************/

    public String getLabel()
    {
        return label;
    }

    public void setLabel(String newLabel)
    {
        // The label is formatted through an output job in the current language, so the button
        // shows rendered text rather than the raw label.
        label = newLabel;
        ((OutputJobButton)component).setOutputJob(FormatController.getOutputJob(
            getName(),label,displayInterface.getLangInfo(langID)));
    }

    public String getImageFile()
    {
        return imageFile;
    }

    public void setImageFile(String newImage)
    {
        imageFile = newImage;
        ((OutputJobButton)component).setImage((new ConfigFile(imageFile)).getImage(getToolkit()));
    }

    public String getLabelAlignment()
    {
        return ((OutputJobButton)component).getLabelAlignment();
    }

    public void setLabelAlignment(String newValue)
    {
        ((OutputJobButton)component).setLabelAlignment(newValue);
    }

    public String getKeyName()
    {
        return keyName;
    }

    public void setKeyName(String newValue)
    {
        keyName = newValue;
    }

    public String getData()
    {
        return data;
    }

    public void setData(String newValue)
    {
        data = newValue;
    }

    /****************************/
    /* ActionListener Interface */
    /****************************/

    public void actionPerformed(ActionEvent e)
    {
        InputQueue.queueKeyInput(new Input("Keyboard."+keyName,data,true,false));
    }

    /*************************/
    /* KeyListener Interface */
    /*************************/

    public void keyPressed(KeyEvent e)
    {
        if (preprocessKeyEvent(e)) {
            return;
        }
        // A matching shortcut key presses the button programmatically.
        if (((OutputJobButton)component).shortcutKey(e)) {
            ((OutputJobButton)component).pressButton();
        }
    }

    public void keyTyped(KeyEvent e)
    {
        // Typed keys are only preprocessed; nothing is queued for them.
        preprocessKeyEvent(e);
    }

    public void keyReleased(KeyEvent e)
    {
        String    sourceName;

        if (preprocessKeyEvent(e)) {
            return;
        }
        sourceName = displayInterface.keyEventName(e);
        // Keys the display interface cannot name give null and are dropped.
        if (sourceName != null) {
            InputQueue.queueKeyInput(new Input("Keyboard."+sourceName,"",true,false));
        }
    }
}
