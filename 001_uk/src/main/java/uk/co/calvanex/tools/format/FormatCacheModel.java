/*
 * Supplies the key list shown for a cache of output formats. Keys come from a repository set,
 * which setCache and setRepository top up with every key currently in the cache, or, with no
 * repository, straight from the Lru cache. getCurrentKeys builds the visible list once, applying
 * the show, filter and sort flags, and keeps it until refresh clears it. Each setter that changes
 * a flag or the data calls refresh, so size and the index getters use one list between changes.
 * Values come from the cache, with marker strings for absent or non-job entries.
 */
package uk.co.calvanex.tools.format;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import uk.co.calvanex.system.engine.output.FormatFileLocator;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.util.Lru;

public class FormatCacheModel
{
  private Lru cache = null;
  private HashSet repository = null;
  private HashSet languages = null;

  /**
   * Result of the last getCurrentKeys build; null means rebuild on next use.
   */
  private List listKeys = null;
  private boolean showMissing  = false;
  private boolean showExisting = false;
  private boolean showToString = false;
  private boolean showSorted   = false;
  private boolean showFiltered = false;
  private boolean showCacheKey = false;

  /**
   * Marker strings returned in place of values; they are compared with equals, so a cached string
   * reading "not in cache" counts as the marker.
   */
  public static String empty    = new String();
  public static String missing  = new String("missing");
  public static String notincache = new String("not in cache");
  private String filterText     = new String();
  private String preferredLanguage = null;

  public void setCache(Lru lru)
    {
      cache = lru;
      updateRepository();
      refresh();
    }

  public void setRepository(HashSet hashSet)
    {
      repository = hashSet;
      updateRepository();
      refresh();
    }

  /**
   * The first set passed becomes the field itself, so later calls add into the caller's set.
   */
  public void addLanguages(HashSet set)
    {
      if (languages == null)
        languages = set;
      else
        for (Iterator it = set.iterator(); it.hasNext();)
          languages.add(it.next());
    }

  public void setPreferredLanguage(String language)
    {
      preferredLanguage = language;
      if (languages == null)
        languages = new HashSet();
      languages.add(language);
    }

  /**
   * Copies every cache key into the repository so the listing covers cached keys too; it runs when
   * either side is set, so the order of setCache and setRepository does not matter.
   */
  private void updateRepository()
    {
      if (repository == null || cache == null) return;
      for (Enumeration e = cache.keys(); e.hasMoreElements();)
        repository.add(e.nextElement());
    }

  /**
   * The repository takes precedence; its keys get the preferred language prefix, while plain cache
   * keys are returned as stored.
   */
  public Iterator iterator()
    {
      if (repository != null)
        return new RepositoryIterator(repository,preferredLanguage);
      else
        return new LruIterator(cache);
    }

  public Object get(Object key)
    {
      if (cache == null) return notincache;
      Object value = cache.get(key);
      if (value == null) return notincache;
      return value;
    }

  public void refresh()
    {
      listKeys = null;
    }

  public int size()
    {
      return getCurrentKeys().size();
    }

  /**
   * An out-of-range index gives the empty marker instead of throwing.
   */
  public String getKeyAt(int index)
    {
      try
      {
        return (String)getCurrentKeys().get(index);
      }
      catch (IndexOutOfBoundsException e)
      {
        return empty;
      }
    }

  public String getLanguageAt(int index)
    {
      return FormatFileLocator.getLanguageFromCacheKey(getKeyAt(index));
    }

  public String getDeviceAt(int index)
    {
      return FormatFileLocator.getDeviceFromCacheKey(getKeyAt(index));
    }

  public String getFormatAt(int index)
    {
      return FormatFileLocator.getFormatFromCacheKey(getKeyAt(index));
    }

  /**
   * Returns the IOutputJob itself, "missing" for any other cached value, "not in cache" when
   * absent, and the empty marker with no cache or a bad index.
   */
  public Object getValueAt(int index)
    {
      if (cache != null)
        try
        {
          Object o = cache.get(getCurrentKeys().get(index));
          if (o == null)
            return notincache;
          if (o instanceof IOutputJob)
            return o;
          return missing;
        }
        catch (IndexOutOfBoundsException e)
        { }
      return empty;
    }

  public List getCurrentKeys()
    {
      if (listKeys != null) return listKeys;
      listKeys = new ArrayList();
      Iterator it = iterator();
      if (it == null) return listKeys;
      String key = null;
      Object outputjob = null;
      boolean existing = false;
      boolean ignoreCase = true;
      String toString = null;
      while (it.hasNext())
        {
          key = (String)it.next();
          // The 7-character suffix is removed before lookup: "en/receipt.format" becomes
          // "en/receipt".
          if (key.endsWith(".format"))
            key = key.substring(0,key.length()-7);
          outputjob = get(key);
          existing = false;
          // A key counts as existing when its value is an IOutputJob or the "not in cache" marker;
          // any other value counts as missing.
          if (outputjob instanceof IOutputJob)
            {
              existing = true;
              toString = ((IOutputJob)outputjob).toString();
            }
          else if (outputjob instanceof String)
            {
              toString = (String)outputjob;
              if (toString.equals(notincache))
                existing = true;
            }
          if (existing)
            {
              // Existing keys are filtered on the key, and also on the value's text when
              // showToString is on.
              if (showExisting)
                if (!showFiltered ||
                    ((showToString ?
                        (matchFilter(key,filterText,ignoreCase)
                          || matchFilter(toString,filterText,ignoreCase))
                      :
                        matchFilter(key,filterText,ignoreCase) )))
                  listKeys.add(key);
            }
          else
            {
              if (showMissing)
                if (!showFiltered ||
                    matchFilter(key,filterText,ignoreCase))
                  listKeys.add(key);
            }
        }
      if (showSorted) Collections.sort(listKeys,stringCmp);
      return listKeys;
    }

  public void setFilterText(String s)
    {
      // Changing only the case of the filter skips the rebuild, since matching ignores case
      // anyway; setShowFiltered still refreshes when the filter becomes empty or non-empty.
      if (filterText != null && s != null && !filterText.equalsIgnoreCase(s))
        refresh();
      filterText = s;
      setShowFiltered(filterText != null && filterText.length() > 0);
    }

  public void setShowMissing(boolean b)
    {
      if (showMissing != b) { showMissing = b; refresh(); }
    }

  public void setShowExisting(boolean b)
    {
      if (showExisting != b) { showExisting = b; refresh(); }
    }

  public void setShowToString(boolean b)
    {
      if (showToString != b) { showToString = b; refresh(); }
    }

  public void setShowSorted(boolean b)
    {
      if (showSorted != b) { showSorted = b; refresh(); }
    }

  public void setShowFiltered(boolean b)
    {
      if (showFiltered != b) { showFiltered = b; refresh(); }
    }

  public void setShowCacheKey(boolean b)
    {
      if (showCacheKey != b) { showCacheKey = b; refresh(); }
    }

  public boolean getShowMissing()
    { return showMissing; }

  public boolean getShowCacheKey()
    { return showCacheKey; }

  public boolean getShowExisting()
    { return showExisting; }

  public boolean getShowToString()
    { return showToString; }

  public boolean getShowSorted()
    { return showSorted; }

  public boolean getShowFiltered()
    { return showFiltered; }

  private boolean matchFilter(String str,String filter,boolean ignoreCase)
    {
      if (ignoreCase)
        return (str.toUpperCase().indexOf(filter.toUpperCase()) >= 0);
      else
        return (str.indexOf(filter) >= 0);
    }

  /**
   * Orders by character code with a shorter prefix first, the same order as String.compareTo, so
   * "Zeta" sorts before "alpha".
   */
  static final Comparator stringCmp  = new Comparator()
    {
      public int compare(Object o1, Object o2)
        {
          String s1 = (String)o1;
          String s2 = (String)o2;
          int len1 = s1.length();
          int len2 = s2.length();
          int n = Math.min(len1,len2);
          for (int i = 0; i < n; i++)
            {
              char c1 = s1.charAt(i);
              char c2 = s2.charAt(i);
              if (c1 != c2) return c1 - c2;
            }
          return len1 - len2;
        }
    };

  /**
   * Walks the cache keys directly; a null cache gives an empty iteration, and remove does nothing.
   */
  public class LruIterator implements Iterator
  {
    private Enumeration e = null;

    public LruIterator(Lru lru)
      {
        if (lru != null) e = lru.keys();
      }

    public boolean hasNext()
      {
        if (e == null) return false;
        return e.hasMoreElements();
      }

    public Object next()
      {
        return e.nextElement();
      }

    public void remove()
      { }
  }

  /**
   * Walks the repository set, prefixing each key with the preferred language: "receipt" with "en"
   * gives "en/receipt"; remove deletes from the repository set itself.
   */
  public class RepositoryIterator implements Iterator
  {
    private Iterator it = null;
    private String preferredLanguage = null;

    public RepositoryIterator(HashSet set,String preferredLanguage)
      {
        if (set != null) it = set.iterator();
        if (preferredLanguage != null && preferredLanguage.length() > 0)
          this.preferredLanguage = preferredLanguage;
      }

    public boolean hasNext()
      {
        if (it == null) return false;
        return it.hasNext();
      }

    public Object next()
      {
        Object value = it.next();
        try
        {
          // A non-String element fails the cast and is returned unchanged.
          if (preferredLanguage != null)
            value = preferredLanguage + "/" + (String)value;
        }
        catch (ClassCastException e)
        { }
        return value;
      }

    public void remove()
      {
        it.remove();
      }
  }
}
