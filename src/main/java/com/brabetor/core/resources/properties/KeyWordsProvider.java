/*
 * Serves texts from the standard keywords bundle through static lookups, each lazily creating and
 * caching a Resource per locale; these resources are not registered with the LocaleManager, so a
 * locale switch just selects another cached entry.
 */
package com.brabetor.core.resources.properties;

import com.brabetor.LocaleManager;
import com.brabetor.resources.Resource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.PropertyKey;

/**
 * Caches one keyword resource per locale; access to the map is synchronised on the map itself.
 */
public class KeyWordsProvider {
	private static final KeyWordsProvider INSTANCE = new KeyWordsProvider();
	//CSOFF: ConstantName|DeclarationOrder
	private static final String STANDARD_KEYWORDS_PROPERTIES = "com.brabetor.resources.properties.StandardKeywords";
	private static final Map<Locale, Resource> resourceByLocale = new HashMap<>();

	public static String getString(@PropertyKey(resourceBundle = STANDARD_KEYWORDS_PROPERTIES) String messageKey, Locale locale) {
		return INSTANCE.getRessource(messageKey, locale);
	}

	public static String getString(@PropertyKey(resourceBundle = STANDARD_KEYWORDS_PROPERTIES) String messageKey) {
		// The current locale is read on every call, so results follow the latest setCurrentLocal.
		return INSTANCE.getRessource(messageKey, LocaleManager.getInstance().getCurrentLocal());
	}

	private String getRessource(@PropertyKey(resourceBundle = STANDARD_KEYWORDS_PROPERTIES) String messageKey, Locale locale) {
		Resource bundle;
		synchronized (resourceByLocale) {
			bundle = resourceByLocale.get(locale);
			if (bundle == null) {
				bundle = new Resource(STANDARD_KEYWORDS_PROPERTIES, locale);
				resourceByLocale.put(locale, bundle);
			}
		}
		// Resolved outside the lock; a key missing from the bundle returns the key itself.
		return bundle.getString(messageKey);
	}

	//CSON: ConstantName|DeclarationOrder
}
