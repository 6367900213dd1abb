package uk.co.calvanex.system.engine;

import java.awt.Component;
import java.awt.Image;
import java.awt.Toolkit;
import java.util.Enumeration;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import uk.co.calvanex.system.engine.output.ImageInstruction;
import uk.co.calvanex.system.error.PrinterException;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.util.ConfigFile;
import uk.co.calvanex.system.util.StringArrayFormatter;
import uk.co.calvanex.system.util.TextPackager;
import uk.co.calvanex.util.IconLabel;

/**
 * <p>The Transparent Icon Display component displays an icon. This can be of
 * any classic bitmap form such as a GIF or JPEG.</p>
 *
 * @see TransparentDisplay
 */
public class TransparentIconDisplay extends TransparentDisplay
{
  /*
   * Creates a component to be held in the "component" field.
   *
   * @return       the component created
   */
  public Component getLabel()
  {
    // setIcon casts the component to IconLabel, so this must keep returning an IconLabel.
    return(new IconLabel());
  }

  /*
   * Converts the data item value and adds it to the component.
   *
   * @param data   the data item value
   */
  protected void translateIcon(
    Object data)
  {
    // Wipe icon
    setIcon(null);

    // Do nothing if value not available
    if (!(data instanceof TextPackager)) return;

    // Retrieve format as output job
    IOutputJob job = ((TextPackager)data).outputJobValue(langInfo);

    // Determine the image instruction
    ImageInstruction imageInstr = null;
    Enumeration      e          = job.instructions();
    while (e.hasMoreElements())
    {
      Object instruction = e.nextElement();
      // Only the first image instruction in the job is used; any later ones are ignored.
      if (instruction instanceof ImageInstruction)
      {
        imageInstr = (ImageInstruction)instruction;

        break;
      }
    }

    // Return if no image instruction found
    if (imageInstr == null) return;

    // Execute the image instruction to retrieve the image file name
    StringArrayFormatter formatter = new StringArrayFormatter();
    try
    {
      // Executing the instruction writes the icon file name into the formatter. A null name or an
      // image that fails to load leaves the icon cleared.
      imageInstr.execute(formatter);
      if (formatter.getIcon() != null)
      {
        // Retrieve the image file as an image
        ConfigFile value = new ConfigFile(formatter.getIcon());
        Image      image = value.getImage(Toolkit.getDefaultToolkit());

        // Set the image into the icon
        if (image != null) setIcon(new ImageIcon(image));
      }
    }
    catch (PrinterException pe)
    {
      // Unexpected. Log the error
      log.logError(pe);
    }
  }

  /*
   * Sets the icon to properties of the label component
   *
   * @param icon      the icon to be set
   */
  private void setIcon(
    Icon icon)
  {
    ((IconLabel)component).setIcon(icon);
    ((IconLabel)component).setIconLeftPadding(iconLeftPadding);
    ((IconLabel)component).setIconTopPadding(iconTopPadding);
  }

  /**
   * Gets the padding required between the left border of the icon
   * component and its data item.
   *
   * @return       the icon's left padding
   */
  public int getIconLeftPadding()
  {
    return(iconLeftPadding);
  }

  /**
   * Sets the padding required between the left border of the icon component
   * and its data item.
   *
   * @param value  the icon's left padding
   */
  public void setIconLeftPadding(
    int value)
  {
    // Stored only; applied when setIcon next runs.
    iconLeftPadding = value;
  }

  /**
   * Gets the padding required between the top border of the icon
   * component and its data item.
   *
   * @return       the icon's top padding
   */
  public int getIconTopPadding()
  {
    return(iconTopPadding);
  }

  /**
   * Sets the padding required between the top border of the icon component and
   * its data item.
   *
   * @param value  the icon's top padding
   */
  public void setIconTopPadding(
    int value)
  {
    // Stored only; applied when setIcon next runs.
    iconTopPadding = value;
  }
}
