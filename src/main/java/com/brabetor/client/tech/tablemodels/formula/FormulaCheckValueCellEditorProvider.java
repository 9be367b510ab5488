/*
 * Edits one formula-check parameter's value in a table cell, with an input widget chosen by the
 * row's DATA_TYPE. getEditor builds a DefaultTypedEditor for the selected row and makes Enter the
 * only key handled by a KeyListener on it. getEditorValue then reads the value from that same
 * editor, so getEditor must run before it. updateValue saves the result twice: once in the type's
 * edition field and once as display text in VALUE. A nested FieldVisitor maps each metamodel field
 * kind to one of the typed parameter value fields.
 */
package com.brabetor.client.tech.tablemodels.formula;

import static com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType.BOOL_VALUE;
import static com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType.BP_VALUE;
import static com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType.DATE_VALUE;
import static com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType.DOUBLE_VALUE;
import static com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType.INT_VALUE;
import static com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType.PERCENT_VALUE;
import static com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType.STRING_VALUE;

import com.brabetor.client.tech.tablemodels.formula.FormulaCheckParameterType.Type;
import com.brabetor.core.exception.InvalidCodeException;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.FieldVisitor;
import com.brabetor.core.metamodel.InvalidFieldValueException;
import com.brabetor.core.metamodel.fields.BooleanField;
import com.brabetor.core.metamodel.fields.DateField;
import com.brabetor.core.metamodel.fields.DoubleField;
import com.brabetor.core.metamodel.fields.FloatField;
import com.brabetor.core.metamodel.fields.IntegerField;
import com.brabetor.core.metamodel.fields.LinkField;
import com.brabetor.core.metamodel.fields.LongField;
import com.brabetor.core.metamodel.fields.LongLinkField;
import com.brabetor.core.metamodel.fields.ShortField;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.DefaultTypedEditor;

import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.util.Objects;

import javax.swing.JComponent;

/**
 * Table cell editor for a parameter value; the editing widget depends on the row's DATA_TYPE.
 */
public class FormulaCheckValueCellEditorProvider extends AbstractCellEditorProvider {

    private final MoSet moSet;

    /**
     * Replaced on every getEditor call; getEditorValue reads from it, so it throws
     * NullPointerException if no editor has been built yet.
     */
    private DefaultTypedEditor editorProvider;
    /**
     * The component from the latest getEditor call, which subclasses can reach through
     * getCurrentEditor.
     */
    private JComponent currentEditor;


    public FormulaCheckValueCellEditorProvider(MoSet moSet) {
        this.moSet = moSet;
    }

    @Override
    public MoStringifier getValueStringifier(MoDescriptionHandler handler) {
        // The cell shows the VALUE text, not the typed field.
        return new MoStringifier() {
            @Override
            public String toString(ManagedObject mo, ReadOnlyMoSet moSet) {
                if (mo != null) {
                    // Returns the stored text as it is, so a value saved as null shows as the text
                    // "null".
                    return mo.get(FormulaCheckParameterType.VALUE);
                }
                return null;
            }
        };
    }

    @Override
    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler handler) {
        // Uses the NULL stringifier, so this column adds no tooltip text of its own.
        return MoStringifier.NULL;
    }

    @Override
    public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler,
            MoDescriptionHandler handler) {
        // Assumes a selected parameter with a non-null DATA_TYPE; otherwise this throws
        // NullPointerException.
        ManagedObject selectedMo = isolatedSelectionHandler.getLastSelectedMo(FormulaCheckParameterType.INSTANCE);

        // The row's type supplies the field passed to DefaultTypedEditor, so a new editor is built
        // for whatever type the current row has.
        Type type = selectedMo.get(FormulaCheckParameterType.DATA_TYPE);

        editorProvider = new DefaultTypedEditor(moSet, type.getEditionField(), handler, isolatedSelectionHandler);
        currentEditor = editorProvider.getEditor();
        // Removes the default editor's key listeners so Enter is handled only by the listener
        // below.
        final KeyListener[] registeredKeyListeners = currentEditor.getKeyListeners();
        // Removes every KeyListener the component has at this point, including any that
        // DefaultTypedEditor added.
        for (final KeyListener registeredKeyListener : registeredKeyListeners) {
            currentEditor.removeKeyListener(registeredKeyListener);
        }
        currentEditor.addKeyListener(new KeyAdapter() {

            @Override
            public void keyPressed(KeyEvent e) {
                // Other keys get no handling from a KeyListener on this component.
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    endEdit();
                }
            }
        });
        return currentEditor;
    }

    @Override
    public Object getEditorValue() {
        // Finishes the edit without firing events so the editor's value can be read mid-edit
        // without triggering a commit.
        endEditWithoutEventDispatching();
        // Reads from the editor built by the most recent getEditor call, which may belong to
        // another row if getEditor was called again.
        return editorProvider.getValue();
    }

    @Override
    public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
        // Writes the typed field first, then the VALUE text that the cell displays.
        Type type = currentMo.get(FormulaCheckParameterType.DATA_TYPE);
        try {
            // The edition field comes from the row's current DATA_TYPE, so a row whose type has
            // changed since editing began is written to the new type's field.
            moSet.update(currentMo.getKey(), type.getEditionField(), value);
        } catch (InvalidFieldValueException | InvalidCodeException exception) {
            // A rejected value clears the typed field and also sets value to null, so VALUE
            // becomes "null" instead of keeping the rejected input.
            moSet.update(currentMo.getKey(), type.getEditionField(), null);
            value = null;
        }
        // A null value is stored as the text "null".
        moSet.update(currentMo.getKey(), FormulaCheckParameterType.VALUE, Objects.toString(value));
    }

    @Override
    public void editionStopped(Component editor) {
        if (null != editor) {
            // Only hides the component; the next getEditor call builds a fresh one, so nothing
            // here is reused.
            editor.setVisible(false);
        }
    }

    protected JComponent getCurrentEditor() {
        // Returns null until getEditor has been called at least once.
        return currentEditor;
    }

    /**
     * Maps a field kind to the parameter value field: integer, short and long share INT_VALUE, and
     * links are handled as strings.
     */
    private static class FormulaCheckTypeFieldVisitor implements FieldVisitor {

        /**
         * Stays null until a visit method runs; each visit overwrites it, so the last field
         * visited decides the result.
         */
        Field targetformulaParameterValueField = null;

        public Field getTargetformulaParameterValueField() {
            return targetformulaParameterValueField;
        }

        @Override
        public void visitDate(DateField field) throws Exception {
            targetformulaParameterValueField = DATE_VALUE;
        }

        @Override
        public void visitBoolean(BooleanField field) throws Exception {
            targetformulaParameterValueField = BOOL_VALUE;
        }

        @Override
        public void visitInteger(IntegerField field) throws Exception {
            // Integer, short and long fields all map to INT_VALUE, so their values share one
            // storage field.
            targetformulaParameterValueField = INT_VALUE;
        }

        @Override
        public void visitShort(ShortField field) throws Exception {
            targetformulaParameterValueField = INT_VALUE;
        }

        @Override
        public void visitString(StringField field) throws Exception {
            targetformulaParameterValueField = STRING_VALUE;
        }

        @Override
        public void visitFloat(FloatField field) throws Exception {
            // Float maps to the same field as a plain double with neither flag set.
            targetformulaParameterValueField = DOUBLE_VALUE;
        }

        /**
         * Percent is checked before basis points, so a field flagged as both maps to
         * PERCENT_VALUE.
         */
        @Override
        public void visitDouble(DoubleField field) throws Exception {
            // Example: isPercent false and isBasePoint true gives BP_VALUE; if both are false the
            // result is DOUBLE_VALUE.
            if (field.isPercent()) {
                targetformulaParameterValueField = PERCENT_VALUE;
            } else if (field.isBasePoint()) {
                targetformulaParameterValueField = BP_VALUE;
            } else {
                targetformulaParameterValueField = DOUBLE_VALUE;
            }
        }

        @Override
        public void visitLink(LinkField field) throws Exception {
            // Link values are kept as strings, the same as plain string fields.
            targetformulaParameterValueField = STRING_VALUE;
        }

        @Override
        public void visitLong(LongField field) throws Exception {
            targetformulaParameterValueField = INT_VALUE;
        }

        @Override
        public void visitLongLink(LongLinkField field) throws Exception {
            // Long links are also kept as strings, which matches visitLink and not visitLong.
            targetformulaParameterValueField = STRING_VALUE;
        }

    }

}
