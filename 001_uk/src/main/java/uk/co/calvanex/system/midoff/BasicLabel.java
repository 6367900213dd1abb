/*
 * Abstract applet that shows its label as an OutputJobComponent placed inside the container
 * component. The job is rebuilt from the name, label, alignment and language info whenever any of
 * them changes, and its redraw is switched on only while the applet is active. start subscribes to
 * language events and stop unsubscribes, so language changes are picked up only between the two.
 */
package uk.co.calvanex.system.midoff;

import java.awt.Container;

import uk.co.calvanex.system.engine.output.OutputJobComponent;
import uk.co.calvanex.system.event.LanguageEvent;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.ILangInfoListener;
import uk.co.calvanex.system.util.FormatController;

public abstract class BasicLabel extends BasicComponent implements
    ILangInfoListener {
  private String label = null;
  private String alignment = "left";
  /**
   * Null until the first setLabel, so start and stop skip it.
   */
  private OutputJobComponent jobComponent;

  public void start() {
    super.start();
    displayInterface.addLangInfoListener(this);
    langInfo = displayInterface.getLangInfo(langID);
    if (jobComponent != null) {
      jobComponent.setRedraw(true);
    }
  }

  public void stop() {
    super.stop();
    displayInterface.removeLangInfoListener(this);
    if (jobComponent != null) {
      jobComponent.setRedraw(false);
    }
  }

  public void langNotification(LanguageEvent e) {
    ILangInfo previous = langInfo;
    langInfo = displayInterface.getLangInfo(langID);
    // Rebuilds only when the language info is null or differs from the previous one.
    if (langInfo == null || !langInfo.equals(previous)) {
      setLabel(label);
    }
  }

  public String getAlignment() {
    return alignment;
  }

  public void setAlignment(String value) {
    alignment = value;
    if (label != null) {
      setLabel(label);
    }
  }

  public String getLabel() {
    return label;
  }

  public void setLabel(String value) {
    label = value;
    // component is a container that holds the rendered output job
    jobComponent = new OutputJobComponent(FormatController.getOutputJob(
        getName(), label, langInfo), alignment);
    // The new component gets redraw only while the applet is active; otherwise start turns it on
    // later.
    if (isActive()) {
      jobComponent.setRedraw(true);
    }
    ((Container) component).removeAll();
    ((Container) component).add(jobComponent);
    ((Container) component).validate();

  }

  public void setName(String value) {
    super.setName(value);
    if (label != null) {
      setLabel(label);
    }
  }
}
