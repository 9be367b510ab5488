package com.brabetor.metamodel;

import com.brabetor.core.TranslationMapping;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.ObjectType;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.metadescription.ExtendedDescription;
import com.brabetor.core.mo.utils.Comparators;
import com.brabetor.core.mo.utils.MoComparableProvider;
import com.brabetor.core.mo.utils.MoComparableProviderImpl;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.stringifier.FieldStringifiers;
import com.brabetor.core.mo.utils.stringifier.MoFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.MoJoinedFieldStringifier;
import com.brabetor.core.mo.utils.stringifier.MoLinkStringifier;
import com.brabetor.core.mo.utils.stringifier.TypeStringifiers;
import com.brabetor.core.util.StringUtils;
import com.brabetor.metamodel.resources.LocaleSetter;
import com.brabetor.resources.UTF8Control;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Hands out one cached handler per locale, holding the name and description bundles for that
 * locale and the ISO language code used to look up extended descriptions.
 */
public class BrabetorMoDescriptionHandler implements MoDescriptionHandler {

	private static final Map<String, BrabetorMoDescriptionHandler> handlersByLocale = new HashMap<String, BrabetorMoDescriptionHandler>();

	private final ResourceBundle resourceBundle;

	private final ResourceBundle typoDescBundle;

	private final String lgIsoCode;

	/**
	 * Handlers are keyed by Locale.toString(), so "fr" and "fr_FR" get separate handlers. The
	 * check-then-put on a plain HashMap runs under the class lock.
	 */
	public static synchronized MoDescriptionHandler getInstanceForCurrent(Locale locale) {
		String localeKey = locale.toString();
		if (handlersByLocale.containsKey(localeKey))
			return handlersByLocale.get(localeKey);
		BrabetorMoDescriptionHandler handler = new BrabetorMoDescriptionHandler(locale);
		handlersByLocale.put(localeKey, handler);
		return handler;
	}

	private BrabetorMoDescriptionHandler(Locale locale) throws MissingResourceException {
		// Bundle loading falls back on the JVM default locale, so the default is switched to the
		// requested locale while loading and restored in the finally block, even when a bundle is
		// missing.
		Locale defaultLocale = Locale.getDefault();
		try {
			lgIsoCode = locale.getLanguage();
			LocaleSetter.setDefaultLocale(locale);
			// A missing base bundle throws MissingResourceException out of the constructor, and
			// getInstanceForCurrent caches nothing in that case.
			resourceBundle = ResourceBundle.getBundle("com.brabetor.resources.properties.metamodel.modeldesc", locale, UTF8Control.INSTANCE);
			typoDescBundle = ResourceBundle.getBundle("com.brabetor.resources.properties.metamodel.typodesc", locale, UTF8Control.INSTANCE);

		} finally {
			Locale.setDefault(defaultLocale);
		}
	}

	/**
	 * Extended descriptions in the handler's language take precedence. When none exists, the
	 * type's name is looked up as a bundle key, and the key itself is returned if absent.
	 */
	@Override
	public String getName(ObjectType type) {
		String name = ExtendedDescription.getName(type, lgIsoCode);
		if (StringUtils.isNotEmpty(name))
			return name;
		return getName(getCompleteKey(type));
	}

	@Override
	public String getName(Field field) {
		String name = ExtendedDescription.getName(field, lgIsoCode);
		if (StringUtils.isNotEmpty(name))
			return name;
		// A field with no bundle entry falls back to its bare field name, not to the full
		// "Type.field" key.
		return getBundleValue(getCompleteKey(field), field.getName());
	}

	public String getDescription(Field field) {
		String key = getCompleteKeyForDescription(field);
		// Missing descriptions give an empty string, never the key.
		return getBundleValue(key, "");
	}

	@Override
	public String getName(String key) {
		return getBundleValue(key, key);
	}

	/**
	 * Order of lookup: a registered tooltip stringifier, then for links the target type's tooltip,
	 * and otherwise the plain field stringifier.
	 */
	public MoStringifier getTooltipStringifier(Field field) {
		MoStringifier stringifier = FieldStringifiers.getTooltipStringifier(field);
		if (stringifier != null)
			return stringifier;
		if (field instanceof LinkField) {
			LinkField link = (LinkField) field;
			return new MoLinkStringifier(link, getTooltipStringifier(link.getTargetType()));
		}
		return getStringifier(field);
	}

	public MoStringifier getTooltipStringifier(ObjectType type) {
		MoStringifier stringifier = TypeStringifiers.getTooltipStringifier(type);
		if (stringifier != null)
			return stringifier;
		// May return null when the type has neither a tooltip nor a plain stringifier. Unlike
		// getStringifier(ObjectType), this does not throw.
		return TypeStringifiers.getStringifier(type);
	}

	@Override
	public MoStringifier getStringifier(ObjectType type) {
		MoStringifier stringifier = TypeStringifiers.getStringifier(type);
		if (stringifier != null)
			return stringifier;
		throw new InvalidCodeException("No stringifier associated to " + type.getName());
	}

	@Override
	public MoStringifier getStringifier(Field field) {
		MoStringifier stringifier = FieldStringifiers.getStringifier(field);
		if (stringifier != null)
			return stringifier;
		if (field instanceof LinkField) {
			LinkField link = (LinkField) field;
			return new MoLinkStringifier(link, getStringifier(link.getTargetType()));
		}
		return new MoFieldStringifier(field);
	}

	/**
	 * Builds a stringifier for a chain of links ending at distantField. The array is ordered from
	 * the source outward, so it is walked in reverse, wrapping from the distant end. Each link's
	 * target type must equal the type reached so far. For example, with [A→B, B→C] and a field on
	 * C, the result is Link(A→B, Link(B→C, field)).
	 */
	public MoStringifier getStringifier(LinkField[] fields, Field distantField) {
		// The array is copied so that reversing it leaves the caller's array untouched.
		List<LinkField> linkFields = new ArrayList<LinkField>(Arrays.asList(fields));
		Collections.reverse(linkFields);
		MoStringifier currentMoStringifier = getStringifier(distantField);
		ObjectType currentObjectType = distantField.getObjectType();
		for (LinkField linkField : linkFields) {
			ObjectType targetType = linkField.getTargetType();
			if (!targetType.equals(currentObjectType)) {
				throw new InvalidCodeException("Bad Stringifier");
			}
			currentObjectType = linkField.getObjectType();
			currentMoStringifier = new MoLinkStringifier(linkField, currentMoStringifier);
		}
		return currentMoStringifier;
	}

	public MoStringifier getStringifier(Field sourceKeyField, Field targetKeyField, Field distantField) {
		MoStringifier currentMoStringifier = getStringifier(distantField);
		currentMoStringifier = new MoJoinedFieldStringifier(sourceKeyField, targetKeyField, currentMoStringifier);
		return currentMoStringifier;
	}

	public MoComparableProvider getComparableProvider(Field field) {
		MoComparableProvider provider = Comparators.getComparatorProvider(field);
		if (provider != null)
			return provider;
		return new MoComparableProviderImpl(field);
	}

	@Override
	public MoComparableProvider getComparableProvider(ObjectType type) {
		MoComparableProvider provider = Comparators.getComparatorProvider(type);
		if (provider != null)
			return provider;
		// The default comparison works on the type's string form, and throws InvalidCodeException
		// when the type has no stringifier.
		return new MoComparableProviderImpl(getStringifier(type));
	}

	public MoComparableProvider getComparableProvider(MoStringifier stringifier) {
		return new MoComparableProviderImpl(stringifier);
	}

	/**
	 * Typology text comes from a separate bundle keyed "<name>-description" and "<name>-name",
	 * falling back to the type name.
	 */
	public String getTypologyDesc(ObjectType typoType) {
		String desc = ExtendedDescription.getDescription(typoType, lgIsoCode);
		if (StringUtils.isNotEmpty(desc))
			return desc;
		String typoName = typoType.getName();
		return getTypoBundleValue(typoName + "-description", typoName);
	}

	public String getTypoName(ObjectType typoType) {
		String name = ExtendedDescription.getName(typoType, lgIsoCode);
		if (StringUtils.isNotEmpty(name))
			return name;
		String typoName = typoType.getName();
		return getTypoBundleValue(typoName + "-name", typoName);
	}

	private String getBundleValue(String key, String defaultValue) {
		try {
			return resourceBundle.getString(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	private String getTypoBundleValue(String key, String defaultValue) {
		try {
			return typoDescBundle.getString(key);
		} catch (MissingResourceException e) {
			return defaultValue;
		}
	}

	/**
	 * Donne la clé à utiliser pour nommer un type (entrée dans le fichier de description du métamodèle).
	 * 
	 * <p>Si un type de traduction est associé au type (ObjectType), c'est le nom de ce type de traduction qui est utilisé.
	 * 
	 * @return La clé désignant le type (ObjectType) dans les fichiers du métamodèle
	 */
	private static String getCompleteKey(ObjectType objectType) {
		ObjectType translationType = TranslationMapping.getTranslationType(objectType);
		if (translationType != null)
			return translationType.getName();
		return objectType.getName();
	}

	/**
	 * Donne la clé à utiliser pour nommer un champ (entrée dans le fichier de description du métamodèle).
	 * 
	 * <p>Si un champ de traduction est associé au champ (Field), la clé est déterminée à partir de ce champ de traduction.
	 * 
	 * @return la clé désignant le champ (Field) dans les fichiers du métamodèle
	 */
	private static String getCompleteKey(Field field) {
		Field translationField = TranslationMapping.getTranslationField(field);
		if (translationField != null)
			return getCompleteKey(translationField.getObjectType().getName(), translationField.getName());
		return getCompleteKey(field.getObjectType().getName(), field.getName());
	}

	/**
	 * Donne la clé à utiliser pour décrire un champ (entrée dans le fichier de description du métamodèle).
	 * 
	 * <p>La clé est la même que celle utilisée pour nommer le champ, suffixée par ".desc".
	 * 
	 * <p>Si un champ de traduction est associé au champ (Field), la description est DANS TOUS LES CAS celle du champ de traduction.
	 * 
	 * @return la clé désignant la description du champ (Field) dans les fichiers du métamodèle
	 */
	private static String getCompleteKeyForDescription(Field field) {
		Field translationField = TranslationMapping.getTranslationField(field);
		if (translationField != null)
			return getCompleteKey(translationField.getObjectType().getName(), translationField.getName() + ".desc");
		return getCompleteKey(field.getObjectType().getName(), field.getName() + ".desc");
	}

	/**
	 * Joins the two parts with a dot, for example ("Portfolio", "code.desc") gives
	 * "Portfolio.code.desc".
	 */
	private static String getCompleteKey(String rootKey, String detailedKey) {
		return rootKey + "." + detailedKey;
	}

}
