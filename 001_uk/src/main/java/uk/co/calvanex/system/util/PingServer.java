/*
 * Shows a small window with three buttons, each checking one way of reaching the server named on
 * the command line and printing the outcome to standard error: a UDP datagram that the server
 * answers, a TCP connection to the RMI registry port, and an RMI call that writes a message to the
 * server's error log. Closing the window exits the program.
 */
package uk.co.calvanex.system.util;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.Socket;
import java.rmi.Naming;

import uk.co.calvanex.system.base.server.IRmiServerFactory;
import uk.co.calvanex.system.engine.server.rmi.IServerEx;

public class PingServer extends Frame
{
	public static void main(String[] args)
	{
		// Without a hostname argument it prints the usage line and quits without opening a window.
		if (args.length == 0)
		{
			System.err.println("Syntax: java uk.co.calvanex.system.util.PingServer hostname");
			return;
		}
		new PingServer(args[0]).show();
	}
	private String hostname;
	private PingServer(final String hostname)
	{
		this.hostname = hostname;
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		setLayout(new GridLayout(0, 1));
		Button b = new Button("Ping server");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				testKeepalive();
			}
		});
		add(b);

		b = new Button("Connect to RMI registry");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				connectToRegistry();
			}
		});
		add(b);

		b = new Button("Print message on server");
		b.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent e)
			{
				testErrorlog();
			}
		});
		add(b);
		pack();
	}
	protected void processWindowEvent(WindowEvent e)
	{
		if (e.getID() == WindowEvent.WINDOW_CLOSING)
		{
			dispose();
			System.exit(0);
		}
	}
	void testKeepalive()
	{
		try
		{
			final DatagramSocket socket = new DatagramSocket();
			try
			{
				// The reply buffer holds 512 bytes; the packet's address stays null unless a
				// datagram arrives.
				final DatagramPacket rec = new DatagramPacket(new byte[512], 512);
				// The receiving thread gives up after 5 seconds, so the join below returns within
				// about that time.
				socket.setSoTimeout(5000);
				Thread thread = new Thread(new Runnable()
				{
					public void run()
					{
						try
						{
							socket.receive(rec);
						}
						catch(IOException e)
						{
							// No reply: the packet is left without an address
						}
					}
				});
				thread.start();
				// The 100 ms pause gives the receiver thread time to start listening before the
				// one-byte datagram is sent.
				Thread.sleep(100);
				socket.send(new DatagramPacket(new byte[1], 1, InetAddress.getByName(hostname), 5257));
				thread.join();
				InetAddress addr = rec.getAddress();
				if (addr == null)
					System.err.println("SERVER NOT RESPONDING TO PINGS");
				else
					System.err.println("Server " + addr.getHostAddress() + " responding to pings");
			}
			finally
			{
				socket.close();
			}
		}
		catch(Throwable t)
		{
			t.printStackTrace();
		}
	}
	void connectToRegistry()
	{
		try
		{
			// Only checks that the port accepts a connection; the socket is closed at once.
			new Socket(hostname, 1099).close();
			System.err.println("Server " + hostname + " listening to port 1099");
		}
		catch(Throwable t)
		{
			System.err.println("SERVER " + hostname + " NOT LISTENING TO PORT 1099");
			System.err.println(t);
		}
	}
	void testErrorlog()
	{
		try
		{
			// A failure in the lookup, the casts, creating the server or the call itself lands in
			// the catch and is reported as a failed RMI call.
			IRmiServerFactory f = (IRmiServerFactory)Naming.lookup("rmi://" + hostname + "/uk.co.calvanex.system.iface.server.IServer");
			IServerEx server = (IServerEx)f.newServer();
			server.errlog("Ping test\n");
			System.err.println("Server " + hostname + " printed message on error log");
		}
		catch(Throwable t)
		{
			System.err.println("SERVER " + hostname + " FAILED RMI CALL");
			System.err.println(t);
		}
	}
}
