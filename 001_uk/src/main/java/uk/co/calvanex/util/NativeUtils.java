package uk.co.calvanex.util;

/**
 * NativeUtils collects utilities requiring native systems calls.
 * This class needs a shared library called NativeUtils
 * implemented by system-dependent JNI code.
 */
public class NativeUtils {

  static {
    // Runs once when the class is first used; if the library cannot be found, System.loadLibrary
    // throws UnsatisfiedLinkError and no method here can run.
    System.loadLibrary("NativeUtils");
  }

  /**
   * Shut down the computer through native code, then end the process
   * @param reboot passed on to the native shutdown
   */
  public static void shutdown(boolean reboot) {
    shutdownImpl(reboot);
    // Reached after shutdownImpl returns; passes 0 whatever reboot was.
    Suicide.die(0);
  }

  private static native void shutdownImpl(boolean reboot);

  /**
   * Set the status of the mouse buttons through native code.
   * @param flag the new button status
   */
  public native static void mouseButtons(boolean flag);
}
