/*
 * Simulates a POS keyboard as a window of 24 buttons in three columns, each with editable key-code
 * and scan-code fields. open builds the window, stores the callbacks and fills each field from a
 * properties resource or file, or from built-in defaults. A button press packs that button's two
 * codes into keyData and fires a data event, after which getPOSKeyData returns the packed value.
 * open must run before any press, since the press handler uses the callbacks it stores.
 */
package uk.co.calvanex.system.devsim;

import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import jpos.events.DataEvent;
import jpos.services.EventCallbacks;

public class POSKeyboard extends NullPOSKeyboard implements ActionListener
{
	/**
	 * Looked up first at the classpath root and, if absent there, as a file relative to the
	 * working directory.
	 */
	private static final String FILENAME = "POSKeyboard.properties";

	private static final int BUTTONS = 24;
	private static final int COLUMNS = 3;
	/**
	 * Default text for each button's fields, indexed by button number, used when the properties
	 * give no Key<n>.keyCode or Key<n>.scanCode entry.
	 */
	private static final String[] KEYCODES = {
		"0x30", "0x31", "0x32", "0x33", "0x34", "0x35", "0x36", "0x37", "0x38", "0x39",
		"0x2e", "0x0a", "0x00", "0x00", "0x00", "0x00", "0x00", "0x00",
		"0x00", "0x00", "0x00", "0x00", "0x00", "0x00"
	};
	private static final String[] SCANCODES = {
		"0x00", "0x00", "0x00", "0x00", "0x00", "0x00", "0x00", "0x00", "0x00", "0x00",
		"0x00", "0x00", "0x3b", "0x3c", "0x3d", "0x3e", "0x3f", "0x40",
		"0x41", "0x42", "0x43", "0x44", "0x85", "0x86"
	};

	private Frame frame = new Frame(); 
	private Button[] button = new Button[BUTTONS];
	private TextField[] keyCode = new TextField[BUTTONS];
	private TextField[] scanCode = new TextField[BUTTONS];
	private int keyData;
	private int keyEventType;
	private EventCallbacks callbacks;

	public void open(String logicalName, EventCallbacks cb)
	{
		Properties prop = new Properties();

		try
		{
			// Any failure to set this system property, such as a security manager refusal, is
			// swallowed so the window still opens.
			System.getProperties().put("uk.co.calvanex.system.POSKeyboard.useFocusQueue", "true");
		}
		catch (Throwable t) { }

		callbacks = cb;
		frame.setTitle("POSKeyboard " + logicalName);
		frame.setLayout(new GridLayout(0, COLUMNS));

		// GridLayout(0, COLUMNS) fixes three columns and adds rows as needed, so these three
		// panels form a header row and the 24 button panels fill eight rows beneath it.
		for (int i = 0; i < COLUMNS; i++)
		{
			Panel panel = new Panel();
			panel.setLayout(new FlowLayout());
			frame.add(panel);
			panel.add(new Label("Key code"));
			panel.add(new Label("Scan code"));
		}

		for (int i = 0; i < BUTTONS; i++)
		{
			Panel panel = new Panel();
			panel.setLayout(new FlowLayout());
			frame.add(panel);
			button[i] = new Button();
			button[i].addActionListener(this);
			panel.add(button[i]);
			keyCode[i] = new TextField();
			panel.add(keyCode[i]);
			scanCode[i] = new TextField();
			panel.add(scanCode[i]);
		}

		try
		{
			InputStream inp = this.getClass().getResourceAsStream('/' + FILENAME);
			if (inp == null)
				inp = new FileInputStream(FILENAME);
			inp = new BufferedInputStream(inp);
			try
			{
				prop.load(inp);
			}
			finally
			{
				inp.close();
			}
		}
		catch (IOException e) { }

		for (int i = 0; i < BUTTONS; i++)
		{
			keyCode[i].setText(prop.getProperty("Key"+i+".keyCode", KEYCODES[i]));
			scanCode[i].setText(prop.getProperty("Key"+i+".scanCode", SCANCODES[i]));
		}
	
		frame.pack();
		setPosition(frame);
	    frame.show();
	}

	synchronized public void actionPerformed(ActionEvent e)
	{
		Object source = e.getSource();
		for (int i = 0; i < BUTTONS; i++)
		{
			if (source.equals(button[i]))
			{
				try
				{
					// The key code fills the upper 16 bits and the masked scan code the lower 16;
					// key "0x0a" with scan "0x3b" gives 0x000a003b. Text that Integer.decode
					// rejects in either field makes the whole value 0, and the event below still
					// fires.
					keyData = (Integer.decode(keyCode[i].getText()).intValue() << 16) |
						(Integer.decode(scanCode[i].getText()).intValue() & 0xffff);
				}
				catch (NumberFormatException ex)
				{
					keyData = 0;
				}
				callbacks.fireDataEvent(new DataEvent(this, 0));
			}
		}
	}

	public void close()
	{
		frame.dispose();
	}

	public int getPOSKeyData()
	{
		return keyData;
	}
}
