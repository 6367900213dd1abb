/*
 * Holds one filename and passes it to a shared config file manager, which loads it as an image,
 * audio clip, reader or buffered stream. The manager is looked up once, when the class loads, so
 * every instance uses it. setIconImage chains getImage with a scaled copy to set a frame's icon.
 */
package uk.co.calvanex.system.util;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.iface2.IConfigFileManager;
import uk.co.calvanex.util.config.UnicodeReader;

public class ConfigFile {
	/**
	 * Because this lookup runs during class initialisation, an exception from it surfaces as an
	 * initialisation error on first use of the class.
	 */
	private static final IConfigFileManager configFileManager = ConfigFileManagerFactory.findConfigFileManager(SharedInstance.sharedInstance);
	private String filename;
	
	public ConfigFile(String filename){
		this.filename = filename;
	}
	
	public Image getImage(Toolkit toolkit){
		return configFileManager.getImage(this.filename, toolkit);
	}
	
	public void setIconImage(java.awt.Frame frame) {
		uk.co.calvanex.util.config.Bitmap bitmap = new uk.co.calvanex.util.config.Bitmap(getImage(frame.getToolkit()), frame);
		// When isError reports a failure, the method returns and leaves the frame's icon as it
		// was.
		if (bitmap.isError())
			return;
		
		// Scales to 32 by 32 pixels with the fast scaling hint, then checks the scaled image the
		// same way before using it.
		bitmap = new uk.co.calvanex.util.config.Bitmap(bitmap.getImage().getScaledInstance(32, 32, Image.SCALE_FAST), frame);
		if (bitmap.isError())
			return;
		
		frame.setIconImage(bitmap.getImage());
	}
	
	public AudioClip getAudioClip(){
		return configFileManager.getAudioClip(this.filename);
	}
	
	public BufferedReader getBufferedReader() throws FileNotFoundException{
		return configFileManager.getBufferedReader(this.filename);
	}
	
    /**
     * Get a UnicodeReader to access the named file as an InputStream. 
     * @return the UnicodeReader
     * @throws FileNotFoundException when the file is not available.
     */
    public UnicodeReader getUnicodeReader() throws FileNotFoundException {
        // Wraps a stream obtained the same way getBufferedInputStream obtains it for this
        // filename.
        return new UnicodeReader(configFileManager.getBufferedInputStream(this.filename));
    }
	
	public BufferedInputStream getBufferedInputStream() throws FileNotFoundException {
		return configFileManager.getBufferedInputStream(this.filename);
	}
}
