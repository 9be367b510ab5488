package com.brabetor.gui.mo.combo.enums;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.resources.EnumWithResourceKey;

/**
 * Entry of an enum combo: one constant (or none), shown by the text of its resource key.
 */
public class EnumElement<T extends EnumWithResourceKey> {

    private final T value;

    /**
     * @param value the constant, or null for the empty entry
     */
    public EnumElement(final T value) {
        this.value = value;
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return value == null ? "" : ATRResource.getString(value.getKey());
    }
}
