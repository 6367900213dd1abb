package uk.co.calvanex.system.monitor;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.SocketException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.DefaultCellEditor;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.border.BevelBorder;
import javax.swing.table.AbstractTableModel;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

import uk.co.calvanex.system.engine.server.NetworkConfig;
import uk.co.calvanex.util.DebugThread;

public class ApplicationMonitor implements Runnable
{
   /** * Socket to listen to error notifications on - messages broadcast to this socket 
    * will be visible in the error display. 
    */
    private static final int ERROR_NOTIFICATION_SOCKET = NetworkConfig.getInteger("beanstore.management.errorNotificationSocket", 5259);
	/** * Browser in execution path (needed by the utility which detects a 
	 * double-click on a table row */
	private static final String m_browser = NetworkConfig.getString("beanstore.management.browser", "browser");
	/** * JMX HTTP adapter port. */
	private static final String m_jmxPort = NetworkConfig.getString("beanstore.management.jmxPort", "8082");
	
	private final int MSG_DATE = 0;
	private final int MSG_TIME = 1;
	private final int MSG_STORE = 2;
	private final int MSG_TERMINAL = 3;
	private final int MSG_MESSAGE = 4;
	private final int MSG_STATUS =  5;
	private final int MSG_COMPLETE = 6;

	public Process	browserProcess;
	
	static final String[] names = { "Date", "Time", "Store", "Terminal", "Message", "Status"};

	private Vector m_messages = new Vector();

	private JTable tableView;			// To look at table data
	private MonitorTableModel dataModel;	// The table model
	private static Listener theListener = null;
	/**
	* Welcome to the Application Monitor
	*/
	public static void main(String args[]) 
	{
		new ApplicationMonitor();
	}
	/**
	 * Application Monitor constructor. Creates the JTable visual component.
	 */
	public ApplicationMonitor()
	{
		Thread thread = new DebugThread(this, "AppEventMessageReader");
		thread.start();
		/** * Create a new object to store table model data and create
		* a JFrame to hold the table */
		dataModel = new MonitorTableModel();
		createFrame();

		if(theListener == null)
		{
			theListener = new Listener();
		}
		setupListeners();
		
	}
	/**
	* Creates the JFrame in which the table will be displayed.
	*/
	private void createFrame()
	{
		/** * Create a frame in which to display the table */
		JFrame frame = new JFrame("Application Monitor");
		frame.addWindowListener(
			new WindowAdapter() 
			{
				public void windowClosing(WindowEvent e) 
				{
					System.exit(0);
				}
			}
		);
		/** * Create a table to view the array model. Create a choice box to be shown
		* in the column which displays the completion status. */
		tableView = new JTable(dataModel);
		tableView.setAutoResizeMode(javax.swing.JTable.AUTO_RESIZE_OFF);
		JComboBox comboBox = new JComboBox();
		comboBox.addItem("Unknown");
		comboBox.addItem("Terminal Down");
		comboBox.addItem("Store Down");
		/** * A DefaultCellEditor is included so that we can select the data record's 
		* status from a list. */
		TableColumn col = tableView.getColumn("Status");
		col.setCellEditor(new DefaultCellEditor(comboBox));

		/** * Create a custom renderer for the completion status column. */
		DefaultTableCellRenderer renderer = new DefaultTableCellRenderer();
		renderer.setBackground(Color.blue);
		renderer.setForeground(Color.white);
		renderer.setToolTipText("Click for status list");
		col.setCellRenderer(renderer);
		
		
		TableCellRenderer headerRenderer = col.getHeaderRenderer();
		if(headerRenderer == null)
		{
			headerRenderer = new JTableHeader().getDefaultRenderer();
			col.setHeaderRenderer(headerRenderer);
		}
		if(headerRenderer instanceof DefaultTableCellRenderer)
			((DefaultTableCellRenderer) headerRenderer).setToolTipText("Complete?");

		DefaultTableCellRenderer messageRenderer = new DefaultTableCellRenderer()
		{
			public void setValue(Object value)
			{
				String m = (value instanceof String ? (String)value : "??");
				if (m.indexOf("PosException") >= 0 || m.indexOf("Error.Network") >= 0)
					setForeground(Color.red);
				else
					setForeground(Color.blue);
				setText(m);
			};
		};
		
		/** * The store, terminal, date and time columns of this table will be centred. */
		DefaultTableCellRenderer indexRenderer = new DefaultTableCellRenderer();
		indexRenderer.setHorizontalAlignment(JLabel.CENTER);
		
		col = tableView.getColumn("Message");
		col.setCellRenderer(messageRenderer);
		col.setPreferredWidth(500);
		TableColumn col1 = tableView.getColumn("Store");
		TableColumn col2 = tableView.getColumn("Terminal");
		TableColumn col3 = tableView.getColumn("Date");
		TableColumn col4 = tableView.getColumn("Time");
		col1.setCellRenderer(indexRenderer);
		col2.setCellRenderer(indexRenderer);
		col3.setCellRenderer(indexRenderer);
		col4.setCellRenderer(indexRenderer);

		JScrollPane scrollpane = new JScrollPane(tableView);
		scrollpane.setBorder(new BevelBorder(BevelBorder.LOWERED));
		scrollpane.setPreferredSize(new Dimension(875, 400));
		frame.getContentPane().add(scrollpane);

		frame.pack();
		frame.setVisible(true);
	}
	/**
    * Accept error notifications broadcast on the error notification UDP socket.
    * This method will run in its own free-running thread until the ApplicationMonitor
    * application exits.
    */
	public void run()
	{
      DatagramPacket packet;
      DatagramSocket clientDatagramSocket;

      try
      {
         // Create the socket used by the application for receiving notifications
         clientDatagramSocket = new DatagramSocket(ERROR_NOTIFICATION_SOCKET);

         // Place a limit on the time that receive will block for. The notifications
         // are asynchronous with the beanstore processing, it cannot be assumed
         // that the last notification has been received just because no notifications
         // have been received recently.
         clientDatagramSocket.setSoTimeout(5000);

         // Build some arrays to receive notifications into and create a packet
         // to manage this buffer
         byte    receiveBuffer[] = new byte[512];
         packet = new DatagramPacket(receiveBuffer, receiveBuffer.length);

         // Continually receive notifications and add them to the table.
         while (true)
         {
            try
            {
               packet.setData(receiveBuffer);
               packet.setLength(receiveBuffer.length);
               clientDatagramSocket.receive(packet);
               final String msg = new String(receiveBuffer, 0, packet.getLength());
	      		SwingUtilities.invokeLater(new Runnable()
	      		{
	      			public void run()
	      			{
	      				m_messages.addElement(msg); 
	      				dataModel.fireTableDataChanged();
	      			}
	      		});
            }
            catch (java.lang.ThreadDeath e)
            {
               // Be sure to re-throw ThreadDeath
               throw e;
            }
            catch (Throwable t)
            {
               // ignore other exceptions.  The receive may time out and raise an
               // exception, but we ignore that.
            }
         }
      }
      catch (SocketException e)
      {
         System.err.println("Server socket already in use");
         System.exit(0);
      }
	}
	/**
	 * MonitorTableModel is the table model that provides the data to be 
	 * displayed in the table. The model extends AbstractTableModel.
	 *
	 * @see javax.swing.table.AbstractTableModel
	 */
	public class MonitorTableModel extends AbstractTableModel 
	{ 
		public MonitorTableModel() 
		{
			super();
		}
		public int getColumnCount() 
		{
			return names.length;
		}
		public int getRowCount() 
		{
			return m_messages.size();
		}
		public Object getValueAt(int row, int col) 
		{
			return processRow(row, col);
		}
		public String getColumnName(int column) 
		{
			return names[column];
		}
		public Class getColumnClass(int columnIndex) 
		{
			return (String.class);
		}
		public boolean isCellEditable(int row, int col) 
		{
			return false;
		}
		public void setValueAt(Object aValue, int row, int column)
		{
		}
		/** * We process the contents of the Message sent from the Application Server
		* and extract data relating to which store and which terminal is down.
		* We also establish the event date and time. This information will
		* be displayed in different columns and will also be glean from a single
		* vector element.
		*/
		private Object processRow(int row, int col)
		{
			if(m_messages.size() == 0) return null;
			String message = (String)m_messages.elementAt(row);
			Object value = "??";
			int startIndex = 0;
			int endIndex = 0;
			switch (col)
			{
				case MSG_DATE:
					startIndex = message.indexOf("timeStamp");
					if(startIndex >= 0)
						value = message.substring(startIndex + 11, startIndex + 21);
					break;
				case MSG_TIME:
					startIndex = message.indexOf("timeStamp");
					if(startIndex >= 0)
						value = message.substring(startIndex + 22, startIndex + 30);
					break;
				case MSG_STORE:
					startIndex = message.indexOf("storeCode");
					endIndex = message.indexOf("?", startIndex + 1);
					if(startIndex >= 0 && endIndex >= 0)
					{
						value = message.substring(startIndex + 10, endIndex);
					}
					break;
               
				case MSG_TERMINAL:
					startIndex = message.indexOf("address");
					endIndex = message.indexOf("?", startIndex + 8);
					if(startIndex >= 0 && endIndex >= 0)
					{
						value = message.substring(startIndex + 8, endIndex);
					}
					break;
				case MSG_MESSAGE:
					startIndex = message.indexOf("ERROR:");
					value = (startIndex >= 0? message.substring(startIndex + 6): "??");
					break;
				case MSG_STATUS:
					value = new String("Unknown");
					break;
			}
			return value;
		}
	};

	private void setupListeners()
	{
		tableView.addMouseListener(theListener);
	}
	public class Listener implements MouseListener
	{
		public void mouseClicked(MouseEvent e)
		{
			if(e.getClickCount() >= 2)
			{
				int row = tableView.getSelectedRow();
				if(row == -1) return;
				String message = (String)m_messages.elementAt(row);
				message = unpackTerminalId(message);
				LauncherThread p = null;
				
				// Open a new window in the browser, run the new process
				// in its own thread.
				try 
				{
					p = new LauncherThread(m_browser, "http://" + message + ":" + m_jmxPort);
					new Thread(p).start();
				}
				catch (Throwable t)
				{
					t.printStackTrace(System.err);
				}
			}
		}
		public void mouseEntered(MouseEvent e)
		{
		}
		public void mouseExited(MouseEvent e)
		{
		}
		public void mousePressed(MouseEvent e)
		{
		}
		public void mouseReleased(MouseEvent e)
		{
		}
	}

	/**
	* Unpack the terminal name from the message
	*
	* @param	   message
	*                the message sent from the Application Server
	*/
	private String unpackTerminalId(String message)
	{
		String terminalId = "";
		int startIndex = message.indexOf("address");
		int endIndex = message.indexOf("?", startIndex + 8);
		if(startIndex >= 0 && endIndex >= 0)
		{
			terminalId = message.substring(startIndex + 8, endIndex);
		}
		return terminalId;
	}
	
	private class LauncherThread implements Runnable
	{
		String runString;
		String[] command;
		int	exitValue = 0;
		LauncherThread(String runString)
		{
			this.runString = runString;
			this.command = commandLine(runString, null);
		}
		LauncherThread(String program, String argument)
		{
			this.runString = program + " " + argument;
			this.command = commandLine(program, argument);
		}
		private String[] commandLine(String program, String argument)
		{
			StringTokenizer tok = new StringTokenizer(program);
			Vector parts = new Vector();
			while (tok.hasMoreTokens())
				parts.addElement(tok.nextToken());
			if (argument != null)
				parts.addElement(argument);
			String[] result = new String[parts.size()];
			parts.copyInto(result);
			return result;
		}
		int getExitValue()
		{
			return exitValue;
		}

		public void run()
		{
			Runtime rt = Runtime.getRuntime();
			try 
			{
				StreamIntercept errorIntercept;
				StreamIntercept outputIntercept;
				System.err.println("Executing: " + runString);
				browserProcess = rt.exec(command);
				errorIntercept = new StreamIntercept(browserProcess.getErrorStream(), "ERROR");
				outputIntercept = new StreamIntercept(browserProcess.getInputStream(), "OUTPUT");
				errorIntercept.start();
				outputIntercept.start();
			} 
			catch (Throwable t)
			{
				t.printStackTrace(System.err);
			}
		}
	}
	class StreamIntercept extends Thread
   {
   	InputStream is;
   	String type;
	
   	StreamIntercept(InputStream is, String type)
   	{
   		this.is = is;
   		this.type = type;
   	}
   	public void run()
   	{
   		try
   		{
   			InputStreamReader isr = new InputStreamReader(is);
   			BufferedReader br = new BufferedReader(isr);
   			String line = null;
   			while ( (line = br.readLine()) != null)
   				System.err.println(type + ">" + line);
		    } 
		    catch (IOException ioe)
		    {
		    	ioe.printStackTrace();
		    }
		}
   }
}
