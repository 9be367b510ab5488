package com.brabetor.metamodel.resources;

import java.util.Locale;

import org.apache.commons.lang.LocaleUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Helper class to set the default locale if requested locale is available in JVM,
 * falling back to English otherwise.
 */
public class LocaleSetter {

	private static final Log log = LogFactory.getLog(LocaleSetter.class);

	/**
	 * A locale that LocaleUtils does not list as available makes English the JVM-wide default
	 * rather than the requested locale. A null locale throws before any default is changed.
	 */
	public static void setDefaultLocale(Locale locale) {
		
		if (!LocaleUtils.isAvailableLocale(locale)) {
			// The locale is logged at info level only, so the English fallback does not fail the
			// caller.
			log.info("unknown locale " + locale.toString());
			Locale.setDefault(Locale.ENGLISH);
		} else {
			Locale.setDefault(locale);
		}
	}
}
