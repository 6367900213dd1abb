package uk.co.calvanex.util;

/**
 * Ends the program or one of its threads.
 */
public class Suicide {
    /** How long die lets the shutdown hooks run before halting, in ms. */
    private static final long DIE_WAIT = 30000;
    /** How long stop waits for a thread to end after interrupting it, in ms. */
    private static final long STOP_WAIT = 200;

    /**
     * Ends the JVM with the given exit status and does not return. If the shutdown hooks have
     * not finished after DIE_WAIT (or die was itself called from one), the JVM is halted.
     */
    public static void die(final int status) {
        Thread watchdog = new Thread("Suicide.die") {
            public void run() {
                try {
                    Thread.sleep(DIE_WAIT);
                } catch (InterruptedException e) {
                }
                Runtime.getRuntime().halt(status);
            }
        };
        watchdog.setDaemon(true);
        watchdog.start();
        System.exit(status);
    }

    /**
     * Ends a worker thread. Null and threads that have already ended are ignored. The thread is
     * interrupted first; one that is still running after STOP_WAIT is stopped where the JDK still
     * offers Thread.stop (up to JDK 19), because many worker loops catch every exception except
     * ThreadDeath. A thread that stops itself is only interrupted.
     */
    @SuppressWarnings("removal")
    public static void stop(Thread thread) {
        if (thread == null || !thread.isAlive())
            return;
        thread.interrupt();
        if (thread == Thread.currentThread())
            return;
        try {
            thread.join(STOP_WAIT);
            if (thread.isAlive()) {
                thread.stop();
                thread.join(STOP_WAIT);
            }
        } catch (UnsupportedOperationException e) {
            // Thread.stop is gone from this JDK; the interrupt is all that can be done
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
