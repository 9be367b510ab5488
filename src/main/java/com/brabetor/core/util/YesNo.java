package com.brabetor.core.util;

import com.brabetor.resources.EnumWithResourceKey;

import org.jetbrains.annotations.PropertyKey;

/**
 * Yes/no choice where each constant carries a resource-bundle key for its label and the boolean it
 * stands for.
 */
public enum YesNo implements EnumWithResourceKey {
    YES("key.Yes", true), NO("key.No", false);

    private final String key;
    private final boolean value;

    YesNo(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key, boolean value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() {
        return this.key;
    }

    public boolean isTrue() {
        return value;
    }
}
