package uk.co.calvanex.system.engine;

import java.applet.AudioClip;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Panel;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.SystemColor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;

import javax.swing.UIManager;

import uk.co.calvanex.system.engine.output.OutputJobButton;
import uk.co.calvanex.system.engine.output.OutputJobComponent;
import uk.co.calvanex.system.engine.output.OutputJobSwingButton;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.FocusStack;
import uk.co.calvanex.system.util.FormatController;

/**
 * This dialog class is used to implement the MessageBox bean.
 */
public class MessageBoxDialog extends PseudoDialog implements ActionListener,KeyListener,FocusListener {
    /**
     * The array of message box button labels
     */
    private static String[] messages = {
            "Abort","Retry","Ignore","Yes","No","OK","Cancel"
    };

    /**
     * The button that received the focus when the dialog was displayed
     */
    Component focusOwner;

    /**
     * Must equal the number of button labels: button i corresponds to flag bit 1 << i, from Abort
     * (1) to Cancel (64).
     */
    private static final int MAX_BUTTONS=7;

    /**
     * Slot i is null when bit i was not set in the flags.
     */
    private OutputJobButton buttons[]=new OutputJobButton[MAX_BUTTONS];

    private OutputJobComponent label;
    private int retcode;

    private Container container;
    private String name;
    private ILangInfo langInfo;
    private int width;
    private int height;
    private String message;
    private IData data;
    private int flags;
    private AudioClip audioClip;
    private String buttonPosition = "South";
    private boolean textOnly;
    private String anchor = "NorthWest";
    private boolean useSwingButtons;

    /**
     * Sets the component background colour to the default colour used by Swing components
     */
    public static void setSwingDialogBoxBackgroundColour(Component c) {
        c.setBackground(UIManager.getDefaults().getColor("control"));
    }

    /**
     * Sets the component foreground colour to the default colour used by Swing components
     */
    public static void setSwingDialogBoxForegroundColour(Component c) {
        c.setForeground(UIManager.getDefaults().getColor("controlText"));
    }

    /**
     * Sets the default dialog box background and foreground colours
     */
    public static void setDefaultDialogBoxColour(Component c) {
        c.setBackground(SystemColor.control);
        c.setForeground(SystemColor.controlText);
    }

    /**
     * Instantiates a new MessageBoxDialog with no message
     */
    public MessageBoxDialog(Container container,String name,boolean modal,String title,ILangInfo langInfo) {
        // The dialog is owned by the container's parent when there is one. The title is passed
        // through FormatController, and the system property forceNonModal set to true makes every
        // dialog non-modal.
        super(container.getParent() == null ? container : container.getParent(),container.getLocation(),
                title == null ? null : FormatController.getOutputJob(name,title,langInfo).toString(),
                modal && !Boolean.getBoolean("uk.co.calvanex.system.MessageBoxDialog.forceNonModal"));

        this.container = container;
        this.name = name;
        this.langInfo = langInfo;
    }

    /**
     * Instantiates a new MessageBoxDialog
     */
    public MessageBoxDialog(Container container,String name,boolean modal,int width,int height,String message,
                            IData data,String title,int flags,ILangInfo langInfo,AudioClip audioClip) {
        this(container,name,modal,width,height,message,data,title,flags,langInfo,audioClip,"South",false,
                "NorthWest");
    }

    /**
     * Instantiates a new MessageBoxDialog
     */
    public MessageBoxDialog(Container container,String name,boolean modal,int width,int height,String message,
                            IData data,String title,int flags,ILangInfo langInfo,AudioClip audioClip,
                            String buttonPosition,boolean textOnly,String anchor) {
        this(container,name,modal,title,langInfo);
        this.width = width;
        this.height = height;
        this.message = message;
        this.data = data;
        this.flags = flags;
        this.audioClip = audioClip;
        this.buttonPosition = buttonPosition;
        this.textOnly = textOnly;
        this.anchor = anchor;
    }

    /**
     * Sets the width
     * @param width The width
     */
    public void setWidth(int width) {
        this.width = width;
    }

    /**
     * Sets the height
     * @param height The height
     */
    public void setHeight(int height) {
        this.height = height;
    }

    /**
     * Sets the message
     * @param message The message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * Sets the data
     * @param data The data
     */
    public void setData(IData data) {
        this.data = data;
    }

    /**
     * Sets the flags
     * @param flags The flags
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * Sets the audio clip
     * @param audioClip The audio clip
     */
    public void setAudioClip(AudioClip audioClip) {
        this.audioClip = audioClip;
    }

    /**
     * Sets the button position
     * @param buttonPosition The button position
     */
    public void setButtonPosition(String buttonPosition) {
        this.buttonPosition = buttonPosition;
    }

    /**
     * Sets the text only
     * @param textOnly The text only
     */
    public void setTextOnly(boolean textOnly) {
        this.textOnly = textOnly;
    }

    /**
     * Sets the anchor
     * @param anchor The anchor
     */
    public void setAnchor(String anchor) {
        this.anchor = anchor;
    }

    /**
     * Sets whether to use swing buttons
     * @param useSwingButtons True to use swing buttons
     */
    public void setUseSwingButtons(boolean useSwingButtons) {
        this.useSwingButtons = useSwingButtons;
    }

    /**
     * Displays the dialog
     */
    public void show() {
        // Components are built on every show, just before display, from the current property
        // values.
        initialize();
        super.show();
    }

    /**
     * Displays the dialog and does not return until one of the buttons is pressed.
     */
    public void waitFor() {
        // A modal dialog blocks in show() and disposes itself when a button is pressed; a non-modal dialog
        // waits here until actionPerformed() notifies it.

        if(isModal()) {
            show();

            // For a modal dialog show() returns only after dispose(), which skips the focus pop in
            // that case, so the pop is done here.
            if(focusOwner != null) {
                FocusStack.popFocus(focusOwner);
            }
        } else {
            // show() and wait() run under the same lock as the synchronized actionPerformed(), so
            // a button press cannot notify before this thread is waiting.
            synchronized(this) {
                show();

                try {
                    // An interrupt also ends the wait; the return code is then 0 unless a button
                    // was pressed.
                    wait();
                } catch (InterruptedException e) {
                }
            }

            dispose();
        }
    }

    /**
     * Hide the dialog and remove it from memory
     */
    public void dispose() {
        // Modality is read before super.dispose(); only non-modal dialogs pop focus here, because
        // waitFor() pops it for modal ones.
        boolean wasModal = isModal();
        super.dispose();

        if(!wasModal && focusOwner != null) {
            FocusStack.popFocus(focusOwner);
        }
    }

    /**
     * Gets the integer return code from this dialog
     * @return The integer return code from this dialog
     */
    public int getRetcode() {
        return retcode;
    }

    /**
     * Gets the message as shown
     * @return The formatted message
     */
    public String getMessage() {
        return FormatController.getOutputJob(name,message,data,langInfo).toString();
    }

    /**
     * Gets the caption of the n'th button shown (0 is the first)
     * @return The caption, or null if there are fewer buttons
     */
    public String getButtonText(int n) {
        for(int i = 0; i < MAX_BUTTONS; i++) {
            if(buttons[i] != null && n-- == 0) {
                return buttons[i].getOutputJob().toString();
            }
        }
        return null;
    }

    /**
     * Sets the return code for the pressed button, then disposes a modal dialog or notifies a waiting thread.
     * @param e The action event (a button being pressed)
     */
    public synchronized void actionPerformed(ActionEvent e) {
        Object source = e.getSource();

        for(int i = 0; i < MAX_BUTTONS; i++) {
            if(source == buttons[i]) {
                // The return code is the flag bit of the pressed button, e.g. Yes at index 3 gives
                // 8. A source that is not one of the buttons leaves the code unchanged.
                retcode = 1 << i;
            }
        }

        // Disposing a modal dialog unblocks show() in waitFor(); a non-modal dialog wakes the
        // thread waiting there.
        if(isModal()) {
            dispose();
        } else {
            notify();
        }
    }

    /**
     * Called when a key is pressed (not implemented)
     * @param e The key event
     */
    public void keyPressed(KeyEvent e) {
    }

    /**
     * Called when a key is typed (not implemented)
     * @param e The key event
     */
    public void keyTyped(KeyEvent e) {
    }

    /**
     * Called when a key is released (used to implement keyboard shortcuts)
     * @param e The key event
     */
    public synchronized void keyReleased(KeyEvent e) {
        Object source = e.getSource();

        // A shortcut on the focused button wins; otherwise a button is pressed only when exactly
        // one button matches, so an ambiguous key does nothing.
        if((source instanceof OutputJobButton) && ((OutputJobButton)source).shortcutKey(e)) {
            ((OutputJobButton)source).pressButton();
        } else {
            int count = 0;
            OutputJobButton b = null;

            for(int i = 0; i < MAX_BUTTONS; i++) {
                if(buttons[i] != null && buttons[i].shortcutKey(e)) {
                    b = buttons[i];
                    count++;
                }
            }

            if(count == 1) {
                b.pressButton();
            }
        }

        // Arrow keys move focus to the nearest existing button in that direction; at either end
        // the focus stays where it is.
        switch(e.getKeyCode()) {
            case KeyEvent.VK_LEFT:
                for(int i = 0; i < MAX_BUTTONS; i++) {
                    if(source == buttons[i]) {
                        // Go one to the left
                        while(--i >= 0 && buttons[i] == null) {
                        }

                        if(i >= 0) {
                            buttons[i].requestFocus();
                        }

                        return;
                    }
                }

                break;
            case KeyEvent.VK_RIGHT:
                for(int i = 0; i < MAX_BUTTONS; i++) {
                    if(source == buttons[i]) {
                        // Go one to the right
                        while(++i < MAX_BUTTONS && buttons[i] == null) {
                        }

                        if(i < MAX_BUTTONS) {
                            buttons[i].requestFocus();
                        }

                        return;
                    }
                }

                break;
            default:
                break;
        }
    }

    /**
     * Called when focus gained
     * @param e The focus event
     */
    public void focusGained(FocusEvent e) {
        FocusStack.refreshFocus();
    }

    /**
     * Called when focus lost
     * @param e The focus event
     */
    public void focusLost(FocusEvent e) {
    }

    /**
     * Repaints the components that make up the container
     */
    protected void repaintContainer() {
        label.repaint();

        for(int i = 0; i < buttons.length; i++) {
            OutputJobButton button = buttons[i];

            if(button != null) {
                button.repaint();
            }
        }
    }

    private void initialize() {
        // The code is reset so that a dialog closed without pressing a button reports 0.
        retcode = 0;
        // The components of an earlier show are dropped, so a dialog shown again is built anew.
        removeAll();
        buttons = new OutputJobButton[MAX_BUTTONS];
        setLayout(new BorderLayout());
        setFont(container.getFont());
        setForeground(container.getForeground());
        setBackground(container.getBackground());
        // The dialog is kept off screen while it is laid out and sized; its real location is set
        // once the size is known.
        setLocation(5000,5000); // An arbitrary place

        Panel panel1 = new Panel();
        panel1.setLayout(new java.awt.FlowLayout());
        add("Center",panel1);

        label = new OutputJobComponent(FormatController.getOutputJob(name,message,data,langInfo));
        panel1.add(label);

        if(flags != 0) {
            Panel panel2 = new Panel();
            panel2.setLayout(new FlowLayout());
            add(buttonPosition,panel2);

            // Button i is created when bit i of the flags is set, e.g. flags 40 (8 | 32) creates
            // Yes and OK.
            for(int i = 0; i < MAX_BUTTONS; i++) {
                if((flags & (1 << i)) != 0) {
                    IOutputJob j = FormatController.getOutputJob(name,messages[i],langInfo);

                    buttons[i] = useSwingButtons ? new OutputJobSwingButton(j) : new OutputJobButton(j);
                    buttons[i].addActionListener(this);
                    buttons[i].addKeyListener(this);
                    panel2.add(buttons[i]);
                }
            }

            // textOnly hides the buttons but still creates them, so the first one still receives
            // the focus.
            panel2.setVisible(!textOnly);
        }

        pack();

        // 0 means "use the packed size"; any other value overrides it.
        if(width == 0) {
            width = getSize().width;
        }

        if(height == 0) {
            height = getSize().height;
        }

        setSize(width,height);

        // Get the bounds of the parent container, and anchor the dialog accordingly
        Rectangle rect = container.getBounds();
        Point location;

        // "Centre" places the dialog on the screen, the other anchors place it relative to the
        // container, and any other value is treated as NorthWest. E.g. SouthEast with bounds
        // (100,50,800,600) and a 200x100 dialog gives (700,550).
        if(anchor.equalsIgnoreCase("Centre")) {
            location = new Point((getToolkit().getScreenSize().width - width) / 2,
                    (getToolkit().getScreenSize().height - height) / 2);
        } else if(anchor.equalsIgnoreCase("SouthWest")) {
            location = new Point(rect.x,rect.y + rect.height - height);
        } else if(anchor.equalsIgnoreCase("SouthEast")) {
            location = new Point(rect.x + rect.width - width,rect.y + rect.height - height);
        } else if(anchor.equalsIgnoreCase("NorthEast")) {
            location = new Point(rect.x + rect.width - width,rect.y);
        } else {
            location = new Point(rect.x,rect.y);
        }

        setLocation(location);

        // Set the focus to the first visible button
        focusOwner = null;

        // The first button in bit order takes the focus; it is pushed on FocusStack here and
        // popped in waitFor() or dispose().
        for(int i = 0; i < MAX_BUTTONS; i++) {
            if(buttons[i] != null) {
                focusOwner = buttons[i];
                FocusStack.pushFocus(focusOwner);
                focusOwner.requestFocus();
                break;
            }
        }

        label.addFocusListener(this);
        panel1.addFocusListener(this);
        this.addFocusListener(this);

        if(audioClip != null) {
            audioClip.play();
        }
    }
}
