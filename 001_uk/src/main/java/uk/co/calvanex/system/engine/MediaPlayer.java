package uk.co.calvanex.system.engine;

import java.awt.BorderLayout;
import java.awt.Component;
import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.media.ControllerErrorEvent;
import javax.media.ControllerEvent;
import javax.media.ControllerListener;
import javax.media.EndOfMediaEvent;
import javax.media.Manager;
import javax.media.NoPlayerException;
import javax.media.Player;
import javax.media.RealizeCompleteEvent;
import javax.media.Time;

import uk.co.calvanex.system.base.BasicApplet;

/**
 * Audio and multimedia playback
 */
public class MediaPlayer extends BasicApplet implements ControllerListener {
    /**
     * The filename of the audio/multimedia file
     */
    private String filename = null;
    /**
     * If true, the audio file will be played in a continuous loop
     */
    private boolean loop = false;
    /**
     * The media player
     */
    private Player player = null;

    /**
     * Instantiates the bean
     */
    public MediaPlayer() {
    }

    /**
     * Returns the filename
     * @return The filename
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Sets the filename
     * @param value The filename
     */
    public void setFilename(String value) {
        filename = value;
    }

    /**
     * Returns true if the audio file will be played in a continuous loop
     * @return True if the audio file will be played in a continuous loop
     */
    public boolean getLoop() {
        return loop;
    }

    /**
     * Sets whether the audio file will be played in a continuous loop
     * @param value True if the audio file will be played in a continuous loop
     */
    public void setLoop(boolean value) {
        loop = value;
    }

    /**
     * Starts music playback
     */
    public synchronized void start() {
        // The player is created only on the first start(), or after an error cleared it; later
        // calls reuse it and only realize it again.
        if(player == null) {
            try {
                try {
                    // Create the player via the URL
                    player=Manager.createPlayer(new URL(filename));
                } catch (MalformedURLException e) {
                    // A malformed URL Exception indicates that the filename does not
                    // represent a valid URL, and is therefore assumed to be a file.
                    String s=filename.replace(File.separatorChar,'/');
                    // A relative path is resolved against the working directory, e.g.
                    // "music/a.wav" with user.dir "/home/app" becomes "/home/app/music/a.wav".
                    if(!s.startsWith("/")) {
                        s=System.getProperty("user.dir").replace(File.separatorChar,'/')+"/"+s;
                    }
                    // A "file" URL with an empty host, built from the absolute slash-separated
                    // path.
                    player=Manager.createPlayer(new URL("file","",s));
                }

               if(player != null) {
                    // Add the controller listener
                    player.addControllerListener(this);
               }

            } catch (MalformedURLException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (NoPlayerException e) {
                e.printStackTrace();
            }
        }

        // realize() does not block, so playback starts in controllerUpdate() when
        // RealizeCompleteEvent arrives, not here.
        if (player!=null) {
            player.realize();
        }

    }

    /**
     * Stops playback
     */
    public synchronized void stop() {
        if(player != null) {
            player.stop();
            // The player is kept after deallocate(), so the next start() realizes it again and the
            // completion event restarts playback from time zero.
            player.deallocate();
        }
    }

    /**
     * Destroys the bean
     */
    public void destroy() {
        if(player != null) {
            player.stop();
            player.close();
        }
    }

    /**
     * Processes media player events
     * @param event The player event
     */
    public synchronized void controllerUpdate(ControllerEvent event) {
        // Events arriving after an error has cleared the player are ignored.
        if (player == null) {
            return;
        }
        if (event instanceof RealizeCompleteEvent) {
            // Realize Complete
            setLayout(new BorderLayout());
            Component visualComponent;
            if ((visualComponent = player.getVisualComponent())!=null) {
                add("Center",visualComponent);
            }
            validate();
            // Start the player
            player.setMediaTime(new Time(0L));
            player.start();
        } else if (event instanceof EndOfMediaEvent && loop) {
            // When a loop is required, the player is reset back to it's start and continued.
            player.setMediaTime(new Time(0L));
            // The loop restarts only while the applet is active, so a stopped applet stays silent
            // at the end of the media.
            if(isActive()) {
                player.start();
            }
        } else if (event instanceof ControllerErrorEvent) {
            // Clearing the player makes the next start() build a new one instead of reusing the
            // failed player.
            player = null;
        }
    }
}
