/*
 * Receives serialized logging events over UDP on a background thread, decodes them through an
 * object stream that accepts only a limited set of classes, and shows them in a Swing table. The
 * reader thread hands each decoded event to the Swing event thread with invokeLater. There it is
 * appended to the shared messages vector and the table is refreshed, so the vector changes only on
 * the event thread. The table model turns each stored LoggingEventContext into column text by
 * column index. Double-clicking a row starts a browser process pointed at the event's host, and
 * two pump threads copy that process's output to System.err.
 */
package uk.co.calvanex.system.monitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.sql.Timestamp;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import org.apache.log4j.Level;
import org.apache.log4j.spi.LoggingEvent;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.system.logging.LoggingEventContext;
import uk.co.calvanex.util.DebugThread;

/**
 * <p>
 * Description: Monitors application error messages.
 *
 */
public class ApplicationMonitor2 implements Runnable {

	/**
	 * UDP port the reader binds to, read once when the class loads; it defaults to 5259.
	 */
	private static final int ERROR_NOTIFICATION_SOCKET = NetworkConfig
	.getInteger("beanstore.management.errorNotificationSocket", 5259);
	private static final String m_browser = NetworkConfig
	.getString("beanstore.management.browser", "browser");
	private static final String m_jmxPort = NetworkConfig
	.getString("beanstore.management.jmxPort", "8082");

	/**
	 * Column indexes into names; the order must match the names array, and MSG_COMPLETE (6) has no
	 * heading, so the model never asks for it.
	 */
	private final int MSG_LEVEL = 0;
	private final int MSG_TIME = 1;
	private final int MSG_STORE = 2;
	private final int MSG_TERMINAL = 3;
	private final int MSG_MESSAGE = 4;
	private final int MSG_STATUS = 5;
	private final int MSG_COMPLETE = 6;

	/**
	 * Replaced by each launch, so it holds only the most recently started process.
	 */
	public Process browserProcess;
	
	/**
	 * Column headings; getColumnCount uses its length and createFrame looks columns up by these
	 * strings.
	 */
	static final String[] names = {
		"Level", "Time", "Store", "Terminal", "Message", "Status"
	};

	/**
	 * Received events in arrival order, one table row each.
	 */
	private Vector messages = new Vector();
	private JTable tableView;
	private MonitorTableModel dataModel;
	/**
	 * Static, so the first constructor creates it and later instances reuse it; as an inner
	 * instance it keeps using the first monitor's table and messages.
	 */
	private static Listener theListener = null;

	public static void main(String[] args) {
		new ApplicationMonitor2();
	}

	/**
	 * Constructor.
	 */
	public ApplicationMonitor2() {
		// Start thread to read application event messages.
		Thread thread = new DebugThread(this, "AppEventMessageReader");
		thread.start();

		dataModel = new MonitorTableModel();
		createFrame();
		
		if (theListener == null) {
			theListener = new Listener();
		}
		setupListeners();
	}

	/**
	 * Create swing GUI.
	 */
	private void createFrame() {
		JFrame frame = new JFrame("Application Monitor");
		// Closing the window ends the JVM, which also stops the reader thread.
		frame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				System.exit(0);
			}
		});
		tableView = new JTable(dataModel);
		// Columns keep their preferred widths, so the 500-pixel message column scrolls
		// horizontally instead of being squeezed.
		tableView.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

		TableColumn col;

		// Set up status column.
		col = tableView.getColumn(names[MSG_STATUS]);
		DefaultTableCellRenderer dtcr = new DefaultTableCellRenderer();
		dtcr.setBackground(Color.blue);
		dtcr.setForeground(Color.white);
		dtcr.setToolTipText("Click for status list");
		col.setCellRenderer(dtcr);
		// A column has no header renderer by default, so a default one is installed to give the
		// header a tooltip.
		TableCellRenderer tcr = col.getHeaderRenderer();
		if (tcr == null) {
			tcr = new JTableHeader().getDefaultRenderer();
			col.setHeaderRenderer(tcr);
		}
		if (tcr instanceof DefaultTableCellRenderer) {
			((DefaultTableCellRenderer)tcr).setToolTipText("Complete?");
		}

		// Set up message column.
		DefaultTableCellRenderer aliasRenderer = new DefaultTableCellRenderer() {
			// Text containing "ERROR" anywhere is drawn red and all other text blue; a non-String
			// value is shown as "??".
			public void setValue(Object value) {
				String aliasValue = value instanceof String ? (String) value : "??";
				
				if (aliasValue.indexOf("ERROR") >= 0) {
					setForeground(Color.red);
				}
				else {
					setForeground(Color.blue);
				}
				// Set the data value.
				setText(aliasValue);
			}
		};
		DefaultTableCellRenderer right = new DefaultTableCellRenderer();
		right.setHorizontalAlignment(SwingConstants.CENTER);
		col = tableView.getColumn(names[MSG_MESSAGE]);
		col.setCellRenderer(aliasRenderer);
		col.setPreferredWidth(500);
		col = tableView.getColumn(names[MSG_STORE]);
		col = tableView.getColumn(names[MSG_TERMINAL]);
		col = tableView.getColumn(names[MSG_LEVEL]);
		col = tableView.getColumn(names[MSG_TIME]);
		// The four short columns share one renderer that centres their text.
		tableView.getColumn(names[MSG_STORE]).setCellRenderer(right);
		tableView.getColumn(names[MSG_TERMINAL]).setCellRenderer(right);
		tableView.getColumn(names[MSG_LEVEL]).setCellRenderer(right);
		tableView.getColumn(names[MSG_TIME]).setCellRenderer(right);
		
		JScrollPane scrollpane = new JScrollPane(tableView);
		scrollpane.setBorder(new BevelBorder(BevelBorder.LOWERED));
		scrollpane.setPreferredSize(new Dimension(875, 400));

		frame.getContentPane().add(scrollpane);
		frame.pack();
		frame.setVisible(true);
}

	/**
	 * Start the application message reader.
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		try {
			DatagramSocket datagramSocket = new DatagramSocket(ERROR_NOTIFICATION_SOCKET);
			// Receive gives up after 5 seconds; the timeout exception is caught inside the loop,
			// which then waits again.
			datagramSocket.setSoTimeout(5000);
			// Packets larger than 5000 bytes are cut short, so decoding fails and they are
			// dropped.
			byte[] recvBuf = new byte[5000];
			DatagramPacket packet = new DatagramPacket(recvBuf, recvBuf.length);

			while (true) {
				try {
					// receive shrinks the packet length to the size of the last datagram, so the
					// full buffer is restored before each call.
					packet.setData(recvBuf);
					packet.setLength(recvBuf.length);
					datagramSocket.receive(packet);

					// The stream covers the whole buffer; readObject consumes only the bytes of
					// one serialized object.
					ByteArrayInputStream byteStream = new ByteArrayInputStream(recvBuf);
					ObjectInputStream is = createEventInputStream(
							new BufferedInputStream(byteStream));
					final Object event = is.readObject();
					is.close();

					// Only the append and the refresh run on the Swing thread, so the JTable never
					// reads the vector while it changes.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							messages.addElement(event);
							dataModel.fireTableDataChanged();
						}
					});
				} catch (ThreadDeath t) {
					// ThreadDeath is rethrown so the thread can still be stopped; any other
					// throwable, including timeouts and rejected classes, drops only that packet.
					throw t;
				} catch (Throwable t) {
					// Ignore receive timeouts and unreadable packets.
				}
			}
		} catch (SocketException e) {
			// Binding fails when another process holds the port, and the program exits.
			System.err.println("Server socket already in use");
			System.exit(0);
		}
	}

	/**
	 * Create an object stream that only resolves the classes making up
	 * an application logging event message.
	 * @param in the underlying stream.
	 * @return the object input stream.
	 * @throws IOException
	 */
	private static ObjectInputStream createEventInputStream(InputStream in)
	throws IOException {
		// resolveClass runs for every class descriptor in the stream, so each nested field type is
		// checked as well.
		return new ObjectInputStream(in) {
			protected Class resolveClass(ObjectStreamClass desc)
			throws IOException, ClassNotFoundException {
				String name = desc.getName();
				int dims = 0;
				// Counts array dimensions: "[Ljava.lang.String;" gives dims 1 and component
				// "java.lang.String", while "[I" leaves the one-letter primitive code "I", which
				// is resolved directly.
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				String component = name.substring(dims);
				if (dims > 0) {
					if (component.length() == 1) {
						return super.resolveClass(desc);
					}
					if (component.startsWith("L") && component.endsWith(";")) {
						component = component.substring(1, component.length() - 1);
					}
				}
				if (isEventClass(component)) {
					return super.resolveClass(desc);
				}
				// Any other class aborts readObject, and run discards the packet.
				throw new InvalidClassException(name, "Unexpected class in event message");
			}

			protected Class resolveProxyClass(String[] interfaces)
			throws IOException, ClassNotFoundException {
				// Dynamic proxy classes are refused outright.
				throw new InvalidClassException("Proxy classes not expected in event message");
			}
		};
	}

	/**
	 * Check whether a class name belongs to an application logging event message.
	 * @param name the class name.
	 * @return true if the class may be read.
	 */
	private static boolean isEventClass(String name) {
		// These prefixes admit whole package trees, subpackages included.
		if (name.startsWith("uk.co.calvanex.") || name.startsWith("org.apache.log4j.")) {
			return true;
		}
		// Only direct members of java.lang pass: in "java.lang.reflect.Proxy" a dot follows index
		// 10, so it is refused, while "java.lang.Integer" has none.
		if (name.startsWith("java.lang.")) {
			return name.indexOf('.', "java.lang.".length()) < 0;
		}
		// The same rule applies to java.util, so java.util.Vector passes and classes in java.util
		// subpackages do not.
		if (name.startsWith("java.util.")) {
			return name.indexOf('.', "java.util.".length()) < 0;
		}
		return false;
	}

	/**
	 * TableModel to display tabular data in a JTable.
	 * 
	 */
	public class MonitorTableModel extends AbstractTableModel {

		/**
		 * Constructor.
		 */
		public MonitorTableModel() {
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getColumnCount()
		 */
		public int getColumnCount() {
			return names.length;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getRowCount()
		 */
		public int getRowCount() {
			return messages.size();
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#getValueAt(int, int)
		 */
		public Object getValueAt(int row, int col) {
			return processRow(row, col);
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnName(int)
		 */
		public String getColumnName(int column) {
			return names[column];
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.AbstractTableModel#getColumnClass(int)
		 */
		public Class getColumnClass(int columnIndex) {
			return String.class;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#isCellEditable(int, int)
		 */
		public boolean isCellEditable(int row, int col) {
			return false;
		}

		/* (non-Javadoc)
		 * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
		 */
		public void setValueAt(Object aValue, int row, int column) {
			// Do nothing.
		}

		/**
		 * Get the display value of a cell.
		 * @param row the row index.
		 * @param col the column index.
		 * @return the cell value, or null if there are no messages.
		 */
		private Object processRow(int row, int col) {
			// Returns null before any event has arrived.
			if (messages.size() == 0) {
				return null;
			}
			// Expects every stored element to be a LoggingEventContext and casts it without a
			// check.
			LoggingEventContext message = (LoggingEventContext) messages.elementAt(row);
			LoggingEvent event = message.getLoggingEvent();
			// Event time in milliseconds, shown by toGMTString in GMT rather than local time.
			Timestamp eventTimestamp = new Timestamp(event.timeStamp);
			Level level = event.getLevel();
			// Columns with no case of their own, such as Store, keep "??".
			Object value = "??";
			
			switch (col)
			{
				case MSG_LEVEL:
					value = level.toString();
					break;
					
				case MSG_TIME:
					value = eventTimestamp.toGMTString();
					break;
					
				case MSG_STORE:
					break;
					
				case MSG_TERMINAL:
					value = message.getHostName();
					break;
					
				case MSG_MESSAGE:
					value = event.getMessage();
					break;
					
				case MSG_STATUS:
					// The Status column shows the logger name.
					value = event.getLoggerName();
					break;
					
				case MSG_COMPLETE:
					break;
					
				default:
					break;
					
			}
			
			return value;
		}
	}

	// Set up table listeners.
	private void setupListeners() {
		tableView.addMouseListener(theListener);
	}

	public class Listener implements MouseListener {
		public void mouseClicked(MouseEvent e) {
			// Double-clicks and faster multi-clicks both count; single clicks are ignored.
			if (e.getClickCount() >= 2) { 
				// There is no sorting, so the selected view row is also the index into messages;
				// -1 means nothing is selected.
				int index = tableView.getSelectedRow();
				if (index == -1) {
					return;
				}
				
				try {
					
					LoggingEventContext message = (LoggingEventContext) messages.elementAt(index);
					LauncherThread launcher = new LauncherThread(
							m_browser + " " + "http://" + message.getHostName() + ":" + m_jmxPort);
					// The process is started on its own thread so exec never runs on the Swing
					// event thread.
					Thread t = new Thread(launcher);
					t.start();
				}
				catch (Throwable t) {
					t.printStackTrace(System.err);
				}
			}
		}
		
		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
		 */
		public void mouseEntered(MouseEvent e) {
			// Do nothing.
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
		 */
		public void mouseExited(MouseEvent e) {
			// Do nothing.
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
		 */
		public void mousePressed(MouseEvent e) {
			// Do nothing.
		}

		/* (non-Javadoc)
		 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
		 */
		public void mouseReleased(MouseEvent e) {
			// Do nothing.
		}
		
	}
	
	private class LauncherThread implements Runnable {
		String runString;
		int exitValue = 0;
		
		LauncherThread(String runString) {
			this.runString = runString;
		}
		
		int getExitValue() {
			return exitValue;
		}
		
		public void run() {
			Runtime rt = Runtime.getRuntime();
			
			try {
				System.err.println("Executing: " + runString);
				// Runtime.exec splits the string on whitespace, so the configured browser value
				// may carry its own arguments.
				browserProcess = rt.exec(runString);
				InputStream errorStream = browserProcess.getErrorStream();
				InputStream outputStream = browserProcess.getInputStream();
				// Output and error streams are drained on separate threads, so the child process
				// cannot stall on a full pipe.
				StreamIntercept errorIntercept = new StreamIntercept(errorStream, "ERROR");
				StreamIntercept outputIntercept = new StreamIntercept(outputStream, "OUTPUT");
				errorIntercept.start();
				outputIntercept.start();
			}
			catch (Throwable t) {
				t.printStackTrace(System.err);
			}
		}
	} 

	class StreamIntercept extends Thread {
		InputStream is;
		String type;
		
		StreamIntercept(InputStream is, String type) {
			this.is = is;
			this.type = type;
		}
		
		public void run() {
			try{
				InputStreamReader isr = new InputStreamReader(is);
				BufferedReader br = new BufferedReader(isr);
				String line=null;
				while ( (line = br.readLine()) != null) {
					// Each line is tagged with its source, e.g. "ERROR>text" for stderr output.
					System.err.println(type + ">" + line);
				}    
			} catch (IOException ioe) {
				ioe.printStackTrace(); 
			} 
		}  
	}

}
