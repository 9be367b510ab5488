/*
 * Wraps a ResourceBundle for one basename and locale, caching looked-up strings and the icons
 * loaded from paths those strings name. setLocale reloads the bundle and empties both caches,
 * which is how LocaleManager switches languages. A missing key is logged and answered with the key
 * itself.
 */
package com.brabetor.resources;

import java.net.URL;
import java.text.MessageFormat;
import java.util.Collections;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class Resource {
	private static final Log log = LogFactory.getLog(Resource.class);
	private ResourceBundle resourceBundle;
	private Locale locale;
	private final String basename;
	private final Map<String, ImageIcon> imagesCache = new HashMap<>();
	/**
	 * Synchronised because MessageResource calls getString outside its own lock; the image cache
	 * is a plain map.
	 */
	private final Map<String, String> stringsCache = Collections.synchronizedMap(new HashMap<>());


	/**
	 * Creates the resource with the specified basename in the default locale.
	 * @param basename basename of resource bundle, like <pre>my.package.bundlename</pre>
	 */
	public Resource(String basename) {
		this(basename, Locale.getDefault());
	}

	public Resource(String basename, Locale locale) {
		this.basename = basename;
		this.locale = locale;
		initResources();
	}

	public void setLocale(Locale locale) {
		this.locale = locale;
		// A null locale is stored but leaves the old bundle and both caches in place.
		if (locale != null) {
			clearStringsCache();
			clearImagesCache();
			initResources();
		}

	}

	ImageIcon getImageIcon(String name) {
		String path = getString(name);
		// Icons are cached by path, so keys naming the same file share one icon, whose description
		// is the first key that loaded it.
		if (imagesCache.get(path) != null) {
			return imagesCache.get(path);
		} else {
			// Relative paths resolve against this class's package, paths starting with a slash
			// against the classpath root.
			URL url = Resource.class.getResource(path);
			if (url != null) {
				ImageIcon icon = new ImageIcon(url);
				imagesCache.put(path, icon);
				icon.setDescription(name);
				return icon;
			} else {
				throw new RuntimeException("Resource not found: " + path);
			}
		}
	}

	public String getString(String name) {
		if (stringsCache.get(name) != null) {
			return stringsCache.get(name);
		} else {
			String str;
			try {
				str = resourceBundle.getString(name);
			} catch (MissingResourceException mre) {
				log.error(mre.getMessage());
				// The key is cached as its own text, so the error is logged once per key until the
				// cache is cleared.
				str = name;
			}
			stringsCache.put(name, str);
			return str;
		}
	}

	public String getMessage(String pattern, Object... parameters) {
		pattern = getString(pattern);
		if (pattern == null) return null;
		if (parameters != null)
			return MessageFormat.format(pattern, parameters);
		else
			return pattern;
	}

	public boolean hasResource(String name) {
		try {
			resourceBundle.getString(name);
		} catch (MissingResourceException mre) {
			return false;
		}
		return true;
	}

	private void clearImagesCache() {
		imagesCache.clear();
	}

	private void clearStringsCache() {
		stringsCache.clear();
	}

	private void initResources() {
		try {
			resourceBundle = ResourceBundle.getBundle(basename, locale, UTF8Control.INSTANCE);
		} catch (MissingResourceException mre) {
			log.error("properties file " + basename + " not found for locale:" + locale);
		}
	}

	Locale getCurrentLocale() {
		return locale;
	}
}
