/*
 * Cell editor for a string field of value rows, used by the value editor panel for EXT_NAME.
 * getEditor builds a fresh text field for the last selected row and records the selection handler;
 * every key release and focus loss then copies the text into the language row of the current
 * locale, creating that row when it is absent. The table writes the value itself through
 * updateValue, and the editor is hidden when editing stops. The language sync depends on getEditor
 * having run first, since it reads lastSelectionHandler and editor, which only getEditor sets.
 */
package com.brabetor.client.datamgt.typology.typogenvalues;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.Key;
import com.brabetor.core.mo.KeyBuilder;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultTypedEditor;
import com.brabetor.metamodel.typology.generic.TTypogenValueLgType;
import com.brabetor.metamodel.typology.generic.TTypogenValueType;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.JTextField;

class TypogenValueTypeCellEditorProvider extends AbstractCellEditorProvider {

    /**
     * Replaced on each getEditor call; getEditorValue returns null until the first one.
     */
    private JTextField editor;
    private final StringField field;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private MoSelectionHandler lastSelectionHandler;

    TypogenValueTypeCellEditorProvider(final StringField field, final MoAccess moAccess, final MoSet moSet) {
        this.field = field;
        this.moAccess = moAccess;
        this.moSet = moSet;
    }

    @Override
    protected JComponent getCurrentEditor() {
        return editor;
    }

    @Override
    public MoStringifier getValueStringifier(final MoDescriptionHandler handler) {
        // Shows the raw string of the field, and an empty string when there is no row.
        return (mo, set) -> {
            if (mo == null) {
                return ""; //NLS16n
            }
            return (String) mo.get((Field) field);
        };
    }

    @Override
    public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler handler) {
        return null;
    }

    @Override
    public void focusLost(FocusEvent e) {
        super.focusLost(e);
        // Syncs the language row once more when the user leaves the field, after the base class
        // has handled the focus change.
        createOrUpdateDefaultTypogenValueLg();
    }

    @Override
    public Component getEditor(final MoSet moSet, final MoSelectionHandler selectionHandler, final MoDescriptionHandler handler) {
        // Kept so that later key and focus events can find the selected row; lastSelectedMo is
        // dereferenced below, so a row must be selected when editing starts.
        lastSelectionHandler = selectionHandler;
        final ManagedObject lastSelectedMo = selectionHandler.getLastSelectedMo(field.getObjectType());
        editor = (JTextField) new DefaultTypedEditor(moSet, field, handler, selectionHandler).getEditor();
        editor.setText(lastSelectedMo.get(field));
        editor.addFocusListener(this);
        editor.addKeyListener(new KeyAdapter() {
            @Override
            public void keyReleased(KeyEvent e) {
                // This runs on keyReleased, after the typed character reaches the text field, so
                // the language row receives the text including that key.
                createOrUpdateDefaultTypogenValueLg();
            }
        });
        return editor;
    }

    private void createOrUpdateDefaultTypogenValueLg() {
        // Looks up the value row through the handler from the latest getEditor call; with no
        // selection nothing is written.
        final ManagedObject typogenTypeValueMo = lastSelectionHandler.getLastSelectedMo(TTypogenValueType.INSTANCE);
        if (typogenTypeValueMo == null) {
            return;
        }

        // The key combines the value id, the type id and the locale's language code; under a
        // French locale, for example, the code is "fr", so each language keeps its own name row.
        final Key lgKey = KeyBuilder.init(TTypogenValueLgType.INSTANCE)
                .set(TTypogenValueLgType.TYPOGEN_VALUE_ID, typogenTypeValueMo.get(TTypogenValueType.ID))
                .set(TTypogenValueLgType.TYPOGEN_TYPE_ID, typogenTypeValueMo.get(TTypogenValueType.TYPOGEN_TYPE_ID))
                .set(TTypogenValueLgType.LANGUAGE_ISO_CODE, moAccess.getLocale().getLanguage())
                .getKey();

        final ManagedObject typogenValueLgMo = moSet.findMo(lgKey);
        if (typogenValueLgMo == null) {
            // Creates the row when it is absent so that the update below always has a target;
            // repeated calls for the same key only update NAME.
            moSet.create(lgKey);
        }
        moSet.update(lgKey, TTypogenValueLgType.NAME, editor.getText());
    }

    @Override
    public Object getEditorValue() {
        return editor == null ? null : editor.getText();
    }

    @Override
    public void updateValue(final MoSet moSet, final ManagedObject currentMo, final Object value) {
        // Casts the value to String, which matches what getEditorValue returns from the text
        // field.
        moSet.update(currentMo.getKey(), field, (String) value);
    }

    @Override
    public void editionStopped(final Component editor) {
        if (editor != null) {
            // Hides the editor component when editing stops; a null component is ignored.
            editor.setVisible(false);
        }
    }
}
