/*
 * Exposes one shared Resource for the ATTRIB_TEXT bundle through static lookups for plain text,
 * text with a trailing ellipsis and MessageFormat messages. Loading the class registers that
 * Resource with the LocaleManager singleton, so every later setCurrentLocal call switches its
 * language.
 */
package com.brabetor.attrib.client.resources;

import com.brabetor.LocaleManager;
import com.brabetor.resources.Resource;

import java.util.Locale;

import org.jetbrains.annotations.PropertyKey;

public class ATRResource {
	public static final String ATTRIB_TEXT_RESOURCE = "com.brabetor.resources.properties.ATTRIB_TEXT";
	public static final Resource ATR_TEXT_RES = new Resource(ATTRIB_TEXT_RESOURCE);

	static {
		LocaleManager.getInstance().addResource(ATR_TEXT_RES);
		// Reloads the bundle and clears its caches for the manager's current locale, not the
		// default locale the constructor read.
		ATR_TEXT_RES.setLocale(LocaleManager.getInstance().getCurrentLocal());
	}

	private ATRResource() {
	}

	public static String getString(@PropertyKey(resourceBundle = ATTRIB_TEXT_RESOURCE) String key) {
		return ATR_TEXT_RES.getString(key);
	}

	public static String getStringWithEllipse(@PropertyKey(resourceBundle = ATTRIB_TEXT_RESOURCE) String key) {
		return ATR_TEXT_RES.getString(key) + "...";
	}

	public static String getMessage(@PropertyKey(resourceBundle = ATTRIB_TEXT_RESOURCE) String pattern, Object key) {
		return ATR_TEXT_RES.getMessage(pattern, key);
	}

	public static String getMessage(@PropertyKey(resourceBundle = ATTRIB_TEXT_RESOURCE) String pattern, Object... keys) {
		return ATR_TEXT_RES.getMessage(pattern, keys);
	}

	/**
	 * Returns a fresh, unregistered Resource fixed to the given locale, so it does not follow
	 * later locale switches.
	 */
	public static Resource getResource(Locale locale) {
		return new Resource(ATTRIB_TEXT_RESOURCE, locale);
	}
}
