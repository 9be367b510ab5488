/*
 * Supplies a plain text-field cell editor for one string field of the object last selected for
 * that field's type, and writes the edited text back into the set. getEditor builds a fresh text
 * field and keeps it, getEditorValue reads its text, and updateValue stores that text under the
 * edited object's key. Display and tooltip text come from the description handler's stringifiers
 * for the same field. Subclasses can refuse editing per object by overriding isEditable.
 */
package com.brabetor.client.di.format;

import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;

import java.awt.Component;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * Cell editor for type string to select field in di format.
 *
 */
public class FieldCellEditorProvider extends AbstractCellEditorProvider {

    /**
     * Editor built by the latest getEditor call, or null when that call refused editing;
     * getCurrentEditor and getEditorValue both read it.
     */
    private JTextField editor;
    private final StringField field;


    /**
     * Default constructor.
     *
     * @param field StringField
     */
    public FieldCellEditorProvider(final StringField field) {
        this.field = field;
    }

    @Override
    protected JComponent getCurrentEditor() {
        return editor;
    }

    @Override
    public MoStringifier getValueStringifier(final MoDescriptionHandler handler) {
        return handler.getStringifier(field);
    }

    @Override
    public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler handler) {
        return handler.getTooltipStringifier(field);
    }

    @Override
    public Component getEditor(final MoSet moSet, final MoSelectionHandler isolatedSelectionHandler,
                               final MoDescriptionHandler handler) {
        // The row being edited is found through the selection handler, using the field's own
        // object type.
        final ManagedObject lastSelectedMo = isolatedSelectionHandler.getLastSelectedMo(field.getObjectType());
        // Clearing the stored editor on refusal keeps getEditorValue from returning text left in
        // an earlier row's editor.
        if (!isEditable(lastSelectedMo)) {
            editor = null;
            return null;
        }
        editor = new JTextField();
        editor.setText(lastSelectedMo.get(field));
        // The provider itself listens for focus changes on the new field.
        editor.addFocusListener(this);
        return editor;
    }

    @Override
    public Object getEditorValue() {
        return editor == null ? null : editor.getText();
    }

    @Override
    public void updateValue(final MoSet moSet, final ManagedObject currentMo, final Object value) {
        // The value comes from getEditorValue as an Object and is cast back to String before being
        // stored on this field.
        moSet.update(currentMo.getKey(), field, (String) value);
    }

    @Override
    public void editionStopped(final Component editor) {
        if (editor != null)
            editor.setVisible(false);
    }

    /**
     * Sub classes can override this.
     *
     * @param mo ManagedObject
     * @return true
     */
    protected boolean isEditable(final ManagedObject mo) {
        return true;
    }

}
