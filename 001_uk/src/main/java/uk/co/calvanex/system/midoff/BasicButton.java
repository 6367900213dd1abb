/*
 * Abstract applet that wraps an OutputJobButton, whose face is an output job built by
 * FormatController from the component name, the label and the language info for langID. Language
 * events rebuild that job, and action events from the button go to the subclass's actionPerformed.
 * A released shortcut key presses the button. The constructor subscribes to language events and
 * destroy unsubscribes.
 */
package uk.co.calvanex.system.midoff;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import uk.co.calvanex.system.engine.output.OutputJobButton;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.iface.ILangInfoListener;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.FormatController;

public abstract class BasicButton extends BasicComponent implements
    ActionListener, ILangInfoListener {
  /**
   * Stays null until setLabel is called, and language events do not rebuild the face while it is
   * null.
   */
  private String label;
  private String imageFile;

  public BasicButton() {
    component = new OutputJobButton();
    setLayout(new BorderLayout());
    add("Center", component);
    ((OutputJobButton) component).addActionListener(this);
    component.addKeyListener(new BasicButton.Adapter());
    displayInterface.addLangInfoListener(this);
  }

  public void destroy() {
    displayInterface.removeLangInfoListener(this);
  }

  public void langNotification(LanguageEvent e) {
    if (label != null) {
      ((OutputJobButton) component).setOutputJob(FormatController
          .getOutputJob(getName(), label, displayInterface.getLangInfo(langID)));
    }
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String value) {
    label = value;
    ((OutputJobButton) component).setOutputJob(FormatController
        .getOutputJob(getName(), label, displayInterface.getLangInfo(langID)));
  }

  public String getImageFile() {
    return imageFile;
  }

  /**
   * The image is loaded once here through ConfigFile and the applet's toolkit, so a changed file
   * needs another call to show.
   */
  public void setImageFile(String value) {
    imageFile = value;
    ((OutputJobButton) component).setImage(new ConfigFile(imageFile)
        .getImage(getToolkit()));
  }

  public String getLabelAlignment() {
    return ((OutputJobButton) component).getLabelAlignment();
  }

  public void setLabelAlignment(String value) {
    ((OutputJobButton) component).setLabelAlignment(value);
  }

  public abstract void actionPerformed(ActionEvent e);

  protected void pressButton() {
    ((OutputJobButton) component).pressButton();
  }

  /**
   * Enables or disables only the inner button, not this applet.
   */
  public void setEnabled(boolean b) {
    ((OutputJobButton) component).setEnabled(b);
  }

  //----------
  // BasicButton.Adapter
  //----------

  public class Adapter extends KeyAdapter {
    /**
     * The button's shortcutKey decides whether the released key matches, and only then is a press
     * simulated.
     */
    public void keyReleased(KeyEvent e) {
      if (((OutputJobButton) e.getSource()).shortcutKey(e)) {
        pressButton();
      }
    }
  }
}
