/*
 * Stores translated labels and descriptions for dictionary nodes in two maps, each keyed by the
 * node type's i18n key plus a language code. The add methods fill those maps and report empty
 * values to the message handler as warnings instead of storing them. The lookup methods read the
 * maps and fall back to the node type's default label, or to an empty description.
 */
package com.brabetor.di.dictionaries.internal;

import com.brabetor.core.message.Message;
import com.brabetor.core.util.KeyPair;
import com.brabetor.core.util.StringUtils;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.followup.DIMessageHandler;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class I18NImpl implements Dictionary.I18N {

	/**
	 * Keys are (nodeType.getI18nKey(key), language code), and a second add for the same pair
	 * replaces the earlier value.
	 */
	private final Map<KeyPair<String,String>, String> translations = new HashMap<>();
	private final Map<KeyPair<String,String>, String> descriptions = new HashMap<>();
	private final String type;
	private final DIMessageHandler messageHandler;

	I18NImpl(String type, DIMessageHandler messageHandler) {
		this.type = type;
		this.messageHandler = messageHandler;
	}
	
	@Override
	public String getTranslation(String key, Locale locale, Dictionary.NodeType nodeType) {
		// Only the language part of the locale is used, so Locale.FRANCE and Locale.CANADA_FRENCH
		// both look up "fr".
		String translation = translations.get(new KeyPair(nodeType.getI18nKey(key), locale.getLanguage()));
		return translation == null ? nodeType.getI18nDefaultValue(key) : translation;
	}

	@Override
	public boolean hasTranslation(String key, Dictionary.NodeType nodeType) {
		String i18NKey = nodeType.getI18nKey(key);
		// A key counts as translated only when both an "en" and an "fr" entry exist; entries in
		// other languages play no part here.
		return translations.containsKey(new KeyPair(i18NKey, "en"))
				&& translations.containsKey(new KeyPair(i18NKey, "fr"));
	}

	@Override
	public String getDescriptionTranslation(String key, Locale locale, Dictionary.NodeType nodeType) {
		String description = descriptions.get(new KeyPair(nodeType.getI18nKey(key), locale.getLanguage()));
		return description == null ? "" : description;
	}

	public void addTranslation(String key, String lang, String value, Dictionary.NodeType nodeType) {
		// An empty value is reported as a warning that names the stream type and the key, and
		// nothing is stored, so later lookups use the fallback values.
		if( StringUtils.isEmptyString(value) ) {
			messageHandler.addMessage(null, Message.warning("msg.di.dictionaryMissingTranslation").set("STREAM", type).set("VALUE", key));
		} else {
			this.putTranslation(new KeyPair(nodeType.getI18nKey(key), lang), value);
		}
	}

	public void addTranslatedDescription(String key, String lang, String value, Dictionary.NodeType nodeType) {
		if( StringUtils.isEmptyString(value) ) {
			messageHandler.addMessage(null, Message.warning("msg.di.dictionaryMissingTranslatedDesc").set("STREAM", type).set("VALUE", key));
		} else {
			this.putDescription(new KeyPair(nodeType.getI18nKey(key), lang), value);
		}
	}

	
	private void putTranslation(KeyPair<String,String> key, String value) {
		translations.put(key, value);
	}

	private void putDescription(KeyPair<String,String> key, String value) {
		descriptions.put(key, value);
	}
}
