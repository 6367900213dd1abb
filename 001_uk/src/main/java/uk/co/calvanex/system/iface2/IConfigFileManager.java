/*
 * Declares name-based loading of configuration resources as images, audio or sound clips, readers
 * or byte streams. Only the reader and stream methods declare FileNotFoundException.
 */
package uk.co.calvanex.system.iface2;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.FileNotFoundException;

import javax.sound.sampled.Clip;

public interface IConfigFileManager extends IInstanceComponent
{

	public Image getImage (String imageName, Toolkit toolkit);
	public AudioClip getAudioClip (String fileName);
	public Clip getSoundClip (String fileName);
	public BufferedReader getBufferedReader (String resource)
	throws FileNotFoundException;
	public BufferedInputStream getBufferedInputStream (String resource)
	throws FileNotFoundException;
}
