/*
 * Checked exception Configuration throws when no link covers a date.
 */
package com.brabetor.model.attr;

public class ConfigurationException extends Exception {

    public ConfigurationException(String message) {
        super(message);
    }

}
