package com.brabetor.metamodel.factset.metadata;

import java.util.Arrays;

/**
 * Supported value types, matched by their type name
 */
public enum TypeOfValue {
    /**
     * The constructor argument is the name matched by valueOfType and returned by toString.
     */
    STRING("String"), DOUBLE("Double");

    private final String type;

    TypeOfValue(String type) {
        this.type = type;
    }

    /**
     * Get value from a {@link String}
     * @param type {@link String} value type name
     * @return {@link TypeOfValue}
     */
    public static TypeOfValue valueOfType(String type) {
        // Matching is exact and case-sensitive; "double" or null throws IllegalArgumentException
        // naming the rejected value.
        return Arrays.stream(values()).filter(v -> v.type.equals(type)).findFirst().orElseThrow(() -> new IllegalArgumentException("Unsupported enum " + TypeOfValue.class.getSimpleName() +" '" + type + "'"));
    }

    @Override
    public String toString() {
        return type;
    }
}
