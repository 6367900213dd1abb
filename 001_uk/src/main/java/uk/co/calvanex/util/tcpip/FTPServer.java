/*
 * Serves a minimal active-mode FTP service on port 21, giving each control connection its own
 * thread and Control instance. Control reads text commands line by line and keeps the session's
 * working directory and the client data address set by PORT. For transfers it constructs a Get,
 * Put or List, whose constructor connects back to that address; process then streams the data and
 * closes the connection. The readonly flag decides which commands are reachable: in readonly mode
 * only USER, PASS, QUIT, PORT, TYPE and RETR of files directly in the working directory are
 * served. Paths pass through confine before file access, and rejections become 550 replies.
 */
package uk.co.calvanex.util.tcpip;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.NoSuchElementException;
import java.util.StringTokenizer;

import uk.co.calvanex.util.Compare;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.Sort;
import uk.co.calvanex.util.Sprint;

public class FTPServer 
extends BasicServer {

    /**
     * Recognises -debug and -readonly; without -readonly, main sets readonly to false, overriding
     * the field's default.
     */
    public static void main(String args[]) {
        boolean readonly = false;
        boolean debug    = false;
        int i;
        for (i = 0; i < args.length; i++)
            if (args[i].equals("-debug"))
                debug = true;
            else if (args[i].equals("-readonly"))
                readonly = true;
        FTPServer server = new FTPServer();
        server.setReadonly(readonly);
        server.setDebug(debug);
        server.run();
    }

    private ServerSocket socket;
    /**
     * Starts true; main sets it from the command line, and init sets it from the readonly
     * parameter.
     */
    private boolean readonly = true;

    public boolean getReadonly () {
        return readonly;
    }

    public void setReadonly (boolean value) {
        readonly = value;
    }

    public String[][] getParameterInfo () {
        String[][] pinfo = {
            {"debug",    "boolean", "debug"},
            {"readonly", "boolean", "readonly"}
        };
        return pinfo;
    }

    public void init () {
        super.init();
        String value = getParameter("readonly");
        // Any value other than a case-insensitive false, including a missing parameter, keeps the
        // server read-only.
        readonly = ((value == null) || !value.equalsIgnoreCase("false"));
    }

    /**
     * Closing the listening socket makes accept in run throw, which ends the accept loop.
     */
    public void destroy () {
        if (socket != null)
            try {
                socket.close();
            } catch (IOException e) {}
    }

    public void run () {
        try {
            socket = new ServerSocket(21);
            while (true) {
                // One thread per client, so the accept loop never waits for a session to finish.
                new DebugThread(new Control(socket.accept())).start();
            }
        } catch (Throwable t) {
            t.printStackTrace(System.out);
        }
    }
    
    /**
     * Handles one client session; its fields are per-session state shared by the command loop and
     * the Data transfers, which read host and port from this enclosing instance.
     */
    public class Control
    implements Runnable {
        
        /**
         * Each session starts in the process's current directory, and only CWD changes it.
         */
        private File cwd = new File(System.getProperty("user.dir"));
        private Socket socket;
        private String host;
        /**
         * Until a PORT command is accepted, data connections go to the client's own address on
         * port 20.
         */
        private int port = 20;
        
        public Control (Socket socket) {
            this.socket = socket;
            host = socket.getInetAddress().getHostAddress();
        }
        
        public void run () {
            try {
                try {
                    BufferedReader inp = new BufferedReader(new InputStreamReader(socket.getInputStream()));
                    PrintWriter out = new PrintWriter(socket.getOutputStream(), true);
                    out.println("220 Hello from the Northwind FTP Server");
                    String line;
                    // Commands run strictly in order; a transfer blocks this loop until its data
                    // connection is finished, so the 150 and 226 replies bracket each transfer.
                    while ((line = inp.readLine()) != null) {
                        if (debug)
                            System.out.println("FTPServer: command " + line);
                        // Tokens are space-separated; a missing argument makes nextToken throw
                        // NoSuchElementException, which becomes reply 501.
                        StringTokenizer tok = new StringTokenizer(line, " ");
                        try {
                        String command = tok.nextToken();
                        // USER and PASS reply with success codes whatever arguments are sent.
                        if      (command.equals("USER"))
                            out.println("230 Hello");
                        else if (command.equals("PASS"))
                            out.println("202 OK");
                        else if (command.equals("QUIT")) {
                            out.println("221 Goodbye");
                            break;
                        }
                        else if (command.equals("PORT")) {
                            host = null;
                            int i;
                            for (i = 0; i < 4; i++)
                                host = (host == null ? new String() : host + ".") + tok.nextToken(" ,");
                            port = 0;
                            while (tok.hasMoreTokens())
                                port = port * 256 + Integer.parseInt(tok.nextToken(" ,"));
                            // A data address is accepted only if it matches the control
                            // connection's peer; otherwise host reverts to that peer.
                            if (host.equals(socket.getInetAddress().getHostAddress()))
                                out.println("200 Client host " + host + " port " + port);
                            else {
                                host = socket.getInetAddress().getHostAddress();
                                out.println("504 Client host not allowed");
                            }
                        }
                        else if (command.equals("TYPE")) {
                            // The reply is 200 either way, because transfers always copy raw
                            // bytes.
                            if (tok.nextToken().equals("I"))
                                out.println("200 OK");
                            else
                                out.println("200 Warning: only Binary transfers are supported");
                        }
                        else if (command.equals("RETR")) {
                            String name = tok.nextToken();
                            File file = fixFileName(name);
                            // An absolute name that does not exist is retried relative to the
                            // working directory, so /a.txt can mean cwd/a.txt.
                            if (!file.exists() && name.startsWith("/"))
                                file = fixFileName(name.substring(1));
                            // In readonly mode only files directly in the working directory
                            // qualify: a.txt has parent cwd and passes, but sub/a.txt has parent
                            // cwd/sub and is refused.
                            if (readonly && file.getParent() != null && !file.getParent().equals(cwd.getPath()))
                                out.println("553 File name not allowed");
                            else if (confine(file).exists()) {
                                if (file.isFile()) {
                                    out.println("150 Server ready to send file (" + file.length() + " bytes)");
                                    // Constructing Get opens the data connection, and process
                                    // copies the file and closes it before 226 is sent.
                                    new Get(file).process();
                                    out.println("226 OK");
                                }
                                else
                                    out.println("550 Not a file");
                            }
                            else
                                out.println("550 File does not exist");
                        }
                        else if (readonly)
                            out.println("502 Command not implemented");
                        else if (command.equals("CWD")) {
                            File file = confine(fixFileName(tok.nextToken()));
                            if (file.exists() && file.isDirectory()) {
                                // Storing the canonical path resolves .. and links, so later PWD
                                // replies and relative names use the normalised directory.
                                cwd = new File(file.getCanonicalPath());
                                out.println("250 OK");
                            }
                            else
                                out.println("550 No such directory");
                        }
                        else if (command.equals("STOR")) {
                            // FileOutputStream in Put replaces any existing content; the data
                            // connection is opened first, by the constructor.
                            File file = confine(fixFileName(tok.nextToken()));
                            out.println("150 Server ready to receive file");
                            new Put(file).process();
                            out.println("226 OK");
                        }
                        else if (command.equals("DELE")) {
                            File file = confine(fixFileName(tok.nextToken()));
                            if (file.exists())
                                if (file.isFile())
                                    if (file.delete())
                                        out.println("250 OK");
                                    else
                                        out.println("550 Access not allowed");
                                else
                                    out.println("550 Not a file");
                            else
                                out.println("550 File does not exist");
                        }
                        else if (command.equals("RMD") || command.equals("XRMD")) {
                            File file = confine(fixFileName(tok.nextToken()));
                            if (file.exists())
                                if (file.isDirectory()) {
                                    if (file.delete())
                                        out.println("250 OK");
                                    else
                                        out.println("550 Access not allowed");
                                }
                                else
                                    out.println("550 Not a file");
                            else
                                out.println("550 File does not exist");
                        }
                        else if (command.equals("MKD") || command.equals("XMKD")) {
                            File file = confine(fixFileName(tok.nextToken()));
                            // mkdir creates only the last path element, so a missing parent
                            // directory gives reply 550.
                            if (!file.exists())
                                if (file.mkdir())
                                    out.println("257 OK");
                                else
                                    out.println("550 Access not allowed");
                            else
                                out.println("550 File exists");
                        }
                        else if (command.equals("PWD") || command.equals("XPWD"))
                            out.println("257 \"" + cwd.getPath() + "\"");
                        else if (command.equals("LIST") || command.equals("NLST")) {
                            out.println("150 Server ready to send directory");
                            // Lists the working directory. LIST uses packed columns, and a first
                            // argument of -l (any case) switches either command to the long
                            // format; any other argument is ignored.
                            new List(cwd, command.equals("LIST"), tok.hasMoreTokens() && tok.nextToken().equalsIgnoreCase("-l")).process();
                            out.println("226 OK");
                        }
                        else if (command.equals("HELP")) {
                            // The 214- prefix marks a multi-line reply, which the final 214 line
                            // closes.
                            out.println("214-Supported commands are:");
                            out.println("    cd");
                            out.println("    delete");
                            out.println("    get");
                            out.println("    ls");
                            out.println("    mkdir");
                            out.println("    put");
                            out.println("    pwd");
                            out.println("    quit");
                            out.println("    rmdir");
                            out.println("214 All file transfers are in binary mode");
                        }
                        else
                            out.println("502 Command not implemented");
                        } catch (NoSuchElementException e) {
                            out.println("501 Syntax error in parameters or arguments");
                        } catch (SecurityException e) {
                            out.println("550 File name not allowed");
                        }
                    }
                } finally {
                    // The control socket is closed however the command loop ends.
                    socket.close();
                }
            } catch (SocketException e) {
            } catch (Throwable t) {
                t.printStackTrace(System.out);
            }
        }

        /**
         * Forward slashes from the client become the platform separator; a name starting with the
         * separator is absolute, and anything else resolves against the session's working
         * directory.
         */
        private File fixFileName (String name) {
            name = name.replace('/', File.separatorChar);
            if (name.startsWith(File.separator))
                return new File(name);
            else
                return new File(cwd, name);
        }

        /**
         * Returns the same File when inWorkingDirectory accepts it; otherwise throws
         * SecurityException carrying the canonical path, which the command loop reports as 550.
         */
        private File confine (File file)
        throws IOException {
            if (!inWorkingDirectory(file))
                throw new SecurityException(file.getCanonicalPath());
            return file;
        }

        /**
         * Base class for one data-connection transfer. The constructor connects actively to the
         * session's current host and port, so the connection exists before process runs, and each
         * subclass's process closes it.
         */
        public abstract class Data {

            Socket dataSocket;
            File file;

            public Data (File file)
            throws IOException, UnknownHostException {
                dataSocket = new Socket(InetAddress.getByName(host), port);
                this.file = file;
            }

            public abstract void process () 
            throws IOException;
        }

        public class Put 
        extends Data {

            public Put (File file)
            throws IOException, UnknownHostException {
                super(file);
            }

            /**
             * Copies bytes from the data connection into the file until the client closes its
             * side; the file stream and socket are closed even if the copy fails.
             */
            public void process () 
            throws IOException {
                OutputStream out = null;
                try {
                    out = new BufferedOutputStream(new FileOutputStream(file));
                    InputStream inp = new BufferedInputStream(dataSocket.getInputStream());
                    int i;
                    try {
                        while ((i = inp.read()) >= 0)
                            out.write(i);
                    } finally {
                        inp.close();
                    }
                } finally {
                    if (out != null)
                        out.close();
                    dataSocket.close();
                }
            }
        }

        public class Get 
        extends Data {

            public Get (File file)
            throws IOException, UnknownHostException {
                super(file);
            }

            public void process () 
            throws IOException {
                // Sends the file in fixed-size chunks; closing the output stream signals end of
                // file to the client.
                OutputStream out = dataSocket.getOutputStream();
                try {
                    InputStream inp = new FileInputStream(file);
                    byte[] b = new byte[47872];
                    int i;
                    try {
                        while ((i = inp.read(b)) >= 0)
                            out.write(b, 0, i);
                    } finally {
                        inp.close();
                    }
                } finally {
                    out.close();
                    dataSocket.close();
                }
            }
        }

        public class List
        extends Data 
        implements Compare {

            /**
             * packed puts four names on each line and verbose selects the long format; verbose
             * wins when both are set.
             */
            private boolean packed;
            private boolean verbose;

            public List (File file, boolean packed, boolean verbose)
            throws IOException, UnknownHostException {
                super(file);
                this.packed = packed;
                this.verbose = verbose;
            }

            public void process () 
            throws IOException {
                PrintWriter out = new PrintWriter(dataSocket.getOutputStream(), true);
                try {
                    // list returns null when the path is not a readable directory; the connection
                    // then closes with nothing sent.
                    String[] names = file.list();
                    if (names != null) {
                        // Sort.sort orders the names with this object's compare, i.e.
                        // String.compareTo, so uppercase names sort before lowercase.
                        Sort.sort(names, this);
                        int i;
                        for (i = 0; i < names.length; i++)
                            if (verbose) {
                                File f = new File(file, names[i]);
                                // The long format mimics a Unix ls -l line: type, the same rwx
                                // triple repeated for owner, group and others, link count 1, owner
                                // and group root, size in 8 columns, date and name; trim drops the
                                // padding after the name.
                                Character t = new Character(f.isDirectory() ? 'd' : '-');
                                Character r = new Character(f.canRead()     ? 'r' : '-');
                                Character w = new Character(f.canWrite()    ? 'w' : '-');
                                Character x = new Character(f.isDirectory() ? 'x' : '-');
                                String p = Sprint.f("%c%c%c", r, w, x);
                                String d = dateAndTime(new Date(f.lastModified()));
                                Long l = new Long(f.length());
                                out.print(Sprint.f("%c%s 1 root root %8d %s %-16s", t, p + p + p, l, d, names[i]).trim() + "\r\n");
                            }
                            else if (packed)
                                if ((i % 4) == 3 || i == names.length - 1)
                                    out.print(names[i] + "\r\n");
                                else
                                    out.print(Sprint.f("%-16s ", names[i]));
                            else
                                out.print(names[i] + "\r\n");
                    }
                } finally {
                    out.close();
                    dataSocket.close();
                }
            }

            /**
             * Casts both arguments to String, so it suits only the name array sorted above.
             */
            public int compare (Object a, Object b) {
                return ((String)a).compareTo((String)b);
            }
            
            /**
             * Entries from the current calendar year show month, day and time, and older ones show
             * the year; the extra space keeps both forms 12 characters wide.
             */
            private String dateAndTime (Date date) {
                Calendar then = Calendar.getInstance();
                then.setTime(date);
                return (new SimpleDateFormat(Calendar.getInstance().get(Calendar.YEAR) == then.get(Calendar.YEAR) ? "MMM dd HH:mm" : "MMM dd  yyyy")).format(date);
            }

        }
    }
}
