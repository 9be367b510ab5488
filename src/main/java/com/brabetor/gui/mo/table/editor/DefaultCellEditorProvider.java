package com.brabetor.gui.mo.table.editor;

import com.brabetor.core.metamodel.Field;
import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoFilter;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.MoComponentValidatorProvider;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Component;

import javax.swing.JComponent;

import org.jetbrains.annotations.Nullable;

/**
 * <p>
 * CellEditorProvider par defaut pour les colonnes de la tableMo. Il permet d'editer la
 * {@link com.brabetor.core.metamodel.Field} voulu.
 * </p>
 * <p>
 * Le resultat de cette edition modifie la valeur du mo et est mis a jour en base.
 * </p>
 */
public class DefaultCellEditorProvider extends AbstractCellEditorProvider {
    /**
     * Replaced on each getEditor call; holds the editor of the cell being edited, or null before
     * the first edit.
     */
    protected MoCellEditor editor;

    private final Field field;
    private MoFilter moFilter;
    /**
     * Defaults to the object that never makes a cell read-only.
     */
    private ReadOnlyProvider readOnlyProvider = ReadOnlyProvider.NULL;
    private MoComponentValidatorProvider validatorProvider = MoComponentValidatorProvider.NULL;
    /**
     * Combined with the field's own null rule; null is accepted only if both allow it.
     */
    private boolean nullAllowed = true;
    
    /**
     * Specific stringifier to {field}, this stringifier is set in order to change only this one, any
     * change in stringifier do not affect others.
     */
    private MoStringifier specificStringifier;

    /**
     * <p>
     * Cree un editeur pour le champ passe en parametre
     * </p>
     *
     * @param field le champ a editer
     * @param moFilter le filtre moSelect
     */
    public DefaultCellEditorProvider(Field field, MoFilter moFilter) {
        this(field, true, moFilter);
    }

    /**
     * <p>
     * Cree un editeur pour le champ passe en parametre
     * </p>
     *
     * @param field le champ a editer
     * @param nullAllowed indique si la valeur null est autorisee
     */
    public DefaultCellEditorProvider(Field field, boolean nullAllowed) {
        this(field, nullAllowed, MoFilter.ALL);
    }

    /**
     * <p>
     * Cree un editeur pour le champ passe en parametre
     * </p>
     *
     * @param field le champ a editer
     */
    public DefaultCellEditorProvider(Field field) {
        this(field, true, MoFilter.ALL);
    }

    /**
     * <p>
     * Cree un editeur de chaine pour le champ passe en parametre
     * </p>
     *
     * @param field le champ a editer
     * @param specificStringifier stringifier de chaine a utiliser pour le champ
     */
    public DefaultCellEditorProvider(Field field, MoStringifier specificStringifier) {
        this.field = field;
        this.moFilter = MoFilter.ALL;
        // nullAllowed keeps its default true here.
        this.specificStringifier = specificStringifier;
    }

    public DefaultCellEditorProvider(Field field, boolean nullAllowed, MoFilter moFilter) {
        this.nullAllowed = nullAllowed;
        this.field = field;
        this.moFilter = moFilter;
    }
    
    public DefaultCellEditorProvider withNullAllowed(boolean nullAllowed) {
        this.nullAllowed = nullAllowed;
        return this;
    }

    public DefaultCellEditorProvider withSpecificStringifier(MoStringifier specificStringifier) {
        this.specificStringifier = specificStringifier;
        return this;
    }

    public DefaultCellEditorProvider withMoFilter(MoFilter moFilter) {
        this.moFilter = moFilter;
        return this;
    }   

    @Override
    @Nullable
    protected JComponent getCurrentEditor() {
        // Before the first getEditor call there is no running editor.
        if (editor != null) {
            return editor.getCurrentEditor();
        }
        return null;
    }
    
    @Override
    public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler) {
        // A specific stringifier overrides the handler's one for this field only.
        if (this.specificStringifier != null) {
            return this.specificStringifier;
        }
        return descriptionHandler.getStringifier(this.field);
    }

    @Override
    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler) {
    	return descriptionHandler.getTooltipStringifier(field);
    }

    public void setReadOnlyProvider(ReadOnlyProvider readOnlyProvider) {
        this.readOnlyProvider = readOnlyProvider;
    }

    public ReadOnlyProvider getReadOnlyProvider() {
        return readOnlyProvider;
    }

    public void setValidatorProvider(MoComponentValidatorProvider validatorProvider) {
        this.validatorProvider = validatorProvider;
    }

    @Override
    public Component getEditor(MoSet moSet, MoSelectionHandler isolatedSelectionHandler, MoDescriptionHandler descriptionHandler) {
        editor = new DefaultTypedEditor(moSet, field, nullAllowed, descriptionHandler, isolatedSelectionHandler, moFilter, readOnlyProvider, validatorProvider);
        JComponent currentEditor = editor.getEditor();
        // This provider listens to focus so leaving the editor stops the table edit.
        currentEditor.addFocusListener(this);
        return currentEditor;
    }

    @Override
    public Object getEditorValue() {
        if (editor == null) {
            return null;
        }

        try {
            return editor.getValue();
        } catch (Exception e) {
            return null;
        }
    }

    @Override
    public void updateValue(MoSet moSet, ManagedObject currentMo, Object value) {
        // The read-only check is repeated at write time, so a read-only mo is never updated even
        // if its editor allowed input.
        if (readOnlyProvider.isReadOnly(currentMo)) {
            return;
        }

        moSet.update(currentMo.getKey(), field, value);
    }

    /**
     * The parameter shadows the editor field; only the component passed in is hidden.
     */
    @Override
    public void editionStopped(Component editor) {
        if (editor != null) {
            editor.setVisible(false);
        }
    }
}
