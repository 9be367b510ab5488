/*
 * Strategy for turning values into text; TO_STRING uses the value's own toString and gives no
 * pattern.
 */
package com.brabetor.core.util;

public interface Stringifier {
    Stringifier TO_STRING = new Stringifier() {
        @Override
        public String toString(Object value) {
            // A null value gives an empty string, never "null".
            return value != null ? value.toString() : "";
        }

        @Override
        public String getNonLocalizedPattern() {
            return "";
        }
    };

    String toString(Object value);

    String getNonLocalizedPattern();
}
