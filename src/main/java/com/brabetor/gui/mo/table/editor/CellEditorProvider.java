package com.brabetor.gui.mo.table.editor;

import com.brabetor.core.mo.ManagedObject;
import com.brabetor.core.mo.MoSet;
import com.brabetor.core.mo.utils.MoDescriptionHandler;
import com.brabetor.core.mo.utils.MoStringifier;
import com.brabetor.gui.mo.model.MoSelectionHandler;

import java.awt.Component;

import javax.swing.CellEditor;

/**
 * Supplies the editor component for one table column, reads its value back and writes it into the
 * MoSet.
 */
public interface CellEditorProvider {

    /**
     * Permet de demander un editeur pour une cellule donnee
     * 
     * @param moSet le moSet sur lequel est editee la cellule
     * @param selectionHandler handler de selection pour l'editeur
     * @param descriptionHandler handler de libelle pour l'editeur
     * @return l'editeur
     */
    public Component getEditor(MoSet moSet, MoSelectionHandler selectionHandler, MoDescriptionHandler descriptionHandler);

    /**
     * Value currently shown by the editor from getEditor, before any write to the MoSet.
     */
    public Object getEditorValue();

    /**
     * Les editeurs etant ceux de Brabetor core, il reste a la charge du provider de s'assurer que la
     * valeur choisie par l'utilisateur soit correctement rafraichie en base (d'ou l'interface
     * MoCellEditor sans action concrete).
     * 
     * @param moSet
     * @param mo
     * @param editorValue
     */
    public void updateValue(MoSet moSet, ManagedObject mo, Object editorValue);

    /**
     * Called when edition is finished
     * 
     * @param editor
     *        The value of this {@code editor} parameter is the value of the result of
     *        {@link #getEditor}.
     */
    public void editionStopped(Component editor);

    /**
     * Stringifier used to render the column value outside editing.
     */
    public MoStringifier getValueStringifier(MoDescriptionHandler descriptionHandler);

    public MoStringifier getSpecificToolTipStringifier(MoDescriptionHandler descriptionHandler);

    /**
     * Receives the table's cell editor, which the provider stops when editing ends.
     */
    public void setCellEditor(CellEditor cellEditor);

}
