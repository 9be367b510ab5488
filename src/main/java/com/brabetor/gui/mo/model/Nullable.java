/*
 * Two-valued flag for whether a null choice is allowed; only YES allows it.
 */
package com.brabetor.gui.mo.model;

public enum Nullable {
    YES,
    NO;

    public boolean isNullAllowed() {
        return equals(YES);
    }
}
