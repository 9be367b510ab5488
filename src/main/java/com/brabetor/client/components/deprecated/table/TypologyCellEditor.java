/*
 * Edits a Typology cell with a combo box: opening loads the options from getTypology and selects
 * the typology's id, or nothing when the id is null; closing writes the selected key back as the
 * id of that same object and returns it.
 */
package com.brabetor.client.components.deprecated.table;

import com.brabetor.gui.table.editors.GUIComboBoxEditor;
import com.brabetor.model.Typology;

import java.awt.Component;

import javax.swing.JTable;

@Deprecated
public class TypologyCellEditor extends GUIComboBoxEditor {

    private Typology typology;

    @Override
    public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
        if (value == null) {
            throw new IllegalArgumentException("Cannot set a null object");
        } else if (!(value instanceof Typology)) {
            throw new IllegalArgumentException("value must be a Typology object");
        }
        typology = (Typology) value;
        setDataModel(typology.getTypology());

        if (typology.getId() == null) {
            setSelectedIndex(-1);
        } else {
            setSelectedKey(typology.getId());
        }
        return this;
    }

    /**
     * Relies on the typology stored by the last getTableCellEditorComponent call.
     */
    @Override
    public Object getCellEditorValue() {
        typology.setId((Integer) getSelectedKey());
        return typology;
    }
}
