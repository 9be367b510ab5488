/*
 * Supplies the editor for one percent value column of the matrix table. It builds a typed editor
 * on the given field, formats values with that field's stringifier and turns the edited input into
 * a non-negative double. getEditor must run first, since getEditorValue and getCurrentEditor both
 * use the editor it creates.
 */
package com.brabetor.client.risk.exante.matrix.renderers;

import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.util.DoubleUtils;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultTypedEditor;
import com.brabetor.gui.mo.table.editor.MoCellEditor;

import java.awt.Component;

import javax.swing.JComponent;

public class MatrixCellEditorProvider extends AbstractCellEditorProvider {
    /**
     * Replaced on every getEditor call; null until the first one.
     */
    private MoCellEditor editor;

    private final DoubleField valueField;

    public MatrixCellEditorProvider(DoubleField valueField) {
        this.valueField = valueField;
    }

    @Override
    public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
        return handler.getStringifier(valueField);
    }

    @Override
    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
        return null;
    }

    @Override
    public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler handler) {
        editor = new DefaultTypedEditor(moSet, valueField, handler, isolatedSelectionHandler);
        JComponent currentEditor = editor.getEditor();
        // The provider itself listens for focus changes on the editor component.
        currentEditor.addFocusListener(this);
        return currentEditor;
    }

    @Override
    public Object getEditorValue() {
        if (editor == null) {
            return null;
        }

        try {
            final Double val = (Double) editor.getValue();

            // The sign is dropped: an entry of -0.25 comes back as 0.25. Any failure while reading
            // or converting the input, such as a non-Double value, yields null instead.
            return Math.abs(DoubleUtils.getDouble(val));
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void updateValue(MoSet moSet, ManagedObject currentLineMo, Object newValue) {
    }

    @Override
    public void editionStopped(Component editor) {
        if (editor != null) {
            editor.setVisible(false);
        }
    }

    @Override
    protected JComponent getCurrentEditor() {
        return editor.getCurrentEditor();
    }
}
