/*
 * Shows a live diagram and a text log of the states an engine passes through, acting as an AWT
 * frame that listens for state events. A stateStarted call records the current state file name,
 * and each later propertyChange adds an entry tagged with that name to a list that keeps at most
 * 100 entries. PPI and permission calls are attached to the newest entry. Every event is also
 * written as text to a log file numbered per frame. StateView paints the list as a left-to-right
 * chain of boxes, and WindowMonitor closes the log and unregisters the listener when the window
 * closes.
 */
package uk.co.calvanex.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.beans.PropertyChangeEvent;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.Timer;

import uk.co.calvanex.system.event.PPICalledEvent;
import uk.co.calvanex.system.event.PermissionCalledEvent;
import uk.co.calvanex.system.event.StateStartedEvent;
import uk.co.calvanex.system.event.SubstateSpawnedEvent;
import uk.co.calvanex.system.iface.Configuration;
import uk.co.calvanex.system.iface.IPermission;
import uk.co.calvanex.system.iface.IPlugAndPlayInteraction;
import uk.co.calvanex.system.iface.IState;
import uk.co.calvanex.system.iface.IStateListener;

public class StateWatcherFrame extends Frame implements IStateListener {
	StateView view;
	JScrollPane scrollPane;
	/**
	 * When true, each growth of the view scrolls the scroll pane to its right end, so the newest
	 * column stays visible.
	 */
	boolean trackRight=true;
	/**
	 * Holds StateEntry objects, oldest first; propertyChange adds to it and trims it, and
	 * StateView reads it on every paint.
	 */
	Vector stateList;
	/**
	 * Set by stateStarted and copied into every entry created afterwards, until the next
	 * stateStarted call.
	 */
	String currentStateFileName = null;
	String fileName="stateWatcher";
	String fileNameExtension="log";
	FileOutputStream fs;
	/**
	 * The platform line separator, read on the first writeLine and then shared by all frames.
	 */
	static String endOfLineString;

	/**
	 * Gives each frame its own log file number; it is bumped only after the file opens, so a
	 * failed open leaves the number free for the next frame.
	 */
	private static int instance=0;

	/**
	 * The first frame logs to stateWatcher0.log and the second to stateWatcher1.log. If opening
	 * fails, fs stays null: every save method then writes nothing, but the display still works.
	 */
	public StateWatcherFrame() {
		view = new StateView();
		scrollPane = new JScrollPane(view);
		stateList = new Vector();
		setBackground(Color.lightGray);
		add(scrollPane);
		try {
			fs = new FileOutputStream(fileName + instance + "." + fileNameExtension);
			instance++;
		} catch (java.io.IOException ioe) {
			ioe.printStackTrace();
		}
		addWindowListener(new WindowMonitor());
	}

	/**
	 * The event's new value must be an IState. Adding the 101st entry removes the oldest one, so
	 * the view never shows more than 100 columns.
	 */
	public void propertyChange(java.beans.PropertyChangeEvent event) {
		IState newState = (IState)event.getNewValue();
		StateEntry stateEntry = new StateEntry();
		stateEntry.state = newState;
		stateEntry.stateFileName = currentStateFileName;
		stateList.addElement(stateEntry);
		if (stateList.size()>100) stateList.removeElementAt(0);
		savePropertyChange(event);
		view.repaint();
	}

	/**
	 * Writes a blank line, then "State: " and the name; states with a null name are left out here,
	 * just as the painter skips them.
	 */
	public void savePropertyChange(PropertyChangeEvent event) {
		String stateName = ((IState)event.getNewValue()).getName();
		if (stateName != null && fs != null) {
			String s = "State: "+stateName;
			writeLine(fs);
			writeStringln(fs, s);
		}
	}

	/**
	 * A file name does not create an entry by itself; it only labels the entries that follow it.
	 */
	public void stateStarted(StateStartedEvent event) {
		currentStateFileName = event.getFileName();
		saveStateStarted(event);
		view.repaint();
	}

	/**
	 * The two line separators leave a blank line before each "State File:" header, so the log is
	 * grouped by state file.
	 */
	public void saveStateStarted(StateStartedEvent event) {
		if (fs != null) {
			String s = "State File: "+event.getFileName();
			writeLine(fs);
			writeLine(fs);
			writeStringln(fs, s);
		}
	}

	/**
	 * Each call is logged first and then attached to the newest state entry; a call that arrives
	 * before any state entry is only logged. ppiList holds PPI and permission entries mixed, in
	 * the order the calls happened.
	 */
	public void ppiCalled(PPICalledEvent event) {
		String k = event.getActivatingKey();
		IPlugAndPlayInteraction ppi = event.getInteraction();
		int ret = event.getRetcode();
		event.getInput();
		double d = event.getDuration();
		savePpiCalled(event);
		if (stateList.size()>0) {
			StateEntry stateEntry = (StateEntry)stateList.elementAt(stateList.size()-1);
			if (stateEntry.ppiList == null) {
				stateEntry.ppiList = new Vector(1, 1);
			}
			PPIEntry entry = new PPIEntry();
			entry.ppi = ppi;
			entry.ret = ret;
			entry.key = k;
			entry.duration = d;
			stateEntry.ppiList.addElement(entry);
			view.repaint();
		}
	}

	/**
	 * For example, key "Enter", interaction "Sale", return code 0 and duration 1.5 give "Event
	 * Enter called Sale which returned 0 and took 1.5 seconds". A null interaction drops the
	 * "called ... which" part, and a duration of zero or less drops the timing.
	 */
	public void savePpiCalled(PPICalledEvent event) {
		if (fs != null) {
			String eventName = event.getActivatingKey();
			String ppiName = null;
			if (event.getInteraction() != null) {
				ppiName = event.getInteraction().getName();
			}
			int ret = event.getRetcode();
			StringBuffer s = new StringBuffer();
			s.append("Event ").append(eventName);
			if (ppiName != null) s.append(" called ").append(ppiName).append(" which");
			s.append(" returned ").append(ret);
			double d = event.getDuration();
			if (d > 0) {
				s.append(" and took ").append(event.getDuration()).append(" seconds");
			}
			writeStringln(fs, s.toString());
		}
	}

	/**
	 * Permission checks go into the same ppiList as PPI calls, so the view shows both interleaved
	 * under the state.
	 */
	public void permissionCalled(PermissionCalledEvent event) {
		String k = event.getActivatingKey();
		IPermission permission = event.getPermission();
		boolean ret = event.getPermitted();
		event.getInput();
		double d = event.getDuration();
		printPermissionCalled(event);
		if (stateList.size()>0) {
			StateEntry stateEntry = (StateEntry)stateList.elementAt(stateList.size()-1);
			if (stateEntry.ppiList == null) {
				stateEntry.ppiList = new Vector(1, 1);
			}
			PermissionEntry entry = new PermissionEntry();
			entry.permission = permission;
			entry.permitted = ret;
			entry.key = k;
			entry.duration = d;
			stateEntry.ppiList.addElement(entry);
			view.repaint();
		}
	}

	/**
	 * Uses the same wording as savePpiCalled, but the result is a boolean, as in "returned true".
	 */
	public void printPermissionCalled(PermissionCalledEvent event) {
		if (fs != null) {
			String eventName = event.getActivatingKey();
			String ppiName = null;
			if (event.getPermission() != null) {
				ppiName = event.getPermission().getName();
			}
			boolean ret = event.getPermitted();
			StringBuffer s = new StringBuffer();
			s.append("Event ").append(eventName);
			if (ppiName != null) s.append(" called ").append(ppiName).append(" which");
			s.append(" returned ").append(ret);
			double d = event.getDuration();
			if (d > 0) {
				s.append(" and took ").append(event.getDuration()).append(" seconds");
			}
			writeStringln(fs, s.toString());
		}
	}

	public void substateSpawned(SubstateSpawnedEvent event) {
		new StateWatcher();
	}

	/**
	 * dispose fires windowClosed in WindowMonitor, which closes the log and removes this listener.
	 */
	public void terminated() {
		dispose();
	}

	public void writeStringln(FileOutputStream stream, String s) {
		writeString(stream, s);
		writeLine(stream);
	}

	/**
	 * The string is encoded with the platform's default charset. An IOException is printed and not
	 * passed on, so a failed write loses only that text.
	 */
	public void writeString(FileOutputStream stream, String s) {
		byte[] buf = new byte[s.length()];
		buf=s.getBytes();
		try {
			stream.write(buf);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeLine(FileOutputStream stream) {
		if (endOfLineString==null) {
			endOfLineString=System.getProperty("line.separator");
		}
		writeString(stream, endOfLineString);
	}

	public void setTrackRight(boolean trackRight) {
		this.trackRight=trackRight;
	}

	public boolean getTrackRight() {
		return trackRight;
	}

	private class PPIEntry {
		IPlugAndPlayInteraction ppi;
		int ret;
		String key;
		double duration;
	}

	private class PermissionEntry {
		IPermission permission;
		boolean permitted;
		String key;
		double duration;
	}

	/**
	 * Each entry becomes one column of the diagram.
	 */
	private class StateEntry {
		IState state;
		String stateFileName;
		Vector ppiList;
	}

	private class StateView extends JPanel {
		/**
		 * Rebuilds the whole layout on every repaint. Columns start at x=3 and each one ends
		 * interStateGap pixels before the next. maxY tracks the lowest pixel drawn, which sets the
		 * panel's preferred height.
		 */
		public void paintComponent(Graphics g) {
			super.paintComponent(g);
			int maxY=0;
			int x=3;
			int space=5;
			int lgap=10;
			int interStateGap=20;
			FontMetrics fm = g.getFontMetrics();
			int ascent = fm.getMaxAscent();
			int descent = fm.getMaxDescent();
			Rectangle r = getBounds();
			int y=0;
			String oldStateFileName = null;
			for (int i=0; i<stateList.size(); i++) {
				StateEntry stateEntry = (StateEntry)stateList.elementAt(i);
				String stateName = stateEntry.state.getName();
				// y starts again from the top for each column. An entry with a null name is
				// skipped: x does not advance and oldStateFileName is not updated.
				y=0;
				if (stateName==null) continue;
				String stateFileName = stateEntry.stateFileName;
				int stateFileNameLength = stateFileName==null?0:fm.stringWidth(stateFileName);
				// draw a separator and the file name whenever the state file changes
				if (oldStateFileName==null && stateFileName!=null ||
					oldStateFileName!=null && stateFileName==null ||
					oldStateFileName!=null && stateFileName!=null && !oldStateFileName.equals(stateFileName)) {
					// The dashed separator sits in the gap, half of interStateGap to the left of
					// the new column.
					drawNewStateLine(g, x-interStateGap/2, r.height);
					// With ascent 10 and descent 3, the green box runs from y=5 to y=22, the
					// name's baseline is at 15, and y ends at 28.
					if (stateFileName!=null) {
						g.setColor(Color.green);
						y+=space;
						g.fill3DRect(x+3, y, stateFileNameLength+6,
									 ascent+descent+4, false);
						if (y+(ascent+descent+4) > maxY) {
							maxY = y+(ascent+descent+4);
						}
						g.setColor(Color.black);
						y+=ascent;
						g.drawString(stateFileName, x+5, y);
						y+=descent+10;
					} else {
						// Both else branches reserve the same 28 pixels as the labelled case, so
						// the yellow state boxes line up across all columns.
						y+=space+ascent+descent+10;
					}
				} else {
					y+=space+ascent+descent+10;
				}
				oldStateFileName=stateFileName;
				int stateLength = fm.stringWidth(stateName);
				int topPoint=-5;
				// topPoint is the vertical middle of the yellow box, here 28+5+17/2 = 41; the
				// bracket and the arrow attach at this height.
				topPoint=y+space+(ascent+descent+4)/2;
				g.setColor(Color.yellow);
				y+=space;
				g.fill3DRect(x+3, y, stateLength+6,
							 ascent+descent+4, false);
				if (y+(ascent+descent+4) > maxY) {
					maxY = y+(ascent+descent+4);
				}
				g.setColor(Color.black);
				y+=ascent;
				g.drawString(stateName, x+5, y);
				y+=descent+5;

				g.setColor(Color.black);
				// The column starts as wide as the longer of the two names plus 10, and it widens
				// to fit any call's text plus lgap.
				int maxWidth = 2 * space + (stateFileNameLength>stateLength?stateFileNameLength:stateLength);

				if (stateEntry.ppiList != null) {
					for (int j=0; j < stateEntry.ppiList.size(); j++) {
						String key = null;
						String name = null;
						String result = null;
						String duration = null;
						// Each element is a PPIEntry or a PermissionEntry; any other type would
						// leave all four strings null.
						Object element = stateEntry.ppiList.elementAt(j);
						if (element instanceof PPIEntry) {
							PPIEntry ppiEntry = (PPIEntry)element;
							key = ppiEntry.key;
							name = ppiEntry.ppi==null?null:ppiEntry.ppi.getName();
							result = ""+ppiEntry.ret;
							duration = ""+ppiEntry.duration;
						} else if (element instanceof PermissionEntry) {
							PermissionEntry permission = (PermissionEntry)element;
							key = permission.key;
							name = permission.permission==null?null:permission.permission.getName();
							result = ""+permission.permitted;
							duration = ""+permission.duration;
						}

						// Each call takes two text rows, the key above and the result below, with
						// an underline between them as long as the longer of the two.
						y+=5;
						g.drawString(key, x+3, y+ascent);
						int length = fm.stringWidth(key);
						if (length+lgap > maxWidth) {
							maxWidth=length+lgap;
						}
						String ppi;
						if (name==null) {
							ppi = "("+result+")";
						} else {
							ppi = "("+name+" "+result+")";
						}
						// A zero duration prints as "0.0" and is left out, just as the log leaves
						// it out.
						if (!duration.equals("0.0")) {
							ppi+=": "+duration+" sec";
						}
						int length1 = fm.stringWidth(ppi);
						if (length1+lgap > maxWidth) {
							maxWidth=length1+lgap;
						}
						y+=ascent+descent;
						g.drawString(ppi, x+3, y+3+ascent);
						if (length < length1) length = length1;
						g.drawLine(x, y+3, x+length+3, y+3);
						y+=3+ascent+descent;
					}
					// The bracket's left edge runs down from topPoint, and its bottom edge runs
					// under the last call.
					g.drawLine(x, topPoint, x, y+5);
					g.drawLine(x, y+5, x+maxWidth, y+5);
					if (y+10 > maxY) {
						maxY = y+10;
					}
					// Every column except the last gets a right edge and a line of length
					// interStateGap leading into the next column. The arrowhead sits at the middle
					// of that line.
					if (i<stateList.size()-1) {
						g.drawLine(x+maxWidth, y+5, x+maxWidth, topPoint);
						g.drawLine(x+maxWidth, topPoint, x+maxWidth+interStateGap, topPoint);
						g.drawLine(x+maxWidth+interStateGap/2-5, topPoint-3, x+maxWidth+interStateGap/2, topPoint);
						g.drawLine(x+maxWidth+interStateGap/2-5, topPoint+3, x+maxWidth+interStateGap/2, topPoint);
					}
				} else {
					// A column with no calls gets no bracket and no arrow; its width still comes
					// from maxWidth plus an extra 3 pixels.
					x+=3;
				}
				x+=maxWidth + interStateGap;
			}
			// Only a change of size triggers revalidate and the scroll, so a repaint whose content
			// has not changed does neither.
			Dimension prefferedSize = new Dimension(x, maxY);
			if (!prefferedSize.equals(getPreferredSize())) {
				setPreferredSize(prefferedSize);
				revalidate();
				if (trackRight) {
					// The scroll is run later by a one-shot timer, after the revalidation, so the
					// scroll bar's maximum already matches the new width.
					Timer t = new Timer(50, new TrackRight());
					t.setRepeats(false);
					t.start();
				}
			}
		}

		private class TrackRight implements ActionListener {
			public void actionPerformed(ActionEvent e) {
				scrollPane.getHorizontalScrollBar().setValue(scrollPane.getHorizontalScrollBar().getMaximum());
			}
		}

		/**
		 * Draws dashes 5 pixels long every 10 pixels, down the full height that is passed in.
		 */
		private void drawNewStateLine(Graphics g, int x, int maxY) {
			g.setColor(Color.gray);
			for (int y=0; y<maxY; y+=10) {
				g.drawLine(x, y, x, y+5);
			}
		}
	}

	/**
	 * windowClosing handles a user closing the window. windowClosed repeats the cleanup for
	 * windows closed through dispose, such as by terminated(). Closing a FileOutputStream that is
	 * already closed has no effect.
	 */
	public class WindowMonitor extends WindowAdapter {
		public void windowClosing(WindowEvent e) {
			try {
				if (fs!=null) fs.close();
			} catch (java.io.IOException ioe) {
				ioe.printStackTrace();
			}
			Configuration.getConfigInfo().removeStateListener(StateWatcherFrame.this);
			dispose();
		}

		public void windowClosed(WindowEvent e) {
			try {
				if (fs!=null) fs.close();
			} catch (java.io.IOException ioe) {
				ioe.printStackTrace();
			}
			Configuration.getConfigInfo().removeStateListener(StateWatcherFrame.this);
		}
	}
}
