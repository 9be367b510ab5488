/*
 * Chooses and builds the cell editor for one report-generation variable value, found by a column
 * name within a generation object. The constructor resolves the first template variable for that
 * column and its list of values. getEditor then picks a list-of-values combo box when there is
 * one, a type-specific editor built from the variable's type id when there is not, and a plain
 * text editor when no variable is found or the typed one fails. The last MoCellEditor built is
 * kept in thisMoCellEditor, so getEditorValue, editionStopped and getCurrentEditor act on
 * whichever editor getEditor built most recently.
 */
package com.brabetor.attrib.client.panels.reporting.generation.editor;

import com.brabetor.attrib.client.panels.reporting.lov.LOVEditor;
import com.brabetor.attrib.client.panels.reporting.lov.LOVHelper;
import com.brabetor.attrib.client.panels.reporting.lov.LOVInfo;
import com.brabetor.attrib.client.panels.reporting.utils.GenerationPanelUtils;
import com.brabetor.attrib.client.resources.ATRResource;
import com.brabetor.core.metamodel.Field;
import com.brabetor.core.metamodel.fields.StringField;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoAccess;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.core.mo.utils.ReadOnlyMoSet;
import com.brabetor.gui.mo.model.MoSelectionHandler;
import com.brabetor.gui.mo.table.editor.AbstractCellEditorProvider;
import com.brabetor.gui.mo.table.editor.MoCellEditor;
import com.brabetor.gui.mo.table.editor.TextEditor;
import com.brabetor.metamodel.reporting.template.RepTemplateVariableType;

import java.awt.Component;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JComponent;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class StandardVariableValueEditor extends AbstractCellEditorProvider {
    private static final Log LOG = LogFactory.getLog(StandardVariableValueEditor.class);
    private final String columnName;
    private final ManagedObject generationMo;
    /**
     * Last MoCellEditor built by getEditor. Until getEditor has run it is null, and the value,
     * stop and current-editor methods then do nothing or return null.
     */
    private MoCellEditor thisMoCellEditor;
    private final StringField valueField;
    private final LOVHelper lovHelper;
    private final MoAccess moAccess;
    private final MoSet moSet;
    private final MoSelectionHandler selectionHandler;
    private final boolean rightReadOnly;
    /**
     * Set by the constructor when the variable's list of values takes part in a cascade, and set
     * again by getLovInfo; nothing resets it to false.
     */
    private boolean isInCascadingLov;
    private LOVInfo lovInfo;
    private final ManagedObject lovMo;
    /**
     * Cached only on the list-of-values path. Text and typed editors are rebuilt on every
     * getEditor call.
     */
    private Component currentEditor;

    public StandardVariableValueEditor(final StringField valueField,
                                       final String columnName,
                                       final ManagedObject generationMo,
                                       final LOVHelper lovHelper,
                                       final MoAccess moAccess,
                                       final MoSet moSet,
                                       final MoSelectionHandler selectionHandler,
                                       final boolean rightReadOnly) {
        this.valueField = valueField;
        this.generationMo = generationMo;
        this.columnName = columnName;
        this.lovHelper = lovHelper;
        this.moAccess = moAccess;
        this.moSet = moSet;
        this.selectionHandler = selectionHandler;
        this.rightReadOnly = rightReadOnly;
        // The variable and its list of values are resolved once, from the set given at
        // construction, and lovMo stays fixed for the life of this provider.
        final ManagedObject editedVariableMo = getEditedVariable(moSet);
        this.lovMo = getLov(editedVariableMo, moSet);
        if (this.lovMo != null) {
            if (lovHelper.isInCascadingLov(this.lovMo)) {
                this.isInCascadingLov = true;
            }
        }
    }

    public MoStringifier getValueStringifier(final MoDescriptionHandler handler) {
        return new LOVCompatibleStringifier(handler.getStringifier(this.valueField), this.valueField);
    }

    public MoStringifier getSpecificToolTipStringifier(final MoDescriptionHandler handler) {
        return new MoStringifier() {
            @Override
            public String toString(final ManagedObject varMo, final ReadOnlyMoSet moSet) {
                // A variable whose list of values cascades gets the localized text stored under
                // lov.cascade.default.disabled as its tooltip. Any other variable, or a null one,
                // gets null, which means no specific tooltip.
                if ((varMo != null) && StandardVariableValueEditor.this.lovHelper.containsCascadingLov(varMo)) {
                    return ATRResource.getString("lov.cascade.default.disabled");
                }
                return null;
            }
        };
    }

    public Component getEditor(final MoSet moSet,
                              final MoSelectionHandler isolatedSelectionHandler,
                              final MoDescriptionHandler handler) {
        // Once a list-of-values editor has been built, every later call returns that same
        // component and ignores its arguments.
        if (currentEditor != null) {
            return currentEditor;
        }
        // The object last selected for the value field's type; only the typed editor uses it.
        final ManagedObject variableMo = isolatedSelectionHandler.getLastSelectedMo(this.valueField.getObjectType());
        final ManagedObject editedVariableMo = getEditedVariable(moSet);
        // No template variable matches the column, so a text editor is used and is not cached.
        if (editedVariableMo == null) {
            return getTextEditor(moSet, isolatedSelectionHandler);
        }
        if ((this.lovMo != null) && (this.lovHelper != null)) {
            final JComboBox lovEditor = getLOVEditor(this.lovMo);
            // A null combo from the list-of-values editor falls back to text, and that text editor
            // is cached too.
            if (lovEditor == null) {
                currentEditor = getTextEditor(moSet, isolatedSelectionHandler);
            }
            else {
                currentEditor = lovEditor;
            }
            return currentEditor;
        }
        // Neither list-of-values case applies, so the kind of editor follows the variable's field
        // type id.
        final Integer variableType = getVariableType(editedVariableMo);
        return getTypedEditor(variableType, variableMo, moSet, isolatedSelectionHandler);
    }

    public LOVInfo getLovInfo() {
        // Builds the editor, or reuses the cached one, from the stored set, selection handler and
        // description handler, so calling this before the table has asked for an editor still
        // creates one.
        final Component editor = getEditor(this.moSet, this.selectionHandler, this.moAccess.getDescriptionHandler());
        if (lovHelper.isInCascadingLov(lovMo)) {
            // LOVInfo needs the combo box itself. If the editor fell back to text, lovInfo keeps
            // its earlier value, which is null if it was never set.
            if (editor instanceof JComboBox) { //has to be of the type JcomboBox
                lovInfo = new LOVInfo(columnName, lovMo, (JComboBox) editor, lovHelper);
                isInCascadingLov = true;
            }
        }
        return lovInfo;
    }

    public boolean isInCascadingLov() {
        return isInCascadingLov;
    }

    public Object getEditorValue() {
        if (this.thisMoCellEditor != null) {
            return this.thisMoCellEditor.getValue();
        }
        return null;
    }

    public void updateValue(final MoSet moSet, final ManagedObject currentMo, final Object value) {
        // The value must be a String; it is written into the value field of the row's key in the
        // given set.
        moSet.update(currentMo.getKey(), this.valueField, (String) value);
    }

    public void editionStopped(final Component editor) {
        if (this.thisMoCellEditor != null) {
            this.thisMoCellEditor.editionStopped();
        }
    }

    protected JComponent getCurrentEditor() {
        if (this.thisMoCellEditor != null) {
            return this.thisMoCellEditor.getCurrentEditor();
        }
        return null;
    }

    /**
     * Renders a row's value through the list-of-values stringifier when the variable has a list of
     * values, and otherwise through the field's ordinary stringifier.
     */
    private class LOVCompatibleStringifier implements MoStringifier {
        private final StringField valueField;
        private final MoStringifier stringifier;

        private LOVCompatibleStringifier(final MoStringifier stringifier, final StringField valueField) {
            this.stringifier = stringifier;
            this.valueField = valueField;
        }

        @Override
        public String toString(final ManagedObject mo, final ReadOnlyMoSet moSet) {
            // The list of values is looked up again from the set passed to each call, not taken
            // from the lovMo cached at construction.
            final ManagedObject lovMo = getLov(getEditedVariable(moSet), moSet);
            if ((lovMo != null) && (lovHelper != null)) {
                return lovHelper.getStringifier(lovMo, this.valueField).toString(mo, moSet);
            }
            return this.stringifier.toString(mo, moSet);
        }
    }

    private ManagedObject getEditedVariable(final ReadOnlyMoSet moSet) {
        // Only the first matching template variable is used; a null or empty list of matches
        // yields null.
        final List list = GenerationPanelUtils.getTemplateVariableForColumnName(moSet, this.generationMo, this.columnName);
        if (list == null) {
            return null;
        }
        if (list.isEmpty()) {
            return null;
        }
        return (ManagedObject) list.get(0);
    }

    private ManagedObject getLov(final ManagedObject editedVariableMo, final ReadOnlyMoSet moSet) {
        return LOVHelper.getLOVMoFromVariable(editedVariableMo, moSet);
    }

    private Integer getVariableType(final ManagedObject editedVariableMo) {
        return editedVariableMo.get(RepTemplateVariableType.FIELD_TYPE_ID);
    }

    private JComboBox getLOVEditor(final ManagedObject lovMo) {
        // thisMoCellEditor is replaced before the combo is returned, so later value queries go to
        // the list-of-values editor.
        thisMoCellEditor = new LOVEditor(lovMo, lovHelper, this);
        return (JComboBox) thisMoCellEditor.getEditor();
    }

    private Component getTypedEditor(final Integer variableTypeId,
                                     final ManagedObject variableMo,
                                     final MoSet moSet,
                                     final MoSelectionHandler selectionHandler) {
        try {
            // This provider is passed as both the ActionListener and the FocusListener that the
            // editor attaches to its component.
            thisMoCellEditor =
                    new TypedEditor(variableMo, this.valueField, selectionHandler, this.moAccess, this, this,
                                    variableTypeId, this.rightReadOnly);
            return thisMoCellEditor.getEditor();
        }
        catch (Exception e) {
            LOG.error("Can't instanciate Typed editor. Using Text one instead", e);
            return getTextEditor(moSet, selectionHandler);
        }
    }

    private Component getTextEditor(final MoSet moSet, final MoSelectionHandler selectionHandler) {
        thisMoCellEditor =
                new TextEditor(this.valueField, moSet, selectionHandler, this.moAccess.getDescriptionHandler(), this,
                               this, this.rightReadOnly);
        return thisMoCellEditor.getEditor();
    }

}
