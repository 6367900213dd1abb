/*
 * A FormatManager that, after each successful output job lookup, also keeps the data object it was
 * given, keyed by the format file's default cache key. Tooling can read these back by key, clear
 * them, or turn the recording off.
 */
package uk.co.calvanex.system.engine2;

import java.util.Hashtable;

import uk.co.calvanex.system.engine.output.FormatFileLocator;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.util.Lru;

public class DebugFormatManager extends FormatManager {

  /**
   * Recording is on by default.
   */
  private boolean cacheDataObjects = true;
  private Hashtable dataCache = new Hashtable();

  public Lru getCache(){return cache;}
  public Hashtable getDataCache(){return dataCache;}

  public IOutputJob getOutputJob(String prefix, String name, IData data, ILangInfo langInfo,
    boolean defaultLiteral, boolean clearSetData) {
    IOutputJob job = super.getOutputJob(prefix, name, data, langInfo, defaultLiteral,
      clearSetData);
    // Recording needs a job, a name and data. The key comes from the prefix and the trimmed name,
    // and a later job with the same key replaces the stored data.
    if(cacheDataObjects && job != null && name != null && data != null){
      FormatFileLocator locator = new FormatFileLocator(prefix, name.trim());
      String k = locator.getDefaultCacheKey();
      dataCache.put(k, data);
    }
    return job;
  }
  public void clearDataCache(){
    dataCache.clear();
  }

  /**
   * Returns null for an unknown key.
   */
  public IData getData(String cachekey){
    return  (IData)dataCache.get(cachekey);
  }

  public boolean getCacheDataObjects(){return cacheDataObjects;}
  public void setCacheDataObjects(boolean value){cacheDataObjects=value;}
}
