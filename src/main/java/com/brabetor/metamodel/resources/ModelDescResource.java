package com.brabetor.metamodel.resources;

import com.brabetor.core.TranslationMapping;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.resources.UTF8Control;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Resource with translations for the labels and titles of model elements. <br>
 * First part of the key is the name of the object type. Second part of the key
 * is the name of the field.
 */
public class ModelDescResource {

	private static final Log log = LogFactory.getLog(ModelDescResource.class);

	/**
	 * This is a HashMap keyed by Locale.toString(). It is accessed only while holding the
	 * class lock in getResource.
	 */
	private static final Map<String, ModelDescResource> resourceByLocale = new HashMap<>();

	private final ResourceBundle resourceBundle;

	public static synchronized ModelDescResource getResource(Locale locale) {
		String localeKey = locale.toString();
		if (resourceByLocale.containsKey(localeKey))
			return resourceByLocale.get(localeKey);
		ModelDescResource modelResource = new ModelDescResource(locale);
		resourceByLocale.put(localeKey, modelResource);
		return modelResource;
	}

	private ModelDescResource(Locale locale) {
		// The JVM default locale is swapped only for the duration of getBundle, so the bundle
		// fallback follows the requested locale or English. It is restored in finally on every
		// path.
		Locale defaultLocale = Locale.getDefault();
		try {
			LocaleSetter.setDefaultLocale(locale);
			this.resourceBundle = ResourceBundle.getBundle("com.brabetor.resources.properties.metamodel.modeldesc", locale,
					UTF8Control.INSTANCE);
		} finally {
			Locale.setDefault(defaultLocale);
		}
	}

	/**
	 * The key is the translation type's name when TranslationMapping supplies one, otherwise the
	 * type's own name. Type keys have no field part.
	 */
	private static String getCompleteKey(ObjectType objectType) {
		ObjectType translationType = TranslationMapping.getTranslationType(objectType);
		if (translationType != null) {
			return translationType.getName();
		}
		return objectType.getName();
	}

	/**
	 * A mapped translation field takes its object type's name as the root, not the original
	 * field's type. This lets several fields share one entry.
	 */
	private static String getCompleteKey(Field field) {
		Field transaltionField = TranslationMapping.getTranslationField(field);
		if (transaltionField != null) {
			return getCompleteKey(transaltionField.getObjectType().getName(), transaltionField.getName());
		}
		return getCompleteKey(field.getObjectType().getName(), field.getName());
	}

	private static String getCompleteKey(String rootKey, String detailedKey) {
		return rootKey + "." + detailedKey;
	}

	/**
	 * On a miss this returns the raw field name, even when the key came from a mapped translation
	 * field.
	 */
	public String translate(Field field) {
		try {
			return this.resourceBundle.getString(getCompleteKey(field));
		} catch (MissingResourceException e) {
			return field.getName();
		}
	}

	public String translate(ObjectType objectType) {
		String key = getCompleteKey(objectType);
		try {
			return this.resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// On a miss this returns the computed key, which may be the mapped translation type's
			// name rather than objectType's own name.
			return key;
		}
	}

	/**
	 * Returns the translated string for this Key in this root from the resource
	 * bundle. If it's missing, the detailedKey is returned.
	 *
	 * @return the translation in the language of the resource bundle.
	 */
	public String translate(String rootKey, String detailedKey) {
		return this.getBundleValue(getCompleteKey(rootKey, detailedKey), detailedKey);
	}

	/**
	 * Returns the translated string for this Key in this root from the resource
	 * bundle. If it's missing, the default value is returned.
	 *
	 * @param defaultValue
	 *            the default value to use if the key is not found in this
	 *            resource bundle.
	 * @return the translation in the language of the resource bundle.
	 */
	public String translate(String rootKey, String detailedKey, String defaultValue) {
		return this.getBundleValue(getCompleteKey(rootKey, detailedKey), defaultValue);
	}

	/**
	 * Returns the translated string for this field from the resource bundle. If
	 * it's missing, the default value is returned.
	 *
	 * @param defaultValue
	 *            the default value to use if the object type or the field is not
	 *            found in this resource bundle.
	 * @return the translated name of this field in the language of the resource
	 *         bundle.
	 */
	public String translate(Field field, String defaultValue) {
		return this.getBundleValue(getCompleteKey(field), defaultValue);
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
			return this.resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	/**
	 * Retrieves a value from the resource bundle for a locale.
	 *
	 * @param key
	 *            the key
	 * @return the value for the key in the locale of the resource bundle, or
	 *         the key itself if it is missing.
	 */
	public String getBundleValue(String key) {
		try {
			return this.resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			// Unlike the overload with a default value, a miss here is logged as an error with its
			// stack trace.
			log.error("Can't find ressource:" + key , e);
			return key;
		}
	}

	/**
	 * Retrieves all keys starting with this rootKey, except the rootKey itself.
	 * 
	 * @param rootKey
	 *            the prefix of the keys
	 * @return Collection with all matching keys
	 */
	public List<String> getAllWithoutRootKey(String rootKey) {
		List<String> results = new ArrayList<>();
		// getKeys includes keys inherited from parent bundles in the fallback chain.
		Enumeration<String> keys = this.resourceBundle.getKeys();
		while (keys.hasMoreElements()) {
			String key = keys.nextElement();
			// The prefix test is a plain startsWith with no separator. Rooting at "Foo" also
			// matches "FooBar.x", not just "Foo.x".
			if (key.startsWith(rootKey) && !key.equals(rootKey))
				results.add(key);
		}
		return results;
	}

}
