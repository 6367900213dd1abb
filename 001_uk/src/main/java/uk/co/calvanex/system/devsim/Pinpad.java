/*
 * Simulates a PIN pad as a window holding a PIN field, Enter and Cancel buttons, key-number and
 * key fields, and an enabled/disabled label. Enter and Cancel start disabled until enablePINEntry
 * turns them on. Enter checks that the PIN is not blank and passes it to pinEntered, which stores
 * it and may fire PPAD_SUCCESS; Cancel goes to pinCanceled, which may fire PPAD_CANCEL. Both
 * events fire only while the device and data events are enabled, so the flags must be set to see
 * results. open must run first, as it creates the controls the other methods use.
 */
package uk.co.calvanex.system.devsim;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Panel;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import jpos.JposConst;
import jpos.PINPadConst;
import jpos.events.DataEvent;
import jpos.services.EventCallbacks;

public class Pinpad extends NullPinpad implements JposConst, ActionListener
{
	private Frame frame = new Frame();
	private EventCallbacks callbacks;
	/**
	 * Both flags start false, so until a caller enables them, Enter and Cancel produce no stored
	 * PIN and no event.
	 */
	private boolean dataEventEnabled = false;
	private boolean deviceEnabled = false;
	private JButton cancelButton;
	private JButton enterButton;
	private JTextField pinTextField;
	private JTextField keyNumTextField;
	private JTextField keyTextField;
	private JTextField encryptTextField;
	private String encryptedPIN = null;
	private JLabel enabled;

	public void open(String logicalName, EventCallbacks callback)
	{
		callbacks = callback;

		Panel panel = new Panel();
		frame.setTitle("PINPad " + logicalName);
		frame.setLayout(new BorderLayout());
		panel.setLayout(new FlowLayout());
		frame.add(panel);

		JPanel jPanel1 = new JPanel();
		panel.add(jPanel1);
		// jPanel1 sits in a FlowLayout panel, which places and sizes it from its preferred size,
		// so these bounds do not fix the final layout.
		jPanel1.setBounds(12, 12, 471, 35);
		
		JLabel pinNumber = new JLabel();
		jPanel1.add(pinNumber);
		pinNumber.setText("PIN:");
		pinNumber.setPreferredSize(new Dimension(26, 14));
		
		pinTextField = new JTextField();
		jPanel1.add(pinTextField);
		pinTextField.setBounds(298, 44, 81, 21);
		pinTextField.setPreferredSize(new Dimension(205, 21));
		
		enterButton = new JButton();
		jPanel1.add(enterButton);
		enterButton.setText("  Enter  ");
		enterButton.setEnabled(false);
		enterButton.addActionListener(this);

		cancelButton = new JButton();
		jPanel1.add(cancelButton);
		cancelButton.setText("Cancel");
		cancelButton.setEnabled(false);
		cancelButton.addActionListener(this);
		
		// updateKey writes the key number and the key into these fields.
		JLabel keyNumber = new JLabel();
		jPanel1.add(keyNumber);
		keyNumber.setText("Key:");
		
		keyNumTextField = new JTextField();
		jPanel1.add(keyNumTextField);
		keyNumTextField.setPreferredSize(new Dimension(30, 21));
		
		keyTextField = new JTextField();
		jPanel1.add(keyTextField);
		keyTextField.setPreferredSize(new Dimension(205, 21));
		
		enabled = new JLabel();
		jPanel1.add(enabled);
		// This label exists only after open, so setDeviceEnabled, which rewrites it, depends on
		// open having run.
		enabled.setText(deviceEnabled ? "enabled" : "disabled");
		
		frame.pack();
		setPosition(frame);
	    frame.show();
	}

	public void close()
	{
		frame.dispose();
		frame.removeAll();
	}

	public void pinEntered(String pin)
	{
		// While the device is disabled the PIN is neither stored nor reported, so a later
		// getEncryptedPIN still returns the previous value.
		if (!deviceEnabled)
			return;
		// The PIN text is stored here exactly as received from the caller.
		setEncryptedPIN(pin);
		if (dataEventEnabled)
			callbacks.fireDataEvent(new DataEvent(this, PINPadConst.PPAD_SUCCESS));
	}

	public void pinCanceled()
	{
		if (!deviceEnabled)
			return;
		// Cancel leaves the stored PIN unchanged; it only reports PPAD_CANCEL under the same two
		// conditions as a successful entry.
		if (dataEventEnabled)
			callbacks.fireDataEvent(new DataEvent(this, PINPadConst.PPAD_CANCEL));
	}

	public boolean getDeviceEnabled()
	{
		return deviceEnabled;
	}	

	public void setDeviceEnabled(boolean deviceEnabled)
	{
		this.deviceEnabled = deviceEnabled;
		enabled.setText(deviceEnabled ? "enabled" : "disabled");
	}

	public boolean getDataEventEnabled()
	{
		return dataEventEnabled;
	}

	public void setDataEventEnabled(boolean dataEventEnabled)
	{
		this.dataEventEnabled = dataEventEnabled;
	}

	public Frame getFrame()
	{
		return frame;
	}

	public void setFrame(Frame frame)
	{
		this.frame = frame;
	}

	public EventCallbacks getCallbacks()
	{
		return callbacks;
	}

	public void setCallbacks(EventCallbacks callbacks)
	{
		this.callbacks = callbacks;
	}

	public JButton getCancelButton()
	{
		return cancelButton;
	}

	public void setCancelButton(JButton cancelButton)
	{
		this.cancelButton = cancelButton;
	}

	public JButton getEnterButton()
	{
		return enterButton;
	}

	public void setEnterButton(JButton enterButton)
	{
		this.enterButton = enterButton;
	}

	public JTextField getPinTextField()
	{
		return pinTextField;
	}

	public void setPinTextField(JTextField pinTextField)
	{
		this.pinTextField = pinTextField;
	}

	public JTextField getKeyNumTextField()
	{
		return keyNumTextField;
	}

	public void setKeyNumTextField(JTextField keyNumTextField)
	{
		this.keyNumTextField = keyNumTextField;
	}

	public JTextField getKeyTextField()
	{
		return keyTextField;
	}

	public void setKeyTextField(JTextField keyTextField)
	{
		this.keyTextField = keyTextField;
	}

	public JTextField getEncryptTextField()
	{
		return encryptTextField;
	}

	public void setEncryptTextField(JTextField encryptTextField)
	{
		this.encryptTextField = encryptTextField;
	}

	public String getKeyNumber()
	{
		return keyNumTextField.getText().trim();
	}

	public void setKeyNumber(String value)
	{
		keyNumTextField.setText(value);
	}

	public String getKey()
	{
		return keyTextField.getText().trim();
	}

	public void setKey(String value)
	{
		keyTextField.setText(value);
	}

	/**
	 * For example updateKey(3, "ABCD") shows "3" in the key-number field and "ABCD" in the key
	 * field.
	 */
	public void updateKey(int keyNum, String key)
	{
		setKeyNumber(Integer.toString(keyNum));
		setKey(key);
	}

    public void actionPerformed(ActionEvent event)
	{
    	Object source = event.getSource();
    	if (source.equals(enterButton))
    	{
    		// A blank PIN fails validation, which shows a dialog, so pinEntered is not called and
    		// no event fires.
    		if (validateInput())
    			pinEntered(getPIN());
    	}
    	else if (source.equals(cancelButton))
    	{
    		pinCanceled();
    	}
	}

	/**
	 * Whitespace-only text counts as empty, since "   " trims to length 0; focus returns to the
	 * PIN field so the user can retype.
	 */
	private boolean validateInput()
	{
		// The PIN must not be empty.
		if (pinTextField.getText().trim().length() < 1)
		{
			JOptionPane.showMessageDialog(frame, "PIN cannot be empty.", "PINPad Simulator", JOptionPane.INFORMATION_MESSAGE);
			pinTextField.requestFocusInWindow();
			return false;
		}
		return true;
	}

	/**
	 * Passing false disables both buttons and makes the PIN field read-only, so no new entry can
	 * be submitted.
	 */
	public void enablePINEnter(boolean set)
	{
		enterButton.setEnabled(set);
		cancelButton.setEnabled(set);
		pinTextField.setEditable(set);
	}

	public String getEncryptedPIN()
	{
		return encryptedPIN;
	}

	public void setEncryptedPIN(String encryptedPIN)
	{
		this.encryptedPIN = encryptedPIN;
	}

	public String getPIN()
	{
		return pinTextField.getText().trim();
	}

	public void setPIN(String value)
	{
		pinTextField.setText(value);
	}

	/**
	 * The local controls are enabled before the superclass call runs.
	 */
	public void enablePINEntry()
	{
		enablePINEnter(true);
		super.enablePINEntry();
	}
}
