/*
 * Shows a window whose title ends with the "magic" system property (default "qwerty") and whose
 * label a background thread rewrites once a second with a rising count; closing the window ends
 * the JVM.
 */
import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Label;
import java.awt.event.WindowEvent;

public class Sample extends Frame implements Runnable {

  Label label = new Label("XXXXXXXXXXXXXXX");

  public static void main(String p[]) {
    new Sample().show();
  }

  public Sample() {
    setTitle("Test Program                                " + System.getProperty("magic", "qwerty"));
    // Without this mask processWindowEvent would not receive the closing event.
    enableEvents(AWTEvent.WINDOW_EVENT_MASK);
    setLayout(new BorderLayout());
    add(label);
    pack();
    new Thread(this).start(); 
  }

  public void run() {
    int i = 0;
    while (true) try {
      Thread.sleep(1000);
      label.setText("" + ++i);
    } catch (InterruptedException e) {
    }
  }

  protected void processWindowEvent(WindowEvent e) {
    if (e.getID() == WindowEvent.WINDOW_CLOSING) {
      System.exit(0);
    }
  }
}
