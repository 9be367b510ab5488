/*
 * Parses a date string with the locale's DatePattern from KeyWordsProvider, read afresh and built
 * into a new SimpleDateFormat on each call. A null string yields null; text not matching the
 * pattern throws a ParseException.
 */
package com.brabetor.core.util.stringifier;

import com.brabetor.core.resources.properties.KeyWordsProvider;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateDestringifier {
    private final Locale locale;

    public DateDestringifier(Locale locale) {
        this.locale = locale;
    }

    public Date toDate(String stringifiedDate) throws Exception {
        String pattern = KeyWordsProvider.getString("DatePattern", locale);
        return stringifiedDate != null ? new SimpleDateFormat(pattern).parse(stringifiedDate) : null;
    }
}
