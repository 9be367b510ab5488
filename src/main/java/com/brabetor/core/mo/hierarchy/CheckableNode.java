/*
 * A tree node that can be enabled and holds a checked flag.
 */
package com.brabetor.core.mo.hierarchy;

public interface CheckableNode {

    boolean isEnable();

    boolean isChecked();

    void setChecked(boolean newValue);
}
