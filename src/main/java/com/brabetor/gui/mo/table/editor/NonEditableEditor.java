/*
 * Shows a fixed string in a JLabel as a cell editor that cannot be edited. getEditor creates the
 * label, so getCurrentEditor returns null until then, and getValue and editionStopped need
 * getEditor to have been called first.
 */
package com.brabetor.gui.mo.table.editor;

import javax.swing.JComponent;
import javax.swing.JLabel;

public class NonEditableEditor implements MoCellEditor {

    private final String value;
    private JLabel jLabel;

    public NonEditableEditor(String value) {
        this.value = value;
    }

    @Override
    public JComponent getEditor() {
        jLabel = new JLabel(value);
        return jLabel;
    }

    @Override
    public JComponent getCurrentEditor() {
        return jLabel;
    }

    @Override
    public Object getValue() {
        return jLabel.getText();
    }

    @Override
    public void editionStopped() {
        jLabel.setVisible(false);
    }

}
