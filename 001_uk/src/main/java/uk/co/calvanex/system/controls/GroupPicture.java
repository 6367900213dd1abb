package uk.co.calvanex.system.controls;

import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.MediaTracker;

import javax.swing.JApplet;
import javax.swing.JPanel;

import uk.co.calvanex.system.util.ConfigFile;

/**
 * This applet loads the group picture and displays it on screen.
**/
public class GroupPicture extends JApplet
{
	private GroupPicturePanel	mPictPanel = null;	//!< The actual display area.
    private Image				mGroupImage = null;

    /**
     * Applet pseudo-constructor for creating the applet.
    **/
    public void init()
    {
        mPictPanel = new GroupPicturePanel();
        getContentPane().setLayout(new GridLayout(1,1));
        getContentPane().add(mPictPanel);

        // Grab the group image.
        MediaTracker tracker = new MediaTracker(this);
        mGroupImage = (new ConfigFile("content/ng.jpg")).getImage(getToolkit());
		tracker.addImage(mGroupImage, 0);
		   
		 try {
             tracker.waitForAll();
         }
         catch (InterruptedException exc) {}
    }

	/**
	 * Panel used as the display area for the group picture.
	**/
	public class GroupPicturePanel extends JPanel
	{
		public GroupPicturePanel()
		{
			super();
		}

		public void paintComponent(Graphics g)
		{
			super.paintComponent(g);
			if(mGroupImage != null)
				g.drawImage(mGroupImage, 0, 0, this);
		}
	}
}
