/*
 * Formats a Date with the bundle's DatePattern, giving an empty string for null;
 * getNonLocalizedPattern returns that pattern as rebuilt by SimpleDateFormat.toPattern.
 */
package com.brabetor.core.util.stringifier;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateStringifier extends AbstractLocalisedStringifier {
    @Override
    public String toString(Object object) {
        Date value = (Date) object;
        String pattern = getBundleValue("DatePattern");
        return value != null ? new SimpleDateFormat(pattern).format((Date) object) : "";
    }

    @Override
    public String getNonLocalizedPattern() {
        final String pattern = getBundleValue("DatePattern");
        return new SimpleDateFormat(pattern).toPattern();
    }
}
