package uk.co.calvanex.system.engine;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Image;

import uk.co.calvanex.system.util.ConfigFile;

/**
 * This class provides an image display control.
 * 
 * <p>The image is drawn scaled to the size of the display.
 */

public class ImageDisplay extends DisplayComponent
{
	/**
	 * The currently displayed image file name.
	 */

	private String imageName = null;

	/**
	 * The currently displayed image.
	 */

	private Image image = null;

	/**
	 * Constructor.
	 */
	
	public ImageDisplay()
	{
		super();
		component   = new LightCanvas();
		transparent = true;
	}


	/**
	 * An image display notification.
	 * @param data			The new data.
	 * @param langChange	True if this is due to a language change.
	 */

	protected void notification(Object data, boolean langChange)
	{
		String name = data == null ? null : data.toString();

		// The image is reloaded only when the name changes, so a language change with the same
		// name keeps the loaded image.
		if ((name == null && imageName != null) ||
		    (name != null && !name.equals(imageName)))
		{
			imageName = name;
			redraw();
		}
	}

	/**
	 * Redraws the image based on the current name.
	 */
	
	private void redraw()
	{
		// A null name clears the image.
		image = imageName == null ? null: new ConfigFile(imageName).getImage(getToolkit());
		component.repaint();
	}
	
    /**
     * The internal component that actually does the drawing.
     */

    public class LightCanvas extends Component
    {
    	/**
    	 * Draws the image scaled to fill the component.
    	 */

        public void paint(Graphics g)
        {
			if (image != null)
			{
				Dimension size = getSize();
		        // Stretched to the component size; with this as the observer, the component
		        // repaints as the image finishes loading.
		        g.drawImage(image, 0, 0, size.width, size.height, this);
			}
        }
    }

}
