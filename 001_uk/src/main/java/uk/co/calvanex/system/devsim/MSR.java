/*
 * Simulates a magnetic stripe reader as an AWT window in which a tester types or picks card data
 * and then fires events by hand. Ten text fields hold three raw tracks and seven parsed values,
 * and every MSR getter reads straight from them. Cards listed in the MSR.properties resource, plus
 * any the tester adds, are kept as CardListEntry objects keyed by their list label. Choosing
 * another list row saves the current fields into the previously chosen entry before loading the
 * new one. open must run first, because it builds the fields, the label and the callbacks that the
 * other methods use.
 */
package uk.co.calvanex.system.devsim;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;
import java.awt.TextField;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Hashtable;
import java.util.Properties;
import java.util.StringTokenizer;

import jpos.JposConst;
import jpos.events.DataEvent;
import jpos.events.ErrorEvent;
import jpos.services.EventCallbacks;

public class MSR extends NullMSR implements ActionListener, JposConst, ItemListener {
	private Frame frame = new Frame();
	private Button readButton;
	private Button errorButton;
	private Button addButton;
	private int myCounter = 0;
	
	/**
	 * Index layout of field: 0 to 2 are tracks 1 to 3, 3 account number, 4 expiration date, 5
	 * service code, 6 title, 7 first name, 8 middle initial, 9 surname; the getters, storeFields
	 * and retrieveFields all rely on this order.
	 */
	private final int FIELDS = 10;
	public TextField[] field = new TextField[FIELDS];	// one for each text field
	
	private String[] labelText = {
		"Disabled",
		"Enabled"
	};
	private Label label;				// shows whether data events are enabled
	
	private boolean dataEventEnabled = false;
	private boolean deviceEnabled = false;

	/**
	 * Maps each label shown in cardList to its CardListEntry, so a selected label string can be
	 * looked up directly.
	 */
	private Hashtable listEntries = new Hashtable();
	
	private EventCallbacks callbacks;
	private List cardList;
	/**
	 * Entry whose values the fields currently show; it receives the field contents when the
	 * selection moves away from it.
	 */
	private CardListEntry selectedEntry;

	public void open(String logicalName, EventCallbacks callbacks) {
		this.callbacks = callbacks;
		
		// Header
		frame.setTitle("MSR " + logicalName);
		frame.add(createCardPanel());
		frame.setLayout(new BorderLayout());
		
		// controls
		frame.add(createCardPanel(), BorderLayout.CENTER);
		frame.add(createCardList(), BorderLayout.EAST);
		frame.add(createButtonPanel(), BorderLayout.SOUTH);
		frame.pack();
		
		setPosition(frame);
		
		// Display
		frame.show();
	}
	
	private Panel createCardList() {
		Panel cardPanel = new Panel();
		cardPanel.setLayout(new BorderLayout());
		cardList = new List();
		cardList.addItemListener(this);
		cardList.setEnabled(true);
		cardList.setMultipleMode(false);
		Properties props = new Properties();
		// A missing resource or a missing "list" key makes load or the tokenizer throw, which
		// lands in the catch below and leaves the list empty or partly filled.
		InputStream in = this.getClass().getResourceAsStream("/MSR.properties");
		try {
			props.load(in);
			if (!props.isEmpty()) {
				String propList = props.getProperty("list");
				StringTokenizer st = new StringTokenizer(propList, ",");
				while (st.hasMoreElements()) {
					String token = (String)st.nextElement();
					CardListEntry entry = new CardListEntry(token, props);
					// For token "visa" with description "Test" the label is "visa(Test)"; with an
					// empty description it is just "visa".
					String listName = token+"(" + entry.getDescription()+")";
					if(entry.getDescription() == null || "".equals(entry.getDescription())) 
						listName = token;
					listEntries.put(listName, entry);
					
					cardList.add(listName);
				}
			} else {
				System.out.println("No Properties read.");
			}
		} catch (Exception e){
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
		cardPanel.add(cardList, BorderLayout.CENTER);

		addButton = new Button("Add to List");
		addButton.addActionListener(this);
		cardPanel.add(addButton, BorderLayout.SOUTH);
		return cardPanel;
	}

	public void close() {
		frame.dispose();
	}
	
	private Panel createCardPanel() {
		Panel myPanel = new Panel();
		// With FIELDS = 10 this gives 10 / 2 + 1 = 6 rows, one for each of the five sub-panels
		// added below, with room to spare.
		myPanel.setLayout(new GridLayout(FIELDS / 2 + 1, 1));
		
		int i;
		for (i = 0; i < 3; i++) {
			Panel panel = new Panel();
			panel.setLayout(new FlowLayout());
			myPanel.add(panel);
			panel.add(new Label("Track " + (i + 1)));
			field[i] = new TextField(70);
			panel.add(field[i]);
		}
		
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout());
		myPanel.add(panel);
		panel.add(new Label("Account Nr/Exp Date/Service Code"));
		for (i = 3; i < 6; i++) {
			// Field 3 (account number) is 20 columns wide, while fields 4 and 5 (expiration date,
			// service code) are 4 columns.
			field[i] = new TextField(i < 4 ? 20 : 4);
			panel.add(field[i]);
		}
		
		panel = new Panel();
		panel.setLayout(new FlowLayout());
		myPanel.add(panel);
		panel.add(new Label("Account Name"));
		for (i = 6; i < FIELDS; i++) {
			// Fields 6 to 8 (title, first name, middle initial) are 2 columns wide, and field 9
			// (surname) is 20.
			field[i] = new TextField(i < FIELDS - 1 ? 2 : 20);
			panel.add(field[i]);
		}
	
		return myPanel;
	}

	private Panel createButtonPanel() {
		Panel panel = new Panel();
		panel.setLayout(new FlowLayout());
	
		readButton = new Button("Read");
		readButton.addActionListener(this);
		panel.add(readButton);
		
		label = new Label(labelText[dataEventEnabled ? 1 : 0]);
		panel.add(label);
		
		errorButton = new Button("Error");
		errorButton.addActionListener(this);
		panel.add(errorButton);
		
		return panel;
	}

 	public void actionPerformed(ActionEvent e) {
		// Every button, including Add to List, does nothing while the device is disabled.
		if (!deviceEnabled)
			return;
		Object source = e.getSource();
		if (source == readButton) {
			if (dataEventEnabled) 					// fire DataEvent
				callbacks.fireDataEvent(new DataEvent(this, 0));
		} else if (source == errorButton) 			// fire ErrorEvent
			callbacks.fireErrorEvent(new ErrorEvent(this, JPOS_E_EXTENDED, 201, JPOS_EL_INPUT, JPOS_ER_CLEAR));
		if(source == addButton) {
			// Custom entries are named Custom_0, Custom_1 and so on; the counter lives only as
			// long as this object.
			String name = "Custom_"+myCounter++;
			CardListEntry customEntry = new CardListEntry(name);
			// The new entry captures whatever the fields show right now.
			customEntry.storeFields(field);
			listEntries.put(name, customEntry);
			cardList.validate();
			cardList.add(name);
			// The new row is the last row of the list.
			cardList.select(cardList.getItemCount()-1);
			// selectedEntry is assigned here directly, so later edits are saved into the new
			// custom entry when the selection next changes.
			selectedEntry = customEntry;
			frame.repaint();
		}
	}

	public void clearInput() {
		// Only the three track fields are cleared; the parsed account and name fields keep their
		// text.
		for (int i = 0; i < 3; i++)
			field[i].setText("");
	}

	public boolean getDataEventEnabled() { return dataEventEnabled; }
	public void setDataEventEnabled(boolean dataEventEnabled) {
		this.dataEventEnabled = dataEventEnabled;
		// Depends on label, which createButtonPanel creates, so this needs open to have run first.
		label.setText(labelText[dataEventEnabled ? 1 : 0]);
	}
	public boolean getDeviceEnabled() { return deviceEnabled; }
	public void setDeviceEnabled(boolean deviceEnabled) {
		this.deviceEnabled = deviceEnabled;
	}
	
	public String getSuffix() { return ""; }
	public String getAccountNumber() { return field[3].getText(); }
	public String getExpirationDate() { return field[4].getText(); }
	public String getMiddleInitial() { return field[8].getText(); }
	public String getFirstName() { return field[7].getText(); }
	public String getTitle() { return field[6].getText(); }
	/**
	 * getBytes uses the platform default charset, so non-ASCII text may encode differently on
	 * other machines.
	 */
	public byte[] getTrack1Data() { return field[0].getText().getBytes(); }
	public byte[] getTrack2Data() { return field[1].getText().getBytes(); }
	public byte[] getTrack3Data() { return field[2].getText().getBytes(); }
	/**
	 * Discretionary data is never split out of the tracks here; both discretionary getters return
	 * empty arrays.
	 */
	public byte[] getTrack2DiscretionaryData() { return new byte[0]; }
	public String getSurname() { return field[9].getText(); }
	public byte[] getTrack1DiscretionaryData() { return new byte[0]; }
	public String getServiceCode() { return field[5].getText(); }

	public void itemStateChanged(ItemEvent e) {
		// Edits made while the previous entry was shown are written back into it before the fields
		// are overwritten.
		if(selectedEntry != null){
			selectedEntry.storeFields(field);
		}
		String selection = ((List)e.getSource()).getSelectedItem();
		// A deselected list gives a null selection; the fields then keep their text but no longer
		// belong to any entry.
		if (selection == null) {
			selectedEntry = null;
			return;
		}
		selectedEntry = (CardListEntry)listEntries.get(selection);
		selectedEntry.retrieveFields(field);		
	}
	
	/**
	 * Holds one card's ten field values together with a list name and a description, and copies
	 * them to and from the simulator's text fields.
	 */
	class CardListEntry {
		private String track1Data;
		private String track2Data;
		private String track3Data;
		private String accountNo;
		private String expirationDate;
		private String serviceCode;
		private String surname;
		private String middleInitial;
		private String firstName;
		private String title;
		private String name;
		private String description;
		
		public CardListEntry(String name) {
			this.setName(name);
		}
		
		public CardListEntry(String name, Properties properties) {
			this.setName(name);
			// every one-argument setter is filled from the property "<name>.<PropertyName>"
			Method setter[] = this.getClass().getDeclaredMethods();
			for( int i = 0; i < setter.length; i++) {
				Method method = setter[i];
				// For name "visa", setAccountNo receives property "visa.AccountNo", or "" when it
				// is absent; setName and setDescription also match, so name is replaced by
				// "visa.Name" or "".
				if(method.getName().startsWith("set") && method.getParameterTypes().length == 1) {
					String value = properties.getProperty(name+"."+method.getName().substring(3));
					value = value == null ? "" : value;
					try {
						Object params[] = {value};
						method.invoke(this, params);
					} catch (Exception e){
						
					}
				}
			}			
		}
		
		/**
		 * Copies the fields into this entry using the same index order as the MSR getters.
		 */
		public void storeFields(TextField fields[]) {
			this.setTrack1Data(fields[0].getText());
			this.setTrack2Data(fields[1].getText());
			this.setTrack3Data(fields[2].getText());
			this.setAccountNo(fields[3].getText());
			this.setExpirationDate(fields[4].getText());
			this.setServiceCode(fields[5].getText());
			this.setTitle(fields[6].getText());
			this.setFirstName(fields[7].getText());
			this.setMiddleInitial(fields[8].getText());
			this.setSurname(fields[9].getText());
		}
		
		/**
		 * Shows this entry in the fields; entries built from properties hold "" rather than null
		 * for keys they lack.
		 */
		public void retrieveFields(TextField fields[]) {
			fields[0].setText(this.getTrack1Data());
			fields[1].setText(this.getTrack2Data());
			fields[2].setText(this.getTrack3Data());
			fields[3].setText(this.getAccountNo());
			fields[4].setText(this.getExpirationDate());
			fields[5].setText(this.getServiceCode());
			fields[6].setText(this.getTitle());
			fields[7].setText(this.getFirstName());
			fields[8].setText(this.getMiddleInitial());
			fields[9].setText(this.getSurname());
		}
		
		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}
		
		public String getTrack1Data() {
			return track1Data;
		}

		public void setTrack1Data(String trackData1) {
			this.track1Data = trackData1;
		}

		public String getTrack2Data() {
			return track2Data;
		}

		public void setTrack2Data(String trackData2) {
			this.track2Data = trackData2;
		}

		public String getTrack3Data() {
			return track3Data;
		}

		public void setTrack3Data(String trackData3) {
			this.track3Data = trackData3;
		}

		public String getSurname() {
			return surname;
		}

		public void setSurname(String accountName) {
			this.surname = accountName;
		}

		public String getAccountNo() {
			return accountNo;
		}

		public void setAccountNo(String accountNo) {
			this.accountNo = accountNo;
		}

		public String getExpirationDate() {
			return expirationDate;
		}

		public void setExpirationDate(String expirationDate) {
			this.expirationDate = expirationDate;
		}

		public String getServiceCode() {
			return serviceCode;
		}

		public void setServiceCode(String serviceCode) {
			this.serviceCode = serviceCode;
		}

		public String getFirstName() {
			return firstName;
		}

		public void setFirstName(String firstName) {
			this.firstName = firstName;
		}

		public String getMiddleInitial() {
			return middleInitial;
		}

		public void setMiddleInitial(String middleInitial) {
			this.middleInitial = middleInitial;
		}

		public String getTitle() {
			return title;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}
		
	}
}
