/*
 * Lists the file formats an extract can be written in, each with a resource key for its label and
 * the file name extension.
 */
package com.brabetor.interfaces.dataextract.model.run;

import com.brabetor.resources.EnumWithResourceKey;

import org.jetbrains.annotations.PropertyKey;

/**
 * This enumeration encapsulates the different formats to generate an extract file.
 */
public enum ExtractFileType implements EnumWithResourceKey {

    CSV("data.extract.csv", "csv"),
    EXCEL("data.extract.excel", "xlsx"),
    XML("data.extract.xml", "xml");

    private final String key;

    private final String extension;

    ExtractFileType(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key, String extension) {
        this.key = key;
        this.extension = extension;
    }

    @Override
    public String getKey() {
        return key;
    }

    /**
     * The extension has no leading dot, e.g. EXCEL gives "xlsx".
     */
    public String getExtension() {
        return extension;
    }
}
