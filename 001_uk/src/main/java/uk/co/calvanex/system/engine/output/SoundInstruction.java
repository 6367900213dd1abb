/*
 * Loads an audio clip through the current instance's config file manager and plays it when
 * another() is called; execute does nothing. The name comes from the "name" attribute, else
 * "beep", else "1".
 */
package uk.co.calvanex.system.engine.output;

import java.applet.AudioClip;

import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.InstanceThread;
import uk.co.calvanex.system.iface.IOutputDevice;
import uk.co.calvanex.system.iface.IOutputInstruction;
import uk.co.calvanex.util.config.ParseHTMLItem;

public class SoundInstruction extends BasicInstruction
{
  private String name;
  private AudioClip audioClip;
  private boolean sounded;

  public SoundInstruction(ParseHTMLItem item)
  {
    name = getStringAttrib(item, "name", getStringAttrib(item,"beep","1"));
    if (name != null)
      audioClip = ConfigFileManagerFactory.findConfigFileManager(InstanceThread.currentInstance()).getAudioClip(name);
  }

  public void execute(IOutputDevice outputDevice)
  {
  }

  public boolean equals(Object arg)
  {
    if (!(arg instanceof SoundInstruction))
      return false;
    // Equality compares only the clip name.
    return ((SoundInstruction)arg).name.equals(name);
  }

  public IOutputInstruction another()
  {
    // If no clip was found, another() returns this without playing anything.
    if (audioClip != null)
      audioClip.play();
    return this;
  }
}
