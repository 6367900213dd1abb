package uk.co.calvanex.system.devsim;

import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import jpos.services.EventCallbacks;

/**
 * The TrafficCounter class is a simulated device controller for a JavaPOS
 * TrafficCounter. It is implemented as a simple dialog which contains 4
 * buttons, each of which increase the count for their respective doors.
 */
public class TrafficCounter extends NullTrafficCounter 
	implements 
		ActionListener {
	
	private Frame frame = new Frame();
	private Label[] label = new Label[DOORS];
	private Button[] button = new Button[DOORS];
	/**
	 * One count per door 0 to 3, sharing its index with the label and button.
	 */
	private int[] count = new int[DOORS];
			
	public void open(
			String logicalName, 
			EventCallbacks callbacks) {

		// Create the frame
		frame.setTitle("TrafficCounter "+logicalName);
		// The labels fill the first row and the buttons the second, so button i sits under label
		// i.
		frame.setLayout(new GridLayout(2, 4));
		
		// Add 4 labels to handle counts
		for(int i = 0; i < DOORS; i++) {
			label[i] = new Label("0", Label.CENTER);
			frame.add(label[i]);
		}
		
		// Add 4 buttons
		for(int i = 0; i < DOORS; i++) {
			button[i] = new Button();
			frame.add(button[i]);
			button[i].addActionListener(this);
		}

		frame.pack();
		setPosition(frame);
		frame.show();
	}
	
	public void actionPerformed(ActionEvent e) {
		Object source = e.getSource();
				
		for(int i = 0; i < DOORS; i++) {
			if(source == button[i]) {
				// Plain int count with no upper limit.
				count[i]++;
				label[i].setText(Integer.toString(count[i]));			  
			}
		}
	}

	public void close() {
		frame.dispose();
	}
	
	public int getCount(int door) {
		// door must be 0 to 3, otherwise the array index throws.
		return count[door];
	}
	
	public void resetAll() {
		for(int i = 0; i < DOORS; i++) {
			count[i] = 0;
			label[i].setText("0");
		}
	}
}
