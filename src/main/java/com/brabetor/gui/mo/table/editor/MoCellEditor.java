package com.brabetor.gui.mo.table.editor;

import javax.swing.JComponent;

/**
 * interface d'editeur specifique
 */
public interface MoCellEditor {

    public JComponent getEditor();

    /** @return the current editor present in the dynamic UI. May be different from {@link #getEditor()}. */
    public JComponent getCurrentEditor();

    public Object getValue();

    public void editionStopped();
}
