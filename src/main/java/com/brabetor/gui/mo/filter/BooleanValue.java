package com.brabetor.gui.mo.filter;

import com.brabetor.gui.GUIResource;

/**
 * Reusable boolean values to avoid having to construct specific ones dynamically
 *
 */
public enum BooleanValue {
    /**
     * Labels are resolved once, when the enum is first loaded, so a later locale change does not
     * alter them.
     */
    TRUE(GUIResource.getGuiString("filter.text.true"), true), //$NON-NLS-1$
    FALSE(GUIResource.getGuiString("filter.text.false"), false); //$NON-NLS-1$

    private final String name;
    private final Boolean value;

    BooleanValue(String name, Boolean value) {
        this.name = name;
        this.value = value;
    }

    public Boolean getValue() {
        return value;
    }

    /**
     * Returns the localized label, which is what combo boxes and lists display for this value.
     */
    @Override
    public String toString() {
        return name;
    }
}
