/*
 * Command-line tool that sends a start or stop action to a delivery system over HTTP. The
 * constructor parses -server, -action and -debug and checks that server and action are set.
 * interactserver then builds the request URL, reads the response, echoing it under -debug, and
 * waits after a stop.
 */
package uk.co.calvanex.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;

/**
 * A command line client for delivery system.
 */
public class DeliverySystemCLI {
    private static  boolean debug = false;
    private static  String server = null;
    private static  String action = null;

    public static void main(String args[]) {
        new DeliverySystemCLI(args);
    }

    DeliverySystemCLI(String argv[]) {
        if (argv.length == 0) {
           System.err.println("Syntax: java uk.co.calvanex.util.DeliverySystemCLI -server <server> -action stop|start");
           return;
        }
        try {
            int i;
            // An option given last, with no value after it, makes argv[i + 1] throw, and the catch
            // at the end prints the stack trace.
            for (i=0; i<argv.length; i++) {
                // Option values do not start with a dash, so they are skipped here; a value that
                // does start with one is parsed as an option.
                if (!argv[i].startsWith("-")) continue;
                // -- options --------------------------------------------
                if (argv[i].equals("-server"))
                    server = argv[i + 1];
                else
                    // ... -action option
                if (argv[i].equals("-action"))
                    action = argv[i + 1];
                else
                 // ... -debug keyword
                if (argv[i].equals("-debug")) {
                    debug = true;
                } else {
                    System.out.println("Unknown option "+argv[i]);
                    return;
                }
            }
            if (server == null) {
                System.err.println("Server is a required parameter.");
                return;
            }
            if (action == null) {
                System.err.println("Action is a required parameter.");
                return;
            } else {
                if (debug)
                    System.err.println("Debug is turned on.");
                interactserver(action);
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
    void interactserver(String action) {
        System.out.println("Action:"+action);
        System.out.println("server:"+server);
        // The action appears twice, in the path and as a query parameter; for example, action stop
        // ends the URL with stopDeliverySystem?action=stop.
        String workerURL ="http://" + server + ":8082" +
			"/InvokeAction//DeliverySystem%3Ainstance%3DDelivery%2Ccontainer%3DDataDistribution/action="+action+"DeliverySystem"+ "?action=" + action;
        try {
            URL url = new URL(workerURL);
            URLConnection conn = url.openConnection();

            conn.setDoOutput(false);

            BufferedReader rd = new BufferedReader(	new InputStreamReader(conn.getInputStream()));
            try {

            // Read the server response.
            String line;
            // read all the output and echo it when debugging.
            while ((line = rd.readLine()) != null) {
                // The response is read to its end even when it is not printed.
                if (debug)
                    System.out.println(line);
            }

            } finally {
                rd.close();
            }
// Give time for the shutdown to complete.
            if (action.equals("stop")) {
                System.out.println("Sleeping for 300 seconds to ensure the shutdown process");
                // 300000 ms is the 300 seconds the message announces, and only the exact action
                // stop waits.
                Thread.sleep(300000);
            }

        }
        catch (Exception e){
            if (debug)
                System.err.println("oooops");
            // Any failure, including a failed connection or an interrupted sleep, prints its stack
            // trace and then the URL that was tried.
            e.printStackTrace();
            if (debug)
                ;
            System.out.println("url" + workerURL);
        }

    }
}
