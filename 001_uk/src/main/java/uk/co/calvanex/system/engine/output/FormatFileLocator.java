/*
 * Parses and builds slash-separated keys of the form language/device/format.suffix that locate
 * format files, optionally prefixed by a library. setCacheKey splits a key from the right: the
 * last segment is the format, the one before it the device, and the one before that the language,
 * while anything further left is dropped. Languages outside a fixed two-letter list become empty.
 * toString(boolean, boolean) joins the non-empty parts again, and each static helper parses a key
 * to extract one part.
 */
package uk.co.calvanex.system.engine.output;

public class FormatFileLocator {

    private String language = null;
    private String device = null;
    private String format = null;
    private String suffix = null;

    public static String empty = new String();

    public static String defaultLibrary = "format";
    public static String defaultSuffix = "format";
    public static String stylesheetSuffix = "stylesheet";
    public static String keySeparator = "/";

    public FormatFileLocator() {
	setCacheKey(null);
    }

    public FormatFileLocator(String thisCacheKey) {
	setCacheKey(thisCacheKey);
    }

    public FormatFileLocator(String thisDevice, String thisFormat) {
	init();
	setDevice(thisDevice);
	setFormat(thisFormat);
    }

    public FormatFileLocator(String thisLanguage, String thisDevice, String thisFormat) {
	init();
	setLanguage(thisLanguage);
	setDevice(thisDevice);
	setFormat(thisFormat);
    }

    private void init() {
	language = empty;
	device = empty;
	format = empty;
	suffix = null;
    }

    public void setFormat(String thisFormat) {
	if (thisFormat == null) {
	    format = empty;
	    suffix = null;
	    return;
        }
	format = thisFormat;
	// Any directory part is stripped first. A trailing .format is then dropped and the suffix left
	// null, .stylesheet is dropped from the name but remembered, and any other extension stays in
	// the name. For example, a/b/menu.format gives menu, menu.stylesheet gives menu with suffix
	// stylesheet, and menu.txt stays menu.txt.
	int sep = format.lastIndexOf(keySeparator);
	if (sep >=0) format = format.substring(sep + 1);
	int dot = format.lastIndexOf('.');
	if (dot >=0) {
	    suffix = format.substring(dot + 1);
	    if (suffix.equalsIgnoreCase(defaultSuffix)) {
		suffix = null;
		format = format.substring(0, dot);
	    } else if (suffix.equalsIgnoreCase(stylesheetSuffix)) {
		format = format.substring(0, dot);
	    } else {
		suffix = null;
	    }
	}
    }

    public void setLanguage(String thisLanguage) {
	if (thisLanguage == null) {
	    language = empty;
	    return;
	}
	language = thisLanguage;
	// Only en, de, fr, sp, it, nl and pl, in any case, are kept; any other value, including longer
	// codes, leaves the language empty.
	if (thisLanguage.length() == 2) if (thisLanguage.equalsIgnoreCase("en")) return;
	if (thisLanguage.length() == 2) if (thisLanguage.equalsIgnoreCase("de")) return;
	if (thisLanguage.length() == 2) if (thisLanguage.equalsIgnoreCase("fr")) return;
	if (thisLanguage.length() == 2) if (thisLanguage.equalsIgnoreCase("sp")) return;
	if (thisLanguage.length() == 2) if (thisLanguage.equalsIgnoreCase("it")) return;
	if (thisLanguage.length() == 2) if (thisLanguage.equalsIgnoreCase("nl")) return;
	if (thisLanguage.length() == 2) if (thisLanguage.equalsIgnoreCase("pl")) return;
	language = empty;
    }

    public void setDevice(String thisDevice) {
	if (thisDevice == null) {
	    device = empty;
	    return;
	}
	device = thisDevice;
    }

    public void setCacheKey(String thisCacheKey) {
	init();
	if (thisCacheKey == null) return;
	int sep;
	// For example, en/pos80mm/code_a.format yields language en, device pos80mm and format code_a,
	// while pos80mm/code_a yields only a device and a format.
	if ((sep = thisCacheKey.lastIndexOf(keySeparator.charAt(0))) >= 0) {
	    setFormat(thisCacheKey.substring(sep + 1));
	    thisCacheKey = thisCacheKey.substring(0, sep);
	    if ((sep = thisCacheKey.lastIndexOf(keySeparator.charAt(0))) >= 0) {
		setDevice(thisCacheKey.substring(sep + 1));
		thisCacheKey = thisCacheKey.substring(0, sep);
		if ((sep = thisCacheKey.lastIndexOf(keySeparator.charAt(0))) >= 0) {
		    setLanguage(thisCacheKey.substring(sep + 1));
		} else {
		    setLanguage(thisCacheKey);
		}
	    } else {
		setDevice(thisCacheKey);
	    }
	} else {
	    setFormat(thisCacheKey);
	}
    }

    public String getCacheKey() {
	// The cache key includes the language but adds a suffix only when a stylesheet suffix was
	// kept; getDefaultCacheKey leaves the language out.
	return(toString(true, false));
    }

    public String getDefaultCacheKey() {
	return(toString(false, false));
    }

    // xyz/en/pos80mm/code_a.format
    public String getResourceName(String library, boolean languageSensitive) {
	StringBuffer sb = new StringBuffer(64);
	if (library != null && library.length() > 0) {
	    sb.append(library);
	    sb.append(keySeparator);
	}
	sb.append(toString(languageSensitive, true));
	return(sb.toString());
    }

    public String getLanguage() {
	return language;
    }

    public String getDevice() {
	return device;
    }

    public String getFormat() {
	return format;
    }

    public String getFormatWithSuffix() {
	// Appends the kept suffix or else the default one, so menu gives menu.format.
	return format == null ? format : (format + "." + getSuffix());
    }

    public String getSuffix() {
	return suffix != null ? suffix : (format != null) ?
			defaultSuffix : empty;
    }

    public static String getLanguageFromCacheKey(String cacheKey) {
	FormatFileLocator f = new FormatFileLocator(cacheKey);
	return(f.getLanguage());
    }

    public static String getDeviceFromCacheKey(String cacheKey) {
	FormatFileLocator f = new FormatFileLocator(cacheKey);
	return(f.getDevice());
    }

    public static String getFormatFromCacheKey(String cacheKey) {
	FormatFileLocator f = new FormatFileLocator(cacheKey);
	return(f.getFormat());
    }

    public static String getFormatWithSuffixFromCacheKey(String cacheKey) {
	FormatFileLocator f = new FormatFileLocator(cacheKey);
	return(f.getFormatWithSuffix());
    }

    public String toString(boolean languageSensitive, boolean suffixSensitive) {
	if (format == null) return(empty);
	StringBuffer sb = new StringBuffer(64);
	// The language appears only when requested and non-empty, and the device only when non-empty.
	// The suffix appears when requested or when a stylesheet suffix was kept.
	if (languageSensitive && language.length() > 0) {
	    sb.append(language);
	    sb.append(keySeparator);
	}
	if (device.length() > 0) {
	    sb.append(device);
	    sb.append(keySeparator);
	}
	sb.append(format);
	if (suffixSensitive || suffix != null) {
	    sb.append('.');
	    sb.append(getSuffix());
	}
	return(sb.toString());
    }

    // library/language/device/format.suffix

    public String toString() {
	// For example, language en, device pos80mm and format code_a give
	// format/en/pos80mm/code_a.format.
	return getResourceName(defaultLibrary, true);
    }

}
