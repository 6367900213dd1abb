/*
 * Command-line tool that reads an XML file and posts its contents over HTTP to a servlet URL built
 * from optional host, port, context and service arguments, each with a default. process joins the
 * file's lines with no separator and hands the text to write, which opens the connection, sends
 * the text as the request body and closes both streams.
 */
package uk.co.calvanex.tools;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

public class SendXML {

	public static void main(String args[]) throws Exception {
		SendXML sender = new SendXML();
		sender.process(args);
	}

	public void process(String args[]) throws Exception {
		if (args.length == 0) {
		   System.out.println("SendURL file.xml (hostName/IP Address");
		   System.out.println("If Hostname/IP Address is ignored it will default to localhost");
		   return;
		}
		String host = "localhost";
		String port = "8080";
		String context = "BeanstoreServer";
	   	String service = "testServlet";

	   	// Arguments are positional (file, host, port, context, service), so giving a port also
	   	// requires giving the host, and so on.
	   	if (args.length > 1) {
			host = args[1];
		}
		if (args.length > 2) {
		   port = args[2];
		}
		if (args.length > 3) {
		   context = args[3];
		}
		if (args.length > 4) {
		   service = args[4];
		}

		String file = args[0];
		BufferedReader in = new BufferedReader(new FileReader(file));

		StringBuffer buffer = new StringBuffer();
		String line = "";
		while (line != null) {
			line = in.readLine();
			if (line != null)
				buffer.append(line);
		}
		buffer.toString();
		in.close();
		System.out.println("Sending " + args[0] + " to server on " + host + ":" + port + "/" + context + "/" + service);
		write(buffer.toString(), host, port, context, service);
	}

	private void write(String data, String host, String port, String context, String service) throws Exception {
	   	URL url = new URL("http://" + host + ":" + port + "/" + context + "/" + service);
	   	URLConnection con = url.openConnection();

		con.setDoOutput(true);
		con.setDoInput(true);

		OutputStream os = con.getOutputStream();

		PrintWriter out = new PrintWriter(os);

		System.err.println("data:" + data);

		out.println(data);
		out.flush();

		// Requesting the input stream makes the connection finish the exchange and read the
		// response status; the response body itself is never read.
		BufferedReader in = new BufferedReader(new InputStreamReader(con.getInputStream()));

		out.close();
		in.close();
	}

}
