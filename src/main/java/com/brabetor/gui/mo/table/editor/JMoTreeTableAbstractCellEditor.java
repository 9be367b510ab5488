package com.brabetor.gui.mo.table.editor;

import javax.swing.AbstractCellEditor;

/**
 * Base of the editor of the tree column of a tree table: the tree itself is the editor component,
 * so there is no value to give back.
 */
public abstract class JMoTreeTableAbstractCellEditor extends AbstractCellEditor {

    @Override
    public Object getCellEditorValue() {
        return null;
    }
}
