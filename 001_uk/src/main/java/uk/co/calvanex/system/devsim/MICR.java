/*
 * Simulates a cheque reader as a window where the user types the cheque fields, picks the type and
 * country, and ticks Cheque in. beginInsertion enables the tick box and polls until it is ticked.
 * endInsertion checks the box and enables the read and error buttons. Read fires a DataEvent if
 * data events are enabled, error fires an ErrorEvent, and either button then disables both.
 * beginRemoval and endRemoval do the same with the box cleared. The getters read the text fields
 * and choices live at the moment they are called.
 */
package uk.co.calvanex.system.devsim;

import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jpos.JposConst;
import jpos.JposException;
import jpos.MICRConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.EventCallbacks;

public class MICR extends NullMICR
    implements MICRConst, JposConst, ActionListener {

    private Frame frame = new Frame();
    /**
     * Index order: 0 raw data, 1 account, 2 amount, 3 serial, 4 transit, 5 bank, 6 EPC; the
     * getters depend on it.
     */
    private TextField[] field = new TextField[7];
    /**
     * Choice 0 is the cheque type and choice 1 the country. Their item order must match the switch
     * cases in getCheckType and getCountryCode.
     */
    private Choice[] choice = new Choice[2];
    private Checkbox chequeIn = new Checkbox("Cheque in");
    private Button readButton = new Button("read");
    private Button errorButton = new Button("error");
    /**
     * Indexed by the boolean, so false shows Disabled and true shows Enabled.
     */
    private String[] labelText = { "Disabled", "Enabled" };
    private Label label;
    private boolean dataEventEnabled = false;
    private boolean deviceEnabled = false;
    private boolean chequeInsertionMode;
    private boolean chequeRemovalMode;
    private EventCallbacks callbacks;

    public void open(String logicalName, EventCallbacks callbacks) {
        this.callbacks = callbacks;
        frame.setTitle("MICR " + logicalName);
        frame.setLayout(new GridLayout(5, 1));
        Panel panel = new Panel();
        panel.setLayout(new FlowLayout());
        frame.add(panel);
        panel.add(new Label("Raw Data"));
        field[0] = new TextField(42);
        panel.add(field[0]);
        panel = new Panel();
        panel.setLayout(new FlowLayout());
        frame.add(panel);
        panel.add(new Label("Account"));
        field[1] = new TextField(11);
        panel.add(field[1]);
        panel.add(new Label("Amount"));
        field[2] = new TextField(11);
        panel.add(field[2]);
        panel = new Panel();
        panel.setLayout(new FlowLayout());
        frame.add(panel);
        panel.add(new Label("Serial"));
        field[3] = new TextField(9);
        panel.add(field[3]);
        panel.add(new Label("Transit"));
        field[4] = new TextField(9);
        panel.add(field[4]);
        panel = new Panel();
        panel.setLayout(new FlowLayout());
        frame.add(panel);
        panel.add(new Label("Bank"));
        field[5] = new TextField(4);
        panel.add(field[5]);
        panel.add(new Label("EPC"));
        field[6] = new TextField(1);
        panel.add(field[6]);
        choice[0] = new Choice();
        panel.add(choice[0]);
        choice[0].add("Personal");
        choice[0].add("Business");
        choice[0].add("Unknown");
        choice[1] = new Choice();
        panel.add(choice[1]);
        choice[1].add("USA");
        choice[1].add("Canada");
        choice[1].add("Mexico");
        choice[1].add("Unknown");
        panel = new Panel();
        panel.setLayout(new FlowLayout());
        frame.add(panel);
        label = new Label(labelText[dataEventEnabled ? 1 : 0]);
        panel.add(label);
        panel.add(chequeIn);
        panel.add(readButton);
        panel.add(errorButton);
        // All three controls start disabled. Only the insertion and removal methods turn them on.
        chequeIn.setEnabled(false);
        readButton.setEnabled(false);
        errorButton.setEnabled(false);
        readButton.addActionListener(this);
        errorButton.addActionListener(this);
        frame.pack();
        setPosition(frame);
        frame.show();
    }

    /**
     * Ignored while the device is disabled, and the buttons stay enabled then. Once enabled, a
     * read press with data events off fires nothing but still disables both buttons, so each
     * inserted cheque allows one press.
     */
    public synchronized void actionPerformed(ActionEvent e) {
        if (!deviceEnabled) {
            return;
        }
        Object source = e.getSource();
        if (source == readButton) {
            if (dataEventEnabled) {
                callbacks.fireDataEvent(new DataEvent(this, 0));
            }
        } else
            if (source == errorButton) {
                // An extended error with code 201, an input locus and a clear response.
                callbacks.fireErrorEvent(new ErrorEvent(this,
                                                        JPOS_E_EXTENDED,
                                                        201,
                                                        JPOS_EL_INPUT,
                                                        JPOS_ER_CLEAR));
            }
        readButton.setEnabled(false);
        errorButton.setEnabled(false);
    }

    public void close() {
        frame.dispose();
    }

    /**
     * Does nothing, so typed values remain for the next cheque.
     */
    public void clearInput() {
    }

    public boolean getDataEventEnabled() {
        return dataEventEnabled;
    }

    public void setDataEventEnabled(boolean dataEventEnabled) {
        this.dataEventEnabled = dataEventEnabled;
        label.setText(labelText[dataEventEnabled ? 1 : 0]);
    }

    public boolean getDeviceEnabled() {
        return deviceEnabled;
    }

    public void setDeviceEnabled(boolean deviceEnabled) {
        this.deviceEnabled = deviceEnabled;
    }

    public String getAccountNumber() {
        return field[1].getText();
    }

    public String getAmount() {
        return field[2].getText();
    }

    public String getBankNumber() {
        return field[5].getText();
    }

    public int getCheckType() {
        // Index 2, Unknown, and any index without a case fall through to MICR_CT_UNKNOWN.
        switch (choice[0].getSelectedIndex()) {
        case 0: return MICR_CT_PERSONAL;
        case 1: return MICR_CT_BUSINESS;
        }
        return MICR_CT_UNKNOWN;
    }

    public int getCountryCode() {
        // Items 0 to 2 map to the three named countries; Unknown and anything else give
        // MICR_CC_UNKNOWN.
        switch (choice[1].getSelectedIndex()) {
        case 0: return MICR_CC_USA;
        case 1: return MICR_CC_CANADA;
        case 2: return MICR_CC_MEXICO;
        }
        return MICR_CC_UNKNOWN;
    }

    public String getEPC() {
        return field[6].getText();
    }

    public String getRawData() {
        return field[0].getText();
    }

    public String getSerialNumber() {
        return field[3].getText();
    }

    public String getTransitNumber() {
        return field[4].getText();
    }

    public void beginInsertion(int timeout)
        throws JposException {
        // Waits up to timeout ms for the box to be ticked. If it is not, it times out, but
        // insertion mode stays on, so ticking the box and calling again succeeds.
        chequeInsertionMode = true;
        chequeIn.setEnabled(true);
        if (!waitForCheque(true, timeout)) {
            throw new JposException(JPOS_E_TIMEOUT);
        }
    }

    public void beginRemoval(int timeout)
        throws JposException {
        // Reading is closed before removal starts.
        readButton.setEnabled(false);
        errorButton.setEnabled(false);
        chequeRemovalMode = true;
        chequeIn.setEnabled(true);
        if (!waitForCheque(false, timeout)) {
            throw new JposException(JPOS_E_TIMEOUT);
        }
    }

    /**
     * Waits up to timeout ms (JPOS_FOREVER: without limit) for the "Cheque in" box to show in.
     */
    private boolean waitForCheque(boolean in, int timeout) {
        // With JPOS_FOREVER the end time is never checked. Otherwise it polls every 50 ms, so
        // timeout 1000 allows about 20 polls. An interrupt stops polling early, and the result
        // then reflects the box as it stands.
        long end = System.currentTimeMillis() + timeout;
        while (chequeIn.getState() != in && (timeout == JPOS_FOREVER || System.currentTimeMillis() < end)) {
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                break;
            }
        }
        // The result is taken from the box itself, not from how the loop ended.
        return chequeIn.getState() == in;
    }

    public void endInsertion()
        throws JposException {
        // Allowed only after beginInsertion. The mode is cleared even when no cheque is found, so
        // a second endInsertion throws JPOS_E_ILLEGAL.
        if (!chequeInsertionMode) {
            throw new JposException(JPOS_E_ILLEGAL);
        }
        chequeIn.setEnabled(false);
        chequeInsertionMode = false;
        // An unticked box means no cheque was inserted, so reading stays closed.
        if (!chequeIn.getState()) {
            throw new JposException(JPOS_E_EXTENDED,
                                    JPOS_EMICR_NOCHECK);
        }
        // Each successful insertion opens the read and error buttons.
        readButton.setEnabled(true);
        errorButton.setEnabled(true);
    }

    public void endRemoval()
        throws JposException {
        // Allowed only after beginRemoval; the mode is cleared before the box is checked.
        if (!chequeRemovalMode) {
            throw new JposException(JPOS_E_ILLEGAL);
        }
        chequeRemovalMode = false;
	chequeIn.setEnabled(false);
        // A box still ticked means the cheque was not removed.
        if (chequeIn.getState()) {
            throw new JposException(JPOS_E_EXTENDED,
                                    JPOS_EMICR_CHECK);
        }
    }
}
