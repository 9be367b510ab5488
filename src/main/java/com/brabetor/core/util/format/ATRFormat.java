package com.brabetor.core.util.format;

import com.brabetor.core.resources.properties.KeyWordsProvider;

import java.text.SimpleDateFormat;

/**
 * Lazy singleton holding format settings, plus static factories for date formats.
 */
public class ATRFormat {

    private final char excelDecimalSeparator;


    /** The only instance of this class. */
    private static ATRFormat instance = null;

    /**
     * The constructor.
     */
    private ATRFormat() {
        // Always the "no specific separator" marker, meaning the locale default applies.
        excelDecimalSeparator = NumberFormat.NO_SPECIFIC_DECIMAL_SEPARATOR;
    }

	public char getExcelDecimalSeparator() {
        return excelDecimalSeparator;
    }

    /**
     * Provides the only instance of this class.
     * @return The only instance of this class.
     */
    public static ATRFormat getInstance() {
        // Unsynchronized lazy init; concurrent first calls may each create an instance.
        if (instance == null) {
            instance = new ATRFormat();
        }

		return instance;
    }

        /**
         * date formatter which uses the pattern defined in the resource bundle
         * @return a new date formatter
         */
        public static java.text.DateFormat getDateFormatInstance() {
            // A new SimpleDateFormat is returned each time because that class is not thread-safe
            // to share.
            return new SimpleDateFormat(KeyWordsProvider.getString("DatePattern"));
        }

        /**
         * Same as getDateFormatInstance but uses the "TimestampPattern" key.
         */
        public static java.text.DateFormat getDateTimeFormatInstance() {
            return new SimpleDateFormat(KeyWordsProvider.getString("TimestampPattern"));
        }

}
