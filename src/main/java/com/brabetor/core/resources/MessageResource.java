/*
 * Looks up texts of the MESSAGES bundle in any locale, keeping one lazily created Resource per
 * Locale in a static map that is never registered with LocaleManager. The one-argument getString
 * reads the manager's current locale at call time, so a locale switch reaches it without any
 * reload.
 */
package com.brabetor.core.resources;

import com.brabetor.LocaleManager;
import com.brabetor.resources.Resource;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.PropertyKey;

public class MessageResource {
	public static final int MAX_KEY_LENGTH = 255;
	private static final Map<Locale, Resource> ressources = new HashMap<>();
	private static final MessageResource INSTANCE = new MessageResource();
	public static final String MESSAGES_BUNDLE = "com.brabetor.resources.properties.MESSAGES";

	private MessageResource() {
	}

	public static String getString(@PropertyKey(resourceBundle = MESSAGES_BUNDLE) String messageKey, Locale locale) {
		return INSTANCE.getRessource(messageKey, locale);
	}

	public static String getString(@PropertyKey(resourceBundle = MESSAGES_BUNDLE) String messageKey) {
		return INSTANCE.getRessource(messageKey, LocaleManager.getInstance().getCurrentLocal());
	}

	private String getRessource(@PropertyKey(resourceBundle = MESSAGES_BUNDLE) String messageKey, Locale locale) {
		Resource msgResource;
		// The check and the insert share the lock, so concurrent callers asking for a new locale
		// create and store only one Resource for it.
		synchronized (ressources) {
			msgResource = ressources.get(locale);
			if (msgResource == null) {
				msgResource = new Resource(MESSAGES_BUNDLE, locale);
				ressources.put(locale, msgResource);
			}
		}

		// Called outside the lock; the resource's own string cache is synchronised by itself.
		return msgResource.getString(messageKey);
	}
}
