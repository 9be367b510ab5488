/*
 * Builds a string from a read-only object set alone, with no object to describe.
 */
package com.brabetor.core.mo.utils;

public interface SimpleStringifier {
    String toString(ReadOnlyMoSet moSet);
}
