/*
 * Lists the characters a user may pick to separate columns in an extracted file, each paired with
 * a resource key for its displayed label.
 */
package com.brabetor.interfaces.dataextract.model.run;

import com.brabetor.resources.EnumWithResourceKey;

import org.jetbrains.annotations.PropertyKey;

/**
 * This enumeration encapsulates the different column separators available when extracting a file.
 */
public enum ColumnSeparatorType implements EnumWithResourceKey {

    SEMI_COLON("Char.SemiColon", ';'),
    COLON("Char.Colon", ':'),
    SPACE("Char.Space", ' '),
    COMMA("Char.Comma", ','),
    TAB("Char.Tabulation", '\t'),
    SHARP("Char.Sharp", '#'),
    PERIOD("Char.Period", '.'),
    PIPE("Char.Pipe", '|');

    private final String key;

    private final char character;

    /**
     * The key must exist in the ATTRIB_TEXT resource bundle, which the annotation lets tools
     * check.
     */
    ColumnSeparatorType(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key, char character) {
        this.key = key;
        this.character = character;
    }

    /**
     * Returns the raw character, e.g. TAB gives '\t'.
     */
    public char getCharacter() {
        return character;
    }

    @Override
    public String getKey() {
        return key;
    }
}
