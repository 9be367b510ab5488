/*
 * Builds one Dictionary by parsing every XML string supplied by the loader into a single shared
 * builder, with types resolved against the global type repository. Parser and builder messages go
 * to the NULL message handler.
 */
package com.brabetor.di.utils;

import com.brabetor.core.metamodel.ObjectTypesRepository;
import com.brabetor.di.dictionaries.Dictionary;
import com.brabetor.di.dictionaries.DictionaryBuilder;
import com.brabetor.di.dictionaries.DictionaryLoader;
import com.brabetor.di.dictionaries.xml.XmlDictionaryParser;
import com.brabetor.di.followup.DIMessageHandler;
import com.brabetor.metamodel.BrabetorTypesRepository;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DictionaryUtils {

	private static final Log log = LogFactory.getLog(DictionaryUtils.class);


	public static Dictionary readDictionary(final DictionaryLoader dictionaryLoader) {
		try{
			String[] xmlData = dictionaryLoader.getXmlDictionaries();
			final ObjectTypesRepository objectTypesRepository = BrabetorTypesRepository.get();
			final DictionaryBuilder dictionaryBuilder = DictionaryBuilder.init(DIMessageHandler.NULL, objectTypesRepository);
			// The strings are parsed in array order, and every one feeds the same builder, which
			// yields a single result below.
			for (String dico : xmlData) {
				XmlDictionaryParser.parse(dico, dictionaryBuilder, DIMessageHandler.NULL, objectTypesRepository);
			}
			return dictionaryBuilder.get();
		}catch (Exception e) {
			// Any failure while loading, parsing or building is logged and turned into a null
			// return, so callers must check for null.
			log.error("Error occured while reading dictionaries", e);
			return null;
		}
	}
}
