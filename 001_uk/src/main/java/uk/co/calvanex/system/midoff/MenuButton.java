/*
 * A button that, when pressed, opens the nextPage address resolved against the applet's document
 * base, in the target named by frame, which defaults to "_self".
 */
package uk.co.calvanex.system.midoff;

import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;

import uk.co.calvanex.system.iface.Configuration;

public class MenuButton extends BasicButton {

  protected String nextPage = null;
  protected String frame = "_self";

  public String getNextPage() {
    return nextPage;
  }

  public void setNextPage(String value) {
    nextPage = value;
  }

  public String getFrame() {
    return frame;
  }

  public void setFrame(String value) {
    frame = value;
  }

  @Override
  public void actionPerformed(ActionEvent ae) {
    // With no page set, pressing the button does nothing.
    if (nextPage != null) {
      try {
        Configuration.getConfigInfo().showDocument(new URL(getDocumentBase(), nextPage), frame, getAppletContext());
      } catch (MalformedURLException e) {
        e.printStackTrace();
      }
    }
  }

}
