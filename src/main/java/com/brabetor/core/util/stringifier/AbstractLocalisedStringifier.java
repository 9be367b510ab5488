/*
 * Base for stringifiers that read patterns and labels from a FormatBundle owned by each instance;
 * getBundleValue returns values for whatever locale was last passed to localise.
 */
package com.brabetor.core.util.stringifier;

import com.brabetor.core.util.FormatBundle;
import com.brabetor.core.util.Stringifier;

import java.util.Locale;

public abstract class AbstractLocalisedStringifier implements Stringifier {
    private final FormatBundle formatBundle = new FormatBundle();

    public void localise(Locale locale) {
        formatBundle.localise(locale);
    }

    String getBundleValue(String key) {
        return formatBundle.getBundleValue(key);
    }
}
