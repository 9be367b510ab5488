package com.brabetor.metamodel.resources;

import com.brabetor.resources.UTF8Control;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Resource with translations for the <b>data</b> of the models, i.e. the
 * objects.
 */
public class ModelContentResource {

	/**
	 * This is a plain HashMap; all access goes through the synchronized getResource method, so
	 * each key is built once and resources are constructed one at a time.
	 */
	private static final Map<String, ModelContentResource> resourceByLocale = new HashMap<>();

	private final ResourceBundle resourceBundle;

	public static ModelContentResource getResource(Locale locale) {
		return getResource(locale, "com.brabetor.resources.properties.metamodel.modelcontent");
	}

	private static synchronized ModelContentResource getResource(final Locale locale, final String ressourceBundle) {
		// The cache key is Locale.toString(), so locales with the same language, country and
		// variant share one entry.
		String localeKey = locale.toString();
		if (resourceByLocale.containsKey(localeKey))
			return resourceByLocale.get(localeKey);
		ModelContentResource modelResource = new ModelContentResource(locale, ressourceBundle);
		resourceByLocale.put(localeKey, modelResource);
		return modelResource;
	}

	private ModelContentResource(Locale locale, String bundleBaseName) {
		// The previous default is captured first so the finally block can restore it. This holds
		// even if getBundle throws MissingResourceException.
		Locale defaultLocale = Locale.getDefault();
		try {
			// The default locale is changed temporarily because ResourceBundle's fallback chain
			// consults Locale.getDefault() when the requested locale has no bundle. This is
			// visible to other threads while it lasts.
			LocaleSetter.setDefaultLocale(locale);
			this.resourceBundle = ResourceBundle.getBundle(bundleBaseName, locale, UTF8Control.INSTANCE);
		} finally {
			Locale.setDefault(defaultLocale);
		}
	}

	/**
	 * Retrieves a value from the resource bundle for a locale.
	 *
	 * @param key
	 *            the key
	 * @param defaultValue
	 *            the default value to use if key is not found
	 * @return the value for the key in the locale of the resource bundle or the
	 *         defaultValue
	 */
	public String getBundleValue(String key, String defaultValue) {
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	/**
	 * Returns the translated string for the key "rootKey.detailedKey" from the
	 * resource bundle. If it's missing, the detailedKey is returned.
	 *
	 * @return the translation in the language of the resource bundle.
	 */
	public String translate(String rootKey, String detailedKey) {
		// The result falls back to detailedKey alone, without the root prefix. For example, a
		// missing "BatchControlEntity.allCurves" yields "allCurves".
		return this.getBundleValue(rootKey + "." + detailedKey, detailedKey);
	}
}
