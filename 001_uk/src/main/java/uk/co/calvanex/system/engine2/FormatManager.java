/*
 * Resolves a format name and prefix to an output job, caching the loaded jobs and filling each
 * returned copy with caller data. After initialize wires in the format file manager, the config
 * values and the overrides from format.properties, every getOutputJob overload funnels into the
 * six-argument version. That version checks the cache, then tries the global override prefix, the
 * per-prefix override, the plain prefix and the per-prefix fallback in that order, each through
 * loadFile. Whatever it finds, or a marker for nothing, is stored under the locator's cache key,
 * and clearCache empties that store along with the Translation cache.
 */
package uk.co.calvanex.system.engine2;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;

import uk.co.calvanex.system.engine.output.FormatFileLocator;
import uk.co.calvanex.system.engine.output.OutputJob;
import uk.co.calvanex.system.engine.output.Translation;
import uk.co.calvanex.system.event.PrinterEvent;
import uk.co.calvanex.system.factory2.ConfigFileManagerFactory;
import uk.co.calvanex.system.factory2.ConfigManagerFactory;
import uk.co.calvanex.system.factory2.DebugManagerFactory;
import uk.co.calvanex.system.factory2.FormatFileManagerFactory;
import uk.co.calvanex.system.iface.IData;
import uk.co.calvanex.system.iface.IDebug;
import uk.co.calvanex.system.iface.ILangInfo;
import uk.co.calvanex.system.iface.IOutputJob;
import uk.co.calvanex.system.iface2.IConfigFileManager;
import uk.co.calvanex.system.iface2.IConfigManager;
import uk.co.calvanex.system.iface2.IFormatFileManager;
import uk.co.calvanex.system.iface2.IFormatManager;
import uk.co.calvanex.system.iface2.ILogHandler;
import uk.co.calvanex.system.util.IncludingProperties;
import uk.co.calvanex.util.Lru;
import uk.co.calvanex.util.config.ParseHTMLException;

public class  FormatManager
    extends BasicManager
    implements IFormatManager
{
    ILogHandler log;

    // cached output jobs, keyed by the format file locator's cache key
    protected Lru cache;
    /**
     * Marker cached when no file was found, so later lookups for the same key skip all loading; it
     * is not an IOutputJob, so such hits fall through to the literal or null result.
     */
    private Object missing;
    private IFormatFileManager formatFileManager;

    private IConfigManager.StringConfig formatLibrary;
    private IConfigManager.BooleanConfig formatNotCached;

    /**
     * Filled from format.properties in initialize; its "override.<prefix>" and "fallback.<prefix>"
     * entries redirect lookups per prefix, and "override.globalprefix" feeds the field below.
     */
    private IncludingProperties formatOverrides;
    private String globalFontPrefixOverride;

    protected IConfigFileManager configFileManager;

    public FormatManager() {
        log = IDebug.debug.getLogHandler("FormatManager");

        cache = new Lru(1007);
        missing = new Object();

        formatOverrides = new IncludingProperties();
        globalFontPrefixOverride = null;
    }

    /**
     * Must run before any getOutputJob call, since formatFileManager and formatNotCached stay null
     * until here.
     */
    public void initialize() {
        formatFileManager = FormatFileManagerFactory.findFormatFileManager(this);
        IConfigManager configManager = ConfigManagerFactory.findConfigManager(this);
        configFileManager = ConfigFileManagerFactory.findConfigFileManager(this);

        formatLibrary = configManager.getDynamicString("beanstore.client.formatLibrary", "format");
        formatNotCached = configManager.getDynamicBoolean("beanstore.client.formatNotCached");

        // A failing read is ignored, leaving the overrides empty and the global override null, so
        // lookups use only the standard prefix.
        try {
            InputStream inp = configFileManager.getBufferedInputStream("format.properties");
            formatOverrides.load(inp);
            inp.close();
        }
        catch (IOException e) {
        }
        globalFontPrefixOverride = (String) formatOverrides.get("override.globalprefix");
    }

    /**
     * Removes every cached entry, including missing-file markers, so files added or changed since
     * then are loaded again on the next lookup.
     */
    public void clearCache() {
        Enumeration e = cache.keys();
        int i = 0;
        while (e.hasMoreElements()) {
            Object key = e.nextElement();
            cache.remove(key);
            i++;
        }
        Translation.clearCache();
        DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_VERBOSE, getDebugName(), "Purged: " + i + " format files from the cache");
    }

    public String getFormatLibrary() {
        return formatLibrary.value;
    }

    public void setFormatLibrary(String value) {
        // Null and "" are both stored as null.
        formatLibrary.value = value == null || value.equals("") ? null : value;
    }

    public boolean getFormatCached() {
        return !formatNotCached.value;
    }

    public void setFormatCached(boolean value) {
        formatNotCached.value = !value;
        // Only switching caching off is logged; turning it back on is silent.
        if (formatNotCached.value) {
            DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_ALWAYS, getDebugName(), "Format file caching turned off");
        }
    }

    /**
     * Passes defaultLiteral false, so an event whose format file cannot be found yields null
     * instead of a literal job.
     */
    public IOutputJob getOutputJob(String prefix, PrinterEvent event, ILangInfo langInfo) {
        return getOutputJob(prefix, event.getName(), event.getData(), langInfo, false, true);
    }

    public IOutputJob getOutputJob(String prefix, String name, ILangInfo langInfo) {
        return getOutputJob(prefix, name, null, langInfo, true, true);
    }

    public IOutputJob getOutputJob(String prefix, String name, IData data, ILangInfo langInfo) {
        return getOutputJob(prefix, name, data, langInfo, true, true);
    }

    public IOutputJob getOutputJob(String prefix, String name, IData data, ILangInfo langInfo, boolean defaultLiteral) {
        return getOutputJob(prefix, name, data, langInfo, defaultLiteral, true);
    }

    public IOutputJob getOutputJob(String prefix, String name, IData data, ILangInfo langInfo, boolean defaultLiteral, boolean clearSetData) {
        // A null name yields null whatever defaultLiteral is, before any cache or file access.
        if (name == null) {
            return null;
        }

        Object job = null;
        // Trimming the name makes " total " and "total" share one cache key.
        FormatFileLocator locator = new FormatFileLocator(prefix, name.trim());
        if (langInfo != null) {
            locator.setLanguage(langInfo.getLanguage());
        }

        String cacheKey = locator.getCacheKey();

        // With caching off the lookup always misses, but the result is still put into the cache
        // below.
        job = formatNotCached.value ? null : cache.get(locator.getCacheKey());

        // Each candidate prefix is tried first with language-specific lookup and then without, and
        // the first non-null job wins. For prefix "receipt" with "override.receipt" and
        // "fallback.receipt" both set and no global override, the order is override language,
        // override plain, receipt language, receipt plain, fallback language, fallback plain.
        if (job == null) {
            String foundPrefix = null;

            // try a global font override
            if (globalFontPrefixOverride != null) {
                foundPrefix = globalFontPrefixOverride;
                job = loadFile(prefix, globalFontPrefixOverride, locator.getFormat(), locator.getSuffix(), langInfo, true, clearSetData);
                if (job == null) {
                    job = loadFile(prefix, globalFontPrefixOverride, locator.getFormat(), locator.getSuffix(), langInfo, false, clearSetData);
                }
            }

            // try a prefix override
            if (job == null) {
                // The override key is built from the caller's prefix, not from the trimmed name,
                // so one entry covers every format under that prefix.
                String prefixOverride = (String) formatOverrides.get("override." + prefix);
                if (prefixOverride != null) {
                    foundPrefix = prefixOverride;
                    job = loadFile(prefix, prefixOverride, locator.getFormat(), locator.getSuffix(), langInfo, true, clearSetData);
                    if (job == null) {
                        job = loadFile(prefix, prefixOverride, locator.getFormat(), locator.getSuffix(), langInfo, false, clearSetData);
                    }
                }
            }

            // try for a standard format
            if (job == null) {
                foundPrefix = prefix;
                job = loadFile(prefix, locator.getFormat(), locator.getSuffix(), langInfo, true, clearSetData);
            }
            if (job == null) {
                foundPrefix = prefix;
                job = loadFile(prefix, locator.getFormat(), locator.getSuffix(), langInfo, false, clearSetData);
            }

            // try a fallback
            if (job == null) {
                String prefixFallback = (String) formatOverrides.get("fallback." + prefix);
                if (prefixFallback != null) {
                    foundPrefix = prefixFallback;
                    job = loadFile(prefix, prefixFallback, locator.getFormat(), locator.getSuffix(), langInfo, true, clearSetData);
                    if (job == null) {
                        job = loadFile(prefix, prefixFallback, locator.getFormat(), locator.getSuffix(), langInfo, false, clearSetData);
                    }
                }
            }

            // Stores the marker on a total miss, so repeated requests for an absent format do no
            // file I/O until clearCache.
            cache.put(cacheKey, (job == null ? missing : job));
        }

        // clone the job and add data
        if (job instanceof IOutputJob) {
            IOutputJob ret = (IOutputJob) ((IOutputJob)job).clone();
            ret.fillInData(data);
            return ret;
        }

        if (!defaultLiteral) {
            return null;
        }

        // Literal job built from the untrimmed name, returned when no file was found and the
        // caller allows a default.
        return new OutputJob(name, prefix, langInfo, clearSetData);
    }

    /**
     * Asks the format file manager for a job under the caller's prefix and the current library;
     * every failure is turned into null so the caller moves on to the next candidate.
     */
    private IOutputJob loadFile(String prefix, String name, String suffix, ILangInfo langInfo, boolean useLangInfo, boolean clearSetData) {
        try {
            return formatFileManager.outputJobFactory(prefix, name, suffix, langInfo, formatLibrary.value, useLangInfo, clearSetData);
        }
        catch(FileNotFoundException e) {
            // A missing file is logged only for a plain attempt; a miss on the language-specific
            // try is silent because the plain try follows.
            if (langInfo == null || !useLangInfo) {
                DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_VERBOSE, getDebugName(), "file \"" + prefix + "/" + name + "." + suffix + "\" not found");
            }
        }
        catch(IOException e) {
            // Read and parse errors are logged at exception level even for language-specific
            // tries, unlike missing files.
            DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_EXCEPTION, getDebugName(), "error reading file \"" + prefix + "/" + name + "." + suffix + "\" " + e.toString());
        }
        catch(ParseHTMLException e) {
            DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_EXCEPTION, getDebugName(), "error reading file \"" + prefix + "/" + name + "." + suffix + "\" " + e.toString());
        }
        return null;
    }

    /**
     * Same as the method above but also passes the alias prefix taken from an override or fallback
     * entry; log messages still show the caller's prefix, not the alias.
     */
    private IOutputJob loadFile(String prefix, String prefixAlias, String name, String suffix, ILangInfo langInfo, boolean useLangInfo, boolean clearSetData) {
        try {
            return formatFileManager.outputJobFactory(prefix, prefixAlias, name, suffix, langInfo, formatLibrary.value, useLangInfo, clearSetData);
        }
        catch(FileNotFoundException e) {
            if (langInfo == null || !useLangInfo) {
                DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_VERBOSE, getDebugName(), "file \"" + prefix + "/" + name + "." + suffix + "\" not found");
            }
        }
        catch(IOException e) {
            DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_EXCEPTION, getDebugName(), "error reading file \"" + prefix + "/" + name + "." + suffix + "\" " + e.toString());
        }
        catch(ParseHTMLException e) {
            DebugManagerFactory.findDebugManager(this).debug(IDebug.DEBUG_EXCEPTION, getDebugName(), "error reading file \"" + prefix + "/" + name + "." + suffix + "\" " + e.toString());
        }
        return null;
    }
}
