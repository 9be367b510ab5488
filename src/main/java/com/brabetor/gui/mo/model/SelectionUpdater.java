/*
 * Sets or clears the selected row indices of a view.
 */
package com.brabetor.gui.mo.model;

public interface SelectionUpdater {
    void setSelectedIndex(int index);

    @SuppressWarnings("unused")
    void setSelectedIndices(int[] indices);

    void clearSelection();
}
