package uk.co.calvanex.system.devsim;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Panel;

import javax.swing.DefaultDesktopManager;
import javax.swing.JDesktopPane;
import javax.swing.JFrame;
import javax.swing.JInternalFrame;

import jpos.services.EventCallbacks;

/**
 * The SwingPOSPrinter class is a simulated device controller for a JavaPOS
 * POSPrinter. It is implemented as a simple dialog with basic status
 * fields and integral support for a journal and receipt stream.
 */
public class SwingPOSPrinter extends POSPrinter {
	
	private JDesktopPane desktopPane = new JDesktopPane();
	private JFrame frame = new JFrame();

	/**
	 * Fills the three inherited printer slots and wires each copy button to its printer.
	 */
	public void open(String logicalName, EventCallbacks cb) {

		GridBagLayout layout = new GridBagLayout();
		GridBagConstraints constraints = new GridBagConstraints();
		Panel slipPanel = new Panel();
		Panel topPanel = new Panel();
		Component component = null;
		DefaultDesktopManager manager = new DefaultDesktopManager();
		desktopPane.setDesktopManager(manager);
		desktopPane.setBackground(Color.gray);

		// Create the frame
		frame.setTitle("Printer " + logicalName);
		// Use a 12 point, non-proportional font for the PrintList component.
		// This restriction will help to avoid unpleasant reformatting lines
		// due to an explicit carriage return
		desktopPane.setFont(new Font("Monospaced", Font.PLAIN, 12));

		JInternalFrame internalFrame;
		// Index 0 is receipt, 1 is journal and 2 is slip. The inherited arrays need at least three
		// slots.
		for (int i = 0; i < 3; i++) {
			dummyPrinters[i] = new PrinterList();
			buffers[i] = new DecoratedString();
			copyButton[i].addActionListener(dummyPrinters[i]);
			
			internalFrame = new JInternalFrame();
			
			switch (i) {
			case 0:
				// Show the receipt shadow printer
				component = dummyPrinters[0];
				// Receipt at x 0, width 350. The journal sits to its right at x 350, width 150.
				internalFrame = getInternalFrame("Receipt", 0, 0, 350, 350);
				break;

			case 1:
				// Show the journal
				component = dummyPrinters[1];
				internalFrame = getInternalFrame("Journal", 350, 0, 150, 350);
				break;

			case 2:
				// Show the slip
				slipPanel.setLayout(new BorderLayout());
				slipPanel.add("Center", dummyPrinters[2]);
				slipPanel.add("North", topPanel);
				// Filled row by row, so each row of four ends with the copy button for receipt,
				// journal and slip in turn.
				topPanel.setLayout(new GridLayout(3, 4));

				// Add the indicators and buttons
				topPanel.add(recLow);
				topPanel.add(jrnLow);
				topPanel.add(slipLow);
				topPanel.add(copyButton[0]);
				topPanel.add(recEmpty);
				topPanel.add(jrnEmpty);
				topPanel.add(slipIn);
				topPanel.add(copyButton[1]);
				topPanel.add(paperJam);
				topPanel.add(coverOpen);
				topPanel.add(slipAuto);
				topPanel.add(copyButton[2]);

				component = slipPanel;
				// The slip spans the full 500 width below both, ending at y 400. This fits the
				// 500x450 frame.
				internalFrame = getInternalFrame("Slip", 0, 350, 500, 50);
				break;
			}
			constraints.gridx = (i == 1) ? 1 : 0;
			constraints.gridy = (i == 2) ? 2 : 0;
			constraints.gridwidth = (i == 2) ? 2 : 1;
			constraints.gridheight = 1;
			constraints.weighty = 1.0;
			constraints.weightx = 1.0;
			constraints.fill = GridBagConstraints.BOTH;
			layout.setConstraints(component, constraints);
			
			internalFrame.getContentPane().add(component);
			desktopPane.add(internalFrame);
			desktopPane.setVisible(true);
		}

		// Now add the desktop holding all three printers to the frame.
		frame.getContentPane().add(desktopPane);

		// Cannot print into slip until slip inserted
		slipIn.setEnabled(false);

		// Pack the frame
		frame.pack();
		// Set after pack so the fixed internal-frame bounds fit, since the desktop pane has no
		// layout to size it.
		frame.setSize(500, 450);
		setPosition(frame);
		frame.show();
	}

	private JInternalFrame getInternalFrame(String name, int posX, int posY, int width, int height) {
		// The flags make each frame resizable, closable, maximizable and iconifiable.
		JInternalFrame printer = new JInternalFrame(name, true, true, true, true);
		printer.setBackground(Color.white);
		printer.setBounds(posX, posY, width, height);
		printer.setVisible(true);
		return printer;
	}

	public void close() {
		frame.dispose();
	}
}
