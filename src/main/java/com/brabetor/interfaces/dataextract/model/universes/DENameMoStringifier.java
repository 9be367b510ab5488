/*
 * Picks an object's English or French name from two given string fields, according to the language
 * of the set's current locale.
 */
package com.brabetor.interfaces.dataextract.model.universes;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;

import java.util.Locale;

class DENameMoStringifier implements MoStringifier {

    private final StringField enField;
    private final StringField frField;

    DENameMoStringifier(StringField enField, StringField frField) {
        this.enField = enField;
        this.frField = frField;
    }

    @Override
    public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
        // Only the language part is compared, case-insensitively, so fr_CA uses the French field.
        // Any other language, e.g. German, falls back to the English field.
        Locale currentLocale = moSet.getCurrentLocale();
        if ("en".equalsIgnoreCase(currentLocale.getLanguage())) {
            return mo.get(enField);
        }
        if ("fr".equalsIgnoreCase(currentLocale.getLanguage())) {
            return mo.get(frField);
        }
        return mo.get(enField);
    }

}
