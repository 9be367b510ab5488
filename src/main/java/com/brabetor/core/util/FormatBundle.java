/*
 * Holds a locale, starting at the JVM default, and looks up keyed strings for it through
 * KeyWordsProvider; localise changes the locale for later lookups.
 */
package com.brabetor.core.util;

import com.brabetor.core.resources.properties.KeyWordsProvider;

import java.util.Locale;

public class FormatBundle {

	private Locale locale = Locale.getDefault();

	public FormatBundle() {
		locale = Locale.getDefault();
	}

	public void localise(Locale locale) {
		this.locale = locale;
	}

	public String getBundleValue(String key) {
		return KeyWordsProvider.getString(key, locale);
	}
}
