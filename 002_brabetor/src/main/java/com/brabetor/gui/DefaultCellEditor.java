package com.brabetor.gui;

import javax.swing.JComboBox;

/**
 * Cell editor of the application tables: a text field by default, or the given combo.
 */
public class DefaultCellEditor extends javax.swing.DefaultCellEditor {

    /**
     * Edits the cells as text.
     */
    public DefaultCellEditor() {
        super(new GUITextField());
    }

    public DefaultCellEditor(final JComboBox comboBox) {
        super(comboBox);
    }
}
