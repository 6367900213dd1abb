package uk.co.calvanex.system.devsim;

import java.awt.Button;
import java.awt.Choice;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.TextEvent;
import java.awt.event.TextListener;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.LinkedList;

import jpos.JposConst;
import jpos.ScannerConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.EventCallbacks;

/**
 * The Scanner class is a simulated device controller for a JavaPOS Scanner. 
 * It is implemented as a simple dialog with text fields and a barcode type 
 * chooser, plus "scan" button to fire a data event.
 */
public class Scanner extends NullScanner
	implements 
		JposConst, 
		ScannerConst,
		ActionListener,
		TextListener {

	private Frame frame = new Frame();
	private Button scanButton, errorButton;
	private TextField field;
	private Choice choice, history;
	private String[] labelText = {"Disabled", "Enabled"};
    private Label label;

	/**
	 * Each entry is "barcode=symbology", newest first. The history choice shows only the barcode
	 * part, in the same order, so the two lists must be changed together.
	 */
	private LinkedList historyItems;	// Saved list of scanned items

	private boolean dataEventEnabled = false;
	private boolean deviceEnabled = false;
	private EventCallbacks callbacks;	

	// Name and code for each barcode type
	private static Symbology[] symbology = new Symbology[] {
		new Symbology("EAN13", SCAN_SDT_EAN13, true),
		new Symbology("EAN8", SCAN_SDT_EAN8, true),
		new Symbology("EAN128", SCAN_SDT_EAN128, true),
		new Symbology("UPCA", SCAN_SDT_UPCA, true),
		new Symbology("UPCE", SCAN_SDT_UPCE, true),
		new Symbology("ITF", SCAN_SDT_ITF, true),
		new Symbology("Code39", SCAN_SDT_Code39, false),
		new Symbology("Code93", SCAN_SDT_Code93, false),
		new Symbology("Code128", SCAN_SDT_Code128, false),
		new Symbology("Codabar", SCAN_SDT_Codabar, false)
	};
	
	/*
	 * Open
	 * Build and show the simulator frame.
	 */
	public void open(
			String logicalName, 
			EventCallbacks callbacks) {
		// Kept for actionPerformed, which fires data and error events through it.
		this.callbacks = callbacks;
	
		// Create the frame
		frame.setTitle("Scanner "+logicalName);
		frame.setLayout(new GridLayout(4,1));

		// Put the text field at the top		
		field = new TextField(20);
		field.addTextListener(this);
		frame.add(field);		
		
		// And the symbology chooser
		choice = new Choice();
		frame.add(choice);
		
		// Initialise the barcode choice box
		for(int i = 0; i < symbology.length; i++) {
			// Items are added in array order, so choice.getSelectedIndex() indexes symbology
			// directly. Reordering one without the other gives the wrong type and numeric check.
			choice.add(symbology[i].name);
		}
		
		// And the history choice box
		history = new Choice();
		frame.add(history);
		history.addItemListener(new ItemListener() {
								public void itemStateChanged(ItemEvent e) {
									try {
										// Show the item selected
										String name = (String)e.getItem();
										
										if(name != null) {
											// Restore the symbology stored with this entry
											String entry = (String)historyItems.get(history.getSelectedIndex());
											int i = entry.indexOf("=");
											if(i != -1) {
												choice.select(entry.substring(i + 1));
											}
											field.setText(name);
										}
									}
									catch(Throwable t) {
										t.printStackTrace(System.out);
									}
								}
							});
				
		// Must run after field and history exist, because loading fills both. Load failures are
		// only printed, so the dialog still opens with an empty history.
		try {
			this.loadHistory();
		} catch (Exception e) {
			e.printStackTrace(System.out);
		}
		
		// Ready to scan ? Then scan!
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout());
		frame.add(panel);
				
		scanButton = new Button("Scan");
		scanButton.addActionListener(this);
		panel.add(scanButton);
		
		label = new Label(labelText[dataEventEnabled ? 1 : 0]);
        panel.add(label);
		
        errorButton = new Button("Error");
        errorButton.addActionListener(this);
        panel.add(errorButton);
        
        frame.pack();
		setPosition(frame);
		frame.show();
	}

	/**
	 * Handle commands from the "scan" and "error" buttons by firing an event
	 */
	synchronized public void actionPerformed(ActionEvent e) {
		// While the device is disabled both buttons are ignored and nothing is saved.
		if(!deviceEnabled) {
			return;
		}
		
		Object source = e.getSource();
        
        if(source == scanButton) {
			// Persist the barcode
			saveItem();

			// If data events are enabled
        	if(dataEventEnabled) {
				callbacks.fireDataEvent(new DataEvent(this, 0));
        	}
		}
        else if(source == errorButton) {
            callbacks.fireErrorEvent(new ErrorEvent(this, JPOS_E_EXTENDED, 201, JPOS_EL_INPUT, JPOS_ER_CLEAR));
		}
	}

	/**
	 * Repudiate non-numeric values
	 */
	public void textValueChanged(TextEvent e) {
		// Only numeric symbologies are filtered, e.g. "12a3" becomes "123". The caret is put back
		// at its old index so typing is not sent to the end.
		if(symbology[choice.getSelectedIndex()].numeric) {
			String text = field.getText();
			String digits = removeNonNumeric(text);
			
			if(!digits.equals(text)) {
				int i = field.getCaretPosition();
				field.setText(digits);
				field.setCaretPosition(i);
			}
		}
	}
	
	/**
	 * Save the current barcode and symbology to the history kept
	 * in the properties file. If the process is succesful, add the
	 * item to the top of the choice to be re-used.
	 */
	private void saveItem() {
		try {
			String barcode = field.getText();
			
			// An empty or blank field is never saved.
			if((barcode == null) || (barcode.trim().equals(""))) {
				return;
			}
				
			String symbology = choice.getSelectedItem();
			
			barcode = barcode.trim();

			String s = barcode+"="+symbology;

			// Avoid duplicates		
			if(!historyItems.contains(s)) {
				historyItems.add(0, s);
				history.insert(barcode, 0);
			}
			
			saveHistory();
		}
		catch(Throwable e) {
			e.printStackTrace(System.out);
		}
	}

	/**
	 * Load the saved values from the properties file
	 */
	private void loadHistory() throws IOException, ClassNotFoundException {

		// Recreated on every load, so saveItem always has a list even when no file exists.
		historyItems = new LinkedList();

		// Assume that loading the properties is optional		
		File f = new File("scanner.properties");

		// If the file was not found, do nothing
		if(f.exists()) {
			
			BufferedReader rd = new BufferedReader(new FileReader(f));
			String s = "";
			boolean defaultFilled = false;
			
			while(s != null) {
				// Read attribs from a stream. 
				s = rd.readLine();

				if(s == null) {
					break;
				}

				s = s.trim();
				
				// Blank lines, lines starting with "#" and repeated lines are skipped.
				if(
					(s.length() == 0) || 
					s.startsWith("#") || 
					historyItems.contains(s)) {
					continue;
				}
				
				historyItems.add(s);
			
				// Strip off the symbology
				int i = s.indexOf("=");

				if(i != -1) {
					s = s.substring(0, i);
				}
				
				history.add(s);
				
				// The first kept line is the newest, because saveHistory writes newest first. It
				// prefills the field.
				if(!defaultFilled) {
					field.setText(s);
					defaultFilled = true;
				}
			}			

			rd.close();
		}
	}

	/**
	 * Save the history to the properties file
	 */
	private void saveHistory() throws IOException {
		// Rewrites the whole file in the working directory from historyItems, one entry per line.
		BufferedWriter os = new BufferedWriter(new FileWriter("scanner.properties"));
		
		for(int i = 0; i < historyItems.size(); i++) {
			os.write((String)historyItems.get(i));
			os.write("\n");
		}

		os.close();
	}
	
	public void close() {
		frame.dispose();
	}
	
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
	
	public byte[] getScanData() {
		// Returns the raw text, which may still hold non-digits.
		return field.getText().getBytes();
	}
	
	public byte[] getScanDataLabel() {
		// When decodeData is false, the label is empty and the type is SCAN_SDT_UNKNOWN.
		if(!decodeData) {
			return new byte[0];
		}

		String s = field.getText();
		
		if(symbology[choice.getSelectedIndex()].numeric) {
			s = removeNonNumeric(s);
		}
		
		return s.getBytes();
	}

	public int getScanDataType() {
		if(!decodeData) {
			return SCAN_SDT_UNKNOWN;
		}
		
		return symbology[choice.getSelectedIndex()].type;
	}

	private String removeNonNumeric(String s) {
		StringBuffer b = new StringBuffer();
		
		for(int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			
			if(Character.isDigit(c)) {
				b.append(c);
			}
		}
		
		return b.toString();
	}
	
	/**
	 * Simple class to record symbology type parameters
	 */
	static class Symbology {
		String name;
		int type;
		boolean numeric;
		
		Symbology(String name, int type, boolean numeric) {
			this.name = name;
			this.type = type;
			this.numeric = numeric;
		}
	}
}
