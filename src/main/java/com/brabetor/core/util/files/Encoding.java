package com.brabetor.core.util.files;

/**
 * String constants for text encoding handling.
 */
public class Encoding {
    public static final String UTF8 = "UTF8";
    /**
     * Unicode byte order mark
     */
    public static final String BOM = "\uFEFF";

}
