/*
 * A ConfigFileManager that records its image and resource lookups in static tables shared by every
 * instance, which debug tooling reads through the getters. Cached images are keyed by resolved
 * filename or URL, and a separate map links each requested name to what it resolved to. Missing
 * images and resources are kept in their own tables.
 */
package uk.co.calvanex.system.engine2;

import java.awt.Image;
import java.net.URL;
import java.util.Hashtable;

import uk.co.calvanex.util.Lru;

public class DebugConfigFileManager extends ConfigFileManager {

  private static Hashtable tableMissingImages = new Hashtable();
  private static Hashtable tableMissingResources = new Hashtable();
  /**
   * An Lru shared by every instance; getImageCache exposes it directly.
   */
  private static Lru imageCache = new Lru(200);
  private static Hashtable resourceMap = new Hashtable();

  protected Image getCachedImage(Object key) {
    return (Image)imageCache.get(key);
  }

  /**
   * Records the requested-to-actual name mapping, then caches the image under the actual filename
   * and returns what the cache's put returns.
   */
  protected Image putCachedImage(String requestedFilename, String filename, Image image) {
    resourceMap.put(requestedFilename, filename);
    return (Image)imageCache.put(filename, image);
  }

  /**
   * Same as the filename form, but the image is keyed by its URL.
   */
  protected Image putCachedImage(String requestedFilename, URL url, Image image) {
    resourceMap.put(requestedFilename, url);
    return (Image)imageCache.put(url, image);
  }

  protected void putMissingImage(String requestedFilename,
    String filename) {
    tableMissingImages.put(requestedFilename, filename);
  }

  protected void putMissingResource(String requestedFilename,
    String filename) {
    tableMissingResources.put(requestedFilename, filename);
  }

  /**
   * The getters return the live static tables, not copies.
   */
  public Lru getImageCache() { return imageCache; }
  public Hashtable getResourceMap() { return resourceMap; }
  public Hashtable getMissingImages(){return tableMissingImages;}
}
