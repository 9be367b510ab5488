/*
 * Lists the kinds of operand a filter rule can take, each tied to a resource-bundle key. toString
 * looks up the localized text for that key through ATRResource, so a combo box of these values
 * shows translated labels.
 */
package com.brabetor.gui.mo.filter;

import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.resources.EnumWithResourceKey;

import org.jetbrains.annotations.PropertyKey;

public enum OperandType implements EnumWithResourceKey {
    CONSTANT("checks.data.rule.filter.operand.type.constant"), //$NON-NLS-1$
    CHARACTERISTIC("checks.data.rule.filter.operand.type.characteristic"), //$NON-NLS-1$
    INDICATOR("checks.data.rule.filter.operand.type.indicator"), //$NON-NLS-1$
    WITH_CHECK_DATE("checks.data.rule.filter.operand.type.withcheckdate"); //$NON-NLS-1$

    private final String key;

    /**
     * The JetBrains PropertyKey annotation lets the IDE check that each key exists in the
     * ATTRIB_TEXT bundle.
     */
    OperandType(@PropertyKey(resourceBundle = "com.brabetor.resources.properties.ATTRIB_TEXT") String key) {
        this.key = key;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return ATRResource.getString(getKey());
    }

}
