/*
 * Simulates a JavaPOS signature capture device as an AWT window. Mouse drags on a grey pad are
 * drawn and appended to a shared point list, each mouse release appends a lift marker, and the
 * Confirm button fires a data event so the caller can read the points through getPointArray.
 * beginCapture and endCapture bracket a capture: beginCapture throws if one is already running,
 * and endCapture throws if none is, then empties the pad and the list. open must run before the
 * other methods, because it builds the pad and the checkbox they use.
 */
package uk.co.calvanex.system.devsim;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Checkbox;
import java.awt.Color;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.Panel;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Arrays;
import java.util.Vector;

import jpos.JposException;
import jpos.events.DataEvent;
import jpos.services.EventCallbacks;

import uk.co.calvanex.system.engine.server.NetworkConfig;

public class SignatureCapture extends NullSignatureCapture 
	implements 
		MouseListener, 
		MouseMotionListener {

	Frame frame = new Frame();
    Panel sigCapPanel = null;
    Panel sigPad = null;
    Label label = new Label();
	Vector pointVector = new Vector();
	Point lastPoint = new Point(0, 0);
	private Checkbox autoSignBox;
	private boolean dataEventEnabled = false;
	private boolean deviceEnabled = false;
	private boolean capturing = false;
	
	// Marks where the pen was lifted between strokes
	private Point liftPoint = new Point(-1, -1);
	private boolean autoSign =
		NetworkConfig.getBoolean("beanstore.signatureCapture.autoSign", true);
	
	/**
	 * Canned signature of two strokes forming a cross. paint draws (0,0)-(200,75) and
	 * (0,75)-(200,0), and skips the three segments that touch a lift marker.
	 */
	private Point[] autoSignPoints = new Point[] {
								new Point(0, 0), 
								new Point(200, 75), 
								liftPoint, 
								new Point(0, 75), 
								new Point(200, 0), 
								liftPoint
								};
	
	private EventCallbacks callbacks;

	
	public void open(
			String logicalName,
			EventCallbacks callbacks) throws JposException {
		super.open(logicalName, callbacks);
		this.callbacks = callbacks;
		
		frame.setTitle("SignatureCapture "+logicalName);
		frame.add(createSigCapPanel());

		frame.pack();
		// The fixed size replaces the packed size, so the window always opens at 400 by 300.
		frame.setSize(400, 300);
		setPosition(frame);
		frame.show();
	}
	
	public void clearInput() throws JposException {
		super.clearInput();
		// Erasing the pixels alone is not enough; the list is also replaced so that a later
		// repaint draws nothing.
		sigPad.getGraphics().clearRect(0, 0, sigPad.getWidth(), sigPad.getHeight());
		pointVector = new Vector();
	}

	public void close() {
		frame.dispose();
		super.close();
	}
	
	public int getMaximumX() throws JposException {
		// Matches the 300 by 200 size given to the pad in createSigCapPanel.
		return 300;
	}
	
	public int getMaximumY() throws JposException {
		return 200;
	}
	
	public Point[] getPointArray() throws JposException {
		Point[] points = new Point[pointVector.size()];
		pointVector.copyInto(points);
		return points;
	}
	
	public byte[] getRawData() throws JposException {
		return null;
	}
	
	public boolean getRealTimeDataEnabled() throws JposException {
		return false;
	}

	public void setRealTimeDataEnabled(boolean realTimeDataEnabled) throws JposException {
	}

	public void beginCapture(String formName) throws JposException {
		if(capturing) {
			throw new JposException(JPOS_E_ILLEGAL, "Capture already in progress");
		}
		
		capturing = true;
		label.setText("Form: "+formName);
		
		if(autoSignBox.getState()) {
			// Auto-sign loads the canned cross and fires the data event at once, without waiting
			// for Confirm.
			pointVector = new Vector(Arrays.asList(autoSignPoints));
			callbacks.fireDataEvent(new DataEvent(this, 0));
		}
	}
	
	public void endCapture() throws JposException {
		if(!capturing) {
			throw new JposException(JPOS_E_ILLEGAL, "No capture in progress");
		}

		label.setText("Idle");
		// The points are discarded here, so a caller must read getPointArray before ending the
		// capture.
		sigPad.getGraphics().clearRect(0, 0, sigPad.getWidth(), sigPad.getHeight());
		pointVector = new Vector();
		capturing = false;
	}

	public boolean getDataEventEnabled() {
		return dataEventEnabled;
	}
	
	public void setDataEventEnabled(boolean dataEventEnabled) {
		this.dataEventEnabled = dataEventEnabled;
	}
	
	public boolean getDeviceEnabled() {
		return deviceEnabled;
	}
	
	public void setDeviceEnabled(boolean deviceEnabled) {
		this.deviceEnabled = deviceEnabled;
	}

	private Panel createSigCapPanel() {
        sigCapPanel = new Panel(new BorderLayout());
        sigCapPanel.add(label, BorderLayout.NORTH);

		sigPad = new Panel() {
						public void paint(Graphics g) {
							Point[] points = new Point[pointVector.size()];
							pointVector.copyInto(points);

							if(points != null) {
								// Joins each consecutive pair of points, skipping pairs where
								// either one is the lift marker.
								for(int i = 0; i < points.length - 1; i++) {
									if(!points[i].equals(liftPoint) && !points[i + 1].equals(liftPoint)) {
										g.drawLine(points[i].x, points[i].y, points[i + 1].x, points[i + 1].y);
									}
								}
							}
						}
					};
	
        sigPad.setSize(300, 200);
        sigPad.addMouseListener(this);
        sigPad.addMouseMotionListener(this);
        sigPad.setBackground(Color.lightGray);
        sigPad.setForeground(Color.black);
		sigCapPanel.add(sigPad, BorderLayout.CENTER);
        
		Panel panel = new Panel();
        
        Button confirmButton = new Button("Confirm");
        Button clearButton = new Button("Clear");
        
		confirmButton.addActionListener(new ActionListener() {
									public void actionPerformed(ActionEvent e) {
										callbacks.fireDataEvent(new DataEvent(SignatureCapture.this, 0));
									}
								 });
		
		clearButton.addActionListener(new ActionListener() {
								public void actionPerformed(ActionEvent e) {
									sigPad.getGraphics().clearRect(0, 0, sigPad.getWidth(), sigPad.getHeight());
									pointVector = new Vector();
								}
						  });

		autoSignBox = new Checkbox("Auto-sign");
		autoSignBox.setState(autoSign);
		
		panel.add(autoSignBox);
		panel.add(clearButton);
		panel.add(confirmButton);

		sigCapPanel.add(panel, BorderLayout.SOUTH);
       
		return sigCapPanel;
	}


	public void mouseClicked(MouseEvent e) {
	}
	
	public void mouseEntered(MouseEvent e) {
	}
	
	public void mouseExited(MouseEvent e) {
	}
	
	public void mousePressed(MouseEvent e) {
		// The press position is only the anchor for the first on-screen line; it is not added to
		// the list, so the recorded stroke starts at the first drag position.
		lastPoint = e.getPoint();
	}
	
	public void mouseReleased(MouseEvent e) {
        // The clone has the same coordinates, so equals in paint still recognises it as a lift.
        pointVector.add(liftPoint.clone());
	}
	
	public void mouseDragged(MouseEvent e) {
		Point point = e.getPoint();
		pointVector.add(point);
		// Drawing straight to the pad's graphics gives instant feedback; paint rebuilds the same
		// lines from the list when the pad is repainted.
		sigPad.getGraphics().drawLine(lastPoint.x, lastPoint.y, point.x, point.y);
		lastPoint = point;
	}
	
	public void mouseMoved(MouseEvent e) {
	}
}
