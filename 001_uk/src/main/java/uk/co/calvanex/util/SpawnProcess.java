package uk.co.calvanex.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Starts a program whose output is copied to this program's System.out and System.err, so the
 * child never blocks on a full pipe.
 */
public class SpawnProcess {
    /**
     * Runs the command line (split at white space, as Runtime.exec does) and returns the running
     * process.
     */
    public static Process exec(String command) throws IOException {
        Process process = Runtime.getRuntime().exec(command);
        copy(process.getInputStream(), System.out);
        copy(process.getErrorStream(), System.err);
        return process;
    }

    /** Copies in to out on a daemon thread until in ends. */
    private static void copy(final InputStream in, final OutputStream out) {
        Thread thread = new Thread("SpawnProcess") {
            public void run() {
                byte[] buffer = new byte[4096];
                try {
                    for (int n; (n = in.read(buffer)) >= 0; ) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                } catch (IOException e) {
                    // the child has gone; nothing more to copy
                } finally {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        };
        thread.setDaemon(true);
        thread.start();
    }
}
