package uk.co.calvanex.system.engine2;

import java.applet.AudioClip;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.image.ImageConsumer;
import java.awt.image.ImageProducer;
import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.net.URL;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import uk.co.calvanex.system.engine.SharedInstance;
import uk.co.calvanex.system.error.FatalError;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.TestInputManagerFactory;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface2.IConfigFileManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.iface2.ITestInputManager;
import uk.co.calvanex.util.DebugThread;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.config.UnicodeReader;
import uk.co.calvanex.util.config.WindowsBitmap;

public class ConfigFileManager extends BasicManager implements IConfigFileManager {

  private Class theClass = getClass(); // cache class for faster access
  private int classLoader = (theClass.getClassLoader() == null ? 0 : 1);
  private static Lru imageLru = new Lru(80);
  private static ImageProducer missingImageProducer = new ErrorImageSource();
  private ILogHandler log;

  /**
   *  JDK constructors for ImageProducers - must use reflection to access
   */
  private static Constructor fileConstructor;
  private static Constructor urlConstructor;

  /**
   * Search path for case checking to ensure windows and unix consistency
   */
  private static File[] classpath;

  /**
   *  A cache of files already case checked
   */
  private static Lru lru = new Lru();
  
  static {
    StringTokenizer tok =
      new StringTokenizer(System.getProperty("java.class.path"), File.pathSeparator);
    java.util.Vector v = new java.util.Vector();
    while (tok.hasMoreTokens()) {
      File f = new File(tok.nextToken());
      if (f.exists() && f.isDirectory())
        v.addElement(f);
    }
    classpath = new File[v.size()];
    v.copyInto(classpath);

    // WARNING: This will try and load sun.awt... classes; as such, this code
    // will not work on non-sun JDKs
    try {
      Class[] params = new Class[1];

      Class theClass = Class.forName("sun.awt.image.FileImageSource");
      params[0] = java.lang.String.class;
      fileConstructor = theClass.getConstructor(params);

      theClass = Class.forName("sun.awt.image.URLImageSource");
      params[0] = java.net.URL.class;
      urlConstructor = theClass.getConstructor(params);
    } catch (Throwable t) {
    }
  }

  protected Image getCachedImage(Object key) {
    return (Image)imageLru.get(key);
  }

  protected Image putCachedImage(String requestedFilename, String filename, Image image) {
    return (Image)imageLru.put(filename,image);
  }

  protected Image putCachedImage(String requestedFilename, URL url, Image image) {
    return (Image)imageLru.put(url,image);
  }

  protected void putMissingImage(String requestedFilename, String filename) {
  }

  protected void putMissingResource(String requestedFilename, String filename) {
  }

  protected Image createMissingImage(Toolkit toolkit) {
    return toolkit.createImage(missingImageProducer);
  }

  public Image getImage(String requestedFilename, Toolkit toolkit) {
    String filename = cookFilename(requestedFilename);

    // Ensure the Toolkit variable is initialised
    if (toolkit == null)
      toolkit = Toolkit.getDefaultToolkit();

    // Zero length filename; just rely on the toolkit
    if (filename == null || filename.equals("")) {
      // Don't know how to cache a zero-length image; better hope
      // that the toolkit caches these...
      return toolkit.getImage(filename);
    }

    // We may need to hunt for the image; check the case of the file
    checkFilenameCase(filename);

    // First search in the 'graphics' subdirectory, and if not found fall back
    // on the plain file
    for (int j = 0; j<2; j++) {
      String cookedGraphicsFilename = (j == 0 ? cookGraphicsFilename(filename) : filename);

      // Windows bitmaps must be handled specially; try to load these first
      if (cookedGraphicsFilename.endsWith(".bmp")) {
        try {
          // Check to see if the image has already been cached; images consume
          // precious system resources so we want to cache as many as possible
          Image image = getCachedImage(cookedGraphicsFilename);
          if (image != null) {
            return image;
          }

          InputStream inp = getBufferedInputStream(cookedGraphicsFilename);
          try {
            image = WindowsBitmap.getBmpImage(toolkit, inp);
          } finally {
            inp.close();
          }
          putCachedImage(requestedFilename,cookedGraphicsFilename,image);
          return image;
        } catch (IOException e) {}
      }

      String resourcename = cookResourcename(cookedGraphicsFilename);

      for (int i = 0; i < 2; i++) {
        if (i == classLoader) {
          // Load directly from the file system if the file exists
          if (new File(cookedGraphicsFilename).exists()) {
            return getImage(toolkit, requestedFilename, cookedGraphicsFilename);
          }
        } else {
          if (theClass.getResourceAsStream(resourcename) != null) {
            // We need to go for the image using URLs because their JDK implementations know
            // how to use the JAR/ZIP caches properly
            java.net.URL url = theClass.getResource(resourcename);
            if (url != null) {
              return getImage(toolkit,requestedFilename,url);
            }
          }
        }
      }
    }

    // We don't have the image, don't even try to cache this
    putMissingImage(requestedFilename,filename);

    return createMissingImage(toolkit);
  }

  public AudioClip getAudioClip(String filename) {
    if ( log == null ) {
      log = IDebug.debug.getLogHandler(getClass().getName());
    }
    Object parameter = null;

    filename = cookFilename(filename);
    checkFilenameCase(filename);
    //Filename without extension equates to a beep
    if (filename.indexOf('.') == -1) {
      return new Beep(filename);
    }

    try {
      for (int i = 0; i < 2; i++) {
        if (i == classLoader) {
          File file = new File(filename);
          if (file.exists()) {
            byte[] data = new byte[(int)file.length()];
            DataInputStream inp = 
              new DataInputStream(
                new BufferedInputStream(
                  new FileInputStream(file)));
            try {
              inp.readFully(data);
            } finally {
              inp.close();
            }

            parameter = data;
          }
        } else {
          Object stream = getClass().getResourceAsStream(cookResourcename(filename));
          if (stream != null) {
            parameter = stream;
          }
        }
  
        if (parameter == null) {
          continue;
        }
  
        try {
          Class[] parameterTypes = { parameter.getClass() };
          Constructor constructor = Class.forName("sun.applet.AppletAudioClip").getConstructor(parameterTypes);
          // create java.applet.AudioClip
          Object[] initargs = { parameter };
          return (AudioClip)constructor.newInstance(initargs);
        } catch (Exception e) {
          log.logError("Audio Error",e);
        }
      }
    } 
    catch (IOException e) {
      // simply allow read of file to fail (ie. return null)
    }
    return null;
  }
  
  public Clip getSoundClip(String filename) {
    Clip clip = null;
    InputStream is = null;
    try {
      if ( log == null ) {
        log = IDebug.debug.getLogHandler(getClass().getName());
      }
      for (int i = 0; i < 2 && is == null; i++) {
        if (i == classLoader) {
          File file = new File(filename);
          if (checkExistence(file)) {
            byte[] data = new byte[(int)file.length()];
            is = new BufferedInputStream(new FileInputStream(file));
          }
        }
        else { // class
          InputStream res = getClass().getResourceAsStream(cookResourcename(filename));
          if (res != null) {
            is = new BufferedInputStream(res);
          }
        }
      }
  
      if (is == null) {
        log.logError("Could not find sound file '"+filename+"'");
      }
      else {
        AudioInputStream astream = AudioSystem.getAudioInputStream(is);

        // can't play ulaw & alaw directly so if one of these convert to 16bit pcm
        AudioFormat format = astream.getFormat();
        if ( format.getEncoding() == AudioFormat.Encoding.ULAW ||
             format.getEncoding() == AudioFormat.Encoding.ALAW ) {
          AudioFormat tmp = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
                                            format.getSampleRate(),
                                            format.getSampleSizeInBits()*2,
                                            format.getChannels(),
                                            format.getFrameSize()*2,
                                            format.getFrameRate(),
                                            true);
          astream = AudioSystem.getAudioInputStream(tmp, astream);
          format = tmp;
        }      
        DataLine.Info info = new DataLine.Info(Clip.class, astream.getFormat());
        clip = (Clip)AudioSystem.getLine(info);
        clip.open(astream);
      }
    } 
    catch ( Exception e) {
      e.printStackTrace(System.err);
      log.logError("ERROR LOADING SoundClip: "+e);
    }
    finally {
      if (is != null) {
        try {
          is.close();
        } catch (IOException e) {}
      }
    }
    return clip;
  }

  /** Package name from class providing name of resource relative to the
      package in which the class is located. In the case of an array class,
      the element type is obtained and the package name determined from this. */
  private String scott(String name) {
    if (name == null) return name;
    if (!name.startsWith("/")) {
      Class c = getClass();
      while (c.isArray()) {
        c = c.getComponentType();
      }
      String baseName = c.getName();
      int index = baseName.lastIndexOf('.');
      if (index != -1) {
        name = baseName.substring(0, index).replace('.', '/') +"/"+name;
      }
    }
    else {
      name = name.substring(1);
    }

    return name;
  }

  /**
   * Ensures that the file is read with the correct case. We try the file and
   * see if we get the same name back from the canonical path; a name that
   * differs only in case is treated as missing.
   */
  private boolean checkExistence(File file) throws FileNotFoundException {
    if (!file.exists())
      return false;

    // Now check the filename
    boolean bad = false;
    try {
      String canonicalName = new File(file.getCanonicalPath()).getName();
      String name = file.getName();
      if (!name.equals(canonicalName)) {
        if (name.equalsIgnoreCase(canonicalName))
          bad = true;
      }
    } catch (IOException e) {}

    if (bad) {
      String filename = file.getPath();
      IDebug.debug.debug(IDebug.DEBUG_EXCEPTION,"ConfigFile","Mismatch in filename case for file "+filename);
      throw new FileNotFoundException(filename);
    }
    return true;
  }

  public BufferedReader getBufferedReader(String filename) throws FileNotFoundException {
    return new BufferedReader(new UnicodeReader(getInputStream(filename)));
  }

  public BufferedInputStream getBufferedInputStream(String filename) throws FileNotFoundException {
    return new BufferedInputStream(getInputStream(filename));
  }

  private InputStream getInputStream(String requestedFilename) throws FileNotFoundException {
    InputStream inputStream = null;
    String filename = cookFilename(requestedFilename);

    // Check the case of the file
    checkFilenameCase(filename);

    for (int i = 0; i < 2; i++) {
      if (i == classLoader) {
        File file = new File(filename);
        if (file.exists()) {
          inputStream = new FileInputStream(file);
        }
      } else {
        inputStream = getClass().getResourceAsStream(cookResourcename(filename));
      }

      if (inputStream != null) {
        return inputStream;
      }
    }

    inputStream = ClassLoader.getSystemResourceAsStream(cookResourcename(filename));
    if (inputStream != null) {
      return inputStream;
    }

    // We didn't find anything here, log the fact and toss an exception
    putMissingResource(requestedFilename, filename);

    // File does not exist, or cannot be read (you can do this under Unix)
    throw new FileNotFoundException(filename);
  }

  protected String cookFilename(String filename) {
    // Convert into system-dependent file format (don't add a leading '/'
    // on the front, since File expects that to establish an absolute path
    filename = filename.replace('/',File.separatorChar);
    return filename;
  }

  private String cookResourcename(String filename) {
    // Convert into resource format
    return "/" + filename.replace(File.separatorChar,'/');
  }

  private String cookGraphicsFilename(String filename) {
    // Convert into system-dependent file format
    int i = filename.lastIndexOf(File.separatorChar);
    return filename.substring(0, i+1) + "graphics" + File.separatorChar + filename.substring(i+1);
  }

  private void checkFilenameCase(String filename) {
    if (lru.get(filename) != null)
      return;

    for (int i = 0; i < classpath.length; i++) {
      File file = new File(classpath[i],filename);
      if (file.exists()) {
        // Now check the filename
        try {
          String canonicalName = new File(file.getCanonicalPath()).getName();
          String name = file.getName();
          if (!name.equals(canonicalName) && name.equalsIgnoreCase(canonicalName)) {
            DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_EXCEPTION,getDebugName(),
              "Mismatch in filename case for file "+filename);
            throw new FatalError(new FileNotFoundException(name+" != "+canonicalName));
          }
          // Case checking done
          break;
        } catch (IOException e) {}
      }
    }

    // Add the filename into the case checked cache
    lru.put(filename,filename);
  }

  /**
   * Loads an image from the file system, preferring the JDK file image source
   * and falling back on the Toolkit.
   */
  private Image getImage(Toolkit toolkit, String requestedFilename, String cookedGraphicsFilename) {
    // Check to see if the image has already been cached; images consume
    // precious system resources so we want to cache as many as possible
    Image image = getCachedImage(cookedGraphicsFilename);

    if (image == null) {
      try {
        Object []param = new Object[1];
        param[0] = cookedGraphicsFilename;
        ImageProducer src = (ImageProducer) fileConstructor.newInstance(param);
        image = toolkit.createImage(src);
      } catch (java.lang.Throwable t) {
        image = toolkit.getImage(cookedGraphicsFilename);
      }
      putCachedImage(requestedFilename,cookedGraphicsFilename,image);
    }

    return image;
  }

  /**
   * By using URLs it expands any jar:file or zip:file entries in the class path so this works
   * in situations where there is no file: entry in the class path (since using Toolkit will
   * only handle the file: case
   */
  private Image getImage(Toolkit toolkit, String requestedFilename, java.net.URL url) {
    // Check to see if the image has already been cached; images consume
    // precious system resources so we want to cache as many as possible
    Image image = getCachedImage(url);

    if (image == null) {
      try {
        Object[] param = new Object[1];
        param[0] = url;
        ImageProducer src = (ImageProducer) urlConstructor.newInstance(param);
        image = toolkit.createImage(src);
      } catch (java.lang.Throwable t) {
        image = toolkit.getImage(url);
      }
      putCachedImage(requestedFilename,url,image);
    }

    return image;
  }

  /**
   * An image source that abstracts the production of an error image
   */
  public static class ErrorImageSource implements ImageProducer {
    public Vector consumers = new Vector();
  
    public void addConsumer(ImageConsumer ic) {
      consumers.addElement(ic);
      Enumeration elements = consumers.elements();
      while (elements.hasMoreElements()) {
        ImageConsumer consumer = (ImageConsumer)elements.nextElement();
        consumer.imageComplete(ImageConsumer.IMAGEERROR);
      }
    }

    public boolean isConsumer(ImageConsumer ic) {
      return (consumers.contains(ic));
    }

    public void removeConsumer(ImageConsumer ic) {
      consumers.removeElement(ic);
    }

    public void startProduction(ImageConsumer ic) {
      addConsumer(ic);
    }

    public void requestTopDownLeftRightResend(ImageConsumer ic) {}
  }

  /**
   * Beeps; to change volume, change the balance and/or the system volume
   */
  public static class Beep implements AudioClip, Runnable {
    private int count = 1;
    private volatile boolean continuous;
    ITestInputManager testInputManager = null;

    public Beep(String filename) {
      // If the parameter in the filename is a number then we will
      // beep that many times, otherwise beep once
      try {
        count = Integer.parseInt(filename);
      } catch (NumberFormatException e) {}
    }

    public void play() {
      continuous = false;
      new DebugThread(this).start();
    }

    public void loop() {
      continuous = true;
      new DebugThread(this).start();
    }

    public void stop() {
      continuous = false;
    }

    public void run() {
      try {
        int i = 0;
        while (true) {
          System.err.print('\u0007');
          if ( testInputManager == null ) {
            // look up lazily so beeps can be reported to the test input manager
            testInputManager = TestInputManagerFactory.findTestInputManager(SharedInstance.sharedInstance);
          }
          if ( testInputManager != null ) {
            testInputManager.beep();
          }
          i++;
          if (i < count) {
            Thread.sleep(200);
          } else if (continuous) {
            Thread.sleep(1000);
            i = 0;
          } else {
            break;
          }
        }
      } catch (InterruptedException e) {
      }
    }
  }


}
