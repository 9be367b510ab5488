/*
 * Says where a filter operand's value comes from: a static value, a prompt, or another field. Each
 * constant holds a resource-bundle key, and toString returns the text looked up for that key
 * instead of the constant name.
 */
package com.brabetor.interfaces.dataextract.model.filters;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.resources.EnumWithResourceKey;

import org.jetbrains.annotations.PropertyKey;

public enum Mode implements EnumWithResourceKey {
    STATIC("data.extract.filter.mode.static"),
    PROMPT("data.extract.filter.mode.prompt"),
    FIELD("data.extract.filter.mode.field");

    private final String key;

    Mode(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return this.key;
    }

    @Override
    public String toString(){
        return ATRResource.getString(getKey());
    }
}
