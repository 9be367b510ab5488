/*
 * Supplies the table cell editor for one instrument typogen column. It returns the stringifier
 * given at construction for displaying values and no tooltip-specific stringifier. Each edit
 * builds a fresh AttrInstrumentTypogenTypedEditor, and committed values go to
 * AttrInstrumentTypogenManager.updateValue together with this column's field.
 */
package com.brabetor.client.utils.editor;

import com.brabetor.client.utils.typogen.AttrInstrumentTypogenManager;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.DefaultCellEditorProvider;

import java.awt.Component;

public class AttrInstrumentTypogenCellEditorProvider extends DefaultCellEditorProvider {

    private final Field field;
    private final MoStringifier stringifier;
    private final boolean rightReadOnly;

    public AttrInstrumentTypogenCellEditorProvider(Field field, MoStringifier stringifier, boolean rightReadOnly) {
        super(field);
        this.field = field;
        this.stringifier = stringifier;
        this.rightReadOnly = rightReadOnly;
    }

    public MoStringifier getValueStringifier(MoDescriptionHandler localMoDescriptionHandler) {
        return stringifier;
    }

    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler localMoDescriptionHandler) {
        return null;
    }

    public Component getEditor(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler localMoDescriptionHandler) {
        // A new editor is built on every call, so it reads the currently selected instrument's
        // stored value each time. The instance is kept in the inherited editor field, and only its
        // Swing component is returned.
        editor = new AttrInstrumentTypogenTypedEditor(moSet, field, localMoDescriptionHandler, selectionHandler, rightReadOnly);
        return editor.getEditor();
    }

    public void updateValue(MoSet moSet, ManagedObject attrInstrumentTypogenMo, Object value) {
        AttrInstrumentTypogenManager.updateValue(field, value, moSet, attrInstrumentTypogenMo);
    }
}
